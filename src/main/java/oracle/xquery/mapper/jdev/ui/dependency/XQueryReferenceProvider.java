/*
 * Supplies XQuery import references to the IDE's dependency and refactoring framework, declining
 * OSB projects and non-XQuery nodes. getReferences lists the imports of one XQuery file.
 * findReferences takes, for a declaration in a scope, the references found by
 * XQueryDependencyUtils.getReferencesForFilesRefactoring and adds the context file's own imports
 * flagged as self declarations. Both rethrow InterruptedException so cancellation reaches the
 * caller, and turn any other failure into an empty result.
 */
package oracle.xquery.mapper.jdev.ui.dependency;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.ide.Context;
import oracle.ide.dependency.Declaration;
import oracle.ide.dependency.IdDeclaration;
import oracle.ide.dependency.ProgressIndicator;
import oracle.ide.dependency.Reference;
import oracle.ide.dependency.ReferenceProvider;
import oracle.ide.dependency.Scope;
import oracle.ide.model.Node;
import oracle.tip.tools.ide.common.sca.CommonScaUtils;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;

public class XQueryReferenceProvider implements ReferenceProvider {

    /**
     * Context-only lookup is not supported; only node-based and declaration-based queries are
     * answered.
     */
    public boolean canGetReference(Context context) {
        return false;
    }

    public Reference getReference(Context context) {
        return null;
    }


    public boolean canGetReferences(Context context, Node node) {
        return !CommonScaUtils.isOSBProject(context.getProject()) && node instanceof AbstractXQueryNode;
    }

    /**
     * An InterruptedException thrown while collecting is rethrown; any other
     * exception gives an empty collection.
     */
    public Collection<? extends Reference> getReferences(Context context, Node node) throws InterruptedException {
        Collection<? extends Reference> refs = Collections.emptyList();
        try {
            refs = XQueryDependencyUtils.getReferencesForXQueryFile(context, node);
        }
        catch (Exception e) {
            if (e instanceof InterruptedException) {
                throw (InterruptedException)e;
            }
            // ignore exception
        }
        return refs;
    }

    public boolean canFindReferences(Context context, Scope scope, Declaration declaration) {
        if (CommonScaUtils.isOSBProject(context.getProject())) {
            return false;
        }
        // Only id-based declarations are considered, and only when
        // XQueryDependencyUtils.canAffectXQuery accepts their URL.
        if (declaration instanceof IdDeclaration) {
            URL url = declaration.getURL();
            return XQueryDependencyUtils.canAffectXQuery(url);
        }
        return false;
    }

    public Collection<? extends Reference> findReferences(Context context, Scope scope, Declaration declaration,
        ProgressIndicator progressIndicator) throws InterruptedException {
        try {
            // The cast relies on canFindReferences having accepted only IdDeclaration instances.
            List<XQueryReference> refs = XQueryDependencyUtils.getReferencesForFilesRefactoring(scope, (IdDeclaration)declaration);
            Node node = context.getNode();
            if (node instanceof AbstractXQueryNode) {
                List<XQueryReference> internalReferences =
                        XQueryDependencyUtils.getReferencesForXQueryFile(context, node);
                for (XQueryReference reference : internalReferences) {
                    // Flagged so that each of these reports its own file's URL as its declaration
                    // id, not the import target's.
                    reference.setSelfDeclaration(true);
                }
                refs.addAll(internalReferences);
            }
            return refs;
        }
        catch (Exception e) {
            if (e instanceof InterruptedException) {
                throw (InterruptedException)e;
            }
            return Collections.emptyList();
        }
    }
}
