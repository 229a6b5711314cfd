/*
 * Connects the XQuery 2004 language to the editor by creating an XQ2004DocumentRenderer bound to
 * this support object.
 */
package oracle.xquery.spec2004.highlighting.code;

import oracle.javatools.editor.language.AbstractLanguageSupport;
import oracle.javatools.editor.language.DocumentRenderer;

public class  XQ2004LanguageSupport extends AbstractLanguageSupport
{
  public XQ2004LanguageSupport()
  {
    super();
  }

  @Override
  protected DocumentRenderer createDocumentRenderer()
  {
    return new XQ2004DocumentRenderer(this);
  }
}
