/* Stand-in for the host IDE's per-document language support (oracle.javatools.editor.language), written from this project's calls. */
package oracle.javatools.editor.language;

import oracle.javatools.editor.BasicDocument;

public interface LanguageSupport {
  /** Called by the document the support is set on. */
  void setDocument(BasicDocument document);

  BasicDocument getDocument();

  DocumentRenderer getDocumentRenderer();
}
