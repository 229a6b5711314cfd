/*
 * Drives whole-document rendering for XQuery 2004 by pairing XQ2004Lexer with XQ2004BlockRenderer
 * over the language support's text buffer. It also listens to that buffer and repaints the focused
 * pane of the current code editor on every insert or removal, so text recolored by the lexer's
 * fresh parse is redrawn.
 */
package oracle.xquery.spec2004.highlighting.code;

import oracle.ide.ceditor.CodeEditor;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.buffer.TextBufferListener;
import oracle.javatools.editor.language.BlockRenderer;
import oracle.javatools.editor.language.LanguageSupport;
import oracle.javatools.editor.language.LexerDocumentRenderer;
import oracle.javatools.parser.Lexer;

public class  XQ2004DocumentRenderer extends LexerDocumentRenderer 
{
  public XQ2004DocumentRenderer(LanguageSupport languageSupport)
  {
    super(languageSupport);
    getTextBuffer().addTextBufferListener(new TextBufferListener(){

        public void attributeUpdate(TextBuffer buffer, int attribute) {
        }

        public void insertUpdate(TextBuffer buffer, int offset, int count,
                                 char[] insertedData) {
            // The repaint targets whichever editor is current, not one looked up from this buffer;
            // when the current editor is not a code editor nothing is repainted.
            Editor editor = EditorManager.getEditorManager().getCurrentEditor();
            if (editor instanceof oracle.ide.ceditor.CodeEditor) {
                CodeEditor codeEditor = (CodeEditor)editor;
                codeEditor.getFocusedEditorPane().repaint();
            }    
        }

        public void removeUpdate(TextBuffer buffer, int offset, int count,
                                 char[] removedData) {
            Editor editor = EditorManager.getEditorManager().getCurrentEditor();
            if (editor instanceof oracle.ide.ceditor.CodeEditor) {
                CodeEditor codeEditor = (CodeEditor)editor;
                codeEditor.getFocusedEditorPane().repaint();
            }
        }
        
    });
  }

  @Override
  protected BlockRenderer createBlockRenderer()
  {
    return new XQ2004BlockRenderer(getTextBuffer());
  }

  @Override
  protected Lexer createLexer()
  {
    return new XQ2004Lexer();
  }
  
    /**
     * Codes 1, 3 and 5 are the ones the block renderer styles as comment, literal and plain text;
     * tokens of these codes may span line breaks, and every other code is treated as ending on its
     * line.
     */
    public boolean isMultiLineToken(int lexerToken) {
        switch (lexerToken) {
        case 1:
            return true;
        case 3:
            return true;
        case 5:
            return true;
        default:
            return false;
        }
    }

}
