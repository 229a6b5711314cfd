/* Stand-in for the XML parser's schema builder (oracle.xml.parser.schema.XSDBuilder), written from this project's calls; hands on to JAXP. */
package oracle.xml.parser.schema;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.SchemaFactory;

import oracle.xml.parser.v2.XMLElement;

import org.xml.sax.SAXException;

public class XSDBuilder {

    /** Builds the schema of an xsd file. */
    public XMLSchema build(URL xsdUrl) throws SAXException {
        return new XMLSchema(newFactory().newSchema(xsdUrl));
    }

    /** Builds one schema of the schema elements (e.g. a WSDL's inline schemas); null slots are skipped. */
    public XMLSchema build(XMLElement[] schemaElements, URL baseUrl) throws SAXException {
        List<Source> sources = new ArrayList<Source>();
        for (XMLElement element : schemaElements) {
            if (element != null) {
                sources.add(new DOMSource(element.getDOMElement(), baseUrl == null ? null : baseUrl.toString()));
            }
        }
        return new XMLSchema(newFactory().newSchema(sources.toArray(new Source[sources.size()])));
    }

    private static SchemaFactory newFactory() {
        return SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
    }
}
