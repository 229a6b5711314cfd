package oracle.xquery.mapper.core.ui.common.mapper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.AbstractBorder;

/**
 * A border that using curved lines.  If no border color is specified, the
 * current color of the graphics context is used.  This border is rendering
 * on all sides of the component.
 *
 * @see javax.swing.border.LineBorder
 */
public class CurvedLineBorder
    extends AbstractBorder
{
    /**
     * The minimum width for creating the rounded corners of the border.
     */
    public static final int MIN_ARC_WIDTH = 10;

    /**
     * The minimum height for creating the rounded corners of the border.
     */
    public static final int MIN_ARC_HEIGHT = 10;

    /**
     * Creates a new instance of CurvedLineBorder.
     */
    public CurvedLineBorder()
    {
        // A null color means the graphics context's current color is used.
        this(null);
    }

    /**
     * Creates a new instance of CurvedLineBorder.
     *
     * @param borderColor the color to use when painting the border
     */
    public CurvedLineBorder(final Color borderColor)
    {
        m_borderColor = borderColor;
    }

    /**
     * Set the ccolor to use when painting the border.
     *
     * @param c the color to use when painting the border
     *
     * @see #m_borderColor
     */
    public void setBorderColor(final Color c)
    {
        // Passing null reverts to painting with the graphics context's current color.
        m_borderColor = c;
    }

    /**
     * Paint the border for the specified component with the specified
     * position and size.
     *
     * @param c      the component for which this border is being painted
     * @param g      the paint graphics
     * @param x      the x position of the border
     * @param y      the y position of the border
     * @param width  the width of the border
     * @param height the height of the border
     *
     * @see java.awt.Graphics
     */
    public void paintBorder(final Component c,
                            final Graphics g,
                            final int x,
                            final int y,
                            final int width,
                            final int height)
    {
        // Saved so the caller's Graphics color is left unchanged after painting with
        // m_borderColor.
        final Color oldColor = g.getColor();
        // The cast assumes g is a Graphics2D. The half-pixel offsets below keep a one-pixel stroke
        // inside the one-pixel insets on every side.
        final Graphics2D g2d = (Graphics2D)g;

        // The color is only changed, and later restored, when m_borderColor is set.
        if (m_borderColor != null)
        {
            // the user has set a specific color
            g.setColor(m_borderColor);
        }

        // draw the round edges of the box
        // we shrink the bounds a bit to show both sides
        // of the line
        g2d.draw(new RoundRectangle2D.Double(x + 0.5,
                                             y + 0.5,
                                             width - 1.5,
                                             height - 1.5,
                                             calculateArcWidth(width, height),
                                             calculateArcHeight(width,height)));

        // restore the original drawing color
        if (m_borderColor != null)
        {
            g.setColor(oldColor);
        }
    }

    /**
     * Returns the insets of this border.
     *
     * @param c the component for which this border insets value applies
     *
     * @return the Insets object
     */
    public Insets getBorderInsets(final Component c)
    {
        // one pixel on each side
        return new Insets(1, 1, 1, 1);
    }

    /**
     * Reinitialize the insets parameter with this Border's current Insets.
     *
     * @param c the component for which this border insets value applies
     * @param i the Insets object to modify
     *
     * @return the Insets object
     */
    public Insets getBorderInsets(final Component c, final Insets i)
    {
        // Kept equal to getBorderInsets(Component): one pixel on every side. The passed Insets is
        // modified and returned rather than copied.
        i.top    = 1;
        i.bottom = 1;
        i.right  = 1;
        i.left   = 1;

        return i;
    }

    /**
     * Calculate the width of the round corners for the border.
     *
     * @param width the width of the component
     * @param height the height of the component
     *
     * @return the maximum of {min(width, height)/6, {@link #MIN_ARC_WIDTH MIN_ARC_WIDTH}}
     */
    public static double calculateArcWidth(final int width,
                                           final int height)
    {
        int minimum;

        // find the minimum of {width, height}
        if (width <= height)
        {
            minimum = width;
        }
        else
        {
            minimum = height;
        }

        // Integer division truncates before widening to double. For example, a minimum of 50 gives
        // 8, which is clamped up to 10, and a minimum of 100 gives 16.0.
        final double arcWidth = minimum / 6;

        if (arcWidth < MIN_ARC_WIDTH)
        {
            return MIN_ARC_WIDTH;
        }

        return arcWidth;
    }

    /**
     * Calculate the height of the round corners for the border.
     *
     * @param width the width of the component
     * @param height the height of the component
     *
     * @return the maximum of {min(width, height)/6, {@link #MIN_ARC_HEIGHT MIN_ARC_HEIGHT}}
     */
    public static double calculateArcHeight(final int width,
                                            final int height)
    {
        int minimum;

        // find the minimum of {width, height}
        if (width <= height)
        {
            minimum = width;
        }
        else
        {
            minimum = height;
        }

        // This uses the same integer division and clamp as calculateArcWidth. Both minimums are
        // 10, so the two results are always equal for the same inputs.
        final double arcHeight = minimum / 6;

        if (arcHeight < MIN_ARC_HEIGHT)
        {
            return MIN_ARC_HEIGHT;
        }

        return arcHeight;
    }

    /**
     * @return true
     *
     * @see javax.swing.border.Border#isBorderOpaque()
     */
    public boolean isBorderOpaque()
    {
        return true;
    }

    /**
     * The color to paint the border in (default is the current graphics color).
     */
    private Color m_borderColor;
}
