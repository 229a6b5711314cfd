package oracle.xquery.mapper.core.compiler;

import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xml.xquery.compiler.parser.XQueryTokenListener;

import org.antlr.runtime.CharStream;

/**
 * A token listener that can be attached to an annotation.<br/>
 * It will set the proper line, char position in line and token index so in can be used to later get proper location and source range in
 * matchers etc.
 *
 */
public class AnnotationTokenListener implements XQueryTokenListener {
    private CharStream m_stream;
    private XQueryAnnotation m_annotation;
    private int m_leftOffset;
    private int m_rightOffset;

    /**
     * Constructor
     * @param annotation - annotation to be processed
     * @param leftOffset - length of part of the 'expression' in the left side of the annotation
     * @param rightOffset - length of part of the 'expression' in the right side of the annotation
     */
    public AnnotationTokenListener(XQueryAnnotation annotation, int leftOffset, int rightOffset) {
        this.m_stream = annotation.getCharStream();
        this.m_annotation = annotation;
        this.m_leftOffset = leftOffset;
        this.m_rightOffset = rightOffset;
    }

    /**
     * Maps tokens of the annotation expression back to the original source.<br/>
     *
     * If the annotation is on the left side of a wrapped 'expression' then token indexes are shifted so
     * the returned tokens always point to the original (non-patched) source, giving the right start and stop 'chars' and lines.
     *
     * @param xQueryToken - token
     */
    @Override
    public void giveToken(XQueryToken xQueryToken) {

        // Length of the patched expression, e.g. 13 left + 20 annotation text + 2 right = 35.
        int totalLength = m_leftOffset + m_rightOffset + m_annotation.getText().length();

        // ignoring all tokens (in this annotation) to the left of the offset
        if (xQueryToken.getStartIndex() < m_leftOffset) {
            // Tokens starting inside the left wrapper belong to the patch, not the annotation, and
            // are left untouched.
            return;
        }

        // ignoring all tokens (in this annotation) to the right of the offset
        if (xQueryToken.getStopIndex() <= (totalLength - m_rightOffset)) {

            // Tokens ending past leftOffset plus the annotation length lie in the right wrapper
            // and skip this block. Pointing the token at the annotation's stream makes later index
            // lookups read the original source.
            xQueryToken.setInputStream(m_stream);

            int start = xQueryToken.getStartIndex();
            int stop = xQueryToken.getStopIndex();

            // IMPORTANT: XQueryAnnotation.getXqToken() returns the first token of the annotation
            // (i.e. it takes the first token from the char stream). So, all passed tokens will have correspoding offsets from the annotation
            // starting position

            int beginStrLen = "(::".length();

            // Patch offset to document offset: annotation start + 3 for "(::" + offset past the
            // left wrapper, e.g. start 100, left 13, token start 15 gives 105.
            xQueryToken.setStartIndex(m_annotation.getStart() + beginStrLen + start - m_leftOffset);

            xQueryToken.setStopIndex(m_annotation.getStart() + beginStrLen + stop - m_leftOffset);

            // on the first line of the annotation we need to align the char position in line as well (adding the position in line of the
            // first char of the annotation (in the original source - document))
            if (xQueryToken.getLine() == 1) {
                //   g1                      g2
                //   |                       |
                //<path><![LDAT(::path {caret}dept ::)]]>
                //    |                          |
                //   (1)                        (2)

                int annotationCharPos = m_annotation.getXqToken().getCharPositionInLine();

                // Only line 1 shares the annotation's starting line, so only it needs the
                // annotation's column added. For example, column 10, token column 15, left 13 and
                // left data position 9 give 21.
                xQueryToken.setCharPositionInLine(annotationCharPos + xQueryToken.getCharPositionInLine() - m_leftOffset +
                                                  m_annotation.getAnnotationLeftDataPos());
            }

            // The line number is stored negated to mark the token as coming from the annotation;
            // its absolute value is the line in the original source.

            int line = -m_annotation.getXqToken().getLine() - xQueryToken.getLine() + 1;

            // E.g. annotation on line 7 and token line 2 give -8. AnnotationExceptionListener
            // restores 8 from such non-positive lines with Math.abs.
            xQueryToken.setLine(line);
        }
    }
}
