package oracle.xquery.mapper.core.ui.mapper.model.functionstree;

import java.util.List;

/**
 * A collection of ITransformationNodeModel nodes organized in a tree form
 * intended for use with some model that uses the tree form to visualise mappings.
 * The model calculates the levels,spans,offsets and positions of its contained nodes.
 * The model does not arrange their actual x view positions, but is used by views to properly do it, and
 * ensures proper tree view connectors.
 */
public class TransformationsTree
{
  
  /**
   * Ctor.
   * 
   * @param root
   */
  public TransformationsTree(
    ITransformationNodeModel root)
  {
    // Order matters. Spans need the depth found by setLevels, and positions need the offsets set
    // while computing spans.
    m_root = root;
    setLevels(m_root);
    calculateSpans(m_root);
    calculatePositions(m_root);
  }
  
  /**
   * Retrieves the root node.
   * 
   * @return The root node.
   */
  public ITransformationNodeModel getRootNode()
  {
    return m_root;
  }
  
  /**
   * Gets this tree depth.
   * 
   * @return The depth.
   */
  public int getDepth()
  {
    return m_depth;
  }
  
  /**
   * Gets this tree width. In fact this is the root node span.
   * 
   * @return The width.
   */
  public int getWidth()
  {
    return m_root.getSpan();
  }

  /**
   * Only leaves are passed to setLevel, which also fills in the levels of all their ancestors. A
   * childless root is treated as a leaf at level 0.
   */
  private void setLevels(ITransformationNodeModel node)
  {
    List list = node.getChildren();
    
    if (list.size() == 0)
      setLevel(node);
      
    for (Object element : list) 
    {
      ITransformationNodeModel child = (ITransformationNodeModel) element;
      if (child.isLeaf()) 
      {
        setLevel(child);
      } else 
      {
        setLevels(child);
      }
    }
  }

  private void setLevel(ITransformationNodeModel node)
  {
    int levels = 0;
    for (ITransformationNodeModel parent = node.getParent(); parent != null; 
         parent = parent.getParent()) 
    {
      levels++;
    }
    node.setLevel(levels);
    // Depth counts nodes on the longest root-to-leaf path, so a lone root gives 1.
    m_depth = Math.max(m_depth, levels + 1);

    for (ITransformationNodeModel parent = node.getParent(); parent != null; 
         parent = parent.getParent()) 
    {
      levels--;
      parent.setLevel(levels);
    }
  }

  private void calculateSpans(ITransformationNodeModel node)
  {
    /* initial root node before everything else */
    if (node.getLevel() == 0 && node.isLeaf())
    {
      node.setSpan(1);
      return;
    }
    
    /* directly enter to non-recursive taking care of maximum span calculation*/
    if (node.getLevel() == m_depth - 2)
    {
      calculateLowestSpan(node);
      return;
    }
    
    /* recursive, from root to the level above lowest */
    int span = 0;

    List list = node.getChildren();
    for (Object element : list)
    {
      ITransformationNodeModel child = (ITransformationNodeModel) element;
      if (child.isLeaf())
      {
        child.setSpan(1);
        span++;
      } else 
      {
        if (child.getLevel() == m_depth - 2) 
        {
          calculateLowestSpan(child);
          span += child.getSpan();
        } else 
        {
          calculateSpans(child);
          span += child.getSpan();
        }
      }
    }
    // A single child shares its parent's row, so the span is not made odd.
    if (list.size() == 1)
    {      
      node.setSpan(span);
      ((ITransformationNodeModel) list.get(0)).setOffset(0);
      return;
    }
    // The span is forced odd so the parent has a middle row. Two leaf children give span 2, raised
    // to 3, with offsets -1 and 1; the usedSpan bump on crossing the middle skips row 0.
    boolean oddSpan = span % 2 != 0;
    span = span % 2 == 0 ? span + 1 : span;
    node.setSpan(span);
    int usedSpan = 0;
    boolean spanIncreased = false;

    for (int i = 0; i < list.size(); i++)
    {
      ITransformationNodeModel child = (ITransformationNodeModel) list.get(i);
      int childSpan = child.getSpan();
      int offset = 0;

      if (usedSpan + childSpan <= span / 2)
      {
        offset = usedSpan + childSpan / 2 - span / 2;
      } else 
      {
        if (!oddSpan && !spanIncreased) 
        {
          spanIncreased = true;
          usedSpan++;
        }
        offset = usedSpan + childSpan / 2 - span / 2;
      }
      child.setOffset(offset);
      usedSpan += childSpan;
    }

  }

  private int calculateLowestSpan(ITransformationNodeModel node)
  {
    List list = node.getChildren();
    int rows = list.size();
    // The same odd-span rule applies to leaf-only children. Four leaves give span 5 and offsets
    // -2, -1, 1, 2; three leaves give -1, 0, 1.
    int span = rows % 2 == 0 ? rows + 1 : rows;
    node.setSpan(span);
    // offsets
    for (int i = 0; i < rows; i++) 
    {
      ITransformationNodeModel child = (ITransformationNodeModel) list.get(i);
      child.setSpan(1);
      if (i < span / 2) 
      {
        child.setOffset(i - span / 2);
      } else 
      {  
        if (rows == span && i == span / 2)
        {
          child.setOffset(0);
        } else
        {
          child.setOffset(i - span / 2 + (span - rows));
        }
      }
    }
    return span;
  }

  private void calculatePositions(ITransformationNodeModel node)
  {
    if (node.getLevel() == 0) 
    {
      // The root sits on the middle row, counted from 1: span 5 gives position 3.
      node.setPosition(node.getSpan() / 2 + 1);
    }
    List list = node.getChildren();
    for (Object element : list) 
    {
      ITransformationNodeModel child = (ITransformationNodeModel) element;
      // Parents are positioned before their children, since each child's position is its parent's
      // plus its own offset.
      child.setPosition(node.getPosition() + child.getOffset());
      calculatePositions(child);
    }

  }
  private int m_depth;
  private ITransformationNodeModel m_root;  
}
