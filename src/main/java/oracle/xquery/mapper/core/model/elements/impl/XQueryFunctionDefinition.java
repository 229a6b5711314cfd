/*
 * Exposes a function declaration's body as an expression tied to its owning function. The
 * expression root is taken from the declaration's definition when constructed and again in update,
 * which also replaces the owner.
 */
package oracle.xquery.mapper.core.model.elements.impl;

import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.elements.IXQueryFunctionDefinition;
import oracle.xquery.mapper.core.model.impl.Expression;

public class XQueryFunctionDefinition extends Expression
  implements IXQueryFunctionDefinition
{
  public IXQueryFunction getFunction()
  {
    return m_fn;
  }
  
  // - Model life cycle methods - //
  
  public void update(IXQueryFunction newFn)
  {
    m_fn = newFn;
    
    // Update the root node of the expression
    super.updateExpression(newFn.getFunctionDecl().getDefinition());
  }
  
  public String toString()
  {
    // Delegates to the function, so this prints the signature text rather than the body.
    return m_fn.toString();
  }
  
  // - Implementation helper methods - //
  
  protected XQueryFunctionDefinition(IXQueryFunction fn)
  {
    super(fn.getFunctionDecl().getDefinition());
    
    m_fn = fn;
  }
  
  protected IXQueryFunction m_fn;
}
