/*
 * Hooks XQuery support into the IDE code editor. initialize registers both node types with the
 * code editor and the editor manager, and registers this object as the plugin factory. It also
 * installs a listener that remembers the last deactivated or closed editor. When a source or
 * mapper editor becomes active on a different node than that editor, the node's XQuery model is
 * refreshed, and a mapper holding a dummy model opens the markers window. createPlugins supplies
 * the editor plugins, chosen by node type.
 */
package oracle.xquery.mapper.jdev.ui.source.editor;

import java.util.ArrayList;
import java.util.List;

import oracle.ide.Context;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.ceditor.EditorPluginsFactory;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorAddin;
import oracle.ide.editor.EditorListener;
import oracle.ide.editor.EditorManager;
import oracle.ide.markers.ui.MarkerManager;
import oracle.ide.model.Node;
import oracle.ide.util.MenuSpec;
import oracle.javatools.editor.plugins.EditorPlugin;
import oracle.tip.tools.ide.utils.LogUtil;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.ui.common.mapper.model.DummyMapperModel;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperModel;
import oracle.xquery.mapper.core.ui.mapper.views.XQueryMapperView;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;
import oracle.xquery.mapper.jdev.model.idenode.DefaultXQueryNode;
import oracle.xquery.mapper.jdev.ui.mapper.editor.BaseXQMapperEditorAddin;
import oracle.xquery.mapper.jdev.ui.mapper.editor.XQueryGraphicalEditor;
import oracle.xquery.mapper.jdev.ui.source.language.XQueryLanguageModule2;
import oracle.xquery.mapper.jdev.ui.source.plugins.AutomaticEndTagAndBracketProvider;
import oracle.xquery.mapper.jdev.ui.source.plugins.StorageServicePlugin;
import oracle.xquery.mapper.jdev.ui.source.plugins.XQueryCodeEditorDropPlugin;
import oracle.xquery.mapper.jdev.ui.source.plugins.XQueryCtrlClickPlugin;
import oracle.xquery.mapper.jdev.ui.source.plugins.XQueryErrorMarkPlugin2;
import oracle.xquery.mapper.jdev.ui.source.plugins.folding.BasicXQueryFoldingPlugin;
import oracle.xquery.mapper.jdev.ui.source.plugins.insight.XQueryCompletionInsight;
import oracle.xquery.spec2004.XQuery2004Node;
import oracle.xquery.spec2004.highlighting.code.XQ2004LanguageModule;
import oracle.xquery.spec2004.highlighting.errors.XQ2004ErrorHighlight;

/**
 * The editor addin for the basic source view.
 */
public final class BaseXQuerySourceEditorAddin extends EditorAddin implements EditorPluginsFactory {
  
    /**
     * Built on the first call to getMenuSpecification and reused afterwards.
     */
    protected MenuSpec menuSpec;
    private XQueryLanguageModule2 xq2011langSupport;
    private XQ2004LanguageModule xq2004langSupport;
    
    public final java.lang.Class<?> getEditorClass(){
        return CodeEditor.class;
    }
    public MenuSpec getMenuSpecification() {
        // Created only once, with the localized label, so every later call returns the same
        // instance.
        if (menuSpec == null) {
            // Creates top-level menu.
            menuSpec = new MenuSpec(I18NXQueryUtils.getResource("xquery.source"), null);
        }
        return menuSpec;
    }

    public void initialize() {
        // The null checks keep a repeated initialize call from replacing language modules that
        // were already built.
        if(xq2011langSupport == null){
            xq2011langSupport =  new XQueryLanguageModule2();
        }
        if(xq2004langSupport == null){
            xq2004langSupport =  new XQ2004LanguageModule();
        }
        

        // register source editor plugin for xquery now
        CodeEditor.registerNodeType(AbstractXQueryNode.class, XQueryLanguageModule2.SUPPORTED_XQUERY_VERSION);
        // Each node class is registered with the version constant of its own language module, so
        // the two node families are handled separately.
        CodeEditor.registerNodeType(XQuery2004Node.class, XQ2004LanguageModule.SUPPORTED_XQUERY_VERSION);
        
        // Registering as the factory is what lets the code editor ask this addin for plugins
        // through createPlugins.
        CodeEditor.registerFactory(this);
        
        // register the editor for the abstract xquery node type
        EditorManager.getEditorManager().register(this, new Class[] { AbstractXQueryNode.class, XQuery2004Node.class });
        
        // register editor listener so when we get editorActivated, we call the delayed refresh.
        EditorManager.getEditorManager().addEditorListener(new EditorListener() {
            // record the previous editor so we can decide, if we need to reparse the xquery model.
            private Editor previousEditor;

            @Override
            public void editorOpened(Editor editor) {

            }

            @Override
            public void editorActivated(Editor editor) {                
                // Activation events arrive for every editor, so any editor whose addin is neither
                // this one nor the mapper addin is ignored.
                EditorAddin addin = editor.getEditorAddin();
       
                // we care about mapper and source view editor            
                if (!(addin instanceof BaseXQuerySourceEditorAddin || addin instanceof BaseXQMapperEditorAddin)) {
                    return;
                }                

                Context ctx = editor.getContext();
                Node node = ctx.getNode();              

                // No refresh happens on the first activation, while previousEditor is still null,
                // or when returning to the same editor or to another editor on the same node.
                // Deactivation records every editor, including unrelated ones, so switching from
                // such an editor to an XQuery editor on another node also triggers a refresh.
                if (node instanceof DefaultXQueryNode) {
                    // reparse xquery model, if previous editor is not the same editor and wrapping 
                    // a different node
                    if ((previousEditor != null) && (editor != previousEditor)
                            && (editor.getContext().getNode() != previousEditor.getContext().getNode())) {
                        DefaultXQueryNode xqNode = (DefaultXQueryNode) node;
                        // A failing refresh is logged rather than thrown, so activation still goes
                        // on to the marker-window check below.
                        try {
                            xqNode.getXQueryModel(ctx).refresh(true, false);
                        } catch (Exception e) {
                            LogUtil.logStackTrace(BaseXQuerySourceEditorAddin.class.getName(), e);
                        }
                    }

                    if (editor instanceof XQueryGraphicalEditor) {
                        // show the marker window when we are in mapper with a dummy model. 
                        // dummy model does not have functional mapping so we show the marker window to 
                        // show the error.
                        XQueryGraphicalEditor xqEditor = (XQueryGraphicalEditor) editor;
                        // A mapper view may not exist yet; in that case the listener returns early
                        // without touching the markers window.
                        XQueryMapperView mapperView = xqEditor.getMapperView();
                        if (mapperView == null)
                            return;

                        FcMapperModel mapperModel = mapperView.getMapperModel();
                        if (mapperModel instanceof DummyMapperModel) {
                            MarkerManager.Factory.getMarkerManager().getMarkersWindow().show();
                        }
                    }
                    
                }

            }

            @Override
            public void editorDeactivated(Editor editor) {
                // Recording on both deactivation and close lets the next activation compare itself
                // with whichever editor was last left.
                previousEditor = editor;
            }

            @Override
            public void editorClosed(Editor editor) {
                previousEditor = editor;
            }

        });

   
    }
    
    public List createPlugins(Context ideContext) {
        // The list starts empty, so a node matching neither type gets an empty list and no
        // plugins.
        ArrayList<EditorPlugin> list = new ArrayList<EditorPlugin>(0);
        Node ideNode = ideContext.getNode();
        // Each call creates fresh plugin instances, so no plugin object is shared between two
        // editors.
        if (ideNode instanceof AbstractXQueryNode) {            
            list.add(new StorageServicePlugin());
            list.add(new BasicXQueryFoldingPlugin());
            list.add(new XQueryErrorMarkPlugin2());            
            list.add(new XQueryCompletionInsight());
            list.add(new XQueryCodeEditorDropPlugin());
            list.add(new XQueryCtrlClickPlugin());
            list.add(new AutomaticEndTagAndBracketProvider());
        }
        // This check is independent of the one above, so a node of both types would get both sets
        // of plugins.
        if(ideNode instanceof XQuery2004Node){
            list.add(new XQ2004ErrorHighlight((XQuery2004Node)ideNode));
        }

        return list;
    }
 
    public boolean restoreAtStartup() {
        return true;
    }
}
