/*
 * Builds and serves a network node for a FLWOR group-by clause from its AST node. The constructor
 * walks the clause's AST children in order. It creates a GroupVarNode for the main variable, an
 * optional VarRefNode for the as variable, and a GroupBy2Node for each remaining child, and
 * registers each one both in the shared nodes list and as a child. The tree type, source paths and
 * editor are computed on first request and then cached. Variable lookups check the as variable,
 * then the GroupBy2 parts, before deferring to the parent.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.xquery.util.ContextUtil;
import oracle.xquery.mapper.core.common.xquery.util.SourcePath;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.GroupbyEditor;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.TreeTypeFactory;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.util.Reference;

/**
 * Represents a group-by expression of a FLWOR clause in XQuery.
 *
 * <p>Either a distinct-by clause, or a clause with a main group variable and an
 * optional "as" variable, followed by any number of further group-by parts.
 */
public class GroupByNode extends ReferableNode
                         implements IPredicatesProvider {
    /**
     * Live list returned by getPredicates, so callers see any later changes made to it.
     */
    private List<AbstractNwNode> m_predicateNodes = new ArrayList<AbstractNwNode>(2);
    private boolean m_isDistinctBy = false;
    /**
     * Stays null in the distinct-by case, and getSourcePaths draws only on this node.
     */
    private VarRefNode m_groupMainVar = null;
    /**
     * Set only when the child after the main variable has type 370; the name of its first
     * reference becomes this node's variable name.
     */
    private VarRefNode m_groupAsVar = null;
    private List<GroupBy2Node> m_groupBy2Nodes = new ArrayList<GroupBy2Node>();

    public GroupByNode(List<INwNode> nodes, XQueryASTWrapperNode node, FlworNode parent) {
        super(node, parent, NodeType.GROUPBY);
        List<XQueryASTWrapperNode> children = node.getChildren();
        // Index of the next AST child to consume; the branches below advance it so the trailing
        // loop sees only unconsumed children. In the distinct-by case it stays at 0, so the loop
        // turns every child, the first included, into a GroupBy2Node.
        int curr = 0;
        // AST type 378 marks a distinct-by clause
        if(children.get(curr).getType() == 378) {
            m_isDistinctBy = true;
        } else {
            // Skip an optional leading node of type 210
            if(children.get(curr).getType() == 210) {
                curr++;
            }
            // group var and path
            m_groupMainVar = new GroupVarNode(nodes, children.get(curr++));
            nodes.add(m_groupMainVar);
            addChild(m_groupMainVar);
            // group as var (AST type 370)
            if(children.get(curr).getType() == 370) {
                m_groupAsVar = new VarRefNode(nodes, children.get(curr++), this, Reference.BranchKind.CONDITIONAL);
                // Naming this node after the as variable lets getReferredNode resolve references
                // to that variable to this node.
                setVariableName(m_groupAsVar.getReferences().get(0).getVarName());
            }
        }
        while(curr < children.size()) {
            GroupBy2Node grpBy2 = new GroupBy2Node(nodes, children.get(curr++), this);
            m_groupBy2Nodes.add(grpBy2);
            addChild(grpBy2);
            nodes.add(grpBy2);
        }
    }

    /**
     * Caches the first result. With an as variable, it scans the parent FLWOR's clauses, skips up
     * to and including this one, and takes the first later clause whose context is set and under
     * which findContext finds an expression context. The as variable's type is read from that
     * context; e.g. for clauses [for, group by, return], only the return clause is searched.
     * Without an as variable, or when no later context is found, the type is NONE.
     */
    @Override
    public IXQTreeTypeNode getTreeType() {
        if(m_treeType != null) {
            return m_treeType;
        }
        if(m_groupAsVar != null) {
            boolean foundThis = false;
            Context ctx = null;
            // look for the context of the first clause following this one
            for(XQueryASTWrapperNode clause : ((FlworNode)m_parent).getASTWrapperNode().getChildren()) {
                if (!foundThis) {
                    if(clause.equals(getASTWrapperNode())) {
                        foundThis = true;
                    }
                } else {
                    if(clause.getContext() == null) {
                        continue;
                    }
                    ctx = findContext(clause);
                    if(ctx != null) {
                        break;
                    }
                }
            }
            if(ctx != null) {
                m_treeType = TreeTypeFactory.createXQTypeNode(ContextUtil.getVarType(ctx, m_groupAsVar.getReferences().get(0).getVarName()));
            } else {
                m_treeType = TreeTypeFactory.createXQTypeNode(XQueryType.NONE);                
            }
        } else {
                m_treeType = TreeTypeFactory.createXQTypeNode(XQueryType.NONE);                
        }
        return m_treeType;
    }
    
    /**
     * Matches this node's own variable, the as variable, first, then each GroupBy2 part's variable
     * in list order. Any other name, including null, goes to the parent's lookup.
     */
    @Override
    public AbstractNwNode getReferredNode(QName varName) {
        if(varName != null && varName.equals(getVariableName())) {
            return this;
        }
        
        for(GroupBy2Node grpBy2 : m_groupBy2Nodes) {
            if(grpBy2.getVariableName() != null && grpBy2.getVariableName().equals(varName)) {
                return grpBy2;
            }
        }
        
        return getParent().getReferredNode(varName);
    }
    
    /**
     * Creates the editor once and reuses it, so all later calls share the same editor instance.
     */
    @Override
    public GroupbyEditor getEditor() {
        if(m_nodeEditor == null) {
            m_nodeEditor = new GroupbyEditor(this);
        }
        return (GroupbyEditor)m_nodeEditor;
    }

    public boolean isDistinctBy() {
        return m_isDistinctBy;
    }
    /**
     * Computed once from the main variable only; a distinct-by clause yields an empty list, and
     * the cached list is returned on every later call.
     */
    @Override
    public List<SourcePath> getSourcePaths() {
        if(m_sourcePaths == null) {
            m_sourcePaths = new ArrayList<SourcePath>();
            if(m_groupMainVar != null) {
                m_sourcePaths.addAll(m_groupMainVar.getSourcePaths());
            }
        }
        return m_sourcePaths;
    }
    
    /**
     * Returns the live list of parts, in the order of their AST children.
     */
    public List<GroupBy2Node> getGroupBy2Nodes() {
        return m_groupBy2Nodes;
    }
    
    public VarRefNode getGroupByAsVarNode() {
        return m_groupAsVar;
    }
    
    /**
     * Returns the main VarRefNode for the group by clause, for example $x from the 
     * clause "group by $x into $y".
     * 
     * @return VarRefNode the main VarRefNode for the $x
     */
    public VarRefNode getGroupVarNode() {
        return m_groupMainVar;
    }

    // IPredicatesProvider

    @Override
    public List<AbstractNwNode> getPredicates() {
        return m_predicateNodes;
    }

    /**
     * Delegates to the editor, which produces the code changes; groupBynode is passed through
     * unchanged.
     */
    @Override
         public List<CodeChange> setPredicates(AbstractNwNode groupBynode,
                                               final String[] predicatesList,
                                               Map<INamespaceDecl, CodeChange> nsDeclsToAdd) {
        return this.getEditor().setPredicates(groupBynode, predicatesList, nsDeclsToAdd);
    }

    // end of IPredicatesProvider
    
    private Context findContext(XQueryASTWrapperNode node) {
        // Depth-first, pre-order search: a node's own expression context wins over any
        // descendant's, and the first non-null context ends the search. Returns null if the
        // subtree has none.
        if(node.getExpression() != null && node.getExpression().getContext() != null) {
            return node.getExpression().getContext();
        }
        for(XQueryASTWrapperNode nextChild : node.getChildren()) {
            Context ctx = findContext(nextChild);
            if(ctx != null) {
                return ctx;
            }
        }
        return null;
    }

    /**
     * Main group variable whose parent is the enclosing GroupByNode; it reports that node's tree
     * type, so both show the same type.
     */
    public class GroupVarNode extends VarRefNode {
        private GroupVarNode(List<INwNode> nodes, XQueryASTWrapperNode node) {
            super(nodes, node, GroupByNode.this, Reference.BranchKind.CONDITIONAL);
        }   
        
        @Override
        public IXQTreeTypeNode getTreeType() {
            return GroupByNode.this.getTreeType();
        }
        
        /**
         * Complex-mapping expansion is turned off for the group variable.
         */
        @Override
        protected boolean canExpandComplexMapping() {
            return false;
        }
    }

    /**
     * Double dispatch: the visitor's GroupByNode overload handles this node.
     */
    @Override
    public void accept(NetworkVisitor nwVisitor) {
        nwVisitor.visit(this);
    }
}
