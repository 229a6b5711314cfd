package oracle.xquery.mapper.core.model.elements;

import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.prologElements.IFunctionDecl;

/** Represents the model of an XQuery function */
public interface IXQueryFunction
{
  // - Public interface - //

  IFunctionDecl getFunctionDecl();
  
  /**
   * Wraps the body expression of the current declaration and is refreshed whenever
   * updateFunctionDecl is called.
   */
  IXQueryFunctionDefinition getFunctionDefinition();

  /**
   * Editor methods only compute text changes; they do not edit the source.
   */
  IXQueryFunctionEditor getEditor();
  
  /** Update the FunctionDecl for the current function. When this is called, the function definition is updated
   * by this method.
   * @param newFnDecl
   */
  public void updateFunctionDecl(IFunctionDecl newFnDecl);
  
  // - Implementation helper methods - //
  
  public IXQueryModel getModel();
}
