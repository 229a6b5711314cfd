/*
 * Contract for a panel whose content is built by createContent and released by dismissContent.
 */
package oracle.xquery.mapper.core.ui.mapper.dialogs;

public interface UiContentPanel {
    public void createContent();

    public void dismissContent();
}
