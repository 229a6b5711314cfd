/* Stand-in for the XQuery engine's oracle.xml.xquery.types.XQueryTypeSeqNode, written from this project's calls. */
package oracle.xml.xquery.types;

public class XQueryTypeSeqNode extends XQueryTypeNonLeafNode {
}
