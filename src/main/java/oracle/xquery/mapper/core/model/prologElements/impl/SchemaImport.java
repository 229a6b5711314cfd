/*
 * Models an XQuery schema import as a namespace prefix, a namespace URI, a declaration form and an
 * ordered list of schema locations, built either from a parsed AST node or from given values. The
 * AST constructor and update both go through init, which walks the node's children left to right
 * and strips quotes from each string token. toString writes one of two things. Under an annotated
 * context it writes a namespace declaration followed by the import as a comment, with locations
 * made relative to the query's base URL. Otherwise it writes a regular import statement. equals
 * and hashCode cover the same four fields, and the order of the locations counts.
 */
package oracle.xquery.mapper.core.model.prologElements.impl;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import oracle.ide.net.URLFileSystem;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.compiler.AnnotatedContext;
import oracle.xquery.mapper.core.model.prologElements.IPrologElement;
import oracle.xquery.mapper.core.model.prologElements.ISchemaImport;

/**
 * This class represents a Schema Import declaration.
 * 
 * It parses following types <br>
 * 
 * <pre>
 * 1. import schema default element namespace "http://tns1.example" at 
 *          "file:///C:/schemas/tns1.xsd";
 * 2. import schema namespace a="http://tns1.example" at 
 *          "file:///C:/my%20schemas/tns1.xsd";
 * 3. import schema "http://tns1.example" at 
 *          "file:///C:/schemas/tns1.xsd";
 * 4. import schema namespace a = "namespace2" at 
 *          "file:///C:/schemas/tns2.xsd", "";
 * </pre>
 */
class SchemaImport extends AbstractPrologElement implements ISchemaImport {

    private String mPrefix = "";

    private String mNsUri = "";

    /**
     * Only init changes this, so instances built from strings stay STANDARD_NAMESPACE.
     */
    private ISchemaImport.ImportNsDeclForm mForm = ISchemaImport.ImportNsDeclForm.STANDARD_NAMESPACE;

    /**
     * getLocations hands out this list itself, so callers such as
     * PrologElementFactory.updateSchemaImport can append to it, which changes this object's equals
     * and hashCode results.
     */
    private List<String> mLocations = new ArrayList<String>();

    /**
     * Constructor with origin XQuery AST Node.
     * 
     * @param schemaImportNode
     *            the XQuery AST Node.
     */
    protected SchemaImport(XQueryAST schemaImportNode) {
        super(schemaImportNode);
        // The node type is checked only when assertions are enabled; init runs either way.
        assert schemaImportNode.getType() == 350;
        init(schemaImportNode);
    }

    /**
     * Constructor with given prefix, namespace uri, and location
     * 
     * @param prefix
     *            the prefix.
     */
    protected SchemaImport(String prefix,
                           String nsUri,
                           String location) {
        super(null);
        assert prefix != null;
        assert nsUri != null;

        // The asserts fire only with assertions enabled; otherwise a null prefix or URI falls back
        // to an empty string.
        mPrefix = prefix == null ? "" : prefix;
        mNsUri = nsUri == null ? "" : nsUri;
        // The location is added as given, so a null location becomes a null list entry.
        mLocations.add(location);
    }

    /**
     * Constructor with given prefix, namespace uri, and locations
     * 
     * @param prefix
     *            the prefix.
     */
    protected SchemaImport(String prefix,
                           String nsUri,
                           List<String> locations) {
        super(null);
        assert prefix != null;
        assert nsUri != null;

        mPrefix = prefix == null ? "" : prefix;
        mNsUri = nsUri == null ? "" : nsUri;
        // The entries are copied into this object's own list, so later changes to the caller's
        // list do not reach it.
        mLocations.addAll(locations);
    }

    private void init(XQueryAST schemaImportNode) {
        XQueryAST child = schemaImportNode.getFirstChild();
        // The first child's type sets the form and decides where the URI is read. The first two
        // branches step past the first child, while the third leaves it in place as the URI token.
        switch (child.getType()) {
        case 42:
            // default element namespace
            mPrefix = "";
            mForm = ISchemaImport.ImportNsDeclForm.DEFAULT_NAMESPACE;
            child = child.getNextSibling();
            break;
        case 145:
            // namespace with prefix
            mPrefix = child.getToken().getText();
            child = child.getNextSibling();
            break;
        case 173:
            // namespace uri only
            mForm = ISchemaImport.ImportNsDeclForm.NO_NAMESPACE;
            break;
        default:
            assert false : "Not allowed child";
        }
        mNsUri = child.getToken().getText();
        if (mNsUri.startsWith("\"")
                && mNsUri.endsWith("\"")) {
            mNsUri = mNsUri.substring(1, mNsUri.length() - 1);
        }

        // remaining children are the schema locations
        child = child.getNextSibling();
        // Cleared because update calls init again on the same object; without it a second parse
        // would append to the old locations.
        mLocations.clear();
        // Each sibling after the URI is one location, kept in source order; a node with no such
        // siblings leaves the list empty.
        while (child != null) {
            String location = child.getToken().getText();
            if (location.startsWith("\"")
                    && location.endsWith("\"")) {
                location = location.substring(1, location.length() - 1);
            }
            mLocations.add(location);
            child = child.getNextSibling();
        }
    }

    @Override
    public IPrologElement.Kind getKind() {
        return IPrologElement.Kind.SCHEMA_IMPORT;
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
    public ISchemaImport.ImportNsDeclForm getNsDeclForm() {
        return mForm;
    }

    @Override
    public List<String> getLocations() {
        return mLocations;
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
        return ASTUtil.getEnd(this.getASTNode());
    }

    @Override
    public void update(XQueryAST newNode) {
        // The superclass update runs first, then init re-reads the prefix, URI and locations from
        // the new node.
        super.update(newNode);
        init(newNode);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        this.toString(sb, null);
        return sb.toString();
    }

    @Override
    public void toString(StringBuilder sb, Context ctx) {
        String firstLocationIndent;
        boolean isFirst = true;

        if (AnnotatedContext.isAnnOn(ctx)) {
            // serialize as namespace declaration
            sb.append("declare ");
            // This branch decides by the prefix alone, so an empty prefix is written as a default
            // element namespace whatever the form.
            if ("".equals(this.mPrefix)) {
                // Default
                sb.append("default element namespace ");
            } else {
                // Standard namespace
                sb.append("namespace ");
                sb.append(this.mPrefix);
                sb.append("=");
            }
            sb.append("\"");
            sb.append(this.mNsUri);
            sb.append("\"");
            sb.append(";");
            sb.append("\n");

            // serialize the import as comment
            StringBuilder sb2 = new StringBuilder();
            sb2.append("(::");
            sb2.append(" import schema at ");

            // use the xquery file location as base location for relative
            // import location
            URL xqLocUrl = CommonUtils.getBaseUrl(ctx);
            // The comment opener "(:: import schema at " is 21 characters long, so every later
            // location starts on a new line after 21 spaces, lined up under the first location's
            // quote.
            firstLocationIndent = CommonUtils.spaces(sb2.length());
            sb.append(sb2);
            // print all locations
            for (String location : mLocations) {
                URL locUrl = CommonUtils.urlFromString(location, xqLocUrl);
                String relLocation = URLFileSystem.toRelativeSpec(locUrl,
                                                                  xqLocUrl);
                if (isFirst) {
                    // Turns false after the first location, so only the later ones get the comma,
                    // newline and indent.
                    isFirst = !isFirst;
                } else {
                    // following lines are indented
                    // to be aligned with first one
                    sb.append(", ");
                    sb.append("\n");
                    sb.append(firstLocationIndent);
                }
                sb.append("\"");
                sb.append(relLocation);
                sb.append("\"");
            }

            sb.append("::)");
        } else {
            // Regular xquery schema import
            StringBuilder sb2 = new StringBuilder();
            sb2.append("import schema ");
            // NO_NAMESPACE writes only the quoted URI after import schema, matching the third form
            // in the class comment.
            if (this.mForm == ISchemaImport.ImportNsDeclForm.NO_NAMESPACE) {
                // Namespace uri only
            } else if ("".equals(this.mPrefix)) {
                // Default
                sb2.append("default element namespace ");
            } else {
                // Standard namespace
                sb2.append("namespace ");
                sb2.append(this.mPrefix);
                sb2.append("=");
            }
            sb2.append("\"");
            sb2.append(this.mNsUri);
            sb2.append("\" at ");

            // The indent is as wide as the statement head; for prefix a and URI u the head import
            // schema namespace a="u" at is 33 characters.
            firstLocationIndent = CommonUtils.spaces(sb2.length());
            sb.append(sb2);
            for (String location : mLocations) {

                if (isFirst) {
                    isFirst = !isFirst;
                } else {
                    // following lines are indented
                    // to be aligned with first one
                    sb.append(", ");
                    sb.append("\n");
                    sb.append(firstLocationIndent);
                }
                sb.append("\"");
                sb.append(location);
                sb.append("\"");
            }
            // With an empty location list, the semicolon follows at directly.
            sb.append(";");
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Requires an exact class match, so subclass instances never compare equal.
        if (obj == null || obj.getClass() != SchemaImport.class) {
            return false;
        }
        ISchemaImport other = (ISchemaImport) obj;
        if (!CommonUtils.nullEquals(this.mForm, other.getNsDeclForm())) {
            return false;
        }
        if (!CommonUtils.nullEquals(this.mPrefix, other.getPrefix())) {
            return false;
        }
        if (!CommonUtils.nullEquals(this.mNsUri, other.getNamespaceURI())) {
            return false;
        }
        // Locations are compared pairwise by index, so the same locations in a different order
        // make the imports unequal.
        if (this.mLocations.size() != other.getLocations().size()) {
            return false;
        }
        int n = this.mLocations.size();
        for (int i = 0; i < n; i++) {
            if (!CommonUtils.nullEquals(this.mLocations.get(i),
                                        other.getLocations().get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 47 * hash + (this.mPrefix != null ? this.mPrefix.hashCode() : 0);
        hash = 47 * hash + (this.mNsUri != null ? this.mNsUri.hashCode() : 0);
        hash = 47 * hash + (this.mForm != null ? this.mForm.hashCode() : 0);
        // The hash of a List depends on element order, which matches the ordered comparison in
        // equals.
        hash = 47 * hash + (this.mLocations != null ? this.mLocations
                                                          .hashCode() : 0);
        return hash;
    }
}
