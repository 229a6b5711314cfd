package oracle.xquery.mapper.core.compiler;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import oracle.xml.xquery.compiler.parser.XQueryToken;

import org.antlr.runtime.CharStream;

/**
 * XQuery annotations are specific comments, preceding and ended with the "(::" and "::)"
 * constant strings. The text in these comments is parsed according to
 * XQUERY_ANNOTATION_*_REGEXP regular expressions, and for the match XQueryAnnotation object 
 * is created. The object will described this annotation text in terms of the annotation subcategory,
 * e.g. version, types, etc.
 */
public class XQueryAnnotation implements ICompiledToken {

    public static enum AnnKind {VERSION, SCHEMA_IMPORT, SCHEMA_TYPE, ATOMIC_TYPE, UNKNOWN}; 
    
    // XQUERY Annotation for the annotation version declaration
    public static final Pattern XQUERY_ANNOTATION_VERSION_REGEXP = 
                    Pattern.compile("^\\s*OracleAnnotationVersion\\s*\"\\d+\\.\\d+\"\\s*$");

    // XQUERY Annotation for import schema ... 
    public static final Pattern XQUERY_ANNOTATION_IMPORT_REGEXP = 
                    Pattern.compile("^\\s*import\\s+schema\\s+at\\s+\".*\"(\\s*,\\s*\".*\")*\\s*$");

    // XQUERY Annotation to specify the element type name and the schema of the main result of an XQuery main expression, 
    // i.e. the expression encoded in the body of the XQuery.
    public static final Pattern XQUERY_ANNOTATION_MAIN_EXP_REGEXP = 
                    Pattern.compile("^\\s*MainExpressionResultType\\s*\"[^\"]*\"\\s*$");

    // XQuery annotations start and end with the (:: and ::) strings.
    public static final String XQUERY_ANNOTATION_BEGIN_STRING = "(::";
    public static final String XQUERY_ANNOTATION_END_STRING = "::)";

    // Statemen kind
    private AnnKind m_kind;
    
    // text for the comment, i.e. without comment start/end parts
    private String m_text;
    
    // value for the annotation statement. For version delcaration (e.g. "1.0”),
    // for namespace representing schema name the namespace, for element type representing 
    // fully qualified name of the type.
    private String m_value;

    // for import statements - locations of schemas to be imported 
    private List<String> importList; 

    // these declarations are point to actual data
    private TokenArchive.Token m_token;
    private XQueryToken m_xqToken;
    private CharStream m_stream;

    // offsets of the annotation data within the whole annotation text
    private int m_annotationLeftDataPos = 0;
    private int m_annotationRightDataPos = 0;
    
    private XQueryToken namespaceDecl;
    
    public XQueryToken getNamespaceDecl() {
        return namespaceDecl;
    }

    public void setNamespaceDecl(XQueryToken namespaceDecl) {
        this.namespaceDecl = namespaceDecl;
    }

    /**
     * Requires room for both markers so that "(::)", where they overlap, is rejected; the
     * constructor relies on this, since shorter text makes its substring calls throw.
     */
    public static boolean isCommentAnnotation(final String text) {
        return text.length() >= XQUERY_ANNOTATION_END_STRING.length() + XQUERY_ANNOTATION_BEGIN_STRING.length() && 
            text.endsWith(XQUERY_ANNOTATION_END_STRING) && text.startsWith(XQUERY_ANNOTATION_BEGIN_STRING);
    }
    
    /* constructs object from the Token and XQueryToken objects - initializes 
     * core fields but does not deal with internal structure.
     */ 
    public XQueryAnnotation(final TokenArchive.Token token, final XQueryToken xqToken) {
        // Callers should pass only tokens accepted by isCommentAnnotation, and xqToken must be
        // non-null because its input stream is read here.
        m_token = token;
        m_xqToken = xqToken;
        m_stream = xqToken.getInputStream();
        String annotation = token.getText();
        // Drops "(::" and then "::)": for "(:: x ::)" (length 9), substring(3) gives " x ::)" and
        // substring(0, 9-3-3) gives " x ".
        m_text = annotation.substring(XQUERY_ANNOTATION_BEGIN_STRING.length(), annotation.length()).
                substring(0, annotation.length() - XQUERY_ANNOTATION_BEGIN_STRING.length() - XQUERY_ANNOTATION_END_STRING.length());
        
        // Must run last in the constructor, because parsing reads m_text.
        parseAnnotation();
    }

    /* parse annotation, and set fields acordingly.
     */
    private void parseAnnotation() {
        
        // Version is tested before import. Text that matches neither is classed as SCHEMA_TYPE,
        // whether or not it matches any other pattern.
        if (checkVersionAnnotation(m_text)) {
            m_kind = AnnKind.VERSION;
            m_value = getTextBetweenQuotes(m_text);
        } else if (checkImportAnnotation(m_text)) {
            m_kind = AnnKind.SCHEMA_IMPORT;
            // Only this branch fills importList and leaves m_value null; the other branches do the
            // reverse.
            importList = getImportLocations(m_text);
        } else {
            m_kind = AnnKind.SCHEMA_TYPE;
            m_value = getTextBetweenQuotes(m_text);
        }
        
    }

    /* return value ("data") encoded within the double quotes. */
    private String getTextBetweenQuotes(final String text) {
        // indexOf returns -1 when there is no quote, so firstQuotePos is 0 exactly in that case.
        int firstQuotePos = text.indexOf("\"") + 1;
        int lastQuotePos = text.indexOf("\"", firstQuotePos);
        
        if (firstQuotePos == 0 || lastQuotePos < 0 || m_kind == AnnKind.SCHEMA_TYPE) {
            // A type annotation's value is its whole body, which is parsed whole. Offsets index the
            // full annotation text, so they are shifted past "(::"; for " x " they become 3 and 6,
            // covering the whole body.
            m_annotationLeftDataPos = XQUERY_ANNOTATION_BEGIN_STRING.length();
            m_annotationRightDataPos = XQUERY_ANNOTATION_BEGIN_STRING.length() + text.length();
            return text;
        }
        
        // For body ` v "a"`, the quotes sit at 3 and 5, so left becomes 3+4=7 (the 'a') and right
        // becomes 3+5=8 (the closing quote, exclusive).
        m_annotationLeftDataPos = firstQuotePos + XQUERY_ANNOTATION_BEGIN_STRING.length();
        m_annotationRightDataPos = lastQuotePos + XQUERY_ANNOTATION_BEGIN_STRING.length();
        return text.substring(firstQuotePos, lastQuotePos);
    }

    /* return list of locations of schemas to import */
    private List<String> getImportLocations(final String text) {
        List<String> imports = new ArrayList<String>();
        // Text inside quotes lands at odd indexes: ` import schema at "a.xsd","b.xsd"` splits into
        // [" import schema at ", "a.xsd", ",", "b.xsd"], which yields a.xsd and b.xsd.
        String[] splits = text.split("\"");
        for (int i = 0; i < splits.length; i++) { 
            if (i % 2 == 1) {
                imports.add(splits[i]);
            }
        }
        return imports;
    }

    /* return true for the version statement e.g. of the form
     * "OracleAnnotationVersion" "1.0"
     * 
     * NOTE: XQUERY_ANNOTATION_VERSION_REGEXP is a regular expression that represents; 
     *       any number of spaces plus OracleAnnotationVersion plus any number
     *       of spaces plus a version number of the form digits.digits in double quotes,
     *       plus any number of spaces
     */
    private boolean checkVersionAnnotation(final String text) {
        return XQUERY_ANNOTATION_VERSION_REGEXP.matcher(text).matches();
    }

    /* return true for the import  statement e.g. of the form
     * import schema at "SalesOrders.xsd","SalesOrderLines.xsd"
     * 
     * NOTE: XQUERY_ANNOTATION_IMPORT_REGEXP is a regular expression that represents; 
     *       any number of spaces plus <b>import schema at</b>,  plus several texts in double-quotes
     *       separated by commas.
     */
    private boolean checkImportAnnotation(final String text) {
        return XQUERY_ANNOTATION_IMPORT_REGEXP.matcher(text).matches();
    }

    public AnnKind getKind() {
        return m_kind;
    }
    
    public CharStream getCharStream() {
        return m_stream;
    }

    public XQueryToken getXqToken() {
        return m_xqToken;
    }
    
    public TokenArchive.Token getToken() {
        return m_token;
    }

    /**
     * Both offsets stay 0 for import annotations, since only getTextBetweenQuotes sets them.
     */
    public int getAnnotationLeftDataPos() {
        return m_annotationLeftDataPos;
    }
    
    public int getAnnotationRightDataPos() {
        return m_annotationRightDataPos;
    }
    
    /**
     * Null unless getKind() is SCHEMA_IMPORT.
     */
    public List<String> getImportList() {
        return importList;
    }
    
    @Override
    public int getStart() {
        return m_token.getStart();
    }

    @Override
    public int getEnd() {
        return m_token.getEnd();
    }

    /**
     * get the data embedded in this annotation.
     */
    @Override
    public Object getContents() {
        // Null for import annotations; use getImportList instead.
        return m_value;
    }

    /**
     * get the annotation text, without the comment start/end part
     * 
     */
    @Override
    public String getText() {
        return m_text;
    }
    
    @Override
    public String toString() {
        return getText();
    }
}
