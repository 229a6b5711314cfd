/* Stand-in for the host IDE's revert node command (oracle.ide.cmd), written from this project's calls: reload reads the
   node's text again from its file. */
package oracle.ide.cmd;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import oracle.ide.model.Node;
import oracle.ide.model.TextNode;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.buffer.TextBuffer;

public class RevertNodeCommand {
  public static void reload(Node node) throws IOException {
    if (node instanceof TextNode && URLFileSystem.exists(node.getURL())) {
      TextNode textNode = (TextNode) node;
      TextBuffer tb = textNode.acquireTextBuffer();
      try (Reader reader = new InputStreamReader(URLFileSystem.openInputStream(node.getURL()), textNode.getLoadEncoding())) {
        tb.read(reader);
      } finally {
        textNode.releaseTextBuffer();
      }
      node.markDirty(false);
    }
  }
}
