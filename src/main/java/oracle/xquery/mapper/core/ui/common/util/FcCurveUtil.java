package oracle.xquery.mapper.core.ui.common.util;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.CubicCurve2D;

/**
 *  This class contains functions to draw and check hit tests on
 *  mapping curves of a map/expand.
 *
 */
public class FcCurveUtil {

    /**
     * Upper limit, in pixels, on the x offset per line when the end points differ in y.
     */
    private static final double DEFAULT_CTRLX_OFFSET = 14.0;
    private static final double DEFAULT_CTRLY_OFFSET = 3.0;
    /**
     * Total y spread shared among the lines before the per-line cap of DEFAULT_CTRLY_OFFSET
     * applies.
     */
    private static final double MAX_CTRLY_SPREAD     = 15.0;

    public static void drawCurve(Graphics2D g2d, int xSrc, int ySrc, int xTarget, int yTarget){
        final int lineId = 0;
        // A lineCount of zero skips all offsetting, so the curve gets plain, unshifted control
        // points.
        final int lineCount = 0;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.draw(newCurve(xSrc, ySrc, xTarget, yTarget, lineId, lineCount));
    }

    /**
     *  Draw a curve
     */
    public static void drawCurve(Graphics2D g2d, FcLine line, int lineId, int lineCount){
        Point pt1 = line.getP1();
        Point pt2 = line.getP2();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        drawCurve(g2d, pt1.x, pt1.y, pt2.x, pt2.y, lineId, lineCount);
    }

    /**
     *  This version allows you to specify the line index
     *  (of lineCount) for drawing curves over each other which are mapped between the same two nodes.
     *
     *  @param g2d - Graphics2D for painting
     *  @param xSrc - x coordinate of start point
     *  @param ySrc - y coordinate of start point
     *  @param xTarget - x coordinate of end point
     *  @param yTarget - y coordinate of end point
     *  @param lineId - index of lines in same start/end nodes (for mapping diagonals on top)
     *  @param lineCount - total # lines in start/end nodes (for mapping diagonals on top)
     */
    public static void drawCurve(Graphics2D g2d, int xSrc, int ySrc, int xTarget, int yTarget, int lineId, int lineCount) {
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.draw(newCurve(xSrc, ySrc, xTarget, yTarget, lineId, lineCount));
    }

    /**
     *  Hit tests by stroking the curve with a width of twice the sensitivity
     *  and checking whether the resulting shape contains the point.
     */
    public static boolean curveContains(FcLine line, int lineId, int lineCount, Point pt, int sensitivity){
        Point p1 = line.getP1();
        Point p2 = line.getP2();
        return curveContains(p1.x, p1.y, p2.x, p2.y, lineId, lineCount, pt, sensitivity);
    }

    /**
     * The stroke width is sensitivity << 1, so a point counts as a hit up to about sensitivity
     * pixels on either side of the curve; sensitivity 3 gives a 6-pixel band. The curve is built
     * with newCurve, so pass the same lineId and lineCount used for drawing, or the hit area will
     * not match the drawn curve.
     */
    public static boolean curveContains(int x1, int y1, int x2, int y2, int lineId, int lineCount, Point pt, int sensitivity) {
        // Create a stroke with desired area
        BasicStroke stroke = new BasicStroke(sensitivity << 1);        // BasicStroke takes width
        // Create a shape from the curve using the stroke
        return stroke.createStrokedShape(newCurve(x1, y1, x2, y2, lineId, lineCount)).contains(pt);
    }

    /**
     *  Create a new curve from the start coordinate (xSrc, ySrc), to the end coordinate (xTarget, yTarget).
     *  You pass in the lineIndex and total # of lines (lineCount) to know how to offset control points.
     *
     *  @param xSrc - x coordinate of start point
     *  @param ySrc - y coordinate of start point
     *  @param xTarget - x coordinate of end point
     *  @param yTarget - y coordinate of end point
     *  @param lineId - index of lines in same start/end nodes (for mapping diagonals on top)
     *  @param lineCount - total # lines in start/end nodes (for mapping diagonals on top)
     *
     *  @return the new curve with adjusted control points.
     */
    public static CubicCurve2D newCurve(int xSrc, int ySrc, int xTarget, int yTarget, int lineId, int lineCount) {
        int ctrly_offset = 0;   // control point y offset (when curve is flat)
        int ctrlx_offset = 0;   // control point x offset (when curve goes up/down)

        // Each curve has two control points, ctrl_x1y1 and ctrl_x2y2.
        // ctrlX is half the horizontal distance (xTarget-xSrc)/2.
        // ctrl_x1y1 = (xSrc+ctrlX+ctrlx_offset, ySrc+ctrly_offset), ctrl_x2y2 = (xTarget-ctrlX, yTarget).
        // Based on lineId and lineCount, the first control point is offset so that
        // curves between the same nodes do not lie on top of each other.

        int ctrlX = (xTarget-xSrc)>>1;

        // This guard prevents a division by zero; with lineCount 0 both offsets stay 0.
        if (lineCount > 0) {

            // When the end points share a y value, an x shift would leave the curves overlapping
            // on one flat line, so the y offset is used instead.
            if (ySrc != yTarget) {
                // If we're going up/down, the X offset is derived from ctrlX, scaled down by
                // the number of lines so similar curves don't touch.

                double offsetPerLine = ctrlX / lineCount;   // based on total lines, we scale down the x offset (integer division)
                // ctrlX / lineCount is integer division before the widening, e.g. ctrlX 100 and
                // lineCount 4 give 25, capped to 14, so lineId 2 gets an offset of 28. A negative
                // ctrlX (target left of source) is not capped by min, so the offset grows
                // leftward.
                offsetPerLine = Math.min(DEFAULT_CTRLX_OFFSET, offsetPerLine);  // maxout the x offset

                // Then OffsetId based on the lineId
                ctrlx_offset = (int)(lineId*offsetPerLine);

            } else {
                // If we're parallel, the Y offset is spread over MAX_CTRLY_SPREAD
                // divided by the number of lines.
                double offsetPerLine = MAX_CTRLY_SPREAD;
                offsetPerLine /= lineCount;            // based on total lines, we scale down the y offset
                // For example, 15 / 10 = 1.5 stays under the cap of 3, and lineId 3 gives (int)
                // 4.5 = 4. With 5 or fewer lines, each line steps by the full 3 pixels.
                offsetPerLine = Math.min(DEFAULT_CTRLY_OFFSET, offsetPerLine);  // maxout the y offset

                // Then offset based on the lineId
                ctrly_offset = (int)(lineId*offsetPerLine);

            }
        }

        // Only the first control point is offset; the second always sits at (xTarget - ctrlX,
        // yTarget).
        CubicCurve2D.Float cubic
                         = new CubicCurve2D.Float(xSrc, ySrc,   //   x1, y1    = start of(souce) curve
                                                  xSrc+ctrlX+ctrlx_offset, ySrc+ctrly_offset,   // ctrlx1, ctrly1 = first control point
                                                  xTarget-ctrlX, yTarget,             // ctrlx2, ctrly2 = second control point
                                                  xTarget, yTarget);  // x2, y2   = end point (of target)

        return cubic;
    }
}
