/* Stand-in for the tool library's namespace conflict exception (oracle.tip.tools.ide.utils.xml.NamespaceConflictException), written from this project's calls. */
package oracle.tip.tools.ide.utils.xml;

public class NamespaceConflictException extends Exception {
}
