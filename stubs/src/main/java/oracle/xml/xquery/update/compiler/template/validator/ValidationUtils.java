/* Stand-in for the XQuery engine's update-template validation (oracle.xml.xquery.update.compiler.template.validator), written from this project's calls. */
package oracle.xml.xquery.update.compiler.template.validator;

import oracle.xml.xquery.compiler.Expression;

/** Semantic checks of update expressions: plain, a compiled expression passes. */
public class ValidationUtils {
    public static boolean semanticCheck(Expression expr) {
        return expr != null;
    }
}
