/*
 * Property inspector panel with a variables tree on the left and an XQuery expression editor on
 * the right, held in a split pane that is resized to follow the inspector's hosted view.
 * Subclasses call update, which swaps the tree model on the event dispatch thread. It then builds
 * a fresh editor whose text is loaded from, and saved back to, the selection manager under the
 * store key of the single current selection. initializeCodeEditor expects m_cachedModel to be a
 * GeneralExpressionPropertyModel before that happens. findText searches the displayed editor text
 * and keeps a cursor between calls. The nested node classes form the tree: one root holding
 * variable nodes, each of which delegates its children to its type node.
 */
package oracle.xquery.mapper.jdev.ui.property.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.ide.view.GUIPanel;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.xml.namespace.QName;

import oracle.bali.inspector.PropertyModel;
import oracle.ide.inspector.InspectorManager;
import oracle.ide.inspector.find.ContainerSearch;
import oracle.ide.inspector.find.SearchableContainer;
import oracle.ide.inspector.layout.CustomGUIComponent;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.BasicEditorPaneContainer;
import oracle.javatools.icons.OracleIcons;
import oracle.tip.tools.ide.utils.LogUtil;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.EnumerableIterator;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.ui.common.util.FcUIHelper;
import oracle.xquery.mapper.core.ui.mapper.MapperConstants;
import oracle.xquery.mapper.core.ui.mapper.selection.ISelectable;
import oracle.xquery.mapper.core.ui.mapper.util.TreeNodeUtils;
import oracle.xquery.mapper.jdev.ui.property.XQueryGraphicalEditorSelectionManager;
import oracle.xquery.mapper.jdev.ui.property.model.GeneralExpressionPropertyModel;
import oracle.xquery.mapper.jdev.ui.property.ui.dnd.VariablesPathTransferHandler;
import oracle.xquery.mapper.jdev.ui.source.config.IXQueryExpressionConfig;
import oracle.xquery.mapper.jdev.ui.source.generic.XQueryExpressionEditor;

/**
 * <p>
 * Title: TreeAndBoxGUIComponent
 * </p>
 * <p>
 * Description: Pluggable Property Inspector CustomGUIComponent
 * </p>
 *
 */
public abstract class TreeAndBoxGUIComponent extends CustomGUIComponent
    implements SearchableContainer, BasicEditorPaneContainer {

  /**
   * Builds the UI first, then hooks the inspector's hosted view so the root panel follows its
   * size. Resize listeners that this type added to that view earlier are removed before the new resize
   * listener is added.
   */
  public TreeAndBoxGUIComponent() {
    // The UI is built first because the resize listener below and resizeRootComponent both work on
    // m_rootPanel.
    createUIStructure();
    JComponent hostedComp = InspectorManager.getInspectorManager().getLastView().getHostedComponent();
    ComponentListener[] listeners = hostedComp.getComponentListeners();
    for (ComponentListener listener : listeners) {
      // The anonymous listener below is declared in this class, so its enclosing class is this
      // class even when a subclass is instantiated. Listeners left by earlier instances are
      // therefore dropped, and only the newest instance's root panel follows the view's size.
      if (listener.getClass().getEnclosingClass() == TreeAndBoxGUIComponent.class) {
        hostedComp.removeComponentListener(listener);
      }
    }
    hostedComp.addComponentListener(new ComponentListener() {
        @Override
        public void componentResized(ComponentEvent e) {
            resizeRootComponent();
        }
        @Override
        public void componentMoved(ComponentEvent e) {
        }
        @Override
        public void componentShown(ComponentEvent e) {
        }
        @Override
        public void componentHidden(ComponentEvent e) {
        }
    });
  }

  public boolean shouldApplyOnLostFocus() {
    return false;
  }
  
  private void resizeRootComponent() {
      JComponent hostedComponent = InspectorManager.getInspectorManager().getLastView().getHostedComponent();
      Dimension dim = hostedComponent.getSize();
      // Leaves a fixed margin inside the hosted view: for example, a 400x300 view gives a 380x248
      // root panel.
      Dimension newDim = new Dimension(dim.width-20,dim.height-52); 
      // Setting the actual, preferred, minimum and maximum sizes together pins the panel, so the
      // layout manager cannot stretch or shrink it away from the computed size.
      m_rootPanel.setSize(newDim);
      m_rootPanel.setPreferredSize(newDim);
      m_rootPanel.setMinimumSize(newDim);
      m_rootPanel.setMaximumSize(newDim);
      // The wrapper is rebuilt on each resize, so getGUIPanel hands out one built around the panel
      // at its current size.
      m_guiPanel = new GUIPanel(m_rootPanel, m_rootPanel);
      // Invalidating and then revalidating makes the hosted view lay out again with the new fixed
      // size.
      hostedComponent.invalidate();
      hostedComponent.revalidate();
      
  }

  public BasicEditorPane getFocusedEditorPane() {
    return editor;
  }

  public GUIPanel getGUIPanel() {

    // Builds the UI lazily if no wrapper exists yet; createUIStructure assigns m_guiPanel at its
    // end.
    if (m_guiPanel == null) {
      createUIStructure();
    }

    return m_guiPanel;
  }

  /**
   * Cursor into the editor text that persists between findText calls. A forward search resumes one
   * past the last match start, and a backward search resumes before the last match start.
   * previousSearch detects when the search text has changed so that the cursor can restart.
   */
  int indexOfSearch = 0;
  String previousSearch;

  public boolean findText(String searchText, boolean searchForward, boolean searchRepeat) {
    // Null or blank search text returns false without touching the cursor state.
    if (null == searchText || searchText.trim().length() <= 0) {
      return false;
    }

    if (previousSearch == null || !previousSearch.equals(searchText)) {
      // reset the index if not search-again/repeat/find-next
      indexOfSearch = 0;
    }
    previousSearch = searchText;

    Component comp = rightScrollPane.getViewport().getView();
    // Search only works while an expression editor is the scroll pane's view.
    if (!(comp instanceof XQueryExpressionEditor)) {
      return false;
    }
    XQueryExpressionEditor editor = (XQueryExpressionEditor)comp;
    String fullXquery = getCurrentXQueryText();
    // Clamps the cursor because the text may have become shorter since the last search.
    indexOfSearch = Math.min(indexOfSearch, fullXquery.length());
    int start;
    if (searchForward) {
      // Forward example with text "a+a" and search "a": from index 0 the match is at 0 and the
      // cursor becomes 1. The next call searches "+a", finds a local match at 1, adds 1 to get 2,
      // and the cursor becomes 3. The call after that searches "" and, with searchRepeat set,
      // wraps to the whole text and finds 0.
      String searchXQuery = fullXquery.substring(indexOfSearch);
      if (!searchXQuery.contains(searchText)) {
        if (searchRepeat) {
          indexOfSearch = 0;
          searchXQuery = fullXquery;
        } else {
          return false;
        }

      }
      // The index is relative to the substring, so the cursor offset is added back below; after a
      // wrap the offset is 0.
      start = searchXQuery.indexOf(searchText);
      if (start < 0) {
        return false;
      }
      start+= indexOfSearch;
      // Caps the cursor at the text length so that the substring call on the next search stays in
      // range.
      indexOfSearch = (start+1 >= fullXquery.length())?fullXquery.length():start+1;
    } else {
      // Backward example with text "a+a", cursor 3: the search covers "a+a", the last match is at
      // 2, and the cursor becomes 2. The next call covers "a+" and finds 0. After that it covers
      // "", which wraps to the full length only when searchRepeat is set.
      String searchXQuery = fullXquery.substring(0, indexOfSearch);
      if (!searchXQuery.contains(searchText)) {
        if (searchRepeat) {
          indexOfSearch = fullXquery.length();
          searchXQuery = fullXquery;
        } else {
          return false;
        }

      }
      start = searchXQuery.lastIndexOf(searchText);
      if (start < 0) {
        return false;
      }      
      // The cursor moves to the match start, so the same hit is not found
      // again.
      indexOfSearch = start;
    }
    // Selects exactly the matched characters in the editor.
    int end = start + searchText.length();

    editor.setSelectionStart(start);
    editor.setSelectionEnd(end);
    // For a forward search, the selection start is made visible. For a
    // reverse search, the selection end is made visible
    if (searchForward) {
      editor.ensurePositionVisible(start);
    } else {
      editor.ensurePositionVisible(end);
    }
    return true;
  }

 

  /**
   * Refreshes the variables tree and the expression editor on the event
   * dispatch thread
   * 
   * @param newTreeModel new model for the variables tree
   * @param xqConfig configuration for the expression editor
   */
  public void update(final TreeModel newTreeModel, final IXQueryExpressionConfig xqConfig) {

    // On the event dispatch thread the refresh runs directly. From any other thread, invokeAndWait
    // blocks the caller until the tree and editor are replaced.
    if (SwingUtilities.isEventDispatchThread()) {
      refreshVariablesTree(newTreeModel);
      initializeCodeEditor(xqConfig);
    } else {
      try {
        SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            refreshVariablesTree(newTreeModel);
            initializeCodeEditor(xqConfig);
          }
        });
       } catch (InterruptedException ie) {
        LogUtil.logStackTrace(TreeAndBoxGUIComponent.class.getName(), ie);
      } catch (InvocationTargetException ite) {
        LogUtil.logStackTrace(TreeAndBoxGUIComponent.class.getName(), ite);
      }

    }
  }

  protected void setTitle(String title) {
    // The thread check only fires when assertions are enabled; callers must already be on the
    // event dispatch thread.
    assert SwingUtilities.isEventDispatchThread();
    m_panelTitleLabel.setText(title);
  }

  protected void setEditorTitle(String text) {
    assert SwingUtilities.isEventDispatchThread();
    m_rightPanelTitleLabel.setText(text);
  }

  protected void refreshVariablesTree(TreeModel treeModel) {
    m_variablesTree.setModel(treeModel);
  }

  /**
   * Reports true when no expression editor is shown, so a missing editor is treated as having
   * errors.
   */
  protected boolean editorHasErrors() {
    Component comp = rightScrollPane.getViewport().getView();
    if (comp instanceof XQueryExpressionEditor) {
      return ((XQueryExpressionEditor)comp).hasErrors();
    } 
    return true;
  }
  
  protected void initializeCodeEditor(IXQueryExpressionConfig xqConfig) {
    // A new editor is stored in the field each time, and getFocusedEditorPane returns it, even
    // when the early return below keeps it out of the scroll pane.
    editor = new XQueryExpressionEditor(xqConfig, false);
    
    final XQueryGraphicalEditorSelectionManager selectionManager = ((GeneralExpressionPropertyModel)m_cachedModel).getSelectionManager();
    List<ISelectable> selections = selectionManager.getCurrentSelections();
    // With no selection or with several selections, the scroll pane keeps whatever view it already
    // had.
    if (selections.size() > 1 || selections.isEmpty()) {
        return;
    }

    final ISelectable selectable = selections.get(0);
    String xquery = selectionManager.getXQuery(selectable.getStoreKey());
    // Text saved for this store key takes precedence. On first use, the config's expression is
    // saved, so later refreshes read it back from the selection manager.
    if (xquery == null) {
        xquery = xqConfig.getExpressionString();
        selectionManager.saveXQuery(selectable.getStoreKey(), xquery);
    }
    editor.setText(xquery);
    // Captures this particular editor, so the listener keeps saving its text even after the field
    // points to a newer editor.
    final XQueryExpressionEditor currentEditor = editor;
    // Every insert, removal or attribute change saves the full current text under the selection's
    // store key.
    editor.getDocument().addDocumentListener(new DocumentListener() {
        @Override        
        public void insertUpdate(DocumentEvent e) {
            selectionManager.saveXQuery(selectable.getStoreKey(), currentEditor.getText());            
        }
        @Override
        public void removeUpdate(DocumentEvent e) {
            selectionManager.saveXQuery(selectable.getStoreKey(), currentEditor.getText());                        
        }
        @Override
        public void changedUpdate(DocumentEvent e) {    
            selectionManager.saveXQuery(selectable.getStoreKey(), currentEditor.getText());    
        }
    });
   
    rightScrollPane.setViewportView(editor);
  }
 
  /**
   * Get the text represenation of the XQuery expression currently displayed in
   * the editor
   * 
   * @return xquery string
   */
  protected String getCurrentXQueryText() {

    // Returns null when no expression editor is shown or when the document text cannot be read.
    Component comp = rightScrollPane.getViewport().getView();

    if (comp != null && comp instanceof XQueryExpressionEditor) {

      try {
        return ((XQueryExpressionEditor)comp).getDocument().getText(0,
                                                                    ((XQueryExpressionEditor)comp).getDocument().getLength());
      } catch (BadLocationException e) {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Method for creating the UI structure
   */
  private void createUIStructure() {

    // Create a custom renderer for the tree
    DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer() {

      @Override
      public Component getTreeCellRendererComponent(JTree tree,
                                                    Object value,
                                                    boolean sel,
                                                    boolean expanded,
                                                    boolean leaf,
                                                    int row,
                                                    boolean hasFocus) {

        // The default renderer sets colors and selection state first; only the text and icon are
        // replaced below.
        Component c = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        // Type nodes show their name label with an icon chosen by kind: element, attribute, or
        // field for anything else.
        if (value instanceof IXQTreeTypeNode) {
          IXQTreeTypeNode typeNode = (IXQTreeTypeNode)value;
          ((JLabel)c).setText(TreeNodeUtils.getNameLabel(typeNode));

          if (typeNode.isElement()) {
            setIcon(OracleIcons.getIcon("element.png"));
          } else if (typeNode.isAttribute()) {
            setIcon(OracleIcons.getIcon("attribute.png"));
          } else {
            setIcon(OracleIcons.getIcon("field.png"));
          }
        } else if (value instanceof VariableRootNode) {

          // A variable is rendered as HTML, for example "name as element(label)" or "name as
          // attribute(label)", with the "as" part in italics. Any other kind gets plain
          // parentheses around the label.
          VariableRootNode varNode = (VariableRootNode)value;

          if (varNode.m_userObject != null) {
            String as = " (";
            // The cast assumes that every variable's type node is an IXQTreeTypeNode.
            IXQTreeTypeNode typeNode = (IXQTreeTypeNode)varNode.m_userObject.m_treeNode;
            if (typeNode.isElement()) {
              as = " as element(";
              setIcon(OracleIcons.getIcon("element.png"));
            } else if (typeNode.isAttribute()) {
              as = " as attribute(";
              setIcon(OracleIcons.getIcon("attribute.png"));
            } else {
              setIcon(OracleIcons.getIcon("field.png"));
            }
            JLabel label = (JLabel)c;
            StringBuilder strBld = new StringBuilder("<html>");
            strBld.append("<head>").append("</head>").append("<body>");
            strBld.append(varNode.m_userObject.m_name.getLocalPart());
            strBld.append("<i>").append(as).append(TreeNodeUtils.getNameLabel(typeNode));
            strBld.append(")").append("</i>").append("</body>").append("</html>");
            label.setText(strBld.toString());
          }

        } else if (value instanceof VariablesRootNode) {
          ((JLabel)c).setText(((VariablesRootNode)value).m_userObject.toString());
          setIcon(FcUIHelper.getIcon(MapperConstants.IMG_VAR_BINDING));
        }
        return c;
      }
    };

    m_variablesTree.setCellRenderer(renderer);
    // Drag is enabled with VariablesPathTransferHandler, so tree nodes can be dragged out as
    // transferable data.
    m_variablesTree.setDragEnabled(true);
    
    m_variablesTree.setTransferHandler(new VariablesPathTransferHandler());
    m_panelTitleLabel = new JLabel();
    JSplitPane containerSplitPane;    
    String dividerBorderProp = "SplitPaneDivider.border";
    Object defaultDividerBorder = UIManager.get(dividerBorderProp);
    try {
      // The split pane reads the divider border from the UIManager while it is being constructed.
      // The default is overridden only for this construction and restored in the finally block, so
      // other split panes keep the normal border even if construction throws.
      UIManager.put(dividerBorderProp, BorderFactory.createLineBorder(Color.GRAY,1));        
          containerSplitPane = new JSplitPane() {    
            private boolean firstTime = true;
            @Override
            public void doLayout() {
                // setDividerLocation with a proportion only works once the pane has a size, so 30%
                // is applied on the first layout while visible. This replaces the pixel location
                // set at the end of createUIStructure.
                if (isVisible() && firstTime) {
                    setDividerLocation(0.3);
                    firstTime = false;
                }
                super.doLayout();
            }
    };
    containerSplitPane.setBorder(null);
    containerSplitPane.setDividerSize(4);
    } finally {
        UIManager.put(dividerBorderProp, defaultDividerBorder);
    }

    JPanel leftContainerPanel = new JPanel();
    JLabel leftPanelTitleLabel = new JLabel();
    JScrollPane leftScrollPane = new JScrollPane();
    leftScrollPane.setBorder(BorderFactory.createEmptyBorder());
    JPanel rightContainerPanel = new JPanel();    
    m_rightPanelTitleLabel = new JLabel();

    m_rootPanel.setLayout(new GridBagLayout());

    final String panelTitleString = I18NXQueryUtils.getExtensionXmlResource("expression");
    m_panelTitleLabel.setText(panelTitleString);

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

    leftContainerPanel.setLayout(new BorderLayout());
    leftPanelTitleLabel.setText(I18NXQueryUtils.getResource("variables"));
    leftScrollPane.setViewportView(m_variablesTree);
    leftContainerPanel.add(leftScrollPane, BorderLayout.CENTER);
    containerSplitPane.setLeftComponent(leftContainerPanel);

    rightContainerPanel.setLayout(new BorderLayout());
    m_rightPanelTitleLabel.setText(I18NXQueryUtils.getResource("edit.expression"));
    rightScrollPane.setBorder(BorderFactory.createEmptyBorder());
    rightContainerPanel.add(rightScrollPane, BorderLayout.CENTER);

    containerSplitPane.setRightComponent(rightContainerPanel);

    // The split pane sits in row 1 and, with both weights set to 1, takes all extra space in both
    // directions.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(0,0,0,0);
    containerSplitPane.setBorder(BorderFactory.createEmptyBorder());
    m_rootPanel.add(containerSplitPane, gridBagConstraints);
    m_rootPanel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
    // Sizing the root panel first gives getWidth a real value: a 380-pixel panel puts the divider
    // at 95.
    resizeRootComponent();
    int dividerLoc = m_rootPanel.getWidth() / 4;
    containerSplitPane.setDividerLocation(dividerLoc );
    // m_guiPanel is assigned here, so getGUIPanel only rebuilds when this method has not run.
    m_guiPanel = new GUIPanel(m_rootPanel, m_rootPanel);
  }

  // //////////////////////////////////////////////////////////////////////
  // Instance Fields
  //
  private JTree m_variablesTree = new JTree();
  private GUIPanel m_guiPanel;
  /**
   * Initialized at declaration, so it exists before the constructor calls createUIStructure, which
   * switches its layout to GridBagLayout.
   */
  private JPanel m_rootPanel = new JPanel(new BorderLayout());
  /**
   * Its view is the editor actually on screen; findText, editorHasErrors and getCurrentXQueryText
   * read from here, not from the editor field.
   */
  private JScrollPane rightScrollPane = new JScrollPane();  
  private XQueryExpressionEditor editor;
  private JLabel m_panelTitleLabel;
  private JLabel m_rightPanelTitleLabel;
  private ContainerSearch m_containerSearch;

  // //////////////////////////////////////////////////////////////////////
  // Protected Nested Class
  //

  /**
   * <p>
   * Title: VariablesRootNode
   * </p>
   * <p>
   * Description: VariablesRootNode
   * </p>
   */
  protected class VariablesRootNode implements TreeNode {
    /**
     * Its toString is used as the root's label by the tree renderer.
     */
    private transient Object m_userObject;

    protected VariablesRootNode(Object userObject) {
      m_userObject = userObject;
    }

    public TreeNode getChildAt(int childIndex) {
      // An index past the end returns null instead of throwing; a negative index still throws from
      // the list.
      return childIndex >= m_children.size() ? null : m_children.get(childIndex);
    }

    public int getChildCount() {
      return m_children.size();
    }

    public TreeNode getParent() {
      // This node is the top of the tree, so it has no parent.
      return null;
    }

    public int getIndex(TreeNode node) {
      return m_children.indexOf(node);
    }

    public boolean getAllowsChildren() {
      return true;
    }

    public boolean isLeaf() {
      // Always reports a non-leaf, so the tree offers an expand handle even before any variable is
      // added.
      return false;
    }

    public Enumeration children() {

      // Wraps the child list so the TreeNode contract receives an Enumeration.
      EnumerableIterator<VariableRootNode> enumItor =
        new EnumerableIterator<VariableRootNode>(m_children);
      return enumItor.elements();
    }

    public void addChild(VariableRootNode child) {
      m_children.add(child);
    }

    private List<VariableRootNode> m_children = new ArrayList<VariableRootNode>();
  }

  // //////////////////////////////////////////////////////////////////////
  // Public Nested Class
  //

  /**
   * <p>
   * Title: VariableRootNode
   * </p>
   * <p>
   * Description: VariableRootNode
   * </p>
   */
  public class VariableRootNode implements TreeNode {
    private TreeNode m_parent;
    private transient VariableInfo m_userObject;

    protected VariableRootNode(VariablesRootNode parent, ITreeTypeNode treeNode, QName name,
                               Context varCtx) {

      m_parent = parent;
      // Name, type node and context are bundled into one VariableInfo. The renderer reads its
      // private fields directly to build the label.
      m_userObject = new VariableInfo(name, treeNode, varCtx);
    }

    public Object getUserObject() {
      return m_userObject;
    }

    public TreeNode getChildAt(int childIndex) {
      // Child access is delegated to the type node, so a variable's subtree is exactly the subtree
      // of its type. Without a type node there are no children.
      return (m_userObject != null && m_userObject.m_treeNode != null) ? m_userObject.m_treeNode.getChildAt(childIndex): null;
    }

    public int getChildCount() {
      return (m_userObject != null && m_userObject.m_treeNode != null) ? m_userObject.m_treeNode.getChildCount(): 0;
    }

    public TreeNode getParent() {
      return m_parent;
    }

    public int getIndex(TreeNode node) {
      return (m_userObject != null && m_userObject.m_treeNode != null) ? m_userObject.m_treeNode.getIndex(node): -1;
    }

    public boolean getAllowsChildren() {
      return true;
    }

    public boolean isLeaf() {
      // A variable is a leaf when its type node has no children, or when there is no type node at
      // all.
      return getChildCount() <= 0;
    }

    public Enumeration children() {
      // Falls back to an empty enumeration so that callers can iterate without a null check.
      return (m_userObject != null && m_userObject.m_treeNode != null) ? m_userObject.m_treeNode.children(): new EnumerableIterator(Collections.EMPTY_LIST).elements();
    }

    public void addChild(ITreeTypeNode child) {
      // Without a type node the child is dropped silently.
      if (m_userObject != null && m_userObject.m_treeNode != null) {
        m_userObject.m_treeNode.addChild(child);
      }
    }

    public class VariableInfo {
      private ITreeTypeNode m_treeNode;
      private QName m_name;
      private Context m_varCtx;

      private VariableInfo(QName name, ITreeTypeNode node, Context varCtx) {
        m_name = name;
        m_treeNode = node;
        m_varCtx = varCtx;
      }

      public ITreeTypeNode getXQueryNode() {
        return m_treeNode;
      }

      public Context getVariableContext() {
        return m_varCtx;
      }

      public QName getVariableName() {
        return m_name;
      }
    }
  } // end VariableRootNode

  // //////////////////////////////////////////////////////////////////////
  // Protected Fields
  //
  protected PropertyModel m_cachedModel;



}
