/*
 * Builds a three-pane mapping editor, with a source tree on the left, a line view in the middle
 * and a target tree on the right, set in nested split panes between a toolbar strip and a status
 * label. All of it sits inside a layered pane that also holds the line canvas. The populate,
 * refresh, dispose and context-menu-provider calls pass on to every view registered in the
 * component-to-view map. setInput swaps models in a fixed order: save the tree states, install and
 * populate, restore states and selections, refresh, and only then dispose the old model. This view
 * also holds the selected and hover links, the mapping mode and the auto-show flag that the link
 * actions read.
 */
package oracle.xquery.mapper.core.ui.common.mapper.views;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.ui.XQueryMapperContext;
import oracle.xquery.mapper.core.ui.common.FcBusyGlassPane;
import oracle.xquery.mapper.core.ui.common.FcGradientPanel;
import oracle.xquery.mapper.core.ui.common.FcPanel;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;
import oracle.xquery.mapper.core.ui.common.commands.SimpleCommandProcessor;
import oracle.xquery.mapper.core.ui.common.mapper.FcMapperConstants;
import oracle.xquery.mapper.core.ui.common.mapper.actions.DeleteAllLinksAction;
import oracle.xquery.mapper.core.ui.common.mapper.actions.DeleteLinkAction;
import oracle.xquery.mapper.core.ui.common.mapper.actions.DeleteLinksOfNodeAction;
import oracle.xquery.mapper.core.ui.common.mapper.actions.ShowAllLinkedNodesAction;
import oracle.xquery.mapper.core.ui.common.mapper.actions.ShowLinkNodeAction;
import oracle.xquery.mapper.core.ui.common.mapper.actions.ToggleAutoShowLinkNodesAction;
import oracle.xquery.mapper.core.ui.common.mapper.dnd.FcMapperTransferHandler;
import oracle.xquery.mapper.core.ui.common.mapper.dnd.IMapperDnDHelper;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperLink;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperModel;
import oracle.xquery.mapper.core.ui.common.menu.IContextMenuProvider;
import oracle.xquery.mapper.core.ui.common.util.FcUIHelper;
import oracle.xquery.mapper.core.ui.mapper.actions.MappingMode;
import oracle.xquery.mapper.core.ui.mapper.model.XQueryMapperModel;
import oracle.xquery.mapper.core.ui.mapper.selection.FcMapperSelectionManager;
import oracle.xquery.mapper.core.ui.mapper.selection.ISelectable;
import oracle.xquery.mapper.core.ui.mapper.selection.ISelectionMetadata;
import oracle.xquery.mapper.core.ui.mapper.selection.SelectionMetadataFactory;

/**
 * Serves both as the graphical view and as the context menu provider; hookListeners hands this
 * instance to every registered sub-view as their menu provider.
 */
public class FcMapperGraphicalView extends FcAbstractMapperView
                                   implements IMapperGraphicalView,
                                              IContextMenuProvider
{
  /**
   * Used as both the preferred and the minimum size of the line view component, so the middle pane
   * never shrinks below 100x100 when the dividers move.
   */
  private static final Dimension MIN_SIZE = new Dimension(100, 100);
  /**
   * Filled by registerViewComponent and keyed by each sub-view's component. buildContextMenu uses
   * it to map a JTree back to its view, and the lifecycle fan-out methods iterate its values.
   */
  private HashMap<JComponent, IMapperView> _componentToViewMap =
    new HashMap<JComponent, IMapperView>();

  /**
   * Created lazily by getLayeredPane, which also makes it this view's container.
   */
  private JLayeredPane _layeredPane;
  private FcBusyGlassPane _busyGlassPane;
  /**
   * Second glass pane used for messages, with its busy indicator hidden; setInput hides it on
   * every new model.
   */
  private FcBusyGlassPane _msgGlassPane;
  private FcLineCanvas _lineCanvas;
  private JSplitPane _lSplit;
  private JSplitPane _rSplit;
  private JPanel _toolbarPanel;
  private JPanel _left, _middle, _right;
  private JLabel _leftTitle, _middleTitle, _rightTitle;
  private JPanel _statusPanel;

  private JLabel _statusLb;

  private FcMapperTreeView _srcTreeView;
  private FcMapperLineView _mapperLineView;
  private FcMapperTreeView _tgtTreeView;
  private IMapperDnDHelper _dndHelper;

  private FcMapperModel _model;
  private MappingMode _mappingMode;
  /**
   * Defaults to true, so selecting a link reveals its nodes unless the user turns the toggle off.
   */
  private boolean _autoShowLinkNodes = true;
  private FcMapperLink _hoverLink;
  private FcMapperLink _selectedLink;
  /**
   * May be shared with another graphical view through the second constructor.
   */
  private FcMapperSelectionManager _manager;
  /**
   * Created lazily by getCommandProcessor; it is protected so subclasses can assign their own.
   */
  protected ICommandProcessor _cmdStack;

  public FcMapperGraphicalView(XQueryMapperContext xqMapperContext) {
    super(xqMapperContext);
    _manager = new FcMapperSelectionManager(this);
  }

  /**
   * A non-null view passed in lends its selection manager, so both views share one selection
   * state; null falls back to a new manager owned by this view.
   */
  public FcMapperGraphicalView(IMapperGraphicalView graphicalView) {
    super(graphicalView);
    _manager = (graphicalView == null) ? 
        new FcMapperSelectionManager(this) : graphicalView.getSelectionManager();
  }

  @Override
  public FcMapperSelectionManager getSelectionManager() {
      return _manager;
  }

  @Override
  protected JComponent createComponents() {
    JComponent component = new JPanel();
    component.setLayout(new BorderLayout());
    _lineCanvas = new FcLineCanvas();

    // The divider border default is overridden only while the split panes are built, so they get a
    // 1-pixel gray divider. The finally block restores the previous value so split panes created
    // elsewhere keep the normal look.
    String dividerBorderProp = "SplitPaneDivider.border";
    Object defaultDividerBorder = UIManager.get(dividerBorderProp);
    try {
      UIManager.put(dividerBorderProp,
                    new LineBorder(Color.GRAY, 1));

      _lSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
      _lSplit.setBorder(null);
      _lSplit.setDividerSize(4);
      // Sets the proportional dividers on the first layout while visible, because proportional
      // locations depend on the current size. Source gets 30% of the width, and the remaining 70%
      // splits evenly: middle 35%, target 35%.
      _rSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true) {
          private boolean firstTime = true;

          @Override
          public void doLayout() {
              if (isVisible() && firstTime) {
                  _lSplit.setDividerLocation(0.3);
                  _rSplit.setDividerLocation(0.5);
                  firstTime = false;
              }
              super.doLayout();
          }
      };
      _rSplit.setBorder(null);
      _rSplit.setDividerSize(4);
      // The resize weights hand extra space out in the same 0.3/0.5 ratios on later resizes,
      // keeping the initial proportions roughly intact.
      _lSplit.setResizeWeight(0.3);
      _rSplit.setResizeWeight(0.5);
    } finally {
      UIManager.put(dividerBorderProp, defaultDividerBorder);
    }

    JPanel _toolbarPanelContainer = new FcGradientPanel();
    _toolbarPanelContainer.setBackground(new Color(195,217,245));
    _toolbarPanelContainer.setLayout(new BorderLayout());
    component.add(_toolbarPanelContainer, BorderLayout.NORTH);

    _toolbarPanel = new FcPanel();
    _toolbarPanel.setOpaque(false);
    _toolbarPanelContainer.add(_toolbarPanel, BorderLayout.CENTER);

    _left = new JPanel();
    _middle = new JPanel();
    _right = new JPanel();
    _left.setLayout(new BorderLayout());
    _middle.setLayout(new BorderLayout());
    _right.setLayout(new BorderLayout());

    // Each sub-view is initialized right after it is created. The source tree must exist before
    // the line view because the line view copies its background.
    _srcTreeView = createSourceTreeView();
    _srcTreeView.initialize();

    _tgtTreeView = createTargetTreeView();
    _tgtTreeView.initialize();

    _mapperLineView = createMapperLineView();
    _mapperLineView.initialize();
    _mapperLineView.getComponent().setBackground(_srcTreeView.getTree()
                                                             .getBackground());
    _mapperLineView.getComponent().setPreferredSize(MIN_SIZE);
    _mapperLineView.getComponent().setMinimumSize(MIN_SIZE);

    // Resulting nesting: _lSplit holds _left and _rSplit, and _rSplit holds _middle and _right.
    component.add(_lSplit, BorderLayout.CENTER);
    _lSplit.setLeftComponent(_left);
    _lSplit.setRightComponent(_rSplit);
    _rSplit.setLeftComponent(_middle);
    _rSplit.setRightComponent(_right);

    _statusPanel = new JPanel();
    _statusPanel.setOpaque(true);
    _statusPanel.setLayout(new BorderLayout());
    component.add(_statusPanel, BorderLayout.SOUTH);
    _statusLb = new JLabel(I18NXQueryUtils.getResource("status"));
    _statusPanel.add(_statusLb, BorderLayout.CENTER);


    _leftTitle = new JLabel(I18NXQueryUtils.getResource("source"));
    _leftTitle.setOpaque(true);
    _leftTitle.setMinimumSize(new Dimension(10,10));

    _middleTitle = new JLabel(I18NXQueryUtils.getResource("mappings"));
    _middleTitle.setOpaque(true);
    _middleTitle.setMinimumSize(new Dimension(10,10));

    _rightTitle = new JLabel(I18NXQueryUtils.getResource("target"));
    _rightTitle.setOpaque(true);
    _rightTitle.setMinimumSize(new Dimension(10,10));

    _left.add(_leftTitle, BorderLayout.NORTH);
    _middle.add(_middleTitle, BorderLayout.NORTH);
    _right.add(_rightTitle, BorderLayout.NORTH);

    // The sub-views' containers are added here, not their bare components.
    _left.add(_srcTreeView.getContainer(), BorderLayout.CENTER);
    _middle.add(_mapperLineView.getContainer(), BorderLayout.CENTER);
    _right.add(_tgtTreeView.getContainer(), BorderLayout.CENTER);

    return component;
  }

  @Override
  protected void initComponents() {
    super.initComponents();
    FcUIHelper.makeTransparent(_srcTreeView.getTree(), getContainer());
    FcUIHelper.makeTransparent(_mapperLineView.getComponent(), getContainer());
    FcUIHelper.makeTransparent(_tgtTreeView.getTree(), getContainer());
    // The outer container takes the source tree's background and becomes opaque, so the backdrop
    // seen behind the made-transparent trees and line view matches the tree color.
    getContainer().setBackground(_srcTreeView.getTree().getBackground());
    getContainer().setOpaque(true);
  }

  /**
   * Empty override: a handler passed in is discarded and none is installed on this view.
   */
  @Override
  public void setTransferHandler(TransferHandler transferHandler) {
    // do not do anything
  }

  @Override
  protected void hookListeners() {
    super.hookListeners();
    // Only views already in the component map at this point receive this provider.
    setContextMenuProvider(this);

    // re-paint when expanding/collapsing
    TreeExpansionListener tel = new TreeExpansionListener() {
        // Expanding or collapsing moves node rows, so every registered view refreshes to redraw
        // links at the new positions.
        public void treeCollapsed(TreeExpansionEvent event) { refresh(); }
        public void treeExpanded(TreeExpansionEvent event) { refresh(); }
    };
    _srcTreeView.getTree().addTreeExpansionListener(tel);
    _tgtTreeView.getTree().addTreeExpansionListener(tel);

	  // Do a full repaint when we scroll
	  ChangeListener cl = new ChangeListener() {
      @Override
	    public void stateChanged(ChangeEvent e) {refresh();}
	  };
	  // Viewport changes fire on scrolling, and the links must follow the scrolled node positions
	  // in both trees.
	  _srcTreeView.getScrollPane().getViewport().addChangeListener(cl);
	  _tgtTreeView.getScrollPane().getViewport().addChangeListener(cl);
  }

  /**
   * Factory hooks that subclasses can override to supply their own tree or line views;
   * createComponents calls them once.
   */
  protected FcMapperTreeView createSourceTreeView() {
    return new FcMapperTreeView(this, 1);
  }

  protected FcMapperTreeView createTargetTreeView() {
    return new FcMapperTreeView(this, 2);
  }

  protected FcMapperLineView createMapperLineView() {
    return new FcMapperLineView(this);
  }

  public JPanel getToolbarPanel() {
    return _toolbarPanel;
  }

  public JPanel getStatusPanel() {
    return _statusPanel;
  }

  public void setStatusText(String text) {
    _statusLb.setText(text);
  }

  public void setLeftPaneTitle(String text) {
    _leftTitle.setText(text);
  }

  public void setMiddlePaneTitle(String text) {
    _middleTitle.setText(text);
  }

  public void setRightPaneTitle(String text) {
    _rightTitle.setText(text);
  }

  /**
   * @param treeView - the tree view containing the tree node
   * @param treeRow - the row number of the tree node 
   * @return menu action to delete all links to/from the tree node
   */
  protected Action getDeleteLinksOfNodeAction(FcMapperTreeView treeView, int treeRow) {
    return new DeleteLinksOfNodeAction(this, treeView, treeRow);
  }

  /**
   * Subclasses may return null from these hooks, and buildLinkContextMenu then leaves the item
   * out.
   */
  protected Action getDeleteLinkAction() {
    return new DeleteLinkAction(this);
  }

  protected Action getDeleteAllLinksAction() {
    return new DeleteAllLinksAction(this);
  }

  protected Action getResetFunctionBodyAction() {
    // Returns null here, so no reset item appears unless a subclass supplies an action.
    return null;
  }

  protected void buildLinkContextMenu(JPopupMenu menu, Object source) {
    FcMapperLink selectedLink = getSelectedLink();

    // The show-node submenu appears only when a link is selected and auto-show is off; with
    // auto-show on, setSelectedLink already reveals the nodes.
    if (selectedLink != null && !isAutoShowLinkNodes()) {
      JMenu showNodeSubMenu = new JMenu(I18NXQueryUtils.getResource("show.node"));
      menu.add(showNodeSubMenu);

      Action showBothNodeAction = new ShowLinkNodeAction(this);
      Action showSourceNodeAction = new ShowLinkNodeAction(this, 1);
      Action showTargetNodeAction = new ShowLinkNodeAction(this, 2);

      showNodeSubMenu.add(showBothNodeAction);
      showNodeSubMenu.add(showSourceNodeAction);
      showNodeSubMenu.add(showTargetNodeAction);
    }

    menu.add(new ShowAllLinkedNodesAction(this));
    ToggleAutoShowLinkNodesAction toggleAutoShowLinkNodesAction = new ToggleAutoShowLinkNodesAction(this);
    menu.add(toggleAutoShowLinkNodesAction.getCheckBoxMenuItem());

    menu.addSeparator();
    // Read-only state is read from the IDE node each time the menu is built. In read-only mode the
    // delete and reset items still appear, but disabled.
    boolean isReadOnlyMode = getMapperContext().getIdeContext().getNode().isReadOnly();
    Action deleteLinkAction = getDeleteLinkAction();
    if (deleteLinkAction != null) {
      menu.add(deleteLinkAction);
      if (isReadOnlyMode) {
        deleteLinkAction.setEnabled(false);
      }
    }
    Action resetFuncBodyAction = getResetFunctionBodyAction();
    if (resetFuncBodyAction != null) {
      menu.add(resetFuncBodyAction);
      if (isReadOnlyMode) {
        resetFuncBodyAction.setEnabled(false);
      }
    }
  }

  @Override
  public void buildContextMenu(JPopupMenu menu, Object source) {
    // A JTree that resolves to a tree view gets only the per-node delete item, built from the row
    // under the mouse. If the pointer is outside (null point) or over no row (-1), nothing is
    // added. Every other source, including an unregistered JTree, gets the link menu.
    if (source instanceof JTree &&
        getViewOfComponent((JTree) source) instanceof FcMapperTreeView) {
      JTree tree = (JTree) source;
      Point pt = tree.getMousePosition();
      if (pt != null) {
        int treeRow = tree.getRowForLocation(pt.x, pt.y);
        if (treeRow != -1) {
          Action deleteLinksOfNodeAction = getDeleteLinksOfNodeAction((FcMapperTreeView) getViewOfComponent(tree), treeRow);

          if (deleteLinksOfNodeAction != null) {
            menu.addSeparator();
            menu.add(deleteLinksOfNodeAction);
          }
        }
      }
    } else {
      buildLinkContextMenu(menu, source);
    }
  }

  public IMapperGraphicalView getGraphicalView() {
    return this;
  }

  public JLayeredPane getLayeredPane() {
    if ( _layeredPane == null) {
      // The overridden doLayout gives the main component the pane's bounds, because JLayeredPane
      // does no layout of its own.
      JLayeredPane layeredPane = new JLayeredPane() {
        @Override
        public void doLayout() {
          Rectangle parentBounds = getBounds();
          FcMapperGraphicalView.this.getComponent().setBounds(parentBounds);
        }
      };
      layeredPane.add(getComponent(), 
                      JLayeredPane.DEFAULT_LAYER);
      
      _layeredPane = layeredPane;
      //make the control container the layered pane
      setContainer(_layeredPane);
      
      //init the line canvas
      layeredPane.setLayer(_lineCanvas, 
                           JLayeredPane.DEFAULT_LAYER.intValue() , -1);
      layeredPane.add(_lineCanvas, JLayeredPane.DEFAULT_LAYER);
      // Keeps the canvas covering the whole pane on every resize; the immediate setBounds below
      // covers the size at creation time.
      ComponentAdapter resizeListener = new ComponentAdapter() {

        public void componentResized(ComponentEvent e) {
          _lineCanvas.setBounds(_layeredPane.getBounds());
        }
      };
      layeredPane.addComponentListener(resizeListener);
      _lineCanvas.setBounds(layeredPane.getBounds());
    }
    return _layeredPane;
  }

  public FcBusyGlassPane getBusyGlassPane() {
    // Both glass panes are built lazily over the layered pane, so asking for either one forces
    // getLayeredPane to run first.
    if ( _busyGlassPane == null) {
      _busyGlassPane = new FcBusyGlassPane(getLayeredPane());
    }
    return _busyGlassPane;
  }

  public FcBusyGlassPane getMessageGlassPane() {
    if ( _msgGlassPane == null) {
      _msgGlassPane = new FcBusyGlassPane(getLayeredPane());
      _msgGlassPane.setBusyIndicatorVisible(false);
    }
    return _msgGlassPane;
  }

  public JComponent getContentPane() {
    // Returns the outer split pane, which excludes the toolbar and status strips.
    return _lSplit;
  }

  /**
   * @return the container that should be returned as the component when
   * getComponent() is called, e.g., a JTabbedPane, a 
   * JSplitPane, a JLayeredPane, etc.
   */
  @Override
  public JComponent getContainer() {
    return getLayeredPane();
  }

  public FcMapperModel getMapperModel() {
    return _model;
  }

  public void setContextMenuProvider(IContextMenuProvider menuProvider) {
    // Only views registered at call time are updated; views registered later keep their old
    // provider.
    for (IMapperView view : 
      _componentToViewMap.values()) {
      view.setContextMenuProvider(menuProvider);
    }
  }

  public void populateView() {
    for (IMapperView view : 
      _componentToViewMap.values()) {
      view.populateView();
    }
  }

  public void refresh() {
    for (IMapperView view : 
      _componentToViewMap.values()) {
      view.refresh();
    }
  }

  /**
   * Disposes the registered views, then the current model. Clearing the field makes getMapperModel
   * return null afterwards and keeps a second call from disposing the model again.
   */
  public void dispose() {
    for (IMapperView view : 
      _componentToViewMap.values()) {
      view.dispose();
    }
    if (_model != null) {
      _model.dispose();
      _model = null;
    }
  }

  /**
   * Save the tree view states.
   */
  public void saveViewStates(FcMapperModel oldModel,
                             FcMapperModel newModel) {
    // Both model arguments are unused here. This must run before the model is replaced so that it
    // captures the old views' expansion and selection.
    IMapperViewState srcStates = getSourceTreeView().getViewState();
    IMapperViewState tgtStates = getTargetTreeView().getViewState();
    srcStates.loadStatesFromView();
    tgtStates.loadStatesFromView();
  }

  /**
   * Restore the tree view states.
   */
  public void restoreViewStates(FcMapperModel oldModel,
                                FcMapperModel newModel) {
    //apply states to new views
    IMapperViewState srcStates = getSourceTreeView().getViewState();
    IMapperViewState tgtStates = getTargetTreeView().getViewState();
    srcStates.applyStatesToView();
    tgtStates.applyStatesToView();

    // clear selections that refer to stale ITreeNodes when changing functions.
    IXQueryFunction oldFunc = (oldModel instanceof XQueryMapperModel) ?
        ((XQueryMapperModel)oldModel).getXQueryFunction() : null;
    IXQueryFunction newFunc = (newModel instanceof XQueryMapperModel) ?
        ((XQueryMapperModel)newModel).getXQueryFunction() : null;
    
    // Selections are cleared only when the new model carries a function that differs from the old
    // one. When the same function is reloaded, equals holds and selections survive to be reapplied
    // below. A non-XQuery model gives null and also keeps them.
    if (newFunc != null && !newFunc.equals(oldFunc)) {
      getSelectionManager().removeAllSelections();
      getSelectionManager().resetSelectionStates();
    }
    ((FcMapperTreeViewState)srcStates).applySelectedPathsToView(null);
    List<ISelectionMetadata> selections = getSelectionManager()
                .getSelectionStateOfType(ISelectable.Type.TREENODE);
    List<String> selectedPaths = new ArrayList<>();
    // A null selection list leaves selectedPaths empty, so the target tree receives an empty list,
    // not null.
    if (selections != null) {
        for (ISelectionMetadata selection : selections) {
            selectedPaths.add(((SelectionMetadataFactory.ReturnTreeNodeMetadata) selection).getTargetPath());
        }
    }
    ((FcMapperTreeViewState)tgtStates).applySelectedPathsToView(selectedPaths);
    getMapperLineView().restoreSelectionStates();
  }

  @Override
  public void setInput(FcMapperModel model) {

    // Hides any message left over from the previous input.
    getMessageGlassPane().setVisible(false);

    //save view states for old model
    FcMapperModel oldModel = _model;
    // Must run while _model still refers to the old model and the views still show it.
    saveViewStates(oldModel, model);
    
    _model = model;
    
    //populate views with new model
    populateView();
    
    //restore view states
    restoreViewStates(oldModel, model);
    
    //make mapper line view also refresh
    for (IMapperView view : 
      _componentToViewMap.values()) {
        if (view instanceof FcMapperLineView) {
            view.populateView();
        }
    }
    refresh();

    //dispose old model after all components using the model are done
    if ((oldModel != model) && (oldModel != null)) {
      oldModel.dispose();
    }
  }

  public FcLineCanvas getLineCanvas() {
    return _lineCanvas;
  }

  public FcMapperTreeView getSourceTreeView() {
    return _srcTreeView;
  }

  public FcMapperTreeView getTargetTreeView() {
    return _tgtTreeView;
  }

  public FcMapperLineView getMapperLineView() {
    return _mapperLineView;
  }

  public IMapperDnDHelper getDnDHelper() {
    if (_dndHelper == null) {
      _dndHelper = createDnDHelper();
    }
    return _dndHelper;
  }

  protected IMapperDnDHelper createDnDHelper() {
    return new FcMapperTransferHandler(this);
  }

  public MappingMode getMappingMode() {
    return _mappingMode;
  }

  public void setMappingMode(MappingMode mappingMode) {
    _mappingMode = mappingMode;
  }


  public boolean isAutoShowLinkNodes() {
    return _autoShowLinkNodes;
  }

  public void setAutoShowLinkNodes(boolean isAutoShow) {
    _autoShowLinkNodes = isAutoShow;
  }

  public void registerViewComponent(IMapperView view) {
    // Registering this view itself would make populateView, refresh and dispose call themselves
    // endlessly, so it is ignored. A later view with the same component replaces the earlier one.
    if (view == this) {
      return;
    }
    _componentToViewMap.put(view.getComponent(), view);
  }

  public IMapperView getViewOfComponent(JComponent component) {
    return _componentToViewMap.get(component);
  }

  public Color getColorForHighLightType(FcMapperConstants.LINK_HIGHLIGHT type) {
    // Looks the color up by enum ordinal, so LINK_COLORS needs an entry for each constant in
    // declaration order.
    return FcMapperConstants.LINK_COLORS[type.ordinal()];
  }

  public FcMapperLink getHoverLink() {
    return _hoverLink;
  }

  public void setHoverLink(FcMapperLink link) {
    _hoverLink = link;
  }

  public FcMapperLink getSelectedLink() {
    return _selectedLink;
  }
  
  public void setSelectedLink(FcMapperLink link) {
    // Uses the current auto-show flag to decide whether to reveal the link's nodes.
    setSelectedLink(link, isAutoShowLinkNodes());
  }

  public void setSelectedLink(FcMapperLink link, boolean showLinkNode) {
    _selectedLink = link;
    // A null link only clears the selection. A non-null link with showLinkNode set runs
    // ShowLinkNodeAction at once with a null event.
    if (_selectedLink != null && showLinkNode) {
      new ShowLinkNodeAction(this).actionPerformed(null);
    }
  }

  /**
   * Repaint on dnd done.
   */
  public void dragDropDone(JComponent source, Transferable data, int action) {
      refresh();
  }

  public ICommandProcessor getCommandProcessor() {
    // Created on first use and reused afterwards unless a subclass assigns _cmdStack.
    if (_cmdStack == null) {
        _cmdStack = new SimpleCommandProcessor();
    }
    return _cmdStack;
  }

  @Override
  public INetworkEditor getEditor() {
    // Only an XQueryMapperModel supplies a network editor; any other model, including null, yields
    // null.
    if (getMapperModel() instanceof XQueryMapperModel) {
      return ((XQueryMapperModel)getMapperModel()).getNetworkEditor();
    }
    return null;
  }
}
