/*
 * Identifies a function by qualified name and arity, comparable to another reference or a
 * function.
 */
package oracle.xquery.mapper.core.model.elements;

import javax.xml.namespace.QName;

/** Abstraction of reference to query function. */
public interface IXQueryFunctionRef
{
  public QName getName();
  
  public int getArity();
  
  public boolean equals(IXQueryFunctionRef fnRef);
  
  public boolean equals(IXQueryFunction xqFunction);
}
