/*
 * Describes the main query as an expression with an optional called-function name and a list of
 * arguments, each giving its name, tree type and syntax node.
 */
package oracle.xquery.mapper.core.model.elements;

import java.util.List;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.model.IExpression;

public interface IXQueryBody extends IExpression
{
  public QName getName();

  public List<IParameter> getParameters();

  public interface IParameter
  {
    public void update(XQueryAST paramAST);

    public QName getName();

    public IXQTreeTypeNode getType();

    public XQueryAST getASTNode();
  }
}
