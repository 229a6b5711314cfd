/* Stand-in for the host IDE's insight view (oracle.javatools.editor.insight), written from this project's calls. */
package oracle.javatools.editor.insight;

public interface InsightView {
  void showInsight(AbstractInsight insight, InsightData data);

  void hideInsight();

  boolean isShowing();

  /** The item chosen in the view, or null. */
  Object getSelectedItem();

  /** Moves the choice by delta items. */
  void moveSelection(int delta);
}
