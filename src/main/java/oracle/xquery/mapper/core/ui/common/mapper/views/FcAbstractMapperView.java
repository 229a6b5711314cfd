package oracle.xquery.mapper.core.ui.common.mapper.views;

import java.awt.Graphics;
import java.awt.dnd.DnDConstants;
import java.awt.event.InputEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import oracle.xquery.mapper.core.ui.XQueryMapperContext;
import oracle.xquery.mapper.core.ui.common.mapper.dnd.IMapperDnDHelper;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperModel;
import oracle.xquery.mapper.core.ui.common.menu.FcContextMenuAdapter;
import oracle.xquery.mapper.core.ui.common.menu.IContextMenuProvider;
import oracle.xquery.mapper.core.ui.common.util.FcUIHelper;
import oracle.xquery.mapper.core.ui.mapper.MapperConstants;

/**
 * Base class for graphical mapper views.
 * Provides basic methods for event handling etc.
 */
public abstract class FcAbstractMapperView
  implements IMapperView 
{
  private IMapperGraphicalView _graphicalView;
  protected JComponent _container;
  private JComponent _component;
  private FcContextMenuAdapter _contextMenuAdapter;
  private boolean _initialized = false;
  
  /** Hold the view state */
  protected IMapperViewState _viewState;
  private XQueryMapperContext mXqMapperContext = null;
  /**
   * This constructor leaves the graphical view unset, so getMapperContext returns the context
   * passed here.
   */
  public FcAbstractMapperView(XQueryMapperContext xqMapperContext)
  {
    mXqMapperContext=xqMapperContext;
  }

  /**
   * Creates a new FcAbstractMapperView.
   * @param graphicalView enclosing IMapperGraphicalView
   */
  public FcAbstractMapperView(IMapperGraphicalView graphicalView) {
    _graphicalView = graphicalView;
  }

  public void initialize() {
    //Initialize once only
    if (!_initialized) {
      // The flag is set before the components are built, so a call back into initialize during
      // creation does nothing.
      _initialized = true;
      // The component must exist before initComponents and hookListeners run, because both reach
      // it through getComponent.
      _component = createComponents();
      initComponents();
      hookListeners();
    }
  }

  /**
   * Gets the containing mapper graphical view
   * @return mapper graphical view
   */
  public IMapperGraphicalView getGraphicalView() {
    return _graphicalView;
  }


  /**
   * Gets the component container
   * @return component container
   */
  public JComponent getContainer() {
    // Falls back to the view's own component when no container has been set; both are null before
    // initialize.
    return _container != null ? _container : getComponent();
  }

  public void setContainer(JComponent container) {
    _container = container;
  }

  public JComponent getComponent() {
    return _component;
  }
  public XQueryMapperContext getMapperContext()
  {
    // A context given at construction takes precedence over the graphical view's; with neither,
    // the result is null.
    if(mXqMapperContext!=null)
    {
      return mXqMapperContext;
    }
    if(_graphicalView!=null)
    {
      return _graphicalView.getMapperContext();
    }
    return null;
  }  
  /**
   * Create component(s) required by this view.
   * @return The top-level JComponent
   */
  protected abstract JComponent createComponents();

  /**
   * Initialize component(s). Any component including its tree model and 
   * renderers initialized here.
   */
  protected void initComponents() {
    getGraphicalView().registerViewComponent(this);
  }

  /**
   * Hooks up listeners of child components.
   */
  protected void hookListeners() {
    //Hook up drag & drop support
    setTransferHandler(getDnDHelper().getTransferHandler());
  }

  public void setTransferHandler(TransferHandler transferHandler) {
    getComponent().setTransferHandler(transferHandler);
  }
  
  protected void paintContents(Graphics g) {
  }
  
  /**
   * Gets the associated mapper model.
   *
   * @return mapper model instance
   */
  public FcMapperModel getMapperModel() {
    return getGraphicalView().getMapperModel();
  }
  
  /**
   * Gets the drag and drop helper
   */
  public IMapperDnDHelper getDnDHelper() {
    return getGraphicalView().getDnDHelper();
  }
    
  /**
   * Sets the context menu provider for this graphical view.
   * @param menuProvider context menu provider
   */
  public void setContextMenuProvider(IContextMenuProvider menuProvider) {
    // Detaching the previous adapter first keeps at most one context menu listener on the
    // component. A null provider only detaches it.
    if (_contextMenuAdapter != null) {
      getComponent().removeMouseListener(_contextMenuAdapter);
      _contextMenuAdapter=null;
    }
    if (menuProvider != null) {
      _contextMenuAdapter = new FcContextMenuAdapter(menuProvider);
      getComponent().addMouseListener(_contextMenuAdapter);
    }  
  }

  public void populateView() {
    //Subclasses to override
  }
    
  public void refresh() {
    // Only repaints the component; it does not repopulate the view.
    getComponent().repaint();
  }
    
  public void dispose() {
    //Subclasses to override
  }

  public IMapperViewState getViewState() {
    return _viewState;
  }

  /**
   * Gets mapping mode icon
   * @return mode icon or null
   */  
  protected Icon getMappingModeIcon() {
    String iconPath = null;
      
    TreePath dragSource = getGraphicalView().getDnDHelper().getDragSource();
    // The icon applies only to drags whose path starts at the source root, compared by identity.
    // Any other drag leaves iconPath null.
    if (dragSource != null && dragSource.getPathComponent(0) == getGraphicalView().getMapperModel().getSourceRoot()) {
      switch (getGraphicalView().getMappingMode()) {
        case COPY_VALUES:
          iconPath=MapperConstants.IMG_MAPPING_VALUE_OFF;
          break;
        case OVERWRITE:
          iconPath=MapperConstants.IMG_MAPPING_OVERWRITE_OFF;
          break;
        case ADD_AS_CHILD:
          iconPath=MapperConstants.IMG_MAPPING_APPEND_OFF;
          break;
        default: //Do nothing
          break;
      }
    }
    return FcUIHelper.getIcon(iconPath);
  }

  /**
   * Gets drop action based on current mode 
   * @return mapper.MappingMode.ADD_AS_CHILD - DnDConstants.ACTION_COPY
   *         mapper.MappingMode.OVERWRITE - DnDConstants.ACTION_MOVE
   *         mapper.MappingMode.COPY_VALUES - DnDConstants.ACTION_LINK
   */  
  protected int getMappingModeDropAction() {
    // 0 equals DnDConstants.ACTION_NONE. It is returned when no drag is active, when the drag did
    // not start at the source root, or for an unlisted mode.
    int dropAction = 0;
    
      TreePath dragSource = getGraphicalView().getDnDHelper().getDragSource();
      if (dragSource != null && dragSource.getPathComponent(0) == getGraphicalView().getMapperModel().getSourceRoot()) {
        switch (getGraphicalView().getMappingMode()) {
          case COPY_VALUES:
            dropAction=DnDConstants.ACTION_LINK;
            break;
          case OVERWRITE:
            dropAction=DnDConstants.ACTION_MOVE;
            break;
          case ADD_AS_CHILD:
            dropAction=DnDConstants.ACTION_COPY;
            break;
          default: //Do nothing
            break;
        }
      }
    return dropAction;
  }
  
  /**
   * Returns true if user requested append mapping mode
   * @param evt event with status of Shift and/or Ctrl modifiers 
   * @return true if user requested append mapping mode
   */   
  protected boolean isAppendMode(InputEvent evt) {
    //Shift alone or Ctrl alone (without Alt) selects append mode
    if(evt.isShiftDown() && !evt.isControlDown() && !evt.isAltDown() ||
       evt.isControlDown() && !evt.isShiftDown() && !evt.isAltDown()) {
      return true;
    }
    else{
      // Reached with no modifier, with Shift and Ctrl together, or with any combination that
      // includes Alt.
      return false;
    }  
  }
}
