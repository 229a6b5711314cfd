/* Stand-in for the host IDE's read-only text buffer view (oracle.javatools.buffer), written from this project's calls. */
package oracle.javatools.buffer;

public interface ReadTextBuffer {
  int getLength();

  char getChar(int offset);

  String getString(int offset, int length);

  char[] getChars(int offset, int length);

  LineMap getLineMap();

  int getChangeId();

  void readLock();

  void readUnlock();
}
