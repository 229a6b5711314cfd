package oracle.xquery.mapper.jdev.ui.mapper.editor;

import oracle.ide.config.Preferences;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorManager;
import oracle.ide.util.MenuSpec;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.mapper.type.util.TypeUtil;
import oracle.xquery.mapper.core.ui.mapper.util.TreeNodeUtils;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;
import oracle.xquery.mapper.jdev.ui.preferences.XQueryEditorPreferences;

/**
 * {@code BaseXQMapperEditorAddin} -- implementation of {@link EditorAddin}.
 * for building the XQuery Mapper editor into JDeveloper
 */
public final class BaseXQMapperEditorAddin  extends EditorAddin {

    public static final String XQUERY_MAPPER_LAYOUT = "XQuery mapper";
    /**
     * Optional popup menu specification for tab panel of the editor.
     */
    
    protected MenuSpec menuSpec;
     
    public void initialize() {
            // Load values from XQuery Editor preferences
            XQueryEditorPreferences xqPrefs =
                XQueryEditorPreferences.getInstance(Preferences.getPreferences());
            // Schema and tree limits are read from the stored preferences into static settings
            // before the editor is registered.
            TypeUtil.setSchemaRecursionDepth(xqPrefs.getSchemaRecursionDepth());
            TypeUtil.setSchemaMaxTreeSize(xqPrefs.getSchemaMaxTreeSize());
            TreeNodeUtils.setAutoExpandTree(xqPrefs.isAutoExpandTree());
            TreeNodeUtils.setAutoVisibleTreeLevel(xqPrefs.getAutoVisibleTreeLevel());
        EditorManager em = 
            EditorManager.getEditorManager();
        // Registers this addin as the editor for every AbstractXQueryNode.
        em.register(this, new Class[] { AbstractXQueryNode.class });

        // register the 'xquery Mapper' editor/preferred layout by a listener called
        // XQueryPreferredLayoutListener.
        XQueryPreferredLayoutListener listener = 
            new XQueryPreferredLayoutListener();

        // Ties the layout named XQUERY_MAPPER_LAYOUT to the same editor class; the listener
        // configures palette and inspector for it.
        em.registerPreferredLayoutListener(AbstractXQueryNode.class, 
                                           getEditorClass(), XQUERY_MAPPER_LAYOUT, listener);
    }
    /**
     * Defines the editor that is registered with the EditorManager instance.
     */
    public final Class<?> getEditorClass() {
        return XQueryGraphicalEditor.class;
    }

    /**
     * Supply a "MenuSpec" for the tab in the editor tab panel. Used to create
     * popup menu items.
     */
    public  MenuSpec getMenuSpecification() {
        // The menu spec is created on first request and reused afterwards.
        if (menuSpec ==  null)
            menuSpec =  new MenuSpec(I18NXQueryUtils.getResource("xquery.mapper"), null);
        return menuSpec;
    }   
    
    public boolean restoreAtStartup() {
        // Returning true asks the IDE to restore this editor at startup.
        return true;
    }  
}
