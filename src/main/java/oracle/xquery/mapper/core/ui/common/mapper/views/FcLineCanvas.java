/*
 * Paints curves for the link lines of each registered ILineContentProvider, in the order they were
 * added, each provider with its own colour, alpha and antialiasing setting. Providers that return
 * null or an empty list are skipped.
 */
package oracle.xquery.mapper.core.ui.common.mapper.views;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import oracle.xquery.mapper.core.ui.common.util.FcCurveUtil;
import oracle.xquery.mapper.core.ui.common.util.FcLine;

/**
 * Transparent layer beneath the mapper trees that paints the lines of its line content providers.
 * The lines are in this canvas' coordinates.
 */
public class FcLineCanvas extends JComponent {
  private final List<ILineContentProvider> _providers = new ArrayList<ILineContentProvider>();

  public FcLineCanvas() {
    setOpaque(false);
  }

  public void addLineContentProvider(ILineContentProvider provider) {
    // A provider added twice is kept once, so its lines are not painted twice.
    if (!_providers.contains(provider))
      _providers.add(provider);
  }

  @Override
  protected void paintComponent(Graphics g) {
    for (ILineContentProvider provider : _providers) {
      List<FcLine> lines = provider.getLines();
      if (lines == null || lines.isEmpty())
        continue;
      // Each provider paints on its own copy of the graphics, disposed in finally, so its colour,
      // composite and rendering hint do not carry over to the next provider or back to the caller.
      Graphics2D g2d = (Graphics2D)g.create();
      try {
        g2d.setColor(provider.getColor());
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, provider.getAlpha()));
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                             provider.useAntiAliasing() ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        for (FcLine line : lines) {
          FcCurveUtil.drawCurve(g2d, line, 0, 0);
        }
      } finally {
        g2d.dispose();
      }
    }
  }
}
