/* Stand-in for the XQuery engine's attribute type node (oracle.xml.xquery.types), written from this project's calls. */
package oracle.xml.xquery.types;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.tokens.QNameToken;

/** attribute(name, type). */
public class XQueryTypeAttributeNode extends XQueryTypeElementOrAttributeNode {
    /** An attribute of name test and simple type; declName is the global declaration's name, else null. */
    public XQueryTypeAttributeNode(NameTest nameTest, XQueryTypeNode type, QNameToken declName) {
        super(nameTest, type, declName);
    }

    /** An attribute of name test and a type resolved on first use. */
    public XQueryTypeAttributeNode(NameTest nameTest, TypeRef type, QNameToken declName) {
        super(nameTest, type, declName);
    }

    public int kind() {
        return KIND_ATTRIBUTE;
    }

    public XQueryTypeNode effectiveTypeNode() {
        XQueryTypeNode t = super.effectiveTypeNode();
        return t == ANYTYPE ? ANYSIMPLETYPE : t;
    }
}
