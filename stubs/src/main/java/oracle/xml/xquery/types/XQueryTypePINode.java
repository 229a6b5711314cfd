/* Stand-in for the XQuery engine's processing-instruction type node (oracle.xml.xquery.types), written from this project's calls. */
package oracle.xml.xquery.types;

import oracle.xml.xquery.compiler.NameTest;

/** processing-instruction(target?). */
public class XQueryTypePINode extends XQueryTypeNode {
    private final String m_target;

    /** A processing instruction of the given target, or of any target when null. */
    public XQueryTypePINode(String target) {
        m_target = target;
    }

    public int kind() {
        return KIND_PI;
    }

    public NameTest nameTest() {
        return new NameTest(m_target == null ? NameTest.WILDCARD : NameTest.QNAME, null, m_target, null);
    }

    public String toString() {
        return "processing-instruction";
    }
}
