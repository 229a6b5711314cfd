/*
 * Checks that GridBagHelper.newConstraints reads a short spec string into GridBagConstraints, and
 * that FcPanel lays out components added with such strings as a form grid. In these specs the
 * leading digit is the column and the letters set anchor, fill and weights. A row is given only
 * after a comma. The last case adds labels, fields and a button to one panel and compares their
 * laid-out bounds.
 */
package oracle.xquery.mapper.core.ui.common.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import oracle.xquery.mapper.core.ui.common.FcPanel;

import org.junit.Test;

public class GridBagHelperConstraintsTest {

    @Test
    public void labelInFirstColumn() {
        GridBagConstraints gb = GridBagHelper.newConstraints("0L");
        assertEquals(0, gb.gridx);
        // With no row in the spec, gridy stays RELATIVE, so GridBagLayout places the component by
        // its order of addition.
        assertEquals(GridBagConstraints.RELATIVE, gb.gridy);
        assertEquals(1, gb.gridwidth);
        assertEquals(GridBagConstraints.WEST, gb.anchor);
        assertEquals(GridBagConstraints.NONE, gb.fill);
        // Without X the component gets no weight, so no share of spare width.
        assertEquals(0.0, gb.weightx, 0.0);
    }

    @Test
    public void fieldTakingSpareWidth() {
        Insets insets = new Insets(2, 5, 2, 0);
        GridBagConstraints gb = GridBagHelper.newConstraints("1LHX", insets);
        assertEquals(1, gb.gridx);
        assertEquals(GridBagConstraints.HORIZONTAL, gb.fill);
        assertEquals(1.0, gb.weightx, 0.0);
        assertEquals(0.0, gb.weighty, 0.0);
        // assertEquals uses Insets.equals, so this checks the four values rather than that the
        // same Insets object is kept.
        assertEquals(insets, gb.insets);
    }

    @Test
    public void spanRowFlagsAndBoth() {
        // Both widths fit a second digit that names the last spanned column: columns 0 to 2 and
        // columns 1 to 3 each span 3 cells.
        assertEquals(3, GridBagHelper.newConstraints("02LHX").gridwidth);
        assertEquals(3, GridBagHelper.newConstraints("13L").gridwidth);
        GridBagConstraints browse = GridBagHelper.newConstraints("2,2L");
        assertEquals(2, browse.gridx);
        assertEquals(2, browse.gridy);
        assertEquals(GridBagConstraints.NORTHWEST, GridBagHelper.newConstraints("0LT").anchor);
        assertEquals(GridBagConstraints.CENTER, GridBagHelper.newConstraints("0CHX").anchor);
        // H and V together give BOTH, and Y sets weighty the way X sets weightx.
        GridBagConstraints all = GridBagHelper.newConstraints("0HVXY");
        assertEquals(GridBagConstraints.BOTH, all.fill);
        assertEquals(1.0, all.weighty, 0.0);
    }

    /** A form laid out from strings: labels stack in column 0, fields sit beside them. */
    @Test
    public void formRows() {
        FcPanel panel = new FcPanel();
        JLabel name = new JLabel("Name");
        JTextField nameField = new JTextField(10);
        JLabel location = new JLabel("Location");
        JTextField locationField = new JTextField(10);
        JButton browse = new JButton("...");
        // Each "0L" label lands below the previous one in column 0, and each "1LHX" field lands
        // beside its label in column 1, as the asserts check.
        panel.add(name, "0L");
        panel.add(nameField, "1LHX");
        panel.add(location, "0L");
        panel.add(locationField, "1LHX");
        panel.add(browse, "2,1L");
        panel.setSize(400, 100);
        // setSize followed by doLayout gives the components their bounds without showing a window.
        panel.doLayout();
        assertTrue(location.getY() > name.getY());
        assertTrue(nameField.getX() > name.getX());
        assertEquals(nameField.getX(), locationField.getX());
        // The button, in column 2 of the second row, must start no earlier than the right edge of
        // the field beside it.
        assertTrue(browse.getX() >= locationField.getX() + locationField.getWidth());
        assertTrue(browse.getY() > nameField.getY());
    }
}
