/*
 * Describes a namespace context that resolves prefixes and namespace URIs for each kind of
 * qualified name, and lets callers register, unregister and query bindings. Registration may fail
 * with NsRegistrationException. That exception keeps the already-registered URI and prefix plus
 * the rejected URI, and builds a localized message from them.
 */
package oracle.xquery.mapper.core.common.namespace;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * Namespace context.
 * 
 */
public interface IXqNamespaceContext {
    
    
    enum QNameKind {
        FUNC,
        ELEM,
        GENERAL
    }
    
    String getNamespaceURI(String prefix, QNameKind kind);

    String getPrefix(String namespaceURI, QNameKind kind);

    Iterator getPrefixes(String namespaceURI, QNameKind kind);

    //------------------------------------------------------------
    // Registry management
    //------------------------------------------------------------

    public void registerPrefix(QName subj, QNameKind kind ) throws NsRegistrationException;

    public void registerPrefix(String prefix, String nSUri, QNameKind kind) throws NsRegistrationException;

    public void unregisterPrefix(String prefix, String nSUri, QNameKind kind);

    public void unregisterPrefix(QName qName, QNameKind kind);

    Set<String> getRegisteredNsUri();
    
    Set<String> getRegisteredNotEmptyPrefix();

    int getPrefixesCount(String aNsUri);

    boolean isKnownNotEmptyPrefix(String aPrefix);

    boolean isKnownNsUri(String aNsUri);
    
    public class NsRegistrationException extends Exception {
        private String mRegedNsUri;
        private String mRegedPrefix;
        private String mNewNsUri;

        /**
         * Loaded when the exception class initializes, so a missing bundle stops the class from
         * loading at all.
         */
        public static ResourceBundle sBundle = ResourceBundle.getBundle("oracle/xquery/mapper/core/common/namespace/Bundle");
                
        public NsRegistrationException(String regedNsUri, String regedPrefix, String newNsUri) {
            mRegedNsUri = regedNsUri;
            mRegedPrefix = regedPrefix;
            mNewNsUri = newNsUri;
        }

        /**
         * Returns the localized message, so printing or concatenating the exception shows the
         * conflict text.
         */
        @Override
        public String toString() {
            return getErrorMsg(); 
        }

        /**
         * An empty registered prefix marks a default-namespace conflict, and only the registered
         * URI is filled into the pattern. Otherwise the prefix, registered URI and new URI fill
         * placeholders 0, 1 and 2.
         */
        public String getErrorMsg() {
            if ("".equals(mRegedPrefix)) {
                return MessageFormat.format(sBundle.getString("errDescr_DefaultNamespaceConflict"), mRegedNsUri);
            } else {
                return MessageFormat.format(sBundle.getString("errDescr_NamespaceConflict"), mRegedPrefix, mRegedNsUri, mNewNsUri);
            }
        }
        
        public String getErrorDlgTitle() {
            return sBundle.getString("errTitle_NamespaceConflict");
        }


    }    

}
