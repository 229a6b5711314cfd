/*
 * Tests the XQuery editor preferences page the way the host drives it. The page reads from and
 * writes to an in-memory HashStructure through a TraversableContext. shown builds a fresh page,
 * calls onEntry and returns its four values, so it reads back whatever an earlier onExit stored.
 * Applied values also reach static settings in TypeUtil and TreeNodeUtils, which restoreDefaults
 * resets after each test.
 */
package oracle.xquery.mapper.jdev.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.PropertyStorage;
import oracle.xquery.mapper.core.mapper.type.util.TypeUtil;
import oracle.xquery.mapper.core.ui.mapper.util.TreeNodeUtils;

import org.junit.After;
import org.junit.Test;

/**
 * The preferences page as the host drives it: onEntry fills the page from the stored preferences,
 * the user edits the fields, onExit checks and stores them.
 */
public class XQueryEditorPreferencesPageTest {

    /**
     * JUnit creates a new instance for each test, so each test starts with empty storage.
     */
    private final HashStructure m_properties = new HashStructure();
    /**
     * Storage shared by every page built in a test, so values stored by onExit are read by the
     * next onEntry.
     */
    private final TraversableContext m_context = new TraversableContext(new PropertyStorage() {
        public HashStructure getProperties() {
            return m_properties;
        }
    });

    /**
     * The settings are static, so without this reset a test's applied values would leak into later
     * tests.
     */
    @After
    public void restoreDefaults() {
        TypeUtil.setSchemaRecursionDepth(TypeUtil.DEFAULT_SCHEMA_RECURSION_DEPTH);
        TypeUtil.setSchemaMaxTreeSize(TypeUtil.DEFAULT_SCHEMA_MAX_TREE_SIZE);
        TreeNodeUtils.setAutoExpandTree(false);
        TreeNodeUtils.setAutoVisibleTreeLevel(1);
    }

    /** The page's text fields in order: recursion depth, maximum tree size, visible level. */
    private static List<JTextField> fields(Container c, List<JTextField> fields) {
        for (Component child : c.getComponents()) {
            // Depth-first in component order, which gives the order described above.
            if (child instanceof JTextField)
                fields.add((JTextField)child);
            else if (child instanceof Container)
                fields((Container)child, fields);
        }
        return fields;
    }

    private static JCheckBox autoExpand(Container c) {
        for (Component child : c.getComponents()) {
            // Returns the first check box found depth-first, or null if the page has none.
            JCheckBox box = child instanceof JCheckBox ? (JCheckBox)child : child instanceof Container ? autoExpand((Container)child) : null;
            if (box != null)
                return box;
        }
        return null;
    }

    private String shown() {
        XQueryEditorPreferencesPanel page = new XQueryEditorPreferencesPanel();
        page.onEntry(m_context);
        List<JTextField> f = fields(page, new ArrayList<JTextField>());
        // Formatted as "depth size autoExpand level", for example "3 1000 false 1" with empty
        // storage.
        return f.get(0).getText() + " " + f.get(1).getText() + " " + autoExpand(page).isSelected() + " " + f.get(2).getText();
    }

    @Test
    public void storedReadBackAndApplied() throws Exception {
        assertEquals("3 1000 false 1", shown());
        XQueryEditorPreferencesPanel page = new XQueryEditorPreferencesPanel();
        page.onEntry(m_context);
        List<JTextField> f = fields(page, new ArrayList<JTextField>());
        f.get(0).setText("5");
        f.get(1).setText("250");
        // doClick toggles the box, here from false to true.
        autoExpand(page).doClick();
        f.get(2).setText("2");
        // Checks the fields, stores them, and applies them to the static settings checked below.
        page.onExit(m_context);

        assertEquals("5 250 true 2", shown());
        assertEquals(250, TypeUtil.getSchemaMaxTreeSize());
        assertEquals(5, TypeUtil.getSchemaRecursionDepth());
        assertTrue(TreeNodeUtils.isAutoExpandTree());
    }

    @Test
    public void invalidValueStoresNothing() throws Exception {
        XQueryEditorPreferencesPanel page = new XQueryEditorPreferencesPanel();
        page.onEntry(m_context);
        List<JTextField> f = fields(page, new ArrayList<JTextField>());
        // A size that is not a number makes onExit throw TraversalException.
        f.get(1).setText("10x");
        try {
            page.onExit(m_context);
            fail();
        } catch (TraversalException expected) {
        }
        f.get(1).setText("10");
        // The size is now valid but level 0 is refused, so the second onExit throws too.
        f.get(2).setText("0");
        try {
            page.onExit(m_context);
            fail();
        } catch (TraversalException expected) {
        }
        // Neither failed exit stored anything: the values read back are still the defaults, and
        // the valid size 10 from the second attempt was not applied.
        assertEquals("3 1000 false 1", shown());
        assertEquals(TypeUtil.DEFAULT_SCHEMA_MAX_TREE_SIZE, TypeUtil.getSchemaMaxTreeSize());
    }
}
