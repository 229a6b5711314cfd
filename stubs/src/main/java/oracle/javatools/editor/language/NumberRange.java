/* Stand-in for the host IDE's offset range (oracle.javatools.editor.language), written from this project's calls. */
package oracle.javatools.editor.language;

public class NumberRange {
  public int start;
  public int end;

  public NumberRange(int start, int end) {
    this.start = start;
    this.end = end;
  }
}
