/*
 * Declares reading and writing string data by file name or through a caller's stream, with I/O
 * failures thrown as IOException.
 */
package norroren.com.norroren_interface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface File {
  void write(String fileName, String data) throws IOException;
  void write(OutputStream outputStream, String data) throws IOException;

  String read(String fileName) throws IOException;
  String read(InputStream inputStream) throws IOException;
}
