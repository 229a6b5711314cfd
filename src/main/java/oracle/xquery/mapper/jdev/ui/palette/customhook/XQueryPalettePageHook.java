/*
 * Collects palette page descriptors and the class names of page and context customizers from each
 * hook element in the extension manifests. processElement only records strings. The getters turn
 * these into objects on the first call and return the cached list after that. When nothing is
 * listed, the built-in function page and XQueryPalettePageCustomizer are supplied as defaults.
 * Context customizers have no default, so their list may be empty.
 */
package oracle.xquery.mapper.jdev.ui.palette.customhook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.ide.extension.ElementName;
import javax.ide.extension.ExtensionHook;
import javax.ide.extension.ExtensionRegistry;

import oracle.xquery.mapper.jdev.ui.palette.IXQueryContextCustomizer;
import oracle.xquery.mapper.jdev.ui.palette.IXQueryPalettePageCustomizer;
import oracle.xquery.mapper.jdev.ui.palette.XQueryPalettePageCustomizer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Hook of the XQuery function palette. The manifest lists, inside
 * {@code <xquery-palette-page-hook xmlns="urn:xquery-mapper:hooks">}:
 * <ul>
 * <li>{@code <page id="..." resource="a/b/page.xml"/>}: a palette page read from a class path
 * resource (see XQueryPaletteTree);</li>
 * <li>{@code <page-customizer class="..."/>}: an IXQueryPalettePageCustomizer;</li>
 * <li>{@code <context-customizer class="..."/>}: an IXQueryContextCustomizer.</li>
 * </ul>
 * Without pages the built-in function page is shown; without page customizers
 * XQueryPalettePageCustomizer is used.
 */
public class XQueryPalettePageHook extends ExtensionHook {
    public static final ElementName ELEMENT_XQUERY_PALETTE_PAGE_HOOK =
        new ElementName("urn:xquery-mapper:hooks", "xquery-palette-page-hook");

    /** The page of built-in XQuery functions. */
    static final String DEFAULT_PAGE_RESOURCE = "oracle/xquery/mapper/jdev/ui/palette/xquery-functions.xml";

    /**
     * A palette page defined by a resource.
     */
    public static class CustomPageDescriptor {
        private final String mId;
        private final String mResourcePath;

        public CustomPageDescriptor(String id, String resourcePath) {
            mId = id;
            mResourcePath = resourcePath;
        }

        public String getId() {
            return mId;
        }

        public String getResourcePath() {
            return mResourcePath;
        }
    }

    /**
     * These lists grow with each processed element and are never cleared, so a page or class
     * listed twice appears twice.
     */
    private final List<CustomPageDescriptor> mPages = new ArrayList<CustomPageDescriptor>();
    private final List<String> mPageCustomizerClasses = new ArrayList<String>();
    private final List<String> mContextCustomizerClasses = new ArrayList<String>();
    /**
     * Stays null until the matching getter builds it. The getters are synchronized, so two callers
     * cannot build it at the same time.
     */
    private List<IXQueryPalettePageCustomizer> mPageCustomizers;
    private List<IXQueryContextCustomizer> mContextCustomizers;

    /**
     * The hook registered in the manifests, or one with the defaults when none is.
     */
    public static XQueryPalettePageHook getPaletteHook() {
        // getHook returns null when no manifest declares this hook. The fallback is a new instance
        // on every call, with empty lists, so its getters return the defaults and create a fresh
        // page customizer each time.
        XQueryPalettePageHook hook =
            (XQueryPalettePageHook)ExtensionRegistry.getExtensionRegistry().getHook(ELEMENT_XQUERY_PALETTE_PAGE_HOOK);
        return hook != null ? hook : new XQueryPalettePageHook();
    }

    @Override
    public void processElement(Element element) {
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (!(node instanceof Element))
                continue;
            Element child = (Element)node;
            // getLocalName is null for nodes parsed without namespace awareness, so the node name
            // is used instead and both kinds of DOM match the same names.
            String name = child.getLocalName() != null ? child.getLocalName() : child.getNodeName();
            // Elements with any other name are ignored. DOM getAttribute returns an empty string
            // for a missing attribute, so a page without an id gets "" as its id.
            if ("page".equals(name))
                mPages.add(new CustomPageDescriptor(child.getAttribute("id"), child.getAttribute("resource")));
            else if ("page-customizer".equals(name))
                mPageCustomizerClasses.add(child.getAttribute("class").trim());
            else if ("context-customizer".equals(name))
                mContextCustomizerClasses.add(child.getAttribute("class").trim());
        }
    }

    public List<CustomPageDescriptor> getCustomPageDescriptors() {
        // With no pages listed, a new one-element list with the built-in page is built on each
        // call. Otherwise the hook's own list is returned, not a copy.
        if (mPages.isEmpty())
            return Collections.singletonList(new CustomPageDescriptor("oracle.xquery.mapper.jdev.ui.palette.XQueryBuiltInFunctions",
                                                                      DEFAULT_PAGE_RESOURCE));
        return mPages;
    }

    public synchronized List<IXQueryPalettePageCustomizer> getPageCustomizers() {
        if (mPageCustomizers == null) {
            mPageCustomizers = new ArrayList<IXQueryPalettePageCustomizer>();
            for (String className : mPageCustomizerClasses)
                mPageCustomizers.add((IXQueryPalettePageCustomizer)newInstance(className));
            // The default is added only when no page-customizer class was listed at all.
            if (mPageCustomizers.isEmpty())
                mPageCustomizers.add(new XQueryPalettePageCustomizer());
        }
        return mPageCustomizers;
    }

    public synchronized List<IXQueryContextCustomizer> getContextCustomizers() {
        if (mContextCustomizers == null) {
            mContextCustomizers = new ArrayList<IXQueryContextCustomizer>();
            for (String className : mContextCustomizerClasses)
                mContextCustomizers.add((IXQueryContextCustomizer)newInstance(className));
        }
        return mContextCustomizers;
    }

    /**
     * Loads and initializes the class with this class's loader and calls its no-argument
     * constructor. Any failure, such as an unknown class, no usable constructor or a constructor
     * that throws, comes out of the getter as an IllegalStateException naming the class.
     */
    private static Object newInstance(String className) {
        try {
            return Class.forName(className, true, XQueryPalettePageHook.class.getClassLoader()).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + className, e);
        }
    }
}
