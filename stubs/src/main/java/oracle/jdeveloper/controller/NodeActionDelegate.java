/* Stand-in for the host IDE's node action delegate (oracle.jdeveloper.controller.NodeActionDelegate), written from this project's calls. */
package oracle.jdeveloper.controller;

import oracle.ide.Context;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;

/**
 * Performs an IDE action on a node and undoes it.
 */
public abstract class NodeActionDelegate {
  public NodeActionDelegate() {
  }

  public abstract int[] doAction(Context context, Element[] elements, int[] indices, IdeAction action) throws Exception;

  public abstract void undoAction(Context context, Element[] elements, int[] indices, IdeAction action);
}
