/* Stand-in for the host IDE's code folding model (oracle.javatools.editor.folding), written from this project's calls: a tree
   of blocks over a document whose offsets follow the document's edits; listeners are told when the tree changes. */
package oracle.javatools.editor.folding;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.javatools.editor.BasicDocument;

public class DefaultCodeFoldingModel implements CodeFoldingModel {
  private final BasicDocument mDocument;
  private FoldingBlock mRoot;
  private final List<ChangeListener> mListeners = new CopyOnWriteArrayList<ChangeListener>();

  public DefaultCodeFoldingModel(BasicDocument document) {
    mDocument = document;
  }

  public BasicDocument getDocument() {
    return mDocument;
  }

  public FoldingBlock getRoot() {
    return mRoot;
  }

  public void setRoot(FoldingBlock root) {
    mRoot = root;
    fireStructureChanged(root);
  }

  public void addChangeListener(ChangeListener listener) {
    mListeners.add(listener);
  }

  public void removeChangeListener(ChangeListener listener) {
    mListeners.remove(listener);
  }

  protected void fireStructureChanged(FoldingBlock block) {
    ChangeEvent event = new ChangeEvent(block == null ? this : block);
    for (ChangeListener l : mListeners) {
      l.stateChanged(event);
    }
  }

  /** Moves the blocks for text inserted at offset. */
  public void insertUpdate(int offset, int length) {
    shift(mRoot, offset, length, true);
  }

  /** Moves the blocks for text removed at offset. */
  public void removeUpdate(int offset, int length) {
    shift(mRoot, offset, length, false);
  }

  private static void shift(FoldingBlock block, int offset, int length, boolean insert) {
    if (!(block instanceof DefaultFoldingBlock)) {
      return;
    }
    DefaultFoldingBlock b = (DefaultFoldingBlock)block;
    b.setOffsets(move(b.getStartOffset(), offset, length, insert, false), move(b.getEndOffset(), offset, length, insert, true));
    for (Iterator i = b.getChildren(); i.hasNext(); ) {
      shift((FoldingBlock)i.next(), offset, length, insert);
    }
  }

  private static int move(int position, int offset, int length, boolean insert, boolean isEnd) {
    if (insert) {
      return position > offset || (isEnd && position == offset) ? position + length : position;
    }
    return position >= offset + length ? position - length : Math.min(position, offset);
  }
}
