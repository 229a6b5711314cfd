/*
 * Adds to the shared import accessors which of three namespace forms a schema import uses.
 */
package oracle.xquery.mapper.core.model.prologElements;

public interface ISchemaImport extends IAbstractImport
{
  public static enum ImportNsDeclForm {
    NO_NAMESPACE,
    DEFAULT_NAMESPACE,
    STANDARD_NAMESPACE
  }

  public ImportNsDeclForm getNsDeclForm();
}
