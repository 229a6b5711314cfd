package oracle.xquery.mapper.core.model.extension.events;

import oracle.xquery.mapper.core.model.elements.IXQueryFunction;

/**
 * These class holds details about the change to the model.
 *
 */
public abstract class XQueryModelChange
{
  /**
   * Package-private, so only classes in this package can subclass it. A null function is allowed
   * for changes that involve no existing function.
   */
  XQueryModelChange(IXQueryFunction fn)
    {
      m_affectedFunction = fn;
    }

  /**
   * @return  Returns the affected IXQueryFunction of this change event.
   */
  public IXQueryFunction getAffectedFunction()
    {
      return m_affectedFunction;
    }

  /**
   * Reports NO_CHANGE unless a subclass assigns m_changeType or overrides this method.
   */
  public XQueryModelChangeEvent.Type getChangeType()
    {
      return m_changeType;
    }

  // Protected implementation

  protected XQueryModelChangeEvent.Type m_changeType= XQueryModelChangeEvent.Type.NO_CHANGE;

  protected IXQueryFunction m_affectedFunction;

}
