/* Stand-in for the host IDE's insight provider (oracle.javatools.editor.insight), written from this project's calls. */
package oracle.javatools.editor.insight;

import oracle.javatools.editor.BasicEditorPane;

public interface InsightProvider {
  InsightData getInsightData(BasicEditorPane editor);

  /** The data after the user typed on; null ends the insight. */
  InsightData updateInsightData(BasicEditorPane editor, InsightData lastData);

  InsightView getInsightView();
}
