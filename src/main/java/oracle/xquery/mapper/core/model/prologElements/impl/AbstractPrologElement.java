package oracle.xquery.mapper.core.model.prologElements.impl;

import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.model.prologElements.IPrologElement;
import oracle.xquery.mapper.core.source.XQueryPrettyPrinter;

/**
 * Represents a generic prolog statement. It provides default implementations
 * for {@link #isValid() }, {@link #update(oracle.xml.xquery.compiler.parser.XQueryAST) }
 * and {@link #getASTNode() }
 *
 */
public abstract class AbstractPrologElement implements IPrologElement
{
  private XQueryAST m_rootNode = null;

  protected AbstractPrologElement(XQueryAST node)
  {
    m_rootNode = node;
  }

  @Override
  public boolean isValid()
  {
    return ASTUtil.isValidNode(m_rootNode);
  }

  @Override
  public XQueryAST getASTNode()
  {
    return m_rootNode;
  }

  /**
   * Swaps the node only; subclasses re-read their own fields from it.
   */
  @Override
  public void update(XQueryAST newNode)
  {
    m_rootNode = newNode;
  }

  /**
   * Elements are printed as written unless a subclass formats them.
   */
  @Override
  public void doPrettyPrint(XQueryPrettyPrinter printer)
  {
    //no formatting, do nothing
  }
}
