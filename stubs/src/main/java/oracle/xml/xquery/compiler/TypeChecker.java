/* Stand-in for the XQuery engine's type checker (oracle.xml.xquery.compiler), written from this project's calls. */
package oracle.xml.xquery.compiler;

import oracle.xml.xquery.exceptions.XQueryException;

/** Static type checking of compiled expressions. */
public abstract class TypeChecker {
    /** A checker; the flags choose strict checking and reporting through warnings. */
    public static TypeChecker createInstance(boolean strict, boolean warnings) {
        return new TypeCheckerImpl();
    }

    public abstract boolean typeCheck(Expression expr) throws XQueryException;
}
