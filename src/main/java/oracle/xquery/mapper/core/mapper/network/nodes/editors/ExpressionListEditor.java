/*
 * Edits a comma-separated expression list node. setContent replaces the whole list only for a
 * top-level list whose tree type is any type or the empty type and has no real child; otherwise it
 * uses the base behaviour. Child removal goes to AbstractListEditor.cutChild. insertChildAt turns
 * a type into an indented template and inserts it at a child position with a separating comma and
 * newline.
 */
package oracle.xquery.mapper.core.mapper.network.nodes.editors;

import java.util.List;

import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.mapper.network.impl.XQNetworkEditor;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EditorUtility;
import oracle.xquery.mapper.core.mapper.network.nodes.ExpressionListNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.util.TypeNodeUtil;
import oracle.xquery.mapper.core.mapper.type.util.TypeUtil;
import oracle.xquery.mapper.core.ui.mapper.util.TreeNodeUtils;

public class ExpressionListEditor extends AbstractNodeEditor<ExpressionListNode> {


    /**
     * Same node as m_node, kept under its own field for the child lookups in insertChildAt.
     */
    private ExpressionListNode    m_expr_list_node = null;

    public ExpressionListEditor(ExpressionListNode node) {
        super(node);
        m_expr_list_node = node;
    }
   
    @Override
    public List<CodeChange> setContent(String content,
                                       IXQTreeTypeNode contentSchemaType) {
        String dstName = TypeNodeUtil.getNameForTreeNode(m_node.getTreeType(), false);
        if (m_node.getParent() == null && // ExpressionListNode is top level node
            (m_node.getTreeType().isAnyType() ||
             TreeNodeUtils.EmptytypeString.equals(dstName)) && 
            !XQNetworkEditor.hasAtLeastOneRealChild(m_node.getTreeType()))
             return replace(content);
        return super.setContent(content, contentSchemaType);
    }
    
        
    @Override
    public List<CodeChange> cutChild(AbstractNwNode node) {
        return AbstractListEditor.cutChild(m_node, node);
    }       
    
    public CodeChange insertChildAt(int locationOrderIndex, IXQTreeTypeNode type, Context xdbcCtxt) {
        String leadingIndent = EditorUtility.getLeadingWhiteSpace(m_node.getASTWrapperNode());        
        // The template is indented with the list's own leading whitespace.
        String template = TypeUtil.createTemplate(type, xdbcCtxt, leadingIndent);    
                      
        return insertChildAt(locationOrderIndex, template);
    }    
    
    public CodeChange insertChildAt(int locationOrderIndex, String template) {
        // An empty template yields null instead of a change.
        if (!template.isEmpty()) {
            int exprListIndent = EditorUtility.getLeadingWhiteSpaceLength(m_node.getASTWrapperNode().getToAST());
            int insertPosition = -1;        
            int childCount = m_expr_list_node.getChildren().size();
            // Index 0 inserts at the list's start with the template followed by a comma, a newline
            // and spaces matching the list's indent; an index from 1 to childCount-1 inserts after
            // child index-1; any other index, including a negative one, appends after the list's
            // end. With 3 children, index 2 goes after the second child and index 3 after the end.
            if (locationOrderIndex == 0) {
                insertPosition = m_node.getASTWrapperNode().getStart();
                template = template + "," + "\n" + CommonUtils.spaces(exprListIndent);
            } else if (locationOrderIndex < childCount && locationOrderIndex >= 0) {
                AbstractNwNode child = m_expr_list_node.getChildren().get(locationOrderIndex - 1);
                insertPosition = child.getASTWrapperNode().getEnd();
                template = ",\n" + EditorUtility.shiftText(template, exprListIndent);            
            } else { // add right after last child
                insertPosition = m_node.getASTWrapperNode().getEnd();  
                template = ",\n" + EditorUtility.shiftText(template, exprListIndent);
            } 
            
            // Start and end are equal, so the change inserts text without removing any.
            CodeChange cc = new CodeChange(insertPosition, insertPosition, template);
            return cc;
        }
        return null;
    }
    
    
 }
