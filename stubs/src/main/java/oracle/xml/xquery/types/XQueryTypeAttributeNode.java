/* Stand-in for the XQuery engine's oracle.xml.xquery.types.XQueryTypeAttributeNode, written from this project's calls. */
package oracle.xml.xquery.types;

public class XQueryTypeAttributeNode extends XQueryTypeElementOrAttributeNode {
}
