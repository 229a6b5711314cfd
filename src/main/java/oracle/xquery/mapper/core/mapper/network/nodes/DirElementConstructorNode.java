/*
 * Models a direct XML element constructor in the mapper network. A node is built either from an
 * element tree type, for a newly added element, or from a parsed AST node whose children become an
 * attribute-list child and content children. The element name is held on its own, and the
 * attribute-list child is tracked in a field that insertChild and replaceChild keep in step, with
 * rollback actions that restore it. The tree type is computed lazily from the expression's return
 * type plus the visible children's types. Renaming, snippet editing and every context-menu action
 * delegate code generation to one lazily created DirElementConstructorEditor, and the actions
 * commit the resulting CodeChange lists through the INetworkEditor stored in the action's values.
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
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.mapper.network.impl.GetVisibleChildrenVisitor;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.DirElementConstructorEditor;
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

public class DirElementConstructorNode extends AbstractNwNode implements
    IExpressionSnippetProvider, IDirectEditProvider, IActionsProvider {

  /**
   * Element name, either taken from the given tree type or resolved from the first AST child's
   * token in the element namespace context; getName and toString report it.
   */
  private QName mElemQName;

  /**
   * The attribute-list child, or null when the element has none; the parsing constructor sets it
   * only when the type-282 child has children of its own.
   */
  private AttributeListNode mAttributeList;
  
  /**
   * Builds a node for a newly added element: it is marked ADDED, its tree type becomes its own
   * target type, and the assert requires an element type when assertions are enabled.
   */
  public DirElementConstructorNode(IXQTreeTypeNode treeType) {
    super(NodeType.DIR_ELEM_CONSTRUCTOR);
    m_treeType = treeType;
    m_treeType.setTargetType(m_treeType);
    
    mMutationStatus = MutationStatus.ADDED;
    assert treeType.isElement();
    
    mElemQName = treeType.getQName();
  }
  
  /**
   * Parses the constructor's AST children in order: the name first, then an optional type-282
   * child, then content children of type 287. Every child node created is both attached here and
   * appended to the shared nodes list.
   */
  DirElementConstructorNode(List<INwNode> nodes, XQueryASTWrapperNode node, 
      AbstractNwNode parent, Reference.BranchKind branchKind) {
    super(node, parent, NodeType.DIR_ELEM_CONSTRUCTOR);

    // childIndex walks the AST children and is checked against childrenCount before each read, so
    // a constructor holding only a name yields no child nodes.
    int childIndex = 0;
    int childrenCount = node.getChildren().size();
    XQueryASTWrapperNode qnameNode =
      node.getChildren().get(childIndex++);
    mElemQName = QNameUtil.qnameFromToken(qnameNode.getToken(),
        node.getContext(), IXqNamespaceContext.QNameKind.ELEM);
    
    if (childIndex < childrenCount) { 
      XQueryASTWrapperNode child = 
        node.getChildren().get(childIndex++);
      if (child != null && child.getType() == 282) {
        // An empty type-282 child creates no node and leaves mAttributeList null, but it is still
        // consumed so that the next child is read.
        if (child.getChildren() != null && !child.getChildren().isEmpty()) {
          AbstractNwNode childNode = NodeFactory.createNode(nodes, 
              child, this, branchKind);
          mAttributeList = (AttributeListNode)childNode;
          addChild(childNode);
          nodes.add(childNode);
        }
        child = childIndex < childrenCount ? 
          node.getChildren().get(childIndex++) : null;
      }
      if (child != null) {
        if (child.getType() == 287) {
          // Once the first content child has type 287, every remaining AST child is scanned
          // without its own type being checked; only grandchildren of type 286 or 293 become child
          // nodes, in source order. If the first content child has another type, no content nodes
          // are created.
          while (child != null) {      
            for (XQueryASTWrapperNode gchild : child.getChildren()) {
              if (gchild.getType() == 286 ||
                  gchild.getType() == 293) {
                AbstractNwNode gchildNode = NodeFactory.createNode(nodes, 
                    gchild, this, branchKind);
                addChild(gchildNode);
                nodes.add(gchildNode);
              }
            }
            child = childIndex < childrenCount ? 
              node.getChildren().get(childIndex++) : null;
          }
        }
      }
    }
  }
  
  @Override
  public IXQTreeTypeNode getTreeType() {
    // Computed on the first call and cached afterwards. The custom element type wraps the
    // expression's return type, or null when there is no expression, and adopts the visible
    // children's tree types, which computes those recursively.
    if (m_treeType == null) {
      IXQTreeTypeNode node = null;
      
      if (m_node.getExpression() != null) {
        node = 
          TreeTypeFactory.createXQTypeNode(m_node.getExpression().returnType(true));
      }
      ICustomTreeTypeNode treeType = 
        TreeTypeFactory.createCustomTreeTypeNodeForElement(mElemQName,
                                                           node);
  
      /*
       * get the nodes that we should become the ancestor of in the xqtree 
       */
      GetVisibleChildrenVisitor gcv = new GetVisibleChildrenVisitor();
      List<AbstractNwNode> children = gcv.findVisibleChildrenOf(this, true);
      for (AbstractNwNode child : children) {
        ITreeTypeNode childTreeNode = child.getTreeType();
        treeType.addChild(childTreeNode);
      }
      m_treeType = treeType;
    }
    return m_treeType;
  }

  public QName getName() {
    return mElemQName;
  }
  
  public AttributeListNode getAttributeList() {
    return mAttributeList;
  }
  
  /**
   * After the base insertion, an inserted AttributeListNode becomes the tracked list, and the
   * recorded rollback resets the field to null.
   */
  @Override
  public void insertChild(AbstractNwNode child, int position, 
      List<RollbackAction> rollbackActions) {
    super.insertChild(child, position, rollbackActions);
    if (child instanceof AttributeListNode) {
      mAttributeList = (AttributeListNode)child;
      if (rollbackActions != null) {
        RollbackAction newRbAction = new RollbackAction() {
          public void run() {
            mAttributeList = null;
          }
        };
        rollbackActions.add(newRbAction);
      }
    }
  }
  
  /**
   * Replacing the tracked list points the field at the new child, which must then be an
   * AttributeListNode for the cast to succeed; rollback restores the old child. Replacing any
   * other child leaves the field unchanged.
   */
  @Override
  public void replaceChild(final AbstractNwNode oldChild, 
      final AbstractNwNode newChild, List<RollbackAction> rollbackActions) {
    super.replaceChild(oldChild, newChild, rollbackActions);
    if (oldChild == mAttributeList) {
      mAttributeList = (AttributeListNode)newChild;
      if (rollbackActions != null) {
        RollbackAction newRbAction = new RollbackAction() {
          public void run() {
            mAttributeList = (AttributeListNode)oldChild;
          }
        };
        rollbackActions.add(newRbAction);
      }
    }
  }
  
  @Override
  public DirElementConstructorEditor getEditor() {
    // Created once and reused; the cast assumes the inherited editor field was only ever set here.
    if (m_nodeEditor == null) {
      m_nodeEditor = new DirElementConstructorEditor(this);
    }
    return (DirElementConstructorEditor)m_nodeEditor;
  }
  
  /**
   * Yields snippet text only when the tree type does not allow children. With network children, it
   * concatenates the source of each child except the attribute list, so an attribute list plus a
   * child whose source is "abc" gives "abc". With none, it returns the XQuery of the first
   * type-287 AST child, or "" if there is none. Otherwise it returns null.
   */
  public String getExpression() {
    ITreeTypeNode type = getTreeType();
    if (type != null && !type.getAllowsChildren()) {
      List<?> children = getChildren();
      if (children != null && children.size() > 0) {
        StringBuilder sb = new StringBuilder();
        for (Object child : children) {
          AbstractNwNode node = (AbstractNwNode)child;
          if (node.getNodeType() != INwNode.NodeType.ATTRIBUTE_LIST) {
            sb.append(node.getASTWrapperNode().getSourceCode()); 
          }
        }
        return sb.toString();
      }
      else if (m_node.getChildren() != null) {
        for (XQueryASTWrapperNode child : m_node.getChildren()) {
          if (child.getType() == 287){
            return child.getToAST().getXQuery();
          }
        }
      }
      return "";
    }

    return null;
  }
  
  public List<CodeChange>setExpression(String expression, 
      Map<INamespaceDecl, CodeChange>nsDeclsToAdd) {
    return getEditor().setExpression(expression, nsDeclsToAdd);
  }

  /**
   * Element types get seven actions in a fixed menu order. Remove is always appended last, so a
   * non-element type offers only Remove. Calling getTreeType here may compute and cache the type.
   */
  @Override
  public List<AbstractAction> getActions(ICommandProcessor cmdStack) {
    ArrayList<AbstractAction> actions = new ArrayList<AbstractAction>();
    if (getTreeType().isElement()) {
      AbstractAction action = new AddChildElement(cmdStack);
      actions.add(action);
      action = new AddComplexChildElement(cmdStack);
      actions.add(action);
      action = new AddAttribute(cmdStack);
      actions.add(action);
      action = new InsertIfThenElse(cmdStack);
      actions.add(action);
      action = new CloneAction(cmdStack);
      actions.add(action);
      action = new MarkAsZone(cmdStack);
      actions.add(action);
      action = new RemoveZone(cmdStack);
      actions.add(action);
    }
    AbstractAction action = new RemoveAction(cmdStack);
    actions.add(action);    
    return actions;
  }

  @Override
  public boolean canDirectEdit() {
    return true;
  }
  
  /**
   * Direct editing renames the element through the editor rather than replacing its source.
   */
  public List<CodeChange> doDirectEdit(String editContent) {
    return getEditor().doRename(editContent, true);
  }
  
  @Override
  public String toString() {
    return super.toString() + " Element Name: " + 
      QNameUtil.qNameToString(mElemQName, getContext());
  }
  
  /**
   * Adds a child with a fixed placeholder name. Any change is committed as a one-element list
   * through the command processor, and then this node's path is marked expanded so that the new
   * child is visible.
   */
  private class AddChildElement extends CommandProcessableAction {
    private static final long serialVersionUID = 0L;

    AddChildElement(ICommandProcessor cmdStack) {
      super(cmdStack, 
            I18NXQueryUtils.getResource("add.child")); //NOTRANS
    }
    
    /**
     * Invoked when the user chooses the "Add Child Element Action"
     * from the context menu
     *
     * @param event The ActionEvent
     */
    public void actionPerformed(ActionEvent event) {
      CodeChange c = getEditor().addChildElement("NewChildElement");
      if (c != null) {
        List<CodeChange> changes = new ArrayList<CodeChange>(1);
        changes.add(c);
        INetworkEditor editor = getValue(INetworkEditor.class);
        editor.commitChanges(m_cmdProc, changes);
        IMapperGraphicalView graphicalView = 
          getValue(IMapperGraphicalView.class);
        askForExpansion(graphicalView);
      }
    }
  }

  private class AddComplexChildElement extends CommandProcessableAction {
    private static final long serialVersionUID = 0L;
    
    AddComplexChildElement(ICommandProcessor cmdStack) {
      super(cmdStack, 
            I18NXQueryUtils.getResource("add.complex.child")); //NOTRANS
    }

    /**
     * Invoked when the user chooses "Insert Complex Element Action" of the 
     * pop-up menu.
     * The code opens the Element Chooser to allow the user to choose the 
     * element to be inserted.
     *
     * @param event The ActionEvent
     */
    public void actionPerformed(ActionEvent event) {
      // The shell window, network editor, model and graphical view all come from the action's
      // values, so whatever invokes the action must have stored them.
      Window window = (Window)getValue("SHELL");
      INetworkEditor editor = getValue(INetworkEditor.class);
      IXQueryModel xqModel = getValue(IXQueryModel.class);
      IMapperGraphicalView graphicalView = 
        getValue(IMapperGraphicalView.class);
      XQueryMapperContext xqMapperCtxt = graphicalView.getMapperContext();
      Context ideContext = xqMapperCtxt.getIdeContext();
      // Without an IDE context no chooser can be created, so the action does nothing.
      if (ideContext == null) {
        return;
      }
      

      XmlChooser myXmlChooser = 
        XmlChooserManager.getManager().createXmlChooser(ideContext,
          CommonUtils.getParentFrame(window), 
          new XmlChooserTarget[] {
                                 XmlChooserTarget.SCHEMA_ELEMENT,
                                 XmlChooserTarget.SCHEMA_COMPLEX_TYPE,
                                 XmlChooserTarget.WSDL_SCHEMA_ELEMENT,
                                 XmlChooserTarget.WSDL_SCHEMA_COMPLEX_TYPE,
                                 XmlChooserTarget.WSDL_SCHEMA_SIMPLE_TYPE });
      if (myXmlChooser == null) {
        Logger.getLogger(DirElementConstructorNode.class.getName()).fine(
                "chooser isn't found");
        return;
      }
      XmlChooserElement result = myXmlChooser.openDialog();
      if (result != null) {
        List<CodeChange> change = 
          getEditor().addComplexChildElement(xqMapperCtxt, xqModel, result);
        // A null or empty change list leads to no commit and no expansion request.
        if ((change != null) && (!change.isEmpty())) {
          List<CodeChange> changes = new ArrayList<CodeChange>(1);
          changes.addAll(change);
          editor.commitChanges(m_cmdProc, changes);
          askForExpansion(graphicalView);
        }
      }
    }
  }
  
  private class AddAttribute extends CommandProcessableAction {
    private static final long serialVersionUID = 0L;
    
    AddAttribute(ICommandProcessor cmdStack) {
      super(cmdStack, 
            I18NXQueryUtils.getResource("add.attribute")); //NOTRANS
    }

    public void actionPerformed(ActionEvent event) {
      // Uses the placeholder attribute name "newAttribute" and follows the same commit-then-expand
      // sequence as AddChildElement.
      CodeChange c = getEditor().addAttribute("newAttribute");
      if (c != null) {
        List<CodeChange> changes = new ArrayList<CodeChange>(1);
        changes.add(c);
        INetworkEditor editor = getValue(INetworkEditor.class);
        editor.commitChanges(m_cmdProc, changes);
        IMapperGraphicalView graphicalView = 
          getValue(IMapperGraphicalView.class);
        askForExpansion(graphicalView);
      }
    }
  }
  
  private class MarkAsZone extends CommandProcessableAction {
    private static final long serialVersionUID = 0L;
    
    MarkAsZone(ICommandProcessor cs) {
      super(cs, 
            I18NXQueryUtils.getResource("mark.zone"));
    }
    
    /**
     * Enabled only for a node with a parent whose type is not an enclosed expression, FLWOR,
     * if-then-else or expression list; a parentless constructor cannot be marked.
     */
    public boolean isEnabled() {
      return super.isEnabled() 
             && getParent() != null
             && getParent().getNodeType() != 
               INwNode.NodeType.ENCL_EXPRESSION
             && getParent().getNodeType() != 
               INwNode.NodeType.FLWOR
             && getParent().getNodeType() != 
               INwNode.NodeType.IF_THEN_ELSE
             && getParent().getNodeType() != 
               INwNode.NodeType.EXPR_LIST
      ; 
    }

    public void actionPerformed(ActionEvent event) {
      DirElementConstructorEditor ed = getEditor();
      // Unlike the add actions, no expansion is requested after marking.
      CodeChange c = ed.markAsZone();
      if (c != null) {
        List<CodeChange> changes = new ArrayList<CodeChange>(1);
        changes.add(c);
        INetworkEditor editor = getValue(INetworkEditor.class);
        editor.commitChanges(m_cmdProc, changes);
      }
    }        
  }

  /**
   * Decides enablement by asking the editor for the removal changes and checking them for null;
   * the list is discarded here, and only RemoveZone.actionPerformed commits one.
   */
  private boolean canRemoveZone() {
    return getEditor().removeZone() != null;
  }

  private class RemoveZone extends CommandProcessableAction {
    private static final long serialVersionUID = 0L;
    
    RemoveZone(ICommandProcessor cs) {
      super(cs, 
            I18NXQueryUtils.getResource("remove.zone")); 
    }
    
    public boolean isEnabled() {
      return super.isEnabled() && canRemoveZone(); 
    }

    public void actionPerformed(ActionEvent event) {
      // The editor's list is committed as it is, so a non-null empty list still reaches
      // commitChanges.
      List<CodeChange> c = getEditor().removeZone();
      if (c != null) {
        INetworkEditor editor = getValue(INetworkEditor.class);
        editor.commitChanges(m_cmdProc, c);
      }
    }        
  }

  /**
   * Marks the path of this node in the target tree view as expanded.
   */
  private void askForExpansion(IMapperGraphicalView graphicalView) {
    // Converts this node's path against the target tree into a string and records it as a
    // transient "pseudo.expanded.paths" state on the target view.
    IMapperViewState mapperViewState =
      graphicalView.getTargetTreeView().getViewState();
    String pathToMarkExpanded =
      FcMapperTreeViewState.convertPathToString(graphicalView
                                                  .getTargetTreeView()
                                                  .getTree(),
                                                getPath(), false);
    mapperViewState.addTransientState("pseudo.expanded.paths",
                                      pathToMarkExpanded);
  }

  @Override
  public void accept(NetworkVisitor nwVisitor) {
    nwVisitor.visit(this);
  }
    
}
