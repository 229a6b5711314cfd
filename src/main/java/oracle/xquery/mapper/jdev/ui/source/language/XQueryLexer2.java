/*
 * Splits the editor text into colored XQuery tokens, taking them from the XQuery compiler instead
 * of scanning characters itself. The compiler's tokens are cached, and each gets a pair of
 * text-buffer offset marks for its start and end, kept in the ordered marks list that lex()
 * binary-searches after every setPosition or setTextBuffer. Below XQUERY_SIZE_LIMIT the cache is
 * rebuilt whenever the buffer's change id moves; at or above it, only the model's update listener
 * replaces it with the model's last compiler result. Positions no token covers come out one
 * character at a time as plain type 5.
 */
package oracle.xquery.mapper.jdev.ui.source.language;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import oracle.ide.Context;
import oracle.javatools.buffer.OffsetMark;
import oracle.javatools.buffer.ReadTextBuffer;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.buffer.TextBufferFactory;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.parser.AbstractLexer;
import oracle.javatools.parser.LexerToken;
import oracle.xquery.mapper.core.compiler.CompilerSvc;
import oracle.xquery.mapper.core.compiler.TokenArchive;
import oracle.xquery.mapper.core.compiler.TokenArchive.Token;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.impl.XQueryModelChangeAdapter;
import oracle.xquery.mapper.jdev.common.language.XQueryTokensUtilities;
import oracle.xquery.mapper.jdev.ui.source.plugins.PluginsUtil;

/**
 * A generic lexer for XQuery 
 * 
 */

public class XQueryLexer2 extends AbstractLexer {

    // From this text length on, tokens are taken from the model instead of lexing the text again
    private static final int XQUERY_SIZE_LIMIT = 50 * 1024;

    /**
     * One entry per cached token, in token order; lex() binary-searches it, so entries must stay
     * sorted by offset without overlap. Both getTokenList and the model listener rewrite it.
     */
    private final List<TokenOffsetMark> marks = Collections.synchronizedList(new ArrayList<TokenOffsetMark>());
    private List<Token> mCachedTokenList;
    /**
     * Buffer change id at the last lexing done here; a different id on small text causes a new
     * lex.
     */
    private int mChangeId = 0;
    /**
     * Set only when the text is lexed here, not from the model's result.
     */
    private boolean isAnnotationsOn;

    // current value in tokenList
    protected int mLastTokenType;
    protected TokenOffsetMark mPrevToken;
    protected TokenOffsetMark mCurrToken;
    protected int mStartOffset;
    protected int mEndOffset;
    protected Context ideContext; // IDE context    
    /**
     * Index in marks of the last mark handed out; -1 after a search that lands before the first
     * mark.
     */
    protected int mCurrIndex = 0;
    // special peculiarities of this lexer's position
    protected boolean mUseLastToken = false;

    private BasicDocument mDoc;

    private class TokenOffsetMark {
        private OffsetMark left;
        private OffsetMark right;
        private Token token;
        
        private TokenOffsetMark (OffsetMark l, OffsetMark r, Token t) {
            left = l;
            right = r;
            token = t;
        }
        
        public OffsetMark getLeft () {
            return left;
        }
        
        public OffsetMark getRight () {
            return right;
        }   
        
        public Token getToken () {
            return token;
        }
        
        public void setToken (final Token t) {
            token = t;
        }
    }
    
    public XQueryLexer2(BasicDocument doc, Context ideCtx) {
        mDoc = doc;
        ideContext = ideCtx;
        mLastTokenType = -1;
        mStartOffset = -1;
        mEndOffset = -1;

      // Only large texts take tokens from the model: below XQUERY_SIZE_LIMIT the update is ignored
      // and getTokenList re-lexes on demand.
      IXQueryModel xqModel = PluginsUtil.obtainXQueryModel(doc);
      if (xqModel != null) {
        xqModel.addListener(new XQueryModelChangeAdapter() {
          public void modelUpdate() {
            if (mDoc.getTextBuffer().getLength() >= XQUERY_SIZE_LIMIT) {
              mCachedTokenList =
                  xqModel.getLastCompilerResult().getTokenCollection().getAllTokens();
              processOffsetMarks();
            }
          }
        });
      }

    }

    public void setTextBuffer(ReadTextBuffer buffer) {
        super.setTextBuffer(buffer);
        // Any new buffer or position discards the cursor state, including a pending backup().
        resetState();
    }

    public void setPosition(int offset) {
        super.setPosition(offset);
        resetState();
    }

    public void backup() {
        // Once the last token has been retrieved, return it again on the
        // next invocation to lex()
        mUseLastToken = true;
    }

    /*
     * Get the next token in the token stream, populate the input LexerToken with it and return its token type.
     */

    public int lex(LexerToken lexerToken) {
        if (mUseLastToken) { // return the last token again after backup()
            mUseLastToken = false;
            return fillLexerToken(lexerToken);
        }

        // Advance to the next token
        if (mStartOffset == -1 && mEndOffset == -1 && currentPos >= 0) {
            // Fresh after a reset: the token list is refreshed and the mark holding currentPos is
            // found by search; otherwise the next mark in order is taken.
            mCachedTokenList = getTokenList();
            int index =
                Collections.binarySearch(marks,
                                         currentPos,
                                         new Comparator() {
                                             public int compare(Object o1,
                                                                Object o2) {
                                                 TokenOffsetMark token =
                                                     (TokenOffsetMark)o1;
                                                 int offset =
                                                     ((Integer)o2).intValue();
                                                 // Both mark ends count as inclusive: a mark matches
                                                 // when left <= currentPos <= right.
                                                 if (token.getLeft().getOffset() > offset) {
                                                     return 1;
                                                 } else if (token.getRight().getOffset() < offset) {
                                                     return -1;
                                                 }
                                                 return 0;
                                             }
                                         });
            // With no match binarySearch returns -(insertion point) - 1, so -index - 2 is the
            // insertion point minus one: with currentPos between marks 3 and 4, index is -5 and
            // mCurrIndex becomes 3; this call emits one plain character and the next call's
            // increment takes mark 4.
            if (index >= 0) {
                mCurrToken = marks.get(index);
                mCurrIndex = index;
            } else {
                // Point just before the first token after the position, so the next call takes it.
                mCurrIndex = -index - 2;
            }
        } else {
            // At the last mark the index stays put and mCurrToken stays null, so every later call
            // hands out single plain characters.
            if (mCurrIndex < marks.size() - 1) {
                mCurrToken = marks.get(++mCurrIndex);
            }
        }

        // The first token after a reset has no earlier token, so it also serves as its own
        // predecessor for getTokenInfo.
        if (mPrevToken == null) {
            mPrevToken = mCurrToken;
        }

        if (mCurrToken != null) {
            mStartOffset = mCurrToken.getLeft().getOffset();
            mEndOffset = mCurrToken.getRight().getOffset();
            mLastTokenType = XQueryTokensUtilities.getTokenInfo(mCurrToken.getToken(), mPrevToken.getToken());
            // annotations are shown as comments when annotations are off
            if (!isAnnotationsOn && mLastTokenType == 9) {
                mLastTokenType = 1;
            }
            // The right mark is inclusive, so the next position starts one past it.
            currentPos = mEndOffset + 1;
        }           
        // no token covers the current position
        else {
            // hand over the character as plain text
            mStartOffset = currentPos;
            currentPos++;
            mEndOffset = currentPos;
            // Example: at currentPos 40 this yields start 40, end 41 and leaves currentPos at 41.
            mLastTokenType = 5;
        }      

        mPrevToken = mCurrToken;
        mCurrToken = null;

        return fillLexerToken(lexerToken);
    }

    /**
     * This method uses the internal mLastTokenType, mStartOffset, mEndOffset fields to fill in
     * the values of the incoming lexerToken, and returns the corresponding token type for this LexerToken object.
     */
    protected int fillLexerToken(LexerToken lexedToken) {
        // The token passed in must be a DefaultLexerToken; backup() relies on these fields still
        // holding the last token when lex() runs again.
        DefaultLexerToken outToken = (DefaultLexerToken)lexedToken;
        outToken.setToken(mLastTokenType);
        outToken.setStartOffset(mStartOffset);
        outToken.setEndOffset(mEndOffset);
        return mLastTokenType;
    }

    /**
     * Reset the internal state of the lexer so that a lexing operation can be restarted from a specifc position.
     */
    protected void resetState() {
        mUseLastToken = false;

        // Both offsets at -1 are what lex() reads as the request to search marks again from
        // currentPos.
        mStartOffset = -1;
        mEndOffset = -1;
        mPrevToken = null;
        mCurrToken = null;
        mCurrIndex = 0;
        mLastTokenType = -1;
    }

    private List<Token> getTokenList() {
        TextBuffer textBuffer = mDoc.getTextBuffer();
        // The read lock keeps the buffer unchanged while its change id, length and text are read
        // and lexed.
        textBuffer.readLock();
        try {
            int changeId = textBuffer.getChangeId();
            int textLength = textBuffer.getLength();
            
            // The first call always lexes, whatever the size. Example: an edit to a
            // 10,000-character text re-lexes here; for a 60,000-character text (limit 51,200) the
            // old tokens stay until the model listener replaces them.
            if (mCachedTokenList == null || (changeId != mChangeId && textLength < XQUERY_SIZE_LIMIT)) {
                TokenArchive tokens = new TokenArchive();
                Reader reader = TextBufferFactory.createReader(textBuffer);
                CompilerSvc.lexAndParse(tokens, new oracle.xml.xquery.xdbc.Context(), reader, false, false);
                mCachedTokenList = tokens.getAllTokens();
                isAnnotationsOn = tokens.isAnnotationsOn();
                mChangeId = changeId;
                processOffsetMarks();
            }
        } finally {      
            textBuffer.readUnlock();
        }      
        
        return mCachedTokenList;
    }
    
    private void processOffsetMarks () {
        TextBuffer textBuffer = mDoc.getTextBuffer();
        
        // Marks are reused by index: marks beyond the token count are removed from the buffer and
        // the list, reused ones move to the new token bounds, and missing ones are added. Example:
        // 5 marks and 3 tokens drop marks 3 and 4; 3 marks and 5 tokens move marks 0 to 2 and add
        // two.
        int marksSize = marks.size();
        int tokenSize = mCachedTokenList.size();
        if (marksSize > tokenSize) {            
            for (int i = tokenSize; i < marksSize; i++) {
                TokenOffsetMark mark = marks.get(i);
                textBuffer.removeOffsetMark(mark.getLeft());
                textBuffer.removeOffsetMark(mark.getRight());            
            }
            // Removing from the end keeps the lower indices valid while the list shrinks.
            for (int i = marksSize - 1; i >= tokenSize; i--) {
                marks.remove(i);
            }
        } 
        
        for (int i = 0; i < mCachedTokenList.size(); i++) {
            Token token = mCachedTokenList.get(i);            
            // marksSize was read before any removal, but every index reaching this branch is below
            // the token count, so the mark still exists.
            if (i < marksSize) {
                TokenOffsetMark mark = marks.get(i);
                mark.getLeft().setOffset(token.getStart());
                mark.getRight().setOffset(token.getEnd());
                mark.setToken(token);
            } else {
                OffsetMark left = textBuffer.addOffsetMark(token.getStart());
                OffsetMark right = textBuffer.addOffsetMark(token.getEnd());
                marks.add(new TokenOffsetMark(left, right, token));            
            }            
        }
    } 
}
