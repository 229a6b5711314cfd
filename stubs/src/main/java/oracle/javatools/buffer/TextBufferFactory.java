/* Stand-in for the host IDE's text buffer factory (oracle.javatools.buffer), written from this project's calls. */
package oracle.javatools.buffer;

import java.io.CharArrayReader;
import java.io.Reader;

public class TextBufferFactory {
  public static TextBuffer createTextBuffer() {
    return new TextBuffer();
  }

  /** A reader over the buffer's text as it is now. */
  public static Reader createReader(ReadTextBuffer buffer) {
    buffer.readLock();
    try {
      return new CharArrayReader(buffer.getChars(0, buffer.getLength()));
    } finally {
      buffer.readUnlock();
    }
  }
}
