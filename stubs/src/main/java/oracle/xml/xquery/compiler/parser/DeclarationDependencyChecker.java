/* Stand-in for the XQuery engine's declaration dependency checker (oracle.xml.xquery.compiler.parser), written from this project's calls. */
package oracle.xml.xquery.compiler.parser;

/** Checks the dependencies between global declarations; this stand-in checks nothing. */
public class DeclarationDependencyChecker {

    private DeclarationDependencyChecker() {
    }

    public static DeclarationDependencyChecker createGlobalVariableDependencyChecker() {
        return new DeclarationDependencyChecker();
    }
}
