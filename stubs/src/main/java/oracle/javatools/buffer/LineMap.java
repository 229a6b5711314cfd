/* Stand-in for the host IDE's line map of a text buffer (oracle.javatools.buffer), written from this project's calls. Lines are 0-based. */
package oracle.javatools.buffer;

public interface LineMap {
  int getLineFromOffset(int offset);

  int getLineStartOffset(int line);

  /** The offset just past the line's end of line, i.e. the start of the next line. */
  int getLineEndOffset(int line);
}
