/* Stand-in for the host IDE's list insight data (oracle.javatools.editor.insight), written from this project's calls. */
package oracle.javatools.editor.insight;

public interface ListInsightData extends InsightData {
  /** The items that match what was typed so far. */
  Object[] getMatchingData();

  /** Inserts the chosen item. */
  boolean complete(Object item);
}
