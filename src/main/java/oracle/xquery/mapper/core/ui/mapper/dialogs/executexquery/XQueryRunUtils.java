/*
 * Supports running an XQuery with user-supplied values for its external variables and parameters.
 * It finds the schema that a RunParameter's declared type comes from, checks entered values
 * against that schema, and generates sample XML instances. Atomic values are checked by wrapping
 * them in a one-element document and validating it against a schema built on the fly; node values
 * are parsed by the Oracle DOM parser bound to an XMLSchema built from an XSD or from a WSDL's
 * inline schemas. getRunParametersFromLibs and addSchemaToRunParameter create parameters for
 * library variables and fill in the schema namespace and URL that the validation and generation
 * methods later read.
 */
package oracle.xquery.mapper.core.ui.mapper.dialogs.executexquery;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import oracle.ide.model.NodeFactory;
import oracle.ide.net.URLFileSystem;
import oracle.tip.tools.ide.utils.xml.MapUtils;
import oracle.tip.tools.ide.utils.xml.generator.instance.InstanceGenerationException;
import oracle.tip.tools.ide.utils.xml.generator.instance.InstanceGenerator;
import oracle.tip.tools.ide.utils.xml.wsdl.WSDLUtil;
import oracle.tip.tools.ide.utils.xml.xsdgrammar.MapperNSResolver;
import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.schema.XSDBuilder;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.util.QxName;
import oracle.xml.xquery.operators.LibraryModule;
import oracle.xml.xquery.operators.LibraryModuleLoader;
import oracle.xml.xquery.resolvers.XQueryEntityLocator;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.namespace.XqNamespaceContext;
import oracle.xquery.mapper.core.model.IDocumentContent;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.prologElements.IPrologElement;
import oracle.xquery.mapper.core.model.prologElements.IVariableDecl;
import oracle.xquery.mapper.jdev.api.LocationProvider;
import oracle.xquery.mapper.jdev.api.impl.LocationProviderImpl;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Utility class for XQuery running.
 */
public class XQueryRunUtils {

    /**
     * Local name of the placeholder element used when a declaration such as element(*, ns:T) names
     * a type but no element; the generators place it in the parameter's schema namespace so the
     * type has an element to be generated under.
     */
    public static final String TEST_ELEMENT_NAME = "testElement";

    /**
     * Returns root element <code>QName</code> from type declaration
     *
     * @param type type declaration
     * @return root element (if exists), <code>null</code> otherwise
     */
    public static QName getElementFromType(ISequenceTypeDeclaration type) {

        // element("ns","neme") or element(childOfSubsExemplarName) or element(name,*)
        QName typeName = type.getTypedObjName();
        // The checks go from the declaration's own names to those of its document content, and the
        // first non-null name wins, so the type's own typed name hides every other candidate.
        if (typeName != null) {
            return typeName;
        }
        //element(*,"ns","name")
        typeName = type.getUntypedObjName();
        if (typeName != null) {
            return typeName;
        }
        // If the type has no document content and neither of its own names is set, control falls
        // through to the null result.
        IDocumentContent content = type.getDocumentContentType();
        //content or document(content)
        if (content != null) {
            // element("ns","neme") or element(childOfSubsExemplarName) or element(name,*)
            typeName = content.getTypedObjName();
            if (typeName != null) {
                return typeName;
            }
            //element(*,"ns","name")
            typeName = content.getUntypedObjName();
            if (typeName != null) {
                return typeName;
            }
        }
        return null;
    }

    /**
     * Builds the XMLSchema from the xsd or the wsdl of the run parameter
     * @param parameter <code>RunParameter</code> instance
     * @return XMLSchema instance built from the parameter's xsd/wsdl
     * @throws Exception for any reason
     */
    public static XMLSchema getSchemaForWsdlOrXsd(RunParameter parameter)throws Exception {


        // A fresh builder is created on each call, so no schema state is shared between calls.
        XSDBuilder builder = new XSDBuilder();

        // For a WSDL, all schema elements embedded in it are built together into one XMLSchema,
        // with the WSDL URL as the base for resolving relative references.
        if (parameter.isFromWsdl()) {
          List schemaElements = WSDLUtil.getSchemaElements(parameter.getSchemaUrl().toURI());
          XMLElement[] schemaElementsArray = new XMLElement[schemaElements.size()];
          // The array keeps the list's indexes, so any list entry that is not an XMLElement leaves
          // a null slot at the same position.
          for (int i = 0; i < schemaElements.size(); i++) {
              Object o = schemaElements.get(i);
              if(o instanceof XMLElement){
                schemaElementsArray[i] = (XMLElement) o;
              }
          }
          return builder.build(schemaElementsArray, parameter.getSchemaUrl());
        }
       // A plain XSD is built directly from its URL.
       return builder.build(parameter.getSchemaUrl());
    }

    /**
     * Validates real XML data in the <code>valueUrl</code> against XSD <code>XMLSchema</code>
     *
     * @param valueUrl <code>URL</code> of the XML file, which containes XML, like xxx.xml
     * @param parameter instance of <code>RunParameter</code> to get type declaration
     * @throws Exception if XML data is not valid.
     */
    public static void validateComplexTypeValue(URL valueUrl, RunParameter parameter)
        throws Exception {

        ISequenceTypeDeclaration typeDecl =
            parameter.getVariableType();
        // The schema comes from the same URL as the parameter's type, so the value file is
        // validated against the schema that declares the expected element or type.
        XMLSchema schema = getSchemaForWsdlOrXsd(parameter);
        DOMParser dp = new DOMParser();
        dp.setXMLSchema(schema);

        /*
         * Can't set schema Root_* properties and validate some types in one schema:
         * element Type - ORACLE_XSD_Root_Type
         * element name Root_Element
         */
        QxName qname =
            new QxName(parameter.getSchemaUri(), typeDecl.getEffectiveTypedObjName().getLocalPart());
        // A root type property makes the parser check the document element's content against that
        // type whatever the element is called, while a root element property requires the declared
        // global element; forms not listed here set neither property.
        switch (typeDecl.getForm()) {

        case ELEMENT_OF_SCHEMA_TYPE:
            dp.setSchemaValidatorProperty("ORACLE_XSD_Root_Type", qname);
            break;

        case SCHEMA_ELEMENT:
            dp.setSchemaValidatorProperty("ORACLE_XSD_Root_Element", qname);
            break;

        case DOCUMENT_NODE_OF_ELEMENT:
            // For document(...) declarations the root is taken from the document content's typed
            // name instead of the outer declaration.
            switch (typeDecl.getDocumentContentType().getForm()) {
            case ELEMENT_OF_SCHEMA_TYPE:
                QxName docQname =
                    new QxName(parameter.getSchemaUri(), typeDecl.getDocumentContentType().getTypedObjName().getLocalPart());
                dp.setSchemaValidatorProperty("ORACLE_XSD_Root_Type", docQname);
                break;

            case SCHEMA_ELEMENT:
                docQname =
                    new QxName(parameter.getSchemaUri(), typeDecl.getDocumentContentType().getTypedObjName().getLocalPart());
                dp.setSchemaValidatorProperty("ORACLE_XSD_Root_Element", docQname);
                break;
            }
            break;
        }

        // keep whitespace of text values as it is
        dp.setPreserveWhitespace(true);

        // Schema violations are raised by the parse itself; this method adds no handling of its
        // own, so they reach the caller.
        dp.parse(valueUrl);

        // Validating against a root type does not check the element's name, so when the
        // declaration also names the element, as in element(ns:order, ns:OrderType) or its
        // document(...) form, the name is compared separately after a successful parse.
        if ((typeDecl.getForm() == ISequenceTypeDeclaration.Form.ELEMENT_OF_SCHEMA_TYPE &&
             typeDecl.getUntypedObjName() != null) ||
            (typeDecl.getForm() == ISequenceTypeDeclaration.Form.DOCUMENT_NODE_OF_ELEMENT &&
             typeDecl.getDocumentContentType() != null &&
             typeDecl.getDocumentContentType().getForm() == IDocumentContent.DcForm.ELEMENT_OF_SCHEMA_TYPE &&
             typeDecl.getDocumentContentType().getUntypedObjName() != null)) {

            QName typeQname = null;
            if (typeDecl.getForm() == ISequenceTypeDeclaration.Form.ELEMENT_OF_SCHEMA_TYPE) {
               typeQname = typeDecl.getUntypedObjName();
            } else {
               typeQname = typeDecl.getDocumentContentType().getUntypedObjName();
            }

            // The parsed document's root element is the one checked, with its namespace and local
            // name read from the DOM.
            Element xmlElement = dp.getDocument().getDocumentElement();
            String localName = xmlElement.getLocalName();
            String namespace = xmlElement.getNamespaceURI();

            QName xmlElementName = new QName(namespace == null ? "" : namespace, localName);

            // QName equality compares only namespace and local part. Example: declared ns:order
            // but the file's root is ns:item, so the message built from the "wrongElementName"
            // pattern receives the actual name as argument 0 and the expected name as argument 1.
            if (!xmlElementName.equals(typeQname)) {
                String pattern = mBundle.getString("wrongElementName");
                MessageFormat format  = new MessageFormat(pattern);
                Object[] args = {xmlElementName, typeQname};
                String erMessage = format.format(args);
                throw new Exception(erMessage);
            }
        }
    }

    /**
     * Validates real XML data, in our case it's string value of some atomic type,
     * against atomic type declaration data form run parameter
     *
     * @param value string value which is usage as variable or parameter value
     * @param parameter instance of <code>RunParameter</code> to get type declaration
     * @return true, if XML data is valid (or the type comes from a wsdl), and false otherwise
     */
    public static boolean validateSimpleTypeValue(String value, final RunParameter parameter) {

        try {
            // Values whose type comes from a WSDL are accepted without any check.
            if (parameter.isFromWsdl()) {
                return true;
            }
            // A new parser is created on each call; the wrapped value is encoded as UTF-8 bytes
            // before it is parsed.
            DocumentBuilder parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            StringBuilder xml = new StringBuilder();
            // The value is wrapped so that it parses as a one-element document. For example, 12
            // becomes <test>12</test>; markup characters in the value are escaped as its text.
            xml.append("<test>");
            xml.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
            xml.append("</test>");
            Document document = parser.parse(new ByteArrayInputStream(xml.toString().getBytes("UTF-8")));
            // A parameter with no schema URL is treated as having a built-in XML Schema type, and
            // that choice selects the xs: or xs2: prefix below.
            boolean isBuildInSchema = parameter.getSchemaUrl() == null;
            //generate schema with some element whith declared in external xsd/wsdl type and validate document agains it
            String typeName = parameter.getVariableType().getTypedObjName().getLocalPart();
            StringBuilder schemaString = new StringBuilder();
            schemaString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            schemaString.append("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"");
            // For a user-defined type the generated schema binds xs2 to the parameter's namespace
            // and imports that namespace from the schema URL, so the test element's type can refer
            // to it.
            if (!isBuildInSchema) {
                schemaString.append("\nxmlns:xs2=\"");
                schemaString.append(parameter.getSchemaUri());
                schemaString.append("\">\n");
                schemaString.append("<xs:import namespace=\"");
                schemaString.append(parameter.getSchemaUri());
                schemaString.append("\" schemaLocation=\"");
                schemaString.append(parameter.getSchemaUrl());
                schemaString.append("\"></xs:import>\n");
            } else {
                schemaString.append(">\n");
            }
            // Example: for the built-in type xs:int the schema declares <xs:element name="test"
            // type="xs:int"/>, so <test>12</test> passes and <test>abc</test> fails validation.
            schemaString.append("<xs:element name=\"test\" type=\"");
            if (isBuildInSchema) {schemaString.append("xs:");} else {schemaString.append("xs2:");}
            schemaString.append(typeName);
            schemaString.append("\"/>\n");
            schemaString.append("</xs:schema>");
            Source schemaSource = new StreamSource(new StringReader(schemaString.toString()));
            SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
            Schema schema = factory.newSchema(schemaSource);
            Validator validator = schema.newValidator();
            // An invalid value makes validate throw a SAXException, which the catch turns into
            // false.
            validator.validate(new DOMSource(document));

            return true;
        } catch (ParserConfigurationException e) {
            return false;
        } catch (SAXException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Checks if the variable (or externals parameter) value can be edited in tabel model
     *
     * @param parameter RunParameter which contains all needed data
     * @return <code>true</code> if value can be edited in tabel, and <code>false</code> otherwise
     */
    protected static boolean canEditValueInTable(RunParameter parameter) {

        ISequenceTypeDeclaration type = parameter.getVariableType();

        // Only a single atomic value fits a table cell. A declaration such as xs:string? or
        // xs:int*, or any node type, gives false.
        if (type.getForm() == ISequenceTypeDeclaration.Form.ATOMIC_TYPE &&
            type.getOccurence() == ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE
            ) {
            return true;
        }
        return false;
    }

    /**
     * Generates XML instance document from wsdl/xsd file.
     * It is possible to set the maximum number of elements generated for any
     * maxOccurs="unbounded"
     * and the maximum depth of optional elements generated.
     *
     * @param parameter RunParameter which contains all needed data
     * @param xdbcContext context with context properties
     * @return a generated XML instance document
     * @throws Exception for any reason
     */
    public static Reader generateXmlFromWsdl(final RunParameter parameter, final Context xdbcContext) throws Exception {
        // Width and depth are passed through unchanged to the instance generator: the maximum
        // count generated for unbounded elements and the maximum depth of optional elements.
        String width = parameter.getWidth();
        String depth = parameter.getDepth();
        StringWriter sw = new StringWriter();
        StreamResult result = new StreamResult(sw);

        // The generator receives an empty namespace for the element(..., type) forms and the
        // element's own namespace for schema-element forms.
        String namespaceForGeneration = "";
        // The resolver wraps the xdbc context so that prefixes can be resolved while the schema
        // elements are extracted.
        MapperNSResolver nsResolver = new XQueryMapperNSResolver(xdbcContext);
        URL wsdlUrl = parameter.getSchemaUrl();
        List schemaElements = null;
        QName generatedElementName = null;

        ISequenceTypeDeclaration type = parameter.getVariableType();
        switch (type.getForm()) {
            case ELEMENT_OF_SCHEMA_TYPE:
                // element(*, T) generates the placeholder testElement, and element(name, T)
                // generates an element with that name's local part, both in the parameter's schema
                // namespace.
                if (parameter.getVariableType().getUntypedObjName() == null) { //element(*,"ns":type_name)
                    generatedElementName = new QName(parameter.getSchemaUri(), TEST_ELEMENT_NAME);
                } else { // element("ns":name,type_name)
                    generatedElementName = new QName(parameter.getSchemaUri(),
                            parameter.getVariableType().getUntypedObjName().getLocalPart());
                }
                // The type is looked up by the schema URI and the local part of the effective
                // typed name; the declared prefix is dropped.
                QName typeName = new QName(parameter.getSchemaUri(), type.getEffectiveTypedObjName().getLocalPart());
                namespaceForGeneration = "";
                //fors simplicity we think that there wll be no anonimous types in the future
                schemaElements = MapUtils.getInlineSchemaElements(wsdlUrl, generatedElementName, typeName, nsResolver);
                break;
            case SCHEMA_ELEMENT:
                // A schema-element declaration generates the global element itself, so no type
                // name is passed to the extraction.
                generatedElementName = new QName(parameter.getSchemaUri(), type.getEffectiveTypedObjName().getLocalPart());
                namespaceForGeneration = generatedElementName.getNamespaceURI();
                schemaElements = MapUtils.getInlineSchemaElements(wsdlUrl, generatedElementName, null, nsResolver);
                break;
            case DOCUMENT_NODE_OF_ELEMENT:
                switch (type.getDocumentContentType().getForm()) {
                    case ELEMENT_OF_SCHEMA_TYPE:
                        if (parameter.getVariableType().getDocumentContentType().getUntypedObjName() == null) { //element(*,"ns":type_name)
                            generatedElementName = new QName(parameter.getSchemaUri(), TEST_ELEMENT_NAME);
                        } else { // element("ns":name,type_name)
                            // In the document form with a named element, the generated element's
                            // QName has an empty namespace, unlike the direct element form above.
                            generatedElementName = new QName("",
                                    parameter.getVariableType().getDocumentContentType().getUntypedObjName().getLocalPart());
                        }
                        typeName = new QName(parameter.getSchemaUri(), type.getEffectiveTypedObjName().getLocalPart());
                        namespaceForGeneration = "";
                        // for simplicity we think that there will be no anonymous types in the future
                        schemaElements = MapUtils.getInlineSchemaElements(wsdlUrl, generatedElementName, typeName, nsResolver);
                        break;
                    case SCHEMA_ELEMENT:
                        generatedElementName = new QName(parameter.getSchemaUri(),
                                type.getEffectiveTypedObjName().getLocalPart());
                        namespaceForGeneration = generatedElementName.getNamespaceURI();
                        schemaElements = MapUtils.getInlineSchemaElements(wsdlUrl, generatedElementName, null, nsResolver);
                        break;
                }
                break;
        }
        // Forms not handled by the switch, such as atomic or attribute types, leave schemaElements
        // null, which is reported as an instance generation failure.
        if (schemaElements == null) {
            throw new InstanceGenerationException();
        }

        // Each schema element is deep-imported into its own new XMLDocument as its root, because a
        // node cannot be appended to a document other than its owner without being imported first.
        XMLDocument[] schemaDocuments = new XMLDocument[schemaElements.size()];

        for (int i = 0; i < schemaElements.size(); i++) {
            Element schemaElement = (Element)schemaElements.get(i);
            XMLDocument schemaDocument1 = new XMLDocument();
            Node newSchemaElement = schemaDocument1.importNode(schemaElement, true);
            schemaDocument1.appendChild(newSchemaElement);
            schemaDocuments[i]= schemaDocument1;
        }
        // The generated instance is written into the StringWriter, and its whole text is then
        // returned as a Reader.
        InstanceGenerator.generateInstance(schemaDocuments, parameter.getSchemaUrl(),
                                           namespaceForGeneration, generatedElementName.getLocalPart(),
                                           width, depth, result);
        
        return new StringReader(sw.getBuffer().toString());
    }

    /**
     * Generates XML instance document from xsd file.
     * It is possible to set the maximum number of elements generated for any
     * maxOccurs="unbounded"
     * and the maximum depth of optional elements generated.
     *
     * @param parameter RunParameter which contains all needed data
     * @param xdbcContext context with context properties
     * @return a generated XML instance document
     * @throws Exception for any reason
     */
    public static Reader generateXmlFromXsd(final RunParameter parameter,
                                             final Context xdbcContext) throws Exception {

        ISequenceTypeDeclaration type = parameter.getVariableType();

        // The same declaration forms as in the WSDL path are supported; type-based forms go
        // through a generated wrapper element and element-based forms use the schema file
        // directly.
        switch (type.getForm()) {
            case ELEMENT_OF_SCHEMA_TYPE:
                return generateInstanceFromSchemaTypeXsd(parameter, xdbcContext);
            case SCHEMA_ELEMENT:
                return generateInstanceFromSchemaElementXsd(parameter);
            case DOCUMENT_NODE_OF_ELEMENT:
                switch (type.getDocumentContentType().getForm()) {
                  case ELEMENT_OF_SCHEMA_TYPE:
                      return generateInstanceFromSchemaTypeXsd(parameter, xdbcContext);
                  case SCHEMA_ELEMENT:
                      return generateInstanceFromSchemaElementXsd(parameter);
                }
                break;
        }
        // Any other form, or document content of another kind, ends in an instance generation
        // failure.
        throw new InstanceGenerationException();
    }

    /**
     * Generates an instance of a global element declared in the XSD, passing the schema's file
     * path and URL, the schema namespace and the element's local name.
     */
    private static Reader generateInstanceFromSchemaElementXsd(final RunParameter parameter) throws InstanceGenerationException {
        StringWriter sw = new StringWriter();
        StreamResult result = new StreamResult(sw);
        String namespace = parameter.getSchemaUri();
        String typeName = parameter.getVariableType().getEffectiveTypedObjName().getLocalPart();
        // getFile returns only the path part of the URL; the full URL is passed as well.
        String schemaFileName = parameter.getSchemaUrl().getFile();

        // Only null stops generation here, so an empty namespace still goes on to the generator.
        if (namespace == null || typeName == null) {
          throw new InstanceGenerationException();
        }
        InstanceGenerator.generateInstance(schemaFileName, parameter.getSchemaUrl(), namespace, typeName, 
                                           parameter.getWidth(), parameter.getDepth(), result);
        return new StringReader(sw.getBuffer().toString());
    }

    private static Reader generateInstanceFromSchemaTypeXsd(final RunParameter parameter,
                                                            final Context xdbcContext) throws Exception {
        StringWriter sw = new StringWriter();
        StreamResult result = new StreamResult(sw);
        MapperNSResolver nsResolver = new XQueryMapperNSResolver(xdbcContext);
        QName fakeElement;
        // The effective untyped name supplies the element name when the declaration names one;
        // otherwise the placeholder testElement is used.
        if (parameter.getVariableType().getEffectiveUntypedObjName() == null) {
            fakeElement = new QName(parameter.getSchemaUri(), TEST_ELEMENT_NAME);
        } else {
            fakeElement = new QName(parameter.getSchemaUri(),
                                    parameter.getVariableType().getEffectiveUntypedObjName().getLocalPart());
        }
        
        // The three-argument QName keeps the declared prefix along with the schema URI and local
        // part.
        QName typeQName = new QName(parameter.getSchemaUri(), parameter.getVariableType().getEffectiveTypedObjName().getLocalPart(),
                                    parameter.getVariableType().getEffectiveTypedObjName().getPrefix());
        List schemaElements = MapUtils.getSchemaElements(parameter.getSchemaUrl(), fakeElement, typeQName, nsResolver);

        // As in the WSDL path, each returned schema element becomes the root of its own document
        // so that the generator can take them as an array.
        XMLDocument[] schemaDocuments = new XMLDocument[schemaElements.size()];

        for (int i = 0; i < schemaElements.size(); i++) {
            Element schemaElement = (Element)schemaElements.get(i);
            XMLDocument schemaDocument1 = new XMLDocument();
            Node newSchemaElement = schemaDocument1.importNode(schemaElement, true);
            schemaDocument1.appendChild(newSchemaElement);
            schemaDocuments[i]= schemaDocument1;
        }
        // The namespace is passed as empty, matching the type-based WSDL case.
        InstanceGenerator.generateInstance(schemaDocuments, parameter.getSchemaUrl(),
                                           "", fakeElement.getLocalPart(),
                                           parameter.getWidth(), parameter.getDepth(), result);
        return new StringReader(sw.getBuffer().toString());
    }

    /**
     * Chooses between the WSDL and XSD generation paths based on where the parameter's schema
     * comes from.
     */
    public static Reader generateXMl(final RunParameter parameter,
                                      final Context xdbcContext) throws Exception {
        if (parameter.isFromWsdl()) {
            return generateXmlFromWsdl(parameter, xdbcContext);
        } else {
            return generateXmlFromXsd(parameter, xdbcContext);
        }
    }

    /**
     *Returns list of <code>RunParameter</code> instanses for oracle.xml.xquery loaded libraries
     * @param ctx Context
     * @param ideCtx ideCtx(for reading lib model)
     * @param usedVars QName[]
     * @return List<RunParameter> List<RunParameter>
     */
    public static List<RunParameter> getRunParametersFromLibs(Context ctx, oracle.ide.Context ideCtx, QName[] usedVars) {
        
        // Without a compiled xdbc context there are no loaded modules to search, so no parameters
        // are returned.
        if (ctx == null) {
            return Collections.emptyList();
        }
        
        // Add external variables from libraries
        LibraryModuleLoader ml = ctx.getOperatorManager().getModuleLoader();
        if (ml == null) {
            return Collections.emptyList();
        }
        
        List<RunParameter> result = new ArrayList<RunParameter>();

        Set<LibraryModule> modules = ml.listModules();
        // Every loaded library module is paired with every used variable whose namespace equals
        // the module's namespace, so repeated names in usedVars produce repeated parameters.
        for (LibraryModule module : modules) {
            XQueryEntityLocator locator = module.getLocator();
            String libNamespace = locator.getNamespace();

            for (QName varName : usedVars) {
                if (varName.getNamespaceURI().equals(libNamespace)) {
                    URL libUrl;
                    try {
                        // The module's system id is turned into a URL; if that fails, the whole
                        // call returns an empty list and parameters already collected are dropped.
                        libUrl = new URI(locator.getSystemId()).toURL();
                    } catch (Exception e) {
                        return Collections.emptyList();
                    }

                    // Libraries whose file does not exist are skipped rather than ending the
                    // search.
                    if (libUrl == null || !URLFileSystem.exists(libUrl)) {
                        continue;
                    }

                    // The IDE node for the library file is looked up or created, and only XQuery
                    // nodes are read for declarations.
                    oracle.ide.model.Node node = NodeFactory.findOrCreateOrFail(libUrl);
                    if (node instanceof AbstractXQueryNode) {
                        AbstractXQueryNode xqNode = (AbstractXQueryNode)node;
                        try {
                            // Find declarations in the module and present those
                            // that match the specified ref.
                            IXQueryModel libModel = xqNode.getXQueryModel(ideCtx);
                            // The model is refreshed before its prolog is read so that the
                            // declarations match the current file content.
                            libModel.refresh(false, false);

                            for (IPrologElement element : libModel.getPrologElements()) {
                                if (element instanceof IVariableDecl) {
                                    IVariableDecl variableDecl = (IVariableDecl)element;
                                    QName libVarName = variableDecl.getVariableName();
                                    // A declaration matches when its local name is the same and
                                    // either its prefix equals the used variable's prefix or its
                                    // prefix maps to the library namespace in the compiled library
                                    // context. Example: used lib:x and a declared m:x, with m
                                    // bound to the library namespace, match through the second
                                    // test.
                                    if ((libVarName.getPrefix().equals(varName.getPrefix()) ||
                                         libNamespace.equals(libModel.getContextAfterCompile().getNamespace(libVarName.getPrefix()))) &&
                                        libVarName.getLocalPart().equals(varName.getLocalPart())) {

                                        // The parameter keeps the declaration and the caller's
                                        // variable name; its source is the library file name, and
                                        // its schema data comes from the library model.
                                        RunParameter rp = new RunParameter(variableDecl, varName);
                                        rp.setSource(URLFileSystem.getFileName(libUrl));
                                        addSchemaToRunParameter(rp, libModel);
                                        result.add(rp);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // Any failure while reading the model also discards all collected
                            // parameters and returns an empty list.
                            return Collections.emptyList();
                        }
                    }
                }
            }
        }
        return result;
    }
    
    public static void addSchemaToRunParameter(RunParameter rp, IXQueryModel xqModel) {

        // The compiled context resolves the prefixes used in the declared type to namespace URIs.
        Context xdbcContext = xqModel.getContextAfterCompile();
        XqNamespaceContext nsCtx = new XqNamespaceContext(true);
        LocationProvider lp = new LocationProviderImpl(xqModel, nsCtx);
        ISequenceTypeDeclaration type = rp.getVariableType();
        LocationProvider.RemoteObject ro = null;

        // Each form resolves the prefix of the relevant typed name, stores the namespace (null
        // becomes empty) as the schema URI, and chooses the remote object to locate: a schema
        // type, element or attribute.
        switch (type.getForm()) {
            case ELEMENT_OF_SCHEMA_TYPE:
            case ATTRIBUTE_OF_SCHEMA_TYPE: {
                String prefix = type.getTypedObjName().getPrefix();
                String namespace = xdbcContext.getNamespace(prefix);
                namespace = namespace == null ? "" : namespace;
                rp.setSchemaUri(namespace);
                ro = new LocationProvider.RemoteObject(LocationProvider.ObjectType.SCHEMA_TYPE, namespace, type.getTypedObjName().getLocalPart());
                break;
            }
            case SCHEMA_ELEMENT: {
                String prefix = type.getTypedObjName().getPrefix();
                String namespace = xdbcContext.getNamespace(prefix);
                namespace = namespace == null ? "" : namespace;
                rp.setSchemaUri(namespace);
                ro = new LocationProvider.RemoteObject(LocationProvider.ObjectType.SCHEMA_ELEMENT, namespace, type.getTypedObjName().getLocalPart());
                break;
            }
            case DOCUMENT_NODE_OF_ELEMENT: {
                // Document forms take the name from their content; content of any other form
                // leaves no object to locate.
                if (type.getDocumentContentType().getForm() == IDocumentContent.DcForm.SCHEMA_ELEMENT) {
                    String prefix = type.getDocumentContentType().getTypedObjName().getPrefix();
                    String namespace = xdbcContext.getNamespace(prefix);
                    namespace = namespace == null ? "" : namespace;
                    rp.setSchemaUri(namespace);
                    ro = new LocationProvider.RemoteObject(LocationProvider.ObjectType.SCHEMA_ELEMENT, namespace,
                                                           type.getDocumentContentType().getTypedObjName().getLocalPart());

                } if (type.getDocumentContentType().getForm() == IDocumentContent.DcForm.ELEMENT_OF_SCHEMA_TYPE) {
                    String prefix = type.getDocumentContentType().getTypedObjName().getPrefix();
                    String namespace = xdbcContext.getNamespace(prefix);
                    namespace = namespace == null ? "" : namespace;
                    rp.setSchemaUri(namespace);
                    ro = new LocationProvider.RemoteObject(LocationProvider.ObjectType.SCHEMA_TYPE, namespace,
                                                           type.getDocumentContentType().getTypedObjName().getLocalPart());
                                
                }
                break;
            }
            case ATOMIC_TYPE: {
                String prefix = type.getTypedObjName().getPrefix();
                String namespace = xdbcContext.getNamespace(prefix);
                namespace = namespace == null ? "" : namespace;
                rp.setSchemaUri(namespace);
                // Atomic types in the XML Schema namespace are built in, so no location is looked
                // up and no schema URL is set here; validateSimpleTypeValue treats a null schema
                // URL as built-in.
                if (!namespace.equals("http://www.w3.org/2001/XMLSchema")) {
                  ro = new LocationProvider.RemoteObject(LocationProvider.ObjectType.SCHEMA_TYPE, namespace, type.getTypedObjName().getLocalPart());
                }
                break;
            }
            case SCHEMA_ATTTRIBUTE: {
                String prefix = type.getTypedObjName().getPrefix();
                String namespace = xdbcContext.getNamespace(prefix);
                namespace = namespace == null ? "" : namespace;
                rp.setSchemaUri(namespace);
                ro = new LocationProvider.RemoteObject(LocationProvider.ObjectType.SCHEMA_ATTRIBUTE, namespace,
                                                       type.getTypedObjName().getLocalPart());
                break;
                }
            }
            // The schema URL is set only when an object to locate was chosen, and it holds
            // whatever location the provider returns for that object.
            if (ro != null) {
                URL objLocation = lp.getLocation(ro);
                rp.setSchemaUrl(objLocation);
            }
    }
    
    /**
     * Supplies the message patterns used in this class, such as "wrongElementName"; it is loaded
     * when the class is initialised, so a missing bundle makes that initialisation fail.
     */
    static final ResourceBundle mBundle = ResourceBundle.getBundle("oracle/xquery/mapper/core/ui/mapper/dialogs/executexquery/RunXQuery");

}
