/* Stand-in for the XQuery engine's element type node (oracle.xml.xquery.types), written from this project's calls. */
package oracle.xml.xquery.types;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.tokens.QNameToken;

/** element(name, type). */
public class XQueryTypeElementNode extends XQueryTypeElementOrAttributeNode {
    /** An element of name test and type; declName is the global declaration's name, else null. */
    public XQueryTypeElementNode(NameTest nameTest, XQueryTypeNode type, QNameToken declName) {
        super(nameTest, type, declName);
    }

    /** An element of name test and a type resolved on first use. */
    public XQueryTypeElementNode(NameTest nameTest, TypeRef type, QNameToken declName) {
        super(nameTest, type, declName);
    }

    public int kind() {
        return KIND_ELEMENT;
    }
}
