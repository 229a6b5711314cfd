/* Stand-in for the host IDE's offset mark (oracle.javatools.buffer), written from this project's calls: an offset moved by the buffer's edits. */
package oracle.javatools.buffer;

public interface OffsetMark {
  int getOffset();

  void setOffset(int offset);
}
