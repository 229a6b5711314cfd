/*
 * Container node that stores a layout size and position next to its data; both are null until set,
 * and the getters return the stored AWT objects themselves.
 */
package oracle.xquery.mapper.core.ui.common.mapper.model;

import java.awt.Dimension;
import java.awt.Point;

/**
 * Object representing the Transformation Container
 */

public class FcTransformationsContainerNode extends FcAbstractNode {
    private Dimension m_size;
    private Point m_position;

    public FcTransformationsContainerNode(Object data) {
        super(data);
    }

    public Point getPosition() {
        return m_position;
    }

    public void setPosition(Point pt) {
        m_position = pt;
    }

    public Dimension getSize() {
        return m_size;
    }

    public void setSize(Dimension size) {
        m_size = size;
    }
}
