package oracle.xquery.mapper.core.ui.mapper.model.functionstree;

import java.util.List;

import oracle.xquery.mapper.core.mapper.network.nodes.ITransformingNode;

/**
 * A node in the layout tree. TransformationsTree fills in the layout values: the level is the
 * distance from the root, the span is the number of rows the node and its subtree take, the offset
 * is the row distance from the parent's position, and the position is the parent's position plus
 * the offset. For example, a parent at position 3 with two leaf children gives them offsets -1 and
 * 1, placing them at rows 2 and 4.
 */
public interface ITransformationNodeModel
{
  /**
   * Retrieves the TransformingFunctionCall that is wrapped.
   * 
   * @return A TransformingNode.
   */
  public ITransformingNode getTransform();
  
  /**
   * Assigns the parent to this. Internal use only, not intended for external use.
   * 
   * @param node The parent.
   */
  public void setParent(ITransformationNodeModel node);
  
  /**
   * Returns the parent.
   * 
   * @return The parent.
   */
  public ITransformationNodeModel getParent();
  
  /**
   * Adds a child node.
   * 
   * @param child The child.
   */
  public void addChild(ITransformationNodeModel child);
  
  /**
   * Returns the children as a readonly list.
   * 
   * @return A readonly list of children.
   */
  public List<ITransformationNodeModel> getChildren();
  
  /**
   * Checks whether this node is a leaf.
   * 
   * @return true if the node is a leaf.
   */
  public boolean isLeaf();
  
  /**
   * Assigns this node's level. Internal use only, not intended for external use.
   * 
   * @param level
   */
  public void setLevel(int level);
  
  /**
   * Returns this node's level. The level is 0-based, meaning the root is on level 0.
   * 
   * @return The level.
   */
  public int getLevel();
  
  /**
   * Assigns this node's span. Internal use only, not intended for external use.
   * 
   * @param span
   */
  public void setSpan(int span);
  
  /**
   * Returns this node's span, i.e. the number of rows it occupies.
   * 
   * @return The span.
   */
  public int getSpan();
  
  /**
   * Assigns this node's offset. Internal use only, not intended for external use.
   * 
   * @param offset
   */
  public void setOffset(int offset);
  
  /**
   * Returns this node's offset. 
   * 
   * @return The offset.
   */
  public int getOffset();
    
  /**
   * Assigns this node's position. Internal use only, not intended for external use.
   * 
   * @param pos
   */
  public void setPosition(int pos);
  
  /**
   * Returns this node's position. 
   * The position is 1-based; the root is placed in the middle of its span.
   * Any other node's position is calculated from its parent's position
   * and its own offset.
   * 
   * @return The position.
   */
  public int getPosition();
  
  
  /**
   * Assigns this node's x position. Internal use only, not intended for external use.
   * 
   * @param x
   */
  public void setNodeX(int x);
  
  /**
   * Returns this nodes x position. 
   * 
   * @return The x position.
   */
  public int getNodeX();
  
  /**
   * Assigns this node's y position. Internal use only, not intended for external use.
   * 
   * @param y
   */
  public void setNodeY(int y);
  
  /**
   * Returns this node's y position. 
   * 
   * @return The y position.
   */
  public int getNodeY();
}
