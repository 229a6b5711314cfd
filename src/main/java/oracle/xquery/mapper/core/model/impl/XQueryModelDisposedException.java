/*
 * Unchecked IllegalStateException subtype whose constructors only pass the message and cause to
 * the superclass, so callers can catch it apart from other state errors.
 */
package oracle.xquery.mapper.core.model.impl;

public class XQueryModelDisposedException extends IllegalStateException
{
  public XQueryModelDisposedException()
  {
  }

  public XQueryModelDisposedException(String s)
  {
    super(s);
  }

  public XQueryModelDisposedException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public XQueryModelDisposedException(Throwable cause)
  {
    super(cause);
  }
}
