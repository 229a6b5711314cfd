package oracle.xquery.mapper.core.model.prologElements.impl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.operators.UserDefinedFunction;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.impl.NamedType;
import oracle.xquery.mapper.core.model.impl.XQueryModelFactory;
import oracle.xquery.mapper.core.model.prologElements.IFunctionDecl;
import oracle.xquery.mapper.core.model.prologElements.IPrologElement;

/**
 * Represents a function declaration statement in the XQuery prolog.
 *
 */
public class FunctionDecl extends AbstractPrologElement implements IFunctionDecl
{
  private QName                      mFunctionName;
  private ISequenceTypeDeclaration   mReturnType = null;
  private XQueryAST                  mDefinition = null;
  private List<INamedType>           mParams = new ArrayList<>();
  private boolean                    mIsExternal = false;
  private boolean                    mIsProcedure = false;
  private boolean                    mIsXQSEFunction = false;

  protected FunctionDecl(XQueryAST fnDeclNode, Context xdbcContext)
  {
    // The root node type decides the procedure and XQSE flags; both stay false for a plain
    // function.
    super(fnDeclNode);

    mIsProcedure =  fnDeclNode.getType() == 337;
    mIsXQSEFunction = fnDeclNode.getType() == 376;

    //Calculate: <QName>
    XQueryAST child = fnDeclNode.getFirstChild();
    // Children are read in order: name, optional parameter list, optional return type, then an
    // external marker or a body.
    XQueryToken qnameToken = child.getToken();
    mFunctionName = QNameUtil.qnameFromToken(qnameToken);
    // normalize the name against the function namespaces of the context,
    // e.g. when no prefix was given and the default function namespace applies
    mFunctionName = QNameUtil.normalizeFunctionQName(mFunctionName, xdbcContext);
    //Calculate: <ParamList>
    child = child.getNextSibling();
    // Each optional part advances the cursor only when matched, so later checks see the next
    // unmatched child.
    if(child != null && child.getType() == 329)//we have a parameter list
    {
      XQueryAST param = child.getFirstChild();
      while(param != null)
      {
        Parameter parameter = new Parameter(param);
        mParams.add(parameter);
        param = param.getNextSibling();
      }
      child = child.getNextSibling();
    }
    //Calculate: <TypeDecl>
    if(child != null && child.getType() == 351)
    {
      mReturnType = XQueryModelFactory.createSequenceTypeDeclaration(child);
      child = child.getNextSibling();
    }

    // The cursor is not advanced here, so the external check and the body check test the same
    // child; no child type satisfies both.
    if(child != null && child.getType() == 65)
    {
      mIsExternal = true;
    }

    if(child != null && (child.getType() == 293 || child.getType() == 247))
    {
      mDefinition = child;
    }
  }

  @Override
  public Kind getKind()
  {
    return Kind.FUNCTION_DECL;
  }

  @Override
  public int getStart()
  {
    if (getASTNode() == null) {
      throw new IllegalStateException(ILLEGAL_ELEMENT_STATE_NO_AST);
    }
    
    return ASTUtil.getStart(getASTNode());
  }

  @Override
  public int getEnd()
  {
    if (getASTNode() == null) {
      throw new IllegalStateException(ILLEGAL_ELEMENT_STATE_NO_AST);
    }
    
    // End is start plus the node's text length, e.g. start 120 with 40 characters gives 160.
    return ASTUtil.getStart(getASTNode()) + getASTNode().getXQuery().length();
  }

  /**
   * Only the root node and the body are refreshed; name, parameters, return type and flags keep
   * their constructor values.
   */
  @Override
  public void update(XQueryAST newFnDeclAst)
  {
    super.update(newFnDeclAst);

    // Find the definition node if there is one
    XQueryAST newDefinitionAst = null;
    List<XQueryAST> children = newFnDeclAst.getChildren();
    for (XQueryAST child : children) {
      // Unlike the constructor, only a type 293 child whose first child carries a compiled
      // Expression counts as the body; otherwise the body becomes null.
      if (child.getType() != 293) continue;
      XQueryAST def = child.getFirstChild();
      if (def != null && def.getExpression() != null) {
        newDefinitionAst = child;
        break;
      }
    }
    
    mDefinition = newDefinitionAst;
  }

  /**
   * Retrieves the name of the function.
   *
   * @return the name of the function.
   */
  @Override
  public QName getName()
  {
      return mFunctionName;
  }

  /**
   * Get the return type of this function, which can be null if its not
   * specified.
   *
   * @return the return type of this function.
   */
  @Override
  public ISequenceTypeDeclaration getType()
  {
      return mReturnType;
  }

  @Override
  public XQueryAST getDefinition()
  {
    return mDefinition;
  }

  /**
   * Retrieves the parameter of the function.
   *
   * @return the parameter of the function.
   */
  @Override
  public List<INamedType> getParameters()
  {
      return mParams;
  }

  /**
   * Returns flag indicating if this function is external.
   *
   * @return flag indicating if this function is external.
   */
  @Override
  public boolean isExternal()
  {
    return mIsExternal;
  }

  @Override
  public boolean isProcedure() {
    return mIsProcedure;
  }

  @Override
  public boolean isXQSEFunction() {
    return mIsXQSEFunction;
  }

  /**
   * Without a body only the AST is checked. With a body, a resolved user-defined function must
   * also compile without errors.
   */
  @Override
  public boolean isValid() {
    if (mDefinition == null) {
      return super.isValid();
    }
    Expression expr = mDefinition.getExpression();
    return super.isValid() && (!isUDF(expr) || isValidUDF(expr.getContext()));
  }

  @Override
  public String toString()
  {
    // Debug form of the QName plus the parameter count, e.g. {urn:x}f(2) for two parameters.
    return mFunctionName.toString() + "(" + mParams.size() + ")";
  }

  @Override
  public void toShortString(StringBuilder sb, Context ctx) {
    String prefix = mFunctionName.getPrefix();
    if (prefix != null && !prefix.equals(""))
    {
      sb.append(prefix).append(":");
    }
    sb.append(mFunctionName.getLocalPart());
    sb.append("(");
    int i = 0;
    for (INamedType param : mParams)
    {
      sb.append("$").append(QNameUtil.qNameToString(param.getName()));
      if (param.getType() != null)
      {
        sb.append(" as ");
        ISequenceTypeDeclaration type = param.getType();
        type.toString(sb, ctx);
      }
      // Separators go between parameters only; with three parameters a comma follows the first
      // two.
      if (i < mParams.size() - 1)
      {
        sb.append(", ");
      }
      i++;
    }
    sb.append(")");
    if (getType() != null)
    {
      sb.append(" as ");
      ISequenceTypeDeclaration type = getType();
      type.toString(sb, ctx);
    }
    if (isExternal())
    {
      // External functions end with a semicolon here; other signatures get none.
      sb.append(" external;");
    }
    sb.append("\n");
  }

  @Override
  public void toString(StringBuilder sb, Context ctx)
  {
    sb.append("declare function ");
    String prefix = mFunctionName.getPrefix();
    if (prefix != null && !prefix.equals(""))
    {
      sb.append(prefix).append(":");
    }
    sb.append(mFunctionName.getLocalPart());
    sb.append("(");
    int i = 0;
    for (INamedType param : mParams)
    {
      sb.append("$").append(QNameUtil.qNameToString(param.getName()));
      if (param.getType() != null)
      {
        sb.append(" as ");
        ISequenceTypeDeclaration type = param.getType();
        type.toString(sb, ctx);
      }
      if (i < mParams.size() - 1)
      {
        sb.append(", ");
      }
      i++;
    }
    sb.append(")");
    if (getType() != null)
    {
      sb.append(" as ");
      ISequenceTypeDeclaration type = getType();
      type.toString(sb, ctx);
    }
    if(isExternal())
    {
      sb.append(" external;");
    }
    else
    {
        sb.append(" {");
        sb.append("\n");
        // A missing body is printed as the empty sequence, so the output is still a complete
        // declaration.
        if(mDefinition != null) {
          String defSrc = ASTUtil.getSourceCode(mDefinition);
          // Indents by four spaces unless the body source already begins with a space.
          if (defSrc.charAt(0) != ' ')
            sb.append("    ");
          sb.append(defSrc);
        }
        else
          sb.append("    ()");
        sb.append("\n");
        sb.append("};");
    }
  }

  @Override
  public boolean equals(Object obj)
  {
    // Exact class match, so subclasses never compare equal. Name, external flag, return type and
    // ordered parameters decide equality.
    if(obj == null || obj.getClass() != FunctionDecl.class)
    {
      return false;
    }
    FunctionDecl other = (FunctionDecl) obj;
    if (!CommonUtils.nullEquals(getName(), other.getName()))
    {
      return false;
    }
    if(isExternal() != other.isExternal())
    {
      return false;
    }
    if(!CommonUtils.nullEquals(getType(), other.getType()))
    {
      return false;
    }
    List<INamedType> otherParams = other.getParameters();
    List<INamedType> myParams = getParameters();
    if (myParams.size() != otherParams.size())
    {
      return false;
    }
    for (int index = 0; index < myParams.size(); index++)
    {
      INamedType myParam = myParams.get(index);
      INamedType otherParam = otherParams.get(index);
      if (!CommonUtils.nullEquals(myParam, otherParam))
      {
        return false;
      }
    }
    return true;
  }

  @Override
  public int hashCode()
  {
    // Uses the same fields as equals, so equal declarations hash alike.
    int hash = 7;
    hash = 59 * hash + (this.mFunctionName != null ? this.mFunctionName.hashCode() : 0);
    hash = 59 * hash + (this.mReturnType != null ? this.mReturnType.hashCode() : 0);
    hash = 59 * hash + (this.mParams != null ? this.mParams.hashCode() : 0);
    hash = 59 * hash + (this.mIsExternal ? 1 : 0);
    return hash;
  }

  /**
   * Creates a function declaration string as it would appear in the source code.
   *
   * @param ctx Context to retrieve prefix information.
   * @param fnName name of the function.
   * @param params parameter declarations of the function.
   * @param retType return type of the function.
   * @param isProcedure flag indicating if a procedure is declared.
   * @param isXQSE flag indicating if an XQSE function is declared.
   * @return the function declaration string as it would appear in the source
   * code.
   */
  public static String toString(Context ctx, QName fnName, List<INamedType> params,
                                ISequenceTypeDeclaration retType, boolean isProcedure,
                                boolean isXQSE)
  {
    StringBuilder sb = new StringBuilder();
    // Keywords come from the flags, e.g. XQSE and procedure both true give "declare xqse procedure
    // ".
    sb.append("declare ").append(isXQSE ? "xqse " : "").append(isProcedure ? "procedure " : "function ");
    String prefix = fnName.getPrefix();
    if (prefix != null && !prefix.equals(""))
    {
      sb.append(prefix).append(":");
    }
    sb.append(fnName.getLocalPart());
    sb.append("(");
    int i = 0;
    for (INamedType param : params)
    {
      sb.append("$").append(QNameUtil.qNameToString(param.getName(), ctx));
      if (param.getType() != null)
      {
        sb.append(" as ");
        ISequenceTypeDeclaration type = param.getType();
        type.toString(sb, ctx);
      }
      if (i < params.size() - 1)
      {
        sb.append(", ");
      }
      i++;
    }
    sb.append(")");
    if (retType != null)
    {
      sb.append(" as ");
      retType.toString(sb, ctx);
    }
    return sb.toString();
  }

  /**
   * Same as the flag-based overload, but the keyword text after "declare " is taken verbatim.
   */
  public static String toString(Context ctx, QName fnName, List<INamedType> params,
                                ISequenceTypeDeclaration retType, String fnString)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("declare ").append(fnString).append(" ");
    String prefix = fnName.getPrefix();
    if (prefix != null && !prefix.equals(""))
    {
      sb.append(prefix).append(":");
    }
    sb.append(fnName.getLocalPart());
    sb.append("(");
    int i = 0;
    for (INamedType param : params)
    {
      sb.append("$").append(QNameUtil.qNameToString(param.getName(), ctx));
      if (param.getType() != null)
      {
        sb.append(" as ");
        ISequenceTypeDeclaration type = param.getType();
        type.toString(sb, ctx);
      }
      if (i < params.size() - 1)
      {
        sb.append(", ");
      }
      i++;
    }
    sb.append(")");
    if (retType != null)
    {
      sb.append(" as ");
      retType.toString(sb, ctx);
    }
    return sb.toString();
  }
  
  /**
   * True only when the name, resolved through the expression's context, and the arity find an
   * operator of kind 1.
   */
  private boolean isUDF(Expression expr)
  {
    try
    {
      if(expr == null) return false;
      Context ctx = expr.getContext();
      String nsURI = ctx.getNamespace(getName().getPrefix());
      QName qname = new QName(nsURI, getName().getLocalPart());
      Operator op = ctx.getOperatorManager().getOperator(ctx.getTokenFactory().createQName(qname), getParameters().size());
      return (op != null && op.getKind() == 1);
    }
    //some exception may occur in case of a bad namespace prefix, 
    //such as when a round-trip conversion is made from the AST to the code
    catch(Exception e)
    {
      return false;      
    }
  }

  private boolean isValidUDF(Context ctx) {
    try {
      String nsURI = ctx.getNamespace(getName().getPrefix());
      QName qname = new QName(nsURI, getName().getLocalPart());
      Operator op = ctx.getOperatorManager().getOperator(ctx.getTokenFactory().createQName(qname), getParameters().size());
      // A resolved operator that is not a UserDefinedFunction counts as valid; a missing one does
      // not.
      return (op != null) && (!(op instanceof UserDefinedFunction) || !((UserDefinedFunction) op).hasErrors());
    }
    //some exception may occur in case of a bad namespace prefix,
    //such as when a round-trip conversion is made from the AST to the code
    catch(Exception e)
    {
      return false;
    }
  }

  /**
   * Returns null when there is no parameter list or no parameter with that name. A Parameter is
   * built only to read its name.
   */
  public static XQueryAST getParameterAst(IFunctionDecl funcDecl, QName paramName) {
    XQueryAST funcDeclAst = funcDecl.getASTNode();
    List<XQueryAST> children = funcDeclAst.getChildren();

    // Find the parameter list
    XQueryAST paramListAst = null;
    for (XQueryAST child : children) {
      if (child.getType() != 329) continue; // FunctionParamList
      paramListAst = child;
      break;
    }
    if (paramListAst == null) return null;

    children = paramListAst.getChildren();
    for (XQueryAST child : children) {
      if (child.getType() != 328) continue; // FormalParam

      Parameter param = new Parameter(child);
      if (CommonUtils.nullEquals(param.getName(), paramName)) return child;
    }

    return null;
  }

  /**
   * Represents a function parameter.
   *
   */
  private static class Parameter extends NamedType
  {
    public Parameter(XQueryAST paramNode)
    {
      // Only FormalParam nodes are accepted; getParameterAst filters on the same type.
      assert(paramNode.getType() == 328); //FormalParam
      //This could be:
      //  -FormalParam
      //    |-QName
      //    |-_sequence_ (optional)
      //      |-SequenceType
      //  -FormalParam
      //    |-error node (when the current parameter's AST is not valid/broken)
      
      if(paramNode.getFirstChild().getType() == 380) {
    	  return;
      }

      // The QName token sits one level below the first child, not on the first child itself.
      XQueryAST qnameChild = paramNode.getFirstChild().getFirstChild();
      mQName = QNameUtil.qnameFromToken(qnameChild.getToken());
      XQueryAST typeDeclChild = paramNode.getFirstChild().getNextSibling();
      if (typeDeclChild != null)
      {
        // The type is built from the wrapper node's first child, not from the wrapper itself.
        mType = XQueryModelFactory.createSequenceTypeDeclaration(
                typeDeclChild.getFirstChild());
      }
    }
  }
}
