/*
 * Flags each name token of type 76 whose local part equals the local part of
 * AbstractFunctionCall.STUB_ERROR_FUNC_QNAME, adding one LEVEL_POSSIBLE_STUB_WARNING problem per
 * occurrence together with the token that caused it.
 */
package oracle.xquery.mapper.core.compiler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractFunctionCall;

public class BaseTokenAnalyzer implements ITokensAnalyzer {

    private static String STUB_WARNING =
        I18NXQueryUtils.getFormattedResource("function.call.is.used.as.a.placeholder");

    private List<CompilerException> m_exceptions = new ArrayList<CompilerException>();

    public BaseTokenAnalyzer() {
    }

    public void analyzeToken(XQueryToken tok) {
        int kind = tok.getType();
        // name token, possibly a call of the stub function
        if (kind == 76) {
            String text = tok.getText();
            int colonIndex = text.indexOf(":");
            String fnName = text;
            // A colon at index 0 is not stripped, so only text with a non-empty prefix is cut down
            // to its local part.
            if (colonIndex > 0) {
                text = text.substring(colonIndex + 1);
            }

            if (text.equals(AbstractFunctionCall.STUB_ERROR_FUNC_QNAME.getLocalPart())) {
                int line = tok.getLine();
                int column = tok.getCharPositionInLine() + 1;

                XQuerySourceLocation loc = new XQuerySourceLocation();
                loc.setLineColumn(line, column, line, column + fnName.length());

                CompilerException possibleWarning =
                    new CompilerException(loc, STUB_WARNING, CompilerException.LEVEL_POSSIBLE_STUB_WARNING);
                possibleWarning.setToken(tok);
                m_exceptions.add(possibleWarning);
            }
        }
    }

    public List<CompilerException> getProblems() {
        // Problems build up for the analyzer's whole lifetime; the returned view shows later
        // additions and cannot be modified.
        return Collections.unmodifiableList(m_exceptions);
    }
}
