/* Stand-in for the host IDE's labelled overview mark (oracle.javatools.editor), written from this project's calls. */
package oracle.javatools.editor;

import java.awt.Color;

public class BasicEditorOverviewLabelMark extends BasicEditorOverviewMark {
  private final float mWeight;

  public BasicEditorOverviewLabelMark(BasicEditorPane pane, int startOffset, int endOffset, float weight, Color color) {
    super(pane, startOffset, endOffset, color);
    mWeight = weight;
  }

  public float getWeight() {
    return mWeight;
  }
}
