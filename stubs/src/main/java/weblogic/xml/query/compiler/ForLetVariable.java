/* Stand-in for the XQuery engine's weblogic.xml.query.compiler.ForLetVariable, written from this project's calls. */
package weblogic.xml.query.compiler;

public class ForLetVariable {
}
