/*
 * Turns editing requests on one direct element constructor into text edits (CodeChange objects,
 * each replacing a character range of the XQuery source with new text), without touching the
 * source itself. Most operations find their offsets by scanning the element's token range for
 * token types that end its start tag or begin its end tag, then splice template text indented from
 * the surrounding lines. Child insertion runs insertChild, insertElement (template generation),
 * insert2SubElementZone (insertion and braces scenarios from InsertScenarioProcessor) and
 * doComplexInsert, which formats the text for each scenario. setExpression and
 * addComplexChildElement compile candidate source first and only produce their main edit when
 * compilation reports no exceptions.
 */
package oracle.xquery.mapper.core.mapper.network.nodes.editors;

import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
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
import oracle.xquery.mapper.core.common.xquery.util.ContextUtil;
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
import oracle.xquery.mapper.core.mapper.network.nodes.DirElementConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EditorUtility;
import oracle.xquery.mapper.core.mapper.network.nodes.EnclosedExpressionNode;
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
 * Editor bound to one DirElementConstructorNode, held in the inherited m_node; every offset it
 * returns is read from that node's AST wrapper, so the changes refer to the source text the node
 * was built from.
 */
public class DirElementConstructorEditor extends AbstractNodeEditor<DirElementConstructorNode> {

    public DirElementConstructorEditor(DirElementConstructorNode dirElementConstructorNode) {
        super(dirElementConstructorNode);
    }

    /**
     * Wraps the new content in an enclosed expression and replaces the element's current content
     * without compiling it. Non-mixed complex types get parentheses, so "$x/a" becomes "{($x/a)}";
     * mixed complex and simple types pass the content through EditorUtility.wrapToFnData with the
     * node's context first. Exactly one change is returned.
     */
    @Override
    public List<CodeChange> setContent(String content, IXQTreeTypeNode contentSchemaType) {
        List<CodeChange> changes = new ArrayList<CodeChange>();
        // The opening brace here is closed after the branch below, so every case yields a single
        // enclosed expression.
        StringBuilder buffer = new StringBuilder("{");
        // complex content is wrapped with an fn-data statement only
        // when the type is mixed
        if (contentSchemaType.isEffectivelyComplex()) {
            if (contentSchemaType.isMixed()) {
                // The schema element type is mixed, i.e. text and
                // elements are interleaved:
                // <top><e1>w</e1>x<e2>y</e2>z<e3>v</e3>u</top>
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
        // setExpressionWithoutCompiling replaces only the content between the tags, or expands an
        // element that has no end tag into an open/close pair.
        changes.add(setExpressionWithoutCompiling(buffer.toString()));
        return changes;
    }

    /**
     * Adds childContent as raw text. If the last child is not the attribute list, it is inserted
     * right after that child's end offset with no whitespace or separator added; otherwise the
     * element is rewritten from the end of its start tag.
     */
    @Override
    public List<CodeChange> addChild(String childContent) {
        // The element's own leading whitespace, reused so the new end tag lines up under the start
        // tag and the child sits one INDENT_WS deeper.
        String ws = EditorUtility.getLeadingWhiteSpace(m_node.getASTWrapperNode());

        List<CodeChange> changes = new ArrayList<CodeChange>();
        List<AbstractNwNode> children = m_node.getChildren();
        if (children.size() > 0 &&
            children.get(children.size()-1).getNodeType() != INwNode.NodeType.ATTRIBUTE_LIST) {
            // Insertion point is the end offset of the last child, so the new content follows it
            // directly on the same line.
            int offset = (children.get(children.size()-1)).getASTWrapperNode().getEnd();
            changes.add(new CodeChange(offset, offset, childContent));
        } else {
            // With no children, or only attributes, everything from the token that ends the start
            // tag is rewritten: a ">", the child on its own indented line and a fresh end tag.
            // This also expands an empty element such as <a/>.
            int start = getEndOfStartTag();
            int end = m_node.getASTWrapperNode().getEnd();
            StringBuffer sb = new StringBuffer();
            sb.append(">").append("\n").append(ws).append(EditorUtility.INDENT_WS);
            sb.append(childContent).append("\n").append(ws);
            sb.append("</");
            // The end-tag name comes from the tree type's QName rendered with the node's context,
            // not copied from the start tag text.
            QName qname = m_node.getTreeType().getQName();
            sb.append(QNameUtil.qNameToString(qname, m_node.getContext()));
            sb.append(">");
            changes.add(new CodeChange(start, end, sb.toString()));
        }
        return changes;
    }

    /**
     * Removes the child's text together with whitespace picked by
     * EditorUtility.calculateWsContext, so that no gap or blank line is left behind. The result is
     * a one-element list from Collections.singletonList, which callers cannot add to.
     */
    @Override
    public List<CodeChange> cutChild(AbstractNwNode child) {
        XQueryASTWrapperNode childAstWrNode = child.getASTWrapperNode();
        XQueryAST childAstNode = childAstWrNode.getToAST();
        EditorUtility.WhiteSpaceContext wsCtxt = EditorUtility.calculateWsContext(childAstNode);
        CodeChange cc = null;

        // With neighbours on both sides, the child and the whitespace around it become one space
        // so the neighbours stay apart. Example: child at 10..15, one space to the left and two to
        // the right, gives a change over 9..17 with text " ".
        if (wsCtxt.hasNeighbourAtLeftSide && wsCtxt.hasNeighbourAtRightSide) {
            int startPosition = childAstWrNode.getStart() - wsCtxt.whiteSpaceAtLeftSide;
            int endPosition = childAstWrNode.getEnd() + wsCtxt.whiteSpaceAtRightSide;
            cc = new CodeChange(startPosition, endPosition, " ");

        } else if (wsCtxt.hasNeighbourAtLeftSide) {
            int startPosition = childAstWrNode.getStart() - wsCtxt.whiteSpaceAtLeftSide;
            int endPosition = childAstWrNode.getEnd();
            cc = new CodeChange(startPosition, endPosition, "");

        } else if (wsCtxt.hasNeighbourAtRightSide) {
            int startPosition = childAstWrNode.getStart();
            int endPosition = childAstWrNode.getEnd() + wsCtxt.whiteSpaceAtRightSide;
            cc = new CodeChange(startPosition, endPosition, "");

        } else {
            int startPosition = childAstWrNode.getStart() - wsCtxt.whiteSpaceAtLeftSide;
            int endPosition = childAstWrNode.getEnd()
                            + wsCtxt.whiteSpaceAtRightSide
                            + wsCtxt.rightLineBreak.length();

            cc = new CodeChange(startPosition, endPosition, "");
        }

        return Collections.singletonList(cc);
    }

    /**
     * Builds "<name></name>" from the given name without validating it and inserts it as XML with
     * no element type; the result is null when InsertScenarioProcessor reports that insertion is
     * impossible.
     */
    public CodeChange addChildElement(String name) {
        String template = "<" + name + "></" + name + ">";
        return insert2SubElementZone(true, null, template);
    }

    /**
     * Delegates to the validating doRename, so an invalid name, or an undeclared prefix when
     * validatePrefix is set, yields null instead of a list.
     */
    @Override
    public List<CodeChange> rename(String newName, boolean validatePrefix) {
        return doRename(newName, validatePrefix);
    }

    /**
     * Replaces the first and the last child of the element's AST wrapper with newName, performing
     * no validation and no token scan.
     */
    public List<CodeChange> doRename(String newName) {
        List<CodeChange> changes = new ArrayList<CodeChange>();
        // assume that the name is restricted to NXName
        XQueryASTWrapperNode nameStartNode = m_node.getASTWrapperNode().getChildren().get(0); // NXName
        XQueryASTWrapperNode nameEndNode = m_node.getASTWrapperNode().getChildren().get(m_node.getASTWrapperNode().getChildren().size() - 1);

        changes.add(new CodeChange(nameStartNode.getStart(), nameStartNode.getEnd(), newName));
        changes.add(new CodeChange(nameEndNode.getStart(), nameEndNode.getEnd(), newName));
        return changes;
    }

    /**
     * Validates newName, then renames the start tag and, when present, the end tag. Only a colon
     * at index 1 or later splits the name: "ns:item" gives prefix "ns" and local "item"; "a:b:c"
     * gives local "b:c", which fails the NCName check, so null is returned. A leading colon falls
     * through to the whole-name check and fails too.
     */
    public List<CodeChange> doRename(String newName, boolean validatePrefix) {
        int idx = newName.indexOf(':');
        if (idx > 0) {
            String prefix = newName.substring(0, idx);
            String localName = newName.substring(idx + 1);

            // check both name parts, then whether the prefix is defined
            if (!NCNameUtil.isValidNCName(prefix) || !NCNameUtil.isValidNCName(localName)) {
                return null;
            } else if (validatePrefix && m_node.getContext().getNamespace(prefix) == null) {
                return null;
            }
        } else {
            if (!NCNameUtil.isValidNCName(newName)) {
                return null;
            }
        }
        ArrayList<CodeChange> list = new ArrayList<CodeChange>();
        // renames change both QNames ; open tag start with "<" and close tag with "</"
        int i = m_node.getASTWrapperNode().getStartTokenIndex();
        int start = -1; // used or set in two loops
        int end = -1; // used or set in two loops

        for (; i <= m_node.getASTWrapperNode().getEndTokenIndex(); i++){
            XQueryToken token = m_node.getASTWrapperNode().getTokenAt(i);
            if (token.getType() == 206) {
                start = token.getStartIndex() + 1;
            } else if ((token.getType() == 205) || (token.getType() == 214)) {
                // 205 and 214 end the start tag
                if (start == -1 || end == -1) {
                    return null;
                }
                CodeChange c = new CodeChange(start, end, newName);
                list.add(c);
                // A 214 ending means no end tag exists, so the single start-tag change is the
                // whole result.
                if (token.getType() == 214) { // empty element, there is no end tag to rename
                    return list;
                } else {
                    // i moves past the token that ends the start tag, so the backward pass never
                    // looks at start-tag tokens.
                    i++;
                    break;
                }
            } else if (end == -1 && token.getType() == 145){
                end = m_node.getASTWrapperNode().getTokenAt(i + 1).getStartIndex();
            }
        }

        // Both positions are reused by the second pass and must start unset again.
        end = -1;
        start = -1;
        // Second pass, scanning backward from the last token down to i: each 205 seen sets end to
        // its start offset, the first 145 met from the end sets start to its own start offset, and
        // the 207 token reached after both are set emits the end-tag change. The renamed range
        // thus runs from that 145 token up to the 205 that follows it.
        for (int j = m_node.getASTWrapperNode().getEndTokenIndex(); j >= i; j--) {
            XQueryToken token = m_node.getASTWrapperNode().getTokenAt(j);
            if (token.getType() == 205) {
                end = token.getStartIndex();
            } else if (start == -1 && token.getType() == 145) {
                start = token.getStartIndex();
            } else if (token.getType() == 207 && start != -1 && end != -1) {
                CodeChange c = new CodeChange(start, end, newName);
                list.add(c);
                return list;
            }
        }


        // Reached when no qualifying 207 token is found; only the start-tag name is renamed in
        // that case.
        return list;
    }

    /**
     * Inserts ' name=""' at the start offset of the token that ends the start tag, so the
     * attribute follows all existing ones: for <a x="1"> and name "y" the text becomes <a x="1"
     * y="">. The name is not validated.
     */
    public CodeChange addAttribute(String name){
        int end = getEndOfStartTag();
        StringBuilder code = new StringBuilder();
        code.append(" ").append(name).append("=\"\"");
        CodeChange c = new CodeChange(end, end, code.toString());
        return c;
    }

    /**
     * Adds a template for a schema element chosen in the chooser as a child. A throwaway query
     * that only imports the element's namespace from the schema location is compiled, and the
     * element QName is resolved to a type in the compiled context. With a type, namespace handling
     * follows one of two paths and the generated template is inserted; without one, a warning is
     * logged. Changes collected so far are returned in every case, including after an XQException.
     */
    public List<CodeChange> addComplexChildElement(XQueryMapperContext xqMapperCtxt, IXQueryModel xqModel, XmlChooserElement newSchemaObj) {

        final QName name = newSchemaObj.getEntity();
        final String location = newSchemaObj.getURL().getPath();
        XQueryType type = null;
        CodeChange cc = null;
        List<CodeChange> changes = new ArrayList<CodeChange>();

        // use the schema locator URI if a schema import helper is available
        String loc = new File(location).toURI().toString();
        if (xqModel.getExtensionFacility() != null && xqModel.getExtensionFacility().getSchemaImportHelper() != null) {
            loc = xqModel.getExtensionFacility().getSchemaImportHelper().getSchemaLocatorURI(new File(location)).toString();
        }

        try {
            Context xdbcCtxt = XQueryContextFactory.createEditorXdbcContext(xqMapperCtxt.getIdeContext());
            UserNsXdbcContext userXdbcCtxt = new UserNsXdbcContext(xdbcCtxt);
            // The query body after the prolog is only a string literal, enough for the prolog's
            // schema import to be compiled.
            String xquery = new StringBuilder()
                                .append("xquery version \"1.0\" encoding \"utf-8\"; ")
                                .append("import schema \"")
                                .append(name.getNamespaceURI())
                                .append("\" at \"")
                                .append(loc)
                                .append("\"; ")
                                .append("\"\"")
                                .toString();

            ICompilerResult result = CompilerSvc.compileXQuery(new StringReader(xquery), userXdbcCtxt, 14, 2, true);
            // A null or empty exception list counts as success; any reported exception leaves type
            // null and leads to the warning branch.
            if (result.getExceptions() == null || result.getExceptions().isEmpty()) {
                type = SchemaTypeUtil.qnameToXQueryType(name, result.getCompilerContext());
            }

            if(type != null) {
                IXQTreeTypeNode treeTypeNode = TreeTypeFactory.createXQTypeNode(type);
                QName typeQName = treeTypeNode.getQName();
                // The assert is checked only when assertions are enabled; otherwise a null QName
                // passes on into the model change or template code.
                assert typeQName != null;

                XQueryModelChange modelChange;
                XQueryModelChangeEvent evt;
                String prefix = null;
                String rootComplexChildElementURI = null;
                boolean createNamespaceDecls = false;

                if (xqModel.getExtensionFacility() != null && xqModel.getExtensionFacility().getSchemaImportHelper() != null) {
                    XqNamespaceContext stNsCtxt = new XqNamespaceContext(true);
                    stNsCtxt.populateFromModel(xqModel);
                    changes.addAll(xqModel.getEditor().addSchemaImport(stNsCtxt, newSchemaObj));
                    createNamespaceDecls = false;                                                   // import solves all issues with namespaces
                    // The prefix is read from stNsCtxt after addSchemaImport has received it, so
                    // the template uses whatever binding the import path leaves there.
                    prefix = stNsCtxt.getPrefix(name.getNamespaceURI(), IXqNamespaceContext.QNameKind.ELEM);
                } else {
                    // Without a schema import helper, the type addition is announced as a model
                    // change event built on userXdbcCtxt, and the model change listener may answer
                    // with extra source changes.
                    modelChange = XQueryModelEventFactory.getTypeAdditionChange(xqModel, loc, typeQName);
                    evt = new XQueryModelChangeEvent(xqModel, modelChange, userXdbcCtxt);

                    // null or empty additional changes are ignored
                    if (xqModel.getExtensionFacility() != null && xqModel.getExtensionFacility().getModelChangeListener() != null) {
                        List<CodeChange> additionalChanges = xqModel.getExtensionFacility().getModelChangeListener().postProcessModelChange(evt);
                        if (additionalChanges != null && !additionalChanges.isEmpty()) {
                            // Missing namespace declarations are requested only when the listener
                            // actually returned changes; a null or empty answer skips them.
                            createNamespaceDecls = true;
                            rootComplexChildElementURI = typeQName.getNamespaceURI();
                            changes.addAll(additionalChanges);
                        }
                    }

                    // PrologUtil chooses a prefix for the namespace that is unique against the
                    // model and userXdbcCtxt.
                    prefix = PrologUtil.getUniquePrefix(xqModel, name.getNamespaceURI(), userXdbcCtxt);
                }

                // The binding must be in userXdbcCtxt before both prepareMissingNsDeclCompareTo
                // and insertElement run, since the template renders element names through this
                // context.
                userXdbcCtxt.addNamespace(prefix, name.getNamespaceURI());

                if (createNamespaceDecls) {
                    // declare the namespaces the model does not know yet
                    changes.addAll(userXdbcCtxt.prepareMissingNsDeclCompareTo(xqModel));
                }

                // insertion!
                cc = insertElement(treeTypeNode, userXdbcCtxt);
                // The insertion change is added after any import or namespace-declaration changes.
                changes.add(cc);
            } else {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, "Could not get xquery type for creating template.");
            }
        } catch (XQException ex) {
            // The exception is logged at SEVERE, and the caller still receives any changes
            // gathered before it was thrown.
            Logger.getLogger(DirElementConstructorEditor.class.getName()).log(Level.SEVERE, null, ex);
        }

        return changes;
    }

    /**
     * Non-empty replacement text replaces the whole element; null or empty text is handled by the
     * superclass.
     */
    @Override
    public List<CodeChange> replace(String replacementText) {
        // i.e. if m_node is <b>c</b> and we want to replace it with "d"
        //      <a><b>c</b></a> -----replace("d") ---> <a>{ d }</a>
        if (replacementText != null && replacementText.length() > 0) {
            List<CodeChange> changes = new ArrayList<CodeChange>();
                // Element content parents (any parent not listed, such as another element
                // constructor) need the replacement inside braces, since a bare expression there
                // would be literal text. Listed parents, or no parent at all, take the replacement
                // text as is.
                if (m_node.getParent() != null &&
                        m_node.getParent().getNodeType() != INwNode.NodeType.ENCL_EXPRESSION &&
                        m_node.getParent().getNodeType() != INwNode.NodeType.EXPR_LIST &&
                        m_node.getParent().getNodeType() != INwNode.NodeType.VALIDATE_EXPR &&
                        // <b>c</b> is child of ( a ) in if ( a ) then b else c
                        m_node.getParent().getNodeType() != INwNode.NodeType.IF_THEN_ELSE &&
                        // <b>c</b> is child of a( ) in a(<b>c</b>)
                        m_node.getParent().getNodeType() != INwNode.NodeType.FUNCTION_CALL &&
                        // used to modify arg list in to fn:data(<b>c</b>)
                        m_node.getParent().getNodeType() != INwNode.NodeType.ARGUMENT &&
                        // sometimes the function argument is not part of encl expr ( e.g. inside for, let, declare variable or path expr )
                        m_node.getParent().getNodeType() != INwNode.NodeType.FLWOR) {
                    // assumption: replacement string contains only one expression and the
                    // grammar of the following source code is equivalent to the one used by
                    // the parser (i.e. simple XPath expression)
                    // i.e. valid spliced string but not replacementText elements:
                    // <b>c</b><d>e</d> or <b>c</b><b>e</b> or <b>c</b>string
                    String ws = EditorUtility.getLeadingWhiteSpace(m_node.getASTWrapperNode());
                    // With leading whitespace ws = "  " and replacement "$v", the element becomes
                    // "{", a newline, "  " plus INDENT_WS plus "$v", a newline, then "  }".
                    changes.add(new CodeChange(m_node.getASTWrapperNode().getStart(), m_node.getASTWrapperNode().getEnd(),
                                               "{\n" + ws + EditorUtility.INDENT_WS + replacementText + "\n" + ws + "}"));
                } else {
                    changes.add(new CodeChange(m_node.getASTWrapperNode().getStart(),
                                               m_node.getASTWrapperNode().getEnd(),
                                               replacementText));
                }
            return changes;
        }

        return super.replace(replacementText);
    }

    /*
     * nsDeclsToAdd holds the namespace declarations which have to be added to the prolog.
     * Returns null if the new source does not compile.
     */
    public List<CodeChange> setExpression(String expression, Map<INamespaceDecl, CodeChange> nsDeclsToAdd) {
        // Stays null when compilation reports errors, which is how callers learn the expression
        // was rejected.
        List<CodeChange> codeChanges = null;
        int start = m_node.getASTWrapperNode().getStart();
        int end = m_node.getASTWrapperNode().getEnd();
        expression = expression.trim();
        String bracedExpression = expression;
        // Braces are added only when the trimmed text neither starts with "{" nor ends with "}":
        // "$x" becomes "{$x}", while "{a" or "a}" are kept as they are.
        if ((!expression.startsWith("{")) && (!expression.endsWith("}"))) {
            bracedExpression = "{" + expression + "}"; // enclose expression in {} braces if they did not exist to enable parsing
        }
        // newSource is the element's start tag text, ">", the braced expression and a fresh end
        // tag, so the whole element is recompiled with its new content.
        String newSource = getNewSource(bracedExpression);
        // The walk starts at the parent and stops at the first ancestor with a non-null context;
        // m_node's own context is not consulted, and without such an ancestor the root is used.
        AbstractNwNode parseExp = m_node;
        while (parseExp.getParent() != null) {
            parseExp = parseExp.getParent();
            if (parseExp.getContext() != null) {
                break;
            }
        }
        // Namespaces from nsDeclsToAdd are bound on tempCtx so prefixes declared by the pending
        // prolog changes resolve during compilation.
        Context tempCtx = new Context(parseExp.getContext());
        if ((nsDeclsToAdd != null) && (!nsDeclsToAdd.isEmpty())) {
            Set<INamespaceDecl> nsDecls = nsDeclsToAdd.keySet();
            for (INamespaceDecl nsDecl : nsDecls) {
                tempCtx.addNamespace(nsDecl.getPrefix(), nsDecl.getNamespaceURI());
            }
        }
        Reader src = new StringReader(newSource);
        //check if path expression is valid and return *all* the compiler error messages from parsing.
        ICompilerResult result = CompilerSvc.compileSubExpression(src, tempCtx, 8, 8, true, false, true);

        if (result.getExceptions() == null || result.getExceptions().isEmpty()) {
            codeChanges = new ArrayList<CodeChange>(1);
            // The namespace-declaration changes are listed before the element replacement, in the
            // map's value order.
            if ((nsDeclsToAdd != null) && (!nsDeclsToAdd.isEmpty())) {
                Collection<CodeChange> nsDeclsCodeChanges = nsDeclsToAdd.values();
                if ((nsDeclsCodeChanges != null) && (!nsDeclsCodeChanges.isEmpty())) {
                    codeChanges.addAll(nsDeclsCodeChanges);
                }
            }
            // The new element source covers the node's full original range, start tag included.
            codeChanges.add(new CodeChange(start, end, newSource));
        }
        return codeChanges;
    }

    /**
     * Wraps the element in an enclosed expression on its own lines: the element text is shifted by
     * INDENT_STEP_SIZE and placed one INDENT_WS deeper than the element's leading whitespace, with
     * the closing brace aligned to that whitespace.
     */
    public CodeChange markAsZone() {
        String leadingWS = EditorUtility.getLeadingWhiteSpace(m_node.getASTWrapperNode());
        String source = m_node.getASTWrapperNode().getSourceCode();
        source = EditorUtility.shiftText(source, EditorUtility.INDENT_STEP_SIZE);
        String newString = "{\n" + leadingWS + EditorUtility.INDENT_WS + source + "\n" + leadingWS + "}";
        return new CodeChange(m_node.getASTWrapperNode().getStart(), m_node.getASTWrapperNode().getEnd(), newString);
    }

    /**
     * Undoes an enclosing zone around this element. Either the enclosure two levels up is replaced
     * by the element's source, or, under a FLWOR, the FLWOR's clauses are moved to an outer FLWOR
     * or a new one. Null means the structure fits neither case.
     */
    public List<CodeChange> removeZone() {
        AbstractNwNode parent = m_node.getParent();
        if (parent == null) {
            return null;
        }

        AbstractNwNode grandParent = parent.getParent();
        // The enclosure with no parent is the function body's, not a zone: its braces stay.
        if (grandParent != null && grandParent.getParent() != null &&
            grandParent.getNodeType() == INwNode.NodeType.ENCL_EXPRESSION ) {
            // The whole enclosure is replaced by the element's source, so its braces and any other
            // text inside it are dropped.
            AbstractNwNode absNwParent = grandParent;
            List<CodeChange> changes = new ArrayList<CodeChange>();
            changes.add(new CodeChange(absNwParent.getASTWrapperNode().getStart(),
                                       absNwParent.getASTWrapperNode().getEnd(),
                                       m_node.getASTWrapperNode().getSourceCode()));
            return changes;
        } else if(parent.getNodeType() == INwNode.NodeType.FLWOR) {
            List<CodeChange> changes = new ArrayList<CodeChange>();
            StringBuilder flowerClausesSrc = new StringBuilder();
            FlworNode parentFlower = (FlworNode)parent;
            List<AbstractNwNode> clauses = parentFlower.getChildren();
            for ( int i = 0, n = clauses.size() ; i < n; i++) {
                if(clauses.get(i).getNodeType() == INwNode.NodeType.GROUPBY) {
                    // removal of the zone is not supported for a FLWOR with group by
                    return null;
                }
            }
            List<AbstractNwNode> children = parentFlower.getChildren();
            // Collects the text of every clause before the return body, each followed by a space
            // and a newline, to be re-inserted further out.
            for (int i = 0, n = children.size() ; i < n; i++) {
                AbstractNwNode child = children.get(i);
                if (child.equals(parentFlower.getReturnBodyNode()))
                    break;
                else
                    flowerClausesSrc.append(child.getASTWrapperNode().getSourceCode()).append(" ").append("\n");
            }
            int start = parentFlower.getASTWrapperNode().getStart();
            // Scanning back from the return body's first token finds the keyword, so the deletion
            // below covers the FLWOR from its start through "return" and leaves the return body in
            // place.
            int n = parentFlower.getReturnBodyNode().getASTWrapperNode().getStartTokenIndex();
            XQueryToken token = parentFlower.getASTWrapperNode().getTokenAt(n);
            // search back for the "return" token
            while (token.getType() != 148) {
                token = parentFlower.getASTWrapperNode().getTokenAt(--n);
            }
            int end = token.getStartIndex() + token.getText().length(); // "return".length
            changes.add(new CodeChange(start, end, ""));

            AbstractNwNode curr = parentFlower.getParent();
            if (curr == null)
                return null;

            // An enclosure directly around the FLWOR loses its first token only if that token is
            // of type 106 and its last only if that token is of type 149; both must match or
            // neither is removed.
            if (curr.getNodeType() == INwNode.NodeType.ENCL_EXPRESSION) {
                XQueryASTWrapperNode enclExprNode = curr.getASTWrapperNode();
                int startTokIdx = enclExprNode.getStartTokenIndex();
                XQueryToken tok = enclExprNode.getTokenAt(startTokIdx);
                CodeChange c1 = null;
                if(tok.getType() == 106) {
                    c1 = new CodeChange(tok.getStartIndex(), tok.getStartIndex() + tok.getText().length(), "");
                }

                int endTokIdx = enclExprNode.getEndTokenIndex();
                tok = enclExprNode.getTokenAt(endTokIdx);
                CodeChange c2 = null;
                if(tok.getType() == 149) {
                    c2 = new CodeChange(tok.getStartIndex(), tok.getStartIndex() + tok.getText().length(), "");
                }

                if(c1 != null && c2 != null) {
                    changes.add(c1);
                    changes.add(c2);
                }
                // curr moves past the enclosure so the search for the new clause position starts
                // above it.
                curr = curr.getParent();
            }

            if (curr == null)
                return null;
            // Climbs while curr is not a zone or sits directly under a FLWOR, is not itself a
            // FLWOR, and has a parent that is not an expression list. It stops at a zone outside a
            // FLWOR, a FLWOR, a root, or a child of an expression list. The cast assumes every
            // tree type here implements IZoneable.
            while (curr != null &&
                   (!((IZoneable)curr.getTreeType()).isZone() ||
                    (curr.getParent() != null && curr.getParent().getNodeType() == INwNode.NodeType.FLWOR)) &&
                   curr.getNodeType() != INwNode.NodeType.FLWOR &&
                   curr.getParent() != null &&
                   curr.getParent().getNodeType() != INwNode.NodeType.EXPR_LIST)

                curr = curr.getParent();
            // A stop point directly under a FLWOR is replaced by that FLWOR, so the clauses join
            // its clause list.
            if ((curr != null) && (curr.getParent() != null) && (curr.getParent().getNodeType() == INwNode.NodeType.FLWOR))
                curr = curr.getParent();

            if (curr == null)
                return null;
            int newStart = curr.getASTWrapperNode().getStart();
            // Into an outer FLWOR the clauses go right before its "return" keyword; otherwise they
            // go before curr followed by " return ", forming a new FLWOR around curr. For clauses
            // "for $i in $s" the inserted text begins "for $i in $s " and ends with " return " and
            // a space.
            if (curr.getNodeType() == INwNode.NodeType.FLWOR) {
                int index = ((FlworNode)curr).getReturnBodyNode().getASTWrapperNode().getStartTokenIndex();
                XQueryToken returnToken = curr.getASTWrapperNode().getTokenAt(index);
                while (returnToken.getType() != 148) {
                    returnToken = curr.getASTWrapperNode().getTokenAt(--index);
                }
                newStart = returnToken.getStartIndex();
            } else
                flowerClausesSrc.append("\n").append(" return ").append("\n").append(" ");

            changes.add(new CodeChange(newStart, newStart, flowerClausesSrc.toString()));
            return changes;
        }

        return null;
    }

    /**
     * Dispatches on the type's kind; a type that is neither attribute nor element gives null.
     */
    @Override
    public CodeChange insertChild(IXQTreeTypeNode type, Context xdbcCtxt) {
        if(type.isAttribute()) {
            return insertAttribute(type, xdbcCtxt);
        } else if(type.isElement()) {
            return insertElement(type, xdbcCtxt);
        } else {
            return null;
        }
    }

    /**
     * Places the new attribute before the first attribute that the schema declares after it and
     * that exists as a direct attribute constructor; otherwise it is appended at the end of the
     * start tag. Example: schema order id, lang, code with id and code present; inserting lang
     * finds code at schema index 2 and writes lang="" followed by a space just before it.
     */
    private CodeChange insertAttribute(IXQTreeTypeNode attrType, Context xdbcCtxt) {
        //This method will do next here:
        //1. Find insert point (the attribute after which we should insert the one)
        //2. Create template string for the attribute.
        //3. Insert it.
        AbstractNwNode nextAttrNwNode = null;
        final int realChildrenCount = m_node.getChildren().size();

        // With no children there is nothing to insert before, so the search is skipped and
        // addAttribute appends.
        if(realChildrenCount > 0) {
            IXQTreeTypeNode ownerXdkType = m_node.getTreeType().getTargetType();
            final int schemaChildrenCount = ownerXdkType.getChildCount();
            final int schemaPositionIndex = ownerXdkType.getIndex(attrType);

            GetValueChildrenVisitor vis = new GetValueChildrenVisitor();
            List<AbstractNwNode> childAttrList = vis.findValueChildrenOf(m_node, true, true, false);

            // loop over schema types, looking for attribute candidates
            for (int index = schemaPositionIndex + 1; index < schemaChildrenCount; index++) {
                // Only schema positions after attrType's own index are tried, so the first present
                // attribute found is the nearest following one in schema order.
                IXQTreeTypeNode nextSchemaSibling = (IXQTreeTypeNode)ownerXdkType.getChildAt(index);

                // find attribute node in template children list having the same name as
                // the type we are currently checking
                if (nextSchemaSibling.isAttribute()) {
                    AbstractNwNode nextAttrNwNodeCandidate = XQFunctionNetwork.findChild(childAttrList, nextSchemaSibling);
                    if(nextAttrNwNodeCandidate != null) {
                        INwNode.NodeType xqNodeType = nextAttrNwNodeCandidate.getNodeType();

                        if(xqNodeType == INwNode.NodeType.DIR_ATTR_CONSTRUCTOR) {
                            nextAttrNwNode = nextAttrNwNodeCandidate;
                            break;
                        }
                    }
                }
            }
        }

        // QNames should be distinguished by their namespaces
        QName typeQName = attrType.getQName();
        assert typeQName != null;
        // The name is rendered with the caller's context, so the prefix reflects that context's
        // namespace bindings.
        String typeName = QNameUtil.qNameToString(typeQName, xdbcCtxt);
        CodeChange cc;

        if(nextAttrNwNode == null) { // No attributes further
            cc = addAttribute(typeName);
        } else {
            XQueryASTWrapperNode nextAttrAstWrNode = nextAttrNwNode.getASTWrapperNode();
            int start = nextAttrAstWrNode.getStart();
            StringBuilder attrTemplate = new StringBuilder();
            attrTemplate.append(typeName);
            attrTemplate.append("=\"\"");
            cc = new CodeChange(start, start, attrTemplate + " "); //add space for more pretty result
        }
        return cc;
    }

    /**
     * Trimming is turned off only while the template is generated, and the finally block switches
     * it back on even if template creation throws.
     */
    private CodeChange insertElement(IXQTreeTypeNode elemType, Context xdbcCtxt) {
        // 0. Generate template
        String uTemplate = "";
        TypeUtil.setTrimmingEnabled(false);
        try {
            uTemplate = TypeUtil.createUnindentedTemplate(elemType, xdbcCtxt);
        } finally {
            TypeUtil.setTrimmingEnabled(true);
        }

        return insert2SubElementZone(true, elemType, uTemplate);
    }

    /**
     * Inserts an already built template under this element or under the node that
     * InsertScenarioProcessor chooses. Null means either the insertion context is
     * INSERTION_IMPOSSIBLE or no braces scenario applies.
     */
    public CodeChange insert2SubElementZone(boolean insertedIsXml,
                                            IXQTreeTypeNode elemType,
                                            String uTemplate) {
        // 1. Calculate InsertionContext
        InsertScenarioProcessor.InsertionContext insCtxt = InsertScenarioProcessor.calculateElementInsertionContext(m_node, elemType);

        if( insCtxt != InsertScenarioProcessor.InsertionContext.INSERTION_IMPOSSIBLE ) {
            /*
             * The node under which we want to make the insertion
             * can differ from m_node. In that case the operation is
             * redirected to the proper editor.
             */
            if(insCtxt.getParentNode() != m_node) {
                // When the chosen parent is not this element, it is cast to ExpressionListNode and
                // its editor inserts at the real following sibling's index; List.indexOf gives -1
                // when that sibling is absent.
                ExpressionListNode exprList = (ExpressionListNode)insCtxt.getParentNode();
                int insertPosition = exprList.getChildren().indexOf(insCtxt.getRealSiblingAfter());
                // sub-editor will do whole work itself
                return exprList.getEditor().insertChildAt(insertPosition, uTemplate);
            }
            // 2. Calculate BracesScenario
            InsertScenarioProcessor.BracesScenario brScen = InsertScenarioProcessor.calculateBracesScenario(insCtxt, insertedIsXml);

            if(brScen != InsertScenarioProcessor.BracesScenario.UNKNOWN_SCENARIO) {
                // 3. Produce insertion instruction
                InsertScenarioProcessor.InsertionScenario insScen = new InsertScenarioProcessor.InsertionScenario(insCtxt, brScen, uTemplate);
                // 4. Do insertion
                return doComplexInsert(insScen);
            }
        }
        return null;
    }

    /**
     * Builds the single change for the chosen braces scenario. Each case takes its reference node
     * (parent, a real sibling or an enclosure), measures its indentation, and inserts or replaces
     * text around it. New braces push the template four columns deeper. Unhandled scenarios reach
     * the default branch and return null.
     */
    private CodeChange doComplexInsert(InsertScenarioProcessor.InsertionScenario insScen) {
        int insPoint;
        int insStartPoint;
        int insEndPoint;
        XQueryASTWrapperNode siblingAstWrNode;
        XQueryAST siblingAstNode;
        AbstractNwNode siblingAfter;
        AbstractNwNode siblingBefore;
        EnclosedExpressionNode bracesBefore;
        EnclosedExpressionNode bracesAfter;
        int leadingIndent;
        String leadingIndentStr;
        int templateIndent;
        StringBuilder sb;
        CodeChange cc = null;

        switch(insScen.getBracesScenario()) {

        // The template indent is the parent's leading whitespace plus four columns.
        case INSERT_FIRST_X:
            // first child, inserted without braces before the end tag
            {
                AbstractNwNode parentNode = insScen.getInsContext().getParentNode();
                leadingIndent = EditorUtility.getLeadingWhiteSpaceLength(parentNode.getASTWrapperNode().getToAST());
                leadingIndentStr = CommonUtils.spaces(leadingIndent);
                templateIndent = leadingIndent + 4;
                int start = getStartOfEndTag();

                sb = new StringBuilder();
                // A single-line element gets the template on its own line plus the parent indent
                // before the end tag. In a multi-line element, insertion happens leadingIndent
                // characters before the end tag: for "<a>\n  </a>" with indent 2 the end tag is at
                // 6, so the text goes in at 4, the start of that line.
                if (start >= 0) {
                    String parentText = m_node.getASTWrapperNode().getSourceCode();
                    int lineCount = EditorUtility.getLineCountIn(parentText);
                    if (lineCount < 2) {
                        sb.append("\n").append(insScen.getIndentedInsTemplate(templateIndent)).append("\n");
                        sb.append(leadingIndentStr);
                        cc = new CodeChange(start, start, sb.toString());
                    } else {
                        int insPosition = start - leadingIndent;
                        sb.append(insScen.getIndentedInsTemplate(templateIndent)).append("\n");
                        cc = new CodeChange(insPosition, insPosition, sb.toString());
                    }
                } else {
                    // the element has no end tag yet
                    sb.append(insScen.getIndentedInsTemplate(templateIndent)).append("\n");
                    cc = expandEmptyEndElementAndAddCode(sb.toString(), leadingIndentStr);
                }
            }
            break;

        // Same placement as INSERT_FIRST_X, but the template is wrapped in a new brace pair one
        // INDENT_WS in from the parent, with the template eight columns beyond the parent's
        // indent.
        case INSERT_FIRST_L:
            // first child, inserted within new braces before the end tag
            {
                AbstractNwNode parentNode = insScen.getInsContext().getParentNode();
                leadingIndent = EditorUtility.getLeadingWhiteSpaceLength(parentNode.getASTWrapperNode().getToAST());
                leadingIndentStr = CommonUtils.spaces(leadingIndent);
                templateIndent = leadingIndent + 8;
                int start = getStartOfEndTag();

                sb = new StringBuilder();
                if (start >= 0) {
                    String parentText = m_node.getASTWrapperNode().getSourceCode();
                    int lineCount = EditorUtility.getLineCountIn(parentText);
                    // In a single-line element, the braces first need their own line at the
                    // parent's indent; a multi-line element already has that indentation before
                    // its end tag.
                    if (lineCount < 2) {
                        sb.append("\n").append(leadingIndentStr);
                    }
                    sb.append(EditorUtility.INDENT_WS).append("{").append("\n");
                    sb.append(insScen.getIndentedInsTemplate(templateIndent)).append("\n");
                    sb.append(leadingIndentStr).append(EditorUtility.INDENT_WS).append("}").append("\n");
                    sb.append(leadingIndentStr);
                    cc = new CodeChange(start, start, sb.toString());
                } else {
                    // the element has no end tag yet
                    sb.append(leadingIndentStr).append(EditorUtility.INDENT_WS).append("{").append("\n");
                    sb.append(insScen.getIndentedInsTemplate(templateIndent)).append("\n");
                    sb.append(leadingIndentStr).append(EditorUtility.INDENT_WS).append("}").append("\n");
                    cc = expandEmptyEndElementAndAddCode(sb.toString(), leadingIndentStr);
                }
            }
            break;

        // The braced block ends with a newline and the sibling's indentation, so the following
        // sibling keeps its column.
        case INSERT_L_BEFORE_X:
            // the template is inserted within new braces before the following sibling
            siblingAfter = insScen.getInsContext().getRealSiblingAfter();
            insPoint = (siblingAfter).getASTWrapperNode().getStart();

            siblingAstWrNode = siblingAfter.getASTWrapperNode();
            siblingAstNode = siblingAstWrNode.getToAST();
            leadingIndent = EditorUtility.getSpaceTillPreviousNewline(siblingAstNode);
            leadingIndentStr = CommonUtils.spaces(leadingIndent);
            templateIndent = leadingIndent + 4;

            sb = new StringBuilder();
            sb.append("{").append("\n");
            sb.append(insScen.getIndentedInsTemplate(templateIndent)).append("\n");
            sb.append(leadingIndentStr);
            sb.append("}").append("\n").append(leadingIndentStr);
            cc = new CodeChange(insPoint, insPoint, sb.toString());
            break;

        // The template follows the preceding sibling on a new line at the same indentation,
        // without braces or comma.
        case INSERT_x_AFTER_X:
            siblingBefore = insScen.getInsContext().getRealSiblingBefore();
            insPoint = siblingBefore.getASTWrapperNode().getEnd();

            siblingAstWrNode = siblingBefore.getASTWrapperNode();
            siblingAstNode = siblingAstWrNode.getToAST();
            leadingIndent = EditorUtility.getSpaceTillPreviousNewline(siblingAstNode);
            leadingIndentStr = CommonUtils.spaces(leadingIndent);

            sb = new StringBuilder();
            sb.append("\n").append(insScen.getIndentedInsTemplate(leadingIndent));

            cc = new CodeChange(insPoint, insPoint, sb.toString());
            break;

        case INSERT_L_AFTER_X:
            // the template is inserted within new braces after the preceding sibling
            siblingBefore = insScen.getInsContext().getRealSiblingBefore();
            insPoint = siblingBefore.getASTWrapperNode().getEnd();

            siblingAstWrNode = siblingBefore.getASTWrapperNode();
            siblingAstNode = siblingAstWrNode.getToAST();
            leadingIndent = EditorUtility.getSpaceTillPreviousNewline(siblingAstNode);
            leadingIndentStr = CommonUtils.spaces(leadingIndent);
            templateIndent = leadingIndent + 4;

            sb = new StringBuilder();
            sb.append("\n").append(leadingIndentStr).append("{").append("\n");
            sb.append(insScen.getIndentedInsTemplate(templateIndent)).append("\n");
            sb.append(leadingIndentStr).append("}");

            cc = new CodeChange(insPoint, insPoint, sb.toString());
            break;

        // Produces the same text as INSERT_L_AFTER_X: a new braced block on the lines after the
        // preceding sibling.
        case INSERT_L_WITH_NEW_BRACES:
            siblingBefore = insScen.getInsContext().getRealSiblingBefore();
            insPoint = siblingBefore.getASTWrapperNode().getEnd();

            siblingAstWrNode = siblingBefore.getASTWrapperNode();
            siblingAstNode = siblingAstWrNode.getToAST();
            leadingIndent = EditorUtility.getSpaceTillPreviousNewline(siblingAstNode);
            leadingIndentStr = CommonUtils.spaces(leadingIndent);
            templateIndent = leadingIndent + 4;

            sb = new StringBuilder();
            sb.append("\n").append(leadingIndentStr).append("{").append("\n");
            sb.append(insScen.getIndentedInsTemplate(templateIndent)).append("\n");
            sb.append(leadingIndentStr).append("}");

            cc = new CodeChange(insPoint, insPoint, sb.toString());
            break;

        case APPEND_L_INTO_COMBINED_BRACES:
            // the code between both siblings is replaced by the template separated with commas
            siblingBefore = insScen.getInsContext().getRealSiblingBefore();
            siblingAfter = insScen.getInsContext().getRealSiblingAfter();
            // All text between the end of the sibling before and the start of the sibling after is
            // replaced: for siblings ending at 20 and starting at 27, the range 20..27 becomes the
            // comma-separated template.
            insStartPoint = siblingBefore.getASTWrapperNode().getEnd();
            insEndPoint = siblingAfter.getASTWrapperNode().getStart();

            siblingAstWrNode = siblingBefore.getASTWrapperNode();
            siblingAstNode = siblingAstWrNode.getToAST();
            leadingIndent = EditorUtility.getSpaceTillPreviousNewline(siblingAstNode);
            leadingIndentStr = CommonUtils.spaces(leadingIndent);

            sb = new StringBuilder();
            sb.append(",").append("\n");
            sb.append(insScen.getIndentedInsTemplate(leadingIndent)).append(",").append("\n");
            sb.append(leadingIndentStr);

            cc = new CodeChange(insStartPoint, insEndPoint, sb.toString());
            break;

        // The template joins the preceding sibling's sequence as a further comma-separated item at
        // that sibling's indentation.
        case APPEND_L_INTO_BEFORE_BRACES:
        case APPEND_L_INTO_BRACES:
            // ",<template>" is appended after the preceding sibling
            siblingBefore = insScen.getInsContext().getRealSiblingBefore();
            insPoint = siblingBefore.getASTWrapperNode().getEnd();

            siblingAstWrNode = siblingBefore.getASTWrapperNode();
            siblingAstNode = siblingAstWrNode.getToAST();
            leadingIndent = EditorUtility.getSpaceTillPreviousNewline(siblingAstNode);
            leadingIndentStr = CommonUtils.spaces(leadingIndent);

            sb = new StringBuilder();
            sb.append(",").append("\n");
            sb.append(insScen.getIndentedInsTemplate(leadingIndent));

            cc = new CodeChange(insPoint, insPoint, sb.toString());
            break;

        // The comma keeps the new template and the preceding sibling in one sequence inside the
        // existing braces.
        case INSERT_L_AFTER_A:
            // { <a>{<b/>}</a> } explodes to:
            // { <a>{<b/>,<c/>}</a> }
            siblingBefore = insScen.getInsContext().getRealSiblingBefore();
            insPoint = siblingBefore.getASTWrapperNode().getEnd();

            siblingAstWrNode = siblingBefore.getASTWrapperNode();
            siblingAstNode = siblingAstWrNode.getToAST();
            leadingIndent = EditorUtility.getSpaceTillPreviousNewline(siblingAstNode);
            leadingIndentStr = CommonUtils.spaces(leadingIndent);

            sb = new StringBuilder();
            sb.append(",").append("\n");
            sb.append(insScen.getIndentedInsTemplate(leadingIndent));

            cc = new CodeChange(insPoint, insPoint, sb.toString());
            break;

        // The template is trimmed because the insertion point already sits at the following
        // sibling's column; the comma and newline that follow separate it from that sibling.
        case INSERT_L_BEFORE_A:
        case APPEND_L_INTO_AFTER_BRACES:
            // { <a>{<b/>}</a> } explodes to:
            // { <a>{<c/>,<b/>}</a> }
            siblingAfter = insScen.getInsContext().getRealSiblingAfter();
            insPoint = siblingAfter.getASTWrapperNode().getStart();

            siblingAstWrNode = siblingAfter.getASTWrapperNode();
            siblingAstNode = siblingAstWrNode.getToAST();
            leadingIndent = EditorUtility.getSpaceTillPreviousNewline(siblingAstNode);
            leadingIndentStr = CommonUtils.spaces(leadingIndent);

            sb = new StringBuilder();
            sb.append(insScen.getIndentedInsTemplate(leadingIndent).trim());
            sb.append(",").append("\n");
            sb.append(leadingIndentStr);

            cc = new CodeChange(insPoint, insPoint, sb.toString());
            break;

        // The reference is the enclosure before the insertion point, so the template starts on a
        // new line right after its closing brace.
        case INSERT_X_AFTER_A:
            // the template is inserted after the enclosing braces before
            bracesBefore = insScen.getInsContext().getEnclosingBracesBefore();
            insPoint = bracesBefore.getASTWrapperNode().getEnd();

            siblingAstWrNode = bracesBefore.getASTWrapperNode();
            siblingAstNode = siblingAstWrNode.getToAST();
            leadingIndent = EditorUtility.getSpaceTillPreviousNewline(siblingAstNode);
            leadingIndentStr = CommonUtils.spaces(leadingIndent);

            sb = new StringBuilder();
            sb.append("\n").append(insScen.getIndentedInsTemplate(leadingIndent));

            cc = new CodeChange(insPoint, insPoint, sb.toString());
            break;

        // As in the comma case above but without a comma: the trimmed template, a newline and the
        // sibling's indentation go before the following sibling.
        case INSERT_x_BEFORE_X:
        case INSERT_x_AFTER_BRACES:
            // the template is inserted before the following sibling
            siblingAfter = insScen.getInsContext().getRealSiblingAfter();
            insPoint = (siblingAfter).getASTWrapperNode().getStart();

            siblingAstWrNode = siblingAfter.getASTWrapperNode();
            siblingAstNode = siblingAstWrNode.getToAST();
            leadingIndent = EditorUtility.getSpaceTillPreviousNewline(siblingAstNode);
            leadingIndentStr = CommonUtils.spaces(leadingIndent);

            sb = new StringBuilder();
            sb.append(insScen.getIndentedInsTemplate(leadingIndent).trim()).append("\n");
            sb.append(leadingIndentStr);

            cc = new CodeChange(insPoint, insPoint, sb.toString());
            break;

        // The trimmed template goes right before the following enclosure, which moves to the next
        // line at its own indentation.
        case INSERT_X_BEFORE_A:
            // { <a>{<b/>}</a> } explodes to:
            // { <c/><a>{<b/>}</a> }
            bracesAfter = insScen.getInsContext().getEnclosingBracesAfter();
            insPoint = bracesAfter.getASTWrapperNode().getStart();

            siblingAstWrNode = bracesAfter.getASTWrapperNode();
            siblingAstNode = siblingAstWrNode.getToAST();
            leadingIndent = EditorUtility.getSpaceTillPreviousNewline(siblingAstNode);
            leadingIndentStr = CommonUtils.spaces(leadingIndent);

            sb = new StringBuilder();
            sb.append(insScen.getIndentedInsTemplate(leadingIndent).trim());
            sb.append("\n").append(leadingIndentStr);

            cc = new CodeChange(insPoint, insPoint, sb.toString());
            break;

        // Whatever lies between the two enclosures is replaced by the template on its own line at
        // the first enclosure's indentation.
        case INSERT_X_BETWEEN_BRACES:
            // the code between both enclosing braces is replaced by the template
            bracesBefore = insScen.getInsContext().getEnclosingBracesBefore();
            bracesAfter = insScen.getInsContext().getEnclosingBracesAfter();

            insStartPoint = bracesBefore.getASTWrapperNode().getEnd();
            insEndPoint = bracesAfter.getASTWrapperNode().getStart();

            siblingAstWrNode = bracesBefore.getASTWrapperNode();
            siblingAstNode = siblingAstWrNode.getToAST();
            leadingIndent = EditorUtility.getSpaceTillPreviousNewline(siblingAstNode);
            leadingIndentStr = CommonUtils.spaces(leadingIndent);

            sb = new StringBuilder();
            sb.append("\n");
            sb.append(insScen.getIndentedInsTemplate(leadingIndent)).append("\n");
            sb.append(leadingIndentStr);

            cc = new CodeChange(insStartPoint, insEndPoint, sb.toString());
            break;

        // The template is appended on a new line after the preceding sibling, with no braces
        // added.
        case INSERT_x_BEFORE_BRACES:
            siblingBefore = insScen.getInsContext().getRealSiblingBefore();
            insPoint = siblingBefore.getASTWrapperNode().getEnd();

            siblingAstWrNode = siblingBefore.getASTWrapperNode();
            siblingAstNode = siblingAstWrNode.getToAST();
            leadingIndent = EditorUtility.getSpaceTillPreviousNewline(siblingAstNode);
            leadingIndentStr = CommonUtils.spaces(leadingIndent);

            sb = new StringBuilder();
            sb.append("\n");
            sb.append(insScen.getIndentedInsTemplate(leadingIndent));

            cc = new CodeChange(insPoint, insPoint, sb.toString());
            break;

        case INSERT_x_WITHOUT_BRACES:
            siblingBefore = insScen.getInsContext().getRealSiblingBefore();
            insPoint = siblingBefore.getASTWrapperNode().getEnd();

            siblingAstWrNode = siblingBefore.getASTWrapperNode();
            siblingAstNode = siblingAstWrNode.getToAST();
            leadingIndent = EditorUtility.getSpaceTillPreviousNewline(siblingAstNode);
            leadingIndentStr = CommonUtils.spaces(leadingIndent);

            sb = new StringBuilder();
            sb.append("\n");
            sb.append(insScen.getIndentedInsTemplate(leadingIndent));

            cc = new CodeChange(insPoint, insPoint, sb.toString());
            break;

        // The range between the two siblings is replaced so that the shared braces close before
        // the template and reopen after it; the template itself sits outside the braces at their
        // indentation, while the sibling after keeps its own.
        case INSERT_X_INTO_SEPARATED_BRACES:
            // the braces are closed before the template and reopened after it
            siblingBefore = insScen.getInsContext().getRealSiblingBefore();
            siblingAfter = insScen.getInsContext().getRealSiblingAfter();
            insStartPoint = siblingBefore.getASTWrapperNode().getEnd();
            insEndPoint = siblingAfter.getASTWrapperNode().getStart();

            siblingAstWrNode = siblingBefore.getASTWrapperNode();
            siblingAstNode = siblingAstWrNode.getToAST();
            leadingIndent = EditorUtility.getSpaceTillPreviousNewline(siblingAstNode);
            leadingIndentStr = CommonUtils.spaces(leadingIndent);

            // now also calculate indent of enclosing braces before ...
            bracesBefore = insScen.getInsContext().getEnclosingBracesBefore();
            siblingAstWrNode = bracesBefore.getASTWrapperNode();
            siblingAstNode = siblingAstWrNode.getToAST();
            int bracesLeadingIndent = EditorUtility.getSpaceTillPreviousNewline(siblingAstNode);
            String bracesLeadingIndentStr = CommonUtils.spaces(bracesLeadingIndent);

            sb = new StringBuilder();

            sb.append("\n").append(bracesLeadingIndentStr).append("}").append("\n");
            sb.append(insScen.getIndentedInsTemplate(bracesLeadingIndent)).append("\n");
            sb.append(bracesLeadingIndentStr).append("{").append("\n");

            sb.append(leadingIndentStr);

            cc = new CodeChange(insStartPoint, insEndPoint, sb.toString());
            break;

        default:
            break;
        }
        return cc;
    }

    /**
     * Rebuilds the whole element around new content: token texts from the element's first token up
     * to, but not including, the token ending its start tag, then ">", s and an end tag named from
     * m_node. A self-closing element thus becomes an open/close pair.
     */
    private String getNewSource(String s) {
        int i = m_node.getASTWrapperNode().getStartTokenIndex();
        int end = m_node.getASTWrapperNode().getEndTokenIndex();
        StringBuffer code = new StringBuffer();
        for (; i < end; i++) {
            XQueryToken token = m_node.getASTWrapperNode().getTokenAt(i);
            // 205 and 214 end the start tag
            if (token.getType() == 205 || token.getType() == 214) {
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
     * Rename is always offered, but the rename methods can still return null for a name they
     * reject.
     */
    @Override
    public boolean canRename() {
        return true;
    }

    // replaces the element content; an element without content is rewritten
    // from the end of its start tag
    private CodeChange setExpressionWithoutCompiling(String s) {
        // start is the index after the start-tag-ending token and end the index of the last 207
        // token, so the change spans the content between the tags. For <a></a> both indexes point
        // at the same token, giving an empty range: a pure insertion.
        int start = getTokenIndexOfStartContent();
        int end = getTokenIndexOfEndContent();
        if (end >= start) {
            int st = m_node.getASTWrapperNode().getTokenAt(start).getStartIndex();
            int ed = m_node.getASTWrapperNode().getTokenAt(end).getStartIndex();
            return new CodeChange(st, ed, s);
        } else {
            // Reached when end is below start, as for an element with no end tag: everything from
            // the start-tag ending to the node's end is rewritten into ">", s and a new end tag.
            int st = getEndOfStartTag();
            int ed = m_node.getASTWrapperNode().getEnd();
            StringBuffer code = new StringBuffer();
            code.append(">");
            code.append(s);
            code.append("</");
            // The end-tag name is parsed from the element's AST by getQName, not taken from the
            // tree type.
            QName qName = getQName(m_node.getASTWrapperNode());
            code.append(QNameUtil.qNameToString(qName, m_node.getContext()));
            code.append(">");

            return new CodeChange(st, ed, code.toString());
        }
    }

    /**
     * Rewrites an element without an end tag from the token ending its start tag: ">", a newline,
     * the template, the given whitespace and a new end tag. Callers pass a template ending in a
     * newline, so the end tag starts its own line: "<a/>" with template "    <b/>" plus a newline
     * and whitespace "" becomes "<a>", "    <b/>", "</a>" on three lines.
     */
    private CodeChange expandEmptyEndElementAndAddCode(String typeTemplateString, String leadingWhiteSpace) {
        int st = getEndOfStartTag();
        int ed = m_node.getASTWrapperNode().getEnd();
        StringBuffer code = new StringBuffer();
        code.append(">").append("\n");
        code.append(typeTemplateString).append(leadingWhiteSpace);
        code.append("</");
        QName qName = getQName(m_node.getASTWrapperNode());
        code.append(QNameUtil.qNameToString(qName, m_node.getContext()));
        code.append(">");

        return new CodeChange(st, ed, code.toString());
    }

    /**
     * Scans forward, starting at the second token, and returns the index just after the first 205
     * or 214 token, or -1 when neither appears.
     */
    public int getTokenIndexOfStartContent() {
        for (int min = m_node.getASTWrapperNode().getStartTokenIndex() + 1, max = m_node.getASTWrapperNode().getEndTokenIndex(), n = min; n <= max; n++) {
            XQueryToken token = m_node.getASTWrapperNode().getTokenAt(n);
            if (205 == token.getType() || 214 == token.getType())
                return n + 1;
        }

        return -1;
    }

    /**
     * Scans backward so the element's own last 207 token is found first rather than one belonging
     * to a nested element earlier in the range; -1 when there is none.
     */
    public int getTokenIndexOfEndContent () {
        for(int min = m_node.getASTWrapperNode().getStartTokenIndex(), max = m_node.getASTWrapperNode().getEndTokenIndex(), n = max; n >= min; n--) {
            XQueryToken token = m_node.getASTWrapperNode().getTokenAt(n);
            if(207 == token.getType())
                return n;
        }
        return -1;
    }

    // start offset of the end tag, or -1 if there is none
    private int getStartOfEndTag () {
        // Scanning backward returns the element's own end tag, since the end tags of nested
        // elements appear before it.
        for(int min = m_node.getASTWrapperNode().getStartTokenIndex(), max = m_node.getASTWrapperNode().getEndTokenIndex(), n = max; n >= min; n--) {
            XQueryToken token = m_node.getASTWrapperNode().getTokenAt(n);
            if(207 == token.getType())
                return token.getStartIndex();
        }
        return -1;
    }

    /**
     * Returns the start offset of the token ending the start tag, so text inserted there lands
     * before that token, after the name and attributes; -1 if no such token exists.
     */
    public int getEndOfStartTag () {
        for(int min = m_node.getASTWrapperNode().getStartTokenIndex(), max = m_node.getASTWrapperNode().getEndTokenIndex(), n = min; n <= max; n++) {
            XQueryToken token = m_node.getASTWrapperNode().getTokenAt(n);
            if(205 == token.getType() || 214 == token.getType())
                return token.getStartIndex();
        }
        return -1;
    }

    /**
     * Same scan as getEndOfStartTag, but returns the token itself, or null.
     */
    public XQueryToken getEndTokenOfStartTag() {
        for(int min = m_node.getASTWrapperNode().getStartTokenIndex(), max = m_node.getASTWrapperNode().getEndTokenIndex(), n = min; n <= max; n++) {
            XQueryToken token = m_node.getASTWrapperNode().getTokenAt(n);
            if(205 == token.getType() || 214 == token.getType())
                return token;
        }
        return null;
    }

    /**
     * Parses the QName from the source text of the element's first AST child; the asserts on the
     * node types run only with assertions enabled. The greedy pattern puts everything before the
     * last colon in the prefix: "ns:item" gives prefix "ns" and local "item", "a:b:c" gives prefix
     * "a:b", and "item" gives an empty prefix because the unmatched group is replaced by nothing.
     */
    public static QName getQName(XQueryASTWrapperNode element) {
        assert element.getType() == 286;

        XQueryASTWrapperNode qNameNode = element.getChildren().get(0);
        assert qNameNode.getType() == 145;
        String s = qNameNode.getSourceCode();

        String qNamePattern = "((.*):)?(.*)";
        String prefix = s.replaceAll(qNamePattern, "$2");
        String local = s.replaceAll(qNamePattern, "$3");
        // The namespace URI starts empty; when the element has a context,
        // ContextUtil.resolvePrefixByUri resolves the prefix, otherwise the QName is returned
        // without a namespace.
        QName result = new QName("", local, prefix);
        Context xdbcCtxt = element.getContext();

        if (xdbcCtxt != null) {
            result = ContextUtil.resolvePrefixByUri(result, xdbcCtxt);
        }

        return result;
    }

}
