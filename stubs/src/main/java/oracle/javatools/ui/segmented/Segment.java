/* Stand-in for the host IDE's segmented control (oracle.javatools.ui.segmented.Segment), written from this project's calls. */
package oracle.javatools.ui.segmented;

/**
 * One segment of a segmented control; it makes the button shown for it.
 */
public abstract class Segment {
  protected abstract SegmentButton createButton();
}
