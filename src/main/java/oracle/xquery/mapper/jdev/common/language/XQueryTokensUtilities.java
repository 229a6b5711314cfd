package oracle.xquery.mapper.jdev.common.language;

import java.util.HashSet;
import java.util.Set;

import oracle.xquery.mapper.core.compiler.TokenArchive;
import oracle.xquery.mapper.jdev.ui.source.plugins.insight.XQueryKeywords;

/**
 * Classifies the tokens of the XQuery parser for highlighting.
 */
public final class XQueryTokensUtilities {
    /** Lexer classes, as the block renderer maps them to styles. */
    private static final int COMMENT = 1, IDENTIFIER = 2, LITERAL = 3, MARKUP = 4, PLAIN = 5,
        QNAME_IDENTIFIER = 6, QNAME_MARKUP = 7, QNAME_FUNCTION_CALL = 8, ANNOTATION = 9, KEYWORD = 10;

    /** Token types of the parser. */
    private static final int TYPE_COMMENT = 66, TYPE_FUNCTION_NAME = 76, TYPE_QNAME = 145,
        TYPE_TAG_CLOSE = 205, TYPE_TAG_OPEN = 206, TYPE_END_TAG_OPEN = 207, TYPE_EMPTY_TAG_CLOSE = 214;
    private static final Set<Integer> LITERALS = new HashSet<Integer>();
    static {
        LITERALS.add(39);
        LITERALS.add(54);
        LITERALS.add(93);
        LITERALS.add(173);
    }
    private static final Set<Integer> KEYWORDS = new HashSet<Integer>(XQueryKeywords.keywords().values());

    private XQueryTokensUtilities() {
    }

    /**
     * @param current the token to classify
     * @param previous the token before it (the token itself for the first one)
     * @return 1 comment, 2 identifier, 3 literal, 4 markup, 5 plain, 6 QName identifier, 7 QName
     *         markup (a tag name), 8 function call name, 9 annotation, 10 keyword
     */
    public static int getTokenInfo(TokenArchive.Token current, TokenArchive.Token previous) {
        int type = current.getType();
        if (type == TYPE_COMMENT)
            return COMMENT;
        if (type == -TYPE_COMMENT)
            return ANNOTATION;
        if (LITERALS.contains(type))
            return LITERAL;
        if (type == TYPE_TAG_OPEN || type == TYPE_TAG_CLOSE || type == TYPE_END_TAG_OPEN || type == TYPE_EMPTY_TAG_CLOSE)
            return MARKUP;
        if (type == TYPE_FUNCTION_NAME)
            return QNAME_FUNCTION_CALL;
        if (type == TYPE_QNAME) {
            if (previous != null && previous != current &&
                (previous.getType() == TYPE_TAG_OPEN || previous.getType() == TYPE_END_TAG_OPEN))
                return QNAME_MARKUP;
            return current.getText() != null && current.getText().indexOf(':') > 0 ? QNAME_IDENTIFIER : IDENTIFIER;
        }
        if (KEYWORDS.contains(type))
            return KEYWORD;
        return PLAIN;
    }
}
