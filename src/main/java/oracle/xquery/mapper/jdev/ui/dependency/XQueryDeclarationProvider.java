/*
 * For an XQuery node outside OSB projects, finds the declarations in the project's .xqy files
 * whose imports point at that node. Only getTopLevelDeclarations does real work: the context-only
 * and id-based lookups answer false or null, and getDeclarations is always empty. It queries the
 * project index for .xqy files, loads and refreshes each file's XQuery model, turns each import
 * location into an XQueryReference through XQueryDependencyUtils.getReferenceFromImport, and
 * returns the declaration of every reference that resolves to the asked-about node's URL.
 */
package oracle.xquery.mapper.jdev.ui.dependency;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.dependency.Declaration;
import oracle.ide.dependency.IdDeclaration;
import oracle.ide.dependency.IdDeclarationProvider;
import oracle.ide.index.Index;
import oracle.ide.index.IndexManager;
import oracle.ide.index.QueryCriteria;
import oracle.ide.index.task.BackgroundTask;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.Project;
import oracle.javatools.buffer.TextBuffer;
import oracle.tip.tools.ide.common.sca.CommonScaUtils;
import oracle.tip.tools.ide.utils.URLUtil;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.prologElements.IAbstractImport;
import oracle.xquery.mapper.core.model.prologElements.IPrologElement;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;

public class XQueryDeclarationProvider implements IdDeclarationProvider {

    public boolean canGetDeclaration(Context context) {
        return false;
    }

    public Declaration getDeclaration(Context context) {
        return null;
    }

    public boolean canGetDeclarations(Context context, Node node) {
        // Declines nodes in OSB projects and any node that is not an XQuery node.
        return !CommonScaUtils.isOSBProject(context.getProject()) && node instanceof AbstractXQueryNode;
    }

    public Collection<? extends Declaration> getDeclarations(Context context, Node node) {
        return Collections.emptyList();
    }

    public Collection<? extends Declaration> getTopLevelDeclarations(Context context, Node node) {
        List<XQueryReference> result = new ArrayList();
        IndexManager manager = IndexManager.getIndexManager();
        Project project = context.getProject();
        Index index = manager.getIndex(Ide.getActiveWorkspace(), project);
        QueryCriteria criteria = new QueryCriteria();
        // Limits the index query to files whose extension is .xqy.
        criteria.put("file.extension", ".xqy");
        BackgroundTask<URL[]> query = index.query(criteria);
        try {
            URL[] results;
            try {
                // get() waits for the background index query; the index is released in finally
                // whether or not the query succeeds.
                results = query.get();
            } finally {
                index.release();
            }
            for (URL xqUrl : results) {
                // The cast expects every indexed .xqy file to map to an XQuery node; a failed cast
                // falls to the outer catch.
                AbstractXQueryNode xqNode = (AbstractXQueryNode) NodeFactory.findOrCreate(xqUrl);
                Context ctxForXqModel = new Context();
                ctxForXqModel.setProject(project);
                ctxForXqModel.setWorkspace(Ide.getActiveWorkspace());
                IXQueryModel xqModel = xqNode.getXQueryModel(ctxForXqModel);
                // Refreshing first makes the prolog reflect the file's current text before its
                // imports are read.
                xqModel.refresh(false, false);
                for (IPrologElement element : xqModel.getPrologElements()) {
                    if (!(element instanceof IAbstractImport)) {
                        continue;
                    }
                    IAbstractImport importElement = (IAbstractImport)element;
                    XQueryAST importAst = importElement.getASTNode();
                    // Children before index 2 are skipped; each later child of the import node is
                    // handled as one import location.
                    for (int i = 2; i < importAst.getChildCount(); i++) {
                        XQueryAST locationAst = (XQueryAST)importAst.getChild(i);
                        // The buffer is acquired per location and released in finally, held only
                        // around the call that needs its line map.
                        TextBuffer textBuffer = xqNode.acquireTextBuffer();
                        XQueryReference xqRef;
                        try {
                            xqRef = XQueryDependencyUtils.getReferenceFromImport(locationAst, textBuffer.getLineMap(), project, Ide.getActiveWorkspace(), xqModel, node.getURL());
                        } finally {
                            xqNode.releaseTextBuffer();
                        }
                        // Keeps only references whose declaration URL equals the node being asked
                        // about, so the result lists the imports of this file.
                        if (xqRef != null && URLUtil.equals(xqRef.getDeclaration().getURL(), node.getURL())) {
                            result.add(xqRef);
                        }
                    } 
                } 
            } 
            List<XQueryDeclaration> decls = new ArrayList();
            for (XQueryReference ref : result) {
                decls.add(ref.getDeclaration());
            }
            return (Collection)decls;
        }
        catch (Exception e) {
            // Any failure, whether in the query or in a single file, discards everything collected
            // so far and gives an empty list.
            return Collections.emptyList();
        } 
    }

    public boolean canGetDeclaration(Context context, String id) {
        return false;
    }

    public IdDeclaration getDeclaration(Context context, String id) throws InterruptedException {
        return null;
    }
}
