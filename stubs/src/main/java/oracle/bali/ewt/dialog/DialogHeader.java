/* Stand-in for the host IDE's dialog header (oracle.bali.ewt.dialog.DialogHeader), written from this project's calls. */
package oracle.bali.ewt.dialog;

import java.awt.BorderLayout;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A banner shown above a dialog's content: a description and an image.
 */
public class DialogHeader extends JPanel {
  private final JLabel m_description = new JLabel();
  private final JLabel m_image = new JLabel();

  public DialogHeader() {
    super(new BorderLayout(8, 0));
    setBorder(BorderFactory.createEmptyBorder(6, 8, 6, 8));
    add(m_description, BorderLayout.CENTER);
    add(m_image, BorderLayout.EAST);
  }

  public void setHeaderDescription(String description) {
    m_description.setText(description);
  }

  public void setHeaderImage(Image image) {
    m_image.setIcon(image == null ? null : new ImageIcon(image));
  }
}
