/* Stand-in for the host IDE's structure pane (oracle.jdevimpl.java.explorer), written from this project's calls. */
package oracle.jdevimpl.java.explorer;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import oracle.ide.Context;
import oracle.ide.model.Element;
import oracle.ide.model.Node;

/**
 * A structure pane: a tree of the elements that {@link #buildElementTreeImpl} builds for the
 * context's node, rebuilt on {@link #scheduleRebuild()}.
 */
public abstract class CodeExplorer {
  private Context m_context;
  private final JTree m_tree = new JTree(new DefaultTreeModel(null));
  private final JScrollPane m_gui = new JScrollPane(m_tree);

  public CodeExplorer() {
    ToolTipManager.sharedInstance().registerComponent(m_tree);
    m_tree.setCellRenderer(new DefaultTreeCellRenderer() {
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                    boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        Object o = ((DefaultMutableTreeNode)value).getUserObject();
        if (o instanceof Element) {
          setText(((Element)o).getShortLabel());
          setIcon(((Element)o).getIcon());
          setToolTipText(((Element)o).getToolTipText());
        }
        return this;
      }
    });
    // a right click selects the element under the mouse before any context menu shows
    m_tree.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        TreePath path = e.isPopupTrigger() ? m_tree.getPathForLocation(e.getX(), e.getY()) : null;
        if (path != null) {
          m_tree.setSelectionPath(path);
        }
      }

      public void mouseReleased(MouseEvent e) {
        mousePressed(e);
      }
    });
  }

  protected abstract LeafElement buildElementTreeImpl(Node node);

  protected String getAccessibleTitle(String title) {
    return title;
  }

  public Context getContext() {
    return m_context;
  }

  /** A context of this pane for an event in it: the node, project and workspace, and the selected elements. */
  public Context getContext(EventObject event) {
    Context context = new Context(m_context == null ? null : m_context.getNode());
    if (m_context != null) {
      context.setProject(m_context.getProject());
      context.setWorkspace(m_context.getWorkspace());
    }
    TreePath[] paths = m_tree.getSelectionPaths();
    Element[] selection = new Element[paths == null ? 0 : paths.length];
    for (int i = 0; i < selection.length; i++) {
      selection[i] = (Element)((DefaultMutableTreeNode)paths[i].getLastPathComponent()).getUserObject();
    }
    context.setSelection(selection);
    return context;
  }

  /** Shows the structure of the context's node. */
  public void setContext(Context context) {
    m_context = context;
    scheduleRebuild();
  }

  public Component getGUI() {
    return m_gui;
  }

  public JTree getTree() {
    return m_tree;
  }

  public void scheduleRebuild() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        rebuild();
      }
    });
  }

  private void rebuild() {
    Node node = m_context == null ? null : m_context.getNode();
    LeafElement root = node == null ? null : buildElementTreeImpl(node);
    m_tree.setModel(new DefaultTreeModel(root == null ? null : toTreeNode(root)));
    for (int row = 0; row < m_tree.getRowCount(); row++) {
      TreePath path = m_tree.getPathForRow(row);
      Object o = ((DefaultMutableTreeNode)path.getLastPathComponent()).getUserObject();
      if (o instanceof FolderElement && ((FolderElement)o).isExpandedDefault()) {
        m_tree.expandPath(path);
      }
    }
  }

  private static DefaultMutableTreeNode toTreeNode(Element element) {
    DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(element);
    Iterator children = element.mayHaveChildren() ? element.getChildren() : null;
    while (children != null && children.hasNext()) {
      treeNode.add(toTreeNode((Element)children.next()));
    }
    return treeNode;
  }
}
