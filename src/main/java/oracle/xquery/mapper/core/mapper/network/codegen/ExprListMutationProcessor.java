package oracle.xquery.mapper.core.mapper.network.codegen;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;

/**
 * Plans the text edits of an expression list whose items were added or deleted. The items that
 * are in the text (original, changed or deleted ones) are anchors; the added items are grouped
 * between the anchors that surround them. Each group is a triple of the anchor before, the added
 * items and the anchor after, with the border offset where the added items go and where a
 * deletion of the anchor before ends.
 */
public class ExprListMutationProcessor {

    private ExprListMutationProcessor() {
    }

    /**
     * A group of added items between two anchors. The border is the start of the anchor after;
     * for items added after the last anchor, both anchors are the last one and the border is just
     * after it; for items added before the first anchor, both are the first one.
     */
    public static class TripleNeighbors {
        private final AbstractNwNode m_prev;
        private final AbstractNwNode m_next;
        private final List<AbstractNwNode> m_added = new ArrayList<AbstractNwNode>();
        private final int m_borderPosition;
        private final boolean m_trailing;

        TripleNeighbors(AbstractNwNode prev, AbstractNwNode next, int borderPosition, boolean trailing) {
            m_prev = prev;
            m_next = next;
            m_borderPosition = borderPosition;
            m_trailing = trailing;
        }

        public AbstractNwNode getPrev() {
            return m_prev;
        }

        public AbstractNwNode getNext() {
            return m_next;
        }

        public List<AbstractNwNode> getAdded() {
            return m_added;
        }

        public int getBorderPosition() {
            return m_borderPosition;
        }
    }

    /**
     * Comma fixes at the end of the list: the last added item that must not be followed by a
     * comma, the original item that needs one after it, and the original item whose comma must
     * go because everything after it is deleted.
     */
    public static class LastCommaCorrection {
        public AbstractNwNode excludeCommaAfterAdded;
        public AbstractNwNode addCommaAfterOriginal;
        public AbstractNwNode removeCommaAfterOriginal;
    }

    public static ArrayList<TripleNeighbors> constructTripleNeighbours(AbstractNwNode exprList) {
        ArrayList<TripleNeighbors> result = new ArrayList<TripleNeighbors>();
        List<AbstractNwNode> pending = new ArrayList<AbstractNwNode>();
        AbstractNwNode lastAnchor = null;
        for (AbstractNwNode child : exprList.getChildren()) {
            if (child.getMutationStatus() == AbstractNwNode.MutationStatus.ADDED) {
                pending.add(child);
                continue;
            }
            if (lastAnchor != null || !pending.isEmpty()) {
                // items added before the first anchor go just before it
                TripleNeighbors triple = new TripleNeighbors(lastAnchor != null ? lastAnchor : child, child,
                                                             child.getASTWrapperNode().getStart(), false);
                triple.getAdded().addAll(pending);
                result.add(triple);
            }
            pending = new ArrayList<AbstractNwNode>();
            lastAnchor = child;
        }
        if (lastAnchor == null) {
            return result;
        }
        boolean lastDeleted = lastAnchor.getMutationStatus() == AbstractNwNode.MutationStatus.DELETED;
        if (!pending.isEmpty() && !lastDeleted) {
            // items added after the last anchor
            TripleNeighbors trailing = new TripleNeighbors(lastAnchor, lastAnchor, positionAfter(lastAnchor), true);
            trailing.getAdded().addAll(pending);
            result.add(trailing);
        } else if (!pending.isEmpty() && !result.isEmpty()) {
            // the last item is replaced: the new items go before it
            result.get(result.size() - 1).getAdded().addAll(pending);
        } else if (result.isEmpty() && (lastDeleted || !pending.isEmpty())) {
            // a single anchor that is deleted or replaced
            TripleNeighbors only = new TripleNeighbors(lastAnchor, lastAnchor, lastAnchor.getASTWrapperNode().getStart(), false);
            only.getAdded().addAll(pending);
            result.add(only);
        }
        return result;
    }

    public static LastCommaCorrection calculateLastCommaCorrection(List<TripleNeighbors> neighborsList) {
        LastCommaCorrection correction = new LastCommaCorrection();
        if (neighborsList.isEmpty()) {
            return correction;
        }
        TripleNeighbors last = neighborsList.get(neighborsList.size() - 1);
        List<AbstractNwNode> added = last.getAdded();
        boolean nextDeleted = last.getNext().getMutationStatus() == AbstractNwNode.MutationStatus.DELETED;
        if (!added.isEmpty() && (last.m_trailing || nextDeleted)) {
            correction.excludeCommaAfterAdded = added.get(added.size() - 1);
        }
        if (last.m_trailing) {
            correction.addCommaAfterOriginal = last.getPrev();
        } else if (nextDeleted && added.isEmpty()) {
            // everything after the last surviving anchor is deleted: its comma goes too
            for (int i = neighborsList.size() - 1; i >= 0; i--) {
                TripleNeighbors triple = neighborsList.get(i);
                if (!triple.getAdded().isEmpty()) {
                    break;
                }
                AbstractNwNode prev = triple.getPrev();
                if (prev != null && prev != triple.getNext() &&
                    prev.getMutationStatus() != AbstractNwNode.MutationStatus.DELETED) {
                    correction.removeCommaAfterOriginal = prev;
                    break;
                }
            }
        }
        return correction;
    }

    /**
     * Just after the node and the blank that follows it, so that a comma inserted at the node's
     * end comes before the items inserted here.
     */
    private static int positionAfter(AbstractNwNode node) {
        XQueryASTWrapperNode wrapper = node.getASTWrapperNode();
        int end = wrapper.getEnd();
        XQueryToken next = wrapper.getTokenAt(wrapper.getEndTokenIndex() + 1);
        String text = (next == null) ? null : next.getText();
        if (text != null && next.getStartIndex() == end && text.length() > 0 && Character.isWhitespace(text.charAt(0))) {
            return end + 1;
        }
        return end;
    }
}
