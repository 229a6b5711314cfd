/* Stand-in for the host IDE's inspector search (oracle.ide.inspector.find.ContainerSearch), written from this project's calls. */
package oracle.ide.inspector.find;

/**
 * A search over a searchable container.
 */
public class ContainerSearch {
}
