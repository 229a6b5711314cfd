package oracle.xquery.mapper.core.ui;

import java.util.HashMap;

import oracle.ide.Context;
import oracle.xquery.mapper.core.model.IXQueryModel;

/**
 * Representation of execution context for an XQuery mapper action/command.
 */
public class XQueryMapperContext
{
  /**
   * Properties and references for a single mapper action or command. All fields may be null until
   * set.
   */
  private IXQueryModel mXqModel = null;
  private Context mIdeContext = null;
  private oracle.xml.xquery.xdbc.Context mXdbcContext = null;
  private HashMap     mMap ;

  /**
   * Constructs an empty <tt>XQueryMapperContext</tt> instance
   */
  public XQueryMapperContext()
  {
    super();
    mMap = new HashMap();

  }

  /**
   * Constructs a detached copy of an <tt>XQueryMapperContext</tt> instance
   */
  public XQueryMapperContext(XQueryMapperContext originalCtxt)
  {
    // The copy gets its own map, so later setProperty calls on either context stay separate. The
    // stored values, the IDE context, the model and the XDBC context are the same objects in both.
    mMap = new HashMap();
    if(originalCtxt != null) {
      mMap.putAll(originalCtxt.mMap);
      mIdeContext = originalCtxt.mIdeContext;
      mXqModel = originalCtxt.mXqModel;
      mXdbcContext = originalCtxt.mXdbcContext;
    }
  }

  /** Returns the <tt>oracle.ide.Context</tt> instance for this mapper context */
  public Context getIdeContext()
  {
    return mIdeContext;
  }

  /** Returns the <tt>IXQueryModel</tt> instance for this mapper context */
  public IXQueryModel getXqModel()
  {
    return mXqModel;
  }


  /** Returns the <tt>oracle.xml.xquery.xdbc.Context</tt> instance for this
      mapper context */
  public oracle.xml.xquery.xdbc.Context getXdbcContext()
  {
    return mXdbcContext;
  }

  /** Returns the property named by <tt>key</tt> in this mapper context */
  public Object getProperty(Object key)
  {
    return mMap.get(key);
  }


  /** Returns the property named by <tt>key</tt> in this mapper context,
      cast to the type specified by <tt>valueClass</tt> */
  public <Value> Value getProperty(Object key, Class<Value> valueClass) {
    Object valueObj = mMap.get(key);
    if (valueObj == null) {
      return null;
    }
    // Throws ClassCastException when the stored value is not a valueClass. A null value returns
    // null for any class.
    return valueClass.cast(valueObj);
  }


  /** Sets the  <tt>ide.Context</tt> instance for this mapper context */
  public void setIdeContext(Context ideCtxt)
  {
    mIdeContext = ideCtxt;
  }


  /** Sets the <tt>IXQueryModel</tt> instance for this mapper context */
  public void setXqModel(IXQueryModel xqModel)
  {
    mXqModel = xqModel;
  }

  /** Sets the <tt>oracle.xml.xquery.xdbc.Context</tt> instance for this
      mapper context */
  public void setXdbcContext(oracle.xml.xquery.xdbc.Context xdbcCtxt)
  {
    mXdbcContext = xdbcCtxt;
  }

  /** Sets the property named by <tt>key</tt> in this mapper context
      to <tt>value</tt> */
  public Object setProperty(Object key, Object value)
  {
    Object prevObj = mMap.get(key);
    mMap.put(key,value);
    return prevObj;
  }

  /**
   * A key mapped to null counts as absent here.
   */
  public boolean containsProperty(Object key) {
    Object value = mMap.get(key);
    return (value != null) ? true : false;
  }
}
