/* Stand-in for the XQuery engine's function signature (oracle.xml.xquery.operators), written from this project's calls. */
package oracle.xml.xquery.operators;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;

/** Parameter names and types and the result type of a function. */
public class Signature {
    private final List<QNameToken> m_inputNames;
    private final List<XQueryType> m_inputTypes;
    private final XQueryType m_outputType;

    /** Parameters of the given types (named arg0, arg1, ...), returning out. */
    public Signature(List<XQueryType> in, XQueryType out) {
        this(null, in, out);
    }

    /** Parameters of the given names and types, returning out. */
    public Signature(List<QNameToken> names, List<XQueryType> in, XQueryType out) {
        m_inputTypes = in;
        m_outputType = out;
        if (names == null) {
            names = new ArrayList<QNameToken>();
            for (int i = 0; i < in.size(); i++) {
                names.add(new QNameToken("arg" + i, "", ""));
            }
        }
        m_inputNames = names;
    }

    /** List of XQueryType. */
    public List<XQueryType> getInputTypes() {
        return m_inputTypes;
    }

    /** List of QNameToken. */
    public List<QNameToken> getInputNames() {
        return m_inputNames;
    }

    public XQueryType getOutputType() {
        return m_outputType;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < m_inputTypes.size(); i++) {
            sb.append(i > 0 ? ", $" : "$").append(m_inputNames.get(i)).append(" as ").append(m_inputTypes.get(i));
        }
        return sb.append(") as ").append(m_outputType).toString();
    }
}
