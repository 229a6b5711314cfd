package oracle.xquery.mapper.core.model.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import oracle.ide.model.NodeFactory;
import oracle.ide.model.TextNode;
import oracle.ide.net.URLFileSystem;
import oracle.tip.tools.ide.utils.LogUtil;
import oracle.tip.tools.ide.utils.URLUtil;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.util.NCNameUtil;
import oracle.xquery.mapper.core.common.xquery.util.ContextUtil;
import oracle.xquery.mapper.core.mapper.network.impl.UserNsXdbcContext;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.IXQueryModelEditor;
import oracle.xquery.mapper.core.model.prologElements.IModuleImport;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.prologElements.IPrologElement;
import oracle.xquery.mapper.core.model.prologElements.ISchemaImport;
import oracle.xquery.mapper.core.model.prologElements.IVariableDecl;
import oracle.xquery.mapper.core.model.prologElements.impl.PrologElementFactory;
import oracle.xquery.mapper.jdev.ui.dependency.XQueryDependencyUtils;

/**
 * Utility class for handling XQuery prolog elements
 *
 */
public class PrologUtil {
    /**
     * Returns a new list ordered by each element's token start index in the source, and the input
     * list keeps its order. Collections.sort is stable, so elements with equal start indices stay
     * in their input order.
     */
    static public List<IPrologElement> sort(List<IPrologElement> elems) {
        // sorting the prolog elements by source location
        Comparator<IPrologElement> locationComp = new Comparator<IPrologElement>() {
            public int compare(IPrologElement o1, IPrologElement o2) {
                int o1TokenIndex = o1.getASTNode().getTokenStartIndex();
                int o2TokenIndex = o2.getASTNode().getTokenStartIndex();
                return o1TokenIndex - o2TokenIndex;
            }
         };
       
        ArrayList<IPrologElement> result = new ArrayList<IPrologElement>(elems);
        Collections.sort(result, locationComp);
        return result;
    }
    
    
    /**
     * Given an URI string get the Prefix from prolog element. If no prefix was found, the prefix 
     * is fetched from the context after compile.
     * @param xqModel
     * @param uri
     * @return
     */
    static public String getPrefixForNamespaceUri(IXQueryModel xqModel, String uri) {
        // This overload takes the context from the model. The model must therefore have a compiled
        // context whenever the prolog has no match for the URI.
        return getPrefixForNamespaceUri(xqModel, xqModel.getContextAfterCompile(), uri);
    }
    
    /**
     * Given an URI string get the Prefix from prolog element. Use context to get the prefix.
     * @param xqModel
     * @param ctx
     * @param uri
     * @return
     */
    static public String getPrefixForNamespaceUri(IXQueryModel xqModel, Context ctx, String uri) {
        // An empty URI stands for no namespace and never gets a prefix. The URI must not be null.
        if (uri.equals("")) {
            return null;
        }
        
        // Namespace declarations and schema imports are searched in prolog order, and the first
        // match wins. Module imports are not considered here.
        for (IPrologElement element : xqModel.getPrologElements()) {
            if (element instanceof INamespaceDecl) {
                INamespaceDecl ns = (INamespaceDecl) element;
                if (ns.getNamespaceURI().equals(uri)) {
                    return ns.getPrefix();
                }
            } else if (element instanceof ISchemaImport) {
                ISchemaImport si = (ISchemaImport) element;
                if (si.getNamespaceURI().equals(uri)) {
                    return si.getPrefix();
                }
            }
        }
        
        // Reached only when no prolog namespace declaration or schema import uses the URI.
        return ctx.getPrefix(uri);
    }
    
    /**
     * A null or empty prefix yields "", the no-namespace URI.
     */
    static public String getNamespaceUriForPrefix(IXQueryModel xqModel, String prefix) {
        if (prefix == null || prefix.equals("")) {
            return "";
        }
        
        for (IPrologElement element : xqModel.getPrologElements()) {
            if (element instanceof INamespaceDecl) {
                INamespaceDecl ns = (INamespaceDecl) element;
                // Namespace declarations are expected to carry a prefix. Schema import prefixes
                // may be null, so those are checked before comparing.
                if (ns.getPrefix().equals(prefix)) {
                    return ns.getNamespaceURI();
                }
            } else if (element instanceof ISchemaImport) {
                ISchemaImport si = (ISchemaImport) element;
                if (si.getPrefix() != null && si.getPrefix().equals(prefix)) {
                    return si.getNamespaceURI();
                }
            }
        }
        
        // Falls back to the compiled context. The result is null only when the model has no
        // compiled context, and an unknown prefix there yields "".
        String uri = null;
        if (xqModel.getContextAfterCompile() != null) {
            uri = xqModel.getContextAfterCompile().getNamespace(prefix);
            uri = (uri == null) ? "" : uri;
        }
        
        return uri;
    }
    
    /**
     * Batch mode lets several getUniquePrefix calls hand out distinct prefixes before any of the
     * new declarations reach the prolog. Both start and end clear the remembered prefixes, so one
     * batch never sees another's.
     */
    public static void startBatchRequestMode() {
        m_batchMode = true;
        seenPrefixes.clear();
    }

    public static void endBatchRequestMode() {
        m_batchMode = false;
        seenPrefixes.clear();
    }

    /**
     * Generic fallback prefix. Numbering for it starts at 1, so the unique-prefix methods return
     * ns1, ns2 and so on, never a bare "ns".
     */
    private static final String NS_PREFIX = "ns";
    private static boolean m_batchMode = false;

    /**
     * Shared by all models and callers. It is filled on every getUniquePrefix call but only
     * consulted while batch mode is on.
     */
    private static Set<String> seenPrefixes = new HashSet<String>();
    
    /**
     * Returns the first free candidate among the default prefix, then prefix1, prefix2 and so on.
     * For a URI ending in "/Order" the candidates are ord, ord1, ord2. A candidate is taken if it
     * is remembered in batch mode, is used by a prolog namespace declaration or schema import, or
     * is bound in ctx. ctx must not be null.
     */
    static public String getUniquePrefix(IXQueryModel xqModel, String uri, Context ctx) {
        // get a standard prefix
        String prefix = getDefaultPrefixForUri(uri);

        // make sure the prefix is unique
        int counter = NS_PREFIX.equals(prefix) ? 1 : 0;
        String currPrefix = prefix;

        boolean duplicateFound = true;
        while (duplicateFound) {
            duplicateFound = false;

            currPrefix = (counter == 0) ? prefix : (prefix + counter);
            counter++;
            
            // A remembered prefix is rejected without scanning the prolog.
            if (m_batchMode && seenPrefixes.contains(currPrefix)) {
                duplicateFound = true;
                continue;
            }
            
            for (IPrologElement element : xqModel.getPrologElements()) {
                if (element instanceof INamespaceDecl) {
                    INamespaceDecl ns = (INamespaceDecl) element;
                    
                    if (ns.getPrefix() == null) {
                        continue;
                    }
                    
                    // Prolog prefixes are remembered while scanning, so later calls in the same
                    // batch reject them early. The scan stops at the first clash, so prefixes
                    // after it are not recorded on this pass.
                    seenPrefixes.add(ns.getPrefix());
                    
                    if (ns.getPrefix().equals(currPrefix)) {
                        duplicateFound = true;
                        break;
                    }
                } else if (element instanceof ISchemaImport) {
                    ISchemaImport si = (ISchemaImport) element;
            
                    if (si.getPrefix() == null) {
                        continue;
                    }
                    
                    seenPrefixes.add(si.getPrefix());
                    
                    if (si.getPrefix().equals(currPrefix)) {
                        duplicateFound = true;
                        break;
                    }                
                }
            }
            // The context is checked even after a prolog clash, and a context-bound candidate is
            // remembered as well.
            if (ctx.getNamespace(currPrefix) != null) {
                duplicateFound = true;
                seenPrefixes.add(currPrefix);
            }
        }
        // The chosen prefix is remembered so the next call in a batch cannot return it again.
        seenPrefixes.add(currPrefix);
        return currPrefix;    
    }
    
    /**
     * Reverse lookup in the context's namespace map. If several prefixes map to the URI, the one
     * returned depends on the map's iteration order, and null means none. The URI must not be
     * null.
     */
    static public String getExistingPrefixFromContext(String uri, Context ctx) {
        // get prefix from context
        String prefix = null;
        Map<String,String> nsMap = ctx.getAllNamespaces();
        Iterator<Map.Entry<String, String>> entry = nsMap.entrySet().iterator();
        while (entry.hasNext()) {
            Map.Entry<String, String> namespace = entry.next();
            if (uri.equals(namespace.getValue())) {
                prefix = namespace.getKey();
                break;
            }
        }
        return prefix;
    }
    
    /**
     * A prefix counts as occupied if it is among the user namespaces of a UserNsXdbcContext or
     * among all namespaces of ctx.
     */
    static public boolean isPrefixOccupied(String prefix, Context ctx) {
        if (ctx instanceof UserNsXdbcContext) {
            Map<String,String> nsMap = ((UserNsXdbcContext)ctx).getUsersNamespaces();
            if (nsMap != null) {
                if (nsMap.containsKey(prefix)) {
                    return true;
                }
            }
        }
        Map<String,String> nsMap = ctx.getAllNamespaces();
        Iterator<Map.Entry<String, String>> entry = nsMap.entrySet().iterator();
        while (entry.hasNext()) {
            Map.Entry<String, String> namespace = entry.next();
            if ((namespace.getKey()).equals(prefix)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Context-only variant that does not scan the prolog. Candidates are numbered as in the
     * model-based overload. A candidate occupied in ctx is still accepted when ctx already binds
     * it to this same URI, so an existing binding is reused instead of adding a numbered one.
     */
    static public String getUniquePrefix(String uri, Context ctx) {
        // get a standard prefix
        String prefix = getDefaultPrefixForUri(uri);

        // make sure the prefix is unique
        int counter = NS_PREFIX.equals(prefix) ? 1 : 0;
        String currPrefix = prefix;

        boolean duplicateFound = true;
        while (duplicateFound) {
            duplicateFound = false;

            currPrefix = (counter == 0) ? prefix : (prefix + counter);
            counter++;
 
            if (isPrefixOccupied(currPrefix, ctx)) {
                duplicateFound = true;
            }

            // In batch mode a remembered candidate is always skipped, even one already bound to
            // this URI. A second request in the same batch therefore gets a new number.
            if (m_batchMode && seenPrefixes.contains(currPrefix)) {
                duplicateFound = true;
                continue;
            }

            // duplicateFound is set here only if the candidate is occupied. The break below
            // accepts the candidate anyway when it is the prefix already bound to the URI.
            String findPrefix = getExistingPrefixFromContext(uri, ctx);
            if (findPrefix == null) {
                // With no binding for the URI, the loop ends unless the candidate is occupied.
                continue;
            }

            seenPrefixes.add(findPrefix);
            if (!findPrefix.equals(currPrefix)) {
                continue;
            } else {
                break;
            }
          
        }
        seenPrefixes.add(currPrefix);
        return currPrefix;    
    }
    
    /**
     * Builds a prefix from the three characters after the last "/", or after the last ":" when
     * there is no "/". More than three characters must follow, so "urn:abcd" gives "abc" while
     * "urn:abc" falls back to "ns". With neither separator idx stays 0 and the first character is
     * skipped, so "orders" gives "rde". A null URI gives "" rather than "ns".
     */
    static public String getDefaultPrefixForUri(String uri) {
        if (uri == null) {
            return "";
        }
        
        // construct a 3-letter-prefix
        int idx = uri.lastIndexOf("/");
        if (idx < 0) {
            idx = uri.lastIndexOf(":");
        }
        if (idx < 0) {
            idx = 0;
        }

        String prefix = uri.length() > (idx + 4) ? uri.substring(idx+1, idx+4) : null;
        // The check runs before lowercasing. A slice starting with a digit, such as "3ab", is
        // rejected and "ns" is used.
        if (prefix != null && NCNameUtil.isValidNCName(prefix)) {
            prefix = prefix.toLowerCase();
        } else {
            // not usable as a prefix, fall back to the generic one
            prefix = null;
        }

        if (prefix == null) {
            prefix = "ns";
        }

        return prefix;
    }
    
    
    /**
     * Creates a new local variable name from a given <code>prefix</code> that does not 
     * <b>currently</b> exist in the XQuery model.
     * 
     * @param prefix
     * @param xqModel
     * @return
     */
    static public String getUniqueVariableName(String prefix, IXQueryModel xqModel) {
        // Candidates are prefix, prefix2, prefix3 and so on. prefix1 is never produced because the
        // counter is incremented before use. Only the local parts of prolog variable declarations
        // are compared, so a variable's namespace is ignored.
        int counter = 0;
        String currPrefix = null;
        boolean duplicateFound = true;
        while (duplicateFound) {
            duplicateFound = false;
            counter++;

            if (counter == 1) {
                currPrefix = prefix;
            } else {
                currPrefix = prefix + counter;
            }
            for (IPrologElement element : xqModel.getPrologElements()) {
                if (element instanceof IVariableDecl) {
                    IVariableDecl var = (IVariableDecl) element;
                    if (var.getVariableName().getLocalPart().equals(currPrefix)) {
                        duplicateFound = true;
                        break;
                    }
                }
            }
        }
        return currPrefix;
    }
        
    /**
     * Search for a prefix for the given namespace <code>uri</code> in the context and the prolog.
     * If one is found, null is returned; otherwise a unique prefix is registered in the context
     * and a CodeChange adding a new namespace declaration is returned.
     *   
     * @param uri
     * @param tempContext
     * @return
     */
    static public CodeChange findUriOrCreateNamespaceDecl(String uri, Context tempContext, IXQueryModel xqModel) {
        // An empty URI needs no declaration. Lookup order is the temporary context, then the
        // prolog, and only then is a declaration created.
        if (uri.equals("")) {
            return null;
        }
       
        String prefix = ContextUtil.findPrefixFromContext(uri, tempContext);
        
        // check if this uri exists in import statement
        CodeChange change = null;
       
        if (prefix == null) {
            prefix = PrologUtil.getPrefixForNamespaceUri(xqModel, uri);
       
            if (prefix == null) {  // no namespace was found
                prefix = PrologUtil.getUniquePrefix(xqModel, uri, tempContext);
                
                // The prefix is registered in tempContext first. Later lookups through the same
                // context then find it, and getUniquePrefix does not hand it out again.
                tempContext.addNamespace(prefix, uri);
               
                INamespaceDecl decl = PrologElementFactory.createNamespaceDecl(prefix, uri);
               
                // This method does not commit the change; the caller must.
                change = xqModel.getEditor().addPrologElement(decl);
            }
        }
        
        return change;
    }
    
    /**
     * Given a namespace <code>nsUri</code>, find a matching namespace declaration in the prolog of the <code>xqModel</code>.
     * @param nsUri
     * @param xqModel
     * @return
     */
    static public INamespaceDecl findNamespaceDecl (String nsUri, IXQueryModel xqModel) {
        // Returns the first namespace declaration in prolog order with the URI, or null if none.
        // Schema imports are not considered.
        List<IPrologElement> elements = xqModel.getPrologElements();
        INamespaceDecl nsDecl;
        int n = elements.size();

        for (int i = 0; i < n; i++) {
            IPrologElement e = elements.get(i);
            
            if (e instanceof INamespaceDecl) {
                nsDecl = (INamespaceDecl) e;
                if (nsDecl.getNamespaceURI().equals(nsUri)) {
                    return nsDecl;
                }
            }
        }
        
        return null;
    }
 
    /**
     * Find or create a schema import for the namespace <code>nsURI</code> and schema location.
     * 
     * If the prolog or the pending new imports already import the same namespace and location,
     * nothing is changed. Otherwise a pending or existing import of the namespace gets its
     * location updated (existing prolog imports are added to <code>updatedImports</code>).
     * If no import of the namespace exists, a new one with a unique prefix is created,
     * added to <code>newImports</code> and returned. In all other cases null is returned.
     */
    static public ISchemaImport findOrCreateSchemaImport(String nsURI, URL xsdLocation, IXQueryModel xqModel, 
                                                  Context ctx, List<ISchemaImport> updatedImports, List<ISchemaImport> newImports) {
        // Lookup order is a prolog import with the same namespace and location, then a pending new
        // import with both, then a pending new import with the namespace, then a pending updated
        // import with the namespace, then a prolog import of the namespace, and finally a new
        // import. Only the last case returns non-null. Callers learn about updates through the two
        // lists.
        assert xqModel.getExtensionFacility().getSchemaImportHelper() != null;   
        
        // Written relative to the module, as the other imports are.
        String xsdUri = URLFileSystem.toRelativeSpec(xsdLocation, URLFileSystem.getParent(xqModel.getXqFileUrl()));
        ISchemaImport schemaImport = findSchemaImportWithSameURIAndLocation(nsURI, xsdLocation, xqModel);
        
        if (schemaImport == null) {            
            schemaImport = findSchemaImportWithSameURIAndLocation(nsURI, xsdUri, newImports);

            if (schemaImport == null) {
                schemaImport = findSchemaImportWithSameURI(nsURI, newImports);

                if (schemaImport == null) {
                    schemaImport = findSchemaImportWithSameURI(nsURI, updatedImports);
                
                    if (schemaImport == null) {
                        schemaImport = xqModel.getSchemaImport(nsURI);               

                        if (schemaImport == null) { // create a new one
                            // New imports are not in the prolog yet. Only batch mode's remembered
                            // prefixes keep two new imports in one run from sharing a prefix.
                            schemaImport =
                                    PrologElementFactory.createSchemaImport(getUniquePrefix(xqModel, nsURI, ctx), nsURI,
                                            xsdUri);
                            newImports.add(schemaImport);
                            return schemaImport;
                        } else { // update an existing one
                            // Recording the import in updatedImports lets a later call for the
                            // same namespace stop at the updatedImports check, so it is not added
                            // to the list twice.
                            PrologElementFactory.updateSchemaImport(schemaImport, xsdUri);
                            updatedImports.add(schemaImport);
                        }
                    } else {
                        // Pending imports are updated in place and not recorded again, because
                        // they are already in one of the lists.
                        PrologElementFactory.updateSchemaImport(schemaImport, xsdUri);    
                    }
                } else { // update an existing one                
                    PrologElementFactory.updateSchemaImport(schemaImport, xsdUri);    
                }
            }
        }
                
        return null;
    }

    /**
     * Locate an import that imports the same location.
     * 
     * @param nsURI
     * @param xsdLocation
     * @param xqModel
     * @return
     */
    static public ISchemaImport findSchemaImportWithSameURIAndLocation(String nsURI, URL xsdLocation, IXQueryModel xqModel) {
        // A location matches if it equals the URL string exactly, or if it refers to the same URL
        // once resolved against the base URI of the compiled context.
        assert xqModel.getExtensionFacility().getSchemaImportHelper() != null;
        
        String xsdUri = xsdLocation.toString();
        List<IPrologElement> elements = xqModel.getPrologElements();
        int n = elements.size();
        for (int i = 0; i < n; i++) { 
            IPrologElement e = elements.get(i);

            if (e instanceof ISchemaImport) {
                ISchemaImport schemaImport = (ISchemaImport)e;
                
                if (schemaImport.getNamespaceURI().equals(nsURI)) {
                    List<String> schemaLocations = schemaImport.getLocations();
                        
                    for (String schemaLocation : schemaLocations) {
                        if (schemaLocation.equals(xsdUri)) { // found a schema import with the same schema URI 
                            return schemaImport;
                        } else {
                            // Needs a compiled context whenever a stored location differs
                            // textually from the URL.
                            String xqAbsPath = xqModel.getContextAfterCompile().getBaseURI().serialize();
                            try {
                                URL newSchemaUrl = new URL(xsdUri);
                                URL impSchemaUrl = CommonUtils.urlFromString(schemaLocation, xqAbsPath);

                                // A location that cannot be resolved is skipped, and the
                                // remaining locations and imports are still examined.
                                if (impSchemaUrl == null) {
                                    continue;
                                }
                                
                                if (!URLUtil.equals(newSchemaUrl, impSchemaUrl)) {
                                    continue;
                                }

                                return schemaImport;
                            } catch (MalformedURLException ex) {
                                LogUtil.logStackTrace(PrologUtil.class.getName(), ex);
                                return null;
                            }
                        }
                    }        
                }
            }
        }
        
        return null;
    }

    /**
     * Locate an import that imports the same location.
     * 
     * @param nsURI
     * @param xsdLocationURI
     * @param schemaImports
     * @return
     */
    static public ISchemaImport findSchemaImportWithSameURIAndLocation(String nsURI, String xsdLocationURI, List<ISchemaImport> schemaImports) {
        // Plain string comparison only. Relative locations are not resolved, so the same file
        // written two ways does not match.
        for (ISchemaImport schemaImport : schemaImports) {
            if (schemaImport.getNamespaceURI().equals(nsURI)) {
                List<String> schemaLocations = schemaImport.getLocations();
                    
                for (String schemaLocation : schemaLocations) {
                    if (schemaLocation.equals(xsdLocationURI)) { // found a schema import with the same schema URI 
                        return schemaImport;
                    } 
                }                        
            }
        }              
        
        return null;
    }

    /**
     * Returns a fresh list in prolog order, so adding to or removing from it does not change the
     * model.
     */
    static public List<ISchemaImport> getAllSchemaImports(IXQueryModel xqModel) {
        List<ISchemaImport> schemaImports = new ArrayList<ISchemaImport>();
        for (IPrologElement e : xqModel.getPrologElements()) {
            if (e instanceof ISchemaImport) {
                schemaImports.add((ISchemaImport)e);
            }
        }
        
       return schemaImports;
    }
    
    /**
     * Locate an import of the same namespace.
     * Should be used only if the import for the same namespace is imported in prolog.
     * @param nsURI
     * @param schemaImports
     * @return
     */
    static public ISchemaImport findSchemaImportWithSameURI(String nsURI, List<ISchemaImport> schemaImports) {
        // Location is ignored, and the first import with the namespace wins.
        for (ISchemaImport schemaImport : schemaImports) {
            if (schemaImport.getNamespaceURI().equals(nsURI)) {
                return schemaImport;
            }
        }              
        
        return null;
    }
    
    /**
     * Add (or update) the module import for a given namespace <code>nsURI</code> to a URL <code>moduleLocation</code>.
     * If an import of the module exists but with different locations, the moduleLocation is added to the list of locations. 
     *   
     * @param nsURI
     * @param moduleLocation
     * @param xqModel
     */
    public static void doImportModule(String nsURI, URL moduleLocation, IXQueryModel xqModel) {
        // At most one code change is built, and it is committed here.
        IModuleImport moduleImport  = getModuleImport(nsURI, xqModel);
        boolean hasSameLocation = false;
        
        Context ctx = xqModel.getContextAfterCompile();
        URL xqUrl = xqModel.getXqFileUrl();
        xqUrl = XQueryDependencyUtils.tryToDecodeUrl(xqUrl);
        TextNode node = (TextNode)NodeFactory.findOrCreateOrFail(xqUrl);
        // The file's save encoding is used to encode the relative location, with UTF-8 when no
        // node is found.
        String encoding = node == null ? "UTF-8" : node.getSaveEncoding();
        List<CodeChange> codeChanges = new ArrayList<CodeChange>();
        IXQueryModelEditor editor = xqModel.getEditor();
        
        if (moduleImport != null) {
            List<String> locations = moduleImport.getLocations();
            // Make sure the module location is absolute when compare
            for (String location : locations) {
                // Stored locations may be relative and are resolved against the file's URL. If any
                // cannot be resolved, the method returns without changing anything.
                URL locationUrl = CommonUtils.urlFromString(location, xqUrl);
                if (locationUrl == null) {
                    return;
                }
                if (URLFileSystem.equals(moduleLocation, locationUrl)) {
                    hasSameLocation = true;
                    break;
                }
            }
            
            if (!hasSameLocation) {
                URL baseURLForAbsoluteLocation = xqUrl;
                // The new location is stored relative to the XQuery file where possible, then
                // encoded for the file's encoding.
                String moduleLocationStr = URLFileSystem.toRelativeSpec(moduleLocation, baseURLForAbsoluteLocation);
                moduleLocationStr = XQueryDependencyUtils.tryToEncodeRelativePath(moduleLocationStr, encoding);
                // The replacement import keeps the existing prefix and locations and adds the new
                // location at the end.
                locations.add(moduleLocationStr);
                IModuleImport newModuleImport = PrologElementFactory.createModuleImport(moduleImport.getPrefix(), moduleImport.getNamespaceURI(), locations);
                codeChanges.add(editor.updatePrologElement(moduleImport, newModuleImport, ctx));
            }
        } else {
            // A new import gets a prefix that is unique in both the prolog and the compiled
            // context.
            String prefix = PrologUtil.getUniquePrefix(xqModel, nsURI, ctx);
            // Transform to relative URL if we can
            URL baseURLForAbsoluteLocation = xqUrl;
            String moduleLocationStr = URLFileSystem.toRelativeSpec(moduleLocation, baseURLForAbsoluteLocation);
            moduleLocationStr = XQueryDependencyUtils.tryToEncodeRelativePath(moduleLocationStr, encoding);
            moduleImport = PrologElementFactory.createModuleImport(prefix, nsURI, moduleLocationStr);
            codeChanges.add(editor.addPrologElement(moduleImport));
        }
        
        // Nothing is committed when the location is already imported.
        if (codeChanges.size() > 0 ) {
            editor.commitChanges(codeChanges);
        }
    }
                                                                         
    /**
     * Search through the XQuery model and return a prolog element matching the given namespace.
     * Return null if no element is found or the matching element is not a module import.
     * 
     * @param nsUri
     * @param xqModel
     * @return
     */
    static public IModuleImport getModuleImport(String nsUri, IXQueryModel xqModel) {
        List<IPrologElement> elements = xqModel.getPrologElements();
    
        for (IPrologElement e : elements) {
            if (e instanceof IModuleImport) {
                IModuleImport moduleImport = (IModuleImport) e;
                if (moduleImport.getNamespaceURI().equals(nsUri)) {
                    return moduleImport;
                }
            }
        }
        
        return null;
    }
      
    /**
     * Find the prolog declaration with the maximum token index.
     *  
     * @param xqModel
     * @return
     */
    static public IPrologElement getLastPrologElement(IXQueryModel xqModel) {
        // Keeps the element whose start lies after the current pick's end. For non-overlapping
        // elements at tokens 0-5 and 6-10, the second is returned. Null for an empty prolog.
        IPrologElement element = null;
      
        for (IPrologElement e : xqModel.getPrologElements()) {
            if ((element == null) || (element.getASTNode().getTokenStopIndex() < e.getASTNode().getTokenStartIndex())) {
                element = e;
            } 
                
        }
        
        return element;
    }
    
    /**
     * Given a QName with only namespace URI or prefix, of which one is not "", 
     * Get the whole QName with a valid prefix and URI using {@link #getPrefixForNamespaceUri} 
     * or {@link #getNamespaceUriForPrefix}
     * @param xqModel
     * @param qname
     * @return
     */
    static public QName getWholeQName(IXQueryModel xqModel, QName qname) {
        // A null QName is returned as is. With no namespace URI, the URI is looked up from the
        // prefix. With a URI but no prefix, the prefix is filled in only when one is found.
        // Otherwise the QName is returned unchanged.
        if (qname != null) {
            if ((qname.getNamespaceURI() == null) || (qname.getNamespaceURI().length() <=0)) {
                // An empty prefix yields "" as the namespace. A null result, when the model has no
                // compiled context, becomes "" through the QName constructor.
                qname = new QName(getNamespaceUriForPrefix(xqModel, (qname.getPrefix())), qname.getLocalPart(), qname.getPrefix());
            } else if (((qname.getPrefix() == null) || (qname.getPrefix().length() <=0))
                   && (getPrefixForNamespaceUri(xqModel, qname.getNamespaceURI()) != null)) {
                qname = new QName(qname.getNamespaceURI(), qname.getLocalPart(), getPrefixForNamespaceUri(xqModel, qname.getNamespaceURI()));
            }
        }
        
        return qname;
    }
}
