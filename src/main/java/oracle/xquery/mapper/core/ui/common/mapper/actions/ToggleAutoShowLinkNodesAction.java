/*
 * Menu action that flips the graphical view's auto-show-link-nodes flag and, when switching it on
 * while a link is selected, selects that link's nodes at once. The check box item it builds reads
 * the view's flag, so the menu matches the view's state when the item is created.
 */
package oracle.xquery.mapper.core.ui.common.mapper.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;

import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.ui.common.ICheckBoxAction;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;

public class ToggleAutoShowLinkNodesAction
  extends AbstractAction
  implements ICheckBoxAction
  {
    /**
     * Constructor
     * @param graphicalView the mapper view
     */
    public ToggleAutoShowLinkNodesAction
      (
        IMapperGraphicalView graphicalView
      )
      {
        super(I18NXQueryUtils.getResource("autoshow.nodes"));
        _graphicalView = graphicalView;
        // Enabled state is fixed at construction: it is enabled only if the view has a mapper
        // model at that moment.
        setEnabled(_graphicalView.getMapperModel() != null);
      }

   /**
    * @see ICheckBoxAction#getCheckBoxMenuItem
    */
    @Override
    public JCheckBoxMenuItem getCheckBoxMenuItem()
      {
        JCheckBoxMenuItem ckb_item = new JCheckBoxMenuItem(this);
        ckb_item.setSelected(_graphicalView.isAutoShowLinkNodes());
        return ckb_item;
      }

    /**
     * @see java.awt.event.ActionListener#actionPerformed
     */
    @Override
    public void actionPerformed(ActionEvent e)
      {
        // The new value is derived from the view's current flag, so this action keeps no flag of
        // its own.
        boolean is_auto_show = !_graphicalView.isAutoShowLinkNodes();
        _graphicalView.setAutoShowLinkNodes(is_auto_show);

        // The single-argument constructor uses type 0, which selects both source and target, and
        // its actionPerformed never reads the event, so null is passed.
        if (is_auto_show && _graphicalView.getSelectedLink() != null)
          {
            // trick to get the ShowLinkNodes action
            new ShowLinkNodeAction(_graphicalView).actionPerformed(null);
          }
      }

    private IMapperGraphicalView  _graphicalView;

    private static final long     serialVersionUID = 0L;
  }
