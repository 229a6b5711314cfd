/*
 * Turns the panel into something the user can drag with the mouse. A DragListener is registered on
 * the panel itself while it is being built. On a press it records the cursor and panel start
 * positions in parent coordinates. Each drag then moves the panel by the cursor offset, clamped at
 * the top-left, and a release revalidates the parent. Subclasses can narrow where a drag may begin
 * through isDragPoint and react through the notify hooks, which are empty here.
 */
package oracle.xquery.mapper.core.ui.common;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

public class DraggableContainer extends JPanel
{
  private DragListener m_dragger = new DragListener();

  class DragListener extends MouseInputAdapter
  {
    private DragListener()
    {
      Component c = getComponent();
      c.addMouseListener(this);
      c.addMouseMotionListener(this);
      m_isDragging = false;
    }

    public void mousePressed(MouseEvent event)
    {
      if (!isDragPoint(event))
        return;

      Component c = getComponent();
      // The event point is relative to a panel that moves, so adding its x and y gives parent
      // coordinates. For a panel at (10,20) and a press at (5,5), the start is (15,25).
      m_cursorStart = translatePoint(event.getPoint(), c.getX(), c.getY());
      m_componentStart = c.getLocation();
      m_mouseLocation = m_cursorStart;
      m_isDragging = true;
      notifyDragStart();
    }

    public void mouseDragged(MouseEvent event)
    {
      if (!m_isDragging)
        return;
      Component c = getComponent();
      Point p1 = m_cursorStart;
      Point p2 = translatePoint(event.getPoint(), c.getX(), c.getY());
      // Starting from a cursor at (15,25) and a panel at (10,20), a drag to (8,5) gives p2 =
      // (18,25) and an interval of (3,0), which moves the panel to (13,20).
      Point interval = new Point(p2.x - p1.x, p2.y - p1.y);
      int x = m_componentStart.x + interval.x;
      int y = m_componentStart.y + interval.y;
      // Only the left and top edges are clamped, and nothing limits the right or bottom.
      if (m_componentStart.x + interval.x < 0)
        x = 0;
      if (m_componentStart.y + interval.y < 0)
        y = 0;
      c.setLocation(x, y);
      notifyDragging();
    }

    public void mouseReleased(MouseEvent event)
    {
      if (!m_isDragging)
        return;
      m_isDragging = false;
      Component c = getComponent();
      JComponent parent = (JComponent) c.getParent();
      parent.revalidate();
      notifyDragEnd();
    }

    private Component getComponent()
    {
      return DraggableContainer.this;
    }

    private Point m_cursorStart;
    private Point m_componentStart;
    private Point m_mouseLocation;
    private boolean m_isDragging;
  }

  protected boolean isDragPoint(MouseEvent event)
  {
    // By default a drag can start from any point.
    return true;
  }

  public void notifyDragging()
  {
  }

  public void notifyDragStart()
  {
  }

  public void notifyDragEnd()
  {
  }

  private static Point translatePoint(Point old, int x, int y)
  {
    Point newP = new Point();
    newP.x = old.x + x;
    newP.y = old.y + y;
    return newP;
  }
}
