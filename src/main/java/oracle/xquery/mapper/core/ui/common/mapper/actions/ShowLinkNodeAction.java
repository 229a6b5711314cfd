package oracle.xquery.mapper.core.ui.common.mapper.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import oracle.xquery.mapper.core.ui.common.mapper.model.FcAbstractNode;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperLink;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcTreeNode;
import oracle.xquery.mapper.core.ui.common.mapper.views.FcMapperTreeView;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;

/**
 * Action for selecting the source node or the target node of the selected link.
 */
public class ShowLinkNodeAction
  extends AbstractAction
  {
    /**
     * Constructor
     * @param graphicalView the mapper view
     */
    public ShowLinkNodeAction
      (
        IMapperGraphicalView graphicalView
      )
      {
        // Type 0 matches neither 1 nor 2, so this action shows both the source node and the target
        // node.
        this(graphicalView, 0);
      }

    /**
     * Constructor
     * @param graphicalView the mapper view
     * @param type 1 for the source node, 2 for the target node, anything else for both
     */
    public ShowLinkNodeAction
      (
        IMapperGraphicalView graphicalView,
        int                  type
      )
      {
        super((type == 1) ? "Source" :
              ((type == 2) ? "Target" : "Source and Target"));

        _graphicalView = graphicalView;
        _type          = type;
        // The enabled state reflects only the link selected when the action is built.
        // actionPerformed reads the selected link again when it runs.
        setEnabled(_graphicalView.getSelectedLink() != null);
      }

    /**
     * @see java.awt.event.ActionListener#actionPerformed
     */
    @Override
    public void actionPerformed(ActionEvent e)
      {
        FcMapperLink link = _graphicalView.getSelectedLink();

        if(_type == 1)
          {
            showNode(link, _type);
          }
        else if(_type == 2)
          {
            showNode(link, _type);
          }
        else
          {
            // Source first, then target. Each call selects in its own tree view, so the second
            // call does not replace the first selection.
            showNode(link, 1);
            showNode(link, 2);
          }
      }

    /**
     * Show source or target node for a given link
     * @param link the link
     * @param type source (1) or target (2)
     */
    public void showNode
      (
        FcMapperLink link,
        int          type
      )
      {
        // Any type other than 1, including 0, is treated as the target.
        boolean is_show_source = (type == 1);

        FcMapperTreeView tree_view = is_show_source ? _graphicalView.getSourceTreeView() :
                                                      _graphicalView.getTargetTreeView();
        FcAbstractNode node      = is_show_source ? link.getSource() : link.getTarget();

        // The link end must be an FcTreeNode. Any other FcAbstractNode subtype makes this cast
        // throw ClassCastException.
        TreeNode  tree_node = ((FcTreeNode) node).getTreeNode();
        TreePath  path      = FcMapperTreeView.getPath(tree_node);

        // Listening is off only while the selection changes. Scrolling and expanding below run
        // with the selection manager listening again.
        _graphicalView.getSelectionManager().setListening(false);
        tree_view.getTree().setSelectionPath(path);
        _graphicalView.getSelectionManager().setListening(true);
        tree_view.getTree().scrollPathToVisible(path);
        tree_view.getTree().expandPath(path);
      }

    private IMapperGraphicalView _graphicalView;
    private int                  _type;
  }
