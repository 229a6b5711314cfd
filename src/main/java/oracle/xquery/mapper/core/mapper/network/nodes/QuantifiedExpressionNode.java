/*
 * Network node for a some or every quantified expression. Its constructor first builds a variable
 * node and an expression node for each in clause under the CYCLING branch kind, then the satisfies
 * expression under CONDITIONAL. It appends each of these nodes to the shared nodes list and
 * attaches it as a child. Each in clause is also recorded as an InClause that pairs the variable,
 * its expression and an optional sequence type. The satisfies expression and the in-clause
 * expressions make up the contributing nodes.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.impl.XQueryModelFactory;
import oracle.xquery.mapper.core.model.util.Reference;

/**
 * Corresponds to a {@code quantified expression}, i.e. 
 * {@code some|every $var1 in inExpr1, $var2 in inExpr2 satisfies (expr)}
 */
public class QuantifiedExpressionNode extends UnReferableNode 
  implements ICombinationNode
{
  public static QName sSomeDispQName = new QName("Some");
  public static QName sEveryDispQName = new QName("Every");

  private List<InClause> m_inClauses = new ArrayList<InClause>();  
  private AbstractNwNode m_SatisfExpr;
  private boolean m_isSomeClause;
  
  QuantifiedExpressionNode(List<INwNode> nodes, XQueryASTWrapperNode node, AbstractNwNode parent)
  {
    super(node, parent, INwNode.NodeType.QUANTIFIED_EXPR);    
    
    // AST children are used by position: child 0 decides some versus every (type 168 gives some),
    // child 1 holds the in clauses and child 2 is the satisfies expression.
    m_isSomeClause = (node.getChildren().get(0).getType() == 168);        
    exploreInClauses(nodes, node.getChildren().get(1));        
    m_SatisfExpr = NodeFactory.createNode(nodes, node.getChildren().get(2), this, Reference.BranchKind.CONDITIONAL);
    nodes.add(m_SatisfExpr);
    addChild(m_SatisfExpr);      
  }  

  public boolean isSomeClause()
  {
    return m_isSomeClause;
  }

  public List<InClause> getInClauses()
  {
    // Read-only view of the live list, not a copy.
    return Collections.unmodifiableList(m_inClauses);
  }

  public INwNode getSatisfiesExpression()
  {
    return m_SatisfExpr;
  }  

  public List<INwNode> getContributingNodes()
  {
    // Satisfies expression first, then each in-clause expression in clause order; the variable
    // nodes are not included.
    List<INwNode> nodes = new ArrayList<INwNode>();    
    nodes.add(m_SatisfExpr);
    for (InClause clause : m_inClauses)
    {
      nodes.add(clause.m_expression);
    }
    return nodes;
  }

  private void exploreInClauses(List<INwNode> nodes, XQueryASTWrapperNode element)
  {
    List<XQueryASTWrapperNode> children = element.getChildren();
    if (!children.isEmpty())
    {
      // The index is also advanced inside the body, two or three steps per clause. For children
      // [$a, e1, $b, type, e2]: i=0 reads $a and ++i reads e1; then i=2 reads $b, ++i finds the
      // type declaration at 3, so the expression comes from ++i at 4, and the loop's i++ ends at
      // 5.
      for (int i = 0; i < children.size(); i++)
      {
        // The cast assumes that each clause starts with an AST node that NodeFactory turns into a
        // VarRefNode.
        VarRefNode varRef = (VarRefNode) NodeFactory.createNode(nodes, children.get(i), this, Reference.BranchKind.CYCLING);
        nodes.add(varRef);
        addChild(varRef);

        ISequenceTypeDeclaration seq = null;
        XQueryASTWrapperNode child = children.get(++i);
        // optional type declaration between variable and in-expression
        if (child.getType() == 360)
        {
          child = child.getChildren().get(0);
          // Only the declaration's first child is converted into the sequence type.
          seq = XQueryModelFactory.createSequenceTypeDeclaration(child.getToAST());            
        }
        // With a type declaration the expression is the next child, reached by one more ++i;
        // without one it is the child just read.
        AbstractNwNode expression = seq == null ? NodeFactory.createNode(nodes, child, this, Reference.BranchKind.CYCLING) 
                                                : NodeFactory.createNode(nodes, children.get(++i), this, Reference.BranchKind.CYCLING);
        nodes.add(expression);
        addChild(expression);

        InClause inclause = new InClause(varRef, expression, seq);
        m_inClauses.add(inclause);        
      }
    }
  }

  /* (non-Javadoc)
   * @see oracle.xquery.mapper.core.mapper.network.nodes.ICombinationNode#getTreeItemName()
   */
  public QName getTreeItemName()
  {
    if(isSomeClause())
      return sSomeDispQName;
    else
      return sEveryDispQName;
  } 
  
  public static class InClause
  {
    /**
     * Package-visible so the enclosing node can read m_expression directly; m_seqType is null when
     * the clause has no type declaration.
     */
    VarRefNode m_varRef;
    INwNode m_expression;
    ISequenceTypeDeclaration m_seqType;

    InClause(VarRefNode varRef, INwNode expression, ISequenceTypeDeclaration seq)
    {
      m_varRef = varRef;
      m_expression = expression;
      m_seqType = seq;
    }    
    
    /**
     * True when the node equals this clause's in-expression or its variable reference; the
     * sequence type is not checked.
     */
    public boolean referes(INwNode node)
    {
      if (node.equals(m_expression))
        return true;
      if (node.equals(m_varRef))
        return true;
      
      return false;
    }
  }  

  @Override
  public void accept(NetworkVisitor nwVisitor)
  {
    nwVisitor.visit(this);
  }  
}
