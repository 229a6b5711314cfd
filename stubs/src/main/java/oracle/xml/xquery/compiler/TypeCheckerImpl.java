/* Stand-in for the XQuery engine's oracle.xml.xquery.compiler.TypeCheckerImpl, written from this project's calls. */
package oracle.xml.xquery.compiler;

public class TypeCheckerImpl implements TypeChecker {
}
