/* Stand-in for the XML parser's document class (oracle.xml.parser.v2.XMLDocument), written from this project's calls; hands on to a JDK DOM document. */
package oracle.xml.parser.v2;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLDocument {

    private final Document mDocument;

    public XMLDocument() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            mDocument = factory.newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    XMLDocument(Document document) {
        mDocument = document;
    }

    public Node importNode(Node node, boolean deep) {
        return mDocument.importNode(node, deep);
    }

    public Node appendChild(Node child) {
        return mDocument.appendChild(child);
    }

    public Element getDocumentElement() {
        return mDocument.getDocumentElement();
    }

    /** The JDK DOM document this one hands on to. */
    public Document getDOMDocument() {
        return mDocument;
    }
}
