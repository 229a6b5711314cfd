/*
 * Registers FunctionListEditor as an additional editor for every AbstractXQueryNode. Its menu
 * label is the localized "function.list" resource.
 */
package oracle.xquery.mapper.jdev.ui.functionlist;

import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;
import oracle.ide.util.MenuSpec;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;

public class FunctionListEditorAddin extends EditorAddin {

    public void initialize() {
        EditorManager manager = EditorManager.getEditorManager();
        manager.register(this, new Class[]{AbstractXQueryNode.class});
    }

    public Class getEditorClass() {
        return FunctionListEditor.class;
    }

    public MenuSpec getMenuSpecification() {
        return new MenuSpec(I18NXQueryUtils.getResource("function.list"), null);
    }
}
