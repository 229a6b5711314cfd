/* Stand-in for the host IDE's code editor (oracle.ide.ceditor), written from this project's calls: shows the node's text buffer
   in a BasicEditorPane with a line gutter and an overview strip, styled by the language module registered for the node type,
   with the plugins that the registered factories create for the context installed. */
package oracle.ide.ceditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.ide.Context;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.editor.Editor;
import oracle.ide.model.Node;
import oracle.ide.model.TextNode;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorOverview;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.EditorProperties;
import oracle.javatools.editor.ToolTipProvider;
import oracle.javatools.editor.gutter.LineGutterPlugin;
import oracle.javatools.editor.language.LanguageModule;
import oracle.javatools.editor.plugins.EditorPlugin;

/**
 * Builds its Swing view once, then open() wires it to the node of the current context: a
 * TextNode's acquired buffer becomes the document (other nodes get an empty one), the context is
 * stored on the pane, and the gutter plus each plugin from the registered factories is installed,
 * where one that throws is logged and skipped. Installed plugins that are CEToolTipProviders join
 * the tooltip chain, where the first non-empty text wins. close() acts only after open(),
 * disposing the pane and document and releasing the buffer.
 */
public class CodeEditor extends Editor {
  /** The pane property holding the editor's context, which plugins read. */
  public static final String CONTEXT_PROPERTY = "editor-ide-context";
  private static final String CODE_EDITOR_PROPERTY = "code-editor";

  private static final List<Object[]> NODE_TYPES = new CopyOnWriteArrayList<Object[]>();
  private static final List<EditorPluginsFactory> FACTORIES = new CopyOnWriteArrayList<EditorPluginsFactory>();

  private final BasicEditorPane mPane = new BasicEditorPane();
  private final LineGutterPlugin mGutter = new LineGutterPlugin();
  private final BasicEditorOverview mOverview = new BasicEditorOverview(mPane);
  private final JPanel mGUI = new JPanel(new BorderLayout());
  private final List<CEToolTipProvider> mToolTipProviders = new CopyOnWriteArrayList<CEToolTipProvider>();
  private boolean mOpen;

  public CodeEditor() {
    EditorFactory.createIdeEditorPane(mPane);
    mPane.putProperty(CODE_EDITOR_PROPERTY, this);
    JScrollPane scrollPane = new JScrollPane(mPane);
    scrollPane.setRowHeaderView(mGutter);
    mGUI.add(scrollPane, BorderLayout.CENTER);
    mGUI.add(mOverview, BorderLayout.EAST);
  }

  /** Nodes of the class (and its subclasses) are shown with the language module of the file type. */
  public static void registerNodeType(Class nodeClass, String fileType) {
    NODE_TYPES.add(new Object[] { nodeClass, fileType });
  }

  /** A factory class registers once, as the host initializes each add-in once. */
  public static void registerFactory(EditorPluginsFactory factory) {
    for (EditorPluginsFactory f : FACTORIES) {
      if (f.getClass() == factory.getClass()) {
        return;
      }
    }
    FACTORIES.add(factory);
  }

  /** The file type of the most specific node class registered for the node, or null. */
  private static String getFileType(Node node) {
    Class best = null;
    String fileType = null;
    for (Object[] entry : NODE_TYPES) {
      Class nodeClass = (Class)entry[0];
      if (nodeClass.isInstance(node) && (best == null || best.isAssignableFrom(nodeClass))) {
        best = nodeClass;
        fileType = (String)entry[1];
      }
    }
    return fileType;
  }

  public static CodeEditor getCodeEditor(BasicEditorPane pane) {
    return pane == null ? null : (CodeEditor)pane.getProperty(CODE_EDITOR_PROPERTY);
  }

  public static Context getContext(BasicEditorPane pane) {
    return pane == null ? null : (Context)pane.getProperty(CONTEXT_PROPERTY);
  }

  public void open() {
    Context context = getContext();
    Node node = context == null ? null : context.getNode();
    BasicDocument doc =
      node instanceof TextNode ? new BasicDocument(((TextNode)node).acquireTextBuffer()) : new BasicDocument();
    mPane.setDocument(doc);
    mPane.putProperty(CONTEXT_PROPERTY, context);
    mPane.installPlugin(mGutter);
    for (EditorPluginsFactory factory : FACTORIES) {
      List plugins = factory.createPlugins(context);
      for (int i = 0; plugins != null && i < plugins.size(); i++) {
        EditorPlugin plugin = (EditorPlugin)plugins.get(i);
        try {
          mPane.installPlugin(plugin);
        } catch (RuntimeException e) {
          Logger.getLogger(CodeEditor.class.getName()).log(Level.WARNING, "Plugin not installed: " + plugin, e);
          continue;
        }
        if (plugin instanceof CEToolTipProvider) {
          addCEToolTipProvider((CEToolTipProvider)plugin);
        }
      }
    }
    LanguageModule module = LanguageModule.getLanguageModule(getFileType(node));
    if (module != null) {
      module.registerStyles(EditorProperties.getProperties().getStyleRegistry());
      doc.setLanguageSupport(module.createLanguageSupport());
    }
    mPane.addToolTipProvider(new ToolTipProvider() {
      public String getToolTipText(BasicEditorPane editor, MouseEvent event, int offset) {
        for (CEToolTipProvider provider : mToolTipProviders) {
          String text = provider.getToolTipText(CodeEditor.this, event, offset);
          if (text != null && text.length() > 0) {
            return text;
          }
        }
        return null;
      }
    });
    mPane.setEditable(node == null || !node.isReadOnly());
    mOpen = true;
  }

  public void setContext(Context context) {
    super.setContext(context);
    if (mOpen) {
      mPane.putProperty(CONTEXT_PROPERTY, context);
    }
  }

  public void close() {
    if (!mOpen) {
      return;
    }
    mOpen = false;
    mPane.dispose();
    ((BasicDocument)mPane.getDocument()).dispose();
    Node node = getContext() == null ? null : getContext().getNode();
    if (node instanceof TextNode) {
      ((TextNode)node).releaseTextBuffer();
    }
  }

  public Component getGUI() {
    return mGUI;
  }

  public Component getDefaultFocusComponent() {
    return mPane;
  }

  public void editorShown() {
    mPane.requestFocusInWindow();
  }

  public String getId() {
    return "CodeEditor";
  }

  public BasicEditorPane getFocusedEditorPane() {
    return mPane;
  }

  public BasicEditorOverview getOverview() {
    return mOverview;
  }

  public LineGutterPlugin getGutter() {
    return mGutter;
  }

  public void addCEToolTipProvider(CEToolTipProvider provider) {
    mToolTipProviders.add(provider);
  }

  public void removeCEToolTipProvider(CEToolTipProvider provider) {
    mToolTipProviders.remove(provider);
  }

  public int getCaretPosition() {
    return mPane.getCaretPosition();
  }

  public void setCaretPosition(int offset) {
    mPane.setCaretPosition(Math.max(0, Math.min(offset, mPane.getDocument().getLength())));
  }

  public void moveCaretPosition(int offset) {
    mPane.moveCaretPosition(Math.max(0, Math.min(offset, mPane.getDocument().getLength())));
  }

  public int getSelectionStart() {
    return mPane.getSelectionStart();
  }

  public int getSelectionEnd() {
    return mPane.getSelectionEnd();
  }

  public void setSelectionStart(int offset) {
    mPane.setSelectionStart(offset);
  }

  public void setSelectionEnd(int offset) {
    mPane.setSelectionEnd(offset);
  }

  public String getSelectedText() {
    return mPane.getSelectedText();
  }
}
