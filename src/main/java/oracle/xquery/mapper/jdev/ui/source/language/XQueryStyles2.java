/*
 * Defines the ten XQuery style names and registers a style for each in the editor's style
 * registry. The constructor first creates BuiltInStyles on the same registry, then for each name
 * looks the style up and creates it only when missing, giving it a display name, a base style to
 * derive from and, except for the plain style, a color and font style. The resulting styles are
 * kept in package-private fields.
 */
package oracle.xquery.mapper.jdev.ui.source.language;

import java.awt.Color;
import java.awt.Font;

import oracle.javatools.editor.language.BaseStyle;
import oracle.javatools.editor.language.BuiltInStyles;
import oracle.javatools.editor.language.StyleRegistry;

public class XQueryStyles2 {

    /**
     * These names are what XQueryBlockRenderer2 returns per token type and what
     * XQueryLanguageModule2 lists.
     */
    public static final String XQUERY_ANNOTATION_STYLE =
        "x-xquery-annotation-style";
    public static final String XQUERY_KEYWORD_STYLE =
        "x-xquery-keyword-style";
    public static final String XQUERY_COMMENT_STYLE =
        "x-xquery-comment-style";
    public static final String XQUERY_IDENTIFIER_STYLE =
        "x-xquery-identifier-style";
    public static final String XQUERY_LITERAL_STYLE =
        "x-xquery-literal-style";
    public static final String XQUERY_MARKUP_STYLE =
        "x-xquery-markup-style";
    public static final String XQUERY_PLAIN_STYLE =
        "x-xquery-plain-style";

    public static final String XQUERY_QNAME_IDENTIFIER_STYLE =
        "x-xquery-qname-identifier-style";
    public static final String XQUERY_QNAME_MARKUP_STYLE =
        "x-xquery-qname-markup-style";
    public static final String XQUERY_QNAME_FUNCTIONCALL_STYLE =
        "x-xquery-qname-functioncall-style";

    /**
     * All ten names, in an order unrelated to the token type numbers.
     */
    public static final String[] STYLE_NAMES = {
        XQUERY_KEYWORD_STYLE, XQUERY_COMMENT_STYLE,
        XQUERY_IDENTIFIER_STYLE, XQUERY_LITERAL_STYLE, XQUERY_MARKUP_STYLE,
        XQUERY_PLAIN_STYLE,
        XQUERY_QNAME_IDENTIFIER_STYLE, XQUERY_QNAME_MARKUP_STYLE,
        XQUERY_QNAME_FUNCTIONCALL_STYLE, XQUERY_ANNOTATION_STYLE
    };

    /**
     * Each is filled by the constructor with either the registry's existing style or the one
     * created there.
     */
    BaseStyle xqueryKeywordStyle;
    BaseStyle xqueryAnnotationStyle;
    BaseStyle xqueryCommentStyle;
    BaseStyle xqueryIdentifierStyle;
    BaseStyle xqueryLiteralStyle;
    BaseStyle xqueryMarkuprStyle;
    BaseStyle xqueryPlainStyle;
    BaseStyle xqueryQNameIdentifierStyle;
    BaseStyle xqueryQNameMarkupStyle;
    BaseStyle xqueryQNameFunctioncallStyle;

    /**
     * The colors apply only when a style is first created; an already registered style keeps its
     * own.
     */
    private static final Color markupColor = new Color(0x0, 0x66, 0x99);
    private static final Color identifierColor = new Color(210, 80, 210);
    private static final Color commentColor = new Color(128, 128, 128);
    private static final Color literalColor =new Color (0, 0, 255);
    private static final Color keywordColor = new Color(0, 0x33, 0xcc);
    private static final Color annotationColor = new Color(140, 140, 80);
    
    /**
     * The QName markup and identifier styles reuse the markup and identifier colors, and below
     * also the same base style and font, so they differ from those styles only in name and display
     * name.
     */
    private static final Color QNameMarkupColor = markupColor;
    private static final Color QNameIdentifierColor = identifierColor;
    private static final Color QNameFunctionCallColor = new Color (55, 107, 40);

    public XQueryStyles2(StyleRegistry styleRegistry) {
        // Created ahead of the lookups, so the built-in base styles named as parents below are in
        // the same registry.
        new BuiltInStyles(styleRegistry);
        
        xqueryPlainStyle = styleRegistry.lookupStyle(XQUERY_PLAIN_STYLE);
        // A style already in the registry, such as one left by an earlier construction, is kept as
        // found; nothing below updates it.
        if (xqueryPlainStyle == null) {
        // Only name, display name and base style are given, so this style sets no color or font of
        // its own.
        xqueryPlainStyle =        
            styleRegistry.createStyle(XQUERY_PLAIN_STYLE,
                                      "XQuery generic",
                                      "base-plain-style");
        
        }
        
        xqueryAnnotationStyle = styleRegistry.lookupStyle(XQUERY_ANNOTATION_STYLE);
        if (xqueryAnnotationStyle == null) {
        // Annotations derive from the operator base style, in bold.
        xqueryAnnotationStyle =        
            styleRegistry.createStyle(XQUERY_ANNOTATION_STYLE,
                                      "XQuery annotation",
                                      "base-operator-style",
                                      annotationColor,
                                      Font.BOLD);
        
        }
        
        xqueryKeywordStyle = styleRegistry.lookupStyle(XQUERY_KEYWORD_STYLE);
        if (xqueryKeywordStyle == null) {
        // Keywords derive from the keyword base style, in bold.
        xqueryKeywordStyle =        
            styleRegistry.createStyle(XQUERY_KEYWORD_STYLE,
                                      "XQuery keyword",
                                      "base-keyword-style",
                                      keywordColor,
                                      Font.BOLD);
        
        }
                               
        xqueryCommentStyle = styleRegistry.lookupStyle(XQUERY_COMMENT_STYLE);
        if (xqueryCommentStyle == null) {
        // Comments derive from the comment base style, in italics.
        xqueryCommentStyle =        
            styleRegistry.createStyle(XQUERY_COMMENT_STYLE,
                                      "XQuery comment",
                                      "base-comment-style",
                                      commentColor,
                                      Font.ITALIC);
        
        }

        xqueryIdentifierStyle = styleRegistry.lookupStyle(XQUERY_IDENTIFIER_STYLE);
        if (xqueryIdentifierStyle == null) {
        // Identifiers derive from the identifier base style, in italics.
        xqueryIdentifierStyle =        
            styleRegistry.createStyle(XQUERY_IDENTIFIER_STYLE,
                                      "XQuery Identifier",
                                      "base-identifier-style",
                                      identifierColor,
                                      Font.ITALIC);
        
        }


        xqueryLiteralStyle = styleRegistry.lookupStyle(XQUERY_LITERAL_STYLE);
        if (xqueryLiteralStyle == null) {
        // Literals derive from the string base style with a plain font.
        xqueryLiteralStyle =        
            styleRegistry.createStyle(XQUERY_LITERAL_STYLE,
                                      "XQuery literal",
                                      "base-string-style",
                                      literalColor,
                                      Font.PLAIN);
        
        }

        xqueryMarkuprStyle = styleRegistry.lookupStyle(XQUERY_MARKUP_STYLE);
        if (xqueryMarkuprStyle == null) {
        // Markup derives from the markup base style, in bold.
        xqueryMarkuprStyle =        
            styleRegistry.createStyle(XQUERY_MARKUP_STYLE,
                                      "XQuery markup",
                                      "base-markup-style",
                                      markupColor,
                                      Font.BOLD);
        
        }  
        
        xqueryQNameIdentifierStyle = styleRegistry.lookupStyle(XQUERY_QNAME_IDENTIFIER_STYLE);
        if (xqueryQNameIdentifierStyle == null) {
        // Same base style, color and font as the identifier style.
        xqueryQNameIdentifierStyle =        
            styleRegistry.createStyle(XQUERY_QNAME_IDENTIFIER_STYLE,
                                      "XQuery QName identifier",
                                      "base-identifier-style",
                                      QNameIdentifierColor,
                                      Font.ITALIC);
        
        }    
        
        xqueryQNameMarkupStyle = styleRegistry.lookupStyle(XQUERY_QNAME_MARKUP_STYLE);
        if (xqueryQNameMarkupStyle == null) {
        // Same base style, color and font as the markup style.
        xqueryQNameMarkupStyle =        
            styleRegistry.createStyle(XQUERY_QNAME_MARKUP_STYLE,
                                      "XQuery QName markup",
                                      "base-markup-style",
                                      QNameMarkupColor,
                                      Font.BOLD);
        
        }      
        
        xqueryQNameFunctioncallStyle = styleRegistry.lookupStyle(XQUERY_QNAME_FUNCTIONCALL_STYLE);
        if (xqueryQNameFunctioncallStyle == null) {
        // Function-call names share the operator base style with annotations but take their own
        // color, in bold.
        xqueryQNameFunctioncallStyle =        
            styleRegistry.createStyle(XQUERY_QNAME_FUNCTIONCALL_STYLE,
                                      "XQuery QName functioncall",
                                      "base-operator-style",
                                      QNameFunctionCallColor,
                                      Font.BOLD);
        
        }          
    }
    
}
