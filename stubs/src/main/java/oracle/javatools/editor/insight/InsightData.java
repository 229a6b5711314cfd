/* Stand-in for the host IDE's insight data (oracle.javatools.editor.insight), written from this project's calls. */
package oracle.javatools.editor.insight;

public interface InsightData {
}
