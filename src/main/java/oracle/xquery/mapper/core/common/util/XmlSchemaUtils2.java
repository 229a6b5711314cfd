package oracle.xquery.mapper.core.common.util;

import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.xquery.mapper.jdev.api.LocationProvider;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Finds which schema file declares a global schema object, reading the files with the JDK's XML
 * parser, so it needs no IDE.
 */
public class XmlSchemaUtils2 {

    private static final String XS_NS = "http://www.w3.org/2001/XMLSchema";

    private XmlSchemaUtils2() {
    }

    /**
     * The first of the locations whose schema, or a schema it includes, declares the object at top
     * level in the object's namespace; null when none does.
     */
    public static URL findSchemaObjLocation(Collection<URL> urlLocations, LocationProvider.RemoteObject rObj) {
        for (URL location : urlLocations) {
            if (location != null && declares(location, rObj, new HashSet<String>())) {
                return location;
            }
        }
        return null;
    }

    private static boolean declares(URL location, LocationProvider.RemoteObject rObj, Set<String> visited) {
        if (!visited.add(location.toString())) {
            return false;
        }
        Element schema;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            InputStream in = location.openStream();
            try {
                schema = factory.newDocumentBuilder().parse(in, location.toString()).getDocumentElement();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // an unreadable schema declares nothing
            return false;
        }
        // an included schema without its own targetNamespace takes the including schema's namespace
        if (!rObj.getNsUri().equals(schema.getAttribute("targetNamespace"))
                && !(visited.size() > 1 && !schema.hasAttribute("targetNamespace"))) {
            return false;
        }
        for (Node child = schema.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (!(child instanceof Element) || !XS_NS.equals(child.getNamespaceURI())) {
                continue;
            }
            Element decl = (Element) child;
            String kind = decl.getLocalName();
            if (rObj.getName().equals(decl.getAttribute("name")) && isKindOf(kind, rObj.getType())) {
                return true;
            }
            if (("include".equals(kind) || "redefine".equals(kind)) && decl.getAttribute("schemaLocation").length() > 0) {
                try {
                    if (declares(new URL(location, decl.getAttribute("schemaLocation")), rObj, visited)) {
                        return true;
                    }
                } catch (Exception e) {
                    // a bad include location is skipped
                }
            }
        }
        return false;
    }

    private static boolean isKindOf(String declKind, LocationProvider.ObjectType type) {
        switch (type) {
            case SCHEMA_ELEMENT:
                return "element".equals(declKind);
            case SCHEMA_ATTRIBUTE:
                return "attribute".equals(declKind);
            case SCHEMA_TYPE:
                return "complexType".equals(declKind) || "simpleType".equals(declKind);
            default:
                return false;
        }
    }
}
