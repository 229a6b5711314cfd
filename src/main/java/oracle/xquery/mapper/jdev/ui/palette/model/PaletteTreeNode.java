package oracle.xquery.mapper.jdev.ui.palette.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a palette page definition: the page, a group of the page, or an item of a group.
 */
public class PaletteTreeNode {
    private final String mLabel;
    private final String mTip;
    private final String mIcon;
    private final List<PaletteTreeNode> mChildren = new ArrayList<PaletteTreeNode>();

    /**
     * @param icon class path resource name of the icon, may be null
     */
    public PaletteTreeNode(String label, String tip, String icon) {
        mLabel = label;
        mTip = tip;
        mIcon = icon;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getTip() {
        return mTip;
    }

    public String getIcon() {
        return mIcon;
    }

    public List<PaletteTreeNode> getChildren() {
        return mChildren;
    }
}
