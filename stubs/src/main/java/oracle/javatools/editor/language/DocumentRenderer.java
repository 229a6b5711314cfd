/* Stand-in for the host IDE's document renderer (oracle.javatools.editor.language), written from this project's calls. */
package oracle.javatools.editor.language;

public interface DocumentRenderer {
  StyledFragmentsList renderLines(int startLine, int endLine);

  void renderRegion(StyledFragmentsList fragmentsList, int startOffset, int endOffset);
}
