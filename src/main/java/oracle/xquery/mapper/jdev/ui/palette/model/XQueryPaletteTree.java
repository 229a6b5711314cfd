package oracle.xquery.mapper.jdev.ui.palette.model;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A palette page read from a class path resource of this form:
 * <pre>
 * &lt;palette-page label="Page" tip="..." icon="a/b/page.png" functions="true"&gt;
 *   &lt;group label="Group" tip="..."&gt;
 *     &lt;item label="fn:abs($arg as numeric?) as numeric?" tip="..." icon="a/b/item.png"/&gt;
 *   &lt;/group&gt;
 * &lt;/palette-page&gt;
 * </pre>
 * In a function page (functions="true") each item label is a function signature, which a drop
 * turns into a call. Pages sort by label.
 */
public class XQueryPaletteTree extends PaletteTreeNode implements Comparable<XQueryPaletteTree> {
    private final String mId;
    private final boolean mXQFunctionPalette;

    public XQueryPaletteTree(String id, String label, String tip, String icon, boolean isXQFunctionPalette) {
        super(label, tip, icon);
        mId = id;
        mXQFunctionPalette = isXQFunctionPalette;
    }

    /**
     * Reads the page definition at resourcePath.
     * @throws IllegalArgumentException when the resource is missing or cannot be read
     */
    public static XQueryPaletteTree createXQueryPaletteTree(String id, String resourcePath) {
        try {
            InputStream in = XQueryPaletteTree.class.getClassLoader().getResourceAsStream(resourcePath);
            if (in == null)
                throw new IllegalArgumentException("No palette page resource " + resourcePath);
            Element page;
            try {
                page = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            } finally {
                in.close();
            }
            XQueryPaletteTree tree = new XQueryPaletteTree(id, page.getAttribute("label"), page.getAttribute("tip"),
                                                           attribute(page, "icon"),
                                                           "true".equals(page.getAttribute("functions")));
            readChildren(page, tree);
            return tree;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read palette page resource " + resourcePath, e);
        }
    }

    private static void readChildren(Element element, PaletteTreeNode node) {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element) {
                Element e = (Element)child;
                PaletteTreeNode childNode = new PaletteTreeNode(e.getAttribute("label"), e.getAttribute("tip"), attribute(e, "icon"));
                node.getChildren().add(childNode);
                readChildren(e, childNode);
            }
        }
    }

    private static String attribute(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    public String getId() {
        return mId;
    }

    public boolean isXQFunctionPalette() {
        return mXQFunctionPalette;
    }

    public int compareTo(XQueryPaletteTree other) {
        return String.valueOf(getLabel()).compareTo(String.valueOf(other.getLabel()));
    }
}
