/* Stand-in for the tool library's transfer API (oracle.tip.tools.ide.soamds.transfer.api.DependencyHandler), written from this project's implementation. */
package oracle.tip.tools.ide.soamds.transfer.api;

import java.util.List;

import oracle.ide.Context;

/** Lists the files that must be transferred along with a transferred file. */
public interface DependencyHandler {

    List<TransferObject> getDependencies(Context context, TransferObject transferObject);
}
