/* Stand-in for the XQuery engine's oracle.xml.xquery.types.XQueryTypePINode, written from this project's calls. */
package oracle.xml.xquery.types;

public class XQueryTypePINode extends XQueryTypeNode {
}
