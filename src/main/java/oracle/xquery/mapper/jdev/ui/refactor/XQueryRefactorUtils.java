/*
 * Static helpers behind the set-as-main and delete-function commands for the function selected in
 * the graphical XQuery editor. getFunctionFromContext finds that function. deleteFunction hands it
 * to the IDE's synchronous safe-delete refactoring, and setMainFunction commits the edits built by
 * prepareSetMainFunction in one call to the model's editor. Those edits bind each parameter to an
 * external variable, either one already declared with the same type or a new one. They also drop
 * external declarations that only the old main body referenced, and replace the main body with a
 * call to the function. getUsedExternalVariables walks the last compiled AST to split external
 * references between the prolog and the main body.
 */
package oracle.xquery.mapper.jdev.ui.refactor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import oracle.ide.Context;
import oracle.ide.view.View;
import oracle.jdeveloper.refactoring.util.Refactorings;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.compiler.TokenArchive;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.prologElements.IPrologElement;
import oracle.xquery.mapper.core.model.prologElements.IVariableDecl;
import oracle.xquery.mapper.core.model.prologElements.impl.PrologElementFactory;
import oracle.xquery.mapper.core.model.util.PrologUtil;
import oracle.xquery.mapper.jdev.ui.mapper.editor.XQueryGraphicalEditor;

public class XQueryRefactorUtils {
    /**
     * Help id given to the safe-delete refactoring that deleteFunction runs.
     */
    public static final String XQUERY_DELETE_FUNC_HELP_ID = "f1_xqry_del_func"; //$NON-NLS-1$

    /**
     * Returns true only when a function is selected and its edit list was committed; with no
     * selected function nothing changes and false is returned. The selected function's declared
     * name and parameter list drive the rewrite.
     */
    public static boolean setMainFunction(Context context, IXQueryModel xqModel) {
        IXQueryFunction function = getFunctionFromContext(context);
        if (function != null) {
            List<CodeChange> changes =
                prepareSetMainFunction(xqModel, function.getFunctionDecl().getName(),
                                       function.getFunctionDecl().getParameters());
            if ((changes != null) && !changes.isEmpty()) {
                xqModel.getEditor().commitChanges(changes);
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Returns false at once when no function is selected; otherwise the result is whatever the
     * synchronous safe-delete run reports. The criteria carry the function and the context, with
     * null as the second argument.
     */
    public static boolean deleteFunction(Context context) {
        IXQueryFunction function = getFunctionFromContext(context);
        if (function == null) {
            return false;
        }
        
        XQueryFunctionDeleteCriteria crit = new XQueryFunctionDeleteCriteria(function, null, context);
        return Refactorings.runSafeDeleteSynchronously(crit, XQUERY_DELETE_FUNC_HELP_ID);
    }
    
    /**
     * Builds the edits that make the main body call funcName but does not apply them. Example:
     * take my:f($a as xs:string, $b as xs:int), with one external $x whose declared type equals
     * $a's type and none matching $b's. Then $x is reused, a new external variable is declared for
     * $b under a unique name based on b in $b's namespace, and the body becomes my:f($x, $new).
     * Variable names are serialized with the compiled context's prefixes.
     */
    public static List<CodeChange> prepareSetMainFunction(IXQueryModel xqModel, QName funcName, List<INamedType> parameters) {
        XQueryAST body = xqModel.getQueryBody().getRoot();
        StringBuilder sb = new StringBuilder();
        sb.append(funcName.getPrefix());
        sb.append(":"); //$NON-NLS-1$
        sb.append(funcName.getLocalPart());
        sb.append("("); //$NON-NLS-1$
        
        // Working list of external variables still free for reuse; each is removed once a
        // parameter claims it, so one variable never feeds two parameters.
        List<IVariableDecl> existingVars = getExternalVariables(xqModel);
        
        Set<QName> inProlog = new HashSet<QName>();
        Set<QName> inMainBody = new HashSet<QName>();
        // Fills the two sets with variable references that aren't local bindings, split by whether
        // they occur in the prolog or in the main body.
        getUsedExternalVariables(inProlog, inMainBody, xqModel);
        
        List<CodeChange> changes = new ArrayList<CodeChange>();
        for (int i = 0; i < parameters.size(); i++) {
            INamedType param = parameters.get(i);
            IVariableDecl foundVar = null;
            // Takes the first still-unclaimed external variable, in prolog-element order, whose
            // declared type equals the parameter type.
            for (IVariableDecl var : existingVars) {
                if (var.getVariableType().equals(param.getType())) {
                    if (existingVars.contains(var)) {
                        foundVar = var;
                        break;
                    }
                }
            }
            
            if (foundVar == null) {
                String namePrefix = param.getName().getLocalPart();
                String newVarLocalName = PrologUtil.getUniqueVariableName(namePrefix, xqModel);
                QName newVarName = new QName(param.getName().getNamespaceURI(), newVarLocalName);
                
                // need to add a new variable
                foundVar = PrologElementFactory.createVariableDecl(newVarName, param.getType(), true);
                // The declaration edit is only queued with the others; nothing reaches the source
                // until the caller commits the whole list.
                CodeChange change = xqModel.getEditor().addPrologElement(foundVar);
                changes.add(change);
            } else {
                // Claiming the variable also takes it out of inMainBody, so the cleanup below
                // keeps the declaration that the new call now uses.
                existingVars.remove(foundVar);
                inMainBody.remove(foundVar.getVariableName());
            }

            sb.append("$"); //$NON-NLS-1$
            QName varQName = foundVar.getVariableName();
            String serialized = QNameUtil.qNameToString(varQName, xqModel.getContextAfterCompile());
            sb.append(serialized);
            // The separator goes only between arguments, so two parameters give ($x, $y) and no
            // parameters give ().
            if (i < parameters.size() - 1) {
                sb.append(", "); //$NON-NLS-1$
            }
        }
        sb.append(")"); //$NON-NLS-1$
        
        int maxOffset = 0;
        for (CodeChange c : changes) {
            maxOffset = Math.max(c.getEnd(), maxOffset);
        }
        
        // now cleanup unused external variables
        for (QName varToDelete : inMainBody) {
            // A variable that is also referenced in the prolog still has a user after the body is
            // replaced, so its declaration stays.
            if (inProlog.contains(varToDelete)) continue;
            
            IVariableDecl varDeclToDel = null;
            // Only unclaimed external variables can be deleted; a main-body reference with no
            // matching entry here is left alone.
            for (IVariableDecl varDecl : existingVars) {                
                if (varDecl.getVariableName().equals(varToDelete)) {
                    // unused variable
                    varDeclToDel = varDecl;
                    break;
                }
            }
            
            if (varDeclToDel != null) {
                XQueryAST varDeclAst = varDeclToDel.getASTNode();
                List<XQueryToken> tokens = varDeclAst.getTokens();
                // The deletion covers the declaration's own tokens; end is exclusive, hence the +1
                // on the last token's stop index.
                int start = tokens.get(0).getStartIndex();
                int end = tokens.get(tokens.size()-1).getStopIndex()+1    ;
            
                // get hidden tokens
                List<TokenArchive.Token> allTokens = xqModel.getLastCompilerResult().getTokenCollection().getAllTokens();
                // Scans the full token archive from just after the declaration. Whitespace-only
                // tokens are absorbed, and the deletion stretches to the start of the next
                // non-blank token. E.g. a declaration ending at 79 whose next declaration starts
                // at 82 is removed up to 82. If only blanks follow, end stays at the declaration's
                // end.
                for (int i = tokens.get(tokens.size()-1).getTokenIndex()+1; i < allTokens.size(); i++) {
                    TokenArchive.Token aToken = allTokens.get(i);
                    if (aToken.getText().trim().length() == 0) {
                        // continue to the next one
                        continue;
                    } else {
                        // ok, this is something useful (i.e., next decl)
                        end = Math.max(end, aToken.getStart());
                        break;                    	
                    }
                }

                // Replacing the range with an empty string deletes it.
                CodeChange cc = new CodeChange(start, end, "");                         //$NON-NLS-1$
                changes.add(cc);
            }
        }
        
        // now replace function body
        List<XQueryToken> tokens = body.getTokens();
        // The whole main body, from its first token's start through its last token's stop index,
        // is replaced by the call text; this edit is queued last.
        int start = tokens.get(0).getStartIndex();
        int end = tokens.get(tokens.size()-1).getStopIndex();
        
        CodeChange cc =
            new CodeChange(start, end + 1, sb.toString()); // add up 1 to cover up end character              //$NON-NLS-1$               
        changes.add(cc);
        
        return changes;
    }
    
    /**
     * Keeps the prolog's external variable declarations in prolog-element order, skipping other
     * elements and non-external variables; an empty prolog gives an empty list.
     */
    private static List<IVariableDecl> getExternalVariables(IXQueryModel xqModel) {
        List<IVariableDecl> existingVars = new ArrayList<IVariableDecl>();
        for (IPrologElement element : xqModel.getPrologElements()) {
            if (!(element instanceof IVariableDecl)) continue;
            IVariableDecl var = (IVariableDecl)element;
            if (!var.isExternal()) continue;
            
            existingVars.add(var);
        }
        
        return existingVars;
    }
    
    /**
     * Returns null when the active view isn't the graphical XQuery editor; every caller shown
     * treats null as nothing to do.
     */
    public static IXQueryFunction getFunctionFromContext(Context context) {
        View view = context.getView();
        if (!(view instanceof XQueryGraphicalEditor)) {
            return null;
        }
        
        XQueryGraphicalEditor xqEditor = (XQueryGraphicalEditor) view;
        return xqEditor.getMapperView().getSelectedXQFunction();
    }
    
    /**
     * Relies on prolog nodes being visited before the main-body marker, since isInProlog only ever
     * flips from true to false. Each local binding is stored with the depth at which it was seen.
     * A binding recorded at depth 5 is dropped when the next variable reference comes at depth 4
     * or shallower, but it survives references at depth 5 or deeper.
     */
    private static void getUsedExternalVariables(final Set<QName> inProlog, final Set<QName> inMainBody, final IXQueryModel xqModel) {
        XQueryAST root = xqModel.getLastCompilerResult().getRootNode();
        root.visit(new XQueryAST.Visitor() {
            @Override
            public void visit(XQueryAST node, int visitType, int depth) {
                if (visitType == 1) {
                    return;
                }
                
                // variable reference node
                if (node.getType() == 370) {                    
                    // drop local bindings that are out of scope at this depth
                    Iterator<QName> it = scope.keySet().iterator();
                    while (it.hasNext()) {
                        QName q = it.next();
                        if (scope.get(q) > depth) {
                            it.remove();
                        }
                    }
                    
                    // The name comes from the reference node's first child and is resolved against
                    // the compiled context's namespaces, so it compares equal to the declared
                    // QName whatever prefix is written.
                    QName varName = QNameUtil.stringToQName(node.getChild(0).getText(), xqModel.getContextAfterCompile());
                    
                    // don't process variable definitions (handled by other cases)
                    XQueryAST parent = node.getParent();
                    if (parent.getType() == 369) {
                       return;
                    }
                    
                    // parents that bind a local variable
                    if (parent.getType() == 328) {
                       scope.put(varName, depth);
                    }
                    
                    if (parent.getType() == 301) {
                        scope.put(varName, depth);
                    }
                    
                    if (parent.getType() == 312) {
                        scope.put(varName, depth);
                    }
                    
                    if (parent.getType() == 340) {
                        scope.put(varName, depth);
                    }
                    
                    if (parent.getType() == 254) {
                        scope.put(varName, depth);
                    }
                    
                    // Binding occurrences were just put into scope, so they never count as
                    // external; only free references reach the two sets.
                    boolean isInLocalScope = scope.get(varName) != null;
                    if (!isInLocalScope) {
                        // if not part of local scope, must be an external dependency
                        if (isInProlog) {
                            inProlog.add(varName);
                        } else {
                            inMainBody.add(varName);
                        }
                    }
                }
                
                // start of the main body: leaving the prolog
                if (node.getType() == 341) {
                    // Clearing at the boundary keeps prolog-local bindings from hiding main-body
                    // references with the same name.
                    isInProlog = false;
                    scope.clear();
                }
            }
            
            // Visitor state kept across visit calls for the whole traversal: local binding names
            // with their depth, and whether the walk is still in the prolog.
            private Map<QName, Integer> scope = new HashMap<QName, Integer>();
            private boolean isInProlog = true;
        }
        );
    }
}
