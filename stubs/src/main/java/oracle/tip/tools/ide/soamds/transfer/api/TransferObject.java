/* Stand-in for the tool library's transfer API (oracle.tip.tools.ide.soamds.transfer.api.TransferObject), written from this project's calls.
   One file being transferred: its node and the path it is transferred to. */
package oracle.tip.tools.ide.soamds.transfer.api;

import java.io.File;

import oracle.ide.Context;
import oracle.ide.model.Node;

public class TransferObject {

    private final Node mNode;
    private final String mTarget;

    /** @param target the file path the node is transferred to */
    public TransferObject(Context context, Node node, TransferObject parent, String target) {
        mNode = node;
        mTarget = target;
    }

    public Node getNode() {
        return mNode;
    }

    /** The folder path the node is transferred into. */
    public String getTargetFolder() {
        return new File(mTarget).getParent();
    }

    /** The URL spec of the target file. */
    public String getTargetUrl() {
        return new File(mTarget).toURI().toString();
    }
}
