package oracle.xquery.mapper.core.source;

/**
  * Specifies if a component provides an identifier for an edit model.
  */
public interface IIdentifiableSource {

  /**
   * Returns an identifier for the source.
   */
  public String getSourceIdentifier();

}
