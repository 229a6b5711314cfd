/*
 * Abstract base for network editors; it keeps the edited network and the IDE context given at
 * construction in protected fields for subclasses.
 */
package oracle.xquery.mapper.core.mapper.network.impl;

import oracle.ide.Context;
import oracle.xquery.mapper.core.mapper.network.INetwork;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;

public abstract class NetworkEditor implements INetworkEditor {

  protected NetworkEditor(INetwork network, Context ideCtx) {
    m_network = network;
    this.ideContext = ideCtx;
    
  }

  @Override
  public INetwork getNetwork() {
    return m_network;
  }

  protected boolean m_test = false;

  protected INetwork m_network;
  protected Context ideContext;
}
