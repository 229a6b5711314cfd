/*
 * Builds the text edits (CodeChange lists) for a direct attribute constructor node instead of
 * changing the node itself. A new attribute value is written in double quotes. setExpression tries
 * the value first as an enclosed expression in braces and then as plain text. A form is accepted
 * only if the enclosing element constructor compiles without exceptions, rebuilt from its tokens
 * with that value spliced in and with the pending namespace declarations added. Renames go through
 * setName, which checks the NCName parts of the name and optionally that the prefix is declared,
 * then rewrites the first child's span; failed checks return null rather than an empty list.
 */
package oracle.xquery.mapper.core.mapper.network.nodes.editors;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.NCNameUtil;
import oracle.xquery.mapper.core.compiler.CompilerSvc;
import oracle.xquery.mapper.core.compiler.ICompilerResult;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.DirAttributeConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EditorUtility;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;

public class DirAttributeConstructorEditor   extends AbstractNodeEditor<DirAttributeConstructorNode> {
    public DirAttributeConstructorEditor(DirAttributeConstructorNode node) {
        super(node);
    }

    @Override
    public List<CodeChange> cutChild(AbstractNwNode child) {
        // Removal is handed to the child's own editor, which replaces the child's span with null
        // replacement text.
        return child.getEditor().replace(null);
    }
    
    @Override
    public List<CodeChange> setContent(String content,
                                       IXQTreeTypeNode contentSchemaType) {
        List<CodeChange> changes = new ArrayList<CodeChange>();
        // Content goes through EditorUtility.wrapToFnData with the node's context and is then put
        // inside braces inside double quotes, so the result is a quoted enclosed expression;
        // unlike setExpression, nothing is compiled before the edit is made.
        content  = EditorUtility.wrapToFnData(content, m_node.getContext());
        changes.add(setExpressionWithoutCompiling("\"{" + content + "}\""));
        return changes;
    }
    
    public List<CodeChange> setExpression(String expression,
                                          Map<INamespaceDecl, CodeChange> nsDeclsToAdd) {
        List<CodeChange> codeChanges = null;
        
        expression = expression.trim();
        String bracedExpression = expression;
        
        // Braces are added only when the text neither starts with '{' nor ends with '}': $a/b
        // becomes {$a/b} and then "{$a/b}", while text starting with '{' or ending with '}', such
        // as {$a}, is left as is.
        if (!expression.startsWith("{") && !expression.endsWith("}")) {         
           bracedExpression = "{" + expression + "}";
           
        }
        bracedExpression = "\"" +  bracedExpression + "\"";

        // The braced form is tried first and the bare quoted text second, so literal attribute
        // text that fails as an enclosed expression can still be accepted; if both fail,
        // codeChanges stays null.
        if (checkValid(bracedExpression, nsDeclsToAdd)) {
            codeChanges = new ArrayList<CodeChange>(1);
            // Namespace declaration edits go into the list ahead of the value edit, and only once
            // the value has compiled with those prefixes in scope.
            if (nsDeclsToAdd != null && !nsDeclsToAdd.isEmpty()) {
                Collection<CodeChange> nsDeclsCodeChanges = nsDeclsToAdd.values();
                if (nsDeclsCodeChanges != null && !nsDeclsCodeChanges.isEmpty()) {
                    codeChanges.addAll(nsDeclsCodeChanges);
                }
            }
            codeChanges.add(new CodeChange(m_node.getAttrValueNode().getStart(),
                                           m_node.getAttrValueNode().getEnd(),                                           
                                           bracedExpression));

        } else if (checkValid("\"" +  expression + "\"", nsDeclsToAdd)) {
            codeChanges = new ArrayList<CodeChange>(1);
            if (nsDeclsToAdd != null && !nsDeclsToAdd.isEmpty()) {
                Collection<CodeChange> nsDeclsCodeChanges = nsDeclsToAdd.values();
                if (nsDeclsCodeChanges != null && !nsDeclsCodeChanges.isEmpty()) {
                    codeChanges.addAll(nsDeclsCodeChanges);
                }
            }
            codeChanges.add(new CodeChange(m_node.getAttrValueNode().getStart(),
                                           m_node.getAttrValueNode().getEnd(),
                                           "\"" + expression + "\""));
        }
        
        return codeChanges;
    }
    
    public List<CodeChange> doDirectEdit(String content) {
        // A direct edit treats the text as the new attribute name and always requires its prefix,
        // if any, to be declared.
        return setName(content, true);
    }
    
    @Override
    public List<CodeChange> rename(String newName, boolean validatePrefix) {
        return setName(newName,  validatePrefix);        
    }  
    
    @Override
    public List<CodeChange> replace(String replacementText) { 
        
        ArrayList<CodeChange> list = new ArrayList<CodeChange>();
        // Covers the full span of the node's AST wrapper, not only the attribute value span.
        list.add(new CodeChange(m_node.getASTWrapperNode().getStart(), m_node.getASTWrapperNode().getEnd(), replacementText));
        return list;
    }
    
    @Override
    public boolean canRename() {
        // Always true; whether a particular name is accepted is decided in setName.
        return true;
    }
    
    //----------- private part -------------------------------------------------------------------------------
    private CodeChange setExpressionWithoutCompiling(String text) {
        // Used by setContent: replaces only the attribute value span, with no compile check.
        return new CodeChange(m_node.getAttrValueNode().getStart(),
                              m_node.getAttrValueNode().getEnd(), text);
    }
    
    private List<CodeChange> setName(String name, boolean validatePrefix) {
        // idx > 0 splits a prefixed name, e.g. xs:id into prefix xs and local part id; a name
        // starting with ':' falls to the unprefixed check with the colon still in it.
        int idx = name.indexOf(':');
        if (idx > 0) {
            String prefix = name.substring(0, idx);
            String localName = name.substring(idx + 1);
            if (!NCNameUtil.isValidNCName(prefix) || !NCNameUtil.isValidNCName(localName)) {
                return null;
            }
            // With validatePrefix set, the prefix must resolve to a namespace in the node's
            // context, or null is returned.
            if (validatePrefix && m_node.getContext().getNamespace(prefix) == null) {
                return null;
            }
        } else if (!NCNameUtil.isValidNCName(name)) {
             return null;
        }
        ArrayList<CodeChange> list = new ArrayList<CodeChange>();
        // The first child of the AST wrapper is taken as the name's span, so the node must have at
        // least one child.
        int start = m_node.getASTWrapperNode().getChildren().get(0).getStart();
        int end   = m_node.getASTWrapperNode().getChildren().get(0).getEnd();
        CodeChange change = new CodeChange(start, end,  name);
        list.add(change);
        return list;
    }
    
    
    // Rebuilds the source of the enclosing element constructor with the given
    // attribute value and compiles it to see whether it is valid
    private boolean checkValid(String expression, Map<INamespaceDecl, CodeChange> nsDeclsToAdd) {   
        // The grandparent of the attribute node is used as the enclosing element constructor.
        AbstractNwNode elementConstructor = m_node.getParent().getParent();
        
        int start = elementConstructor.getASTWrapperNode().getStartTokenIndex();
        int index = start;
        int end = elementConstructor.getASTWrapperNode().getEndTokenIndex();
        int startAttrVal = m_node.getAttrValueNode().getStartTokenIndex();
        int endAttrVal = m_node.getAttrValueNode().getEndTokenIndex();
        
        StringBuffer code = new StringBuffer();
        
        // Copies the element's tokens from start to end inclusive, emitting the candidate value
        // once in place of the whole attribute value token range startAttrVal..endAttrVal and
        // jumping past it.
        while (index <= end) {
            if (index == startAttrVal ) {
                code.append(expression);
                index = endAttrVal + 1;
                continue;                
            }
            XQueryToken token = elementConstructor.getASTWrapperNode().getTokenAt(index);
            code.append(token.getText());
            index ++;
        }
        // Pending prefixes are added to a new Context built from the element's context, not to
        // that context itself.
        Context tempCtx = new Context(elementConstructor.getContext());
        
        if (nsDeclsToAdd != null && !nsDeclsToAdd.isEmpty()) {
            Set<INamespaceDecl> nsDecls = nsDeclsToAdd.keySet();
            for (INamespaceDecl nsDecl : nsDecls) {
                tempCtx.addNamespace(nsDecl.getPrefix(), nsDecl.getNamespaceURI());
            }
        }        
        
        ICompilerResult result = CompilerSvc.compileSubExpression(new StringReader(code.toString()),
                                                                  tempCtx,
                                                                  1,
                                                                  1,
                                                                  true,
                                                                  false,
                                                                  true);
        
        // A null exception list counts the same as an empty one: the value is accepted.
        return result.getExceptions() == null || result.getExceptions().isEmpty();        
    }
}
