/*
 * Models one XQuery namespace declaration as a prefix, a namespace URI and a form, filled either
 * from a parsed AST node or from a given prefix and URI. The AST constructor reads the node's
 * children once, strips surrounding double quotes from the URI token, and stores plain strings.
 * The getters, equals, hashCode and toString then work only from those fields, never from the
 * tree. Source offsets come from the AST node, so getStart and getEnd need an instance that was
 * built from a node.
 */
package oracle.xquery.mapper.core.model.prologElements.impl;

import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.namespace.NsDeclDescriptor;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.prologElements.IPrologElement;

/**
 * This class is a Namespace declaration.
 * 
 * It parses following types <br>
 * 
 * <pre>
 * 1. declare namespace a = "http://ns2.example" ;
 * 2. declare default element namespace "http://ns1.example" ;
 * 3. declare default function namespace "http://ns1.example" ;
 * </pre>
 */
class NamespaceDecl extends AbstractPrologElement implements INamespaceDecl {

    /**
     * Stays empty for the default forms, because only the prefixed branch of the AST constructor
     * assigns it.
     */
    private String mPrefix = "";

    private String mNsUri = "";

    /**
     * Stays STANDARD_NAMESPACE unless the AST constructor's first branch sees a recognized first
     * child; the string constructor never changes it.
     */
    private NsDeclDescriptor.NsDeclForm mForm = NsDeclDescriptor.NsDeclForm.STANDARD_NAMESPACE;

    /**
     * Constructs instance of this class with given XQuery AST Node.
     * 
     * @param nsNode
     *            AST Node of namespace declaraion.
     */
    protected NamespaceDecl(XQueryAST nsNode) {
        super(nsNode);
        // When the inherited validity check fails, every field keeps its initializer value.
        if (!isValid()) {
            // Nothing to init
            return;
        }
        // The node type picks the branch; in both branches the namespace URI comes from the second
        // child.
        switch (nsNode.getType()) {
        case 279: {
            // default element / function namespace declaration
            XQueryAST child = nsNode.getFirstChild();
            // Only the first child's type decides between the two default forms; with assertions
            // disabled, an unrecognized type leaves mForm at STANDARD_NAMESPACE and parsing goes
            // on to read the URI.
            switch (child.getType()) {
            case 56:
                mForm = NsDeclDescriptor.NsDeclForm.DEFAULT_ELEM_NAMESPACE;
                break;
            case 75:
                mForm = NsDeclDescriptor.NsDeclForm.DEFAULT_FUNC_NAMESPACE;
                break;
            default:
                assert false : "Not allowed child";
            }
            child = child.getNextSibling();
            mNsUri = child.getToken().getText();
            if (mNsUri.startsWith("\"")
                    && mNsUri.endsWith("\"")) {
                mNsUri = mNsUri.substring(1, mNsUri.length() - 1);
            }
            break;
        }
        case 318: {
            // standard namespace declaration with prefix
            XQueryAST child = nsNode.getFirstChild();
            mPrefix = child.getToken().getText();
            child = child.getNextSibling();
            mNsUri = child.getToken().getText();
            if (mNsUri.startsWith("\"")
                    && mNsUri.endsWith("\"")) {
                mNsUri = mNsUri.substring(1, mNsUri.length() - 1);
            }
            break;
        }
        default:
            assert false : "Not allowed child";
        }
    }

    /**
     * Constructs instance of this class with given prefix and namespace URI.
     * 
     * @param prefix
     *            Namespace prefix.
     * @param uri
     *            Namespace URI.
     */
    protected NamespaceDecl(String prefix, String uri) {
        // No AST node is kept, so getStart and getEnd on such an instance throw
        // IllegalStateException, and the form stays STANDARD_NAMESPACE.
        super(null);
        // prefix could be null
        mPrefix = prefix == null ? "" : prefix;
        // Null inputs become empty strings, so the getters and toString of an instance built here
        // never see null.
        mNsUri = uri == null ? "" : uri;
    }

    @Override
    public IPrologElement.Kind getKind() {
        return IPrologElement.Kind.NAMESPACE_DECL;
    }

    @Override
    public String getPrefix() {
        return mPrefix;
    }

    @Override
    public String getNamespaceURI() {
        return mNsUri;
    }

    @Override
    public NsDeclDescriptor.NsDeclForm getForm() {
        return mForm;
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
        // The end offset is the start plus the length of the node's XQuery text; for example,
        // start 10 with 40 characters of text gives 50.
        return ASTUtil.getStart(this.getASTNode())
                + getASTNode().getXQuery().length();
    }

    @Override
    public boolean equals(Object obj) {
        // Requires an exact class match rather than instanceof, so an instance of any subclass
        // never equals a NamespaceDecl.
        if (obj == null || obj.getClass() != NamespaceDecl.class) {
            return false;
        }
        NamespaceDecl other = (NamespaceDecl) obj;
        if (this.mForm != other.getForm()) {
            return false;
        }
        if (!CommonUtils.nullEquals(this.mPrefix, other.getPrefix())) {
            return false;
        }
        if (!CommonUtils.nullEquals(this.mNsUri, other.getNamespaceURI())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Mixes the same three fields that equals compares, so equal declarations get equal hash
        // codes.
        hash = 37 * hash + (this.mPrefix != null ? this.mPrefix.hashCode() : 0);
        hash = 37 * hash + (this.mNsUri != null ? this.mNsUri.hashCode() : 0);
        hash = 37 * hash + (this.mForm != null ? this.mForm.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        this.toString(sb, null);
        return sb.toString();
    }

    @Override
    public void toString(StringBuilder sb, Context ctx) {
        // Output is rebuilt from the fields and ignores ctx; prefix a with URI u gives declare
        // namespace a = "u"; while the two default forms leave out the prefix.
        switch (mForm) {

        case STANDARD_NAMESPACE:
            sb.append("declare namespace ");
            sb.append(this.mPrefix);
            sb.append(" = \"");
            sb.append(this.mNsUri);
            sb.append("\";");
            break;
        case DEFAULT_ELEM_NAMESPACE:
            sb.append("declare default element namespace ");
            sb.append("\"");
            sb.append(this.mNsUri);
            sb.append("\";");
            break;
        case DEFAULT_FUNC_NAMESPACE:
            sb.append("declare default function namespace ");
            sb.append("\"");
            sb.append(this.mNsUri);
            sb.append("\";");
            break;
        default:
            break;
        }
    }
}
