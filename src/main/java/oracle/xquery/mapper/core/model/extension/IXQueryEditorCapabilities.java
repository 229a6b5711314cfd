package oracle.xquery.mapper.core.model.extension;

/**
 * All the editor capabilities that are controlled by the capabilities of the XQuery processor
 * should provide their own implementation for the interface below.
 *
 */
public interface IXQueryEditorCapabilities
{
  /**
   * @return true if the XQuery processor supports main functions and false otherwise.
   */
  public boolean isMainFunctionSupported();

  /**
   * @return true if the IDE should automatically insert missing schema elements and false otherwise.
   */
  public boolean shouldAutoInsertMissingSchemaElements();
}
