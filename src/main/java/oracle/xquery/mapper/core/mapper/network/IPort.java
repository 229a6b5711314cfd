package oracle.xquery.mapper.core.mapper.network;

import javax.swing.tree.TreePath;

/**
 * Interface describes a port of a network node.
 * 
 * 
 */
public interface IPort {
  
  /**
   * Node that owns this port.
   */
  INwNode getNode();

  /**
   * Link depends on type ("direction"). Both ports (source and destination) can return the link.
   * 
   * @return linked link
   */
  ILink getLink();

  /**
   * If there is no link than the port return path (connection point to the tree at left hand side).
   * 
   * @return input path
   */
  TreePath getPath();

  /**
   * A port is either an input or an output, never both.
   */
  public enum Type { INPUT_PORT, OUTPUT_PORT }

  /**
   * Type of port can be source and destination.
   * 
   * @return type
   */
  IPort.Type getType();
}
