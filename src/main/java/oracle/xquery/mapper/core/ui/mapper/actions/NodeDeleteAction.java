/*
 * Deletes a node from a mapping network by having the node's editor replace its expression with
 * the empty sequence "()". It runs as a parameter refactoring keyed on the QName that
 * TreeNodeUtils derives from the node. The same replacement computes both whether the action is
 * enabled and the change it submits. The public constructor uses the refactor type NONE, and
 * subclasses supply their own type through the protected constructor.
 */
package oracle.xquery.mapper.core.ui.mapper.actions;

import java.text.MessageFormat;
import java.util.List;

import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.nodes.ReferableNode;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;
import oracle.xquery.mapper.core.ui.mapper.refactor.actions.ParameterRefactorAction;
import oracle.xquery.mapper.core.ui.mapper.refactor.change.RefactoringChange;
import oracle.xquery.mapper.core.ui.mapper.util.TreeNodeUtils;

public class NodeDeleteAction extends ParameterRefactorAction {
    
    private static final long serialVersionUID = 0L;
    /**
     * Refactor type passed by the public constructor when the deletion is not tied to another
     * refactoring.
     */
    public static final short NONE = -1;
    /**
     * XQuery's empty sequence, written in place of the deleted node's expression.
     */
    private static final String DUMMY_FOR_REPLACEMENT = "()";
    
    protected ReferableNode m_node = null;

    public NodeDeleteAction( IMapperGraphicalView graphicalView, IXQueryFunction function, ReferableNode node, 
                            INetworkEditor networkEditor, ICommandProcessor cmdStack) {
        this( graphicalView, function, node, networkEditor, NONE, cmdStack);
    }
    
    protected NodeDeleteAction( IMapperGraphicalView graphicalView, IXQueryFunction function, ReferableNode node, 
                            INetworkEditor networkEditor, short refactorType, ICommandProcessor cmdStack) {
        
        // The parameter QName is derived from the node before the node itself is stored.
        super(graphicalView, function, TreeNodeUtils.getParamQName(node), refactorType, cmdStack);
        putValue(NAME, I18NXQueryUtils.getResource("delete"));
        putValue(SHORT_DESCRIPTION, I18NXQueryUtils.getResource("node.delete"));
        
        m_node = node;
        m_editor = networkEditor;
    }
    
    @Override
    public boolean hasUserInput() {
        // False because deletion needs no dialog input; the change comes entirely from the node.
        return false;
    }

    @Override
    protected String getWizardTitle() {
        return I18NXQueryUtils.getResource("delete");
    }
    
    @Override
    public void createChange(List<RefactoringChange> rootChange) {
        
        // The message names the local part of the node's variable, or is left blank when the node
        // has no variable name.
        String message =  MessageFormat.format(I18NXQueryUtils.getResource("deleting.node.0"), m_node.getVariableName() != null ? m_node.getVariableName().getLocalPart() : "");

        List<CodeChange> codeChanges = getCodeChanges();
        // A null list means the editor offered no replacement, and then no change is added; an
        // empty list is still added.
        if(codeChanges != null) {
            rootChange.add(getChange(message, file_, codeChanges));
        }
    }
    
    @Override
    public boolean isEnabled() {
        
     // If we have some replacement, we going to do the change
        return super.isEnabled() && getCodeChanges() != null;
    }
    
    protected List<CodeChange> getCodeChanges() {
        // Replacing rather than removing the text keeps the enclosing expression syntactically
        // complete.
        return m_node.getEditor().replace(DUMMY_FOR_REPLACEMENT);
    }
}
