/*
 * Network node for the where clause of a FLWOR expression. The constructor takes the first AST
 * child as the condition and registers the inputs found in it with the CONDITIONAL branch kind.
 * getExpression returns the clause's source text with the leading where keyword removed, while
 * setExpression and the editor hold the changes. The parent is always a FlworNode, which getParent
 * relies on when it narrows the type.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.WhereClauseEditor;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.util.Reference;

public class WhereClause extends UnReferableNode implements IExpressionSnippetProvider {
    /**
     * Matches optional whitespace, the literal word where in any letter case, then optional
     * whitespace.
     */
    private static Pattern          WHERE_PATTERN       = Pattern.compile( "\\s*(\\Qwhere\\E)\\s*", Pattern.CASE_INSENSITIVE );

    WhereClause(List<INwNode> nodes, XQueryASTWrapperNode node,
                FlworNode parent) {
        super(node, parent, NodeType.WHERE);
        m_conditionNode = node.getChildren().get( 0 );
        // Inputs found inside the condition are attached to this clause with the CONDITIONAL
        // branch kind.
        findInputs( nodes, m_conditionNode, this, Reference.BranchKind.CONDITIONAL );
    }

    @Override
    public FlworNode getParent() {
        // The cast holds because the constructor accepts only a FlworNode as parent.
        return (FlworNode) m_parent;
    }

    public WhereClauseEditor getEditor() {
        // Created on first use and cached in the shared editor field.
        if( m_nodeEditor == null ) {
            m_nodeEditor = new WhereClauseEditor( this );
        }
        
        return( (WhereClauseEditor) m_nodeEditor );
    }
    
    private XQueryASTWrapperNode    m_conditionNode     = null;
    
    public String getExpression() {
        String completeString = m_node.getSourceCode();

        Matcher matcher =  WHERE_PATTERN.matcher( completeString );
        
        // find searches anywhere in the text, so the first where found is the one stripped.
        // Example: "where $a > 1" matches "where " at 0 to 6 and "$a > 1" is returned; text with
        // no where gives "".
        if( matcher.find() ) {
            int endIndex = matcher.end( 0 );
            
            return ( completeString.substring( endIndex ) );
        }
        
        return( "" );
    }
    
    @Override
    public List<CodeChange> setExpression(String expression, Map<INamespaceDecl, CodeChange> nsDeclsToAdd) {
        return getEditor().setExpression(expression, nsDeclsToAdd);
    }

    @Override
    public void accept(NetworkVisitor nwVisitor) {
        nwVisitor.visit( this );
    }
}
