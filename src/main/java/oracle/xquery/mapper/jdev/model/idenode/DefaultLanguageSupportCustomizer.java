/*
 * Builds the supported extension list once, at class load, from
 * DefaultXQueryNode.RECOGNIZED_EXTENSIONS with the leading dot removed, and returns that same
 * shared list on every call.
 */
package oracle.xquery.mapper.jdev.model.idenode;

import java.util.ArrayList;
import java.util.List;

import oracle.xquery.mapper.jdev.common.IXQueryLanguageSupportCustomizer;

public class DefaultLanguageSupportCustomizer implements IXQueryLanguageSupportCustomizer {

    private static List<String> EXTENSIONS = new ArrayList<String>();
    static {
        String extn;
        for (String ex : DefaultXQueryNode.RECOGNIZED_EXTENSIONS) {
            extn = ex;
            // The anchored pattern strips only one leading dot, so ".xqy" becomes "xqy".
            extn = extn.replaceFirst("^\\.", "");
            EXTENSIONS.add(extn);
        }
    }

    public List<String> getSupportedFileExtensions() {
        return EXTENSIONS;
    }

}
