/* Stand-in for the older XQuery engine dialect's scripting normalizer (weblogic.xml.query.update.compiler), a thin adapter over the oracle.xml.xquery stand-in, written from this project's calls. */
package weblogic.xml.query.update.compiler;

import weblogic.xml.query.compiler.normalizer.XQueryNormalizer;
import weblogic.xml.query.operators.Routine;

/** Normalization of scripting (XQSE) routines: plain, the compiled routine is kept. */
public class XQSENormalizer {
    public XQSENormalizer(XQueryNormalizer normalizer) {
    }

    public boolean normalizeXQSERoutine(Routine routine) {
        return true;
    }
}
