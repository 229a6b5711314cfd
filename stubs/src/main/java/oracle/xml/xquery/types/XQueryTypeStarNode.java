/* Stand-in for the XQuery engine's oracle.xml.xquery.types.XQueryTypeStarNode, written from this project's calls. */
package oracle.xml.xquery.types;

public class XQueryTypeStarNode extends XQueryTypeNonLeafNode {
}
