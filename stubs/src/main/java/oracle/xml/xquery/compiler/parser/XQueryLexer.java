/* Stand-in for the XQuery engine's lexer (oracle.xml.xquery.compiler.parser), written from this project's calls. */
package oracle.xml.xquery.compiler.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.Token;

/**
 * Splits XQuery source into tokens, hidden ones included: whitespace (157) and comments (66) on
 * the hidden channel. Direct element constructors are lexed in their own modes (start tag,
 * content, attribute value, end tag); an enclosed expression inside them returns to expression
 * mode. Works on any CharStream, so a part of a query (e.g. an annotation comment) can be
 * lexed on its own.
 */
class XQueryLexer implements XQueryTokenTypes {
    private static final int EXPR_MODE = 0, START_TAG_MODE = 1, CONTENT_MODE = 2, QUOT_MODE = 3, APOS_MODE = 4,
        END_TAG_MODE = 5;

    static final Map<String, Integer> KEYWORDS = new HashMap<String, Integer>();

    static {
        String[] words = {
            "ancestor", "4", "ancestor-or-self", "5", "and", "6", "as", "7", "ascending", "8", "at", "9",
            "attribute", "13", "base-uri", "18", "by", "19", "case", "23", "cast", "24", "castable", "25", "catch",
            "26", "child", "28", "collation", "29", "comment", "31", "construction", "32", "copy-namespaces", "33",
            "declare", "40", "default", "42", "descendant", "45", "descendant-or-self", "46", "descending", "47",
            "div", "48", "do", "49", "document", "50", "document-node", "51", "element", "58", "else", "59",
            "empty", "60", "empty-sequence", "60", "encoding", "61", "eq", "62", "every", "63", "except", "64",
            "external", "65", "following", "72", "following-sibling", "73", "for", "74", "function", "75",
            "group", "77", "ge", "78", "greatest", "79", "gt", "80", "idiv", "84", "if", "85", "import", "86",
            "in", "87", "inherit", "88", "instance", "89", "intersect", "94", "into", "95", "is", "96",
            "item", "97", "iterate", "98", "lax", "100", "le", "101", "least", "102", "let", "104", "lt", "105",
            "mod", "114", "module", "115", "namespace", "118", "ne", "120", "node", "121", "no-inherit", "122",
            "no-preserve", "123", "of", "125", "option", "129", "or", "130", "order", "131", "ordered", "132",
            "ordering", "133", "over", "134", "parent", "135", "preceding", "138", "preceding-sibling", "139",
            "preserve", "140", "procedure", "144", "processing-instruction", "143", "return", "148",
            "satisfies", "160", "schema", "161", "schema-attribute", "162", "schema-element", "163", "self", "164",
            "set", "166", "some", "168", "stable", "169", "strict", "171", "strip", "172", "text", "178",
            "then", "179", "to", "180", "treat", "181", "try", "182", "type", "183", "typeswitch", "184",
            "union", "185", "unordered", "186", "validate", "192", "value", "193", "variable", "194",
            "version", "195", "where", "196", "while", "197", "xquery", "202", "boundary-space", "20"
        };
        for (int i = 0; i < words.length; i += 2) {
            KEYWORDS.put(words[i], Integer.valueOf(words[i + 1]));
        }
    }

    private final CharStream mInput;
    private final String mText;
    private final List<XQueryToken> mTokens = new ArrayList<XQueryToken>();
    private final List<Integer> mModes = new ArrayList<Integer>();
    private final List<String> mErrors = new ArrayList<String>();
    private final List<XQueryToken> mErrorTokens = new ArrayList<XQueryToken>();
    private int mPos;
    private int mLine = 1;
    private int mLineStart;

    XQueryLexer(CharStream input) {
        mInput = input;
        mText = input.substring(0, input.size() - 1);
    }

    XQueryLexer(String text) {
        this(new ANTLRStringStream(text));
    }

    List<String> getErrors() {
        return mErrors;
    }

    List<XQueryToken> getErrorTokens() {
        return mErrorTokens;
    }

    /** Lexes the whole input. */
    List<XQueryToken> tokenize() {
        mModes.add(EXPR_MODE);
        while (mPos < mText.length()) {
            int before = mPos;
            switch (mode()) {
                case START_TAG_MODE:
                    lexStartTag();
                    break;
                case END_TAG_MODE:
                    lexEndTag();
                    break;
                case CONTENT_MODE:
                    lexContent();
                    break;
                case QUOT_MODE:
                case APOS_MODE:
                    lexAttributeValue(mode() == QUOT_MODE ? '"' : '\'');
                    break;
                default:
                    lexExpr();
            }
            if (mPos == before) {
                error("unexpected character '" + mText.charAt(mPos) + "'", emit(0, 1));
            }
        }
        return mTokens;
    }

    private int mode() {
        return mModes.get(mModes.size() - 1);
    }

    private void push(int mode) {
        mModes.add(mode);
    }

    private void pop() {
        if (mModes.size() > 1) {
            mModes.remove(mModes.size() - 1);
        }
    }

    private char ch(int offset) {
        int i = mPos + offset;
        return i < mText.length() ? mText.charAt(i) : '\0';
    }

    private boolean startsWith(String s) {
        return mText.startsWith(s, mPos);
    }

    private void error(String message, XQueryToken token) {
        mErrors.add(message);
        mErrorTokens.add(token);
    }

    private XQueryToken emit(int type, int length) {
        return emit(type, length, null);
    }

    /** Emits the next length chars as a token; text null means the source text. */
    private XQueryToken emit(int type, int length, String text) {
        int start = mPos;
        String original = mText.substring(start, start + length);
        XQueryToken token = new XQueryToken(mInput, type,
            type == WHITESPACE || type == XQUERY_COMMENT ? Token.HIDDEN_CHANNEL : Token.DEFAULT_CHANNEL,
            start, start + length - 1);
        token.setLine(mLine);
        token.setCharPositionInLine(start - mLineStart);
        token.setText(text == null ? original : text);
        token.setOriginalText(original);
        token.setTokenIndex(mTokens.size());
        mTokens.add(token);
        for (int i = 0; i < original.length(); i++) {
            if (original.charAt(i) == '\n') {
                mLine++;
                mLineStart = start + i + 1;
            }
        }
        mPos += length;
        return token;
    }

    static boolean isNameStart(char c) {
        return Character.isLetter(c) || c == '_';
    }

    static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '\u00B7';
    }

    private int ncNameLength(int from) {
        int i = from;
        if (i < mText.length() && isNameStart(mText.charAt(i))) {
            i++;
            while (i < mText.length() && isNameChar(mText.charAt(i))) {
                i++;
            }
        }
        return i - from;
    }

    /** Length of the QName at the current position (0 if there is none). */
    private int qNameLength() {
        int n = ncNameLength(mPos);
        if (n > 0 && ch(n) == ':' && isNameStart(ch(n + 1))) {
            n += 1 + ncNameLength(mPos + n + 1);
        }
        return n;
    }

    private boolean lexWhitespace() {
        int i = mPos;
        while (i < mText.length() && Character.isWhitespace(mText.charAt(i))) {
            i++;
        }
        if (i > mPos) {
            emit(WHITESPACE, i - mPos);
            return true;
        }
        return false;
    }

    private XQueryToken lastSignificant(int back) {
        for (int i = mTokens.size() - 1; i >= 0; i--) {
            XQueryToken t = mTokens.get(i);
            if (t.getChannel() == Token.DEFAULT_CHANNEL && back-- == 0) {
                return t;
            }
        }
        return null;
    }

    /** Whether the last token ends an operand, so that '<' compares rather than opens a tag. */
    private boolean afterOperand() {
        XQueryToken last = lastSignificant(0);
        if (last == null) {
            return false;
        }
        switch (last.getType()) {
            case QNAME: case STRING_LITERAL: case INTEGER_LITERAL: case DECIMAL_LITERAL: case DOUBLE_LITERAL:
            case RPAREN: case RBRACKET: case RBRACE: case DOT: case DOT_DOT: case STAR: case WILDCARD:
            case EMPTY_TAG_END: case TAG_END:
                return true;
            default:
                if (KEYWORDS.containsKey(last.getText())) {
                    XQueryToken before = lastSignificant(1);
                    int t = before == null ? 0 : before.getType();
                    return t == SLASH || t == SLASH_SLASH || t == AT_SIGN || t == COLON_COLON || t == DOLLAR;
                }
                return false;
        }
    }

    private void lexExpr() {
        if (lexWhitespace()) {
            return;
        }
        char c = ch(0);
        if (startsWith("(:")) {
            lexComment();
        } else if (startsWith("(#")) {
            emit(PRAGMA_BEGIN, 2);
            lexWhitespace();
            int n = qNameLength();
            if (n > 0) {
                emit(QNAME, n);
            }
            int end = mText.indexOf("#)", mPos);
            if (end < 0) {
                end = mText.length();
            }
            if (end > mPos) {
                emit(PRAGMA_CONTENTS, end - mPos);
            }
            if (end < mText.length()) {
                emit(PRAGMA_END, 2);
            } else {
                error("unterminated pragma", lastSignificant(0));
            }
        } else if (c == '"' || c == '\'') {
            lexString(c);
        } else if (Character.isDigit(c) || (c == '.' && Character.isDigit(ch(1)))) {
            lexNumber();
        } else if (c == '$') {
            emit(DOLLAR, 1);
            lexWhitespace();
            int n = qNameLength();
            if (n > 0) {
                emit(QNAME, n);
            }
        } else if (c == '*' && ch(1) == ':' && isNameStart(ch(2))) {
            emit(WILDCARD, 2 + ncNameLength(mPos + 2));
        } else if (isNameStart(c)) {
            int n = qNameLength();
            if (ch(n) == ':' && ch(n + 1) == '*' && n == ncNameLength(mPos)) {
                emit(WILDCARD, n + 2);
                return;
            }
            String word = mText.substring(mPos, mPos + n);
            Integer keyword = KEYWORDS.get(word);
            XQueryToken last = lastSignificant(0);
            boolean nameOnly = last != null && (last.getType() == AT_SIGN || last.getType() == DOLLAR);
            emit(keyword != null && !nameOnly ? keyword : QNAME, n);
        } else if (c == '<') {
            if (startsWith("<!--")) {
                lexUntil(XML_COMMENT, "-->");
            } else if (startsWith("<![CDATA[")) {
                lexUntil(CDATA, "]]>");
            } else if (startsWith("<?") && isNameStart(ch(2)) && !afterOperand()) {
                lexUntil(XML_PI, "?>");
            } else if (isNameStart(ch(1)) && !afterOperand()) {
                emit(TAG_START, 1);
                push(START_TAG_MODE);
            } else if (c == '<' && ch(1) == '=') {
                emit(LESS_EQUALS, 2);
            } else if (ch(1) == '<') {
                emit(LESS_LESS, 2);
            } else {
                emit(LESS, 1);
            }
        } else if (c == '{') {
            emit(LBRACE, 1);
            push(EXPR_MODE);
        } else if (c == '}') {
            emit(RBRACE, 1);
            pop();
        } else {
            lexPunctuation(c);
        }
    }

    private void lexPunctuation(char c) {
        switch (c) {
            case '(': emit(LPAREN, 1); break;
            case ')': emit(RPAREN, 1); break;
            case '[': emit(LBRACKET, 1); break;
            case ']': emit(RBRACKET, 1); break;
            case ',': emit(COMMA, 1); break;
            case ';': emit(SEMICOLON, 1); break;
            case '@': emit(AT_SIGN, 1); break;
            case '?': emit(QUESTION, 1); break;
            case '+': emit(PLUS, 1); break;
            case '-': emit(MINUS, 1); break;
            case '*': emit(STAR, 1); break;
            case '|': emit(VBAR, 1); break;
            case '=': emit(EQUALS, 1); break;
            case '.': emit(ch(1) == '.' ? DOT_DOT : DOT, ch(1) == '.' ? 2 : 1); break;
            case '/': emit(ch(1) == '/' ? SLASH_SLASH : SLASH, ch(1) == '/' ? 2 : 1); break;
            case ':':
                if (ch(1) == '=') {
                    emit(ASSIGN, 2);
                } else if (ch(1) == ':') {
                    emit(COLON_COLON, 2);
                }
                break;
            case '!':
                if (ch(1) == '=') {
                    emit(NOT_EQUALS, 2);
                }
                break;
            case '>':
                if (ch(1) == '=') {
                    emit(GREATER_EQUALS, 2);
                } else if (ch(1) == '>') {
                    emit(GREATER_GREATER, 2);
                } else {
                    emit(GREATER, 1);
                }
                break;
            default:
                break;
        }
    }

    private void lexComment() {
        int depth = 0;
        int i = mPos;
        while (i < mText.length()) {
            if (mText.startsWith("(:", i)) {
                depth++;
                i += 2;
            } else if (mText.startsWith(":)", i)) {
                depth--;
                i += 2;
                if (depth == 0) {
                    break;
                }
            } else {
                i++;
            }
        }
        XQueryToken t = emit(XQUERY_COMMENT, i - mPos);
        if (depth > 0) {
            error("unterminated comment", t);
        }
    }

    private void lexUntil(int type, String end) {
        int i = mText.indexOf(end, mPos + 2);
        XQueryToken t = emit(type, (i < 0 ? mText.length() : i + end.length()) - mPos);
        if (i < 0) {
            error("missing '" + end + "'", t);
        }
    }

    /** A string literal: its text is the value (quotes removed, doubled quotes and references resolved). */
    private void lexString(char quote) {
        StringBuilder value = new StringBuilder();
        int i = mPos + 1;
        while (i < mText.length()) {
            char c = mText.charAt(i);
            if (c == quote) {
                if (i + 1 < mText.length() && mText.charAt(i + 1) == quote) {
                    value.append(c);
                    i += 2;
                    continue;
                }
                emit(STRING_LITERAL, i + 1 - mPos, value.toString());
                return;
            }
            int semi = c == '&' ? mText.indexOf(';', i) : -1;
            String ref = semi < 0 ? null : entity(mText.substring(i + 1, semi));
            if (ref != null) {
                value.append(ref);
                i = semi + 1;
            } else {
                value.append(c);
                i++;
            }
        }
        error("unterminated string literal", emit(STRING_LITERAL, i - mPos, value.toString()));
    }

    private void lexNumber() {
        int i = mPos;
        int type = INTEGER_LITERAL;
        while (i < mText.length() && Character.isDigit(mText.charAt(i))) {
            i++;
        }
        if (i < mText.length() && mText.charAt(i) == '.' && !(i + 1 < mText.length() && mText.charAt(i + 1) == '.')) {
            type = DECIMAL_LITERAL;
            i++;
            while (i < mText.length() && Character.isDigit(mText.charAt(i))) {
                i++;
            }
        }
        if (i < mText.length() && (mText.charAt(i) == 'e' || mText.charAt(i) == 'E')) {
            int j = i + 1;
            if (j < mText.length() && (mText.charAt(j) == '+' || mText.charAt(j) == '-')) {
                j++;
            }
            if (j < mText.length() && Character.isDigit(mText.charAt(j))) {
                type = DOUBLE_LITERAL;
                i = j;
                while (i < mText.length() && Character.isDigit(mText.charAt(i))) {
                    i++;
                }
            }
        }
        emit(type, i - mPos);
    }

    private void lexStartTag() {
        if (lexWhitespace()) {
            return;
        }
        char c = ch(0);
        int n = qNameLength();
        if (n > 0) {
            emit(QNAME, n);
        } else if (c == '=') {
            emit(EQUALS, 1);
        } else if (c == '"') {
            emit(QUOT, 1);
            push(QUOT_MODE);
        } else if (c == '\'') {
            emit(APOS, 1);
            push(APOS_MODE);
        } else if (startsWith("/>")) {
            emit(EMPTY_TAG_END, 2);
            pop();
        } else if (c == '>') {
            emit(TAG_END, 1);
            pop();
            push(CONTENT_MODE);
        } else {
            // a broken tag: back to expressions
            pop();
        }
    }

    private void lexEndTag() {
        if (lexWhitespace()) {
            return;
        }
        int n = qNameLength();
        if (n > 0) {
            emit(QNAME, n);
        } else {
            if (ch(0) == '>') {
                emit(TAG_END, 1);
            }
            pop();
            pop();
        }
    }

    private void lexContent() {
        if (startsWith("</")) {
            emit(END_TAG_START, 2);
            push(END_TAG_MODE);
        } else if (startsWith("<!--")) {
            lexUntil(XML_COMMENT, "-->");
        } else if (startsWith("<![CDATA[")) {
            lexUntil(CDATA, "]]>");
        } else if (startsWith("<?")) {
            lexUntil(XML_PI, "?>");
        } else if (ch(0) == '<') {
            emit(TAG_START, 1);
            push(START_TAG_MODE);
        } else if (ch(0) == '{' && ch(1) != '{') {
            emit(LBRACE, 1);
            push(EXPR_MODE);
        } else {
            lexChars('<');
        }
    }

    private void lexAttributeValue(char quote) {
        if (ch(0) == quote && ch(1) != quote) {
            emit(quote == '"' ? QUOT : APOS, 1);
            pop();
        } else if (ch(0) == '{' && ch(1) != '{') {
            emit(LBRACE, 1);
            push(EXPR_MODE);
        } else {
            lexChars(quote);
        }
    }

    /** Character data up to '<' (content) or the quote (attribute value), or a single brace; entity references are expanded in the text. */
    private void lexChars(char quote) {
        StringBuilder text = new StringBuilder();
        int i = mPos;
        while (i < mText.length()) {
            char c = mText.charAt(i);
            char next = i + 1 < mText.length() ? mText.charAt(i + 1) : '\0';
            if ((c == '{' || c == '}' || (c == quote && quote != '<')) && next == c) {
                text.append(c);
                i += 2;
            } else if (c == '{' || c == quote || (c == '<' && quote == '<')) {
                break;
            } else if (c == '&') {
                int semi = mText.indexOf(';', i);
                String value = semi < 0 ? null : entity(mText.substring(i + 1, semi));
                if (value == null) {
                    text.append(c);
                    i++;
                } else {
                    text.append(value);
                    i = semi + 1;
                }
            } else {
                text.append(c);
                i++;
            }
        }
        if (i > mPos) {
            emit(ELEMENT_CONTENT, i - mPos, text.toString());
        }
    }

    private static String entity(String ref) {
        if (ref.equals("lt")) return "<";
        if (ref.equals("gt")) return ">";
        if (ref.equals("amp")) return "&";
        if (ref.equals("quot")) return "\"";
        if (ref.equals("apos")) return "'";
        try {
            if (ref.startsWith("#x")) {
                return new String(Character.toChars(Integer.parseInt(ref.substring(2), 16)));
            }
            if (ref.startsWith("#")) {
                return new String(Character.toChars(Integer.parseInt(ref.substring(1))));
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        return null;
    }
}
