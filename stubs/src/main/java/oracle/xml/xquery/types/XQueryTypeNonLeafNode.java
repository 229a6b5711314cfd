/* Stand-in for the XQuery engine's oracle.xml.xquery.types.XQueryTypeNonLeafNode, written from this project's calls. */
package oracle.xml.xquery.types;

public class XQueryTypeNonLeafNode extends XQueryTypeNode {
}
