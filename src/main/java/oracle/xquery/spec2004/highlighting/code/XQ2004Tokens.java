package oracle.xquery.spec2004.highlighting.code;

import oracle.xquery.mapper.jdev.ui.source.plugins.insight.XQueryKeywords;

import weblogic.xml.query.compiler.parser.XQueryToken;

/**
 * Classifies the tokens of the 2004-draft parser for highlighting, by their source text.
 */
public final class XQ2004Tokens {
    /** Lexer classes, as the block renderer maps them to styles. */
    private static final int COMMENT = 1, IDENTIFIER = 2, LITERAL = 3, MARKUP = 4, PLAIN = 5,
        QNAME_IDENTIFIER = 6, QNAME_MARKUP = 7, KEYWORD = 10;

    private XQ2004Tokens() {
    }

    /**
     * @param token the token to classify
     * @param previous the token before it, or null
     * @return 1 comment, 2 identifier, 3 literal, 4 markup, 5 plain, 6 QName identifier, 7 QName
     *         markup (a tag name), 10 keyword
     */
    public static int getTokenInfo(XQueryToken token, XQueryToken previous) {
        String text = token.getOriginalText();
        String prev = previous == null ? "" : previous.getOriginalText();
        if (text == null || text.length() == 0)
            return PLAIN;
        char first = text.charAt(0);
        if (text.startsWith("(:"))
            return COMMENT;
        if (first == '"' || first == '\'' || Character.isDigit(first)
            || (first == '.' && text.length() > 1 && Character.isDigit(text.charAt(1))))
            return LITERAL;
        if (text.equals("<") || text.equals(">") || text.equals("</") || text.equals("/>"))
            return MARKUP;
        if (Character.isLetter(first) || first == '_') {
            if ("<".equals(prev) || "</".equals(prev))
                return QNAME_MARKUP;
            if (!"$".equals(prev) && XQueryKeywords.keywords().containsKey(text))
                return KEYWORD;
            return text.indexOf(':') > 0 ? QNAME_IDENTIFIER : IDENTIFIER;
        }
        return PLAIN;
    }
}
