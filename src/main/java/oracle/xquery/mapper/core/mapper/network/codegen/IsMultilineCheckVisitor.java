/*
 * Decides whether the subtree below a start node would need more than one line, using a
 * depth-first walk that stops at the first multiline construct it meets. isMultiline resets both
 * flags and descends from the start node's children, so the start node itself is never judged.
 * Every type checked here is looked through to its children when deleted. Node types not checked
 * here reach visitChildren through the inherited visit methods and are simply descended. The flags
 * are shared across the whole walk, so one instance must not run two checks at once.
 */
package oracle.xquery.mapper.core.mapper.network.codegen;

import oracle.xquery.mapper.core.mapper.network.impl.AbstractDownwardVisitor;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.CompAttributeConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.CompElementConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.DirElementConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EnclosedExpressionNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ExpressionListNode;
import oracle.xquery.mapper.core.mapper.network.nodes.FlworNode;
import oracle.xquery.mapper.core.mapper.network.nodes.IfThenElseNode;
import oracle.xquery.mapper.core.mapper.network.nodes.TypeSwitchNode;

/**
 * 
 * Traverse node children down to the furthest leaf of every node to check if there is a multiline
 * 
 */
public class IsMultilineCheckVisitor extends AbstractDownwardVisitor {
    
    /**
     * Cleared at the start of each isMultiline call and only set to true by the visit methods.
     */
    private boolean isMultilineFound = false;
    
    /**
     * The first non-deleted enclosed expression met anywhere in the walk is descended into. A
     * second one, even in a sibling branch, counts as multiline. This flag is cleared with the other.
     */
    private boolean passedEnclosedExpr = false;
    
    /**
     * Example: a start node whose children are a literal and one live enclosed expression holding
     * a one-child expression list gives false. Adding a second live enclosed expression as a
     * sibling gives true as soon as the walk reaches it.
     */
    public boolean isMultiline(AbstractNwNode startCheckFrom) {
        isMultilineFound = false;
        passedEnclosedExpr = false;
        visitChildren(startCheckFrom);
        return isMultilineFound;
    }
    
    /**
     * A live list with two or more items is multiline. An empty or one-item list is transparent,
     * and only its contents decide.
     */
    public void visit(ExpressionListNode node) {
        if (node.getMutationStatus() == AbstractNwNode.MutationStatus.DELETED) {
            visitChildren(node);    
        } else if (!(node.getChildren().size() > 1)) {
            visitChildren(node);    
        } else {
            isMultilineFound = true;
        }
    }
    
    public void visit(EnclosedExpressionNode node) {
        if (node.getMutationStatus() == AbstractNwNode.MutationStatus.DELETED) {
            visitChildren(node);    
        } else if (!passedEnclosedExpr) {
            passedEnclosedExpr = true;
            visitChildren(node);    
        } else {
            isMultilineFound = true;
        }
    }
    
    /**
     * If-then-else, FLWOR, typeswitch clauses and the three constructor types below are multiline
     * whenever they are live, whatever their contents.
     */
    public void visit(IfThenElseNode node) {
        if (node.getMutationStatus() == AbstractNwNode.MutationStatus.DELETED) {
            visitChildren(node);    
        } else {
            isMultilineFound = true;
        }
    }
    
    public void visit(FlworNode node) {
        if (node.getMutationStatus() == AbstractNwNode.MutationStatus.DELETED) {
            visitChildren(node);    
        } else {
            isMultilineFound = true;
        }
    }
    
    /**
     * The TypeSwitchNode itself is descended by the inherited visit, so its clauses decide.
     */
    public void visit(TypeSwitchNode.CaseClause node) {
        if (node.getMutationStatus() == AbstractNwNode.MutationStatus.DELETED) {
            visitChildren(node);    
        } else {
            isMultilineFound = true;
        }
    }
    
    public void visit(TypeSwitchNode.DefaultClause node) {
        if (node.getMutationStatus() == AbstractNwNode.MutationStatus.DELETED) {
            visitChildren(node);    
        } else {
            isMultilineFound = true;
        }
    }

    public void visit(DirElementConstructorNode node) {
        if (node.getMutationStatus() == AbstractNwNode.MutationStatus.DELETED) {
            visitChildren(node);    
        } else {
            isMultilineFound = true;
        }
    }
    
    public void visit(CompElementConstructorNode node) {
        if (node.getMutationStatus() == AbstractNwNode.MutationStatus.DELETED) {
            visitChildren(node);    
        } else {
            isMultilineFound = true;
        }
    }

    public void visit(CompAttributeConstructorNode node) {
        if (node.getMutationStatus() == AbstractNwNode.MutationStatus.DELETED) {
            visitChildren(node);    
        } else {
            isMultilineFound = true;
        }
    }
    
    /**
     * Overrides the inherited stack-tracking version without calling it, so mTraversingPath is
     * never pushed during this walk. Each enclosing loop checks the same flag after its child
     * returns, so one break here unwinds the whole walk.
     */
    protected void visitChildren(AbstractNwNode node) {
        for (AbstractNwNode child : getChildren(node)) {
            child.accept(this);
            if (isMultilineFound) {
                break;
            }
        }
    }
}
