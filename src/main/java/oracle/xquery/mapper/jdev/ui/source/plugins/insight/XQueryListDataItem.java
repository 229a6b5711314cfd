/*
 * One entry in an editor completion list, holding a name, a display text and an icon. It can be
 * built from plain strings, or from a function or operator whose local name becomes the item name
 * and whose display text is that name followed by empty parentheses.
 */
package oracle.xquery.mapper.jdev.ui.source.plugins.insight;

import javax.swing.Icon;
import javax.xml.namespace.QName;

import oracle.javatools.editor.insight.ListDataItem;
import oracle.xml.xquery.operators.Operator;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;

public class XQueryListDataItem extends ListDataItem {

  private String m_name;
  private String m_displayText;
  private Icon m_icon;

  protected XQueryListDataItem(String name, String displayText, Icon icon) {
    m_name = name;
    m_displayText = displayText;
    m_icon = icon;
  }

  /**
   * Only the local part of the name is used, so a namespace prefix on the function name appears in
   * neither the name nor the display text.
   */
  protected XQueryListDataItem(IXQueryFunction fn, Icon icon) {
    m_displayText = getFunctionDisplayString(fn);
    m_icon = icon;
    m_name = fn.getFunctionDecl().getName().getLocalPart();
  }

  protected XQueryListDataItem(Operator op, Icon icon) {
    m_displayText = getOperatorDisplayString(op);
    m_icon = icon;
    m_name = op.getName().asQName().getLocalPart();
  }

  public Icon getIcon() {
    return m_icon;
  }

  public String getDisplayText() {
    return m_displayText;
  }

  public String getName() {
    return m_name;
  }

  /**
   * For a function named concat this returns concat(), with nothing between the parentheses.
   */
  private static String getFunctionDisplayString(IXQueryFunction fn) {
    QName fnName = fn.getFunctionDecl().getName();
    String s = fnName.getLocalPart() + "(";
    s = s + ")";
    return s;
  }

  private static String getOperatorDisplayString(Operator op) {
    QName opName = op.getName().asQName();
    String s = opName.getLocalPart() + "(";
    s = s + ")";
    return s;
  }
}
