/* Stand-in for the host IDE's editor manager (oracle.ide.editor), written from this project's calls: editor add-ins registered
   per node type; opening creates the editor class, gives it its context, opens it and makes it the current editor, telling
   the editor listeners; an editor already open on the node is activated instead. */
package oracle.ide.editor;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.ide.Context;
import oracle.ide.layout.Layout;
import oracle.ide.layout.PreferredLayoutEvent;
import oracle.ide.layout.PreferredLayoutListener;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;

public class EditorManager {
  private static final EditorManager INSTANCE = new EditorManager();

  private final List<Object[]> mAddins = new CopyOnWriteArrayList<Object[]>();
  private final List<Object[]> mLayoutListeners = new CopyOnWriteArrayList<Object[]>();
  private final Map<String, Layout> mLayouts = new HashMap<String, Layout>();
  private final List<Editor> mEditors = new CopyOnWriteArrayList<Editor>();
  private final List<EditorListener> mListeners = new CopyOnWriteArrayList<EditorListener>();
  private Editor mCurrent;

  public static EditorManager getEditorManager() {
    return INSTANCE;
  }

  /** Offers the add-in's editor for nodes of the classes (and their subclasses); an add-in class registers once, as the
      host initializes each add-in once. */
  public void register(EditorAddin addin, Class[] nodeClasses) {
    for (Object[] entry : mAddins) {
      if (entry[0].getClass() == addin.getClass()) {
        return;
      }
    }
    mAddins.add(new Object[] { addin, nodeClasses });
  }

  /** The add-ins registered for the node's class, in registration order. */
  public List<EditorAddin> getEditorAddins(Node node) {
    List<EditorAddin> addins = new ArrayList<EditorAddin>();
    for (Object[] entry : mAddins) {
      for (Class nodeClass : (Class[])entry[1]) {
        if (nodeClass.isInstance(node) && !addins.contains(entry[0])) {
          addins.add((EditorAddin)entry[0]);
        }
      }
    }
    return addins;
  }

  public void registerPreferredLayoutListener(Class nodeClass, Class editorClass, String layoutName,
                                              PreferredLayoutListener listener) {
    mLayoutListeners.add(new Object[] { nodeClass, editorClass, layoutName, listener });
  }

  public void addEditorListener(EditorListener listener) {
    mListeners.add(listener);
  }

  public void removeEditorListener(EditorListener listener) {
    mListeners.remove(listener);
  }

  public Editor getCurrentEditor() {
    return mCurrent;
  }

  public List getAllEditors() {
    return new ArrayList<Editor>(mEditors);
  }

  public Editor openEditor(OpenEditorOptions options) {
    Context context = options.getContext();
    Class editorClass = options.getEditorClass();
    Node node = context.getNode();
    for (Editor editor : mEditors) {
      if (editor.getClass() == editorClass && editor.getContext() != null && editor.getContext().getNode() == node) {
        activateEditor(editor);
        return editor;
      }
    }
    Editor editor;
    try {
      editor = (Editor)editorClass.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create editor " + editorClass.getName(), e);
    }
    for (EditorAddin addin : getEditorAddins(node)) {
      if (addin.getEditorClass() == editorClass) {
        editor.setEditorAddin(addin);
        break;
      }
    }
    if (context.getView() == null) {
      context.setView(editor);
    }
    editor.setContext(context);
    editor.open();
    editor.getGUI();
    mEditors.add(editor);
    for (EditorListener l : mListeners) {
      l.editorOpened(editor);
    }
    Layout layout = getPreferredLayout(editor);
    if (layout != null) {
      editor.initializeLayout(layout);
    }
    activateEditor(editor);
    return editor;
  }

  public void openEditorInFrame(Class editorClass, Context context) {
    openEditor(new OpenEditorOptions(context, editorClass));
  }

  /** Opens the node of the URL in its default editor: the code (source) editor when one is registered for it, else the
      first one registered; with none, a text node (e.g. a schema) in the host's own code editor. */
  public void openDefaultEditorInFrame(URL url) {
    Node node = NodeFactory.findOrCreateOrFail(url);
    Class editorClass = null;
    for (EditorAddin addin : getEditorAddins(node)) {
      if (editorClass == null || oracle.ide.ceditor.CodeEditor.class.isAssignableFrom(addin.getEditorClass())) {
        editorClass = addin.getEditorClass();
      }
    }
    if (editorClass == null && node instanceof oracle.ide.model.TextNode) {
      editorClass = oracle.ide.ceditor.CodeEditor.class;
    }
    if (editorClass != null) {
      openEditor(new OpenEditorOptions(Context.newIdeContext(node), editorClass));
    }
  }

  /** Makes the editor the current one, telling the listeners of the one it replaces and of it. */
  public void activateEditor(Editor editor) {
    Editor previous = mCurrent;
    if (previous == editor) {
      return;
    }
    if (previous != null) {
      previous.editorHidden();
      for (EditorListener l : mListeners) {
        l.editorDeactivated(previous);
      }
    }
    mCurrent = editor;
    editor.editorShown();
    editor.activate();
    if (getPreferredLayout(editor) != null) {
      editor.initializeActiveLayout();
      for (Object[] entry : mLayoutListeners) {
        if (matches(entry, editor)) {
          ((PreferredLayoutListener)entry[3]).onPreferredLayoutActivate(
            new PreferredLayoutEvent(editor, getPreferredLayout(editor)));
        }
      }
    }
    for (EditorListener l : mListeners) {
      l.editorActivated(editor);
    }
  }

  public void closeEditor(Editor editor) {
    if (!mEditors.remove(editor)) {
      return;
    }
    if (mCurrent == editor) {
      editor.editorHidden();
      for (EditorListener l : mListeners) {
        l.editorDeactivated(editor);
      }
      mCurrent = null;
    }
    editor.close();
    for (EditorListener l : mListeners) {
      l.editorClosed(editor);
    }
  }

  /** The layout registered for the editor's class and node, set up on first use; null when none is. */
  public synchronized Layout getPreferredLayout(Editor editor) {
    for (Object[] entry : mLayoutListeners) {
      if (matches(entry, editor)) {
        String name = (String)entry[2];
        Layout layout = mLayouts.get(name);
        if (layout == null) {
          layout = new Layout();
          mLayouts.put(name, layout);
          ((PreferredLayoutListener)entry[3]).onInitializeLayout(new PreferredLayoutEvent(editor, layout));
        }
        return layout;
      }
    }
    return null;
  }

  private static boolean matches(Object[] entry, Editor editor) {
    Node node = editor.getContext() == null ? null : editor.getContext().getNode();
    return entry[1] == editor.getClass() && ((Class)entry[0]).isInstance(node);
  }
}
