package oracle.xquery.mapper.core.mapper.network.nodes.editors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INodeEditor;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EditorUtility;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.util.TypeUtil;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;

/**
 * This class is used to edit AbstractNwNodes. It is done via modifying text of
 * the node, which will result in overriding the code of the node on which the
 * UI holds the focus as well as the code of all other nodes inside it.
 */
public class AbstractNodeEditor<NwNodeType extends AbstractNwNode> implements INodeEditor {

    /**
     * Set once by the constructor; every edit is computed from this node's source range.
     */
    protected NwNodeType m_node = null;

    public AbstractNodeEditor(NwNodeType node) {
        m_node = node;
    }

    /**
     * Will actually perform the editing (or rather calculate the edits).
     * 
     * @param content -
     *            the text content that should update the current content
     * @param contentSchemaType - schema type of the content
     * @return a list of edits that needs to be performed in-order for the
     *         effect to take.
     */
    public List<CodeChange> setContent(String content, IXQTreeTypeNode contentSchemaType) {
        // This default ignores the schema type and replaces the node's whole text.
        return replace(content);
    }

    /**
     * Will replace the current code of node with the given text
     * 
     * @param replacementText
     * @return
     */
    public List<CodeChange> replace(String replacementText) {
        // A null replacement gives an empty string, which deletes the node's text.
        ArrayList<CodeChange> changes = new ArrayList<CodeChange>();

        CodeChange c = new CodeChange(m_node.getASTWrapperNode().getStart(),
            m_node.getASTWrapperNode().getEnd(),
            replacementText == null ? "" : replacementText);
        changes.add(c);
        return changes;
    }


    /**
     * Will add the given text to the given node as if it is a child of this
     * node. Does not make sense for AbstractNwNodes, different behaviour is
     * specified for it in its subclass.
     * 
     * @param childContent -
     *            the text to add
     */
    public List<CodeChange> addChild(String childContent) {
        return null; // indicating 'Does Not Apply'
    }

    /** Removes given child node. Subclasses override this method. */
    public List<CodeChange> cutChild(AbstractNwNode child) {
        return Collections.emptyList(); // indicating 'Does Not Apply'
    }

    /** Insert given expression into list */
    public CodeChange insertChild(IXQTreeTypeNode type, Context xdbcCtxt) {
        return null;
    }

    /**
     * Returns <code>true</code> if this node can be renamed.
     */
    public boolean canRename() {
        return false;
    }

    /**
     * Renames this node using the given name.
     */
    public List<CodeChange> rename(String newName, boolean validatePrefix) {
        return Collections.emptyList();
    }

    /**
     * Wraps the expression corresponding to the current node into an
     * if-then-else expression.
     * 
     * @return CodeChange for an Actual AST
     */
    public CodeChange insertIfThenElse() {
        // Example result: "if (true()) then", the original expression, then "else" with a type
        // template, or "else ()" when no template can be made.
        XQueryASTWrapperNode astWrNode = m_node.getASTWrapperNode();
        XQueryAST astNode = astWrNode.getToAST();
        int leadingWs = EditorUtility.getSpaceTillPreviousNewline(astNode);
        String leadingWsStr = CommonUtils.spaces(leadingWs);
        String elementSource = astWrNode.getSourceCode();

        // append the space(s) before the expression we are converting into if
        // then else
        elementSource = leadingWsStr + elementSource;
        // make the minimum indentation to be 4 spaces
        elementSource = EditorUtility.minimizeIndent(elementSource, EditorUtility.INDENT_STEP_SIZE);

        // get the else statement and the entire expression as string
        String elseTempate = "";
        // Trimming is off only while the template is built. The finally block turns it back on
        // even when creation throws.
        TypeUtil.setTrimmingEnabled(false);
        try {
            elseTempate = TypeUtil.createTemplate(m_node.getTreeType(), m_node.getContext(), EditorUtility.INDENT_WS);
        } finally {
            TypeUtil.setTrimmingEnabled(true);
        }

        // Start building the if then else expression template
        StringBuffer replTemplateSb = new StringBuffer();
        replTemplateSb.append("if (true()) then").append("\n").append(elementSource).append("\n");
        if (elseTempate != null && !elseTempate.isEmpty()) {
            replTemplateSb.append("else").append("\n").append(elseTempate);
        } else {
            replTemplateSb.append("else ()");
        }

        // Check if expression i.e the element that has to be converted into
        // if then else is enclosed within XML element if yes we need
        // to enclose if the then else expression within "{ }"
        XQueryASTWrapperNode parent = astWrNode.getParent();
        // 287: parser token type of an enclosed expression
        boolean isEnclosedByXml = parent.getType() == 287;
        StringBuffer sb = new StringBuffer();
        // Inside an enclosed expression, the replacement is wrapped in braces. The body is shifted
        // to leadingWs + 4 and the closing brace sits at the node's column. Otherwise the text is
        // trimmed, because the replaced range starts where the original indentation already ends.
        if (isEnclosedByXml) {
            // The expression is enclosed by the XML element
            String indentedTemplate = EditorUtility.shiftText(replTemplateSb.toString(), leadingWs + EditorUtility.INDENT_STEP_SIZE);
            sb.append("{").append("\n").append(indentedTemplate).append(leadingWsStr).append("}");
        } else {
            String indentedTemplate = EditorUtility.shiftText(replTemplateSb.toString(), leadingWs);
            sb.append(indentedTemplate.trim());
        }

        int start = astWrNode.getStart();
        int end = astWrNode.getEnd();
        CodeChange cc = new CodeChange(start, end, sb.toString());
        return cc;
    }

    /**
     * Method to update the CodeChange variable with the namespace declaration.
     * 
     * @param codeChanges -
     *            CodeChange variable to be updated.
     * @param nsDeclsToAdd -
     *            CodeChange variable updated with namespace declaration.
     */
    public static void populateNsDecl(List<CodeChange> codeChanges, Map<INamespaceDecl, CodeChange> nsDeclsToAdd) {
        // A null or empty map changes nothing. Otherwise the map's values are appended after the
        // existing changes.
        if (nsDeclsToAdd == null || nsDeclsToAdd.isEmpty()) {
            return;
        }
        Collection<CodeChange> nsDeclsCodeChanges = nsDeclsToAdd.values();
        if (nsDeclsCodeChanges != null && !nsDeclsCodeChanges.isEmpty()) {
            codeChanges.addAll(nsDeclsCodeChanges);
        }
    }
}
