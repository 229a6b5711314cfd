/* Stand-in for the older XQuery engine dialect's type checker (weblogic.xml.query.compiler), a thin adapter over the oracle.xml.xquery stand-in, written from this project's calls. */
package weblogic.xml.query.compiler;

import weblogic.xml.query.operators.UserDefinedFunction;

/** Static type checking: plain, everything passes (types come from declarations only). */
public class TypeChecker {
    public static TypeChecker createInstance(boolean strict, boolean warnings) {
        return new TypeChecker();
    }

    public boolean typeCheck(Expression expr) {
        return true;
    }

    public boolean typeCheck(UserDefinedFunction function) {
        return true;
    }
}
