package oracle.xquery.mapper.core.ui.mapper.model.functionstree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.ITransformingNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ObscuredFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.TransformingFunctionCall;

/**
 * A function call model that implements ITransformationNodeModel so
 * it can work with the TransformationsTree model. It wraps a
 * TransformingFunctionCall.
 */
public class FunctionNodeModel
  implements ITransformationNodeModel
{
  
  /**
   * Ctor.
   * 
   * @param fn A TransformingFunctionCall.
   */
  public FunctionNodeModel(
    TransformingFunctionCall fn) 
  {
    m_fn = fn;
    // Builds the whole subtree eagerly. Each child found is itself a FunctionNodeModel whose
    // constructor collects its own nested calls, so constructing the root yields the complete
    // tree.
    initNode();
  }
  
  /**
   * Returns the wrapped TransformingFunctionCall.
   * 
   * @return The wrapped TransformingFunctionCall.
   */
  public ITransformingNode getTransform()
  {
    return m_fn;
  }
 
  /**
   * Sets the parent node. The method is intended for internal use only.
   * 
   * @param node 
   */
  public void setParent(
    ITransformationNodeModel node)
  {
    m_parent = node;
  }
  
  /**
   * Returns the parent node.
   * 
   * @return The parent node.
   */
  public ITransformationNodeModel getParent()
  {
    return m_parent;
  }
  
  /**
   * Adds a child node.
   * 
   * @param child The child node.
   */
  public void addChild(
    ITransformationNodeModel child)
  {
    // The list is created on the first add. Until then getChildren reports an empty list.
    if (m_children == null)
      m_children = new ArrayList<ITransformationNodeModel>();
    
    m_children.add(child);   
  }
  
  /**
   * Returns a readonly list of children.
   * 
   * @return a readonly list of children.
   */
  @SuppressWarnings("unchecked")
  public List<ITransformationNodeModel> getChildren()
  {
    // Never returns null. Callers get a view of the live list, so later addChild calls show
    // through it.
    return m_children == null
      ? Collections.EMPTY_LIST
      : Collections.unmodifiableList(m_children);
  }
  
  /**
   * Checks whether the node is a leaf.
   * 
   * @return true if the node is a leaf one.
   */
  public boolean isLeaf()
  {
    return getChildren() == null || getChildren().isEmpty();
  }
  
  /**
   * Sets the level. The method is intended for internal use only.
   * 
   * @param level 
   */
  public void setLevel(
    int level)
  {
    m_level = level;
  }
  
  /**
   * Returns the level.
   * 
   * @return The level.
   */
  public int getLevel()
  {
    return m_level;
  }
  
  /**
   * Sets the span. The method is intended for internal use only.
   * 
   * @param span
   */
  public void setSpan(
    int span)
  {
    m_span = span;
  }
  
  /**
   * Returns the span.
   * 
   * @return The span.
   */
  public int getSpan()
  {
    return m_span;
  }
  
  /**
   * Sets the offset. The method is intended for internal use only.
   * 
   * @param offset
   */
  public void setOffset(
    int offset)
  {
    m_offset = offset;
  }
  
  /**
   * Returns the offset.
   * 
   * @return The offset.
   */
  public int getOffset()
  {
    return m_offset;
  }
  
  /**
   * Sets the position. The method is intended for internal use only.
   * 
   * @param position
   */
  public void setPosition(
    int position)
  {
    m_position = position;
  }
  
  /**
   * Returns the position.
   * 
   * @return The position.
   */
  public int getPosition()
  {
    return m_position;
  }
  
  /**
   * Sets the node x position. The method is intended for internal use only.
   * 
   * @param x
   */
  public void setNodeX(int x)
  {
    m_nodeX = x;
  }
  
  /**
   * Returns the node x position.
   * 
   * @return The node x position.
   */
  public int getNodeX()
  {
    return m_nodeX;
  }
  
  /**
   * Sets the node y position. The method is intended for internal use only.
   * 
   * @param y
   */
  public void setNodeY(
    int y)
  {
    m_nodeY = y;
  }
  
  /**
   * Returns the node y position.
   * 
   * @return The node y position.
   */
  public int getNodeY()
  {
    return m_nodeY;
  }
  
  /**
   * Returns the argument node of the parent function call under which
   * this TransformingFunctionCall was found.
   * 
   * @return The ArgumentNode to which this is bound.
   */
  public AbstractFunctionCall.ArgumentNode getArgumentBinding()
  {
    return m_argNode;
  }
  
  /**
   * Sets the argument node to which this is bound.
   * @param argNode
   */
  public void setArgumentNodeBinding(AbstractFunctionCall.ArgumentNode argNode)
  {
    m_argNode = argNode;
  }
  
  /**
   * Equality depends only on the wrapped call. Parent, binding and layout values are ignored.
   */
  public boolean equals(Object o)
  {
    if (o instanceof FunctionNodeModel) 
    {
      final FunctionNodeModel other = (FunctionNodeModel) o;
      return m_fn.equals(other.m_fn);
    }    
    return false;    
  }
  
  private void initNode()
  {
    List<AbstractFunctionCall.ArgumentNode> args = m_fn.getArgumentNodes();
    for (AbstractFunctionCall.ArgumentNode arg : args)
    {
      // The argument is both the binding and the start of the walk, so every call found anywhere
      // beneath it records that same argument.
      traverseDescendants(arg, arg, this);
    }   
  }
  
  private void traverseDescendants(
    AbstractFunctionCall.ArgumentNode originalNode,
    INwNode currNode, 
    ITransformationNodeModel parent)
  {    
    // Function calls expose their inputs through argument nodes, not through getChildren.
    final List<? extends INwNode> children = 
      currNode.getNodeType() == INwNode.NodeType.FUNCTION_CALL 
        ? ((AbstractFunctionCall) currNode).getArgumentNodes()
        : currNode.getChildren();

    for (INwNode node : children)
    {
      if (node instanceof AbstractFunctionCall)
      {
        final AbstractFunctionCall afc = (AbstractFunctionCall) node;
        // Stub calls are dropped together with everything beneath them.
        if (afc.isStub())
        {
          continue;
        }
      }
      
      // A transforming call becomes a child and the walk stops here, because its own constructor
      // collects the calls nested inside it. Obscured calls are not made children but are walked
      // through like any other node.
      if (node instanceof TransformingFunctionCall && !(node instanceof ObscuredFunctionCall))
      {
        final ITransformationNodeModel txNode = new FunctionNodeModel((TransformingFunctionCall) node);
        txNode.setParent(parent);
        ((FunctionNodeModel) txNode).setArgumentNodeBinding(originalNode);
        addChild(txNode);
        continue;
      }
      
      // Other nodes are transparent. Calls found below them attach to the same parent and keep the
      // original argument binding.
      traverseDescendants(originalNode, node, parent);
    }
  }
  
  public String toString()
  {
    return super.toString() + "; Function: " + m_fn.getName();
  }
  
  private int m_span;
  private int m_level;
  private int m_offset;
  private int m_nodeX;
  private int m_nodeY;
  private int m_position;
  
  private List<ITransformationNodeModel> m_children;
  private ITransformationNodeModel m_parent;
  private AbstractFunctionCall.ArgumentNode m_argNode;  
  private TransformingFunctionCall m_fn;
}
