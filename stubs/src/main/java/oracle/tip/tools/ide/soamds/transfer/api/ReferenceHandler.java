/* Stand-in for the tool library's transfer API (oracle.tip.tools.ide.soamds.transfer.api.ReferenceHandler), written from this project's implementation. */
package oracle.tip.tools.ide.soamds.transfer.api;

import oracle.ide.Context;
import oracle.ide.model.Node;

/** Finds and repoints the references a file holds to a transferred file. */
public interface ReferenceHandler {

    boolean hasReference(Context context, Node node, TransferObject transferObject) throws TransferException;

    void updateReference(Context context, Node node, TransferObject transferObject);
}
