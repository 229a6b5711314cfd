/* Stand-in for the host IDE's folding block (oracle.javatools.editor.folding), written from this project's calls: an offset
   range with child blocks, an expanded flag and the text shown when it is folded. */
package oracle.javatools.editor.folding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DefaultFoldingBlock implements FoldingBlock {
  private int mStartOffset;
  private int mEndOffset;
  private boolean mExpanded = true;
  private String mReplacementText;
  private final List<FoldingBlock> mChildren = new ArrayList<FoldingBlock>();

  public DefaultFoldingBlock(int startOffset, int endOffset) {
    mStartOffset = startOffset;
    mEndOffset = endOffset;
  }

  public int getStartOffset() {
    return mStartOffset;
  }

  public int getEndOffset() {
    return mEndOffset;
  }

  void setOffsets(int startOffset, int endOffset) {
    mStartOffset = startOffset;
    mEndOffset = endOffset;
  }

  public boolean isExpanded() {
    return mExpanded;
  }

  public void setExpanded(boolean expanded) {
    mExpanded = expanded;
  }

  public String getReplacementText() {
    return mReplacementText;
  }

  public void setReplacementText(String text) {
    mReplacementText = text;
  }

  public void add(FoldingBlock child) {
    mChildren.add(child);
  }

  public Iterator getChildren() {
    return new ArrayList<FoldingBlock>(mChildren).iterator();
  }
}
