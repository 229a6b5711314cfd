package oracle.xquery.mapper.core.ui.common;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.SwingConstants;

/**
 * A light-weight container that displays a gradient background instead of a
 * solid colour.
 * 
 */
public class FcGradientPanel extends FcPanel
{
  /**
   * Customizable gradient colors. If not set, the start color defaults to
   * white and the end color to the background color.
   */
  private Color _startGradientColor, _endGradientColor;

  /** Gradient direction */
  private int   _gradientDirection;

  /**
   * Default constructor. Default colors are used.
   */
  public FcGradientPanel()
  {
    this(null, null, SwingConstants.SOUTH);
  }

  /**
   * Constructs a new FcGradientPanel
   */
  public FcGradientPanel(
    Color startGradientColor, Color endGradientColor, int direction)
  {
    super();

    setStartGradientColor(startGradientColor);
    setEndGradientColor(endGradientColor);
    setGradientDirection(direction);
  }

  /**
   * Overridden to display a gradient with customizable colors.
   */
  protected void paintComponent(Graphics g)
  {
    // A non-opaque panel paints no gradient and leaves the background to the normal painting.
    if(!isOpaque()) {
      super.paintComponent(g);
      return;
    }
 
    final int width  = getWidth();
    final int height = getHeight();

    // compute rectangle area.
    Insets insets = getInsets();
    // The fill stays inside the insets, so any border area is left unpainted.
    Rectangle fillRect = new Rectangle(
      insets.left, insets.top,
      width - insets.left - insets.right,
      height - insets.top - insets.bottom);

    // compute gradient start and end point based on gradient
    // direction.
    Point p1 = new Point();
    Point p2 = new Point();
    // The gradient runs from p1, in the start color, toward the named direction, in the end color.
    // For example, SOUTH runs from top to bottom and NORTH_EAST from bottom-left to top-right.
    // There is no default case, because setGradientDirection rejects every other value.
    switch(getGradientDirection())
    {
      case SwingConstants.NORTH:
        p1.setLocation(fillRect.x, fillRect.y + fillRect.height);
        p2.setLocation(fillRect.x, fillRect.y);
        break;

      case SwingConstants.NORTH_EAST:
        p1.setLocation(fillRect.x, fillRect.y + fillRect.height);
        p2.setLocation(fillRect.x + fillRect.width, fillRect.y);
        break;

      case SwingConstants.EAST:
        p1.setLocation(fillRect.x, fillRect.y);
        p2.setLocation(fillRect.x + fillRect.width, fillRect.y);
        break;

      case SwingConstants.SOUTH_EAST:
        p1.setLocation(fillRect.x, fillRect.y);
        p2.setLocation(
          fillRect.x + fillRect.width,
          fillRect.y + fillRect.height);
        break;

      case SwingConstants.SOUTH:
        p1.setLocation(fillRect.x, fillRect.y);
        p2.setLocation(fillRect.x, fillRect.y + fillRect.height);
        break;

      case SwingConstants.SOUTH_WEST:
        p1.setLocation(fillRect.x + fillRect.width, fillRect.y);
        p2.setLocation(fillRect.x, fillRect.y + fillRect.height);
        break;

      case SwingConstants.WEST:
        p1.setLocation(fillRect.x + fillRect.width, fillRect.y);
        p2.setLocation(fillRect.x, fillRect.y);
        break;

      case SwingConstants.NORTH_WEST:
        p1.setLocation(
          fillRect.x + fillRect.width,
          fillRect.y + fillRect.height);
        p2.setLocation(fillRect.x, fillRect.y);
        break;
    }

    // fill background with gradient
    GradientPaint paint = new GradientPaint(
      p1, getStartGradientColor(),
      p2, getEndGradientColor());
    Graphics2D g2d = (Graphics2D) g;
    Paint oldPaint = g2d.getPaint();
    // The caller's paint is restored even if fill throws.
    try
    {
      g2d.setPaint(paint);
      g2d.fill(fillRect);
    }
    finally
    {
      g2d.setPaint(oldPaint);
    }
  }

  /** Returns the gradient start colour */
  public Color getStartGradientColor()
  {
    return _startGradientColor != null ? _startGradientColor : Color.white;
  }

  /** Sets the gradient start colour to <code> startGradientColor</code> */
  public void setStartGradientColor(Color startGradientColor)
  {
    _startGradientColor = startGradientColor;
  }

  /**
   * Returns the gradient end colour if set. If the property is not set, this
   * method return this panel background color
   */
  public Color getEndGradientColor()
  {
    // Falls back to gray when neither an end color nor a background is set.
    Color color = _endGradientColor != null ? _endGradientColor : getBackground();

    // fall back color
    if (color == null)
      color = Color.gray;

    return color;
  }

  /** Sets the gradient end colour to <code> endGradientColor</code> */
  public void setEndGradientColor(Color endGradientColor)
  {
    _endGradientColor = endGradientColor;
  }

  /**
   * Returns the gradient direction
   */
  public int getGradientDirection()
  {
    return _gradientDirection;
  }

  /**
   * Sets the gradient direction
   */
  public void setGradientDirection(int gradientDirection)
  {
    switch(gradientDirection)
    {
      case SwingConstants.SOUTH:
      case SwingConstants.SOUTH_WEST:
      case SwingConstants.WEST:
      case SwingConstants.NORTH_WEST:
      case SwingConstants.NORTH:
      case SwingConstants.NORTH_EAST:
      case SwingConstants.EAST:
      case SwingConstants.SOUTH_EAST:
       _gradientDirection = gradientDirection;
        break;

      default:
        throw new IllegalArgumentException(
          "direction must be one of SwingConstants.SOUTH, SOUTH_WEST," +
          " WEST, NORTH_WEST, NORTH, NORTH_EAST, EAST, SOUTH_EAST.");
    }
  }
}
