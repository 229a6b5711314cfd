/*
 * Provides code completion for an XQuery source editor, with one object acting as both the insight
 * plugin and its own provider. On each request it scans back from the caret to find a partial word
 * and the character that stopped the scan. From these it offers variable names, path steps derived
 * from a variable's or function's type, or keywords, built-in and declared functions and namespace
 * prefixes. A model listener registered at install keeps a stale flag that postpones timer-driven
 * popups, and getInsightData refreshes a stale model before reading its last compiler result. Path
 * completion finds the enclosing path expression in the AST, rebuilds its text up to the caret
 * with buildXPath, and resolves the start type from the compiled context or, failing that, by
 * compiling a small synthetic query in calculateType.
 */
package oracle.xquery.mapper.jdev.ui.source.plugins.insight;

import java.awt.event.ActionEvent;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.Timer;
import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;

import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.insight.AbstractInsight;
import oracle.javatools.editor.insight.InsightData;
import oracle.javatools.editor.insight.InsightProvider;
import oracle.javatools.editor.insight.InsightView;
import oracle.javatools.editor.insight.ListInsightView;
import oracle.javatools.icons.OracleIcons;
import oracle.tip.tools.ide.common.utils.ImageLoader;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.compiler.CompilerSvc;
import oracle.xquery.mapper.core.compiler.ICompilerResult;
import oracle.xquery.mapper.core.compiler.TokenArchive;
import oracle.xquery.mapper.core.compiler.XQueryContextFactory;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.impl.XQueryModelChangeAdapter;
import oracle.xquery.mapper.core.model.prologElements.IAbstractImport;
import oracle.xquery.mapper.core.model.prologElements.IFunctionDecl;
import oracle.xquery.mapper.core.model.prologElements.IModuleImport;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.prologElements.IPrologElement;
import oracle.xquery.mapper.core.model.prologElements.ISchemaImport;
import oracle.xquery.mapper.core.model.prologElements.IVariableDecl;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;
import oracle.xquery.mapper.jdev.ui.source.plugins.PluginsUtil;
import oracle.xquery.mapper.jdev.ui.source.plugins.insight.util.XQueryTextUtil;

/**
 * InsightFactory for XQuery files.
 * Factory and insight are implemented in one class.
 */
public class XQueryCompletionInsight extends AbstractInsight 
                                     implements InsightProvider
{



    /**
     * Default constructor.
     */
    public XQueryCompletionInsight()
    {
    }

    /**
     * Builds the insight with the given item providers and suppressors, replacing the default
     * empty lists; the non-null check on providers runs only when assertions are enabled, and
     * suppressors may be null.
     */
    public XQueryCompletionInsight(List<IXQueryInsightItemsProvider> insightItemsProviders, 
                                   List<IXQueryInsightSuppressor> suppressors)
    {
        assert insightItemsProviders != null;
        this.m_insightItemsProviders = insightItemsProviders;
        this.m_suppressors = suppressors;
    }

    

    /**
     * Returns this object, so the data and view methods below serve as the provider for the base
     * insight.
     */
    protected InsightProvider createInsightProvider()
    {
        return this;
    }
    
    /**
     * Registers the model listener after the base install, so refresh notifications set or clear
     * the stale flag that actionPerformed checks; the document must yield a model here, as the
     * listener is added without a null check.
     */
    public void install(BasicEditorPane pane)
    {
        super.install(pane);
        BasicDocument bd = (BasicDocument)pane.getDocument();
        IXQueryModel model = PluginsUtil.obtainXQueryModel(bd);
        //track model refreshes so that stale data can be detected
        model.addListener(this.m_modelListener);
    }


    /**
     * Removes the listener before the base deinstall, while the pane's document is still
     * reachable; a null pane or a document without a model skips the removal.
     */
    public void deinstall(BasicEditorPane pane) 
    {
        
        if (pane != null)
        {
            BasicDocument bd = (BasicDocument)pane.getDocument();
            IXQueryModel model = PluginsUtil.obtainXQueryModel(bd);
            if (model != null)
            {
                model.removeListener(this.m_modelListener);
            }
        }
        super.deinstall(pane);
    }
    
    /**
     * Timer events are held back while the model is stale: the timer restarts and no popup is
     * computed until a modelUpdate notification clears the flag.
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        if (event.getSource() instanceof Timer)
        {
            if (this.m_isStaleData)
            {
                //restart the timer if the model needs a refresh
                ((Timer)event.getSource()).restart();
                return;
            }
        }
        // Any popup reaching this path is not an explicit invocation, so the flag set by
        // invokeAction is cleared before the base class computes data.
        this.m_isCtrlSpaceAction = false;
        super.actionPerformed(event);
    }

    /**
     * Trigger characters are decided by XQueryTextUtil.
     */
    public boolean isInsightTriggerChar(char c)
    {
        return XQueryTextUtil.characterMatchesTriggerChar(c);
    }
    
    
    @Override
    public boolean invokeAction(String actionKey)
    {
        // Marks the request as explicit before delegating, since the base invocation may call back
        // into getInsightData.
        this.m_isCtrlSpaceAction = true;
        return super.invokeAction(actionKey); 
    }

    /**
     * Returns null when there is no model, the caret is at offset 0 or no candidate matches;
     * otherwise the replacement start offset depends on which branch built the list.
     */
    @Override
    public InsightData getInsightData(BasicEditorPane codeEditor)
    {
        BasicDocument bd = (BasicDocument)getEditorPane().getDocument();
        IXQueryModel model = PluginsUtil.obtainXQueryModel(bd);
        if (model == null)
        {
            return null;
        }
        //refresh the model if it is stale
        if (model.needsRefresh()) {
            // Refreshing first makes the last compiler result, its tokens and its AST match the
            // current text before any offsets are looked up.
            model.refresh(false, false);
        }
        int caretPosition = getCaretPosition();
        // With the caret at the document start there is no character to scan back over, so the
        // scan below would read index -1.
        if (caretPosition <= 0)
        {
            // Both branches of this conditional yield false, so the explicit-invocation flag is
            // cleared.
            m_isCtrlSpaceAction = m_isCtrlSpaceAction ? !m_isCtrlSpaceAction : m_isCtrlSpaceAction;
            return null;
        }
        // The comparator returns 0 when the caret lies in a token's inclusive start..end range, so
        // this yields the index of the token holding the caret, or a negative insertion point when
        // the caret falls between tokens; a negative index keeps the token loops below from
        // running.
        int currentTokenIndex = 
            Collections.binarySearch(model.getLastCompilerResult().
                                     getTokenCollection().getAllTokens(), caretPosition, 
                                     new Comparator()
            {
                public int compare(Object o1, Object o2)
                {
                    TokenArchive.Token token = (TokenArchive.Token)o1;
                    int offset = (Integer)o2;
                    if (offset > token.getEnd())
                        return -1;
                    if (offset < token.getStart())
                        return +1;
                    return 0;
                }
            }
        );
            
        // Scans left from the character before the caret until a delimiter or the document start,
        // reading at most ten characters; for "let $ab" with the caret at 7 it reads 'b' and 'a',
        // stops on '$' at 4 and ends with length 3.
        int stopSearchPosition = caretPosition - 1;
        int length = 1;
        // The caret is at least 1 here, so caretPosition - 1 is a valid index.
        char currentChar = getTextBuffer().getChar(stopSearchPosition);
        while (stopSearchPosition >= 0 && length <= 10 &&
               currentChar != ' ' && currentChar != '}' && currentChar != '{' &&
               currentChar != '\n' && currentChar != '\r' && currentChar != '>' &&
               currentChar != '<' && currentChar != '=' && currentChar != '+' && 
               currentChar != '/' && currentChar != '*' && currentChar != ']' && 
               currentChar != '[' && currentChar != ')' && currentChar != '(' && 
               currentChar != '$' && currentChar != ',' && currentChar != ';') {
            ++length;
            --stopSearchPosition;
            if (stopSearchPosition >= 0) {
                currentChar = getTextBuffer().getChar(stopSearchPosition);
            }
        }
        
        // Takes the length - 1 characters between the stop position and the caret; in the "let
        // $ab" example that is offset 5, two characters, giving "ab".
        String possiblePartKeyword = getTextBuffer().getString(caretPosition - length + 1, length - 1);
        // Characters outside the delimiter set, such as tabs, can leave an all-whitespace word;
        // the window is then widened by one to include the stop character before trimming.
        if (possiblePartKeyword.length() > 0 && possiblePartKeyword.trim().length() == 0) {
            possiblePartKeyword = getTextBuffer().getString(caretPosition - length, length);
        }
        possiblePartKeyword = possiblePartKeyword.trim();
        
        // When the scan ran past the document start, the stop character defaults to a space, which
        // matches none of the special cases below.
        char stopChar = ' ';
        if (stopSearchPosition >= 0) {
            stopChar = getTextBuffer().getChar(stopSearchPosition);
        }
        
        // Completion proceeds only with a partial word or after '/', '$', '[' or ']'; an empty
        // word after any other delimiter returns null.
        if (possiblePartKeyword.length() > 0 || stopChar == '/' || stopChar == '$' || stopChar == '[' || stopChar == ']') {
            
            List<XQueryListDataItem> completion = new ArrayList<XQueryListDataItem>();
            
            boolean isXpathAfterVarCompilation = false;
            
            // Variable completion: names are gathered into a sorted set so duplicates from the
            // several sources below collapse.
            if (stopChar == '$') {
                //variable completion - variable is before current token
                Set<String> visibleVars = new TreeSet<String>();
                XQueryAST node = ASTUtil.getNodeAtOffsetNode(model.getLastCompilerResult().
                                                             getRootNode(), caretPosition);
                // For an AST node of type 380 the node's own tokens are walked back from the caret
                // token, taking each type 145 token whose predecessor has type 108.
                if (node != null && node.getType() == 380) {
                    for (int i = currentTokenIndex; i > node.getTokenStartIndex(); --i) {
                        if (node.getTokenAt(i).getType() == 145
                            && node.getTokenAt(i - 1).getType() == 108) {
                            visibleVars.add(node.getTokenAt(i).getText());
                        }
                    }
                } else if (node == null) {
                    // With no AST node at the caret, the same token-pair rule is applied to the
                    // whole token list, from two tokens before the caret token down to index 1.
                    List<TokenArchive.Token> allTokens = model.getLastCompilerResult().getTokenCollection().getAllTokens();
                    for (int i = currentTokenIndex - 2; i > 0; --i) {
                        if (allTokens.get(i).getType() == 145
                            && allTokens.get(i - 1).getType() == 108) {
                            visibleVars.add(allTokens.get(i).getText());
                        }
                    }
                } else {
                    // A node whose parent has type 370 is replaced by its grandparent before the
                    // upward scope walk.
                    if (node.getParent() != null && node.getParent().getType() == 370) {
                        node = node.getParent().getParent();
                    }
                    findVisibleVariables(node, visibleVars, possiblePartKeyword);
                }
                
                // Prolog variable declarations are added when their qualified name starts with the
                // partial word.
                for (IPrologElement element : model.getPrologElements())
                {
                    if (element instanceof IVariableDecl)
                    {
                        IVariableDecl varDecl = (IVariableDecl)element;
                        String varNameStr = QNameUtil.qNameToString(varDecl.getVariableName());
                        if (varNameStr.startsWith(possiblePartKeyword))
                        {
                            visibleVars.add(varNameStr);
                        }
                    }
                }
                
                //Deal with "$" symbol
                for (QNameToken qnameToken : model.getContextAfterCompile().getAllVariables().keySet()) {
                    String ctxVarName = qnameToken.getName();
                    if (!ctxVarName.startsWith("$")){
                        if (ctxVarName.startsWith(possiblePartKeyword)) {
                            visibleVars.add(ctxVarName);
                        }
                    }//if
                }
                String[] visibleVarsArray = visibleVars.toArray(new String[visibleVars.size()]);
                for (String varName : visibleVarsArray) {
                    // An exact match means the variable is already fully typed, so the request
                    // turns into path completion; the other matching names stay in the list that
                    // path completion extends.
                    if (varName.equals(possiblePartKeyword)) {
                        isXpathAfterVarCompilation = true;
                    } else {
                        XQueryListDataItem varNameItem =
                            new XQueryListDataItem(varName, varName, 
                                                   ImageLoader.getImageIcon("/oracle/tip/tools/ide/common/resource/image/variable.png"));
                        completion.add(varNameItem);
                    }
                }
                if (!isXpathAfterVarCompilation) {
                    XQueryListDataItem[] completionArray = 
                        completion.toArray(new XQueryListDataItem[completion.size()]);
                    // The replacement start is the stop position, which is offset 4, the '$', in
                    // the "let $ab" example.
                    return new XQueryInsightData(completionArray, this, false, caretPosition - length);
                }
            }
            
            // Path completion runs after a fully typed variable or after '/', '[' or ']'.
            if (isXpathAfterVarCompilation || stopChar == '/' || stopChar == '[' || stopChar == ']') {
                //xpath completion  - need to parse expression to determine path
                
                XQueryAST currNode = 
                    ASTUtil.getNodeAtOffsetNode(model.getLastCompilerResult().
                                                getRootNode(), caretPosition);
                // When the node at the caret has a first child of type 343, that child is used as
                // the start of the ancestor walk.
                if (currNode != null
                        && currNode.getChildCount() > 0 
                        && currNode.getChild(0).getType() == 343) {
                    currNode = currNode.getChild(0);
                }
                XQueryAST relPath = null;
                XQueryAST parent = currNode;
                if (currNode != null) {
                    // Walks up the ancestors, remembering each node of type 343 or 298; it stops
                    // at the first whose first two tokens are types 108 then 145 or whose first
                    // child is type 273, otherwise relPath ends as the outermost such ancestor.
                    while (parent != null) {
                        if (parent.getType() == 343 || parent.getType() == 298) {
                            relPath = parent;
                            if ((((XQueryToken)relPath.getTokens().get(0)).getType() == 108 &&
                                ((XQueryToken)relPath.getTokens().get(1)).getType() == 145) || 
                                relPath.getChild(0).getType() == 273) {
                                break;
                            }
                        }
                        parent = parent.getParent();
                    }
                    Context ctx = model.getContextAfterCompile();
                    String varName = null;
                    StringBuilder sb = new StringBuilder();
                    // The path text and variable name are taken only when relPath has children and
                    // meets the same token-pair or first-child test that stops the walk.
                    if (relPath != null && relPath.getChildCount() > 0 
                        && ((((XQueryToken)relPath.getTokens().get(0)).getType() == 108 
                            && ((XQueryToken)relPath.getTokens().get(1)).getType() == 145) || relPath.getChild(0).getType() == 273)) {
                        
                        // For a first child of type 273, each enclosing 343 or 298 ancestor
                        // appends its path text to sb, until one starting with the 108, 145 token
                        // pair is reached and becomes relPath.
                        if (relPath.getChild(0).getType() == 273)
                        {
                            XQueryAST relPathParent = relPath.getParent();
                            //we need to specifically go to the xpath that starts with $
                            while (relPathParent != null)
                            {
                                if (relPathParent.getType() == 343 || relPathParent.getType() == 298)
                                {
                                    buildXPath(relPathParent, sb, caretPosition);
                                    if (((XQueryToken)relPathParent.getTokens().get(0)).getType() == 108 
                                               &&  ((XQueryToken)relPathParent.getTokens().get(1)).getType() == 145 )
                                    {
                                        relPath = relPathParent;
                                        break;
                                    }
                                    
                                }
                                relPathParent = relPathParent.getParent();
                            }
                        }
                        else
                        {
                            buildXPath(relPath, sb, caretPosition);
                        }
                        // The variable name is the local part of relPath's second token read as a
                        // QName.
                        varName = QNameUtil.stringToQName(((XQueryToken)relPath.getTokens().get(1)).getText()).getLocalPart();
                    }
                    // After a fully typed variable, the typed word names the variable instead.
                    if (isXpathAfterVarCompilation) {
                        varName = possiblePartKeyword;
                    }
                    XQueryType xqType = null;
                    // The compiled context's variables are matched by name first; only when none
                    // matches are the in-scope bindings collected and a synthetic query compiled,
                    // whose context then replaces ctx for the path lookup.
                    if (varName != null) {
                        QNameToken varToken = null;
                        for (QNameToken qToken : ctx.getAllVariables().keySet()){
                            if (qToken.getName().equals(varName)) {
                                varToken = qToken;
                                break;
                            }//if
                        }//for
                        if (varToken != null) {
                            xqType = ctx.getVariable(varToken).returnType(true);
                        } else {
                            Map<String, XQueryAST> allVars = new HashMap<String, XQueryAST>();
                            if (relPath != null) {
                                // The scope walk starts from relPath when one was found, otherwise
                                // from the node at the caret.
                                findVisibleVariablesInitialization(relPath, allVars);
                            } else {
                                findVisibleVariablesInitialization(currNode, allVars);
                            }
                            XQTypeAndContext xqTypeAndContext = calculateType(allVars, varName, model);
                            if (xqTypeAndContext != null) {
                                xqType = xqTypeAndContext.xqType;
                                ctx = xqTypeAndContext.context;
                            }
                        }
                    }
                    
                    // A path whose first child is type 302 starts with a function call: its path
                    // text is appended and the return type of the operator whose QName matches the
                    // call's name replaces any variable type.
                    if ((relPath != null 
                         && relPath.getChild(0).getType() == 302)) {
                        buildXPath(relPath, sb, caretPosition);
                        String funcName = relPath.getChild(0).getChild(0).getXQuery();
                        QName funcQName = QNameUtil.stringToQName(funcName, ctx);
                        
                        for(Operator op : ctx.getOperatorManager().getAllOperators())
                        {
                            if (op.getName().asQName().equals(funcQName))
                            {
                                xqType = op.getReturnType();
                                break;
                            }
                        }
                    }
                    // The rebuilt path becomes a filter that always starts with '/', so "a/b"
                    // becomes "/a/b"; an empty path keeps an empty filter that matches every path.
                    String filter = sb.toString();
                    if (filter.length() > 0 && !filter.startsWith("/")) {
                        filter = "/" + filter;
                    }
                    
                    if (xqType != null) {
                        
                        // All paths reachable from the type are listed and kept only when they
                        // extend the filter.
                        List<String> xPaths = 
                            XQueryTextUtil.getAllXPathCompletions(xqType, ctx, 1, new ArrayList<QName>());
                        for (String xpath : xPaths) {
                            if (xpath.startsWith(filter)) {
                                // A path equal to the filter adds nothing beyond what is typed, so
                                // it is skipped.
                                String cuttedXpath = xpath.substring(filter.length());
                                if (cuttedXpath.trim().length() == 0) {
                                    continue;
                                }
                                // The label starts at the last '/' at or before the end of the
                                // filter; for filter "/a/" and path "/a/c/d" the remainder "c/d"
                                // starts at 3, the '/' before it is at 2, and the label is "/c/d".
                                XQueryListDataItem xpathDataItem = 
                                    new XQueryListDataItem(xpath.substring(
                                                               xpath.lastIndexOf('/', xpath.length() - cuttedXpath.length())), 
                                        xpath.substring(
                                                               xpath.lastIndexOf('/', xpath.length() - cuttedXpath.length())), 
                                        OracleIcons.
                                        getIcon("pathlib.png"));
                                completion.add(xpathDataItem);
                            }
                        }
                        int completionSize = completion.size();
                        // An empty path list falls through to keyword and function completion
                        // instead of returning.
                        if (completionSize > 0)
                        {
                            XQueryListDataItem[] completionArray =
                                completion.toArray(new XQueryListDataItem[completionSize]);
                            return new XQueryInsightData(completionArray, this, false, caretPosition - length);
                        }
                    }
                }
            }
            // When the scan stopped on '$', a '$' is appended to the end of the word, so the
            // matching below is against that extended text.
            if (currentChar == '$') {
                possiblePartKeyword += '$';
            }
            //add keywords for completion
            if (possiblePartKeyword.length() > 0) {
                // Keywords are offered when they start with the word.
                for (String keyword : XQueryKeywords.keywords().keySet()) {
                    if (keyword.startsWith(possiblePartKeyword)) {
                        XQueryListDataItem keywordDataItem =
                            new XQueryListDataItem(keyword, keyword, OracleIcons.getIcon("key.png"));
                        completion.add(keywordDataItem);
                    }
                }
                
                // Operators in the default function namespace are shown by local name with "()",
                // while operators in the namespace bound to the typed prefix are shown as
                // prefix:name(); functionsSet records local names so a function listed in one form
                // is not added in the other.
                String defaultFuncNs = model.getContextAfterCompile().getDefaultFunctionNamespace();
                Set<String> functionsSet = new HashSet<String>();
                // The prefix is the text before the first colon, or the whole word when there is
                // none: "fn:con" gives "fn" and "con" gives "con".
                String opPrefix = possiblePartKeyword.substring(0, possiblePartKeyword.indexOf(':') < 0 ? 
                                                                possiblePartKeyword.length() : 
                                                                possiblePartKeyword.indexOf(':'));
                //get NS for prefix of function
                String namespace = model.getContextAfterCompile().getNamespace(opPrefix);
                namespace = namespace == null ? "" : namespace;
                
                for (Operator op : model.getContextAfterCompile().getOperatorManager().getAllOperators()) {
                    String opLocalName = op.getName().getName() + "()";
                    String opNs = op.getName().getURI();
                    String opFullName = opPrefix + ":" + opLocalName;

                    if (opNs.equals(defaultFuncNs) && !functionsSet.contains(opLocalName) && opLocalName.startsWith(possiblePartKeyword)) {
                        XQueryListDataItem funcDataItem = new XQueryListDataItem(opLocalName, opLocalName, 
                                                                                 OracleIcons.getIcon("function.png"));
                        completion.add(funcDataItem);
                        functionsSet.add(opLocalName);
                    }
                    
                    if (opNs.equals(namespace) && !functionsSet.contains(opLocalName) && opFullName.startsWith(possiblePartKeyword)) {
                        XQueryListDataItem funcDataItem = new XQueryListDataItem(opFullName, opFullName, 
                                                                                 OracleIcons.getIcon("function.png"));
                        completion.add(funcDataItem);
                        functionsSet.add(opLocalName);
                    }
                }
                
                //Collect prefixes from the context and the prolog elements
                //(namespace declarations, imports) and functions declared
                //in the prolog or in imported libraries.
                Set<String> prefixes = new HashSet<String>();
                // Maps each module-import location to its import prefix; a location listed by two
                // imports keeps the prefix of the later one.
                Map<String, String> locations = new HashMap<String, String>();
                // Context prefixes are added without filtering; every prefix is filtered against
                // the word when the items are built.
                for (String prefix : model.getContextAfterCompile().getAllNamespaces().keySet())
                {
                    prefixes.add(prefix);
                }
                
                for (IPrologElement element : model.getPrologElements()) {
                    if (element instanceof IAbstractImport && 
                         ((IAbstractImport)element).getPrefix().startsWith(possiblePartKeyword)) {
                        prefixes.add(((IAbstractImport)element).getPrefix());
                    }
                    if (element instanceof IModuleImport) {
                        IModuleImport libImport = (IModuleImport)element;
                        for (String libLocation : libImport.getLocations()) {
                            locations.put(libLocation, libImport.getPrefix());
                        }
                    }
                    if (element instanceof INamespaceDecl && 
                         ((INamespaceDecl)element).getPrefix().startsWith(possiblePartKeyword)) {
                        prefixes.add(((INamespaceDecl)element).getPrefix());
                    }
                    // Functions declared in this prolog are shown by qualified name without
                    // parentheses and are not recorded in functionsSet.
                    if (element instanceof IFunctionDecl) {
                        IFunctionDecl funcDecl = (IFunctionDecl)element;
                        String funcName = QNameUtil.qNameToString(funcDecl.getName());
                        if (funcName.startsWith(possiblePartKeyword))
                        {
                            XQueryListDataItem funcDataItem = new XQueryListDataItem(funcName, funcName, 
                                                                                     OracleIcons.getIcon("function.png"));
                            completion.add(funcDataItem);
                        }
                    }
                }
                
                // Each imported library is loaded from its location resolved against this file's
                // URL, and its declared functions are shown under the import's prefix with "()"
                // unless an operator with the same local name was already listed.
                for (String location : locations.keySet()) {
                    URL libUrl = CommonUtils.urlFromString(location, model.getXqFileUrl());
                    try {
                        // Any exception while resolving or loading a library skips only that
                        // library.
                        Node node = NodeFactory.findOrCreate(libUrl);
                        if (node instanceof AbstractXQueryNode) {
                            AbstractXQueryNode xqNode = (AbstractXQueryNode)node;
                            IXQueryModel libXqModel = xqNode.getXQueryModel(null);
                            for (IPrologElement libElement : libXqModel.getPrologElements()) {
                                if (libElement instanceof IFunctionDecl) {
                                    IFunctionDecl funcDecl = (IFunctionDecl)libElement;
                                    QName funcQName = funcDecl.getName();
                                    QName importedQName = new QName(funcQName.getNamespaceURI(),
                                                                    funcQName.getLocalPart(),
                                                                    locations.get(location));
                                    String funcName = QNameUtil.qNameToString(importedQName) + "()";
                                    if (funcName.startsWith(possiblePartKeyword) && 
                                        !functionsSet.contains(funcQName.getLocalPart() + "()")) {
                                        XQueryListDataItem funcDataItem = 
                                            new XQueryListDataItem(funcName, funcName, 
                                                                   OracleIcons.getIcon("function.png"));
                                        completion.add(funcDataItem);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        //skip libraries that can't be loaded
                        continue;
                    }
                }
                
                
                // A library module also offers its own target namespace prefix.
                if (model.isLibraryModule() && model.getTargetNamespace() != null) {
                    String prefix = model.getTargetNamespace().getNsPrefix();
                    prefixes.add(prefix);
                }
                // Each matching prefix is offered with a trailing ':' so the user can go on to
                // type a local name.
                for (String prefix : prefixes) {
                    if (prefix.startsWith(possiblePartKeyword)){
                        prefix += ":";
                        XQueryListDataItem funcDataItem = new XQueryListDataItem(prefix, prefix,
                                                                                 new ImageIcon(this.getClass().getClassLoader()
                                                                                                   .getResource("oracle/xquery/mapper/core/ui/common/res/images/xml_ns_16x16.png"))
                                                                                );
                        completion.add(funcDataItem);
                    }//if
                }


                
                int completionSize = completion.size();
                if (completionSize > 0)
                {
                    XQueryListDataItem[] completionArray =
                        completion.toArray(new XQueryListDataItem[completionSize]);
                    // Unlike the earlier returns, the start is the first character of the word,
                    // offset 5 in the "let $ab" example, so the item replaces only the typed text.
                    return new XQueryInsightData(completionArray, this, false, caretPosition - length + 1);
                }
            }
        }
        return null;
    }
    
    
    /**
     * Method for calculating type of given variable in defined context. First find initialization 
     * AST element and go through its sub elements and find first non-var-refernce element, after that 
     * create xquery with this element and calculate type. Also add all declared var references from found 
     * sub elements into result xquery.
     */
    private XQTypeAndContext calculateType(Map<String, XQueryAST> allVars, String varName, IXQueryModel xqModel) {
        // Follows a chain of variable references from the binding of varName: a type 343 binding
        // whose first child is type 370 is recorded in astPath and the referenced variable's
        // binding is taken next, and the contains check stops a cycle from looping forever.
        XQueryAST init = allVars.get(varName);
        List<XQueryAST> astPath = new ArrayList<XQueryAST>();
        String varRefName = null;
        
        while (init != null) {
            if (init.getType() == 360 || init.getType() == 351) {
                break;
            } else if (init.getType() == 343 && !astPath.contains(init)) {
                astPath.add(init);
                if (init.getChild(0).getType() == 370) {
                    varRefName = init.getChild(0).getChild(0).getXQuery();
                    init = allVars.get(varRefName);
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        // A type 360 binding is unwrapped to its first child before the type 351 test.
        if (init != null && init.getType() == 360) {
            init = init.getChild(0);
        }

        
        // Only a chain ending in a type 351 node yields a query; any other ending returns null.
        if (init != null && init.getType() == 351) {

            // The declared variable is the last one reached along the chain, or varName itself
            // when no reference was followed.
            if (varRefName == null) {
                varRefName = varName;
            }

            // The synthetic query declares the root variable as external with the found type,
            // declares the intermediate expressions and ends with the outermost expression, so
            // compiling it gives that expression's static type.
            StringBuilder xquery = new StringBuilder();
            //Add all namespace and schema import declarations into result xquery
            for (IPrologElement element : xqModel.getPrologElements()) {
                if (element instanceof INamespaceDecl) {
                    xquery.append(element.toString());
                }
                if (element instanceof ISchemaImport) {
                    xquery.append(element.toString());
                }
            }
            xquery.append("declare variable $");
            xquery.append(varRefName);
            xquery.append(" as ");
            //Deal with Annotations
            boolean isFoundAnnotation = false;
            // With annotations on, tokens after the type node are scanned, skipping
            // whitespace-only tokens; each following token of type -66 contributes its text minus
            // its first four and last three characters as the type, and the first other token ends
            // the scan.
            if (xqModel.isAnnOn()) {
                List<TokenArchive.Token> tokens = xqModel.getLastCompilerResult().getTokenCollection().getAllTokens();
                int tokenIndex = init.getTokenStopIndex();
                for (int j = tokenIndex + 1; j < tokens.size(); ++j) {
                    TokenArchive.Token token = tokens.get(j);
                    String tokenText = token.getOriginalText();
                    if (tokenText.trim().length() == 0) {
                        continue;
                    } else if (token.getType() == -66) {
                        isFoundAnnotation = true;
                        xquery.append(tokenText.substring(4, 
                                                       tokenText.length() - 3).trim());
                    } else {
                        break;
                    }
                }
            }
            // Without annotations, or when none followed, the type node's own text is used.
            if (!xqModel.isAnnOn() || !isFoundAnnotation) {
                xquery.append(init.getXQuery());
            }
            xquery.append(" external;");
            
            //Construct intermediate declared variables and their initializations
            for (int i = astPath.size() - 1; i > 0; --i) {
                xquery.append("declare variable ");
                xquery.append("$var").append(i);
                xquery.append(" := ");
                xquery.append(astPath.get(i).getXQuery());
                xquery.append(";");
            }
            if (astPath.size() > 0) {
                xquery.append(astPath.get(0).getXQuery());
            } else {
                xquery.append("$");
                xquery.append(varRefName);
            }
            
            // A fresh editor context is used for compilation; if creating it throws, a copy of the
            // model's compiled context is used instead.
            Context ctx = null;
            try {
                ctx =
                    XQueryContextFactory.createEditorXdbcContext(xqModel.getXqFileUrl(),
                                                                 new oracle.ide.Context());
            } catch (XQException e) {
                ctx = new Context(xqModel.getContextAfterCompile());
            }
            Reader xqReader = new StringReader(xquery.toString());
            ICompilerResult compilerResult =
                CompilerSvc.compileProlog(xqReader, ctx, 14, 2, true);
            // A result comes back only when compilation reports no exceptions; the type is taken
            // from the root's first child's second child, and the compiler context is returned
            // with it so later path lookups resolve names from the copied imports.
            if (compilerResult.getExceptions().size() == 0) {
                XQueryType xqType = compilerResult.getRootNode().getChild(0).getChild(1).getExpression().returnType(true);
                XQTypeAndContext result = new XQTypeAndContext();
                result.xqType = xqType;
                result.context = compilerResult.getCompilerContext();
                return result;
            }
        }
        return null;
    }
    
    /**
     * Pairs a computed type with the context it was compiled in, so the path lookup uses matching
     * type definitions.
     */
    private static class XQTypeAndContext {
        public XQueryType xqType;
        public Context context;
    }
    
    /**
     * Collects every binding visible from the node and keeps the names that start with the typed
     * prefix; positional variables are included since they appear in the map too.
     */
    private void findVisibleVariables(XQueryAST ast, Set<String> varNames, String template)
    {
        Map<String, XQueryAST> allVars = new HashMap<String, XQueryAST>();
        findVisibleVariablesInitialization(ast, allVars);
        for (String varName : allVars.keySet()) {
            if (varName.startsWith(template)) {
                varNames.add(varName);
            }
        }
    }


    /**
     * Climbs from the node to the root, adding at each level the variables that level binds,
     * mapped to their binding expression or to null for positional variables; as outer levels are
     * visited later, a name bound at several levels keeps the outermost entry.
     */
    private void findVisibleVariablesInitialization(XQueryAST ast, Map<String, XQueryAST> allVars)
    {
        String varName = "";
        
        if (ast.getType() == 370)
        {
            varName = ast.getChild(0).getXQuery();
        }
        // For a type 303 node whose second child is type 329, each non-empty parameter maps its
        // name to its second child.
        if (ast.getType() == 303)
        {
            List<XQueryAST> funcData = ast.getChildren();
            if (funcData.size() > 1 && funcData.get(1).getType() == 329)
            {
                List<XQueryAST> params = funcData.get(1).getChildren();
                for (XQueryAST param : params)
                {
                    if (param.getChildren() != null && param.getChildren().size() > 0)
                    {
                        varName = param.getChild(0).getChild(0).getXQuery();
                        allVars.put(varName, param.getChild(1));
                    }
                }
            }
        }   
        // For a type 299 node, each type 301 clause under a type 300 child maps its name to the
        // last child; with three children the middle child holds a positional variable, which is
        // mapped to null when its name is non-empty.
        if (ast.getType() == 299)
        {
            for(XQueryAST child : ast.getChildren()){

                if (child.getType() == 300)
                {
                    for (XQueryAST forClause : child.getChildren())
                    {
                        if (forClause.getType() == 301)
                        {
                            varName = forClause.getChild(0).getChild(0).getXQuery();
                            XQueryAST initVarExpr;
                            if (forClause.getChildCount() == 3)
                            {
                                String posVar = forClause.getChild(1).getChild(0).getChild(0).getXQuery();
                                if (posVar.length() > 0)
                                {
                                    allVars.put(posVar, null);
                                }
                                initVarExpr = forClause.getChild(2);
                            }
                            else
                            {
                                initVarExpr = forClause.getChild(1);
                            }
                            allVars.put(varName, initVarExpr);
                        }
                    }
                }
                // Each type 312 entry under a type 311 child maps its name to its second child.
                if (child.getType() == 311)
                {
                    for (XQueryAST letAssign : child.getChildren())
                    {
                        if (letAssign.getType() == 312)
                        {
                            varName = letAssign.getChild(0).getChild(0).getXQuery();
                            XQueryAST initVarExpr = letAssign.getChild(1);
                            allVars.put(varName, initVarExpr);
                        }
                    }
                }
            }
        }    

        // The children of a type 340 second child are read as name/expression pairs, and a type
        // 360 in the expression slot skips one extra child; for children [$x, 360 node, expr, $y,
        // expr2] this maps x to the 360 node and y to expr2.
        if (ast.getType() == 339) {
            if (ast.getChild(1)
                        .getType() == 340) {
                List<XQueryAST> children = ast.getChild(1).getChildren();
                for (int i = 0; i < children.size(); i += 2) {
                    XQueryAST expr = children.get(i);
                    if (expr.getType() == 370) {
                        varName = expr.getChild(0).getXQuery();
                    }
                    expr = children.get(i + 1);
                    if (expr.getType() == 360) {
                        ++i;
                    }
                    allVars.put(varName, expr);
                }
            }
        }

        // A type 254 node whose first child is type 370 binds that name to its second child.
        if (ast.getType() == 254) {
            if (ast.getChild(0).getType() == 370) {
                varName = ast.getChild(0).getChild(0).getXQuery();
                allVars.put(varName, ast.getChild(1));
            }
        }

        if (ast.getParent() != null) {
            findVisibleVariablesInitialization(ast.getParent(), allVars);
        }
    }

    /**
     * Descends depth-first into the child whose span contains the offset and returns the first
     * node of type 343 or 331; the search ends at the first containing child, so it returns null
     * when that branch holds no such node or no child contains the offset.
     */
    private XQueryAST getRelPathFromPredicate(XQueryAST predicate, int offset) {
        for (XQueryAST child : predicate.getChildren()) {
            int start = ASTUtil.getStart(child);
            int end = ASTUtil.getEnd(child);
            if (offset >= start && offset <= end) {
                if (child.getType() == 343
                        ||  child.getType() == 331) {
                    return child;
                } else {
                    return getRelPathFromPredicate(child, offset);
                }
            }
        }
        return null;
    }
    
    /**
     * Appends to sb the path text of the node's children up to the offset, recursing into children
     * that start at or before it.
     */
    private void buildXPath(XQueryAST ast, StringBuilder sb, int offset) {
        for (XQueryAST child : ast.getChildren()) {
            int start = ASTUtil.getStart(child);
            int end = ASTUtil.getEnd(child);
            // A type 336 child holding a single type 380 node contributes its type 145 and 158
            // tokens that end at or before the offset, then the path under the offset inside it is
            // appended.
            if (child.getType() == 336) {
                if (child.getChildCount() == 1 &&
                    child.getChild(0).getType() == 380) {
                    XQueryAST error = child.getChild(0);
                    List<XQueryToken> tokens = error.getTokens();
                    for (XQueryToken token : tokens) {
                        if (token.getStopIndex() <= offset && 
                            (token.getType() == 145 || 
                             token.getType() == 158)) {
                            sb.append(token.getText());
                        }
                    }
                }
                XQueryAST relPath = getRelPathFromPredicate(child, offset);
                if (relPath != null) {
                    buildXPath(relPath, sb, offset);
                }
            } else if (child.getType() == 319) {
                // Each type 319 step is preceded by "/@" when the parent's first token has type 15
                // and by "/" otherwise, and a step containing the caret is cut there: text
                // "customer" starting at 40 with the caret at 43 gives "cus".
                if (((XQueryToken)ast.getTokens().get(0)).getType() == 15) {
                    sb.append("/@");
                } else {
                    sb.append("/");
                }
                if (offset >= start && offset <= end) {
                    sb.append(child.getXQuery().substring(0, offset - start));
                } else {
                    sb.append(child.getXQuery());
                }
            } else if (child.getType() == 380) {
                // A type 380 child contributes the raw buffer text up to the offset; an unknown
                // start of -1 falls back to the parent's start.
                if (start == -1) {
                    start = ASTUtil.getStart(child.getParent());
                }
                sb.append(getTextBuffer().getString(start, offset - start));
            } else {
                if (ASTUtil.getStart(child) <= offset) { 
                    buildXPath(child, sb, offset);
                }
            }
        }
    }

    /**
     * Updates the shown data in place as typing continues; any failure, including data of another
     * class, yields null.
     */
    @Override
    public InsightData updateInsightData(BasicEditorPane codeEditor, 
                                         InsightData lastData)
    {
        try {
            ((XQueryInsightData)lastData).updateData();
            return lastData;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Each call creates a new list view using the XQuery item renderer.
     */
    @Override
    public InsightView getInsightView()
    {
        return new ListInsightView(new XQueryCompletionRenderer());
    }
    
    /**
     * Keeps m_isStaleData in step with the model: set when a refresh is needed, cleared after an
     * update; disposal changes nothing.
     */
    private IXQueryModel.ModelListener m_modelListener = new XQueryModelChangeAdapter()
    {
        @Override
        public void refreshNeeded()
        {
            XQueryCompletionInsight.this.m_isStaleData = true;
        }
        
        @Override
        public void modelUpdate()
        {
            XQueryCompletionInsight.this.m_isStaleData = false;
        }

        @Override
        public void modelDisposed() {
        }
    };
    
    
    /**
     * Defaults to an empty list, which the two-argument constructor replaces.
     */
    private List<IXQueryInsightItemsProvider> m_insightItemsProviders = 
        new ArrayList<IXQueryInsightItemsProvider>();
    
    private List<IXQueryInsightSuppressor> m_suppressors = 
        new ArrayList<IXQueryInsightSuppressor>();
    
    /**
     * True from invokeAction until the next actionPerformed or until getInsightData sees the caret
     * at offset 0.
     */
    private boolean m_isCtrlSpaceAction;
    
    /**
     * Written by the model listener and read by actionPerformed to hold back timer popups until
     * the model has been updated.
     */
    private boolean m_isStaleData;

    public static char[] COMPLETION_TRIGGERS =
        { '$', '/', ':' };
        
    public enum CompletionType
    {
        XPATH,
        VARIABLE_NAME,
        FUNCTION_NAME,
        UNDEFINED
    }
}
