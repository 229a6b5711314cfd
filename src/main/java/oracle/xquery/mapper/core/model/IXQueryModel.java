package oracle.xquery.mapper.core.model;

import java.io.File;
import java.net.URL;
import java.util.List;

import oracle.ide.Context;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xquery.mapper.core.common.namespace.NsDescriptor;
import oracle.xquery.mapper.core.compiler.ICompilationListener;
import oracle.xquery.mapper.core.compiler.ICompilerResult;
import oracle.xquery.mapper.core.model.elements.IXQueryBody;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.extension.IXQueryExtensionFacility;
import oracle.xquery.mapper.core.model.prologElements.IPrologElement;
import oracle.xquery.mapper.core.model.prologElements.ISchemaImport;
import oracle.xquery.mapper.core.model.prologElements.IVersionDecl;
import oracle.xquery.mapper.core.source.ISourceEditModel;

/**
 * XQuery Model
 * <p>
 * Manages an XQuery in approximately the same sense as an XMLSchemaModel
 * manages an XMLSchema document
 */
public interface IXQueryModel extends ICompilationListener {
    
    /**
     * Callbacks for changes to the model as a whole. modelDisposed is the last event a listener
     * should expect.
     */
    interface ModelListener {
        void functionAdded(IXQueryFunction action);

      void functionRemoved(IXQueryFunction action);

      void refreshNeeded();
      
      void modelUpdate();
      
      //propagate the notion of a coherent change event that spans over multiple other events
      void beginGroupChange();
      
      /**
       * Closes the span opened by beginGroupChange. Events sent between the two calls belong to
       * one change, so each begin must be matched by an end.
       */
      void endGroupChange();

      void modelDisposed();
  }

    void addListener(ModelListener listener);

    void removeListener(ModelListener listener);

    /**
     * First-priority listeners form their own list, separate from addListener. They must be
     * removed with removeFirstPriorityListener, not removeListener.
     */
    void addFirstPriorityListener(ModelListener listener);

    void removeFirstPriorityListener(ModelListener listener);

    /**
     * Indicates that the model was modified by external changes and needs to be
     * updated via the function refresh()
     */
    boolean needsRefresh();

    /**
     * Updates the model with external changes. If needsRefresh returns true
     * this methods has to be called to synchronize the model. If 'force' is
     * true the model is updated even if the set of global type information has
     * not changed.
     * 
     * @param force
     *            forces the model to be updated
     * @param withSpecialNotifications 
     *            If set to <code>true</code> listener
     * can be notified to remove all tree selections etc. before the tree
     * is being refreshed - this is useful in the case of a full refresh.
     */
    void refresh(boolean force, boolean withSpecialNotifications);

    /**
     * Returns the associated IXQueryCore extension object
     */
    IXQueryExtensionFacility getExtensionFacility();

    List<IXQueryFunction> getFunctions();

    IXQueryBody getQueryBody();

    NsDescriptor getTargetNamespace();

  
    boolean isLibraryModule();

    IVersionDecl getVersionDecl();

    boolean isAnnOn();

    File getXqFile();

    URL getXqFileUrl();

    /**
     * This is the IDE Context, a different type from the XDK Context returned by
     * getContextAfterCompile.
     */
    Context getIdeContext();

    /**
     * Returns the top node within the query representing all query elements located in the prolog.
     * That is, all objects in the prolog represent already an element having its own context or scope
     * within the prolog. <br>
     * There's no special object grouping all the elements defined in the prolog of an xquery and the
     * return-value of this function is not meant to be some sort of a 'prolog root object'. The name
     * should only indicate that the returned AST node contains all the prolog elements.
     * 
     * @return AST tree of prolog - not necessarily all prolog elements are available in this tree -
     *         especially if there are incremental changes in the document - use getPrologElements
     *         directly if possible
     */
    XQueryAST getPrologAstNode();

    /**
     * Returns the source for this model
     */
    ISourceEditModel getSource();

    /**
     * The XDK Context left by compilation, not the IDE Context.
     */
    oracle.xml.xquery.xdbc.Context getContextAfterCompile();

    List<IPrologElement> getPrologElements();

    /**
     * Schema imports are looked up by their namespace URI.
     */
    ISchemaImport getSchemaImport(String namespaceUri);

    /**
     * The latest, latest good and latest best results are kept apart. After a failed compile the
     * latest result need not be the last good one, so pick the variant the caller needs.
     */
    ICompilerResult getLastCompilerResult();

    ICompilerResult getLastGoodCompilerResult();
    
    ICompilerResult getLastBestCompilerResult();

    IXQueryModelEditor getEditor();

    boolean isValid();

    void dispose();

    boolean hasFatalErrors();
    

}
