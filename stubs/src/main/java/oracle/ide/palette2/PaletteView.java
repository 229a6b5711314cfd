/* Stand-in for the host IDE's component palette window (oracle.ide.palette2), written from this project's calls. */
package oracle.ide.palette2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.lang.reflect.Constructor;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

/**
 * Shows palette pages as a tree (page, group, named section, item), rebuilt when the pages
 * change. An item is dragged as the transferable class named by its "editor" data, created with
 * the item; without one, as its name.
 */
public class PaletteView extends JPanel implements PalettePagesListener {
  private final JTree m_tree = new JTree(new DefaultTreeModel(null));
  private PalettePages m_pages;

  public PaletteView() {
    super(new BorderLayout());
    add(new JScrollPane(m_tree), BorderLayout.CENTER);
    m_tree.setRootVisible(false);
    m_tree.setDragEnabled(true);
    ToolTipManager.sharedInstance().registerComponent(m_tree);
    m_tree.setCellRenderer(new DefaultTreeCellRenderer() {
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                    boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        Object o = ((DefaultMutableTreeNode)value).getUserObject();
        if (o instanceof PaletteItem) {
          setIcon(((PaletteItem)o).getIcon());
          setToolTipText(((PaletteItem)o).getDescription());
        }
        return this;
      }
    });
    m_tree.setTransferHandler(new TransferHandler() {
      public int getSourceActions(JComponent c) {
        return COPY;
      }

      protected Transferable createTransferable(JComponent c) {
        Object o = m_tree.getSelectionPath() == null ? null
          : ((DefaultMutableTreeNode)m_tree.getSelectionPath().getLastPathComponent()).getUserObject();
        return o instanceof PaletteItem ? transferable((PaletteItem)o) : null;
      }
    });
  }

  public void setPalettePages(PalettePages pages) {
    if (m_pages != null) {
      m_pages.removePalettePagesListener(this);
    }
    m_pages = pages;
    if (pages != null) {
      pages.addPalettePagesListener(this);
    }
    rebuild();
  }

  public void palettePagesChanged(Set<PalettePage> addedPages, Set<PalettePage> removedPages,
                                  Set<PalettePage> updatedPages) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        rebuild();
      }
    });
  }

  private void rebuild() {
    DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    if (m_pages != null) {
      for (PalettePage page : m_pages.getPages()) {
        DefaultMutableTreeNode pageNode = new DefaultMutableTreeNode(page);
        root.add(pageNode);
        for (PaletteGroup group : page.getGroups()) {
          DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode(group);
          pageNode.add(groupNode);
          for (PaletteSection section : group.getSections()) {
            DefaultMutableTreeNode parent = groupNode;
            if (section.getName() != null) {
              parent = new DefaultMutableTreeNode(section);
              groupNode.add(parent);
            }
            for (PaletteItem item : section.getItems()) {
              parent.add(new DefaultMutableTreeNode(item));
            }
          }
        }
      }
    }
    m_tree.setModel(new DefaultTreeModel(root));
  }

  private static Transferable transferable(PaletteItem item) {
    Object editor = item instanceof DefaultPaletteItem ? ((DefaultPaletteItem)item).getData("editor") : null;
    if (editor instanceof String) {
      try {
        for (Constructor<?> c : Class.forName((String)editor, true, item.getClass().getClassLoader()).getConstructors()) {
          if (c.getParameterCount() == 1 && c.getParameterTypes()[0].isInstance(item)) {
            return (Transferable)c.newInstance(item);
          }
        }
      } catch (ReflectiveOperationException e) {
        // falls back to the name
      }
    }
    return new StringSelection(item.getName());
  }
}
