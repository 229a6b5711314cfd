/* Stand-in for the host IDE's language module (oracle.javatools.editor.language), written from this project's calls:
   every module created is kept, and editors find it by one of its file type names. */
package oracle.javatools.editor.language;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.javatools.buffer.TextBuffer;

public abstract class LanguageModule {
  private static final List<LanguageModule> MODULES = new CopyOnWriteArrayList<LanguageModule>();

  protected LanguageModule() {
    MODULES.add(0, this);
  }

  /** The module created last that supports the file type, or null. */
  public static LanguageModule getLanguageModule(String fileType) {
    for (LanguageModule module : MODULES) {
      String[] types = module.getSupportedFileTypes();
      for (int i = 0; types != null && i < types.length; i++) {
        if (types[i].equals(fileType)) {
          return module;
        }
      }
    }
    return null;
  }

  public abstract String[] getSupportedFileTypes();

  public abstract LanguageSupport createLanguageSupport();

  public BlockRenderer createBlockRenderer(TextBuffer buffer) {
    return null;
  }

  public String getPresentationName() {
    return getClass().getName();
  }

  public String[] getStyleNames() {
    return new String[0];
  }

  public void registerStyles(StyleRegistry registry) {
  }

  public String getContentSample() {
    return "";
  }
}
