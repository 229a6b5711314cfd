/*
 * Registers the "XQuery2011" file type with the editor, supplying XQueryLanguageSupport2, a block
 * renderer, the XQueryStyles2 names and registration, and a sample XQuery text.
 */
package oracle.xquery.mapper.jdev.ui.source.language;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.language.BlockRenderer;
import oracle.javatools.editor.language.LanguageModule;
import oracle.javatools.editor.language.LanguageSupport;
import oracle.javatools.editor.language.StyleRegistry;

public class XQueryLanguageModule2
  extends LanguageModule {
  
    /**
     * The only entry returned by getSupportedFileTypes.
     */
    public static String SUPPORTED_XQUERY_VERSION = "XQuery2011";
    
    public LanguageSupport createLanguageSupport() {
        return new XQueryLanguageSupport2();
    }
    
    public BlockRenderer createBlockRenderer(TextBuffer buffer)
    {
        // Built without a document or IDE context, unlike the block renderers made by
        // XQueryDocumentRenderer2.
        return new XQueryBlockRenderer2(buffer, null, null);
    }


    public String[] getSupportedFileTypes() {
        return new String[] { SUPPORTED_XQUERY_VERSION };
    }


    public String getPresentationName() {
        return "Extended XQuery";
    }


    public String[] getStyleNames() {
        return XQueryStyles2.STYLE_NAMES;
    }
    

    public void registerStyles(StyleRegistry registry) {
        // Constructing XQueryStyles2 registers its styles in the registry as a side effect; the
        // object itself is not kept.
        new XQueryStyles2(registry);
    }
    
     
      public String getContentSample() {
        // The sample holds a comment, element markup, variables, string literals and function
        // calls.
        StringBuilder buffer = new StringBuilder();
        buffer.append("(: List all titles containing chapters or sections on XML :)\n");
        buffer.append("<results>\n");
        buffer.append("  {\n");
        buffer.append("    for $t in doc(\"books.xml\")//(chapter | section)/title\n");
        buffer.append("    where contains($t/text(), \"XML\")\n");
        buffer.append("    return $t\n");
        buffer.append("  }\n");
        buffer.append("</results>\n");
        return buffer.toString();
      }
  

}
