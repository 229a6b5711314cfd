/* Stand-in for the host IDE's deployable text node (oracle.ide.model), written from this project's calls. */
package oracle.ide.model;

import java.net.URL;

public class DeployableTextNode extends TextNode {
  public DeployableTextNode() {
  }

  public DeployableTextNode(URL url) {
    super(url);
  }
}
