/*
 * Provides an IXQueryModel.ModelListener whose callbacks all do nothing and return at once. A
 * listener can extend it and override just the notifications it cares about, without writing empty
 * bodies for the rest.
 */
package oracle.xquery.mapper.core.model.impl;

import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;

public class XQueryModelChangeAdapter implements IXQueryModel.ModelListener
{
  @Override
  public void beginGroupChange()
  {
  }

  @Override
  public void endGroupChange()
  {
  }

  @Override
  public void modelDisposed()
  {
  }

  @Override
  public void functionAdded(IXQueryFunction fn)
  {
  }

  @Override
  public void functionRemoved(IXQueryFunction fn)
  {
  }

  @Override
  public void modelUpdate()
  {
  }

  @Override
  public void refreshNeeded()
  {
  }
}
