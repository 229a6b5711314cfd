package oracle.xquery.mapper.core.model.prologElements;

import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.model.IPrintableXQueryElement;
import oracle.xquery.mapper.core.source.XQueryPrettyPrinter;

/**
 * Represents a generic XQuery prolog element. This could be a namespace
 * declaration statement, a schema import statement, a module import statement,
 * a variable declaration statement or a function declaration statement.
 *
 */
public interface IPrologElement extends IPrintableXQueryElement
{
  /**
   * Lets callers branch on the statement kind without instanceof checks.
   */
  enum Kind {
    SCHEMA_IMPORT,
    MODULE_IMPORT,
    NAMESPACE_DECL,
    FUNCTION_DECL,
    VARIABLE_DECL
  }

  /**
   * Message for getStart and getEnd when an element was built from plain values and has no AST.
   */
  public static final String ILLEGAL_ELEMENT_STATE_NO_AST =
    I18NXQueryUtils.getResource("prolog.element.has.no.ast.might.have.been." +
                                "created.via.simulated.constructor");

  public Kind getKind();

  public boolean isValid();

  public XQueryAST getASTNode();

  public void update(XQueryAST newNode);

  public void toString(StringBuilder sb, Context xdbcContext);

  /**
   * Source offsets of the statement; implementations throw when no AST node is attached.
   */
  public int getStart();

  public int getEnd();

  public void doPrettyPrint(XQueryPrettyPrinter printer);
}
