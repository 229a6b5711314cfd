package oracle.xquery.mapper.jdev.model.idenode;

import java.io.File;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.tip.tools.ide.utils.URIUtil;
import oracle.xquery.mapper.core.common.util.RelativePathHelper;
import oracle.xquery.mapper.core.model.extension.IFunctionNamespaceProvider;

public class DefaultFunctionNamespaceProvider implements IFunctionNamespaceProvider {
    private static final String ROOT_URI_STR = "http://tempuri.org/";
    private File _projectRoot;

    public DefaultFunctionNamespaceProvider(File projectRoot) {
        _projectRoot = projectRoot;
    }

    public URI getFunctionNamespaceURI(File xqueryFile) {
        try {
            // Without a root, or with a missing or absent file, every query gets the bare root
            // URI.
            if (_projectRoot == null || xqueryFile == null || !xqueryFile.exists()) {
                return oracle.tip.tools.ide.utils.URIUtil.toURI(ROOT_URI_STR);
            }
            String relativePath = RelativePathHelper.getRelativePath(_projectRoot, xqueryFile);
                int separatorIndex = relativePath.indexOf('/');

                // Strips only when a leading segment exists. A path with no '/' or starting with
                // '/' is kept whole, and the kept part starts after the '/'.
                if (separatorIndex > 0) {
                    relativePath = relativePath.substring(separatorIndex + 1);
                }

                return oracle.tip.tools.ide.utils.URIUtil.toURI(relativePath == null ? ROOT_URI_STR : ROOT_URI_STR + relativePath);
            } catch (Exception ex) {
                // Callers receive null here, unlike the root-URI fallback used for missing inputs.
                Logger.getLogger(DefaultFunctionNamespaceProvider.class.getName()).log(Level.SEVERE, null, ex);
                return null;
            }
    }
}
