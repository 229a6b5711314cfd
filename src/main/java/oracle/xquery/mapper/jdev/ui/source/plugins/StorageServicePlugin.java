package oracle.xquery.mapper.jdev.ui.source.plugins;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.text.Document;

import oracle.ide.Context;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.plugins.EditorPlugin;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;

/**
 * Per-editor plugin that keeps the IDE context and XQuery model. The static lookups can then find
 * them from a document.
 */
public class StorageServicePlugin implements EditorPlugin {

    /**
     * Weak keys keep this registry from holding plugins alive on its own. The synchronized wrapper
     * makes each add, remove and toArray atomic.
     */
    private static final Set<StorageServicePlugin> INSTALLED_PLUGINS =
        Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<StorageServicePlugin, Boolean>()));
    private Context context;
    private BasicEditorPane editorPane;
    private IXQueryModel xQueryModel;

    /**
     * Returns the Context associated with this editor.
     * @return The IDE Context for this editor.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Returns the EditorPane associated with this Plug-in
     * @return The BasicEditorPane of this editor.
     */
    public BasicEditorPane getEditorPane() {
        return editorPane;
    }

    /**
     * Returns the EditorPane document.
     * @return The editor document.
     */
    public Document getDocument() {
        // Null after deinstall, so the static lookups no longer match a deinstalled plugin.
        return editorPane == null ? null : editorPane.getDocument();
    }

    /**
     * Returns the Xquery model associated with this editor.
     * @return The Xquery model associated with this editor,
     * or {@code null} if there isn't one.
     */
    public IXQueryModel getXQueryModel() {
        return xQueryModel;
    }

    //
    // Install and Deinstall methods for the Storage Service implementation
    //
    public void install(BasicEditorPane ed) {
        // Must use the same property name that propertyChange listens for.
        this.context = (Context)ed.getProperty("editor-ide-context");
        this.editorPane = ed;
        this.xQueryModel = AbstractXQueryNode.getXQueryModelForContext(context);
        INSTALLED_PLUGINS.add(this);
    }

    public void deinstall(BasicEditorPane ed) {
        this.context = null;
        this.editorPane = null;
        this.xQueryModel = null;
        INSTALLED_PLUGINS.remove(this);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if ("editor-ide-context".equals(evt.getPropertyName())) {
            // The model is derived from the context, so both are refreshed together.
            this.context = (Context)editorPane.getProperty("editor-ide-context");
            this.xQueryModel = AbstractXQueryNode.getXQueryModelForContext(context);
        }
    }

    /**
     * Returns the IDE {@code Context} associated with
     * {@code document}. Returns {@code null} if the document belongs
     * to a closed editor.
     * @param document the document to lookup.
     * @return corresponding IDE {@code Context}.
     */
    public static Context getContext(BasicDocument document) {
        // Iterating a synchronized set directly would need a manual lock, so a snapshot array is
        // walked instead. Documents are compared by identity, and the first match wins.
        for (StorageServicePlugin plugin: INSTALLED_PLUGINS.toArray(EMPTY)) {
            if (plugin.getDocument() == document) {
                return plugin.getContext();
            }
        }
        return null;
    }
  
    /**
     * Returns the xquery model associated with {@code document}. Returns {@code null} if the document belongs
     * to a closed editor.
     * @param document the document to lookup.
     * @return corresponding xquery model.
     */
    public static IXQueryModel getXQueryModel(BasicDocument document) {
        for (StorageServicePlugin plugin: INSTALLED_PLUGINS.toArray(EMPTY)) {
            if (plugin.getDocument() == document) {
                return plugin.getXQueryModel();
            }
        }
        return null;
    }

    /**
     * Returns the property identifying the document bearing the fragment
     */
    public static final String PROP_DOCUMENT = "document";

    /**
     * Zero-length array passed to toArray, which then allocates one of the right size.
     */
    private static final StorageServicePlugin[] EMPTY = new StorageServicePlugin[0];
}
