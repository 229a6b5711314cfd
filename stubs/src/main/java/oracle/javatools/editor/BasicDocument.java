/* Stand-in for the host IDE's editor document (oracle.javatools.editor), written from this project's calls: a Swing document
   (PlainDocument) whose text is the TextBuffer itself, so edits made through either one are seen by both; edits made on the
   buffer directly are turned into document events. Holds the language support that styles the text. */
package oracle.javatools.editor;

import java.beans.PropertyChangeEvent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.undo.UndoableEdit;

import oracle.javatools.buffer.LineMap;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.buffer.TextBufferFactory;
import oracle.javatools.buffer.TextBufferListener;
import oracle.javatools.editor.language.LanguageSupport;

public class BasicDocument extends PlainDocument {
  /** Told before and after the document's listeners get an event. */
  public interface PrePostDocumentListener {
    void preNotify(DocumentEvent event);

    void postNotify(DocumentEvent event);

    void preNotify(PropertyChangeEvent event);

    void postNotify(PropertyChangeEvent event);
  }

  private final BufferContent mContent;
  private final List<PrePostDocumentListener> mPrePostListeners = new CopyOnWriteArrayList<PrePostDocumentListener>();
  private LanguageSupport mLanguageSupport;

  public BasicDocument() {
    this(TextBufferFactory.createTextBuffer());
  }

  public BasicDocument(TextBuffer buffer) {
    this(new BufferContent(buffer));
  }

  private BasicDocument(BufferContent content) {
    super(content);
    mContent = content;
    writeLock();
    try {
      // lay out the lines of the text the buffer already holds, as if it had just been inserted
      content.marksInserted(0, getLength());
      DefaultDocumentEvent e = new DefaultDocumentEvent(0, getLength(), DocumentEvent.EventType.INSERT);
      insertUpdate(e, null);
      e.end();
    } finally {
      writeUnlock();
    }
    content.mBuffer.addTextBufferListener(mBufferListener);
  }

  public TextBuffer getTextBuffer() {
    return mContent.mBuffer;
  }

  public LineMap getLineMap() {
    return mContent.mBuffer.getLineMap();
  }

  public LanguageSupport getLanguageSupport() {
    return mLanguageSupport;
  }

  public void setLanguageSupport(LanguageSupport support) {
    if (support != null) {
      support.setDocument(this);
    }
    LanguageSupport old = mLanguageSupport;
    mLanguageSupport = support;
    putProperty("language-support", support);
    if (old != null && old != support) {
      old.setDocument(null);
    }
  }

  /** Stops following the buffer; called when the editor showing the document closes. */
  public void dispose() {
    mContent.mBuffer.removeTextBufferListener(mBufferListener);
  }

  public void addPrePostDocumentListener(PrePostDocumentListener listener) {
    mPrePostListeners.add(listener);
  }

  public void removePrePostDocumentListener(PrePostDocumentListener listener) {
    mPrePostListeners.remove(listener);
  }

  protected void fireInsertUpdate(DocumentEvent e) {
    prePost(e, true);
    super.fireInsertUpdate(e);
    prePost(e, false);
  }

  protected void fireRemoveUpdate(DocumentEvent e) {
    prePost(e, true);
    super.fireRemoveUpdate(e);
    prePost(e, false);
  }

  protected void fireChangedUpdate(DocumentEvent e) {
    prePost(e, true);
    super.fireChangedUpdate(e);
    prePost(e, false);
  }

  private void prePost(DocumentEvent e, boolean pre) {
    for (PrePostDocumentListener l : mPrePostListeners) {
      if (pre) {
        l.preNotify(e);
      } else {
        l.postNotify(e);
      }
    }
  }

  /** Edits made on the buffer by others: the lines are laid out anew and the listeners told. */
  private final TextBufferListener mBufferListener = new TextBufferListener() {
    public void insertUpdate(TextBuffer buffer, int offset, int length, char[] data) {
      if (mContent.isOwnEdit()) {
        mContent.marksInserted(offset, length);
        return;
      }
      writeLock();
      try {
        mContent.marksInserted(offset, length);
        DefaultDocumentEvent e = new DefaultDocumentEvent(offset, length, DocumentEvent.EventType.INSERT);
        BasicDocument.this.insertUpdate(e, null);
        e.end();
        fireInsertUpdate(e);
      } finally {
        writeUnlock();
      }
    }

    public void removeUpdate(TextBuffer buffer, int offset, int length, char[] data) {
      if (mContent.isOwnEdit()) {
        mContent.marksRemoved(offset, length);
        return;
      }
      writeLock();
      try {
        DefaultDocumentEvent e = new DefaultDocumentEvent(offset, length, DocumentEvent.EventType.REMOVE);
        BasicDocument.this.removeUpdate(e);
        mContent.marksRemoved(offset, length);
        postRemoveUpdate(e);
        e.end();
        fireRemoveUpdate(e);
      } finally {
        writeUnlock();
      }
    }

    public void attributeUpdate(TextBuffer buffer, int attribute) {
    }
  };

  /** The document's content: the buffer's text followed by the implied final newline Swing documents have. */
  private static class BufferContent implements AbstractDocument.Content {
    private final TextBuffer mBuffer;
    private final List<WeakReference<Mark>> mMarks = new ArrayList<WeakReference<Mark>>();
    private volatile Thread mEditor;

    BufferContent(TextBuffer buffer) {
      mBuffer = buffer;
    }

    boolean isOwnEdit() {
      return mEditor == Thread.currentThread();
    }

    public Position createPosition(int offset) {
      Mark mark = new Mark(offset);
      synchronized (mMarks) {
        if (mMarks.size() > 64 && mMarks.size() % 64 == 0) {
          for (Iterator<WeakReference<Mark>> i = mMarks.iterator(); i.hasNext(); ) {
            if (i.next().get() == null) {
              i.remove();
            }
          }
        }
        mMarks.add(new WeakReference<Mark>(mark));
      }
      return mark;
    }

    void marksInserted(int offset, int length) {
      int from = offset == 0 ? 1 : offset;
      synchronized (mMarks) {
        for (WeakReference<Mark> ref : mMarks) {
          Mark mark = ref.get();
          if (mark != null && mark.mOffset >= from) {
            mark.mOffset += length;
          }
        }
      }
    }

    void marksRemoved(int offset, int length) {
      int end = offset + length;
      synchronized (mMarks) {
        for (WeakReference<Mark> ref : mMarks) {
          Mark mark = ref.get();
          if (mark != null && mark.mOffset >= end) {
            mark.mOffset -= length;
          } else if (mark != null && mark.mOffset >= offset) {
            mark.mOffset = offset;
          }
        }
      }
    }

    public int length() {
      return mBuffer.getLength() + 1;
    }

    public UndoableEdit insertString(int where, String str) throws BadLocationException {
      if (where < 0 || where > mBuffer.getLength()) {
        throw new BadLocationException("Invalid insert", where);
      }
      mEditor = Thread.currentThread();
      try {
        mBuffer.insert(where, str.toCharArray());
      } finally {
        mEditor = null;
      }
      return null;
    }

    public UndoableEdit remove(int where, int nitems) throws BadLocationException {
      if (where < 0 || where + nitems > mBuffer.getLength()) {
        throw new BadLocationException("Invalid remove", where);
      }
      mEditor = Thread.currentThread();
      try {
        mBuffer.remove(where, nitems);
      } finally {
        mEditor = null;
      }
      return null;
    }

    public String getString(int where, int len) throws BadLocationException {
      Segment s = new Segment();
      getChars(where, len, s);
      return s.toString();
    }

    public void getChars(int where, int len, Segment txt) throws BadLocationException {
      mBuffer.readLock();
      try {
        int length = mBuffer.getLength();
        if (where < 0 || len < 0 || where + len > length + 1) {
          throw new BadLocationException("Invalid location", where);
        }
        int fromBuffer = Math.min(len, length - where);
        char[] chars = new char[len];
        if (fromBuffer > 0) {
          System.arraycopy(mBuffer.getChars(where, fromBuffer), 0, chars, 0, fromBuffer);
        }
        if (fromBuffer < len) {
          chars[len - 1] = '\n';
        }
        txt.array = chars;
        txt.offset = 0;
        txt.count = len;
      } finally {
        mBuffer.readUnlock();
      }
    }
  }

  private static class Mark implements Position {
    private volatile int mOffset;

    Mark(int offset) {
      mOffset = offset;
    }

    public int getOffset() {
      return mOffset;
    }
  }
}
