/*
 * Represents an XQuery computed element constructor as a node of the mapper network, either
 * created new from a tree type or rebuilt by walking the constructor's syntax tree. The parsing
 * constructor sets the element QName when the name is literal, otherwise it attaches a name
 * expression list child, and it attaches a value expression list child; each such child is also
 * added to the caller's shared nodes list. getTreeType lazily builds an element type from the
 * QName (or a localized placeholder) plus the types of the visible children, and caches it. Edits
 * and context-menu actions all go through one lazily created CompElementConstructorEditor, and the
 * CodeChanges it returns are committed through the INetworkEditor that each action looks up from
 * its own values.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.xml.namespace.QName;

import oracle.ide.Context;
import oracle.xml.chooser.XmlChooser;
import oracle.xml.chooser.XmlChooserElement;
import oracle.xml.chooser.XmlChooserManager;
import oracle.xml.chooser.XmlChooserTarget;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.namespace.IXqNamespaceContext;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.mapper.network.impl.GetVisibleChildrenVisitor;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.CompElementConstructorEditor;
import oracle.xquery.mapper.core.mapper.type.ICustomTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.TreeTypeFactory;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.util.Reference;
import oracle.xquery.mapper.core.ui.XQueryMapperContext;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;
import oracle.xquery.mapper.core.ui.common.mapper.views.FcMapperTreeViewState;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperViewState;

/**
 * Network node for a computed element constructor that can also supply its expression text, be
 * renamed in place and offer context-menu actions.
 */
public class CompElementConstructorNode
    extends AbstractNwNode implements IExpressionSnippetProvider, IDirectEditProvider, IActionsProvider {

    /**
     * Literal element name, or null when the name is computed by an expression; in that case
     * toString and getTreeType use localized placeholder text instead.
     */
    private QName mElemQName;
    // The next two nodes represent the children xquery expressions of the
    // computed element constructor. The name expression list is used only in the absence of mElemQName
    private ExpressionListNode mNameExprListNode, mValueExprListNode;
    
    /**
     * this constructor is called if a new node is to be added.
     * It doesn't add children to this network node. 
     * The new network node can be wired but the actual xquery expressions needs to be entered by hand.
     * @param treeType
     */
    public CompElementConstructorNode(IXQTreeTypeNode treeType) {
        // Builds a node with no syntax tree behind it, so the parsed-name and list fields stay
        // unset apart from mElemQName.
        super(NodeType.COMP_ELEM_CONSTRUCTOR);
        this.m_treeType = treeType;
        this.m_treeType.setTargetType(this.m_treeType);
        this.mMutationStatus = MutationStatus.ADDED;
        // Only element tree types are expected; with assertions off, a non-element type is not
        // rejected and its QName is still taken.
        assert treeType.isElement();
        this.mElemQName = treeType.getQName();
    }
    
    /**
     * This constructor creates the network node from the given wrapper node and adds children 
     * on this network node 
     * @param nodes
     * @param node
     * @param parent
     * @param branchKind
     */
    CompElementConstructorNode(final List<INwNode> nodes, XQueryASTWrapperNode node, final AbstractNwNode parent, 
            final Reference.BranchKind branchKind) {
        super(node, parent, NodeType.COMP_ELEM_CONSTRUCTOR);
        // element name can be a string literal (eg. <pre>element Name{}</pre>), or an enclosed
        // expression (eg. element {'Name'}{}, element {concat('a','b')}{}
        // the 'expression construct' can be a wrapped qname or an expression list node 
        
        // This visitor visits the XQueryASTWrapperNodes corresponding to the following:
        // ---- 145 QNAME; gives the literal element name
        // ---- 268; descended into
        // ---- 296; used in creating a ExpressionListNode with name expression list node  
        // ---- 267; its first child is used in creating
        //                                            a ExpressionListNode with content expression list node
        final ASTUtil.AstWrapperProcessor processor = new ASTUtil.AstWrapperProcessor() {            
            // Returning true descends into the item's children and false skips them, so only type
            // 268 items are entered; every other item is handled or ignored at its own level.
            @Override
            public boolean preProcess(XQueryASTWrapperNode item, int depth) {
                // visit only to depth where value expression list appears
                if(depth > 2)
                    return false;
                 
                switch (item.getType()) {
                    case 268:
                        return true;
                    case 145:
                        // The name token is resolved as an element-kind QName against this node's
                        // namespace context.
                        CompElementConstructorNode.this.mElemQName = QNameUtil
                            .qnameFromToken(item.getToken(), CompElementConstructorNode.this.getContext(),
                                IXqNamespaceContext.QNameKind.ELEM);
                        return false;
                    case 267:
                        // Only the first child of a type 267 item becomes the value list; any
                        // further children are not turned into network nodes here.
                        XQueryASTWrapperNode valueExprListAstNode = item.getChildren().get(0);
                        AbstractNwNode bodyExprListNode = NodeFactory.createNode(nodes, valueExprListAstNode,
                            CompElementConstructorNode.this, branchKind);
                        // The cast relies on NodeFactory returning an ExpressionListNode for this
                        // child; with assertions off, any other node type fails here with
                        // ClassCastException.
                        assert(bodyExprListNode instanceof ExpressionListNode);
                        CompElementConstructorNode.this.mValueExprListNode = (ExpressionListNode)bodyExprListNode;
                        CompElementConstructorNode.this.addChild(mValueExprListNode);
                        // The list node is both attached as a child of this node and appended to
                        // the caller's flat node list.
                        nodes.add(mValueExprListNode);
                        return false;
                    case 296:
                        // A type 296 item becomes the name list only if no literal name was found
                        // and no name list exists yet, so the first match wins; otherwise control
                        // falls through to default and the item is skipped.
                        if(CompElementConstructorNode.this.mElemQName == null && CompElementConstructorNode.this.mNameExprListNode ==
                            null) {
                            AbstractNwNode nameExprListNode = NodeFactory.createNode(nodes, item, 
                                CompElementConstructorNode.this, branchKind);
                            assert(nameExprListNode instanceof ExpressionListNode);
                            CompElementConstructorNode.this.mNameExprListNode = (ExpressionListNode)nameExprListNode;
                            CompElementConstructorNode.this.addChild(mNameExprListNode);
                            nodes.add(mNameExprListNode);
                            return false;
                        }
                    default:
                        break;
                }
                return false;
            }
        };
        // The walk runs inside the constructor, so mElemQName and both list fields are final by
        // the time the constructor returns.
        processor.processAst(node);
    }
    
    
    /**
     * Builds the element type on first call and caches it in m_treeType; a node made from a tree
     * type returns that type unchanged.
     */
    @Override
    public IXQTreeTypeNode getTreeType() {
        if(m_treeType == null) {
            IXQTreeTypeNode node = null;
            // The content type comes from the compiled expression's return type; without an
            // expression, the element type is built with a null content type.
            if(m_node.getExpression() != null) {
                node = TreeTypeFactory.createXQTypeNode
                    (m_node.getExpression().returnType(true));
            }
            // Example: for element {concat('a','b')}{} there is no literal QName, so the type is
            // named with the localized computed.name text.
            QName name = mElemQName != null ? mElemQName : new QName(I18NXQueryUtils.getResource("computed.name"));
            ICustomTreeTypeNode e =  TreeTypeFactory.createCustomTreeTypeNodeForElement(name, node);

            GetVisibleChildrenVisitor gcv = new GetVisibleChildrenVisitor();
            // Each visible child's own tree type, which it may build lazily in the same way, is
            // added as a child of the element type in the order returned.
            List<AbstractNwNode> children = gcv.findVisibleChildrenOf(this, true);
            // add the tree types of the visible children.
            for (AbstractNwNode child: children) {
                ITreeTypeNode childTreeNode = child.getTreeType();
                e.addChild(childTreeNode);
            }
            m_treeType = e;
        }
        return m_treeType;
    }
    
    public QName getName() { return mElemQName; }
    public ExpressionListNode getNameExpressionListNode() { return mNameExprListNode; }
    public ExpressionListNode getValueExpressionListNode() { return mValueExprListNode; }

    /**
     * Created on first use and cached in m_nodeEditor; every edit, action and check in this class
     * reaches the editor through this accessor.
     */
    public CompElementConstructorEditor getEditor() {
        if(m_nodeEditor == null) {
            m_nodeEditor = new CompElementConstructorEditor(this);
        }
        return (CompElementConstructorEditor)m_nodeEditor;
    }
    
    /**
     * Returns text only for element types that cannot have children; for any other type it returns
     * null, which differs from the empty string returned for a simple element with no content.
     */
    public String getExpression() {
        // must be simple type element.
        ITreeTypeNode type = getTreeType();
        // Calling getTreeType here may build and cache the type as a side effect.
        if(type != null && !type.getAllowsChildren()) {
            List<?> children = getChildren();
            if(children != null && children.size() > 0) {
                // The source texts of the network children are joined in child order with no
                // separator; for example, children with sources $a and 'x' give $a'x'.
                StringBuilder sb = new StringBuilder();
                for (Object object: children) {
                    AbstractNwNode node = (AbstractNwNode)object;
                    // skip the attribute list
                    if (node.getNodeType() == NodeType.ATTRIBUTE_LIST)
                        continue;
                    sb.append(node.getASTWrapperNode().getSourceCode());
                }
                return sb.toString();
            } 
            // Without network children, the first AST child of type 287 supplies the text, read
            // from its converted AST rather than from its source text.
            if (m_node.getChildren() != null) {
                for (final XQueryASTWrapperNode child: m_node.getChildren()) {
                    if (child.getType() == 287) {
                        return child.getToAST().getXQuery();
                    }
                }
            }
            return "";
        }
        return null;
    }

    @Override
    public List<CodeChange> setExpression(String expression, final Map<INamespaceDecl, CodeChange> nsDeclsToAdd) {
        // Only delegates; the CodeChanges are returned to the caller and nothing is applied here.
        return getEditor().setExpression(expression, nsDeclsToAdd);
    }
    
    /**
     * The element-only actions are offered only when the tree type is an element; RemoveAction is
     * always added last, so a non-element type yields a one-item list.
     */
    public List<AbstractAction> getActions(ICommandProcessor cmdStack) {
        ArrayList<AbstractAction> actions = new ArrayList<AbstractAction>();
        
        if(getTreeType().isElement()) {
            AbstractAction action =  new AddChildElement(cmdStack);
            actions.add(action);
            
            action =  new AddComplexChildElement(cmdStack);
            actions.add(action);
            
            action =  new AddAttribute(cmdStack);
            actions.add(action);
    
            action = new AbstractNwNode.InsertIfThenElse(cmdStack);
            actions.add(action);
    
            action = new AbstractNwNode.CloneAction(cmdStack);
            actions.add(action);
            
            action = new MarkAsZone(cmdStack);
            actions.add(action);
            
            action = new RemoveZone(cmdStack);
            actions.add(action);            
        }

        AbstractAction action = new AbstractNwNode.RemoveAction(cmdStack);
        actions.add(action);
        
        return actions;
    }
    
    public boolean canDirectEdit() {
        return true;
    }
    
    public List<CodeChange> doDirectEdit(String editContent) {
        // An in-place edit renames the element through the editor, passing true through to
        // doRename.
        return getEditor().doRename(editContent, true);
    }
    
    @Override
    public String toString() {
        // element <name>
        if(mElemQName == null)
            return I18NXQueryUtils.getResource("element.with.computed.name");
        else
            return I18NXQueryUtils.getFormattedResource("element.name", super.toString(),
                mElemQName.getLocalPart());
    }

    /**
     * Adds a child element with the fixed placeholder name NewChildElement and commits that single
     * change.
     */
    private class AddChildElement extends CommandProcessableAction {
        private static final long serialVersionUID = 0L;
        
        AddChildElement(ICommandProcessor cmdStack) {
            super(cmdStack, I18NXQueryUtils.getResource("add.child"));
        }
        
        public void actionPerformed(ActionEvent event) {
            CodeChange c = getEditor().addChildElement("NewChildElement");
            // A null change means the editor produced no edit, so nothing is committed and no
            // expansion is requested.
            if(c != null) {
                List<CodeChange> changes = new ArrayList<CodeChange>(1);
                changes.add(c);
    
                INetworkEditor editor = getValue(INetworkEditor.class);
                editor.commitChanges(m_cmdProc, changes);
                IMapperGraphicalView graphicalView = getValue(IMapperGraphicalView.class);
                // After the commit, this node's path is recorded for expansion in the target tree
                // view.
                askForExpansion(graphicalView);
            }
        }
    }

    /**
     * Lets the user pick a schema or WSDL element or type in an XML chooser dialog, then adds a
     * child element built from that choice.
     */
    private class AddComplexChildElement extends CommandProcessableAction {
        private static final long serialVersionUID = 0L;
        
        AddComplexChildElement(ICommandProcessor cmdStack) {
            super(cmdStack, I18NXQueryUtils.getResource("add.complex.child"));
        }
        
        public void actionPerformed(ActionEvent event) {
            // The window stored under the SHELL key is used only to find the dialog's parent
            // frame.
            Window window = (Window)getValue("SHELL"); 

            INetworkEditor editor = getValue(INetworkEditor.class);
            IXQueryModel xqModel = getValue(IXQueryModel.class);
            IMapperGraphicalView graphicalView = getValue(IMapperGraphicalView.class);
            XQueryMapperContext xqMapperCtxt = graphicalView.getMapperContext();
            Context ideContext= xqMapperCtxt.getIdeContext();
            // Without an IDE context no chooser can be created, so the action returns without any
            // message.
            if (ideContext==null){
                return ;
            }
            XmlChooser myXmlChooser = XmlChooserManager.getManager().createXmlChooser(ideContext, 
                CommonUtils.getParentFrame(window), new XmlChooserTarget[] {XmlChooserTarget.SCHEMA_ELEMENT, XmlChooserTarget.SCHEMA_COMPLEX_TYPE, 
                                                                 XmlChooserTarget.WSDL_SCHEMA_ELEMENT,
                                                                 XmlChooserTarget.WSDL_SCHEMA_COMPLEX_TYPE, XmlChooserTarget.WSDL_SCHEMA_SIMPLE_TYPE });
            // If the manager returns no chooser, the action only logs at FINE level and returns.
            if ( myXmlChooser == null ) {
                    Logger.getLogger(CompElementConstructorNode.class.getName()).fine("chooser isn't found");
                    return;
                }
            XmlChooserElement result = myXmlChooser.openDialog();
            if(result != null) {
                // A null dialog result leaves the query unchanged.
                List<CodeChange>  change = getEditor().addComplexChildElement(xqMapperCtxt, xqModel, result );
                // The editor may return several changes; they are all committed in one
                // commitChanges call, and an empty list is treated the same as null.
                if(change != null && !change.isEmpty()) {
                    List<CodeChange> changes = new ArrayList<CodeChange>(1);
                    changes.addAll(change);
        
                    editor.commitChanges(m_cmdProc, changes);
                    askForExpansion(graphicalView);
                }
            }
        }
    }
    
    /**
     * Same flow as AddChildElement, except the editor adds an attribute with the placeholder name
     * newAttribute.
     */
    private class AddAttribute extends CommandProcessableAction {
        private static final long serialVersionUID = 0L;
        
        AddAttribute(ICommandProcessor cmdStack) {
            super(cmdStack, I18NXQueryUtils.getResource("add.attribute"));
        }
        
        public void actionPerformed(ActionEvent event) {
            CodeChange c = getEditor().addAttribute("newAttribute");
            if(c != null) {
                List<CodeChange> changes = new ArrayList<CodeChange>(1);
                changes.add(c);
    
                INetworkEditor editor = getValue(INetworkEditor.class);
                editor.commitChanges(m_cmdProc, changes);
                IMapperGraphicalView graphicalView = getValue(IMapperGraphicalView.class);
                askForExpansion(graphicalView);
            }
        }
    }

    /**
     * Marks this element as a zone through the editor.
     */
    private class MarkAsZone extends CommandProcessableAction {
        private static final long serialVersionUID = 0L;

        MarkAsZone(ICommandProcessor cs) {
            super(cs, I18NXQueryUtils.getResource("mark.zone"));
        }

        @Override
        public boolean isEnabled() {
            // Disabled for a node without a parent and when the parent is an enclosed expression,
            // FLWOR, if-then-else or expression list.
            return super.isEnabled() 
                && getParent() != null
                && getParent().getNodeType() != NodeType.ENCL_EXPRESSION
                && getParent().getNodeType() != NodeType.FLWOR 
                && getParent().getNodeType() != NodeType.IF_THEN_ELSE 
                && getParent().getNodeType() != NodeType.EXPR_LIST;
        }

        /**
         * Unlike the add actions, no expansion is requested after this commit.
         */
        public void actionPerformed(ActionEvent event) {
            CodeChange c = getEditor().markAsZone();
            if(c != null) {
                List<CodeChange> changes = new ArrayList<CodeChange>(1);
                changes.add(c);
    
                INetworkEditor editor = getValue(INetworkEditor.class);
                editor.commitChanges(m_cmdProc, changes);
            }
        }
    }
    
    /**
     * A zone can be removed only when the node is not at the return-type root, its parent is an
     * enclosed expression or FLWOR, and the editor can produce the removal changes.
     */
    private boolean canRemoveZone() {
        XQueryASTWrapperNode parent = m_node.getParent();
        if( parent != null && 
            parent.getParent() != null &&
            parent.getParent().getType() != 286) {
        }
        // A path with no parent path marks the node as the root of the return type.
        boolean isReturnTypeRootNode = (getPath() != null) && (getPath().getParentPath() == null);
        // The editor's removeZone is evaluated last, so it only runs when the cheaper parent
        // checks pass; it runs on every enablement check.
        return !isReturnTypeRootNode && getParent()!= null && 
            ((getParent().getNodeType() == NodeType.ENCL_EXPRESSION) || (getParent().getNodeType() == NodeType.FLWOR)) && 
            getEditor().removeZone() != null;
    }
    
    /**
     * Enabled only when canRemoveZone holds; on action it asks the editor for the removal changes
     * again and commits them when they are not null.
     */
    private class RemoveZone extends CommandProcessableAction {
        private static final long serialVersionUID = 0L;

        RemoveZone(ICommandProcessor cs) {
            super(cs, I18NXQueryUtils.getResource("remove.zone"));
        }

        @Override
        public boolean isEnabled() {
            return super.isEnabled() && canRemoveZone();
        }

        public void actionPerformed(ActionEvent event) {
            List<CodeChange> c = getEditor().removeZone();
            if(c != null) {
                INetworkEditor editor = getValue(INetworkEditor.class);
                editor.commitChanges(m_cmdProc, c);
            }
        }
    }

    /**
     * Only records this node's target-tree path under the transient key pseudo.expanded.paths in
     * the view state; it does not expand the tree itself.
     */
    private void askForExpansion(IMapperGraphicalView graphicalView) {
        IMapperViewState mapperViewState = graphicalView.getTargetTreeView().getViewState();
        String pathToMarkExpanded = FcMapperTreeViewState.
            convertPathToString(graphicalView.getTargetTreeView().getTree(), getPath(), false);
        mapperViewState.addTransientState("pseudo.expanded.paths", pathToMarkExpanded);
    }

    /**
     * Double dispatch: the visitor's overload for this node type handles it.
     */
    public void accept(NetworkVisitor nwVisitor) {
        nwVisitor.visit(this);        
    }
}
