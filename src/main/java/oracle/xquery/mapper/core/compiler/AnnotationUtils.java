package oracle.xquery.mapper.core.compiler;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.compiler.parser.XQueryParser;
import oracle.xml.xquery.compiler.parser.XQueryParserBase;
import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xml.xquery.compiler.parser.XQueryTokenListener;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.common.xquery.util.SchemaTypeUtil;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.impl.XQueryModelFactory;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Binds the annotations of a module to its AST. A type annotation (:: T ::) refines the sequence
 * type written just before it: T is parsed and stands in for that type, wrapped in an
 * AnnotatedXQueryAST that keeps the original. A schema import annotation (:: import schema at "a.xsd"
 * ::) turns the namespace declaration before it into a schema import of that namespace. Parse
 * errors inside annotations are collected as annotation errors.
 */
public class AnnotationUtils {

    /**
     * The annotated type is parsed as the type of a for variable; the annotation exception listener
     * relies on the length of the left part.
     */
    private static final String TYPE_LEFT = "for $test as ";
    private static final String TYPE_RIGHT = " in () return ()";

    private final List<XQueryAnnotation> m_annotations;
    private final XQueryAST m_root;
    private final Context m_ctx;
    private final List<CompilerException> m_exceptions = new ArrayList<CompilerException>();

    public AnnotationUtils(List<XQueryAnnotation> annotations, XQueryAST root, Context ctx) {
        m_annotations = annotations;
        m_root = root;
        m_ctx = ctx;
    }

    /**
     * Replaces the annotated nodes under root by their annotated form.
     */
    public void walkTree(XQueryAST root) {
        for (XQueryAnnotation annotation : m_annotations) {
            switch (annotation.getKind()) {
                case SCHEMA_TYPE: {
                    XQueryAST target = findNodeBefore(root, 351, annotation.getStart());
                    XQueryAST patch = getAstFromTypeAnnotation(m_ctx, annotation);
                    if (target != null && patch != null) {
                        replace(target, new AnnotatedXQueryAST(patch, target, annotation));
                    }
                    break;
                }
                case SCHEMA_IMPORT: {
                    XQueryAST nsDecl = findNodeBefore(root, 318, annotation.getStart());
                    XQueryAST defaultNsDecl = findNodeBefore(root, 279, annotation.getStart());
                    if (nsDecl == null || (defaultNsDecl != null && ASTUtil.getEnd(defaultNsDecl) > ASTUtil.getEnd(nsDecl))) {
                        nsDecl = defaultNsDecl;
                    }
                    XQueryAST patch = (nsDecl == null) ? null : getAstFromImportAnnotation(nsDecl, annotation);
                    if (patch != null) {
                        replace(nsDecl, new AnnotatedXQueryAST(patch, nsDecl, annotation));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    public int getErrorCount() {
        return m_exceptions.size();
    }

    public List<? extends CompilerException> getAnnotationExceptions() {
        return m_exceptions;
    }

    /**
     * Parses the type of a type annotation. Its tokens are moved to their place in the module
     * source. Returns the sequence type node, or null when the annotation does not parse.
     */
    public XQueryAST getAstFromTypeAnnotation(Context ctx, XQueryAnnotation annotation) {
        String text = TYPE_LEFT + annotation.getText() + TYPE_RIGHT;
        XQueryAST ast = parse(ctx, text, annotation,
                              new AnnotationTokenListener(annotation, TYPE_LEFT.length(), TYPE_RIGHT.length()), true);
        return (ast == null) ? null : findFirst(ast, 351);
    }

    /**
     * The name of the built-in type that the atomic type typeName, declared in the schema at
     * schemaLoc, derives from; null when it is not found there.
     */
    public static QName getBaseTypeQNameFromSchema(URL schemaLoc, QName typeName) {
        try {
            XmlOptions options = new XmlOptions();
            options.setCompileDownloadUrls();
            options.setCompileNoUpaRule();
            options.setCompileNoPvrRule();
            options.setBaseURI(schemaLoc.toURI());
            XmlObject schema = XmlObject.Factory.parse(schemaLoc, options);
            SchemaTypeSystem typeSystem = XmlBeans.compileXsd(new XmlObject[] { schema }, XmlBeans.getBuiltinTypeSystem(), options);
            SchemaType type = typeSystem.findType(typeName);
            while (type != null && !type.isBuiltinType()) {
                type = type.getBaseType();
            }
            return (type == null) ? null : type.getName();
        } catch (Exception e) {
            Logger.getLogger(AnnotationUtils.class.getName()).log(Level.FINE, "Cannot load schema " + schemaLoc, e);
            return null;
        }
    }

    /**
     * The name of the effective type of the atomic type typeName known to the context; null when it
     * is not known or not atomic.
     */
    public static QName getBaseTypeQNameFromContext(Context ctx, QName typeName) {
        XQueryType type = SchemaTypeUtil.qnameToXQueryType(typeName, ctx);
        if (type == null || !type.isAtomicSimple()) {
            return null;
        }
        QNameToken name = type.effectiveType().name();
        return (name == null) ? null : name.asQName();
    }

    /**
     * The form a mapper target takes in an annotated module, where schema types live only in
     * annotations: a typed element or attribute becomes the untyped one of the same name, and a
     * user-defined atomic type its built-in base type. Other targets are kept.
     */
    public static ISequenceTypeDeclaration convertToAnnForm(ISequenceTypeDeclaration target) {
        switch (target.getForm()) {
            case ELEMENT_OF_SCHEMA_TYPE:
                return XQueryModelFactory.createSequenceTypeDeclaration(ISequenceTypeDeclaration.Form.UNTYPED_ELEMENT,
                                                                        target.getUntypedObjName(), target.getOccurence());
            case SCHEMA_ELEMENT:
                return XQueryModelFactory.createSequenceTypeDeclaration(ISequenceTypeDeclaration.Form.UNTYPED_ELEMENT,
                                                                        target.getTypedObjName(), target.getOccurence());
            case ATTRIBUTE_OF_SCHEMA_TYPE:
                return XQueryModelFactory.createSequenceTypeDeclaration(ISequenceTypeDeclaration.Form.UNTYPED_ATTRIBUTE,
                                                                        target.getUntypedObjName(), target.getOccurence());
            case SCHEMA_ATTTRIBUTE:
                return XQueryModelFactory.createSequenceTypeDeclaration(ISequenceTypeDeclaration.Form.UNTYPED_ATTRIBUTE,
                                                                        target.getTypedObjName(), target.getOccurence());
            case ATOMIC_TYPE: {
                QName baseType = (target.getTypedObjSchemaLocation() == null || SchemaTypeUtil.isPrimitiveType(target.getTypedObjName())) ?
                                 null : getBaseTypeQNameFromSchema(target.getTypedObjSchemaLocation(), target.getTypedObjName());
                if (baseType == null) {
                    return target;
                }
                return XQueryModelFactory.createSequenceTypeDeclaration(ISequenceTypeDeclaration.Form.ATOMIC_TYPE, null, baseType,
                                                                        null, target.getOccurence());
            }
            default:
                return target;
        }
    }

    /**
     * Parses the schema import that a namespace declaration and the annotation after it stand
     * for: import schema namespace p = "uri" at "a.xsd", ...;
     */
    private XQueryAST getAstFromImportAnnotation(XQueryAST nsDecl, XQueryAnnotation annotation) {
        StringBuilder sb = new StringBuilder("import schema ");
        XQueryAST first = nsDecl.getChild(0);
        String uri = unquote(nsDecl.getChild(1).getText());
        if (nsDecl.getType() == 318) {
            sb.append("namespace ").append(first.getText()).append(" = ");
        } else {
            sb.append("default element namespace ");
        }
        sb.append('"').append(uri).append("\" at ");
        List<String> locations = annotation.getImportList();
        for (int i = 0; i < locations.size(); i++) {
            sb.append(i > 0 ? ", " : "").append('"').append(locations.get(i)).append('"');
        }
        sb.append(";\n()");
        annotation.setNamespaceDecl(nsDecl.getTokenAt(nsDecl.getTokenStartIndex()));
        XQueryAST ast = parse(m_ctx, sb.toString(), annotation, new AnnotationImportTokenListener(annotation), false);
        XQueryAST schemaImport = (ast == null) ? null : findFirst(ast, 350);
        if (schemaImport != null) {
            relocateImport(schemaImport, nsDecl, annotation);
        }
        return schemaImport;
    }

    /**
     * The import listener has moved the location literals into the annotation. The import is
     * made to span the module source from the namespace declaration to the end of the annotation:
     * its first token takes the place of the declaration's first token, its prefix and URI those of
     * the declaration's, and a last token after the locations the place of the annotation's end.
     */
    private static void relocateImport(XQueryAST schemaImport, XQueryAST nsDecl, XQueryAnnotation annotation) {
        int first = schemaImport.getTokenStartIndex();
        int last = schemaImport.getTokenStopIndex();
        for (int i = first; i <= last; i++) {
            schemaImport.getTokenAt(i).setInputStream(annotation.getCharStream());
        }
        moveToken(schemaImport.getTokenAt(first), nsDecl.getTokenAt(nsDecl.getTokenStartIndex()));
        String uri = nsDecl.getChild(1).getText();
        for (int i = 0; i < schemaImport.getChildCount(); i++) {
            XQueryAST child = schemaImport.getChild(i);
            if (child.getType() == 145) {
                moveToken(child.getToken(), nsDecl.getChild(0).getToken());
            } else if (child.getType() == 173 && unquote(child.getText()).equals(unquote(uri))) {
                moveToken(child.getToken(), nsDecl.getChild(1).getToken());
            }
        }
        XQueryToken lastToken = schemaImport.getTokenAt(last);
        if (lastToken.getType() != 173) {
            lastToken.setStartIndex(annotation.getEnd() - 1);
            lastToken.setStopIndex(annotation.getEnd() - 1);
        }
    }

    private static void moveToken(XQueryToken token, XQueryToken to) {
        if (token != to) {
            token.setStartIndex(to.getStartIndex());
            token.setStopIndex(to.getStopIndex());
            token.setLine(to.getLine());
            token.setCharPositionInLine(to.getCharPositionInLine());
        }
    }

    private XQueryAST parse(Context ctx, String text, XQueryAnnotation annotation, XQueryTokenListener tokenListener,
                            boolean subExpression) {
        Context parseCtx = new Context(ctx);
        AnnotationExceptionListener listener = new AnnotationExceptionListener(annotation);
        parseCtx.setExceptionListener(listener);
        XQueryAST ast = null;
        try {
            XQueryParserBase parser = XQueryParserBase.create(new OXQEntity(new StringReader(text), "application/xquery"), parseCtx);
            parser.setTokenListener(tokenListener);
            XQueryParserBase.Result result = subExpression ? ((XQueryParser) parser).parseSubExpression() : parser.parseQuery();
            ast = (result.getErrorCount() > 0) ? null : result.getAST();
        } catch (Exception e) {
            Logger.getLogger(AnnotationUtils.class.getName()).log(Level.FINE, "Cannot parse annotation " + annotation, e);
        }
        for (AnnotationExceptionListener.AnnotationParserException ape : listener.getParseExceptions()) {
            XQueryException xqe = ape.getXQueryException();
            XQuerySourceLocation loc = xqe.getSourceLocation();
            if (loc != null) {
                loc.setLineColumn(loc.line(), loc.column() + ape.getAdditionalColumnValue(), loc.endLine(),
                                  loc.endColumn() + ape.getAdditionalColumnValue());
            }
            m_exceptions.add(new CompilerException(loc, xqe.getMessage(), CompilerException.LEVEL_ANNOTATION_ERROR));
        }
        return ast;
    }

    /**
     * The node of the given type that ends last at or before offset, with only blanks (and the
     * semicolon ending a declaration) between.
     */
    private XQueryAST findNodeBefore(XQueryAST node, int type, int offset) {
        XQueryAST found = null;
        if (node.getType() == type && ASTUtil.isValidNode(node) && ASTUtil.getEnd(node) <= offset &&
            isBlank(node, ASTUtil.getEnd(node), offset)) {
            found = node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            XQueryAST candidate = findNodeBefore(node.getChild(i), type, offset);
            if (candidate != null && (found == null || ASTUtil.getEnd(candidate) > ASTUtil.getEnd(found))) {
                found = candidate;
            }
        }
        return found;
    }

    /**
     * True when the source between start and end holds only blanks and semicolons; read from the
     * module's source text.
     */
    private boolean isBlank(XQueryAST node, int start, int end) {
        int rootStart = ASTUtil.getStart(m_root);
        String source = m_root.getXQuery();
        if (start - rootStart < 0 || end - rootStart > source.length()) {
            return start == end;
        }
        return source.substring(start - rootStart, end - rootStart).replace(";", "").trim().length() == 0;
    }

    private static XQueryAST findFirst(XQueryAST node, int type) {
        if (node.getType() == type) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            XQueryAST found = findFirst(node.getChild(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void replace(XQueryAST original, XQueryAST annotated) {
        XQueryAST parent = original.getParent();
        if (parent != null) {
            parent.setChild(original.getChildIndex(), annotated);
        }
    }

    private static String unquote(String text) {
        if (text.length() >= 2 && (text.startsWith("\"") || text.startsWith("'"))) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }
}
