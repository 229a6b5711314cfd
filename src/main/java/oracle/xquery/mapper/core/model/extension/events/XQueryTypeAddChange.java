/*
 * Describes a type added to a model by its model, schema location and QName; with no affected
 * function, the event's source becomes a new plain Object.
 */
package oracle.xquery.mapper.core.model.extension.events;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.model.IXQueryModel;

/**
 * Holds the details of a new type that is added to a model.
 */
public class XQueryTypeAddChange extends XQueryModelChange
{
  XQueryTypeAddChange(IXQueryModel xqModel, String schemaLocation, QName name)
    {
      super(null);
      m_xqModel = xqModel;
      m_schemaLocation = schemaLocation;
      m_name = name;
    }
  
  public String getSchemaLocation()
    {
      return m_schemaLocation;
    }
  
  public QName getTypeName()
    {
      return m_name;
    }
  
  public IXQueryModel getXQueryModel()
    {
      return m_xqModel;
    }
  
  /**
   * The constructor never sets the inherited m_changeType, which stays NO_CHANGE, so this override
   * supplies ADD_XQUERY_TYPE.
   */
  public XQueryModelChangeEvent.Type getChangeType()
    {
      return XQueryModelChangeEvent.Type.ADD_XQUERY_TYPE;
    }
  
  // Private Variables
  
  private IXQueryModel m_xqModel;
  private String m_schemaLocation;
  private QName m_name;
  
}
