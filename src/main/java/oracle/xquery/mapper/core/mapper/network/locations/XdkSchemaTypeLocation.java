package oracle.xquery.mapper.core.mapper.network.locations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreePath;

import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.impl.PlaceHolderTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.impl.XQTreeTypeNode;

/**
 * This class is used to abstract a location of a node within a XDK type tree
 * It incorporates a list of nodes all way up from root node in the tree to the
 * node being represented by this abstraction.
 * 
 */
public class XdkSchemaTypeLocation 
{
  private ArrayList<XQTreeTypeNode> mLocation = new ArrayList<XQTreeTypeNode>();
    
  /**
   * 
   * @param node A node that represent the location for this abstraction
   */
  public XdkSchemaTypeLocation(XQTreeTypeNode node)
  {
    ArrayList<XQTreeTypeNode> nodesList = new ArrayList<XQTreeTypeNode>();
    // Follows parent links up to the tree root, so every ancestor must be an XQTreeTypeNode. A
    // null node gives an empty location.
    while ( node != null)
    {
      nodesList.add( node );
      ITreeTypeNode parent = node.getParent();
      assert(parent == null || parent instanceof XQTreeTypeNode);
      node = (XQTreeTypeNode) parent;
    }
    mLocation = CommonUtils.invertList(nodesList);
  }

  public XdkSchemaTypeLocation(TreePath placeHolderPath)
  {
    ArrayList<XQTreeTypeNode> nodesList = new ArrayList<XQTreeTypeNode>();
    // Each component must be a placeholder, and its target type is stored instead of the
    // placeholder. The loop ends when getParentPath returns null after the first component.
    while (placeHolderPath != null)
    {
      Object pathItem = placeHolderPath.getLastPathComponent();
      assert(pathItem instanceof PlaceHolderTreeTypeNode);
      IXQTreeTypeNode xdkTypeNode = ((PlaceHolderTreeTypeNode)pathItem).getTargetType();
      assert(xdkTypeNode instanceof XQTreeTypeNode);
      nodesList.add( (XQTreeTypeNode)xdkTypeNode );
      placeHolderPath = placeHolderPath.getParentPath();
    }
    mLocation = CommonUtils.invertList(nodesList);
  }

  /**
   * @return root node of this location
   */
  public XQTreeTypeNode getRoot()
  {
    // Throws on an empty location; check isEmpty first.
    return mLocation.get(0);
  }
  
  /**
   * @return the last node of this location 
   */
  public XQTreeTypeNode getLastNode()
  {
    return mLocation.get( mLocation.size() - 1 );
  }
  
  /**
   * @return path to a node from the root of the tree
   */
  public List<XQTreeTypeNode> getLocationPath()
  {
    return Collections.unmodifiableList( mLocation );
  }
  

  public boolean isEmpty()
  {
    return mLocation.isEmpty();
  }
  
  public int size()
  {
    return mLocation.size();
  }
}
