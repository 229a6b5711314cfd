/*
 * Models an empty sequence "()" in the mapper network, which the user can replace with an element
 * through a single context-menu action. Nodes come either from the no-argument constructor, which
 * marks them ADDED, or from an AST node. isEmptyNode classifies AST nodes. The AddElement action
 * builds an empty element constructor string and hands it to the lazily created EmptyNodeEditor,
 * committing any changes through the INetworkEditor.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.xml.namespace.QName;

import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.EmptyNodeEditor;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;

public class EmptyNode extends UnReferableNode implements IActionsProvider {

  /**
   * Resolved once, when the class is loaded, from the localized resources.
   */
  public static final String ADD_ELEMENT_ACTION_NAME =
    I18NXQueryUtils.getResource("add.element");    
    
  public EmptyNode() {
    super(INwNode.NodeType.EMPTYNODE);
    mMutationStatus = MutationStatus.ADDED;
  }
  
  EmptyNode(XQueryASTWrapperNode node, AbstractNwNode parent) {
    super(node, parent, INwNode.NodeType.EMPTYNODE);
  }

  @Override
  public List<AbstractAction> getActions(ICommandProcessor cmdStack) {
    ArrayList<AbstractAction> actions = new ArrayList<AbstractAction>();
    AbstractAction action = new AddElement(cmdStack);
    actions.add(action);
    return actions;
  }

  @Override
  public EmptyNodeEditor getEditor() {
    if (m_nodeEditor == null) {
      m_nodeEditor = new EmptyNodeEditor(this);
    }
    return (EmptyNodeEditor)m_nodeEditor;
  }
  
  /**
   * An AST node counts as empty only if its type code is 330 and it has no children; a type-330
   * node that has children is not empty.
   */
  public static boolean isEmptyNode(XQueryASTWrapperNode node) {
    return ((node.getType() == 330) &&
        (node.getChildren().size() == 0));
  }

  /**
   * @return The string that represents an Empty Node
   */
  public static String getEmptyNode() {
    return "()";
  }

  
  private class AddElement extends CommandProcessableAction {
    private static final long serialVersionUID = 0L;

    AddElement(ICommandProcessor cmdStack) {
      super(cmdStack,
            ADD_ELEMENT_ACTION_NAME);
    }
    
    /**
     * Invoked when the user chooses the "Add Element Action" from the context
     * menu
     *
     * @param event The ActionEvent
     */
    public void actionPerformed(ActionEvent event) {
      // If the action's ELEMENT_NAME value is a QName with a non-blank local part, it replaces the
      // placeholder. For example, prefix "ns" with local part "order" gives "<ns:order/>", and a
      // blank prefix gives "<order/>". Otherwise "<NewChildElement/>" is used.
      final String ELEMENT_NAME = "ELEMENT_NAME";
      String requiredElementName = "<NewChildElement/>";
      Object fnReturnName = getValue(ELEMENT_NAME);
      if (fnReturnName != null && fnReturnName instanceof QName) {
        QName name = (QName)fnReturnName;
        if (name.getLocalPart() != null 
              && name.getLocalPart().trim().length() > 0) {
          if (name.getPrefix() != null
              && name.getPrefix().trim().length() > 0) {
            requiredElementName = "<" + name.getPrefix() + ":" 
              + name.getLocalPart() + "/>";
          } else {
            requiredElementName = "<" + name.getLocalPart() + "/>";
          }
        }
      }

      List<CodeChange> changes = getEditor().replace(requiredElementName);
      // A null or empty result leaves the model unchanged and commits nothing.
      if (changes != null && !changes.isEmpty()) {
        INetworkEditor editor = getValue(INetworkEditor.class);
        editor.commitChanges(m_cmdProc, changes);
      }
    }
  }

  @Override
  public void accept(NetworkVisitor nwVisitor) {
    nwVisitor.visit(this);
  }
  
}
