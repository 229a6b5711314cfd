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
import oracle.xquery.mapper.core.common.util.Scope;
import oracle.xquery.mapper.core.compiler.CompilerSvc;
import oracle.xquery.mapper.core.compiler.ICompilerResult;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.CompAttributeConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EditorUtility;
import oracle.xquery.mapper.core.mapper.network.nodes.ExpressionListNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;

/**
 * Code editor for the CompAttributeConstructorNode.
 */
public class CompAttributeConstructorEditor extends AbstractNodeEditor<CompAttributeConstructorNode> {

    public CompAttributeConstructorEditor(CompAttributeConstructorNode node) {
        super(node);
    }
    
    @Override
    public List<CodeChange> cutChild(AbstractNwNode child) {
        // Removing the value list leaves empty braces "{}" rather than no braces. Any other child
        // is cut as a list item.
        if (child.equals(m_node.getValueExpressionListNode())) {
            List<CodeChange> changes = new ArrayList<CodeChange>();
            changes.add(setExpressionWithoutCompiling("{}"));
            return changes;
        }
        return AbstractListEditor.cutChild(m_node, child);
    }

    /**
     * Set the value for the attribute. The content is wrapped for data
     * extraction and placed between the value braces without compiling it.
     */
    @Override
    public List<CodeChange> setContent(String content, IXQTreeTypeNode contentSchemaType) {
        List<CodeChange> changes = new ArrayList<CodeChange>();
        // The content is wrapped for data extraction and written between the value braces without
        // being compiled.
        content = EditorUtility.wrapToFnData(content, m_node.getContext());
        changes.add(setExpressionWithoutCompiling("{" + content + "}"));
        return changes;
    } 
    
    
    /**
     * Set an expression for attribute. The expression is tried enclosed in
     * braces first and then as a string literal.
     * 
     * If in the expression there is some xquery that can be compiled, all 
     * the namespace declarations used by that code that is found 
     * in the prolog should be provided. 
     * 
     * @param expression - expression
     * @param nsDeclsToAdd - namespace declarations used by expression
     * @return code changes, or null if the expression is not valid
     */
    public List<CodeChange> setExpression(String expression, Map<INamespaceDecl, CodeChange> nsDeclsToAdd) {
        List<CodeChange> codeChanges = null;
        // The expression must not be null. Example: "$x" is tried as "{$x}" first, then as
        // "\"$x\"". If neither compiles, the result is null. Namespace changes always come before
        // the value change.
        expression = expression.trim();
        String bracedExpression = expression;
        // Braces are added only when neither end has one, so "{a" or "a}" is used as it stands.
        if (!expression.startsWith("{") && !expression.endsWith("}")) {
            bracedExpression = "{" + expression + "}";
        }

        if (checkValid(bracedExpression, nsDeclsToAdd)) {
            codeChanges = new ArrayList<CodeChange>(1);
            if (nsDeclsToAdd != null && !nsDeclsToAdd.isEmpty()) {
                Collection<CodeChange> nsDeclsCodeChanges = nsDeclsToAdd.values();
                if (nsDeclsCodeChanges != null && !nsDeclsCodeChanges.isEmpty()) {
                    codeChanges.addAll(nsDeclsCodeChanges);
                }
            }
            Scope valueScope = getValueBracesPositionScope();
            codeChanges.add(new CodeChange(valueScope, bracedExpression));
        }
        // try as a string literal instead
        else if (checkValid("\"" + expression + "\"", nsDeclsToAdd)) {
            codeChanges = new ArrayList<CodeChange>(1);
            if (nsDeclsToAdd != null && !nsDeclsToAdd.isEmpty()) {
                Collection<CodeChange> nsDeclsCodeChanges = nsDeclsToAdd.values();
                if (nsDeclsCodeChanges != null && !nsDeclsCodeChanges.isEmpty()) {
                    codeChanges.addAll(nsDeclsCodeChanges);
                }
            }
            Scope valueScope = getValueBracesPositionScope();
            codeChanges.add(new CodeChange(valueScope, "\"" + expression + "\""));
        }
        return codeChanges;
    }
    
    /**
     * Do a direct edit on the attribute name.
     */
    public List<CodeChange> doDirectEdit(String content) {
        // A direct edit always requires the prefix to be bound in the node's context.
        return setName(content, true);
    }

    @Override
    public List<CodeChange> rename(String newName, boolean validatePrefix) {
        return setName(newName, validatePrefix);
    }

    public List<CodeChange> replace(String replacementText) {
        ArrayList<CodeChange> list = new ArrayList<CodeChange>();
        list.add(new CodeChange(
            m_node.getASTWrapperNode().getStart(), 
            m_node.getASTWrapperNode().getEnd(), 
            replacementText));
        return list;
    }
    
    public boolean canRename() {
        return true;
    }

    /**
     * Replaces both value braces and everything between them.
     */
    private CodeChange setExpressionWithoutCompiling(String s) {
        Scope valueScope = getValueBracesPositionScope(); 
        return new CodeChange(valueScope, s);
    }

    
    private Scope getValueBracesPositionScope() {
        Scope valueTokensScope = getValueBracesTokenIndexScope();
        // Converts brace token indexes to character positions. The stop index is inclusive, so +1
        // makes the end exclusive. Example: braces at characters 10 and 14 give Scope(10, 15).
        int startPos = m_node.getASTWrapperNode().getTokenAt(valueTokensScope.getStart()).getStartIndex();
        int endPos = m_node.getASTWrapperNode().getTokenAt(valueTokensScope.getEnd()).getStopIndex() + 1;
       return new Scope(startPos, endPos);
    }
    
    
    /**
     * Identify the token indexes of the braces around the value of the attribute.
     * 
     * @return
     */
    private Scope getValueBracesTokenIndexScope() {
        // The scan starts at the end of the name expression list, when there is one, so that
        // braces of a computed name are not taken as the value. The end keeps the last closing
        // brace found, so closing braces nested inside the value do not cut the range short.
        int start = 0;
        int end = 0;
        int min = m_node.getASTWrapperNode().getStartTokenIndex();
        int max = m_node.getASTWrapperNode().getEndTokenIndex();

        ExpressionListNode nameNode = m_node.getNameExpressionListNode();
        if (nameNode != null) {
            min = nameNode.getASTWrapperNode().getEndTokenIndex();
        }
    
        boolean lookForOpenBrace = true;
        for (int n = min; n <= max; n++) {
            XQueryToken token = m_node.getASTWrapperNode().getTokenAt(n);
            if (lookForOpenBrace) {
                // 106: opening brace token
                if (token.getType() == 106) {
                    start = n;
                    lookForOpenBrace = false;
                }
            } else {
                // 149: closing brace token
                if (token.getType() == 149) {
                    end = n;
                }
            }
        }
        
        return new Scope(start, end);
    }
    
    
    private List<CodeChange> setName(String name, boolean validatePrefix) {
        // The name is split at the first colon, and both parts must be NCNames. "a:b:c" fails
        // because its local part "b:c" contains a colon. A leading colon fails the whole-name
        // check. A null result means no change.
        int idx = name.indexOf(':');
        if (idx > 0) {
            String prefix = name.substring(0, idx);
            String localName = name.substring(idx + 1);
            if (!NCNameUtil.isValidNCName(prefix) || !NCNameUtil.isValidNCName(localName)) {
                // no change 
                return null;
            }
            if (validatePrefix) {
                // check prefix
                if (m_node.getContext().getNamespace(prefix) == null) {
                    // no change
                    return null;
                }
            }
        } else if (!NCNameUtil.isValidNCName(name)) {
            // no change 
            return null;
        }
        
        ArrayList<CodeChange> list = new ArrayList<CodeChange>();        
        //the 0 index of the AttributeConstructor gets you to the 
        //Qname of the attribute
        int start = m_node.getASTWrapperNode().getChildren().get(0).getStart();
        int end = m_node.getASTWrapperNode().getChildren().get(0).getEnd();
        CodeChange c = new CodeChange(start, end, name);
        list.add(c);
        return list;
    }
 

    /**
     * Returns true if the enclosing element constructor compiles with the
     * attribute value braces replaced by the given string.
     * 
     * @param s string that will be used to replace attribute value braces contents
     * @param nsDeclsToAdd additional namespace declarations
     * @return true if valid change
     */
    private boolean checkValid(String s, Map<INamespaceDecl, CodeChange> nsDeclsToAdd) {
        
        // The grandparent is the element constructor. Its source is rebuilt token by token, with s
        // in place of the value braces, and compiled as a sub-expression.
        AbstractNwNode elementConstructor = m_node.getParent().getParent();
        int start = elementConstructor.getASTWrapperNode().getStartTokenIndex();
        int i = start;
        int end = elementConstructor.getASTWrapperNode().getEndTokenIndex();

        Scope valueTokenIndexScope = getValueBracesTokenIndexScope();
        
        int startAttrVal = valueTokenIndexScope.getStart();
        int endAttrVal = valueTokenIndexScope.getEnd();
        StringBuffer code = new StringBuffer();        

        while (i <= end) {
            if (i == startAttrVal) {
                code.append(s);
                //There maybe a lot of tokens in this attribute constructor.
                //After you replace the attribute token range with s, then
                //you need to jump over the remaining tokens and continue capturing
                //the remaining tokens.
                i = endAttrVal + 1;
            } else {
                XQueryToken token = elementConstructor.getASTWrapperNode().getTokenAt(i);
                code.append(token.getText());
                i++;
            }
        }

    
        
        // The extra namespaces are added to tempCtx, built from the element's context, rather than
        // to that context itself.
        Context tempCtx = new Context(elementConstructor.getContext());
        //add the namespaces required....
        if (nsDeclsToAdd != null && !nsDeclsToAdd.isEmpty()) {
        	Set<INamespaceDecl> nsDecls = nsDeclsToAdd.keySet();
        	for (INamespaceDecl nsDecl: nsDecls) {
            	tempCtx.addNamespace(nsDecl.getPrefix(), nsDecl.getNamespaceURI());
            }
        }

         ICompilerResult result = CompilerSvc.compileSubExpression(
                new StringReader(code.toString()), tempCtx, 1, 1, 
                true, false, true);
        
        // The change counts as valid only when compilation reports no exceptions, whether the list
        // is null or empty.
        return (result.getExceptions() == null || result.getExceptions().isEmpty());
    }
}
