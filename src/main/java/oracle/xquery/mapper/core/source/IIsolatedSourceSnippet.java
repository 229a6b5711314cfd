package oracle.xquery.mapper.core.source;

/**
 * Specifies that a source snippet can be added or deleted.
 */
public interface IIsolatedSourceSnippet {

  /**
   * StringSourceEditModel reports these calls to listeners as ADD and REMOVE changes.
   */
  public void notifyAddedAsSource();
  public void notifyDeletedAsSource();
  
}
