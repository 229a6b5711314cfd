/*
 * Pulls the called function's name and arguments out of a parsed query when the first expression
 * of its body is a function call, keeping the syntax tree as the expression root. The constructor
 * walks the tree once, checking the node types of the root, its first child and that child's first
 * child, and returns at any mismatch, leaving a null name, an empty parameter list and a start
 * index of -1. For a call, each argument node becomes an inner parameter whose type is looked up
 * among the compiled context's variables.
 */
package oracle.xquery.mapper.core.model.elements.impl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.TreeTypeFactory;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryBody;
import oracle.xquery.mapper.core.model.impl.Expression;

/** Represents the query body */

public class XQueryBody extends Expression
                        implements IXQueryBody
{
  // - Public interface - //
  
  public boolean isValid()
  {
    // Validity depends only on the root syntax node, not on whether a call was found.
    return ASTUtil.isValidNode(getRoot());
  }

  public QName getName()
  {
    return m_fnName;
  }

  public List<IParameter> getParameters()
  {
    return m_params;
  }
  
  /** Returns the start of function name token  
   * @return 
   */
  public int getStartIndexOfQueryBody()
  {
    return startIndexOfQueryBody;
  }
  
  public String toString()
  {
    return getRoot().toStringTree();
  }

  // - Implementation helper methods - //

  protected XQueryBody(IXQueryModel model, XQueryAST queryNode)
  {
    super(queryNode);
    
    // Query node
    if (queryNode.getType() != 341)
      return;

    // Query body node
    XQueryAST queryBody = queryNode.getFirstChild();
    if (queryBody.getType() != 296)
      return;

    // Only a function call body is analyzed
    XQueryAST fnCallNodeCandidate = queryBody.getFirstChild();
    if (fnCallNodeCandidate != null && fnCallNodeCandidate.getType() == 302)
    {
      // Find the name
      XQueryAST fnNameNode = fnCallNodeCandidate.getFirstChild();
      XQueryToken token = fnNameNode.getToken();
      
      m_fnName = QNameUtil.qnameFromFunctionToken(token, model.getContextAfterCompile());
      
      // Records the offset of the name token, so it marks where the call text begins.
      startIndexOfQueryBody = token.getStartIndex();
      // Find the parameters
      XQueryAST paramsListNode = fnNameNode.getNextSibling();
      // Arguments are the children of the node after the name; a missing sibling or one of another
      // type leaves the list empty.
      if (paramsListNode != null && paramsListNode.getType() == 296)
      {
        XQueryAST paramNode = paramsListNode.getFirstChild();
        for (; paramNode != null; paramNode = paramNode.getNextSibling())
        {
          // One parameter per argument child, in source order, so list positions match argument
          // positions.
          QueryBodyParameter param = new QueryBodyParameter(paramNode, model.getContextAfterCompile());
          m_params.add(param);
        }
      }
    }
  }
  
  private class QueryBodyParameter
    implements IParameter
  {
    // - Public interface - //
    
    public void update(XQueryAST ast)
    {
    }
    
    public QName getName()
    {
      return m_paramName;
    }
    
    public IXQTreeTypeNode getType()
    {
      return m_type;
    }
    
    public XQueryAST getASTNode()
    {
      return m_paramAST;
    }
    
    // - Implementation helper methods - //
    
    private QueryBodyParameter(XQueryAST paramNode, Context xdbcCtx)
    {
      m_paramAST = paramNode;

      // The argument's first child supplies the name token; a childless argument gets a null name
      // and no type.
      XQueryToken paramToken =
        paramNode.getFirstChild() != null
          ? paramNode.getFirstChild().getToken() : null;
      m_paramName =
        paramToken != null ? QNameUtil.qnameFromToken(paramToken) : null;

      if (m_paramName != null)
      {
        QNameToken paramNameToken =
          xdbcCtx.getTokenFactory().createQName(m_paramName);
        // The type comes from the variable of that name in the compiled context; if there is none,
        // or it has no return type, getType returns null.
        Variable var = xdbcCtx.getVariable(paramNameToken);
        if (var != null)
        {
          XQueryType varType = var.returnType(true);
          if (varType != null)
          {
            m_type = TreeTypeFactory.createXQTypeNode(varType);
          }
        }
      }
    }
    
    private XQueryAST m_paramAST;
    private QName m_paramName;
    private IXQTreeTypeNode m_type;
  }
  
  /**
   * Filled only by the constructor and handed out as is by getParameters.
   */
  private List<IParameter> m_params = new ArrayList<IParameter>();
  private QName m_fnName;
  private int startIndexOfQueryBody = -1;
}
