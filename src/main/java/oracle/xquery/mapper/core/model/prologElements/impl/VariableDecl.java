package oracle.xquery.mapper.core.model.prologElements.impl;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.impl.XQueryModelFactory;
import oracle.xquery.mapper.core.model.prologElements.IPrologElement;
import oracle.xquery.mapper.core.model.prologElements.IVariableDecl;

/**
 * VariableDecl
 *
 * The variable declaration can optionally have a type declaration.
 * It can have an initializing expression or is it an external variable
 * declaration.
 */
class VariableDecl extends AbstractPrologElement implements IVariableDecl {

    private boolean mIsExternal;

    private QName mVarName;

    private ISequenceTypeDeclaration mVarType = null;

    private XQueryAST mInitExpression = null;

    /**
     * Constructor with origin XQuery AST Node.
     * 
     * @param node
     *            the XQuery AST Node.
     * @param xdbcContext
     *            the context used to resolve the variable's namespace prefix.
     */
    protected VariableDecl(XQueryAST node, Context xdbcContext) {
        super(node);

        // The first child wraps the name, and its own first child carries the QName token.
        XQueryAST child = node.getFirstChild();
        XQueryToken qnameToken = child.getFirstChild().getToken();
        mVarName = QNameUtil.qnameFromToken(qnameToken);
        
        String prefix = mVarName.getPrefix();
        // Only prefixed names are re-resolved. If the context maps the prefix to null or an empty
        // string, the QName from the token is kept.
        if (prefix != null && !prefix.isEmpty()) {
            // check ns redefinition and recreate varName in case of ns redefinition
            String namespace = xdbcContext.getNamespace(prefix);
            if (namespace != null && !namespace.isEmpty()) {
                String localName = mVarName.getLocalPart();
                mVarName = new QName(namespace, localName, prefix);
            }
        }
        
        child = child.getNextSibling();
        if (child != null) {
            // optional type declaration
            if (child.getType() == 360) {
                XQueryAST seqTypeAst = child.getFirstChild();
                if (null != seqTypeAst) {
                    if (seqTypeAst.getType() == 351) {
                        mVarType = XQueryModelFactory.createSequenceTypeDeclaration(seqTypeAst);
                    }
                }
                child = child.getNextSibling();
            }
        }
        // Anything other than the 65 node is kept by reference as the initializing expression.
        if (child != null) {
            // either "external" or the initializing expression
            if (child.getType() == 65) {
                mIsExternal = true;
            } else {
                mInitExpression = child;
            }
        }
    }

    /**
     * Constructor with given name, type and external flag.
     * The initializing expression is null.
     *
     * @param name the name of variable.
     * @param type the type of variable.
     * @param isExternal is the variable external or not.
     */
    protected VariableDecl(QName name,
                           ISequenceTypeDeclaration type,
                           boolean isExternal) {
        // Built without an AST node, so getStart() and getEnd() throw IllegalStateException.
        super(null);
        mVarName = name;
        mVarType = type;
        mIsExternal = isExternal;
    }

    @Override
    public IPrologElement.Kind getKind() {
        return IPrologElement.Kind.VARIABLE_DECL;
    }

    @Override
    public int getStart() {
        if (getASTNode() == null) {
            throw new IllegalStateException(ILLEGAL_ELEMENT_STATE_NO_AST);
        }
        return ASTUtil.getStart(this.getASTNode());
    }

    @Override
    public int getEnd() {
        if (getASTNode() == null) {
            throw new IllegalStateException(ILLEGAL_ELEMENT_STATE_NO_AST);
        }
        // End is start plus the length of the node's XQuery text, as in NamespaceDecl.
        return ASTUtil.getStart(this.getASTNode()) + getASTNode().getXQuery()
                                                                 .length();
    }

    /**
     * Answers the variable name.
     *
     * @return the variable name.
     */
    @Override
    public QName getVariableName() {
        return mVarName;
    }

    /**
     * Answers the variable type.
     * 
     * @return the variable type.
     */
    @Override
    public ISequenceTypeDeclaration getVariableType() {
        return mVarType;
    }

    /**
     * Answers is the variable external or not.
     * 
     * @return external or not.
     */
    @Override
    public boolean isExternal() {
        return mIsExternal;
    }

    /**
     * Answers the initialization expression.
     * 
     * @return the initialization expression.
     */
    @Override
    public XQueryAST getVariableInitExpr() {
        return mInitExpression;
    }

    @Override
    public void toString(StringBuilder sb, Context ctx) {
        sb.append("declare variable ");

        sb.append("$");

        // Re-resolution keeps the original prefix, so the printed name matches the source.
        sb.append(QNameUtil.qNameToString(mVarName));

        // Append type if exist
        if (mVarType != null) {
            sb.append(" as ");
            mVarType.toString(sb, ctx);
        }

        if (mIsExternal) {
            sb.append(" external");
        } else if (mInitExpression != null) {
            sb.append(" := ");

            // The initializer's XQuery text is written verbatim.
            sb.append(mInitExpression.getXQuery());
        }

        sb.append(";");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        this.toString(sb, null);
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Neither the initializing expression nor the AST is compared, so declarations differing
        // only in their initializer are equal. hashCode uses the same fields.
        if (obj == null || obj.getClass() != VariableDecl.class) {
            return false;
        }
        VariableDecl other = (VariableDecl) obj;
        if (mIsExternal != other.isExternal()) {
            return false;
        }
        if (!CommonUtils.nullEquals(this.mVarName, other.getVariableName())) {
            return false;
        }
        if (!CommonUtils.nullEquals(this.mVarType, other.getVariableType())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 23 * hash + (this.mIsExternal ? 1 : 0);
        hash = 23 * hash + (this.mVarName != null ? this.mVarName.hashCode() :
                            0);
        hash = 23 * hash + (this.mVarType != null ? this.mVarType.hashCode() :
                            0);

        return hash;
    }
}
