/*
 * Produces text edits (CodeChange lists) for a for/let clause node in the mapper's network.
 * cutChild deletes the source text of a where or order-by child. toggleForLet switches a for
 * clause to let, or a let clause to for, by walking the clause's tokens from each binding's first
 * token. When going to let it also deletes positional variable text and removes references to
 * positional variables from the FLWOR clauses after this one. All offsets come from the AST
 * wrapper nodes, and the caller applies the returned changes.
 */
package oracle.xquery.mapper.core.mapper.network.nodes.editors;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EditorUtility;
import oracle.xquery.mapper.core.mapper.network.nodes.FlworNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ForLetClause;
import oracle.xquery.mapper.core.mapper.network.nodes.ForLetExpr;

/**
 * Editor bound to one ForLetClause, which is held in m_node through the superclass constructor.
 */
public class ForLetClauseEditor extends AbstractNodeEditor<ForLetClause> {
    public ForLetClauseEditor(ForLetClause node) {
        super(node);
    }

    @Override
    public List<CodeChange> cutChild(AbstractNwNode child) {
        List<CodeChange> changes = new ArrayList<CodeChange>();
        // Only WHERE and ORDERBY children produce an edit; for any other child the list comes back
        // empty, so the caller receives no change.
        if (child.getNodeType() == INwNode.NodeType.WHERE || child.getNodeType() == INwNode.NodeType.ORDERBY) {
            // The child's whole span, from its AST start to its AST end, is replaced with an empty
            // string, which removes its text from the query.
            CodeChange change = new CodeChange(child.getASTWrapperNode().getStart(),
                                               child.getASTWrapperNode().getEnd(), "");
            changes.add(change);
        }
        return changes;
    }

    /**
     * Returns the full set of edits for one toggle; the branch is chosen by isForClause, so the
     * same call turns for into let and let into for.
     */
    public List<CodeChange> toggleForLet() {
        List<CodeChange> changes = new ArrayList<CodeChange>();
        if (m_node.isForClause()) {
            // Scanning starts at the clause's first token and moves forward until the first token
            // of type 74; only that one token is rewritten to let.
            int currIdx = m_node.getASTWrapperNode().getStartTokenIndex();
            XQueryToken tok =
                m_node.getASTWrapperNode().getTokenAt(currIdx);
            while (tok.getType() != 74) {
                tok =
                    m_node.getASTWrapperNode().getTokenAt(++currIdx);
            }
            changes.add(new CodeChange(tok.getStartIndex(),
                                       tok.getStartIndex() +
                                       tok.getText().length(), "let"));
            // Each binding is scanned from its own first token, so the type 87 token found is its
            // operator.
            for (INwNode child : m_node.getChildren()) {
                // Each child is cast to ForLetExpr, and its start token index is resolved through
                // the clause's wrapper node, so the scan begins inside that binding.
                currIdx = ((ForLetExpr)child).getASTWrapperNode().getStartTokenIndex();
                tok = m_node.getASTWrapperNode().getTokenAt(currIdx);
                // Stays -1 when no type 9 token appears before the operator; because it is
                // overwritten on each match, the last such token wins.
                int atStart = -1;
                while (tok.getType() != 87) {
                    tok =
                        m_node.getASTWrapperNode().getTokenAt(++currIdx);
                    if (tok.getType() == 9) {
                        atStart = tok.getStartIndex();
                    }
                }
                // A positional variable declaration (at $i) is not allowed in a let clause, so it is removed.
                if (atStart >= 0) {
                    // The removed span runs from the type 9 token up to, but not including, the
                    // operator, so the operator edit added next does not overlap it; with offsets
                    // 20 and 26, characters 20 to 25 are dropped.
                    changes.add(new CodeChange(atStart, tok.getStartIndex(), ""));
                }
                changes.add(new CodeChange(tok.getStartIndex(),
                                           tok.getStartIndex() +
                                           tok.getText().length(), ":="));
            }
            // => positional vars not allowed
            for (INwNode child : m_node.getChildren()) {
                ForLetExpr flExpr = (ForLetExpr)child;
                // Only bindings that had a positional variable are handled, and only clauses after
                // this one in the parent FLWOR are searched, because the positional text was
                // removed above.
                if (flExpr.getPositionalVar() != null) {
                    // check if there are later clauses referencing this
                    boolean past = false;
                    // The clause's parent is cast to FlworNode, so a for/let clause is expected to
                    // sit directly under a FLWOR node.
                    FlworNode flower = (FlworNode)m_node.getParent();
                    for (AbstractNwNode clause : flower.getChildren()) {
                        if (past) {
                            EditorUtility.deleteReferences(flExpr.getPositionalVar().getLocalPart(),
                                                           clause, changes);
                        }
                        else if (clause.equals(m_node)) {
                            past = true;
                        }
                    }
                }
            }
            return changes;
        }
        else {
            // In the let-to-for direction only the first type 104 token is rewritten; no
            // positional variable is added and no references are changed.
            int currIdx = m_node.getASTWrapperNode().getStartTokenIndex();
            XQueryToken tok =
                m_node.getASTWrapperNode().getTokenAt(currIdx);
            while (tok.getType() != 104) {
                tok =
                    m_node.getASTWrapperNode().getTokenAt(++currIdx);
            }
            changes.add(new CodeChange(tok.getStartIndex(),
                                       tok.getStartIndex() +
                                       tok.getText().length(), "for"));
            // Here the operator is matched by its text rather than its token type, and it is
            // replaced with in, in each binding.
            for (INwNode child : m_node.getChildren()) {
                currIdx = ((ForLetExpr)child).getASTWrapperNode().getStartTokenIndex();
                tok = m_node.getASTWrapperNode().getTokenAt(currIdx);
                while (!tok.getText().equals(":=")) {
                    tok =
                        m_node.getASTWrapperNode().getTokenAt(++currIdx);
                }
                changes.add(new CodeChange(tok.getStartIndex(),
                                           tok.getStartIndex() +
                                           tok.getText().length(), "in"));
            }
            return changes;

        }
    }
}
