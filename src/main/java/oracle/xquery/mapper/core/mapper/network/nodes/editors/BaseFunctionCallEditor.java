/*
 * Turns edits on a function call into source changes: replace swaps the call's whole source span
 * for new text, and cutChild hands argument removal to the shared list editor.
 */
package oracle.xquery.mapper.core.mapper.network.nodes.editors;

import java.util.ArrayList;
import java.util.List;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;

public class BaseFunctionCallEditor<NodeType extends AbstractFunctionCall> extends AbstractNodeEditor<NodeType> {
    public BaseFunctionCallEditor(NodeType node) {
        super(node);
    }

    public List<CodeChange> replace(String replacementText) {
        List<CodeChange> codeChanges = new ArrayList<CodeChange>();
        int start = m_node.getASTWrapperNode().getStart();
        int end = m_node.getASTWrapperNode().getEnd();
        // Unlike the base editor, a null replacement text is passed on as is rather than turned
        // into an empty string.
        codeChanges.add(new CodeChange(start, end, replacementText));
        return codeChanges;
    }

    /**
     * Removes given child argument from function call's argument list.
     */
    public List<CodeChange> cutChild(AbstractNwNode node) {
        // A first or middle argument is cut up to the next argument's start, the last one from the
        // previous argument's end, so one separator goes with it.
        return AbstractListEditor.cutChild(m_node, node);
    }
}
