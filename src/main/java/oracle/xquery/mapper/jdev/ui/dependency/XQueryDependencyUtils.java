/*
 * Resolves what the XQuery editor's go-to-declaration and file-refactoring features need. Given a
 * caret offset, it finds the compiled AST node there and builds an XQueryReference paired with an
 * XQueryDeclaration for a variable, a function call, a sequence type or an import location.
 * Sequence types are traced through a LocationProvider to a schema file, then to the declaration's
 * text offsets inside the schema model, read under the model's read lock. The refactoring helpers
 * walk the import prolog elements of .xqy files to list location references, and can rewrite one
 * location literal when a referenced file moves. Each lookup needs a model whose last compile
 * result is current; the refactoring entry points refresh the model first when it reports
 * needsRefresh.
 */
package oracle.xquery.mapper.jdev.ui.dependency;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.bali.xml.addin.XMLSourceNode;
import oracle.ide.Ide;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.dependency.IdDeclaration;
import oracle.ide.dependency.Scope;
import oracle.ide.dependency.URLDeclarationProvider;
import oracle.ide.index.Index;
import oracle.ide.index.IndexManager;
import oracle.ide.index.QueryCriteria;
import oracle.ide.index.task.BackgroundTask;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.Project;
import oracle.ide.model.TextNode;
import oracle.ide.model.Workspace;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.buffer.LineMap;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.jdeveloper.webservices.ide.WSDLNode;
import oracle.jdeveloper.xml.schema.dependency.NamedDeclaration;
import oracle.jdevimpl.xml.schema.ModelManager;
import oracle.jdevimpl.xml.schema.XmlSchemaModel;
import oracle.jdevimpl.xml.schema.XmlSchemaNode;
import oracle.tip.tools.ide.utils.URLUtil;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.TreeNode;
import oracle.xml.xquery.compiler.VariableRef;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.operators.OperatorManager;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.namespace.XqNamespaceContext;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.compiler.AnnotatedXQueryAST;
import oracle.xquery.mapper.core.compiler.AnnotationUtils;
import oracle.xquery.mapper.core.compiler.TokenArchive;
import oracle.xquery.mapper.core.compiler.XQueryAnnotation;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.impl.XQueryModelFactory;
import oracle.xquery.mapper.core.model.prologElements.IAbstractImport;
import oracle.xquery.mapper.core.model.prologElements.IPrologElement;
import oracle.xquery.mapper.core.model.prologElements.impl.PrologElementFactory;
import oracle.xquery.mapper.jdev.api.LocationProvider;
import oracle.xquery.mapper.jdev.api.impl.LocationProviderImpl;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;

/**
 * Holder of static helpers only; every method takes the model, editor, nodes or URLs it needs as
 * arguments and keeps no state between calls.
 */
public class XQueryDependencyUtils {

    public XQueryDependencyUtils() {
    }

    /**
     * Returns null for a null model, a negative offset, or any spot that is not one of the
     * recognised constructs. Type annotations are tried first, then the plain AST, where the
     * parent's node type chooses which builder runs.
     */
    public static XQueryReference getReferenceByOffset(int offset, IXQueryModel model, BasicEditorPane editor) {
        if (model == null) {
            return null;
        }
        if (offset < 0) {
            return null;
        }
        
        // Both the root and the token archive come from the last compile, so the offset has to
        // match the text that was compiled.
        XQueryAST root = model.getLastCompilerResult().getRootNode();
        TokenArchive tokenArchive = model.getLastCompilerResult().getTokenCollection();
        // With annotations on, an offset inside a schema-type annotation is resolved from the AST
        // that AnnotationUtils builds for that annotation; annotations of any other kind fall
        // through to the ordinary AST lookup below.
        if (tokenArchive.isAnnotationsOn()) {
            XQueryAnnotation annotation = tokenArchive.getAnnotationByOffset(offset);
            if (annotation != null) {
                List<XQueryAnnotation> annotations = tokenArchive.getAnnotations();
                Context ctx = model.getContextAfterCompile();
                AnnotationUtils annotationUtils = new AnnotationUtils(annotations, root, ctx);
                switch (annotation.getKind()) {
                case SCHEMA_TYPE:
                    XQueryAST annotationAst = annotationUtils.getAstFromTypeAnnotation(ctx, annotation);
                    XQueryAST annotationType = ASTUtil.getNodeAtOffsetNode(annotationAst, offset);
                    // Inside a schema-type annotation only a node of type 145 is navigable; any
                    // other hit returns null at once instead of falling back to the main tree.
                    if (annotationType == null || annotationType.getType() != 145) {
                        return null;
                    }
                    return getReferenceFromSequenceType(annotationType, model, editor);
                }
            }
        }
        
        // The node under the offset is located first, and its parent decides the kind of
        // reference, so a node without a parent has nothing to resolve.
        XQueryAST node = ASTUtil.getNodeAtOffsetNode(root, offset);
        if (node == null) {
            return null;
        }
        XQueryAST parent = node.getParent();
        if (parent == null) {
            return null;
        }
        if (parent.getType() == 370) {
            return getReferenceFromVariable(parent, editor);
        }
        if (parent.getType() == 302) {
            return getReferenceFromFunction(parent, editor);
        }
        // A type-145 node counts as a sequence-type name when a 351 node sits one, two or three
        // levels above it, the same depth getReferenceFromSequenceType climbs.
        if (node.getType() == 145 && 
                (parent.getParent().getType() == 351 || 
                 parent.getType() == 351 ||
                 parent.getParent().getParent().getType() == 351)) {
            return getReferenceFromSequenceType(node, model, editor);
        }
        // Parents of type 316 and 350 are the import declarations handled by
        // getReferenceFromImport, which here uses the editor's own line map and URL.
        if (parent.getType() == 316 || parent.getType() == 350) {
            oracle.ide.Context ctx = CodeEditor.getContext(editor);
            LineMap lineMap = ((BasicDocument)editor.getDocument()).getLineMap();
            URL editorURL = CodeEditor.getContext(editor).getNode().getURL();
            return getReferenceFromImport(node, lineMap, ctx.getProject(), ctx.getWorkspace(), model, editorURL);
        }
        return null;
    }

    /**
     * Builds a reference from a variable use to the declaration site recorded by the compiler's
     * VariableRef; both locations are shifted to 0-based columns.
     */
    private static XQueryReference getReferenceFromVariable(XQueryAST node, BasicEditorPane editor) {
        TreeNode treeNode = node.getTreeNode();
        if (treeNode instanceof VariableRef) {
            VariableRef varRef = (VariableRef)treeNode;
            XQuerySourceLocation userPointSL = varRef.getSourceLocation();
            XQuerySourceLocation varDeclSL = varRef.getVariable().getSourceLocation();
            // When the use and the declaration share one source location, the caret is on the
            // declaration itself, so there is nothing to jump to.
            if (userPointSL.equals(varDeclSL)) {
                return null;
            }
            oracle.ide.Context ctx = CodeEditor.getContext(editor);
            LineMap lineMap = ((BasicDocument)editor.getDocument()).getLineMap();
            URL editorURL = CodeEditor.getContext(editor).getNode().getURL();
            XQueryDeclaration declaration = new XQueryDeclaration(zeroBasedColumns(varDeclSL), lineMap, ctx.getProject(), ctx.getWorkspace(), editorURL);
            XQueryReference reference = new XQueryReference(zeroBasedColumns(userPointSL), ctx.getProject(), ctx.getWorkspace(), lineMap);
            reference.setDeclaration(declaration);
            return reference;
        }
        return null;
    }

    /**
     * Climbs at most three parents to reach the 351 node, turns it into a sequence type
     * declaration and asks getSeqTypeLocation where the named schema component lives. A reference
     * is produced only for types that resolve to a position in a schema file.
     */
    private static XQueryReference getReferenceFromSequenceType(XQueryAST node, IXQueryModel model, BasicEditorPane editor) {
        if (node == null || node.getParent() == null || node.getParent().getParent() == null) {
            return null;
        }
        XQueryAST seqTypeNode = node.getParent();
        if (seqTypeNode.getType() != 351) {
            seqTypeNode = seqTypeNode.getParent();
            if (seqTypeNode.getType() != 351) {
                seqTypeNode = seqTypeNode.getParent();
                if (seqTypeNode.getType() != 351) {
                    return null;
                }
            }
        }

        ISequenceTypeDeclaration seqType = XQueryModelFactory.createSequenceTypeDeclaration(seqTypeNode);

        XQuerySourceLocation typeDeclSL = getSeqTypeLocation(seqType, model);
        if (typeDeclSL != null) {
            // The user point comes from AST token positions rather than from the compiler, so it
            // is not passed through zeroBasedColumns, unlike the variable and function locations.
            XQuerySourceLocation userPointSL = getLocationFromNode(node, model);

            oracle.ide.Context ctx = CodeEditor.getContext(editor);
            LineMap lineMap = ((BasicDocument)editor.getDocument()).getLineMap();
            URL editorURL = CodeEditor.getContext(editor).getNode().getURL();
            XQueryDeclaration declaration = new XQueryDeclaration(typeDeclSL, lineMap, ctx.getProject(), ctx.getWorkspace(), editorURL);
            XQueryReference reference = new XQueryReference(userPointSL, ctx.getProject(), ctx.getWorkspace(), lineMap);
            reference.setDeclaration(declaration);
            return reference;
        }
        return null;
    }

    /**
     * Builds a reference from a function call to the source location of the operator it calls.
     * That location comes first from the operator bound to the expression, then from a lookup by
     * name and arity.
     */
    private static XQueryReference getReferenceFromFunction(XQueryAST node, BasicEditorPane editor) {
        TreeNode treeNode = node.getTreeNode();
        if (treeNode instanceof FirstOrderExpression) {
            FirstOrderExpression foe = (FirstOrderExpression)treeNode;
            XQuerySourceLocation userPointSL = foe.getSourceLocation();
            XQuerySourceLocation funcDeclSL = null;
            // For user-declared functions, the operator bound at compile time already carries the
            // declaration location.
            if(foe.getOperator() != null ) {
                funcDeclSL = foe.getOperator().getSourceLocation();
            }
            
            // if a user doesn't declare his own function and uses some of XQuery built-in functions (like substring),
            // then funcDeclSL is null
            // here we try to find the operator again
            if (funcDeclSL == null && foe.getSourceLocation() != null) {
                try {
                    Context ctx = foe.getContext();
                    OperatorManager opM = ctx.getOperatorManager();
                    // The arity is the argument count, so an overload with a different arity does
                    // not match; an XQueryException from the lookup just leaves funcDeclSL null.
                    Operator op = opM.getOperator(foe.getOperatorName(), foe.getArguments().size());
                    if (op != null) {
                        funcDeclSL = op.getSourceLocation();
                    }
                } catch (XQueryException e) {
                }
            }
            // No reference is made when the declaration has no URI or when the call location
            // equals the declaration location.
            if (funcDeclSL == null || funcDeclSL.uri() == null || userPointSL.equals(funcDeclSL)) {
                return null;
            }

            // Narrow the source location of the call to the function name only.
            XQueryToken funcNameToken = node.getChild(0).getToken();
            int line = funcNameToken.getLine();
            int beginPos = funcNameToken.getCharPositionInLine();
            int endPos = beginPos + funcNameToken.getText().length();
            userPointSL.setLineColumn(line, beginPos, line, endPos);
            
            oracle.ide.Context ctx = CodeEditor.getContext(editor);
            LineMap lineMap = ((BasicDocument)editor.getDocument()).getLineMap();
            URL editorURL = CodeEditor.getContext(editor).getNode().getURL();
            XQueryDeclaration declaration = new XQueryDeclaration(zeroBasedColumns(funcDeclSL), lineMap, ctx.getProject(), ctx.getWorkspace(), editorURL);
            XQueryReference reference = new XQueryReference(userPointSL, ctx.getProject(), ctx.getWorkspace(), lineMap);
            reference.setDeclaration(declaration);
            return reference;
        }
        return null;
    }

    /**
     * The engine counts columns from 1, while references and declarations add the column to the
     * line start as the 0-based token positions used here.
     */
    private static XQuerySourceLocation zeroBasedColumns(XQuerySourceLocation loc) {
        // Builds a new location instead of editing loc, keeping the URI and both lines and
        // lowering both columns by one; for example, columns 5 to 12 become 4 to 11.
        XQuerySourceLocation location = new XQuerySourceLocation(loc.uri());
        location.setLineColumn(loc.line(), loc.column() - 1, loc.endLine(), loc.endColumn() - 1);
        return location;
    }

    /**
     * Spans from the node's first token to its last token, on those tokens' lines, with the
     * model's XQuery file URL as URI.
     */
    public static XQuerySourceLocation getLocationFromNode(XQueryAST node, IXQueryModel model) {
        int startIndex = node.getTokenStartIndex();
        int stopIndex = node.getTokenStopIndex();
        XQueryToken token = node.getTokenAt(startIndex);
        int startLine = token.getLine();
        int beginPos = token.getCharPositionInLine();
        boolean isModuleImport = node.getParent().getType() == 316;
        // For a node under a 316 import, or a start token of type 173 when annotations are off,
        // the span starts one character after the token start.
        if (isModuleImport || (token.getType() == 173 && !model.isAnnOn())) {
            beginPos += 1;
        }
        token = node.getTokenAt(stopIndex);
        int endLine = token.getLine();
        // The end column is the start column plus the length of the last token's text. Example:
        // one token at column 7, shifted to 8, with text "a.xsd" (5 chars) gives columns 8 to 13.
        // For multi-token nodes the width still comes only from the last token.
        int endPos = beginPos + token.getText().length();

        XQuerySourceLocation location = new XQuerySourceLocation();
        location.setLineColumn(startLine, beginPos, endLine, endPos);
        URL xqUrl = model.getXqFileUrl();
        location.setURI(xqUrl.toString());
        return location;
    }

    /**
     * Finds the schema declaration for a sequence type and returns its position in the schema
     * file, with a 1-based line and columns taken from text offsets. Returns null when the type
     * has no name, the form is not handled, or the file or declaration can't be found.
     */
    private static XQuerySourceLocation getSeqTypeLocation(ISequenceTypeDeclaration seqType, IXQueryModel xqModel) {
        int globalType;
        LocationProvider.RemoteObject ro;
        QName type = seqType.getEffectiveTypedObjName();
        if (type == null) {
            return null;
        }
        // The prefix of the effective name selects the namespace; an unresolved namespace becomes
        // the empty namespace, both for the lookup object and for xmlType.
        String namespace = getNamespaceByDecl(type, xqModel.getContextAfterCompile());
        namespace = (namespace == null) ? "" : namespace;
        QName xmlType = new QName(namespace, type.getLocalPart(), type.getPrefix());

        // Each form picks the object kind the LocationProvider searches for and the globalType
        // code handed to getDeclFromQName. Untyped element and attribute forms are flagged so that
        // a failed lookup can retry.
        boolean unTyped = false;
        switch (seqType.getForm()) {
        case ELEMENT_OF_SCHEMA_TYPE:
        case ATTRIBUTE_OF_SCHEMA_TYPE:
            ro = new LocationProvider.RemoteObject(LocationProvider.ObjectType.SCHEMA_TYPE, namespace, seqType.getTypedObjName().getLocalPart());
            globalType = 4;
            break;
        case UNTYPED_ELEMENT:
            ro = new LocationProvider.RemoteObject(LocationProvider.ObjectType.SCHEMA_ELEMENT, namespace, seqType.getUntypedObjName().getLocalPart());
            unTyped = true;
            globalType = 1;
            break;
        case UNTYPED_ATTRIBUTE:
            ro = new LocationProvider.RemoteObject(LocationProvider.ObjectType.SCHEMA_ATTRIBUTE, namespace, seqType.getUntypedObjName().getLocalPart());
            unTyped = true;
            globalType = 6;
            break;
        case SCHEMA_ELEMENT:
            ro = new LocationProvider.RemoteObject(LocationProvider.ObjectType.SCHEMA_ELEMENT, namespace, seqType.getTypedObjName().getLocalPart());
            globalType = 1;
            break;
        case DOCUMENT_NODE_OF_ELEMENT:
            ro = new LocationProvider.RemoteObject(LocationProvider.ObjectType.SCHEMA_ELEMENT, namespace, seqType.getDocumentContentType().getTypedObjName().getLocalPart());
            globalType = 1;
            break;
        case SCHEMA_ATTTRIBUTE:
            ro = new LocationProvider.RemoteObject(LocationProvider.ObjectType.SCHEMA_ATTRIBUTE, namespace, seqType.getTypedObjName().getLocalPart());
            globalType = 6;
            break;
        case ATOMIC_TYPE:
            // An atomic type without a typed object name has nothing to look up.
            QName typedObjName = seqType.getTypedObjName();
            if (typedObjName != null) {
                ro = new LocationProvider.RemoteObject(LocationProvider.ObjectType.SCHEMA_TYPE, namespace, seqType.getTypedObjName().getLocalPart());

            } else
                return null;
            globalType = 3;
            break;
        default:
            return null;
        }
        XqNamespaceContext nsCtx = new XqNamespaceContext(true);
        LocationProvider lp = new LocationProviderImpl(xqModel, nsCtx);
        // The provider yields only the URL of the file holding the object; the position inside
        // that file is found below from the schema model.
        URL objLocation = lp.getLocation(ro);
        if (objLocation == null) {
            if (unTyped) {
                // fall back to a global type of the same name
                ro = new LocationProvider.RemoteObject(LocationProvider.ObjectType.SCHEMA_TYPE, namespace, seqType.getUntypedObjName().getLocalPart());
                globalType = 4;
                objLocation = lp.getLocation(ro);
                if (objLocation == null) {
                    return null;
                }
            } else
                return null;
        }
        XQuerySourceLocation location = new XQuerySourceLocation();
        location.setURI(objLocation.toString());
        int[] offsets = new int[2];
        // Opens the schema file as an IDE node and reaches its XML schema model through a context
        // built around that node.
        TextNode jdevSchemaNode = (TextNode)NodeFactory.findOrCreateOrFail(objLocation);
        oracle.ide.Context ctx = new oracle.ide.Context(jdevSchemaNode);
        XmlSchemaModel xmlSchemaModel = (XmlSchemaModel)XMLSourceNode.getXmlContext(ctx).getModel();
        // The read lock covers the declaration lookup and the text offset query, and is released
        // in finally even when nothing is found.
        xmlSchemaModel.acquireReadLock();
        try {
            org.w3c.dom.Node w3cNode;
            NamedDeclaration namedDeclaration = ModelManager.getDeclFromQName(xmlType, globalType, xmlSchemaModel, null, null,
                                                                              null);
            if (namedDeclaration != null) {
                w3cNode = namedDeclaration.getNode();
                // getTextOffsets fills offsets with the start and end character offsets of the
                // declaration's DOM node. setLocationFromOffsets converts them using the schema
                // file's own line map, and the text buffer is released right after.
                xmlSchemaModel.getDomModel().getTextOffsets(w3cNode, offsets);
                LineMap schemaLineMap = jdevSchemaNode.acquireTextBuffer().getLineMap();
                try {
                    setLocationFromOffsets(offsets, schemaLineMap, location);
                } finally {
                    jdevSchemaNode.releaseTextBuffer();
                }
                return location;
            }
            return null;
        } finally {
            xmlSchemaModel.releaseReadLock();
        }
    }

    /**
     * Builds a reference from an import location literal to the file it names. Returns null when
     * the node is not one of the import's locations or the file can't be read. Shared by the caret
     * lookup and by both reference-listing methods.
     */
    static XQueryReference getReferenceFromImport(XQueryAST node, LineMap lineMap, Project project, Workspace workspace,
                                                  IXQueryModel model, URL editorUrl) {
        XQueryAST importAst = node.getParent();
        IAbstractImport abstractImport;
        // Parent type 350 is read as a schema import and any other parent as a module import; here
        // it is used only to count the locations.
        if (node.getParent().getType() == 350) {
            abstractImport = PrologElementFactory.createSchemaImport(importAst);
        } else {
            abstractImport = PrologElementFactory.createModuleImport(importAst);
        }
        
        int locationsNumber = abstractImport.getLocations().size();
        
        // Locations are taken to be the last children of the import. Example: with 4 children and
        // 2 locations, child indexes 2 and 3 pass (4-2=2, 4-3=1), while index 1 gives 3 and is
        // rejected.
        int childIndex = node.getChildIndex();
        int childrenCount = importAst.getChildCount();        
        // An import may hold more literals than locations; such a node is not a location reference.
        if (childrenCount - childIndex > locationsNumber) {
            return null;
        }
        XQuerySourceLocation userPointSL = getLocationFromNode(node, model);
        String location = node.getText();
        URL xqUrl = model.getXqFileUrl();
        // The literal is resolved against the XQuery file's URL, so relative locations are
        // relative to the file that holds the import.
        URL locationUrl = CommonUtils.urlFromString(location, xqUrl);
        if (!URLFileSystem.canRead(locationUrl)) {
            return null;
        }
        XQuerySourceLocation importSL;
        // A location naming the XQuery file itself makes the declaration point back at the
        // literal.
        if (URLUtil.equals(xqUrl, locationUrl)) {
            importSL = userPointSL;
        } else {
            try {
                // Otherwise the URL is rebuilt from its scheme and decoded path only, as
                // tryToDecodeUrl does; if the URL is not a valid URI, the resolved URL is kept as
                // is.
                URI locationUri = locationUrl.toURI();
                URL newLocationUrl = URLFactory.newURL(locationUri.getScheme(), locationUri.getPath());
                importSL = new XQuerySourceLocation(newLocationUrl.toString());
            } catch (URISyntaxException e) {
                importSL = new XQuerySourceLocation(locationUrl.toString());
            }
        }
        XQueryDeclaration declaration = new XQueryDeclaration(importSL, lineMap, project, workspace, editorUrl);
        XQueryReference reference = new XQueryReference(userPointSL, project, workspace, lineMap);
        reference.setDeclaration(declaration);
        return reference;
    }

    private static void setLocationFromOffsets(int[] offsets, LineMap lineMap, XQuerySourceLocation location) {
        int lineStart = lineMap.getLineFromOffset(offsets[0]);
        int columnStart = offsets[0] - lineMap.getLineStartOffset(lineStart);
        int lineEnd = lineMap.getLineFromOffset(offsets[1]);
        int columnEnd = offsets[1] - lineMap.getLineStartOffset(lineEnd);
        location.setLineColumn(lineStart + 1, columnStart, lineEnd + 1, columnEnd);
    }

    /**
     * An unprefixed name takes the default element namespace of the compiled context; a prefixed
     * one takes whatever the context binds to that prefix.
     */
    private static String getNamespaceByDecl(QName name, Context ctx) {
        String prefix = name.getPrefix();
        if (prefix == null || prefix.length() == 0)
            return ctx.getDefaultElementNamespace();
        else
            return ctx.getNamespace(prefix);
    }

    /**
     * Finds all references for a URL declaration.
     */
    public static List<XQueryReference> getReferencesForFilesRefactoring(Scope scope, IdDeclaration declaration) throws Exception {
        // Declarations that are not URL declarations have no file references, so an empty
        // immutable list is returned.
        if (!URLDeclarationProvider.isURLDeclaration(declaration.getDeclarationId())) {
            return Collections.emptyList();
        }
        URL declUrl = declaration.getURL();
        List<XQueryReference> result = new ArrayList<XQueryReference>();
        // For every project in the scope, the active workspace's index lists the .xqy files. The
        // index is released in finally as soon as the query result is taken, before any file is
        // read.
        IndexManager manager = IndexManager.getIndexManager();
        for (Project project : scope.getProjects()) {
            Index index = manager.getIndex(Ide.getActiveWorkspace(), project);
            QueryCriteria criteria = new QueryCriteria();
            criteria.put("file.extension", ".xqy");
            BackgroundTask<URL[]> query = index.query(criteria);
            URL[] results;
            try {
                results = query.get();
            } finally {
                index.release();
            }
            for (URL xqUrl : results) {
                oracle.ide.model.Node node = NodeFactory.findOrCreate(xqUrl);
                // Only XQuery nodes are examined. Each model gets a context holding the node, the
                // scanned project and the active workspace, and is refreshed before its imports
                // are read.
                if (node instanceof AbstractXQueryNode) {
                    AbstractXQueryNode xqNode = (AbstractXQueryNode)node;
                    oracle.ide.Context ctxForXqModel = new oracle.ide.Context();
                    ctxForXqModel.setNode(xqNode);
                    ctxForXqModel.setProject(project);
                    ctxForXqModel.setWorkspace(Ide.getActiveWorkspace());
                    IXQueryModel xqModel = xqNode.getXQueryModel(ctxForXqModel);
                    if (xqModel.needsRefresh()) {
                        xqModel.refresh(false, false);
                    }
                    for (IPrologElement element : xqModel.getPrologElements()) {
                        if (element instanceof IAbstractImport) {
                            IAbstractImport importElement = (IAbstractImport)element;
                            XQueryAST importAst = importElement.getASTNode();
                            // Children from index 2 onward are candidate location literals;
                            // getReferenceFromImport rejects those that are not locations.
                            for (int i = 2; i < importAst.getChildCount(); i++) {
                                XQueryAST locationAst = importAst.getChild(i);
                                // The text buffer is acquired for each candidate and released in
                                // finally, whatever getReferenceFromImport does.
                                LineMap lineMap = xqNode.acquireTextBuffer().getLineMap();
                                XQueryReference xqRef;
                                try {
                                    xqRef = getReferenceFromImport(locationAst, lineMap, project,
                                                                   Ide.getActiveWorkspace(), xqModel, declUrl);
                                } finally {
                                    xqNode.releaseTextBuffer();
                                }
                                // Only references whose declaration resolves to declUrl are kept;
                                // declUrl is also passed as the editor URL for the declarations.
                                if (xqRef != null && URLUtil.equals(xqRef.getDeclaration().getURL(), declUrl)) {
                                    result.add(xqRef);
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Gets references for XQuery.
     */
    public static List<XQueryReference> getReferencesForXQueryFile(oracle.ide.Context context, oracle.ide.model.Node node) throws Exception {
        // node is cast to AbstractXQueryNode, so callers must pass an XQuery node. Every import
        // location in its prolog that getReferenceFromImport resolves becomes a reference, built
        // with no editor URL.
        List<XQueryReference> result = new ArrayList<XQueryReference>();
        AbstractXQueryNode xqNode = (AbstractXQueryNode)node;

        IXQueryModel xqModel = xqNode.getXQueryModel(context);
        if (xqModel.needsRefresh()) {
            xqModel.refresh(false, false);
        }
        for (IPrologElement element : xqModel.getPrologElements()) {
            if (element instanceof IAbstractImport) {
                IAbstractImport importElement = (IAbstractImport)element;
                XQueryAST importAst = importElement.getASTNode();
                for (int i = 2; i < importAst.getChildCount(); i++) {
                    XQueryAST locationAst = importAst.getChild(i);
                    LineMap lineMap = xqNode.acquireTextBuffer().getLineMap();
                    XQueryReference xqRef;
                    try {
                        xqRef = getReferenceFromImport(locationAst, lineMap, context.getProject(),
                                                       context.getWorkspace(), xqModel, null);
                    } finally {
                        xqNode.releaseTextBuffer();
                    }
                    if (xqRef != null) {
                        result.add(xqRef);
                    }
                }
            }
        }
        return result;
    }

    /**
     * True only when the URL opens as a schema, WSDL or XQuery node.
     */
    static boolean canAffectXQuery(URL url) {
        oracle.ide.model.Node node = NodeFactory.findOrCreateOrFail(url);
        return node instanceof XmlSchemaNode || node instanceof WSDLNode ||
               node instanceof AbstractXQueryNode;
    }

    /**
     * @param  xqUrl      The URL of the xquery file that needs to be changed.
     * @param  newDeclUrl The new declaration URL.
     * @param  oldDeclUrl The old declaration URL that is being replaced.
     * @param  isSelfRef  Whether the new location is computed from oldDeclUrl relative to newDeclUrl
     *                    instead of from newDeclUrl relative to xqUrl.
     * @param  workspace  The workspace of the xquery file.
     * @param  project    The project of the xquery file.
     * @return true if changing the reference to the updated declaration succeeded,
     * false otherwise.
     */
    public static boolean changeReferenceToFile(URL xqUrl, URL newDeclUrl, URL oldDeclUrl, boolean isSelfRef,
                                                Workspace workspace, Project project) {
        // Loads and refreshes the model, finds the import whose location resolves to oldDeclUrl,
        // then finds that literal. It then computes and encodes the new location, replaces the
        // literal's text and refreshes again. Any exception along the way yields false.
        oracle.ide.model.Node node = NodeFactory.findOrCreateOrFail(xqUrl);
        AbstractXQueryNode xqNode = (AbstractXQueryNode)node;
        try {
            oracle.ide.Context ideContext = new oracle.ide.Context();
            ideContext.setNode(xqNode);
            ideContext.setProject(project);
            ideContext.setWorkspace(workspace);

            IXQueryModel xqModel = xqNode.getXQueryModel(ideContext);
            if(xqModel.needsRefresh()) {
                xqModel.refresh(false, false);
            }
            IAbstractImport xqImport = findImportWithUrl(xqModel, oldDeclUrl);
            // The literal is found by resolving each location against xqUrl and comparing it with
            // oldDeclUrl.
            XQueryAST locationAst = findLocationAstFromUrl(xqImport.getASTNode(), xqUrl, oldDeclUrl);

            String newLocation;
            if (isSelfRef) {
                newLocation = URLFileSystem.toRelativeSpec(oldDeclUrl, newDeclUrl);
            } else {
                newLocation = URLFileSystem.toRelativeSpec(newDeclUrl, xqUrl);
            }
            String encoding = xqNode.getSaveEncoding();
            // The new path is URL-encoded with the file's save encoding before it replaces the
            // literal text.
            newLocation = tryToEncodeRelativePath(newLocation, encoding);
            XQueryToken token = locationAst.getToken();
            CodeChange codeChange;
            // Under an annotated parent, the whole token range is replaced; otherwise replacement
            // starts one character after the token start, leaving that first character in place.
            if (locationAst.getParent() instanceof AnnotatedXQueryAST) {
                codeChange = new CodeChange(token.getStartIndex(), token.getStopIndex(), newLocation);
            } else {
                codeChange = new CodeChange(token.getStartIndex() + 1, token.getStopIndex(), newLocation);
            }
            List<CodeChange> codeChanges = new ArrayList<CodeChange>(1);
            codeChanges.add(codeChange);
            // The change goes through the model's editor, and the model is then refreshed so that
            // its prolog elements see the new location.
            xqModel.getEditor().commitChanges(codeChanges);
            xqModel.refresh(true, false);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Returns the first import that has a location which, resolved against the model's XQuery
     * file, equals urlToFind, or null when none does.
     */
    private static IAbstractImport findImportWithUrl(IXQueryModel xqModel, URL urlToFind) {
        for (IPrologElement element : xqModel.getPrologElements()) {
            if (element instanceof IAbstractImport) {
                IAbstractImport absImport = (IAbstractImport)element;
                for (String location : absImport.getLocations()) {
                    URL impUrl = CommonUtils.urlFromString(location, xqModel.getXqFileUrl());
                    if (URLUtil.equals(impUrl, urlToFind)) {
                        return absImport;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds the URL from its scheme and decoded path only, so an encoded path part like
     * "a%20b.xsd" comes back as "a b.xsd". A null URL gives null, and a URL that is not a valid
     * URI is returned unchanged.
     */
    public static URL tryToDecodeUrl(URL url) {
        if (url == null) {
            return null;
        }
        try {
            URI uri = url.toURI();
            if (uri == null) {
                return url;
            }
            String decoded = uri.getPath();
            url = URLFactory.newURL(uri.getScheme(), decoded);
        } catch (URISyntaxException e) {
            //leave url as it is
        }
        return url;
    }

    /**
     * A string that URLFactory parses as a URL is treated as absolute and returned as the full
     * encoded URI. Any other string is turned into a file URL, encoded, and returned as its raw
     * path minus the first character. Whenever a step fails, relPath comes back unchanged.
     */
    public static String tryToEncodeRelativePath(String relPath, String encoding) {
        URL fileUrl = URLFactory.newURL(relPath);
        boolean isAbsolut = fileUrl != null;
        if (!isAbsolut) {
            fileUrl = URLFactory.newFileURL(relPath);
        }
        if (fileUrl == null)
            return relPath;
        URL encodedUrl = URLFactory.encodeURL(fileUrl, encoding);
        if (encodedUrl != null) {
            try {
                URI uri = encodedUrl.toURI();
                if (uri == null) {
                    return relPath;
                }
                String encodedLoc = uri.getRawPath();
                if (isAbsolut) {
                    return uri.toString();
                } else if (encodedLoc.length() < 2) {
                    return relPath;
                } else {
                    // Example: a raw path such as "/sub/a%20b.xsd" becomes "sub/a%20b.xsd".
                    return encodedLoc.substring(1);
                }
            } catch (URISyntaxException e) {
                return relPath;
            }
        }
        return relPath;
    }

    /**
     * Finds location in import elements as an array element.
     * Returns null if there is no such URL.
     * 
     * @param importAst the import node
     * @param baseUrl   the URL relative locations are resolved against
     * @param urlToFind the location URL to look for
     */
    private static XQueryAST findLocationAstFromUrl(XQueryAST importAst, URL baseUrl, URL urlToFind) {
        // An import with at most two children has no candidate location literals.
        if (importAst.getChildCount() <= 2) {
            return null;
        }
        for (int i = 2; i < importAst.getChildCount(); i++) {
            XQueryAST locationAst = importAst.getChild(i);
            // Each literal is resolved against baseUrl and compared with URLUtil.equals; the first
            // match wins.
            URL locationUrl = CommonUtils.urlFromString(locationAst.getText(), baseUrl);
            if (URLUtil.equals(locationUrl, urlToFind)) {
                return locationAst;
            }
        }
        return null;
    }
}
