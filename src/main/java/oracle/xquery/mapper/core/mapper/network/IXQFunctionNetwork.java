package oracle.xquery.mapper.core.mapper.network;

import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.model.elements.IXQueryFunctionDefinition;

/**
 * Network built for a single function definition.
 */
public interface IXQFunctionNetwork extends INetwork {

  /**
   * Returns root of network represented by function's return type.
   * 
   * @return function's return type node
   */
  public AbstractNwNode getRoot();

  /**
   * Returns function definition node.
   * 
   * @return function definition
   */
  public IXQueryFunctionDefinition getXQFunctionDefinition();

}
