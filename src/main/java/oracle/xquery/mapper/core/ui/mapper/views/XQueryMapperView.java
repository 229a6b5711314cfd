package oracle.xquery.mapper.core.ui.mapper.views;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import oracle.ide.Ide;
import oracle.ide.controls.Toolbar;
import oracle.javatools.ui.search.SearchField;
import oracle.javatools.ui.segmented.ActionSegment;
import oracle.javatools.ui.segmented.Segment;
import oracle.javatools.ui.segmented.SegmentButton;
import oracle.javatools.ui.segmented.SegmentedControl;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.xquery.util.XQTreeTypeNodeVariableBindings;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.compiler.CompilerException;
import oracle.xquery.mapper.core.mapper.hierarchical.HierarchicalFacade;
import oracle.xquery.mapper.core.mapper.network.ILink;
import oracle.xquery.mapper.core.mapper.network.INetwork;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.impl.TransformationContainerPort;
import oracle.xquery.mapper.core.mapper.network.impl.XQFunctionNetwork;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ReferableNode;
import oracle.xquery.mapper.core.mapper.network.nodes.SourcingBuiltinFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.SourcingUDFunctionCall;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.util.TreeNodeUtil;
import oracle.xquery.mapper.core.mapper.type.util.TypeNodeUtil;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.elements.IXQueryFunctionRef;
import oracle.xquery.mapper.core.ui.XQueryMapperContext;
import oracle.xquery.mapper.core.ui.common.FcTransformationsTreeContainer;
import oracle.xquery.mapper.core.ui.common.ICheckBoxAction;
import oracle.xquery.mapper.core.ui.common.mapper.actions.DeleteAllLinksAction;
import oracle.xquery.mapper.core.ui.common.mapper.actions.DeleteLinkAction;
import oracle.xquery.mapper.core.ui.common.mapper.actions.DeleteLinksOfNodeAction;
import oracle.xquery.mapper.core.ui.common.mapper.actions.ResetFunctionBodyAction;
import oracle.xquery.mapper.core.ui.common.mapper.dnd.IMapperDnDHelper;
import oracle.xquery.mapper.core.ui.common.mapper.model.DummyMapperModel;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperLink;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperModel;
import oracle.xquery.mapper.core.ui.common.mapper.model.IMapperModelProvider;
import oracle.xquery.mapper.core.ui.common.mapper.views.FcMapperGraphicalView;
import oracle.xquery.mapper.core.ui.common.mapper.views.FcMapperLineView;
import oracle.xquery.mapper.core.ui.common.mapper.views.FcMapperTreeView;
import oracle.xquery.mapper.core.ui.common.util.FcUIHelper;
import oracle.xquery.mapper.core.ui.mapper.MapperConstants;
import oracle.xquery.mapper.core.ui.mapper.actions.AddFunctionAction;
import oracle.xquery.mapper.core.ui.mapper.actions.BaseLinkCreationCommand;
import oracle.xquery.mapper.core.ui.mapper.actions.CreateLinkCommand;
import oracle.xquery.mapper.core.ui.mapper.actions.EditFunctionAction;
import oracle.xquery.mapper.core.ui.mapper.actions.MappingMode;
import oracle.xquery.mapper.core.ui.mapper.actions.NodePopupMenuBuilder;
import oracle.xquery.mapper.core.ui.mapper.actions.SetMappingModeAction;
import oracle.xquery.mapper.core.ui.mapper.actions.ToggleShowTypeDiffCheckboxAction;
import oracle.xquery.mapper.core.ui.mapper.dnd.XQMapperTransferHandler;
import oracle.xquery.mapper.core.ui.mapper.model.XQueryMapperModel;
import oracle.xquery.mapper.jdev.ui.source.actions.controllers.XQueryController;

public class XQueryMapperView extends FcMapperGraphicalView {
    private INwNode _selectedWOFlwor;                   // Either a return or a conditional with a return in the branch
    private INwNode _hoveredFlworExprNode;              // FLWOR expr node for the flwor tab that is hovered on

    private HashSet<String> _typeDiffDisabledInfo;

    private JToolBar                            _toolbar;
    private XQueryFunctionComboBox              _functionCombo;
    
    private IXQueryFunctionRef            _nextSelectedXQFunctionRef;

    private AbstractAction                      _xqFuncAddAction;
    private Action                              _importLibraryAction;
    private Action                              _renameFunctionAction;
    private Action                              _deleteFunctionAction;
    private Action                              _setMainFunctionAction;
    private SetMappingModeAction                _valueMapAction;
    private SetMappingModeAction                _overwriteMapAction;
    private SetMappingModeAction                _appendMapAction;
    private SearchField                         searchField;
    private ToggleShowTypeDiffCheckboxAction    _toggleShowTypeDiffAction;
    /**
     * Evaluated once when the class loads. Under JUnit the IDE action map and search field are
     * never touched.
     */
    private static boolean sCallFromJUnit = CommonUtils.isJUnitTestExec();

    public XQueryMapperView(XQueryMapperContext xqMapperContext) {
        super(xqMapperContext);
    }

    protected JComponent createComponents() {
        JComponent comp = super.createComponents();

        _toolbar = createToolbar();
        JPanel toolbarPanel = getToolbarPanel();
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1; // only fill horiz space
        toolbarPanel.add(_toolbar, constraints);
        return comp;
    }

    protected void initComponents() {
        super.initComponents();

        // Makes value mapping the starting mode. _valueMapAction is created by
        // createToolbarMappingModeItems during createComponents, so this must run after the
        // toolbar has been built.
        _valueMapAction.actionPerformed(null);
        getMapperLineView().setShowLinkTypes(7);

        setLeftPaneTitle(I18NXQueryUtils.getResource("input.sources"));
        setMiddlePaneTitle(I18NXQueryUtils.getResource("mappings"));
        setRightPaneTitle(I18NXQueryUtils.getResource("target.type"));

        // Holds signatures of functions whose type diff is turned off. It must exist before
        // isShowingTypeDiff is called.
        _typeDiffDisabledInfo = new HashSet<String>();
    }

    protected JToolBar createToolbar() {
        Toolbar toolbar = new Toolbar();
        toolbar.forcePrimaryViewToolbar(true);

        createToolbarFunctionCombo(toolbar);
        toolbar.addSeparator();
        createToolbarFunctionActionItems(toolbar);
        toolbar.addSeparator();
        createImportLibraryToolbar(toolbar);
        toolbar.addSeparator();
        createToolbarMappingModeItems(toolbar);
        toolbar.addSeparator();
        toolbar.add(FcUIHelper.createToolbarToggleButton(getToggleShowTypeDiffAction()));
        
        // The glue pushes the search field to the far end of the toolbar.
        toolbar.add(Box.createHorizontalGlue());
        createToolbarSearchItems(toolbar);
        return toolbar;
    }

    private void createToolbarFunctionCombo(JToolBar toolbar) {
        _functionCombo = new XQueryFunctionComboBox(this);
        // The maximum is capped at the preferred size so the toolbar does not stretch the combo.
        _functionCombo.setMaximumSize(new Dimension(_functionCombo.getPreferredSize().width, 
                                                    _functionCombo.getPreferredSize().height));
        toolbar.add(_functionCombo);
    }
    
    private void createImportLibraryToolbar(JToolBar toolbar){
    	
    	// The field stays null under JUnit.
    	if (!sCallFromJUnit){
    		_importLibraryAction = Ide.getIdeActionMap().get(XQueryController.IMPORT_LIBRARY_XQUERY_CMD_ID);
    		toolbar.add(FcUIHelper.createToolbarActionButton(_importLibraryAction));
    	}
    }

    private void createToolbarFunctionActionItems(JToolBar toolbar) {
        _xqFuncAddAction = new AddFunctionAction(this);
        _xqFuncAddAction.putValue(Action.SMALL_ICON, FcUIHelper.getIcon("add.png"));
        toolbar.add(FcUIHelper.createToolbarActionButton(_xqFuncAddAction));
        toolbar.add(FcUIHelper.createToolbarActionButton(new EditFunctionAction(this)));

        // The rename, delete and set-main actions stay null under JUnit.
        if (!sCallFromJUnit){
        	_renameFunctionAction = Ide.getIdeActionMap().get(XQueryController.RENAME_FUNCTION_XQUERY_CMD_ID);
        	_deleteFunctionAction = Ide.getIdeActionMap().get(XQueryController.DELETE_FUNCTION_XQUERY_CMD_ID);
        	_setMainFunctionAction = Ide.getIdeActionMap().get(XQueryController.SET_MAIN_FUNCTION_XQUERY_CMD_ID);
            toolbar.add(FcUIHelper.createToolbarActionButton(_renameFunctionAction));
            toolbar.add(FcUIHelper.createToolbarActionButton(_deleteFunctionAction));
        }
            
        // This separator is added even under JUnit.
        toolbar.addSeparator();
        
        if (!sCallFromJUnit)
        	toolbar.add(FcUIHelper.createToolbarActionButton(_setMainFunctionAction));
    }

    private void createToolbarMappingModeItems(JToolBar toolbar) {
        _valueMapAction   = new SetMappingModeAction(this, I18NXQueryUtils.getResource("value.mapping"),     MapperConstants.IMG_MAPPING_VALUE_OFF,   MappingMode.COPY_VALUES);
        _overwriteMapAction = new SetMappingModeAction(this, I18NXQueryUtils.getResource("overwrite.mapping"), MapperConstants.IMG_MAPPING_OVERWRITE_OFF, MappingMode.OVERWRITE);
        _appendMapAction  = new SetMappingModeAction(this, I18NXQueryUtils.getResource("append.mapping"),     MapperConstants.IMG_MAPPING_APPEND_OFF,  MappingMode.ADD_AS_CHILD);

        
        SegmentedControl segmentedControl = new SegmentedControl();
        Segment valueSegment = new ActionSegment(_valueMapAction);
        Segment overwriteSegment = new ActionSegment(_overwriteMapAction);
        Segment appendSegment = new ActionSegment(_appendMapAction);
          
        segmentedControl.setFocusable(false);
        segmentedControl.addSegment(valueSegment);
        segmentedControl.addSegment(overwriteSegment);
        segmentedControl.addSegment(appendSegment);
          
          //Set buttons so they don't get focus
         //and also set the tooltip label
          for(Object o : segmentedControl.getSegmentButtons()){
              // The segment label moves into the tooltip, leaving icon-only buttons that do not
              // take focus.
              SegmentButton segmentButton = (SegmentButton)o;
              segmentButton.setToolTipText(segmentButton.getText());
              segmentButton.setText(null);
              segmentButton.setFocusable(false);
          }
          
          toolbar.add(segmentedControl);
    }

    public ToggleShowTypeDiffCheckboxAction getToggleShowTypeDiffAction() {
        // Created lazily because both the toolbar and the enablement update ask for it.
        if (_toggleShowTypeDiffAction == null) {
            _toggleShowTypeDiffAction = new ToggleShowTypeDiffCheckboxAction(this);
        }
        return _toggleShowTypeDiffAction;
    }

    private void createToolbarSearchItems(JToolBar toolbar) {
    	if(sCallFromJUnit) return;
        searchField = new SearchField();
        searchField.getTextField().setPrompt(I18NXQueryUtils.getResource("find")); // NOT90 ApplySuppress
        searchField.setStyle(SearchField.Style.FIND);
        searchField.setAutoFind(true);

        TreeNodeSearchHandler handler = new TreeNodeSearchHandler(this);
        XQuerySearchListener listener = new XQuerySearchListener(handler, searchField);
        searchField.addSearchListener(listener);
        searchField.setMaximumSize(new Dimension(400, 20));
        // Up to 400 by 20, preferring 230 wide and 3 pixels shorter than its own preferred height.
        searchField.setPreferredSize(new Dimension(230, searchField.getPreferredSize().height - 3));

        toolbar.add(searchField);
    }

    @Override
	protected FcMapperTreeView createSourceTreeView() {
        return new SourceMapperTree(this);
    }

    /**
     * Source tree nodes are less informative that we'd like them to be
     * when figuring out what to do with them -- for example,
     * bindings are an abstract concept that don't have real RGs, where
     * AS attr computations do, so when we have a tree path representing a
     * members of a binding, to find the real underlying node we have to
     * walk up the network.
     * @param path
     * @return The real node for the tree path
     */
    public AbstractNwNode getNwNodeForTreePath(TreePath path, boolean isSourceTree) {
        // Returns null for a null path or when the model is not an XQueryMapperModel.
        if (path != null && getMapperModel() instanceof XQueryMapperModel) {
            if (isSourceTree) {
                SourceMapperTree srcTree = (SourceMapperTree)getSourceTreeView();
                // Bindings from the current drop take precedence over the default bindings for the
                // path.
                XQTreeTypeNodeVariableBindings bindings = srcTree.getDroppedTypeNodeVariableBindings();
                if (bindings == null)
                    bindings = srcTree.getDefaultTypeNodeVariableBindings(path);
                if (bindings != null) {
                    // Extract first bound node from bindings
                    // TODO: is the first bound node guaranteed to be a RGI or is this a DND.?
                    return (AbstractNwNode)((Pair)bindings.getBoundNodes().get(0)).first();
                }
                return null;
            } else {
                INetwork nw = ((XQueryMapperModel)getMapperModel()).getNetwork();
                // TODO: can map source be safely casted as follows
                XQFunctionNetwork xqNw = (XQFunctionNetwork)nw;
                // Target paths are resolved directly against the function network.
                return xqNw.findNodeForTreePath(path);
            }
        }
        return null;
    }

    @Override
	protected FcMapperTreeView createTargetTreeView() {
        return new TargetMapperTree(this);
    }

    @Override
	protected FcMapperLineView createMapperLineView() {
        return new XQueryMappingLineView(this);
    }
    
    @Override
	protected void hookListeners() {
        super.hookListeners();
        
        MouseAdapter adapter = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                ((TargetMapperTree)getTargetTreeView()).getFlworMarkerView().hideFlworTabs();
            }
        };
        getMapperLineView().setFunctionComponentsMouseListener(adapter);
    }

    /**
     * Adds menuitems for MapperLineView to the given JPopupMenu.
     * Called from buildContextMenu
     * @param menu
     * @param source
     * See oracle.javatools.ui.contextmenu.ContextClient
     */
    private void buildMapperLineViewContextMenu(JPopupMenu menu, Object source) {
        JMenu setMappingModeMenu = new JMenu(I18NXQueryUtils.getResource("mapping.mode"));

        SetMappingModeAction action = _valueMapAction;
        setMappingModeMenu.add(action.getRadioButtonMenuItem());
        // The submenu icon shows whichever mode is currently active.
        if (getMappingMode() == action.getMappingMode())
          setMappingModeMenu.setIcon((Icon) action.getValue(Action.SMALL_ICON));

        action = _overwriteMapAction;
        setMappingModeMenu.add(action.getRadioButtonMenuItem());
        if (getMappingMode() == action.getMappingMode())
          setMappingModeMenu.setIcon((Icon)action.getValue(Action.SMALL_ICON));

        action = _appendMapAction;
        setMappingModeMenu.add(action.getRadioButtonMenuItem());
        if (getMappingMode() == action.getMappingMode())
          setMappingModeMenu.setIcon((Icon)action.getValue(Action.SMALL_ICON));

        // The separator is added only when the menu already has items, so it never starts the
        // menu.
        if (menu.getComponentCount() > 0) {
            menu.addSeparator();
        }
        menu.add(setMappingModeMenu);

        menu.addSeparator();
        super.buildLinkContextMenu(menu, source);
    }

    private void buildSourceMapperTreeContextMenu(JPopupMenu menu, Object source) {
        buildMapperTreeContextMenu(menu, source);
    }

    private void buildTargetMapperTreeContextMenu(JPopupMenu menu, Object source) {
        buildMapperTreeContextMenu(menu, source);
    }
        
    private void addTreeNodeContextActions(JPopupMenu menu, INwNode selectedNode, TreePath selectedPath) {
        List<AbstractAction> actions = NodePopupMenuBuilder.getTreeNodeActions(                                                
                                                getGraphicalView(),
                                                selectedPath,
                                                selectedNode);
        // The separator is added only when both the menu and the new actions are non-empty.
        if (menu.getComponentCount() > 0 && actions.size() > 0) {
            menu.addSeparator();
        }
        // Add the checkbox actions that were captured as checkboxes
        for (AbstractAction action : actions) {
            // Checkbox actions are added as checkbox items so their checked state is shown.
            if (action instanceof ICheckBoxAction) {
                menu.add(((ICheckBoxAction)action).getCheckBoxMenuItem());
            } else {
                menu.add(action);
            }
        }
    }

    private void buildMapperTreeContextMenu(JPopupMenu menu, Object source) {
        VariableBindingList bindingList = null;
        JTree tree;
        // A VariableBindingList source is handled as the source tree, and its path is rebuilt from
        // the selected bindings.
        if (source instanceof VariableBindingList) {
            VariableBindingList varBindingList = (VariableBindingList)source;
            bindingList = varBindingList;
            tree = (JTree)getSourceTreeView().getComponent();
        } else {
            tree = (JTree)source;
        }
        
        boolean isSourceTree = getSourceTreeView().getComponent() == tree;
        boolean isTargetTree = getTargetTreeView().getComponent() == tree;
        
        // Clear the selection when the mouse is not over a tree row
        Point pt = tree.getMousePosition();
        // When the right-click is not over a row, the selection is cleared so the stale selection
        // is not used. For the target tree this null path is what triggers the root fallback
        // below.
        if(pt == null || tree.getPathForLocation(pt.x, pt.y) == null) tree.clearSelection();
        TreePath selectedPath = bindingList != null
                                    ? hierarchicalToNetworkTreePathAtBinding(bindingList.getSelectedXQTreeTypeNodeVariableBindings(),
                                                                             bindingList.getBindingSourcePath())
                                    : tree.getSelectionPath();

        if (isSourceTree) {
            if (selectedPath != null && bindingList != null) {
                // The action target is the first bound node of the selected bindings.
                INwNode selectedNode = (INwNode)((Pair)bindingList.getSelectedXQTreeTypeNodeVariableBindings().getBoundNodes().get(0)).first();
                addTreeNodeContextActions(menu, selectedNode, selectedPath);
            }
        } else if (isTargetTree && selectedPath != null) { // TODO: this is wrong -- expand selection path to recognize branches etc)
            
            INwNode selectedNode = ((XQueryMapperView)getGraphicalView()).getNwNodeForTreePath(selectedPath, false);
            assert selectedNode != null;
            
            TreePath selPath_forNetwork;
            // Find the network destination port for the link
            if (getSourceTreeView().getComponent() == tree) {
                // TODO: internalize this into facade -- two ways of getting at networks with each tree view
                selPath_forNetwork = TreeNodeUtil.cutFirstItem(selectedPath); // strip out root 
            }  else {
                selPath_forNetwork = selectedPath;
            }
            addTreeNodeContextActions(menu, selectedNode, selPath_forNetwork);
        }
        
        AbstractNwNode selectedNode = null;
        
        if (isSourceTree) {
            // Use bindingList != null depth instead of just 2 since now we could be seeing shifted levels, plus any levels in between
            if (selectedPath != null && selectedPath.getPathCount() == (bindingList != null ? 1 : 2) &&
                getMapperModel() instanceof XQueryMapperModel) {
                // The source tree may have been expanded so following may not work.
                if (bindingList != null) {
                    selectedNode = (AbstractNwNode)((Pair)bindingList.getSelectedXQTreeTypeNodeVariableBindings().getBoundNodes().get(0)).first();
                } else {
                    selectedNode = (AbstractNwNode)NodePopupMenuBuilder.getSourceContainerNode((XQueryMapperModel)getMapperModel(), selectedPath);
                }
            }
        } else if (isTargetTree && selectedPath == null && getMapperModel() instanceof XQueryMapperModel) {
            // Right clicked outside the tree for the target tree, root should be selected
            // TODO verify if this is true for all cases and there is a network at root
            TreePath rootPath = tree.getRowCount() <= 0 ? null : tree.getPathForRow(0);
            if (rootPath != null) {
                selectedNode = (AbstractNwNode)NodePopupMenuBuilder.getContainerNode((XQueryMapperModel)getMapperModel(),
                                                                     rootPath,
                                                                     ((XQueryMapperView)getGraphicalView()).getNwNodeForTreePath(rootPath, false));
            }
        }

        if (selectedNode != null) {
            List<AbstractAction> actions = NodePopupMenuBuilder.getContainerNodeActions(                                                
                                                            getGraphicalView(),
                                                            getMapperModel().getXQueryModel(),
                                                            selectedNode);
            if (menu.getComponentCount() > 0 && actions.size() > 0) {
                menu.addSeparator();
            }
            // Add the checkbox actions that were captured as checkboxes
            for (AbstractAction action : actions) {
                if (action instanceof ICheckBoxAction) {
                    menu.add(((ICheckBoxAction)action).getCheckBoxMenuItem());
                } else {
                    menu.add(action);
                }
            }
        }

        if (menu.getComponentCount() > 0) {
            menu.addSeparator();
        }
        // Expand and collapse are always offered, even when selectedPath is null.
        menu.add(new FcMapperTreeView.ExpandTreeAction(tree, selectedPath));
        menu.add(new FcMapperTreeView.CollapseTreeAction(tree, selectedPath));
    }

    @Override
	public void buildContextMenu(JPopupMenu menu, Object source) {
        // Context menus for any other source get nothing from this view.
        if (source == getMapperLineView().getComponent()) {
            buildMapperLineViewContextMenu(menu, source);
        } else if (source == getSourceTreeView().getComponent() || source instanceof VariableBindingList) {
            buildSourceMapperTreeContextMenu(menu, source);
        } else if (source == getTargetTreeView().getComponent()) {
            buildTargetMapperTreeContextMenu(menu, source);
        }
    }

    @Override
	public void saveViewStates(FcMapperModel oldModel, FcMapperModel newModel) {
        // We don't want to save if the function Application is invalid
        if (oldModel instanceof XQueryMapperModel 
        		&& ((XQueryMapperModel)oldModel).getNetwork() != null
        		&& ((XQueryMapperModel)oldModel).getNetwork().isValid()) {
            super.saveViewStates(oldModel, newModel);
        }
    }

    @Override
	public void restoreViewStates(FcMapperModel oldModel, FcMapperModel newModel) {
        super.restoreViewStates(oldModel, newModel);
        // Flwor selection states are restored after the base restore, and only when the target
        // view is a TargetMapperTree.
        if (getTargetTreeView() instanceof TargetMapperTree) {
            ((TargetMapperTree)getTargetTreeView()).getFlworMarkerView().restoreSelectionStates();
        }
    }
    
    @Override
	public void setInput(FcMapperModel model) {
        // Stays a single space when the model has functions but none is selected, or when the
        // model is not an XQueryMapperModel.
        String statusText = " ";
        
        if (model instanceof XQueryMapperModel) {
            XQueryMapperModel xqMapperModel = (XQueryMapperModel)model;             
            IXQueryModel _xqModel = xqMapperModel.getXQueryModel();
            IXQueryFunction xqFunc = xqMapperModel.getXQueryFunction();
            
            if (_xqModel.getFunctions().size() <= 0) {
                statusText = I18NXQueryUtils.getResource("no.xquery.function.found");
            }
            else if(xqFunc != null){
                statusText = xqFunc.toString();
            }

            List<CompilerException> modelExceptions = _xqModel.getLastCompilerResult().getExceptions();
            boolean modelHasExceptions = modelExceptions != null && modelExceptions.size() > 0;
            String   errMsg = null;
            
            // The checks run in order and the first match sets the message. The whole-model state
            // is checked first, then the presence of a function, then the function declaration,
            // then the network and hierarchy.
            if (!_xqModel.isValid()) {
                errMsg = I18NXQueryUtils.getResource("unable.to.display.any.xquery.function.because.the.xquery.is.invalid");
            } else if (_xqModel.getFunctions().size() <= 0 && modelHasExceptions) {
                errMsg = I18NXQueryUtils.getResource("unable.to.display.any.xquery.function.because.the.xquery.contains.one.or.more.errors");
            } else if (xqFunc == null) {
                // Do nothing. It has been set to whitespace above.
                errMsg = null;
            } else if (!xqFunc.getFunctionDecl().isValid()) {
                errMsg = I18NXQueryUtils.getResource("unable.to.display.the.xquery.function.because.the.function.is.invalid");
            } else {
                // Make sure we have the data objects needed to display a mapping.
                HierarchicalFacade hierarchicalFacade = xqMapperModel.getHierarchy();
                INetwork  network = xqMapperModel.getNetwork();
                if (network != null && network.getNetworkBuildingProblem() != null) {             
                    errMsg = I18NXQueryUtils.getResource("unable.to.build.mapping.ui.for.the.current.xquery.structure");
                } else {
                    boolean invalidDataModel = 
                        hierarchicalFacade == null || 
                        !hierarchicalFacade.isCurrentlyValid() || 
                        network == null || 
                        !network.isValid() ||
                        network.getAstOriginRoot() == null || 
                        network.getAstOriginRoot().getContext() == null; 
                    // Only show model problem message if above tests have not already flagged a problem
                    if (invalidDataModel) {
                        errMsg = I18NXQueryUtils.getResource("unable.to.display.the.xquery.function");
                        if (modelHasExceptions) {
                            errMsg += I18NXQueryUtils.getResource("this.is.likely.caused.by.one.or.more.errors.in.the.xquery");
                        }
                    }
                }
            }

            if (errMsg != null) {
                // On any error a DummyMapperModel is shown in place of the real model, with the
                // message over the content pane. The error icon appears only when compiler
                // exceptions exist.
                super.setInput(new DummyMapperModel(_xqModel, xqFunc));
                getMessageGlassPane().setIcon(modelHasExceptions ? (ImageIcon)FcUIHelper.getIcon("error.png") : null);
                getMessageGlassPane().setVisible(getContentPane(), errMsg);
            } else {
                super.setInput(model);
            }
        } else {
            super.setInput(model);
        }
        setStatusText(statusText);
    }

    @Override
    public void populateView() {
        if (getMapperModel() instanceof XQueryMapperModel) {
            XQueryMapperModel model = (XQueryMapperModel)getMapperModel();
            IXQueryFunction xqFunc = model.getXQueryFunction();
            
            if (xqFunc != null) {
                IXQTreeTypeNode funcReturnType = TypeNodeUtil.getReturnXQTreeTypeForFunction(xqFunc, model.getXQueryModel());
                AbstractNwNode rootNwNode = model.getRootNode();

                if (funcReturnType != null && rootNwNode != null) {
                    // Diff targets are set on the network before super.populateView, so the base
                    // population already sees them. They follow the current show-type-diff
                    // setting.
                    XQFunctionNetwork.setTargetRecursive4Diff(rootNwNode, funcReturnType, isShowingTypeDiff());
                }
            }
        }
        
        super.populateView();
        _functionCombo.populateFunctionCombo();
        // Runs after the combo is repopulated, because the enablement reads the combo's selected
        // function.
        updateToolbarItemsEnablement();
    }

    // TODO: see if we can find where the context is currently being set
    private Context getContext(XQueryASTWrapperNode root) {
        // Depth-first and pre-order: the first non-null context found wins, and the root's own
        // context comes first.
        Context ctx = root.getContext();
        if (ctx != null) {
            return ctx;
        } else {
            for (XQueryASTWrapperNode child : root.getChildren()) {
                ctx = getContext(child);
                if (ctx != null) {
                    return ctx;
                }
            }
        }
        
        return null;
    }

    // Note: Don't rely on models being set
    private void updateToolbarItemsEnablement() {
        boolean hasXqMapperModel = getMapperModel() instanceof IMapperModelProvider;
        boolean hasSelectedFunc  = getSelectedXQFunction() != null;
        
        boolean btnEnabled = hasXqMapperModel && hasSelectedFunc;

        // CHECK: is read only mode for the jdev node
        boolean isReadOnlyMode = false;
        // The read-only flag comes from the IDE node, which is not consulted under JUnit. The
        // mapper is then treated as writable.
        if(!CommonUtils.isJUnitTestExec())
            isReadOnlyMode = getMapperContext().getIdeContext().getNode().isReadOnly();
        
        _xqFuncAddAction.setEnabled(hasXqMapperModel && !isReadOnlyMode);
        
        // Under JUnit the IDE actions and the search field are never created, so they must stay
        // behind this guard.
        if(!sCallFromJUnit){
        	_importLibraryAction.setEnabled(btnEnabled && !isReadOnlyMode);
        	_renameFunctionAction.setEnabled(btnEnabled && !isReadOnlyMode);
        	// Because && short-circuits, getSelectedXQFunction() is only dereferenced when
        	// btnEnabled is true, and btnEnabled already requires a non-null selected function.
        	_setMainFunctionAction.setEnabled(btnEnabled && !isReadOnlyMode && !getSelectedXQFunction().getModel().isLibraryModule());
        	_deleteFunctionAction.setEnabled(btnEnabled && !isReadOnlyMode);
        }	
        
        getToggleShowTypeDiffAction().updateStates();
        
        if(!sCallFromJUnit)
        	searchField.clear();
    }
    
    public JToolBar getToolbar() {
        return _toolbar;
    }

    public IXQueryFunction getSelectedXQFunction() {
        // Delegates to the combo, so this needs the toolbar to have been created.
        return _functionCombo.getSelectedXQFunction();
    }
    
    public IXQueryFunctionRef getNextSelectedXQFunction()
    {
      return this._nextSelectedXQFunctionRef;
    }
    
    public void setNextSelectedXQFunction(IXQueryFunctionRef funcRef)
    {
      this._nextSelectedXQFunctionRef = funcRef;
    }

    protected IMapperDnDHelper createDnDHelper() {
        return new XQMapperTransferHandler(this);
    }

    public INwNode getFlworSelection() {
        return _selectedWOFlwor;
    }
    
    public void setFlworSelection(INwNode node) {
        _selectedWOFlwor = node;
    }

    public INwNode getHoveredFlworExprNode() {
        return _hoveredFlworExprNode;
    }
    
    public void setHoveredFlworExprNode(INwNode node) {
        _hoveredFlworExprNode = node;
        
        Point flworLoc = null;
        
        FlworMarkerView flworView = ((TargetMapperTree)getTargetTreeView()).getFlworMarkerView();
        
        if (node != null) {
            // The bracket is looked up for the hovered node's grandparent. A null node or a
            // missing bracket passes a null point.
            Rectangle rect = flworView.getFlworBracketBoundsForNode(node.getParent().getParent()); // networkNode is RootReturn
            
            if (rect != null) {
                flworLoc = rect.getLocation();
            }                
        }
        
        flworView.setHoverInfoAtPoint(flworLoc);
    }

    public boolean isShowingTypeDiff() {
        if (getMapperModel() instanceof XQueryMapperModel) {
            XQueryMapperModel model = (XQueryMapperModel)getMapperModel();
            // Type diff is on by default. A function is off only if its toString() signature was
            // recorded as disabled. A function whose signature changes therefore starts out shown
            // again.
            return !_typeDiffDisabledInfo.contains(model.getXQueryFunction().toString()); // on by default 
        }
        return false;
    }

    /**
     * The signature must be the same toString() form that isShowingTypeDiff looks up. Disabled
     * signatures are kept for the life of this view, across model changes.
     */
    public void setShowTypeDiff(String functionSignature, boolean showTypeDiff) {
        if (showTypeDiff) {
            _typeDiffDisabledInfo.remove(functionSignature);
        } else {
            _typeDiffDisabledInfo.add(functionSignature);
        }
    }

    /////////////////////////////////////////////////////////////////
    // Overriding FCMapperGraphicalView methods to preserver how the tree retreives binding or drop lists for a tree path
    public void dragDropDone(JComponent source, Transferable data, int action) {
        ((SourceMapperTree)getSourceTreeView()).resetBindingList();
        // The source tree's binding list is reset before the base drag-drop handling runs.
        super.dragDropDone(source, data, action);
    }

    /**
     * Returns null when the node is read-only, when the drag did not start in the source tree, or
     * when no bindings are found for the dragged or dropped path.
     */
    public CreateLinkCommand getCreateLinkCommand() {
        if(!sCallFromJUnit && getMapperContext().getIdeContext().getNode().isReadOnly())
            return null;
        
        XQueryMapperModel model = (XQueryMapperModel)getMapperModel();
        
        TreePath srcTreePath = getDnDHelper().getDragSource();
        // For now we support source to source linking, and source to anything link
        // but no target to anything link, nor a link started on the middle pane (line view). 
        boolean isDragFromSourceTree = srcTreePath.getPathComponent(0) == model.getSourceRoot();
        if (!isDragFromSourceTree)
            return null;
        
        // strip out root 
        srcTreePath = TreeNodeUtil.cutFirstItem(srcTreePath);

        SourceMapperTree srcTreeView = (SourceMapperTree)getSourceTreeView(); 
        XQTreeTypeNodeVariableBindings bindings = srcTreeView.getDraggedTypeNodeVariableBindings();
        if (bindings == null) {
            bindings = srcTreeView.getDefaultTypeNodeVariableBindings(srcTreePath); // to cover case where user right clicked on an item without selecting it etc
        }
        if (bindings == null)   // Ignore any links involving bindings for now
          return null;
        
        INwNode srcNode = (INwNode)((Pair)bindings.getBoundNodes().get(0)).first(); 

        // If this is a call, with LHS, ditch the LHS
        if (srcNode instanceof SourcingUDFunctionCall || srcNode instanceof SourcingBuiltinFunctionCall) {
            // For a sourcing function call, climbs to the nearest ReferableNode ancestor. If no
            // node on the chain is a ReferableNode, the source becomes null.
            while (srcNode.getParent() != null && !(srcNode instanceof ReferableNode)) {
                srcNode = srcNode.getParent();
            }
        }  
        if (!(srcNode instanceof ReferableNode))
            srcNode = null;
        
        // Next step: remap to correct network tree path for drag element selection chosen by user
        // If this is binding list, srcTreePath is the simple sublist (attr, element...)
        // -- since it is being dragged, path is not the same as the path of the network 
        // that would give us the corresponding node. (Typically a binding portion of the path is missing.)
        srcTreePath = hierarchicalToNetworkTreePathAtBinding(bindings, srcTreePath);
        
        BaseLinkCreationCommand.LinkLayout linkLayout = null;
        AbstractNwNode tgtNode = null;

        FcMapperTreeView tgtTreeView = null;
        JComponent dragOnComponent = getDnDHelper().getDragOnComponent();
        // The drop component decides the layout. If none of these match, linkLayout and
        // tgtTreeView stay null and the command is built with them null.
        if (dragOnComponent == srcTreeView.getTree()) {
            linkLayout = BaseLinkCreationCommand.LinkLayout.SOURCE_2_SOURCE;
            tgtTreeView = srcTreeView;
        } else if (dragOnComponent == getTargetTreeView().getTree()) {
            linkLayout = BaseLinkCreationCommand.LinkLayout.SOURCE_2_TARGET;
            tgtTreeView = getTargetTreeView();
        } else if (dragOnComponent instanceof FcTransformationsTreeContainer.FunctionLabel) {
            linkLayout = BaseLinkCreationCommand.LinkLayout.SOURCE_2_FUNCTION_BOX;
            FcTransformationsTreeContainer.FunctionLabel fnUI = (FcTransformationsTreeContainer.FunctionLabel)dragOnComponent;
            tgtNode = fnUI.getFunctionNode();
        } else if (getTargetTreeView() instanceof TargetMapperTree &&
                   dragOnComponent == ((TargetMapperTree)getTargetTreeView()).getFlworMarkerView().getComponent()) {
            linkLayout = BaseLinkCreationCommand.LinkLayout.SOURCE_2_FLOW_MARKER;
            tgtTreeView = getTargetTreeView();
        }
        // This is mapper. Handle other components eventually...
        
        TreePath tgtTreePath = getDnDHelper().getDropTarget();
        
        // For the case where a drop is attempted on the middle pane somewhere, we will have
        // a null dropTarget -- in that case see if we have a tree selection to use.
        if (tgtTreePath == null && tgtTreeView != null) {
            tgtTreePath = tgtTreeView.getTree().getSelectionPath();
        }
        
        if (tgtTreePath != null) {
            
            if (linkLayout == BaseLinkCreationCommand.LinkLayout.SOURCE_2_SOURCE) {
                // Bindings are looked up on the path without the root, as for the drag source.
                tgtTreePath = TreeNodeUtil.cutFirstItem(tgtTreePath); // strip out root                
                // Get bindings for dropped source
                XQTreeTypeNodeVariableBindings droppedBindings = srcTreeView.getDroppedTypeNodeVariableBindings();
                if (droppedBindings == null)
                    droppedBindings = srcTreeView.getDefaultTypeNodeVariableBindings(tgtTreePath); // to cover case where user right clicked on an item without selecting it etc
                if (droppedBindings == null)
                    return null;
                // Get the network path for dropped bindings
                tgtTreePath = hierarchicalToNetworkTreePathAtBinding(droppedBindings, tgtTreePath);
                
                // TODO: Internalize the fact we have the dummy network in facade for source only. Now we are leaking it back into other sections.
                tgtNode = getNwNodeForTreePath(tgtTreePath, true);
            } else {
                tgtNode = model.getRootNode(); // flow markers (and other area on middle pane touched by up/down attacher logic) are assumed to touch the RT
            }
        }
        // Check whether this is the first mapping for the source node.
        // If it is, then the destination node will be a variable
        CreateLinkCommand cmd = new CreateLinkCommand(this, linkLayout, srcTreeView, (ReferableNode)srcNode, srcTreePath, tgtTreeView, tgtNode, tgtTreePath, isFirstLink((ReferableNode)srcNode));
        cmd.setMappingMode(getMappingMode()); // set UI's current mode on the command
        return cmd;
    }

    // Check the ReferableNode type. If it is a parameter, then analyze if there is any mapping for the
    // Referable Node in the Hierarchy Facade. If there is no mapping, then it is the first link && return true. 
    private boolean isFirstLink(ReferableNode srcNode) {
        boolean isFirstLink = false;
        // Only PARAMETER nodes can be a first link. The result stays true until an existing
        // mapping's source path resolves against the parameter's tree type. A model that is not an
        // XQueryMapperModel leaves it true.
        if(srcNode != null && srcNode.getNodeType() == INwNode.NodeType.PARAMETER) {
            isFirstLink = true;
            FcMapperModel fcModel = this.getMapperModel();
            if(fcModel instanceof XQueryMapperModel) {
                Set<ILink> links = ((XQueryMapperModel)fcModel).getHierarchy().getMappings().keySet();
                if(links != null) {
                    for(ILink link : links) {
                        TreePath srcPath = link.getSourcePort().getPath();
                        if(TreeNodeUtil.pathCanBeResolved(srcNode.getTreeType(), srcPath)) {
                            isFirstLink = false;
                            break;
                        }
                    }
                }
            }
        }
        return isFirstLink;
    }
    
    // TODO: move this to TreeTypeNodeBindingUtils
    private static TreePath hierarchicalToNetworkTreePathAtBinding(XQTreeTypeNodeVariableBindings bindings, TreePath treePath) {
        if (treePath == null)
            return null;
        
        // Only the first bound node is consulted. The bound-node list must not be empty, or get(0)
        // throws. A null first node gives a null path, and callers then get a null tree path.
        INwNode node = (INwNode)((Pair)bindings.getBoundNodes().get(0)).first(); // assume we have one element in the list
        if (node == null) // Possible for binding lists dragged from another pane outside the current mapper window
            return null;
        ITreeTypeNode typeNode = (ITreeTypeNode)treePath.getLastPathComponent();
        
        int levelsFromBinding = 0;
        // Walks up from the last path component, counting levels, until it reaches a type node
        // whose binding lists contain these bindings.
        while (typeNode != null) {
            // Note, right now only ASTypeTreeNodes can be bindings. However this may change if we come up with other bound type nodes.
            Collection<XQTreeTypeNodeVariableBindings> bindingLists =
                ((IXQTreeTypeNode)typeNode).getBindingsList();
            
            if (bindingLists != null && bindingLists.contains(bindings)) {
                break;
            }            
            typeNode = typeNode.getParent();
            ++levelsFromBinding;
        }
        
        // Keeps the binding's own node and everything below it on the path. For example, a path of
        // 5 components whose last node is 2 levels below the node holding the bindings gives
        // levelsFromBinding = 2, so 5 - 2 - 1 = 2 leading items are cut and 3 components remain.
        TreePath cutPath = TreeNodeUtil.cutFirstItems(treePath, treePath.getPathCount() - levelsFromBinding - 1);
        
        return cutPath;
    }

    /**
     * Keeps only non-null MAPPING-style links. TRANSFORM_SUBJECT and SCOPE links are left out of
     * the per-node and delete-all sets, even though deleteLinks can handle them.
     */
    private Collection<FcMapperLink> narrowLinksToRemove(Collection<FcMapperLink> links) {
        Collection<FcMapperLink> linksToRemove = new ArrayList<FcMapperLink>();

        for (FcMapperLink link : links) {
            boolean isValueMappingLink = 
                link != null && 
                link.getData() instanceof ILink &&
                ((ILink)link.getData()).getStyle() == ILink.Style.MAPPING;
                
            if (isValueMappingLink)
                linksToRemove.add(link);
        }
        
        return linksToRemove;
    }

    @Override
    public Action getDeleteLinkAction() {
        DeleteLinkAction action = new DeleteLinkAction(this) {
            private static final long serialVersionUID = 0L;

            // The code changes are computed and committed through the network editor first. The
            // base link removal only runs when the commit reports success, so the view never drops
            // a link whose edit failed.
            protected void deleteLink(final FcMapperLink link) {
                List<CodeChange> changes = XQueryMapperView.this.deleteLinks(Collections.singletonList(link));
                XQueryMapperModel xqMapperModel = (XQueryMapperModel)XQueryMapperView.this.getMapperModel();
                if (xqMapperModel.getNetworkEditor().commitChanges(XQueryMapperView.this.getCommandProcessor(), changes)) {
                    super.deleteLink(link);
                }
            }            
        };
        action.putValue(Action.NAME, I18NXQueryUtils.getResource("delete.mapping"));
        
        FcMapperLink link = action.getDefaultLinkToRemove();
        // A default link that is not deletable is replaced by null, so the action has nothing to
        // remove.
        action.setLinkToRemove(isDeletableLink(link) ? link : null);
        return action;
    }

    @Override
    protected Action getDeleteLinksOfNodeAction(FcMapperTreeView treeView, final int treeRow) {
        DeleteLinksOfNodeAction action = new DeleteLinksOfNodeAction(this, treeView, treeRow) {
            private static final long serialVersionUID = 0L;

            // Same ordering as in getDeleteLinkAction: commit the network changes first, then
            // remove the links from the view only on success.
            protected void deleteLinks(Collection<FcMapperLink> links) {
                List<CodeChange> changes = XQueryMapperView.this.deleteLinks(links);
                XQueryMapperModel xqMapperModel = (XQueryMapperModel)XQueryMapperView.this.getMapperModel();
                if (xqMapperModel.getNetworkEditor().commitChanges(XQueryMapperView.this.getCommandProcessor(), changes)) {
                    super.deleteLinks(links);
                }
            }            
        };
        
        action.putValue(Action.NAME, I18NXQueryUtils.getResource("delete.mappings.of.node"));

        Collection<FcMapperLink> linksToRemove = narrowLinksToRemove(action.getDefaultLinksToRemove());        
        // delSize picks the singular or plural word for the prompt. For example, 1 gives "mapping"
        // and 3 gives the lower-case "mappings".
        int delSize = linksToRemove.size();
                
        TreePath    path = treeView.getTree().getPathForRow(treeRow);
        TreeNode    node = (TreeNode)path.getLastPathComponent();
        String      nodeName = node.toString();

        // 2 parameters are needed inside message format since parsing 2 string choices are supported only with message format
        //TODO globalize properly
        action.setDeletePrompt(MessageFormat.format(
                I18NXQueryUtils.getResource("are.you.sure.you.want.to.delete.all.0.1.of.node.2"),
                new Object[] {
                    Integer.valueOf(delSize),
                    delSize == 1 ? I18NXQueryUtils.getResource("mapping") : I18NXQueryUtils.getResource("mappings.lower"),
                    nodeName}));

        action.setLinksToRemove(linksToRemove);
        return action;
    }

    @Override
    protected Action getDeleteAllLinksAction() {
        DeleteAllLinksAction action = new DeleteAllLinksAction(this) {
            private static final long serialVersionUID = 0L;

            // Same ordering as in getDeleteLinkAction: commit the network changes first, then
            // remove the links from the view only on success.
            protected void deleteLinks(Collection<FcMapperLink> links) {
                List<CodeChange> changes = XQueryMapperView.this.deleteLinks(links);
                XQueryMapperModel xqMapperModel = (XQueryMapperModel)XQueryMapperView.this.getMapperModel();
                if (xqMapperModel.getNetworkEditor().commitChanges(XQueryMapperView.this.getCommandProcessor(), changes)) {
                    super.deleteLinks(links);
                }
            }            
        };
        
        action.putValue(Action.NAME, I18NXQueryUtils.getResource("delete.all.mappings"));
        Collection<FcMapperLink> linksToRemove = narrowLinksToRemove(action.getDefaultLinksToRemove());        
        action.setDeletePrompt(I18NXQueryUtils.getResource("are.you.sure.you.want.to.delete.all.mappings"));
        action.setLinksToRemove(linksToRemove);
        
        return action;
    }

    @Override
    protected Action getResetFunctionBodyAction() {
        ResetFunctionBodyAction action = new ResetFunctionBodyAction(getSelectedXQFunction());
        return action;
    }

    /**
     * Determines whether the link is deletable or not. We allow removal of
     * any mapping links or arguments of a function.
     * @param link
     * @return true if the link supports deletion, false otherwise
     */
    private boolean isDeletableLink(FcMapperLink link) {
        // The rules here must match those in deleteLinks. MAPPING links are always deletable.
        // TRANSFORM_SUBJECT links are deletable only when the source is not a container port and
        // the destination's parent is a function call. SCOPE links are deletable only when
        // deleting their source node would yield at least one code change.
        if (link != null && link.getData() instanceof ILink) {
            ILink ilink = (ILink)link.getData();
            
            if (ilink.getStyle() == ILink.Style.MAPPING) {
                return true;
            } else if (ilink.getStyle() == ILink.Style.TRANSFORM_SUBJECT) {  // TODO find unified rule for function args and fc stubs
                // Now for TRANSFORM_SUBJECT-marked link within the function calls */
                if (!(ilink.getSourcePort() instanceof TransformationContainerPort)) { // Not a FC stub source
                    INwNode argNode = ilink.getDestinationPort().getNode();
                    
                    // Now if the parent of the mapped node (destination for the link) is a function call, this is a function argument
                    // So MENU: delete argument
                    INwNode fnNode = argNode.getParent();
                    if (fnNode != null && fnNode.getNodeType() == INwNode.NodeType.FUNCTION_CALL)
                        return true;
                }
            } else if (ilink.getStyle() == ILink.Style.SCOPE) {
                // Mapping line View takes the whole test out of creating a Figure  we promise we created for the link anyway
                AbstractNwNode srcFLExprNode =(AbstractNwNode)ilink.getSourcePort().getNode(); // "src" in the FCAdaptor is "dest" in XQFAdaptor 
                // Only the size of the change list is used here, as a test of whether the node can
                // be deleted.
                List<CodeChange> changes = XQFunctionNetwork.delete(srcFLExprNode, false);

                return changes != null && !changes.isEmpty();
            }
        }

        return false;
    }
    
    /**
     * Collects the code changes for every deletable link without committing them. Null links,
     * non-ILink data and link styles not listed yield nothing. A null collection yields an empty
     * list.
     */
    private List<CodeChange> deleteLinks(Collection<FcMapperLink> links) {
        List<CodeChange> changes = new ArrayList<CodeChange>();
    if(links != null) {
        XQueryMapperModel xqMapperModel = (XQueryMapperModel)getMapperModel();
        Object data;
        ILink ilink;
        for(FcMapperLink link : links) {
            if(link != null) {
                data = link.getData();
                if(data instanceof ILink) {
                   ilink =(ILink)data;
                   if(ilink.getStyle() == ILink.Style.MAPPING) {
                       changes.addAll(xqMapperModel.getNetworkEditor().deleteLink(ilink)); 
                   } 
                   else if(ilink.getStyle() == ILink.Style.TRANSFORM_SUBJECT) {
                       if(!(ilink.getSourcePort() instanceof TransformationContainerPort)) {
                          // Cast it to AbstractNwNode so it can be passed to XQFunctionNetwork.delete below
                          AbstractNwNode argNode = (AbstractNwNode)
                                                     ilink.getDestinationPort().getNode();
                           /* Now if the parent of the mapped node (destination for the link)
                            * is a function call, this is a function argument
                            */
                           AbstractNwNode fnNode = argNode.getParent();
                           if (fnNode != null &&
                              fnNode.getNodeType() == INwNode.NodeType.FUNCTION_CALL) {
                               changes.addAll(XQFunctionNetwork.delete(argNode, false));
                           }                            
                       }    
                   }
                   else if(ilink.getStyle() == ILink.Style.SCOPE) {
                       AbstractNwNode srcFLExprNode = (AbstractNwNode)ilink.getSourcePort().getNode();
                       assert (srcFLExprNode instanceof AbstractNwNode);
                       changes.addAll(XQFunctionNetwork.delete(srcFLExprNode, false));
                   }
                }
            }
        }       
    }
    return changes;
}

    /**
     * @param fnCall
     * @return true if the given fnCall node has more than one mapped inputs.
     */
    private static boolean hasMoreThanOneMappedInput(AbstractFunctionCall fnCall) {
        // Counts arguments that carry a mapping. An argument with more than one child is an
        // aggregate link and counts once. A non-stub argument counts only if its single child is
        // not a DEFAULT or EMPTYNODE placeholder. For example, arguments with 2 children, a
        // DEFAULT child and an element child give a count of 2, so the result is true.
        int count = 0;
        
        for (AbstractFunctionCall.ArgumentNode argNode : fnCall.getArgumentNodes()) {
            if (argNode.getChildren().size() > 1) { // aggregate link
                count++;
            } else if (!AbstractFunctionCall.isStub(argNode)) {
                // Check if stub is really mapped or just showing dummy node
                // NOTE : This is temporary logic till the time a function stub will ALWAYS be mapped 
                //        to a DefaultNwNode when there are no stubbed inputs
                INwNode child = (INwNode)argNode.getChildren().get(0); // Should be ok with ilinkMapperModel.getSourcePort()...
                if (child.getNodeType() == INwNode.NodeType.DEFAULT || 
                    child.getNodeType() == INwNode.NodeType.EMPTYNODE) {
                    continue; // no mapping -- on to next stub argument
                } else {
                    // Already has a mapping -- And it is not a dummy node or empty QName
                    count++;
                }
            }
        }
        
        return count >= 2;
    }    
}
