/*
 * Builds the network node for a typeswitch expression from its AST wrapper. The constructor walks
 * the AST: the first element of the first child becomes the condition node, each child of a
 * case-list node becomes a CaseClause, and a DefaultClause is then always appended after the
 * cases. Every node created this way is both added to the shared nodes list and attached as a
 * child of its owner. Each clause takes its tree type and node representation from its return
 * node, and the typeswitch groups the clause types under one pseudo element that is built lazily
 * and cached.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNodeFacade;
import oracle.xquery.mapper.core.mapper.type.TreeTypeFactory;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.impl.XQueryModelFactory;
import oracle.xquery.mapper.core.model.util.Reference;

public class TypeSwitchNode extends UnReferableNode {

    /**
     * Built in explore from the first flattened element of the first AST child, with the
     * CONDITIONAL branch kind.
     */
    private AbstractNwNode          mSwitchConditionNode  = null;
    /**
     * Holds the case clauses in AST order followed by the default clause, and getTreeType reads it
     * in that order.
     */
    private List<TestClause>        m_childClauses        ;
    /**
     * The same DefaultClause object that is also the last entry of m_childClauses.
     */
    private INwNode                 m_defaultReturn;

    /**
     * A non-static inner class, so that each clause can pass the enclosing TypeSwitchNode as its
     * parent; subclass constructors must set m_returnNode before getTreeType or getNodeRep is
     * called.
     */
    public abstract class TestClause extends UnReferableNode {
        AbstractNwNode m_returnNode;
        
        TestClause(XQueryASTWrapperNode element, NodeType nodeType) {
            super(element, TypeSwitchNode.this, nodeType);
        }

        public IXQTreeTypeNode getTreeType() {
            // Copied from the return node on first use and cached, so a later change to the return
            // node's type is not seen here.
            if(m_treeType == null) {
                m_treeType = m_returnNode.getTreeType();
            }

            return m_treeType;
        }
        
        @Override
        public AbstractNwNode getNodeRep() {
            return m_returnNode.getNodeRep();
        }

        public AbstractNwNode getReturnNode() {
            return m_returnNode;
        }
    }

    public class CaseClause extends TestClause {
        private ISequenceTypeDeclaration m_seqTypeDecl;
        
        /**
         * Example: children typed [370, 351, X] give a variable-reference child from child 0, the
         * sequence type from child 1 and the return clause from child 2. Children typed [351, 344]
         * give the sequence type from child 0 and the return clause from child 1.
         */
        public CaseClause(List<INwNode> nodes, XQueryASTWrapperNode element) {
            super(element, NodeType.TYPESWITCH_CASE);
            
            List<XQueryASTWrapperNode> clauseChildren = element.getChildren();
            XQueryASTWrapperNode seqNode = null;
            if(clauseChildren.get(0).getType() == 351) {
                // CaseVariable not defined so go to the next child
                seqNode = clauseChildren.get(0);
            }
            else if(clauseChildren.get(0).getType() == 370) {
                // The variable-reference node goes into nodes and into this clause's children but
                // is kept in no field.
                AbstractNwNode varRefNode = NodeFactory.createNode(nodes, clauseChildren.get(0), this, Reference.BranchKind.CONDITIONAL);
                nodes.add( varRefNode );
                addChild( varRefNode );
            }

            XQueryASTWrapperNode returnClause = null;
            if(clauseChildren.get(1).getType() == 351) {
                seqNode = clauseChildren.get(1);
            }
            else if(clauseChildren.get(1).getType() == 344) {
                returnClause = clauseChildren.get(1);
            }
            // A third child replaces any return clause taken from child 1.
            if( clauseChildren.size() > 2 ) {
                returnClause = clauseChildren.get(2);
            }
            
            // The sequence type is built from whichever of the first two children had type 351.
            m_seqTypeDecl = XQueryModelFactory.createSequenceTypeDeclaration(seqNode.getToAST());
            
            // The return expression is the first child of the return-clause node, not that node
            // itself.
            returnClause = returnClause.getChildren().get(0);
            m_returnNode =  NodeFactory.createNode(nodes, returnClause, this, Reference.BranchKind.MAPPING);
            addChild(m_returnNode);
            nodes.add(m_returnNode);
            
        }
        
        @Override
        public void accept(NetworkVisitor nwVisitor) {
            nwVisitor.visit( this );
        }

    }

    public class DefaultClause extends TestClause {

        public DefaultClause(List<INwNode> nodes, XQueryASTWrapperNode element) {
            super(element, NodeType.TYPESWITCH_DEFAULT);
            
            // As in CaseClause, the first child of the return-clause node is the expression that
            // is mapped.
            XQueryASTWrapperNode returnClause = element.getChildren().get(0);
            m_returnNode =  NodeFactory.createNode(nodes, returnClause, this, Reference.BranchKind.MAPPING);
            addChild(m_returnNode);
            nodes.add(m_returnNode);
        }
        
        @Override
        public void accept(NetworkVisitor nwVisitor) {
           nwVisitor.visit( this );
        }

    }

    TypeSwitchNode(List<INwNode> nodes, XQueryASTWrapperNode node, AbstractNwNode parent) {
        super( node, parent, NodeType.TYPESWITCH );
        // The list must exist before explore runs, because explore adds clauses to it.
        m_childClauses = new ArrayList<TypeSwitchNode.TestClause>();
        explore( node, nodes );
    }


    public IXQTreeTypeNode getTreeType() {
        if(m_treeType == null) {
            // The pseudo element is named Typeswitch in the empty namespace, with one child per
            // clause, so the default clause's type comes last.
            IXQTreeTypeNodeFacade treeType = TreeTypeFactory.createPseudoTreeTypeNodeForElement(new QName("","Typeswitch"), IXQTreeTypeNodeFacade.ExtendedTreeNodeTypeKind.TYPESWITCH);
            for(INwNode child : m_childClauses) {
                treeType.addChild(child.getTreeType());
            }
            m_treeType = treeType;
        }
        return m_treeType;
    }

    private void explore(XQueryASTWrapperNode node, List<INwNode> nodes) {
        List<XQueryASTWrapperNode> children = node.getChildren();
        // The first child may hold a whole expression list, but only its first element becomes the
        // condition.
        List<XQueryASTWrapperNode> elements = flattenExprList( children.get( 0 ) );
        mSwitchConditionNode = NodeFactory.createNode(nodes, elements.get( 0 ), this, Reference.BranchKind.CONDITIONAL );
        nodes.add( mSwitchConditionNode );
        addChild( mSwitchConditionNode );

        XQueryASTWrapperNode defaultReturn = null;
        // A second child of type 255 holds the case clauses; one of type 344 is taken as the
        // default return; a third child, if present, replaces it as the default return.
        if(children.get( 1 ).getType() == 255) {
            exploreCaseClauses(children.get( 1 ), nodes);
        }
        else if(children.get( 1 ).getType() == 344) {
            defaultReturn = children.get( 1 );
        }
        if( children.size() > 2 ) {
            defaultReturn = children.get(2);
        }
            
        // The default clause is always created, after all the case clauses, so it stays last in
        // m_childClauses.
        TestClause defaultClause =  new DefaultClause(nodes, defaultReturn);
        m_defaultReturn = defaultClause;
        m_childClauses.add( defaultClause );
        nodes.add( defaultClause );
        addChild(defaultClause);
    }

    private void exploreCaseClauses(XQueryASTWrapperNode caseClauseListNode, List<INwNode> nodes) {
        List<XQueryASTWrapperNode> children = caseClauseListNode.getChildren();
        if(!children.isEmpty()) {
            // Example: a list node with three children yields three CaseClause nodes, and after
            // the default is added m_childClauses holds four entries.
            for(XQueryASTWrapperNode caseClause : children) { 
                TestClause testClause = new CaseClause(nodes, caseClause);
                m_childClauses.add(testClause);
                nodes.add( testClause );
                addChild(testClause);
            }
        }
    }

    private List<XQueryASTWrapperNode> flattenExprList(XQueryASTWrapperNode element) {
        // A node of any type other than 296 is wrapped in a one-element list; a 296 node gives its
        // own children list.
        if (element.getType() != 296) {
            // if not a list, add single element to list
            List<XQueryASTWrapperNode> flat = new ArrayList<XQueryASTWrapperNode>();
            flat.add(element);
            return flat;
        }
        else {
            return element.getChildren();
        }
    }

    public INwNode getSwitchConditionNode() {
        return mSwitchConditionNode;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<TestClause> getTestClauses() {
        return m_childClauses;
    }

    public INwNode getDefaultReturn() {
        return m_defaultReturn;
    }

    @Override
    public void accept(NetworkVisitor nwVisitor) {
        nwVisitor.visit( this );
    }

}
