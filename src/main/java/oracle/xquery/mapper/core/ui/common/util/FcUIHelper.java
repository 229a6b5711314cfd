package oracle.xquery.mapper.core.ui.common.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import oracle.xquery.mapper.core.ui.common.FcUICommonConstants;

/**
 * Static helpers shared by the views and dialogs of the common UI layer.
 */
public final class FcUIHelper {
    /** Spacing around a field in a form row. */
    public static final Insets FIELD_SPACING_INSET = new Insets(2, 5, 2, 0);
    /** Margin of a small button such as a "..." browse button. */
    public static final Insets BUTTON_MARGIN_SLIM = new Insets(0, 2, 0, 2);
    /** Height of a row of the mapper trees. */
    public static final int JTREE_ITEM_HEIGHT = 18;
    /** How far left of a target tree row a link line ends. */
    public static final int JTREE_ITEM_LEFT_OFFSET = 4;

    private static final Map<String, ImageIcon> ICONS = new HashMap<String, ImageIcon>();

    private FcUIHelper() {
    }

    /**
     * Returns the icon of a classpath resource. An absolute path ("/...") is used as it is, a bare
     * name is looked up under FcUICommonConstants.IMAGE_PATH. Null path or missing image give null.
     */
    public static Icon getIcon(String path) {
        if (path == null)
            return null;
        String resource = path.startsWith("/") ? path : FcUICommonConstants.IMAGE_PATH + path;
        synchronized (ICONS) {
            if (ICONS.containsKey(resource))
                return ICONS.get(resource);
            URL url = FcUIHelper.class.getResource(resource);
            ImageIcon icon = url == null ? null : new ImageIcon(url);
            ICONS.put(resource, icon);
            return icon;
        }
    }

    /**
     * Returns the window that holds the component, to own a dialog opened from it.
     */
    public static Window getFrameOrDialog(Component c) {
        if (c == null)
            return null;
        if (c instanceof Window)
            return (Window)c;
        return SwingUtilities.getWindowAncestor(c);
    }

    /**
     * Makes c and its ancestors below upTo non-opaque, so what is painted beneath shows through.
     */
    public static void makeTransparent(Component c, Container upTo) {
        for (Component comp = c; comp != null && comp != upTo; comp = comp.getParent()) {
            if (comp instanceof JComponent)
                ((JComponent)comp).setOpaque(false);
            if (comp instanceof JViewport)
                ((JViewport)comp).setBackground(null);
        }
    }

    public static AbstractButton createToolbarActionButton(Action action) {
        return initToolbarButton(new JButton(action));
    }

    /**
     * The button's selection follows the action's Action.SELECTED_KEY.
     */
    public static AbstractButton createToolbarToggleButton(Action action) {
        return initToolbarButton(new JToggleButton(action));
    }

    private static AbstractButton initToolbarButton(AbstractButton button) {
        // An icon button shows its name as tooltip only.
        if (button.getIcon() != null) {
            button.setHideActionText(true);
            if (button.getToolTipText() == null && button.getAction() != null)
                button.setToolTipText((String)button.getAction().getValue(Action.NAME));
        }
        button.setFocusable(false);
        button.setMargin(BUTTON_MARGIN_SLIM);
        return button;
    }

    /**
     * An empty component that takes the spare room of a grid cell.
     */
    public static Component newFiller() {
        return new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
    }

    public static void beep() {
        Toolkit.getDefaultToolkit().beep();
    }

    /**
     * Runs r later on the event dispatch thread, after the events already queued.
     */
    public static void invokeLater(Runnable r) {
        SwingUtilities.invokeLater(r);
    }
}
