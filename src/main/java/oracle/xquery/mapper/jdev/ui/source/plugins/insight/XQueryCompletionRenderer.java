/*
 * Paints each completion row as an optional icon followed by the item's display text, shortened
 * with an ellipsis when it is too wide. getPrototypeCell scans the whole list model for the widest
 * name, the widest icon and the tallest row, and hands them to updateCellSize. updateCellSize
 * fixes one cell size for all rows and clamps it to the popup width limit.
 * getListCellRendererComponent only stores colors, font and the item, and paint draws that item
 * using the stored widths.
 */
package oracle.xquery.mapper.jdev.ui.source.plugins.insight;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

import oracle.javatools.editor.EditorProperties;
import oracle.javatools.editor.insight.PrototypeCellProvider;

public class XQueryCompletionRenderer extends JComponent
                                   implements ListCellRenderer, PrototypeCellProvider {
    /**
     * Row layout from left to right is HORIZONTAL_PADDING, icon column, INSIDE_PADDING, type
     * column, INSIDE_PADDING, name column, HORIZONTAL_PADDING, with VERTICAL_PADDING above and
     * below the row height.
     */
    private static final int HORIZONTAL_PADDING = 6;
    private static final int VERTICAL_PADDING   = 2;
    private static final int INSIDE_PADDING     = 8;

    public XQueryCompletionRenderer() {
        // transparent component. The cell renderer is only used to paint
        // its object, no children.
        setOpaque(false);

        // recompute cell sizes
        updateCellSize(0, 0, 0, 0);
    }

    public Component getListCellRendererComponent(JList           list,
                                                  Object          value,
                                                  int             index,
                                                  boolean         isSelected,
                                                  boolean         cellHasFocus) {

        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        setFont(list.getFont());

        // A value of any other type leaves the previously rendered item in currentItem, so paint
        // draws that item again.
        if (value instanceof XQueryListDataItem) {
            currentItem = (XQueryListDataItem) value;
        }

        return this;
    }

    // PrototypeCellProvider implementation

    public Object getPrototypeCell(JList     list,
                                   ListModel listModel) {

        Font       font        = list.getFont();
        FontMetrics fontMetrics = getFontMetrics(font);
        Font       boldFont    = font.deriveFont(Font.BOLD);
        FontMetrics boldFontMetrics =  getFontMetrics(boldFont);
        Font       italicFont  = font.deriveFont(Font.ITALIC);
        FontMetrics italicFontMetrics = getFontMetrics(italicFont);

        // typeWidth is never raised here, so updateCellSize always gives the type column its
        // 50-pixel minimum.
        int         typeWidth       = 0;
        int         nameWidth       = 0;
        int         iconWidth       = 0;
        String      definingClass   = null;
        int         cellHeight      = fontMetrics.getHeight();
        int         size            = listModel.getSize();

        for (int i = 0; i < size; i++) {
            XQueryListDataItem item = (XQueryListDataItem) listModel.getElementAt(i);
            Icon icon = item.getIcon();
            FontMetrics metricsToUse = fontMetrics;

            int defClassWidth = 0;
            if (definingClass != null) {
                String dclass = "";
                if ((dclass != null) && (dclass.length() > 0)) {
                    defClassWidth = metricsToUse.stringWidth(definingClass) +
                                    metricsToUse.stringWidth(dclass);
                }
            }

            String name = item.getDisplayText();
            int currWidth = metricsToUse.stringWidth(name);
            nameWidth = Math.max(nameWidth, currWidth);

            // Icons widen the icon column to the widest icon and can make the row taller than the
            // font height.
            if (icon != null) {
                int cWidth = icon.getIconWidth();
                iconWidth  = Math.max(iconWidth, cWidth);

                int cHeight = icon.getIconHeight();
                cellHeight  = Math.max(cellHeight, cHeight);
            }
        }

        updateCellSize(typeWidth, nameWidth, iconWidth, cellHeight);

        // The returned empty array carries no size; the measured sizes take effect through the
        // updateCellSize call just above.
        return new int[0];
    }

    public void paint(Graphics g) {
        // draw background
        g.setColor(getBackground());
        g.fillRect(0, 0, cellSize.width, cellSize.height);

        if (currentItem != null) {
            Font       font        = getFont();
            if (font != null) {
                FontMetrics fontMetrics = getFontMetrics(font);
                int         ascent      = fontMetrics.getAscent();
                int         height      = fontMetrics.getHeight();
                Font       boldFont    = font.deriveFont(Font.BOLD);
                FontMetrics boldFontMetrics =  getFontMetrics(boldFont);
                Font       italicFont  = font.deriveFont(Font.ITALIC);
                FontMetrics italicFontMetrics = getFontMetrics(italicFont);

                Font       fontToUse        = font;
                FontMetrics metricsToUse = fontMetrics;

                Icon icon = currentItem.getIcon();
                if (icon != null) {
                    int iconX = HORIZONTAL_PADDING;
                    int iconY = VERTICAL_PADDING;
                    int iconWidth  = icon.getIconWidth();
                    int iconHeight = icon.getIconHeight();

                    // center icon within height
                    int offset = (cellHeight - iconHeight) / 2;
                    icon.paintIcon(this, g, iconX, iconY + offset);
                }

                g.setColor(getForeground());
                g.setFont(fontToUse);

                // center baseline of text
                int offset = (cellHeight - height) / 2;
                int x;
                // Example: a cellHeight of 20, a font height of 16 and an ascent of 12 give an
                // offset of 2 and a baseline of y = 2 + 12 + 2 = 16.
                int y = VERTICAL_PADDING + ascent + offset;

                String name = currentItem.getDisplayText();
                int nameWidth = metricsToUse.stringWidth(name);

                // Only names wider than the name column are shortened, and the width is measured
                // again afterwards.
                if (nameWidth > cellNameWidth) {
                    name = truncateString(name, nameWidth, cellNameWidth,
                                          metricsToUse);
                    nameWidth = metricsToUse.stringWidth(name);
                }

                // The type column width is not added, so the name starts right after the icon
                // column and one inside padding.
                x = HORIZONTAL_PADDING + cellIconWidth + INSIDE_PADDING;
                g.drawString(name, x, y);
            }
        }
    }

    /**
     * Drops characters from the end until the remaining width fits beside the ellipsis. Example:
     * six characters of 10 px each (width 60), a cell of 45 and an ellipsis of 15 give a target of
     * 30; removing three characters reaches 30, which returns the first three characters plus
     * "..." at 45 px.
     */
    protected static String truncateString(String text, int strWidth, int cellWidth,
                                           FontMetrics fontMetrics) {
        if (strWidth < cellWidth) {
            return text;
        }

        String ellipsis = "...";
        int ellipsisWidth = cellWidth -
                            fontMetrics.stringWidth(ellipsis);
        int textLen = text.length() - 1;
        int charWidth = strWidth;

        // The textLen > 0 test stops the loop before the first character, so at least one
        // character is kept ahead of the ellipsis.
        while ((charWidth > ellipsisWidth) && (textLen > 0)) {
            char currChar = text.charAt(textLen--);
            charWidth = charWidth - fontMetrics.charWidth(currChar);
        }

        String shortText = text.substring(0, textLen+1) + ellipsis;
        return shortText;
    }

    private void updateCellSize(int typeWidth, int nameWidth, int iconWidth,
                                int height) {
        cellTypeWidth = Math.max(typeWidth, 50);
        cellNameWidth = Math.max(nameWidth, 80);
        cellIconWidth = iconWidth;
        cellHeight = height;

        cellSize.width = HORIZONTAL_PADDING +
                         cellIconWidth +
                         INSIDE_PADDING +
                         cellTypeWidth +
                         INSIDE_PADDING +
                         cellNameWidth +
                         HORIZONTAL_PADDING;
        cellSize.height = VERTICAL_PADDING +
                          cellHeight +
                          VERTICAL_PADDING;

        // limit the cell width to the configured insight popup width
        // and to half of the screen width.

        EditorProperties props = EditorProperties.getProperties();

        int insightMaxWidth = props.getIntegerProperty("insight-max-popup-width");

        Dimension deviceBounds = getToolkit().getScreenSize();

        // Example: a screen 1920 pixels wide caps the width at 940, or at the property value if
        // that is smaller.
        insightMaxWidth = Math.min(deviceBounds.width/2 - 20, insightMaxWidth);

        // When the width is clamped, the type column gets at most a third of the space left after
        // padding and icon, and the name column gets the rest. Example: a limit of 400 and an icon
        // of 16 leave 400 - 44 = 356, so the type column is min(118, 50) = 50 and the name column
        // is 306.
        if (cellSize.width > insightMaxWidth) {
            // too big. Clamp the width and reset the widths of the columns.
            cellSize.width = insightMaxWidth;

            // adjust column widths appropriately:
            int availWidth = insightMaxWidth - (HORIZONTAL_PADDING +
                                                cellIconWidth +
                                                INSIDE_PADDING * 2 +
                                                HORIZONTAL_PADDING);

            cellTypeWidth = Math.min(availWidth/3, cellTypeWidth);
            cellNameWidth = availWidth - cellTypeWidth;
        }

        setMinimumSize(cellSize);
        setPreferredSize(cellSize);
        setMaximumSize(cellSize);
    }

    private int                     cellTypeWidth = 0;
    private int                     cellNameWidth = 0;
    private int                     cellIconWidth = 0;
    private int                     cellHeight    = 0;
    private Dimension               cellSize      = new Dimension();

    /**
     * Set by getListCellRendererComponent and read by paint. It is null until the first
     * XQueryListDataItem is rendered, and until then paint draws only the background.
     */
    private XQueryListDataItem                currentItem = null;
}
