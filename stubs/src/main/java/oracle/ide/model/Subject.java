/* Stand-in for the host IDE's subject of observers (oracle.ide.model), written from this project's calls. */
package oracle.ide.model;

public interface Subject {
  void attach(Observer observer);

  void detach(Observer observer);

  void notifyObservers(Object subject, UpdateMessage message);
}
