/*
 * A JPanel laid out by GridBagLayoutEx. Its add overloads have GridBagHelper build the
 * GridBagConstraints from a format string, insets and optional internal padding, then add the
 * component with them and return it.
 */
package oracle.xquery.mapper.core.ui.common;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JPanel;

import oracle.xquery.mapper.core.ui.common.layout.GridBagHelper;
import oracle.xquery.mapper.core.ui.common.layout.GridBagLayoutEx;

public class FcPanel extends JPanel
{
  public FcPanel()
  {
    super(new GridBagLayoutEx());
  }

  public Component add(Component comp, String format, Insets insets)
  {
    return add(comp, format, insets, null);
  }
  
  public Component add(
    Component comp, String format, Insets insets, Dimension ipad)
  {
    GridBagConstraints gb =
      GridBagHelper.newConstraints(format, insets, ipad);
    add(comp, gb);
    return comp;
  }
}
