/*
 * Maps the schema objects an XQuery model refers to (elements, attributes, types) to the schema
 * files that define them. On first use, resolveProlog walks the model's prolog, registering
 * namespace prefixes in the shared namespace context and recording the location URLs of each
 * schema or module import under its namespace URI. getLocation answers from a cache keyed by
 * RemoteObject and, on a miss, searches the files recorded for the object's namespace. The
 * putLocation methods feed in locations already known from type declarations or chooser elements.
 * clone and calculateDifference let callers snapshot the provider and compare which resolved
 * objects appeared or disappeared after an edit.
 */
package oracle.xquery.mapper.jdev.api.impl;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.namespace.QName;

import oracle.bali.xml.grammar.ElementDef;
import oracle.ide.model.NodeFactory;
import oracle.ide.net.URLFileSystem;
import oracle.tip.tools.ide.utils.xml.xsdgrammar.GrammarInfo;
import oracle.xml.chooser.XmlChooserElement;
import oracle.xquery.mapper.core.common.namespace.IXqNamespaceContext;
import oracle.xquery.mapper.core.common.namespace.NsDeclDescriptor;
import oracle.xquery.mapper.core.common.namespace.XqNamespaceContext;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.util.XmlSchemaUtils;
import oracle.xquery.mapper.core.common.util.XmlSchemaUtils2;
import oracle.xquery.mapper.core.common.xquery.util.SchemaTypeUtil;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.prologElements.IModuleImport;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.prologElements.IPrologElement;
import oracle.xquery.mapper.core.model.prologElements.ISchemaImport;
import oracle.xquery.mapper.jdev.api.LocationProvider;

public class LocationProviderImpl implements LocationProvider {
  private URL mOwnXQueryUrl;
  private IXQueryModel mXqModel;
  private XqNamespaceContext mStNsCtxt;
  /**
   * Guards the one-time prolog walk so the prolog's prefixes are not registered twice in the
   * namespace context.
   */
  private boolean mPrologResolved = false;
  /**
   * Holds location URLs per namespace URI, filled from prolog imports and extended by the
   * putLocation methods; it is the search space for resolveSchemaObject.
   */
  private Map<String, List<URL>> mUri2LocationsMap = new HashMap<String, List<URL>>();
  /**
   * Only schema attributes, elements and types are added here (see registerObject); as a TreeSet
   * it orders RemoteObjects by their natural ordering.
   */
  private Set<RemoteObject> mRegisteredObjSet = new TreeSet<RemoteObject>();
  /**
   * Caches resolved locations; its key set is what calculateDifference compares between two
   * providers.
   */
  private Map<RemoteObject, URL> mRObj2Url = new TreeMap<RemoteObject, URL>();

  public LocationProviderImpl(IXQueryModel xqModel, XqNamespaceContext stNsCtxt) {
    this.mXqModel = xqModel;
    // the namespace context of the standard namespaces.
    this.mStNsCtxt = stNsCtxt;
    // Serves as the base URL against which relative import locations are resolved in
    // convertToUriList.
    mOwnXQueryUrl = xqModel.getXqFileUrl();
    assert mOwnXQueryUrl != null;
  }

  /**
   * Creates a clone of the current LocationProviderImpl.
   */
  @Override
  public LocationProviderImpl clone() {
    // The prolog is resolved first so the copied maps are complete. The clone receives the same
    // namespace context object, and copying the flag (always true here) keeps the clone from
    // registering the prolog's prefixes into it a second time.
    checkPrologResolved();
    LocationProviderImpl clonedLp = new LocationProviderImpl(mXqModel, mStNsCtxt);
    clonedLp.mPrologResolved = mPrologResolved;
    // Each URL list is copied so that later putLocation additions on one provider do not show up
    // in the other.
    for (Map.Entry<String, List<URL>> entry : this.mUri2LocationsMap.entrySet()) {
      List<URL> urls = new ArrayList<URL>(entry.getValue());
      clonedLp.mUri2LocationsMap.put(entry.getKey(), urls);
    }
    clonedLp.mRegisteredObjSet.addAll(this.mRegisteredObjSet);
    clonedLp.mRObj2Url.putAll(this.mRObj2Url);
    return clonedLp;
  }

  /**
   * Calculates LpDifference between two different instances of 
   * LocationProviderImpl
   * @param after the location provider after the xquery was changed.
   * @param inverse if we want to switch the difference (switches old
   * and new values)
   */
  @Override
  public LpDifference calculateDifference(LocationProvider after, boolean inverse) {
    // if the given LocationProvider is not an instance of LocationProviderImpl
    // nothing happens; null counts as an empty provider
    if (after != null && !(after instanceof LocationProviderImpl)) {
      return null;
    }
    
    // Objects are compared only as keys, so an object whose URL changed counts as neither added
    // nor removed.
    Set<RemoteObject> beforeRos = this.mRObj2Url.keySet();
    Set<RemoteObject> afterRos = (after == null) ?
      new TreeSet<RemoteObject>() : ((LocationProviderImpl)after).mRObj2Url.keySet();
    // The copies absorb removeAll because the key sets are live views of the maps, and removing
    // from them would delete cache entries. Example: before {A, B} and after {B, C} leave
    // afterRosCopy [C] and beforeRosCopy [A]; inverse swaps the order in which they are passed.
    List<RemoteObject> afterRosCopy = new ArrayList<RemoteObject>(afterRos);
    List<RemoteObject> beforeRosCopy = new ArrayList<RemoteObject>(beforeRos);
     
    afterRosCopy.removeAll(beforeRos);
    beforeRosCopy.removeAll(afterRos);
      
    if (inverse) {
      return new LocationProvider.LpDifference(beforeRosCopy, afterRosCopy);
    }
    else{
      return new LocationProvider.LpDifference(afterRosCopy, beforeRosCopy);
    }  
  }
  
  @Override
  public Set<RemoteObject> getRegisteredRemoteObjects() {
    return this.mRegisteredObjSet;
  }

  /**
   * Builds the RemoteObject key for a QName. It returns null for a null name, or when building the
   * key throws, and callers treat null as nothing to record.
   */
  private RemoteObject registerObject(QName qName, ObjectType objType) {
    if (qName == null) {
      return null;
    }

    checkPrologResolved();

    String name = qName.getLocalPart();
    assert name != null;
    String nsUri = qName.getNamespaceURI();

    // An empty namespace URI means the name carries at most a prefix, which is resolved in the
    // context under ELEM for schema kinds, FUNC for functions and GENERAL otherwise. For example,
    // an unprefixed SCHEMA_ELEMENT name gets the default element namespace that the prolog
    // registered.
    if ("".equals(nsUri)) {
      String prefix = qName.getPrefix();

      if ("".equals(prefix)) {

      }

      IXqNamespaceContext.QNameKind kind = IXqNamespaceContext.QNameKind.GENERAL;
      switch (objType) {

        case SCHEMA_ATTRIBUTE:
        case SCHEMA_ELEMENT:
        case SCHEMA_TYPE:
          kind = IXqNamespaceContext.QNameKind.ELEM;
          break;
        case XQUERY_FUNCTION:
          kind = IXqNamespaceContext.QNameKind.FUNC;
          break;
      }

      nsUri = mStNsCtxt.getNamespaceURI(prefix, kind);
    }

    assert nsUri != null;

    try {
      RemoteObject rObj = new RemoteObject(objType, nsUri, name);

      // Every kind gets a key, but only the schema kinds are recorded as registered.
      if (!mRegisteredObjSet.contains(rObj)) {
        switch (objType) {

          case SCHEMA_ATTRIBUTE:
          case SCHEMA_ELEMENT:
          case SCHEMA_TYPE:
            mRegisteredObjSet.add(rObj);
            break;
          default:

        }
      }
      return rObj;
    } catch (Throwable ex) {
      return null;
    }
  }

  @Override
  public URL getLocation(ObjectType type, String nsUri, String name) {
    // The namespace URI is used as given, with no prefix resolution.
    RemoteObject key = new RemoteObject(type, nsUri, name);
    return getLocation(key);
  }

  @Override
  public URL getLocation(RemoteObject remObj) {
    if (remObj == null) {
      return null;
    }
    checkPrologResolved();

    // Only non-null results are cached, so an object that cannot be resolved is searched for again
    // on each call.
    URL result = mRObj2Url.get(remObj);
    if (result == null) {
      result = resolveSchemaObject(remObj);
      if (result != null) {
        mRObj2Url.put(remObj, result);
      }
    }
    return result;
  }

  /**
   * The flag is set only after resolveProlog returns, so an exception from it leaves the walk to
   * run again on the next call.
   */
  private void checkPrologResolved() {
    if (!mPrologResolved) {
      resolveProlog();
      mPrologResolved = true;
    }
  }

  /**
   * Processes prolog elements in order. Namespace declarations only register prefixes, while
   * schema and module imports also record their location URLs. A prefix conflict is caught per
   * element, so with assertions disabled the remaining elements are still processed.
   */
  private void resolveProlog() {
    List<IPrologElement> prologElems = mXqModel.getPrologElements();
    for (IPrologElement prologElem : prologElems) {
      try {
        if (prologElem instanceof INamespaceDecl) {
          INamespaceDecl nsDecl = INamespaceDecl.class.cast(prologElem);
          String nsUri = nsDecl.getNamespaceURI();
          String prefix = nsDecl.getPrefix();
          assert nsUri != null;
          assert prefix != null;

          NsDeclDescriptor.NsDeclForm form = nsDecl.getForm();
          // Standard declarations bind their prefix for GENERAL names, and the default element or
          // function namespaces bind the empty prefix for ELEM or FUNC names.
          switch (form) {

            case STANDARD_NAMESPACE:
              mStNsCtxt.registerPrefix(prefix, nsUri, IXqNamespaceContext.QNameKind.GENERAL);
              break;
            case DEFAULT_ELEM_NAMESPACE:
              mStNsCtxt.registerPrefix("", nsUri, IXqNamespaceContext.QNameKind.ELEM);
              break;
            case DEFAULT_FUNC_NAMESPACE:
              mStNsCtxt.registerPrefix("", nsUri, IXqNamespaceContext.QNameKind.FUNC);
              break;
            default:
          }
        } else if (prologElem instanceof ISchemaImport) {
          ISchemaImport si = ISchemaImport.class.cast(prologElem);
          String nsUri = si.getNamespaceURI();
          String prefix = si.getPrefix();
          List<String> locations = si.getLocations();

          assert nsUri != null;
          assert locations != null && !locations.isEmpty();

          {
            // check that the uri is not registered already
            List<URL> registeredLocations = mUri2LocationsMap.get(nsUri);
            // A second import of the same namespace is flagged only by an assertion; with
            // assertions off, its locations replace the earlier ones when put into the map.
            if (registeredLocations != null) {
              assert (false) : "http://www.w3.org/TR/xquery/#ERRXQST0058";
            }
          }

          switch (si.getNsDeclForm()) {

            // Schema import prefixes are registered for ELEM names, whereas namespace declarations
            // use GENERAL.
            case STANDARD_NAMESPACE:
              mStNsCtxt.registerPrefix(prefix, nsUri, IXqNamespaceContext.QNameKind.ELEM);
              break;
            case DEFAULT_NAMESPACE:
              mStNsCtxt.registerPrefix("", nsUri, IXqNamespaceContext.QNameKind.ELEM);
              break;
            default:

          }

          List<URL> urlLocations = convertToUriList(locations);
          mUri2LocationsMap.put(nsUri, urlLocations);

        } else if (prologElem instanceof IModuleImport) {
          IModuleImport moduleImport = IModuleImport.class.cast(prologElem);
          String nsUri = moduleImport.getNamespaceURI();
          String prefix = moduleImport.getPrefix();
          List<String> locations = moduleImport.getLocations();

          assert nsUri != null;
          assert (locations != null && !locations.isEmpty());

          {
            // check that the uri is not registered already
            List<URL> registeredLocations = mUri2LocationsMap.get(nsUri);

            if (registeredLocations != null) {
              assert (false) : "http://www.w3.org/TR/xquery/#ERRXQST0058";
            }
          }

          // A module import may have no prefix, in which case only its locations are recorded.
          if (prefix != null) {
            mStNsCtxt.registerPrefix(prefix, nsUri, IXqNamespaceContext.QNameKind.GENERAL);
          }
          List<URL> urlLocations = convertToUriList(locations);
          mUri2LocationsMap.put(nsUri, urlLocations);
        }
      } catch (IXqNamespaceContext.NsRegistrationException ex) {
        assert false : "There is a namespace conflict in the prolog!\n" + ex.toString();
      }
    }
  }

  /**
   * Resolves each location string against the XQuery file's URL and keeps the input order, one URL
   * per string.
   */
  private List<URL> convertToUriList(List<String> locations) {
    URLFileSystem.getParent(mOwnXQueryUrl);
    List<URL> urlLocations = new ArrayList<URL>(locations.size());

    for (String location : locations) {
      urlLocations.add(CommonUtils.urlFromString(location, mOwnXQueryUrl));
    }

    return urlLocations;
  }

  /**
   * Searches only for schema elements, attributes, and types outside the XML Schema namespace. Any
   * other kind, or a namespace with no recorded locations, yields null.
   */
  private URL resolveSchemaObject(RemoteObject rObj) {
    ObjectType objType = rObj.getType();
    switch (objType) {
      case SCHEMA_ATTRIBUTE:
      case SCHEMA_ELEMENT:
        break;
      case SCHEMA_TYPE:
        // Built-in XML Schema types have no schema file to locate.
        if ("http://www.w3.org/2001/XMLSchema".equals(rObj.getNsUri())) {
          // we do not resolve primitive types.
          return null;
        }
        break;
      default:
        return null;
    }

    List<URL> urlLocations = mUri2LocationsMap.get(rObj.getNsUri());
    if (urlLocations == null) {
      return null;
    }

  	// The search is delegated to one of two utilities, depending on whether the code runs under
  	// JUnit.
  	if (CommonUtils.isJUnitTestExec()) {
  		return XmlSchemaUtils2.findSchemaObjLocation(urlLocations, rObj);
  	} else {
  		return XmlSchemaUtils.findSchemaObjLocation(urlLocations, rObj);
    }
  }

  /**
   * finds file location of the schema object: element or type
   * (xs:simpleType or xs:complexType) in the given list of schema locations.
   * 
   * @param urlLocations
   */
  protected URL findSchemaObj(List<URL> urlLocations, ObjectType objType, RemoteObject rObj) {
    // Returns the first URL in list order whose schema defines the object, skipping files that
    // fail to parse. The switch uses the objType argument, and attributes fall to the default
    // case, so they return null.
    for (URL urlLocation : urlLocations) {
      NodeFactory.findOrCreateOrFail(urlLocation);

      GrammarInfo grammarInfo;
      try {
        grammarInfo = new GrammarInfo(urlLocation);
      } catch (Exception ex) {
        // don't log. This schema file possibly has problems and cannot be
        // parsed.
        continue;
      }

      switch (objType) {

        case SCHEMA_ELEMENT:
          // Elements are looked up by full QName, and the name of the definition found is checked
          // again against the local name.
          QName elemQName = new QName(rObj.getNsUri(), rObj.getName());
          ElementDef elemDef = grammarInfo.getGlobalElementElementDefByQName(elemQName);
          if (elemDef != null) {
            String foundElemName = elemDef.getName();
            if (rObj.getName().equals(foundElemName)) {
              return urlLocation;
            }
          }
          break;

        case SCHEMA_TYPE:
          // Elements of this list are QNames
          List types = grammarInfo.getAllGlobalTypes();

          for (Object type : types) {
            assert (type instanceof QName);
            QName typeQName = QName.class.cast(type);
            // Types are matched by local name only, so a global type with the same local name in
            // any namespace of the file counts as a match.
            if (rObj.getName().equals(typeQName.getLocalPart())) {
              return urlLocation;
            }
          }

          break;
        default:

      }
    }

    return null;
  }

  /**
   * Puts location (file URL) to the corresponding remote object for the given
   * INamedType.
   * @param namedType
   */
  public void putLocation(INamedType namedType) {
    // Delegates using the named item's declared sequence type.
    ISequenceTypeDeclaration std = namedType.getType();
    putLocation(std);
  }

  /**
   * Puts location (file URL) to the corresponding remote object for the given
   * sequence type declaration. If the declaration has no schema location yet,
   * the resolved one is set on it.
   * @param std
   */
  public void putLocation(ISequenceTypeDeclaration std) {
    if (std == null) {
      return;
    }
    QName typedObjName = std.getTypedObjName();
    // For document-node(element(...)), the name comes from the inner element declaration.
    if (std.getForm() == ISequenceTypeDeclaration.Form.DOCUMENT_NODE_OF_ELEMENT) {
      typedObjName = std.getDocumentContentType().getTypedObjName();
    }

    // objType stays null only when there is no name, and registerObject then returns null, so
    // nothing is recorded.
    ObjectType objType = null;
    if (typedObjName != null) {
      switch (std.getTypedObjKind()) {

        case TYPE:
          objType = ObjectType.SCHEMA_TYPE;
          break;
        case ATTRIBUTE:
          objType = ObjectType.SCHEMA_ATTRIBUTE;
          break;
        case ELEMENT:
          objType = ObjectType.SCHEMA_ELEMENT;
          break;
        // Unresolved names cannot be keyed, so they are ignored.
        case UNRESOLVED:
          return;
      }
    }

    RemoteObject rObj = registerObject(typedObjName, objType);

    if (rObj != null) {
      URL xsdLocationUrl = std.getTypedObjSchemaLocation();

      // With no location on the declaration, the location is looked up (possibly by a schema
      // search), and the result, even null, is stored back on the declaration.
      if (xsdLocationUrl == null) {
        xsdLocationUrl = getLocation(rObj);
        std.setTypedObjSchemaLocation(xsdLocationUrl);
      } else {
        // detected one more schema location
        mRObj2Url.put(rObj, xsdLocationUrl);

        String nsUri = rObj.getNsUri();

        List<URL> urls = mUri2LocationsMap.get(nsUri);
        if (urls == null) {
          urls = new ArrayList<URL>();
          mUri2LocationsMap.put(nsUri, urls);
        }

        urls.add(xsdLocationUrl);
      }

      // Runs only when a key was built, after the location step, using the context filled from the
      // prolog.
      std.normalizeQNames(mStNsCtxt);
    }
  }

  /**
   * Puts location (file URL) to the corresponding remote object for the given
   * XmlChooserElement.
   * @param xce
   */
  public void putLocation(XmlChooserElement xce) {
    if (xce == null) {
      return;
    }

    // The chooser element supplies both the name and the file URL, so its location is always
    // recorded directly and never searched for.
    QName typedObjName = xce.getEntity();
    SchemaTypeUtil.SchemaObjKind schemaObjKind = SchemaTypeUtil.resolveSchemaObjKind(xce).getSchemaObjKind();

    ObjectType objType = null;
    if (typedObjName != null) {
      switch (schemaObjKind) {

        case TYPE:
          objType = ObjectType.SCHEMA_TYPE;
          break;
        case ATTRIBUTE:
          objType = ObjectType.SCHEMA_ATTRIBUTE;
          break;
        case ELEMENT:
          objType = ObjectType.SCHEMA_ELEMENT;
          break;
        case UNRESOLVED:
          return;
      }
    }

    RemoteObject rObj = registerObject(typedObjName, objType);

    if (rObj != null) {
      URL xsdLocationUrl = xce.getURL();

      assert xsdLocationUrl != null;

      // This mirrors the known-location branch of the sequence-type overload, caching the URL and
      // extending the namespace's search list.
      mRObj2Url.put(rObj, xsdLocationUrl);

      String nsUri = rObj.getNsUri();

      List<URL> urls = mUri2LocationsMap.get(nsUri);
      if (urls == null) {
        urls = new ArrayList<URL>();
        mUri2LocationsMap.put(nsUri, urls);
      }

      urls.add(xsdLocationUrl);
    }

  }
}
