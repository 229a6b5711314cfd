/* Stand-in for the XML parser's DOM parser (oracle.xml.parser.v2.DOMParser), written from this project's calls; hands on to JAXP
   parsing and schema validation. */
package oracle.xml.parser.v2;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Validator;

import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.util.QxName;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class DOMParser {

    private static final String ROOT_TYPE = "ORACLE_XSD_Root_Type";
    private static final String ROOT_ELEMENT = "ORACLE_XSD_Root_Element";

    private XMLSchema mSchema;
    private QxName mRootType;
    private QxName mRootElement;
    private boolean mPreserveWhitespace = true;
    private XMLDocument mDocument;

    /** The schema the parsed document is validated against. */
    public void setXMLSchema(XMLSchema schema) {
        mSchema = schema;
    }

    /** Sets the root type ("ORACLE_XSD_Root_Type") or root element ("ORACLE_XSD_Root_Element") validation starts from. */
    public void setSchemaValidatorProperty(String name, QxName value) {
        if (ROOT_TYPE.equals(name)) {
            mRootType = value;
        } else if (ROOT_ELEMENT.equals(name)) {
            mRootElement = value;
        } else {
            throw new IllegalArgumentException(name);
        }
    }

    public void setPreserveWhitespace(boolean preserve) {
        mPreserveWhitespace = preserve;
    }

    /** Parses the document of the URL and validates it against the schema, if one is set; throws when it is not valid. */
    public void parse(URL url) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setIgnoringElementContentWhitespace(!mPreserveWhitespace);
        Document document;
        try (InputStream in = url.openStream()) {
            InputSource source = new InputSource(in);
            source.setSystemId(url.toString());
            document = factory.newDocumentBuilder().parse(source);
        }
        if (mSchema != null) {
            Validator validator = mSchema.getSchema().newValidator();
            if (mRootType != null) {
                validator.setProperty("http://apache.org/xml/properties/validation/schema/root-type-definition", mRootType.toQName());
            }
            if (mRootElement != null) {
                validator.setProperty("http://apache.org/xml/properties/validation/schema/root-element-declaration", mRootElement.toQName());
            }
            validator.validate(new DOMSource(document, url.toString()));
        }
        mDocument = new XMLDocument(document);
    }

    /** The document of the last parse. */
    public XMLDocument getDocument() {
        return mDocument;
    }
}
