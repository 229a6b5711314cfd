package oracle.xquery.mapper.jdev.ui.palette;

import oracle.ide.palette2.DefaultPaletteSection;

/**
 * Palette section that exposes removeAllItems as a public method.
 */
public class XQueryPaletteSection extends DefaultPaletteSection {
    public XQueryPaletteSection() {
        super();
    }

    public XQueryPaletteSection(String name, String sectionId) {
        super(name, sectionId);
    }

    /**
     * Widens the inherited method to public so code outside the hierarchy can empty a section.
     */
    public void removeAllItems() {
        super.removeAllItems();
    }
}
