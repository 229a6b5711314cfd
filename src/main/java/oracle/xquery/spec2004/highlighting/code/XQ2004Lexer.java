/*
 * Turns editor text into colored tokens by running the full XQuery parser over the whole buffer
 * and caching each token it reports, then answering each lex call with the cached token at the
 * current position. The cache is rebuilt only when the buffer's change id moves. Each token's code
 * comes from XQ2004Tokens, using the preceding token as context, and positions no token covers
 * come back as one-character tokens of code 5.
 */
package oracle.xquery.spec2004.highlighting.code;

import java.io.CharArrayReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.parser.AbstractLexer;
import oracle.javatools.parser.LexerToken;

import weblogic.xml.query.compiler.parser.XQueryMainLexer;
import weblogic.xml.query.compiler.parser.XQueryParser;
import weblogic.xml.query.compiler.parser.XQueryToken;
import weblogic.xml.query.compiler.parser.XQueryTokenListener;
import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.xdbc.Context;

public class  XQ2004Lexer extends AbstractLexer
{
    private List<XQueryToken> cachedTokens;
    /**
     * Set by backup so the next lex replays the last token instead of advancing.
     */
    private boolean useLastToken;
    private int lastTokenType = 5;
    /**
     * Bounds of the token last returned, kept so backup can replay it; the end is the start plus
     * the token's original-text length.
     */
    private int startOffset = -1;
    private int endOffset = -1;
    private XQueryToken prevToken;
    
    /**
     * Buffer change id at the time cachedTokens was built; it starts at zero, but a null cache
     * still forces the first parse.
     */
    private int textBufferChangeId;

    public XQ2004Lexer() {
        super();
    }

    public int lex(LexerToken lexedToken)
    {
        if (useLastToken) {
            useLastToken = false;
            return fillLexedToken(lexedToken);
        }
        updateCachedTokens();
        XQueryToken token = getTokenByOffset(currentPos);
        if (token != null) {
            lastTokenType = XQ2004Tokens.getTokenInfo(token, prevToken);
            startOffset = token.getOffset();
            endOffset = startOffset + token.getOriginalText().length();
            currentPos = endOffset + 1;
        } else {
            // No cached token covers this position, for example after a parse error cut the token
            // list short, so a single character is emitted with code 5.
            lastTokenType = 5;
            startOffset = currentPos;
            currentPos++;
            endOffset = currentPos;
        }
        prevToken = token;
        return fillLexedToken(lexedToken);
    }

    public void backup()
    {
        useLastToken = true;
    }

    private int fillLexedToken(LexerToken lexedToken) {
        // Callers must pass a DefaultLexerToken; any other LexerToken fails this cast.
        DefaultLexerToken outToken = (DefaultLexerToken)lexedToken;
        outToken.setToken(lastTokenType);
        outToken.setStartOffset(startOffset);
        outToken.setEndOffset(endOffset);
        return lastTokenType;
    }

    private void updateCachedTokens() {
        textBuffer.readLock();
        try {
            TextBuffer tb = (TextBuffer)getTextBuffer();
            int newTbChangeId = tb.getChangeId();
            
            if (textBufferChangeId == newTbChangeId && cachedTokens != null) {
                return;
            }
            
            int length = textBuffer.getLength();
            char[] chars = textBuffer.getChars(0, length);
            Reader reader = new CharArrayReader(chars);
            cachedTokens = new ArrayList<XQueryToken>();
            prevToken = null;
            Context xdbcCtx = new Context();

            XQueryMainLexer lex = new XQueryMainLexer(reader);

            XQueryParser parser = XQueryParser.create(lex, xdbcCtx);
            parser.setTokenListener(new XQueryTokenListener() {
            @Override
            public void giveToken(XQueryToken xQueryToken) {
                // only tokens with non-empty source text are cached
                if (xQueryToken.getOriginalText().length() != 0) {
                    cachedTokens.add(xQueryToken);
                }
            }

            @Override
            public void giveToken(short tokenId, String tokenText, int column) {
            }
        });
            // The id is recorded before parsing, so if parseQuery throws, the tokens reported up
            // to the error stay cached and no re-parse happens until the buffer changes again.
            textBufferChangeId = newTbChangeId;
            parser.parseQuery();
        } catch (XQueryException e) {
            return;
        } finally {
            textBuffer.readUnlock();
        } 
    }


    private XQueryToken getTokenByOffset(int offset) {
        updateCachedTokens();
        for (XQueryToken token : cachedTokens) {
            int tokenStart = token.getOffset();
            int tokenEnd = tokenStart + token.getOriginalText().length();
            // Both ends are inclusive here, so an offset exactly at a token's end also matches it,
            // and the earliest such token in the list wins.
            if (tokenStart <= offset && tokenEnd >= offset) {
                return token;
            }
        }
        return null;
    }

}
