/* Stand-in for the host IDE's property storage (oracle.javatools.data), written from this project's calls. */
package oracle.javatools.data;

public interface PropertyStorage {
  HashStructure getProperties();
}
