/* Stand-in for the host IDE's add-in (oracle.ide), written from this project's calls: the host calls initialize once. */
package oracle.ide;

public interface Addin {
  void initialize();
}
