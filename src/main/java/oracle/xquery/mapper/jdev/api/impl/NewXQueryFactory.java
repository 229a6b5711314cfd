/*
 * Generates the source text of a new XQuery module, either a library module or a main module, from
 * a call point (named source types plus a target sequence type) and a map of generation options,
 * and can write that text into an XQuery node's text buffer. createMapperTemplateString drives the
 * work: it settles the function QName, builds a namespace context from the options and the call
 * point, then writes the header, the imports and namespace declarations, external variables (main
 * modules only), a function declaration with a stub body, and for main modules a call of that
 * function. The namespace context is built before any text is written and is then read by the
 * later writing steps to turn QNames into prefixed strings and to decide which prefixes need
 * declarations. The stub body is chosen by the form of the target type.
 */
package oracle.xquery.mapper.jdev.api.impl;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import oracle.ide.net.URLFileSystem;
import oracle.javatools.buffer.TextBuffer;
import oracle.xquery.mapper.core.common.namespace.IXqNamespaceContext;
import oracle.xquery.mapper.core.common.namespace.NamespaceConst;
import oracle.xquery.mapper.core.common.namespace.NsDeclDescriptor;
import oracle.xquery.mapper.core.common.namespace.NsDescriptor;
import oracle.xquery.mapper.core.common.namespace.XqNamespaceContext;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.common.xquery.util.SchemaTypeUtil;
import oracle.xquery.mapper.core.compiler.AnnotationUtils;
import oracle.xquery.mapper.core.mapper.network.nodes.EditorUtility;
import oracle.xquery.mapper.core.mapper.type.util.TypeUtil;
import oracle.xquery.mapper.core.model.IDocumentContent;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.prologElements.ISchemaImport;
import oracle.xquery.mapper.jdev.api.LocationProvider;
import oracle.xquery.mapper.jdev.api.NewXQueryCreationException;
import oracle.xquery.mapper.jdev.api.XQueryCallPoint;
import oracle.xquery.mapper.jdev.api.XQueryMapperApi;
import oracle.xquery.mapper.jdev.api.XQueryTypeFactory;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;

/**
 * A utility class responsible for creation of XQuery function defintion
 * from XQueryCallPoint and GenOptions.
 *
 */
public class NewXQueryFactory {

  /**
   * Indent unit for generated function bodies; the doubled and tripled forms below indent the
   * nested lines of validate and document constructors.
   */
  private static final String SINGLE_TAB = EditorUtility.INDENT_WS;
  private static final String DOUBLE_TAB = SINGLE_TAB + SINGLE_TAB;
  private static final String TRIPLE_TAB = SINGLE_TAB + SINGLE_TAB + SINGLE_TAB;

  /**
   * Create new XQuery module and put it into content buffer of the xqueryNode.
   * @param xqueryUrl URL of the XQuery template.
   * @param xqueryNode node of the XQuery.
   * @param callPoint XQuery mapper call point.
   * @param genOptions options controlling source code generation.
   * @throws NewXQueryCreationException if creation of XQuery fails.
   */
  public static void createMapperTemplate(final URL xqueryUrl, final AbstractXQueryNode xqueryNode,
      final XQueryCallPoint callPoint, final Map genOptions) throws NewXQueryCreationException  {
    // The whole text is built before the buffer is touched, so a NewXQueryCreationException from
    // generation leaves the node's existing content unchanged.
    final String mapperTemplate = createMapperTemplateString(xqueryUrl, callPoint, genOptions);
    TextBuffer textBuffer = xqueryNode.acquireTextBuffer();
    // Removing from offset 0 to the end clears the buffer, so the template replaces any previous
    // content instead of being appended to it.
    textBuffer.removeToEnd(0);
    final char[] mapperTemplateChars = mapperTemplate.toCharArray();
    textBuffer.append(mapperTemplateChars);
    xqueryNode.releaseTextBuffer();
  }

  /*
   * Completes the function name:
   * - no name given: the name is generated from the file name; library modules
   *   use the target namespace, main modules the predefined "local" namespace
   * - name without prefix: library modules use the target namespace, main modules
   *   use "local" only when the namespace is empty as well
   * - library modules always use the target namespace
   */
  public static QName correctFuncName(QName funcQName, final URL xqueryUrl, final boolean isLibModule,
      final NsDescriptor targetNs) {
        // For library modules targetNs must be non-null: besides the asserts, it is dereferenced
        // unconditionally in the override check below.
        String funcName = null;
        String funcPrefix = "";
        String funcNsUri = "";

        // No name in the options: the local name comes from the file name and the namespace from
        // the module kind.
        if (funcQName == null) {
          funcName = generateFuncName(xqueryUrl);
          if (isLibModule) {
            assert targetNs != null;
            funcPrefix = targetNs.getNsPrefix();
            funcNsUri = targetNs.getNsUri();
          }
          else {
            funcPrefix = "local";
            funcNsUri = "http://www.w3.org/2005/xquery-local-functions";
          }
        }
        else {
          funcName = funcQName.getLocalPart();
          funcPrefix = funcQName.getPrefix();
          funcNsUri = funcQName.getNamespaceURI();
          // A prefix-less name gets a namespace only by module kind; a main-module name such as
          // {urn:x}f with no prefix keeps its URI and its empty prefix.
          if (funcPrefix.isEmpty()) {
            if (isLibModule) {
              assert targetNs != null;
              funcPrefix = targetNs.getNsPrefix();
              funcNsUri = targetNs.getNsUri();
            }
            else { // main module
              if (funcNsUri.isEmpty()) {
                // default namespace
                funcPrefix = "local";
                funcNsUri = "http://www.w3.org/2005/xquery-local-functions";
              }
            }
          }
          // if library and target ns uses different URI override it by
          // target uri
          if (isLibModule && !targetNs.getNsUri().equals(funcNsUri)) {
            funcNsUri = targetNs.getNsUri();
            funcPrefix = targetNs.getNsPrefix();
          }
        }

        // QName takes namespace URI, local part, prefix in that order.
        return new QName(funcNsUri, funcName, funcPrefix);
  }

  /**
   * The local name is built from the file name as given by URLFileSystem: it is lower-cased,
   * passed to CommonUtils.capitalizeFirstChar, and prefixed with "func".
   */
  private static String generateFuncName(final URL xqueryUrl) {
    String xqueryFileName = URLFileSystem.getName(xqueryUrl);
    xqueryFileName = xqueryFileName.toLowerCase();
    final String capitalizedFileName = CommonUtils.capitalizeFirstChar(xqueryFileName);
    final String funcName = "func" + capitalizedFileName;
    return funcName;
  }

  /**
   * calculates complete text content based on callPoint and genOptions.
   * @param xqueryUrl xqueryUrl URL of the XQuery template.
   * @param callPoint XQuery mapper call point.
   * @param genOptions options controlling source code generation.
   * @return the generated XQuery template. It is either XQuery library module or main module.
   * @throws NewXQueryCreationException if creation of XQuery fails.
   */
  public static String createMapperTemplateString(final URL xqueryUrl, final XQueryCallPoint callPoint,
    final Map genOptions) throws NewXQueryCreationException {

      final StringBuilder sb = new StringBuilder();
      // Type annotations are off unless the option is set; the same flag is read again in the
      // header and import steps, so all parts of the output agree.
      final boolean isAnnOn = XQueryApiUtils.getBooleanValue(genOptions,
      XQueryMapperApi.GenOptions.USE_TYPE_ANNOTATIONS, false);

      // FUNCTION_NAME may be absent; correctFuncName then generates a name from the file name.
      QName funcQName = XQueryApiUtils.getValue(genOptions,
      XQueryMapperApi.GenOptions.FUNCTION_NAME, QName.class);
      final boolean genLibModule = XQueryApiUtils.getBooleanValue(genOptions,
        XQueryMapperApi.GenOptions.LIBRARY_MODULE, false);
        // When LIBRARY_MODULE is true, TARGET_NAMESPACE must be present, since correctFuncName and
        // the library header both dereference it.
        final NsDescriptor targetNs = XQueryApiUtils.getValue(genOptions,
          XQueryMapperApi.GenOptions.TARGET_NAMESPACE, NsDescriptor.class);
          // The corrected name is used for the declaration and for the main-module call; the
          // namespace context below registers the FUNCTION_NAME option as given, not this
          // corrected QName.
          funcQName = correctFuncName(funcQName, xqueryUrl, genLibModule, targetNs);


        // -------------------------------------------
        // namespace context construction
        // - create & fill it
        // - local variables namespaces should be in the map
        // -------------------------------------------
        XqNamespaceContext  stNsCtxt = null;
        try {
          // The context is built from the options and the call point before any text is written,
          // so the import and declaration steps can see every prefix the generated code will use.
          stNsCtxt = createPopulatedNsCtxt(callPoint, genOptions);
        }
        catch(final IXqNamespaceContext.NsRegistrationException ex) {
          // Prefix registration failures are rethrown as the API's creation exception, with the
          // cause kept.
          throw new NewXQueryCreationException(ex);
        }

        // A library module gets no external variables and no query body; without a call point only
        // its header is written.
        if (genLibModule) {
          populateLibModuleHeader(sb, genOptions);
          if (callPoint != null) {
            populateImportsAndNsDecl(sb, xqueryUrl, callPoint, stNsCtxt, genOptions);
            populateFuncDecl(sb, xqueryUrl, funcQName, callPoint.getSources(),
                  callPoint.getTarget(), stNsCtxt, isAnnOn, false);
            // populateFuncDecl ends with "};" and no line break, so the newline is added here.
            sb.append("\n");
          }
        }
        else {
          populateMainModuleHeader(sb, genOptions);
           // A main module needs a query body, so without a call point an empty string literal is
           // written as the whole body.
           if (callPoint == null) {// call point is not provided,
            sb.append("\n");
            sb.append("\"\"");
            sb.append("\n");// just stub body and finish
          }
          else {
            populateImportsAndNsDecl(sb, xqueryUrl, callPoint, stNsCtxt, genOptions);
            // The external variables are declared in source order and their names come back in
            // that order, so they line up with the function's parameters in the call below.
            final List<QName> globalVarList = populateGlobalVars(sb, callPoint.getSources(), stNsCtxt, isAnnOn);
            populateFuncDecl(sb, xqueryUrl, funcQName, callPoint.getSources(),
                  callPoint.getTarget(), stNsCtxt, isAnnOn, false);
            populateMainBodyAsFuncCall(sb, funcQName, globalVarList, stNsCtxt);
          }
        }
      return sb.toString();
  }

/**
 * Adds body of the main module as function call.
 * @param sb buffer to fill.
 * @param funcQName QName of the function.
 * @param globalVarList list of global variables.
 * @param stNsCtxt namespace context.
 */
  private static void populateMainBodyAsFuncCall(final StringBuilder sb, final QName funcQName,
    final List<QName> globalVarList, final XqNamespaceContext stNsCtxt) {

    // Writes the query body as a call of the generated function that passes each external variable
    // in order, e.g. local:funcA($in, $cfg) for variables in and cfg; with no variables it writes
    // local:funcA().
    sb.append("\n").append("\n"); // keep one empty line
    // The function name is printed with its own prefix, while the variable names below are
    // resolved through the namespace context.
    sb.append(QNameUtil.qNameToString(funcQName)).append("(");
    boolean isFirst = true;
    for (final QName externalVarName : globalVarList) {
      if (isFirst) {
        isFirst = false;
      }
      else {
        sb.append(", ");
      }
      final String varname = QNameUtil.qNameToString(externalVarName, stNsCtxt,
        IXqNamespaceContext.QNameKind.GENERAL);
      sb.append("$").append(varname);
    }
    sb.append(")").append("\n");
  }

  // fill namespace context by prefixes
  private static XqNamespaceContext createPopulatedNsCtxt(final XQueryCallPoint callPoint,
    final Map genOptions) throws IXqNamespaceContext.NsRegistrationException {

      // One context collects all prefixes for the module; registration failures propagate to
      // createMapperTemplateString.
      final XqNamespaceContext nsCtxt = new XqNamespaceContext(true);

      final String defFuncNsUri = XQueryApiUtils.getValue(genOptions,
        XQueryMapperApi.GenOptions.DEFAULT_FUNC_NS_URI, String.class);
      // Null or empty default namespace options register nothing, so no empty-prefix binding is
      // created for them.
      if (defFuncNsUri != null && !defFuncNsUri.isEmpty()) {
        nsCtxt.registerPrefix("",defFuncNsUri, IXqNamespaceContext.QNameKind.FUNC);
      }

      final String defElemNsUri = XQueryApiUtils.getValue(genOptions,
        XQueryMapperApi.GenOptions.DEFAULT_ELEM_NS_URI, String.class);
      if (defElemNsUri != null && !defElemNsUri.isEmpty()) {
        nsCtxt.registerPrefix("", defElemNsUri, IXqNamespaceContext.QNameKind.ELEM);
      }

      // POPULATE_EMPTY_PREFIX defaults to true and is passed unchanged to every registration
      // below.
      final boolean populateEmptyPrefix = XQueryApiUtils.getBooleanValue(genOptions,
        XQueryMapperApi.GenOptions.POPULATE_EMPTY_PREFIX, true);

      // ------------------------------------------------------------------
      // namespaces of the function name cannot be missing in context
      // ------------------------------------------------------------------

      final QName funcName = XQueryApiUtils.getValue(genOptions,
        XQueryMapperApi.GenOptions.FUNCTION_NAME, QName.class);
        if (funcName != null) {
          nsCtxt.registerPrefix(funcName, IXqNamespaceContext.QNameKind.FUNC, populateEmptyPrefix);
        }

        // ------------------------------------------------------------------
        // then push onto NS stack everything from source and targets
        // ------------------------------------------------------------------
        if (callPoint != null) {
          final List<INamedType> sources = callPoint.getSources();
          // Each source contributes both its variable name and every namespace its type refers to.
          if (sources != null && !sources.isEmpty()) {
            for (final INamedType source : sources) {
              nsCtxt.registerPrefix(source.getName(), IXqNamespaceContext.QNameKind.GENERAL, populateEmptyPrefix);
              nsCtxt.registerPrefixes(source.getType(), populateEmptyPrefix);
            }
          }

          final ISequenceTypeDeclaration target = callPoint.getTarget();
          if (target != null) {
            // The target type's namespaces are registered too, because the return type and body
            // stub print them with prefixes.
            nsCtxt.registerPrefixes(target, populateEmptyPrefix);
          }
        }

      return nsCtxt;
  }

  /**
   * Writes the optional version declaration and annotation marker that open a main module; an
   * absent GEN_XQUERY_VERSION option reads as null and skips the version line.
   */
  private static void populateMainModuleHeader(final StringBuilder sb, final Map genOptions) {
    final Boolean genVersion = XQueryApiUtils.getValue(genOptions,
      XQueryMapperApi.GenOptions.GEN_XQUERY_VERSION, Boolean.class);
    if (genVersion != null && genVersion) {
      sb.append("xquery version \"1.0\" encoding \"utf-8\";");
      sb.append("\n");
      sb.append("\n");
    }
    final boolean isAnnOn = XQueryApiUtils.getBooleanValue(genOptions,
      XQueryMapperApi.GenOptions.USE_TYPE_ANNOTATIONS, false);
      if (isAnnOn) {
        sb.append("(:: OracleAnnotationVersion \"1.0\" ::)");
        sb.append("\n");
        sb.append("\n");
      }
  }

  /**
   * Writes the same optional lines as the main-module header, then the module namespace
   * declaration, e.g. module namespace tns="urn:t"; for prefix tns and URI urn:t.
   */
  private static void populateLibModuleHeader(final StringBuilder sb, final Map genOptions) {
    final Boolean genVersion = XQueryApiUtils.getValue(genOptions,
      XQueryMapperApi.GenOptions.GEN_XQUERY_VERSION, Boolean.class);
      if (genVersion != null && genVersion) {
        sb.append("xquery version \"1.0\" encoding \"utf-8\";");
        sb.append("\n");
        sb.append("\n");
      }
      final boolean isAnnOn = XQueryApiUtils.getBooleanValue(genOptions,
        XQueryMapperApi.GenOptions.USE_TYPE_ANNOTATIONS, false);
        if (isAnnOn) {
          sb.append("(:: OracleAnnotationVersion \"1.0\" ::)");
          sb.append("\n");
          sb.append("\n");
        }
        final NsDescriptor nsDescr = XQueryApiUtils.getValue(genOptions,
          XQueryMapperApi.GenOptions.TARGET_NAMESPACE, NsDescriptor.class);
          // TARGET_NAMESPACE is required here; without it the call below fails.
          assert nsDescr != null;
          sb.append("module namespace " + nsDescr.getNsPrefix() + "=\"" +
          nsDescr.getNsUri() + "\";");
          sb.append("\n");
          sb.append("\n");
  }

  // writes the import declarations and namespace declarations of the prolog
  private static void populateImportsAndNsDecl(final StringBuilder sb, final URL xqueryUrl,
    final LocationProvider locationProvider, final XqNamespaceContext stNsCtxt, final Map genOptions) {

     // Keyed by namespace URI, so several remote objects of one namespace merge into a single
     // import carrying several locations.
     final Map<String,ImportDescriptor> nsUri2Import = new HashMap<String, ImportDescriptor>();
     // A set, so one prefix and URI pair is declared only once.
     final Set<NsDeclDescriptor> nsDescSet = new HashSet<NsDeclDescriptor>();
     // everything what is registered except target namespace and
     // default function namespace much be declared as namespace
     final Set<String> prefixes = new HashSet<String>(stNsCtxt.getRegisteredNotEmptyPrefix());
     final Set<LocationProvider.RemoteObject> remObjs = locationProvider.getRegisteredRemoteObjects();
     final String defFuncNsUri = stNsCtxt.getNamespaceURI("",
       IXqNamespaceContext.QNameKind.FUNC);
     // The standard XPath function namespace is already the default and needs no declaration.
     boolean generateDefaultFuncNamespaceDecl = defFuncNsUri != null && !"".equals(defFuncNsUri)
       && !"http://www.w3.org/2005/xpath-functions".equals(defFuncNsUri); // default function namespace could be predefined
    final String defElemNsUri = stNsCtxt.getNamespaceURI("",
        IXqNamespaceContext.QNameKind.ELEM);
    boolean generateDefaultElemNamespaceDecl = defElemNsUri != null && !"".equals(defElemNsUri);

      for (final LocationProvider.RemoteObject remObj : remObjs) {
        // by default import using form "declare namespace <prefix>"
        ISchemaImport.ImportNsDeclForm impNsDeclForm = ISchemaImport.ImportNsDeclForm.STANDARD_NAMESPACE;
        final String nsUri = remObj.getNsUri();
        // if there are two or more prefixes, then use form "import schema/xquery"
        final int prefixesCount = stNsCtxt.getPrefixesCount(nsUri);
        if(prefixesCount > 1) {
          impNsDeclForm = ISchemaImport.ImportNsDeclForm.NO_NAMESPACE;
        }

            final URL requiredLocation = locationProvider.getLocation(remObj);
            if (requiredLocation == null) { // location is missing, remote object is not imported
              continue;
            }
            // if one prefix (== common case), import using form "import namespace ... prefix=<prefix>"
            if(impNsDeclForm == ISchemaImport.ImportNsDeclForm.STANDARD_NAMESPACE) {
              // When the imported namespace is the default element namespace, the import itself
              // sets the default, so the separate default element declaration is dropped.
              if (CommonUtils.nullEquals(defElemNsUri, nsUri)) { // do not create namespace for elements
                impNsDeclForm = ISchemaImport.ImportNsDeclForm.DEFAULT_NAMESPACE;
                generateDefaultElemNamespaceDecl = false;
              }
              else {
                final String prefix = stNsCtxt.getPrefix(nsUri, IXqNamespaceContext.QNameKind.GENERAL);
                // An import in the standard form binds this prefix itself, so the prefix is taken
                // out of the set and no separate "declare namespace" is written for it. When the
                // location is missing (the continue above), the prefix stays in the set and is
                // declared as a plain namespace instead. A later object of an already imported
                // namespace finds its prefix taken out already.
                final boolean contained = prefixes.remove(prefix);
                assert contained || nsUri2Import.containsKey(nsUri) : "inconsistency between location provider and namespace context";
              }
            }

            // A later object of an already imported namespace only adds its location; the form and
            // kind of the first descriptor are kept.
            ImportDescriptor impDescr = nsUri2Import.get(nsUri);
            if(impDescr != null) {
              assert impDescr.getNsUri().equals(nsUri);
              impDescr.addLocation(requiredLocation);
              continue;
            }

            // Schema components become schema imports and functions become module imports; any
            // other kind is skipped and creates no import.
            switch (remObj.getType()) {
                case SCHEMA_ATTRIBUTE:
                case SCHEMA_ELEMENT:
                case SCHEMA_TYPE:
                  impDescr = new ImportDescriptor(ImportDescriptor.ImportedObjKind.SCHEMA,
                    impNsDeclForm, nsUri, requiredLocation, "UTF-8");
                  break;
                case XQUERY_FUNCTION:
                  impDescr = new ImportDescriptor(ImportDescriptor.ImportedObjKind.XQUERY,
                    impNsDeclForm, nsUri, requiredLocation, "UTF-8");
                  break;
                default:
                  // do nothing
                  continue;
            }
            assert nsUri2Import != null;
            nsUri2Import.put(nsUri, impDescr);
      }

      // filter out all predefined NS
      prefixes.removeAll(NamespaceConst.PREDEFINED_NS_PREFIXES);


      // in case of library module remove target namespace and change declareNs -> importNs
      final NsDescriptor targetNsDescr = XQueryApiUtils.getValue(genOptions,
        XQueryMapperApi.GenOptions.TARGET_NAMESPACE, NsDescriptor.class);
        if (targetNsDescr != null) {
          // The target prefix is already bound by the module namespace declaration in the header.
          prefixes.remove(targetNsDescr.getNsPrefix());

          final ImportDescriptor impDescr = nsUri2Import.get(targetNsDescr.getNsUri());
          // A standard-form import of the target namespace would bind its prefix a second time, so
          // it is rewritten to the form without a prefix.
          if ((impDescr != null) && (impDescr.getNsDeclForm() == ISchemaImport.ImportNsDeclForm.STANDARD_NAMESPACE)) {
           final ImportDescriptor newImpDescr = new ImportDescriptor(impDescr,
             ISchemaImport.ImportNsDeclForm.NO_NAMESPACE, "UTF-8");
             nsUri2Import.put(targetNsDescr.getNsUri(), newImpDescr);
          }
        }

     // create namespace declarations for all used prefixes
      for (final String prefix : prefixes) {
        // Empty prefixes stand for default namespaces, which are written by the two default
        // declarations below instead.
        if(!"".equals(prefix)) { // skip empty prefix (in most cases default NS)
          final String nsUri = stNsCtxt.getNamespaceURI(prefix, IXqNamespaceContext.QNameKind.GENERAL);
          final NsDeclDescriptor.NsDeclForm nsDeclForm = NsDeclDescriptor.NsDeclForm.STANDARD_NAMESPACE;
          final NsDeclDescriptor nsDescr = new NsDeclDescriptor(nsUri, prefix, nsDeclForm);
          nsDescSet.add(nsDescr);
        }
      }

      // declare default element namespace URI, if exists
      if (generateDefaultElemNamespaceDecl) {
        final NsDeclDescriptor nsDescr = new NsDeclDescriptor(defElemNsUri, "",
          NsDeclDescriptor.NsDeclForm.DEFAULT_ELEM_NAMESPACE);
        nsDescSet.add(nsDescr);
      }

      // declare default function namespace URI, if exists
      if (generateDefaultFuncNamespaceDecl) {
        final NsDeclDescriptor nsDescr = new NsDeclDescriptor(defFuncNsUri, "",
          NsDeclDescriptor.NsDeclForm.DEFAULT_FUNC_NAMESPACE);
        nsDescSet.add(nsDescr);
      }

      final boolean isAnnOn = XQueryApiUtils.getBooleanValue(genOptions,
      XQueryMapperApi.GenOptions.USE_TYPE_ANNOTATIONS, false);
      // Imports are written before namespace declarations, each group sorted by its descriptor's
      // ordering and closed by a blank line only when it is non-empty.
      final List<ImportDescriptor> idList = new ArrayList<ImportDescriptor>(nsUri2Import.values());
      if (!idList.isEmpty()) {
        Collections.sort(idList);
        for (final ImportDescriptor impDecl: idList) {
          if(isAnnOn) {
            // With annotations on, each import is written in its annotation form; both forms
            // receive the context and module URL.
            sb.append(impDecl.toAnnString(stNsCtxt, xqueryUrl));
          }
          else {
            sb.append(impDecl.toString(stNsCtxt, xqueryUrl));
          }
          sb.append("\n");
        }
        sb.append("\n");
      }
      if (!nsDescSet.isEmpty()) {
        final List<NsDeclDescriptor> nsDescList = new ArrayList<NsDeclDescriptor>(nsDescSet);
        Collections.sort(nsDescList);
        for (final NsDeclDescriptor nsDeclDescr : nsDescList) {
          sb.append(nsDeclDescr.toNsDeclarationString());
          sb.append("\n");
        }
        sb.append("\n");
      }
  }


  /**
   * Writes one "declare variable ... external;" line per source, in source order, and returns the
   * variable names in the same order for the function call in the query body; mapperSources must
   * be non-null, and an empty list writes only the blank line.
   */
  private static  List<QName> populateGlobalVars (final StringBuilder sb,
    final List<INamedType> mapperSources, final IXqNamespaceContext nsCtxt, final boolean isAnnOn) {

      final List<QName> externalVarList = new ArrayList<QName>();
      for (final INamedType mapperSource : mapperSources) {
        sb.append("declare variable ");
        final QName sourceQName =  mapperSource.getName();
        // The declaration text comes from a new named type built from the source's name and type,
        // the same way calculateParamList builds parameters, so variables and parameters match.
        final INamedType gVarNT = XQueryTypeFactory.createNamedType(sourceQName, mapperSource.getType());
        final String gVarDecl = gVarNT.toString(nsCtxt, isAnnOn);
        sb.append(gVarDecl);
        externalVarList.add(gVarNT.getName());
        sb.append(" external;").append("\n");
      }
      sb.append("\n");
      return externalVarList;
  }


  /**
   * Turns each source into its parameter text (name plus type, printed through the namespace
   * context), keeping source order; an empty list gives a function with no parameters.
   */
  private static List<String> calculateParamList (final List<INamedType> mapperSources,
    final IXqNamespaceContext nsCtxt, final boolean isAnnOn) {

      final List<String> result = new ArrayList<String>();
      for (final INamedType mapperSource : mapperSources) {
        final QName sourceQName = mapperSource.getName();
        final QName paramQName = sourceQName;
        final INamedType param = XQueryTypeFactory.createNamedType(paramQName, mapperSource.getType());
        final String varDecl = param.toString(nsCtxt, isAnnOn);
        result.add(varDecl);
      }
      return result;

  }


  /**
   * Adds function declaration into passed buffer.
   * @param sb buffer where function is inserted.
   * @param xqueryUrl url of XQuery file.
   * @param funcQName QName of the function.
   * @param sources list of mapper sources.
   * @param mapperTarget mapper target.
   * @param stNsCtxt namespace context.
   * @param isAnnOn annotation flag. If true, use type annotations
   * @param isExternal true, if the function is external. External functions
   *   doesn't have a body.
   */
  public static void populateFuncDecl (final StringBuilder sb, final URL xqueryUrl,
    final QName funcQName, final List<INamedType> sources, final ISequenceTypeDeclaration mapperTarget,
    final XqNamespaceContext stNsCtxt, final boolean isAnnOn, final boolean isExternal) {

      // funcQName must not be null; without a prefix the bare local name is printed.
      assert funcQName != null;
      String funcName =  funcQName.getLocalPart();
      final String funcPrefix = funcQName.getPrefix();
      if (!funcPrefix.isEmpty()) {
        funcName = funcPrefix + ":" + funcName;
      }

      final List<String> funcParamsList = calculateParamList(sources, stNsCtxt, isAnnOn);
      final String firstPart = "declare function " + funcName + "(";
      sb.append(firstPart);
      // Later parameters are indented to the width of the opening text; e.g. "declare function
      // local:f(" has 25 characters, so each further parameter starts 25 spaces in, under the
      // first one.
      final String funcParamIndent =  CommonUtils.spaces(firstPart.length());
      boolean isFirst = true;
      for (final String varType : funcParamsList) {
        if (isFirst) {
          isFirst = false;
        }
        else {
          sb.append(", ");
          sb.append("\n");
          sb.append(funcParamIndent);
        }
        sb.append(varType);
      }

      sb.append(")");
      if (mapperTarget != null) {
        sb.append(" ");
        // The return type moves onto its own aligned line only when there are two or more
        // parameters; with zero or one it stays on the same line.
        if (funcParamsList.size() > 1) {
          sb.append("\n");
          sb.append(funcParamIndent);
        }
          final String targetTypeDef = mapperTarget.toString(stNsCtxt, isAnnOn);
          sb.append("as " + targetTypeDef);
       }

      // External functions end with "external;" and get no body.
      if (isExternal) {
        sb.append(" external;");
      }
      else {
        sb.append(" {").append("\n");
        // With no target type the body is just a string literal stub.
        if (mapperTarget == null) {
         sb.append("    \"temp_stub\"").append("\n");
        }
        else {
           populateFuncBody(sb, mapperTarget, stNsCtxt, isAnnOn);
        }
       // No newline is written after the closing "};"; callers add it.
       sb.append("};");
      }
  }

  /**
   * Adds body of the function to the passed buffer.
   * If the annotation flag is set, the target is converted to its annotation form first.
   * @param sb buffer where function is inserted.
   * @param mapperTarget mapper target.
   * @param nsCtxt namespace context.
   * @param isAnnOn annotation flag.
   */
  public static void populateFuncBody(final StringBuilder sb, ISequenceTypeDeclaration mapperTarget,
    final IXqNamespaceContext nsCtxt, final boolean isAnnOn) {

      // Annotation mode first converts the target with AnnotationUtils, and the stub is then
      // chosen from the converted form.
      if (isAnnOn) {
        mapperTarget = AnnotationUtils.convertToAnnForm(mapperTarget);
      }
      populateFuncBody(sb, mapperTarget, nsCtxt);

  }

  private static void populateFuncBody(final StringBuilder sb, final ISequenceTypeDeclaration mapperTarget,
    final IXqNamespaceContext nsCtxt) {

      // Each form gets a stub expression that yields a value of that form, indented one level;
      // forms without a case here write nothing, leaving the braces empty.
      switch (mapperTarget.getForm()) {

        case UNTYPED_ELEMENT:  // <tag></tag>
        {
          final QName objQName = mapperTarget.getUntypedObjName();
          final String objName = QNameUtil.qNameToString(objQName, nsCtxt, IXqNamespaceContext.QNameKind.ELEM);
          // A null name falls back to a generic stub element.
          if (objName != null) {
            sb.append(SINGLE_TAB).append("<" + objName + "/>").append("\n");
          }
          else {
            sb.append(SINGLE_TAB).append("<stub/>").append("\n");
          }
          break;
        }

        case UNTYPED_ATTRIBUTE: // AttributeTest  (attribute() | attribute(*) )
        {
          final QName objQName = mapperTarget.getUntypedObjName();
          final String objName = QNameUtil.qNameToString(objQName, nsCtxt, IXqNamespaceContext.QNameKind.ELEM);
          if (objName != null) {
            sb.append(SINGLE_TAB).append("attribute " + objName + " {\"\"}").append("\n");
          }
          else {
            sb.append(SINGLE_TAB).append("attribute stub {\"\"}").append("\n");
          }
          break;
        }

        case ATOMIC_TYPE:
        {
          final QName objQName =  mapperTarget.getTypedObjName();
          String template = null;
          // Primitive schema types get a stub value from TypeUtil; if that yields null, or the
          // type is not primitive, the stub is a constructor-style call with an empty string, e.g.
          // tns:myType("").
          if (SchemaTypeUtil.isPrimitiveType(objQName)) {
            template = TypeUtil.createStubValueForAtomicType(objQName.getLocalPart());
          }
          if (template == null) {// for other user types simply creates function call
            template = QNameUtil.qNameToString(objQName, nsCtxt, IXqNamespaceContext.QNameKind.ELEM) + "(\"\")";
          }
          sb.append(SINGLE_TAB).append(template).append("\n");
          break;
        }
        case ELEMENT_OF_SCHEMA_TYPE: // ElementTest   element(name, type)
        {
          // A wildcard element test has no name to build, so a generic element is wrapped in
          // validate.
          if (mapperTarget.isWildCard()) { // wildcard
            sb.append(SINGLE_TAB).append("validate {").append("\n");
            sb.append(DOUBLE_TAB).append("<stub/>").append("\n");
            sb.append(SINGLE_TAB).append("}").append("\n");
          }
          else {
            final QName objQName = mapperTarget.getUntypedObjName();
            final String objName = QNameUtil.qNameToString(objQName, nsCtxt, IXqNamespaceContext.QNameKind.ELEM);
            sb.append(SINGLE_TAB).append("validate {").append("\n");
            sb.append(DOUBLE_TAB).append("<" + objName + "/>").append("\n");
            sb.append(SINGLE_TAB).append("}").append("\n");
          }
          break;
        }
        case ATTRIBUTE_OF_SCHEMA_TYPE: // AttributeTest  attribute(name, type)
        {
          if (mapperTarget.isWildCard()) { // wildcard
            sb.append(SINGLE_TAB).append("attribute stub {\"\"}");
            sb.append("\n");
          }
          else {
            final QName objQName = mapperTarget.getUntypedObjName();
            final String objName = QNameUtil.qNameToString(objQName, nsCtxt, IXqNamespaceContext.QNameKind.ELEM);
            sb.append(SINGLE_TAB).append("attribute " + objName + " {\"\"}");
            sb.append("\n");
          }
          break;
        }
        // A schema-attribute target is built as a computed attribute named after the declared
        // attribute, with an empty value.
        case SCHEMA_ATTTRIBUTE: // SchemaAttributeTest  schema-attribute(element)
          {
            final QName objQName =  mapperTarget.getTypedObjName();
            final String objName = QNameUtil.qNameToString(objQName, nsCtxt, IXqNamespaceContext.QNameKind.ELEM);
            sb.append(SINGLE_TAB).append("attribute " + objName + " {\"\"}");
            sb.append("\n");
            break;
          }
          // A schema-element target is a named empty element wrapped in validate, so it takes its
          // type from the schema.
          case SCHEMA_ELEMENT: // SchemaElementTest  schema-element(element)
          {
            final QName objQName =  mapperTarget.getTypedObjName();
            final String objName = QNameUtil.qNameToString(objQName, nsCtxt, IXqNamespaceContext.QNameKind.ELEM);
            sb.append(SINGLE_TAB).append("validate {").append("\n");
            sb.append(DOUBLE_TAB).append("<" + objName + "/>").append("\n");
            sb.append(SINGLE_TAB).append("}").append("\n");
            break;
          }
          case ITEM:
          {
            // Any item is acceptable here, so an empty string literal is enough.
            sb.append(SINGLE_TAB).append("\"\"").append("\n");
            break;
          }
          case NODE:
          {
            sb.append(SINGLE_TAB).append("<stub/>").append("\n");
            break;
          }

          case TEXT:
          {
            sb.append(SINGLE_TAB).append("text {\"stub\"}").append("\n");
            break;
          }

          case COMMENT:
          {
            sb.append(SINGLE_TAB).append("<!-- a comment -->").append("\n");
            break;
          }

          case EMPTY_SEQUENCE: {
            sb.append(SINGLE_TAB).append("()").append("\n");
            break;
          }

          case PROC_INSTRUCTION: {
            final QName param = mapperTarget.getUntypedObjName();
            // Without a target name a generic processing instruction is written; otherwise only
            // the local part of the name is used as its target.
            if (param == null) { // pi without parameter
              sb.append(SINGLE_TAB).append("<?stub role=\"stub\" ?>");
              sb.append("\n");
            }
            else {
              final String paramText = param.getLocalPart();
              sb.append(SINGLE_TAB).append("<?" + paramText + " role=\"stub\" ?>");
              sb.append("\n");
            }
            break;
          }
          case DOCUMENT_NODE:
          {
            sb.append(SINGLE_TAB).append("document {").append("\n");
            sb.append(DOUBLE_TAB).append("<stub/>").append("\n");
            sb.append(SINGLE_TAB).append("}").append("\n");
            break;
          }
          case DOCUMENT_NODE_OF_ELEMENT:
          {
            // A document node of an element nests the element stub for the inner form inside a
            // document constructor, one indent level deeper; inner forms without a case write
            // nothing.
            final IDocumentContent docContent = mapperTarget.getDocumentContentType();
            switch (docContent.getForm()) {
              case UNTYPED_ELEMENT:   /* nodeElement  <tag></tag> */
              {
                final QName objQName = docContent.getUntypedObjName();
                final String objName = QNameUtil.qNameToString(objQName, nsCtxt, IXqNamespaceContext.QNameKind.ELEM);
                sb.append(SINGLE_TAB).append("document {").append("\n");
                sb.append(DOUBLE_TAB).append("<" + objName + "/>").append("\n");
                sb.append(SINGLE_TAB).append("}").append("\n");
                break;
              }

              case ELEMENT_OF_SCHEMA_TYPE:
              {
                // The wildcard variant matches the top-level ELEMENT_OF_SCHEMA_TYPE case, only
                // nested one level inside the document constructor.
                if (docContent.isWildCard()) { // wildcard
                  sb.append(SINGLE_TAB).append("document {").append("\n");
                  sb.append(DOUBLE_TAB).append("validate {").append("\n");
                  sb.append(TRIPLE_TAB).append("<stub/>").append("\n");
                  sb.append(DOUBLE_TAB).append("}").append("\n");
                  sb.append(SINGLE_TAB).append("}").append("\n");
                }
                else {
                  final QName objQName = docContent.getUntypedObjName();
                  final String objName = QNameUtil.qNameToString(objQName, nsCtxt, IXqNamespaceContext.QNameKind.ELEM);
                  sb.append(SINGLE_TAB).append("document {").append("\n");
                  sb.append(DOUBLE_TAB).append("validate {").append("\n");
                  sb.append(TRIPLE_TAB).append("<" + objName + "/>").append("\n");
                  sb.append(DOUBLE_TAB).append("}").append("\n");
                  sb.append(SINGLE_TAB).append("}").append("\n");

                }
                break;
              }

              case SCHEMA_ELEMENT: // SchemaElementTest   schema-element(element)
              {
                final QName objQName = docContent.getTypedObjName();
                final String objName = QNameUtil.qNameToString(objQName, nsCtxt, IXqNamespaceContext.QNameKind.ELEM);
                sb.append(SINGLE_TAB).append("document {").append("\n");
                sb.append(DOUBLE_TAB).append("validate {").append("\n");
                sb.append(TRIPLE_TAB).append("<" + objName + "/>").append("\n");
                sb.append(DOUBLE_TAB).append("}").append("\n");
                sb.append(SINGLE_TAB).append("}").append("\n");
                break;
              }
            }
            break;
          }
        }
  }
}
