/*
 * Gives access to a network's INetworkEditor; INetwork extends this interface.
 */
package oracle.xquery.mapper.core.mapper.network;

public interface INetworkEditorProvider {
  INetworkEditor getEditor();
}
