/*
 * Ties an XQuery document in the IDE to a source edit model that is built on first use, to XQuery
 * models cached per context, and to per-project mapper state files. The public getters first
 * expunge stale weak entries. The protected create-or-return methods then check the cache under
 * the node's read lock and build under the upgrade lock. Models are cached per workspace/project
 * pair, and a static reverse map keeps each pair key reachable while its model is. State files
 * live under the project folder's .settings directory and are deleted when the node is renamed or
 * deleted.
 */
package oracle.xquery.mapper.jdev.model;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import oracle.ide.Context;
import oracle.ide.history.HistoryManager;
import oracle.ide.model.DeployableTextNode;
import oracle.ide.model.ElementAttributes;
import oracle.ide.model.Node;
import oracle.ide.model.NodeEvent;
import oracle.ide.model.NodeListener;
import oracle.ide.model.Project;
import oracle.ide.model.TextNodeHistorian;
import oracle.ide.model.Workspace;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.util.Encodings;
import oracle.ide.util.IdeUtil;
import oracle.ide.util.TextBufferStreamFactory;
import oracle.javatools.buffer.TextBuffer;
import oracle.tip.tools.ide.common.soapatch.SOAPatchManager;
import oracle.tip.tools.ide.utils.LogUtil;
import oracle.tip.tools.ide.utils.URIUtil;
import oracle.xml.xquery.xdbc.util.SniffedXQueryInputStream;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.extension.IXQueryExtensionFacility;
import oracle.xquery.mapper.core.model.impl.XQueryModelFactory;
import oracle.xquery.mapper.core.source.ISourceEditModel;
import oracle.xquery.mapper.jdev.source.JDevNodeSourceEditModel;

public abstract class AbstractXQueryNode extends DeployableTextNode
  implements IXQueryModelProvider {

  /**
   * Sniffs the declared encoding from the current text buffer when isSave is true, otherwise from
   * the file at the node's URL. An unsupported name falls back to UTF-8, and any read failure
   * falls back to the IDE encoding.
   */
  private String getEncoding(boolean isSave) {
    InputStream is = null;
    SniffedXQueryInputStream ssxis = null;
    try {
      if (isSave) {
        TextBuffer textBuffer = getTextBufferDirectly();
        is = TextBufferStreamFactory.getInputStream(textBuffer);
      }
      else {
        is = URLFileSystem.openInputStream(getURL());
      }
      ssxis = new SniffedXQueryInputStream(is);
      String encoding = ssxis.getEncoding();

      // For example, a sniffed name that Encodings does not support yields "UTF-8" instead of
      // being passed on to load or save.
      if (!Encodings.isSupported(encoding)) {
        encoding = "UTF-8";
      }
      return encoding;
    }
    catch(IOException ioe) {
      return IdeUtil.getIdeEncoding();
    }
    finally {
      // Both the raw stream and its sniffing wrapper are closed with each close failure ignored,
      // so cleanup never overrides the returned value.
      if (is != null) {
        try {
          is.close();
        }
        catch(IOException ioe) {
          // ignore
        }
      }
      if (ssxis != null) {
        try {
          ssxis.close();
        }
        catch(IOException ioe) {
          // ignore
        }
      }
    }
    
  }


  @Override
  public String getSaveEncoding() {
    return getEncoding(true);
  }


  public String getLoadEncoding() {
    return getEncoding(false);
  }


  /**
   * Associates the text historian with the given node class when a history manager is available. A
   * registration failure is logged, and any other throwable is ignored, so callers never see an
   * exception from this method.
   */
  protected static void registerTextHistorian(Class<? extends AbstractXQueryNode> clazz) {
    try {
      HistoryManager mgr = HistoryManager.getHistoryManager();
      if (mgr != null) {
        try {
          mgr.registerHistorian(TextNodeHistorian.class, clazz);
        }
        catch(Exception ex) {
          LogUtil.logStackTrace(AbstractXQueryNode.class.getName(), ex);
        }
      }
    }
    catch(Throwable t) {
      // ignore
    }
  }

  /**
   * Per-node model cache with weak keys and weak-reference values. An entry disappears once its
   * model is unreachable and modelToContextMap no longer holds the key.
   */
  private final Map<ModelContext, WeakReference<IXQueryModel>> contextToModelMap =
    Collections.synchronizedMap(new WeakHashMap<ModelContext, WeakReference<IXQueryModel>>());

  /**
   * Weakly held, so the source edit model can be collected once nothing else references it;
   * getSourceModel rebuilds it on demand.
   */
  private WeakReference<JDevNodeSourceEditModel> sourceEditModelRef;

  /**
   * Shared by all nodes: it maps each live model to the key it was cached under and holds that key
   * strongly. The matching contextToModelMap entry therefore survives as long as the model does.
   */
  private static final Map<IXQueryModel, ModelContext> modelToContextMap =
    Collections.synchronizedMap(new WeakHashMap<IXQueryModel, ModelContext>());

  /**
   * Shared by every node and guarded by its own monitor; getStateFile adds an entry only when no
   * entry with the same project object exists.
   */
  private static final Set<StateFile> stateFileSet =
    Collections.synchronizedSet(new HashSet<StateFile>());

  /**
   * When this node is renamed or deleted, removes the node's state file for every project in the
   * shared set, then empties the set so later lookups recreate the entries.
   */
  private final NodeListener nodeListener = new NodeListener() {

    public void nodeRenamed(NodeEvent nodeEvent, URL url, URL url1) {
      synchronized(stateFileSet) {
        for (StateFile stateFile : stateFileSet) {
          stateFile.delete(url);
        }
        stateFileSet.clear();
      }
    }

    public void nodeDeleted(NodeEvent nodeEvent) {
      synchronized(stateFileSet) {
        for (StateFile stateFile : stateFileSet) {
          stateFile.delete(AbstractXQueryNode.this.getURL());
        }
        stateFileSet.clear();
      }
    }

  };

  public AbstractXQueryNode() {
    checkPatchRole();
    addNodeListener(nodeListener);
  }


  public AbstractXQueryNode(URL url) {
    super(url);
    checkPatchRole();
    addNodeListener(nodeListener);
  }
  
  /**
   * In the patch role the node is made read-only and flagged non-editable; both constructors run
   * this check.
   */
  private void checkPatchRole() {
    boolean isPatchRole = SOAPatchManager.getInstance().isSOAPatchRole();
    if(isPatchRole) {
      this.setReadOnly(true);
      this.getAttributes().set(ElementAttributes.NON_EDITABLE);
    }
  }

  /**
   * @param context the context the facility is created for, may be null
   * @return an extension facility
   */
  public IXQueryExtensionFacility getXQueryExtensionFacility(Context context) {
    cleanupWeakCaches();
    return getXQueryExtensionFacility(true, context);
  }

  /**
   * @param context the context the model is created for, may be null
   * @return an XQuery model
   * @throws Exception
   */
  @Override
  public IXQueryModel getXQueryModel(Context context) throws Exception {
    cleanupWeakCaches();
    return getXQueryModel(true, context);
  }
  
  

  /**
   * Returns the model which represents the XQuery source.
   * @return a JDeveloper source edit model
   */
  public ISourceEditModel<?> getSourceModel() {
    cleanupWeakCaches();
    return getSourceModel(true);
  }

  protected void cleanupWeakCaches() {
    // WeakHashMap exposes no API to expunge stale entries;
    // isEmpty() delegates to size(), which does the cleanup
    modelToContextMap.isEmpty(); 
    contextToModelMap.isEmpty();    
  }


  protected abstract IXQueryExtensionFacility getXQueryExtensionFacility(boolean create, Context context);


  //returns either existing or just created source model, or null
  protected JDevNodeSourceEditModel getSourceModel(boolean create) { 
    cleanupWeakCaches();
    // see if already opened and return it
    readLock();
    try {
      JDevNodeSourceEditModel sourceEditModel =
        sourceEditModelRef != null ? sourceEditModelRef.get() : null;
      // With create false, the cached model (possibly null) is returned without taking the upgrade
      // lock.
      if (sourceEditModel != null || !create) {
        return sourceEditModel;
      }
    }
    finally {
      readUnlock();
    } 
    // The read lock is released before upgrading, so another thread may have built the model in
    // between; that is why the reference is checked again here.
    upgradeLock();
    try {
      JDevNodeSourceEditModel sourceEditModel =
        sourceEditModelRef != null ? sourceEditModelRef.get() : null;
      if (sourceEditModel != null) {
        return sourceEditModel;
      }
      else { // otherwise open it
        // Only a weak reference to the new model is kept, so it stays cached only while the caller
        // or another object holds it.
        TextBuffer textBuffer = acquireTextBuffer();
        sourceEditModel = new JDevNodeSourceEditModel(this, textBuffer);
        sourceEditModelRef = new WeakReference<JDevNodeSourceEditModel>(sourceEditModel);
        return sourceEditModel;
      }
    }
    finally {
      upgradeUnlock();
    }
  }

  //returns either existing or just created model, or null
  protected IXQueryModel getXQueryModel(boolean create, Context context)
    throws Exception {
    cleanupWeakCaches();
    // A null context gives a key with null workspace and project, so all null-context requests
    // share one cached model.
    ModelContext modelContext = new ModelContext(context);
    // see if already opened and return it
    readLock();
    try {
      // The lookup compares keys by the identity of workspace and project, not by the context
      // object.
      WeakReference<IXQueryModel> modelRef = contextToModelMap.get(modelContext);
      IXQueryModel model = modelRef == null ? null : modelRef.get();
      if (model != null || !create) {
        return model;
      }
    }
    finally {
      readUnlock();
    }    
    upgradeLock();
    try {
      WeakReference<IXQueryModel> modelRef = contextToModelMap.get(modelContext);
      IXQueryModel model = modelRef == null ? null : modelRef.get();
      if (model != null) {
        return model;
      }
      else { // otherwise open it
        JDevNodeSourceEditModel sourceEditModel = getSourceModel(true);
        IXQueryExtensionFacility extensionFacility =
          getXQueryExtensionFacility(true, context);
        model =
          XQueryModelFactory.createXQueryModel(sourceEditModel, extensionFacility, context);
        modelRef = new WeakReference<IXQueryModel>(model);
        // WeakHashMap.put keeps an existing equal key object. Removing first makes modelContext,
        // the instance held by modelToContextMap, the real key; otherwise the stored key could be
        // collected and drop the entry of a live model.
        contextToModelMap.remove(modelContext);
        contextToModelMap.put(modelContext, modelRef);
        modelToContextMap.put(model, modelContext);
        return model;
      }
    }
    finally {
      upgradeUnlock();
    }
  }

  @Override
  protected void closeImpl() throws IOException {
    // After the base close, each still-reachable model is disposed and unlinked from the shared
    // reverse map. The source edit model is then disposed and its reference dropped, so the next
    // request builds everything anew.
    super.closeImpl();
    // dispose all models created for this node, then the source edit model
    for (WeakReference<IXQueryModel> ref : contextToModelMap.values()) {
      IXQueryModel model = ref.get();
      if (model != null) {
        model.dispose();
        modelToContextMap.remove(model);
      }
    }
    contextToModelMap.clear();
    JDevNodeSourceEditModel sourceEditModel =
      sourceEditModelRef == null ? null : sourceEditModelRef.get();
    if (sourceEditModel != null) {
      sourceEditModel.dispose();
    }
    sourceEditModelRef = null;
  }
  
  public abstract String[] getRecognizedExtensions();

  public abstract boolean recognizeURL(URL url);

  private IXQueryModel createXQueryModel(Context context) throws Exception {
    return
        XQueryModelFactory.createXQueryModel(getSourceModel(), getXQueryExtensionFacility(context), context);
  }

  /**
   * Returns the state file of this node for the project of the given context,
   * creating it if it does not exist yet.
   *
   * @param context a non-null context
   * @return the file representing the corresponding mapper state or null if such file does not
   *         fit into the project scope
   */
  public File getStateFile(Context context) {
    if (context == null) {
      throw new IllegalArgumentException("context is null");
    }
    // A null project leads to a null project URL, so the method then returns null.
    Project contextProject = context.getProject();
    synchronized(stateFileSet) {
      StateFile result = null;
      for (StateFile stateFile : stateFileSet) {
        if (stateFile.getProject() == contextProject) {
          result = stateFile;
          break;
        }
      }
      if (result == null) {
        result = new StateFile(contextProject);
        stateFileSet.add(result);
      }
      // Creates the state file with an empty root element if it is missing. Returns null when no
      // relative path to the project folder is found or the result is not a local file path.
      return result.getFile(getURL(), true);
    }
  }

  /**
   * Cache key for models: two keys are equal when both workspace and project are the same objects,
   * and the hash combines their hash codes.
   */
  private static final class ModelContext {
    public final Workspace workspace;
    public final Project project;

    public ModelContext(Context context) {
      workspace = context == null ? null : context.getWorkspace();
      project = context == null ? null : context.getProject();
    }

    public ModelContext(Workspace workspace, Project project) {
      this.workspace = workspace;
      this.project = project;
    }

    @Override
    public boolean equals(Object o) {

      if (this == o)
        return true;
      if (o == null || getClass() != o.getClass())
        return false;


      ModelContext that = (ModelContext)o;

      if (project != that.project) {
        return false;
      }
      if (workspace != that.workspace) {
        return false;
      }

      return true;
    }

    @Override
    public int hashCode() {
      // For example, two distinct contexts naming the same workspace and project give equal keys
      // and so share one cached model.
      int result = (workspace != null ? workspace.hashCode() : 0);
      result = 31 * result + (project != null ? project.hashCode() : 0);
      return result;
    }
  }

  private static class StateFile {
    private final Project project;

    private StateFile(Project project) {
      this.project = project;
    }

    public Project getProject() {
      return project;
    }

    /**
     * Trace: with the project file at file:/w/p/p.jpr and the node at file:/w/p/src/a.xq, the
     * relative spec is src/a.xq. The state URL then becomes
     * file:/w/p/.settings/oracle.xquery.mapper.jdev.model/src/a.xq.xml.
     */
    public URL getURL(URL nodeURL, boolean createIfNotExists) {
      URL projectURL = project == null ? null : project.getURL();
      URL projectFolderURL = projectURL == null ? null : URLFileSystem.getParent(projectURL);

      // state file cannot be calculated for any null parameter
      if (projectFolderURL != null && nodeURL != null) {
        String relative = URLFileSystem.toRelativeSpec(nodeURL, projectFolderURL);
        // A null relative spec, or one equal to the project folder's own spec, yields no state
        // file.
        if (relative != null && !relative.equals(projectFolderURL.toString())) {
          URL settingsFolderURL = URLFactory.newDirURL(projectFolderURL, ".settings");
          URL xquerySettingsFolderURL =
            URLFactory.newDirURL(settingsFolderURL, AbstractXQueryNode.class.getPackage().getName());
          URL baseStateURL = URLFactory.newURL(xquerySettingsFolderURL, relative);
          URL stateURL = URLFileSystem.ensureSuffix(baseStateURL, ".xml");
          // the state file must be local and representable as a file path
          if (!URLFileSystem.isLocal(stateURL) || !isFileURL(stateURL)) {
            return null;
          }
          // With createIfNotExists false, as delete passes it, a missing file is never created
          // here.
          if (!URLFileSystem.exists(stateURL) && createIfNotExists) {
            try {
              URLFileSystem.copy
                (new ByteArrayInputStream("<view_states></view_states>".getBytes()),
                 stateURL);
            }
            catch(IOException copexc) {
              // creation failed, use the file only if it exists anyway
              return URLFileSystem.exists(stateURL) ? stateURL : null;
            }
          }
          return stateURL;
        }
      }
      return null;
    }

    public File getFile(URL nodeURL, boolean createIfNotExists) {
      return toFile(getURL(nodeURL, createIfNotExists));
    }

    /**
     * Looks the file up without creating it and deletes it only when a local path was found.
     */
    public void delete(URL nodeURL) {
      File file = getFile(nodeURL, false);
      if (file != null) {
        file.delete();
      }
    }
  }

  private static boolean isFileURL(URL url) {
    return toFile(url) != null;
  }

  /**
   * new File(URI) throws IllegalArgumentException for a URI that does not denote a local file,
   * such as one with another scheme, and that case becomes null here.
   */
  private static File toFile(URL url) {
    if (url == null) {
      return null;
    }
    try {
      File file = new File(URIUtil.toURI(url));
      return file;
    }
    catch(IllegalArgumentException expectedEx) {
      return null;
    }
  }

  /**
   * Returns null for a null context or for a node of another type. Runtime exceptions pass through
   * unchanged, while checked failures are wrapped in a RuntimeException so callers need not
   * declare them.
   */
  public static IXQueryModel getXQueryModelForContext(Context context) {
    if (context == null) {
      return null;
    }
    Node node = context.getNode();
    if (node instanceof AbstractXQueryNode) {
      try {
        return ((AbstractXQueryNode)node).getXQueryModel(context);
      }
      catch(RuntimeException ex) {
        throw ex;
      }
      catch (Exception ex) {
        throw new RuntimeException("Unexpected exception", ex);
      }
    }    
    return null;
  }



}
