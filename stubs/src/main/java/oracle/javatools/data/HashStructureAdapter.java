/* Stand-in for the host IDE's hash structure adapter (oracle.javatools.data), written from this project's calls. */
package oracle.javatools.data;

public abstract class HashStructureAdapter {
  protected final HashStructure _hash;

  protected HashStructureAdapter(HashStructure hash) {
    _hash = hash;
  }

  /** The structure stored under the key in the storage's properties, made on first use. */
  protected static HashStructure findOrCreate(PropertyStorage storage, String key) {
    return storage.getProperties().getOrCreateHashStructure(key);
  }
}
