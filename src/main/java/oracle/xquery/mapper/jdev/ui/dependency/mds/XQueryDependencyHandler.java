/*
 * When an XQuery file is transferred to a target folder, works out which imported files must go
 * with it. Each import reference of the file yields a TransferObject for the imported file, placed
 * at the same relative position to the target folder that it has to the XQuery file. Imports
 * served over the oramds protocol are left out. A node that is not an XQuery node, or a failure
 * while reading references, gives an empty list.
 */
package oracle.xquery.mapper.jdev.ui.dependency.mds;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.ide.Context;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.tip.tools.ide.soamds.transfer.api.DependencyHandler;
import oracle.tip.tools.ide.soamds.transfer.api.TransferObject;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;
import oracle.xquery.mapper.jdev.ui.dependency.XQueryDependencyUtils;
import oracle.xquery.mapper.jdev.ui.dependency.XQueryReference;

public class XQueryDependencyHandler implements DependencyHandler {
    public List<TransferObject> getDependencies(Context context, TransferObject transferObject) {
        Node node = transferObject.getNode();
        if (!(node instanceof AbstractXQueryNode)) {
            return Collections.emptyList();
        }
        AbstractXQueryNode xqNode = (AbstractXQueryNode) node;
        List<TransferObject> result = new ArrayList<>();
        try {
            List<XQueryReference> refs = XQueryDependencyUtils.getReferencesForXQueryFile(context, xqNode);
            for (XQueryReference ref : refs) {
                URL declUrl = ref.getDeclaration().getURL();
                // Imports already reached through the oramds protocol are not copied.
                if(declUrl.getProtocol().equals("oramds")) {
                    continue;
                }
                URL folderURL = URLFactory.newDirURL(transferObject.getTargetFolder());
                // Path of the imported file relative to the XQuery file, resolved next against the
                // target folder so the two files keep their relative layout.
                String relPath = URLFileSystem.toRelativeSpec(declUrl, xqNode.getURL());
                try {
                    String target = URLFactory.newURL(folderURL, relPath).getFile();
                    TransferObject to = new TransferObject(context, NodeFactory.findOrCreateOrFail(declUrl), transferObject, target);
                    result.add(to);
                } catch (Exception ignored){
                    // An import that cannot be resolved is left out; the others still go along.
                }
            }
            return result;
        } catch (Exception ignored){
        }
        // Reached when reading the file's references fails; any transfer objects gathered so far
        // are dropped.
        return Collections.emptyList();
    }
}
