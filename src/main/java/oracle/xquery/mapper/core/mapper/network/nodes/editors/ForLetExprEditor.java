/*
 * Produces text edits for a single for/let binding: deleting it, renaming its variable, and adding
 * a positional variable. replace first refuses, with an empty list, when a later group-by clause
 * still uses the variable or when no other for/let clause comes before that group-by. It then
 * picks the smallest deletion: the binding and one comma, the whole clause, everything in front of
 * an element-constructor return body, or the whole FLWOR through its own editor. Each path also
 * deletes references in later bindings or clauses. renameVariable and introducePositionVariable
 * return null when the requested change is rejected.
 */
package oracle.xquery.mapper.core.mapper.network.nodes.editors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.common.xquery.util.ContextUtil;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EditorUtility;
import oracle.xquery.mapper.core.mapper.network.nodes.FlworNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ForLetClause;
import oracle.xquery.mapper.core.mapper.network.nodes.ForLetExpr;

public class ForLetExprEditor extends FlworClauseEditor<ForLetExpr> implements IReferableNodeEditor {
    public ForLetExprEditor(ForLetExpr flExpr) {
        super(flExpr);
    }

    /**
     * replacementText is used only in the default case, where the whole FLWOR is replaced through
     * its editor.
     */
    @Override
    public List<CodeChange> replace(String replacementText) {
        List<CodeChange> changes = new ArrayList<CodeChange>();
        ForLetExpr flExpr = m_node;
        ForLetClause flClause = (ForLetClause)m_node.getParent();
        FlworNode flworNode = (FlworNode)flClause.getParent();
        boolean past = false;
        // Walks the FLWOR's clauses; past turns true at this binding's clause, so only clauses
        // after it are checked.
        for (AbstractNwNode clause : flworNode.getChildren()) {
            if (past) {
                if (clause.getNodeType() == INwNode.NodeType.GROUPBY) {
                    List<CodeChange> usages = new ArrayList<CodeChange>();
                    // The rename to a made-up name only collects edits into the scratch list
                    // usages; any entry means the group-by references the variable, and the list
                    // itself is discarded.
                    EditorUtility.updateReferences(flExpr.getVariableName().getLocalPart(), "newName" +
                                                   flExpr.getVariableName().getLocalPart(), clause, usages);
                    if (usages.size() > 0) {
                        // An empty list, not null, signals that the deletion is refused.
                        return Collections.emptyList();
                    }
                    boolean otherForLetFound = false;
                    // Scans clauses from the start up to and including the group-by; for [for A,
                    // group by] no other for/let clause is found and deletion is refused, while
                    // for [for A, let B, group by] it is allowed.
                    for (AbstractNwNode candidate : flworNode.getChildren()) {
                        if (candidate.getNodeType() == INwNode.NodeType.FOR_LET_CLAUSE &&
                            !candidate.equals(flClause)) {
                            otherForLetFound = true;
                        }
                        if (candidate.equals(clause)) {
                            break;
                        }
                    }
                    if (!otherForLetFound) {
                        return Collections.emptyList();
                    }
                }
            }
            else if (clause.equals(flClause)) {
                past = true;
            }
        }
        // Case 1: at least 2 for/let expressions in the same clause
        if (flClause.getChildren().size() > 1) {
            // deletion
            int start = flExpr.getASTWrapperNode().getStart();
            int end = flExpr.getASTWrapperNode().getEnd();
            int idx = flClause.getChildren().indexOf(flExpr);
            // The first binding loses the comma that follows it, and any later binding loses the
            // comma before it, so the remaining list stays well formed.
            if (idx == 0) {
                // delete following comma
                int currIdx = flExpr.getASTWrapperNode().getEndTokenIndex();
                XQueryToken token =
                    flClause.getASTWrapperNode().getTokenAt(currIdx + 1);
                // Moves forward from the token after the binding's last token until a type 36
                // token is found.
                while (token.getType() != 36) {
                    token =
                            flClause.getASTWrapperNode().getTokenAt(++currIdx);
                }
                // The end is pushed to the end of that token; deleting $a from "$a in X, $b in Y"
                // removes "$a in X,".
                end = token.getStartIndex() + token.getText().length();
            }
            else {
                // delete preceding comma
                int currIdx = flExpr.getASTWrapperNode().getStartTokenIndex() - 1;
                XQueryToken token =
                    flClause.getASTWrapperNode().getTokenAt(currIdx);
                // Moves backward from the token just before the binding until a type 36 token is
                // found, and the deletion starts there.
                while (token.getType() != 36) {
                    token =
                            flClause.getASTWrapperNode().getTokenAt(--currIdx);
                }
                start = token.getStartIndex();
            }
            // The deleted variable and any positional variable can be referenced only in later
            // bindings of this clause and in clauses after this one. Those references are removed.
            changes.add(new CodeChange(start, end, ""));
            // Only siblings after the deleted binding are searched, both for the variable and for
            // its positional variable when one exists.
            for (int i = idx + 1; i < flClause.getChildren().size(); i++) {
                AbstractNwNode sibling = flClause.getChildren().get(i);
                EditorUtility.deleteReferences(flExpr.getVariableName().getLocalPart(),
                                               sibling, changes);
                if (flExpr.getPositionalVar() != null) {
                    EditorUtility.deleteReferences(flExpr.getPositionalVar().getLocalPart(),
                                               sibling, changes);
                }
            }
            // cleanup references
            past = false;
            for (AbstractNwNode clause : flworNode.getChildren()) {
                if (past) {
                    EditorUtility.deleteReferences(flExpr.getVariableName().getLocalPart(),
                                                   clause, changes);
                    if (flExpr.getPositionalVar() != null) {
                        EditorUtility.deleteReferences(flExpr.getPositionalVar().getLocalPart(),
                                                   clause, changes);
                    }
                }
                else if (clause.equals(flClause)) {
                    past = true;
                }
            }
            return changes;
        }
        // Case 2: the flwor has further clauses besides this one
        if (flworNode.getChildren().size() > 2) {
            // delete the whole clause
            int start = flClause.getASTWrapperNode().getStart();
            int end = flClause.getASTWrapperNode().getEnd();
            changes.add(new CodeChange(start, end, ""));
            // cleanup references
            past = false;
            for (AbstractNwNode clause : flworNode.getChildren()) {
                if (past) {
                    EditorUtility.deleteReferences(flExpr.getVariableName().getLocalPart(),
                                                   clause, changes);
                    if (flExpr.getPositionalVar() != null) {
                        EditorUtility.deleteReferences(flExpr.getPositionalVar().getLocalPart(),
                                                   clause, changes);
                    }
                }
                else if (clause.equals(flClause)) {
                    past = true;
                }
            }
            return changes;
        }
        // Case 3: only one clause in the flwor and the return body is an element constructor
        if (flworNode.getReturnBodyNode().getNodeType() ==
            INwNode.NodeType.DIR_ELEM_CONSTRUCTOR) {
            // replace the flower by the element
            // Strategy : compute the text to be deleted from the flworNode
            int start = flworNode.getASTWrapperNode().getStart();
            int end = flworNode.getReturnBodyNode().getASTWrapperNode().getStart();
            changes.add(new CodeChange(start, end, ""));
            // cleanup the references
            EditorUtility.deleteReferences(flExpr.getVariableName().getLocalPart(),
                                           flworNode.getReturnBodyNode(), changes);
            if (flExpr.getPositionalVar() != null) {
                EditorUtility.deleteReferences(flExpr.getPositionalVar().getLocalPart(),
                                           flworNode.getReturnBodyNode(), changes);
            }
        }
        // default case
        else {
            changes.addAll(flworNode.getEditor().replace(replacementText));
        }
        return changes;
    }

    @Override
    public List<CodeChange> renameVariable(QName newName) {
        // check, if the name is not defined yet in the current variable scope
        FlworNode flowerNode = (FlworNode)m_node.getParent().getParent();
        boolean isDefined = EditorUtility.isVarDefined(newName, flowerNode);
        if (isDefined) {
            return null;
        }
        // check if the name is defined in the outer scope
        if (ContextUtil.hasVariable(m_node.getASTWrapperNode().getContext(), 
                                    newName)) {
            return null;
        }
        List<CodeChange> changes = new ArrayList<CodeChange>();
        // The first AST child is taken as the variable reference, and its text is replaced with
        // "$" plus newName as QNameUtil renders it in that node's context.
        XQueryASTWrapperNode varRefNode =
            m_node.getASTWrapperNode().getChildren().get(0);
        changes.add(new CodeChange(varRefNode.getStart(), varRefNode.getEnd(),
                                   "$" + QNameUtil.qNameToString(newName,
                                                                 varRefNode.getContext())));
        ForLetClause flClause = (ForLetClause)m_node.getParent();
        int idx = flClause.getChildren().indexOf(m_node);
        // Bindings after this one in the same clause can use the variable, so they are updated
        // first, matched by local part.
        for (int i = idx + 1; i < flClause.getChildren().size(); i++) {
            EditorUtility.updateReferences(m_node.getVariableName().getLocalPart(), newName.getLocalPart(),
                            flClause.getChildren().get(i), changes);
        }
        boolean past = false;
        for (AbstractNwNode child : flowerNode.getChildren()) {
            if (past) {
                // References are matched by local part only, in later bindings of this clause
                // and in clauses after this one.
                EditorUtility.updateReferences(m_node.getVariableName().getLocalPart(), newName.getLocalPart(),
                                child, changes);
            }
            else if (child.equals(flClause)) {
                past = true;
            }
        }
        return changes;
    }

    /**
     * Returns null when the binding already has a positional variable; otherwise returns one
     * insertion edit.
     */
    public List<CodeChange> introducePositionVariable(QName positionalVar) {
        if (m_node.getPositionalVar() != null) {
            return null;
        }
        XQueryASTWrapperNode insertAfterNode =
            m_node.getASTWrapperNode().getChildren().get(0);
        // When the second AST child has type 360, the insertion point moves past it, so the new
        // text goes after that child instead of directly after the variable reference.
        XQueryASTWrapperNode possibleType =
            m_node.getASTWrapperNode().getChildren().get(1);
        if (possibleType != null && possibleType.getType()==360) {
            insertAfterNode = possibleType;
        }
        // Spaces on both sides keep the inserted text apart from its neighbors; for a name
        // rendered as i the text is " at $i ".
        String posVar = " at $" + QNameUtil.qNameToString(positionalVar, m_node.getContext()) + " ";
        // A zero-length span at the node's end makes this a pure insertion.
        CodeChange codeChange = new CodeChange(insertAfterNode.getEnd(),
                                               insertAfterNode.getEnd(),
                                               posVar);
        List<CodeChange> changes = new ArrayList<CodeChange>(1);
        changes.add(codeChange);
        return changes;
    }
}
