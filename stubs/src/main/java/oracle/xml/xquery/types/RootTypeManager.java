/* Stand-in for the XQuery engine's built-in type table (oracle.xml.xquery.types), written from this project's calls. */
package oracle.xml.xquery.types;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import oracle.xml.xquery.tokens.QNameToken;

/** The built-in XML Schema types, found by name (xs namespace). */
public class RootTypeManager {
    public static final RootTypeManager INSTANCE = new RootTypeManager();

    private final Map<QNameToken, XQueryTypeNode> m_types = new HashMap<QNameToken, XQueryTypeNode>();

    private RootTypeManager() {
        for (Field f : XQueryType.class.getFields()) {
            try {
                if (Modifier.isStatic(f.getModifiers()) && XQueryTypeNode.class.isAssignableFrom(f.getType())) {
                    XQueryTypeNode t = (XQueryTypeNode) f.get(null);
                    if ((t instanceof XQueryTypeSimpleNode || t instanceof XQueryTypeComplexNode) && t.name() != null) {
                        m_types.put(t.name(), t);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The built-in type of that name, or null. */
    public XQueryType findType(QNameToken name) {
        return name == null ? null : m_types.get(name);
    }
}
