package oracle.xquery.mapper.core.model.extension;

import java.io.File;
import java.util.List;

import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.compiler.ICompilerConfiguration;
import oracle.xquery.mapper.core.compiler.ICompilerResult;
import oracle.xquery.mapper.core.model.extension.events.XQueryModelChangeEvent;

/**
 * Any product that wishes to use the IDE as the foundation for their tooling needs to implement this interface.
 * This is a root interface that is the gateway through which all the customization can be specified.
 */
public interface IXQueryExtensionFacility
{
  /**
   * Shared string key for the XQuery model property. The IDE and implementations must use this
   * exact value.
   */
  public static final String XQUERY_MODEL_PROPERTY = "oracle.xquery.mapper.core.model.XQueryModel";

 /**
   * This method allows the IDE to use the product's static context used for validation of expressions.
   *
   * @return The custom static context.
   * @throws Exception
   */
  public Context getCustomContext() throws Exception;

  /**
   * @return The capabilities of the editor supported by this extension.
   */
  public IXQueryEditorCapabilities getXQueryEditorCapabilities();

  /**
   * This optional hook is called before the IDE compiles the edited query. Any further initialization
   * may be performed inside the implementation of this method.
   */
  public void preCompile();

  /**
   * This method will be invoked immediately after an edited query is compiled.
   *
   * @param compileResultContainer The container representing the result of the compilation process.
   */
  public void postCompile(ICompilerResult compileResultContainer);

  /**
   * This hook is provided by the extension facility to the IDE.
   * @return An instance of ISchemaImportHelper that provides method to get schema locator for a given schema location and to
   * get schema location for a schema Locator.
   */
  public ISchemaImportHelper getSchemaImportHelper();

  /**
   * This API should return the root directory of the current customization implementation.
   * @return The actual directory on the file system.
   */
  public File getProjectRoot();

  /**
   * Implementations should provide the configuration that this IDE would use to compile the XQuery file.
   * For more information, take a look at the API documentation of the {@link ICompilerConfiguration} interface.
   * @return compiler configuration for this language.
   */
  public ICompilerConfiguration getXQueryCompilerConfiguration();

  /**
   * Implementations that are interested in listening to any function signature changes that occur
   * in the source file must return a XQueryModel change listener using this method.
   * @return null if no listener is required for the IDE extension.
   */
  public IXQueryModelChangeListener getModelChangeListener();

  /**
   * @return An implementation of the {@link IXQueryCompileDelegate} interface that performs a custom compilation.
   */
  public IXQueryCompileDelegate getCustomCompileDelegate();

  /**
   * @return false if the IDE must use the parser to find any errors of the code and true if
   * the IDE must use an actual compilation for expressions.
   */
  public boolean useCompilationForExpressions();

  /**
   * A member interface of an interface is implicitly public and static, so listeners can be
   * implemented in any class. Returning null from getModelChangeListener means no listener is
   * wanted.
   */
  interface IXQueryModelChangeListener
  {
    /**
     * Implementations may provide a custom implementation to listen for any changes in the XQuery model.
     * @param changeList Event describing the change to the model.
     * @return List of CodeChange objects that encode the position in the source text from which we must do the change and the
     * text to be inserted.
     */
    public List<CodeChange> postProcessModelChange(XQueryModelChangeEvent changeList);
  }

}
