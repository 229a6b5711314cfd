/* Stand-in for the XQuery engine's oracle.xml.xquery.types.XQueryTypeElementOrAttributeNode, written from this project's calls. */
package oracle.xml.xquery.types;

public class XQueryTypeElementOrAttributeNode extends XQueryTypeNonLeafNode {
}
