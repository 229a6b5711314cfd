/* Stand-in for the tool library's mapping helper (oracle.tip.tools.ide.utils.xml.MapUtils), written from this project's calls.
   Gathers the schemas an instance is generated from, with the JDK's DOM. */
package oracle.tip.tools.ide.utils.xml;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.tip.tools.ide.utils.xml.wsdl.WSDLUtil;
import oracle.tip.tools.ide.utils.xml.xsdgrammar.MapperNSResolver;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MapUtils {

    /**
     * The schema element of the xsd, and, when a type is given, a schema without target namespace
     * that declares the global element of that local name and type.
     */
    public static List<Element> getSchemaElements(URL xsdUrl, QName element, QName type, MapperNSResolver nsResolver) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        List<Element> result = new ArrayList<Element>();
        result.add(factory.newDocumentBuilder().parse(xsdUrl.toString()).getDocumentElement());
        if (type != null) {
            result.add(createElementSchema(element, type));
        }
        return result;
    }

    /**
     * The inline schema elements of the WSDL, and, when a type is given, a schema without target
     * namespace that declares the global element of that local name and type. Null when the WSDL
     * has no inline schema.
     */
    public static List<Element> getInlineSchemaElements(URL wsdlUrl, QName element, QName type, MapperNSResolver nsResolver) throws Exception {
        List<XMLElement> schemas = WSDLUtil.getSchemaElements(wsdlUrl.toURI());
        if (schemas.isEmpty()) {
            return null;
        }
        List<Element> result = new ArrayList<Element>();
        for (XMLElement schema : schemas) {
            result.add(schema.getDOMElement());
        }
        if (type != null) {
            result.add(createElementSchema(element, type));
        }
        return result;
    }

    private static Element createElementSchema(QName element, QName type) throws Exception {
        String xsNs = XMLConstants.W3C_XML_SCHEMA_NS_URI;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().newDocument();
        Element schema = doc.createElementNS(xsNs, "xs:schema");
        doc.appendChild(schema);
        String typeNs = type.getNamespaceURI();
        String typeRef = type.getLocalPart();
        if (!typeNs.isEmpty()) {
            schema.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:t", typeNs);
            typeRef = "t:" + typeRef;
            if (!typeNs.equals(xsNs)) {
                Element imp = doc.createElementNS(xsNs, "xs:import");
                imp.setAttribute("namespace", typeNs);
                schema.appendChild(imp);
            }
        }
        Element decl = doc.createElementNS(xsNs, "xs:element");
        decl.setAttribute("name", element.getLocalPart());
        decl.setAttribute("type", typeRef);
        schema.appendChild(decl);
        return schema;
    }
}
