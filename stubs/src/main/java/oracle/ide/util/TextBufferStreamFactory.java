/* Stand-in for the host IDE's text buffer stream factory (oracle.ide.util), written from this project's calls. */
package oracle.ide.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

import oracle.javatools.buffer.TextBuffer;

public class TextBufferStreamFactory {
  /** The buffer's text as it is now, as bytes in the IDE encoding. */
  public static InputStream getInputStream(TextBuffer buffer) {
    buffer.readLock();
    try {
      return new ByteArrayInputStream(buffer.getString(0, buffer.getLength()).getBytes(Charset.forName(IdeUtil.getIdeEncoding())));
    } finally {
      buffer.readUnlock();
    }
  }
}
