/*
 * Swing action that opens the code editor on the context's node and highlights the source range of
 * one prolog element. Start and end offsets are read from the element's AST node when the action
 * fires; opening the editor and moving the caret are deferred through FcUIHelper.invokeLater.
 */
package oracle.xquery.mapper.jdev.ui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import oracle.ide.Context;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.model.prologElements.IPrologElement;
import oracle.xquery.mapper.core.ui.common.util.FcUIHelper;

public class ShowStructureInSourceAction extends AbstractAction {

    private static final long serialVersionUID = 0L;

    private Context _context;
    private IPrologElement _prologElem;

    public ShowStructureInSourceAction(Context context, IPrologElement prologElem) {
        _context = context;
        _prologElem = prologElem;

        putValue(NAME, "Go to Source");
        putValue(SHORT_DESCRIPTION, "Show this structure in the Source editor");
    }

    public void actionPerformed(ActionEvent e) {
        // A null element yields start and end of 0, which puts the caret at the top of the file
        // with nothing selected.
        final int start = (_prologElem == null) ? 0 : ASTUtil.getStart(_prologElem.getASTNode());
        final int end = (_prologElem == null) ? 0 : ASTUtil.getEnd(_prologElem.getASTNode());

        Context context = Context.newIdeContext(_context.getNode());
        final OpenEditorOptions openEditorOptions = new OpenEditorOptions(context, CodeEditor.class);

        Runnable runnable = new Runnable() {
            public void run() {
                CodeEditor codeEditor = (CodeEditor)EditorManager.getEditorManager().openEditor(openEditorOptions);
                // Setting the caret to end and then moving it to start selects the range
                // backwards; e.g. start 10, end 25 selects characters 10 to 25 and leaves the
                // caret at 10.
                codeEditor.setCaretPosition(end);
                codeEditor.moveCaretPosition(start);
            }
        };

        FcUIHelper.invokeLater(runnable);
    }
}
