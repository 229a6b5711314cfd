/* Stand-in for the host IDE's property inspector model (oracle.bali.inspector.PropertyModel), written from this project's calls. */
package oracle.bali.inspector;

import javax.swing.table.AbstractTableModel;

/**
 * A table of properties: one row per property, one column per id of {@link #getColumnMapping()}.
 */
public abstract class PropertyModel extends AbstractTableModel {
  public static final Object COLUMN_ID = "COLUMN_ID";
  public static final Object COLUMN_GROUP = "COLUMN_GROUP";
  public static final Object COLUMN_EDITOR_FACTORY_2 = "COLUMN_EDITOR_FACTORY_2";
  public static final Object COLUMN_VALUE = "COLUMN_VALUE";
  public static final Object COLUMN_DISPLAY_NAME = "COLUMN_DISPLAY_NAME";
  public static final Object COLUMN_IS_WRITABLE = "COLUMN_IS_WRITABLE";
  public static final Object COLUMN_IS_READABLE = "COLUMN_IS_READABLE";
  public static final Object COLUMN_IS_HIDDEN = "COLUMN_IS_HIDDEN";

  public PropertyModel() {
  }

  /** The column ids, in column order. */
  public abstract Object[] getColumnMapping();

  /** The name of the inspected object. */
  public abstract String getTargetDisplayName();

  /** Drops cached values so they are read again. */
  public abstract void invalidateValueData();

  public int getColumnCount() {
    return getColumnMapping().length;
  }
}
