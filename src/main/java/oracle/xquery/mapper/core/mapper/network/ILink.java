package oracle.xquery.mapper.core.mapper.network;

/**
 * Describes a link between two ports.
 * 
 * 
 */
public interface ILink {

  /**
   * Returns the port on the source node. The direction is an XQuery data flow direction. In
   * PathExprNode the source is on the left- hand side, but the arrow points to the destination.
   * 
   * @return linked port that represents the data flow source
   */
  public abstract IPort getSourcePort();

  /**
   * Retruns the port on destination node.
   * 
   * @return linked port that represents the data flow destination
   */
  public abstract IPort getDestinationPort();

  /**
   * Each link has exactly one style, and the style says how data flows through it.
   */
  public abstract ILink.Style getStyle();

  /**
   * Returns copy of link with same source/destination ports and style.
   * 
   */
  public abstract ILink createCopy();

  /**
   * Setters let an existing link be re-attached to other ports without making a new link.
   */
  void setSourcePort(IPort source);

  void setDestinationPort(IPort dest);

  /**
   * Separates scalar mappings, true-only conditions, complex-value scopes and the subject of a
   * transform.
   */
  public enum Style {
    /**
     * Scalar value data propagating
     */
    MAPPING,
    
    /**
     * Conditionally used data when true() result
     */
    CONDITION,
    
    /**
     * Complex value data propagating
     */
    SCOPE,

    /**
     * A transaform's function subject
     */
    TRANSFORM_SUBJECT
  }
}
