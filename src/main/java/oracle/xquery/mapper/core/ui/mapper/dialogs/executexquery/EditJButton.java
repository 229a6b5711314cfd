/*
 * Toolbar button labelled with one ellipsis character, used to open a cell's editor.
 */
package oracle.xquery.mapper.core.ui.mapper.dialogs.executexquery;

import javax.swing.JButton;

public class EditJButton extends JButton {
    EditJButton() {
        super("\u2026");
    }
}
