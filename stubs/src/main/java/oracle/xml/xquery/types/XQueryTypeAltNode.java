/* Stand-in for the XQuery engine's oracle.xml.xquery.types.XQueryTypeAltNode, written from this project's calls. */
package oracle.xml.xquery.types;

public class XQueryTypeAltNode extends XQueryTypeNonLeafNode {
}
