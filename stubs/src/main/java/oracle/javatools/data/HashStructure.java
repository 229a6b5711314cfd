/* Stand-in for the host IDE's hash structure (oracle.javatools.data), written from this project's calls: named values in
   memory; listeners are told of each change. */
package oracle.javatools.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class HashStructure {
  private final Map<String, Object> mValues = new HashMap<String, Object>();
  private final List<StructureChangeListener> mListeners = new CopyOnWriteArrayList<StructureChangeListener>();

  public synchronized Object getObject(String name) {
    return mValues.get(name);
  }

  public void putObject(String name, Object value) {
    synchronized (this) {
      mValues.put(name, value);
    }
    StructureChangeEvent event = new StructureChangeEvent(this, new ChangeInfo[] { new ChangeInfo(name) });
    for (StructureChangeListener l : mListeners) {
      l.structureValuesChanged(event);
    }
  }

  public int getInt(String name, int defaultValue) {
    Object value = getObject(name);
    return value instanceof Integer ? (Integer) value : defaultValue;
  }

  public void putInt(String name, int value) {
    putObject(name, value);
  }

  public boolean getBoolean(String name, boolean defaultValue) {
    Object value = getObject(name);
    return value instanceof Boolean ? (Boolean) value : defaultValue;
  }

  public void putBoolean(String name, boolean value) {
    putObject(name, value);
  }

  /** The structure held under the name, made and stored on first use. */
  public synchronized HashStructure getOrCreateHashStructure(String name) {
    Object value = mValues.get(name);
    if (!(value instanceof HashStructure)) {
      value = new HashStructure();
      mValues.put(name, value);
    }
    return (HashStructure) value;
  }

  public void addStructureChangeListener(StructureChangeListener listener) {
    mListeners.add(listener);
  }

  public void removeStructureChangeListener(StructureChangeListener listener) {
    mListeners.remove(listener);
  }
}
