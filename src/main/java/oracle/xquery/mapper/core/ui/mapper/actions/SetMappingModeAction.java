/*
 * Menu action that switches the graphical mapper view to one fixed MappingMode.
 * getRadioButtonMenuItem wraps the action in a radio item that starts selected only when the
 * action is enabled and the view is already in this mode. Performing the action sets the mode on
 * the view and marks the action selected.
 */
package oracle.xquery.mapper.core.ui.mapper.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JRadioButtonMenuItem;

import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;
import oracle.xquery.mapper.core.ui.common.util.FcUIHelper;

public class SetMappingModeAction extends AbstractAction {
  private IMapperGraphicalView _graphicalView;
  private MappingMode _mode;
  
  public SetMappingModeAction(IMapperGraphicalView graphicalView, String name, 
      String iconPath, MappingMode mode) {
    super(name, FcUIHelper.getIcon(iconPath));
    _graphicalView = graphicalView;
    _mode = mode;
  }
  
  public MappingMode getMappingMode() {
    return _mode;
  }

  public JRadioButtonMenuItem getRadioButtonMenuItem() {
    JRadioButtonMenuItem rbItem = new JRadioButtonMenuItem(this);
    boolean checked = 
      isEnabled() && _graphicalView.getMappingMode() == getMappingMode();
    rbItem.setSelected(checked);
    return rbItem;
  }

  public void actionPerformed(ActionEvent e) {
    _graphicalView.setMappingMode(getMappingMode());
    // SELECTED_KEY is the Swing property that a bound toggle item reads, so the radio item shows
    // as checked after a click.
    putValue(SELECTED_KEY, true);
  }
}
