package oracle.xquery.mapper.core.ui.common;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;

/**
 * A component that display a message in a popup window near a location
 * on the screen. It is meant as a replacement of tooltip.
 * 
 */
public class FcPopupMessageView
{
  /** Default display time. */
  private static final int DEFAULT_DISPLAY_TIME;
  /**
   * Read once when the class loads, so later changes to the ToolTipManager do not affect this
   * value.
   */
  static
  {
    ToolTipManager ttm = ToolTipManager.sharedInstance();
    DEFAULT_DISPLAY_TIME =  ttm.getDismissDelay() * 2;
  }
  
  private Popup _popup;
  
  /**
   * The timer repeats by default, but dismissPopup stops it, so each showing is dismissed only
   * once.
   */
  private Timer _dismissTimer = new Timer(DEFAULT_DISPLAY_TIME,
    new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          dismissPopup();
        }
      });
  
  private JToolTip _tip = new JToolTip();

  /**
   * Default Constructor. Display message for twice the display time for a
   * Tooltip.
   */
  public FcPopupMessageView()
  {
    super();
  }

  /**
   * Sets view display time to <code>displayTime</code>.
   */
  public void setDisplayTime(int displayTime)
  {
    // Only the first firing uses the initial delay, and dismissal stops the timer after that. The
    // timer starts even when no popup is showing.
    _dismissTimer.setInitialDelay(displayTime);
    _dismissTimer.restart();
  }
  
  /**
   * Sets view preferred size to <code>preferredSize</code>.
   */
  public void setPreferredSize(Dimension preferredSize)
  {
    // set tip preferred size
    _tip.setPreferredSize(preferredSize);
  }

  /**
   * Displays message <code>msg</code> in a pop up window, possibly at
   * location <code>loc</code> relative to <code>parent</code> component.
   */
  public void showPopup(
    final String msg, final Component parent, Point loc)
  {
    // convert location reference
    if (parent != null)
      SwingUtilities.convertPointToScreen(loc, parent);
    
    // update tip data
    String previousMsg = _tip.getTipText();
    _tip.setTipText(msg);

    // adjust popup location to make sure that tip is not cut in the event
    // the tip is near a screen edge.
    Point pt = adjustPointToShowMessageWithinScreens(loc);
    
    // ignore if popup is already showing the message at same the
    // position.
    if (_tip.isShowing() && msg.equals(previousMsg) &&
        pt.equals(_tip.getLocationOnScreen()))
    {
      // rearm dismissal timer
      _dismissTimer.restart();
      return;
    }
    
    // hide previous popup, if any
    dismissPopup();

    // create popup
    _popup = PopupFactory.getSharedInstance().getPopup(parent, _tip,
      (int)pt.getX(), (int)pt.getY());
    // A Popup cannot be shown again after hide, so a new one is obtained for each display.
    _popup.show();

    // rearm dismissal timer
    _dismissTimer.start();
  }

  /**
   * Returns a copy of <code>loc</code> moved horizontally so that the tip
   * fits within the screen containing <code>loc</code>.
   */
  private Point adjustPointToShowMessageWithinScreens(final Point loc)
  {
    // Works on a copy so the caller's point is not moved horizontally. For example, on a screen
    // with x = 0 and width 1920, a 300-wide tip at x = 1800 moves to x = 1620.
    Point pt = new Point(loc);

    // determine screen corresponding to original location
    Rectangle screenBounds = null;
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    for(GraphicsDevice gd: ge.getScreenDevices())
    {
      if (gd.getType() == GraphicsDevice.TYPE_RASTER_SCREEN)
      {
        GraphicsConfiguration dgc = gd.getDefaultConfiguration(); 
        if (dgc.getBounds().contains(loc))
        {
          screenBounds = dgc.getBounds();
          break;
        }
      }
    }
    
    // adjust pop up position such that whole message is showed.
    // no adjustment is done if no screen was found.
    if (screenBounds != null)
    {
      Dimension tipSize = _tip.getPreferredSize();
      if (pt.x + tipSize.width > screenBounds.x + screenBounds.width)
        pt.x = screenBounds.x + screenBounds.width - tipSize.width;
      // This is checked after the right edge, so a tip wider than the screen lines up with the
      // screen's left edge.
      if (pt.x < screenBounds.x)
        pt.x = screenBounds.x;
    }

    return pt;
  }

  /**
   * Dismiss current popup if any.
   */
  public void dismissPopup()
  {
    // stop dismissal timer
    _dismissTimer.stop();
    
    // reset popup
    Popup popup = _popup;
    // With no popup showing, this only stops the timer.
    _popup = null;

    // hide current popup, if any
    if (popup != null)
      popup.hide();
  }
}
