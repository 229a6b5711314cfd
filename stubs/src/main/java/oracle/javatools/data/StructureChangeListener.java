/* Stand-in for the host IDE's structure change listener (oracle.javatools.data), written from this project's calls. */
package oracle.javatools.data;

public interface StructureChangeListener {
  void structureValuesChanged(StructureChangeEvent event);
}
