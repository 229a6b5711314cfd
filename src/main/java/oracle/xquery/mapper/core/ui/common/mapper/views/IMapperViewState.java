package oracle.xquery.mapper.core.ui.common.mapper.views;

import java.util.Properties;

/**
 * Interface of a mapper view state. The type of object stored in the view state depends on the view component.
 */
public interface IMapperViewState {

  // The view state is expressed as a "Properties" object.
  // Each specific key is associated to the view state of a corresponding view component.
  // 
  // E.g., "expanded.paths" is associated to the expanded paths state object of a mapping designer view.

  /**
   * Returns the current tree view state.
   * @return  The current tree view state.
   */
  public Properties getStateProperties();

  /**
   * Sets the specified tree view state.
   * @param  props  The tree view state.
   */
  public void setStateProperties(Properties props);

  /**
   * Loads the specified tree view state from the view components.
   */
  public void loadStatesFromView();

  /**
   * Updates the view components with the corresponding states.
   */
  public void applyStatesToView();

  /**
   * Adds a transient data state.
   * @param  key    Transient key.
   * @param  value  Transient value.
   */
  public void addTransientState(String key, Object value);

  /**
   * Clears all the component states.
   */
  public void clear();

}
