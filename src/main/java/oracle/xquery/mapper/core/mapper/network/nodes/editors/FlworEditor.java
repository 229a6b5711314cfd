/*
 * Computes text edits for a FLWOR expression node. setExpression replaces the node's
 * representative expression, but only after the whole FLWOR, with the new text spliced in,
 * compiles cleanly under the pending namespace declarations. The where and order by methods either
 * rewrite an existing clause through its own editor or insert a new one on a fresh line after the
 * last for/let clause or the where clause. cutChild puts an empty placeholder in place of the
 * return body and refuses to cut a for/let clause whose variables are still referenced later.
 * rename and canRename defer to the return body's editor.
 */
package oracle.xquery.mapper.core.mapper.network.nodes.editors;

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
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EditorUtility;
import oracle.xquery.mapper.core.mapper.network.nodes.EmptyNode;
import oracle.xquery.mapper.core.mapper.network.nodes.FlworNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ForLetClause;
import oracle.xquery.mapper.core.mapper.network.nodes.ForLetExpr;
import oracle.xquery.mapper.core.mapper.network.nodes.OrderByClause;
import oracle.xquery.mapper.core.mapper.network.nodes.WhereClause;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;

public class FlworEditor extends AbstractNodeEditor<FlworNode> {
    
   
    public FlworEditor(FlworNode node) {
        super(node);
    }
    
    /**
     * Takes the last child of the AST wrapper as the return node and returns its start offset, so
     * the wrapper must have at least one child.
     */
    public static int getStartOffsetOfReturnNode(XQueryASTWrapperNode flwrNode){
        List<XQueryASTWrapperNode> children = flwrNode.getChildren();  
        XQueryASTWrapperNode retNode = children.get(children.size()-1);
        return retNode.getStart();
    }
    
    public List<CodeChange> setExpression(String expression,
                                          Map<INamespaceDecl, CodeChange> nsDeclsToAdd) {
        List<CodeChange> codeChanges = null;
        // Without a representative node there is nothing to replace, and null is returned.
        if (m_node.getNodeRep() != null) {
            // Works on a copy of the FLWOR's source, so node offsets are shifted by the FLWOR's
            // start: with the FLWOR at 100 and the rep spanning 140 to 150, buffer characters 40
            // to 50 are replaced.
            StringBuffer flowerSource = 
                    new StringBuffer(m_node.getASTWrapperNode().getSourceCode());
            int flowerStart = m_node.getASTWrapperNode().getStart();
            int nodeRepStart = m_node.getNodeRep().getASTWrapperNode().getStart();
            int nodeRepEnd = m_node.getNodeRep().getASTWrapperNode().getEnd();

            // Pending prefixes go into a new Context built from the node's context, so the compile
            // can resolve them even though their declaration edits are only returned, not applied.
            Context tempCtx = new Context(m_node.getContext());
            if (nsDeclsToAdd != null && !nsDeclsToAdd.isEmpty()) {
                Set<INamespaceDecl> nsDecls = nsDeclsToAdd.keySet();
                for (INamespaceDecl nsDecl : nsDecls) {
                    tempCtx.addNamespace(nsDecl.getPrefix(), nsDecl.getNamespaceURI());
                }
            }
            flowerSource.replace(nodeRepStart - flowerStart, 
                                 nodeRepEnd - flowerStart, expression);

            ICompilerResult result = CompilerSvc.compileXQuery(new StringReader(flowerSource.toString()), 
                                                               tempCtx,
                                                               1,// The first line number is 1
                                                               1,// The first column number is 1
                                                               true);
            // A null or empty exception list means the edited FLWOR compiled; otherwise
            // codeChanges stays null.
            if (result.getExceptions() == null || result.getExceptions().isEmpty()) {
                codeChanges = new ArrayList<CodeChange>(1);
                
                // Declaration edits are listed before the expression edit.
                if (nsDeclsToAdd != null && !nsDeclsToAdd.isEmpty()) {
                   Collection<CodeChange> nsDeclsCodeChanges = nsDeclsToAdd.values();
                    if (nsDeclsCodeChanges != null && !nsDeclsCodeChanges.isEmpty()) {
                        codeChanges.addAll(nsDeclsCodeChanges);
                    }
                }
                // The returned edit uses the absolute offsets of the rep, not the buffer-relative
                // ones.
                codeChanges.add(new CodeChange(nodeRepStart,
                                               nodeRepEnd, expression));
            }
        }
        return codeChanges;
    }
    
    public List<CodeChange> appendWhereClause(String newCondition){
        // An existing where condition is combined with the new one by parenthesising both and
        // joining them with and on separate lines: old $a > 1 and new $b < 2 give "where ($a > 1)
        // ", a line with "and ", and a line with "($b < 2)". The last two lines are indented by
        // the clause's leading whitespace plus six spaces. Without a where clause this is
        // setWhereClause.
        WhereClause whereClause = m_node.getWhereClause();
        if (whereClause != null){
            String leadingWS = EditorUtility.getLeadingWhiteSpace(whereClause.getASTWrapperNode());
            String originalCondition = whereClause.getExpression();
            StringBuilder sb = new StringBuilder();
            sb.append("where (");
            sb.append(originalCondition);
            sb.append(") ");
            sb.append("\n");
            sb.append(leadingWS);
            sb.append("      and ");
            sb.append("\n");
            sb.append(leadingWS);
            sb.append("      (");
            sb.append(newCondition);
            sb.append(")");
            return whereClause.getEditor().replace(sb.toString());
        }
        return setWhereClause(newCondition);
    }
    
    public List<CodeChange> setWhereClause(String condition){
        WhereClause whereClause = m_node.getWhereClause();
        if (whereClause != null){
            // An existing where clause is rewritten as a whole with the trimmed condition.
            return whereClause.getEditor().replace("where " + condition.trim());
        }
        
        ForLetClause lastForLetClause = m_node.getLastForLetClause();        
        // With no where clause, one is inserted right after the last for/let clause, on a new line
        // indented like that clause; the FLWOR must have such a clause.
        int insertionPosition = lastForLetClause.getASTWrapperNode().getEnd();
        String leadingWS = EditorUtility.getLeadingWhiteSpace(lastForLetClause.getASTWrapperNode());
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n");
        buffer.append(leadingWS);
        buffer.append("where ");
        buffer.append(condition.trim());
        List<CodeChange> codeChanges = new ArrayList<CodeChange>();
        codeChanges.add(new CodeChange(insertionPosition, insertionPosition, buffer.toString()));
        
        return codeChanges;        
    }
    
    /**
     * Joins the existing order spec and the new one with the text ", ". Without an order by
     * clause, this falls back to setOrderByClause.
     */
    public List<CodeChange> appendOrderByClause(String newCondition){
        OrderByClause orderByClause = m_node.getOrderByClause();
        if (orderByClause != null){
            String originalCondition = orderByClause.getExpression();
            StringBuilder sb = new StringBuilder();
            // For example, order by $a plus the new spec $b descending becomes order by $a, $b
            // descending.
            sb.append("order by ");
            sb.append(originalCondition);
            sb.append(", ");
            sb.append(newCondition);
            return orderByClause.getEditor().replace(sb.toString());
        }
        return setOrderByClause(newCondition);
    }
    
    public List<CodeChange> setOrderByClause(String condition){
        OrderByClause orderByClause = m_node.getOrderByClause();
        if (orderByClause != null){
            return orderByClause.getEditor().replace("order by " + condition.trim());
        }
        
        int insertionPosition = -1;
        AbstractNwNode sibling = null;
                
        // A new order by goes after the where clause when there is one, otherwise after the last
        // for/let clause, so it follows the clauses already present.
        WhereClause whereClause = m_node.getWhereClause();
        if (whereClause == null){
            ForLetClause lastForLetClause = m_node.getLastForLetClause();   
            sibling = lastForLetClause;
            insertionPosition = lastForLetClause.getASTWrapperNode().getEnd();
        }
        else{
            sibling = whereClause;
            insertionPosition = whereClause.getASTWrapperNode().getEnd();
        }
        // These assert statements run only when the JVM has assertions enabled.
        assert insertionPosition > 0;
        assert sibling != null;
                
        // The new clause takes the leading whitespace of the clause it follows.
        String leadingWS = EditorUtility.getLeadingWhiteSpace(sibling.getASTWrapperNode());
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n");
        buffer.append(leadingWS);
        buffer.append("order by ");
        buffer.append(condition.trim());
        List<CodeChange> codeChanges = new ArrayList<CodeChange>();
        codeChanges.add(new CodeChange(insertionPosition, insertionPosition, buffer.toString()));
        
        return codeChanges;        
    }
    
    @Override
    public List<CodeChange> cutChild(AbstractNwNode child) {
        // Cutting the return body leaves the text of EmptyNode.getEmptyNode() in its place, so the
        // FLWOR keeps a return body.
        if (child == m_node.getReturnBodyNode()) {
            List<CodeChange> changes = new ArrayList<CodeChange>();
            changes.add(new CodeChange(child.getASTWrapperNode().getStart(),
                                       child.getASTWrapperNode().getEnd(),
                                       EmptyNode.getEmptyNode()));            
            return changes;
        } else if (child.getNodeType() == INwNode.NodeType.FOR_LET_CLAUSE) {
            // if delete for_let_clause and after it there is node which use
            // variable which is part of for_let_clause - do not allow deletion
            List<QName> boundVarNames = new ArrayList<QName>();
            // Gathers the variable names bound by each for/let expression directly inside the cut
            // clause.
            for (INwNode flClauseChild : child.getChildren()) {
                if (flClauseChild.getNodeType() == INwNode.NodeType.FOR_LET_EXPR) {
                    boundVarNames.add(((ForLetExpr) flClauseChild).getVariableName());
                }
            }

            // Only children after the cut clause are checked, because refChildFound turns true
            // when the loop reaches it. Usages are checked in all of those, and a group by clause
            // also needs another for/let clause before it.
            boolean refChildFound = false;
            for (AbstractNwNode flwrChild : m_node.getChildren()) {
                if (flwrChild != child) {
                    if (!refChildFound) { continue; }
                    boolean isGroupBy = flwrChild.getNodeType() == INwNode.NodeType.GROUPBY;
                    for (QName varName : boundVarNames) {
                        List<CodeChange> usages = new ArrayList<CodeChange>();
                        // updateReferences serves here only to find usages: the edits it collects
                        // into the scratch list, renaming to newName plus the local name, are
                        // never returned. Any collected edit means the variable is used in this
                        // later child, so the cut is refused with null.
                        EditorUtility.updateReferences(varName.getLocalPart(), "newName" + varName.getLocalPart(), flwrChild, usages);
                        if (usages.size() > 0) {
                            return null;
                        }
                        // if there is for_let_clause before referrer and it is not "child" - allow delete
                        boolean otherForLetFound = false;
                        // Scans the FLWOR's children up to this later child for a for/let clause
                        // other than the one being cut; the result matters only when that child is
                        // a group by.
                        for (INwNode clause : m_node.getChildren()) {
                            if (clause.getNodeType() == INwNode.NodeType.FOR_LET_CLAUSE && !clause.equals(child)) {
                                otherForLetFound = true;
                            }
                            if (clause.equals(flwrChild)) {
                                 break;
                             }
                        }
                        if (isGroupBy && !otherForLetFound) {
                            return null;
                        }
                    }
                } else {
                    refChildFound = true;
                }
            }
            // count how much "for let" clauses are in FLWR.
            int flClauseChildCount = 0;
            for (INwNode flwrChild : m_node.getChildren()) {
                if (flwrChild.getNodeType() == INwNode.NodeType.FOR_LET_CLAUSE) {
                    flClauseChildCount++;
                }
            }
            
            List<CodeChange> changes = new ArrayList<CodeChange>();
            // if "child"is last "for let" clause - remove all text between "child" and "return" tokens (if any)
            if (flClauseChildCount == 1) {
                // The removed span runs from the clause's start to the return body's start, so any
                // where, order by or other clause text between them is removed too.
                int returnStart = m_node.getReturnBodyNode().getASTWrapperNode().getStart();
                CodeChange change = new CodeChange(child.getASTWrapperNode().getStart(), returnStart, "");
                changes.add(change);
                return changes;
            }
            // if it is not last for let clause - simply remove it
            CodeChange change = new CodeChange(child.getASTWrapperNode().getStart(), child.getASTWrapperNode().getEnd(), "");
            changes.add(change);
            return changes;
        }
        // Children of other types are cut by the base editor.
        return super.cutChild(child);
    }
    
    @Override
    public boolean canRename() {
        // Renaming a FLWOR means renaming its return body, and whether that is possible is decided
        // by the return body's editor.
        return m_node.getReturnBodyNode().getEditor().canRename();
    }    

    @Override
    public List<CodeChange> rename(String newName, boolean validatePrefix) {
        return m_node.getReturnBodyNode().getEditor().rename(newName, validatePrefix);
    }       

}
