/*
 * Turns mapping gestures between source tree types and a target function network into XQuery
 * source edits, expressed as lists of CodeChange offsets against the function's model source. Most
 * public editing methods first check that the network and its function declaration are valid. They
 * then find the network node behind a TreePath and build reference code such as $var plus an
 * XPath. Node editors or EditorUtility produce the edits, with missing namespace declarations and
 * scope fixes added. Unless the editor is the test copy from getTestEditor, most methods commit
 * through commitChanges, which drops repeated import/declare edits and applies the rest as an
 * undoable command. Placeholder targets are first inserted into an in-memory copy of the source,
 * and the mapping is replayed there.
 */
package oracle.xquery.mapper.core.mapper.network.impl;

import java.awt.geom.Point2D;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

import oracle.ide.Context;
import oracle.tip.tools.ide.utils.LogUtil;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.types.XQueryType;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.common.xquery.util.ContextUtil;
import oracle.xquery.mapper.core.common.xquery.util.SchemaTypeUtil;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.compiler.AnnotatedXQueryAST;
import oracle.xquery.mapper.core.compiler.CompilerException;
import oracle.xquery.mapper.core.compiler.CompilerSvc;
import oracle.xquery.mapper.core.compiler.ICompilerResult;
import oracle.xquery.mapper.core.compiler.XQueryContextFactory;
import oracle.xquery.mapper.core.mapper.network.ILink;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.IXQFunctionNetwork;
import oracle.xquery.mapper.core.mapper.network.IXQNetworkEditor;
import oracle.xquery.mapper.core.mapper.network.codegen.CodeChangesConstructorVisitor;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.AttributeListNode;
import oracle.xquery.mapper.core.mapper.network.nodes.CompAttributeConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.DirAttributeConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.DirElementConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EditorUtility;
import oracle.xquery.mapper.core.mapper.network.nodes.EnclosedExpressionNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ExpressionListNode;
import oracle.xquery.mapper.core.mapper.network.nodes.FlworNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ForLetClause;
import oracle.xquery.mapper.core.mapper.network.nodes.ForLetExpr;
import oracle.xquery.mapper.core.mapper.network.nodes.GroupByNode;
import oracle.xquery.mapper.core.mapper.network.nodes.IfThenElseNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ObscuredFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.ReferableNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ReferringNode;
import oracle.xquery.mapper.core.mapper.network.nodes.RelativePathExprNode;
import oracle.xquery.mapper.core.mapper.network.nodes.VarRefNode;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.FlworEditor;
import oracle.xquery.mapper.core.mapper.type.IPlaceHolderTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.TreeTypeFactory;
import oracle.xquery.mapper.core.mapper.type.impl.CustomTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.impl.PlaceHolderTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.util.TreeNodeUtil;
import oracle.xquery.mapper.core.mapper.type.util.TypeNodeUtil;
import oracle.xquery.mapper.core.mapper.type.util.TypeUtil;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.elements.IXQueryFunctionDefinition;
import oracle.xquery.mapper.core.model.elements.IXQueryFunctionRef;
import oracle.xquery.mapper.core.model.elements.impl.XQueryElementFactory;
import oracle.xquery.mapper.core.model.extension.IXQueryExtensionFacility;
import oracle.xquery.mapper.core.model.impl.XQueryModelFactory;
import oracle.xquery.mapper.core.model.prologElements.IFunctionDecl;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.prologElements.impl.PrologElementFactory;
import oracle.xquery.mapper.core.model.util.PrologUtil;
import oracle.xquery.mapper.core.model.util.Reference;
import oracle.xquery.mapper.core.model.util.XPath;
import oracle.xquery.mapper.core.source.ISourceEditModel;
import oracle.xquery.mapper.core.source.StringSourceEditModel;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;
import oracle.xquery.mapper.core.ui.common.commands.IUndoableCommand;
import oracle.xquery.mapper.core.ui.mapper.actions.BaseLinkCreationCommand;
import oracle.xquery.mapper.core.ui.mapper.actions.MappingMode;
import oracle.xquery.mapper.core.ui.mapper.util.TreeNodeUtils;

public class XQNetworkEditor extends NetworkEditor implements IXQNetworkEditor {
    /**
     * Qualified name of the standard fn:data function in the W3C XPath functions namespace,
     * exposed as a public constant.
     */
    public static final QName DATA_FUNC_QNAME = new QName("http://www.w3.org/2005/xpath-functions", "data", "fn");

    public XQNetworkEditor(IXQFunctionNetwork network, Context ideCtx) {
        super(network, ideCtx);
    }

    /**
     * Builds the preview editor: the inherited m_test flag makes the link methods compute and
     * return their changes while skipping commitChanges.
     */
    private XQNetworkEditor(IXQFunctionNetwork network, boolean test, Context ideCtx) {
        this(network, ideCtx);
        m_test = test;
    }

    @Override
    public IXQFunctionNetwork getNetwork() {
        return (IXQFunctionNetwork) m_network;
    }

    @Override
    public INetworkEditor getTestEditor() {
        // Each call gives a fresh editor over the same network and IDE context, so callers can
        // inspect what a link would produce before committing it with the normal editor.
        return new XQNetworkEditor(getNetwork(), true, ideContext);
    }

    private boolean isNetworkValid() {
        // Both the network and the function declaration behind it must be valid. The editing
        // methods below return null at once otherwise, so no edits are computed against a function
        // that is not in a valid state.
        return getNetwork().isValid() && getNetwork().getXQFunctionDefinition().getFunction().getFunctionDecl().isValid();
    }

    @Override
    public List<CodeChange> createFunctionArgumentLink(ReferableNode src, TreePath srcPath, AbstractFunctionCall fnCall, AbstractFunctionCall.ArgumentNode dst, boolean createNewArgument) {
        if (!isNetworkValid()) {
            return null;
        }
        QName varName = src.getVariableName();
        // The XPath is rendered for the place where the code will live: the existing argument's
        // context, the call's parent context when a new argument is appended, or null when neither
        // applies.
        XPath xPath = XPath.create(src.getTreeType(), srcPath, dst != null ? dst.getContext() : createNewArgument ? fnCall.getParent().getContext() : null);
        // XPath.create may return null; the method then gives up with null instead of writing a
        // bare variable.
        if (xPath == null) {
            return null;
        }
        List<CodeChange> changes = null;
        if (dst != null) {
            UserNsXdbcContext context = dst.getContext();
            // Example: for variable order and a path that renders as /item, the argument becomes
            // $order/item; the variable's prefix is resolved against the argument's own context.
            String code = "$" + QNameUtil.qNameToString(varName, context) + xPath.toString(context);

            // The map is built from the namespaces the context already holds as user namespaces;
            // declarations that the model still lacks are gathered afterwards by
            // prepareMissingNsDeclCompareTo.
            Map<INamespaceDecl, CodeChange> emptyMap = UserNsXdbcContext.getUserNsDeclsMap(context.getUsersNamespaces(), getXQueryModel());
            changes = dst.setExpression(code, emptyMap);
            changes.addAll(context.prepareMissingNsDeclCompareTo(getXQueryModel()));

        } else if (createNewArgument) {
            UserNsXdbcContext context = fnCall.getParent().getContext();
            List<CodeChange> nsDeclForDataFunc = new ArrayList<CodeChange>();

            String code = "$" + QNameUtil.qNameToString(varName, context) + xPath.toString(context);
            // A newly appended argument is passed through EditorUtility.wrapToFnData before it is
            // spliced in.
            code = EditorUtility.wrapToFnData(code, context);
            StringBuilder oldSource = new StringBuilder(fnCall.getASTWrapperNode().getSourceCode());
            // The text is inserted before the last closing parenthesis of the call's own source,
            // so parentheses of nested calls among the existing arguments are left alone. Example:
            // for concat($a) the ')' is at index 9, and ", <code>" is inserted there.
            int closingBracketIndex = oldSource.lastIndexOf(")");
            // A call with no arguments gets the new code bare; otherwise a comma separates it from
            // the existing ones.
            if (AbstractFunctionCall.getArity(fnCall.getASTWrapperNode()) > 0) {
                code = ", " + code;
            }
            oldSource.insert(closingBracketIndex, code);
            // The whole call is re-emitted through its editor's replace with the spliced text.
            changes = fnCall.getEditor().replace(oldSource.toString());
            changes.addAll(context.prepareMissingNsDeclCompareTo(getXQueryModel()));
            if (!changes.isEmpty()) {
                changes.addAll(nsDeclForDataFunc);
            }
        }
        // An empty list counts as failure and yields null, so callers only ever see null or a
        // non-empty list.
        if (changes != null && !changes.isEmpty()) {
            if (!m_test) {
                commitChanges(null, changes);
            }
            return changes;
        }
        return null;
    }

    @Override
    public List<CodeChange> createContentLink(ReferableNode src, TreePath srcPath, INwNode dst, TreePath dstPath, boolean isFirstLink) {
        if (!isNetworkValid()) {
            return null;
        }
        List<CodeChange> changes = new ArrayList<CodeChange>();

        // A placeholder destination goes through the buffered insertion path when the extension
        // facility allows auto-insertion; that path commits here and returns without the scope
        // handling below.
        if (isAutoInsertRequired(dstPath.getLastPathComponent())) {
            changes = insertMissingTreeNodesAndMap(src, srcPath, dst, dstPath, isFirstLink, MappingMode.COPY_VALUES);

            if (!m_test && changes != null && !changes.isEmpty()) {
                commitChanges(null, changes);
            }
            return changes;
        }

        QName varName = src.getVariableName();

        IXQTreeTypeNode srcTreeType = src.getTreeType();
        // True when the link starts at the variable's own root type, so the code refers to the
        // variable itself rather than to a step below it.
        boolean srcGoingToBeVarRef = srcPath.getLastPathComponent() == srcTreeType;
        boolean srcVarIsAtomic = srcTreeType.isAtomicType();

        IXQTreeTypeNode dstTreeType = (IXQTreeTypeNode) dstPath.getLastPathComponent();
        IXQTreeTypeNode dstTargetType = dstTreeType.getTargetType();
        // A destination without a target type is treated as non-atomic.
        boolean dstIsAtomic = (dstTargetType != null) ? dstTargetType.isAtomicType() : false;

        // EditorUtility.ifWrapToFnData decides from these three facts, in copy-values mode,
        // whether the reference is wrapped in fn:data.
        boolean wrapWithFnData = EditorUtility.ifWrapToFnData(srcGoingToBeVarRef, srcVarIsAtomic, dstIsAtomic, MappingMode.COPY_VALUES);

        Reference srcVarRef = new Reference(varName);
        // The bare variable reference is extended inside setContent by the XPath from the source
        // root to srcPath, rendered in the destination's context.
        List<CodeChange> contentChange = setContent(srcVarRef, srcTreeType, srcPath, dst, dstPath, wrapWithFnData);
        UserNsXdbcContext userContext = dst.getContext();

        //Check if there are children involved
        if (src.getChildren().size() > 0) {

            // Children under the dragged type are then linked to destination children of equal
            // QName, recursively, starting from a reference that already contains the dragged
            // path. newVariables collects the loop variable names made during this recursion so
            // that two generated for clauses never get the same name.
            IXQTreeTypeNode srcType = (IXQTreeTypeNode) srcPath.getLastPathComponent();
            XPath xPath = XPath.create(srcTreeType, srcPath, getContext());
            Reference srcRef = new Reference(varName, xPath);
            Set<QName> newVariables = new HashSet<QName>();
            if (contentChange != null) {
                contentChange.addAll(createInducedLinkImpl(srcRef, srcType, dst, dstPath, newVariables));
            } else {
                contentChange = createInducedLinkImpl(srcRef, srcType, dst, dstPath, newVariables);
            }
        }

        // No content edit and no child mapping means there is nothing to commit; null is returned.
        if (contentChange == null || contentChange.isEmpty()) {
            return null;
        }

        changes.addAll(contentChange);
        changes.addAll(userContext.prepareMissingNsDeclCompareTo(getXQueryModel()));

        AbstractNwNode targetNode = ((XQFunctionNetwork) m_network).findNodeForTreePath(dstPath);

        // It should not be null. The case with placeholder should be processed above.
        assert targetNode != null : "The case with placeholder should be processed above.";

        // A null from fixScope abandons the whole link; an empty list leads to the modifyScope
        // fallback below.
        List<CodeChange> scopeChanges = EditorUtility.fixScope(src, targetNode);
        if (scopeChanges == null) {
            return null;
        }

        if (scopeChanges.isEmpty()) // modifyScope if fixScope did nothing
        {
            List<CodeChange> temp = new ArrayList<CodeChange>();
            // The rename to name plus XXX is only a probe into a throwaway list: when the
            // destination subtree yields no reference edits for this variable, modifyScope is
            // asked to bring the target into the variable's scope instead.
            EditorUtility.updateReferences(varName.getLocalPart(), varName.getLocalPart() + "XXX", (AbstractNwNode) dst, temp);
            if (temp.size() <= 0) {
                scopeChanges = EditorUtility.modifyScope(src, targetNode);
            }
        }

        // In test mode the scope changes are computed but not added, so the returned list holds
        // only content and namespace edits.
        if (!m_test) {
            changes.addAll(scopeChanges);
            commitChanges(null, changes);
        }
        return changes;
    }

    @Override
    public List<CodeChange> createSimpleTypeLink(ReferableNode src, TreePath srcPath, INwNode dst, TreePath dstPath, boolean isFirstLink) {
        if (!isNetworkValid()) {
            return null;
        }
        if (isAutoInsertRequired(dstPath.getLastPathComponent())) {
            List<CodeChange> changes = insertMissingTreeNodesAndMap(src, srcPath, dst, dstPath, isFirstLink, MappingMode.COPY_VALUES);

            if (!m_test && changes != null && !changes.isEmpty()) {
                commitChanges(null, changes);
            }
            return changes;
        }

        // The first path element is dropped so that the rest of the destination path is resolved
        // starting from dst itself.
        TreePath cutPath = TreeNodeUtil.cutFirstItem(dstPath);
        AbstractNwNode targetNode = XQFunctionNetwork.findNodeForTreePath((AbstractNwNode) dst, cutPath, false);
        if (targetNode == null) {
            return null;
        }

        // The reference code is rendered in the target node's own context, so prefixes match the
        // declarations visible there.
        UserNsXdbcContext xdbcCtxt = targetNode.getContext();
        XPath xPath = XPath.create(src.getTreeType(), srcPath, xdbcCtxt);
        Reference srcRef = new Reference(src.getVariableName(), xPath);
        String newRhs = srcRef.constructRefCode(xdbcCtxt);

        QName varName = src.getVariableName();

        String varnameFromSrc = TypeNodeUtil.getNameForTreeNode((IXQTreeTypeNode)srcPath.getLastPathComponent(),true);
        String varnameFromDst = TypeNodeUtil.getNameForTreeNode((IXQTreeTypeNode)dstPath.getLastPathComponent(),true);
        // Variable name preference: the source tree node's name, then the destination's, then the
        // source variable's local part, made unique in the root context. Example: a source field
        // named amount gives amount, or another unique name when that one is taken.
        String newVarName = ContextUtil.getUniqueVarName(getContext(), (varnameFromSrc != null) ? varnameFromSrc : (varnameFromDst != null ? varnameFromDst : varName.getLocalPart()));
        // The target expression is wrapped in a new FLWOR that binds this variable to the source
        // reference.
        List<CodeChange> changes = EditorUtility.wrapInFlwor(targetNode, newVarName, newRhs);

        if (!m_test) {
            commitChanges(null, changes);
        }
        return changes;
    }

    @Override
    public List<CodeChange> createOverwriteMappingLink(ReferableNode src, TreePath srcPath, INwNode dst, TreePath dstPath, boolean isFirstLink) {
        if (!isNetworkValid()) {
            return null;
        }
        IXQTreeTypeNode srcTreeNode = (IXQTreeTypeNode) srcPath.getLastPathComponent();
        IXQTreeTypeNode dstTreeNode = (IXQTreeTypeNode) dstPath.getLastPathComponent();

        // Same buffered auto-insertion as in createContentLink, but replayed in overwrite mode.
        if (isAutoInsertRequired(dstTreeNode)) {
            List<CodeChange> changes = insertMissingTreeNodesAndMap(src, srcPath, dst, dstPath, isFirstLink, MappingMode.OVERWRITE);

            if (!m_test && changes != null && !changes.isEmpty()) {
                commitChanges(null, changes);
            }
            return changes;
        }

        // Unless the destination's target type is one of the special tree types, overwriting is
        // refused for element to attribute, attribute to attribute and attribute to element;
        // element to element and other kinds pass through.
        if (!TypeNodeUtil.isSpecialTreeType(dstTreeNode.getTargetType())) {
            if ((srcTreeNode.isElement() && dstTreeNode.isAttribute()) ||
                    (srcTreeNode.isAttribute() && dstTreeNode.isAttribute()) ||
                    (srcTreeNode.isAttribute() && dstTreeNode.isElement())
                    ) {
                return null;
            }
        }

        QName varName = src.getVariableName();
        // The path is created against the root context, while the code below renders it in the
        // destination's context.
        XPath xPath = XPath.create(src.getTreeType(), srcPath, getContext());
        if (xPath == null) {
            return null;
        }
        UserNsXdbcContext xdbcCtxt = dst.getContext();
        // The overwrite replaces the whole target expression with $var plus the path.
        String code = "$" + QNameUtil.qNameToString(varName, xdbcCtxt) + xPath.toString(xdbcCtxt);

        AbstractNwNode targetNode = ((XQFunctionNetwork) m_network).findNodeForTreePath(dstPath);

        // It should not be null. The case with placeholder should be processed above.
        assert targetNode != null : "The case with placeholder should be processed above.";
        if (targetNode == null) {
            return null;
        }

        // An optional target whose enclosing if-then-else still has the condition error() is
        // replaced together with that conditional, so the guard disappears along with the old
        // expression.
        if (dstTreeNode.isQuestion() && targetNode.getParent() instanceof IfThenElseNode) {
            IfThenElseNode ifNode = (IfThenElseNode) targetNode.getParent();
            String conditionSrcCode = ifNode.getConditionNode().getASTWrapperNode().getSourceCode();
            if ("error()".equals(conditionSrcCode)) {
                targetNode = ifNode;
            }
        }
        List<CodeChange> changes = targetNode.getEditor().replace(code);

        changes.addAll(xdbcCtxt.prepareMissingNsDeclCompareTo(getXQueryModel()));
        List<CodeChange> scopeChanges = EditorUtility.fixScope(src, targetNode);
        if (scopeChanges == null) {
            return null;
        }

        if (scopeChanges.isEmpty()) // modifyScope if fixScope did nothing
        {
            List<CodeChange> temp = new ArrayList<CodeChange>();
            EditorUtility.updateReferences(varName.getLocalPart(), varName.getLocalPart() + "XXX", (AbstractNwNode) dst, temp);
            if (temp.size() <= 0) {
                scopeChanges = EditorUtility.modifyScope(src, targetNode);
            }
        }

        // Only when the destination is the tree root itself, a one-element path, is the edit
        // compiled in advance. A failing compile cancels the link, while an exception during
        // validation is only logged and the link still goes ahead.
        if (dstPath.getPathCount() == 1) {
            List<CodeChange> testChanges = new ArrayList<CodeChange>(changes);
            testChanges.addAll(scopeChanges);
            try {
                if (!validateChanges(testChanges)) {
                    return null;
                }
            } catch (Exception e) {
                LogUtil.logStackTrace(XQNetworkEditor.class.getName(), e);
            }
        }

        // In test mode the scope changes are again left out of the returned list.
        if (!m_test) {
            changes.addAll(scopeChanges);
            commitChanges(null, changes);
        }
        return changes;
    }

    /**
     * Inserts the missing placeholder structure into the destination and then maps onto it. The
     * insertion edits are applied to a temporary copy of the source, the mapping is replayed
     * there, and the result comes back as a whole-function replacement plus namespace edits. An
     * empty list means nothing could be inserted or replayed.
     */
    private List<CodeChange> insertMissingTreeNodesAndMap(ReferableNode src, TreePath srcPath, INwNode tgtNode, TreePath dstPath, boolean isFirstLink, MappingMode mappingMode) {

        // First, find the top most place holder, if any
        IXQTreeTypeNode insertStartNode = (IXQTreeTypeNode) dstPath.getLastPathComponent();
        // The loop walks up from the destination, recording each placeholder it passes, and stops
        // at the tree root or at the first non-placeholder. closestPlaceHolder thus ends as the
        // topmost placeholder directly below insertStartNode. Example: root, A, P1, P2 with P1 and
        // P2 placeholders gives insertStartNode A and closestPlaceHolder P1.
        IXQTreeTypeNode closestPlaceHolder = null;
        while (true) {
            if (insertStartNode.isTreeRoot()) {
                break;
            }

            if (insertStartNode instanceof IPlaceHolderTreeTypeNode) {
                closestPlaceHolder = insertStartNode;
            } else if (insertStartNode instanceof IXQTreeTypeNode)
            {
                break;
            }
            insertStartNode = insertStartNode.getParent();
        }

        // Now insert matching node into schema
        if (!(insertStartNode instanceof IPlaceHolderTreeTypeNode) && closestPlaceHolder instanceof IPlaceHolderTreeTypeNode) {

            // When the start node is an empty root, shown as the empty-type string or none, that
            // still has a target type, the whole target template is written into the root instead
            // of inserting a single child.
            if (isEmptyChildOrSelfInsertion(insertStartNode)) {
                INwNode rootNode = m_network.getRoot();

                // dstPath is rebuilt with its first element swapped for the root's target type, so
                // it addresses the tree that exists once the template is in place.
                IXQTreeTypeNode firstStep = (IXQTreeTypeNode) dstPath.getPathComponent(0);
                Object[] paths = dstPath.getPath();
                dstPath = new TreePath(firstStep.getTargetType());
                for (int i = 1; i < paths.length; i++) {
                    dstPath = dstPath.pathByAddingChild(paths[i]);
                }

                UserNsXdbcContext xdbcCtxt = rootNode.getContext();
                String s = "";
                // Trimming is switched off while the template is generated and back on in finally,
                // even when generation throws; TypeUtil holds this as a static setting.
                TypeUtil.setTrimmingEnabled(false);
                try {
                    s = TypeUtil.createTemplate(insertStartNode.getTargetType(), xdbcCtxt, "\t");
                } finally {
                    TypeUtil.setTrimmingEnabled(true);
                }
                List<CodeChange> changes = rootNode.getEditor().replace(s);
                List<CodeChange> nsDeclChanges = xdbcCtxt.prepareMissingNsDeclCompareTo(getXQueryModel());
                changes.addAll(nsDeclChanges);

                // An empty edit list is returned as is; otherwise the template edits are replayed
                // with the mapping in a buffer.
                if (changes == null || changes.isEmpty()) {
                    return changes;
                } else { // Try to create this mapping
                    List<CodeChange> finalChanges = new ArrayList<CodeChange>();
                    finalChanges.addAll(createCodeChangesUsingBuffer(changes, src, srcPath, dstPath, isFirstLink, mappingMode));
                    // Namespace edits are appended after the buffered result, which holds only the
                    // function body replacement and the mapping's own namespace edits.
                    finalChanges.addAll(nsDeclChanges);
                    return finalChanges;
                }

            }

            // The network node of the nearest real ancestor receives the real node behind the
            // topmost placeholder as a new child.
            TreePath path = TreeNodeUtils.getPathToRoot(insertStartNode);

            closestPlaceHolder = ((IPlaceHolderTreeTypeNode) closestPlaceHolder).getRealNode();
            closestPlaceHolder.getParent();
            INwNode nodeOfParent = ((XQFunctionNetwork) m_network).findNodeForTreePath(path);
            // Without a network node for that ancestor nothing can be inserted, so an empty list
            // is returned.
            if (nodeOfParent == null) {
                return Collections.<CodeChange>emptyList();
            }

            INwNode rootNode = m_network.getRoot();
            UserNsXdbcContext xdbcCtxt = rootNode.getContext();

            List<CodeChange> changes = new ArrayList<CodeChange>();
            CodeChange change = nodeOfParent.getEditor().insertChild(closestPlaceHolder, xdbcCtxt);
            List<CodeChange> nsDeclChanges = xdbcCtxt.prepareMissingNsDeclCompareTo(getXQueryModel());
            changes.addAll(nsDeclChanges);

            // A missing or invalid insertion aborts with an empty list, and the namespace edits
            // gathered just before are dropped with it.
            if (change == null || !change.isValid()) {
                return Collections.<CodeChange>emptyList();
            } else {
                changes.add(change);
                List<CodeChange> finalChanges = new ArrayList<CodeChange>();
                // Try to create this mapping
                finalChanges.addAll(createCodeChangesUsingBuffer(changes, src, srcPath, dstPath, isFirstLink, mappingMode));
                finalChanges.addAll(nsDeclChanges);
                return finalChanges;
            }
        }

        return Collections.<CodeChange>emptyList();
    }

    /**
     * Dry-runs a set of edits: the edits are applied to a string copy of the current source, which
     * is then compiled. Returns true when compilation reports no errors, or when errors exist but
     * the edited function's declaration is still found valid in the new AST. Returns false for
     * null or empty input, failed application, no compiler result, or any exception, which is
     * logged as a warning.
     */
    @Override
    public boolean validateChanges(List<CodeChange> changes) {
        try{
            if (changes == null || changes.isEmpty()) {
                return false;
            }
            IXQueryModel model = getXQueryModel();
            IXQueryExtensionFacility facility = model.getExtensionFacility();
            ISourceEditModel editModel = model.getSource();
            String nodeContents = editModel.getText();
            StringSourceEditModel src = new StringSourceEditModel(nodeContents);

            // The edits are cloned before execution, so this dry run works on separate CodeChange
            // objects from those the caller may commit afterwards.
            if (!CodeChange.execute(CodeChange.clone(changes), src)) {
                return false;
            }

            String newSrc = src.toString();
            ICompilerResult rslt;
            // When the extension facility supplies a compiler configuration, its custom context is
            // used; otherwise a standard editor context is built with the base URI of the last
            // compiled model.
            if (facility != null && facility.getXQueryCompilerConfiguration() != null) {
                rslt = CompilerSvc.doCompile(new StringReader(newSrc), null, facility.getCustomContext(), facility,true);
            } else {
                AnyURI originalBaseUri = model.getContextAfterCompile().getBaseURI();
                rslt = CompilerSvc.compileXQuery(new StringReader(newSrc),
                                                 XQueryContextFactory.createEditorXdbcContext(originalBaseUri, ideContext),
                                                 14, 2, true);
            }
            if (rslt == null) {
                return false;
            } else if (rslt.getExceptions() == null || rslt.getExceptions().size() == 0) {
                return true;
            } else {
                boolean hasErrors = false;
                for (CompilerException ex: rslt.getExceptions()) {
                    // Only error and fatal-error levels count; a result with only warnings still
                    // validates.
                    if (ex.getLevel() == CompilerException.LEVEL_ERROR ||
                            ex.getLevel() == CompilerException.LEVEL_FATAL_ERROR) {
                        hasErrors = true;
                        break;
                    }
                }

                if (!hasErrors) {
                    return true;
                }

                // otherwise try to validate parameters and return
                XQueryAST root = rslt.getRootNode();
                if (root == null) {
                    return false;
                } else {
                    // Errors elsewhere in the module are tolerated as long as the edited
                    // function's declaration is found in the AST and reports itself valid.
                    IFunctionDecl fnDecl = getFunctionDeclarationBreadthFirst(getNetwork().getXQFunctionDefinition().getFunction(), root);
                    return fnDecl != null && fnDecl.isValid();
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(XQNetworkEditor.class.getName()).log(Level.WARNING, "", ex);
            return false;
        }
    }

    /**
     * Searches the AST level by level for a prolog function declaration equal to fn's declaration,
     * building a candidate through PrologElementFactory for each node of that type. nextStack
     * collects the children of a whole level in left-to-right order; moving them onto currStack
     * reverses them once more, so the next level is also popped left to right. Returns the first
     * equal declaration, or null when none exists.
     */
    private IFunctionDecl getFunctionDeclarationBreadthFirst(IXQueryFunction fn, XQueryAST root) {
        Stack<XQueryAST> currStack = new Stack<XQueryAST>();
        Stack<XQueryAST> nextStack = new Stack<XQueryAST>();

        currStack.add(root);

        while (!currStack.isEmpty()) {

            while (!currStack.isEmpty()) {
                XQueryAST curr = currStack.pop();
                // 303: function declaration in the prolog
                if (curr.getType() == 303) {
                    IFunctionDecl decl = PrologElementFactory.createFunctionDecl(curr, this.getContext());
                    if (decl.equals(fn.getFunctionDecl())) {
                        return decl;
                    }
                }

                if (curr.getFirstChild() != null) {
                    XQueryAST child = curr.getFirstChild();
                    nextStack.add(child);

                    while (child.getNextSibling() != null) {
                        child = child.getNextSibling();
                        nextStack.add(child);
                    }
                }
            }
            while (!nextStack.isEmpty()) {
                currStack.push(nextStack.pop());
            }

        }

        return null;
    }

    /**
     * Builds the target structure as new network nodes rather than text: doValueMapping creates
     * and fills constructor nodes recursively, then CodeChangesConstructorVisitor turns the
     * affected subtree into edits. Every structural edit records into rollbackActions. Atomic
     * values and targets outside the schema fall back to createContentLink.
     */
    @Override
    public List<CodeChange> createInducedLink(ReferableNode srcOrigin, TreePath srcPath, INwNode dst, TreePath dstPath, boolean isFirstLink, 
            List<AbstractNwNode.RollbackAction> rollbackActions) {
        if (!isNetworkValid())
            return null;
        
        IXQTreeTypeNode srcTreeType = srcOrigin.getTreeType();
        boolean srcVarIsAtomic = srcTreeType.isAtomicType();
        IXQTreeTypeNode dstTreeType = (IXQTreeTypeNode) dstPath.getLastPathComponent();
        IXQTreeTypeNode dstTargetType = dstTreeType.getTargetType();
        // Out of schema means the destination has no target type and is not a placeholder either.
        boolean outOfSchemaTarget = (dstTargetType == null && !(dstTreeType instanceof PlaceHolderTreeTypeNode));
        boolean dstIsAtomic = (dstTargetType != null) ? dstTargetType.isAtomicType() : false;
        //never going to create atomic type from nothing - fall back to existing create content link method
        if (outOfSchemaTarget || srcVarIsAtomic || dstIsAtomic || TypeNodeUtil.isSpecialSimpleTreeType(dstTargetType))
            return createContentLink(srcOrigin, srcPath, dst, dstPath, isFirstLink);
        
        IXQTreeTypeNode srcType = (IXQTreeTypeNode) srcPath.getLastPathComponent();
        IXQTreeTypeNode dstType = (IXQTreeTypeNode) dstPath.getLastPathComponent();
        
        IXQTreeTypeNode realTgtType = null;
        AbstractNwNode parentTgtNwNode = null;
        AbstractNwNode tgtNwNode = null;
        UserNsXdbcContext userContext = null;
        
        ArrayList<CodeChange> changes = new ArrayList<CodeChange>();
        // For a placeholder, the real schema node becomes the target type and the new node goes
        // under the network node of the placeholder's parent path; without such a parent an empty
        // list is returned.
        if (dstType instanceof IPlaceHolderTreeTypeNode) {
            realTgtType = ((IPlaceHolderTreeTypeNode) dstType).getRealNode();
            parentTgtNwNode = ((XQFunctionNetwork)m_network).findNodeForTreePath(dstPath.getParentPath());
            if (parentTgtNwNode == null)
                return changes;
            userContext = parentTgtNwNode.getContext();
        }
        else {
            // Otherwise the existing network node is the one replaced, and its parent receives the
            // new node.
            realTgtType = dstType.getTargetType();
            tgtNwNode = ((XQFunctionNetwork)m_network).findNodeForTreePath(dstPath);
            parentTgtNwNode = tgtNwNode.getParent();
            userContext = tgtNwNode.getContext();
        }
        
        // On failure the returned list is empty; nodes already inserted by doValueMapping remain
        // recorded in rollbackActions.
        boolean success = doValueMapping(srcOrigin, srcPath, srcType, realTgtType, parentTgtNwNode, tgtNwNode, userContext, rollbackActions);
        if (!success)
            return changes;
        
        //newly inserted nodes might have sub-nodes without actual source-code.
        //In order not to forget them, let's visit them all and collect code-changes
        AbstractNwNode visitingRoot = parentTgtNwNode instanceof ExpressionListNode ? parentTgtNwNode.getParent() : parentTgtNwNode;
        // When the parent is an expression list, the visit starts one level higher so the list's
        // own code is produced as well.
        ArrayList<CodeChange> mainChanges = (new CodeChangesConstructorVisitor()).prepareCodeChangesFor(visitingRoot);
        changes.addAll(mainChanges);
        changes.addAll(userContext.prepareMissingNsDeclCompareTo(getXQueryModel()));
        
        if (!m_test)
            commitChanges(null, changes);
        return changes;
    }
    
    /**
     * Builds constructor nodes for tgtType under parentTgtNode, replacing oldTargetNode or
     * inserting anew, and fills them from the source reference, recursing over children. Returns
     * false when the source has no variable, a type is missing, the target is neither element nor
     * attribute, an element cannot be placed, or any child mapping fails; nodes inserted before a
     * failure are not removed here.
     */
    private boolean doValueMapping(ReferableNode srcOrigin, TreePath srcPath, IXQTreeTypeNode srcType, IXQTreeTypeNode tgtType, AbstractNwNode parentTgtNode, AbstractNwNode oldTargetNode, UserNsXdbcContext xdbcCtxt,
            List<AbstractNwNode.RollbackAction> rollbackActions) {
        QName varName = srcOrigin.getVariableName();
        if (varName == null)
            return false;
        
        if (srcType == null || tgtType == null)
            return false;
        
        // A repeating source into a repeating target gets a for loop; otherwise an optional source
        // into an optional target gets an if-then-else guard. Example: item* to line* gives a
        // FLWOR, note? to note? gives a conditional, and item* to line? gives neither.
        boolean wrapWithFlwor = srcType.canBeMultiple() && tgtType.canBeMultiple();
        boolean wrapWithIfThenElse = !wrapWithFlwor && srcType.isQuestion() && tgtType.isQuestion();
        boolean isSpecialTgt = TypeNodeUtil.isSpecialTreeType(tgtType);
        // For special target types the source type is used as the template, so the generated
        // structure copies the source's shape.
        if (isSpecialTgt)
            tgtType = srcType;
        
        ForLetExpr newFlExpr = null;
        AbstractNwNode newTargetNode = null;
        boolean tgtIsDirAttributeConstructor = false;
        if (tgtType.isElement()) {
            newTargetNode = new DirElementConstructorNode(tgtType);
        } else if (tgtType.isAttribute()) {
            // Attributes that are guarded, special, or replacing a computed attribute constructor
            // are built as computed constructors; all others become direct attributes.
            if (wrapWithIfThenElse || isSpecialTgt) {
                newTargetNode = new CompAttributeConstructorNode(tgtType);
            } else {
                if (oldTargetNode instanceof CompAttributeConstructorNode) {
                    newTargetNode = new CompAttributeConstructorNode(tgtType);
                } else {
                    tgtIsDirAttributeConstructor = true;
                    newTargetNode = new DirAttributeConstructorNode(tgtType);
                }
            }
        } else 
            return false;
        
        if (oldTargetNode == null) {
            // Direct attributes go into the element's attribute list, which is created as the
            // first child when missing, and are appended at its end.
            if (parentTgtNode instanceof DirElementConstructorNode) {
                if (tgtIsDirAttributeConstructor) {
                    AttributeListNode attrList = ((DirElementConstructorNode)parentTgtNode).getAttributeList();
                    if (attrList == null) {
                        attrList = new AttributeListNode();
                        parentTgtNode.insertChild(attrList, 0, rollbackActions);
                    }
                    attrList.insertChild(newTargetNode, -1, rollbackActions);
                } else {
                    // Elements are placed by InsertScenarioProcessor, which may pick a different
                    // actual parent and a position among the siblings; an impossible insertion is
                    // reported as failure.
                    InsertScenarioProcessor.InsertionContext insCtxt =
                        InsertScenarioProcessor.calculateElementInsertionContext((DirElementConstructorNode)parentTgtNode, tgtType);
                    if (insCtxt == InsertScenarioProcessor.InsertionContext.INSERTION_IMPOSSIBLE)
                        return false; //insertion should have been processed before mapping
                    AbstractNwNode actualParentTgtNode = insCtxt.getParentNode();
                    int insertPosition = insCtxt.getInsertionIndex();
                    newFlExpr = insertOrReplaceSubElementImpl(null, newTargetNode, insertPosition, wrapWithIfThenElse, wrapWithFlwor, srcOrigin, srcPath, srcType, tgtType, actualParentTgtNode, 
                            xdbcCtxt, rollbackActions);
                }
            } else if (parentTgtNode instanceof ExpressionListNode) {
                // Under an expression list, the new node is inserted only when the target type has
                // no schema parent; otherwise nothing is inserted here.
                IXQTreeTypeNode parentSchemaType = tgtType.getParent();
                if (parentSchemaType == null) //the first nw child to be replaced must be an ExpressionListNode as placeholder
                    parentTgtNode.insertChild(newTargetNode, -1, rollbackActions);
            } else {
            	parentTgtNode.insertChild(newTargetNode, -1, rollbackActions);
            }
        } else {
            // A replacement keeps the old node's position among its parent's children.
            int insertPosition = parentTgtNode.getChildren().indexOf(oldTargetNode);
            newFlExpr = insertOrReplaceSubElementImpl(oldTargetNode, newTargetNode, insertPosition, wrapWithIfThenElse, wrapWithFlwor, srcOrigin, srcPath, srcType, tgtType, parentTgtNode, 
                    xdbcCtxt, rollbackActions);
        }

        // Complex targets are filled child by child: each target child is paired with every source
        // child of equal QName and mapped recursively with no old node, so all children are
        // inserted fresh.
        if (tgtType.isEffectivelyComplex()) {
            for (ITreeTypeNode dstSchemaChild : tgtType.getChildren()) {
                IXQTreeTypeNode dstChildType = (IXQTreeTypeNode) dstSchemaChild;
                for (ITreeTypeNode srcChild : srcType.getChildren()) {
                    if (!(srcChild instanceof IXQTreeTypeNode))
                        continue; //we don't process second level of placeholder nodes
                    IXQTreeTypeNode srcChildType = (IXQTreeTypeNode) srcChild;

                    QName srcTypeQName = srcChildType.getQName();
                    QName dstTypeQName = dstChildType.getQName();
                    if (srcTypeQName == null || dstTypeQName == null || !dstTypeQName.equals(srcTypeQName))
                        continue;

                    // When a for loop was created, the child path starts at the loop variable,
                    // built with tgtType as its type, so child code refers to the loop variable
                    // instead of the original source.
                    if (newFlExpr != null) {
                        TreePath childSrcPath = new TreePath(tgtType);
                        childSrcPath = childSrcPath.pathByAddingChild(srcChild);
                        boolean success = doValueMapping(newFlExpr, childSrcPath, srcChildType, dstChildType, newTargetNode, null, xdbcCtxt, rollbackActions);
                        if (!success)
                            return false;
                    }
                    else {
                        // Without a loop the child path extends the original source path from the
                        // same variable.
                        TreePath childSrcPath = srcPath.pathByAddingChild(srcChild);
                        boolean success = doValueMapping(srcOrigin, childSrcPath, srcChildType, dstChildType, newTargetNode, null, xdbcCtxt, rollbackActions);
                        if (!success)
                            return false;
                    }
                }
            }
        }
        else {
            // Leaf targets receive the source value: a referring node for $var plus path, passed
            // through an ObscuredFunctionCall.
            XPath xPath = XPath.create(srcOrigin.getTreeType(), srcPath, xdbcCtxt);
            Reference srcRef = new Reference(varName, xPath);
            ReferringNode newValuePath = constructReferringNode(srcRef);

            ObscuredFunctionCall fnDataFunc = new ObscuredFunctionCall(newValuePath, rollbackActions);

            // Element content must be enclosed, so the value is wrapped as an expression list
            // inside an enclosed expression; attribute targets take it directly.
            if (newTargetNode instanceof DirElementConstructorNode) {
                ExpressionListNode exprList = new ExpressionListNode(fnDataFunc, rollbackActions);
                EnclosedExpressionNode enclExpr = new EnclosedExpressionNode(exprList, rollbackActions);

                newTargetNode.insertChild(enclExpr, -1, rollbackActions);
            }
            else //attribute target or complex type without child subtree
                newTargetNode.insertChild(fnDataFunc, -1, rollbackActions);
        }

        return true;
    }
    
    /**
     * Places newTargetNode under actualParentTgtNode at insertPosition, replacing oldTargetNode
     * when it is not null, either directly, inside an if-then-else whose condition is the source
     * reference, or inside a FLWOR that iterates over it. Returns the new ForLetExpr only in the
     * FLWOR case and null otherwise; doValueMapping uses it to make child paths relative to the
     * loop variable.
     */
    private ForLetExpr insertOrReplaceSubElementImpl(AbstractNwNode oldTargetNode, AbstractNwNode newTargetNode, int insertPosition, 
            boolean wrapWithIfThenElse, boolean wrapWithFlwor, ReferableNode srcOrigin, TreePath srcPath, IXQTreeTypeNode srcType, 
            IXQTreeTypeNode tgtType, AbstractNwNode actualParentTgtNode, UserNsXdbcContext xdbcCtxt, List<AbstractNwNode.RollbackAction> rollbackActions) {
        ForLetExpr newFlExpr = null;
        QName varName = srcOrigin.getVariableName();
        if (wrapWithIfThenElse) {
            XPath xPath = XPath.create(srcOrigin.getTreeType(), srcPath, xdbcCtxt);
            Reference srcRef = new Reference(varName, xPath);
            ReferringNode condition = constructReferringNode(srcRef);
            IfThenElseNode newIfThenElse = new IfThenElseNode(condition, newTargetNode, rollbackActions);

            // Inside a direct element constructor an expression must sit in an enclosed
            // expression, so the conditional is wrapped as an expression list within one.
            boolean wrapInEnclosedExpr = actualParentTgtNode instanceof DirElementConstructorNode;
            if (wrapInEnclosedExpr) {
                ExpressionListNode exprList = new ExpressionListNode(newIfThenElse, rollbackActions);
                EnclosedExpressionNode enclExpr = new EnclosedExpressionNode(exprList, rollbackActions);
                actualParentTgtNode.insertOrReplaceChild(oldTargetNode, enclExpr, insertPosition, rollbackActions);
            } else
                actualParentTgtNode.insertOrReplaceChild(oldTargetNode, newIfThenElse, insertPosition, rollbackActions);
        } else if (wrapWithFlwor) {
            XPath xPath = XPath.create(srcOrigin.getTreeType(), srcPath, xdbcCtxt);
            Reference srcRef = new Reference(varName, xPath);
            ReferringNode cyclingCondition = constructReferringNode(srcRef);

            Set<QName> newVariables = new HashSet<QName>();
            // The loop variable is named after the source type and made unique; the reserved set
            // here lives only for this call.
            String newCyclingVarName = calculateUniqueFlworVarName(srcType, newTargetNode, xdbcCtxt, newVariables);
            newFlExpr = new ForLetExpr(new QName(newCyclingVarName), cyclingCondition, tgtType, rollbackActions);
            ForLetClause flClause = new ForLetClause(newFlExpr, rollbackActions);
            FlworNode newFlworNode = new FlworNode(flClause, newTargetNode, rollbackActions);

            // The same enclosing rule as for the conditional applies to the new FLWOR.
            boolean wrapInEnclosedExpr = actualParentTgtNode instanceof DirElementConstructorNode;
            if (wrapInEnclosedExpr) {
                ExpressionListNode exprList = new ExpressionListNode(newFlworNode, rollbackActions);
                EnclosedExpressionNode enclExpr = new EnclosedExpressionNode(exprList, rollbackActions);
                actualParentTgtNode.insertOrReplaceChild(oldTargetNode, enclExpr, insertPosition, rollbackActions);
            } else
                actualParentTgtNode.insertOrReplaceChild(oldTargetNode, newFlworNode, insertPosition, rollbackActions);
        } else {
            actualParentTgtNode.insertOrReplaceChild(oldTargetNode, newTargetNode, insertPosition, rollbackActions);
        }

        return newFlExpr;
    }

    /**
     * A reference with a path becomes a relative path expression node; a bare variable becomes a
     * variable reference node.
     */
    private ReferringNode constructReferringNode(Reference ref) {
        if (ref.getPath() != null)
            return new RelativePathExprNode(ref);
        return new VarRefNode(ref);
    }

    /**
     * Text-based form of the induced link: instead of building network nodes it edits the source
     * directly, adding for clauses through processMultipleDestNode and descending through
     * createInducedLinkImpl. Both dragged nodes must have children, otherwise null is returned.
     */
    public List<CodeChange> createInducedLinkOld(ReferableNode src, TreePath srcPath, INwNode dst, TreePath dstPath, boolean isFirstLink) {
        if (!isNetworkValid()) {
            return null;
        }
        QName varName = src.getVariableName();
        if (varName == null) {
            return null;
        }
        Set<QName> newVariables = new HashSet<QName>();

        List<CodeChange> changes = new ArrayList<CodeChange>();
        if (isAutoInsertRequired(dstPath.getLastPathComponent())) {
            changes = insertMissingTreeNodesAndMap(src, srcPath, dst, dstPath, false, MappingMode.COPY_VALUES);

            if (!m_test && changes != null && !changes.isEmpty()) {
                commitChanges(null, changes);
            }
            return changes;
        }

        ITreeTypeNode srcT = (IXQTreeTypeNode) srcPath.getLastPathComponent();
        ITreeTypeNode dstT = (ITreeTypeNode) dstPath.getLastPathComponent();
        // Both tree nodes must exist, have children and be XQuery tree types.
        if (srcT == null || dstT == null || !(srcT.getChildCount() > 0) || !(dstT.getChildCount() > 0) || !(srcT instanceof IXQTreeTypeNode) || !(dstT instanceof IXQTreeTypeNode)) {
            return null;
        }

        IXQTreeTypeNode srcType = (IXQTreeTypeNode) srcT;
        IXQTreeTypeNode dstType = (IXQTreeTypeNode) dstT;

        // Handle simple content types
        boolean isSimpleContent = false;
        // Simple content means the same local name on both sides and a primitive content type on
        // the source; the value itself is then copied as well as the children.
        if (srcType.getQName() != null && dstType.getQName() != null && srcType.getQName().getLocalPart().equals(dstType.getQName().getLocalPart())) {
            if (srcType.getContentName() != null && SchemaTypeUtil.isPrimitiveType(srcType.getContentName())) {
                isSimpleContent = true;
            }
        }

        AbstractNwNode targetNode = ((XQFunctionNetwork) m_network).findNodeForTreePath(dstPath);
        if (targetNode == null) {
            return null;
        }

        targetNode = targetNode.getNodeRep();

        UserNsXdbcContext xdbcCtxt = targetNode.getContext();

        // A for loop is introduced when the dragged type repeats, is below the variable's root
        // type or is the first link, and the content is not simple; or when the source is a
        // group-by node whose parent differs from the destination's parent. The && groups bind
        // before the ||.
        if (srcType.canBeMultiple() && (src.getTreeType() != srcType || isFirstLink) && !isSimpleContent
                || src.getNodeType() == INwNode.NodeType.GROUPBY && dst.getParent() != src.getParent())
        {

            
            XPath xPath = XPath.create(src.getTreeType(), srcPath, xdbcCtxt);
            Reference newSrcRef = new Reference(src.getVariableName(), xPath);
            // The reference is swapped for the loop variable, so the recursion below writes paths
            // relative to the new for clause.
            newSrcRef = processMultipleDestNode(targetNode, newSrcRef, srcType, changes, true, newVariables);

            changes.addAll(xdbcCtxt.prepareMissingNsDeclCompareTo(getXQueryModel()));

            changes.addAll(createInducedLinkImpl(newSrcRef, srcType, dst, dstPath, newVariables));

        } else if (isSimpleContent) {
            // change the content
            Reference srcRef = new Reference(src.getVariableName());
            // The content path is the dragged type under the variable's root type, or the root
            // type alone when the two are the same.
            List<CodeChange> paste = setContent(srcRef, src.getTreeType(), (src.getTreeType() != srcType) ? (new TreePath(src.getTreeType())).pathByAddingChild(srcType) : (new TreePath(srcType)), dst, dstPath, false);
            if (paste != null) {
                changes.addAll(paste);
            }
            XPath xPath = XPath.create(src.getTreeType(), srcPath, xdbcCtxt);
            UserNsXdbcContext userContext = dst.getContext();
            Reference linkSrcRef = new Reference(varName, xPath);
            changes.addAll(createInducedLinkImpl(linkSrcRef, srcType, dst, dstPath, newVariables));
            changes.addAll(userContext.prepareMissingNsDeclCompareTo(getXQueryModel()));

        } else {

            XPath xPath = XPath.create(src.getTreeType(), srcPath, xdbcCtxt);

            UserNsXdbcContext userContext = dst.getContext();

            Reference srcRef = new Reference(varName, xPath);
            changes.addAll(createInducedLinkImpl(srcRef, srcType, dst, dstPath, newVariables));
            changes.addAll(userContext.prepareMissingNsDeclCompareTo(getXQueryModel()));
        }

        // Same scope handling as in createContentLink, including the modifyScope fallback.
        List<CodeChange> scopeChanges = EditorUtility.fixScope(src, targetNode);
        if (scopeChanges == null) {
            return null;
        }

        if (scopeChanges.isEmpty()) // modifyScope if fixScope did nothing
        {
            List<CodeChange> temp = new ArrayList<CodeChange>();
            EditorUtility.updateReferences(varName.getLocalPart(), varName.getLocalPart() + "XXX", (AbstractNwNode) dst, temp);
            if (temp.size() <= 0) {
                scopeChanges = EditorUtility.modifyScope(src, targetNode);
            }
        }

        if (!m_test) {
            changes.addAll(scopeChanges);
            commitChanges(null, changes);
        }
        return changes;
    }

    /**
     * Replays a mapping on a temporary copy: applies changes to a string copy of the source,
     * builds and refreshes a model from it, and rebuilds the edited function's network. It finds
     * the matching source node by node type and variable local name, and the target node by the
     * destination path minus its first element, then runs a BaseLinkCreationCommand there. On
     * success it returns one change replacing the original function definition with the new body,
     * plus the mapping's namespace edits; otherwise an empty list, with exceptions logged.
     */
    private List<CodeChange> createCodeChangesUsingBuffer(List<CodeChange> changes, ReferableNode srcNode, TreePath srcPath, TreePath tgtPath, boolean isFirstLink, MappingMode mappingMode) {
        IXQueryFunctionDefinition fnDefn = (IXQueryFunctionDefinition) m_network.getExpression();
        IXQueryFunction fn = fnDefn.getFunction();
        IXQueryFunctionRef fnRef = XQueryElementFactory.createXQueryFunctionRef(fn);
        IXQueryModel model = getXQueryModel();
        IXQueryExtensionFacility facility = model.getExtensionFacility();
        ISourceEditModel editModel = model.getSource();
        try {

            String nodeContents = editModel.getText();
            StringSourceEditModel src = new StringSourceEditModel(nodeContents);
            if (CodeChange.execute(changes, src)) {
                IXQueryModel tempModel = XQueryModelFactory.createXQueryModel(src, facility, ideContext);
                tempModel.refresh(false,true);

                for (IXQueryFunction xqFn : tempModel.getFunctions()) {
                    // The function is matched through a reference built from the original
                    // function.
                    if (fnRef.equals(xqFn)) {
                        IXQueryFunctionDefinition xqFnDefn = xqFn.getFunctionDefinition();
                        IXQFunctionNetwork xqFnNetwork = NetworkFactory.createXQFunctionNetwork(xqFnDefn, ideContext);
                        AbstractNwNode newRootNode = xqFnNetwork.getRoot();

                        newRootNode.getTreeType(); // Just to fix the target
                        // ports after
                        // reconstruction
                        IXQTreeTypeNode funcTargetType = TypeNodeUtil.getReturnXQTreeTypeForFunction(xqFn, tempModel);
                        // Target types are set on the new network's nodes from the function's
                        // return type before any path is resolved against them.
                        XQFunctionNetwork.setTargetRecursive4Diff(newRootNode, funcTargetType, false);

                        String varName = srcNode.getVariableName().getLocalPart();
                        INwNode.NodeType nodeType = srcNode.getNodeType();
                        // The source path travels as a string and is resolved again against the
                        // new source node's tree type, since the new network has its own tree
                        // nodes.
                        String srcPathStr = TreeNodeUtils.getPathToRootAsString(srcPath, false);

                        ReferableNode newSrcNode = null;
                        for (INwNode node : xqFnNetwork.getNodes()) {
                            // The first node of the same kind with the same variable local name is
                            // taken as the source.
                            if (node.getNodeType() == nodeType && varName.equals(((ReferableNode) node).getVariableName().getLocalPart())) {
                                newSrcNode = (ReferableNode) node;
                                break;
                            }
                        }

                        if (newSrcNode != null) {
                            TreePath newSrcPath = TreeNodeUtils.getReferredTreeNodeFromString(newSrcNode.getTreeType(), srcPathStr);
                            TreePath cutOldTgtPath = TreeNodeUtil.cutFirstItem(tgtPath);
                            AbstractNwNode newTgtNwNode = XQFunctionNetwork.findNodeForTreePath(newRootNode, cutOldTgtPath, true);
                            TreePath newTgtPath = TreeNodeUtils.getPathToRoot(newTgtNwNode.getTreeType());
                            BaseLinkCreationCommand command = new BaseLinkCreationCommand(xqFnNetwork, BaseLinkCreationCommand.LinkLayout.SOURCE_2_TARGET, newSrcNode, newSrcPath, newRootNode, newTgtPath, isFirstLink);
                            // A null mode falls back to copy values.
                            if (mappingMode == null) {
                                command.setMappingMode(MappingMode.COPY_VALUES);
                            } else {
                                command.setMappingMode(mappingMode);
                            }
                            List<CodeChange> mappingChanges = command.execute();

                            if (mappingChanges != null && !mappingChanges.isEmpty()) {
                                // The refreshed temporary model supplies the function body as it
                                // stands after the mapping.
                                tempModel.refresh(false,false);
                                for (IXQueryFunction Fn : tempModel.getFunctions()) {
                                    if (fnRef.equals(Fn)) {
                                        String newFnBody = ASTUtil.getSourceCode(Fn.getFunctionDefinition().getRoot());
                                        // Offsets come from the original function definition, so
                                        // the replacement covers the text the caller's changes
                                        // were computed against, and those changes are carried
                                        // inside the new body.
                                        int start = ASTUtil.getStart(fnDefn.getRoot());
                                        int end = ASTUtil.getEnd(fnDefn.getRoot());
                                        CodeChange change = new CodeChange(start, end, newFnBody);
                                        List<CodeChange> realChange = new ArrayList<CodeChange>();
                                        realChange.add(change);
                                        for (CodeChange codeChange : mappingChanges) {
                                            // Namespace edits are not part of the function body
                                            // text, so they are kept as separate changes.
                                            if (codeChange.isNamespace()) {
                                                realChange.add(codeChange);
                                            }
                                        }
                                        return realChange;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.getLogger(XQNetworkEditor.class.getName()).log(Level.WARNING, "", e);
        }

        return Collections.<CodeChange>emptyList();
    }

    /**
     * Adds the source as a new child inside the target, indented one step beyond the target's
     * leading whitespace.
     */
    @Override
    public List<CodeChange> createAddAsChildMappingLink(ReferableNode src, TreePath srcPath, INwNode dst, TreePath dstPath) {
        if (!isNetworkValid()) {
            return null;
        }
        QName varName = src.getVariableName();
        if (varName == null) {
            return null;
        }

        XPath xPath = XPath.create(src.getTreeType(), srcPath, getContext());
        if (xPath == null) {
            return null;
        }

        AbstractNwNode targetNode = ((XQFunctionNetwork) m_network).findNodeForTreePath(dstPath);
        if (targetNode == null) {
            return null;
        }

        targetNode = targetNode.getNodeRep();

        String parentElemWS = EditorUtility.getLeadingWhiteSpace(targetNode.getASTWrapperNode());
        String leadingWS = parentElemWS + EditorUtility.INDENT_WS;

        targetNode = targetNode.getNodeRep();
        UserNsXdbcContext context = dst.getContext();

        List<CodeChange> nsForFnData = new ArrayList<CodeChange>();
        String code;

        // A source that cannot have children becomes a new element with the same name holding its
        // value, on a new line: <tag>{wrapped reference}</tag>. A source without a QName aborts
        // with null.
        if (!((ITreeTypeNode) srcPath.getLastPathComponent()).getAllowsChildren()) {
            ITreeTypeNode srcType = (ITreeTypeNode) srcPath.getLastPathComponent();
            QName tag = srcType.getQName();
            if (tag == null) {
                return null;
            }
            String ref = "$" + QNameUtil.qNameToString(varName, context) + xPath.toString(context);
            String wrappedRef = EditorUtility.wrapToFnData(ref, context);

            String tagStr = QNameUtil.qNameToString(tag, context);

            code = new StringBuilder().append("\n").append(leadingWS).append("<").append(tagStr).append(">").append("{").append(wrappedRef).append("}").append("</").append(tagStr).append(">").toString();

        } else {
            // A source with children becomes an enclosed expression over three lines: an opening
            // brace, the reference $var plus path indented one more step, and a closing brace.
            code = new StringBuilder().append("\n").append(leadingWS).append("{").append("\n").append(leadingWS).append(EditorUtility.INDENT_WS).append("$").append(varName).append(xPath.toString(context)).append("\n").append(leadingWS).append("}").toString();
        }

        List<CodeChange> addChild = targetNode.getEditor().addChild(code);
        // A null from addChild aborts the link with null.
        if (addChild == null) {
            return null;
        }

        addChild.addAll(context.prepareMissingNsDeclCompareTo(getXQueryModel()));

        // Only fixScope is applied here, without the modifyScope fallback the other link methods
        // use.
        List<CodeChange> scopeChanges = EditorUtility.fixScope(src, targetNode);
        if (scopeChanges == null) {
            return null;
        }

        List<CodeChange> changes = new ArrayList<CodeChange>();
        changes.addAll(addChild);
        changes.addAll(scopeChanges);
        changes.addAll(nsForFnData);

        if (!m_test) {
            commitChanges(null, changes);
        }

        return changes;
    }

    /**
     * Brings the target into the source's scope through EditorUtility.modifyScope. The node found
     * for dstPath is preferred, and dstNode is used when the path maps to none. Returns null when
     * no changes result.
     */
    @Override
    public List<CodeChange> modifyScope(INwNode srcNode, INwNode dstNode, TreePath dstPath) {
        if (!isNetworkValid()) {
            return null;
        }
        AbstractNwNode targetNode = ((XQFunctionNetwork) m_network).findNodeForTreePath(dstPath);
        if (targetNode == null) {
            targetNode = (AbstractNwNode) dstNode;
        }

        List<CodeChange> changes = EditorUtility.modifyScope((AbstractNwNode) srcNode, targetNode);
        if ((changes != null) && changes.size() > 0) {
            if (!m_test) {
                commitChanges(null, changes);
            }
            return changes;
        }

        return null;
    }

    /**
     * Adds one for clause per dropped function, iterating over its result: for $var in
     * prefix:name(args) followed by an optional path. A namespace declaration is added when the
     * current module has no prefix for the function's namespace. The edits are returned without
     * being committed.
     */
    @Override
    public List<CodeChange> addDataSources(List<IXQueryFunction> dataSources, Point2D loc) {
        if (!isNetworkValid()) {
            return null;
        }
        List<CodeChange> changes = new ArrayList<CodeChange>();
        Set<QName> seenVars = new HashSet<QName>();
        int dataSourceCounter = 0;
        for (IXQueryFunction droppedFn : dataSources) {
            dataSourceCounter++;
            QName fnName = droppedFn.getFunctionDecl().getName();
            int arity = droppedFn.getFunctionDecl().getParameters().size();

            IXQueryModel droppedDS = droppedFn.getModel();
            oracle.xml.xquery.xdbc.Context droppedCtx = droppedDS.getContextAfterCompile();

            UserNsXdbcContext xdbcCtxt = new UserNsXdbcContext(getContext());
            try {
                // Batch mode brackets the prefix lookups for one function and is ended in finally
                // on every iteration.
                PrologUtil.startBatchRequestMode();
                // The prefix is looked up by namespace URI in the current model, since the dropped
                // module may bind that URI to another prefix.
                String uri = PrologUtil.getNamespaceUriForPrefix(droppedDS, fnName.getPrefix());
                String prefix = PrologUtil.getPrefixForNamespaceUri(getXQueryModel(), uri);
                if (prefix == null) {
                    CodeChange nsDeclChange = PrologUtil.findUriOrCreateNamespaceDecl(uri, xdbcCtxt, getXQueryModel());
                    prefix = ContextUtil.findPrefixFromContext(uri, xdbcCtxt);
                    if (nsDeclChange != null) {
                        changes.add(nsDeclChange);
                    }
                }

                String function = "";
                // An empty or missing prefix leaves the function name unqualified.
                if (prefix != null && prefix.trim().length() > 0) {
                    function = prefix + ":";
                }
                function = function + fnName.getLocalPart();

                String varName = null;
                String xpath_str = "";
                ISequenceTypeDeclaration fnType = droppedFn.getFunctionDecl().getType();
                // When the function returns a named element, the loop iterates over the first
                // optional or repeating node in a chain of single children.
                if (fnType != null && fnType.getUntypedObjName() != null) {
                    QName retTypeName = fnType.getUntypedObjName();
                    String retTypeUri = PrologUtil.getNamespaceUriForPrefix(droppedDS, retTypeName.getPrefix());
                    retTypeName = new QName(retTypeUri, retTypeName.getLocalPart(), retTypeName.getPrefix());

                    XQueryType retType = droppedCtx.getTypeManager().findElement(droppedCtx.getTokenFactory().createQName(retTypeName));

                    if (retType != null) {

                        IXQTreeTypeNode retTypeNode = TreeTypeFactory.createXQTypeNode(retType);
                        IXQTreeTypeNode currType = retTypeNode;
                        TreePath path = new TreePath(currType);
                        // Descends while the node has exactly one child and is neither optional
                        // nor repeating. Example: Orders with the single child Order* stops at
                        // Order, and since Order has children the path from Orders to Order is
                        // appended to the call.
                        while (currType.getChildCount() == 1 && !currType.isQuestion() && !currType.canBeMultiple()) {
                            currType = (IXQTreeTypeNode) currType.getChildAt(0);
                            path = path.pathByAddingChild(currType);
                        }

                        // A path is added only when the stopping node has children; a leaf stop
                        // leaves the call without a path.
                        if (currType.getChildCount() > 0) {
                            XPath xpath = XPath.create(retTypeNode, path, getContext());
                            if (xpath != null) {
                                xpath_str = xpath.toString(xdbcCtxt);
                            }
                        }

                        // The variable is named after the returned element and made unique against
                        // the network and the names given to earlier functions in this call.
                        varName = ContextUtil.getUniqueVarName(getNetwork().getAstOriginRoot(), xdbcCtxt, retTypeNode.getQName().getLocalPart(), seenVars);
                        seenVars.add(new QName(varName));
                    }
                }

                if (varName == null) {
                    // Without a resolvable return element the variable name is based on x.
                    varName = ContextUtil.getUniqueVarName(getNetwork().getAstOriginRoot(), xdbcCtxt, "x");
                    seenVars.add(new QName(varName));
                }
                StringBuilder sb = new StringBuilder();
                XQueryASTWrapperNode rootExprList = getRootExpressionList();
                assert rootExprList.getType() == 296;
                XQueryASTWrapperNode firstMiningfulExpr = getFirstMeaningfulExpr(rootExprList);
                String indent = EditorUtility.getLeadingWhiteSpace(firstMiningfulExpr);

                sb.append("for $").append(varName);
                sb.append(" in ").append(function).append("(");

                int i = 0;
                for (INamedType param : droppedFn.getFunctionDecl().getParameters()) {
                    ISequenceTypeDeclaration.Form paramTypeForm = param.getType().getForm();
                    // Element-typed parameters get an XML template of their element type on a new
                    // indented line; every other parameter gets the error stub text.
                    if (paramTypeForm != null && (paramTypeForm.equals(ISequenceTypeDeclaration.Form.UNTYPED_ELEMENT) || paramTypeForm.equals(ISequenceTypeDeclaration.Form.ELEMENT_OF_SCHEMA_TYPE) || paramTypeForm.equals(ISequenceTypeDeclaration.Form.SCHEMA_ELEMENT))) {
                        QName paramTypeName = param.getType().getUntypedObjName();
                        String paramTypeUri = PrologUtil.getNamespaceUriForPrefix(droppedDS, paramTypeName.getPrefix());
                        paramTypeName = new QName(paramTypeUri, paramTypeName.getLocalPart(), paramTypeName.getPrefix());

                        XQueryType paramType = droppedCtx.getTypeManager().findElement(droppedCtx.getTokenFactory().createQName(paramTypeName));
                        TypeUtil.setTrimmingEnabled(false);

                        String xmlTempl = "";
                        try {
                            IXQTreeTypeNode paramTypeNode = TreeTypeFactory.createXQTypeNode(paramType);
                            sb.append("\n").append(indent);
                            xmlTempl = TypeUtil.createTemplate(paramTypeNode, xdbcCtxt, indent);
                        } finally {
                            TypeUtil.setTrimmingEnabled(true);
                        }

                        sb.append(xmlTempl);
                    } else {
                        sb.append(AbstractFunctionCall.fnErrStubText(xdbcCtxt));
                    }

                    // Commas go between arguments only, so a call with arity 3 gets two.
                    if (i < arity - 1) {
                        sb.append(", ");
                    }
                    i++;
                }

                sb.append(")");
                sb.append(xpath_str);
                sb.append("\n");

                // 299: FLWOR expression
                if (dataSourceCounter <= 1 && firstMiningfulExpr != null && firstMiningfulExpr.getType() != 299) {
                    // When the body is not yet a FLWOR and this is the first data source, return
                    // is added and every line of the root enclosed expression is indented one step
                    // so it follows as the return body.
                    sb.append("return").append("\n");
                    try {
                        int start = getRootEnclosedExpr().getStart();
                        int end = getRootEnclosedExpr().getEnd();
                        String currText = getSource().getText(start, end - start + 1);
                        String newText = EditorUtility.INDENT_WS + currText.replaceAll("\n", "\n" + EditorUtility.INDENT_WS);
                        changes.add(new CodeChange(start, end, newText));
                    } catch (Exception e) {
                        LogUtil.logStackTrace(XQNetworkEditor.class.getName(), e);
                    }
                }

                changes.addAll(xdbcCtxt.prepareMissingNsDeclCompareTo(getXQueryModel()));
                // The clause goes before the body, or before the return clause when the body
                // already starts with a FLWOR, so it joins that FLWOR's clauses; the offset is
                // then moved back to the start of its line.
                int start = getRootEnclosedExpr().getStart();
                if (getRootEnclosedExpr().getChildren().get(0).getType() == 299) {
                    start = FlworEditor.getStartOffsetOfReturnNode(getRootEnclosedExpr().getChildren().get(0));
                }
                start = getBeginningOfLineOffset(start);

                changes.addAll(xdbcCtxt.prepareMissingNsDeclCompareTo(getXQueryModel()));
                changes.add(new CodeChange(start, start, sb.toString()));
            } finally {
                PrologUtil.endBatchRequestMode();
            }

        }
        return changes;
    }

    /**
     * Joins two referable sources by adding a where clause comparing them with eq, such as $a/id
     * eq $b/ref.
     */
    @Override
    public List<CodeChange> createJoinLink(ReferableNode src, TreePath srcPath, ReferableNode dst, TreePath dstPath) {
        if (!isNetworkValid()) {
            return null;
        }
        QName srcVarName = src.getVariableName();
        if (srcVarName == null) {
            return null;
        }

        QName dstVarName = dst.getVariableName();
        if (dstVarName == null) {
            return null;
        }

        XPath srcXPath = XPath.create(src.getTreeType(), srcPath, getContext());
        if (srcXPath == null) {
            return null;
        }

        XPath dstXPath = XPath.create(dst.getTreeType(), dstPath, getContext());
        if (dstXPath == null) {
            return null;
        }

        UserNsXdbcContext srcUserContext = src.getContext();
        UserNsXdbcContext dstUserContext = dst.getContext();

        String whereCondition = new StringBuilder().append("$").append(srcVarName).append(srcXPath.toString(srcUserContext)).append(" eq ").append("$").append(dstVarName).append(dstXPath.toString(dstUserContext)).toString();

        // Each side's nearest enclosing FLWOR and their common one decide where the clause goes;
        // with neither side in a FLWOR the join is refused.
        FlworNode srcFlwrNode = EditorUtility.upToFlower(src, false);
        FlworNode dstFlwrNode = EditorUtility.upToFlower(dst, false);
        FlworNode commonFlwrNode = EditorUtility.upToCommonFlower(srcFlwrNode, dstFlwrNode);

        if (srcFlwrNode == null && dstFlwrNode == null) {
            return null;
        }

        List<CodeChange> changes = new ArrayList<CodeChange>();
        // With one side outside any FLWOR, only a parameter joined to a for/let variable is
        // accepted, and the clause goes to the other side's FLWOR.
        if (srcFlwrNode == null) {
            if (src.getNodeType() != INwNode.NodeType.PARAMETER || dst.getNodeType() != INwNode.NodeType.FOR_LET_EXPR) {
                return null;
            }
            changes.addAll(dstFlwrNode.getEditor().appendWhereClause(whereCondition));
        } else if (dstFlwrNode == null) {
            if (dst.getNodeType() != INwNode.NodeType.PARAMETER || src.getNodeType() != INwNode.NodeType.FOR_LET_EXPR) {
                return null;
            }
            changes.addAll(srcFlwrNode.getEditor().appendWhereClause(whereCondition));
        } else if (srcFlwrNode.equals(dstFlwrNode)) {
            // compare the starts of the mapping's source and destination
            if (src.getASTWrapperNode().getStart() > dst.getASTWrapperNode().getStart()) {
                changes.addAll(srcFlwrNode.getEditor().appendWhereClause(whereCondition));
            } else {
                changes.addAll(dstFlwrNode.getEditor().appendWhereClause(whereCondition));
            }
        }

        else if (srcFlwrNode.equals(commonFlwrNode)) {
            // When src's FLWOR is the common one, the clause goes to dst's FLWOR; the reverse case
            // mirrors this. If neither FLWOR is the common one, no where clause is added and only
            // namespace edits remain.
            changes.addAll(dstFlwrNode.getEditor().appendWhereClause(whereCondition));
        } else {
            if (dstFlwrNode.equals(commonFlwrNode)) {
                changes.addAll(srcFlwrNode.getEditor().appendWhereClause(whereCondition));
            }
        }

        // Both sides' contexts may need namespace declarations, since each path is rendered in its
        // own context.
        changes.addAll(srcUserContext.prepareMissingNsDeclCompareTo(getXQueryModel()));
        changes.addAll(dstUserContext.prepareMissingNsDeclCompareTo(getXQueryModel()));

        if (!m_test) {
            commitChanges(null, changes);
        }

        return changes;
    }

    /**
     * Adds a grouping key to an existing group by clause, as ", $src/path as $newVar" inserted at
     * the clause's end offset.
     */
    @Override
    public List<CodeChange> addGroupByVar(ReferableNode src, TreePath srcPath, GroupByNode grpByNode) {
        if (!isNetworkValid()) {
            return null;
        }
        FlworNode flwr = (FlworNode) grpByNode.getParent();

        // Finds the clause right after grpByNode in the FLWOR; its context is where the new
        // variable must be unique.
        boolean found = false;
        INwNode nextClause = null;
        for (INwNode child : flwr.getChildren()) {
            if (found) {
                nextClause = child;
                break;
            }

            if (child.equals(grpByNode)) {
                found = true;
            }
        }

        // After the last clause the return body is used; a following group by gives its first key
        // expression; a following for/let gives its first expression's right-hand side.
        if (nextClause == null) // it's last
        {
            nextClause = flwr.getReturnBodyNode();
        } else if (nextClause.getNodeType() == INwNode.NodeType.GROUPBY) {
            nextClause = ((GroupByNode) nextClause).getGroupBy2Nodes().get(0).getGroupByExpr();
        } else if (nextClause.getNodeType() == INwNode.NodeType.FOR_LET_CLAUSE) {
            nextClause = ((ForLetExpr) nextClause.getChildren().get(0)).getRHSExprNode();
        }

        ITreeTypeNode srcType = (ITreeTypeNode) srcPath.getLastPathComponent();
        String newVar;
        // Distinct-by keys are named distinct_<name>, others <name>_group. Example: grouping by
        // price gives $price_group, or a unique variant of it.
        if (grpByNode.isDistinctBy()) {
            newVar = "$" + ContextUtil.getUniqueVarName(m_network.getAstOriginRoot(), ((AbstractNwNode) nextClause).getASTWrapperNode().getContext(), "distinct_" + srcType.getQName().getLocalPart());
        } else {
            newVar = "$" + ContextUtil.getUniqueVarName(m_network.getAstOriginRoot(), ((AbstractNwNode) nextClause).getASTWrapperNode().getContext(), srcType.getQName().getLocalPart() + "_group");
        }
        QName srcVarName = src.getVariableName();
        XPath xpath = XPath.create(src.getTreeType(), srcPath, getContext());
        // The variable prefix is rendered in the group by node's context, while the path uses the
        // source node's context.
        String varRef = "$" + QNameUtil.qNameToString(srcVarName, grpByNode.getASTWrapperNode().getContext());
        String xPathStr = varRef + xpath.toString(src.getASTWrapperNode().getContext());

        String groupByCode = ", " + xPathStr + " as " + newVar;
        int start = grpByNode.getASTWrapperNode().getEnd();
        List<CodeChange> changes = new ArrayList<CodeChange>();
        changes.add(new CodeChange(start, start, groupByCode));

        if (!m_test) {
            commitChanges(null, changes);
        }
        return changes;
    }

    /**
     * Removes a link by deleting the destination node from the network; links whose source has no
     * variable name produce no changes. The changes are returned without being committed.
     */
    @Override
    public List<CodeChange> deleteLink(ILink link) {
        List<CodeChange> changes = new ArrayList<CodeChange>();
        INwNode src = link.getSourcePort().getNode();
        INwNode dst = link.getDestinationPort().getNode();

        QName var = null;
        if (src instanceof ReferableNode) {
            var = ((ReferableNode) src).getVariableName();
        }

        if (var != null) {
            assert dst instanceof AbstractNwNode;
            changes.addAll(XQFunctionNetwork.delete((AbstractNwNode) dst, false));
        }
        return changes;
    }

    /**
     * Applies changes to the model source as an undoable command, through cmdStack when given, or
     * directly otherwise. Nothing is applied while the model is invalid. Returns the success flag
     * that the command's own execute sets.
     */
    @Override
    public boolean commitChanges(ICommandProcessor cmdStack, List<CodeChange> changes) {
        boolean success = false;
        // do not try to commit if model code is broken. this should catch if FnDecl was parsed well
        if (this.getXQueryModel().isValid()) {
            changes = removeImportDeclDuplicates(changes);

            // execute undoable command
            UndoableCommand cmd = new UndoableCommand(changes);
            if (cmdStack != null) {
                cmdStack.execute(cmd);
            } else {
                cmd.execute();
            }
            success = cmd.m_success;
        }

        return success;
    }

    /**
     * Makes a repeating destination iterate over the source, appends the needed edits to changes,
     * and returns a reference to the loop variable.
     */
    private Reference processMultipleDestNode(AbstractNwNode targetMultiNode, Reference srcRef, IXQTreeTypeNode srcTreeNode, List<CodeChange> changes, boolean allowFlworMutation, Set<QName> newVariables) {
        UserNsXdbcContext xdbcCtxt = targetMultiNode.getContext();

        String newRhs = srcRef.constructRefCode(xdbcCtxt);

        Reference cyclingVarRef = null;

        oracle.xquery.mapper.core.mapper.network.INwNode.NodeType nt = targetMultiNode.getParent().getNodeType();
        boolean parentIsFlwor = nt == INwNode.NodeType.FLWOR;

        // An existing for in the parent FLWOR with the same right-hand side text is reused;
        // otherwise a new for expression with a unique name is added to that FLWOR.
        if (parentIsFlwor && allowFlworMutation) {
            FlworNode flworNode = (FlworNode) targetMultiNode.getParent();
            ForLetExpr existingForExpr = EditorUtility.getForExprWithRhs(flworNode, newRhs);
            if (existingForExpr != null) {
                QName existingForVar = existingForExpr.getVariableName();

                cyclingVarRef = new Reference(existingForVar);
            } else {
                String flworVarName = calculateUniqueFlworVarName(srcTreeNode, targetMultiNode, xdbcCtxt, newVariables);
                List<CodeChange> flwrChanges = EditorUtility.addForExprToFlwor(flworNode, flworVarName, newRhs);
                if (flwrChanges != null) {
                    changes.addAll(flwrChanges);
                }

                cyclingVarRef = new Reference(new QName(flworVarName));
            }
        } else if (parentIsFlwor && !allowFlworMutation) {
            FlworNode flworNode = (FlworNode) targetMultiNode.getParent();
            AbstractNwNode returnNode = flworNode.getReturnBodyNode();

            int start = flworNode.getASTWrapperNode().getStart();
            int end = returnNode.getASTWrapperNode().getStart();
            String flworVarName = calculateUniqueFlworVarName(srcTreeNode, targetMultiNode, xdbcCtxt, newVariables);
            String indent = EditorUtility.getLeadingWhiteSpace(flworNode.getASTWrapperNode());
            String source = "for $" + flworVarName + " in " + newRhs + "\n" + indent + "return ";
            CodeChange flwrChange = new CodeChange(start, end, source);

            changes.add(flwrChange);

            cyclingVarRef = new Reference(new QName(flworVarName));
        } else // i.e. non-FLWOR parent
        {
            // Any other parent: the destination expression is wrapped in a new FLWOR.
            String flworVarName = calculateUniqueFlworVarName(srcTreeNode, targetMultiNode, xdbcCtxt, newVariables);
            List<CodeChange> flwrChanges = EditorUtility.wrapInFlwor(targetMultiNode, flworVarName, newRhs);
            if (flwrChanges != null) {
                changes.addAll(flwrChanges);
            }

            cyclingVarRef = new Reference(new QName(flworVarName));
        }

        return cyclingVarRef;
    }

    /**
     * Names a loop variable after the source tree node, or after the destination's QName local
     * part when the source yields no name. The name is made unique against the network and
     * reserved, then added to reserved so later names in the same operation differ.
     */
    private String calculateUniqueFlworVarName(IXQTreeTypeNode srcNode, INwNode dstMultiNode, UserNsXdbcContext xdbcCtxt, Set<QName> reserved) {
        
    	String flworVarName = TypeNodeUtil.getNameForTreeNode(srcNode, true);
        if (flworVarName == null) // this could be in case the source type is the function parameter itself
        {
            flworVarName = dstMultiNode.getTreeType().getQName().getLocalPart();
        }
        flworVarName = ContextUtil.getUniqueVarName(getNetwork().getAstOriginRoot(), xdbcCtxt, flworVarName, reserved);
        
        reserved.add(new QName(flworVarName));
        return flworVarName;
    }

    /**
     * Drops repeated import or declare edits: a change whose new code starts with import or
     * declare is skipped when an equal change is already kept. The first change is always kept,
     * other repeated changes are kept, and order is preserved.
     */
    private List<CodeChange> removeImportDeclDuplicates(List<CodeChange> changes) {
        List<CodeChange> uniqueChanges = new ArrayList<CodeChange>();
        for (int i = 0; i < changes.size(); i++) {
            CodeChange change = changes.get(i);

            if (i != 0) {
                boolean addImortOrDeclaraton = change.getNewCode().startsWith("import") || change.getNewCode().startsWith("declare");
                if (addImortOrDeclaraton && uniqueChanges.contains(change)) {
                    // do nothing - do not add duplicate imports or declares
                } else {
                    uniqueChanges.add(change);
                }
            } else {
                uniqueChanges.add(change);
            }

        }

        return uniqueChanges;
    }

    /**
     * Reverts the given changes on the live model source.
     */
    @Override
    public boolean undoChanges(List<CodeChange> changes) {
        return CodeChange.undo(changes, getSource());
    }

    /**
     * Command around one list of changes, executed against the live model source; m_success
     * records whether execute applied them, and commitChanges reads it afterwards.
     */
    private class UndoableCommand implements IUndoableCommand {

        private List<CodeChange> m_changes = null;
        boolean m_success;

        public UndoableCommand(List<CodeChange> changes) {
            this.m_changes = changes;
        }

        @Override
        public boolean canExecute() {
            return true;
        }

        @Override
        public List<CodeChange> execute() {
            m_success = CodeChange.execute(m_changes, getSource());
            return (m_success ? m_changes : null);
        }

        @Override
        public boolean canUndo() {
            // Undo is offered whenever a change list is held, whether or not execute succeeded.
            return this.m_changes != null;
        }

        @Override
        public void undo() {
            CodeChange.undo(this.m_changes, getSource());
        }
    }

    /**
     * Recursively links children of srcType to destination value children of equal QName,
     * producing text edits. srcRef already points at srcType, and each child's code extends it
     * with the child step. Returns an empty list when either side has no children.
     */
    private List<CodeChange> createInducedLinkImpl(Reference srcRef, IXQTreeTypeNode srcType, INwNode dst, TreePath dstPath, Set<QName> newVariables) {
        List<CodeChange> changes = new ArrayList<CodeChange>();
        ITreeTypeNode dstType = (ITreeTypeNode) dstPath.getLastPathComponent();
        if (!(srcType != null && dstType != null && srcType.getChildCount() > 0 && dstType.getChildCount() > 0)) {
            return changes;
        }

        // if the source has only one shuffle child - we should use it as the source
        if (srcType.getChildCount() == 1 && ((IXQTreeTypeNode) srcType.getChildAt(0)).isShuffle()) {
            srcType = (IXQTreeTypeNode) srcType.getChildAt(0);
        }

        AbstractNwNode dstTargetNode = ((XQFunctionNetwork) m_network).findNodeForTreePath(dstPath);
        GetValueChildrenVisitor vis = new GetValueChildrenVisitor();
        // Value children are collected from the destination node by GetValueChildrenVisitor.
        List<AbstractNwNode> destValueChildren = vis.findValueChildrenOf(dstTargetNode, true, true, true);

        for (AbstractNwNode dstNwChild : destValueChildren) {
            IXQTreeTypeNode dstChildType = dstNwChild.getTreeType();

            // Custom tree types are compared through their target type.
            if (dstChildType instanceof CustomTreeTypeNode) {
                dstChildType = dstChildType.getTargetType();
            }
            
            for (ITreeTypeNode srcChild : srcType.getChildren())
            {
                if (!(srcChild instanceof IXQTreeTypeNode)) {
                    continue; //we do not process intermediate place holder nodes
                }
                IXQTreeTypeNode srcChildType = (IXQTreeTypeNode) srcChild;

                QName srcTypeQName = srcChildType.getQName();
                QName dstTypeQName = dstChildType.getQName();
                // Children pair only by equal QName; unnamed types never match.
                if (srcTypeQName == null || dstTypeQName == null || !dstTypeQName.equals(srcTypeQName)) {
                    continue;
                }
                
                TreePath dstChildPath = TreeNodeUtils.getPathToRoot(dstNwChild.getTreeType());
                TreePath srcChildPath = (new TreePath(srcType)).pathByAddingChild(srcChildType);
                boolean srcIsLeaf = !TypeUtil.isComplex(srcChildType);
                boolean dstIsLeaf = !TypeUtil.isComplex(dstChildType);

                // Leaf to leaf with a single source value: the value is copied into the
                // destination.
                if (srcIsLeaf && dstIsLeaf && !srcChildType.canBeMultiple()) {
                    // When the destination sits in a conditional that still has the error()
                    // condition, the condition is replaced by the source reference, so the
                    // destination is produced only when the source yields a value.
                    if (dstChildType.isQuestion() && (dstNwChild.getParent() instanceof IfThenElseNode)) {
                        IfThenElseNode ifNode = (IfThenElseNode) dstNwChild.getParent();
                        String conditionSrcCode = ifNode.getConditionNode().getASTWrapperNode().getSourceCode();
                        if ("error()".equals(conditionSrcCode)) {
                            String newConditionCode = constructReferringExpr(srcRef, srcType, srcChildPath, dst, false);
                            if (newConditionCode != null && !newConditionCode.isEmpty()) {
                                List<CodeChange> newCondtionChanges = ifNode.setExpression(newConditionCode, null);
                                if (newCondtionChanges != null) {
                                    changes.addAll(newCondtionChanges);
                                }
                            }
                        }
                    }
                    
                    List<CodeChange> paste = setContent(srcRef, srcType, srcChildPath, dst, dstChildPath, false);
                    if (paste != null) {
                        changes.addAll(paste);
                    }
                } else if (srcIsLeaf && dstIsLeaf && srcChildType.canBeMultiple()) {
                    UserNsXdbcContext dstXdbcCtxt = dstNwChild.getContext();
                    XPath additionalXPath = XPath.create(srcType, srcChildPath, dstXdbcCtxt);
                    Reference newSrcRef = srcRef.createRefWithExtendedXPath(additionalXPath);

                    if (dstChildType.canBeMultiple()) {
                        newSrcRef = processMultipleDestNode(dstNwChild, newSrcRef, srcChildType, changes, false, newVariables);
                    }

                    srcChildPath = new TreePath(srcChildType);
                    List<CodeChange> paste = setContent(newSrcRef, srcChildType, srcChildPath, dst, dstChildPath, false);
                    if (paste != null) {
                        changes.addAll(paste);
                    }
                    changes.addAll(dstXdbcCtxt.prepareMissingNsDeclCompareTo(getXQueryModel()));
                } else if (!srcIsLeaf && !dstIsLeaf) {
                    UserNsXdbcContext dstXdbcCtxt = dstNwChild.getContext();
                    
                    if (dstChildType.isQuestion() && (dstNwChild.getParent() instanceof IfThenElseNode)) {
                        IfThenElseNode ifNode = (IfThenElseNode) dstNwChild.getParent();
                        String conditionSrcCode = ifNode.getConditionNode().getASTWrapperNode().getSourceCode();
                        if ("error()".equals(conditionSrcCode)) {
                            String newConditionCode = constructReferringExpr(srcRef, srcType, srcChildPath, dst, false);
                            if (newConditionCode != null && !newConditionCode.isEmpty()) {
                                List<CodeChange> newCondtionChanges = ifNode.setExpression(newConditionCode, null);
                                if (newCondtionChanges != null) {
                                    changes.addAll(newCondtionChanges);
                                }
                            }
                        }
                    }

                    QName contentName = srcChildType.getContentName();

                    if (contentName != null && SchemaTypeUtil.isPrimitiveType(contentName)) {
                        List<CodeChange> paste = setContent(srcRef, srcType, srcChildPath, dst, dstChildPath, false);
                        if (paste != null) {
                            changes.addAll(paste);
                        }
                    }

                    XPath additionalXPath = XPath.create(srcType, srcChildPath, dstXdbcCtxt);
                    Reference newSrcRef = srcRef.createRefWithExtendedXPath(additionalXPath);

                    if (dstChildType.canBeMultiple()) {
                        // Here processMultipleDestNode runs with FLWOR mutation off, so an
                        // enclosing FLWOR's clauses are rewritten rather than extended.
                        newSrcRef = processMultipleDestNode(dstNwChild, newSrcRef, srcChildType, changes, false, newVariables);
                    }
                    
                    changes.addAll(dstXdbcCtxt.prepareMissingNsDeclCompareTo(getXQueryModel()));
                    changes.addAll(createInducedLinkImpl(newSrcRef, srcChildType, dst, dstChildPath, newVariables));
                }
            }
        }

        return changes;
    }

    /**
     * Returns code for srcRef extended by the path from srcType to srcPath, in dst's context,
     * optionally wrapped in fn:data; null when no path can be made.
     */
    private String constructReferringExpr(Reference srcRef, IXQTreeTypeNode srcType, TreePath srcPath, INwNode dst, boolean wrapToFnData) {
        oracle.xml.xquery.xdbc.Context xdbcCtxt = dst.getContext();
        XPath xPath = XPath.create(srcType, srcPath, xdbcCtxt);
        if (xPath == null) {
            return null;
        }
        Reference extSrcRef = srcRef.createRefWithExtendedXPath(xPath);

        UserNsXdbcContext userContext = new UserNsXdbcContext(xdbcCtxt);

        String code = extSrcRef.constructRefCode(userContext);
        if (wrapToFnData) {
            code = EditorUtility.wrapToFnData(code, xdbcCtxt);
        }

        return code;
    }

    /**
     * Sets code as the content of the network node for dstPath and adds missing namespace edits
     * from that node's context; null when there is no code or no such node.
     */
    private List<CodeChange> setContent(Reference srcRef, IXQTreeTypeNode srcType, TreePath srcPath, INwNode dst, TreePath dstPath, boolean wrapToFnData) {
        String code = constructReferringExpr(srcRef, srcType, srcPath, dst, wrapToFnData);
        if (code != null && !code.isEmpty()) {
            INwNode targetNode = ((XQFunctionNetwork) m_network).findNodeForTreePath(dstPath);
            if (targetNode != null) {
                // The type given to the node editor is the last element of srcPath.
                IXQTreeTypeNode type = (IXQTreeTypeNode) srcPath.getLastPathComponent();
                List<CodeChange> codeChanges = new ArrayList<CodeChange>();
                codeChanges.addAll(targetNode.getEditor().setContent(code, type));
                codeChanges.addAll(targetNode.getContext().prepareMissingNsDeclCompareTo(getXQueryModel()));
                return codeChanges;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    private ISourceEditModel<?> getSource() {
        return this.getXQueryModel().getSource();
    }

    /**
     * Root context: the context of the root enclosed expression.
     */
    private oracle.xml.xquery.xdbc.Context getContext() {
        return getRootEnclosedExpr().getContext();
    }

    /**
     * The model is reached through the network's function definition.
     */
    private IXQueryModel getXQueryModel() {

        return getNetwork().getXQFunctionDefinition().getFunction().getModel();
    }

    private XQueryASTWrapperNode getRootEnclosedExpr() {
        XQueryASTWrapperNode root = getNetwork().getAstOriginRoot();
        assert root != null : "Each network model MUST have not null root node.";
        assert root.getType() == 293 : "Root of a function's network model MUST be an Enclosed Expression";
        return root;
    }

    private XQueryASTWrapperNode getRootExpressionList() {
        XQueryASTWrapperNode root = getRootEnclosedExpr();
        assert !root.getChildren().isEmpty() : "There should be Expression List inside of root enclosed expression";
        root = root.getChildren().get(0);
        assert (root.getType() == 296);
        return root;
    }

    /**
     * Skips annotation wrappers by descending through first children while the node's AST is an
     * AnnotatedXQueryAST.
     */
    private XQueryASTWrapperNode getFirstMeaningfulExpr(XQueryASTWrapperNode exprList) {
        assert exprList.getType() == 296;

        XQueryASTWrapperNode firstChild = exprList.getChildren().get(0);
        while (firstChild != null && firstChild.getToAST() instanceof AnnotatedXQueryAST) {
            firstChild = firstChild.getChildren().get(0);
        }

        return firstChild;
    }

    /**
     * Scans backwards from start to the nearest newline and returns the offset just after it.
     * Example: start 10 with a newline at 7 reads offsets 9, 8 and 7, stops with i at 4, and
     * returns 10 - 4 + 2 = 8. On any exception the log gets the stack trace and start is returned
     * unchanged.
     */
    private int getBeginningOfLineOffset(int start) {
        try {
            int i = 1;
            String text = "";
            while (!text.equals("\n")) {
                text = getSource().getText(start - i, 1);
                i++;
            }
            return start - i + 2;

        } catch (Exception e) {
            LogUtil.logStackTrace(XQNetworkEditor.class.getName(), e);
        }
        return start;

    }

    /**
     * True when some non-placeholder child is an element; attributes and other kinds do not count.
     * Every child is cast to IXQTreeTypeNode.
     */
    public static boolean hasAtLeastOneRealChild(IXQTreeTypeNode type) {
        List<ITreeTypeNode> children = type.getChildren();
        int n = children.size();

        for (int i = 0; i < n; i++) {
            IXQTreeTypeNode child = (IXQTreeTypeNode) children.get(i);
            if (child instanceof IPlaceHolderTreeTypeNode) {
                continue; // advance to next child. no real children there
            }

            if (child.isElement()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for a tree root whose text is the empty-type string or none and which has a target
     * type.
     */
    private boolean isEmptyChildOrSelfInsertion(IXQTreeTypeNode insertionStartNode) // check if dst tree root has no child
    {
        if (!insertionStartNode.isTreeRoot()) {
            return false;
        }

        String EMPTY_STRING = TreeNodeUtils.EmptytypeString;
        if (EMPTY_STRING.equals(insertionStartNode.toString()) || insertionStartNode.toString().equals("none")) {
            if (insertionStartNode.getTargetType() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for a placeholder destination when the model's extension facility is present and
     * its editor capabilities allow inserting missing schema elements.
     */
    private boolean isAutoInsertRequired(Object destTreeNode) {
        if (destTreeNode instanceof IPlaceHolderTreeTypeNode) {
            IXQueryFunctionDefinition funcDef = (IXQueryFunctionDefinition) m_network.getExpression();
            IXQueryExtensionFacility facility = funcDef.getFunction().getModel().getExtensionFacility();
            if (facility != null && facility.getXQueryEditorCapabilities().shouldAutoInsertMissingSchemaElements()) {
                return true;
            }
        }
        return false;
    }
}
