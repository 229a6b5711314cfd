/* Stand-in for the host IDE's text buffer (oracle.javatools.buffer), written from this project's calls: holds and edits the text,
   keeps a line map, fires listeners on insert and remove, moves offset marks with edits, and has a re-entrant read/write lock
   whose write lock may be taken by a thread that holds only read locks itself. */
package oracle.javatools.buffer;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

public class TextBuffer implements ReadTextBuffer {
  private final StringBuilder mText = new StringBuilder();
  private final List<TextBufferListener> mListeners = new CopyOnWriteArrayList<TextBufferListener>();
  private final List<Mark> mMarks = new ArrayList<Mark>();
  private int mChangeId;
  private int mEditDepth;
  private CompoundEdit mEdit;
  private Thread mWriter;
  private int mWriteCount;
  private final Map<Thread, Integer> mReaders = new HashMap<Thread, Integer>();
  private int[] mLineStarts;
  private int mLineStartsId = -1;

  public int getLength() {
    return mText.length();
  }

  public char getChar(int offset) {
    return mText.charAt(offset);
  }

  public String getString(int offset, int length) {
    return mText.substring(offset, offset + length);
  }

  public char[] getChars(int offset, int length) {
    char[] chars = new char[length];
    mText.getChars(offset, offset + length, chars, 0);
    return chars;
  }

  public int getChangeId() {
    return mChangeId;
  }

  public UndoableEdit insert(int offset, char[] data) {
    return change(true, offset, data);
  }

  public UndoableEdit insert(int offset, Reader reader) throws IOException {
    return insert(offset, readAll(reader));
  }

  public UndoableEdit remove(int offset, int length) {
    return change(false, offset, getChars(offset, length));
  }

  public void removeToEnd(int offset) {
    remove(offset, getLength() - offset);
  }

  public void append(char[] data) {
    insert(getLength(), data);
  }

  /** Replaces the whole text with what the reader gives. */
  public void read(Reader reader) throws IOException {
    char[] data = readAll(reader);
    writeLock();
    try {
      remove(0, getLength());
      insert(0, data);
    } finally {
      writeUnlock();
    }
  }

  private static char[] readAll(Reader reader) throws IOException {
    StringBuilder sb = new StringBuilder();
    char[] buf = new char[8192];
    for (int n; (n = reader.read(buf)) > 0; ) {
      sb.append(buf, 0, n);
    }
    return sb.toString().toCharArray();
  }

  private UndoableEdit change(boolean insert, int offset, char[] data) {
    Edit edit = new Edit(insert, offset, data);
    apply(insert, offset, data);
    synchronized (this) {
      if (mEdit != null) {
        mEdit.addEdit(edit);
      }
    }
    return edit;
  }

  private void apply(boolean insert, int offset, char[] data) {
    int length = data.length;
    writeLock();
    try {
      if (insert) {
        mText.insert(offset, data);
      } else {
        mText.delete(offset, offset + length);
      }
      mChangeId++;
      synchronized (mMarks) {
        for (Mark mark : mMarks) {
          if (insert && mark.mOffset >= offset) {
            mark.mOffset += length;
          } else if (!insert && mark.mOffset > offset) {
            mark.mOffset = Math.max(offset, mark.mOffset - length);
          }
        }
      }
    } finally {
      writeUnlock();
    }
    for (TextBufferListener l : mListeners) {
      if (insert) {
        l.insertUpdate(this, offset, length, data);
      } else {
        l.removeUpdate(this, offset, length, data);
      }
    }
  }

  /** Starts collecting edits into one undoable edit; calls nest. */
  public synchronized void beginEdit() {
    if (mEditDepth++ == 0) {
      mEdit = new CompoundEdit();
    }
  }

  /** Ends the edit begun last and returns the edits collected since the outermost beginEdit. */
  public synchronized UndoableEdit endEdit() {
    CompoundEdit edit = mEdit == null ? new CompoundEdit() : mEdit;
    if (mEditDepth > 0 && --mEditDepth == 0) {
      mEdit = null;
      edit.end();
    }
    return edit;
  }

  public OffsetMark addOffsetMark(int offset) {
    Mark mark = new Mark();
    mark.mOffset = offset;
    synchronized (mMarks) {
      mMarks.add(mark);
    }
    return mark;
  }

  public void removeOffsetMark(OffsetMark mark) {
    synchronized (mMarks) {
      mMarks.remove(mark);
    }
  }

  public void addTextBufferListener(TextBufferListener listener) {
    mListeners.add(listener);
  }

  public void removeTextBufferListener(TextBufferListener listener) {
    mListeners.remove(listener);
  }

  public LineMap getLineMap() {
    return mLineMap;
  }

  private synchronized int[] lineStarts() {
    if (mLineStartsId != mChangeId || mLineStarts == null) {
      List<Integer> starts = new ArrayList<Integer>();
      starts.add(0);
      for (int i = 0; i < mText.length(); i++) {
        char c = mText.charAt(i);
        if (c == '\n' || (c == '\r' && (i + 1 == mText.length() || mText.charAt(i + 1) != '\n'))) {
          starts.add(i + 1);
        }
      }
      mLineStarts = new int[starts.size()];
      for (int i = 0; i < mLineStarts.length; i++) {
        mLineStarts[i] = starts.get(i);
      }
      mLineStartsId = mChangeId;
    }
    return mLineStarts;
  }

  private final LineMap mLineMap = new LineMap() {
    public int getLineFromOffset(int offset) {
      int[] starts = lineStarts();
      int low = 0, high = starts.length - 1;
      while (low < high) {
        int mid = (low + high + 1) >>> 1;
        if (starts[mid] <= offset) {
          low = mid;
        } else {
          high = mid - 1;
        }
      }
      return low;
    }

    public int getLineStartOffset(int line) {
      return lineStarts()[line];
    }

    public int getLineEndOffset(int line) {
      int[] starts = lineStarts();
      return line + 1 < starts.length ? starts[line + 1] : getLength();
    }
  };

  /** 2 when this thread holds the write lock, 1 when it holds a read lock only, 0 otherwise. */
  public synchronized int getLockStatus() {
    Thread t = Thread.currentThread();
    return mWriter == t ? 2 : mReaders.containsKey(t) ? 1 : 0;
  }

  public synchronized void readLock() {
    Thread t = Thread.currentThread();
    while (mWriter != null && mWriter != t) {
      await();
    }
    Integer n = mReaders.get(t);
    mReaders.put(t, n == null ? 1 : n + 1);
  }

  public synchronized void readUnlock() {
    Thread t = Thread.currentThread();
    Integer n = mReaders.get(t);
    if (n == null || n <= 1) {
      mReaders.remove(t);
    } else {
      mReaders.put(t, n - 1);
    }
    notifyAll();
  }

  public synchronized void writeLock() {
    Thread t = Thread.currentThread();
    while ((mWriter != null && mWriter != t) || mReaders.size() > (mReaders.containsKey(t) ? 1 : 0)) {
      await();
    }
    mWriter = t;
    mWriteCount++;
  }

  public synchronized void writeUnlock() {
    if (mWriter == Thread.currentThread() && --mWriteCount == 0) {
      mWriter = null;
    }
    notifyAll();
  }

  private void await() {
    try {
      wait();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new IllegalStateException(e);
    }
  }

  private static class Mark implements OffsetMark {
    private volatile int mOffset;

    public int getOffset() {
      return mOffset;
    }

    public void setOffset(int offset) {
      mOffset = offset;
    }
  }

  private class Edit extends AbstractUndoableEdit {
    private final boolean mInsert;
    private final int mOffset;
    private final char[] mData;

    private Edit(boolean insert, int offset, char[] data) {
      mInsert = insert;
      mOffset = offset;
      mData = data;
    }

    public void undo() {
      super.undo();
      apply(!mInsert, mOffset, mData);
    }

    public void redo() {
      super.redo();
      apply(mInsert, mOffset, mData);
    }
  }
}
