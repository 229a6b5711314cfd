/* Stand-in for the XQuery engine's module builder (oracle.xml.xquery.operators), written from this project's calls. */
package oracle.xml.xquery.operators;

import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.compiler.parser.DeclarationDependencyChecker;

/**
 * Normalizes and checks the global variables and functions of a prolog: plain, the compile step
 * already reported what it found; a function that has errors fails the function checks.
 */
public class ModuleBuilder {
    /** A builder for the federation mode (unused) that type checks with checker. */
    public ModuleBuilder(int federationMode, TypeChecker checker) {
    }

    public boolean normalizeGlobalVariables(UserProlog prolog) {
        return true;
    }

    public boolean normalizeFunctions(UserProlog prolog) {
        return true;
    }

    public boolean semanticCheckGlobalVariables(UserProlog prolog, DeclarationDependencyChecker checker) {
        return true;
    }

    public boolean semanticCheckFunctions(UserProlog prolog, DeclarationDependencyChecker checker) {
        for (UserDefinedFunction f : prolog.getFunctions()) {
            if (f.hasErrors()) {
                return false;
            }
        }
        return true;
    }

    public boolean typeCheckGlobalVariables(UserProlog prolog) {
        return true;
    }

    public boolean typeCheckFunctions(UserProlog prolog) {
        return true;
    }
}
