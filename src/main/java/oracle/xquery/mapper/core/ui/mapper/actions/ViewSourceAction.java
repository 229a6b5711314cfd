/*
 * Menu action that shows the XQuery source behind one mapper network node in a 600 by 350 text
 * dialog. getNodeSourceCode chooses the text by node kind. A group-by node gets a span cut from
 * its parent's source, and any other node with an AST wrapper gets that wrapper's source. A
 * parameter without a wrapper gets its variable name, and any other node gets a fixed message.
 */
package oracle.xquery.mapper.core.ui.mapper.actions;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.GroupByNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ParameterNode;
import oracle.xquery.mapper.core.ui.common.dialogs.FcTextAreaDialog;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;
import oracle.xquery.mapper.core.ui.common.util.FcUIHelper;

public class ViewSourceAction extends AbstractAction {
    private static final long serialVersionUID = 0L;
  
    private IMapperGraphicalView _graphicalView;
    private AbstractNwNode _node = null;

    public ViewSourceAction(IMapperGraphicalView graphicalView, AbstractNwNode node) {
        this._graphicalView = graphicalView;
        this._node = node;
        putValue(AbstractAction.NAME, "View Source");
    }

    public void actionPerformed(ActionEvent e) {
        FcTextAreaDialog dialog =
            new FcTextAreaDialog(FcUIHelper.getFrameOrDialog(_graphicalView.getContainer()),
                                 "Source Code", getNodeSourceCode());
        dialog.setSize(600, 350);
        dialog.setVisible(true);
    }

    // Retrieve the source code corresponding to the node
    private String getNodeSourceCode() {
        // For a group-by node the span starts at its own first token and ends at the last
        // predicate's last token, or at its own end when it has no predicates; the text is cut
        // from the parent's AST wrapper by those token indices.
        if (_node instanceof GroupByNode) {
            // get range from grouping spec's expression till the last predicate
            int start = _node.getASTWrapperNode().getStartTokenIndex();
            int end = _node.getASTWrapperNode().getEndTokenIndex();
            List<AbstractNwNode> predicates = ((GroupByNode)_node).getPredicates();
            if (predicates.size() > 0) {
               end = predicates.get(predicates.size() - 1).getASTWrapperNode().getEndTokenIndex();
            }
            return ASTUtil.getSourceCode(_node.getParent().getASTWrapperNode(), start, end);
        }
        if (_node.getASTWrapperNode() != null) {
           return _node.getASTWrapperNode().getSourceCode();
        }

        // Reached only when the node has no AST wrapper; QName.toString puts the namespace URI in
        // braces before the local part when the name has a namespace.
        if (_node.getNodeType() == INwNode.NodeType.PARAMETER) {
          return ((ParameterNode)_node).getVariableName().toString();
        }

        return "Could not look up source";
    }
}
