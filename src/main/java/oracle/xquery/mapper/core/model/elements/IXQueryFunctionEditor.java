/*
 * Declares edits to a function declaration that are returned as text changes instead of being
 * applied to the model: adding a parameter, changing the return type, the whole signature or one
 * parameter's type, renaming and deleting.
 */
package oracle.xquery.mapper.core.model.elements;

import java.util.List;

import javax.xml.namespace.QName;

import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;

/** Editor for query function */
public interface IXQueryFunctionEditor
{
  // - Public interface - //
  
  public List<CodeChange> addParameter(QName paramQName, ISequenceTypeDeclaration type);

  /**
   * The changes can include more than the declared type, since the implementation also renames
   * result expressions in the body.
   */
  public List<CodeChange> updateReturnType(ISequenceTypeDeclaration returnType);

  /** Updates the function signature according to the provided arguments
   * @param fnName
   * @param returnType
   * @param parameters
   */
  public List<CodeChange> updateSignature(Context xdbcCtx, QName fnName, ISequenceTypeDeclaration returnType,
                                  List<INamedType> parameters);

  /**
   * In the implementation, an index at or past the parameter count yields null instead of a
   * change.
   */
  public CodeChange updateParamType(int paramIndex, QName type);
  
  public CodeChange updateParamType(INamedType param, QName type);
  
  /**
   * Only the local part is replaced; the implementation keeps the old namespace and prefix.
   */
  public List<CodeChange> renameFunction(String targetNamePart);
  
  public List<CodeChange> deleteFunction();
}
