package oracle.xquery.mapper.core.mapper.network.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreePath;

import oracle.ide.Context;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.IXQFunctionNetwork;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EnclosedExpressionNode;
import oracle.xquery.mapper.core.mapper.type.IPlaceHolderTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.util.TreeNodeUtil;
import oracle.xquery.mapper.core.mapper.type.util.TypeNodeUtil;
import oracle.xquery.mapper.core.mapper.type.util.TypeUtil;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.elements.IXQueryFunctionDefinition;
import oracle.xquery.mapper.core.ui.mapper.util.TreeNodeUtils;

/**
 * Network over one XQuery function definition. Its input variables are the local names of the
 * function's parameters.
 */
public class XQFunctionNetwork extends Network
                            implements IXQFunctionNetwork
{

  private IXQueryFunctionDefinition m_fnDefn;


  protected XQFunctionNetwork(IXQueryFunctionDefinition fnDefn,
                              Context ideContext)
  {
    // The parameter names are computed by a static helper from the argument, because m_fnDefn can
    // be set only after super returns.
    super(fnDefn, getInputVariableNames(fnDefn), ideContext);
    m_fnDefn = fnDefn;
  }


  @Override
  public IXQueryFunctionDefinition getXQFunctionDefinition()
  {
    return m_fnDefn;
  }

  @Override
  public INetworkEditor getEditor()
  {
    // The editor is created on first request and the same instance is returned afterwards.
    if ( m_editor == null)
    {
      m_editor = new XQNetworkEditor(this, ideContext);
    }
    return m_editor;
  }

  
  @Override
  public boolean isValid()
  {
    // Valid only when a definition exists, its function declaration is valid and the network's own
    // flag is set. The null check comes first, so the chained calls are never made on null.
    return m_fnDefn != null
          && m_fnDefn.getFunction().getFunctionDecl().isValid()
          && m_isValid;
  }


  /**
   * @param fnDefn the function definition
   * @return the local names of the function's parameters
   */
  private static List<String> getInputVariableNames(IXQueryFunctionDefinition fnDefn)
  {
    List<String> varNames = new ArrayList<String>();
    List<INamedType> params = fnDefn.getFunction().getFunctionDecl().getParameters();
    // A null or empty parameter list yields an empty list, never null.
    if ( params != null && !params.isEmpty())
    {
      for (INamedType param: params)
      {
        // Only the local part of each parameter name is kept, so parameters differing only in
        // namespace give equal names.
        varNames.add(param.getName().getLocalPart());
      }
    }
    return varNames;
  }


  /**
   * The first path component must equal the root's tree type. The remaining steps are matched
   * exactly, not by similarity. Returns null for a null path or a root mismatch.
   */
  public AbstractNwNode findNodeForTreePath(TreePath path)
  {
    // if tree path finds a node, the return value will be this node; otherwise null.
    if ( path != null )
    {
      Object firstItem = path.getPathComponent(0);
      if (firstItem instanceof ITreeTypeNode)
      {
        ITreeTypeNode rootPathItem = (ITreeTypeNode) firstItem;
        AbstractNwNode rootNode = getRoot();
        if (rootNode.getTreeType().equals(rootPathItem))
        {
          // The root step is removed because the static overload begins matching at the root's
          // children.
          TreePath restPath = TreeNodeUtil.cutFirstItem(path);
          return XQFunctionNetwork.findNodeForTreePath(rootNode, restPath, false);
        }
      }
    }
    return null;
  }


  /**
   * Find a node within a network specified by the root node passed as first
   * argument. The second argument specified the path to the node to find.
   *
   *
   * @param root The root node of the network fragment in which the node should
   *             be found.
   * @param path The path to the node in the network fragment as string of
   *             ITreeTypeNode objects.
   * @param lookForSimilar If this flag is true then look for similar nodes.
   * @return the sought node or null if there is no such node in network.
   */
  public static AbstractNwNode findNodeForTreePath(AbstractNwNode root,
                                                   TreePath path,
                                                   boolean lookForSimilar)
  {
    if ( root == null || path == null)
    {
      return null;
    }
    // Each path step descends one level from the current parent. An empty path returns root
    // itself.
    AbstractNwNode parent = root;
    
    // search in each network fragment
    for ( int index = 0; index < path.getPathCount(); index++)
    {
      Object stepObj = path.getPathComponent( index );
      if (!(stepObj instanceof IXQTreeTypeNode))
      {
        return null;
      }
      IXQTreeTypeNode soughtChild = (IXQTreeTypeNode) stepObj;
      assert soughtChild != null;
      
      List<AbstractNwNode> children = null;
      // Placeholder steps are matched among value children rather than visible children.
      // Attributes and elements use different visitor flags. A placeholder that is neither ends
      // the search with null.
      if ( soughtChild instanceof IPlaceHolderTreeTypeNode )
      {
        GetValueChildrenVisitor vis = new GetValueChildrenVisitor();
        if (soughtChild.isAttribute())
        {
          children = vis.findValueChildrenOf(parent, true, true, false);
        }
        else if ( soughtChild.isElement())
        {
          children = vis.findValueChildrenOf(parent, false, false, true);
        }
        else
        {
          return null;
        }
      }
      else
      {
        GetVisibleChildrenVisitor vis = new GetVisibleChildrenVisitor();
        children = vis.findVisibleChildrenOf(parent);
      }
      boolean isChildStepFound = false;
      // The first matching child wins. Later children with an equal type are never reached.
      for ( AbstractNwNode child : children)
      {
        if ( lookForSimilar)
        {
          if ( TreeNodeUtils.areSimilar(soughtChild, child.getTreeType()))
          {
            isChildStepFound = true;
            parent = child;
            break;
          }
        }
        else
        {
          if ( soughtChild.equals(child.getTreeType()))
          {
            isChildStepFound = true;
            parent = child;
            break;
          }
        }
      }
      // The search fails at the first step that has no matching child.
      if ( !isChildStepFound)
      {
        return null;
      }
    }
    // parent node now is the node that we were looking for
    return parent;
  }

  /**
   * Compares the child's tree type itself, whereas findChild compares its target type.
   */
  public static AbstractNwNode findChildBySchemaType(AbstractNwNode parent,
                                             ITreeTypeNode soughtChildSchemaType)
  {
    if ( parent == null || soughtChildSchemaType == null)
    {
      return null;
    }
    GetVisibleChildrenVisitor vis = new GetVisibleChildrenVisitor();
    List<AbstractNwNode> children = vis.findVisibleChildrenOf(parent);
    for ( AbstractNwNode child : children)
    {
      if ( soughtChildSchemaType.equals(child.getTreeType()))
      {
        return child;
      }
    }
    return null;
  }

  
  /**
   * Returns a list of the visible children of the given parent.
   * @param parent The node for which children must be found.
   * @return the list of visible children of the given parent, or an empty
   *         list if the parent is null.
   */
  public static List<AbstractNwNode> getVisibleChildren(AbstractNwNode parent)
  {
    if ( parent == null)
    {
      return Collections.emptyList();
    }
    GetVisibleChildrenVisitor vis = new GetVisibleChildrenVisitor();
    return vis.findVisibleChildrenOf(parent);
  }

  
  public static INwNode findChild(AbstractNwNode parent,
                                             ITreeTypeNode soughtChild)
  {
    if ( parent == null || soughtChild == null)
    {
      return null;
    }
    GetVisibleChildrenVisitor vis = new GetVisibleChildrenVisitor();
    List<AbstractNwNode> children = vis.findVisibleChildrenOf(parent);
    for ( AbstractNwNode child : children)
    {
      // Matches against the target type of the child's tree type, not the tree type.
      if ( soughtChild.equals(child.getTreeType().getTargetType()))
      {
        return child;
      }
    }
    return null;
  }

  /**
   * Returns the node from the given children nodes that corresponds to the
   * given tree type node or null, if not found.
   *
   * @param children the nodes to search
   * @param soughtChild the tree type node to match against the children's target types
   * @return the matching node or null
   */
  public static AbstractNwNode findChild(List<AbstractNwNode> children, IXQTreeTypeNode soughtChild)
  {
    if ( children == null || soughtChild == null)
    {
      return null;
    }
    for ( AbstractNwNode child : children)
    {
      if ( soughtChild.equals(child.getTreeType().getTargetType()))
      {
        return child;
      }
    }
    return null;
  }

  
  public static boolean hasVisibleChildren(AbstractNwNode parent)
  {
    if ( parent == null)
    {
      return false;
    }
    GetVisibleChildrenVisitor vis = new GetVisibleChildrenVisitor();
    List<AbstractNwNode> children = vis.findVisibleChildrenOf(parent);
    return !children.isEmpty();
  }
  

  /**
   * Delete a given node and all of its children.
   * @param nodeToDelete the node to delete
   * @return list of code changes to reflect the change in the function definition.
   */
  public static List<CodeChange> delete(AbstractNwNode nodeToDelete)
  {
    return delete(nodeToDelete, true);
  }

  
  /**
   * @param nodeToDelete the node to delete
   * @param forceDeletion passed to the delete scenario visitor
   * @return list of code changes to reflect the change in the function definition.
   */
  public static List<CodeChange> delete(AbstractNwNode nodeToDelete, boolean forceDeletion)
  {
    // The parent is read before any edit so that PARENT_SHOULD_BE_DELETED can recurse on it.
    AbstractNwNode parentNode = nodeToDelete.getParent();

    // get a scenario how the node should be deleted
    DeleteScenarioVisitor dsv = new DeleteScenarioVisitor();
    DeleteScenarioVisitor.DeleteScenario delScenario = dsv.getScenario(nodeToDelete, forceDeletion);

    switch (delScenario)
    {
      case CHILD_SHOULD_BE_SIMPLY_DELETED:
        return nodeToDelete.getEditor().replace(null);

      case CHILD_SHOULD_BE_DELETED_FROM_PARENT:
        return parentNode.getEditor().cutChild(nodeToDelete);

      case CHILD_SHOULD_BE_REPLACED_WITH_STUB: {
        IXQTreeTypeNode treeTypeNode = nodeToDelete.getTreeType();
        oracle.xml.xquery.xdbc.Context xdbcCtxt = nodeToDelete.getContext();
        String stub = TypeUtil.createStubValueForType(treeTypeNode, true, xdbcCtxt);
        return nodeToDelete.getEditor().replace(stub);
      }

      case CHILD_SHOULD_BE_REPLACED_WITH_STANDARD_STUB: {
        oracle.xml.xquery.xdbc.Context xdbcCtxt = nodeToDelete.getContext();
        String stub = AbstractFunctionCall.fnErrStubText(xdbcCtxt);
        return nodeToDelete.getEditor().replace(stub);
      }

      case PARENT_SHOULD_BE_DELETED:
        // Recursion uses forceDeletion false, so the visitor decides again for each ancestor. It
        // climbs until some other scenario applies.
        return delete(parentNode, false);

      default:
        break;
    }
    // Unhandled scenarios produce no code changes.
    return Collections.emptyList();
  }


  /**
   * Given the root node of a network and a new XDK type, set the given type
   * as target type for the types of the root's visible children and
   * recursively for all next nodes.
   *
   * @param rootNwNode the root node of the network
   * @param target
   * @param showDiff
   */
  public static void setTargetRecursive4Diff(AbstractNwNode rootNwNode, IXQTreeTypeNode target, boolean showDiff)
  {
    // Precondition: rootNwNode must be a network root with no parent.
    assert(rootNwNode.getParent()==null);

    GetVisibleChildrenVisitor vis = new GetVisibleChildrenVisitor();
    List<AbstractNwNode> children = vis.findVisibleChildrenOf(rootNwNode);

    for (AbstractNwNode rootChild : children)
    {
      IXQTreeTypeNode typeNode = rootChild.getTreeType();
      // The target type and attribute schema types are set for each visible child of the root
      // only. Deeper propagation is left to the calls themselves.
      typeNode.setTargetRecurse4Diff(target, showDiff, rootNwNode.getContext());
      TypeNodeUtil.setAttributesSchemaType(rootChild, target, showDiff, rootNwNode.getContext());
    }
  }


  /**
   * Returns the nodes from the network root down to nwNode, root first. A null node gives an empty
   * list.
   */
  public static List<AbstractNwNode> getNwPath(AbstractNwNode nwNode)
  {
    ArrayList<AbstractNwNode> nwPath = new ArrayList<AbstractNwNode>();

    AbstractNwNode currNode = nwNode;
    while (currNode != null)
    {
      nwPath.add(currNode);
      currNode = currNode.getParent();
    }
    return CommonUtils.invertList(nwPath);
  }


  public static List<IXQTreeTypeNode> convertToTreePath(List<AbstractNwNode> nwPath)
  {
    // nwPath must be non-empty and start at the root; get(0) throws on an empty list.
    AbstractNwNode rootNwNode = nwPath.get(0);

    assert(rootNwNode instanceof EnclosedExpressionNode);
    assert(rootNwNode.getParent()==null);

    ArrayList<IXQTreeTypeNode> treePath = new ArrayList<IXQTreeTypeNode>();

    IXQTreeTypeNode rootTreeTypeNode = rootNwNode.getTreeType();
    // The root's tree type is always the first entry.
    treePath.add(rootNwNode.getTreeType());

    IXQTreeTypeNode prevTreeTypeNode = rootTreeTypeNode;
    for (int ind = 1; ind < nwPath.size(); ++ind)
    {
      AbstractNwNode currNode = nwPath.get(ind);
      IXQTreeTypeNode currTreeTypeNode = currNode.getTreeType();
      // Nodes whose tree type is not a child of the last kept type are skipped. The result can
      // therefore be shorter than nwPath, e.g. 4 network nodes may give 3 tree types.
      if (prevTreeTypeNode.getChildren().contains(currTreeTypeNode))
      {
        treePath.add(currTreeTypeNode);
        prevTreeTypeNode = currTreeTypeNode;
      }
    }

    return treePath;
  }
}
