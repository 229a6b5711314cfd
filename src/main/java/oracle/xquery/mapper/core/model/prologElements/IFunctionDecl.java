/*
 * Exposes a prolog function declaration: its qualified name, parameters, optional return type,
 * flags for the external, procedure and XQSE forms, and the AST node of its body.
 */
package oracle.xquery.mapper.core.model.prologElements;

import java.util.List;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;

/**
 * Represents a function declaration statement within the XQuery prolog.
 *
 */
public interface IFunctionDecl extends IPrologElement
{
  public QName getName();

  public List<INamedType> getParameters();
   
  public ISequenceTypeDeclaration getType();

  public boolean isExternal();

  public boolean isProcedure();

  public boolean isXQSEFunction();

  /**
   * Writes the signature without the declare keyword or body, then a newline, using the context
   * for type names.
   */
  public void toShortString(StringBuilder sb, Context xdbcContext) ;

  public XQueryAST getDefinition();
}
