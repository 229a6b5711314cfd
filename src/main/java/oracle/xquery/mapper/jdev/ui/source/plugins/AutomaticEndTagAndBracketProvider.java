package oracle.xquery.mapper.jdev.ui.source.plugins;

import java.beans.PropertyChangeEvent;

import javax.swing.text.BadLocationException;

import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.CharacterTypedListener;
import oracle.javatools.editor.EditDescriptor;
import oracle.javatools.editor.plugins.EditorPlugin;
import oracle.tip.tools.ide.utils.LogUtil;

/**
 * Adds closing text while typing. After a '>' that closes a start tag, it inserts the matching end
 * tag. After a '{' it inserts a '}'. The caret stays just after the typed character.
 */
public class AutomaticEndTagAndBracketProvider implements CharacterTypedListener, EditorPlugin {
    //
    // Open XML tag completion.
    //
    public void install(BasicEditorPane editor) {
        editor.addCharacterTypedListener(this);
    }

    public void deinstall(BasicEditorPane editor) {
        editor.removeCharacterTypedListener(this);
    }

    public void propertyChange(PropertyChangeEvent event) { }

    public void characterTyped(BasicEditorPane editorPane, int offset, char typedChar) {
        // A closed start tag may need a matching end tag.
        if (typedChar == '>') {
            checkForEndTagInsertion(editorPane, offset);
        }
        //
        // Do brace completion.
        //
        if (typedChar == '{') {
            BasicDocument document = (BasicDocument)editorPane.getDocument();
            editSource(editorPane, offset, document, "}");
        }
    }

    private void checkForEndTagInsertion(BasicEditorPane editorPane, int offset) {
        BasicDocument document = (BasicDocument)editorPane.getDocument();
        String endTag = null;
        try {
            if (offset > 0) {
                //get up to the first previous 80 characters in text
                int walkbackAmount = 80;
                // Clamp the window so its start is never negative. For example, at offset 30 it
                // reads 30 characters from 0. The window ends before the typed character, so only
                // an earlier '>' disqualifies the tag.
                if (offset < walkbackAmount) {
                    walkbackAmount = offset;
                }
                String txt = document.getText(offset - walkbackAmount, walkbackAmount);
                //find the last opening '<'
                int index = txt.lastIndexOf('<');
                if (index != -1) {
                    //try and latch onto a tag
                    txt = txt.substring(index + 1);
                    //skip comments, declarations, processing instructions,
                    //closed tags and end tags
                    if (txt.charAt(0) != '-' && txt.charAt(0) != '!' && txt.charAt(0) != '?' &&
                        txt.indexOf('>') == -1 && txt.indexOf('/') == -1) {
                        //the tag name ends at the first whitespace character, if any
                        int endPos = txt.split("\\s", 2)[0].length();
                        // A tag with no space is taken whole. Both "<item" and "<item id='1'" give
                        // "item" and then "</item>".
                        if (endPos == -1) {
                            endPos = txt.length();
                        }
                        txt = txt.substring(0, endPos);
                        if (txt != null && txt.length() > 0) {
                            endTag = "</" + txt + ">";
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On any failure no end tag is inserted. This includes a '<' that is the last
            // character read, because it leaves an empty remainder for charAt(0).
            endTag = null;
        }
    
        //insert the end tag after the typed character
        if (endTag != null) {
            editSource(editorPane, offset, document, endTag);
        }
    }

    private void editSource(BasicEditorPane editorPane, int offset, BasicDocument document,
                            String bracket) {
        //start edit
        editorPane.beginEdit(EDIT_DESCRIPTOR);
        try {
            //insert end tag and set caret offset
            document.insertString(offset + 1, bracket, null);
            // The typed character sits at offset, so the text goes after it. The caret is put
            // between the two.
            editorPane.setCaretPosition(offset + 1);
        } catch (BadLocationException ble) {
            LogUtil.logStackTrace(AutomaticEndTagAndBracketProvider.class.getName(), ble);
        } finally {
            //end edit
            editorPane.endEdit();
        }
    }

    /**
     * One shared descriptor. beginEdit/endEdit groups each insertion, and endEdit in finally keeps
     * the pair balanced when the insert fails.
     */
    private static final EditDescriptor EDIT_DESCRIPTOR = new EditDescriptor("");

}
