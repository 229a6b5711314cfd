package oracle.xquery.mapper.jdev.common;

import java.util.ArrayList;
import java.util.List;

import javax.ide.extension.ExtensionHook;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base of the hooks that read class names of customizers from the extension manifests. The hook
 * element lists them as children: {@code <customizer class="a.b.C"/>}. Each is created once, on
 * first use, with its public no-argument constructor.
 */
abstract class CustomizerHook<T> extends ExtensionHook {
    /** Namespace of the XQuery hook elements in the manifest. */
    public static final String XQUERY_HOOK_NS = "urn:xquery-mapper:hooks";

    private final List<String> mClassNames = new ArrayList<String>();
    private List<T> mCustomizers;

    @Override
    public void processElement(Element element) {
        mClassNames.addAll(getClassNames(element, "customizer"));
    }

    /**
     * The customizers the manifests list, or the default ones when they list none.
     */
    protected synchronized List<T> getCustomizers() {
        if (mCustomizers == null) {
            mCustomizers = new ArrayList<T>();
            for (String className : mClassNames) {
                mCustomizers.add((T)newInstance(className));
            }
            if (mCustomizers.isEmpty())
                mCustomizers.addAll(getDefaultCustomizers());
        }
        return mCustomizers;
    }

    protected abstract List<T> getDefaultCustomizers();

    /**
     * The "class" attributes of the child elements of element named childName.
     */
    static List<String> getClassNames(Element element, String childName) {
        List<String> names = new ArrayList<String>();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element && childName.equals(child.getLocalName() != null ? child.getLocalName() : child.getNodeName()))
                names.add(((Element)child).getAttribute("class").trim());
        }
        return names;
    }

    static Object newInstance(String className) {
        try {
            return Class.forName(className, true, CustomizerHook.class.getClassLoader()).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + className, e);
        }
    }
}
