/*
 * Collects the exceptions reported while an annotation's text is parsed and remaps their source
 * lines to the enclosing document, using the annotation's first token as the anchor. Each
 * exception is stored with an extra column shift that is left for the consumer to apply. The list
 * only grows, one entry per giveException call.
 */
package oracle.xquery.mapper.core.compiler;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryExceptionListener;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;

/**
 * Annotation parser exception listener.
 *
 */
public class AnnotationExceptionListener implements XQueryExceptionListener {
    private XQueryAnnotation annotation;
    private List<AnnotationParserException> parseExceptions;

    public AnnotationExceptionListener(XQueryAnnotation annotation) {
        this.annotation = annotation;
        this.parseExceptions = new ArrayList<AnnotationParserException>();
    }

    /**
     * Annotation additional processing of locations.
     */
    public void giveException(XQueryException e) throws XQueryException {
        XQuerySourceLocation loc = e.getSourceLocation();
        // "for $test as " has 13 characters and "(::" has 3, so this value is 10.
        int fixColumnValue = "for $test as ".length() - "(::".length();
        XQueryToken xqToken = annotation.getXqToken();
        int line = loc.line() > 0 ? loc.line() + xqToken.getLine() - 1 : Math.abs(loc.line());
        int endLine = loc.endLine() > 0 ? loc.endLine() + xqToken.getLine() - 1 : Math.abs(loc.endLine());
        int column = loc.column();
        int endColumn = loc.endColumn();
        // The location is changed in place, so e itself now carries the remapped lines. Columns
        // are passed through unchanged.
        loc.setLineColumn(line, column, endLine, endColumn);

        // A column shift is applied only when the error is on the annotation's first line. For
        // example, a token position of 25 gives 25 - 10 = 15, while every other line gets 0.
        int addToColumn = line == xqToken.getLine() ? (xqToken.getCharPositionInLine() - fixColumnValue) : 0;
        AnnotationParserException ape = new AnnotationParserException(e, addToColumn);
        parseExceptions.add(ape);
    }

    /**
     * Returns a list of thrown exceptions.
     * @return list containing the thrown exceptions.
     */
    public List<AnnotationParserException> getParseExceptions() {
        // Returns the live list, not a copy.
        return parseExceptions;
    }

    /**
     * Wrapper class for thrown exceptions. Exposes the additionalColumnValue property.
     */
    public static class AnnotationParserException {
        private XQueryException xQueryException;
        /**
         * This is the column shift computed in giveException. The wrapped exception's own columns
         * do not include it.
         */
        private int additionalColumnValue;

        public AnnotationParserException(XQueryException xQueryException, int addToColumn) {
            this.xQueryException = xQueryException;
            this.additionalColumnValue = addToColumn;
        }

        public XQueryException getXQueryException() {
            return xQueryException;
        }

        public int getAdditionalColumnValue() {
            return additionalColumnValue;
        }
    }
}
