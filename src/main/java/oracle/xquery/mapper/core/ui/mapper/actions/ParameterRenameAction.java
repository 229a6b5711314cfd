/*
 * Renames a parameter of the XQuery function being mapped. getCodeChanges rewrites the name inside
 * the parameter declaration and has EditorUtility rewrite references in the network under the
 * editor's root. isDuplicateName rejects a new name that is already in use. Both read the function
 * through an IXQNetworkEditor; with any other editor, getCodeChanges returns no edits and
 * isDuplicateName checks only the network's variables. The node, editor and function fields come
 * from NodeRenameAction.
 */
package oracle.xquery.mapper.core.ui.mapper.actions;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.IXQNetworkEditor;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EditorUtility;
import oracle.xquery.mapper.core.mapper.network.nodes.ReferableNode;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.prologElements.impl.FunctionDecl;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;

public class ParameterRenameAction extends NodeRenameAction {
    private static final long serialVersionUID = 0L;

    public ParameterRenameAction(IMapperGraphicalView graphicalView,
                                 IXQueryFunction function,
                                 ReferableNode node,
                                 INetworkEditor networkEditor,
                                 ICommandProcessor cmdStack) {
        super(graphicalView, function, node, networkEditor, PARAM_RENAME, cmdStack);

        putValue(Action.SHORT_DESCRIPTION, I18NXQueryUtils.getResource("parameter.rename"));

    }

    protected List<CodeChange> getCodeChanges(QName newName) {
        List<CodeChange> changes = new ArrayList<CodeChange>();
        if (m_editor instanceof IXQNetworkEditor) {
            IXQNetworkEditor xqEditor = (IXQNetworkEditor)m_editor;
            IXQueryFunction fn = xqEditor.getNetwork().getXQFunctionDefinition().getFunction();

            QName oldName = m_node.getVariableName();
            String oldNameLP = oldName.getLocalPart();

            // find parameter def
            INamedType param = null;
            for (INamedType p : fn.getFunctionDecl().getParameters()) {
                if (oldName.equals(p.getName())) {
                    param = p;
                    break;
                }
            }
            // An old name that matches no parameter produces an empty list, so nothing in the body
            // is renamed either.
            if (param == null) {
                return changes;
            }

            XQueryAST paramNode = FunctionDecl.getParameterAst(mXqFunc.getFunctionDecl(),
                                                               param.getName());
            // Only this child two levels below the parameter node is replaced, so the parameter's
            // text outside that child's span stays as written.
            XQueryAST qnameChild = paramNode.getFirstChild().getFirstChild();
            // The replacement text is the new QName rendered against the context of the function
            // definition's root expression, so its prefixed form follows that context.
            CodeChange change = new CodeChange(ASTUtil.getStart(qnameChild),
                                               ASTUtil.getEnd(qnameChild),
                                               QNameUtil.qNameToString(newName, fn.getFunctionDefinition().getRoot().getExpression().getContext()));
            changes.add(change);
            AbstractNwNode rootNode = xqEditor.getNetwork().getRoot();
            // References are looked up by the old local part and given the new local part; the
            // namespace of either name plays no part in this step.
            EditorUtility.updateReferences(oldNameLP, newName.getLocalPart(), rootNode, changes);
        }
        return changes;
    }

    /**
     * Returns true when the name matches a variable defined in the network or any parameter,
     * including the one being renamed, so renaming a parameter to its current name counts as a
     * duplicate.
     */
    protected boolean isDuplicateName(QName newName) {

        // 1. Check variable(s) defined in the Func Var Decl's
        INwNode rootNode = m_editor.getNetwork().getRoot();
        boolean isDefined = EditorUtility.isVarDefined(newName, rootNode);
        if (isDefined) {
            return true;
        }

        // 2. Check the parameter identifiers
        if (m_editor instanceof IXQNetworkEditor) {
            IXQNetworkEditor xqEditor = (IXQNetworkEditor)m_editor;
            IXQueryFunction fn = xqEditor.getNetwork().getXQFunctionDefinition().getFunction();
            for (INamedType p : fn.getFunctionDecl().getParameters()) {
                if (newName.equals(p.getName())) {
                    return true;
                }
            }
        }

        return false;
    }
}
