/*
 * Fills a supplied popup menu with context entries for a source object.
 */
package oracle.xquery.mapper.core.ui.common.menu;

import javax.swing.JPopupMenu;

public interface IContextMenuProvider 
{
    public void buildContextMenu (JPopupMenu menu, Object source);
}
