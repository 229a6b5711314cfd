package oracle.xquery.mapper.core.ui.common.mapper;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import oracle.xquery.mapper.core.ui.common.util.FcCurveUtil;

/**
 * A Temporary helper class for drawing links, which represents
 * a non-drawn line, to be drawn later.
 *
 * Lines that overlap should not be drawn more than once, because
 * they can be anti-aliased more than once. Drawing them more than once
 * results in the line being highlighted in those places they cross
 * themselves, or another line, and make the link hard to follow.
 */
public  class PreparedLine {

    /**
     * The fields are public and mutable, so a prepared line can be adjusted before it is painted.
     */
    public int mX1;
    public int mY1;
    public int mX2;
    public int mY2;
    public Color mColor;
    public Stroke mStroke;
    
    /**
     * Constructor.
     *
     * @param x1 The x-coordinate of the first point.
     * @param y1 The y-coordinate of the first point.
     * @param x2 The x-coordinate of the second point.
     * @param y2 The y-coordinate of the second point.
     * @param c  The line color of the link.
     * @param s  The Stroke to use.
     */
    public PreparedLine( int x1, int y1,
                  int x2, int y2,
                  Color c, Stroke s ) {
      mX1 = x1;
      mY1 = y1;
      mX2 = x2;
      mY2 = y2;
      // Asserts only run with -ea. Otherwise a null color or stroke is stored unchecked.
      assert  c != null;
      mColor = c;
      assert  s != null;
      mStroke = s;
    }

    /**
     * Draw the represented line on-screen.
     * @param g The Graphics context to use.
     */
    public  void paintLine( Graphics g ) {
      Graphics2D g2d = (Graphics2D)g;
      // Stroke and color are set on the passed Graphics and not restored, so anything painted
      // afterwards inherits them.
      g2d.setStroke( mStroke );
      g.setColor( mColor );
      g.drawLine( mX1, mY1, mX2, mY2 );
    }

    /**
     * Draw the represented line on-screen as a curve.
     * @param g The Graphics context to use.
     */
    public  void paintCurve( Graphics g ) {
        // Delegates with both linkId and linkCount set to 0.
        paintCurve( g, 0, 0 );
    }

    /**
     * Draw the represented line on-screen as a curve.
     * @param g The Graphics context to use.
     * @param linkId the index of this line
     * @param linkCount the total number of lines
     */
    public  void paintCurve( Graphics g, int linkId, int linkCount ) {
      Graphics2D d2d = (Graphics2D)g;
      d2d.setStroke( mStroke );
      g.setColor( mColor );
      // linkId and linkCount are passed unchanged to FcCurveUtil.drawCurve, which draws with the
      // stroke and color set just above.
      FcCurveUtil.drawCurve( (Graphics2D)g, mX1, mY1, mX2, mY2, linkId, linkCount );
    }
    
  }
