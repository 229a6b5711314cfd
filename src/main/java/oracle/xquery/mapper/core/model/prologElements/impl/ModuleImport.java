/*
 * Models an import module prolog statement, either read from a ModuleImport AST node or built
 * directly from a prefix, namespace URI and locations. The AST constructor and update both run
 * init, which reads an optional prefix name, the URI literal and any location literals, stripping
 * surrounding quotes. The direct constructors keep no AST, so getStart and getEnd throw
 * IllegalStateException for them. toString writes the statement back in source form, and equals
 * and hashCode use the prefix, the URI and the ordered location list.
 */
package oracle.xquery.mapper.core.model.prologElements.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.model.prologElements.IModuleImport;
import oracle.xquery.mapper.core.model.prologElements.IPrologElement;

class ModuleImport extends AbstractPrologElement implements IModuleImport
{
  /**
   * An empty prefix means none was given; toString then omits the namespace clause.
   */
  private String         mPrefix = "";
  private String         mNsUri = "";
  private List<String>   mLocations = new ArrayList<>();

  protected ModuleImport(XQueryAST moduleImportNode)
  {
    super(moduleImportNode);

    // The check runs only when assertions are enabled.
    assert(moduleImportNode.getType() == 316); //ModuleImport

    init(moduleImportNode);
  }

  /**
   * Stores exactly one location entry, even when location is null.
   */
  protected ModuleImport(String prefix, String nsUri, String location)
  {
    super(null);

    // Just to be on the safe side from the start,
    // we force the namespace prefix (if specified) and the namespace URI to be
    // empty strings in case a null value is passed
    mPrefix = (prefix == null) ? "" : prefix;
    mNsUri = (nsUri == null) ? "" : nsUri;
    
    mLocations.add(location);
  }

  protected ModuleImport(String prefix, String nsUri, List<String> locations)
  {
    super(null);

    // Just to be on the safe side from the start,
    // we force the namespace prefix (if specified) and the namespace URI to be
    // empty strings in case a null value is passed
    mPrefix = (prefix == null) ? "" : prefix;
    mNsUri = (nsUri == null) ? "" : nsUri;
    // addAll copies the entries; a null list throws NullPointerException.
    mLocations.addAll(locations);
  }

  private void init(XQueryAST moduleImportNode)
  {
    XQueryAST child = moduleImportNode.getFirstChild();
    // When the first child is the prefix name, the URI literal is its next sibling; otherwise the
    // first child is the URI itself.
    if (child.getType() == 145) //NCName
    {
      mPrefix = child.getToken().getText();
      child = child.getNextSibling();
    }
    mNsUri = child.getToken().getText();
    
    // For example, the token text "urn:a" with its quotes becomes urn:a.
    if(mNsUri.startsWith("\"") && mNsUri.endsWith("\""))
        mNsUri = mNsUri.substring(1, mNsUri.length() - 1);
    
    child = child.getNextSibling();
    // Cleared because update runs init again on the same object. Location texts have surrounding
    // quotes stripped the same way as the namespace URI.
    mLocations.clear();
    // Every remaining sibling is taken as a location literal, in source order; at "a.xq", "b.xq"
    // yields [a.xq, b.xq].
    while (child != null)
    {
      String location = child.getToken().getText();
      if(location.startsWith("\"") && location.endsWith("\""))
          location = location.substring(1, location.length() - 1);
      mLocations.add(location);
      child = child.getNextSibling();
    }
  }

  @Override
  public Kind getKind()
  {
    return Kind.MODULE_IMPORT;
  }

  @Override
  public int getStart()
  {
    // Only instances built from an AST have a source position.
    if (getASTNode() == null) {
      throw new IllegalStateException(ILLEGAL_ELEMENT_STATE_NO_AST);
    }
    
    return ASTUtil.getStart(getASTNode());
  }

  @Override
  public int getEnd()
  {
    if (getASTNode() == null) {
      throw new IllegalStateException(ILLEGAL_ELEMENT_STATE_NO_AST);
    }
    
    // The end offset is the start plus the length of the node's query text.
    return ASTUtil.getStart(getASTNode()) + getASTNode().getXQuery().length();
  }

  @Override
  public void update(XQueryAST newNode)
  {
    super.update(newNode);
    // Re-reads the URI and locations from the new node so that they match the replaced AST.
    init(newNode);
  }

  @Override
  public String getPrefix()
  {
    return mPrefix;
  }

  @Override
  public String getNamespaceURI()
  {
    return mNsUri;
  }

  @Override
  public List<String> getLocations()
  {
    return mLocations;
  }
  
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    // The two-argument toString never reads its context, so null is passed.
    toString(builder, null);
    return builder.toString();
  }

  @Override
  public void toString(StringBuilder sb, Context ctx)
  {
    sb.append("import module ");
    if(mPrefix != null && !mPrefix.isEmpty())
    {
      sb.append("namespace ").append(mPrefix).append("=");
    }
    sb.append("\"").append(mNsUri).append("\"");
    // With prefix m, URI urn:x and locations [a.xq, b.xq] this gives import module namespace
    // m="urn:x" at "a.xq", "b.xq"; with no locations the at clause is left out.
    int n = mLocations.size();
    for(int i = 0; i < n; i++)
    {
      String location = mLocations.get(i);
      if(i == 0)
      {
        sb.append(" at ");
      }
      sb.append("\"").append(location).append("\"");
      if(i != n - 1)
      {
        sb.append(", ");
      }
    }
    sb.append(";");
  }

  @Override
  public boolean equals(Object obj)
  {
    // Requires an exact class match, so a subclass instance never compares equal.
    if(obj == null || obj.getClass() != ModuleImport.class)
    {
      return false;
    }
    ModuleImport other = (ModuleImport) obj;
    if(!CommonUtils.nullEquals(mPrefix, other.getPrefix()))
    {
      return false;
    }
    if(!CommonUtils.nullEquals(mNsUri, other.getNamespaceURI()))
    {
      return false;
    }
    // Locations are compared by position, so the same locations in another order are unequal.
    if(mLocations.size() != other.getLocations().size())
    {
      return false;
    }
    int n = mLocations.size();
    for(int i = 0; i < n; i++)
    {
      if(!CommonUtils.nullEquals(mLocations.get(i), other.getLocations().get(i)))
      {
        return false;
      }
    }
    return true;
  }

  @Override
  public int hashCode()
  {
    // Mixes the same three fields that equals compares.
    int hash = 5;
    hash = 23 * hash + (this.mPrefix != null ? this.mPrefix.hashCode() : 0);
    hash = 23 * hash + (this.mNsUri != null ? this.mNsUri.hashCode() : 0);
    hash = 23 * hash + (this.mLocations != null ? this.mLocations.hashCode() : 0);
    return hash;
  }
}
