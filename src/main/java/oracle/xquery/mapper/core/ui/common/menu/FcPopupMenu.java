/*
 * Swing popup menu whose no-argument constructor delegates with a null label.
 */
package oracle.xquery.mapper.core.ui.common.menu;

import javax.swing.JPopupMenu;

public class FcPopupMenu extends JPopupMenu 
{
    public FcPopupMenu()
    {
        this(null);
    }

    public FcPopupMenu(String label)
    {
        super(label);
    }
}
