package oracle.xquery.mapper.core.mapper.network.locations;

import javax.swing.tree.TreePath;

import oracle.xquery.mapper.core.mapper.network.nodes.ReferableNode;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.impl.XQTreeTypeNode;

/**
 * 
 *         This class represents a location of a node in a source tree.
 *         A node can be connected to a given node in source network.
 *         In that case XDK schema type node inside the schema tree must
 *         be reachable in the network only throw places holders and a
 *         network path connecting the node with a source network between
 *         them. Otherwise (if there are no place holders on a path), the
 *         source route can be specified by the XDK schema type.  
 */
public class SourceTreeLocation 
{
  //  source root node if node is attached to schema tree then the root node points to a main source in a network
  private ReferableNode mRootNode;
  private XdkSchemaTypeLocation mSubTypeLocation; // route to a ready schema type node. if root node is source, then the schema type node must be reachable in schema tree from the root
  
  /**
   * 
   * @param rootNode network node representing the root of a source location
   * @param treePath a path in source tree whose last component is the location's schema type node
   */
  public SourceTreeLocation(ReferableNode rootNode, TreePath treePath)
  {
    mRootNode = rootNode;
    // Only the last component of treePath is used. The sub-location is rebuilt from that node's
    // parent chain.
    Object lastPathComp = treePath.getLastPathComponent();
    assert(lastPathComp instanceof XQTreeTypeNode);
    mSubTypeLocation = new XdkSchemaTypeLocation((XQTreeTypeNode)lastPathComp);
  }
  
  /**
   * @param rootNode network node representing node in source network
   * @param subTypeLocation schema type location in source tree. Please, note that the source tree must be attached to the network only via just created place holders; otherwise
   *                        the source location must be represented by XdkTypeNode.
   */
  public SourceTreeLocation(ReferableNode rootNode, XdkSchemaTypeLocation subTypeLocation)
  {
    mRootNode = rootNode;
    mSubTypeLocation = subTypeLocation;
  }
  
  /**
   * @param typeLocation type location in source tree
   */
  public SourceTreeLocation(XdkSchemaTypeLocation typeLocation)
  {
    // This constructor leaves the root node null, so getSourceSchemaType then requires a non-empty
    // type location.
    mSubTypeLocation = typeLocation;
  }

  
  /**
   * @return the mRootNode
   */
  public ReferableNode getLocationRoot()
  {
    return mRootNode;
  }

  /**
   * @return the mSubTypeLocation
   */
  public XdkSchemaTypeLocation getSubTypeLocation()
  {
    return mSubTypeLocation;
  }

  
  /**
   * @return the schema type that is used as a source for this function parameter.
   */
  public XQTreeTypeNode getSourceSchemaType()
  {
    // With no sub-location, the root node's own tree type is the source. mRootNode must be set in
    // that case.
    if ( mSubTypeLocation == null || mSubTypeLocation.isEmpty())
    {
      ITreeTypeNode rootType = mRootNode.getTreeType();
      assert(rootType instanceof XQTreeTypeNode);
      return (XQTreeTypeNode) rootType;
    }
    else
    {
      return mSubTypeLocation.getLastNode();
    }
  }
  
  
  public boolean hasSubtypeLocation()
  {
    return mSubTypeLocation != null && !mSubTypeLocation.isEmpty();
  }
}
