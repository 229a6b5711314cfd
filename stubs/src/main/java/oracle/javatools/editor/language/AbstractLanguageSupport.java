/* Stand-in for the host IDE's language support base (oracle.javatools.editor.language), written from this project's calls:
   bound to one document; its renderer is created on first use, once the document is known. */
package oracle.javatools.editor.language;

import oracle.javatools.editor.BasicDocument;

public abstract class AbstractLanguageSupport implements LanguageSupport {
  private BasicDocument mDocument;
  private DocumentRenderer mRenderer;

  public void setDocument(BasicDocument document) {
    mDocument = document;
    mRenderer = null;
  }

  public BasicDocument getDocument() {
    return mDocument;
  }

  public synchronized DocumentRenderer getDocumentRenderer() {
    if (mRenderer == null && mDocument != null) {
      mRenderer = createDocumentRenderer();
    }
    return mRenderer;
  }

  protected abstract DocumentRenderer createDocumentRenderer();
}
