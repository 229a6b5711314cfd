package oracle.xquery.mapper.jdev.ui.refactor;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.dependency.IdDeclaration;
import oracle.ide.dependency.Scope;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.Project;
import oracle.ide.view.View;
import oracle.jdeveloper.refactoring.criteria.SearchCriteria;
import oracle.jdeveloper.refactoring.model.AbstractRefactoringURLHandler;
import oracle.jdeveloper.refactoring.model.BaseUsageEntry;
import oracle.jdeveloper.refactoring.model.ProgressIndicator;
import oracle.jdeveloper.refactoring.model.SearchOperation;
import oracle.jdeveloper.refactoring.model.UsageEntry;
import oracle.jdeveloper.refactoring.model.UsageModel;
import oracle.tip.tools.ide.utils.URLUtil;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.elements.IXQueryFunctionRef;
import oracle.xquery.mapper.core.model.elements.impl.XQueryElementFactory;
import oracle.xquery.mapper.core.model.prologElements.IFunctionDecl;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;
import oracle.xquery.mapper.jdev.ui.dependency.XQueryDependencyUtils;
import oracle.xquery.mapper.jdev.ui.dependency.XQueryReference;
import oracle.xquery.mapper.jdev.ui.mapper.editor.XQueryGraphicalEditor;

/**
 * The URL handler for rename XQuery function operation
 * The class for searching, changing usage entries for renaming XQuery function.
 */
public class XQueryFunctionRenameURLHandler extends AbstractRefactoringURLHandler {

    /**
     * Modifies code at the usages found for refactoring.
     *
     * @param searchOperation operation instance that provides helper methods
     * @param usageModel an UsageModel object
     * @param project
     * @return 
     * @see oracle.jdeveloper.refactoring.model.AbstractRefactoringURLHandler#doChanges
     */
    public boolean doChanges(SearchOperation searchOperation, UsageModel usageModel,
                             Project project) {
        
        SearchCriteria criteria = searchOperation.getCriteria();
        // Any other criteria type aborts the operation without changes.
        if(!(criteria instanceof XQueryFunctionRenameCriteria)){
            return false;
        }
        
        XQueryFunctionRenameCriteria xqCriteria = (XQueryFunctionRenameCriteria)criteria;
        String newName = xqCriteria.getRenameDialog().getNewName();
        Node[] nodes = usageModel.getDistinctNodes();
        for(Node node: nodes){
            if(node instanceof AbstractXQueryNode) {
                AbstractXQueryNode xqNode = (AbstractXQueryNode)node;
                Context ideContext = Context.newIdeContext(xqNode);
                ideContext.setProject(project);
                ideContext.setWorkspace(Ide.getActiveWorkspace());
                try {
                    IXQueryModel xqModel = xqNode.getXQueryModel(ideContext);                    
                    List<CodeChange> changes = new ArrayList<CodeChange>();
                    for (BaseUsageEntry bue : usageModel.getUsageEntries()) {
                        if (URLUtil.equals(bue.getURL(), node.getURL())) {
                            int start = bue.getOffset();
                            int end = start + bue.getLength();
                            // Usage entries cover only the local part, so the prefix written in
                            // the source stays: in ns:foo only foo is replaced.
                            CodeChange change = new CodeChange(start, end, newName);
                            changes.add(change);
                        }
                    }
                    // All replacements for one file are committed together; a failure returns
                    // false, and files already committed keep their changes.
                    xqModel.getEditor().commitChanges(changes);
                    // Runs for each committed file but acts only when that file is the one open in
                    // the graphical editor.
                    selectXQueryFunctionInMapper(searchOperation, xqModel);                        
                } catch(Exception e){
                    return false;
                }                
            }
        }
        return true; 
    }

    /**
     * If the renamed function belongs to the file opened in the mapper,
     * selects this function in the mapper after renaming and refreshing. 
     * @param searchOperation operation instance that provides helper methods
     * @param xqModel an IXQueryModel object
     */    
    private void selectXQueryFunctionInMapper(SearchOperation searchOperation, IXQueryModel xqModel){
        Context ideCtx = searchOperation.getCriteria().getContext();
        View view = ideCtx.getView();
        URL xqUrlOpenInEditor = ideCtx.getNode().getURL();
        URL currentXqUrl = xqModel.getXqFileUrl();
        if (URLUtil.equals(xqUrlOpenInEditor, currentXqUrl) &&
            view instanceof XQueryGraphicalEditor){                                                               
            XQueryFunctionRenameCriteria xqCriteria = 
                (XQueryFunctionRenameCriteria)searchOperation.getCriteria();
            QName funcName = xqCriteria.getFunction().getFunctionDecl().getName();
            String newLocalName = xqCriteria.getRenameDialog().getNewName();   
            // Keeps the old namespace and prefix so the lookup matches the renamed declaration.
            QName newFuncName = new QName(funcName.getNamespaceURI(), newLocalName,
                                          funcName.getPrefix());
            // Refreshed first so getFunctions already lists the renamed declaration.
            xqModel.refresh(false, false);
            List<IXQueryFunction> functions = xqModel.getFunctions();
            IXQueryFunction functionForSelect = null;          
            for (IXQueryFunction function: functions){                
                if(function.getFunctionDecl().getName().equals(newFuncName)){
                    functionForSelect = function;
                    break;
                }
            }
            // With no match the current selection is left unchanged.
            if(functionForSelect != null){
                XQueryGraphicalEditor xqEditor = (XQueryGraphicalEditor)view;
                IXQueryFunctionRef ref = XQueryElementFactory.createXQueryFunctionRef(functionForSelect);
                xqEditor.selectFunction(ref);  
            }
        }
    }

    /**
     * Returns the set of URLs of the files that should be explored for possible usages of the
     * selected function: the current file and, if it is a library module, the files
     * that reference it.
     * @return Returns the set of URLs of the files that should be explored for possible usages of
     *         the selected element(s).
     */
    @SuppressWarnings("unchecked")
    public Set<URL> chooseURLs(SearchOperation searchOperation, Project project,
                                                        ProgressIndicator progressIndicator) {
        
        Context ideContext = searchOperation.getCriteria().getContext();
        final Node node = ideContext.getNode();
        if(node instanceof AbstractXQueryNode) {
            AbstractXQueryNode xqNode = (AbstractXQueryNode)node;
            try {
                HashSetWithNamespace<URL> urls = new HashSetWithNamespace<URL>();
                IXQueryModel xqModel = xqNode.getXQueryModel(ideContext);
                // Only a library module can be imported by other files, so only then are
                // referencing files added to the search.
                if(xqModel.isLibraryModule()) {
                    List<XQueryReference> referencesForFilesRefactoring =
                        XQueryDependencyUtils.getReferencesForFilesRefactoring(new Scope(project),
                                                                               new IdDeclaration("url:") {
                        public URL getURL() {
                            return node.getURL();
                        }
                        public void show() {
                        }
                    });               
                    for (XQueryReference ref : referencesForFilesRefactoring) {
                        urls.add(ref.getURL());
                    }
                }
                // The current file is always searched, library module or not.
                urls.add(node.getURL());
                //keep the function namespace together with the URL set
                SearchCriteria criteria = searchOperation.getCriteria();
                if(criteria instanceof XQueryFunctionRenameCriteria){
                    XQueryFunctionRenameCriteria xqCriteria = (XQueryFunctionRenameCriteria)criteria;
                    IFunctionDecl funcDecl = xqCriteria.getFunction().getFunctionDecl();                                    
                    urls.functionNamespace = funcDecl.getName().getNamespaceURI();
                }                                
                return urls;
            } catch(Exception ex) {
                // Any failure while building the set yields an empty set, so nothing is found.
                return Collections.emptySet();
            }
        }
        return Collections.emptySet();
    }

    /**
     * Returns an UsageModel based on what's found in urls.
     * Find all usages of old name on the given set of urls
     *
     * @param searchOperation operation instance that provides helper methods
     * @param project 
     * @param urls URLs of the files that should be explored for possible usages of the old name as
     *             determined by chooseURLs().
     * @param progressIndicator UI element that should be informed about the progress
     */
    public UsageModel findUsages(
        SearchOperation searchOperation,
        Project project,
        URL[] urls, ProgressIndicator progressIndicator) {
        
        UsageModel usModel = new UsageModel();
        for (URL url : urls) {
            Node node = NodeFactory.findOrCreateOrFail(url);
            // URLs that do not resolve to XQuery nodes are skipped.
            if(node instanceof AbstractXQueryNode) {
                AbstractXQueryNode xqNode = (AbstractXQueryNode)node;
                try {
                    // A file whose model or tree cannot be obtained is skipped silently; the
                    // remaining files are still searched.
                    IXQueryModel xqModel = xqNode.getXQueryModel(searchOperation.getCriteria().getContext());
                    XQueryAST root = xqModel.getLastCompilerResult().getRootNode();
                    SearchCriteria criteria = searchOperation.getCriteria();
                    
                    if(criteria instanceof XQueryFunctionRenameCriteria){
                        XQueryFunctionRenameCriteria xqCriteria = (XQueryFunctionRenameCriteria)criteria;
                        IFunctionDecl funcDecl = xqCriteria.getFunction().getFunctionDecl();                                    
                        QName funcName = funcDecl.getName();
                        traversalTree(project, xqNode, root, funcName, usModel,
                                      xqModel.getContextAfterCompile());
                    }
                } catch(Exception e){
                    //do nothing just skip        
                }                
            }
        }
        return usModel;
    }

    /**
     * Recursive method for visiting all nodes of the tree,
     * find  QName functionName, add usage entries.
     *
     * @param xqNode the node currently examined
     * @param ast tree node whose children are examined for function calls
     * @param functionName function name we are searching for in the mapper
     * @param usageModel a object with all found references
     * @param xdbcContext XQuery context
     */    
    protected void traversalTree(
        Project project, AbstractXQueryNode xqNode,
        XQueryAST ast, QName functionName, UsageModel usageModel, 
        oracle.xml.xquery.xdbc.Context xdbcContext) {
        
        for (int i = 0; i < ast.getChildCount(); i++) {
            XQueryAST currChild = ast.getChild(i);
            if (currChild.getType() == 76) {
                String funcName = currChild.getXQuery();
                QName currFuncName = QNameUtil.stringToQName(funcName);
                // Each call's name is resolved against the file's own compiled context before
                // comparing, so a different prefix bound to the same namespace still matches.
                QName normalCurrFuncName = QNameUtil.normalizeFunctionQName(currFuncName, xdbcContext);
                if (functionName.equals(normalCurrFuncName)) {
                    String prefix = currFuncName.getPrefix();
                    int prefixLength = 0;
                    // The prefix and its colon are skipped: for ns:foo, prefixLength is 3, the
                    // entry starts 3 past the token start and has length 6 - 3 = 3.
                    if(prefix != null && prefix.length() > 0){
                        prefixLength = prefix.length() + 1;                        
                    }
                    int startIndex = currChild.getToken().getStartIndex() + prefixLength;                    
                    UsageEntry entry = new HackReleaseUsageEntry(project, xqNode, startIndex,
                                                funcName.length() - prefixLength,
                                                UsageEntry.TYPE_USAGE);
                    usageModel.addUsageEntry(entry);
                }
            }                        
            // Children are searched whether or not they matched, reaching calls nested in
            // arguments.
            traversalTree(project, xqNode, currChild, functionName, usageModel, xdbcContext);
        }
    }

    public Project[] getIncludedProjects(
            SearchOperation searchOperation, ProgressIndicator progressIndicator) {
        // Only the active project of the active workspace is included.
        return new Project[] { Ide.getActiveWorkspace().getActiveProject() };
    }
    
    /**
     * The namespace travels with the URL set; equality and hashing remain those of HashSet.
     */
    private class HashSetWithNamespace<T> extends HashSet<T> {                
        String functionNamespace;                
    }  
}
