package oracle.xquery.mapper.core.ui.common.util;

import java.awt.Point;

/**
 * Start and end point of a link line in view coordinates. Two lines with the same end points are
 * equal, so links drawn between the same points can be counted.
 */
public class FcLine {
    private final Point _p1;
    private final Point _p2;

    public FcLine(int x1, int y1, int x2, int y2) {
        this(new Point(x1, y1), new Point(x2, y2));
    }

    public FcLine(Point p1, Point p2) {
        _p1 = new Point(p1);
        _p2 = new Point(p2);
    }

    /** Returns a copy, so callers cannot move the line. */
    public Point getP1() {
        return new Point(_p1);
    }

    public Point getP2() {
        return new Point(_p2);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FcLine))
            return false;
        FcLine other = (FcLine)obj;
        return _p1.equals(other._p1) && _p2.equals(other._p2);
    }

    @Override
    public int hashCode() {
        return _p1.hashCode() * 31 + _p2.hashCode();
    }
}
