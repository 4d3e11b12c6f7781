/*
 * Checked exception whose getMessage returns the text given to its constructor, not the superclass
 * message.
 */
package norroren.com.exception;

public final class SDKUrlGenerationException extends Exception{
    String message;

    public SDKUrlGenerationException(String message){
        this.message=message;
    }
    @Override
    public String getMessage(){
        return this.message;
    }
}
