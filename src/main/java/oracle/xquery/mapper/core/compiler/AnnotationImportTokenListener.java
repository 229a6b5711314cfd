package oracle.xquery.mapper.core.compiler;

import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xml.xquery.compiler.parser.XQueryTokenListener;

/**
 * A token listener that can be attached to an annotation.<br/>
 * It will set the proper line, char position in line and token index so in can be used to later get proper location and source range in
 * matchers etc.
 *
 */
public class AnnotationImportTokenListener implements XQueryTokenListener {
    private XQueryAnnotation m_annotation;
    private int m_leftOffset;
    private int m_rightOffset;

    public AnnotationImportTokenListener(XQueryAnnotation annotation) {
        this.m_annotation = annotation;
    }

    /**
     * Relocates tokens of type 173 to their position in the original annotation source.
     * @param xQueryToken - token
     */
    @Override
    public void giveToken(XQueryToken xQueryToken) {
        // Tokens of any other type pass through unchanged.
        if (xQueryToken.getType() == 173) {
            // IMPORTANT: XQueryAnnotation.getXqToken() returns the first token of the annotation
            // (i.e. it takes the first token from the char stream). So, all passed tokens will have correspoding offsets from the annotation
            // starting position

            int pos = m_annotation.getText().indexOf(xQueryToken.getText());
            // indexOf finds the first occurrence, so a text repeated in the annotation is always
            // placed at its earliest match.
            if (pos == -1) {
                // token text not found in the annotation, so 'guess' from the namespace declaration
                xQueryToken.setCharPositionInLine(m_annotation.getNamespaceDecl().getCharPositionInLine());
                xQueryToken.setLine(m_annotation.getNamespaceDecl().getLine());
            } else {
                XQueryToken annotationToken = m_annotation.getXqToken();
                int annLine = annotationToken.getLine();
                int annPos = annotationToken.getCharPositionInLine();
                int annBeginLength = "(::".length(); // adding char position to the text of the annotation, so need to consider this length
                // Annotation column plus offset in the text plus 3 for "(::", e.g. column 8 and
                // pos 5 give 16. Every relocated token lands on the annotation's first line.
                xQueryToken.setCharPositionInLine(annPos + pos + annBeginLength);
                xQueryToken.setLine(annLine);
                int tokenStart = annotationToken.getStartIndex() + pos + annBeginLength;
                xQueryToken.setStartIndex(tokenStart);
                xQueryToken.setStopIndex(tokenStart + xQueryToken.getText().length() - 1);
            }
        }
    }
}
