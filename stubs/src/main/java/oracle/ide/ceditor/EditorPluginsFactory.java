/* Stand-in for the host IDE's code editor plugin factory (oracle.ide.ceditor), written from this project's calls. */
package oracle.ide.ceditor;

import java.util.List;

import oracle.ide.Context;

public interface EditorPluginsFactory {
  /** The EditorPlugins to install into a code editor opened on the context. */
  List createPlugins(Context context);
}
