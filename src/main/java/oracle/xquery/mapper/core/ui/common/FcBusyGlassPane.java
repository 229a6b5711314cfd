package oracle.xquery.mapper.core.ui.common;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.Timer;

import oracle.xquery.I18NXQueryUtils;

/**
 * Custom glass pane showing a message and an animated busy indicator.
 */
public
class FcBusyGlassPane extends FcPanel
                      implements ActionListener
{
  /**
   * A translucent overlay with a message and a spinning ring of ticks. It covers the glassed
   * component in the DRAG_LAYER of the layered pane.
   */
  private static final long serialVersionUID = 0L;

  // default constructor constants for "ticks"
  private static final int LOOP_DURATION = 1000;
  private static final int LOOP_RADIUS   = 20;    // distance between loop
                                                  // center and tick center
  private static final int TICK_RADIUS   = 4;     // radius of tick
  
  private JLayeredPane   _layeredPane;
  private JComponent     _glassedComponent;
  private JComponent     _lastGlassedComponent;
  private ComponentListener _resizeListener;
  private ImageIcon      _imgIcon;
  private String         _msg;
  private boolean        _busyIndicatorVisible = true;
  
  /** duration of one loop of the processing indicator, in milliseconds */
  private int            _loopDuration;

  /** radius of processing indicator's loop, in pixels */
  private int            _loopRadius;

  /** tick radius, in pixels */
  private int            _tickRadius;

  private JLabel         jlabel;

  /** timer driving the processing indicator animation */
  private Timer          _animationTimer;

  /** current animation step */
  private int            _animationCount;

  /** number of ticks in processing indicator's loop */
  private int            _nTicks;
  
  /**
   * With the defaults, 2π·20/12 ≈ 10.47 gives 10 ticks, and min(1000/10, 100) gives a 100 ms step.
   */
  public FcBusyGlassPane(JLayeredPane layeredPane)
  {
    this(layeredPane, LOOP_DURATION, LOOP_RADIUS, TICK_RADIUS);
  }
  
  /**
   * Constructor.
   */
  public FcBusyGlassPane(
    JLayeredPane layeredPane,
    int loopDuration, int loopRadius, int tickRadius)
  {
    _layeredPane = layeredPane;
    _loopDuration = loopDuration;
    _loopRadius = loopRadius;
    _tickRadius = tickRadius;
    
    init();
  }

  private void init()
  {
    setOpaque(false);
    super.setVisible(false);
    setMessage(I18NXQueryUtils.getResource("please.wait"));

    // The event argument is never read, and setVisible calls this with null to size the pane at
    // once.
    _resizeListener = new ComponentAdapter()
      {

        public void componentResized(ComponentEvent e)
        {
          setBounds(getGlassedComponent().getBounds());
        }
      };

    // The tick count is the loop circumference divided by three tick radii. The loop must be large
    // enough to give at least one tick, or the division below throws ArithmeticException.
    _nTicks = (int) (_loopRadius*2*Math.PI / (_tickRadius*3));
    int tickDuration = Math.min(_loopDuration/_nTicks, 100);
    _animationTimer = new Timer(tickDuration, this);
    _animationCount = 0;

    // listen to all mouse & keyboard events so they do not reach the glassed
    // component.
    // ActionEvents are not trapped.
    addMouseListener(new MouseAdapter()
    {
    });
    // Having any mouse listener makes this pane consume mouse events, so clicks do not pass
    // through to the components underneath.
    addMouseMotionListener(new MouseMotionAdapter()
    {
    });
    addKeyListener(new KeyAdapter()
    {
    });
    // use busy cursor
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  public ImageIcon getIcon()
  {
    return _imgIcon;
  }

  public void setIcon(ImageIcon imgIcon)
  {
    _imgIcon = imgIcon;
    // Dropping the cached label makes getLabel rebuild it with the new icon and size.
    jlabel = null;
  }
  
  public JLabel getLabel()
  {
    if(jlabel == null)
    {
      jlabel = new JLabel();
      if(_msg != null)
        jlabel.setText(_msg);
      if(_imgIcon != null)
        jlabel.setIcon(_imgIcon);
      // The label has no parent layout and is painted by hand, so it must be given a size here.
      jlabel.setSize(jlabel.getPreferredSize());
    } 
    return jlabel;
  }
  
  public String getMessage()
  {
    return _msg;
  }

  public void setMessage(String msg)
  {
    _msg = msg;
    jlabel = null;
  }

  /**
   * Specifies whether busy cursor and processing progress indicator must be
   * displayed
   */
  public void setBusyIndicatorVisible(boolean visible)
  {
    _busyIndicatorVisible = visible;
    setCursor(Cursor.getPredefinedCursor(_busyIndicatorVisible
      ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
  }

  /**
   * Return component glassed by this panel
   */
  private JComponent getGlassedComponent()
  {
    // return _layeredPane if _glassedComponent is not set
    return _glassedComponent != null ? _glassedComponent : _layeredPane;
  }

  /**
   * Specifies the component that must be covered by glass pane.
   */
  public void setGlassedComponent(JComponent overlayComp)
  {
    _glassedComponent = overlayComp;
  }

  /**
   * Set both overlay component to <code>overlayComp</code> & message to
   * <code>msg</code> and call <code>setVisible(true)</code>.
   */
  public void setVisible(JComponent overlayComp, String msg)
  {
    setGlassedComponent(overlayComp);
    setMessage(msg);
    setVisible(true);
  }

  public void setVisible(boolean flag)
  {
    // no-op if visibility has not changed
    if (isVisible() == flag)
      return;
    
    // change parent
    if (flag)
    {
      _layeredPane.add(this, JLayeredPane.DRAG_LAYER);
      _layeredPane.moveToFront(this);

      // change bounds
      if (_lastGlassedComponent != null)
        _lastGlassedComponent.removeComponentListener(_resizeListener);
      _lastGlassedComponent = getGlassedComponent();
      _lastGlassedComponent.addComponentListener(_resizeListener);
      _resizeListener.componentResized(null);

      // start progress indicator
      if (_busyIndicatorVisible)
        _animationTimer.restart();
      // delay painting until 250 ms elapse.
      _animationCount = -Math.max(250 / _animationTimer.getDelay(), 1);
    }
    else
    {
      _layeredPane.remove(this);
      
      // change bounds
      if (_lastGlassedComponent != null)
      {
        _lastGlassedComponent.removeComponentListener(_resizeListener);
        _lastGlassedComponent = null;
      }

      // stop drawing progress indicator
      _animationTimer.stop();
    }

    // repaint parent
    _layeredPane.repaint();
    
    super.setVisible(flag);
  }

  public void actionPerformed(ActionEvent e)
  {
    _animationCount++;
    repaint();
  }

  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    
    // do nothing if delay has not elapsed
    if (_busyIndicatorVisible && _animationCount < 0)
      return;
    
    Graphics2D g2 = (Graphics2D) g;

    g2.setColor(Color.WHITE);
    Composite savedComposite = g2.getComposite();
    JLabel label = getLabel();
    // Centers the label, but never closer than 0 to the top-left, even when the pane is smaller
    // than the label.
    int x=Math.max(getWidth()/2 - (label.getWidth()/2), 0);
    int y = Math.max(getHeight()/2 - (label.getHeight()/2), 0);
    try
    {
      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                                                 _busyIndicatorVisible ? 0.4f : 0.8f));
      // paint transparent rectangle
      g2.fillRect(0, 0, getWidth(), getHeight());

      if (_msg != null)
      {
        // paint message
        g2.translate(x, y);
        getLabel().paint(g2);
      }
    }
    finally
    {
      // This undoes the translate only under the same condition that applied it.
      if (_msg != null)
        g2.translate(-x, -y);

      g2.setComposite(savedComposite);
    }

    if (_busyIndicatorVisible)
      paintProcessingIndicator(g);
  }

  private void paintProcessingIndicator(Graphics g)
  {
    // do nothings if delay has not elapsed
    if (_animationCount < 0)
      return;

    // center of loop
    int tx = getWidth() / 2;
    // Places the loop center below the label, one loop radius plus 10 px under its bottom.
    int ty = getHeight() / 2 + getLabel().getHeight() + _loopRadius + 10;

    Graphics2D g2 = (Graphics2D) g;

    // save pixel antialiasing state
    Object antialiasingHintValue =
      g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    try
    {
      g.translate(tx, ty);
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                          RenderingHints.VALUE_ANTIALIAS_ON);

      for (int n = 0; n < _nTicks; n++)
      {
        // One tick, chosen by step modulo tick count, is drawn darker, so the highlight circles
        // once per loop.
        g.setColor(_animationCount % _nTicks == n ? Color.GRAY
          : Color.LIGHT_GRAY);
        paintTick(g, n);
      }

    }
    finally
    {
      // restore pixel antialiasing state
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                          antialiasingHintValue);
      g.translate(-tx, -ty);
    }
  }

  private void paintTick(Graphics g, int idx)
  {
    // The ticks are spaced evenly, starting at angle 0 on the right and advancing clockwise in
    // screen coordinates.
    double angle = 2 * Math.PI * idx / _nTicks;
    double dx = Math.cos(angle) * _loopRadius;
    double dy = Math.sin(angle) * _loopRadius;
    g.fillOval(
      (int)dx - _tickRadius, (int)dy - _tickRadius,
      _tickRadius*2,         _tickRadius*2);
  }
}
