/* Stand-in for the host IDE's editor (oracle.ide.editor), written from this project's calls: a view of a context's node that
   the EditorManager creates, opens, shows and closes. */
package oracle.ide.editor;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URL;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;

import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.Controller;
import oracle.ide.layout.Layout;
import oracle.ide.layout.PreferredLayoutListener;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.Observer;
import oracle.ide.model.UpdateMessage;
import oracle.ide.util.StructuredPropertyAccess;
import oracle.ide.view.View;

public abstract class Editor extends View implements Observer {
  private Context m_context;
  private EditorAddin m_addin;
  private String m_type;
  private String m_layoutBaseName;
  private URL m_layoutURL;
  private final Map<String, Object> m_attributes = new HashMap<String, Object>();
  private final PropertyChangeSupport m_changeSupport = new PropertyChangeSupport(this);
  private final List<PreferredLayoutListener> m_layoutListeners = new CopyOnWriteArrayList<PreferredLayoutListener>();

  public abstract void open();

  public abstract Component getGUI();

  public void update(Object subject, UpdateMessage message) {
  }

  public Context getContext() {
    return m_context;
  }

  public void setContext(Context context) {
    m_context = context;
  }

  /** A context of this editor for an event in it: its node, project and workspace, this view and its selection. */
  public Context getContext(EventObject event) {
    Context context = new Context(m_context == null ? null : m_context.getNode());
    if (m_context != null) {
      context.setProject(m_context.getProject());
      context.setWorkspace(m_context.getWorkspace());
    }
    context.setView(this);
    context.setSelection(getSelectionFromUI());
    return context;
  }

  protected Element[] getSelectionFromUI() {
    return null;
  }

  /** Tells the selection listeners that the selection changed. */
  public void updateSelection() {
    fireViewSelectionChanged(new oracle.ide.view.ViewSelectionEvent(this));
  }

  public EditorAddin getEditorAddin() {
    return m_addin;
  }

  void setEditorAddin(EditorAddin addin) {
    m_addin = addin;
  }

  /** Called when the editor becomes the active one. */
  public void activate() {
  }

  public void close() {
  }

  public void editorShown() {
  }

  public void editorHidden() {
  }

  public Component getDefaultFocusComponent() {
    return getGUI();
  }

  public Controller getController() {
    return null;
  }

  public ContextMenu getContextMenu() {
    return null;
  }

  public Node[] getDependentNodes() {
    return new Node[0];
  }

  public String getId() {
    return getClass().getName();
  }

  public String getDisplayName() {
    Node node = m_context == null ? null : m_context.getNode();
    return node == null ? getClass().getSimpleName() : node.getShortLabel();
  }

  public String getTitleLabel() {
    Node node = m_context == null ? null : m_context.getNode();
    return node == null ? getDisplayName() : node.getLongLabel();
  }

  public String getTabLabel() {
    return getDisplayName();
  }

  public Icon getTabIcon() {
    Node node = m_context == null ? null : m_context.getNode();
    return node == null ? null : node.getIcon();
  }

  public String getTabDescription() {
    return getTitleLabel();
  }

  public boolean isReady() {
    return true;
  }

  public String getType() {
    return m_type;
  }

  public void setType(String type) {
    m_type = type;
  }

  public Object getEditorAttribute(String name) {
    return m_attributes.get(name);
  }

  public void setEditorAttribute(String name, Object value) {
    m_attributes.put(name, value);
  }

  public Component getBottomComponent() {
    return null;
  }

  public Component getFixedLeftMargin() {
    return null;
  }

  public Component getFixedRightMargin() {
    return null;
  }

  public Component getFixedTopMargin() {
    return null;
  }

  public Component getFixedBottomMargin() {
    return null;
  }

  public Component getScrollableLeftMargin() {
    return null;
  }

  public Component getScrollableTopMargin() {
    return null;
  }

  public Component getMiniToolbar() {
    return null;
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    m_changeSupport.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    m_changeSupport.removePropertyChangeListener(listener);
  }

  protected void firePropertyChange(String name, Object oldValue, Object newValue) {
    m_changeSupport.firePropertyChange(name, oldValue, newValue);
  }

  public void saveSettings(StructuredPropertyAccess settings) {
  }

  public void loadSettings(StructuredPropertyAccess settings) {
  }

  public String getPreferredLayoutBaseName() {
    return m_layoutBaseName;
  }

  public void setPreferredLayoutBaseName(String name) {
    m_layoutBaseName = name;
  }

  public URL getPreferredLayoutURL() {
    return m_layoutURL;
  }

  public void setPreferredLayoutURL(URL url) {
    m_layoutURL = url;
  }

  public void addPreferredLayoutListener(PreferredLayoutListener listener) {
    m_layoutListeners.add(listener);
  }

  public void removePreferredLayoutListener(PreferredLayoutListener listener) {
    m_layoutListeners.remove(listener);
  }

  List<PreferredLayoutListener> getPreferredLayoutListeners() {
    return m_layoutListeners;
  }

  /** Called once when the editor's preferred layout is first set up. */
  public void initializeLayout(Layout layout) {
  }

  /** Called when the editor's preferred layout becomes the active one. */
  public void initializeActiveLayout() {
  }
}
