/*
 * Base controller for the editor's shared Format action: each instance registers itself with that
 * action and accepts events only when the context's node is an XQuery node.
 */
package oracle.xquery.mapper.jdev.ui.source.actions.controllers;

import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Node;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;

public abstract class XQueryBaseSourceFormatController implements Controller{

    protected static IdeAction formatAction =
        IdeAction.find("CodeEditor.Format");  //$NON-NLS-1$

    public XQueryBaseSourceFormatController() {
        // Registration happens here, so creating a subclass instance is enough to receive Format
        // events.
        formatAction.addController(this);
    }

    public boolean handleEvent(IdeAction action, Context context) {
        return isXQueryNodeContext(context);
    }

    protected boolean isXQueryNodeContext(Context context) {
        Node node = context.getNode();

        return (node != null) && (node instanceof AbstractXQueryNode);
    }
}
