package oracle.xquery.mapper.core.ui.common;

import javax.swing.JCheckBoxMenuItem;

/**
 * This interface is a mechanism for querying existence of and obtaining
 * references to corresponding <tt>JCheckBoxMenuItem</tt> objects of
 * <tt>ContextAction</tt> instances.
 */
public interface ICheckBoxAction
{
  /**
   * Returns the JCheckBoxMenuItem object, if one exists, associated with the sub-class instance.
   * @return  the JCheckBoxMenuItem instance associated with this instance, if
   * one exists, and null otherwise.
   */
  public JCheckBoxMenuItem getCheckBoxMenuItem();
}
