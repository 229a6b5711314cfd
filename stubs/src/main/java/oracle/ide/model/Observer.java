/* Stand-in for the host IDE's observer of a subject (oracle.ide.model), written from this project's calls. */
package oracle.ide.model;

public interface Observer {
  void update(Object subject, UpdateMessage message);
}
