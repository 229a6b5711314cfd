/* Stand-in for the tool library's transfer API (oracle.tip.tools.ide.soamds.transfer.api.TransferException), written from this project's calls. */
package oracle.tip.tools.ide.soamds.transfer.api;

public class TransferException extends Exception {
}
