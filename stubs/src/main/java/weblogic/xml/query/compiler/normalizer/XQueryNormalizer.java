/* Stand-in for the older XQuery engine dialect's normalizer (weblogic.xml.query.compiler.normalizer), a thin adapter over the oracle.xml.xquery stand-in, written from this project's calls. */
package weblogic.xml.query.compiler.normalizer;

import java.util.List;

import weblogic.xml.query.compiler.Expression;
import weblogic.xml.query.compiler.ForLetVariable;
import weblogic.xml.query.operators.UserDefinedFunction;

/** Normalization to the core grammar: plain, the compiled tree is kept. */
public class XQueryNormalizer {
    public boolean normalizeExpression(Expression expr) {
        return true;
    }

    public boolean normalizeGlobalVariables(List<ForLetVariable> variables) {
        return true;
    }

    public boolean normalizeUserDefinedFunction(UserDefinedFunction function) {
        return true;
    }
}
