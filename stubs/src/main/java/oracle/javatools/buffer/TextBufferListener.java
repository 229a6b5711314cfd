/* Stand-in for the host IDE's text buffer listener (oracle.javatools.buffer), written from this project's calls. */
package oracle.javatools.buffer;

public interface TextBufferListener {
  void insertUpdate(TextBuffer buffer, int offset, int length, char[] data);

  void removeUpdate(TextBuffer buffer, int offset, int length, char[] data);

  void attributeUpdate(TextBuffer buffer, int attribute);
}
