/* Stand-in for the host IDE's node (oracle.ide.model), written from this project's calls: a document at a URL, with
   open/close/save events told to its node listeners, a read-only flag, attributes and a read/upgrade lock. */
package oracle.ide.model;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;

import oracle.ide.net.URLFileSystem;
import oracle.javatools.buffer.TextBuffer;

public class Node implements Element, Locatable, Subject {
  private URL mURL;
  private boolean mOpen;
  private boolean mReadOnly;
  private boolean mDirty;
  private final Attributes mAttributes = new ElementAttributes();
  private final List<NodeListener> mListeners = new CopyOnWriteArrayList<NodeListener>();
  private final List<Observer> mObservers = new CopyOnWriteArrayList<Observer>();
  private TextBuffer mLock;

  public Node() {
  }

  public Node(URL url) {
    mURL = url;
  }

  public URL getURL() {
    return mURL;
  }

  public void setURL(URL url) {
    mURL = url;
  }

  public Object getData() {
    return this;
  }

  public String getShortLabel() {
    return mURL == null ? "" : URLFileSystem.getFileName(mURL);
  }

  public String getLongLabel() {
    return mURL == null ? "" : URLFileSystem.getPlatformPathName(mURL);
  }

  public Icon getIcon() {
    return null;
  }

  public String getToolTipText() {
    return getLongLabel();
  }

  public boolean mayHaveChildren() {
    return false;
  }

  public Iterator getChildren() {
    return null;
  }

  public Attributes getAttributes() {
    return mAttributes;
  }

  public boolean isReadOnly() {
    return mReadOnly;
  }

  public void setReadOnly(boolean readOnly) {
    mReadOnly = readOnly;
  }

  public boolean isOpen() {
    return mOpen;
  }

  public boolean isDirty() {
    return mDirty;
  }

  public void markDirty(boolean dirty) {
    if (mDirty != dirty) {
      mDirty = dirty;
      for (NodeListener l : mListeners) {
        l.nodeDirtyStateChanged(new NodeEvent(this), dirty);
      }
    }
  }

  /** Opens the node unless it is open; false when opening fails. */
  public boolean ensureOpen() {
    if (mOpen) {
      return true;
    }
    try {
      for (NodeListener l : mListeners) {
        l.nodeWillOpen(new NodeEvent(this));
      }
      openImpl();
      mOpen = true;
      for (NodeListener l : mListeners) {
        l.nodeOpened(new NodeEvent(this));
      }
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  protected void openImpl() throws IOException {
  }

  /** Closes the node; closeImpl runs under the node's write lock. */
  public void close() throws IOException {
    for (NodeListener l : mListeners) {
      l.nodeWillClose(new NodeEvent(this));
    }
    TextBuffer lock = getLock();
    lock.writeLock();
    try {
      closeImpl();
    } finally {
      lock.writeUnlock();
    }
    mOpen = false;
    mDirty = false;
    for (NodeListener l : mListeners) {
      l.nodeClosed(new NodeEvent(this));
    }
  }

  protected void closeImpl() throws IOException {
  }

  public void save() throws IOException {
    for (NodeListener l : mListeners) {
      l.nodeWillBeSaved(new NodeEvent(this));
    }
    saveImpl();
    markDirty(false);
    for (NodeListener l : mListeners) {
      l.nodeSaved(new NodeEvent(this));
    }
  }

  protected void saveImpl() throws IOException {
  }

  public InputStream getInputStream() throws IOException {
    return URLFileSystem.openInputStream(mURL);
  }

  public void addNodeListener(NodeListener listener) {
    mListeners.add(listener);
  }

  public void removeNodeListener(NodeListener listener) {
    mListeners.remove(listener);
  }

  public void attach(Observer observer) {
    mObservers.add(observer);
  }

  public void detach(Observer observer) {
    mObservers.remove(observer);
  }

  public void notifyObservers(Object subject, UpdateMessage message) {
    for (Observer o : mObservers) {
      o.update(subject, message);
    }
  }

  /** The object whose read/write lock is the node's lock; a text node's is its text buffer. */
  protected synchronized TextBuffer getLock() {
    if (mLock == null) {
      mLock = new TextBuffer();
    }
    return mLock;
  }

  public void readLock() {
    getLock().readLock();
  }

  public void readUnlock() {
    getLock().readUnlock();
  }

  /** Takes the write lock; the calling thread may hold read locks of its own. */
  public void upgradeLock() {
    getLock().writeLock();
  }

  public void upgradeUnlock() {
    getLock().writeUnlock();
  }

  public void runUnderReadLock(Runnable runnable) {
    readLock();
    try {
      runnable.run();
    } finally {
      readUnlock();
    }
  }

  public String toString() {
    return getShortLabel();
  }
}
