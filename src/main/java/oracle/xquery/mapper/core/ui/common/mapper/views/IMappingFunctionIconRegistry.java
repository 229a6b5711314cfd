package oracle.xquery.mapper.core.ui.common.mapper.views;

import javax.swing.Icon;
import javax.xml.namespace.QName;

/**
 * Interface for functions having custom icons.
 *
 */
public interface IMappingFunctionIconRegistry {

  /**
   * Returns the icon for a function for specified qualified function name and function arity.
   * @param function The function's qualified name.
   * @param arity    The function's arity.
   * @return The icon for the specified function, or <code>null</code> if none is defined.
   */
  public Icon getIcon(QName function, int arity);

}
