/* Stand-in for the tool library's numeric text field (oracle.tip.tools.ide.widgets.JNumericField), written from this project's calls. */
package oracle.tip.tools.ide.widgets;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/** A text field that takes digits only. */
public class JNumericField extends JTextField {

    public JNumericField() {
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attrs) throws BadLocationException {
                super.insertString(fb, offset, digits(text), attrs);
            }

            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                super.replace(fb, offset, length, digits(text), attrs);
            }
        });
    }

    private static String digits(String text) {
        return text == null ? null : text.replaceAll("[^0-9]", "");
    }
}
