/*
 * Runs a subclass hook on each direct or computed element constructor reached while walking down,
 * then continues only into that constructor's value children as selected by
 * FilterValueChildrenVisitor.
 */
package oracle.xquery.mapper.core.mapper.network.impl;

import java.util.List;

import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.CompElementConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.DirElementConstructorNode;

public abstract class ProcessElemConstuctorsVisitor 
  extends AbstractDownwardVisitor
{
  public void visit(DirElementConstructorNode node) 
  {
    // The hook runs before the children are walked, so an outer constructor is processed before
    // any constructors nested inside it.
    processElemConstructor(node);
    visitChildren(node);
  }

  public void visit(CompElementConstructorNode node) 
  {
    processElemConstructor(node);
    visitChildren(node);
  }

  protected abstract void processElemConstructor(AbstractNwNode aNode);


  protected List<AbstractNwNode> getChildren(AbstractNwNode node)
  {
   return new FilterValueChildrenVisitor().getValueChildren(node);
  }
}
