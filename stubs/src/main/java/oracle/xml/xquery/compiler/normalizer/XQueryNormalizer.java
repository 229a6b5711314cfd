/* Stand-in for the XQuery engine's normalizer (oracle.xml.xquery.compiler.normalizer), written from this project's calls. */
package oracle.xml.xquery.compiler.normalizer;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.exceptions.XQueryException;

/** Normalization of compiled expressions to the core grammar: plain, the tree is kept as compiled. */
public class XQueryNormalizer {
    public XQueryNormalizer() {
    }

    /** True when the expression could be normalized. */
    public boolean normalizeExpression(Expression expr) throws XQueryException {
        return expr != null;
    }
}
