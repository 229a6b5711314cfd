/*
 * Unchecked IllegalStateException subtype whose four constructors only forward the message and
 * cause, so it can be caught apart from other state errors.
 */
package oracle.xquery.mapper.core.model.impl;

public class XQueryPrologDisposedException extends IllegalStateException
{
  public XQueryPrologDisposedException()
  {
  }

  public XQueryPrologDisposedException(String s)
  {
    super(s);
  }

  public XQueryPrologDisposedException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public XQueryPrologDisposedException(Throwable cause)
  {
    super(cause);
  }
}
