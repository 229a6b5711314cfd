/*
 * Paints square status markers of a chosen pixel size into transparent ARGB images: a green circle
 * with a tick, a red circle with a cross, an amber triangle with an exclamation mark, and a blue
 * triangle with a white exclamation-like glyph. Every marker is layered in the same order: fill
 * the shape, lay a clipped white-to-clear highlight over it, draw a half-transparent black
 * outline, then draw the glyph. The Icon methods wrap a freshly painted image, so each call paints
 * anew.
 */
package oracle.xquery.mapper.jdev.ui.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class GraphicUtils {
  
  /**
   * dimension must be positive, because BufferedImage rejects a zero or negative width or height
   * with IllegalArgumentException.
   */
  public static Icon getSuccessMarkerIcon(int dimension) {
    return new ImageIcon(getSuccessMarker(dimension));
  }
  
  public static Icon getErrorMarkerIcon(int dimension) {
    return new ImageIcon(getErrorMarker(dimension));
  }

  public static Icon getWarningMarkerIcon(int dimension) {
    return new ImageIcon(getWarningMarker(dimension));
  }

  public static Icon getInfoMarkerIcon(int dimension) {
    return new ImageIcon(getInfoMarker(dimension));
  }


  public static BufferedImage getSuccessMarker(int dimension) {
    BufferedImage img = new BufferedImage(dimension, dimension, BufferedImage.TYPE_INT_ARGB);
    // Painting goes through a created copy of the image's graphics, so hints, colours and strokes
    // set here stay local; the copy is disposed before returning.
    Graphics2D g = (Graphics2D) img.getGraphics().create();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    // Background
    g.setColor(new Color(0, 196, 0));

    // A box of dimension - 1 keeps the later outline inside the image, because drawOval covers one
    // pixel more than its box; the fill uses the same box so the two line up.
    g.fillOval(0, 0, dimension - 1, dimension - 1);

    // Highlight
    GradientPaint spot = new GradientPaint(0.0f,
                                           0.0f,
                                           new Color(255, 255, 255, 200),
                                           dimension,
                                           dimension,
                                           new Color(255, 255, 255, 0));
    // The highlight runs from white at alpha 200 in the top-left corner to fully clear at the
    // bottom-right. A separate graphics copy holds its paint and oval clip, so g keeps its own
    // colour and unclipped area for the outline and glyph.
    Graphics2D tempG = (Graphics2D) g.create();
    tempG.setPaint(spot);
    tempG.setClip(new Ellipse2D.Double(0, 0, dimension - 1, dimension - 1));
    tempG.fillRect(0, 0, dimension, dimension);
    tempG.dispose();

    // Outline
    g.setColor(new Color(0, 0, 0, 128));

    g.drawOval(0, 0, dimension - 1, dimension - 1);

    // Glyph
    float dimOuter = (float) (0.5 * Math.pow(dimension, 0.75));
    // Stroke widths grow as dimension to the power 0.75, slower than the marker itself. At 16
    // pixels the power is 8, so the dark stroke is 4.0 wide and the white one 2.24, leaving about
    // 0.9 pixels of dark rim on each side.
    float dimInner = (float) (0.28f * Math.pow(dimension, 0.75));
    GeneralPath gp = new GeneralPath();
    // The tick is a short leg down-right and then a long leg up-right, given as fractions of the
    // size: at 16 pixels the points are (4, 7.2), (7.2, 10.4) and (13.6, 1.92).
    gp.moveTo(0.25f * dimension, 0.45f * dimension);
    gp.lineTo(0.45f * dimension, 0.65f * dimension);
    gp.lineTo(0.85f * dimension, 0.12f * dimension);

    g.setStroke(new BasicStroke(dimOuter, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
    g.setColor(new Color(0, 0, 0, 196));

    // The same path is stroked twice, wide and dark first, then narrow and white on top, giving a
    // white tick with a dark border; reversing the order would bury the white line.
    g.draw(gp);

    g.setStroke(new BasicStroke(dimInner, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
    g.setColor(Color.white);

    g.draw(gp);

    g.dispose();

    return img;
  }

  public static BufferedImage getErrorMarker(int dimension) {
    BufferedImage img = new BufferedImage(dimension, dimension, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = (Graphics2D) img.getGraphics().create();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    // Background
    g.setColor(new Color(255, 43, 43));

    g.fillOval(0, 0, dimension - 1, dimension - 1);

    // Highlight
    GradientPaint spot = new GradientPaint(0.0f,
                                           0.0f,
                                           new Color(255, 255, 255, 200),
                                           dimension,
                                           dimension,
                                           new Color(255, 255, 255, 0));
    Graphics2D tempG = (Graphics2D) g.create();
    tempG.setPaint(spot);
    tempG.setClip(new Ellipse2D.Double(0, 0, dimension - 1, dimension - 1));
    tempG.fillRect(0, 0, dimension, dimension);
    tempG.dispose();

    // Outline
    g.setColor(new Color(0, 0, 0, 128));

    g.drawOval(0, 0, dimension - 1, dimension - 1);

    // Glyph
    float dimOuter = (float) (0.4f * Math.pow(dimension, 0.75));
    // The cross uses a thinner dark stroke than the tick: at 16 pixels it is 3.2 dark under 2.24
    // white.
    float dimInner = (float) (0.28f * Math.pow(dimension, 0.75));
    GeneralPath gp = new GeneralPath();
    // The path alternates between corners at 0.25 or 0.77 of the size and points just off centre
    // at 0.47 or 0.53, so its strokes form the two diagonals of an X.
    gp.moveTo(0.25f * dimension, 0.25f * dimension);
    gp.lineTo(0.47f * dimension, 0.47f * dimension);
    gp.lineTo(0.25f * dimension, 0.77f * dimension);
    gp.lineTo(0.53f * dimension, 0.53f * dimension);
    gp.lineTo(0.77f * dimension, 0.77f * dimension);
    gp.lineTo(0.53f * dimension, 0.47f * dimension);
    gp.lineTo(0.77f * dimension, 0.25f * dimension);
    gp.lineTo(0.47f * dimension, 0.53f * dimension);

    g.setStroke(new BasicStroke(dimOuter, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
    g.setColor(new Color(0, 0, 0, 196));

    g.draw(gp);

    g.setStroke(new BasicStroke(dimInner, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
    g.setColor(Color.white);

    g.draw(gp);

    g.dispose();

    return img;
  }

  public static BufferedImage getWarningMarker(int dimension) {
    BufferedImage img = new BufferedImage(dimension, dimension, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = (Graphics2D) img.getGraphics().create();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    // Background
    float dimOuter = (float) (0.4f * Math.pow(dimension, 0.75));
    // dimOuter (3.2 at 16 pixels) is reused later for the dark stroke of the exclamation tail. The
    // stroke in force before is saved here and put back after the fill.
    Stroke oldStroke = g.getStroke();
    g.setStroke(new BasicStroke(dimOuter, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
    g.setColor(new Color(251, 200, 46));

    // The apex is (dimension / 2 - 1, 1) and the base runs along y = dimension - 1; integer
    // division puts the apex at x = 7 for 16 pixels. The clip and the outline reuse these points
    // so the fill, highlight and border coincide.
    g.fillPolygon(new int[]{dimension / 2 - 1, 1, dimension - 1},
                  new int[]{1, dimension - 1, dimension - 1},
                  3);

    g.setStroke(oldStroke);

    // Highlight
    GradientPaint spot = new GradientPaint(0.0f,
                                           0.0f,
                                           new Color(255, 255, 255, 200),
                                           dimension,
                                           dimension,
                                           new Color(255, 255, 255, 0));
    Graphics2D tempG = (Graphics2D) g.create();
    tempG.setPaint(spot);
    tempG.setClip(new Polygon(new int[]{dimension / 2 - 1, 1, dimension - 1},
                              new int[]{1, dimension - 1, dimension - 1},
                              3));
    tempG.fillRect(0, 0, dimension, dimension);
    tempG.dispose();

    // Outline
    g.setColor(new Color(0, 0, 0, 128));

    g.drawPolygon(new int[]{dimension / 2 - 1, 1, dimension - 1},
                  new int[]{1, dimension - 1, dimension - 1},
                  3);

    // Exclamation mark dot
    g.setColor(new Color(126, 63, 0, 200));

    // The dot is only outlined. Its box sits at 0.4 and 0.75 of the size with diameter 0.4 times
    // dimension to the power 0.75, each truncated to int: at 16 pixels that is (6, 12) with size
    // 3.
    g.drawOval((int) (0.4 * dimension),
               (int) (0.75 * dimension),
               (int) (0.4f * Math.pow(dimension, 0.75)),
               (int) (0.4f * Math.pow(dimension, 0.75)));

    // Exclamation mark tail
    float dimInner = (float) (0.2f * Math.pow(dimension, 0.75));

    // The tail is a vertical segment from 0.3 to 0.62 of the height. It is stroked dark brown at
    // dimOuter, then in the amber background colour at 1.6 pixels for a 16-pixel marker, so it
    // shows as a brown outline around amber.
    GeneralPath gp = new GeneralPath();
    gp.moveTo(0.47f * dimension, 0.3f * dimension);
    gp.lineTo(0.47f * dimension, 0.62f * dimension);

    g.setStroke(new BasicStroke(dimOuter, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
    g.setColor(new Color(126, 63, 0, 255));

    g.draw(gp);

    g.setStroke(new BasicStroke(dimInner, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
    g.setColor(new Color(251, 200, 46));

    g.draw(gp);

    g.dispose();

    return img;
  }

  public static BufferedImage getInfoMarker(int dimension) {
    BufferedImage img = new BufferedImage(dimension, dimension, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = (Graphics2D) img.getGraphics().create();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    // Background
    float dimOuter = (float) (0.4f * Math.pow(dimension, 0.75));

    g.setColor(new Color(39, 81, 255));

    g.fillPolygon(new int[]{dimension / 2 - 1, 1, dimension - 1},
                  new int[]{1, dimension - 1, dimension - 1},
                  3);

    // Highlight
    GradientPaint spot = new GradientPaint(0.0f,
                                           0.0f,
                                           new Color(255, 255, 255, 200),
                                           dimension,
                                           dimension,
                                           new Color(255, 255, 255, 0));
    Graphics2D tempG = (Graphics2D) g.create();
    tempG.setPaint(spot);
    tempG.setClip(new Polygon(new int[]{dimension / 2 - 1, 1, dimension - 1},
                              new int[]{1, dimension - 1, dimension - 1},
                              3));
    tempG.fillRect(0, 0, dimension, dimension);
    tempG.dispose();

    // Outline
    g.setColor(new Color(0, 0, 0, 128));

    g.drawPolygon(new int[]{dimension / 2 - 1, 1, dimension - 1},
                  new int[]{1, dimension - 1, dimension - 1},
                  3);

    // Dot
    g.setColor(Color.white);

    // Unlike the warning marker's dot, this dot is filled white and then outlined dark, in the
    // same box.
    g.fillOval((int) (0.4 * dimension),
               (int) (0.75 * dimension),
               (int) (0.4f * Math.pow(dimension, 0.75)),
               (int) (0.4f * Math.pow(dimension, 0.75)));

    g.setColor(new Color(0, 0, 0, 200));

    g.drawOval((int) (0.4 * dimension),
               (int) (0.75 * dimension),
               (int) (0.4f * Math.pow(dimension, 0.75)),
               (int) (0.4f * Math.pow(dimension, 0.75)));

    // Stroke
    float dimInner = (float) (0.2f * Math.pow(dimension, 0.75));

    // This is the same vertical segment as the warning tail, but it is drawn dark and then white,
    // at 3.2 and 1.6 pixels for a 16-pixel marker.
    GeneralPath gp = new GeneralPath();
    gp.moveTo(0.47f * dimension, 0.3f * dimension);
    gp.lineTo(0.47f * dimension, 0.62f * dimension);

    g.setStroke(new BasicStroke(dimOuter, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
    g.setColor(new Color(0, 0, 0, 196));

    g.draw(gp);

    g.setStroke(new BasicStroke(dimInner, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
    g.setColor(Color.white);

    g.draw(gp);

    g.dispose();

    return img;
  }

}
