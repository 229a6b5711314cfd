/*
 * Wraps another extension facility and forwards every call to it except two. getCustomContext()
 * answers from the XDBC context given at construction, and useCompilationForExpressions() always
 * returns true, where DefaultExtensionFacility returns false. A caller thus keeps the parent's
 * editor capabilities, compile hooks, schema helper, project root, compiler configuration, change
 * listener and compile delegate while supplying its own XDBC context.
 */
package oracle.xquery.mapper.core.model.extension.impl;

import java.io.File;

import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.compiler.ICompilerConfiguration;
import oracle.xquery.mapper.core.compiler.ICompilerResult;
import oracle.xquery.mapper.core.model.extension.ISchemaImportHelper;
import oracle.xquery.mapper.core.model.extension.IXQueryCompileDelegate;
import oracle.xquery.mapper.core.model.extension.IXQueryEditorCapabilities;
import oracle.xquery.mapper.core.model.extension.IXQueryExtensionFacility;

public class DelegatingExtensionFacility implements IXQueryExtensionFacility
{

  /*---------------------------------------------------------
   * Constructor
   *---------------------------------------------------------*/

  public DelegatingExtensionFacility(IXQueryExtensionFacility parent,
                                     Context xdbcCtx)
  {
    // Neither argument is checked; a null parent only fails, with a NullPointerException, at the
    // first forwarded call.
    m_parent = parent;
    m_xdbcCtx = xdbcCtx;
  }


  /*---------------------------------------------------------
   * Extension Facility Interface
   *---------------------------------------------------------*/

  public Context getCustomContext()
  {
    // A new Context is built from the stored one on every call rather than handing out m_xdbcCtx
    // itself.
    return new Context(m_xdbcCtx);
  }

  public IXQueryEditorCapabilities getXQueryEditorCapabilities()
  {
    return m_parent.getXQueryEditorCapabilities();
  }

  public void preCompile()
  {
    m_parent.preCompile();
  }

  public void postCompile(ICompilerResult compilerResult)
  {
    m_parent.postCompile(compilerResult);
  }

  public ISchemaImportHelper getSchemaImportHelper()
  {
    return m_parent.getSchemaImportHelper();
  }

  public File getProjectRoot()
  {
    return m_parent.getProjectRoot();
  }

  public ICompilerConfiguration getXQueryCompilerConfiguration()
  {
    return m_parent.getXQueryCompilerConfiguration();
  }

  public IXQueryModelChangeListener getModelChangeListener() {
    return m_parent.getModelChangeListener();
  }


  public boolean useCompilationForExpressions()
  {
    return true;
  }

  public IXQueryCompileDelegate getCustomCompileDelegate() {
    return m_parent.getCustomCompileDelegate();
  }

  /*---------------------------------------------------------
   * Private members
   *---------------------------------------------------------*/
  private IXQueryExtensionFacility m_parent;

  private Context m_xdbcCtx;
}
