package oracle.xquery.mapper.jdev.model;

import oracle.ide.Context;
import oracle.xquery.mapper.core.model.IXQueryModel;

/**
 * Provides the IXQueryModel associated with an object.
 */
public interface IXQueryModelProvider {
  /**
   * @param context the context the model is requested for
   * @return the XQuery model
   * @throws Exception Something went wrong.
   */
  public IXQueryModel getXQueryModel(Context context)
    throws Exception;

}
