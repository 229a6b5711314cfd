/*
 * Serves one XQuery node in a project as both its extension facility and its editor capabilities,
 * since getXQueryEditorCapabilities returns this same object. It builds an xdbc context from the
 * node URL and the stored IDE context. It makes a schema import helper tied to the project folder
 * and the node's file, and a new DefaultCompilerConfiguration on each request. The compile hooks
 * do nothing, and the model listener and compile delegate are null, so callers fall back to their
 * default behaviour.
 */
package oracle.xquery.mapper.jdev.model.idenode;

import java.io.File;
import java.net.URL;

import oracle.ide.Context;
import oracle.ide.model.Node;
import oracle.ide.model.Project;
import oracle.ide.net.URLFileSystem;
import oracle.tip.tools.ide.utils.URIUtil;
import oracle.xquery.mapper.core.compiler.ICompilerConfiguration;
import oracle.xquery.mapper.core.compiler.ICompilerResult;
import oracle.xquery.mapper.core.compiler.XQueryContextFactory;
import oracle.xquery.mapper.core.model.extension.ISchemaImportHelper;
import oracle.xquery.mapper.core.model.extension.IXQueryCompileDelegate;
import oracle.xquery.mapper.core.model.extension.IXQueryEditorCapabilities;
import oracle.xquery.mapper.core.model.extension.IXQueryExtensionFacility;

/**
 * Default (no-op / pass-through) XQueryExtFacility implementation.
 */
public class DefaultExtensionFacility
  implements IXQueryExtensionFacility, IXQueryEditorCapabilities {
    /**
     * May be null; getProjectRoot then returns null, and the schema helper's locator lookup
     * returns null too.
     */
    private final Project project;
    private final Node node;
    private Context ideContext;

  public DefaultExtensionFacility(Project project, Node xqNode, Context ideCtx) {
      this.project = project;
      this.node = xqNode;
      this.ideContext = ideCtx;
    }

    public oracle.xml.xquery.xdbc.Context getCustomContext() throws Exception {
        // Built anew on each call from the node's current URL rather than cached.
        return XQueryContextFactory.createEditorXdbcContext(node.getURL(), ideContext);
    }

    public IXQueryEditorCapabilities getXQueryEditorCapabilities() {
        return this;
    }

    public boolean isMainFunctionSupported() {
        return false;
    }

    public boolean shouldAutoInsertMissingSchemaElements() {
        return true;
    }

    public void preCompile() { }

    public void postCompile(ICompilerResult compilerResult) { }

    public ISchemaImportHelper getSchemaImportHelper() {
        URL url = node.getURL();
        File xqueryFile;
        try {
            // A URL that is not a file: URL leaves xqueryFile null, so the helper cannot resolve
            // relative schema locators against the query's folder and uses them as given.
            xqueryFile = new File(URIUtil.toURI(url));
        } catch (java.lang.IllegalArgumentException expectedEx) {
            // URL is not a valid file: url for example.
            xqueryFile = null;
        }
        return new DefaultSchemaImportHelper(getProjectRoot(), xqueryFile);
    }

    public File getProjectRoot() {
      if (project == null) {
          return null;
      }
       URL projectURL = project.getURL();
       // The root is the folder holding the project file, e.g. a project file in /work/app gives
       // /work/app.
       URL projectFolderURL = oracle.ide.net.URLFileSystem.getParent(projectURL);
       File projectRoot;
       try {
         // Same fallback as above: a non-file project location yields a null root instead of an
         // exception.
         projectRoot = new File(URIUtil.toURI(projectFolderURL));
       } catch (java.lang.IllegalArgumentException expectedEx) {
         // Project location is not a valid file: url for example.
           projectRoot = null;
       }
       return projectRoot;
    }

    public ICompilerConfiguration getXQueryCompilerConfiguration() {
        return new DefaultCompilerConfiguration();
    }

    public IXQueryModelChangeListener getModelChangeListener() {
        return null;
    }

    public IXQueryCompileDelegate getCustomCompileDelegate() {
        // no customization
        return null;
    }

    public boolean useCompilationForExpressions() {
        // no customization
        return false;
    }
}
