/*
 * Declares the prefix, namespace URI and location list that prolog import statements share.
 */
package oracle.xquery.mapper.core.model.prologElements;

import java.util.List;

public interface IAbstractImport extends IPrologElement
{
  public String getPrefix();

  public String getNamespaceURI();

  public List<String> getLocations();
}
