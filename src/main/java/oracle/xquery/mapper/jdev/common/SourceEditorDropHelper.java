package oracle.xquery.mapper.jdev.common;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.mapper.network.impl.UserNsXdbcContext;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractFunctionCall;
import oracle.xquery.mapper.core.ui.mapper.dnd.XQueryTransferData;
import oracle.xquery.mapper.jdev.ui.property.ui.dnd.VariablesPathTransferHandler;

/**
 * Turns what is dropped on the source editor into the text to insert.
 */
public final class SourceEditorDropHelper {

    private SourceEditorDropHelper() {
    }

    /**
     * A function gives a call with an error stub per required argument, e.g. "fn:concat(fn:error(),
     * fn:error())"; its prefix is looked up in ctx, which records a prefix it has to make up. A
     * string item gives its text, a variable its path. Anything else gives null.
     */
    public static String getStringForArtifact(Object transferData, UserNsXdbcContext ctx) {
        if (transferData instanceof XQueryTransferData) {
            XQueryTransferData data = (XQueryTransferData)transferData;
            QName name = data.isFunction() ? data.getFunctionName() : null;
            if (name == null)
                return data.getStringData();
            StringBuilder sb = new StringBuilder(QNameUtil.qNameToString(name, ctx)).append('(');
            for (int i = 0; i < data.getMinParamCount(); i++) {
                if (i > 0)
                    sb.append(", ");
                sb.append(AbstractFunctionCall.fnErrStubText(ctx));
            }
            return sb.append(')').toString();
        }
        if (transferData instanceof VariablesPathTransferHandler.VariablesTransferData)
            return ((VariablesPathTransferHandler.VariablesTransferData)transferData).getPath(ctx);
        return null;
    }
}
