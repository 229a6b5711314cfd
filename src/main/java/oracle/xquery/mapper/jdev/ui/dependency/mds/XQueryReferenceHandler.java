/*
 * Lets the transfer of a schema, WSDL or XQuery file find and rewrite the imports that point at it
 * from a DefaultXQueryNode. hasReference scans the node's import references for one whose
 * declaration URL equals the transferred node's URL. updateReference then calls
 * XQueryDependencyUtils.changeReferenceToFile to move the import from the old URL to the
 * transfer's target URL. Both methods first pass the same input check and do nothing for other
 * kinds of node.
 */
package oracle.xquery.mapper.jdev.ui.dependency.mds;

import java.net.URL;
import java.util.List;

import oracle.ide.Context;
import oracle.ide.model.Node;
import oracle.ide.net.URLFactory;
import oracle.jdeveloper.webservices.ide.WSDLNode;
import oracle.jdevimpl.xml.schema.XmlSchemaNode;
import oracle.tip.tools.ide.soamds.transfer.api.ReferenceHandler;
import oracle.tip.tools.ide.soamds.transfer.api.TransferException;
import oracle.tip.tools.ide.soamds.transfer.api.TransferObject;
import oracle.tip.tools.ide.utils.URLUtil;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;
import oracle.xquery.mapper.jdev.model.idenode.DefaultXQueryNode;
import oracle.xquery.mapper.jdev.ui.dependency.XQueryDependencyUtils;
import oracle.xquery.mapper.jdev.ui.dependency.XQueryReference;

public class XQueryReferenceHandler implements ReferenceHandler {

    public boolean hasReference(Context context, Node node, TransferObject transferObject) throws TransferException {
        Node transferNode = transferObject.getNode();
        if (!checkInputParams(node, transferNode)) {
            return false;
        }
        // checkInputParams has already ensured the node is a DefaultXQueryNode.
        DefaultXQueryNode xqNode = (DefaultXQueryNode)node;
        try {
            URL transferUrl = transferNode.getURL();
            List<XQueryReference> xqRefs = XQueryDependencyUtils.getReferencesForXQueryFile(context, xqNode);
            for (XQueryReference xqRef : xqRefs) {
                URL declarationUrl = xqRef.getDeclaration().getURL();
                if (URLUtil.equals(declarationUrl, transferUrl)) {
                    return true;
                }
            }
        }
        catch (Exception e) {
        }
        // Reached when no import matches or when reading the references threw.
        return false;
    }

    public void updateReference(Context context, Node node, TransferObject transferObject) {
        Node transferNode = transferObject.getNode();
        if (!checkInputParams(node, transferNode)) {
            return;
        }
        URL xqUrl = node.getURL();
        URL oldUrl = transferObject.getNode().getURL();
        URL newUrl = URLFactory.newURL(transferObject.getTargetUrl());
        // false, because the import being rewritten sits in another file and is not a self
        // declaration.
        XQueryDependencyUtils.changeReferenceToFile(xqUrl, newUrl, oldUrl, false, context.getWorkspace(), context.getProject());
    }

    /**
     * Requires both nodes to be present, the transferred node to be a schema, WSDL or XQuery node,
     * and the referencing node to be a DefaultXQueryNode.
     */
    private boolean checkInputParams(Node node, Node transferNode) {
        if (node == null || transferNode == null) {
            return false;
        }
        if (!(transferNode instanceof XmlSchemaNode) && !(transferNode instanceof WSDLNode) &&
            !(transferNode instanceof AbstractXQueryNode)) {
            return false;
        }
        return node instanceof DefaultXQueryNode;
    }
}
