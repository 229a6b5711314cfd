package oracle.xquery.mapper.core.mapper.network.locations;

import java.util.List;

import javax.swing.tree.TreePath;

import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.mapper.network.impl.GetVisibleChildrenVisitor;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.impl.PlaceHolderTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.impl.XQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.util.TreeNodeUtil;

/**
 * 
 * A class encapsulate a natural path to a function parameter in a destination tree.
 * A natural path is a path consisting of place holders and/or network nodes.
 * A function param can be directly derived from the path (expression node between place holders if any or the last node on the path). It is possible that place holders do
 * not exist on the path then the function param is just the last network node on the path.
 * Please, note that certain task like deleting a function from a network would require to modify (cut) the path, but it is done outside of this class.
 *  
 */
  
public class TargetTreeLocation 
{
  //  target root node if node is attached to a target tree then the root node points to a main target in a network
  private AbstractNwNode mTargetNwNode;
  private NetworkLocation mSubTypeLocation; // route to a ready instance of function. if root node is destination network root, then this stuff will have all nodes on a path
  private XdkSchemaTypeLocation mPlaceHolderLocation;
  
  /**
   * 
   * @param rootNode network node representing the root of a target location
   * @param treePath a path in target tree from root of the target tree to the node being target for a function call on destination 
   */
  public TargetTreeLocation(AbstractNwNode rootNode, TreePath treePath)
  {
    // Each step is matched against the visible children of the current network node until the
    // first placeholder. Step 0 is matched among rootNode's children, not against rootNode itself.
    assert(rootNode != null);
    Object lastPathComp = treePath.getLastPathComponent();
    assert(lastPathComp instanceof XQTreeTypeNode);
    
    AbstractNwNode parent = rootNode;
    for ( int index = 0; index < treePath.getPathCount(); index++)
    {
      Object stepObj = treePath.getPathComponent( index );
      if (!(stepObj instanceof ITreeTypeNode))
      {
        throw new IllegalStateException("Unexpected object in target tree. It should be instance of a ITreeTypeNode.");
      }
      ITreeTypeNode soughtChild = (ITreeTypeNode) stepObj;
      assert soughtChild != null;
      
      if ( soughtChild instanceof PlaceHolderTreeTypeNode )
      {
        // At the first placeholder the path is cut and recorded as the placeholder location. Later
        // steps are not matched against network nodes.
        TreePath placeHolderTreePath = TreeNodeUtil.cutFirstItems(treePath, index);
        mPlaceHolderLocation = new XdkSchemaTypeLocation(placeHolderTreePath);
        break;
      }
      else
      {
        GetVisibleChildrenVisitor vis = new GetVisibleChildrenVisitor();
        List<AbstractNwNode> children = vis.findVisibleChildrenOf(parent);
        boolean isChildStepFound = false;
        for ( AbstractNwNode child : children)
        {
          if ( soughtChild.equals(child.getTreeType()))
          {
            isChildStepFound = true;
            parent = child;
            break;
          }
        }
        if ( !isChildStepFound)
        {
          // Unlike the static lookup in XQFunctionNetwork, a missing step throws here instead of
          // returning null.
          throw new IllegalStateException("Impossible to construct Destination Location.");
        }
      }
    }
    // The target is the last matched network node before any placeholder. It is rootNode itself
    // when the first step is a placeholder.
    mTargetNwNode = parent;
  }

  public TargetTreeLocation(NetworkLocation typeLocation)
  {
    mTargetNwNode = typeLocation.getLastNode();
    // No placeholder location is recorded for a location built this way.
    mSubTypeLocation = typeLocation;
  }


  /**
   * @return the mTargetNwNode
   */
  public AbstractNwNode getTargetNwNode()
  {
    return mTargetNwNode;
  }

  /**
   * @return the mPlaceHolderLocation
   */
  public XdkSchemaTypeLocation getPlaceHolders()
  {
    return mPlaceHolderLocation;
  }
  

  /**
   * @return the mSubTypeLocation
   */
  public synchronized NetworkLocation getAbsoluteLocation()
  {
    // Built lazily from the target node's parent chain. The method is synchronized so that
    // concurrent callers get the same instance.
    if ( mSubTypeLocation == null)
    {
      mSubTypeLocation = new NetworkLocation(mTargetNwNode);
    }
    return mSubTypeLocation;
  }
  
  
  /**
   * @return true if there is a list of place holders on a way to target network edge point 
   */
  public boolean hasPlaceHolders()
  {
    return mPlaceHolderLocation != null && !mPlaceHolderLocation.isEmpty();
  }

  
  /**
   * @return xdbc context associated with location
   */
  public Context getXdbcCtxt()
  {
    // Null when no target node is set.
    if ( mTargetNwNode != null)
    {
      return mTargetNwNode.getContext();
    }
    return null;
  }
  
}
