/* Stand-in for the XQuery engine's oracle.xml.xquery.compiler.TypeChecker, written from this project's calls. */
package oracle.xml.xquery.compiler;

public interface TypeChecker {
}
