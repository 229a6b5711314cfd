/* Stand-in for the XQuery engine's oracle.xml.xquery.compiler.Expression, written from this project's calls. */
package oracle.xml.xquery.compiler;

public class Expression extends TreeNode {
}
