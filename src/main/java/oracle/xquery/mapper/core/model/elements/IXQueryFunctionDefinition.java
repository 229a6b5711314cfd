package oracle.xquery.mapper.core.model.elements;

import oracle.xquery.mapper.core.model.IExpression;

/** Provides access to the body expression in an function declaration */
public interface IXQueryFunctionDefinition extends IExpression
{
  public IXQueryFunction getFunction();
  
  /**
   * Rebinds to the given function and takes the new root expression from its declaration's body.
   */
  public void update(IXQueryFunction newFn);
}
