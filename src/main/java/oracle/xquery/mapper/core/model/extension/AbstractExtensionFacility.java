package oracle.xquery.mapper.core.model.extension;

import java.io.File;

import javax.xml.xquery.XQConnection;

import oracle.ide.Context;
import oracle.xml.xquery.OXQDataSource;
import oracle.xquery.mapper.core.compiler.XQueryContextFactory;
import oracle.xquery.mapper.core.model.extension.impl.DefaultExtensionFacility;

/**
 * This class is an abstract extension facility whose only responsibility is to
 * implement {@link IXQueryExtensionFacility#getCustomContext() }.
 * Customizations are specified by creating a subclass of this class and overriding
 * {@link AbstractExtensionFacility#customizeXQConnection(XQConnection)} and other methods from the base class.
 */
public abstract class AbstractExtensionFacility extends DefaultExtensionFacility
{

  /**
   * Arguments are passed unchanged to DefaultExtensionFacility.
   */
  public AbstractExtensionFacility(File projectRoot, Context ideCtx)
    {
      super(projectRoot, ideCtx);
    }

  /**
   * Subclasses should override this method to perform any customizations that are required on the
   * {@link XQConnection} object. This customized connection will be used to create the custom context.
   *
   * @param connObj The connection object that maybe customized.
   *
   * @throws Exception
   */
  public abstract void customizeXQConnection(XQConnection connObj) throws Exception;

  /**
   * This method constructs the appropriate xdbc context using the {@link OXQDataSource}.
   *
   * @return The context object created from the customized connection.
   *
   * @throws Exception
   */
  @Override
  public oracle.xml.xquery.xdbc.Context getCustomContext() throws Exception
    {
      // Every call opens a new data source and connection, so customizations are reapplied each
      // time rather than kept between calls.
      OXQDataSource oxqDS= new OXQDataSource();
      XQConnection xqjConn= oxqDS.getConnection();

      // This must run before the context is built, so the context is created from the already
      // customized connection.
      customizeXQConnection(xqjConn);

      return XQueryContextFactory.createEditorXdbcContext(xqjConn);
    }

}
