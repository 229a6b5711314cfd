package oracle.xquery.mapper.jdev.ui.palette;

import javax.xml.xquery.XQConnection;

import oracle.ide.Context;

/**
 * Allows the xquery connection to be customized for a given context.
 */
public interface IXQueryContextCustomizer {
  
  /**
   * Customizes the connection for the passed context.
   * @param con the xquery connection
   * @param context the context
   */
  public void customizeContext(final XQConnection con, Context context);

}
