/* Stand-in for the tool library's WSDL helper (oracle.tip.tools.ide.utils.xml.wsdl.WSDLUtil), written from this project's calls; reads WSDL files with the JDK's DOM. */
package oracle.tip.tools.ide.utils.xml.wsdl;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WSDLUtil {

    /**
     * The inline schemas of the WSDL (xs:schema elements), as XMLElements. Each one is given the
     * namespace declarations in scope at its place, so that it stands alone as a schema.
     */
    public static List<XMLElement> getSchemaElements(URI wsdlUri) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder().parse(wsdlUri.toString()).getDocumentElement();
        NodeList schemas = root.getElementsByTagNameNS(XMLConstants.W3C_XML_SCHEMA_NS_URI, "schema");
        List<XMLElement> result = new ArrayList<XMLElement>();
        for (int i = 0; i < schemas.getLength(); i++) {
            Element schema = (Element) schemas.item(i);
            for (Node n = schema.getParentNode(); n instanceof Element; n = n.getParentNode()) {
                NamedNodeMap attrs = n.getAttributes();
                for (int j = 0; j < attrs.getLength(); j++) {
                    Attr attr = (Attr) attrs.item(j);
                    if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attr.getNamespaceURI()) &&
                        !schema.hasAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, attr.getLocalName())) {
                        schema.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, attr.getName(), attr.getValue());
                    }
                }
            }
            result.add(new XMLElement(schema));
        }
        return result;
    }
}
