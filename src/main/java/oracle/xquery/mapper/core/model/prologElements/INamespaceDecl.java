/*
 * Exposes a prolog namespace declaration as its declaration form, its prefix and the namespace URI
 * it binds.
 */
package oracle.xquery.mapper.core.model.prologElements;

import oracle.xquery.mapper.core.common.namespace.NsDeclDescriptor;

public interface INamespaceDecl extends IPrologElement
{
  public NsDeclDescriptor.NsDeclForm getForm();

  public String getPrefix();

  public String getNamespaceURI();
}
