/* Stand-in for the XML parser's name checks (oracle.xml.util.XMLUtil), written from this project's calls; hands on to the JDK's DOM. */
package oracle.xml.util;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;

public class XMLUtil {

    /** Throws a DOMException when the name is not an XML name. */
    public static void validateName(String name) throws DOMException {
        newDocument().createElement(name);
    }

    /** Throws a DOMException when the name is not a namespace prefix (an XML name without ':'). */
    public static void validatePrefix(String prefix) throws DOMException {
        newDocument().createElementNS("urn:prefix-check", prefix + ":a");
    }

    private static Document newDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }
}
