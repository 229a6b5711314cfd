/*
 * Builds a ready-to-use expression editor component. The editor goes in the centre of a panel with
 * its line gutter to the west, and the whole panel is placed in a scroll pane. Callers receive
 * only the outer JComponent.
 */
package oracle.xquery.mapper.jdev.ui.source.generic;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.xquery.mapper.jdev.ui.source.config.IXQueryExpressionConfig;

/**
 * Use this class to generate your own editors
 */
public class XQueryExpressionEditorCreator
{

   public static JComponent createEditor(IXQueryExpressionConfig config,
                                         boolean isProtected)
   {
     XQueryExpressionEditor editor =
        new XQueryExpressionEditor(config, isProtected);

      // Set up the scrollpane with the linegutter
      JPanel contentsPanel = new JPanel();
      contentsPanel.setLayout(new BorderLayout());
      contentsPanel.add(editor, BorderLayout.CENTER);

      // The gutter gets its own BorderLayout panel so that it fills the full height of the
      // contents.
      JPanel leftMargin = new JPanel(new BorderLayout());
      leftMargin.add(editor.getLineGutterPlugin(), BorderLayout.CENTER);
      contentsPanel.add(leftMargin, BorderLayout.WEST);

      // Because the editor and gutter share one scrolled panel, they scroll together, and each
      // scrollbar appears only when the contents overflow.
      return new JScrollPane(contentsPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                             JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
   }
}
