/*
 * Hosts a graphical XQuery mapper view inside the IDE editor framework and keeps that view in step
 * with an XQuery model taken from the context node. open builds the view, registers a model change
 * listener and a preference listener, and starts a model refresh. Each model update picks one
 * function to show and installs a new mapper model through updateView, which waits while the
 * editor is hidden. Per-function tree expansion states are saved to and restored from an XML state
 * file, keyed by the function's local name and parameter count. close removes the listeners,
 * writes the current states and disposes the view.
 */
package oracle.xquery.mapper.jdev.ui.mapper.editor;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import oracle.ide.Context;
import oracle.ide.config.Preferences;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.Editor;
import oracle.ide.layout.Layout;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.UpdateMessage;
import oracle.ide.util.DefaultStructuredPropertyAccess;
import oracle.ide.util.StructuredPropertyAccess;
import oracle.ide.view.ViewSelectionEvent;
import oracle.javatools.data.ChangeInfo;
import oracle.javatools.data.StructureChangeEvent;
import oracle.javatools.data.StructureChangeListener;
import oracle.tip.tools.ide.utils.LogUtil;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.FcStrUtil;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.elements.IXQueryFunctionRef;
import oracle.xquery.mapper.core.model.elements.impl.XQueryElementFactory;
import oracle.xquery.mapper.core.model.impl.XQueryModelChangeAdapter;
import oracle.xquery.mapper.core.ui.XQueryMapperContext;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;
import oracle.xquery.mapper.core.ui.common.commands.JDevUndoableCommandProcessor;
import oracle.xquery.mapper.core.ui.common.mapper.dnd.IMapperDnDHelper;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperModel;
import oracle.xquery.mapper.core.ui.common.mapper.model.SelectableFactory;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMappingFunctionIconRegistry;
import oracle.xquery.mapper.core.ui.common.util.FcUIHelper;
import oracle.xquery.mapper.core.ui.mapper.model.XQueryMapperModel;
import oracle.xquery.mapper.core.ui.mapper.selection.ISelectable;
import oracle.xquery.mapper.core.ui.mapper.util.TreeNodeUtils;
import oracle.xquery.mapper.core.ui.mapper.views.XQueryMapperView;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;
import oracle.xquery.mapper.jdev.model.IXQueryModelProvider;
import oracle.xquery.mapper.jdev.ui.mapper.dnd.XQueryEditorTransferHandler;
import oracle.xquery.mapper.jdev.ui.palette.XQueryPalettePageProvider;
import oracle.xquery.mapper.jdev.ui.preferences.XQueryEditorPreferences;
import oracle.xquery.mapper.jdev.ui.property.XQueryGraphicalEditorSelectionManager;

/**
 * Acts as its own controller, so IDE command update and dispatch calls for this editor come back
 * to update(IdeAction, Context) and handleEvent.
 */
public class XQueryGraphicalEditor extends Editor implements Controller {

    /**
     * Context property key for a function reference to select. It is read and then removed from
     * the context on the first model update only, so later updates do not jump back to it.
     */
    public static final String KEY_SELECTED_XQFUNC_REF =
        "oracle.xquery.mapper.selected.xqfuncRef";

    /**
     * Name of the root node of the state file. Its children are function nodes, each carrying name
     * and arity properties plus one source and one target tree view node.
     */
    private static final String NODE_VIEW_STATES = "view_states";
    private static final String NODE_FUNCTION    = "function";
    private static final String NODE_SRC_TREE_VIEW =
      "source_tree_view";
    private static final String NODE_TGT_TREE_VIEW =
      "target_tree_view";

    private static final String PROP_NAME  = "name";
    private static final String PROP_ARITY = "arity";

    /**
     * Created in open and used by nearly every other method, so those methods expect open to have
     * run first.
     */
    private XQueryMapperView    _mapperView;
    private IXQueryModel        _xqModel;
    private XQueryModelChangeAdapter _changeListener;
    private StructureChangeListener   _prefChangeListener;

    private XQueryGraphicalEditorSelectionManager _selectionManager;
    /**
     * Single-element array wrapping the selection manager, returned as the IDE selection whatever
     * is selected inside the mapper.
     */
    private Element[]           _selectionRoot;
    
    /**
     * Holds the toString of each function whose trees were already auto-expanded, so
     * auto-expansion runs at most once per function for the life of this editor.
     */
    private HashSet<String>             _autoExpandedTreeFunctions = new HashSet<String>();
    
    /**
     * While false, updateView only records its request in the two fields below, and editorShown
     * replays it.
     */
    private boolean _editorShown;
    private boolean _refreshRequested;
    private IXQueryFunctionRef _funcRefToSelectWhenRefreshed;
    private XQueryMapperContext  mXqMapperContext = new XQueryMapperContext();

    public XQueryGraphicalEditor() {
        setPreferredLayoutBaseName("xquery-mapper-editor-layout");
    }

    @Override
    public void initializeLayout(Layout layout) {
        super.initializeLayout(layout);
        layout.setProperty("Layout.ShowPalette2",
                           Boolean.TRUE.toString());
    }

    @Override
    public Object getEditorAttribute(String attribute) {
        // Reporting false for this attribute tells the framework the editor's components handle
        // scrolling themselves.
        if ("scrollable".equals(attribute))
            //Make sure our components do their own scrolling
            return Boolean.FALSE;
        return super.getEditorAttribute(attribute);
    }

    public void loadSettings(StructuredPropertyAccess ele) {
        super.loadSettings(ele);
    }

    public void saveSettings(StructuredPropertyAccess ele) {
        super.saveSettings(ele);
        // Tree states are written to the state file here as well, so saving settings also keeps
        // the current function's expansion state.
        saveViewStateProperties();
    }

    @Override
    public void editorShown() {
        super.editorShown();

        _editorShown = true;

        // Replays a refresh that arrived while the editor was hidden, passing the stored function
        // reference. The reference is cleared afterwards so a later show does not select it again.
        if (_refreshRequested) {
            _refreshRequested = false;
            updateView(_funcRefToSelectWhenRefreshed);
            _funcRefToSelectWhenRefreshed = null;
        }
    }

    @Override
    public void editorHidden() {
        super.editorHidden();

        _editorShown = false;
    }

    public Controller getController() {
        return this;
    }

    /**
     * Returns an action only for a single selection: the view's delete-link action for a
     * source-target link, or the node's remove-element action for a tree node. Empty, multiple or
     * other selection types yield null. Tree node selections are cast to ReturnTreeNodeSelection
     * and the mapper model to XQueryMapperModel, so other implementations would throw
     * ClassCastException.
     */
    private Action getDeleteSelectionAction() {
        List<ISelectable> selections =
            _mapperView.getSelectionManager().getCurrentSelections();

        if (selections != null && selections.size() == 1) {

            ISelectable.Type type = selections.get(0).getSelectionType();

            if (ISelectable.Type.LINK_SRC_TGT.equals(type)) {
                return _mapperView.getDeleteLinkAction();

            } else if (ISelectable.Type.TREENODE.equals(type)) {
                AbstractNwNode node =
                    ((SelectableFactory.ReturnTreeNodeSelection)selections.get(0)).getSelectedNode();

                AbstractNwNode.CommandProcessableAction
                    removeElementAction =
                    node.getRemoveElementAction(_mapperView.getCommandProcessor());

                XQueryMapperModel mapperModel =
                    (XQueryMapperModel)_mapperView.getMapperModel();
                INetworkEditor editor = mapperModel.getNetworkEditor();
                // The network editor is stored as an action value under the INetworkEditor class
                // key, so the remove action can reach it when it runs.
                removeElementAction.putValue(INetworkEditor.class, editor);

                return removeElementAction;
            }
        }

        return null;
    }
    
    public boolean update(IdeAction ideaction, Context context) {
        // Only command id 20 is claimed. Returning true means it was handled here, and it is
        // enabled only when getDeleteSelectionAction gives a non-null, enabled action.
        if (ideaction.getCommandId() == 20) {
            Action action = getDeleteSelectionAction();
            ideaction.setEnabled(action != null && action.isEnabled());
            return true;
        }
        return false;
    }

    public boolean handleEvent(IdeAction ideaction, Context context) {
        if (ideaction.getCommandId() == 20) {
            Action action = getDeleteSelectionAction();
            if (action != null) {
                // The action runs with a null event, so it must not rely on its ActionEvent.
                action.actionPerformed(null);
            }

            return true;
        }
        return false;
    }

    /**
     * Order matters: the view is created first because the selection manager wraps the view's own
     * selection manager, and an empty FcMapperModel is installed so the view has input before the
     * XQuery model exists.
     */
    public void open() {
        Context context = getContext();
        mXqMapperContext.setIdeContext(getContext());
        Node node = context.getNode();

        this._mapperView = createMapper();
        this._selectionManager =
                new XQueryGraphicalEditorSelectionManager(this, node,
                                                          _mapperView.getSelectionManager());
        this._selectionRoot =
                new Element[] { _selectionManager };

        this._mapperView.setInput(new FcMapperModel());

        _mapperView.setStatusText("");
        _xqModel = null;
        Exception excp = null;
        String msg = null;
        try {
            // Nodes that are not model providers leave _xqModel null, which leads to the error
            // status below.
            if (node instanceof IXQueryModelProvider) {
                _xqModel =
                        ((IXQueryModelProvider)node).getXQueryModel(context);
                _changeListener =
                        new XQueryModelChangeAdapter() {
                            // Per-listener flag: the first modelUpdate consumes the context's
                            // selection property and loads saved view states. Later updates do
                            // neither.
                            boolean _firstTime = true;

                            // Hides the message glass pane and updates the busy pane, running at
                            // once on the event dispatch thread and otherwise queued there with
                            // invokeLater.
                            public void refreshNeeded() {
                                Runnable runnable =
                                    new Runnable() {
                                        public void run() {
                                            updateBusyGlassPaneState();
                                            _mapperView.getMessageGlassPane().setVisible(false);
                                        }
                                    };

                                if (SwingUtilities.isEventDispatchThread()) {
                                    runnable.run();
                                } else {
                                    SwingUtilities.invokeLater(runnable);
                                }

                            }

                            // Rebuilds the view for the refreshed model. View states are loaded
                            // after updateView on the first run because loading reads the function
                            // shown by the newly installed model.
                            public void modelUpdate() {
                                Runnable runnable =
                                    new Runnable() {
                                        public void run() {
                                            IXQueryFunctionRef selFuncRef =
                                                null;

                                            if (_firstTime) {
                                                Object funcRef =
                                                    getContext().getProperty(KEY_SELECTED_XQFUNC_REF);
                                                getContext().removeProperty(KEY_SELECTED_XQFUNC_REF);
                                                selFuncRef =
                                                        funcRef instanceof IXQueryFunctionRef ?
                                                (IXQueryFunctionRef)funcRef :
                                                null;
                                            }

                                            updateView(selFuncRef);

                                            if (_firstTime) {
                                                loadViewStateProperties();
                                                _firstTime = false;
                                            }
                                            _selectionManager.saveXQuery(null,
                                                                         null);
                                        }
                                    };

                                FcUIHelper.invokeLater(runnable);
                            }
                        };
                _xqModel.addListener(_changeListener);
                // The listener is added before the refresh is started so the update it triggers is
                // not missed. The loading status is shown until the listener replaces the view
                // input.
                _xqModel.refresh(true, false);
                _mapperView.setStatusText(I18NXQueryUtils.getResource("loading"));
            }

        } catch (ClassNotFoundException ex) {
            msg =
                    "The extension \"oracle.xquery.mapper.jdev.unittests\" is required for " +
                    "running the XQuery Mapper prototype.";
            LogUtil.logStackTrace(XQueryGraphicalEditor.class.getName(), ex);
        } catch (Exception ex) {
            excp = ex;
            LogUtil.logStackTrace(XQueryGraphicalEditor.class.getName(), ex);
        }

        String statusMsg = null;
        // Message priority is the caught exception's text, then the fixed message, then a
        // localized resource. The status is shown in red as HTML.
        if (_xqModel == null) {
            statusMsg =
                    excp != null ? excp.toString() : msg != null ? msg : I18NXQueryUtils.getResource("unable.to.create.editor.data.model");
            _mapperView.setStatusText("<html><font style='color: red'>" +
                                      statusMsg);
        }

        _prefChangeListener =
                new StructureChangeListener() {

                    // Ignored when there is no model. A change to either of the two tree-related
                    // preference keys forces one full refresh, and the break keeps several
                    // matching changes in one event from refreshing twice.
                    public void structureValuesChanged(StructureChangeEvent structureChangeEvent) {
                        if (_xqModel == null) {
                            return;
                        }
                        ChangeInfo[] changeInfos =
                            structureChangeEvent.getChangeDetails();
                        if (changeInfos == null) {
                            return;
                        }
                        for (ChangeInfo ci : changeInfos) {
                            String propName = ci.getPropertyName();
                            if ("oracle.xquery.schema.recursion.depth".equals(propName) ||
                                "oracle.xquery.schema.max.tree.size".equals(propName)) {
                                _xqModel.refresh(true, true);
                                break;
                            }
                        }
                    }
                };
        XQueryEditorPreferences xqPrefs =
            XQueryEditorPreferences.getInstance(Preferences.getPreferences());
        xqPrefs.addStructureChangeListener(_prefChangeListener);
    }

    public Context getContext(EventObject event) {
        Context ctx = super.getContext(event);
        return ctx;
    }

    protected Element[] getSelectionFromUI() {
        return _selectionRoot;
    }

    /**
     * A null reference is ignored. The view is rebuilt only when no function is shown or the shown
     * one does not equal the requested reference.
     */
    public void selectFunction(IXQueryFunctionRef funcRefToSelect) {

        if (funcRefToSelect == null) {
            return;
        }

        IXQueryFunction selectedXQFunc =
            _mapperView.getSelectedXQFunction();

        if (selectedXQFunc == null ||
            !funcRefToSelect.equals(selectedXQFunc))
            updateView(funcRefToSelect);
    }

    /**
     * Chooses the function to display and installs a new mapper model for it, or an empty
     * FcMapperModel when there is no XQuery model. Called while hidden, it only records the
     * request.
     */
    private void updateView(IXQueryFunctionRef funcRefToSelect) {

        if (!_editorShown) {
            _refreshRequested = true;
            _funcRefToSelectWhenRefreshed = funcRefToSelect;
            return;
        }

        IXQueryFunction xqFunc = null;
        FcMapperModel model = null;

        if (_xqModel != null) {
            // Sort as we choose the first "selectable" xqFunc for the model
            ArrayList<IXQueryFunction> functions =
                new ArrayList<IXQueryFunction>(_xqModel.getFunctions());
            // Sorting by the collator order of toString makes the default function stable. For
            // example, with functions b and a, both non-external, a is shown when nothing else is
            // requested.
            Collections.sort(functions,
                             new Comparator<IXQueryFunction>() {
                public int compare(IXQueryFunction f1, IXQueryFunction f2) {
                    return FcStrUtil.collatorCompare(f1.toString(),
                                                     f2.toString());
                }
              });
            
            for (IXQueryFunction func : functions) {
                if (xqFunc == null && !func.getFunctionDecl().isExternal()) {
                    xqFunc = func;
                    break;
                }
            }

            IXQueryFunction firstFuncWithSameName = null;
            IXQueryFunction firstFuncWithSameNameAndArity = null;
            IXQueryFunctionRef selectedXQFuncRef = null;
            
            IXQueryFunctionRef nextSelectedFunc =
                _mapperView.getNextSelectedXQFunction();
            IXQueryFunction selectedFunc =
                _mapperView.getSelectedXQFunction();

            // Priority of the function to show: the explicit argument, then the view's pending
            // next selection, which is cleared after one use, then the function already shown, so
            // a refresh keeps the current function.
            if (funcRefToSelect != null) {
                selectedXQFuncRef = funcRefToSelect;
            }
            else if (nextSelectedFunc != null) {
                selectedXQFuncRef = nextSelectedFunc;
                // twice use not needed
                _mapperView.setNextSelectedXQFunction(null);
            } else if (selectedFunc != null) {
                // Show the already selected function
                selectedXQFuncRef =
                        XQueryElementFactory.createXQueryFunctionRef(selectedFunc);
            }

            // Matches by local name only, since the refreshed model holds new function objects.
            // Same arity is preferred: for a reference f with 2 parameters against f/1 then f/2,
            // f/2 is chosen. If only f/1 exists, f/1 is used. With no name match the default first
            // non-external function stays.
            if (selectedXQFuncRef != null) {
                // Search for a new version of the function in the updated model
                for (IXQueryFunction func : functions) {
                    // Switch to another function with the same local name, if found
                    if (selectedXQFuncRef.getName().getLocalPart().equals(func.getFunctionDecl().getName().getLocalPart())) {
                        if(firstFuncWithSameName == null)
                            firstFuncWithSameName = func;
                        // Prefer first func with same name and matching arity
                        if(selectedXQFuncRef.getArity() == func.getFunctionDecl().getParameters().size()) {
                          firstFuncWithSameNameAndArity = func;
                          break;
                        }
                    }
                }
                if(firstFuncWithSameNameAndArity != null)
                    xqFunc = firstFuncWithSameNameAndArity;
                else if(firstFuncWithSameName != null)
                    xqFunc = firstFuncWithSameName;
            }

            // Create model
            model = new XQueryMapperModel(_xqModel, xqFunc);
        }

        if (model == null) {
            model = new FcMapperModel();
        }

        this._mapperView.setInput(model);
        // Called after every input change so the busy pane reflects whether the model still needs
        // a refresh.
        updateBusyGlassPaneState();
    }

    private void updateBusyGlassPaneState() {
        // The busy pane is shown only while a model exists and reports that it needs a refresh.
        XQueryGraphicalEditor.this._mapperView.getBusyGlassPane().setVisible(_xqModel != null && _xqModel.needsRefresh());
    }

    /**
     * Builds the mapper view with hooks that tie view-state persistence to changes of the shown
     * function, an undo-aware command processor bound to the editor context, and the editor's
     * drag-and-drop handler.
     */
    private XQueryMapperView createMapper() {
        XQueryMapperView mapperView = new XQueryMapperView(mXqMapperContext) {
            public void saveViewStates(FcMapperModel oldModel,
                                       FcMapperModel newModel) {

                IXQueryFunction oldFunc =
                    (oldModel instanceof XQueryMapperModel) ?
                    ((XQueryMapperModel)oldModel).getXQueryFunction() : null;
                IXQueryFunction newFunc =
                    (newModel instanceof XQueryMapperModel) ?
                    ((XQueryMapperModel)newModel).getXQueryFunction() : null;

                // States are saved before super runs and only when a real function is being
                // replaced by a different one (or by none). This way the outgoing function's
                // states are written while its model is still installed.
                if (oldFunc != null && !oldFunc.equals(newFunc)) {

                    // The model has changed: store states
                    saveViewStateProperties();
                }

                super.saveViewStates(oldModel, newModel);
            }

            public void restoreViewStates(FcMapperModel oldModel,
                                          FcMapperModel newModel) {

                super.restoreViewStates(oldModel, newModel);

                IXQueryFunction oldFunc =
                    (oldModel instanceof XQueryMapperModel) ?
                    ((XQueryMapperModel)oldModel).getXQueryFunction() : null;
                IXQueryFunction newFunc =
                    (newModel instanceof XQueryMapperModel) ?
                    ((XQueryMapperModel)newModel).getXQueryFunction() : null;

                // Runs after super and loads saved states only when the incoming function is
                // non-null and differs from the previous one, so refreshing the same function
                // keeps the in-memory expansion.
                if (newFunc != null && !newFunc.equals(oldFunc)) {
                    // The model has changed: load states
                    loadViewStateProperties();
                }
            }

            public ICommandProcessor getCommandProcessor() {
                // The command processor is created lazily once per view and then reused, so all
                // commands share one undo stack tied to this editor's context.
                if (_cmdStack == null)
                    _cmdStack =
                            new JDevUndoableCommandProcessor(XQueryGraphicalEditor.this.getContext());

                return _cmdStack;
            }
            
            protected IMapperDnDHelper createDnDHelper () {
              return new XQueryEditorTransferHandler (this);
            }

        };

        mapperView.initialize();

        // register alternate / custom function icons
        XQueryPalettePageProvider xqPalPagePropvider =
            new XQueryPalettePageProvider();
        Object pages = xqPalPagePropvider.createPalettePages(getContext());
        // Custom mapping function icons are registered only when the palette pages object also
        // implements the icon registry interface. Otherwise the line view keeps its default icons.
        if (pages instanceof IMappingFunctionIconRegistry) {
            IMappingFunctionIconRegistry ir =
                (IMappingFunctionIconRegistry)pages;
            mapperView.getMapperLineView().setMappingFunctionIconRegistry(ir);
        }

        return mapperView;
    }

    //This is where I put the mapper view in
    public Component getGUI() {
        // Null until open has created the view.
        if (this._mapperView != null)
            return this._mapperView.getContainer();
        return null;

    }

    public void update(Object obj, UpdateMessage updateMessage) {
    }

    public void requestFireViewSelectionChange(ViewSelectionEvent evt) {
        super.fireViewSelectionChanged(evt);
    }

    public void close() {
      // Order matters: the preference listener goes first, states are saved while the view and its
      // model are still alive, then the model listener is removed and the view is disposed.
      XQueryEditorPreferences xqPrefs = XQueryEditorPreferences.getInstance(Preferences.getPreferences());
      xqPrefs.removeStructureChangeListener(_prefChangeListener);
        // cache current view states
        saveViewStateProperties();
        if (_xqModel != null && _changeListener != null) {
            _xqModel.removeListener(_changeListener);
            _xqModel = null;
            _changeListener = null;
        }
        this._mapperView.dispose();
        super.close();
    }

    /**
     * Applies the states saved for the shown function to both trees. When nothing is saved, the
     * map has no entries and both lookups give null.
     */
    private void loadViewStateProperties() {
        Map<String, Properties> propMap = loadPropertiesMap();

        this._mapperView.getSourceTreeView().getViewState().setStateProperties(propMap.get(NODE_SRC_TREE_VIEW));
        this._mapperView.getTargetTreeView().getViewState().setStateProperties(propMap.get(NODE_TGT_TREE_VIEW));
        
        // Determine if auto expand is needed (only once per function)
        boolean newFunc = false;
        if (this._mapperView.getMapperModel() instanceof XQueryMapperModel) {
            IXQueryFunction xqFunc = ((XQueryMapperModel)_mapperView.getMapperModel()).getXQueryFunction();
            if (xqFunc != null) {
              String funcStr = xqFunc.toString();
              if (!_autoExpandedTreeFunctions.contains(funcStr)) {
                  _autoExpandedTreeFunctions.add(funcStr);
                  newFunc = true;
              }
            }
        }
        // Auto-expand tree if needed
        if (newFunc && TreeNodeUtils.isAutoExpandTree()) {
          int expandLevel = TreeNodeUtils.getAutoVisibleTreeLevel() - 1;
          JTree srcTree = this._mapperView.getSourceTreeView().getTree();
          expandToLevel(srcTree, expandLevel + 1);
          JTree tgtTree = this._mapperView.getTargetTreeView().getTree();
          expandToLevel(tgtTree, expandLevel);
        }
        
    }

    /**
     * Expands every path returned for the level. Per JTree, expanding a leaf path has no effect.
     */
    private void expandToLevel(JTree tree, int level) {
      for (TreePath path : getPathsAtLevel(tree, level)) {
        tree.expandPath(path);
      }
    }

    /**
     * A level of zero or less, a missing model or a missing root yields an empty list, so nothing
     * is expanded.
     */
    private Collection<TreePath> getPathsAtLevel(JTree tree, int level) {

      TreeModel treeModel = tree.getModel();
      if (level <= 0 || treeModel == null || treeModel.getRoot() == null) {
        // Empty collection for the special cases
        return Collections.<TreePath>emptyList();
      }

      final Collection<TreePath> result = new ArrayList<TreePath>();
      getPathsAtLevel(treeModel, new TreePath(treeModel.getRoot()), level, result);
      return result;
    }

    /**
     * Depth-first collection of every path with at most level components. The root path has one
     * component, so level 1 returns only the root and level 2 returns the root and its direct
     * children.
     */
    private void getPathsAtLevel(TreeModel treeModel, TreePath path, int level,
                                                    Collection<TreePath> result) {
      result.add(path);
      // End recursion if current level already equals target level
      final Object node = path.getLastPathComponent();
      if (path.getPathCount() >= level) {
        return;
      }
      final int count = treeModel.getChildCount(node);
      for (int n = 0; n < count; n++) {
        getPathsAtLevel(treeModel, path.pathByAddingChild(treeModel.getChild(node, n)), level, result);
      }
    }

    /**
     * Captures both trees' current state properties and writes them under the shown function.
     * savePropertiesMap does nothing when no XQueryMapperModel function is shown.
     */
    private void saveViewStateProperties() {
        Map<String, Properties> propMap = new HashMap<String, Properties>();

        propMap.put(NODE_SRC_TREE_VIEW,
                    this._mapperView.getSourceTreeView().getViewState().getStateProperties());
        propMap.put(NODE_TGT_TREE_VIEW,
                    this._mapperView.getTargetTreeView().getViewState().getStateProperties());

        savePropertiesMap(propMap);
    }

    /**
     * Copies each named property to a Properties object, skipping null values, which a Properties
     * table would reject.
     */
    private Properties getPropertiesFromAccess(StructuredPropertyAccess propAccess) {
        Properties props = new Properties();

        Iterator<?> it = propAccess.getProperties();
        while (it.hasNext()) {
            String name = (String)it.next();
            String value = propAccess.getProperty(name, null);
            if (value != null) {
                props.put(name, value);
            }
        }

        return props;
    }

    /**
     * Builds a property node with the given name from string keys and values, the reverse of
     * getPropertiesFromAccess.
     */
    private StructuredPropertyAccess getAccessFromProperties(Properties props,
                                                             String accessNodeName) {
        StructuredPropertyAccess propAccess =
            new DefaultStructuredPropertyAccess(accessNodeName);

        Iterator<?> it = props.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>)it.next();
            String name = (String)entry.getKey();
            String value = (String)entry.getValue();
            propAccess.setProperty(name, value);
        }

        return propAccess;
    }

    /**
     * Returns an empty map when the state file is missing, unreadable or not a regular file, when
     * no function is shown, or when no entry matches. Read errors are logged, not thrown. The
     * context node is cast to AbstractXQueryNode to find the file.
     */
    private Map<String, Properties> loadPropertiesMap() {
        Map<String, Properties> propMap = new HashMap<String, Properties>();
        File stateFile =
            ((AbstractXQueryNode)getContext().getNode()).getStateFile(getContext());
        if (stateFile != null && stateFile.exists() && stateFile.isFile() &&
            stateFile.canRead()) {
            try {
                IXQueryFunction selectedXQFunc =
                    (_mapperView.getMapperModel() instanceof XQueryMapperModel) ?
                    ((XQueryMapperModel)_mapperView.getMapperModel()).getXQueryFunction() :
                    null;
                if (selectedXQFunc != null) {

                    StructuredPropertyAccess propAccess =
                        DefaultStructuredPropertyAccess.loadFromXML(stateFile);
                    Iterator<?> it
                        = propAccess.getChildNodes(NODE_FUNCTION);
                    while (it.hasNext()) {
                        StructuredPropertyAccess childAccess =
                            (StructuredPropertyAccess)it.next();
                        // An entry matches on local name and arity. Because the arity defaults to
                        // 0, an entry without one matches a function with no parameters.
                        if (childAccess.getProperty(PROP_NAME,
                                                    "").equals(selectedXQFunc.getFunctionDecl().getName().getLocalPart()) &&
                            childAccess.getIntegerProperty(PROP_ARITY,
                                                           0) == selectedXQFunc.getFunctionDecl().getParameters().size()) {
                            propMap.put(NODE_SRC_TREE_VIEW,
                                        getPropertiesFromAccess(childAccess.getChildNode(NODE_SRC_TREE_VIEW)));
                            propMap.put(NODE_TGT_TREE_VIEW,
                                        getPropertiesFromAccess(childAccess.getChildNode(NODE_TGT_TREE_VIEW)));
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                LogUtil.logStackTrace(XQueryGraphicalEditor.class.getName(),
                                      ex);
            }
        }

        return propMap;
    }

    /**
     * Rewrites the state file so it holds exactly one entry for the shown function: a matching
     * entry is removed and a fresh one appended. Other functions' entries are kept. Without a
     * shown function or a state file nothing is written. Errors are logged, not thrown.
     */
    private void savePropertiesMap(Map<String, Properties> propMap) {
        IXQueryFunction selectedXQFunc =
            (_mapperView.getMapperModel() instanceof XQueryMapperModel) ?
            ((XQueryMapperModel)_mapperView.getMapperModel()).getXQueryFunction() :
            null;
        if (selectedXQFunc == null) {
            return;
        }

        File stateFile =
            ((AbstractXQueryNode)getContext().getNode()).getStateFile(getContext());

        if (stateFile != null)
            try {
                StructuredPropertyAccess propAccess = null;

                // An existing file is loaded so other functions' entries survive the rewrite. With
                // no file, a new root node is started.
                if (stateFile.exists()) {
                    propAccess =
                            DefaultStructuredPropertyAccess.loadFromXML(stateFile);
                    // Remove an existing Function Node
                    Iterator<?> it = propAccess.getChildNodes(NODE_FUNCTION);
                    while (it.hasNext()) {
                        StructuredPropertyAccess childAccess =
                            (StructuredPropertyAccess)it.next();
                        if (childAccess.getProperty(PROP_NAME,
                                                    "").equals(selectedXQFunc.getFunctionDecl().getName().getLocalPart()) &&
                            childAccess.getIntegerProperty(PROP_ARITY,
                                                           0) == selectedXQFunc.getFunctionDecl().getParameters().size()) {
                            propAccess.removeChild(childAccess);
                            break;
                        }
                    }
                } else {
                    propAccess =
                            new DefaultStructuredPropertyAccess(NODE_VIEW_STATES);
                }

                // Add new node
                StructuredPropertyAccess childAccess =
                    new DefaultStructuredPropertyAccess(NODE_FUNCTION);
                childAccess.setProperty(PROP_NAME,
                                        selectedXQFunc.getFunctionDecl().getName().getLocalPart());
                childAccess.setIntegerProperty(PROP_ARITY,
                                               selectedXQFunc.getFunctionDecl().getParameters().size());
                propAccess.appendChild(childAccess);

                // Add view _properties
                childAccess.appendChild(getAccessFromProperties(propMap.get(NODE_SRC_TREE_VIEW),
                                                                NODE_SRC_TREE_VIEW));
                childAccess.appendChild(getAccessFromProperties(propMap.get(NODE_TGT_TREE_VIEW),
                                                                NODE_TGT_TREE_VIEW));

                // Save
                stateFile.getParentFile().mkdirs();
                // Parent folders are created first so saving works for a state file whose folder
                // does not exist yet.
                DefaultStructuredPropertyAccess.saveToXML(propAccess, stateFile);

            } catch (Exception ex) {
                LogUtil.logStackTrace(XQueryGraphicalEditor.class.getName(), ex);
            }
    }
    
    /**
     * Null before open has run.
     */
    public XQueryMapperView getMapperView() {
        return _mapperView;
    }

  }
