/* Stand-in for the XQuery engine's type tree node (oracle.xml.xquery.types), written from this project's calls. */
package oracle.xml.xquery.types;

import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.tokens.QNameToken;

/**
 * A node of a type tree. Element and attribute nodes lead by effectiveTypeNode() to their type; a
 * complex type leads to its content model, built of binary sequence, choice and all nodes and star
 * nodes: (a, b, c) is seq(a, seq(b, c)); a? is choice(a, empty); a* is star(a); a+ is seq(a, star(a)).
 */
public abstract class XQueryTypeNode extends XQueryType {

    /** Walks a type tree: visit(node, depth) for each node, then its group children unless stop(). */
    public abstract static class Visitor {
        public abstract XQueryTypeNode visit(XQueryTypeNode node, int depth);

        /** Whether the visit makes new nodes (not used by the walk). */
        public boolean create() {
            return false;
        }

        /** Asked after each node: true skips the node's children. */
        public boolean stop() {
            return false;
        }
    }

    public XQueryTypeNode visit(Visitor v) {
        return visit(v, 0);
    }

    public XQueryTypeNode visit(Visitor v, int depth) {
        XQueryTypeNode result = v.visit(this, depth);
        if (!v.stop()) {
            for (XQueryTypeNode child : getChildren()) {
                child.visit(v, depth + 1);
            }
        }
        return result;
    }

    /** The group members of a sequence, choice, all or star node; empty for other nodes. */
    public List<XQueryTypeNode> getChildren() {
        return Collections.emptyList();
    }

    public QNameToken name() {
        return null;
    }

    /** The name test of the prime type of "x?", "x*", "x+"; null for other nodes without one. */
    public NameTest nameTest() {
        XQueryTypeNode prime = primeTypeNode();
        return prime == this ? null : prime.nameTest();
    }

    public boolean isMixed() {
        return false;
    }

    public XQueryTypeNode primeTypeNode() {
        return this;
    }

    /** The content of the prime type of "x?", "x*", "x+"; the node itself for other nodes. */
    public XQueryTypeNode effectiveTypeNode() {
        XQueryTypeNode prime = primeTypeNode();
        return prime == this ? this : prime.effectiveTypeNode();
    }

    public XQueryType primeType() {
        return primeTypeNode();
    }

    public XQueryType effectiveType() {
        return effectiveTypeNode();
    }

    public int quantifier() {
        return QUANT_ONE;
    }

    /** The operand when this node is "x*", else null. */
    public XQueryTypeNode starTypeNode() {
        return null;
    }

    /** The operand when this node is "x+", else null. */
    public XQueryTypeNode plusTypeNode() {
        return null;
    }

    /** The operand when this node is "x?", else null. */
    public XQueryTypeNode questionTypeNode() {
        return null;
    }

    // ---- building content models ----

    /** The node with min/max occurrences (max -1 unbounded): x, x?, x* or x+. */
    public static XQueryTypeNode occur(XQueryTypeNode node, int min, int max) {
        if (min == 1 && max == 1) {
            return node;
        }
        if (max == 0) {
            return EMPTY_SEQ;
        }
        if (min == 0 && max == 1) {
            return new XQueryTypeAltNode(null, node, EMPTY_SEQ);
        }
        if (min == 0) {
            return new XQueryTypeStarNode(node);
        }
        return XQueryTypeSeqNode.plus(node);
    }

    /** The node with an occurrence indicator of quantifier (QUANT_*). */
    public static XQueryTypeNode quantified(XQueryTypeNode node, int quantifier) {
        switch (quantifier) {
        case QUANT_QUESTION:
            return occur(node, 0, 1);
        case QUANT_STAR:
            return occur(node, 0, -1);
        case QUANT_PLUS:
            return occur(node, 1, -1);
        default:
            return node;
        }
    }

    /** A sequence of the members, nested binary; one member is itself, none is the empty sequence. */
    public static XQueryTypeNode sequence(List<XQueryTypeNode> members) {
        if (members.isEmpty()) {
            return EMPTY_SEQ;
        }
        XQueryTypeNode result = members.get(members.size() - 1);
        for (int i = members.size() - 2; i >= 0; i--) {
            result = new XQueryTypeSeqNode(members.get(i), result);
        }
        return result;
    }

    /** A choice of the members, nested binary. */
    public static XQueryTypeNode choice(List<XQueryTypeNode> members) {
        if (members.isEmpty()) {
            return EMPTY_SEQ;
        }
        XQueryTypeNode result = members.get(members.size() - 1);
        for (int i = members.size() - 2; i >= 0; i--) {
            result = new XQueryTypeAltNode(null, members.get(i), result);
        }
        return result;
    }

    /** An all group of the members, nested binary. */
    public static XQueryTypeNode all(List<XQueryTypeNode> members) {
        if (members.isEmpty()) {
            return EMPTY_SEQ;
        }
        XQueryTypeNode result = members.get(members.size() - 1);
        for (int i = members.size() - 2; i >= 0; i--) {
            result = new XQueryTypeShuffleNode(members.get(i), result);
        }
        return result;
    }
}
