package oracle.xquery.mapper.core.model.extension.impl;

import java.io.File;

import oracle.ide.Context;
import oracle.xquery.mapper.core.compiler.ICompilerConfiguration;
import oracle.xquery.mapper.core.compiler.ICompilerResult;
import oracle.xquery.mapper.core.compiler.XQueryContextFactory;
import oracle.xquery.mapper.core.model.extension.ISchemaImportHelper;
import oracle.xquery.mapper.core.model.extension.IXQueryCompileDelegate;
import oracle.xquery.mapper.core.model.extension.IXQueryEditorCapabilities;
import oracle.xquery.mapper.core.model.extension.IXQueryExtensionFacility;

/**
 * Default implementation of {@link IXQueryExtensionFacility}.  Unless overridden
 * it provides no special logic.
 */
public class DefaultExtensionFacility
implements IXQueryExtensionFacility
{

  public DefaultExtensionFacility(File projectRoot, Context ideCtx)
  {
    // Neither argument is checked; a null project root is returned unchanged by getProjectRoot().
    this.m_projectRoot = projectRoot;
    this.ideContext = ideCtx;
  }

  /**
   * Returns a context associated with the environment the expression is in.
   * XQuery context, such as namespace or functions, as well as text which
   * needs to be pre-pended to each XQuery (e.g. to support pragma)
   * @return the XDBC context created for the editor
   * @throws Exception
   */
  public oracle.xml.xquery.xdbc.Context getCustomContext()
  throws Exception
  {
    // The field is an IDE Context while the result is an XDBC Context, hence the qualified return
    // type; the factory is called on every request and its exceptions propagate.
    return XQueryContextFactory.createEditorXdbcContext(this.ideContext);
  }

  public IXQueryEditorCapabilities getXQueryEditorCapabilities()
  {
    // Callers must tolerate null here and from the other hook getters, which this default leaves
    // unset.
    return null;
  }

  /**
   * Guaranteed to be called once per expression before compilation starts.  May
   * modify the XQuery text.
   */
  public void preCompile()
  {
  }

  /**
   * Guaranteed to be called once per expression after compilation finished.  May
   * update the results by extending them or by changing an XQuery.
   */
  public void postCompile(ICompilerResult compilerResult)
  {
  }

  /**
   * Returns helper class to retrieve in-scope objects
   * @return the Helper interface
   */
  public ISchemaImportHelper getSchemaImportHelper()
  {
    return null;
  }

  /**
   * Returns root folder of main resource
   * @return File instance to represent root folder of main resource
   */
  public File getProjectRoot()
  {
    return this.m_projectRoot;
  }

  public ICompilerConfiguration getXQueryCompilerConfiguration()
  {
    // A new configuration object on each call, all with identical settings.
    return new DefaultCompilerConfiguration();
  }

  public IXQueryModelChangeListener getModelChangeListener()
  {
    return null;
  }

  /**
   * Returns true if custom compilation for XExpressions is being used.
   */
  public boolean useCompilationForExpressions()
  {
    // DelegatingExtensionFacility answers true here.
    return false;
  }

  public IXQueryCompileDelegate getCustomCompileDelegate() {
    return null;
  }

  /**
   * The root folder of the current resource
   */
  private File m_projectRoot;

  private Context ideContext;
}
