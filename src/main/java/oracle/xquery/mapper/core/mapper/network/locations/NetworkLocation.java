package oracle.xquery.mapper.core.mapper.network.locations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;

/**
 * This class is used to abstract a location within a mapping network.
 * It incorporates a list of nodes all way up from root node in the network to the
 * node being represented by this abstraction.
 *
 */
public class NetworkLocation
{
  /**
   * Nodes from the network root down to the represented node, root first.
   */
  private ArrayList<AbstractNwNode> mLocation = new ArrayList<AbstractNwNode>();

  /**
   * 
   * @param node A node that represent the location for this abstraction
   */
  public NetworkLocation(AbstractNwNode node)
  {
    ArrayList<AbstractNwNode> nodesList = new ArrayList<AbstractNwNode>();
    // Walks parent links upward and then reverses the list. A null node leaves the location empty.
    while (node != null)
    {
      nodesList.add(node);
      node = node.getParent();
    }
    mLocation = CommonUtils.invertList(nodesList);
  }

  /**
   * @return root node of this location
   */
  public AbstractNwNode getRoot()
  {
    // Throws on an empty location.
    return mLocation.get(0);
  }

  /**
   * @return the last node of this location
   */
  public AbstractNwNode getLastNode()
  {
    return mLocation.get(mLocation.size() - 1);
  }

  /**
   * @return path to a node from the root of the network
   */
  public List<AbstractNwNode> getLocationPath()
  {
    return Collections.unmodifiableList(mLocation);
  }
}
