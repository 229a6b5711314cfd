/*
 * Binds the shared mapper transfer handler to an editor graphical view and adds no behaviour
 * beyond passing the view to its superclass.
 */
package oracle.xquery.mapper.jdev.ui.mapper.dnd;

import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;
import oracle.xquery.mapper.core.ui.mapper.dnd.XQMapperTransferHandler;

/**
 * Editor specific transfer handler
 */
public class XQueryEditorTransferHandler extends XQMapperTransferHandler {
    public XQueryEditorTransferHandler(IMapperGraphicalView view) {
        super(view);
    }
}
