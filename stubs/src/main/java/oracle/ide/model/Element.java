/* Stand-in for the host IDE's element, an item shown in the IDE's trees and selections (oracle.ide.model), written from this project's calls. */
package oracle.ide.model;

import java.util.Iterator;

import javax.swing.Icon;

public interface Element {
  Object getData();

  String getShortLabel();

  String getLongLabel();

  Icon getIcon();

  String getToolTipText();

  boolean mayHaveChildren();

  Iterator getChildren();

  Attributes getAttributes();
}
