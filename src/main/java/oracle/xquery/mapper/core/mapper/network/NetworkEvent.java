package oracle.xquery.mapper.core.mapper.network;

import java.util.List;

/**
 * This class represents a network event. An event describes what network notes where added,removed
 * or have changed.
 * 
 * 
 */
public class NetworkEvent {
  /**
   * All fields are set once in the constructor, and the lists are kept by reference without
   * copying.
   */
  private ChangeType m_type;
  private List<? extends INwNode> m_nodes;
  private List<ILink> m_links;

  /**
   * The type tells listeners whether nodes and links were added, removed or changed, or whether
   * the whole network or an error is being reported.
   */
  public enum ChangeType {
    GLOBAL, 
    ERROR, 
    ADDED, 
    REMOVED, 
    CHANGE, 
    BEFORE_GROUP, 
    AFTER_GROUP,
  }

  /**
   * Creates an event of the given change type for the affected nodes and links.
   * 
   */
  public NetworkEvent(ChangeType type, List<? extends INwNode> nodes, List<ILink> links) {
    m_type = type;
    m_nodes = nodes;
    m_links = links;
  }

  public ChangeType getType() {
    return m_type;
  }

  public List<? extends INwNode> getNodes() {
    return m_nodes;
  }

  public List<ILink> getLinks() {
    return m_links;
  }
}
