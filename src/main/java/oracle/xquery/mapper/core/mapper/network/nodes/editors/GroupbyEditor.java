/*
 * Produces text edits for a group-by clause: rewriting its predicates, deleting it, and renaming
 * its "as" variable. setPredicates splices the new predicate text into a copy of the FLWOR source
 * and compiles it, and it returns edits only when compilation reports no exceptions. replace
 * refuses, with an empty list, if a later group-by still refers to the as variable or any
 * GroupBy2Node variable; otherwise it deletes the clause with its predicates and removes
 * references from later clauses. renameVariable rejects names already known to the FLWOR or to the
 * context, then rewrites the declaration, the predicates and later clauses.
 */
package oracle.xquery.mapper.core.mapper.network.nodes.editors;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.compiler.CompilerSvc;
import oracle.xquery.mapper.core.compiler.ICompilerResult;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EditorUtility;
import oracle.xquery.mapper.core.mapper.network.nodes.FlworNode;
import oracle.xquery.mapper.core.mapper.network.nodes.GroupBy2Node;
import oracle.xquery.mapper.core.mapper.network.nodes.GroupByNode;
import oracle.xquery.mapper.core.mapper.network.nodes.VarRefNode;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;

public class GroupbyEditor extends FlworClauseEditor<GroupByNode> implements IReferableNodeEditor {
    public GroupbyEditor(GroupByNode node) {
        super(node);
    }

    /**
     * Returns null when the trial compile reports exceptions; otherwise it returns any namespace
     * declaration edits followed by the single predicate edit.
     */
    public List<CodeChange> setPredicates(AbstractNwNode groupBynode, 
                                          String[] predicatesList, 
                                          Map<INamespaceDecl, CodeChange> nsDeclsToAdd) {
        List<CodeChange> codeChanges = null;
        
        FlworNode flowerNode = (FlworNode)m_node.getParent();
        // Each predicate line is indented with the FLWOR's leading whitespace.
        String leadingWS = 
            EditorUtility.getLeadingWhiteSpace(flowerNode.getASTWrapperNode());
        
        StringBuffer flowerSource = 
            new StringBuffer(flowerNode.getASTWrapperNode().getSourceCode());
        // Source offsets are absolute, so the FLWOR's start is subtracted to index into its own
        // source copy.
        int flowerNodeStart = flowerNode.getASTWrapperNode().getStart();
        
        int start;
        int end;
        List<AbstractNwNode> oldPredicates = m_node.getPredicates();
        int size = oldPredicates.size();
        // Both branches start right after groupBynode; with existing predicates the span runs to
        // the end of the last one and replaces them all, and without any it is an empty span,
        // which makes the edit an insertion.
        if ( size > 0) {
            start = groupBynode.getASTWrapperNode().getEnd();
            end = oldPredicates.get(size-1).getASTWrapperNode().getEnd();
        }
        else
        {
            start = groupBynode.getASTWrapperNode().getEnd();
            end = start;
        }
        
        // For ["p1","p2"] and leading whitespace of two spaces, this builds " \n  p1\n  p2"; an
        // empty array leaves just " \n".
        StringBuffer newPredicates = new StringBuffer(" \n");
        for (int i = 0 ; i < predicatesList.length ; i++) {
            newPredicates.append(leadingWS + predicatesList[i]);
            if (i != predicatesList.length-1) {
                newPredicates.append("\n");
            }
        }
        
        // Now construct a new flowrnode source code with these new predicates
        Context tempCtx = new Context(flowerNode.getContext());
        // Add new namespace declarations if any
        if (nsDeclsToAdd != null && !nsDeclsToAdd.isEmpty()) {
            Set<INamespaceDecl> nsDecls = nsDeclsToAdd.keySet();
            for (INamespaceDecl nsDecl : nsDecls) {
                tempCtx.addNamespace(nsDecl.getPrefix(), nsDecl.getNamespaceURI());
            }
        }
        
        flowerSource.replace(start - flowerNodeStart, end - flowerNodeStart, newPredicates.toString());
        
        ICompilerResult result = 
            CompilerSvc.compileXQuery(new StringReader(flowerSource.toString()), 
                                      tempCtx, 
                                      1, 1,
                                      true);        
        
        // A null or empty exception list both count as success.
        if (result.getExceptions() == null || result.getExceptions().isEmpty()) {
            codeChanges = new ArrayList<CodeChange>(1);
            
            if (nsDeclsToAdd != null && !nsDeclsToAdd.isEmpty()) {
                Collection<CodeChange> nsDeclsCodeChanges = nsDeclsToAdd.values();
                if (nsDeclsCodeChanges != null && !nsDeclsCodeChanges.isEmpty()) {
                    // Namespace edits are added before the predicate edit, so they come first in
                    // the returned list.
                    codeChanges.addAll(nsDeclsCodeChanges);
                }
            }    
            codeChanges.add(new CodeChange(start, end, newPredicates.toString()));
        }
        return codeChanges;
    }
    
    @Override
    public List<CodeChange> replace(String replacementText) {
        List<CodeChange> changes = new ArrayList<CodeChange>();
        // first, check if we can delete the group by node
        
        FlworNode flower = (FlworNode)m_node.getParent();
        boolean past = false;
        for (AbstractNwNode clause : flower.getChildren()) {
            if (past) {
                // Only later group-by clauses are checked; a rename to a made-up name fills the
                // scratch list usages when the as variable or any group-by variable is referenced
                // there.
                if (clause.getNodeType() == INwNode.NodeType.GROUPBY)
                {
                    // check that the grouping variables are not referenced here
                    List<CodeChange> usages = new ArrayList<CodeChange>();
                    // first, as
                    if (m_node.getVariableName()!=null)
                        EditorUtility.updateReferences(m_node.getVariableName().getLocalPart(), 
                                                       "newName" + m_node.getVariableName().getLocalPart(), 
                                                       clause, usages);
                    // now group by section
                    for (GroupBy2Node grp2 : m_node.getGroupBy2Nodes()) {
                        EditorUtility.updateReferences(grp2.getVariableName().getLocalPart(), 
                                                       "newName" + grp2.getVariableName().getLocalPart(), 
                                                       clause, usages);
                    }
                    // a later group by still references the variables, so the node cannot be deleted
                    if (usages.size() > 0) {
                        return Collections.emptyList();
                    }
                }
            }
            else if (clause.equals(m_node)) {
                past = true;
            }        
        }
        
        // delete related non-atomic predicate nodes if any
        int start = m_node.getASTWrapperNode().getStart();
        int end = m_node.getASTWrapperNode().getEnd();
        if ( m_node.getPredicates().size() > 0 ) {
            end = (m_node.getPredicates().get( m_node.getPredicates().size()-1)).getASTWrapperNode().getEnd();
        }
        changes.add(new CodeChange(start, end, ""));
        past = false;
        for (AbstractNwNode clause : flower.getChildren()) {
            if (past) {
                // as
                if (m_node.getVariableName()!=null)
                    EditorUtility.deleteReferences(m_node.getVariableName().getLocalPart(), clause, changes);
                // group by 2 variables
                for (GroupBy2Node grp2 : m_node.getGroupBy2Nodes()) {
                    EditorUtility.deleteReferences(grp2.getVariableName().getLocalPart(), clause, changes);
                }
            }
            else if (clause.equals(m_node)) {
                past = true;
            }
        }
        return changes;
    }

    /**
     * Returns null on a name clash; unlike replace, this path reads getVariableName without a null
     * check.
     */
    @Override
    public List<CodeChange> renameVariable(QName newName) {
        // check, if the name is not defined yet in the current variable scope
        FlworNode flowerNode = (FlworNode)m_node.getParent();
        boolean isDefined = EditorUtility.isVarDefined(newName, flowerNode);
        if (isDefined) {
            return null;
        }
        // check if the name is defined in the outer scope
        Map vars = m_node.getASTWrapperNode().getContext().getAllVariables();
        Iterator values = vars.values().iterator();
        while (values.hasNext())
        {
            Variable value = (Variable) values.next();
            
            if (value.getName().asQName().equals(newName))
            {
                return null;
            }
        }
        List<CodeChange> changes = new ArrayList<CodeChange>();
        VarRefNode asVarNode = m_node.getGroupByAsVarNode();
        changes.add(new CodeChange(asVarNode.getASTWrapperNode().getStart(), 
                                   asVarNode.getASTWrapperNode().getEnd(),
                                   "$" + QNameUtil.qNameToString(newName, asVarNode.getASTWrapperNode().getContext())));
        
        // Predicates belong to this node and can use the variable, so they are updated as well as
        // the later clauses.
        for (AbstractNwNode pred : m_node.getPredicates()) {
            EditorUtility.updateReferences(m_node.getVariableName().getLocalPart(), newName.getLocalPart(),
                                pred, changes);
        }
        
        // now rename variables in the following clauses
        boolean past = false;
        for (AbstractNwNode child : flowerNode.getChildren()) {
            if (past) {
                EditorUtility.updateReferences(m_node.getVariableName().getLocalPart(), newName.getLocalPart(),
                                child, changes);
            }
            else if (child.equals(m_node)) {
                past = true;
            }
        }
        return changes;

    }
    
}
