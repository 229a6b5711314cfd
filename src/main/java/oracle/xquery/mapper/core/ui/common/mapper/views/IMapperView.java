package oracle.xquery.mapper.core.ui.common.mapper.views;

import javax.swing.JComponent;

import oracle.xquery.mapper.core.ui.XQueryMapperContext;
import oracle.xquery.mapper.core.ui.common.mapper.dnd.IMapperDnDHelper;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperModel;
import oracle.xquery.mapper.core.ui.common.menu.IContextMenuProvider;

/**
 * The mapper view, as defined by the MVC pattern.
 * Each view is associated to a corresponding "model" which is defined as a graph.
 * A view provides accesses to all the different components of a mapper area.
 */
public interface IMapperView {

  /**
   * Initializes the different components of this view.
   */
  public void initialize();

  /**
   * Returns the associated view.
   *
   * @return  The associated view.
   */
  public IMapperGraphicalView getGraphicalView();

  /**
   * Returns the container for this view.
   *
   * @return  The container for this view.
   */
  public JComponent getContainer();

  /**
   * Returns the actual main component for this view.
   *
   * @return  The main component for this view.
   */
  public JComponent getComponent();

  /**
   * Returns a <code>FcMapperModel</code> instace. The instance is also a top-level mapper model object.
   * @return  A top-level mapper model instance.
   */
  public FcMapperModel getMapperModel();

  /**
   * Returns the drag and drop helper associated to this mapper view.
   *
   * @return The drag and drop helper.
   */
  public IMapperDnDHelper getDnDHelper();

  /**
   * Sets the context menu provider associated to this mapper view.
   *
   * @param provider The new context menu provider.
   */
  public void setContextMenuProvider(IContextMenuProvider provider);

  /**
   * Populates the view with the default information to display.
   */
  public void populateView();

  /**
   * Refreshes the view, by visually updating all the components of the view.
   */
  public void refresh();

  /**
   * Disposes the mapper view.
   */
  public void dispose();

  /**
   * Returns the current view state.
   * @return The current view state.
   */
  public IMapperViewState getViewState();

  /**
   * Returns the mapper environment.
   * @return  The mapper environment.
   */
  public XQueryMapperContext getMapperContext();

}
