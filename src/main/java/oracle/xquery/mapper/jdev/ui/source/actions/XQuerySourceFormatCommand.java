/*
 * IDE command that swaps a buffer range for reformatted text as one undoable edit. The first doit
 * applies the edit and keeps its UndoableEdit; later doit calls redo it, and undo reverts it.
 */
package oracle.xquery.mapper.jdev.ui.source.actions;

import java.io.Reader;
import java.io.StringReader;

import javax.swing.undo.UndoableEdit;

import oracle.ide.controller.Command;
import oracle.javatools.buffer.TextBuffer;
import oracle.xquery.I18NXQueryUtils;

public class XQuerySourceFormatCommand extends Command{
    private String m_newText;
    private TextBuffer m_textBuffer;
    private int m_startOffset;
    private int m_endOffset;
    private UndoableEdit m_undoableEdit;

    public XQuerySourceFormatCommand (TextBuffer buffer, int commandId, String newText,
                                      int startOffset, int endOffset){
        super(commandId, 0, 
              I18NXQueryUtils.getResource("reformat.xquery"));
        m_startOffset = startOffset;
        m_endOffset = endOffset;
        m_textBuffer = buffer;
        m_newText = newText;
    }

    public int doit() throws Exception {
        // Returns 1 without touching anything when no buffer was given; 0 when the edit is applied
        // or redone.
        if(m_textBuffer == null)
            return 1;
        
        if(m_undoableEdit == null){
            Reader reader = new StringReader(m_newText);             
            m_textBuffer.beginEdit();
            // Removes endOffset - startOffset characters (10..25 removes 15), then inserts at the
            // same start; beginEdit/endEdit group both so one undo restores the text.
            m_textBuffer.remove(m_startOffset, m_endOffset - m_startOffset);
            m_textBuffer.insert(m_startOffset, reader);
            m_undoableEdit =  m_textBuffer.endEdit();       
        }else{
            m_undoableEdit.redo();
        }
        return 0;
    }

    public int undo() throws Exception {
        if(m_undoableEdit.canUndo()){
            m_undoableEdit.undo();
            return 0;
        }
        
        return 1;
    }
    
}
