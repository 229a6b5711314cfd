/* The example host: it stands in for the host IDE's start. It reads the extension manifest (META-INF/extension.xml)
   through the stand-in ExtensionRegistry, creates and initializes the Addins, registers what the manifest lists, and
   opens the file named on its command line in the editors registered for it, in the main window, with the
   structure pane, the palette and the inspector of the active editor beside them, and a menu with the registered
   actions and gallery wizards. The inspector lays out a property model in the custom GUI component the manifest names
   for its class, under the inspectable's toolbar actions, and any other model as a table. The window follows the
   editor manager: an editor opened later gets a tab, an activated one comes to the front with the focus. It does the
   host's part and no more. */
package examplehost;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyEditor;
import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.ide.extension.ExtensionRegistry;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import oracle.bali.inspector.PropertyModel;
import oracle.ide.Addin;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.config.Preferences;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorListener;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.explorer.ExplorerManager;
import oracle.ide.inspector.ComponentLevelActions;
import oracle.ide.inspector.Inspectable;
import oracle.ide.inspector.InspectableFactory;
import oracle.ide.inspector.InspectorManager;
import oracle.ide.inspector.layout.CustomGUIComponent;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.Project;
import oracle.ide.model.Recognizer;
import oracle.ide.palette2.DefaultPaletteItem;
import oracle.ide.palette2.PaletteGroup;
import oracle.ide.palette2.PaletteItem;
import oracle.ide.palette2.PalettePage;
import oracle.ide.palette2.PalettePageProvider;
import oracle.ide.palette2.PalettePages;
import oracle.ide.palette2.PalettePagesListener;
import oracle.ide.palette2.PaletteSection;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.MenuSpec;
import oracle.ide.view.ViewSelectionEvent;
import oracle.ide.view.ViewSelectionListener;
import oracle.ide.wizard.Wizard;
import oracle.jdeveloper.controller.NodeActionDelegate;
import oracle.jdeveloper.refactoring.executor.RefactoringRenameActionHandler;
import oracle.jdeveloper.refactoring.model.AbstractRefactoringURLHandler;
import oracle.jdeveloper.refactoring.util.Refactorings;
import oracle.jdevimpl.java.explorer.CodeExplorer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ExampleHost {
  private final List<Element> m_manifests = new ArrayList<Element>();
  private final List<IdeAction> m_actions = new ArrayList<IdeAction>();
  private String m_actionsMenu;
  private final Map<Wizard, Element> m_wizards = new LinkedHashMap<Wizard, Element>();
  private PalettePageProvider m_paletteProvider;
  private InspectableFactory m_inspectableFactory;
  private final Map<String, String> m_customComponents = new HashMap<String, String>();
  private Element m_preferencesPage;

  private final List<Editor> m_editors = new ArrayList<Editor>();
  private final JTabbedPane m_tabs = new JTabbedPane();
  private final JPanel m_structure = new JPanel(new BorderLayout());
  private final Map<Node, CodeExplorer> m_explorers = new HashMap<Node, CodeExplorer>();
  private final JTree m_palette = new JTree(new DefaultMutableTreeNode());
  private final JTable m_inspector = new JTable();
  private Inspectable m_inspectable;
  private Editor m_inspectedEditor;
  private Object m_inspectedElement;
  private PropertyModel m_inspectedModel;
  private final Map<PropertyModel, CustomGUIComponent> m_components = new HashMap<PropertyModel, CustomGUIComponent>();
  private PalettePages m_pages;

  public static void main(String[] args) throws Exception {
    final File file = new File(args.length > 0 ? args[0] : "example/invoice.xqy").getAbsoluteFile();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        try {
          ExampleHost host = new ExampleHost();
          host.start();
          host.show(host.open(file));
        } catch (Exception e) {
          throw new IllegalStateException(e);
        }
      }
    });
  }

  /** Reads the manifests, creates and initializes the Addins and registers what the manifests list. */
  public void start() throws Exception {
    for (Document doc : ExtensionRegistry.getExtensionRegistry().getManifests()) {
      m_manifests.add(doc.getDocumentElement());
    }
    Ide.setRunning(true);
    for (Element e : elements("addin")) {
      ((Addin)create(e.getAttribute("class"))).initialize();
    }
    for (Element e : elements("recognizer")) {
      Class.forName(e.getAttribute("class")).getMethod(e.getAttribute("initialize")).invoke(null);
    }
    for (Element e : elements("recognizer-mapping")) {
      final Class<? extends Node> nodeClass = Class.forName(e.getAttribute("node-class")).asSubclass(Node.class);
      Recognizer.registerRecognizer(new String[] { e.getAttribute("extension") }, new Recognizer() {
        public Class<? extends Node> recognize(URL url) {
          return nodeClass;
        }
      });
    }
    for (Element e : elements("action")) {
      IdeAction action = IdeAction.find(e.getAttribute("id"));
      action.putValue(Action.NAME, label(e, "label"));
      m_actions.add(action);
      m_actionsMenu = label((Element)e.getParentNode(), "menu");
    }
    // added before the controllers, a delegate is asked after them
    for (Element e : elements("node-action-delegate")) {
      Controller delegate = delegateController(e);
      for (Element ref : children(e, "action-ref")) {
        IdeAction.find(ref.getAttribute("id")).addController(delegate);
      }
    }
    for (Element e : elements("controller")) {
      Controller controller = (Controller)create(e.getAttribute("class"));
      for (Element ref : children(e, "action-ref")) {
        IdeAction action = IdeAction.find(ref.getAttribute("id"));
        action.removeController(controller); // a controller may have added itself
        action.addController(controller);
      }
    }
    for (Element e : elements("rename-handler")) {
      Refactorings.registerRenameHandler(Class.forName(e.getAttribute("element-class")),
                                         Class.forName(e.getAttribute("class")).asSubclass(RefactoringRenameActionHandler.class));
    }
    for (Element e : elements("url-handler")) {
      Refactorings.registerURLHandler(e.getAttribute("operation"), (AbstractRefactoringURLHandler)create(e.getAttribute("class")));
    }
    for (Element e : elements("wizard")) {
      m_wizards.put((Wizard)create(e.getAttribute("class")), e);
    }
    for (Element e : elements("palette-page-provider")) {
      m_paletteProvider = (PalettePageProvider)create(e.getAttribute("class"));
    }
    for (Element e : elements("inspectable-factory")) {
      m_inspectableFactory = (InspectableFactory)create(e.getAttribute("class"));
    }
    for (Element e : elements("custom-gui-component")) {
      m_customComponents.put(e.getAttribute("model-class"), e.getAttribute("class"));
    }
    for (Element e : elements("preferences-page")) {
      m_preferencesPage = e;
    }
  }

  /**
   * Opens the file's node, in a project of its directory, in each editor registered for it; the first is the
   * current editor.
   */
  public List<Editor> open(File file) throws Exception {
    File dir = file.getParentFile();
    Ide.getActiveWorkspace().setActiveProject(new Project(new File(dir, dir.getName() + ".jpr").toURI().toURL()));
    Node node = NodeFactory.findOrCreate(file.toURI().toURL());
    List<Editor> editors = new ArrayList<Editor>();
    for (EditorAddin addin : EditorManager.getEditorManager().getEditorAddins(node)) {
      editors.add(EditorManager.getEditorManager().openEditor(
        new OpenEditorOptions(Context.newIdeContext(node), addin.getEditorClass())));
    }
    if (!editors.isEmpty()) {
      EditorManager.getEditorManager().activateEditor(editors.get(0));
    }
    return editors;
  }

  /**
   * Runs an action on the context's node through the node action delegate when no controller handled it and the view
   * is not a code editor. The delegate's edits go through the command processor, which undoes them.
   */
  private static Controller delegateController(Element e) throws Exception {
    final NodeActionDelegate delegate = (NodeActionDelegate)create(e.getAttribute("class"));
    final Class<?> nodeClass = Class.forName(e.getAttribute("node-class"));
    return new Controller() {
      public boolean handleEvent(IdeAction action, Context context) {
        if (context.getView() instanceof CodeEditor || !nodeClass.isInstance(context.getNode())) {
          return false;
        }
        try {
          delegate.doAction(context, context.getSelection(), null, action);
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(Ide.getMainWindow(), ex.toString());
        }
        return true;
      }

      public boolean update(IdeAction action, Context context) {
        return false;
      }
    };
  }

  /**
   * Shows the editors in the main window with the structure pane, palette and inspector, and the menu. The window follows
   * the editor manager: an editor opened later gets a tab, and the tab of the activated editor is brought to the front.
   */
  public void show(List<Editor> editors) throws Exception {
    JFrame frame = Ide.getMainWindow();
    m_tabs.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        if (m_tabs.getSelectedIndex() >= 0) {
          Editor editor = m_editors.get(m_tabs.getSelectedIndex());
          EditorManager.getEditorManager().activateEditor(editor);
          showStructure(editor);
          showPalette(editor);
          inspect(editor);
          Ide.getMainWindow().setTitle(editor.getTitleLabel());
        }
      }
    });
    for (Editor editor : editors) {
      addTab(editor);
    }
    EditorManager.getEditorManager().addEditorListener(new EditorListener() {
      public void editorOpened(Editor editor) {
        addTab(editor);
      }

      public void editorActivated(Editor editor) {
        if (m_editors.contains(editor)) {
          m_tabs.setSelectedIndex(m_editors.indexOf(editor));
          editor.getDefaultFocusComponent().requestFocusInWindow();
        }
      }

      public void editorClosed(Editor editor) {
        if (m_editors.contains(editor)) {
          int index = m_editors.indexOf(editor);
          m_editors.remove(index);
          m_tabs.removeTabAt(index);
        }
      }
    });
    m_palette.setRootVisible(false);
    m_palette.setDragEnabled(true);
    m_palette.setTransferHandler(new TransferHandler() {
      public int getSourceActions(JComponent c) {
        return COPY;
      }

      protected Transferable createTransferable(JComponent c) {
        DefaultMutableTreeNode selected = (DefaultMutableTreeNode)m_palette.getLastSelectedPathComponent();
        return selected == null ? null : transferable(selected.getUserObject());
      }
    });
    m_inspector.setAutoCreateColumnsFromModel(false);
    m_inspector.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        int row = m_inspector.rowAtPoint(e.getPoint());
        Object value = e.getClickCount() == 2 && row >= 0 && m_inspector.getColumnCount() == 2 ? m_inspector.getValueAt(row, 1) : null;
        if (value instanceof PropertyEditor) {
          String text = JOptionPane.showInputDialog(m_inspector, m_inspector.getValueAt(row, 0), ((PropertyEditor)value).getAsText());
          if (text != null) {
            ((PropertyEditor)value).setAsText(text);
          }
        }
      }
    });
    JSplitPane side = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(m_palette),
                                     InspectorManager.getInspectorManager().getLastView().getHostedComponent());
    side.setResizeWeight(0.6);
    JSplitPane center = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, m_tabs, side);
    center.setResizeWeight(1);
    JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, m_structure, center);
    // the panes get their final sizes before the first layout, which the editors size themselves by
    main.setDividerLocation(220);
    center.setDividerLocation(740);
    side.setDividerLocation(450);
    if (editors.isEmpty()) {
      frame.setTitle("Example host");
    }
    frame.setJMenuBar(menuBar());
    frame.getContentPane().add(main, BorderLayout.CENTER);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setSize(new Dimension(1280, 800));
    frame.setVisible(true);
  }

  /** Adds a tab for the editor, named by its add-in's menu label and its file; the first tab is brought to the front. */
  private void addTab(Editor editor) {
    if (m_editors.contains(editor)) {
      return;
    }
    MenuSpec spec = editor.getEditorAddin() == null ? null : editor.getEditorAddin().getMenuSpecification();
    m_editors.add(editor);
    m_tabs.addTab((spec != null ? spec.getLabel() + " - " : "") + editor.getTabLabel(), null,
                  editor.getGUI(), editor.getTabDescription());
    editor.addViewSelectionListener(new ViewSelectionListener() {
      public void viewSelectionChanged(ViewSelectionEvent e) {
        inspect(EditorManager.getEditorManager().getCurrentEditor());
      }
    });
  }

  /** Shows in the structure pane the structure of the editor's node, in an explorer made once per node. */
  private void showStructure(Editor editor) {
    Node node = editor.getContext().getNode();
    if (!m_explorers.containsKey(node)) {
      CodeExplorer explorer = null;
      try {
        explorer = (CodeExplorer)ExplorerManager.getExplorerManager().newExplorer(node.getClass());
      } catch (ReflectiveOperationException e) {
        // no structure for this node
      }
      if (explorer != null) {
        explorer.setContext(editor.getContext());
      }
      m_explorers.put(node, explorer);
    }
    CodeExplorer explorer = m_explorers.get(node);
    m_structure.removeAll();
    if (explorer != null) {
      m_structure.add(explorer.getGUI(), BorderLayout.CENTER);
    }
    m_structure.revalidate();
    m_structure.repaint();
  }

  private JMenuBar menuBar() {
    JMenuBar bar = new JMenuBar();
    JMenu file = new JMenu("File");
    JMenu gallery = new JMenu("New");
    for (final Map.Entry<Wizard, Element> entry : m_wizards.entrySet()) {
      final Wizard wizard = entry.getKey();
      JMenuItem item = gallery.add(label(entry.getValue(), "label"));
      item.setToolTipText(label(entry.getValue(), "description"));
      java.net.URL icon = ExampleHost.class.getClassLoader().getResource(entry.getValue().getAttribute("icon"));
      item.setIcon(icon == null ? null : new ImageIcon(icon));
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          Context context = context();
          if (wizard.isAvailable(context)) {
            wizard.invoke(context);
          }
        }
      });
    }
    file.add(gallery);
    file.add("Save").addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          context().getNode().save();
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(Ide.getMainWindow(), ex.toString());
        }
      }
    });
    if (m_preferencesPage != null) {
      file.add(label(m_preferencesPage, "label") + "...").addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          showPreferences();
        }
      });
    }
    bar.add(file);
    JMenu edit = new JMenu("Edit");
    edit.add("Undo").addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          CommandProcessor.getInstance().undo();
        } catch (Exception ex) {
          JOptionPane.showMessageDialog(Ide.getMainWindow(), ex.toString());
        }
      }
    });
    bar.add(edit);
    JMenu actions = new JMenu(m_actionsMenu);
    actions.addMenuListener(new MenuListener() {
      public void menuSelected(MenuEvent e) {
        Context context = context();
        for (IdeAction action : m_actions) {
          action.updateAction(context);
        }
      }

      public void menuDeselected(MenuEvent e) {
      }

      public void menuCanceled(MenuEvent e) {
      }
    });
    for (IdeAction action : m_actions) {
      actions.add(action);
    }
    bar.add(actions);
    return bar;
  }

  /** The context of the current editor, with its view and selection. */
  private static Context context() {
    Editor editor = EditorManager.getEditorManager().getCurrentEditor();
    return editor == null ? Context.newIdeContext(null) : editor.getContext(null);
  }

  private void showPreferences() {
    try {
      Constructor<?> constructor = Class.forName(m_preferencesPage.getAttribute("class")).getDeclaredConstructor();
      constructor.setAccessible(true);
      DefaultTraversablePanel panel = (DefaultTraversablePanel)constructor.newInstance();
      TraversableContext context = new TraversableContext(Preferences.getPreferences());
      panel.onEntry(context);
      while (JOptionPane.showConfirmDialog(Ide.getMainWindow(), panel, label(m_preferencesPage, "label"),
                                           JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
        try {
          panel.onExit(context);
          return;
        } catch (TraversalException e) {
          JOptionPane.showMessageDialog(Ide.getMainWindow(), e.getMessage());
        }
      }
    } catch (Exception e) {
      JOptionPane.showMessageDialog(Ide.getMainWindow(), e.toString());
    }
  }

  /** Shows the palette pages the provider gives for the editor's context: pages, groups, sections, items. */
  private void showPalette(Editor editor) {
    PalettePages pages = m_paletteProvider == null ? null : m_paletteProvider.createPalettePages(editor.getContext());
    if (pages != m_pages && pages != null) {
      pages.addPalettePagesListener(new PalettePagesListener() {
        public void palettePagesChanged(Set<PalettePage> added, Set<PalettePage> removed, Set<PalettePage> updated) {
          fillPalette();
        }
      });
    }
    m_pages = pages;
    fillPalette();
  }

  private void fillPalette() {
    DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    if (m_pages != null) {
      for (PalettePage page : m_pages.getPages()) {
        DefaultMutableTreeNode pageNode = new DefaultMutableTreeNode(page.getName());
        root.add(pageNode);
        for (PaletteGroup group : page.getGroups()) {
          DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode(group.getName());
          pageNode.add(groupNode);
          for (PaletteSection section : group.getSections()) {
            DefaultMutableTreeNode sectionNode = groupNode;
            if (section.getName() != null) {
              groupNode.add(sectionNode = new DefaultMutableTreeNode(section.getName()));
            }
            for (PaletteItem item : section.getItems()) {
              sectionNode.add(new DefaultMutableTreeNode(item, false));
            }
          }
        }
      }
    }
    m_palette.setModel(new DefaultTreeModel(root));
    for (int row = 0; row < m_palette.getRowCount() && row < 2; row++) {
      m_palette.expandRow(row);
    }
  }

  /** What is dragged from a palette item: the transferable class its "editor" data names, made with the item. */
  private static Transferable transferable(Object item) {
    if (!(item instanceof DefaultPaletteItem) || ((DefaultPaletteItem)item).getData("editor") == null) {
      return null;
    }
    try {
      for (Constructor<?> c : Class.forName((String)((DefaultPaletteItem)item).getData("editor")).getConstructors()) {
        if (c.getParameterTypes().length == 1 && c.getParameterTypes()[0].isInstance(item)) {
          return (Transferable)c.newInstance(item);
        }
      }
    } catch (Exception e) {
      // nothing to drag
    }
    return null;
  }

  /**
   * Shows in the inspector the property model of the inspectable the factory gives for the editor's selected element;
   * the inspectable is kept while that element stays selected. A model whose class the manifest names a custom GUI
   * component for is shown in that component, made once for the model, under the inspectable's toolbar actions; any
   * other model is shown as a table.
   */
  private void inspect(Editor editor) {
    Context context = editor == null ? null : editor.getContext(null);
    Object element = context == null ? null : context.getElement();
    if (editor != m_inspectedEditor || element != m_inspectedElement) {
      leave();
      m_inspectable = m_inspectableFactory == null || context == null ? null : m_inspectableFactory.getInspectable(context);
      m_inspectedEditor = editor;
      m_inspectedElement = element;
      m_components.clear();
    }
    PropertyModel model = m_inspectable == null ? null : m_inspectable.getPropertyModel();
    if (model != m_inspectedModel) {
      leave();
    }
    m_inspectedModel = model;
    JComponent area = InspectorManager.getInspectorManager().getLastView().getHostedComponent();
    area.removeAll();
    if (m_inspectable instanceof ComponentLevelActions) {
      JToolBar toolbar = new JToolBar();
      toolbar.setFloatable(false);
      for (Action action : ((ComponentLevelActions)m_inspectable).getToolbarActions()) {
        toolbar.add(new JButton(action));
      }
      area.add(toolbar, BorderLayout.NORTH);
    }
    String componentClass = model == null ? null : m_customComponents.get(model.getClass().getName());
    if (componentClass != null) {
      CustomGUIComponent component = m_components.get(model);
      if (component == null) {
        try {
          component = (CustomGUIComponent)create(componentClass);
        } catch (Exception e) {
          throw new IllegalStateException(e);
        }
        m_components.put(model, component);
        component.onInitialize(model);
      } else {
        component.onUpdate(model);
      }
      area.add(component.getGUIPanel().getGUI(), BorderLayout.CENTER);
    } else {
      area.add(new JScrollPane(m_inspector), BorderLayout.CENTER);
      showTable(model);
    }
    area.revalidate();
    area.repaint();
  }

  /** The inspector leaves the model it shows: its component applies it when it applies on a lost focus. */
  private void leave() {
    CustomGUIComponent component = m_inspectedModel == null ? null : m_components.get(m_inspectedModel);
    if (component != null && component.shouldApplyOnLostFocus()) {
      component.onApply(m_inspectedModel);
    }
    m_inspectedModel = null;
  }

  /** Shows a property model without a custom GUI component in the inspector's table. */
  private void showTable(PropertyModel model) {
    while (m_inspector.getColumnCount() > 0) {
      m_inspector.removeColumn(m_inspector.getColumnModel().getColumn(0));
    }
    if (model == null) {
      m_inspector.setModel(new javax.swing.table.DefaultTableModel());
      return;
    }
    m_inspector.setModel(model);
    List<Object> ids = java.util.Arrays.asList(model.getColumnMapping());
    // a property's value is shown (and edited, on a double click) through its property editor when it has one
    Object value = ids.contains(PropertyModel.COLUMN_EDITOR_FACTORY_2) ? PropertyModel.COLUMN_EDITOR_FACTORY_2 : PropertyModel.COLUMN_VALUE;
    for (Object id : new Object[] { PropertyModel.COLUMN_DISPLAY_NAME, value }) {
      if (ids.contains(id)) {
        TableColumn column = new TableColumn(ids.indexOf(id));
        column.setHeaderValue(id == value ? model.getTargetDisplayName() : "Property");
        column.setCellRenderer(new DefaultTableCellRenderer() {
          protected void setValue(Object v) {
            super.setValue(v instanceof PropertyEditor ? ((PropertyEditor)v).getAsText() : v);
          }
        });
        m_inspector.addColumn(column);
      }
    }
  }

  /** The manifest elements of this name, in document order. */
  private List<Element> elements(String name) {
    List<Element> list = new ArrayList<Element>();
    for (Element manifest : m_manifests) {
      list.addAll(children(manifest, name));
    }
    return list;
  }

  private static List<Element> children(Element parent, String name) {
    List<Element> list = new ArrayList<Element>();
    NodeList nodes = parent.getElementsByTagNameNS("*", name);
    for (int i = 0; i < nodes.getLength(); i++) {
      list.add((Element)nodes.item(i));
    }
    return list;
  }

  /** The text of a label attribute: a key of the manifest's bundle, shown as itself when the bundle lacks it. */
  private static String label(Element e, String attribute) {
    String key = e.getAttribute(attribute);
    String bundle = e.getOwnerDocument().getDocumentElement().getAttribute("bundle");
    try {
      return ResourceBundle.getBundle(bundle).getString(key);
    } catch (RuntimeException missing) {
      return key;
    }
  }

  private static Object create(String className) throws Exception {
    return Class.forName(className).getDeclaredConstructor().newInstance();
  }
}
