/*
 * Keeps source text in an in-memory StringBuilder guarded by a read-write lock that is only tried,
 * never waited for. startEditSession takes the write lock, and endEditSession releases it and
 * fires one EDIT change, so edits belong inside a session on the thread that started it. getText
 * takes the read lock and returns null while another thread holds the write lock. ADD and REMOVE
 * changes come from the IIsolatedSourceSnippet notifications.
 */
package oracle.xquery.mapper.core.source;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class StringSourceEditModel implements ILockableSourceEditModel, IIsolatedSourceSnippet, IIdentifiableSource {

  public StringSourceEditModel() {
    super();
  }

  public StringSourceEditModel(String s) {
    super();
    m_buffer.append(s);
  }

  public void addSourceModelListener(SourceModelListener lis) {
    m_listeners.add(lis);
  }

  public void removeSourceModelListener(SourceModelListener lis) {
    m_listeners.remove(lis);
  }

  /**************************************************************************
   * Locking methods
   **************************************************************************/

  public boolean acquireReadLock() {
    // The zero timeout makes this return at once, with false when another thread holds the write
    // lock. The write-lock holder can still take the read lock, so getText works inside its own
    // session.
    try {
      // do not wait for the lock
      return m_readWriteLock.readLock().tryLock(0, TimeUnit.SECONDS);
    } catch (InterruptedException ex) {
      return Boolean.FALSE;
    }

  }

  public boolean acquireWriteLock() {
    // Fails even for the thread that already holds the write lock, so write holds never nest. The
    // tryLock also fails while any read lock is held, including the caller's own.
    if (m_readWriteLock.isWriteLocked()) {
      return false;
    }
    try {
      // do not wait for the lock
      return m_readWriteLock.writeLock().tryLock(0, TimeUnit.SECONDS);
    } catch (InterruptedException ex) {
      return Boolean.FALSE;
    }

  }

  /**
   * Must follow a successful acquireReadLock on the same thread; otherwise ReentrantReadWriteLock
   * throws IllegalMonitorStateException.
   */
  public void releaseReadLock() {
    m_readWriteLock.readLock().unlock();

  }

  public void releaseWriteLock() {
    m_readWriteLock.writeLock().unlock();
  }

  /**
   * Counts read holds across all threads, not only the caller's.
   */
  public boolean isReadLocked() {
    return (m_readWriteLock.getReadLockCount() > 0);
  }

  public boolean isWriteLocked() {
    return m_readWriteLock.isWriteLocked();
  }

  /**************************************************************************
   * Basic string manipulation public API
   **************************************************************************/

  public Object insert(int offset, String s) throws IndexOutOfBoundsException {
    // No lock is taken here, because the session's write lock keeps readers out. An offset outside
    // 0..length makes StringBuilder throw.
    assert (this.m_editSession);
    m_buffer.insert(offset, s);
    return new PropertyChangeEvent(this, "", "", s);
  }

  public Object remove(int offset, int length) throws IndexOutOfBoundsException {
    assert (this.m_editSession);
    // The old text is copied first, so a range past the end throws before the buffer changes. For
    // 'abcd' with offset 1 and length 2, 'bc' is removed and reported.
    String oldString = m_buffer.substring(offset, offset + length);
    m_buffer.delete(offset, offset + length);
    return new PropertyChangeEvent(this, "", oldString, "");
  }

  public Object replace(int offset, int length, String s) throws IndexOutOfBoundsException {
    assert (this.m_editSession);
    String oldString = m_buffer.substring(offset, offset + length);
    // Goes through remove and insert, so subclass overrides of those also run during a replace.
    remove(offset, length);
    insert(offset, s);
    return new PropertyChangeEvent(this, "", oldString, s);
  }

  public Object enclose(int offset, int length, String pre, String post) throws IndexOutOfBoundsException {
    assert (this.m_editSession);
    String oldString = m_buffer.substring(offset, offset + length);
    // Inserting post first leaves offset valid for pre. For 'abc' with offset 1, length 1, pre '('
    // and post ')', the buffer becomes 'ab)c', then 'a(b)c', and '(b)' is reported as the new
    // text.
    this.insert(offset + length, post);
    this.insert(offset, pre);
    String newString = m_buffer.substring(offset, offset + length + pre.length() + post.length());
    return new PropertyChangeEvent(this, "", oldString, newString);
  }

  public String getText(int offset, int length) throws IndexOutOfBoundsException {
    // Returns null instead of throwing when another thread is editing, so callers must handle
    // null.
    if (!this.acquireReadLock()) {
      return null;
    }
    try {
      return m_buffer.substring(offset, offset + length);
    } finally {
      this.releaseReadLock();
    }
  }

  public String getText() throws Exception {
    if (!this.acquireReadLock()) {
      return null;
    }
    try {
      return m_buffer.toString();
    } finally {
      this.releaseReadLock();
    }
  }

  /**
   * Reads the buffer without taking the read lock.
   */
  public Reader getSourceReader() throws IOException {
    return new StringReader(m_buffer.toString());
  }

  public File getXQuerySourceFile() {
    return null;
  }

  /**************************************************************************
   * Compound edit methods
   **************************************************************************/

  public boolean hasEditSession() {
    return this.m_editSession;
  }

  /**
   * Rejects a nested start before trying the lock. The lock attempt then also fails while any read
   * lock is held.
   */
  public void startEditSession() throws Exception {
    if (this.isWriteLocked()) {
      throw new IllegalStateException("Edit session in progress");
    }

    if (!this.acquireWriteLock()) {
      throw new IllegalStateException("Source is locked");
    }
    this.m_editSession = true;
  }

  /**
   * Must be called by the thread that started the session. Otherwise the unlock throws
   * IllegalMonitorStateException after the session flag has been cleared, and no change is fired.
   */
  public Object endEditSession() throws Exception {
    this.m_editSession = false;
    this.releaseWriteLock();
    // Fired after the write lock is released, so listeners can read the new text through getText.
    fireSourceChanged(new SourceModelChange(SourceModelChange.ChangeType.EDIT, this));
    return null;
  }

  /*********************************************************************
   * From IIsolatedSourceSnippet
   *********************************************************************/

  public void notifyAddedAsSource() {
    fireSourceChanged(new SourceModelChange(SourceModelChange.ChangeType.ADD, this));
  }

  public void notifyDeletedAsSource() {
    fireSourceChanged(new SourceModelChange(SourceModelChange.ChangeType.REMOVE, this));
  }

  /*********************************************************************
   * From IIdentifiableSource
   *********************************************************************/

  public String toString() {
    return m_buffer.toString();
  }

  /**
   * Hashes the current text, encoded with the platform default charset, so any edit changes the
   * identifier; the hex form has no leading zeros.
   */
  public String getSourceIdentifier() {
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      digest.update(m_buffer.toString().getBytes());
      return new BigInteger(1, digest.digest()).toString(16);
    } catch (NoSuchAlgorithmException e) {
      return "";
    }
  }

  /*********************************************************************
   * Listener API 
   *********************************************************************/     
  
  protected void fireSourceChanged(SourceModelChange change) {    
    for (SourceModelListener lis : m_listeners) {
      lis.sourceChanged(change);
    }
  }

  /**
   * A non-fair lock shared by all readers and the single edit session.
   */
  protected transient ReentrantReadWriteLock m_readWriteLock = new ReentrantReadWriteLock(false);
  protected transient boolean m_editSession;
  protected transient boolean m_compoundChange;
  protected transient StringBuilder m_buffer = new StringBuilder();
  protected transient List<SourceModelListener> m_listeners = new ArrayList<SourceModelListener>();
}
