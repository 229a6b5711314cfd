/*
 * Exposes a prolog variable declaration: the variable's qualified name, its declared sequence
 * type, whether it is external, and the AST of its initializing expression.
 */
package oracle.xquery.mapper.core.model.prologElements;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;

/**
 * Represents a variable declaration statement within the XQuery prolog.
 *
 */
public interface IVariableDecl extends IPrologElement
{
  public QName getVariableName();

  public ISequenceTypeDeclaration getVariableType();

  public boolean isExternal();

  public XQueryAST getVariableInitExpr();
}
