/* Stand-in for the host IDE's structure pane (oracle.jdevimpl.java.explorer), written from this project's calls. */
package oracle.jdevimpl.java.explorer;

/**
 * A structure element standing for a range of the source text.
 */
public abstract class CodeElement extends LeafElement {
  public CodeElement() {
  }

  public abstract int getStartOffset();

  public abstract int getEndOffset();
}
