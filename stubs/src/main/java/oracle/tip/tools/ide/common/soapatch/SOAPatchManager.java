/* Stand-in for the tool library's SOA patch-role check (oracle.tip.tools.ide.common.soapatch.SOAPatchManager), written from this project's calls.
   The patch role is never active here. */
package oracle.tip.tools.ide.common.soapatch;

public class SOAPatchManager {

    private static final SOAPatchManager INSTANCE = new SOAPatchManager();

    public static SOAPatchManager getInstance() {
        return INSTANCE;
    }

    public boolean isSOAPatchRole() {
        return false;
    }
}
