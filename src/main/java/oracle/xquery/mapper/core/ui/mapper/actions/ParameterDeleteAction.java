/*
 * Builds the source edits that delete one parameter from the XQuery function being edited in the
 * mapper. getCodeChanges overrides the NodeDeleteAction hook. It finds the parameter whose name
 * equals the selected node's variable name and removes its text together with one neighbouring
 * separator. It then appends edits from EditorUtility that delete references to that name in the
 * network under the editor's root. The work happens only when the editor is an IXQNetworkEditor;
 * otherwise, or when no parameter matches, the returned list is empty.
 */
package oracle.xquery.mapper.core.ui.mapper.actions;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.IXQNetworkEditor;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EditorUtility;
import oracle.xquery.mapper.core.mapper.network.nodes.ReferableNode;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.prologElements.impl.FunctionDecl;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;

public class ParameterDeleteAction extends NodeDeleteAction {
    private static final long serialVersionUID = 0L;

    public ParameterDeleteAction(IMapperGraphicalView graphicalView, IXQueryFunction function, ReferableNode node,
                                 INetworkEditor networkEditor, ICommandProcessor cmdStack) {
        super(graphicalView, function, node, networkEditor, PARAM_DELETE, cmdStack);

        putValue(Action.SHORT_DESCRIPTION, I18NXQueryUtils.getResource("parameter.delete"));
    }

    protected void doPostSuccess() {
        super.doPostSuccess();
    }

    protected List<CodeChange> getCodeChanges() {
        List<CodeChange> changes = new ArrayList<CodeChange>();
        if (m_editor instanceof IXQNetworkEditor) {
            IXQNetworkEditor dsEditor = (IXQNetworkEditor)m_editor;
            IXQueryFunction fn = dsEditor.getNetwork().getXQFunctionDefinition().getFunction();

            QName oldName = m_node.getVariableName();

            // find parameter def
            INamedType param = null;
            // idx ends as the zero-based position of the matching parameter, and it decides below
            // whether the separator after it or the one before it is removed.
            int idx = 0;
            for (INamedType p : fn.getFunctionDecl().getParameters()) {
                if (oldName.equals(p.getName())) {
                    param = p;
                    break;
                } else {
                    idx++;
                }
            }
            // A name with no matching parameter yields no edits at all, so references in the body
            // are left untouched as well.
            if (param == null) {
                return changes;
            }

            XQueryAST paramNode = FunctionDecl.getParameterAst(mXqFunc.getFunctionDecl(),
                                                               param.getName());
            // With a single parameter these bounds are used unchanged, so only the parameter text
            // is removed and no separator search is done.
            int start = ASTUtil.getStart(paramNode);
            int end = ASTUtil.getEnd(paramNode);
            int currIdx;
            XQueryToken token;
            // Worked case with parameters $a and $b: deleting $a (idx 0) removes $a, the separator
            // after it and the blank that follows, leaving only $b; deleting $b moves start back
            // to the separator before it, so that separator goes as well. Either way one separator
            // leaves with the parameter.
            if (fn.getFunctionDecl().getParameters().size() > 1) {
                if (idx == 0) {
                    // first parameter: extend the right boundary over the following separator
                    currIdx = paramNode.getTokenStopIndex();
                    token = fn.getFunctionDecl().getASTNode().getTokenAt(currIdx + 1);

                    // token type 36 marks the separator between parameters
                    while (token.getType() != 36) {
                        currIdx++;
                        token = fn.getFunctionDecl().getASTNode().getTokenAt(currIdx);
                    }
                    // The end reaches past the separator and the whitespace right after it, so
                    // both are removed as well.
                    end = token.getStartIndex() + token.getText().length();
                    // Only a whitespace token right after the separator is swallowed; a null or
                    // non-blank next token leaves the end just past the separator.
                    token = fn.getFunctionDecl().getASTNode().getTokenAt(token.getTokenIndex() + 1);
                    if (token != null && token.getText().trim().length() == 0) {
                        end = token.getStartIndex() + token.getText().length();
                    }
                } else {
                    // remove the separator in front of it, need to update left boundary
                    currIdx = paramNode.getTokenStartIndex() - 1;
                    token = fn.getFunctionDecl().getASTNode().getTokenAt(currIdx);

                    while (token.getType() != 36) {
                        currIdx--;
                        token = fn.getFunctionDecl().getASTNode().getTokenAt(currIdx);
                    }
                    start = token.getStartIndex();
                }
            }
            CodeChange change = new CodeChange(start, end, "");
            changes.add(change);

            // now remove all variable references in the body
            AbstractNwNode rootNode = dsEditor.getNetwork().getRoot();
            // References are found by local part only, and their edits are added to the same list
            // after the declaration edit.
            EditorUtility.deleteReferences(oldName.getLocalPart(), rootNode, changes);
        }
        return changes;
    }
}
