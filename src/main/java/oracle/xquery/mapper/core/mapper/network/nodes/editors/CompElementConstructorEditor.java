/*
 * Edits the source text of an XQuery computed element constructor by returning CodeChange objects
 * (a character span plus replacement text) that callers apply, instead of changing the text
 * directly. Most methods find positions by walking the token stream of the node's AST wrapper
 * between its start and end token indexes and matching numeric token types. Setting content and
 * adding a first child both use the value-brace span found by getValueBracesTokenIndexScope.
 * Schema-driven child insertion goes through insert2SubElementZone: it picks neighbouring children
 * by schema order, lets InsertScenarioProcessor choose a braces scenario, and formats the text in
 * doComplexInsert. setExpression and addComplexChildElement compile candidate text with
 * CompilerSvc before producing changes.
 */
package oracle.xquery.mapper.core.mapper.network.nodes.editors;

import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;

import oracle.xml.chooser.XmlChooserElement;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.namespace.IXqNamespaceContext;
import oracle.xquery.mapper.core.common.namespace.XqNamespaceContext;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.util.NCNameUtil;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.common.util.Scope;
import oracle.xquery.mapper.core.common.xquery.util.SchemaTypeUtil;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.compiler.CompilerSvc;
import oracle.xquery.mapper.core.compiler.ICompilerResult;
import oracle.xquery.mapper.core.compiler.XQueryContextFactory;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.impl.GetValueChildrenVisitor;
import oracle.xquery.mapper.core.mapper.network.impl.InsertScenarioProcessor;
import oracle.xquery.mapper.core.mapper.network.impl.UserNsXdbcContext;
import oracle.xquery.mapper.core.mapper.network.impl.XQFunctionNetwork;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.CompElementConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EditorUtility;
import oracle.xquery.mapper.core.mapper.network.nodes.ExpressionListNode;
import oracle.xquery.mapper.core.mapper.network.nodes.FlworNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.TreeTypeFactory;
import oracle.xquery.mapper.core.mapper.type.util.TypeUtil;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.extension.events.XQueryModelChange;
import oracle.xquery.mapper.core.model.extension.events.XQueryModelChangeEvent;
import oracle.xquery.mapper.core.model.extension.events.XQueryModelEventFactory;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.util.IZoneable;
import oracle.xquery.mapper.core.model.util.PrologUtil;
import oracle.xquery.mapper.core.ui.XQueryMapperContext;

/**
 * A Computed Element Constructor expression node editor.
 *
 */
public class CompElementConstructorEditor extends AbstractNodeEditor<CompElementConstructorNode> {

    /**
     * Constructs new Element Constructor editor instance for a given associated Element Constructor expression node.
     *
     * @param node a given associated Element Constructor expression node
     */
    public CompElementConstructorEditor(CompElementConstructorNode node) {
        super(node);
    }


    /**
     * Sets the inner element / attribute content.
     *
     * @param content the new element / attribute content
     * @param contentSchemaType schema type of the content to be set
     * @return a list of expressing single or several changes needed to set the child element / attribute content
     */
    @Override
    public List<CodeChange> setContent(String content, IXQTreeTypeNode contentSchemaType) {
        // Always returns exactly one change, which replaces the whole value-brace span.
        // Effectively complex, non-mixed content is wrapped in parentheses, so "$x/a" becomes
        // "{($x/a)}". Mixed and simple content is first passed through EditorUtility.wrapToFnData
        // with the node's context.
        List<CodeChange> changes = new ArrayList<CodeChange>();
        StringBuilder buffer = new StringBuilder("{");
        if (contentSchemaType.isEffectivelyComplex()) {
            if (contentSchemaType.isMixed()) {
                content = EditorUtility.wrapToFnData(content, m_node.getContext());
                buffer.append(content);
            } else {
                buffer.append("(").append(content).append(")");
            }
        } else {
            content = EditorUtility.wrapToFnData(content, m_node.getContext());
            buffer.append(content);
        }
        buffer.append("}");

        // No compilation happens here, so malformed content is written into the source as given.
        changes.add(setExpressionWithoutCompiling(buffer.toString()));

        return changes;
    }

    @Override
    public List<CodeChange> addChild(String childContent) {
        // Has two paths. When a last child exists and is not an attribute list, childContent is
        // inserted right after that child's end, with no separator added. Otherwise the element is
        // rebuilt from the end of its start tag, and the child is placed on its own indented line
        // between new start and end tags.
        String ws = EditorUtility.getLeadingWhiteSpace(m_node.getASTWrapperNode());
        List<CodeChange> changes = new ArrayList<CodeChange>();
        List<AbstractNwNode> children = m_node.getChildren();
        // An attribute-list last child, or no children at all, means there is no body child to
        // append after, so the closing part of the element has to be rewritten.
        if (children.size() > 0 && children.get(children.size() - 1).getNodeType() != INwNode.NodeType.ATTRIBUTE_LIST) {
            int offset = children.get(children.size() - 1).getASTWrapperNode().getEnd();
            changes.add(new CodeChange(offset, offset, childContent));
        } else {
            // The replaced span runs from the first token of type 205 or 214 up to the node's end,
            // so whatever followed the start tag is replaced by the new body and a closing tag.
            // The closing tag's name is built from the tree type's QName.
            int start = getEndOfStartTag();
            int end = m_node.getASTWrapperNode().getEnd();
            StringBuffer sb = new StringBuffer();
            sb.append(">").append("\n").append(ws).append(EditorUtility.INDENT_WS);
            sb.append(childContent).append("\n").append(ws);
            sb.append("</");
            QName qname = m_node.getTreeType().getQName();
            sb.append(QNameUtil.qNameToString(qname, m_node.getContext()));
            sb.append(">");
            changes.add(new CodeChange(start, end, sb.toString()));
        }
        return changes;
    }


    /**
     * Passing a null type gives insert2SubElementZone no schema position, so the insertion point
     * falls back to the first child of the value body. For example, "a" produces "element a {}".
     */
    public CodeChange addChildElement(String name) {
        StringBuilder sb  = new StringBuilder();
        sb.append("element ").append(name).append(" {}");
        return insert2SubElementZone(null, sb.toString());
    }


    @Override
    public List<CodeChange> cutChild(AbstractNwNode child) {
        // Cutting the value list does not remove the node; it empties the value to "{}" so the
        // constructor stays valid. Every other child is cut by AbstractListEditor.
        if (child.equals(m_node.getValueExpressionListNode())) {
            List<CodeChange> changes = new ArrayList<CodeChange>();
            changes.add(setExpressionWithoutCompiling("{}"));
            return changes;
        }
        return AbstractListEditor.cutChild(m_node, child);
    }


    /**
     * Renames associated element (elements start and end tag names are supposed to match).
     *
     * @param newName the new name to rename element to
     */
    @Override
    public List<CodeChange> rename(String newName, boolean validatePrefix) {
        // Delegates to the validating doRename, so the result is null when the name or its prefix
        // is rejected.
        return doRename(newName, validatePrefix);
    }

    /**
     * Does no validation and assumes the first and last children of the AST wrapper are the
     * start-tag and end-tag names. It returns two changes, start name first, which replace those
     * spans with newName.
     */
    public List<CodeChange> doRename(String newName) {
        List<CodeChange> changes = new ArrayList<CodeChange>();

        XQueryASTWrapperNode nameStartNode = m_node.getASTWrapperNode().getChildren().get(0);
        XQueryASTWrapperNode nameEndNode = m_node.getASTWrapperNode().getChildren().get(
                m_node.getASTWrapperNode().getChildren().size() - 1);

        changes.add(new CodeChange(nameStartNode.getStart(), nameStartNode.getEnd(), newName));
        changes.add(new CodeChange(nameEndNode.getStart(), nameEndNode.getEnd(), newName));

        return changes;
    }



    public List<CodeChange> doRename(String newName, boolean validatePrefix) {

        // The name is split at its first colon only when the colon is not the first character. A
        // name such as ":a" therefore goes to the whole-name NCName check instead.
        int idx = newName.indexOf(':');
        if (idx > 0) {
            String prefix = newName.substring(0, idx);
            String localName = newName.substring(idx + 1);
            if (!NCNameUtil.isValidNCName(prefix) || !NCNameUtil.isValidNCName(localName)) {
                return null;
            }
            // With prefix validation on, a prefix that the node's context does not bind rejects
            // the rename with null.
            if (validatePrefix) {
                if (m_node.getContext().getNamespace(prefix) == null) {
                    return null;
                }
            }
        } else if (!NCNameUtil.isValidNCName(newName)) {
            return null;
        }

        // Collects at most two changes: the start-tag name span from the forward scan and the
        // end-tag name span from the backward scan.
        ArrayList<CodeChange> list = new ArrayList<CodeChange>();

        int i = m_node.getASTWrapperNode().getStartTokenIndex();
        int start = -1;
        int end = -1;
        CodeChange c;
        // The forward scan works like this. A type-206 token sets start one character past its own
        // start, and the first type-145 token sets end to the start of the next token. At the
        // first 205 or 214, one change is emitted if both positions are set; otherwise the method
        // returns null. For example, a 206 token at char 100 makes the span start at 101.
        for (; i <= m_node.getASTWrapperNode().getEndTokenIndex(); i++) {
            XQueryToken token = m_node.getASTWrapperNode().getTokenAt(i);

            if (token.getType() == 206) { // LESS Name
                start = token.getStartIndex() + 1;
            } else if (token.getType() == 205 || token.getType() == 214) { // GREATER OR  SLASH GREATER
                if (start != -1 && end != -1) {
                    c = new CodeChange(start, end, newName);
                    list.add(c);
                    // For a type-214 terminator the method stops with the single start-tag change,
                    // and no end-tag search happens.
                    if (token.getType() == 214) {
                        return list;
                    } else {
                        // Advancing i past the 205 that closed the start tag keeps the backward
                        // scan from reaching back into the start tag.
                        i++;
                        break;
                    }
                } else {
                    return null;
                }
            } else if (end == -1 && token.getType() == 145) { // CHILD COLONCOLON *
                end = m_node.getASTWrapperNode().getTokenAt(i + 1).getStartIndex();
            }
        }

        // Scans backward from the last token down to i. Every type-205 token met moves end to its
        // start, and only the first type-145 token sets start. The first type-207 token reached
        // with both positions set emits the end-tag change and stops.
        end = -1;
        start = -1;
        for (int j = m_node.getASTWrapperNode().getEndTokenIndex(); j >= i; j--) {
            XQueryToken token = m_node.getASTWrapperNode().getTokenAt(j);

            if (token.getType() == 205) { // GREATER
                end = token.getStartIndex();
            } else if (start == -1 && token.getType() == 145) { // CHILD COLONCOLON *
                start = token.getStartIndex();
            } else if (token.getType() == 207) {
                if (start != -1 && end != -1) {
                    c = new CodeChange(start, end, newName);
                    list.add(c);
                    break;
                }
            }
        }

        // May hold only the start-tag change when the backward scan never meets a qualifying 207
        // token.
        return list;
    }

    /**
     * Adds an attribute constructor with the given name into the subelement zone.
     */
    public CodeChange addAttribute(String name) {
        // Uses the same path as addChildElement; for example, "id" becomes "attribute id {}" and
        // is placed at the first body child, since no type is given.
        StringBuilder sb  = new StringBuilder();
        sb.append("attribute ").append(name).append(" {}");
        return insert2SubElementZone(null, sb.toString());
    }

    /**
     * Add an element child of a complex type into this element.
     *
     * @param xqMapperCtxt mapper context
     * @param xqModel the XQuery Model for which we want to add element
     * @param newSchemaObj an element from the schema that will be constructed
     * @return the change that should be applied to the model
     */
    public List<CodeChange> addComplexChildElement(XQueryMapperContext xqMapperCtxt,
            IXQueryModel xqModel, XmlChooserElement newSchemaObj) {
        // The result list holds changes in this order: schema import or namespace changes first,
        // then the new child's insertion.
        QName name = newSchemaObj.getEntity();
        String location = newSchemaObj.getURL().getPath();
        XQueryType type = null;

        CodeChange cc = null;
        List<CodeChange> changes = new ArrayList<CodeChange>();

        // The default location is the file URI of the schema's URL path. When the model has a
        // schema import helper, its locator URI is used instead.
        String loc = new File(location).toURI().toString();
        if (xqModel.getExtensionFacility() != null 
                && xqModel.getExtensionFacility().getSchemaImportHelper() != null) {
            loc = xqModel.getExtensionFacility().getSchemaImportHelper().getSchemaLocatorURI(new File(location)).toString();
        }

        try {
            // Compile a query that imports the XSD schema
            Context xdbcCtxt = XQueryContextFactory.createEditorXdbcContext(xqMapperCtxt.getIdeContext());
            UserNsXdbcContext userXdbcCtxt = new UserNsXdbcContext(xdbcCtxt);
            // The query only imports the schema, and its body is an empty string literal. It is
            // compiled just to load the schema into a compiler context. For example, namespace
            // "urn:x" at "file:/s.xsd" gives import schema "urn:x" at "file:/s.xsd".
            String xquery = "xquery version \"1.0\" encoding \"utf-8\"; "
                    + "import schema \"" + name.getNamespaceURI() + "\" "
                    + "at \"" + loc + "\"; "
                    + "\"\"";
            ICompilerResult result = CompilerSvc.compileXQuery(new StringReader(xquery), userXdbcCtxt,
                    14, 2, true);
            // The element type is resolved only when compilation reports no exceptions; otherwise
            // type stays null and the warning branch below runs.
            if (result.getExceptions() == null || result.getExceptions().isEmpty()) {
                // Resolve the element type from the compiled schema
                type = SchemaTypeUtil.qnameToXQueryType(name, result.getCompilerContext());
            }
            if (type != null) {
                IXQTreeTypeNode treeTypeNode = TreeTypeFactory.createXQTypeNode(type);
                QName typeQName = treeTypeNode.getQName();
                assert (typeQName != null);

                String prefix = null;
                String rootComplexChildElementURI = null;
                boolean createNamespaceDecls = false;
                // There are two ways to declare the import. With a schema import helper, the model
                // editor adds the import, and the prefix comes from a namespace context filled
                // from the model. Otherwise a type-addition event goes to the model change
                // listener, and the prefix comes from PrologUtil.getUniquePrefix.
                if (xqModel.getExtensionFacility() != null
                        && xqModel.getExtensionFacility().getSchemaImportHelper() != null) {
                    // Get/Create uniq namespace prefix
                    XqNamespaceContext stNsCtxt = new XqNamespaceContext(true);

                    // populate context from original namespace entries
                    stNsCtxt.populateFromModel(xqModel);

                    // add new namespace prefix and add it.
                    changes.addAll(xqModel.getEditor().addSchemaImport(stNsCtxt, newSchemaObj));

                    createNamespaceDecls = false;
                    prefix = stNsCtxt.getPrefix(name.getNamespaceURI(), IXqNamespaceContext.QNameKind.ELEM);
                } else {
                    // prepare doc_add_type change and add corresponding schemaImport
                    XQueryModelChange modelChange =
                            XQueryModelEventFactory.getTypeAdditionChange(xqModel, loc, typeQName);
                    XQueryModelChangeEvent evt = new XQueryModelChangeEvent(xqModel, modelChange, userXdbcCtxt);

                    // Process the change by the layout engine, ie. add import schema
                    if (xqModel.getExtensionFacility() != null
                            && xqModel.getExtensionFacility().getModelChangeListener() != null) {
                        List<CodeChange> additionalChanges = xqModel.getExtensionFacility().
                                getModelChangeListener().postProcessModelChange(evt);

                        // Namespace declarations are compared against the model only when the
                        // listener actually returned changes.
                        if (additionalChanges != null && !additionalChanges.isEmpty()) {
                            // Update ns context
                            createNamespaceDecls = true;
                            rootComplexChildElementURI = typeQName.getNamespaceURI();

                            // Add changes
                            changes.addAll(additionalChanges);
                        }
                    }

                    prefix = PrologUtil.getUniquePrefix(xqModel, name.getNamespaceURI(), userXdbcCtxt);
                }

                // Binding the prefix here lets insertChild generate a template that uses it, and
                // lets prepareMissingNsDeclCompareTo find declarations the model lacks.
                userXdbcCtxt.addNamespace(prefix, name.getNamespaceURI());

                if (createNamespaceDecls) {
                    changes.addAll(userXdbcCtxt.prepareMissingNsDeclCompareTo(xqModel));
                }



                // The insertion template is built against userXdbcCtxt, so element names use the
                // prefix bound just above.
                cc = insertChild(treeTypeNode, userXdbcCtxt);
                changes.add(cc);
            } else {
                // When no type resolves, the method returns whatever changes were gathered before
                // this point, often an empty list.
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
                        "Could not get xquery type for creating template.");
            }
        } catch (XQException ex) {
            // Changes gathered before the exception are still returned.
            Logger.getLogger(CompElementConstructorEditor.class.getName()).log(Level.SEVERE, null, ex);
        }

        return changes;
    }


    /**
     * Replaces the associated expression node with a new one which is constructed from the given replacement text.
     *
     * @param replacementText a text to construct the replacing node from
     * @return a list of expressing single or several changes needed to do the replace
     */
    @Override
    public List<CodeChange> replace(String replacementText) {

        // Null or empty text goes to the superclass. Otherwise the node's whole span is replaced:
        // directly when the parent is absent or of one of the listed kinds, and wrapped in braces
        // for any other parent.
        if (replacementText != null && replacementText.length() > 0) {
            List<CodeChange> changes = new ArrayList<CodeChange>();

            if (m_node.getParent() == null ||
                    m_node.getParent().getNodeType() == INwNode.NodeType.ENCL_EXPRESSION ||
                    m_node.getParent().getNodeType() == INwNode.NodeType.EXPR_LIST ||
                    m_node.getParent().getNodeType() == INwNode.NodeType.VALIDATE_EXPR ||
                        m_node.getParent().getNodeType() == INwNode.NodeType.IF_THEN_ELSE ||
                            m_node.getParent().getNodeType() == INwNode.NodeType.FUNCTION_CALL ||
                                m_node.getParent().getNodeType() == INwNode.NodeType.ARGUMENT ||
                                    m_node.getParent().getNodeType() == INwNode.NodeType.FLWOR) {
                changes.add(new CodeChange(m_node.getASTWrapperNode().getStart(),
                        m_node.getASTWrapperNode().getEnd(), replacementText));

            } else {
                // For example, with leading whitespace "  " the result is "{", a newline, "  "
                // plus INDENT_WS plus the text, a newline, and "  }".
                String ws = EditorUtility.getLeadingWhiteSpace(m_node.getASTWrapperNode());
                changes.add(new CodeChange(m_node.getASTWrapperNode().getStart(),
                        m_node.getASTWrapperNode().getEnd(), "{" + "\n" + ws +
                        EditorUtility.INDENT_WS + replacementText + "\n" + ws + "}"));
            }
            return changes;
        }
        return super.replace(replacementText);
    }

    /**
     * Tries the braced form first, then the raw expression, and returns null when both fail to
     * compile. On success, the code changes of the given namespace declarations come first, then
     * one change that replaces the whole node. Braces are added only when the text neither starts
     * with "{" nor ends with "}", so "a" becomes "{a}" but "{a" is kept as is.
     */
    public List<CodeChange> setExpression(String expression, Map<INamespaceDecl, CodeChange> nsDeclsToAdd) {
        List<CodeChange> codeChanges = null;

        int start = m_node.getASTWrapperNode().getStart();
        int end = m_node.getASTWrapperNode().getEnd();

        expression = expression.trim();
        String bracedExpression = expression;

        if (!(expression.startsWith("{")) && !(expression.endsWith("}"))) {
            bracedExpression = "{" + expression + "}";
        }
        // getNewSource rebuilds the element's start tag and closing tag around the candidate body,
        // so the whole element is compiled, not only the body.
        String newSource = getNewSource(bracedExpression);
        // The loop moves to the parent before testing, so the node's own context is skipped. It
        // stops at the first ancestor with a context, or at the root whether or not the root has
        // one. A node without a parent uses its own context.
        AbstractNwNode ctxNode = m_node;
        while (ctxNode.getParent() != null) {
            ctxNode = ctxNode.getParent();
            if ((ctxNode.getContext() != null)) {
                break;
            }
        }
        // The namespace declarations that are about to be added are bound in this context, so
        // prefixes they introduce compile before they exist in the source.
        Context tempCtx = new Context(ctxNode.getContext());
        if (nsDeclsToAdd != null && !nsDeclsToAdd.isEmpty()) {
            Set<INamespaceDecl> nsDecls = nsDeclsToAdd.keySet();
            for (INamespaceDecl nsDecl : nsDecls) {
                tempCtx.addNamespace(nsDecl.getPrefix(), nsDecl.getNamespaceURI());
            }
        }
        Reader src = new StringReader(newSource);
        ICompilerResult result = CompilerSvc.compileSubExpression(src, tempCtx, 8,
                8, true, false, true);
        // When the braced form fails, the unbraced expression is tried as the body; this suits
        // text that is itself element content.
        if (result.getExceptions() != null && !result.getExceptions().isEmpty()) {
            newSource = getNewSource(expression);
            result = CompilerSvc.compileSubExpression(new StringReader(newSource), tempCtx, 8,
                8, true, false, true);
            if (result.getExceptions() == null || result.getExceptions().isEmpty()) {
                codeChanges = new ArrayList<CodeChange>(1);
                if (nsDeclsToAdd != null) {
                    if (!nsDeclsToAdd.isEmpty()) {
                        Collection<CodeChange> nsDeclsCodeChanges = nsDeclsToAdd.values();
                        if (nsDeclsCodeChanges != null && !nsDeclsCodeChanges.isEmpty()) {
                            codeChanges.addAll(nsDeclsCodeChanges);
                        }
                    }
                }
                // The new source replaces the node's full span from start to end.
                codeChanges.add(new CodeChange(start, end, newSource));
            }
        } else {
            codeChanges = new ArrayList<CodeChange>(1);
            if (nsDeclsToAdd != null) {
                if (!nsDeclsToAdd.isEmpty()) {
                    Collection<CodeChange> nsDeclsCodeChanges = nsDeclsToAdd.values();
                    if (nsDeclsCodeChanges != null && !nsDeclsCodeChanges.isEmpty()) {
                        codeChanges.addAll(nsDeclsCodeChanges);
                    }
                }
            }
            codeChanges.add(new CodeChange(start, end, newSource));
        }
        return codeChanges;
    }


    /**
     * Clone element code change.
     *
     * @return code change
     */
    public CodeChange cloneElement() {
        // The clone starts at the first type-206 token at or after the node's start token. The end
        // is one past the start of the last token, plus one more character when that token is type
        // 214.
        int min = m_node.getASTWrapperNode().getStartTokenIndex();
        boolean isRoot  = false;

        XQueryToken startToken = m_node.getASTWrapperNode().getTokenAt(min);
        while (startToken.getType() != 206) {
            startToken = m_node.getASTWrapperNode().getTokenAt(++min);
        }

        int start = startToken.getStartIndex();

        int max = m_node.getASTWrapperNode().getEndTokenIndex();
        int end = m_node.getASTWrapperNode().getTokenAt(max).getStartIndex() + 1;
        XQueryToken endToken = m_node.getASTWrapperNode().getTokenAt(max);
        if (endToken.getType() == 214) {
            end++;
        }

        // The output is an optional opener, the existing element source, an optional comma, a
        // newline, a fresh template built from the tree type, leading whitespace, and a matching
        // closer.
        StringBuffer code = new StringBuffer();

        String leadingWsStr = EditorUtility.getLeadingWhiteSpace(m_node.getASTWrapperNode());
        String indent = "";
        String elementSource = m_node.getASTWrapperNode().getSourceCode();

        XQueryASTWrapperNode parent = m_node.getASTWrapperNode().getParent();
        // The element is treated as root when it has no AST grandparent, or when the grandparent's
        // type is not 286; root elements get no brace opener or closer.
        if (parent == null || parent.getParent() == null || parent.getParent().getType() != 286) {
            isRoot = true;
        }
        // Complex means the parent exists, has none of types 293, 296 or 299, and the tree type
        // has child types.
        boolean isComplexElement = parent != null && parent.getType() != 293 && parent.getType() != 296 &&
                parent.getType() != 299 && m_node.getTreeType().getChildCount() > 0;

        // Indenting in case this element is a part of parent sequence
        if (parent != null && parent.getType() == 304) {
            // Under a type-304 parent, both elements are wrapped in parentheses and the existing
            // source is shifted one indent step to sit inside them.
            indent = EditorUtility.INDENT_WS;
            code.append("(").append("\n");
            code.append(leadingWsStr).append(indent);
            elementSource = EditorUtility.shiftText(elementSource, EditorUtility.INDENT_STEP_SIZE);
        } else if (isComplexElement){
            indent = EditorUtility.INDENT_WS;
            if (!isRoot) {
                code.append("{").append("\n");
            }
            code.append(leadingWsStr).append(indent);
            elementSource = EditorUtility.shiftText(elementSource, EditorUtility.INDENT_STEP_SIZE);
        }

        code.append(elementSource);

        // The comma separates the original from the template wherever the two form a sequence.
        // Without it the two elements would sit side by side with no separator.
        if (parent == null || isComplexElement || parent.getType() == 296 || parent.getType() == 299
                || parent.getType() == 293 || parent.getType() == 304) {

            code.append(",");
        }
        code.append("\n");

        // Trimming is turned off while the template is built, and the finally block turns it back
        // on even if createTemplate throws.
        TypeUtil.setTrimmingEnabled(false);
        try {
            elementSource = TypeUtil.createTemplate(m_node.getTreeType(), m_node.getContext(), leadingWsStr + indent);
        } finally {
            TypeUtil.setTrimmingEnabled(true);
        }

        code.append(elementSource);
        code.append(leadingWsStr);

        if (parent != null && parent.getType() == 304) {
            code.append(")");
        } else if (isComplexElement && !isRoot) {
            code.append("}");
        }

        // The replaced span starts at the start tag, so whitespace before the element stays in
        // place while the leading-whitespace string is reused for the new lines.
        return new CodeChange(start, end, code.toString());
    }

    /**
     * Moves the code indentation by 4 inward. Also adds the zone braces.
     *
     * @return the code change that is to be performed
     */
    public CodeChange markAsZone() {
        // For example, with leading whitespace "  " the node becomes "{", a newline, "  " plus
        // INDENT_WS plus the shifted source, a newline, and "  }".
        String leadingWS = EditorUtility.getLeadingWhiteSpace(m_node.getASTWrapperNode());
        String source = m_node.getASTWrapperNode().getSourceCode();
        source = EditorUtility.shiftText(source, EditorUtility.INDENT_STEP_SIZE);
        String newString = "{\n" + leadingWS + EditorUtility.INDENT_WS + source + "\n" + leadingWS + "}";

        return new CodeChange(m_node.getASTWrapperNode().getStart(),
                m_node.getASTWrapperNode().getEnd(), newString);
    }

    /**
     * Handles two parent kinds and returns null for any other. Under an enclosed expression, the
     * parent's whole span, braces included, is replaced by the element source. Under a FLWOR, the
     * clauses before the return are cut out and re-inserted at a suitable ancestor, so the element
     * is no longer bound by them.
     */
    public List<CodeChange> removeZone() {
        if (m_node.getParent() != null && m_node.getParent().getNodeType() == INwNode.NodeType.ENCL_EXPRESSION) {
            AbstractNwNode parent = m_node.getParent();
            List<CodeChange> changes = new ArrayList<CodeChange>();

            changes.add(new CodeChange(parent.getASTWrapperNode().getStart(), parent.getASTWrapperNode().getEnd(),
                    m_node.getASTWrapperNode().getSourceCode()));
            return changes;
        } else if (m_node.getParent() != null && m_node.getParent().getNodeType() == INwNode.NodeType.FLWOR) {
            List<CodeChange> changes = new ArrayList<CodeChange>();
            StringBuilder flowerClausesSrc = new StringBuilder();
            FlworNode parentFlower = (FlworNode) m_node.getParent();
            List<AbstractNwNode> clauses = parentFlower.getChildren();
            int n, i, n1, n2;
            AbstractNwNode child;
            XQueryToken tok;
            n = clauses.size();
            // Any group-by clause makes the move impossible, so the method returns null before
            // building any change.
            for (i = 0; i < n ; i++) {
                if (clauses.get(i).getNodeType() == INwNode.NodeType.GROUPBY) {
                    return null; // not possible
                }
            }
            List<AbstractNwNode> children = parentFlower.getChildren();
            n1 = children.size();
            // Collects the source of every clause that comes before the return body, each followed
            // by a space and a newline, in document order.
            for (i = 0; i < n1; i++) {
                child = children.get(i);
                if (child.equals(parentFlower.getReturnBodyNode())) {
                    break;
                } else { // skip return clause because zone should be inserted before return
                    flowerClausesSrc.append(child.getASTWrapperNode().getSourceCode()).
                            append(" ").append("\n");
                }
            }
            // The removal runs from the FLWOR's start through the end of the type-148 token. That
            // token is found by scanning backward from the return body's first token.
            int start = parentFlower.getASTWrapperNode().getStart();
            n2 = parentFlower.getReturnBodyNode().getASTWrapperNode().getStartTokenIndex();
            tok = parentFlower.getASTWrapperNode().getTokenAt(n2);
            while (tok.getType() != 148) {
                tok = parentFlower.getASTWrapperNode().getTokenAt(--n2);
            }
            int end = tok.getStartIndex() + tok.getText().length(); // char index after
            // 'return' token
            changes.add(new CodeChange(start, end, ""));
            AbstractNwNode curr = parentFlower.getParent();
            if (curr == null) {
                return null;
            }
            // The braces of an enclosing expression are removed only when both the opening
            // type-106 token and the closing type-149 token are found; the walk then moves past
            // that enclosing expression.
            if (curr.getNodeType() == INwNode.NodeType.ENCL_EXPRESSION) { // no two {}{} allowed
                XQueryASTWrapperNode enclExprNode = curr.getASTWrapperNode();
                int startTokIdx = enclExprNode.getStartTokenIndex();
                // first token should be braces open
                tok = enclExprNode.getTokenAt(startTokIdx);
                CodeChange c1 = null, c2 = null;
                if (tok.getType() == 106) {
                    c1 = new CodeChange(tok.getStartIndex(), tok.getStartIndex() + tok.getText().length(), "");
                }
                int endTokIdx = enclExprNode.getEndTokenIndex();
                // last token should be braces close
                tok = enclExprNode.getTokenAt(endTokIdx);
                if (tok.getType() == 149) {
                    c2 = new CodeChange(tok.getStartIndex(), tok.getStartIndex() + tok.getText().length(), "");
                }
                if (c1 != null && c2 != null) {
                    changes.add(c1);
                    changes.add(c2);
                }
                curr = curr.getParent();
            }
            if (curr == null) {
                return null;
            }
            // Climbs until it reaches a zone that is not the direct child of a FLWOR, a FLWOR, the
            // root, or a node whose parent is an expression list.
            while (curr != null) {
                if (((IZoneable) curr.getTreeType()).isZone() &&
                        !(curr.getParent() != null && curr.getParent().getNodeType() == INwNode.NodeType.FLWOR)) {
                    // these zones are created as parent flowers when qualifying a side flower
                    // so when inserting another zone, even though this is a zone, it doesn't really
                    // descend from a zone
                    break;
                } else if (curr.getNodeType() == INwNode.NodeType.FLWOR) {
                    // An ancestor is a flower and we simply cannot break out of this one into the
                    // zone on top (which is ok with us)
                    break;
                } else if (curr.getParent() == null || curr.getParent().getNodeType() ==
                        INwNode.NodeType.EXPR_LIST) {
                    // Stop at the top or at the return clause of the flower where the binding happens
                    break;
                } else {
                    curr = curr.getParent();
                }
            }
            // A node that is the direct child of a FLWOR is replaced by that FLWOR, so the clauses
            // are added to it instead of landing inside its body.
            if (curr != null && curr.getParent() != null &&
                    curr.getParent().getNodeType() == INwNode.NodeType.FLWOR) {
                curr = curr.getParent();
            }
            if (curr == null) {
                return null;
            }
            // For a FLWOR target, the moved clauses go right before its type-148 token and join
            // its clause list. For any other target they are inserted at its start, with a return
            // appended so they form a new FLWOR around it.
            int newStart = curr.getASTWrapperNode().getStart();
            if (curr.getNodeType() == INwNode.NodeType.FLWOR) { // flower defined by flower
                int index = ((FlworNode)curr).getReturnBodyNode().getASTWrapperNode().getStartTokenIndex();
                XQueryToken returnToken = curr.getASTWrapperNode().getTokenAt(index);
                while (returnToken.getType() != 148) {
                    returnToken = curr.getASTWrapperNode().getTokenAt(--index);
                }
                newStart = returnToken.getStartIndex();
            } else { // flower is defined by a zone
                // add 'return' before flower clauses
                flowerClausesSrc.append("\n").append(" return ").append("\n").append(" ");
            }
            // Changes come in this order: the clause removal, the optional brace removals, then
            // this insertion.
            changes.add(new CodeChange(newStart, newStart, flowerClausesSrc.toString()));
            return changes;
        }
        // Parents other than an enclosed expression or a FLWOR give null.
        return null;
    }
    /**
     * Inserts a child of a complex type into a specified subelement zone.
     *
     * @param type the complex type from which we are going to insert the child
     * @param xdbcCtxt JSR-225 namespace context
     * @return inserted change
     */
    @Override
    public CodeChange insertChild(IXQTreeTypeNode type, Context xdbcCtxt) {
        // Only attribute and element types get a template; any other type returns null without a
        // change.
        String uTemplate = null;
        if (type.isAttribute()) {
            uTemplate = TypeUtil.createCompAttrConstrTemplate(type, null, xdbcCtxt);
        } else if (type.isElement()) {
            uTemplate = TypeUtil.createCompElemConstrTemplate(type, null, xdbcCtxt);
        } else {
            return null;
        }
        return insert2SubElementZone(type, uTemplate);
    }


    /**
     * Returns null when InsertScenarioProcessor rules the insertion impossible or cannot settle on
     * a braces scenario. Otherwise the result is the single change built by doComplexInsert.
     */
    public CodeChange insert2SubElementZone(IXQTreeTypeNode type, String uTemplate) {
        // Firstly, retrieve next/previous to be inserted child so that so that we know where to insert.
        AbstractNwNode nextChildNwNode = null;
        AbstractNwNode prevChildNwNode = null;

        // Let's find sibling children, so we can identify where to insert
        ExpressionListNode valueBodyListNode = m_node.getValueExpressionListNode();
        List<AbstractNwNode> realBodyChildren = null;
        if (valueBodyListNode != null) {
            realBodyChildren = valueBodyListNode.getChildren();
        }
        if (realBodyChildren != null && !realBodyChildren.isEmpty()) {
            GetValueChildrenVisitor vis = new GetValueChildrenVisitor();
            List<AbstractNwNode> valueChildren = vis.findValueChildrenOf(m_node, true, true, true);
            // Neighbours are searched only when the value body has children, and only among the
            // value children the visitor reports.
            if (!valueChildren.isEmpty()) {
                // 1. Find position of the next and preceding children according to the schema
                IXQTreeTypeNode ownerXdkType = m_node.getTreeType().getTargetType();
                // The schema index orders the search. For example, with schema children [a, b, c]
                // and type b at index 1, c is looked for as the next child; only if it is absent
                // is a looked for as the previous one. A null type or one missing from the schema
                // gives -1, so no neighbour is searched.
                int schemaChildrenCount = (ownerXdkType == null ? 0 : ownerXdkType.getChildCount());
                int schemaPositionIndex = -1;
                if (type != null) {
                    schemaPositionIndex = (ownerXdkType == null ? -1 : ownerXdkType.getIndex(type));
                }
                if (schemaPositionIndex >= 0) {
                    // Find next child
                    for (int index = (schemaPositionIndex + 1); index < schemaChildrenCount; index++) {
                        IXQTreeTypeNode nextSchemaSibling = (IXQTreeTypeNode) ownerXdkType.getChildAt(index);
                        nextChildNwNode = XQFunctionNetwork.findChild(valueChildren, nextSchemaSibling);
                        if (nextChildNwNode != null) {
                            break;
                        }
                    }
                    // 2. Find real next child
                    if (nextChildNwNode != null) {
                        // make sure next child is not dropped into the zone
                        AbstractNwNode parent = nextChildNwNode.getParent();
                        // A match nested deeper, for example inside a zone, is replaced by its
                        // ancestor that is a direct child of the value body list, so the insertion
                        // happens at body level.
                        while (parent != valueBodyListNode) {
                            nextChildNwNode = parent;
                            parent = nextChildNwNode.getParent();
                        }
                    }
                }
                if (nextChildNwNode == null) {
                    // Find previous child
                    for (int index = (schemaPositionIndex - 1); index >= 0; index--) {
                        IXQTreeTypeNode prevSchemaSibling = (IXQTreeTypeNode) ownerXdkType.getChildAt(index);
                        prevChildNwNode = XQFunctionNetwork.findChild(valueChildren, prevSchemaSibling);
                        if (prevChildNwNode != null) {
                            break;
                        }
                    }
                    // 2. Find real preceeding child
                    if (prevChildNwNode != null) {
                        // make sure prev child is not dropped into the zone
                        AbstractNwNode parent = prevChildNwNode.getParent();
                        while (parent != valueBodyListNode) {
                            prevChildNwNode = parent;
                            parent = prevChildNwNode.getParent();
                        }
                    }
                }
            }
        
            // next/prev siblings are those valid children not dropped into the zone
            if (nextChildNwNode == null && prevChildNwNode == null) {
                // Fallback scenario - use 1st value braces child
                if (!realBodyChildren.isEmpty()) {
                   // With no schema-ordered neighbour, the first body child becomes the next
                   // sibling, so the new child goes in at the start.
                   nextChildNwNode = realBodyChildren.get(0);
                }
            } else {
                // The missing neighbour is filled from the real body list order. This gives the
                // scenario processor both sides when they exist: a first child has no previous
                // sibling, and a last one has no next.
                if (nextChildNwNode != null && prevChildNwNode == null) {
                    // Get preceding child in the list of real body children of this element
                    int nextChildRealIndex = realBodyChildren.indexOf(nextChildNwNode);
                    if (nextChildRealIndex > 0) {
                        prevChildNwNode = realBodyChildren.get(nextChildRealIndex - 1);
                    }
                } else if (nextChildNwNode == null && prevChildNwNode != null) {
                    // Get next child in the list of real body children of this element
                    int prevChildRealIndex = realBodyChildren.indexOf(prevChildNwNode);
                    if (prevChildRealIndex >= 0 && prevChildRealIndex < realBodyChildren.size() - 1) {
                        nextChildNwNode = realBodyChildren.get(prevChildRealIndex + 1);
                    }
                }
            }
        }
        
        // Determine insertion context and calculate braces scenario.
        InsertScenarioProcessor.InsertionContext insCtxt =
                InsertScenarioProcessor.constructInsertionContext(
                        m_node, prevChildNwNode, nextChildNwNode);

        if (insCtxt == InsertScenarioProcessor.InsertionContext.INSERTION_IMPOSSIBLE) {
            return null;
        }

        InsertScenarioProcessor.BracesScenario brScen =
                InsertScenarioProcessor.calculateBracesScenario(insCtxt, true);
        if (brScen == InsertScenarioProcessor.BracesScenario.UNKNOWN_SCENARIO) {
            return null;
        }
        InsertScenarioProcessor.InsertionScenario insScen =
                new InsertScenarioProcessor.InsertionScenario(insCtxt, brScen, uTemplate);
        
        // Perform complex insert, which caters for value braces and consistent layout (new lines, indentation,
        // commas).
        return doComplexInsert(insScen);
    }



    /**
     * Builds the code change for the given insertion scenario.
     *
     * @param insScen insert scenario
     * @return code change
     */
    private CodeChange doComplexInsert(InsertScenarioProcessor.InsertionScenario insScen) {
        // Returns null for any braces scenario other than the four handled below.
        CodeChange cc = null;
        switch (insScen.getBracesScenario()) {
            case INSERT_FIRST_TO_LIST:
                // - does not have any list braces => do insert first, yet add braces
                AbstractNwNode parentNode = insScen.getInsContext().getParentNode(); // or m_node
                // The first-insert case is built around the value braces of this node, so the
                // insertion context's parent must be this node.
                assert m_node == parentNode;

                // Will add braces, use retrieved value zone braces position for
                // correct braces insertion
                Scope valueScope = getValueBracesPositionScope();

                // Add braces - 1. determine indentation of this node
                int leadingIndent = EditorUtility.getLeadingWhiteSpaceLength(parentNode.getASTWrapperNode().getToAST());
                String leadingIndentStr = CommonUtils.spaces(leadingIndent);

                // 2. calculate new template indentation
                int templateIndent = leadingIndent + 4;

                // 3. insert braces
                StringBuilder sb = new StringBuilder();
                sb.append("{").append("\n").
                    append(insScen.getIndentedInsTemplate(templateIndent)).append("\n").append(leadingIndentStr).append("}");
                // Replaces the existing value-brace span with a new braced block that holds only
                // the template.
                cc = new CodeChange(valueScope, sb.toString());
                break;
            case INSERT_TO_LIST_END:
                AbstractNwNode siblingBefore = insScen.getInsContext().getRealSiblingBefore(); // or getSiblingBefore()
                // insert to the end of list
                int insPoint = siblingBefore.getASTWrapperNode().getEnd();
                // end of sibling i.e. after text
                // adapt according indentation
                XQueryAST siblingAstNode = siblingBefore.getASTWrapperNode().getToAST();
                // Indentation is taken from the sibling's distance to its previous newline, so the
                // new item lines up with it.
                leadingIndent = EditorUtility.getSpaceTillPreviousNewline(siblingAstNode);
                leadingIndentStr = CommonUtils.spaces(leadingIndent);
                sb = new StringBuilder();
                sb.append(",").append("\n").
                        append(insScen.getIndentedInsTemplate(leadingIndent));
                cc = new CodeChange(insPoint, insPoint, sb.toString());
                break;
            case INSERT_TO_LIST_START:
                AbstractNwNode siblingAfter = insScen.getInsContext().getRealSiblingAfter(); // or getSiblingAfter()
                // insert to the start of list
                insPoint = siblingAfter.getASTWrapperNode().getStart();
                // start of sibling i.e. before text
                // adapt according indentation
                siblingAstNode = siblingAfter.getASTWrapperNode().getToAST();
                leadingIndent = EditorUtility.getSpaceTillPreviousNewline(siblingAstNode);
                // insert body
                leadingIndentStr = CommonUtils.spaces(leadingIndent);
                sb = new StringBuilder();
                // The template is trimmed because the insertion point already follows the
                // sibling's indentation. The trailing comma, newline and indent put the sibling
                // back at its original column.
                sb.append(insScen.getIndentedInsTemplate(leadingIndent).trim()).
                        append(",").append("\n").append(leadingIndentStr);

                cc = new CodeChange(insPoint, insPoint, sb.toString());
                break;
            case INSERT_TO_LIST_MIDDLE:
                siblingBefore = insScen.getInsContext().getRealSiblingBefore(); // or getSiblingBefore()
                // insert after the preceding sibling
                insPoint = siblingBefore.getASTWrapperNode().getEnd();
                // end of sibling i.e. after text
                // adapt according indentation
                siblingAstNode = siblingBefore.getASTWrapperNode().getToAST();
                leadingIndent = EditorUtility.getSpaceTillPreviousNewline(siblingAstNode);
                leadingIndentStr = CommonUtils.spaces(leadingIndent);
                sb = new StringBuilder();
                sb.append(",").append("\n").
                        append(insScen.getIndentedInsTemplate(leadingIndent));
                cc = new CodeChange(insPoint, insPoint, sb.toString());
                break;
            default:
                break;
        }
        return cc;
    }



    private String getNewSource(String s) {
        // Copies token text from the node's first token up to, but not including, the first 205 or
        // 214 token, then adds ">", the body s, and a closing tag. For example, with body "{1}"
        // and name p:a, the result is the copied start tag followed by ">{1}</p:a>". The last
        // token index is excluded from the scan.
        int i = m_node.getASTWrapperNode().getStartTokenIndex();
        int end = m_node.getASTWrapperNode().getEndTokenIndex();

        StringBuffer code = new StringBuffer();

        for (; i < end; i++) {
            XQueryToken token = m_node.getASTWrapperNode().getTokenAt(i);

            if (token.getType() == 205  || token.getType() == 214) {
                break;
            }
            code.append(token.getText());
        }
        code.append(">");
        code.append(s);
        code.append("</");
        code.append(QNameUtil.qNameToString(m_node.getName(), m_node.getContext()));
        code.append(">");

        return code.toString();
    }


    /**
     * Returns <code>true</code> meaning that element constructor can be renamed.
     * @return <code>true</code>, meaning that elements constructor can be renamed
     */
    @Override
    public boolean canRename() {
        // Always true, so callers may offer renaming for every computed element constructor.
        return true;
    }



    /**
     * Replaces the span from the first value "{" through the last "}" with s as written.
     */
    private CodeChange setExpressionWithoutCompiling(String s) {
        Scope valueScope = getValueBracesPositionScope();
        return new CodeChange(valueScope, s);
    }


    /**
     * Turns token indexes into a character scope. The end is one past the closing brace's stop
     * index, so both braces are included; for example, "{" at 40 and "}" stopping at 55 give
     * Scope(40, 56).
     */
    private Scope getValueBracesPositionScope() {
        Scope valueTokensScope = getValueBracesTokenIndexScope();
        int startPos = m_node.getASTWrapperNode().getTokenAt(valueTokensScope.getStart()).getStartIndex(); // {
        int endPos = m_node.getASTWrapperNode().getTokenAt(valueTokensScope.getEnd()).getStopIndex() + 1;   // }
        return new Scope(startPos, endPos);
    }

    private Scope getValueBracesTokenIndexScope() {
        // When no brace is found, a bound stays at 0, which becomes token index 0 in
        // getValueBracesPositionScope.
        int start = 0;
        int end = 0;

        int min = m_node.getASTWrapperNode().getStartTokenIndex();
        int max = m_node.getASTWrapperNode().getEndTokenIndex();

        // Scanning from the end of the name expression keeps the braces of a computed name from
        // being taken as the value braces.
        ExpressionListNode nameNode = m_node.getNameExpressionListNode();
        if (nameNode != null) {
            min = nameNode.getASTWrapperNode().getEndTokenIndex();
        }

        boolean lookForOpenBrace = true;

        // start is the first type-106 token at or after min. end is overwritten by each later
        // type-149 token, so it ends at the last one up to max and spans nested braces.
        for (int n = min; n <= max; n++) {
            XQueryToken token = m_node.getASTWrapperNode().getTokenAt(n);

            if (lookForOpenBrace) {
                if (token.getType() == 106) { // {
                    start = n;
                    lookForOpenBrace = false;
                }
            } else {
                if (token.getType() == 149) { // }
                    end = n;
                }
            }
        }
        return new Scope(start, end);
    }

    /**
     * Returns the character start of the first type-205 or 214 token in the node, or -1 when the
     * node has neither.
     */
    private int getEndOfStartTag() {
        int min = m_node.getASTWrapperNode().getStartTokenIndex();
        int max = m_node.getASTWrapperNode().getEndTokenIndex();
        for (int n = min; n <= max; n++) {
            XQueryToken token = m_node.getASTWrapperNode().getTokenAt(n);
            if (token.getType() == 205  || token.getType() == 214) {
                return token.getStartIndex();
            }
        }
        return -1;
    }

}
