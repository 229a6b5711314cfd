package oracle.xquery.mapper.core.model.impl;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.namespace.IXqNamespaceContext;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;

/**
 * Class that can be used to model variable/function declarations.
 */
public class NamedType implements INamedType
{
  protected QName mQName;
  protected ISequenceTypeDeclaration mType;

  /**
   * Leaves both fields null for subclasses to fill. equals and hashCode accept null fields.
   */
  protected NamedType()
  {
  }

  protected NamedType(QName name, ISequenceTypeDeclaration type)
  {
    // The name may be null: a function's return type is wrapped without a name. This check runs
    // only with assertions enabled.
    assert type != null;

    mQName = name;
    mType = type;
  }

  @Override
  public QName getName()
  {
    return mQName;
  }

  @Override
  public ISequenceTypeDeclaration getType()
  {
    return mType;
  }

  @Override
  public boolean equals(Object obj)
  {
    // Any NamedType or subclass instance with an equal name and type counts as equal, whatever its
    // concrete class.
    if (!(NamedType.class.isInstance(obj)))
    {
      return false;
    }
    NamedType other = (NamedType) obj;
    if (!CommonUtils.nullEquals(getName(),
                                other.getName()))
    {
      return false;
    }
    if (!CommonUtils.nullEquals(getType(),
                                other.getType()))
    {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode()
  {
    // Uses the same two fields as equals. With both null the result is 83 * (83 * 7) = 48223.
    int hash = 7;
    hash = 83 * hash + (this.mQName != null ? this.mQName.hashCode() : 0);
    hash = 83 * hash + (this.mType != null ? this.mType.hashCode() : 0);
    return hash;
  }

  /**
   * Produces a defined string representation of the named
   * type object.
   *
   * @param nc        Namespace context
   * @param isAnnOn   is type annotation on related to ISequenceTypeDeclaration
   * @return the text "$name as type"
   */
  @Override
  public String toString(IXqNamespaceContext nc, boolean isAnnOn)
  {
    return "$" +
           QNameUtil.qNameToString(mQName, nc, IXqNamespaceContext.QNameKind.GENERAL) +
           " as " + mType.toString(nc, isAnnOn);
  }

  @Override
  public String toString()
  {
    // Renders with no namespace context and no annotation.
    return toString(null, false);
  }
}
