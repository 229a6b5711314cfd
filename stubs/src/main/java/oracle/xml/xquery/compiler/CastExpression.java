/* Stand-in for the XQuery engine's cast expression (oracle.xml.xquery.compiler), written from this project's calls. */
package oracle.xml.xquery.compiler;

import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/** "arg cast as T" (kind 12); its type is the target type. */
public class CastExpression extends Expression {
    /** A cast of arg to the target type. */
    public CastExpression(Context ctx, Expression arg, XQueryType target) {
        super(ctx, KIND_CAST, target);
        addChild(arg);
    }
}
