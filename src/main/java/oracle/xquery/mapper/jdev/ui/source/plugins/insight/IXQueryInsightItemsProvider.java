/*
 * Supplies completion candidates from the last compiler result, the editor pane, the start offset
 * and the completion kind.
 */
package oracle.xquery.mapper.jdev.ui.source.plugins.insight;

import java.util.List;

import oracle.javatools.editor.BasicEditorPane;
import oracle.xquery.mapper.core.compiler.ICompilerResult;

public interface IXQueryInsightItemsProvider {
    public List<XQueryListDataItem> getInsightItems(ICompilerResult compilerResult, BasicEditorPane editorPane, int startOffset, XQueryCompletionInsight.CompletionType completionType);
}
