/*
 * Deletes an XQuery function through the refactoring framework, keeping the inherited URL choice
 * and usage search but overriding the change step and the tree traversal. The inherited findUsages
 * calls the overridden traversal, which records each whole call expression that matches the
 * function's QName. doChanges then visits each distinct file, replaces its recorded calls with
 * either an empty string literal or an error-stub text, and commits them. In the file that
 * declares the function, the declaration's removal goes into the same commit. If no visited file
 * declares it, the declaration is removed in a separate commit at the end.
 */
package oracle.xquery.mapper.jdev.ui.refactor;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.model.Node;
import oracle.ide.model.Project;
import oracle.jdeveloper.refactoring.criteria.SearchCriteria;
import oracle.jdeveloper.refactoring.model.BaseUsageEntry;
import oracle.jdeveloper.refactoring.model.SearchOperation;
import oracle.jdeveloper.refactoring.model.UsageEntry;
import oracle.jdeveloper.refactoring.model.UsageModel;
import oracle.tip.tools.ide.utils.URLUtil;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractFunctionCall;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.elements.impl.XQueryBody;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;

/**
 * XQuery URL handler for deleting XQuery function.
 */

public class XQueryFunctionDeleteURLHandler extends XQueryFunctionRenameURLHandler {

    /**
     * The method <code>doChanges</code> implements deletion of xquery function. 
     * Step1: delete Usage entries in whole 'Search In' scope, replace them with error-stub of deleted function
     * step2: delete function from the file that contains it, ande deleted usage entries in the file.  
     */
    public boolean doChanges(SearchOperation searchOperation, UsageModel usageModel, Project project) {
        SearchCriteria criteria = searchOperation.getCriteria();
        if(!(criteria instanceof XQueryFunctionRenameCriteria)){
            return false;
        }

        XQueryFunctionRenameCriteria xqCriteria = (XQueryFunctionRenameCriteria)criteria;
        IXQueryFunction funcToDelete = xqCriteria.getFunction();
        // This URL identifies which visited file also holds the declaration.
        URL deleteFrom = funcToDelete.getModel().getXqFileUrl();
        // Set once the declaration's removal has joined a per-file commit, so that the fallback
        // after the loop skips it.
        boolean isAlreadyDeleted = false;
        String errorStubText = null;
        Node[] nodes = usageModel.getDistinctNodes();
        for(Node node: nodes){
            if(node instanceof AbstractXQueryNode) {
                AbstractXQueryNode xqNode = (AbstractXQueryNode)node;
                Context ideContext = Context.newIdeContext(xqNode);
                ideContext.setProject(project);
                ideContext.setWorkspace(Ide.getActiveWorkspace());
                try {
                    IXQueryModel xqModel = xqNode.getXQueryModel(ideContext);                                                
                    // The stub text is recomputed for each file from that file's compiled context.
                    errorStubText = AbstractFunctionCall.fnErrStubText(xqModel.getContextAfterCompile());
                    List<CodeChange> changes = new ArrayList<CodeChange>();
                    for (BaseUsageEntry bue : usageModel.getUsageEntries()) {
                        // Only the entries found in the current file are turned into changes for
                        // its commit.
                        if (URLUtil.equals(bue.getURL(), node.getURL())) {
                            int start = bue.getOffset();
                            int end = start + bue.getLength();
                            //Check sub-query to avoid errorStubText in att-value temlate.
                            CodeChange change = null;
                            XQueryBody xBody = (XQueryBody)xqModel.getQueryBody();
                            // Offsets at or after the start of the query body get an empty string
                            // literal, and earlier offsets get the stub. For example, with the
                            // body starting at 200, an entry at 250 becomes "" and one at 120
                            // becomes the stub text.
                            if(xBody != null && start >= xBody.getStartIndexOfQueryBody()){
                                change = new CodeChange(start, end, "\"\"");
                            } else{
                                change = new CodeChange(start, end, errorStubText);
                            }
                            changes.add(change);
                        }
                    }
                    // Merging the declaration's removal into this list lets one commit apply the
                    // call replacements and the removal in the same file.
                    if(URLUtil.equals(deleteFrom, xqModel.getXqFileUrl())){
                        isAlreadyDeleted = true;
                        List<CodeChange> deletedChanges = funcToDelete.getEditor().deleteFunction();
                        changes.addAll(deletedChanges);              
                    }
                    xqModel.getEditor().commitChanges(changes);
                } catch(Exception e){
                    // Any failure returns false at once. Files committed in earlier iterations
                    // keep their changes, and later files are not visited.
                    return false;
                }                                
            }
        }
        //After all usage entries replaced by empty xs:string, need to delete the function
        //in case whe usageModel does not contain this change.
        if(!isAlreadyDeleted){
            // This runs when no file in the usage model is the declaring file, for example when
            // the function is never called.
            IXQueryModel deleteFromModel = funcToDelete.getModel();
            List<CodeChange> changes = funcToDelete.getEditor().deleteFunction();
            deleteFromModel.getEditor().commitChanges(changes);  
        }        
        return true;
    }


    protected void traversalTree(Project project, AbstractXQueryNode xqNode, XQueryAST ast, QName functionName,
                                 UsageModel usageModel, oracle.xml.xquery.xdbc.Context context) {         
        for (int i = 0; i < ast.getChildCount(); i++) {
            XQueryAST currChild = ast.getChild(i);
            // A match needs a child of type 76 directly under a node of type 302. The rename
            // traversal checks the child type alone.
            if (currChild.getType() == 76 && ast.getType() == 302) {
                String funcName = currChild.getXQuery();
                QName currFuncName = QNameUtil.stringToQName(funcName);
                // The written name is normalized with the file's compile context before it is
                // compared with the declaration's QName, so a call written with a prefix can still
                // match.
                QName normalCurrFuncName = QNameUtil.normalizeFunctionQName(currFuncName, context);
                if (functionName.equals(normalCurrFuncName)) {
                    List<XQueryToken> tokens = ast.getTokens();
                    // The span runs from the parent's first token start to its last token stop,
                    // inclusive. For example, start 40 and stop 55 give length 16.
                    int startIndex = tokens.get(0).getStartIndex();
                    int stopIndex = tokens.get(tokens.size() - 1).getStopIndex();
                    /*
                     * The usage entry covers the whole call expression, so that the call
                     * can later be replaced by an error stub or an empty string.
                     */                    
                    UsageEntry entry = 
                    new HackReleaseUsageEntry(project, xqNode, startIndex, stopIndex - startIndex + 1, 
                                              UsageEntry.TYPE_USAGE);
                    usageModel.addUsageEntry(entry);
                }
            }
            // Recursion continues into every child, matched or not, so calls nested inside
            // arguments are recorded too.
            traversalTree(project, xqNode, currChild, functionName, usageModel, context);
        }
    }
}
