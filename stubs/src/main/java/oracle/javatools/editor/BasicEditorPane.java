/* Stand-in for the host IDE's editor pane (oracle.javatools.editor), written from this project's calls: a Swing JEditorPane
   over a BasicDocument that draws the text in the styles of the document's language support, holds the installed plugins,
   tells typed characters to its listeners, and asks its tooltip providers and popup managers. */
package oracle.javatools.editor;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JEditorPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import oracle.javatools.buffer.LineMap;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.highlight.HighlightLayer;
import oracle.javatools.editor.language.BaseStyle;
import oracle.javatools.editor.language.DocumentRenderer;
import oracle.javatools.editor.language.LanguageSupport;
import oracle.javatools.editor.language.StyledFragmentsList;
import oracle.javatools.editor.plugins.EditorPlugin;

public class BasicEditorPane extends JEditorPane {
  private List<EditorPlugin> mPlugins;
  private List<CharacterTypedListener> mTypedListeners;
  private List<ToolTipProvider> mToolTipProviders;
  private List<PopupManager> mPopupManagers;
  private boolean mProtected;
  private boolean mTyping;

  public BasicEditorPane() {
    super();
    mPlugins = new ArrayList<EditorPlugin>();
    mTypedListeners = new CopyOnWriteArrayList<CharacterTypedListener>();
    mToolTipProviders = new CopyOnWriteArrayList<ToolTipProvider>();
    mPopupManagers = new CopyOnWriteArrayList<PopupManager>();
    setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
  }

  protected EditorKit createDefaultEditorKit() {
    return new BasicEditorKit();
  }

  public boolean getScrollableTracksViewportWidth() {
    Container parent = SwingUtilities.getUnwrappedParent(this);
    return parent instanceof JViewport && parent.getWidth() > getUI().getPreferredSize(this).width;
  }

  // plugins

  public void installPlugin(EditorPlugin plugin) {
    if (!mPlugins.contains(plugin)) {
      mPlugins.add(plugin);
      addPropertyChangeListener(plugin);
      try {
        plugin.install(this);
      } catch (RuntimeException e) {
        mPlugins.remove(plugin);
        removePropertyChangeListener(plugin);
        throw e;
      }
    }
  }

  public void uninstallPlugin(EditorPlugin plugin) {
    if (mPlugins.remove(plugin)) {
      removePropertyChangeListener(plugin);
      plugin.deinstall(this);
    }
  }

  public List<EditorPlugin> getPlugins() {
    return new ArrayList<EditorPlugin>(mPlugins);
  }

  /** Deinstalls the plugins, last installed first. */
  public void dispose() {
    for (int i = mPlugins.size() - 1; i >= 0; i--) {
      uninstallPlugin(mPlugins.get(i));
    }
    mTypedListeners.clear();
    mToolTipProviders.clear();
    mPopupManagers.clear();
    ToolTipManager.sharedInstance().unregisterComponent(this);
  }

  /** Sets a property plugins hear of through their propertyChange. */
  public void putProperty(String key, Object value) {
    putClientProperty(key, value);
  }

  public Object getProperty(Object key) {
    return getClientProperty(key);
  }

  // typing

  public void addCharacterTypedListener(CharacterTypedListener listener) {
    mTypedListeners.add(listener);
  }

  public void removeCharacterTypedListener(CharacterTypedListener listener) {
    mTypedListeners.remove(listener);
  }

  protected void processKeyEvent(KeyEvent e) {
    mTyping = e.getID() == KeyEvent.KEY_TYPED;
    try {
      super.processKeyEvent(e);
    } finally {
      mTyping = false;
    }
  }

  public void replaceSelection(String content) {
    boolean typed = mTyping && content != null && content.length() == 1 && isEditable();
    mTyping = false;
    super.replaceSelection(content);
    if (typed) {
      int offset = getCaretPosition() - 1;
      for (CharacterTypedListener l : mTypedListeners) {
        l.characterTyped(this, offset, content.charAt(0));
      }
    }
  }

  // tooltips and popups

  public void addToolTipProvider(ToolTipProvider provider) {
    mToolTipProviders.add(provider);
    ToolTipManager.sharedInstance().registerComponent(this);
  }

  public void removeToolTipProvider(ToolTipProvider provider) {
    mToolTipProviders.remove(provider);
  }

  public String getToolTipText(MouseEvent event) {
    int offset = viewToModel(event.getPoint());
    for (ToolTipProvider provider : mToolTipProviders) {
      String text = provider.getToolTipText(this, event, offset);
      if (text != null && text.length() > 0) {
        return text;
      }
    }
    return super.getToolTipText(event);
  }

  public void addPopupManager(PopupManager manager) {
    mPopupManagers.add(manager);
  }

  public void removePopupManager(PopupManager manager) {
    mPopupManagers.remove(manager);
  }

  protected void processMouseEvent(MouseEvent e) {
    if (e.isPopupTrigger() && mPopupManagers != null && !mPopupManagers.isEmpty()) {
      for (PopupManager manager : mPopupManagers) {
        manager.showPopup(this, e);
      }
      e.consume();
      return;
    }
    super.processMouseEvent(e);
  }

  // editing

  /** Groups the edits up to the matching endEdit into one. */
  public void beginEdit(EditDescriptor descriptor) {
    TextBuffer buffer = getTextBuffer();
    if (buffer != null) {
      buffer.beginEdit();
    }
  }

  public void endEdit() {
    TextBuffer buffer = getTextBuffer();
    if (buffer != null) {
      buffer.endEdit();
    }
  }

  public void setProtected(boolean isProtected) {
    mProtected = isProtected;
    setEditable(!isProtected);
  }

  public boolean isProtected() {
    return mProtected;
  }

  /** Makes the pane editable unless it is protected. */
  public void makeEditable() {
    if (!mProtected) {
      setEditable(true);
    }
  }

  public HighlightLayer createHighlightLayer() {
    return new HighlightLayer(this);
  }

  public ActionInvoker getActionInvoker() {
    return new ActionInvoker(this);
  }

  public void ensurePositionVisible(int offset) {
    try {
      Rectangle r = modelToView(Math.max(0, Math.min(offset, getDocument().getLength())));
      if (r != null) {
        scrollRectToVisible(r);
      }
    } catch (BadLocationException e) {
      // nothing to show
    }
  }

  /** The start offset of the 0-based line; the document length for a line past the last. */
  public int getLineStartOffset(int line) {
    Document doc = getDocument();
    if (!(doc instanceof BasicDocument)) {
      Element root = doc.getDefaultRootElement();
      return line < root.getElementCount() ? root.getElement(Math.max(line, 0)).getStartOffset() : doc.getLength();
    }
    LineMap lines = ((BasicDocument)doc).getLineMap();
    int length = doc.getLength();
    return line > lines.getLineFromOffset(length) ? length : lines.getLineStartOffset(Math.max(line, 0));
  }

  private TextBuffer getTextBuffer() {
    Document doc = getDocument();
    return doc instanceof BasicDocument ? ((BasicDocument)doc).getTextBuffer() : null;
  }

  /** Editor kit whose documents are BasicDocuments and whose views draw the language styles. */
  static class BasicEditorKit extends DefaultEditorKit {
    public Document createDefaultDocument() {
      return new BasicDocument();
    }

    public ViewFactory getViewFactory() {
      return new ViewFactory() {
        public View create(Element element) {
          return new StyledView(element);
        }
      };
    }
  }

  /** Draws each run of text in the colour and font style the document renderer gives it. */
  static class StyledView extends PlainView {
    StyledView(Element element) {
      super(element);
    }

    protected float drawUnselectedText(Graphics2D g, float x, float y, int p0, int p1) throws BadLocationException {
      Document doc = getDocument();
      LanguageSupport support = doc instanceof BasicDocument ? ((BasicDocument)doc).getLanguageSupport() : null;
      DocumentRenderer renderer = support == null ? null : support.getDocumentRenderer();
      if (renderer == null || p1 <= p0) {
        return super.drawUnselectedText(g, x, y, p0, p1);
      }
      StyledFragmentsList fragments = new StyledFragmentsList();
      try {
        renderer.renderRegion(fragments, p0, p1);
      } catch (RuntimeException e) {
        return super.drawUnselectedText(g, x, y, p0, p1);
      }
      BaseStyle[] styles = fragments.getStyles(p0, p1);
      Font font = getContainer().getFont();
      Color plain = getContainer().getForeground();
      Segment text = new Segment();
      for (int i = p0; i < p1; ) {
        BaseStyle style = styles[i - p0];
        int j = i + 1;
        while (j < p1 && styles[j - p0] == style) {
          j++;
        }
        doc.getText(i, j - i, text);
        Color color = style == null ? null : style.getForeground();
        g.setColor(color == null ? plain : color);
        g.setFont(style == null || style.getFontStyle() == font.getStyle() ? font : font.deriveFont(style.getFontStyle()));
        x = Utilities.drawTabbedText(text, x, y, g, this, i);
        i = j;
      }
      g.setFont(font);
      return x;
    }
  }
}
