package oracle.xquery.mapper.core.ui.common.menu;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows a context menu, built by an IContextMenuProvider, on the popup trigger of a component.
 */
public class FcContextMenuAdapter extends MouseAdapter
{
    private final IContextMenuProvider _menuProvider;

    public FcContextMenuAdapter(IContextMenuProvider menuProvider)
    {
        _menuProvider = menuProvider;
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        showContextMenu(e);
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        showContextMenu(e);
    }

    private void showContextMenu(MouseEvent e)
    {
        // Platforms report the popup trigger on press or on release, so both are checked.
        if (!e.isPopupTrigger())
            return;
        FcPopupMenu menu = new FcPopupMenu();
        _menuProvider.buildContextMenu(menu, e.getSource());
        // An empty menu is never shown.
        if (menu.getComponentCount() > 0)
            menu.show(e.getComponent(), e.getX(), e.getY());
    }
}
