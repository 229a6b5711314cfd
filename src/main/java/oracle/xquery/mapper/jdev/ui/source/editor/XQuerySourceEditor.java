/*
 * Wraps one CodeEditor and forwards every editor call to it, so the source view looks and behaves
 * like that code editor while remaining its own Editor subclass. The delegate is created with each
 * instance and kept for the instance's whole life. The only logic of its own is newId, which
 * builds ids from the delegate's id and a counter shared by all instances.
 */
package oracle.xquery.mapper.jdev.ui.source.editor;

import oracle.ide.ceditor.CodeEditor;
import oracle.ide.editor.Editor;
import oracle.ide.layout.PreferredLayoutListener;
import oracle.ide.model.Node;

/**
 * Editor for the XQuery source view that delegates all its work to a wrapped CodeEditor.
 */
@SuppressWarnings("serial")
public class XQuerySourceEditor extends Editor {
    /* delegate methods */
    public void open() {
       // Opening, showing, hiding and closing all go to the delegate, so its lifecycle follows the
       // calls made on this wrapper.
       m_delegate.open();
    }

    public java.awt.Component getGUI() {
        return m_delegate.getGUI();
    }

    public void update(java.lang.Object object, oracle.ide.model.UpdateMessage updateMessage) {
       m_delegate.update(object,updateMessage);
    }

    public java.awt.Component getDefaultFocusComponent() {
        return m_delegate.getDefaultFocusComponent();
    }

    public String getTitleLabel() {
        return m_delegate.getTitleLabel();
    }

    public String getTabLabel() {
        return m_delegate.getTabLabel();
    }

    /**
     * These synchronized methods lock this wrapper, not the delegate, so they serialize only calls
     * made through this object.
     */
    public synchronized javax.swing.Icon getTabIcon() {
        return m_delegate.getTabIcon();
    }

    public String getTabDescription() {
        return m_delegate.getTabDescription();
    }

    public synchronized void setContext(oracle.ide.Context context) {
        m_delegate.setContext(context);
    }

    public Node[] getDependentNodes() {
        return m_delegate.getDependentNodes();
    }

    public void editorShown() {
        m_delegate.editorShown();
    }

    public void editorHidden() {
        m_delegate.editorHidden();
    }

    public oracle.ide.controller.Controller getController() {
        return m_delegate.getController();
    }

    public synchronized oracle.ide.Context getContext(java.util.EventObject eventObject) {
        return m_delegate.getContext(eventObject);
    }

    public oracle.ide.controller.ContextMenu getContextMenu() {
        return m_delegate.getContextMenu();
    }

    /**
     * Closing is forwarded only; this wrapper holds nothing else to release besides its delegate.
     */
    public void close() {
        m_delegate.close();
    }

    public java.awt.Component getBottomComponent() {
        return m_delegate.getBottomComponent();
    }

    /**
     * The getter and setEditorAttribute both reach the same delegate, so a value set through one
     * is read back through the other.
     */
    public Object getEditorAttribute(String string) {
        return m_delegate.getEditorAttribute(string);
    }

    public void setEditorAttribute(String string, Object object) {
       m_delegate.setEditorAttribute(string,object);
    }

    public java.awt.Component getFixedLeftMargin() {
        return m_delegate.getFixedLeftMargin();
    }

    public java.awt.Component getFixedRightMargin() {
        return m_delegate.getFixedRightMargin();
    }

    public java.awt.Component getFixedTopMargin() {
        return m_delegate.getFixedTopMargin();
    }

    public java.awt.Component getFixedBottomMargin() {
        return m_delegate.getFixedBottomMargin();
    }

    public java.awt.Component getScrollableLeftMargin() {
        return m_delegate.getScrollableLeftMargin();
    }

    public java.awt.Component getScrollableTopMargin() {
        return m_delegate.getScrollableTopMargin();
    }

    public java.awt.Component getMiniToolbar() {
        return m_delegate.getMiniToolbar();
    }

    public void addPropertyChangeListener(java.beans.PropertyChangeListener propertyChangeListener) {
        m_delegate.addPropertyChangeListener(propertyChangeListener);
    }

    public void removePropertyChangeListener(java.beans.PropertyChangeListener propertyChangeListener) {
        m_delegate.removePropertyChangeListener(propertyChangeListener);
    }

    /**
     * Settings are saved and loaded entirely by the delegate, so this wrapper adds nothing to the
     * stored properties.
     */
    public void saveSettings(oracle.ide.util.StructuredPropertyAccess structuredPropertyAccess) {
       m_delegate.saveSettings(structuredPropertyAccess);
    }

    public void loadSettings(oracle.ide.util.StructuredPropertyAccess structuredPropertyAccess) {
        m_delegate.loadSettings(structuredPropertyAccess);
    }

    /**
     * The preferred-layout URL, base name and listeners are all kept by the delegate.
     */
    public java.net.URL getPreferredLayoutURL() {
        return m_delegate.getPreferredLayoutURL();
    }

    public void setPreferredLayoutURL(java.net.URL uRL) {
       m_delegate.setPreferredLayoutURL(uRL);
    }

    public void initializeLayout(oracle.ide.layout.Layout layout) {
       m_delegate.initializeLayout(layout);
    }

    public void initializeActiveLayout() {
       m_delegate.initializeActiveLayout();
    }

    public boolean isReady() {
        return m_delegate.isReady();
    }

    public String getDisplayName() {
        return m_delegate.getDisplayName();
    }

    public String getType() {
        return m_delegate.getType();
    }

    public void setType(String string) {
       m_delegate.setType(string);
    }

    public String getPreferredLayoutBaseName() {
        return m_delegate.getPreferredLayoutBaseName();
    }

    public void setPreferredLayoutBaseName(String string) {
       m_delegate.setPreferredLayoutBaseName(string);
    }

    public void addPreferredLayoutListener(PreferredLayoutListener preferredLayoutListener) {
       m_delegate.addPreferredLayoutListener(preferredLayoutListener);
    }

    public void removePreferredLayoutListener(PreferredLayoutListener preferredLayoutListener) {
       m_delegate.removePreferredLayoutListener(preferredLayoutListener);
    }

    /**
     * The prefix increment runs before concatenation, so suffixes start at 1. With delegate id
     * "ed" and COUNTER at 0, the first call returns "ed1" and leaves COUNTER at 1. Because the
     * counter is static, suffixes keep climbing across all instances instead of restarting for
     * each editor.
     */
    protected String newId() {
        return m_delegate.getId() + ++COUNTER;
    }

    /**
     * Caret and selection offsets go straight to the delegate, and any range checking is left to
     * it.
     */
    public void setCaretPosition(int offset) {
       m_delegate.setCaretPosition(offset);
    }

    public void setSelectionStart(int start) {
       m_delegate.setSelectionStart(start);
    }

    public void setSelectionEnd(int end) {
       m_delegate.setSelectionEnd(end);
    }
    /**
     * Created by the field initializer, so every wrapper owns its own code editor, and nothing
     * here ever replaces it.
     */
    private CodeEditor m_delegate = new CodeEditor();
    /**
     * Shared by all instances and changed only by newId.
     */
    private static int COUNTER = 0;    
}
