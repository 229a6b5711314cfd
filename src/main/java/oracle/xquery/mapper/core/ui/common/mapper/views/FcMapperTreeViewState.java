package oracle.xquery.mapper.core.ui.common.mapper.views;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import oracle.xquery.mapper.core.common.util.FcStrUtil;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.ui.mapper.selection.ISelectable;
import oracle.xquery.mapper.core.ui.mapper.selection.ISelectionMetadata;
import oracle.xquery.mapper.core.ui.mapper.selection.SelectionMetadataFactory;
import oracle.xquery.mapper.core.ui.mapper.util.TreeNodeUtils;
import oracle.xquery.mapper.core.ui.mapper.views.TargetMapperTree;

/**
 * State of a FcMapperTreeView.
 * @see IMapperViewState
 */
public class FcMapperTreeViewState implements IMapperViewState {

  // Property names
  private static final String KEY_FIRST_VISIBLE_PATH = "first.visible.path";
  private static final String KEY_FIRST_VISIBLE_ROW  = "first.visible.row";
  private static final String KEY_LAST_VISIBLE_PATH  = "last.visible.path";
  private static final String KEY_LAST_VISIBLE_ROW   = "last.visible.row";
  private static final String KEY_SELECTED_PATHS     = "selected.paths";
  private static final String KEY_EXPANDED_PATHS     = "expanded.paths";

  /** The key string used to store the property of transient state of pseudo expanded paths. */
  public static final String KEY_PSEUDO_EXPANDED_PATHS = "pseudo.expanded.paths";

  /** The key string used to store the property of transient state of the corresponding flower tabbed pane tab. */
  public static final String KEY_FLWOR_TAB_ITEM = "flwor.tab.item";
  /** The key string used to store the property of transient state of the corresponding flower tabbed pane order-by tab item. */
  public static final String KEY_FLWOR_TAB_ITEM_ORDER_BY = "flwor.tab.item.orderby";
  /** The key string used to store the property of transient state of the corresponding flower tabbed pane where tab item. */
  public static final String KEY_FLWOR_TAB_ITEM_WHERE = "flwor.tab.item.where";
  /** The key string used to store the property of transient state of the corresponding flower tabbed pane f&l tab item. */
  public static final String KEY_FLWOR_TAB_ITEM_FL = "flwor.tab.item.fl";
  

  /** The key to obtain the selected path. */
  public static final String KEY_FLWOR_SELECTED_PATH = "flwor.selected.path";
  
  /** The mapper tree view. */
  private FcMapperTreeView _treeView;

  /** The current state of the tree view. */
  private Properties _stateProperties;

  /**
   * Constructs a tree view state.
   * @param  treeView  The mapper tree view.
   */
  public FcMapperTreeViewState(FcMapperTreeView treeView) {
    _treeView = treeView;
    _stateProperties = new Properties();
  }

  private JTree getTree() {
    return _treeView.getTree();
  }

  /** {@inheritDoc} */
  public Properties getStateProperties() {
    // Each call re-reads the tree first. The returned object is the live state, so changes made to
    // it take effect on the next apply.
    loadStatesFromView();

    // A row counts as visible once its bottom edge passes the viewport top, so a partly hidden row
    // qualifies. With 20-pixel rows and a view position of 50, row 2 (40 to 60) is returned.
    return _stateProperties;
  }

  /** {@inheritDoc} */
  public void setStateProperties(Properties props) {
    // The given properties are copied, and keys absent from them do not survive from the previous
    // state.
    _stateProperties.clear();

    if (props != null) {
      _stateProperties.putAll(props);
    }

    JTree tree = getTree();
    
    if ((tree.getModel().getRoot()) != null) {
      // Everything expanded under the root is collapsed, so nodes that were open stay closed
      // unless the new state names them. getExpandedDescendants gives null when the root is not
      // expanded.
      Enumeration<TreePath> oldpaths = tree.getExpandedDescendants(new TreePath(tree.getModel().getRoot()));
      while (oldpaths != null && oldpaths.hasMoreElements()) {
        TreePath path = oldpaths.nextElement();
        tree.collapsePath(path);
      }
    }

    // Expand the root
    Object root = (tree.getModel() == null) ? null : tree.getModel().getRoot();
    // The root is expanded so that its children form rows before the saved paths are resolved and
    // scrolled to.
    tree.expandPath((root == null) ? null : new TreePath(root));

    applyStatesToView();
  }

  /** {@inheritDoc} */
  public void loadStatesFromView() {
    JTree tree = getTree();

    // First visible path
    int firstVisibleRow = getTreeFirstVisibleRow();
    TreePath firstVisiblePath = tree.getPathForRow(firstVisibleRow);
    // An empty string is stored when the row has no path. On apply, a blank path resolves to null
    // and the saved row number is used instead.
    String firstVisiblePathStr = ((firstVisiblePath == null) ? "" : convertPathToString(getTree(), firstVisiblePath, _treeView.isSourceType()));
    _stateProperties.put(KEY_FIRST_VISIBLE_ROW, String.valueOf(firstVisibleRow));
    _stateProperties.put(KEY_FIRST_VISIBLE_PATH, firstVisiblePathStr);

    // Last visible path
    int lastVisibleRow = getTreeLastVisibleRow();
    TreePath lastVisiblePath = tree.getPathForRow(lastVisibleRow);
    String lastVisiblePathStr = ((lastVisiblePath == null) ? "" : convertPathToString(getTree(), lastVisiblePath, _treeView.isSourceType()));
    _stateProperties.put(KEY_LAST_VISIBLE_ROW, String.valueOf(lastVisibleRow));
    _stateProperties.put(KEY_LAST_VISIBLE_PATH, lastVisiblePathStr);

    // Selected paths
    _stateProperties.put(KEY_SELECTED_PATHS, toPropertyString(getTreeSelectedPaths()));

    // Expanded paths
    _stateProperties.put(KEY_EXPANDED_PATHS, toPropertyString(getTreeExpandedPaths()));
   
    
    // Only target trees record the FLWOR selection. This happens only when exactly one item is
    // selected and its metadata is a where/order-by or a scope tree type.
    if (_treeView instanceof TargetMapperTree) {
        // Only a single current selection is remembered, depending on its metadata type
        _stateProperties.remove(KEY_FLWOR_SELECTED_PATH);
        _stateProperties.remove(KEY_FLWOR_TAB_ITEM);
        List<ISelectable> selections = _treeView.getGraphicalView().getSelectionManager().getCurrentSelections();
        if(selections == null || selections.size() != 1){
            return;
        }
        ISelectable selection = selections.get(0);
        ISelectionMetadata metadata = selection.getSelectionMetadata();
        String item = null;
        String path = null;
        if (metadata instanceof SelectionMetadataFactory.WhereOrderByBulbMetadata) {
          SelectionMetadataFactory.WhereOrderByBulbMetadata woMetaData = (SelectionMetadataFactory.WhereOrderByBulbMetadata)metadata;
          item = woMetaData.isWhere()?KEY_FLWOR_TAB_ITEM_WHERE:KEY_FLWOR_TAB_ITEM_ORDER_BY;
          path = woMetaData.getTargetPath();
        }
        if (metadata instanceof SelectionMetadataFactory.ScopeTreeMetadata) {
          SelectionMetadataFactory.ScopeTreeMetadata scopeMetaData = (SelectionMetadataFactory.ScopeTreeMetadata)metadata;
          item = KEY_FLWOR_TAB_ITEM_FL;
          path = scopeMetaData.getTargetPath();
        } 
        if(path != null && item!=null){
          _stateProperties.put(KEY_FLWOR_SELECTED_PATH,path);
          _stateProperties.put(KEY_FLWOR_TAB_ITEM,item);
        }
    }
    
  }

  /** {@inheritDoc} */
  public void applyStatesToView() {
    // Expanded paths
    String expandedPaths = (String) _stateProperties.get(KEY_EXPANDED_PATHS);
    // Expansion has to come before scrolling, since saved paths and rows only exist as rows once
    // their ancestors are expanded.
    setTreeExpandedPaths(toArray(expandedPaths));

    // Pseudo expanded paths
    // Note: pseudo expanded paths may be set through "addTransientState" method.
    //       In this case, _stateProperties is updated directly.
    String pseudoExpandedPaths = (String) _stateProperties.get(KEY_PSEUDO_EXPANDED_PATHS);
    if (pseudoExpandedPaths != null) {
      setTreeExpandedPaths(toArray(pseudoExpandedPaths));
      // Pseudo expanded paths are applied once and then dropped, so a later apply or save does not
      // repeat them.
      _stateProperties.remove(KEY_PSEUDO_EXPANDED_PATHS);
    }

    // The last path should be visible first.
    String lastVisiblePathStr = (String) _stateProperties.get(KEY_LAST_VISIBLE_PATH);
    String lastVisibleRowStr = (String) _stateProperties.get(KEY_LAST_VISIBLE_ROW);
    int lastVisibleRow = FcStrUtil.toInt(lastVisibleRowStr);
    // The last path is scrolled to before the first, so the final scroll brings the top back into
    // view and, when both fit, both ends stay visible.
    setTreeVisiblePath(lastVisiblePathStr, lastVisibleRow);

    // The first path should be visible.
    String firstVisiblePathStr = (String) _stateProperties.get(KEY_FIRST_VISIBLE_PATH);
    String firstVisibleRowStr = (String) _stateProperties.get(KEY_FIRST_VISIBLE_ROW);
    int firstVisibleRow = FcStrUtil.toInt(firstVisibleRowStr);
    setTreeVisiblePath(firstVisiblePathStr, firstVisibleRow);
  }

  /** {@inheritDoc} */
  public void addTransientState(String key, Object value) {
    if (KEY_PSEUDO_EXPANDED_PATHS.equals(key)) {
      // This reloads the saved keys from the tree but leaves any pending pseudo expanded paths in
      // place. New paths are appended with a newline, the separator toArray splits on.
      Properties props = getStateProperties();
      String currPseudoPaths = (String) props.get(KEY_PSEUDO_EXPANDED_PATHS);

      if (currPseudoPaths == null) {
        props.put(KEY_PSEUDO_EXPANDED_PATHS, value);
      }
      else {
        props.put(KEY_PSEUDO_EXPANDED_PATHS, currPseudoPaths + "\n" + value);
      }
    }
  }

  /**
   * Applies the selected paths state to the tree view.
   * @param  selectedPaths  The list of selected paths.
   */
  void applySelectedPathsToView(List<String> selectedPaths) {
    getTree().clearSelection();

    // A null or empty list restores the selection saved under the selected-paths key.
    if ((selectedPaths == null) || selectedPaths.isEmpty()) {
      // If no paths are given, reset them to the saved selected tree paths.
      String localSelectedPaths = (String) _stateProperties.get(KEY_SELECTED_PATHS);
      setTreeSelectedPaths(toArray(localSelectedPaths));
    }
    else {
      setTreeSelectedPaths(selectedPaths);
    }
  }

  /* (non-Javadoc)
   * @see oracle.xquery.mapper.core.ui.common.mapper.views.IMapperViewState#clear()
   */
  public void clear() {
    _stateProperties.clear();
  }

  /**
   * Converts a tree path (of the source or the target) to a string representation.
   * @param  tree  The JTree.
   * @param  path  A tree path
   * @param isSourceSide Whether the path is a source tree path.
   * @return  A string representation of the tree path.
   */
  public static String convertPathToString(JTree tree, TreePath path, boolean isSourceSide) {
     if (path == null){
       return null;
     }
     return TreeNodeUtils.getPathToRootAsString(path, false);
  }

  /**
   * Converts a string representation of a tree path to its corresponding <code>TreePath</code> instance.
   * @param  tree     The JTree.
   * @param  pathStr  A string representation of a source tree path.
   * @param isSource  Whether the path is a source tree path.
   * @return  The corresponding <code>TreePath</code> instance.
   */
  public static TreePath convertStringToPath(JTree tree, String pathStr, boolean isSource) {
    if (FcStrUtil.isBlank(pathStr)) {
      return null;
    }
    Object root = tree.getModel().getRoot();
    // Paths resolve only against an IXQTreeTypeNode root. Any other root gives null, which callers
    // treat as an unresolved path.
    if (root instanceof IXQTreeTypeNode) {
      // find a constant path starting from the fixed root
      return TreeNodeUtils.getReferredTreeNodeFromString((IXQTreeTypeNode)root, pathStr);
    } else {
      return null;
    }
  }


  // ----------------------------------------------------------------------
  // Private methods
  // ----------------------------------------------------------------------

  /**
   * Returns the row index of the first visible row in the tree.
   * @return  The first visible row index.
   */
  private int getTreeFirstVisibleRow() {
    JTree tree = getTree();
    int count = tree.getRowCount();
    // The view position's y is the tree coordinate shown at the top of the viewport.
    int startOfViewPort = _treeView.getScrollPane().getViewport().getViewPosition().y;

    for (int n = 0; n < count; n++) {
      Rectangle rect = tree.getRowBounds(n);

      // Bottom of the row. The row must be at least partially inside the viewport.
      if ((rect.y + rect.height) > startOfViewPort) {
        return n;
      }
    }

    return 0;
  }

  /**
   * Returns the row index of the last visible row in the tree.
   * @return  The last visible row index.
   */
  private int getTreeLastVisibleRow() {
    JTree tree = getTree();
    int count = tree.getRowCount();
    int endOfViewPort =
        _treeView.getScrollPane().getViewport().getViewPosition().y +
        _treeView.getScrollPane().getViewport().getHeight();

    for (int n = 0; n < count; n++) {
      Rectangle rect = tree.getRowBounds(n);

      // Bottom of the row. The row reaches the bottom of the viewport.
      if ((rect.y + rect.height) >= endOfViewPort) {
        return n;
      }
    }

    // The tree ends above the viewport bottom, so the last row is used, or 0 for an empty tree.
    return (count <= 0) ? 0 : (count - 1);
  }

  /**
   * Returns a list of string representations of the selected paths in the tree.
   * @return  The list of selected tree paths.
   */
  private List<String> getTreeSelectedPaths() {
    JTree tree = getTree();
    ArrayList<String> selectedPaths = new ArrayList<String>();

    // JTree returns null rather than an empty array when nothing is selected.
    if (tree.getSelectionPaths() != null) {
      for (TreePath path : tree.getSelectionPaths()) {
        selectedPaths.add(convertPathToString(getTree(), path, _treeView.isSourceType()));
      }
    }

    return selectedPaths;
  }

  /**
   * Returns a list of string representations of the expanded paths in the tree.
   * @return  The list of expanded tree paths.
   */
  private List<String> getTreeExpandedPaths() {
    ArrayList<String> expandedPaths = new ArrayList<String>();
    JTree tree = getTree();
    int count = tree.getRowCount();

    // Only displayed rows are checked, so an expanded node under a collapsed ancestor is not
    // recorded.
    for (int n = 0; n < count; n++) {
      TreePath path = tree.getPathForRow(n);

      if (tree.isExpanded(path)) {
        expandedPaths.add(convertPathToString(getTree(), path, _treeView.isSourceType()));
      }
    }

    return expandedPaths;
  }

  /**
   * Sets the selected paths to the tree view.
   * @param  selectedPaths  The list of selected source tree paths.
   */
  private void setTreeSelectedPaths(List<String> selectedPaths) {
    if (selectedPaths == null) {
      return;
    }

    ArrayList<TreePath> paths = new ArrayList<TreePath>();

    for (String pathStr : selectedPaths) {
      paths.add(convertStringToPath(_treeView.getTree(), pathStr, _treeView.isSourceType()));
    }

    getTree().setSelectionPaths(paths.toArray(new TreePath[paths.size()]));
  }

  /**
   * Sets the specified tree view state to the tree component.
   * @param  expandedPaths  The list of expanded paths.
   */
  private void setTreeExpandedPaths(List<String> expandedPaths) {
    if (expandedPaths == null) {
      return;
    }

    JTree tree = getTree();

    for (String pathStr : expandedPaths) {
      TreePath path = convertStringToPath(tree, pathStr, _treeView.isSourceType());

      // Saved paths that no longer resolve in the current tree are skipped.
      if (path != null) {
        tree.expandPath(path);
      }
    }
  }

  /**
   * Sets the specified tree view state to the tree component.
   * @param  visiblePath  The tree path that should be visisble.
   * @param  visibleRow   The default row that should be visisble.
   */
  private void setTreeVisiblePath(String visiblePath, int visibleRow) {
    JTree tree = getTree();

    TreePath path = convertStringToPath(tree, visiblePath, _treeView.isSourceType());

    // When the path cannot be resolved, the saved row number is scrolled to instead.
    if (path == null) {
      tree.scrollRowToVisible(visibleRow);
    }
    else {
      tree.scrollPathToVisible(path);
    }
  }

  /**
   * Converts an array of string to a new-line-separated string.
   * @param  strArray  The array of strings to convert.
   * @return  The converted string.
   */
  private String toPropertyString(List<String> strArray) {
    // Entries are joined with newlines, e.g. ["a", "b"] becomes "a\nb" and an empty list becomes
    // "". A path string containing a newline would therefore read back as two entries.
    boolean first = true;
    StringBuffer sb = new StringBuffer();

    for (String str : strArray) {
      if (first) {
        first = false;
      }
      else {
        sb.append("\n");
      }

      sb.append(str);
    }

    return sb.toString();
  }

  /**
   * Converts a new-line-separated string to a corresponding list.
   * @param  str  The string to convert.
   * @return  A list of strings.
   */
  private List<String> toArray(String str) {
    ArrayList<String> array = new ArrayList<String>();

    if (str != null) {
      // Trailing empty strings are dropped by split, but "" yields a single empty entry, which
      // resolves to a null path.
      String strs[] = str.split("\n");
      array.addAll(Arrays.asList(strs));
    }

    return array;
  }

}
