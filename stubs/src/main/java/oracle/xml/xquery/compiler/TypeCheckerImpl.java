/* Stand-in for the XQuery engine's type checker (oracle.xml.xquery.compiler), written from this project's calls. */
package oracle.xml.xquery.compiler;

/** The type checker: plain, every compiled expression passes (types come from declarations only). */
public class TypeCheckerImpl extends TypeChecker {
    public static TypeChecker createInstance(boolean strict, boolean warnings) {
        return new TypeCheckerImpl();
    }

    public boolean typeCheck(Expression expr) {
        return expr != null;
    }
}
