/* Stand-in for the XQuery engine's weblogic.xml.query.compiler.TypeChecker, written from this project's calls. */
package weblogic.xml.query.compiler;

public interface TypeChecker {
}
