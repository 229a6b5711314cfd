/*
 * Records every token the lexer reports, wrapping each in a Token that holds its start offset,
 * original-text length, and begin and end line numbers. Besides the full list, it keeps function
 * declaration tokens of type 303 and builds an XQueryAnnotation for each annotation comment. After
 * archiving a token, it passes the raw token first to an optional lexer listener and then to each
 * registered ITokensAnalyzer in registration order. Line numbers are right only when tokens arrive
 * in source order, because a running counter is advanced by the newlines in each token's text.
 */
package oracle.xquery.mapper.core.compiler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xml.xquery.compiler.parser.XQueryTokenListener;
import oracle.xml.xquery.compiler.parser.XQueryTokenTypes;
import oracle.xquery.mapper.core.common.util.Debug;

/**
 * Extended token information
 */
public class TokenArchive implements XQueryTokenListener {

    public TokenArchive() {
    }

    /**
     * A comment token whose text is an annotation is stored with type -66, so callers can tell it
     * apart by type alone. The span uses the original text's length, so a token at offset 10 with
     * a five-character original text ends at 15.
     */
    public static class Token implements ICompiledToken {

        Token(int kind, int offset, String text, int realLen, String originalText) {
            // 66: comment token; annotation comments get the negated type
            if (kind == 66) {
                if (XQueryAnnotation.isCommentAnnotation(text)) {
                    m_type = -66;
                } else {
                    m_type = 66;
                }
            } else {
                m_type = kind;
            }
            m_offset = offset;
            m_text = text;
            m_realLen = realLen;
            m_originalText = originalText;
        }

        public int getType() {
            return m_type;
        }

        public int getSize() {
            return m_realLen;
        }

        public int getStart() {
            return m_offset;
        }

        public int getEnd() {
            return m_offset + getSize();
        }

        public String getText() {
            return m_text;
        }

        public String getOriginalText() {
            return m_originalText;
        }

        public String getContents() {
            return getText();
        }

        public int getBeginLineNo() {
            return m_beginLineNo;
        }

        public int getEndLineNo() {
            return m_endLineNo;
        }

        private void setBeginLineNo(int lineNo) {
            m_beginLineNo = lineNo;
        }

        private void setEndLineNo(int lineNo) {
            m_endLineNo = lineNo;
        }

        public String toString() {
            String typeName = Debug.findIntegerConstantName(XQueryTokenTypes.class, getType());
            StringBuilder sb = new StringBuilder();
            sb.append("Token=\"").append(getText()).append("\" ").append("Type=")
              .append(typeName == null ? "???" : typeName).append("(").append(getType()).append(") ")
              .append("Line=").append(getBeginLineNo()).append("-").append(getEndLineNo())
              .append(" ").append("Position=").append(getStart()).append("-").append(getEnd());
            return sb.toString();
        }

        int m_type;
        int m_offset;
        String m_text;
        String m_originalText;
        int m_beginLineNo;
        int m_endLineNo;
        int m_realLen;
    }

    public void giveToken(XQueryToken xqToken) {
        int kind = xqToken.getType();
        String text = xqToken.getText();
        String originalText = xqToken.getOriginalText();
        // The size comes from the original text rather than from getText.
        int realTextLen = originalText.length();
        Token token = new Token(kind, xqToken.getStartIndex(), text, realTextLen, originalText);
        m_tokens.add(token);

        // 303: function declaration token
        if (kind == 303) {
            m_fnDecls.add(token);
        } else if (token.getType() == -66) {
            m_annotations.add(new XQueryAnnotation(token, xqToken));
        }

        token.setBeginLineNo(m_currLine);
        if (text != null) {

            for (int idx = text.indexOf('\n'); idx >= 0; idx = text.indexOf('\n', idx + 1)) {
                m_currLine++;
            }
        }
        token.setEndLineNo(m_currLine);

        // The lexer listener sees each token before any analyzer does.
        if (m_listener != null) {
            m_listener.giveToken(xqToken);
        }
        for (ITokensAnalyzer analyzer : m_tokenAnalyzers) {
            analyzer.analyzeToken(xqToken);
        }

    }

    public List<XQueryAnnotation> getAnnotations() {
        return Collections.unmodifiableList(m_annotations);
    }

    public boolean isAnnotationsOn() {
        // Only the first collected annotation decides, so a leading annotation that is not a
        // version one leaves this false even when later ones are.
        return m_annotations.size() > 0 && m_annotations.get(0).getKind() == XQueryAnnotation.AnnKind.VERSION;
    }

    public List<Token> getAllTokens() {
        return Collections.unmodifiableList(m_tokens);
    }

    public List<Token> getFunctionDecls() {
        return Collections.unmodifiableList(m_fnDecls);
    }

    public void setLexerListener(XQueryTokenListener listener) {
        m_listener = listener;
    }

    /**
     * An analyzer added partway through lexing sees only the tokens that arrive after it is
     * registered.
     */
    public void addTokenAnalyzer(ITokensAnalyzer analyzer) {
        synchronized (m_tokenAnalyzers) {
            m_tokenAnalyzers.add(analyzer);
        }
    }

    public void removeTokenAnalyzer(ITokensAnalyzer analyzer) {
        synchronized (m_tokenAnalyzers) {
            m_tokenAnalyzers.remove(analyzer);
        }
    }

    /**
     * Unmodifiable view of the live analyzer list.
     */
    public List<ITokensAnalyzer> getCurrentAnalyzers() {
        return Collections.unmodifiableList(m_tokenAnalyzers);
    }

    /**
     * Linear scan with an inclusive stop index; it returns the first annotation whose token covers
     * the offset, or null.
     */
    public XQueryAnnotation getAnnotationByOffset(int offset) {
        for (XQueryAnnotation annotation : m_annotations) {
            XQueryToken token = annotation.getXqToken();
            int start = token.getStartIndex();
            int stop = token.getStopIndex();
            if (offset >= start && offset <= stop) {
                return annotation;
            }
        }
        return null;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (Token token : m_tokens) {
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append("\n");
            }
            String item = token.toString();
            sb.append(item);
        }
        return sb.toString();
    }

    private final List<ITokensAnalyzer> m_tokenAnalyzers = new ArrayList<ITokensAnalyzer>();

    // All tokens
    private List<Token> m_tokens = new ArrayList<Token>();
    private List<Token> m_fnDecls = new ArrayList<Token>();
    private XQueryTokenListener m_listener = null;
    private boolean test = false;

    private ArrayList<XQueryAnnotation> m_annotations = new ArrayList<XQueryAnnotation>();
    private int m_length;
    /**
     * The counter is never reset, so reusing an archive for a second source continues the
     * numbering from where the first source ended.
     */
    private int m_currLine = 1;
}
