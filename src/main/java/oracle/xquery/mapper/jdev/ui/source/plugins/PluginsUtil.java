/*
 * Finds the XQuery model for an editor document in two steps: first the model cached by an
 * installed StorageServicePlugin whose pane shows that document, then a model provider stored as a
 * document property. The provider receives the IDE context found the same way. The result is null
 * for a null document or when neither step gives a model.
 */
package oracle.xquery.mapper.jdev.ui.source.plugins;

import oracle.ide.Context;
import oracle.javatools.editor.BasicDocument;
import oracle.tip.tools.ide.utils.LogUtil;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.jdev.model.IXQueryModelProvider;
import oracle.xquery.mapper.jdev.ui.source.XQueryEditorConstants;

public class PluginsUtil {

    public static IXQueryModel obtainXQueryModel(BasicDocument document) {
        if (document == null) {
            return null;
        }
        IXQueryModel model = StorageServicePlugin.getXQueryModel(document);
        if (model != null) {
            return model;
        }
        Context context = StorageServicePlugin.getContext(document);
        IXQueryModelProvider provider =
            (IXQueryModelProvider)document.getProperty(XQueryEditorConstants.PROP_XQUERY_MODEL_PROVIDER);
        if (provider != null) {
            try {
                model = provider.getXQueryModel(context);
            } catch (Exception ce) {
              // If the provider throws, the error is logged and null is returned, because model is
              // still null from the first lookup.
              LogUtil.logStackTrace(PluginsUtil.class.getName(), ce);
            }
        }
        return model;
    }
}
