package oracle.xquery.mapper.core.model.elements.impl;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryBody;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.elements.IXQueryFunctionRef;
import oracle.xquery.mapper.core.model.prologElements.IFunctionDecl;

/** Creates instances of XQuery elements that exist in the context of the mappers XQuery file.
 * This is the Mapper client's entry point to access the model.
 */
public class XQueryElementFactory
{
  // - Public interface - //

  /** Creates a function that represents the give function declaration
   * @param model
   * @param fn
   * @return
   * @see oracle.xquery.mapper.core.model.elements.IXQueryFunction
   */
  public static IXQueryFunction createXQueryFunction(IXQueryModel model, IFunctionDecl fn)
  {
    // Each call builds a new wrapper; nothing is cached per declaration.
    return new XQueryFunction(model, fn);
  }
  
  public static IXQueryFunctionRef createXQueryFunctionRef(QName name, int numParams)
  {
    // Identifies a function by name and arity without needing its declaration.
    return new XQueryFunctionRef(name, numParams);
  }
  
  public static IXQueryFunctionRef createXQueryFunctionRef(IXQueryFunction xqFunction)
  {
    return new XQueryFunctionRef(xqFunction);
  }

  /** Creates an instance of type XQueryBody that represents the body of the query. The query body
   * is considered the non-declaration component of the XQuery prolog.
   * @param model
   * @param queryAST
   * @return
   */
  public static IXQueryBody createXQueryBody(IXQueryModel model, XQueryAST queryAST)
  {
    // Always returns a body. When the AST is not a single function call, its name is null and its
    // parameter list is empty.
    return new XQueryBody(model, queryAST);
  }
}
