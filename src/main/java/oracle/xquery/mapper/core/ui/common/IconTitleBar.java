package oracle.xquery.mapper.core.ui.common;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.xquery.I18NXQueryUtils;

/**
 * <p>
 * Icon title bar which holds icon buttons (maximize, minimize, ...) on the
 * horizontal bar on top of an object view e.g. text or list.
 * </p>
 */
public class IconTitleBar extends JPanel {

    public IconTitleBar(FcTransformationsTreeContainer box) {
        super();
        m_box = box;
        initialize();
    }

    /**
     * Swaps the button's action to match the box's current state: expanded shows the minimize
     * action, collapsed the maximize one. Call it after any state change made outside the button.
     */
    void update() {
        if (m_box.isExpanded()) {
            m_minMaxBtn.setAction(m_minimizeAction);
        } else {
            m_minMaxBtn.setAction(m_maximizeAction);
        }
    }

    private void initialize() {
        setOpaque(false);
        setLayout(new BorderLayout());

        // define horizontal filler, used to wrap other components in the center
        JLabel filler = new JLabel();
        filler.setOpaque(false);
        add(filler, BorderLayout.CENTER);

        // Both actions toggle the same state. The installed action only decides the icon and
        // tooltip, so update() must follow every toggle or the sign goes stale.
        m_minimizeAction = new AbstractAction("", MinusIcon) {
            public void actionPerformed(ActionEvent e) {
                m_box.toggleExpandedState();
                update();
            }
        };
        m_minimizeAction.putValue(Action.SHORT_DESCRIPTION, I18NXQueryUtils
                .getResource("collapse"));

        m_maximizeAction = new AbstractAction("", PlusIcon) {
            public void actionPerformed(ActionEvent e) {
                m_box.toggleExpandedState();
                update();
            }
        };
        m_maximizeAction.putValue(Action.SHORT_DESCRIPTION, I18NXQueryUtils
                .getResource("expand"));

        // define minimize-maximize button
        m_minMaxBtn = new JButton();
        // The starting action follows the box state at construction.
        m_minMaxBtn.setAction(m_box.isExpanded() ? m_minimizeAction
                : m_maximizeAction);
        m_minMaxBtn.setName("m_minMaxBtn");
        // No border, opacity or focus, so the button draws as a bare icon and never takes keyboard
        // focus from the view.
        m_minMaxBtn.setBorder(null);
        m_minMaxBtn.setOpaque(false);
        m_minMaxBtn.setFocusable(false);
        add(m_minMaxBtn, BorderLayout.EAST);
    }

    static ImageIcon getIcon(String name) {
        // The path resolves relative to this class's package.
        return new ImageIcon(IconTitleBar.class.getResource(name));
    }

    /** Plus to maximize list */
    final static Icon PlusIcon = getIcon("res/images/plus.png");
    /** Minus to minimize list */
    final static Icon MinusIcon = getIcon("res/images/minus.png");

    private FcTransformationsTreeContainer m_box;

    // icons part, icons are used to support miniaturization feature
    // which allows to reduce the size of the main lists

    private Action m_minimizeAction = null;
    private Action m_maximizeAction = null;

    // minimize-maximize button
    private JButton m_minMaxBtn = null;
}
