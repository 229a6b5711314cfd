/*
 * Swing menu defaulting to empty text; the Action constructor applies the action after that
 * empty-text setup.
 */
package oracle.xquery.mapper.core.ui.common.menu;

import javax.swing.Action;
import javax.swing.JMenu;

public class FcMenu extends JMenu
{
    public FcMenu()
    {
        this("");
    }

    public FcMenu(Action action)
    {
        this();
        setAction(action);
    }

    public FcMenu(String text)
    {
        super(text);
    }
}
