/*
 * Network node for a function call whose mapper operator is of kind 1 or 2, bound by a for/let
 * clause and serving as the data source for that clause's variable. setExpression compiles the new
 * text in a context extended with the namespaces about to be declared. Only when that compiles
 * without exceptions does it return the namespace-declaration changes followed by a replacement of
 * the node's source range. canAccept mirrors SourcingBuiltinFunctionCall.canAccept except for the
 * operator kinds it accepts.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.compiler.CompilerSvc;
import oracle.xquery.mapper.core.compiler.ICompilerResult;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.mapper.network.XQueryMapperOperator;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.util.Reference;

/**
 * Represents a user-defined function call in the network.
 */
public class SourcingUDFunctionCall extends AbstractFunctionCall
                                            implements IExpressionSnippetProvider,
                                                       ISourcingNode {
    public SourcingUDFunctionCall(List<INwNode> nodes,
                                  XQueryASTWrapperNode node, 
                                  AbstractNwNode parent,
                                  Reference.BranchKind branchKind) {
        super(nodes, node, parent, branchKind);
        m_isSourcing = true;
    }

    public String getExpression() {
        // The text shown for editing is the call's source text as parsed.
        return getASTWrapperNode().getSourceCode();
    }
    
    @Override
    public QName getVariableName() {
        // The name is that of the variable declared by the enclosing for/let clause.
        return ((ForLetExpr)this.getParent()).getVariableName();  
    }

    @Override
    public List<CodeChange> setExpression(String expression, Map<INamespaceDecl,CodeChange> nsDeclsToAdd) {
        List<CodeChange> codeChanges = null;
        // The replacement covers the node's current start and end offsets in the source.
        int start = getASTWrapperNode().getStart();
        int end = getASTWrapperNode().getEnd();
        // The new namespace bindings are added to tempCtx only, so the expression can use prefixes
        // that are not yet declared in the query.
        Context tempCtx = new Context(getContext());
        
        // the context for compilation must contain all the declarations
        if (nsDeclsToAdd != null && !nsDeclsToAdd.isEmpty()) {
            Set<INamespaceDecl> nsDecls = nsDeclsToAdd.keySet();
            for (INamespaceDecl nsDecl : nsDecls) {
                tempCtx.addNamespace(nsDecl.getPrefix(), nsDecl.getNamespaceURI());
            }
        }
        // now containing necessary declarations
        ICompilerResult result = CompilerSvc.compileXQuery(new StringReader(expression), tempCtx, 1, 1, true);

        // if compilation is successful, update CodeChange object
        if (result.getExceptions() == null || result.getExceptions().isEmpty()) {
            // Any compiler exception leaves codeChanges null, so null, not an empty list, tells
            // the caller the expression was rejected.
            codeChanges = new ArrayList<CodeChange>(1);
            
            // apply namespace declarations first
            if (nsDeclsToAdd != null && !nsDeclsToAdd.isEmpty()) {
                // Declaration edits go ahead of the replacement; with two namespaces to add, the
                // result holds three changes: both declarations, then the new expression.
                Collection<CodeChange> nsDeclsCodeChanges = nsDeclsToAdd.values();
                
                if (nsDeclsCodeChanges != null && !nsDeclsCodeChanges.isEmpty()) {
                    codeChanges.addAll(nsDeclsCodeChanges);
                }
            }
            // now code
            codeChanges.add(new CodeChange(start, end, expression));
        }
        
        return codeChanges;
    }

    /**
     * Same structural test as SourcingBuiltinFunctionCall.canAccept: a parent of type
     * FOR_LET_EXPR, then a type 302 node found directly or under a type 343 node, possibly through
     * a type 298 child.
     */
    public static boolean canAccept(XQueryASTWrapperNode node, INwNode parent) {
        if ((parent != null) &&
            (parent.getNodeType() == NodeType.FOR_LET_EXPR)) {
            XQueryASTWrapperNode functionCall = null;
            
            if (node.getType() == 302) {
                // direct call of a function
                functionCall = node;
            } else if (node.getType() == 343) {
                XQueryASTWrapperNode fChild = node.getChildren().get(0); 
                
                if (fChild.getType() == 298) {
                    fChild = fChild.getChildren().get(0);
                }

                if (fChild.getType() == 302) {
                    functionCall = fChild;
                }
            }

            if (functionCall == null) {
              return false;
            }

            XQueryMapperOperator op = AbstractFunctionCall.getMapperOperator(functionCall);
            
            // Accepts only operator kinds 1 and 2, the kinds SourcingBuiltinFunctionCall rejects.
            return (op != null) && ((op.getKind() == 1) ||
                                    (op.getKind() == 2));
        }

        return false;
    }

    @Override
    public void accept(NetworkVisitor nwVisitor) {
        nwVisitor.visit(this);
    }
}
