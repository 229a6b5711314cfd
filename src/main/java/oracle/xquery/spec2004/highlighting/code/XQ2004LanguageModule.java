/*
 * Registers XQuery 2004 as an editor language: it names the language, ties it to the "XQuery2004"
 * file type, offers a content sample, and hands out the language support and block renderer that
 * do the coloring.
 */
package oracle.xquery.spec2004.highlighting.code;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.language.BlockRenderer;
import oracle.javatools.editor.language.LanguageModule;
import oracle.javatools.editor.language.LanguageSupport;
import oracle.javatools.editor.language.StyleRegistry;
import oracle.xquery.mapper.jdev.ui.source.language.XQueryStyles2;

public class  XQ2004LanguageModule extends LanguageModule
{
    /**
     * These are public and not final, so other code can reassign them; the file-type array is
     * rebuilt from the current value on each call.
     */
    static public String SUPPORTED_XQUERY_VERSION = "XQuery2004";
    static public String PRESENTATION_NAME = "XQuery spec. 2004";
    static public String CONTENT_SAMPLE = 
            "xquery version \"2004-draft\";\nfn:concat(\"XQuery\", \"2004\")";

   public XQ2004LanguageModule()
   {
     super();
   }
   
  @Override
   public String getPresentationName() {
       return PRESENTATION_NAME;    
   }
   
   @Override
   public String[] getSupportedFileTypes() {
       return new String [] {SUPPORTED_XQUERY_VERSION};
   }

   @Override
   public String[] getStyleNames()
   {
     return XQueryStyles2.STYLE_NAMES;
   }

    public String getContentSample() {
        return CONTENT_SAMPLE;
    }

   @Override
   public void registerStyles(StyleRegistry styleRegistry)
   {
     // The instance is discarded; any registration happens inside the XQueryStyles2 constructor.
     new XQueryStyles2(styleRegistry);
   }

   @Override
   public LanguageSupport createLanguageSupport()
   {
     return new XQ2004LanguageSupport();
   }

   @Override
   public BlockRenderer createBlockRenderer(TextBuffer buffer)
   {
     return new XQ2004BlockRenderer(buffer);
   }
}
