/*
 * Network node for the order by clause of a FLWOR expression, linked to its FlworNode parent and
 * to that parent's last for/let clause. Its ordering expressions are scanned for inputs under the
 * CONDITIONAL branch kind. The text after the order by keywords is exposed as its editable
 * expression, and edits go through a lazily created OrderByClauseEditor.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.OrderByClauseEditor;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.util.Reference;

public class OrderByClause extends UnReferableNode implements IExpressionSnippetProvider
{
  /**
   * Matches the keywords case-insensitively with any whitespace around them, but requires a
   * literal space character immediately before by.
   */
  private static Pattern ORDERBY_PATTERN = Pattern.compile("\\s*(\\Qorder\\E\\s* \\Qby\\E)\\s*", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
  private ForLetClause m_forLetClause;
  private XQueryASTWrapperNode m_orderspecListNode = null;

  OrderByClause(List<INwNode> nodes, XQueryASTWrapperNode node, FlworNode parent)
  {
    super(node, parent, INwNode.NodeType.ORDERBY);
    // the for/let clauses come before order by, so the parent already holds them
    m_forLetClause = parent.getLastForLetClause();
    // The first AST child is the order-spec list, and only that subtree is searched for inputs.
    m_orderspecListNode = node.getChildren().get(0);
    findInputs(nodes, m_orderspecListNode, this, Reference.BranchKind.CONDITIONAL);
  }  

  /**
   * @return ForClause the corresponding parent
   */
  public ForLetClause getParentForLetClause()
  {    
    return m_forLetClause;
  }   

  public FlworNode getParent()
  {
    return (FlworNode)m_parent;
  }

  public String getExpression()
  {
    // For source text order by $e/name descending the result is $e/name descending, because
    // everything up to the end of the match, trailing whitespace included, is cut off; with no
    // match an empty string is returned.
    String completeString = m_node.getSourceCode();
    Matcher matcher = ORDERBY_PATTERN.matcher(completeString);
    if (matcher.find())
    {
      int endIndex = matcher.end(0);
      return completeString.substring(endIndex);
    }
    
    return ""; //$NON-NLS-1$
  }
  
  public List<CodeChange> setExpression(String expression, Map<INamespaceDecl, CodeChange> nsDeclsToAdd)
  {
    return getEditor().setExpression(expression, nsDeclsToAdd);
  }

  public OrderByClauseEditor getEditor()
  {
    // Created on first use and cached in the inherited m_nodeEditor, so every call returns the
    // same editor.
    if (m_nodeEditor == null)
    {
      m_nodeEditor = new OrderByClauseEditor(this);
    }
    return (OrderByClauseEditor)m_nodeEditor;
  }
  
  public void accept(NetworkVisitor nwVisitor)
  {
    nwVisitor.visit(this);
  }
}
