package oracle.xquery.mapper.core.model.extension.events;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;

/**
 * This class holds the data about a user defined function that needs to be added to
 * a model.
 */
public class XQueryFunctionAdd extends XQueryModelChange {

  /**
   * Parameters are copied into this object's own list, so later edits to the caller's list do not
   * reach the event. A null list throws NullPointerException from addAll.
   */
  public XQueryFunctionAdd(QName fnName, ISequenceTypeDeclaration returnType, List<INamedType> params,
      boolean external)
    {
      // The function does not exist yet, so there is no affected function. Events built from this
      // change get a placeholder source.
      super(null);
      m_fnName = fnName;
      m_returnType = returnType;
      m_params.addAll(params);
      m_isExternal = external;
      // Set after the super call so that it replaces the NO_CHANGE default.
      m_changeType = XQueryModelChangeEvent.Type.FN_ADD;
    }

  /**
   * @see oracle.xquery.mapper.core.model.extension.events.XQueryModelChange#getAffectedFunction()
   */
  public IXQueryFunction getAffectedFunction()
    {
      // Always null, whatever the base class holds, because the added function is not yet in the
      // model.
      return null;
    }

  /**
   *
   * @return The function name that needs to be added.
   */
  public QName getFunctionName()
    {
      return m_fnName;
    }

  /**
   *
   * @return The function's return type.
   */
  public ISequenceTypeDeclaration getReturnType()
    {
      return m_returnType;
    }

  /**
   *
   * @return The function parameters for the function to be added.
   */
  public List<INamedType> getFunctionParams()
    {
      // This is the internal list, so changes made through it alter this change object.
      return m_params;
    }
  
  public boolean isExternal()
    {
      return m_isExternal;
    }

  // Private variables

  private QName m_fnName;
  private ISequenceTypeDeclaration m_returnType;
  private List<INamedType> m_params= new ArrayList<INamedType>();
  private boolean m_isExternal;
}
