/* Stand-in for the host IDE's folding block (oracle.javatools.editor.folding), written from this project's calls. */
package oracle.javatools.editor.folding;

import java.util.Iterator;

public interface FoldingBlock {
  int getStartOffset();

  int getEndOffset();

  boolean isExpanded();

  void setExpanded(boolean expanded);

  /** The child blocks, in order. */
  Iterator getChildren();
}
