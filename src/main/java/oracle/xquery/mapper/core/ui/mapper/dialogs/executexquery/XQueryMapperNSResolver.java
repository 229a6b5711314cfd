package oracle.xquery.mapper.core.ui.mapper.dialogs.executexquery;

import oracle.tip.tools.ide.utils.xml.NamespaceConflictException;
import oracle.tip.tools.ide.utils.xml.xsdgrammar.MapperNSResolver;
import oracle.xml.xquery.xdbc.Context;

/**
 * Implementation of MapperNSResolver used for Execute XQuery
 *
 */
public class XQueryMapperNSResolver implements MapperNSResolver {

  /**
   * Namespace bindings live only in this context; every lookup and add goes straight to it.
   */
  private Context xdbcContext;

  public XQueryMapperNSResolver(Context context) {
    xdbcContext = context;
  }

  /**
   * Returns the URI bound to the prefix, or an empty string when none is bound, never null.
   */
  public String resolveNamespacePrefix(String nsPrefix) {
    String nsUri = xdbcContext.getNamespace(nsPrefix);
    nsUri = nsUri == null ? "" : nsUri;
    return nsUri;
  }

  /**
   * Unlike the prefix lookup, the context's result is returned without mapping null to an empty
   * string.
   */
  public String resolveNamespaceURI(String nsURI) {
    return xdbcContext.getPrefix(nsURI);
  }

  /**
   * Returns the prefix actually bound to the URI, which can differ from the one asked for. An
   * existing binding for the URI wins, so its prefix is reused and nothing is added.
   */
  public String addNSEntry(String nsPrefix, String nsURI) {
    // Check if the NS URI is already present
    String existPrefix = xdbcContext.getPrefix(nsURI);
    if (existPrefix != null && existPrefix.length() > 0) {
      return existPrefix;
    }

    // Check if the prefix is already present and ensure it maps to the correct URI
    String existingNamespace = xdbcContext.getNamespace(nsPrefix);
    // An empty namespace counts as unbound here, so such a prefix is simply bound to the URI
    // below.
    if (existingNamespace != null && existingNamespace.length() > 0) {
      if (existingNamespace.equals(nsURI))
        return nsPrefix;
      else {
        // Kinda nasty: if we can't add the prefix we wanted then keep trying
        // until we find one that we can.
        int i = 0;
        String newPrefix, checkNamespace;
        // Appends a counter starting at 0: if "ns" is taken, "ns0" is tried, then "ns1", until a
        // prefix with no or an empty namespace is found.
        do {
          newPrefix = nsPrefix + i;
          i++;
          checkNamespace = xdbcContext.getNamespace(newPrefix);
        } while (checkNamespace != null && checkNamespace.length() > 0);

        xdbcContext.addNamespace(newPrefix, nsURI);
        return newPrefix;
      }
    } else {
      xdbcContext.addNamespace(nsPrefix, nsURI);
      return nsPrefix;
    }
  }

  /* (non-Javadoc)
   * @see oracle.tip.tools.ide.utils.xml.xsdgrammar.MapperNSResolver#addNSEntry(java.lang.String, java.lang.String, int)
   */
  public String addNSEntry(String nsPrefix, String nsURI, int group_id) {
    // Only the single-entry add and the two lookups are backed by the context; this and every
    // other operation throws.
    throw new UnsupportedOperationException();
  }

  /* (non-Javadoc)
   * @see oracle.tip.tools.ide.utils.xml.xsdgrammar.MapperNSResolver#addFunctionNSEntries(java.lang.String[][])
   */
  public void addFunctionNSEntries(String[][] prefuris) {
    throw new UnsupportedOperationException();
  }

  /* (non-Javadoc)
   * @see oracle.tip.tools.ide.utils.xml.xsdgrammar.MapperNSResolver#addSourceNSEntries(java.lang.String[][])
   */
  public void addSourceNSEntries(String[][] prefuris) {
    throw new UnsupportedOperationException();
  }

  /* (non-Javadoc)
   * @see oracle.tip.tools.ide.utils.xml.xsdgrammar.MapperNSResolver#addTargetNSEntries(java.lang.String[][])
   */
  public void addTargetNSEntries(String[][] prefuris) {
    throw new UnsupportedOperationException();
  }

  /* (non-Javadoc)
   * @see oracle.tip.tools.ide.utils.xml.xsdgrammar.MapperNSResolver#addStylesheetNSEntries(java.lang.String[][])
   */
  public void addStylesheetNSEntries(String[][] prefuris) {
    throw new UnsupportedOperationException();
  }

  /* (non-Javadoc)
   * @see oracle.tip.tools.ide.utils.xml.xsdgrammar.MapperNSResolver#getFunctionsNSEntries()
   */
  public String[][] getFunctionsNSEntries() {
    throw new UnsupportedOperationException();
  }

  /* (non-Javadoc)
   * @see oracle.tip.tools.ide.utils.xml.xsdgrammar.MapperNSResolver#getSourceNSEntries()
   */
  public String[][] getSourceNSEntries() {
    throw new UnsupportedOperationException();
  }

  /* (non-Javadoc)
   * @see oracle.tip.tools.ide.utils.xml.xsdgrammar.MapperNSResolver#getTargetNSEntries()
   */
  public String[][] getTargetNSEntries() {
    throw new UnsupportedOperationException();
  }

  /* (non-Javadoc)
   * @see oracle.tip.tools.ide.utils.xml.xsdgrammar.MapperNSResolver#getStylesheetNSEntries()
   */
  public String[][] getStylesheetNSEntries() {
    throw new UnsupportedOperationException();
  }

  /* (non-Javadoc)
   * @see oracle.tip.tools.ide.utils.xml.xsdgrammar.MapperNSResolver#addNSEntries
   */
  public void addNSEntries(String[][] prefuris)
    throws NamespaceConflictException {
    throw new UnsupportedOperationException();
  }

  /* (non-Javadoc)
   * @see oracle.tip.tools.ide.utils.xml.xsdgrammar.MapperNSResolver#getAllNSEntries()
   */
  @Override
  public String[][] getAllNSEntries() {
    throw new UnsupportedOperationException();
  }

  /* (non-Javadoc)
   * @see oracle.tip.tools.ide.utils.xml.xsdgrammar.MapperNSResolver#removeNSEntry(java.lang.String)
   */
  @Override
  public String  removeNSEntry(String nsURI) {
    throw new UnsupportedOperationException();
  }

  /* (non-Javadoc)
   * @see oracle.tip.tools.ide.utils.xml.xsdgrammar.MapperNSResolver#removeAllNSEntries()
   */
  @Override
  public void removeAllNSEntries() {
    throw new UnsupportedOperationException();
  }

}
