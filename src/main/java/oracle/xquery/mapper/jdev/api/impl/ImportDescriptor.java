package oracle.xquery.mapper.jdev.api.impl;

import java.net.URI;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import oracle.ide.net.URLFileSystem;
import oracle.tip.tools.ide.utils.URIUtil;
import oracle.xquery.mapper.core.common.namespace.IXqNamespaceContext;
import oracle.xquery.mapper.core.common.namespace.XqNamespaceContext;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.model.prologElements.ISchemaImport;
import oracle.xquery.mapper.jdev.ui.dependency.XQueryDependencyUtils;

/**
 * Internal class used to keep information about an object imported
 * into an XQuery program.
 */
public class ImportDescriptor implements Comparable {


  /**
   * The kind decides the keyword written after "import": "module" for XQUERY and "schema" for
   * SCHEMA.
   */
  public static enum ImportedObjKind {
    XQUERY, SCHEMA
  }


  private ImportedObjKind mKind;
  private String mNsUri;
  /**
   * A HashSet of URIs keeps only one entry when the same location is added twice. The order in
   * which locations are written out is not fixed.
   */
  private Set<URI> mLocations;
  private ISchemaImport.ImportNsDeclForm mNsDeclForm;
  private String encoding;


  /**
   * Constructor.
   * @param kind           kind of the imported object
   * @param nsDeclForm     namespace declaration form
   * @param nsUri          namespace URI
   * @param location       schema file URL
   * @param encoding       xquery file encoding
   */
  public ImportDescriptor(ImportedObjKind kind, 
                          ISchemaImport.ImportNsDeclForm nsDeclForm, 
                          String nsUri, 
                          URL location,
                          String encoding) {
    super();

    assert kind != null;
    assert nsDeclForm != null;
    assert nsUri != null;
    assert location != null;

    mKind = kind;
    mNsUri = nsUri;
    mNsDeclForm = nsDeclForm;
    mLocations = new HashSet<URI>();

    // the locations are kept as URIs
    mLocations.add(URIUtil.toURI(location));
    this.encoding = encoding;
  }

  /**
   * Constructor setting a different namespace declaration form.
   * It is supposed to be used to copy an existing ImportDescriptor
   * but use another namespace declaration form.
   * @param impDescr   existing import descriptor
   * @param newDeclForm  new namespace declaration form
   * @param encoding     encoding
   */
  public ImportDescriptor(ImportDescriptor impDescr, 
                          ISchemaImport.ImportNsDeclForm newDeclForm,
                          String encoding) {
    super();

    mKind = impDescr.mKind;
    mNsUri = impDescr.mNsUri;
    mNsDeclForm = newDeclForm;
    // The location set is copied, so adding locations to this descriptor leaves impDescr
    // unchanged. Kind and namespace come from impDescr, but the encoding comes from the argument.
    mLocations = new HashSet<URI>(impDescr.mLocations);
    this.encoding = encoding;
  }

  public ImportedObjKind getKind() {
    return mKind;
  }

  public String getNsUri() {
    return mNsUri;
  }

  /**
   * Get file locations of the imported schema.
   * @return a Set of URIs
   */
  public Set<URI> getLocations() {
    // Returns the live set, so any change the caller makes alters this descriptor.
    return mLocations;
  }

  public ISchemaImport.ImportNsDeclForm getNsDeclForm() {
    return mNsDeclForm;
  }

  public void addLocation(URL location) {
    mLocations.add(URIUtil.toURI(location));
  }

  public void addLocation(URI location) {
    mLocations.add(location);
  }

  /**
   * Return a string representation of the current ImportDescriptor.
   * The name of the schema file is an absolute path.
   * The namespace prefix is not supposed to be used in the XQuery
   * program.
   */
  @Override
  public String toString() {
    // With no XQuery URL, every location is written in absolute form.
    return toString(new XqNamespaceContext(false), null);
  }

  @Override
  public int compareTo(Object other) {
    // Orders by kind first (XQUERY before SCHEMA, in enum declaration order), then by namespace
    // URI. The declaration form, locations and encoding do not take part, so descriptors that
    // differ only there compare as 0. Any other object gives -1.
    if (!(other instanceof ImportDescriptor)) {
      return -1;
    }

    ImportDescriptor otherItem = ImportDescriptor.class.cast(other);

    int result = mKind.compareTo(otherItem.mKind);
    if (result != 0) {
      return result;
    }

    result = mNsUri.compareTo(otherItem.mNsUri);
    return result;
  }

  /**
   * Get a string representation of the current ImportDescriptor.
   * @param nsCtxt        namespace context
   * @param xqueryUrl     the URL of the current XQuery program (used for relative paths)
   */
  public String toString(XqNamespaceContext nsCtxt, URL xqueryUrl) {
    assert nsCtxt != null;

    StringBuilder sb = new StringBuilder();
    sb.append("import ");

    switch (mKind) {
      case XQUERY:
        sb.append("module ");
        break;
      case SCHEMA:
        sb.append("schema ");
        break;
    }

    switch (mNsDeclForm) {
      case STANDARD_NAMESPACE:
        String prefix = nsCtxt.getPrefix(mNsUri, IXqNamespaceContext.QNameKind.GENERAL);
        // "namespace prefix=" is written only when the context holds a non-empty prefix for the
        // URI. Otherwise the URI follows directly.
        if (!((prefix == null) || prefix.isEmpty())) {
          sb.append("namespace " + prefix + "=");
        }
        break;
      case DEFAULT_NAMESPACE:
        sb.append("default element namespace ");
        break;
    }

    sb.append("\"" + mNsUri + "\" at ");

    if (!mLocations.isEmpty()) {
      // Later locations go on new lines, indented to the length of the text so far so they line up
      // under the first. For example, `import schema "urn:a" at ` is 25 characters, so the indent
      // is 25 spaces.
      String indent = CommonUtils.spaces(sb.length());
      boolean isFirst = true;
      for (URI locationURI : mLocations) {
        URL locationURL = URIUtil.toURL(locationURI);
        if (isFirst) {
          isFirst = false;
        } else {
          sb.append(", ");
          sb.append("\n");
          sb.append(indent);
        }
       
        // without an XQuery URL the absolute location is used
        if (xqueryUrl == null) {
          String locationStr = locationURL.toExternalForm();      
          locationStr = XQueryDependencyUtils.tryToEncodeRelativePath(locationStr, encoding);
          sb.append("\"");
          sb.append(locationStr);
          sb.append("\"");
        }
        // otherwise the location relative to the XQuery file
        else {
        String locationStr = URLFileSystem.toRelativeSpec(locationURL, xqueryUrl);
        locationStr = XQueryDependencyUtils.tryToEncodeRelativePath(locationStr, encoding);
        sb.append("\"");
        sb.append(locationStr);
        sb.append("\"");
      }
    }
    }
    sb.append(";");
    return sb.toString();
  }
    
  /**
   * Get an annotation string representation of the current ImportDescriptor.
   * @param nsCtxt        namespace context
   * @param xqueryUrl     the URL of the current XQuery program (used for relative paths)
   */
  public String toAnnString(XqNamespaceContext nsCtxt, URL xqueryUrl) {
    assert nsCtxt != null;

    // Module imports are written exactly as toString does. Only schema imports become a namespace
    // declaration followed by an annotation.
    if (mKind == ImportedObjKind.XQUERY) {
      return toString(nsCtxt, xqueryUrl);
    }

    StringBuilder sb = new StringBuilder();

    switch (mNsDeclForm) {
      case STANDARD_NAMESPACE:
        sb.append("declare namespace ");
        String prefix = nsCtxt.getPrefix(mNsUri, IXqNamespaceContext.QNameKind.GENERAL);
        if (!((prefix == null) || prefix.isEmpty())) {
          sb.append(prefix);
          sb.append("=");
        }
        sb.append("\"");
        sb.append(mNsUri);
        sb.append("\";");
        break;

      case DEFAULT_NAMESPACE:
        sb.append("declare default element namespace \"");
        sb.append(mNsUri);
        sb.append("\";");
        break;
    }

    if (!mLocations.isEmpty()) {
      sb.append("\n");

      // The schema import and its locations are kept inside a "(:: ... ::)" annotation, while the
      // program itself only declares the namespace.
      String beginning = "(:: import schema at ";
      // The indent equals the length of the opening text, 21 characters, so continuation lines
      // line up under the first location.
      String indent = CommonUtils.spaces(beginning.length());
      sb.append(beginning);

      boolean isFirst = true;
      for (URI locationURI : mLocations) {
        if (isFirst) {
          isFirst = false;
        } else {
          sb.append(", ");
          sb.append("\n");
          sb.append(indent);
        }
        URL locationURL = URIUtil.toURL(locationURI);  
        
        // without an XQuery URL the absolute location is used
        if (xqueryUrl == null) {
          String locationStr = locationURL.toExternalForm();      
          locationStr = XQueryDependencyUtils.tryToEncodeRelativePath(locationStr, encoding);
          sb.append("\"");
          sb.append(locationStr);
          sb.append("\"");
        }
        // otherwise the location relative to the XQuery file
        else {
        String locationStr = URLFileSystem.toRelativeSpec(locationURL, xqueryUrl);
        locationStr = XQueryDependencyUtils.tryToEncodeRelativePath(locationStr, encoding);
        sb.append("\"");
        sb.append(locationStr);
        sb.append("\"");
      }
      }

      sb.append(" ::)");
    }

    return sb.toString();
  }
}
