/*
 * Checked exception whose getMessage returns the text given to its constructor, not the superclass
 * message.
 */
package norroren.com.exception;

public final class SDKArgumentException extends Exception{
    String message;

    public SDKArgumentException(String message){
        this.message=message;
    }
    @Override
    public String getMessage(){
        return this.message;
    }
}
