/*
 * Adds shared read and exclusive write locking to an edit model; each acquire method returns
 * whether the lock was obtained.
 */
package oracle.xquery.mapper.core.source;

public interface ILockableSourceEditModel extends ISourceEditModel {

  public boolean acquireReadLock();
  public boolean acquireWriteLock();

  public void releaseReadLock();
  public void releaseWriteLock();

  public boolean isReadLocked();
  public boolean isWriteLocked();
}
