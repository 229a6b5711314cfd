package oracle.xquery.mapper.core.ui.mapper.model.functionstree;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

import oracle.xml.xquery.util.Pair;
import oracle.xquery.mapper.core.mapper.hierarchical.IMappingsContainerModel;
import oracle.xquery.mapper.core.mapper.network.ILink;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.IPort;
import oracle.xquery.mapper.core.mapper.network.impl.NetworkFactory;

/**
 * The model that opens a container for nested function calls/transformations.
 */
public class FunctionsContainerModel 
  implements IMappingsContainerModel
{
 
  /**
   * Ctor.
   * 
   * @param tree The TransformationsTree that is the root of this model.
   * @param returnNode The owner of the containers return port.
   * @param returnTreePath The containers label TreePath.
   * @param anySourceTreePath Container of the TreePath to a node closest to the source data.
   * In the GUI FM this is where the source would start in the boxey container. Used to designate
   * that any transformation in this container comes from this source.
   */
  public FunctionsContainerModel(
    TransformationsTree tree,
    INwNode returnNode, 
    TreePath returnTreePath, 
    TreePath anySourceTreePath)
  {
    m_tree = tree;
    m_returnNode = returnNode;
    m_returnTreePath = returnTreePath;
    m_anySourceTreePath = anySourceTreePath;
    // Mappings are derived from the tree once, here, so the tree's nodes must already have their
    // children.
    initInternalMappings();
  }
  
  /**
   * Returns the TransformationsTree.
   * @return The TransformationsTree.
   */
  public TransformationsTree getTransformationTree()
  {
    return m_tree;
  }

  /**
   * Returns this container's return node.
   * @return The return node.
   */
  public INwNode getReturnNode()
  {
    return m_returnNode;
  }  
  
  /**
   * Returns the return node's tree path.
   * @return The return node's tree path.
   */
  public TreePath getReturnTreePath()
  {
    return m_returnTreePath;    
  }  
  
  /**
   * Returns the function call -> transformation mappings.
   * 
   * @return The mappings Map with mapping model as key, source-destination Pair as value.
   */
  public Map<ILink, Pair<INwNode,INwNode>> getMappings()
  {
    // A read-only view over the live map. Mappings added later are visible through it.
    return Collections.unmodifiableMap(m_containedMappings);
  }
  
  /**
   * Adds a source-destination pair.
   * 
   * @param key Link model representing the mapping.
   * @param value Source-destination model pair.
   */
  public void addMapping(
    ILink key, 
    Pair<INwNode,INwNode> value)
  {
    // Keyed by link, so adding the same link again replaces its pair.
    m_containedMappings.put(key, value);
  }  
  
  /**
   * Simple setter. Intended for internal usage only.
   */
  public void setCollapsed(boolean val)
  {
    m_isCollapsed = val;
  }
  
  /**
   * Simple getter.
   */
  public boolean getCollapsed()
  {
    return m_isCollapsed;
  }
  
  private void initInternalMappings()
  {
    ITransformationNodeModel root = m_tree.getRootNode();
    recurseForMapping(root);
  }
  
  private void recurseForMapping(ITransformationNodeModel root)
  {
    List<ITransformationNodeModel> children = root.getChildren();
   
    if (children.isEmpty()) 
      return;
    
    for (ITransformationNodeModel child : children)
    {
      // Assumes every non-root node is a FunctionNodeModel, which holds for trees built by that
      // class. The root itself may be any ITransformationNodeModel.
      FunctionNodeModel fnTxModel = (FunctionNodeModel) child;
      // One link per parent-child edge. The pair records child call to parent call, while the
      // ports attach the child call as source and the parent's argument it was found under as
      // sink.
      createLink(fnTxModel.getTransform(),
                 root.getTransform(), 
                 fnTxModel.getTransform(),
                 fnTxModel.getArgumentBinding());        
      recurseForMapping(child);
    }
  }
  
  private void createLink(INwNode srcNodeModel, INwNode dstNodeModel, INwNode srcNode, INwNode dstNode)
  {
    final ILink link = NetworkFactory.createLink(ILink.Style.TRANSFORM_SUBJECT);    
    // Sink ports are anchored at the container's return path and source ports at the any-source
    // path, whatever the node's depth.
    final IPort dstPort = NetworkFactory.createSinkPort(this, dstNode, link, m_returnTreePath);
    final IPort srcPort = NetworkFactory.createSourcePort(this, srcNode, link, m_anySourceTreePath);
    link.setSourcePort(srcPort);
    link.setDestinationPort(dstPort);
    addMapping(link, new Pair<INwNode,INwNode>(srcNodeModel, dstNodeModel));
  }
  
  private Map<ILink, Pair<INwNode,INwNode>> m_containedMappings = new HashMap<ILink, Pair<INwNode,INwNode>>();  
  private TransformationsTree m_tree;
  private INwNode m_returnNode;
  private TreePath m_returnTreePath;  
  private TreePath m_anySourceTreePath;
  private boolean m_isCollapsed = true;  
}
