package oracle.xquery.mapper.core.model.extension.events;

import java.util.EventObject;

import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.model.IXQueryModel;

/**
 * The change information fired by the XQueryModel when the model is changed,
 * e.g. a function is added/modified/renamed/deleted or a type is added.
 *
 */
public class XQueryModelChangeEvent extends EventObject implements Cloneable
{
  public XQueryModelChangeEvent(IXQueryModel source, XQueryModelChange changeDetails, Context modifiedContext)
    {
      // EventObject rejects a null source, so a new placeholder Object is used when no function is
      // affected, as for additions. A null changeDetails throws NullPointerException here.
      super((changeDetails.getAffectedFunction() == null)  ? 
          new Object()  : changeDetails.getAffectedFunction());
      m_xqModel = source;
      m_changeDetails = changeDetails;
      m_context = modifiedContext;
    }

  public XQueryModelChange getChangeDetails()
    {
      return m_changeDetails;
    }

  /**
   * Delegates to the change object so that subclasses which override getChangeType, such as type
   * additions, report the right type.
   */
  public Type getChangeType()
  {
    return m_changeDetails.getChangeType();
  }
 
  public IXQueryModel getXQueryModel()
    {
      return m_xqModel;
    }

  /**
   * @return  Returns the static context supplied with this model change.
   */
  public Context getModifiedContext()
    {
      return m_context;
    }

  /**
   * Enumeration of allowed event types.
   */
  public static enum Type
    {
      FN_DELETE,                  //  Indicates that a function has been completely removed
      FN_RENAME,                  //  Indicates that only the QName of the function is changed
      FN_ADD,                     //  Indicates that a new function is added
      FN_SIGNATURE_CHANGE,        //  Indicates that the signature of the function is changed
      ADD_XQUERY_TYPE,            //  Indicates that a type is added
      NO_CHANGE                   //  Indicates that nothing of consequence happened.
    };

  // Private variables

  private XQueryModelChange m_changeDetails;
  private IXQueryModel m_xqModel;
  private Context m_context;
}
