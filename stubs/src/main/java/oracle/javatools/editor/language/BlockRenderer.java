/* Stand-in for the host IDE's block renderer (oracle.javatools.editor.language), written from this project's calls. */
package oracle.javatools.editor.language;

public interface BlockRenderer {
  /** Adds the styled fragments of the block [blockStart, blockEnd) that fall in [clipStart, clipEnd). */
  void renderBlock(StyledFragmentsList fragmentsList, int blockStartOffset, int blockEndOffset, int clipStartOffset,
                   int clipEndOffset);
}
