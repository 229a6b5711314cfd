/* Stand-in for the XML parser's element class (oracle.xml.parser.v2.XMLElement), written from this project's calls; wraps a JDK DOM element. */
package oracle.xml.parser.v2;

import org.w3c.dom.Element;

public class XMLElement {

    private final Element mElement;

    public XMLElement(Element element) {
        mElement = element;
    }

    /** The JDK DOM element this one wraps. */
    public Element getDOMElement() {
        return mElement;
    }
}
