/*
 * Property keys for the XQuery source editor's gutter, pane and model provider, each prefixed with
 * this interface's fully qualified name.
 */
package oracle.xquery.mapper.jdev.ui.source;

public interface XQueryEditorConstants {

    String PROP_XQUERY_EDITOR_GUTTER =
        XQueryEditorConstants.class.getName() + ".editor.gutter"; //$NON-NLS-1$

    String PROP_XQUERY_EDITOR_PANE =
        XQueryEditorConstants.class.getName() + ".editor.pane"; //$NON-NLS-1$

    String PROP_XQUERY_MODEL_PROVIDER =
        XQueryEditorConstants.class.getName() + ".model.provider"; //$NON-NLS-1$
}
