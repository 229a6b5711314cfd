/*
 * Computes text edits to an XQuery source file so that schema imports, namespace declarations,
 * functions and prolog elements can be added, changed or removed, and applies those edits as one
 * undoable IDE command. Most methods build a list of CodeChange objects from the model's current
 * prolog and character offsets and leave the source untouched; commitChanges is the step that
 * applies such a list. Prolog offsets come from a PrologZones object that getZones rebuilds from
 * the model on each call. ImportManager compares a "before" and an "after" snapshot of a namespace
 * context and a location provider to decide which imports and namespace declarations to emit.
 * addFunction and editFunctionSignature wrap their work between PrologUtil.startBatchRequestMode
 * and endBatchRequestMode, and then offer the model change to the extension facility's listener
 * for further edits.
 */
package oracle.xquery.mapper.core.model.impl;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.undo.UndoableEdit;
import javax.xml.namespace.QName;

import oracle.ide.controller.Command;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.TextNode;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.buffer.LineMap;
import oracle.javatools.buffer.TextBuffer;
import oracle.tip.tools.ide.utils.LogUtil;
import oracle.tip.tools.ide.utils.URIUtil;
import oracle.xml.chooser.XmlChooserElement;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.namespace.IXqNamespaceContext;
import oracle.xquery.mapper.core.common.namespace.NsContextDifference;
import oracle.xquery.mapper.core.common.namespace.NsDeclDescriptor;
import oracle.xquery.mapper.core.common.namespace.XqNamespaceContext;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.compiler.AnnotatedContext;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractFunctionCall;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.IXQueryModelEditor;
import oracle.xquery.mapper.core.model.elements.IXQueryBody;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.extension.IXQueryExtensionFacility;
import oracle.xquery.mapper.core.model.extension.events.XQueryFunctionAdd;
import oracle.xquery.mapper.core.model.extension.events.XQueryModelChange;
import oracle.xquery.mapper.core.model.extension.events.XQueryModelChangeEvent;
import oracle.xquery.mapper.core.model.extension.events.XQueryModelEventFactory;
import oracle.xquery.mapper.core.model.prologElements.IAbstractImport;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.prologElements.IPrologElement;
import oracle.xquery.mapper.core.model.prologElements.ISchemaImport;
import oracle.xquery.mapper.core.model.prologElements.impl.PrologElementFactory;
import oracle.xquery.mapper.core.model.util.PrologUtil;
import oracle.xquery.mapper.core.source.ISourceEditModel;
import oracle.xquery.mapper.jdev.api.LocationProvider;
import oracle.xquery.mapper.jdev.api.impl.ImportDescriptor;
import oracle.xquery.mapper.jdev.api.impl.LocationProviderImpl;
import oracle.xquery.mapper.jdev.api.impl.NewXQueryFactory;
import oracle.xquery.mapper.jdev.source.JDevNodeSourceEditModel;
import oracle.xquery.mapper.jdev.ui.refactor.XQueryRefactorUtils;

public class XQueryModelEditor implements IXQueryModelEditor, PrologZones.Provider {
    /**
     * Model that every edit reads its prolog, offsets, context and source from; set once by the
     * constructor.
     */
    private IXQueryModel mXqModel = null;
    
    /**
     * Indexes the model's existing imports and namespace declarations when it is built, and turns
     * snapshot differences into import and namespace code changes; build a new one for each edit
     * so that the index and the zone offsets match the current source.
     */
    static class ImportManager {
        private IXQueryModel mXqModel;
        private PrologZones mPZones;
        /**
         * Absolute URIs of every location already named by an import; an added remote object whose
         * location is in this set produces no import change.
         */
        private Set<URI> mImporedFiles = new HashSet<URI>();// URIs
        
        /**
         * Namespace URI to import; if two imports share a URI, the one later in the prolog wins.
         */
        private Map<String,IAbstractImport> mNsUri2Import = new HashMap<String,IAbstractImport> ();
        private Map<String,INamespaceDecl> mNsUri2NsDecl = new HashMap<String,INamespaceDecl> ();
        
        public ImportManager (IXQueryModel xqModel, PrologZones pZones) {
            mXqModel = xqModel;
            mPZones = pZones;
            // Indexing runs in the constructor, so the maps reflect the prolog as it was at
            // construction and are never refreshed afterwards.
            populate ();
        }
        
        private void populate () {
            List<IPrologElement> elements = mXqModel.getPrologElements();
            int n = elements.size();
            for (int i = 0 ; i < n; i++) {
                IPrologElement pe = elements.get(i);
                // Imports are indexed both by namespace and by their resolved locations; namespace
                // declarations are indexed by URI only.
                if (pe instanceof IAbstractImport) {
                    IAbstractImport imp = IAbstractImport.class.cast(pe);
                    mNsUri2Import.put(imp.getNamespaceURI(), imp);
                    List<URI> locations = convertToUriList(imp.getLocations());
                    mImporedFiles.addAll(locations);
                } else if (pe instanceof INamespaceDecl) {
                    INamespaceDecl nsDecl = INamespaceDecl.class.cast(pe);
                    mNsUri2NsDecl.put(nsDecl.getNamespaceURI(), nsDecl);
                }
            }
        }
        
        /**
         * Resolves each import location string to a URI, so relative and absolute spellings of one
         * file compare equal in mImporedFiles.
         */
        private List<URI> convertToUriList (List<String> locations) {
            URL parentDir = URLFileSystem.getParent (mXqModel.getXqFileUrl());
            List<URI> uriLocations = new ArrayList<URI> (locations.size());
            for (String location : locations) {
                try {
                    URI uri = new URI(location);
                    // A relative location such as "xsd/a.xsd" is resolved against the directory
                    // that holds the XQuery file, giving ".../dir/xsd/a.xsd".
                    if (!uri.isAbsolute())
                        uri = URIUtil.toURI(URLFactory.newURL(parentDir, location));
                    uriLocations.add(uri);
                } catch (URISyntaxException x) {
                    // Invalid locations are skipped
                }
            }
            // The result can be shorter than the input, because strings that fail URI parsing are
            // dropped without any message.
            return uriLocations;
        }
        
        // Relative to the XQueryFile location.
        private List<String> convertToStrList (List<URL> locations) {
            List<String> strLocations = new ArrayList<String> (locations.size());
            URL parentDir = URLFileSystem.getParent (mXqModel.getXqFileUrl());
            for (URL location: locations) {
                // An absolute URL in the same directory tree becomes a relative spec such as
                // "xsd/a.xsd", matching how convertToUriList reads locations back.
                String locationStr = URLFileSystem.toRelativeSpec(location,parentDir);
                strLocations.add(locationStr);
            }
            return strLocations;
        }
        
        /**
         * Replaces the old element's character span [start, end) with the new element's rendering;
         * passing the same element twice regenerates its text in place after it has been mutated.
         */
        public CodeChange updatePrologElement(IPrologElement oldElement, IPrologElement newElement, Context ctx) {
            int start = oldElement.getStart();
            int end = oldElement.getEnd();
            StringBuilder sb = new StringBuilder();
            newElement.toString(sb, ctx);
            return new CodeChange(start,end,sb.toString());
        }
        
        /**
         * Returns edits that import each newly referenced location and declare each newly added
         * prefix, by diffing the two location providers and the two namespace contexts; the
         * "after" arguments must contain everything the "before" ones do plus the additions.
         */
        public List<CodeChange> addImportsAndNamespaces (XqNamespaceContext nsCtxtBefore, 
                                               LocationProvider lpBefore, 
                                               XqNamespaceContext nsCtxtAfter, 
                                               LocationProvider lpAfter,
                                               boolean isAnnOn) {
            // 1. Check location provider for new URIs
            Map<IAbstractImport,List<URL>> newImportsLocations = new HashMap<IAbstractImport,List<URL>>();
            // Namespace URI to a pending new import statement, so several new locations in one
            // not-yet-imported namespace end up in a single import.
            Map<String,ImportDescriptor> newSeparateImports = new HashMap<String,ImportDescriptor> ();
            Set<String> oldImportedNsUris = mNsUri2Import.keySet();
            // Namespaces whose prefix a new import already declares itself, so no separate
            // namespace declaration is emitted for them.
            Set<String> excludeUris = new HashSet<String> ();
            
            // Start new imports calculation 
            LocationProvider.LpDifference lpDiff = LocationProvider.LpDifference.calculate(lpBefore, lpAfter);
            for (LocationProvider.RemoteObject ro: lpDiff.getAddedRemoteObjects()) {
                URL locationUrl = lpAfter.getLocation(ro);
                URI locationUri = URIUtil.toURI(locationUrl);
                String nsUri = ro.getNsUri();
                // Locations are compared as URIs, so an object whose file is already imported
                // under any namespace adds nothing.
                if (!mImporedFiles.contains(locationUri)) {
                    // Location does not exist among imporetd files.
                    // Adding new URL to or existing import statement or create separate import
                    if (oldImportedNsUris.contains(nsUri)) {
                        IAbstractImport si = mNsUri2Import.get(nsUri);
                        List<URL> newLocations = newImportsLocations.get(si);
                        if (newLocations == null) {
                            newLocations = new ArrayList<URL> ();
                            newLocations.add(locationUrl);
                            newImportsLocations.put(si, newLocations);
                        } else {
                            newLocations.add(locationUrl);
                        }
                    } else {
                        // Create new separate import
                        ImportDescriptor id = newSeparateImports.get(nsUri);
                        if (id != null) {
                            id.addLocation(locationUri);
                        } else {
                            // Schema components give a schema import and XQuery functions or
                            // variables give a module import; any other remote object type leaves
                            // the kind null.
                            ImportDescriptor.ImportedObjKind kind = null;
                            switch (ro.getType()) {
                                case SCHEMA_ATTRIBUTE:
                                case SCHEMA_ELEMENT:
                                case SCHEMA_TYPE:
                                    kind = ImportDescriptor.ImportedObjKind.SCHEMA;
                                    break;
                                case XQUERY_FUNCTION:
                                case XQUERY_VARIABLE:
                                    kind = ImportDescriptor.ImportedObjKind.XQUERY;
                            }
                            ISchemaImport.ImportNsDeclForm importDeclForm;
                            // The form depends on how many prefixes the "after" context maps to
                            // this URI: 0 gives a default-namespace import, 1 gives "import ...
                            // namespace p =" with the URI excluded from separate declarations, and
                            // 2 or more give an import with no namespace clause, leaving the
                            // prefixes to separate declarations.
                            switch (nsCtxtAfter.getPrefixesCount(nsUri)) {
                                case 0:
                                    importDeclForm = ISchemaImport.ImportNsDeclForm.DEFAULT_NAMESPACE;
                                    break;
                                case 1:
                                    importDeclForm = ISchemaImport.ImportNsDeclForm.STANDARD_NAMESPACE;
                                    excludeUris.add(nsUri);
                                    break;
                                default:
                                    importDeclForm = ISchemaImport.ImportNsDeclForm.NO_NAMESPACE;
                              
                            }
                            String encoding;
                            // The encoding declared in the module's version declaration is reused
                            // when present; otherwise the descriptor gets UTF-8.
                            if (mXqModel != null && mXqModel.getVersionDecl() != null && mXqModel.getVersionDecl().getEncoding() != null)
                                encoding = mXqModel.getVersionDecl().getEncoding();
                            else
                                encoding = "UTF-8";
                            ImportDescriptor newId = new ImportDescriptor(kind, importDeclForm, nsUri, locationUrl, encoding);
                            newSeparateImports.put(nsUri, newId);
                        }
                    }
                    
                }
            }
            // Start new namespaces calculation
            NsContextDifference nsCtxtDiff = XqNamespaceContext.calculateDifference(nsCtxtBefore, nsCtxtAfter);
            List<NsDeclDescriptor> newNsDecl = new ArrayList<NsDeclDescriptor> ();
            for (NsDeclDescriptor nsDecl : nsCtxtDiff.getAddedPrefixes()) {
                String nsUri = nsDecl.getNsUri();
                // Skips prefixes already bound by a new STANDARD_NAMESPACE import; otherwise the
                // same prefix would be declared twice.
                if (excludeUris.contains(nsUri))
                    continue;
                newNsDecl.add(nsDecl);// There could be several namespaces for the same URI.
            }
            
            // Add code changes to a new list of changes if required
            List<CodeChange> ccList = new LinkedList<CodeChange> ();
            
            // Each existing import gets its new locations appended as relative strings and is then
            // re-rendered over its old span, so one edit stands for all locations added to that
            // import.
            for (Map.Entry<IAbstractImport,List<URL>> entry : newImportsLocations.entrySet()) {
                IAbstractImport imp = entry.getKey();
                List<URL> newLocations = entry.getValue();
                imp.getLocations().addAll(convertToStrList(newLocations));
                CodeChange cc = updatePrologElement(imp, imp, mXqModel.getContextAfterCompile());
                ccList.add(cc);
            }
            if (!newSeparateImports.isEmpty()) {
                // New imports and new namespace declarations are both inserted at the end of the
                // declaration zone; each block starts with a blank line and puts each statement on
                // its own line, in hash-map order for imports.
                int declZoneEnd = mPZones.getDeclZoneEnd();
                StringBuilder sb = new StringBuilder();
                sb.append("\n");
                for (ImportDescriptor impDecl : newSeparateImports.values()) {
                    sb.append("\n");
                    if (isAnnOn) {
                        sb.append(impDecl.toAnnString(nsCtxtAfter, mXqModel.getXqFileUrl()));
                    } else {
                        sb.append(impDecl.toString(nsCtxtAfter, mXqModel.getXqFileUrl()));
                    }
                }
                CodeChange cc = new CodeChange (declZoneEnd, declZoneEnd, sb.toString());
                ccList.add(cc);
            }
            
            // Namespace declarations go in a separate insertion at the same offset as the import
            // block.
            if (!newNsDecl.isEmpty()) {
                int declZoneEnd = mPZones.getDeclZoneEnd();
                StringBuilder sb = new StringBuilder();
                sb.append("\n");
                for (NsDeclDescriptor nsDecl : newNsDecl) {
                    sb.append("\n");
                    String newDeclText = nsDecl.toNsDeclarationString();
                    sb.append(newDeclText);
                }
                CodeChange cc = new CodeChange (declZoneEnd, declZoneEnd, sb.toString());
                ccList.add(cc);
            }
            
            return ccList;
        }
        
    }
    
    /**
     * Instances are created with the model they edit; the class has no other state besides it.
     */
    protected XQueryModelEditor(IXQueryModel xqModel) {
        mXqModel = xqModel;
    }
    
    /**
     * Registers prefixes in the context for the function name, each parameter name and each QName
     * used in parameter and return types; a registration failure stops at the first error and is
     * thrown to the caller.
     */
    private static void populateNsCtxt (XqNamespaceContext stNsCtxt,
                                        QName funcName, 
                                        List<INamedType> sources, 
                                        ISequenceTypeDeclaration returnType)
    throws IXqNamespaceContext.NsRegistrationException {
        stNsCtxt.registerPrefix(funcName, IXqNamespaceContext.QNameKind.FUNC);
        if (sources != null && !sources.isEmpty()) {
            for (INamedType source : sources) {
                stNsCtxt.registerPrefix(source.getName(), IXqNamespaceContext.QNameKind.GENERAL);
                stNsCtxt.registerPrefixes(source.getType(), false);
            }
        }
        if (returnType != null) {
            stNsCtxt.registerPrefixes(returnType, false);
        }
    }
    /**
     * Records schema locations for every parameter type and the return type on the given provider
     * and returns that same provider; it should already hold the model's locations so that only
     * real additions show up in a later diff.
     */
    private static LocationProvider populateLocationProvider (LocationProviderImpl locProvider, 
                                                List<INamedType> sources, 
                                                ISequenceTypeDeclaration returnType) {
        // @param locProvider should be already initialized by the model location provider
        if (sources != null && !sources.isEmpty()) {
            for (INamedType source : sources) {
                locProvider.putLocation(source.getType());
            }
        }
        if (returnType != null)
            locProvider.putLocation(returnType);
        return locProvider;
    }

    /**
     * Zones are recomputed from the model on every call, so offsets reflect the prolog at call
     * time and go stale once the source is edited.
     */
    @Override
    public PrologZones getZones () {
        return PrologZones.createPrologZones(mXqModel);
    }
    
    @Override
    public List<CodeChange> addSchemaImport (XqNamespaceContext stNsCtxt, final XmlChooserElement newSchemaObj) {
        boolean isAnnOn = mXqModel.isAnnOn();
        if (stNsCtxt == null) {
            // With no caller context a fresh one is made; the call after this block fills the
            // context from the model for both branches.
            stNsCtxt = new XqNamespaceContext(true);
            stNsCtxt.populateFromModel(mXqModel);
        }
        stNsCtxt.populateFromModel(mXqModel);
        
        LocationProviderImpl lp = new LocationProviderImpl(mXqModel,stNsCtxt);
        // The clone is taken before the new element's prefix is registered, so the diff sees only
        // that prefix as added.
        XqNamespaceContext beforeNsCtxt = stNsCtxt.clone();
        try {
            stNsCtxt.registerPrefix(newSchemaObj.getEntity(), IXqNamespaceContext.QNameKind.ELEM);
        } catch (IXqNamespaceContext.NsRegistrationException ex) {
            // A prefix registration failure is logged and the method continues, so the import may
            // still be produced while no new prefix appears.
            Logger.getLogger(XQueryModelEditor.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Same before/after pattern for locations: the clone excludes the new schema object's
        // location.
        LocationProviderImpl beforeLp = lp.clone();
        lp.putLocation(newSchemaObj);
        // Going to compute the new imports and namespace decls in zones
        PrologZones pZones = getZones();
        ImportManager im = new ImportManager(mXqModel,pZones);
        List<CodeChange> importCcList = im.addImportsAndNamespaces(beforeNsCtxt, 
                                                                   beforeLp, 
                                                                   stNsCtxt, 
                                                                   lp,
                                                                   isAnnOn);
        
        return importCcList;
    }
    
    /**
     * Returns edits that add a function declaration at the end of the prolog, plus any imports,
     * namespaces, listener edits and main-function edits it needs; nothing is applied to the
     * source here.
     */
    public List<CodeChange> addFunction(QName funcQName, 
                                        ISequenceTypeDeclaration returnType,
                                        List<INamedType> params,
                                        boolean hasEmptyBody,
                                        boolean isExternal,
                                        boolean shouldSetAsMainFunction,
                                        XqNamespaceContext stNsCtxt) throws XQueryException {
        List<CodeChange> changes = new ArrayList<CodeChange> ();
        // Needs a non-empty local name; this is checked only when assertions are enabled.
        assert (funcQName != null && funcQName.getLocalPart() != null && !funcQName.getLocalPart().isEmpty());
        
        if (stNsCtxt == null) {
            stNsCtxt = new XqNamespaceContext(true);
            stNsCtxt.populateFromModel(mXqModel);
        }
        boolean isAnnOn = mXqModel.isAnnOn();
        URL baseUrl = mXqModel.getXqFileUrl();
        // Make sure that we generate meaningful namespace prefix along with function local name
        funcQName = NewXQueryFactory.correctFuncName (funcQName, baseUrl, mXqModel.isLibraryModule(), mXqModel.getTargetNamespace());
        LocationProviderImpl lp = new LocationProviderImpl(mXqModel,stNsCtxt);
        // Batch mode is ended in the finally block, so it is ended even when registration fails.
        PrologUtil.startBatchRequestMode();
        try {
            XqNamespaceContext beforeNsCtxt = stNsCtxt.clone();
            // Snapshots are taken first, then the context and provider are filled with the
            // signature's names and types; the differences between the two drive ImportManager.
            populateNsCtxt(stNsCtxt, funcQName, params, returnType);
            LocationProviderImpl beforeLp = lp.clone();
            populateLocationProvider(lp, params, returnType);
            PrologZones pZones = getZones();
            ImportManager im = new ImportManager(mXqModel,pZones);
            List<CodeChange> importCcList = im.addImportsAndNamespaces(beforeNsCtxt, 
                                                                       beforeLp, 
                                                                       stNsCtxt, 
                                                                       lp,
                                                                       isAnnOn);
            changes.addAll(importCcList);
            StringBuilder sb = new StringBuilder();
            // Two newlines put a blank line between the previous prolog content and the new
            // declaration.
            sb.append("\n");
            sb.append("\n");
            NewXQueryFactory.populateFuncDecl (sb, 
                                               baseUrl,
                                               funcQName,
                                               params, 
                                               returnType, 
                                               stNsCtxt, 
                                               isAnnOn,
                                               isExternal);
            // The function goes at the prolog end, after the declaration zone where imports are
            // inserted, so imported prefixes come before their use.
            int prologEnd = pZones.getPrologEnd();
            CodeChange cc = new CodeChange(prologEnd,prologEnd,sb.toString());
            changes.add(cc);
            // A copy of the compiled context gets the newly added prefix bindings, so the
            // extension listener can resolve names the new code uses even though the source has
            // not been recompiled.
            AnnotatedContext tempCtx = new AnnotatedContext(mXqModel.getContextAfterCompile());
            // Updating temp context bu new prefix/uri mapping
            NsContextDifference nsCtxtDiff = XqNamespaceContext.calculateDifference(beforeNsCtxt, stNsCtxt);
            for (NsDeclDescriptor newNsDesr : nsCtxtDiff.getAddedPrefixes()) {
                tempCtx.addNamespace(newNsDesr.getNsPrefix(), newNsDesr.getNsUri());
            }
            XQueryModelChange modelChange = new XQueryFunctionAdd(funcQName, returnType, params, isExternal);
            XQueryModelChangeEvent evt = new XQueryModelChangeEvent(mXqModel, modelChange, tempCtx);
            List<CodeChange> additionalChanges=getExtendedModelChangeElements(evt);
            if (additionalChanges!=null && !additionalChanges.isEmpty()) {
                changes.addAll(additionalChanges);
            }
        } catch (IXqNamespaceContext.NsRegistrationException nre) {
            LogUtil.logStackTrace(XQueryModelEditor.class.getName(), nre);
            return new ArrayList<CodeChange> ();
        } finally {
            PrologUtil.endBatchRequestMode();
        }
        // Set empty function as the main query function  
        if (shouldSetAsMainFunction) {
            List<CodeChange> setMainChanges = XQueryRefactorUtils.prepareSetMainFunction(mXqModel, 
                                                                                         funcQName, 
                                                                                         params);
            if ((setMainChanges != null) && !setMainChanges.isEmpty())
                changes.addAll(setMainChanges);
        }
        return changes;
    }

    /**
     * Offset just past the last character of the current source text, which is where new trailing
     * code goes; if reading the text fails, 0 is used and the failure is logged.
     */
    private int computeNewCodeInsertionIndex() {
        int start = -1;
        try {
            start = mXqModel.getSource().getText().length(); 
        } catch (Exception ex) {
            start = 0; // Not expected to happen, except unusual situation.
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "", ex);
        }
        return start;
    }
    
    /**
     * Overloaded variant which just takes fn name and arity.  We create fake parameters
     * and pass to the method it calls.
     */
    public List<CodeChange> getRemoveMainFunctionBodyChangesForFunction(QName fnName, int arity) {
        // A list of nulls of the right size only carries the arity; the private overload reads
        // just its size on this path, since the empty-body branch never touches the parameters.
        List<INamedType> dummyParams = new ArrayList<INamedType>();
        for (int n = 0; n < arity; ++n)
            dummyParams.add(null);
        return getRemoveMainFunctionBodyChangesForFunction(null, fnName, dummyParams);
    }

    /**
     * Produces main-body replacement edits only when the query body's name and arity both match;
     * for example, a main function with two parameters and a two-element params list with an equal
     * QName match, while any other arity returns an empty list.
     */
    private List<CodeChange> getRemoveMainFunctionBodyChangesForFunction(Context ctx, QName fnName, List<INamedType> params) {
        List<CodeChange> codeChanges = new ArrayList<CodeChange>();
        
        IXQueryBody queryBody = mXqModel.getQueryBody();
        if (queryBody != null) {
            // A null parameter list counts as arity 0 on both sides.
            int mainFuncArity = (queryBody.getParameters() == null ? 0 : queryBody.getParameters().size());
            int fnArity = (params == null ? 0 : params.size());
            
            // QName.equals compares namespace URI and local part, so a differing prefix alone does
            // not prevent a match.
            if (mainFuncArity == fnArity && 
                queryBody.getName() != null && queryBody.getName().equals(fnName)) {
                // Main function -- remove its body and insert an error stub instead.
                codeChanges.addAll(getMainFunctionBodyChanges(ctx, fnName, params, true));
            }
        }
        
        return codeChanges;
    }

    /**
     * Deletes the whole query body by its AST start and end offsets; if either offset is negative,
     * no edit is produced.
     */
    private List<CodeChange> getRemoveMainFunctionBodyChanges() {
        List<CodeChange> codeChanges = new ArrayList<CodeChange>();
        
        IXQueryBody queryBody = mXqModel.getQueryBody();
        if (queryBody != null) {
            int bodyStart = ASTUtil.getStart(queryBody.getRoot());
            int bodyEnd = ASTUtil.getEnd(queryBody.getRoot());
            
            if (bodyStart >= 0 && bodyEnd >= 0) {
                CodeChange removeQueryBodyChange = new CodeChange(bodyStart, bodyEnd, "");
                codeChanges.add(removeQueryBodyChange);
            }
        }
        
        return codeChanges;
    }
    
    /**
     * Only when the editor capabilities support a main function: removes the current body and
     * appends new text at the end of the source, which is an error stub when isEmptyMainFunction
     * is true and otherwise external variable declarations plus a call to the function.
     */
    private List<CodeChange> getMainFunctionBodyChanges(Context xdbcCtxt, QName fnName, List<INamedType> params, boolean isEmptyMainFunction) {
        List<CodeChange> mainFunctionBodyChanges = new ArrayList<CodeChange>();
        
        if ((mXqModel.getExtensionFacility().getXQueryEditorCapabilities() != null) &&
            (mXqModel.getExtensionFacility().getXQueryEditorCapabilities().isMainFunctionSupported())) {
            
            // The removal edit is listed before the insertion; both offsets come from the unedited
            // source.
            mainFunctionBodyChanges.addAll(getRemoveMainFunctionBodyChanges());
            
            StringBuffer mainFnDeclSb = new StringBuffer();
            
            if (isEmptyMainFunction)
                mainFnDeclSb.append(AbstractFunctionCall.fnErrStubText(xdbcCtxt));
            else {
                List<String> declaredParamVarNames = new ArrayList<String>();
                // Each parameter becomes an external variable named after its local part; for a
                // parameter "a" of type T this writes "declare variable $a as T external;" on its
                // own line, with T rendered through the given context.
                for (INamedType param : params) {
                    String paramVarName = param.getName().getLocalPart();
                    declaredParamVarNames.add(paramVarName);
                    
                    StringBuilder paramTypeNameSb = new StringBuilder();                    
                    param.getType().toString(paramTypeNameSb, xdbcCtxt);
                    String declStmt = MessageFormat.format("declare variable ${0} as {1} external;", 
                                                           paramVarName, paramTypeNameSb.toString());
                    mainFnDeclSb.append(declStmt);
                    mainFnDeclSb.append("\n");
                }
                
                // A blank line separates the declarations from the call only when there is at
                // least one parameter.
                if (!params.isEmpty())
                    mainFnDeclSb.append("\n");
                
                // Add the function body
                String fnPrefix = fnName.getPrefix();
                // An empty or null prefix writes the bare local name; for prefix "local", name "f"
                // and parameters a and b the call text is "local:f($a, $b)".
                if (fnPrefix != null && !fnPrefix.equals(""))
                    mainFnDeclSb.append(fnPrefix).append(":");
                mainFnDeclSb.append(fnName.getLocalPart());
                mainFnDeclSb.append("(");
                int nVar = 0;
                for (String paramVar : declaredParamVarNames) {
                    if (nVar > 0)
                        mainFnDeclSb.append(", ");
                    ++nVar;
                    mainFnDeclSb.append("$").append(paramVar);
                }
                mainFnDeclSb.append(")");
            }
            
            // Insert into the end
            int codeChangeStartIdx = computeNewCodeInsertionIndex();
            mainFunctionBodyChanges.add(new CodeChange(codeChangeStartIdx, codeChangeStartIdx, mainFnDeclSb.toString()));
            
            return mainFunctionBodyChanges;
        }
        
        return mainFunctionBodyChanges;
    }

    /**
     * Builds edits for a changed function signature: namespace declarations or schema imports for
     * new non-primitive types, main-body insertion or removal, the signature rewrite itself, and
     * listener edits, in that order.
     */
    public List<CodeChange> editFunctionSignature(IXQueryFunction fn,
                                                  QName name,
                                                  ISequenceTypeDeclaration returnType,
                                                  List<INamedType> params,
                                                  boolean isSignatureChanged,
                                                  boolean shouldInsertMainFunction) throws XQueryException {
        List<CodeChange> changes = new ArrayList<CodeChange>();
        List<ISchemaImport> newImports = new ArrayList<ISchemaImport>();
        List<ISchemaImport> updatedImports = new ArrayList<ISchemaImport>(); 
        // When a schema import helper exists, types are made available through schema imports;
        // otherwise through plain namespace declarations.
        boolean shouldCreateSchemaImports = mXqModel.getExtensionFacility() != null && 
                                            mXqModel.getExtensionFacility().getSchemaImportHelper() != null;
        // As in addFunction: types read from the source get their schema location from the model's imports.
        populateLocationProvider(new LocationProviderImpl(mXqModel, new XqNamespaceContext(true)), params, returnType);

        PrologUtil.startBatchRequestMode();
        try {        
            // Working context seeded with every prolog namespace declaration and every prefixed
            // schema import, so prefix lookups below see the current prolog.
            Context tempCtx = new AnnotatedContext(mXqModel.getContextAfterCompile());
            for (IPrologElement e : mXqModel.getPrologElements()) {
                if (e instanceof INamespaceDecl) {
                    INamespaceDecl nsDecl = (INamespaceDecl) e;
                    tempCtx.addNamespace(nsDecl.getPrefix(), nsDecl.getNamespaceURI());
                }
                else if (e instanceof ISchemaImport) {
                    ISchemaImport schemaImport = (ISchemaImport) e;
                    // The prefix of a schema import can be null.
                    if (schemaImport.getPrefix() != null) {
                        tempCtx.addNamespace(schemaImport.getPrefix(), schemaImport.getNamespaceURI());
                    }
                }
            }
            
            INamespaceDecl nsDeclForReturnType = null;
            // The return type needs handling only when it is non-primitive and has both a schema
            // location and an effective typed name.
            if (returnType != null &&
                !returnType.isPrimitive() &&
                returnType.getTypedObjSchemaLocation() != null && 
                returnType.getEffectiveTypedObjName() != null) {
                
                if (shouldCreateSchemaImports) {
                    String uri = returnType.getEffectiveTypedObjName().getNamespaceURI();
                    // A name with no namespace URI but a prefix gets its URI from the model's
                    // prolog first, then from the working context, and becomes "" if neither knows
                    // the prefix.
                    if (uri == null || uri.equals("")) {
                        String prefix = returnType.getEffectiveTypedObjName().getPrefix();
                        
                        if (prefix != null && !prefix.equals("")) {
                            uri = PrologUtil.getNamespaceUriForPrefix(mXqModel, prefix);
                            if (uri == null || "".equals(uri)) {
                                uri = tempCtx.getNamespace(prefix);
                                uri = (uri == null) ? "" : uri;
                            }
                        }
                    }

                    // Either returns an existing import, adding it to updatedImports when it gains
                    // a location, or creates one in newImports; these lists drive the edits
                    // emitted further down.
                    ISchemaImport schemaImport = PrologUtil.findOrCreateSchemaImport(uri, 
                                                                                     returnType.getTypedObjSchemaLocation(), 
                                                                                     mXqModel, 
                                                                                     tempCtx, 
                                                                                     updatedImports, 
                                                                                     newImports);
                    
                    // The import's prefix is bound in the working context so later type rendering
                    // can use it.
                    if (schemaImport != null)
                        tempCtx.addNamespace(schemaImport.getPrefix(), schemaImport.getNamespaceURI());
                }
                else {
                    // Without import support, a namespace that has no prefix in the working
                    // context gets a unique prefix and a new namespace declaration; a bound
                    // namespace needs nothing.
                    if (tempCtx.getPrefix(returnType.getEffectiveTypedObjName().getNamespaceURI()) == null) {
                        String uniquePrefix = PrologUtil.getUniquePrefix(mXqModel, returnType.getEffectiveTypedObjName().getNamespaceURI(), tempCtx);
                        nsDeclForReturnType = PrologElementFactory.createNamespaceDecl(uniquePrefix, returnType.getEffectiveTypedObjName().getNamespaceURI());
                        tempCtx.addNamespace(uniquePrefix, returnType.getEffectiveTypedObjName().getNamespaceURI());
                    }
                }
            }
            
            List<INamespaceDecl> nsDeclsForParams = new ArrayList<INamespaceDecl>();
            for (INamedType param : params) {
                // Parameters use the untyped object name, unlike the return type, which uses the
                // effective typed name.
                if (!param.getType().isPrimitive() && param.getType().getUntypedObjName() != null) {
                    if (shouldCreateSchemaImports) {
                        // As for the return type, a type without a schema location gets no import.
                        if (param.getType().getTypedObjSchemaLocation() == null)
                            continue;
                        String uri = param.getType().getUntypedObjName().getNamespaceURI();
                        String prefix = param.getType().getUntypedObjName().getPrefix();
                        // The prefix lookup runs when the URI is null, or when it is empty and the
                        // prefix is non-empty.
                        if (uri == null || (uri.equals("") && prefix != null && !prefix.equals(""))) {
                            uri = PrologUtil.getNamespaceUriForPrefix(mXqModel, prefix);
                            if (uri == null || "".equals(uri)) {
                                uri = tempCtx.getNamespace(prefix);
                                uri = (uri == null) ? "" : uri;
                            }
                        }

                        ISchemaImport schemaImport = PrologUtil.findOrCreateSchemaImport(uri, 
                                                                                         param.getType().getTypedObjSchemaLocation(),
                                                                                         mXqModel, 
                                                                                         tempCtx, 
                                                                                         updatedImports, 
                                                                                         newImports);

                        if (schemaImport != null)
                            tempCtx.addNamespace(schemaImport.getPrefix(), schemaImport.getNamespaceURI());
                    }
                    else {
                        // Each unbound parameter namespace is bound in the working context before
                        // the next parameter is checked, so two parameters in one namespace yield
                        // only one declaration.
                        if (tempCtx.getPrefix(param.getType().getUntypedObjName().getNamespaceURI()) == null) {    
                            String uniquePrefix = PrologUtil.getUniquePrefix(mXqModel, param.getType().getUntypedObjName().getNamespaceURI(), tempCtx);                                        
                            tempCtx.addNamespace(uniquePrefix, param.getType().getUntypedObjName().getNamespaceURI());                        
                            nsDeclsForParams.add(PrologElementFactory.createNamespaceDecl(uniquePrefix, param.getType().getUntypedObjName().getNamespaceURI()));
                        }
                    }
                }
            }
            
            // shouldInsertMainFunction rewrites the main body to call this function; otherwise the
            // body is replaced with an error stub only if the edited function is the current main
            // function.
            if (shouldInsertMainFunction)
                changes.addAll(getMainFunctionBodyChanges(tempCtx, name, params, false));
            else 
                changes.addAll(getRemoveMainFunctionBodyChangesForFunction(tempCtx, name, params));
            
            if (nsDeclForReturnType != null)
                changes.add(addPrologElement(nsDeclForReturnType));
            
            for (INamespaceDecl nsDecl : nsDeclsForParams)
                changes.add(addPrologElement(nsDecl));

            // Updated imports are re-rendered with the working context, so newly bound prefixes
            // resolve in the output.
            for (ISchemaImport si : updatedImports)
                changes.add(updatePrologElement(si, si, tempCtx));
            
            for (ISchemaImport si : newImports)
                changes.add(addPrologElement(si));

            // The signature text is rewritten only when the caller says it changed; namespace and
            // import edits are still produced either way.
            if (isSignatureChanged)
                changes.addAll(fn.getEditor().updateSignature(tempCtx, name, returnType, params));
            
            // The listener gets the working context, which carries prefixes the source does not
            // yet declare.
            XQueryModelChange modelChange = XQueryModelEventFactory.getFunctionEditChangeDetails(fn, 
                                                                                                 name.getLocalPart(), 
                                                                                                 params,
                                                                                                 returnType);
            XQueryModelChangeEvent evt = new XQueryModelChangeEvent (mXqModel, modelChange, tempCtx);
            List<CodeChange> additionalChanges=getExtendedModelChangeElements(evt);
            if (additionalChanges!=null && !additionalChanges.isEmpty()) 
                changes.addAll(additionalChanges);
        } finally {
            PrologUtil.endBatchRequestMode();
        }
    
        return changes;
    }

    /**
     * Returns an insertion of the element's text at the zone offset chosen for its kind, padded
     * with newlines so a blank line separates it from the code around it.
     */
    public CodeChange addPrologElement(IPrologElement element) {
        PrologZones pZones = getZones();
        int offset = pZones.getLocationForNew(element);
        StringBuilder sb = new StringBuilder();
        element.toString(sb, mXqModel.getContextAfterCompile());
        String insertion;
        URL xqUrl = mXqModel.getXqFileUrl();

        
        // Without an IDE text buffer the padding is fixed: a variable declaration gets two
        // trailing newlines and any other element two leading ones.
        if (!(mXqModel.getSource() instanceof JDevNodeSourceEditModel) || xqUrl == null) {
            insertion = element.getKind() == IPrologElement.Kind.VARIABLE_DECL ? sb.toString() + "\n" + "\n" : "\n\n" + sb.toString();
        }
        else {
            TextNode textNode = null;
            TextBuffer tb = null;
            try {
                StringBuilder builder = new StringBuilder();
                
                // The buffer is acquired to read characters and line numbers around the offset,
                // and released in the finally block only if acquisition succeeded.
                textNode = (TextNode) NodeFactory.find(xqUrl);
                tb = textNode.acquireTextBuffer();
                LineMap lineMap = tb.getLineMap();
                
                // Find the last non-whitespace character before the insertion offset and pad with
                // newlines so that the inserted prolog element is separated from it by a blank line.
                int curLine = lineMap.getLineFromOffset(offset);
                 
                // Scans backwards for the last non-whitespace character; if there is none, offset
                // 0 is used.
                int nonWsOffset = 0;
                for (int i = offset-1; i >= 0; i--) {
                    String tmp = tb.getString(i, 1);
                    if (tmp.trim().length() != 0) {
                        nonWsOffset = i;
                        break;
                    }
                }
                
                int prevNonWsLine = lineMap.getLineFromOffset(nonWsOffset);
                
                int newLines = 0;
                // Adds enough newlines to make the gap two lines: a gap of 0 lines gives 2
                // newlines, 1 gives 1, and 2 or more gives none.
                if (curLine - prevNonWsLine <= 2) {
                    newLines = 2 - (curLine - prevNonWsLine);
                }
                
                for (int i = 0; i < newLines; i++) {
                    builder.append("\n");
                }
                
                // Now find the nearest non-whitespace character after the insertion offset
                // to compute how many newlines to append after the inserted prolog element.
                for (int i = offset; i < tb.getLength(); i++) {
                    String tmp = tb.getString(i, 1);
                    if (tmp.trim().length() != 0) {
                        nonWsOffset = i;
                        break;
                    }
                }
                
                // Actual code part
                builder.append(sb.toString());
                
                int nextNonWsLine = lineMap.getLineFromOffset(nonWsOffset);
                
                newLines = 0;
                // Same rule after the element: when the next code is on the insertion line the gap
                // is 0 and 2 newlines are appended.
                if (nextNonWsLine - curLine <= 2) {
                    newLines = 2 - (nextNonWsLine - curLine);
                }
                
                for (int i = 0; i < newLines; i++) {
                    builder.append("\n");
                }
                
                insertion = builder.toString();
            }
            catch (Exception e) {
                // If anything goes wrong with the insert code in the XQuery, then fall back to the old params
                insertion = element.getKind() == IPrologElement.Kind.VARIABLE_DECL ? sb.toString() + "\n" + "\n" : "\n\n" + sb.toString();
            }
            finally {
                if (tb != null)
                    textNode.releaseTextBuffer();
            }
        }
        
        return new CodeChange(offset, offset, insertion);
    }

    /**
     * Deletion of the element's whole character span.
     */
    public CodeChange removePrologElement(IPrologElement element) {
        int start = element.getStart();
        int end = element.getEnd();
        return new CodeChange (start,end, "");
    }

    /**
     * Same replacement as ImportManager.updatePrologElement: the old element's span receives the
     * new element rendered with the given context.
     */
    public CodeChange updatePrologElement(IPrologElement oldElement, IPrologElement newElement, Context ctx) {
        int start = oldElement.getStart();
        int end = oldElement.getEnd();
        StringBuilder sb = new StringBuilder();
        newElement.toString(sb, ctx);
        return new CodeChange(start, end, sb.toString());                
    }
    
    @Override
    public boolean commitChanges(final List<CodeChange> changes) {
        CommandProcessor processor = CommandProcessor.getInstance();
        
        Command cmd = new Command( -1, 0 ){
            // Undo record captured on the first execution; its being non-null tells doit that a
            // later call is a redo.
            private UndoableEdit _undoEdit = null;
            
            @Override
            public int doit() throws Exception {
                // On the first run the changes are executed and the source's last undoable edit is
                // kept; undo and redo then replay that edit instead of re-running the CodeChange
                // list.
                if (_undoEdit == null) {
                    ISourceEditModel<?> srcEditModel = mXqModel.getSource();
                    assert srcEditModel instanceof JDevNodeSourceEditModel;
                    JDevNodeSourceEditModel jdevNodeSrcEditModel = (JDevNodeSourceEditModel) srcEditModel;
                    CodeChange.execute(changes, jdevNodeSrcEditModel);
                    _undoEdit = jdevNodeSrcEditModel.getLastUndoableEdit();
                }
                else {
                    _undoEdit.redo();
                }
                return 0;
            }
            
            @Override
            public int undo() throws Exception {
                _undoEdit.undo();
                return 0;
            }
            
        };                
        // The command carries the model's IDE context, so the processor records it against that
        // context.
        cmd.setContext( mXqModel.getIdeContext()); 

        try {
            processor.invoke( cmd );
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Lets an installed model change listener contribute further edits for the event; returns
     * null, not an empty list, when there is no facility or no listener, so callers check for
     * null.
     */
    private List<CodeChange> getExtendedModelChangeElements(XQueryModelChangeEvent evt) {
        IXQueryExtensionFacility extFaciliry = mXqModel.getExtensionFacility ();
        if (extFaciliry != null && extFaciliry.getModelChangeListener() != null) {
            return extFaciliry.getModelChangeListener().postProcessModelChange(evt);
        }
        return null;
    }
}
