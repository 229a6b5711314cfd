package oracle.xquery.mapper.core.ui.common.mapper.views;

import java.awt.Color;
import java.util.List;

import oracle.xquery.mapper.core.ui.common.util.FcLine;

/**
 * Interface for the components that contain lines.
 */
public interface ILineContentProvider {

  /**
   * Returns a list of all the lines of this component that must be displayed.
   *
   * @return list of FcLine objects
   */
  public List<FcLine> getLines();

  /**
   * Returns a color which must be used to draw the lines of this component.
   *
   * @return color
   */
  public Color getColor();

  /**
   * Indicates if the lines of this component must be drawn with anti aliasing.
   *
   * @return true - use anti aliasing, false - don't use
   */
  public boolean useAntiAliasing();

  /**
   * Returns the alpha value which must be used to draw the lines of this component.
   *
   * @return alpha value
   */
  public float getAlpha();

}
