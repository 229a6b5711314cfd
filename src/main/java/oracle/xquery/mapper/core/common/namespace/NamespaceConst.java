/*
 * Gathers the usual prefixes and namespace URIs for XML Schema, schema instances, XPath functions,
 * the xml namespace and XQuery local functions, plus the generic prefix "ns". The static block
 * puts these five prefixes into PREDEFINED_NS_PREFIXES and the five URIs into PREDEFINED_NS_URIS.
 * "ns" belongs to neither set.
 */
package oracle.xquery.mapper.core.common.namespace;

import java.util.HashSet;
import java.util.Set;

public class NamespaceConst {

    public final static String DEFAULT_NS_PREFIX ="ns";    
    
    public final static String DEFAULT_XS_PREFIX ="xs";    
    public final static String DEFAULT_XS_NS_URI ="http://www.w3.org/2001/XMLSchema";

    public final static String DEFAULT_XSI_PREFIX ="xsi";    
    public final static String DEFAULT_XSI_NS_URI = "http://www.w3.org/2001/XMLSchema-instance";

    public final static String DEFAULT_FN_PREFIX ="fn";    
    /**
     * DialogNamespaceContext compares a static default function namespace with this URI to decide
     * whether the dynamic context may override it.
     */
    public final static String DEFAULT_FN_NS_URI = "http://www.w3.org/2005/xpath-functions";

    public final static String DEFAULT_XML_PREFIX ="xml";    
    public final static String DEFAULT_XML_NS_URI = "http://www.w3.org/XML/1998/namespace";

    public final static String DEFAULT_LOCAL_FUNC_PREFIX ="local";    
    public final static String DEFAULT_LOCAL_FUNC_NS_URI = "http://www.w3.org/2005/xquery-local-functions";

    /**
     * Both sets are filled once, by the static block, when the class initializes.
     */
    public final static Set<String> PREDEFINED_NS_URIS = new HashSet<String>();
    public final static Set<String> PREDEFINED_NS_PREFIXES = new HashSet<String>();
    static {
        PREDEFINED_NS_PREFIXES.add(DEFAULT_XS_PREFIX);
        PREDEFINED_NS_PREFIXES.add(DEFAULT_XSI_PREFIX);
        PREDEFINED_NS_PREFIXES.add(DEFAULT_FN_PREFIX);
        PREDEFINED_NS_PREFIXES.add(DEFAULT_XML_PREFIX);
        PREDEFINED_NS_PREFIXES.add(DEFAULT_LOCAL_FUNC_PREFIX);
        
        PREDEFINED_NS_URIS.add(DEFAULT_XS_NS_URI);
        PREDEFINED_NS_URIS.add(DEFAULT_XSI_NS_URI);
        PREDEFINED_NS_URIS.add(DEFAULT_FN_NS_URI);
        PREDEFINED_NS_URIS.add(DEFAULT_XML_NS_URI);
        PREDEFINED_NS_URIS.add(DEFAULT_LOCAL_FUNC_NS_URI);
    }


}
