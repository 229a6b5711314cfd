package oracle.xquery.mapper.core.mapper.network;

import java.awt.geom.Point2D;
import java.util.List;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;

public interface IXQNetworkEditor extends INetworkEditor {

  /**
   * Covariant override: an editor of a function network returns the function network itself.
   */
  public IXQFunctionNetwork getNetwork();

  /**
   * Adds the given functions as data sources of the network.
   * 
   * @param fromXQueries List of functions to be added as data sources
   * @param location position where the data sources should be placed
   * @return
   */
  public List<CodeChange> addDataSources(final List<IXQueryFunction> fromXQueries, final Point2D location);

  /**
   * Some of the possible problems are related to XQuery context preparing issues. <br>
   * - External functions with default parameters. Actually that is a xdbc limitation.
   * 
   * @return false if incompatible network changes are detected
   */
  public boolean validateChanges(List<CodeChange> changes);

}
