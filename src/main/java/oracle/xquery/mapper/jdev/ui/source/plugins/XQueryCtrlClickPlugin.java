package oracle.xquery.mapper.jdev.ui.source.plugins;

import java.awt.Point;

import oracle.ide.ceditor.AbstractBrowseClickPlugin;
import oracle.ide.ceditor.CodeEditor;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.language.NumberRange;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.jdev.ui.dependency.XQueryDependencyUtils;
import oracle.xquery.mapper.jdev.ui.dependency.XQueryReference;

/**
 * Supports ctrl-click browsing in the XQuery source editor. Both methods take the document's model
 * from PluginsUtil and ask XQueryDependencyUtils for the reference at an offset.
 * getIdentifierAtOffset reports that reference's start and end offsets as the identifier range,
 * and performDeclarationClick shows its declaration.
 */
public class XQueryCtrlClickPlugin extends AbstractBrowseClickPlugin {
    protected void performDeclarationClick(Point point) {
        BasicEditorPane editor = getEditorPane();
        if (editor != null) {
            IXQueryModel model = PluginsUtil.obtainXQueryModel((BasicDocument)editor.getDocument());
            CodeEditor ce = CodeEditor.getCodeEditor(editor);
            if (ce != null) {
                // The clicked point is not used; the reference is looked up at the caret of the
                // code editor wrapping this pane.
                int offset = ce.getCaretPosition();
                XQueryReference reference = XQueryDependencyUtils.getReferenceByOffset(offset, model, editor);
                if (reference != null) {
                    reference.getDeclaration().show();
                }
            }
        }
    }

    protected NumberRange getIdentifierAtOffset(int offset) {
        BasicEditorPane editor = getEditorPane();
        if (editor != null) {
            IXQueryModel model = PluginsUtil.obtainXQueryModel((BasicDocument)editor.getDocument());
            CodeEditor ce = CodeEditor.getCodeEditor(editor);
            if (ce != null) {
                XQueryReference reference = XQueryDependencyUtils.getReferenceByOffset(offset, model, editor);
                if (reference != null) {
                    return new NumberRange(reference.getStartOffset(), reference.getEndOffset());
                }
            }
        }
        // Null means no identifier here: there is no pane, no code editor, or no reference at the
        // offset.
        return null;
    }
}
