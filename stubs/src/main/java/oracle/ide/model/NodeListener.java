/* Stand-in for the host IDE's node listener (oracle.ide.model), written from this project's calls. Every callback does nothing unless overridden. */
package oracle.ide.model;

import java.net.URL;

public abstract class NodeListener {
  public void nodeWillOpen(NodeEvent event) {
  }

  public void nodeOpened(NodeEvent event) {
  }

  public void nodeWillClose(NodeEvent event) {
  }

  public void nodeClosed(NodeEvent event) {
  }

  public void nodeWillBeSaved(NodeEvent event) {
  }

  public void nodeSaved(NodeEvent event) {
  }

  public void nodeReverted(NodeEvent event) {
  }

  public void nodeDirtyStateChanged(NodeEvent event, boolean isNowDirty) {
  }

  public void nodeDeleted(NodeEvent event) {
  }

  public void nodeRenamed(NodeEvent event, URL oldURL, URL newURL) {
  }
}
