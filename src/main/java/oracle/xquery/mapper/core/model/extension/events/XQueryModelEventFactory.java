package oracle.xquery.mapper.core.model.extension.events;

import java.util.List;

import javax.xml.namespace.QName;

import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;

/**
 * The factory that could be used to create all types of XQuery model change events used in IDE.
 *
 */
public class XQueryModelEventFactory
{
  /**
   * @return  Creates an XQueryModelChangeEvent for the given model and change details.
   */
  public static XQueryModelChangeEvent getXQueryModelEvent(IXQueryModel changedModel,
      XQueryModelChange changeDetails, Context ctx)
    {
      // The context is stored exactly as given; changeDetails must not be null or the event
      // constructor fails.
      return new XQueryModelChangeEvent(changedModel, changeDetails, ctx);
    }

  /**
   * @return Creates an XQueryFunctionDelete that needs to be fired for a function
   * delete event.
   */
  public static XQueryFunctionDelete getFunctionDeleteChangeDetails(IXQueryFunction fn)
    {
      // Most change constructors are package-private, so these factory methods are how code
      // outside this package creates them.
      return new XQueryFunctionDelete(fn);
    }

  /**
   * @return  Returns an XQueryFunctionEdit object that represents the change information for an
   *          event which modifies the signature of the function.  (Function name,
   *          parameter list, and return type).
   */
  public static XQueryFunctionEdit getFunctionEditChangeDetails(IXQueryFunction fn, String newName,
      List<INamedType> fnParams, ISequenceTypeDeclaration returnType)
    {
      // The parameter list is copied by the change object and must not be null.
      return new XQueryFunctionEdit(fn, newName, fnParams, returnType);
    }

  /**
   * @return Creates an XQueryFunctionRename that needs to be fired for a function rename event.
   */
  public static XQueryFunctionRename getFunctionRenameChangeDetails(IXQueryFunction fn, String newName)
    {
      // The new name is passed through as a string and is not parsed into a QName.
      return new XQueryFunctionRename(fn, newName);
    }

  /**
   * A type addition has no affected function, so an event built from it gets a placeholder source
   * instead of a function.
   */
  public static XQueryTypeAddChange getTypeAdditionChange(IXQueryModel xqModel, String schemaLocation,
      QName name)
    {
      return new XQueryTypeAddChange(xqModel, schemaLocation, name);
    }

}
