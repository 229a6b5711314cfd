package oracle.xquery.mapper.core.model.util;

/**
 * An interface for XML structural node to mark itself as a Zone.
 *
 */
public interface IZoneable {
    /**
     * Returns true when this node has been marked as a zone.
     */
    public boolean isZone();
    public void setZone(boolean zone);
}
