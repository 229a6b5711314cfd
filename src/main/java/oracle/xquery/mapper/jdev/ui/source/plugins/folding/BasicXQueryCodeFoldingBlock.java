/*
 * A folding block that adds a block kind and a string id to the default start/end range, and sets
 * its collapsed replacement text when it is built.
 */
package oracle.xquery.mapper.jdev.ui.source.plugins.folding;

import oracle.javatools.editor.folding.DefaultFoldingBlock;

public class BasicXQueryCodeFoldingBlock extends DefaultFoldingBlock {
    public enum BlockType {
        ROOT,
        FUNCTION,
        COMMENT,
        XML_MARKUP,
    }

    public BasicXQueryCodeFoldingBlock(int startOffset, int endOffset, BlockType type, String blockId, String replacementText) {
        super(startOffset, endOffset);
        m_type = type;
        m_blockId = blockId;
        setReplacementText(replacementText);
    }

    public BlockType getType() {
        return m_type;
    }

    public String getBlockId() {
        return m_blockId;
    }

    private BlockType m_type;
    /**
     * Used as a map key when a reload carries the expanded state from old blocks to new blocks
     * with the same id.
     */
    private String m_blockId;

}
