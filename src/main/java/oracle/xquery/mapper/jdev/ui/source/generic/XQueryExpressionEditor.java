/*
 * Hosts one XQuery expression in an IDE source editor pane whose text, completion providers, drop
 * delegates and extension facility all come from an IXQueryExpressionConfig. The constructor fills
 * the document and then binds it to a DocumentSourceEditModel, after which the document can no
 * longer be replaced. An XQuery model is built lazily from that edit model and held only through a
 * soft reference, so any refresh or error check may rebuild it. The current config's drop
 * delegates stay registered with the drop plugin until update or cleanUp removes them.
 */
package oracle.xquery.mapper.jdev.ui.source.generic;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.lang.ref.SoftReference;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.Document;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.javatools.editor.ActionInvoker;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.PopupManager;
import oracle.javatools.editor.ToolTipProvider;
import oracle.javatools.editor.gutter.LineGutterPlugin;
import oracle.javatools.editor.plugins.EditorPlugin;
import oracle.tip.tools.ide.utils.LogUtil;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.impl.XQueryModelFactory;
import oracle.xquery.mapper.core.source.DocumentSourceEditModel;
import oracle.xquery.mapper.core.source.ISourceEditModel;
import oracle.xquery.mapper.jdev.model.IXQueryModelProvider;
import oracle.xquery.mapper.jdev.ui.source.XQueryEditorConstants;
import oracle.xquery.mapper.jdev.ui.source.config.IXQueryExpressionConfig;
import oracle.xquery.mapper.jdev.ui.source.language.XQueryLanguageSupport2;
import oracle.xquery.mapper.jdev.ui.source.plugins.BasicEditorDropPlugin;
import oracle.xquery.mapper.jdev.ui.source.plugins.IBasicSourceDropDelegate;
import oracle.xquery.mapper.jdev.ui.source.plugins.IBasicSourceDropDelegateManager;
import oracle.xquery.mapper.jdev.ui.source.plugins.StorageServicePlugin;
import oracle.xquery.mapper.jdev.ui.source.plugins.XQueryErrorMarkPlugin2;
import oracle.xquery.mapper.jdev.ui.source.plugins.insight.XQueryCompletionInsight;

public class XQueryExpressionEditor extends BasicEditorPane implements PopupManager
{

  public XQueryExpressionEditor(IXQueryExpressionConfig cfg, boolean isProtected)
  {
    super();
    addPopupManager(this);
    EditorFactory.createIdeEditorPane(this);
    // m_cfg must be set here, because installPlugins and the first model lookup both read it.
    m_cfg = cfg;

    // Set base properties
    setText(cfg.getExpressionString());
    // Creating the edit model locks the document, and from here on setDocument throws, which is
    // why the text is loaded with setText first.
    m_srcEditModel = new DocumentSourceEditModel(getDocument(), null);

    getDocument().putProperty(XQueryEditorConstants.PROP_XQUERY_MODEL_PROVIDER, m_modelProvider);
    installPlugins((BasicDocument)getDocument());

    // Enable/disable editing the document
    setProtected(isProtected);
    popupMenu = createPopupMenu();
    // A parse failure is only logged, so construction still completes with the text in place.
    try
    {
      // Parse the model, and and notify listeners if things have changed
      m_modelProvider.getXQueryModel(m_ctx).refresh(true, false);
    }
    catch (Exception e)
    {
      LogUtil.logStackTrace(XQueryExpressionEditor.class.getName(), e);
    }
  }

  /*
   * @see oracle.javatools.editor.BasicEditorPane#dispose()
   */
  @Override
  public void dispose()
  {
    // Drop delegates are unregistered before the pane itself is disposed.
    cleanUp();
    super.dispose();
  }

  protected boolean useDefaultKeyHandling()
  {
    return false;
  }

  public IXQueryExpressionConfig getCurrentConfiguration()
  {
    return m_cfg;
  }

  public LineGutterPlugin getLineGutterPlugin()
  {
    return m_lineGutter;
  }

  @Override
  public void setDocument(Document doc)
  {
    // Calls made before the constructor creates m_srcEditModel go through; any later call is
    // rejected.
    if (null != m_srcEditModel)
    {
      throw new IllegalStateException("Cannot change the document once an ISourceEditModel has been created");
    }
    super.setDocument(doc);
    doc.putProperty(XQueryEditorConstants.PROP_XQUERY_EDITOR_PANE, this);
  }
  
  public void update(IXQueryExpressionConfig cfg)
  {
    // The old config's delegates are unregistered before m_cfg is replaced, because afterwards
    // they can no longer be reached.
    if (null != m_cfg && null != m_cfg.getDropDelegates() && !m_cfg.getDropDelegates().isEmpty())
    {
      for (IBasicSourceDropDelegate delegate : m_cfg.getDropDelegates())
      {
        m_dropDelegateManager.unregisterDropDelegate(delegate);
      }
    }
    // The cached model and the insight plugin are kept, so the new config's extension facility is
    // read only if the model has to be rebuilt.
    m_cfg = cfg;
    setText(m_cfg.getExpressionString());
    try
    {
      // Parse the model, and and notify listeners if things have changed
      m_modelProvider.getXQueryModel(m_ctx).refresh(true, false);
    }
    catch (Exception e)
    {
      LogUtil.logStackTrace(XQueryExpressionEditor.class.getName(), e);
    }
    // The new delegates are registered only after the text has been reset and a refresh has been
    // requested.
    if (null != m_cfg && null != m_cfg.getDropDelegates() && !m_cfg.getDropDelegates().isEmpty())
    {
      for (IBasicSourceDropDelegate delegate : m_cfg.getDropDelegates())
      {
        m_dropDelegateManager.registerDropDelegate(delegate);
      }
    }
  }

  public void refresh()
  {
    // Refreshes synchronously, passing false as the async flag.
    refresh(false);
  }

  public void refresh(boolean async)
  {
    try
    {
      m_modelProvider.getXQueryModel(m_ctx).refresh(async, false);
    }
    catch (Exception e)
    {
      LogUtil.logStackTrace(XQueryExpressionEditor.class.getName(), e);
    }
  }

  public void cleanUp()
  {
    // A null m_cfg or a null or empty delegate list makes this a no-op.
    if (null != m_cfg && null != m_cfg.getDropDelegates() && !m_cfg.getDropDelegates().isEmpty())
    {
      for (IBasicSourceDropDelegate delegate : m_cfg.getDropDelegates())
      {
        m_dropDelegateManager.unregisterDropDelegate(delegate);
      }
    }
  }

  public boolean hasErrors()
  {
    try
    {
      IXQueryModel xqModel = m_modelProvider.getXQueryModel(m_ctx);
      // Returns true only when the last compiler result holds a non-empty exception list.
      return (null != xqModel.getLastCompilerResult().getExceptions() &&
              !xqModel.getLastCompilerResult().getExceptions().isEmpty());
    }
    catch (Exception ex)
    {
      // A failed model build or a null compiler result lands here, so a check that cannot run
      // reports false.
      LogUtil.logStackTrace(XQueryExpressionEditor.class.getName(), ex);
    }
    return false;
  }

  private void installPlugins(BasicDocument doc)
  {

    // Install the context store plugin
    EditorPlugin contextStorePlugin = new StorageServicePlugin();
    installPlugin(contextStorePlugin);

    // Set up the gutter plugin
    m_lineGutter = new LineGutterPlugin();
    installPlugin(m_lineGutter);
    putProperty(XQueryEditorConstants.PROP_XQUERY_EDITOR_GUTTER,
                m_lineGutter);

    EditorPlugin errorHelperPlugin = new XQueryErrorMarkPlugin2();
    installPlugin(errorHelperPlugin);
    // XQueryErrorMarkPlugin2 must implement ToolTipProvider, or this cast throws
    // ClassCastException.
    addToolTipProvider((ToolTipProvider)errorHelperPlugin);

    // Set up the source highlighting
    doc.setLanguageSupport(new XQueryLanguageSupport2());

    // Set up the completion insight plugin
    EditorPlugin insightPlugin =
      new XQueryCompletionInsight(m_cfg.getAdditionalInsightProviders(),
                                  m_cfg.getInsightSuppressors());
    // The insight providers and suppressors are read once from the config given at construction.
    installPlugin(insightPlugin);

    // Set up the drop plugin
    BasicEditorDropPlugin plugin = new BasicEditorDropPlugin();
    // This is the same object as plugin, kept so that delegates can be registered and unregistered
    // later.
    m_dropDelegateManager = (IBasicSourceDropDelegateManager)plugin;
    if (null != m_cfg.getDropDelegates() && !m_cfg.getDropDelegates().isEmpty())
    {
      for (IBasicSourceDropDelegate delegate : m_cfg.getDropDelegates())
      {
        m_dropDelegateManager.registerDropDelegate(delegate);
      }
    }
    // Delegates are registered before the plugin is installed.
    installPlugin(plugin);

  }


  private IXQueryModelProvider m_modelProvider = new IXQueryModelProvider()
    {
      @Override
      public IXQueryModel getXQueryModel(Context idectx) throws Exception
      {
        // Holds because the constructor creates m_srcEditModel before its first model lookup.
        assert m_srcEditModel != null;
        // On the first call, or after the garbage collector has cleared the soft reference, the
        // result is null and a fresh model is built from the same edit model and the current
        // config.
        IXQueryModel model = (m_modelRef == null) ? null : m_modelRef.get();
        if (model == null)
        {
          model =
            XQueryModelFactory.createXQueryModel(m_srcEditModel,
                                                 m_cfg.getExtensionFacility(),
                                                 idectx);
          m_modelRef = new SoftReference<IXQueryModel>(model);
        }
        return model;
      }
    };

  public void showPopup(final BasicEditorPane editorPane,
                        final MouseEvent mouseEvent)
  {
    // The menu opens at the mouse position, relative to the pane that was passed in.
    popupMenu.show(editorPane, mouseEvent.getX(), mouseEvent.getY());
  }

  public void hidePopup(final BasicEditorPane editorPane)
  {
    // The argument is ignored, since one menu serves every pane.
    popupMenu.setVisible(false);
  }

  private JPopupMenu createPopupMenu()
  {
    final JPopupMenu pm = new JPopupMenu();

    // IDE action ids: 17 cut, 18 copy, 19 paste, 22 select all
    final Action ideCut = Ide.getIdeActionMap().get(17);
    // Each item takes its label and icon from the IDE action but runs the editor-kit action named
    // by the key, so it acts on this pane.
    final InvokerAction cut = new InvokerAction("cut-to-clipboard", ideCut);

    final Action ideCopy = Ide.getIdeActionMap().get(18);
    final InvokerAction copy = new InvokerAction("copy-to-clipboard", ideCopy);
    copy.putValue(Action.SMALL_ICON, ideCopy.getValue(Action.SMALL_ICON));

    final Action idePaste = Ide.getIdeActionMap().get(19);
    final InvokerAction paste =
      new InvokerAction("paste-from-clipboard", idePaste);

    final Action ideSelectAll = Ide.getIdeActionMap().get(22);
    final InvokerAction selectAll =
      new InvokerAction("select-all", ideSelectAll);

    pm.add(new JMenuItem(cut));
    pm.add(new JMenuItem(copy));
    pm.add(new JMenuItem(paste));
    pm.addSeparator();
    pm.add(new JMenuItem(selectAll));

    return pm;
  }

  public class InvokerAction extends AbstractAction
  {
    private String editorKitAction;

    public InvokerAction(String actionKey, Action ideAction)
    {
      // If the IDE action map has no entry for an id, ideAction is null and this line throws a
      // NullPointerException.
      super((String)ideAction.getValue(Action.NAME));
      putValue(Action.SMALL_ICON, ideAction.getValue(Action.SMALL_ICON));
      putValue(Action.MNEMONIC_KEY, ideAction.getValue(Action.MNEMONIC_KEY));
      editorKitAction = actionKey;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      // getActionInvoker belongs to the enclosing pane, so the action always targets this editor.
      final ActionInvoker invoker = getActionInvoker();
      invoker.invokeAction(editorKitAction);
    }
  }

  // Instance Fields

  private Context m_ctx = new Context();

  private IXQueryExpressionConfig m_cfg;

  /**
   * Null until the first model lookup; the garbage collector may clear it when memory is short.
   */
  private SoftReference<IXQueryModel> m_modelRef;

  /**
   * Set once in the constructor; once it is non-null, setDocument throws.
   */
  private ISourceEditModel m_srcEditModel;

  private LineGutterPlugin m_lineGutter;

  private IBasicSourceDropDelegateManager m_dropDelegateManager;

  private JPopupMenu popupMenu;
}
