package oracle.xquery.mapper.jdev.ui.source.language;

import oracle.javatools.editor.language.AbstractLanguageSupport;
import oracle.javatools.editor.language.DocumentRenderer;

/**
 * Provides container access to the XQuery document renderer.
 */
public class XQueryLanguageSupport2
  extends AbstractLanguageSupport {

  /**
   * Each call builds a new renderer, which may register its own model listener.
   */
  protected DocumentRenderer createDocumentRenderer() {
    return new XQueryDocumentRenderer2(this);
  }
}
