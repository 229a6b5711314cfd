package oracle.xquery.mapper.jdev.common;

import java.util.List;

/**
 * Extension point of the XQuery language support: contributes the file extensions that are
 * edited as XQuery. Implementations are listed in the language support hook of an extension
 * manifest.
 */
public interface IXQueryLanguageSupportCustomizer {

    /**
     * @return the extensions without leading dot, e.g. "xqy"
     */
    public List<String> getSupportedFileExtensions();
}
