/*
 * Models one XQuery sequence type, such as element(po, PoType)?, an atomic type name or
 * document-node(...). It stores the type as a form, an optional name test (untyped name), an
 * optional schema name (typed name), optional document content, a wildcard flag and an occurrence.
 * Three constructors fill these same fields: one from explicit parts, one from a parser AST node
 * and one from an XDK XQueryType. The getters derive effective names and schema-object kinds from
 * the form, falling back to the nested document content, and the schema type kind is resolved
 * lazily and cached. The toString family writes the type back as XQuery text, either plain or
 * annotated with a generic type followed by the exact type inside an XQuery comment.
 */
package oracle.xquery.mapper.core.model.impl;

import static oracle.xquery.mapper.core.common.util.CommonUtils.nullEquals;
import static oracle.xquery.mapper.core.common.util.QNameUtil.qNameToString;
import static oracle.xquery.mapper.core.common.util.QNameUtil.stringToQName;
import static oracle.xquery.mapper.core.common.xquery.util.SchemaTypeUtil.resolveSchemaTypeKind;

import java.net.URL;
import java.util.EnumSet;
import java.util.Objects;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.namespace.IXqNamespaceContext;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.common.util.QNameUtil.PrefixProvider;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.common.xquery.util.SchemaTypeUtil;
import oracle.xquery.mapper.core.common.xquery.util.SchemaTypeUtil.DetailedSchemaObjKind;
import oracle.xquery.mapper.core.common.xquery.util.SchemaTypeUtil.SchemaObjKind;
import oracle.xquery.mapper.core.common.xquery.util.SchemaTypeUtil.SchemaTypeKind;
import oracle.xquery.mapper.core.compiler.AnnotatedContext;
import oracle.xquery.mapper.core.compiler.AnnotationUtils;
import oracle.xquery.mapper.core.compiler.XQueryContextFactory;
import oracle.xquery.mapper.core.model.IDocumentContent;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;

class SequenceTypeDeclaration implements ISequenceTypeDeclaration {

    /**
     * Source text of the parsed node, set only by the AST constructor and null for the other two
     * constructors.
     */
    private String mSourceCode; // Helps debugging...

    /**
     * True when the name test is "*", as in element(*, T); validate requires it to be false for
     * every form except the two *_OF_SCHEMA_TYPE forms.
     */
    private boolean mIsWildCard = false;

    /**
     * Name test of element(...) or attribute(...), or the target of processing-instruction(...);
     * null when absent or when the name test is a wildcard.
     */
    private QName mUntypedObjName = null;
    /**
     * Schema type name for the *_OF_SCHEMA_TYPE forms and atomic types, or the declaration name
     * for schema-element and schema-attribute.
     */
    private QName mTypedObjName = null;

    /**
     * Cache for getSchemaTypeKind; null until that method is first called.
     */
    private SchemaTypeKind mTypedObjTypeKind = null;

    /**
     * Content of document-node(...), present only for DOCUMENT_NODE_OF_ELEMENT.
     */
    private IDocumentContent mDocumentContentType = null;

    private Form mForm = null;

    /**
     * Default that is kept when no indicator is present; the empty sequence is always forced to
     * this value.
     */
    private Occurrence mOccurrence = Occurrence.EXACTLY_ONE;

    /**
     * Supplied from outside through the setter; it decides whether schema kinds and annotated base
     * types are looked up in a schema file or in the context.
     */
    private URL mTypedObjSchemaLocation;

    /**
     * When true, normalizeQNames returns at once; only the explicit-parts constructor sets it,
     * treating its names as final.
     */
    private boolean mIsNormalizedQNames = false;


    /**
     * Builds a declaration that has just a form, a name test and an occurrence, such as
     * element(po) or processing-instruction(x), with no typed name or document content.
     */
    protected SequenceTypeDeclaration(Form form, QName untypedName, Occurrence occurrence) {
        this(form, untypedName, null, null, occurrence);
    }

    /**
     * Takes every part directly and infers the wildcard flag, so element(*, T) is built by passing
     * ELEMENT_OF_SCHEMA_TYPE with a null untyped name and T as the typed name. The annotated
     * atomic output uses this constructor for the base-type declaration.
     */
    protected SequenceTypeDeclaration(Form form, QName untypedName, QName typedName,
                                      IDocumentContent docContent, Occurrence occurrence) {
        mForm = form;
        mUntypedObjName = untypedName;
        mTypedObjName = typedName;
        mDocumentContentType = docContent;
        mOccurrence = occurrence;
        mIsNormalizedQNames = true;
        switch (form) {
            case ELEMENT_OF_SCHEMA_TYPE:
            case ATTRIBUTE_OF_SCHEMA_TYPE:
                mIsWildCard = ( untypedName == null );
                break;
            default:
                mIsWildCard = false;
        }

    }


    /**
     * Reads a parsed sequence type, where child 0 is the item type and an optional child 1 is the
     * occurrence indicator. Names come from source text through stringToQName, so prefixes stay
     * unresolved until normalizeQNames runs; this constructor leaves mIsNormalizedQNames false for
     * that reason.
     */
    protected SequenceTypeDeclaration(XQueryAST node) {
        assert node.getType() == 351;

        mIsNormalizedQNames = false;

        mSourceCode = ASTUtil.getSourceCode(node);  // Debug...

        XQueryAST child = node.getFirstChild();
        // A token type not handled by the switch leaves mForm null.
        int childType = child.getType();

        // Token types: 145 is a type name, 198 is the "*" wildcard.
        switch (childType) {

            case 60: // empty-sequence()
                mForm = Form.EMPTY_SEQUENCE;
                break;
            case 145: // atomic type name
                mForm = Form.ATOMIC_TYPE;
                mTypedObjName = stringToQName(ASTUtil.getSourceCode(child));
                break;
            // Handles attribute(), attribute(name), attribute(*) and the two-argument forms. For
            // example, attribute(*, xs:string) sets the wildcard flag, stores xs:string as the
            // typed name and gives ATTRIBUTE_OF_SCHEMA_TYPE. attribute(id) stores id as the name
            // and stays UNTYPED_ATTRIBUTE because it has no second sibling.
            case 249: { // attribute(...)
                XQueryAST firstChild = child.getFirstChild();
                if (firstChild == null) {
                    mForm = Form.UNTYPED_ATTRIBUTE;
                    break;
                }
                if (firstChild.getType() == 145) {
                    mUntypedObjName = stringToQName((ASTUtil.getSourceCode(firstChild)));
                } else if (firstChild.getType() == 198) {
                    mIsWildCard = true;
                }
                XQueryAST typeNameAST = firstChild.getNextSibling();
                if (typeNameAST == null) {
                    mForm = Form.UNTYPED_ATTRIBUTE;
                    break;
                }
                mTypedObjName = stringToQName(ASTUtil.getSourceCode(typeNameAST));
                mForm = Form.ATTRIBUTE_OF_SCHEMA_TYPE;
            }
            break;
            case 244: // node()
                mForm = Form.NODE;
                break;
            case 308: // item()
                mForm = Form.ITEM;
                break;
            // Same shape as attribute: element(po, PoType) gives ELEMENT_OF_SCHEMA_TYPE with
            // untyped name po and typed name PoType, while element(po) stops at UNTYPED_ELEMENT.
            case 292: { // element(...)
                XQueryAST firstChild = child.getFirstChild();
                if (firstChild == null) {
                    mForm = Form.UNTYPED_ELEMENT;
                    break;
                }
                if (firstChild.getType() == 145) {
                    mUntypedObjName = stringToQName(ASTUtil.getSourceCode(firstChild));
                } else if (firstChild.getType() == 198) {
                    mIsWildCard = true;
                }
                XQueryAST typeNameAST = firstChild.getNextSibling();
                if (typeNameAST == null) {
                    mForm = Form.UNTYPED_ELEMENT;
                    break;
                }
                mTypedObjName = stringToQName(ASTUtil.getSourceCode(typeNameAST));
                mForm = Form.ELEMENT_OF_SCHEMA_TYPE;
            }
            break;
            // A non-empty document-node(...) hands its children to DocumentContent to parse the
            // inner test; an empty one is plain DOCUMENT_NODE.
            case 290: // document-node(...)
                if (child.getChildCount() > 0) {
                    mForm = Form.DOCUMENT_NODE_OF_ELEMENT;
                    mDocumentContentType = new DocumentContent(child);
                } else {
                    mForm = Form.DOCUMENT_NODE;
                }
                break;
            case 262: // comment()
                mForm = Form.COMMENT;
                break;
            case 333: // processing-instruction(...)
                mForm = Form.PROC_INSTRUCTION;
                if (child.getChildCount() > 0) {
                    XQueryAST grandChild = child.getFirstChild();
                    // PI can get either NCName or a string literal.
                    mUntypedObjName = new QName(ASTUtil.getSourceCode(grandChild));
                }
                break;
            case 357: // text()
                mForm = Form.TEXT;
                break;
            case 349: { // schema-element(...)
                mForm = Form.SCHEMA_ELEMENT;
                XQueryAST grandChild = child.getFirstChild();
                // The name is taken only when the first child is a type-name token; otherwise the
                // typed name stays null, and validate then reports false for this form.
                if (grandChild != null && grandChild.getType() == 145) {
                    mTypedObjName = stringToQName(ASTUtil.getSourceCode(grandChild));
                }
            }
            break;
            case 347: { // schema-attribute(...)
                mForm = Form.SCHEMA_ATTTRIBUTE;
                XQueryAST grandChild = child.getFirstChild();
                if (grandChild != null && grandChild.getType() == 145) {
                    mTypedObjName = stringToQName(ASTUtil.getSourceCode(grandChild));
                }
            }
            break;
        }

        // The indicator is read from the source text of the second child, for example "?" for
        // element(po)?. Text other than "*", "+" or "?" trips the assertion only when assertions
        // are enabled; otherwise the default EXACTLY_ONE is kept. The empty sequence is always
        // EXACTLY_ONE.
        if (mForm != Form.EMPTY_SEQUENCE) {
            if (node.getChildCount() >= 2) {
                XQueryAST occChild = node.getChild(1); // 0 - The seq type, 1 - the occurance indicator.
                String occText = ASTUtil.getSourceCode(occChild);
                if (occText.equals("*")) {
                    mOccurrence = Occurrence.ZERO_OR_MORE;
                } else if (occText.equals("+")) {
                    mOccurrence = Occurrence.ONE_OR_MORE;
                } else if (occText.equals("?")) {
                    mOccurrence = Occurrence.ZERO_OR_ONE;
                } else {
                    assert false : "Illegal occurance indicator: " + occText;
                }
            } else {
                mOccurrence = Occurrence.EXACTLY_ONE;
            }
        } else {
            mOccurrence = Occurrence.EXACTLY_ONE;
        }
    }

    /**
     * Builds the declaration from a compiled XDK type. The occurrence is taken from the full type
     * before xdkType is narrowed to its prime item type, which then decides the form and the
     * names.
     */
    protected SequenceTypeDeclaration(XQueryType xdkType) {
        mOccurrence = Occurrence.fromXdkQuantifier(xdkType.quantifier());
        xdkType = xdkType.primeType();
        mForm = Form.fromXdkType(xdkType);

        // Forms not listed here, such as ITEM, NODE or TEXT, need nothing beyond the form.
        switch (mForm) {
            case ELEMENT_OF_SCHEMA_TYPE:
            case ATTRIBUTE_OF_SCHEMA_TYPE:
                // A name-test kind other than the wildcard supplies the untyped name, and a null
                // conversion result leaves the name null.
                NameTest nameTest = xdkType.nameTest();
                // Kind 3 is the wildcard name test.
                if (nameTest.getKind() == 3) {
                    mIsWildCard = true;
                }
                else {
                    QName qName = QNameUtil.fromXdk(nameTest);
                    if (qName != null)
                        mUntypedObjName = qName;
                }

                // The typed name comes from the effective type's schema name rather than from the
                // name test.
                QNameToken nameToken = xdkType.effectiveType().schemaName();
                mTypedObjName = QNameUtil.fromXdk(nameToken);
                break;
            case PROC_INSTRUCTION:
                String piParam = xdkType.nameTest().getLocalNCName();
                if (piParam != null) {
                    mUntypedObjName = new QName(piParam);
                }
                break;
            case EMPTY_SEQUENCE:
                mOccurrence = Occurrence.EXACTLY_ONE;   // The empty sequence has no occurrence indicator, so we use the default.
                break;
            case ATOMIC_TYPE:
                // Reuses the nameToken variable declared in the element/attribute case, because
                // all switch cases share one scope; it is assigned here before it is read.
                nameToken = xdkType.schemaName();
                mTypedObjName = QNameUtil.fromXdk(nameToken);
                break;

            case UNTYPED_ATTRIBUTE:
            case UNTYPED_ELEMENT:
                // nameTest is likewise shared with the first case and reassigned here.
                nameTest = xdkType.nameTest();
                QName qName = QNameUtil.fromXdk(nameTest);
                if (qName != null) {
                    mUntypedObjName = qName;
                }
                break;

            case SCHEMA_ATTTRIBUTE:
            case SCHEMA_ELEMENT:
                nameToken = xdkType.schemaName();
                mTypedObjName = QNameUtil.fromXdk(nameToken);
                break;
            case DOCUMENT_NODE_OF_ELEMENT: {
                // The document content is built from the effective type of the document node.
                XQueryType effType = xdkType.effectiveType();
                mDocumentContentType = new DocumentContent(effType);
                break;
            }
        }
    }

    @Override
    public QName getUntypedObjName() {
        return mUntypedObjName;
    }

    /**
     * Returns the own name test, or for document-node(element(po)), which has no name of its own,
     * the name po from the document content. Other forms with no name return null.
     */
    @Override
    public QName getEffectiveUntypedObjName() {
        QName fnReturnQName = mUntypedObjName;
        if (fnReturnQName == null) {
            if (Form.DOCUMENT_NODE_OF_ELEMENT == getForm()) {
                IDocumentContent dc = mDocumentContentType;
                assert dc !=
                null;
                fnReturnQName = dc.getUntypedObjName();
            }
        }

        return fnReturnQName;
    }

    @Override
    public QName getTypedObjName() {
        return mTypedObjName;
    }

    /**
     * Falls back when there is no typed name of its own. Untyped element(po) yields po.
     * document-node(...) yields the content's typed name, or the content's element name when the
     * content is an untyped element. Any other form yields null.
     */
    @Override
    public QName getEffectiveTypedObjName() {
        QName fnReturnQName = mTypedObjName;
        if (fnReturnQName == null) {
            switch (getForm()) {
                case UNTYPED_ATTRIBUTE:
                case UNTYPED_ELEMENT:
                    fnReturnQName = mUntypedObjName;
                    break;
                case DOCUMENT_NODE_OF_ELEMENT: {
                    IDocumentContent dc = mDocumentContentType;
                    assert dc != null;
                    fnReturnQName = dc.getTypedObjName();
                    if (fnReturnQName == null) {
                        if (dc.getForm() == IDocumentContent.DcForm.UNTYPED_ELEMENT) {
                            fnReturnQName = dc.getUntypedObjName();
                        }
                    }
                }

            }
        }

        return fnReturnQName;
    }

    /**
     * Sets mTypedObjSchemaLocation.
     *
     * @param location
     */
    @Override
    public void setTypedObjSchemaLocation(URL location) {
        mTypedObjSchemaLocation = location;
    }

    @Override
    public URL getTypedObjSchemaLocation() {
        return mTypedObjSchemaLocation;
    }

    /**
     * Reports which kind of schema object the typed name refers to. It returns UNRESOLVED when no
     * effective typed name exists. Untyped element(po) also ends up UNRESOLVED: its effective name
     * is po, but the form falls to the default case.
     */
    @Override
    public SchemaObjKind getTypedObjKind() {
        if (getEffectiveTypedObjName() == null) {
            return SchemaObjKind.UNRESOLVED;
        }
        switch (mForm) {
            case ELEMENT_OF_SCHEMA_TYPE:
            case ATTRIBUTE_OF_SCHEMA_TYPE:
            case ATOMIC_TYPE:
                return SchemaObjKind.TYPE;
            case SCHEMA_ATTTRIBUTE:
                return SchemaObjKind.ATTRIBUTE;
            case SCHEMA_ELEMENT:
                return SchemaObjKind.ELEMENT;
            case DOCUMENT_NODE_OF_ELEMENT:
                return mDocumentContentType.getTypedObjKind();
            default:
                return SchemaObjKind.UNRESOLVED;
        }
    }

    /**
     * Unlike getTypedObjKind, this checks only the declaration's own typed name, so it returns
     * null when that name is null, even if the document content supplies one. Type kinds are
     * refined through getSchemaTypeKind, while element and attribute kinds map directly.
     */
    @Override
    public SchemaTypeUtil.DetailedSchemaObjKind getTypedObjDsok() {
        if (mTypedObjName == null) {
            return null;
        }

        SchemaObjKind objKind = getTypedObjKind();

        switch (objKind) {
            case TYPE:
                return DetailedSchemaObjKind.valueOf(getSchemaTypeKind());
            case UNRESOLVED:
                return DetailedSchemaObjKind.UNRESOLVED;
            default:
                return DetailedSchemaObjKind.valueOf(objKind);
        }
    }

    /**
     * Lazily resolves mTypedObjTypeKind.
     */
    @Override
    public SchemaTypeKind getSchemaTypeKind() {
        if (mTypedObjTypeKind == null) {
            mTypedObjTypeKind = resolveSchemaTypeKind(mTypedObjName, getTypedObjSchemaLocation());
        }
        return mTypedObjTypeKind;
    }

    /**
     * Lists the schema-object kinds that can fill this form's typed slot. Document-node content
     * accepts either a type or an element, and every form without a typed slot yields only
     * UNRESOLVED.
     */
    @Override
    public EnumSet<SchemaObjKind> getAllowedObjKinds() {
        switch (mForm) {
            case ELEMENT_OF_SCHEMA_TYPE:
            case ATTRIBUTE_OF_SCHEMA_TYPE:
            case ATOMIC_TYPE:
                return EnumSet.of(SchemaObjKind.TYPE);
            case SCHEMA_ATTTRIBUTE:
                return EnumSet.of(SchemaObjKind.ATTRIBUTE);
            case SCHEMA_ELEMENT:
                return EnumSet.of(SchemaObjKind.ELEMENT);
            case DOCUMENT_NODE_OF_ELEMENT:
                return EnumSet.of(SchemaObjKind.TYPE, SchemaObjKind.ELEMENT);
            default:
                return EnumSet.of(SchemaObjKind.UNRESOLVED);
        }
    }

    /**
     * Narrows the allowed kinds by form. Attributes exclude complex types, atomic types allow only
     * primitive and simple atomic types, and document-node content allows every type kind plus
     * elements.
     */
    @Override
    public EnumSet<DetailedSchemaObjKind> getAllowedDetailedObjKinds() {
        switch (mForm) {
            case ELEMENT_OF_SCHEMA_TYPE:
                return EnumSet.of(DetailedSchemaObjKind.PRIMITIVE_TYPE,
                                  DetailedSchemaObjKind.SIMPLE_ATOMIC,
                                  DetailedSchemaObjKind.SIMPLE_NON_ATOMIC,
                                  DetailedSchemaObjKind.COMPLEX_TYPE);
            case ATTRIBUTE_OF_SCHEMA_TYPE:
                return EnumSet.of(DetailedSchemaObjKind.PRIMITIVE_TYPE,
                                  DetailedSchemaObjKind.SIMPLE_ATOMIC,
                                  DetailedSchemaObjKind.SIMPLE_NON_ATOMIC);
            case ATOMIC_TYPE:
                return EnumSet.of(DetailedSchemaObjKind.PRIMITIVE_TYPE,
                                  DetailedSchemaObjKind.SIMPLE_ATOMIC);
            case SCHEMA_ATTTRIBUTE:
                return EnumSet.of(DetailedSchemaObjKind.ATTRIBUTE);
            case SCHEMA_ELEMENT:
                return EnumSet.of(DetailedSchemaObjKind.ELEMENT);
            case DOCUMENT_NODE_OF_ELEMENT:
                return EnumSet.of(DetailedSchemaObjKind.PRIMITIVE_TYPE,
                                  DetailedSchemaObjKind.SIMPLE_ATOMIC,
                                  DetailedSchemaObjKind.SIMPLE_NON_ATOMIC,
                                  DetailedSchemaObjKind.COMPLEX_TYPE,
                                  DetailedSchemaObjKind.ELEMENT);
            default:
                return EnumSet.of(DetailedSchemaObjKind.UNRESOLVED);
        }
    }


    @Override
    public Form getForm() {
        return mForm;
    }

    @Override
    public IDocumentContent getDocumentContentType() {
        return mDocumentContentType;
    }

    @Override
    public Occurrence getOccurence() {
        return mOccurrence;
    }

    @Override
    public boolean isWildCard() {
        return mIsWildCard;
    }

    /**
     * Decided by the resolved schema type kind rather than by the form; this call triggers and
     * caches that resolution.
     */
    @Override
    public boolean isAtomic() {
        switch (getSchemaTypeKind()) {
            case PRIMITIVE_TYPE:
            case SIMPLE_ATOMIC:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean isPrimitive() {
        return SchemaTypeKind.PRIMITIVE_TYPE == getSchemaTypeKind();
    }

    /**
     * Compares the occurrence, the form, both names, the wildcard flag and the document content,
     * treating two null values as equal. The schema location, source text, cached kind and
     * normalization flag are ignored, and only instances of this class can be equal.
     */
    @Override
    public boolean equals(Object o) {

        // Names and document content are compared when either side has them.
        if (!(o instanceof SequenceTypeDeclaration)) {
            return false;
        }

        SequenceTypeDeclaration other =
            SequenceTypeDeclaration.class.cast(o);

        if (mOccurrence != other.mOccurrence) {
            return false;
        }
        if (mForm != other.mForm) {
            return false;
        }

        if (mUntypedObjName != null || other.mUntypedObjName != null) {
            if (!nullEquals(mUntypedObjName, other.mUntypedObjName)) {
                return false;
            }
        }
        if (mIsWildCard != other.isWildCard()) {
            return false;
        }
        if (mTypedObjName != null || other.mTypedObjName != null) {
            if (!nullEquals(mTypedObjName, other.mTypedObjName)) {
                return false;
            }
        }
        if (mDocumentContentType != null || other.mDocumentContentType != null) {
            if (!nullEquals(mDocumentContentType, other.mDocumentContentType)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hashes the same fields that equals compares, so equal declarations get equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mOccurrence, mForm, mUntypedObjName, mIsWildCard, mTypedObjName,
                            mDocumentContentType);
    }

    /**
     * Creates an editor XDBC context from a fresh IDE context and delegates to it; if creating
     * that context throws either XQuery exception type, the result is an empty string.
     */
    @Override
    public String toString() {
        Context ctx;
        try {
            ctx = XQueryContextFactory.createEditorXdbcContext(new oracle.ide.Context());
            return toString(ctx);
        } catch (oracle.xml.xquery.exceptions.XQueryException e) {
            // Falls back to an empty string.
        } catch (javax.xml.xquery.XQException e) {
            // Falls back to an empty string.
        }
        return "";
    }

    @Override
    public String toString(Context ctx) {
        StringBuilder sb = new StringBuilder();
        toString(sb, ctx);
        return sb.toString();
    }

    @Override
    public void toString(StringBuilder sb, Context ctx) {
        // The annotation mode is read from the context before the prefix provider is built from
        // the same context.
        boolean isAnnOn = AnnotatedContext.isAnnOn(ctx);
        PrefixProvider pp = new PrefixProvider(ctx);
        toString(sb, pp, isAnnOn);
    }


    @Override
    public String toString(IXqNamespaceContext nc, boolean isAnnOn) {
        StringBuilder sb = new StringBuilder();
        toString(sb, nc, isAnnOn);
        return sb.toString();
    }

    /**
     * A null namespace context becomes a null prefix provider, which the later QName formatting
     * and the base-type lookup both receive.
     */
    public void toString(StringBuilder sb, IXqNamespaceContext ncCtxt, boolean isAnnOn) {
        PrefixProvider pp = null;
        if (ncCtxt != null) {
            pp = new PrefixProvider(ncCtxt);
        }
        toString(sb, pp, isAnnOn);
    }

    /**
     * The plain form is used when annotation is off. When it is on, element and attribute types
     * print the generic untyped keyword, "()" and the occurrence sign, then " (:: ", the exact
     * plain text and " ::)". For example, element(po, PoType)? becomes the element keyword
     * followed by "()? (:: element(po, PoType)? ::)".
     */
    public void toString(StringBuilder sb, PrefixProvider pp, boolean isAnnOn) {
        if (!isAnnOn) {
            sb.append(toStringWithoutAnnotation(pp));
        } else {

            switch (mForm) {

                case ELEMENT_OF_SCHEMA_TYPE:
                case SCHEMA_ELEMENT: {
                    sb.append(Form.UNTYPED_ELEMENT.getXqText());
                    sb.append("()");
                    sb.append(mOccurrence.getSign());
                    sb.append(" ");
                    sb.append("(::");
                    sb.append(" ");
                    sb.append(toStringWithoutAnnotation(pp));
                    sb.append(" ");
                    sb.append("::)");
                    break;
                }
                case ATTRIBUTE_OF_SCHEMA_TYPE:
                case SCHEMA_ATTTRIBUTE: {
                    sb.append(Form.UNTYPED_ATTRIBUTE.getXqText());
                    sb.append("()");
                    sb.append(mOccurrence.getSign());
                    sb.append(" ");
                    sb.append("(::");
                    sb.append(" ");
                    sb.append(toStringWithoutAnnotation(pp));
                    sb.append(" ");
                    sb.append("::)");
                    break;
                }
                // Built-in XML Schema types with no schema location are printed unchanged. For
                // other types, the base type is looked up in the schema file if a location is set,
                // or else through the prefix provider's context. With base B and type T?, the
                // output is "B? (:: T? ::) ", including the trailing space; if no base type is
                // found, the plain text is used.
                case ATOMIC_TYPE:
                    URL schemaLoc = getTypedObjSchemaLocation();
                    final String namespace =
                        getTypedObjName() == null ? null : getTypedObjName().getNamespaceURI();
                    if ((schemaLoc == null) &&
                        (nullEquals(namespace, "http://www.w3.org/2001/XMLSchema"))) {
                        sb.append(toStringWithoutAnnotation(pp));    // Built-in schema types are written as they are.
                        break;
                    }
                    QName baseType;
                    if (schemaLoc != null) {
                        baseType =
                                AnnotationUtils.getBaseTypeQNameFromSchema(schemaLoc, getTypedObjName());
                    } else {
                        // pp is null when toString was called with a null namespace context; then
                        // no base type is looked up.
                        Context xdbcContext = pp == null ? null : pp.getXdbcContext();
                        baseType = pp == null ? null :
                                AnnotationUtils.getBaseTypeQNameFromContext(xdbcContext, getTypedObjName());
                    }
                    if (baseType == null) {
                        sb.append(toStringWithoutAnnotation(pp));    // No base type found, written without annotation.
                        break;
                    }
                    // The base declaration copies this occurrence so that the generic part carries
                    // the same sign as the exact part.
                    SequenceTypeDeclaration baseTypeDecl =
                        new SequenceTypeDeclaration(Form.ATOMIC_TYPE, null, baseType, null,
                                                    getOccurence());
                    sb.append(baseTypeDecl.toStringWithoutAnnotation(pp));
                    sb.append(" ");
                    sb.append("(::");
                    sb.append(" ");
                    sb.append(toStringWithoutAnnotation(pp));
                    sb.append(" ");
                    sb.append("::)");
                    sb.append(" ");
                    break;
                // Prints the plain document-node keyword with the content text inside a comment,
                // giving "(keyword)( (:: content ::) )" followed by the occurrence sign.
                case DOCUMENT_NODE_OF_ELEMENT: {
                    sb.append(Form.DOCUMENT_NODE.getXqText());
                    sb.append("(");
                    sb.append(" ");
                    sb.append("(::");
                    sb.append(" ");
                    String docContTypeText = mDocumentContentType.toString(pp);
                    sb.append(docContTypeText);
                    sb.append(" ");
                    sb.append("::)");
                    sb.append(" ");
                    sb.append(")");
                    sb.append(mOccurrence.getSign());
                    break;
                }
                default:
                    sb.append(toStringWithoutAnnotation(pp));
                    break;
            }
        }
    }

    /**
     * Writes standard XQuery syntax for each form and then always appends the occurrence sign
     * last, so every branch produces only the item-type text.
     */
    private String toStringWithoutAnnotation(PrefixProvider pp) {
        StringBuilder sb = new StringBuilder();
        switch (mForm) {
            case ELEMENT_OF_SCHEMA_TYPE: {
                String typeText =
                    qNameToString(mTypedObjName, pp, IXqNamespaceContext.QNameKind.ELEM);
                // The wildcard case prints "*" in place of the name, as in element(*, PoType).
                if (mIsWildCard) {
                    sb.append(Form.UNTYPED_ELEMENT.getXqText());
                    sb.append("(*, " + typeText + ")");
                    break;
                }
                String nameText =
                    qNameToString(mUntypedObjName, pp, IXqNamespaceContext.QNameKind.ELEM);
                sb.append(Form.UNTYPED_ELEMENT.getXqText());
                sb.append("(" + nameText + ", " + typeText + ")");
                break;
            }
            case ATTRIBUTE_OF_SCHEMA_TYPE: {
                String typeText =
                    qNameToString(mTypedObjName, pp, IXqNamespaceContext.QNameKind.ELEM);
                if (mIsWildCard) {
                    sb.append(Form.UNTYPED_ATTRIBUTE.getXqText());
                    sb.append("(*, " + typeText + ")");
                    break;
                }
                String nameText =
                    qNameToString(mUntypedObjName, pp, IXqNamespaceContext.QNameKind.ELEM);
                sb.append(Form.UNTYPED_ATTRIBUTE.getXqText());
                sb.append("(" + nameText + ", " + typeText + ")");
                break;
            }
            // Only the local part of the target is printed, because the constructors store targets
            // without a namespace.
            case PROC_INSTRUCTION:
                if (mUntypedObjName == null) {
                    sb.append("processing-instruction()");
                } else {
                    String piParam = mUntypedObjName.getLocalPart();
                    sb.append("processing-instruction(" + piParam + ")");
                }
                break;
            case EMPTY_SEQUENCE:
            case ITEM:
            case NODE:
            case TEXT:
            case COMMENT:
            case DOCUMENT_NODE:
                sb.append(mForm.getXqText());
                sb.append("()");
                break;
            case ATOMIC_TYPE:
                sb.append(qNameToString(mTypedObjName, pp, IXqNamespaceContext.QNameKind.ELEM));
                break;
            case UNTYPED_ATTRIBUTE:
                String nameText =
                    qNameToString(mUntypedObjName, pp, IXqNamespaceContext.QNameKind.ELEM);
                // When the name formats to null or to an empty string, the bare attribute() form
                // is written.
                if (nameText != null && !nameText.isEmpty()) {
                    sb.append(Form.UNTYPED_ATTRIBUTE.getXqText());
                    sb.append("(" + nameText + ")");
                } else {
                    sb.append(Form.UNTYPED_ATTRIBUTE.getXqText());
                    sb.append("()");
                }
                break;
            case UNTYPED_ELEMENT:
                nameText = qNameToString(mUntypedObjName, pp, IXqNamespaceContext.QNameKind.ELEM);
                if (nameText != null && !nameText.isEmpty()) {
                    sb.append(Form.UNTYPED_ELEMENT.getXqText());
                    sb.append("(" + nameText + ")");
                } else {
                    sb.append(Form.UNTYPED_ELEMENT.getXqText());
                    sb.append("()");
                }
                break;
            case SCHEMA_ATTTRIBUTE: {
                String typeText =
                    qNameToString(mTypedObjName, pp, IXqNamespaceContext.QNameKind.ELEM);
                sb.append(Form.SCHEMA_ATTTRIBUTE.getXqText());
                sb.append("(" + typeText + ")");
                break;
            }
            case SCHEMA_ELEMENT: {
                String typeText =
                    qNameToString(mTypedObjName, pp, IXqNamespaceContext.QNameKind.ELEM);
                sb.append(Form.SCHEMA_ELEMENT.getXqText());
                sb.append("(" + typeText + ")");
                break;
            }
            case DOCUMENT_NODE_OF_ELEMENT: {
                String docContTypeText = mDocumentContentType.toString(pp);
                sb.append(mForm.getXqText());
                sb.append("(" + docContTypeText + ")");
                break;
            }
        }
        return sb.toString() + mOccurrence.getSign();
    }

    /**
     * Checks that the filled fields match what the form allows. The *_OF_SCHEMA_TYPE forms need a
     * typed name and either a name or the wildcard flag, and NON_SPECIFIED is always invalid.
     * Document-node content must also validate itself, and any form not listed returns true.
     */
    @Override
    public boolean validate() {
        switch (mForm) {
            case ELEMENT_OF_SCHEMA_TYPE:
            case ATTRIBUTE_OF_SCHEMA_TYPE:
                if (mIsWildCard) {
                    return ((mDocumentContentType == null) &&
                            (mUntypedObjName == null) &&
                            (mTypedObjName != null));
                } else {
                    return ((mDocumentContentType == null) &&
                            (mUntypedObjName != null) &&
                            (mTypedObjName != null));
                }
            case PROC_INSTRUCTION:
                return ((!mIsWildCard) &&
                        (mDocumentContentType == null) &&
                        (mTypedObjName == null));
            case EMPTY_SEQUENCE:
            case ITEM:
            case NODE:
            case TEXT:
            case COMMENT:
            case DOCUMENT_NODE:
                return ((!mIsWildCard) &&
                        (mDocumentContentType == null) &&
                        (mUntypedObjName == null) &&
                        (mTypedObjName == null));
            case ATOMIC_TYPE:
                return ((!mIsWildCard) &&
                        (mDocumentContentType == null) &&
                        (mUntypedObjName == null) &&
                        (mTypedObjName != null));
            case UNTYPED_ATTRIBUTE:
            case UNTYPED_ELEMENT:
                return ((!mIsWildCard) &&
                        (mDocumentContentType == null) &&
                        (mTypedObjName == null));
            case SCHEMA_ATTTRIBUTE:
            case SCHEMA_ELEMENT:
                return ((!mIsWildCard) &&
                        (mDocumentContentType == null) &&
                        (mUntypedObjName == null) &&
                        (mTypedObjName != null));
            case DOCUMENT_NODE_OF_ELEMENT:
                return ((!mIsWildCard) &&
                        (mUntypedObjName == null) &&
                        (mTypedObjName == null) &&
                        (mDocumentContentType.validate()));
            case NON_SPECIFIED:
                return false;
            default:
                return true;
        }
    }

    /**
     * Rewrites the typed name, the untyped name and the document content's names against the
     * namespace context. Instances built from explicit parts are skipped.
     */
    @Override
    public void normalizeQNames(IXqNamespaceContext nsCtxt) {
        assert (nsCtxt != null);
        if (mIsNormalizedQNames)
            return;
        if (mTypedObjName != null)
            mTypedObjName =
                    QNameUtil.normalize(mTypedObjName, nsCtxt, IXqNamespaceContext.QNameKind.ELEM);
        if (mUntypedObjName != null)
            mUntypedObjName =
                    QNameUtil.normalize(mUntypedObjName, nsCtxt, IXqNamespaceContext.QNameKind.ELEM);
        if (mDocumentContentType != null)
            mDocumentContentType.normalizeQNames(nsCtxt);
    }

}
