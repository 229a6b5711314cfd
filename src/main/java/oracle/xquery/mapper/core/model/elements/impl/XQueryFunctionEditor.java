package oracle.xquery.mapper.core.model.elements.impl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.ide.Context;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.IXQFunctionNetwork;
import oracle.xquery.mapper.core.mapper.network.impl.NetworkFactory;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.elements.IXQueryFunctionDefinition;
import oracle.xquery.mapper.core.model.elements.IXQueryFunctionEditor;
import oracle.xquery.mapper.core.model.impl.XQueryModelFactory;
import oracle.xquery.mapper.core.model.prologElements.IFunctionDecl;
import oracle.xquery.mapper.core.model.prologElements.impl.FunctionDecl;

/** Editor for query function */
public class XQueryFunctionEditor implements IXQueryFunctionEditor
{
  // - Public interface - //
  
  public List<CodeChange> addParameter(QName paramQName, ISequenceTypeDeclaration type)
  {
    // Produces one insertion and removes nothing. With an existing parameter b, the text is ", $b
    // as " followed by the type text.
    List<CodeChange> changes = new ArrayList<CodeChange>();
    StringBuilder buffer = new StringBuilder();
    
    // Add ", " if there's already another parameter
    if (m_fn.getFunctionDecl().getParameters().size() > 0)
      buffer.append(", ");
    buffer.append("$").append(QNameUtil.qNameToString(paramQName));
    buffer.append(" as ");
    type.toString(buffer, null);
    
    // Find where to insert the parameter
    int start = 0;
    XQueryAST ast = m_fn.getFunctionDecl().getASTNode();
    XQueryAST child = ast.getFirstChild();
    // With no parameters, the text goes right after the token that follows the name node.
    // Otherwise it goes after the last token of the parameter list.
    if (m_fn.getFunctionDecl().getParameters().size() <= 0)
    {
      // Use stop index here, token starting index will overload the indexing
      XQueryToken token = ast.getTokenAt(child.getTokenStopIndex()+1);
      
      // This is the character offset just past the end of that token's text.
      start = token.getStartIndex() + token.getText().length();
    }
    else
    {
      child = child.getNextSibling();
      // Parameter list node
      if (child != null && child.getType() == 329)
      {
        XQueryAST param = child.getFirstChild();
        // Walks to the last parameter; the list has at least one child because the declaration
        // reports parameters.
        while (param.getNextSibling() != null)
          param = param.getNextSibling();
        XQueryToken token = param.getTokenAt(child.getTokenStopIndex());
        
        start = token.getStartIndex() + token.getText().length();
      }
    }
    // Insert the new parameter text
    changes.add(new CodeChange(start, start, buffer.toString()));
    return changes;
  }
  
  public List<CodeChange> updateReturnType(ISequenceTypeDeclaration returnType)
  {
    List<CodeChange> changes = new ArrayList<CodeChange>();

    // Null means there is no return type yet, so text is inserted rather than replaced.
    XQueryAST oldReturnType = null;
    // Find if there's a previous type declaration
    XQueryAST ast = m_fn.getFunctionDecl().getASTNode();
    XQueryAST prevChild = ast.getFirstChild();
    
    XQueryAST child = prevChild.getNextSibling();
    // Parameter list node
    if (child != null && child.getType() == 329)
    {
      // prevChild ends as the last node before any return type: the name, or the parameter list
      // when one is present.
      prevChild = prevChild.getNextSibling();
      child = child.getNextSibling();
    }
    
    // Sequence type node
    if (child != null && child.getType() == 351)
      oldReturnType = child;
    
    StringBuilder buf = new StringBuilder();
    returnType.toString(buf, null);
    
    // Example: with no declared type and new type text T, the inserted text is " as T".
    String newTypeText = (m_fn.getFunctionDecl().getType() != null ? "" : "as ") + buf.toString();
    
    CodeChange cc = null;
    if (oldReturnType == null)
    {
      // Find the token after which the return type is inserted
      int startSearch =
        (prevChild != null ? prevChild.getTokenStopIndex() : m_fn.getFunctionDecl().getASTNode().getTokenStartIndex() + 5);

      XQueryToken token = null;

      // Scans forward inside the declaration for the first token of type 150 and inserts the type
      // right after it. If no such token is found, no signature change is produced.
      while (startSearch <= m_fn.getFunctionDecl().getASTNode().getTokenStopIndex())
      {
        token = m_fn.getFunctionDecl().getASTNode().getTokenAt(startSearch++);
        if (token.getType() == 150)
          break;
        token = null;
      }
      if (token != null)
      {
        int end = token.getStartIndex() + token.getText().length();
        cc = new CodeChange(end, end, " " + newTypeText);
      }
    }
    else
    {
      // Replaces exactly the characters from the first token to the end of the last token of the
      // old type node.
      XQueryToken token = oldReturnType.getTokenAt(oldReturnType.getTokenStartIndex());
      int start = token.getStartIndex();
      
      token = oldReturnType.getTokenAt(oldReturnType.getTokenStopIndex());
      int end = token.getStartIndex() + token.getText().length();
      
      cc = new CodeChange(start, end, newTypeText);
    }
    
    if (cc != null)
      changes.add(cc);
    
    // Body changes are appended after the signature change. All offsets refer to the same unedited
    // text.
    List<CodeChange> functionBodyChanges = updateFunctionBody(returnType);
    if (functionBodyChanges != null && functionBodyChanges.size() > 0) 
      changes.addAll(functionBodyChanges);
    
    return changes;
  }

  public List<CodeChange> updateSignature(oracle.xml.xquery.xdbc.Context ctx, QName fnName, ISequenceTypeDeclaration returnType,
                                  List<INamedType> params)
  {
    // One replacement runs from the declaration start up to the first node after the name,
    // parameter list and return type. The new signature plus a space replaces that range.
    List<CodeChange> changes = new ArrayList<CodeChange>();
    
    // Replace current signature
    String newSignature = FunctionDecl.toString(ctx, fnName, params, returnType, m_fn.getFunctionDecl().isProcedure(), m_fn.getFunctionDecl().isXQSEFunction());
    
    XQueryAST ast = m_fn.getFunctionDecl().getASTNode();
    int start = ASTUtil.getStart(ast);
    XQueryAST child = ast.getFirstChild();
    child = child.getNextSibling();
    // Skip the parameter list and the return type
    if (child != null && child.getType() == 329)
      child = child.getNextSibling();
    if (child != null && child.getType() == 351)
      child = child.getNextSibling();
    int end = ASTUtil.getStart(child);
    changes.add(new CodeChange(start, end, newSignature + " "));
    
    return changes;
  }

  public CodeChange updateParamType(int paramIndex, QName type)
  {
    CodeChange change = null;
    
    // Returns null when the index is at or past the parameter count.
    if (m_fn.getFunctionDecl().getParameters().size() > paramIndex)
    {
      INamedType param = m_fn.getFunctionDecl().getParameters().get(paramIndex);
      change = updateParamType(param, type);
    }
    
    return change;
  }
  
  public CodeChange updateParamType(INamedType param, QName type)
  {
    CodeChange change = null;

    // The parameter is found by name. Its form and occurrence are kept; only the type name
    // changes.
    XQueryAST paramNode = FunctionDecl.getParameterAst(m_fn.getFunctionDecl(), param.getName());
    ISequenceTypeDeclaration newType = XQueryModelFactory.createSequenceTypeDeclaration(param.getType().getForm(),
                                                                                        type,
                                                                                        param.getType().getOccurence());
    // If a type is specified, replace it with the new type.
    if (paramNode.getChildCount() > 0)
    {
      XQueryAST typeDecl = paramNode.getFirstChild().getNextSibling();
      XQueryAST paramType = null;
      if (typeDecl != null)
      {
        if (typeDecl.getFirstChild() != null && typeDecl.getFirstChild().getType() == 351)
          paramType = typeDecl.getFirstChild();
      }
      
      if (paramType != null)
      {
        // Replaces the range from the start of the old type's first token to the end of its last
        // token.
        XQueryToken token = paramType.getTokenAt(paramType.getTokenStartIndex());
        int start = token.getStartIndex();      
        token = paramType.getTokenAt(paramType.getTokenStopIndex());
        int end = token.getStartIndex() + token.getText().length();
        
        StringBuilder buffer = new StringBuilder();
        newType.toString(buffer, null);
        change = new CodeChange(start, end, buffer.toString());
      }
    }
    
    return change;
  }

  public List<CodeChange> renameFunction(String fnLocalName)
  {
    List<CodeChange> changes = new ArrayList<CodeChange>();
    
    QName oldFnName = m_fn.getFunctionDecl().getName();
    QName newFnName = new QName(oldFnName.getNamespaceURI(), fnLocalName, oldFnName.getPrefix());
    
    XQueryAST ast = m_fn.getFunctionDecl().getASTNode();
    XQueryAST child = ast.getFirstChild();
    // The first child is the name node. Only its range is rewritten; call sites are not part of
    // the returned changes.
    int start = ASTUtil.getStart(child);
    int end = ASTUtil.getEnd(child);
    
    changes.add(new CodeChange(start, end, QNameUtil.qNameToString(newFnName, m_fn.getModel().getContextAfterCompile())));
    return changes;
  }
  
  public List<CodeChange> deleteFunction()
  {
    List<CodeChange> changes = new ArrayList<CodeChange>();
    // Replaces the declaration's full range with empty text; references to the function are left
    // as they are.
    int start = ASTUtil.getStart(m_fn.getFunctionDecl().getASTNode());
    int end = ASTUtil.getEnd(m_fn.getFunctionDecl().getASTNode());
    
    changes.add(new CodeChange(start, end, ""));
    return changes;
  }
  
  // - Implementation helper methods - //
  
  protected XQueryFunctionEditor(XQueryFunction fn, Context ideCtx)
  {
    m_fn = fn;
    ideContext = ideCtx;
  }
  
  /**
   * Retypes the body's result expressions to the untyped object name of the new return type.
   * Returns null for external, procedure, XQSE or invalid declarations, which have no return
   * expression to change.
   */
  private List<CodeChange> updateFunctionBody(ISequenceTypeDeclaration newRetType) 
  {
    IFunctionDecl fnDecl = m_fn.getFunctionDecl();
    
    // Do not update the return type in the body of external or procedure functions since they do not
    // have a return expression for us to change the type of.
    if (fnDecl.isExternal() || 
        fnDecl.isProcedure() || 
        fnDecl.isXQSEFunction() ||
        !fnDecl.isValid())
      return null;
    
    IXQueryFunctionDefinition fnDefn = m_fn.getFunctionDefinition();
    IXQFunctionNetwork network = NetworkFactory.createXQFunctionNetwork(fnDefn, ideContext);
    // Make sure everything that needs to be lazy initialized gets done so before getting the root 
    // of the network. 
    network.getAstOriginRoot();
    INwNode root = network.getRoot();
    // The network's root is the body's enclosed expression; its representative is what is renamed.
    if (root != null)
      root = root.getNodeRep();
    oracle.xml.xquery.xdbc.Context xdbcCtxt = m_fn.getModel().getContextAfterCompile();

    ArrayList<CodeChange> changes = new ArrayList<CodeChange>();
    // newName is the prefixed text for the root. newPrefix is the normalized prefix that the names
    // below the root are aligned to.
    String newName = QNameUtil.qNameToString(newRetType.getUntypedObjName(), xdbcCtxt);
    QName qname = newRetType.getUntypedObjName();
    qname = QNameUtil.normalizePrefix(qname, xdbcCtxt);
    String newPrefix = qname.getPrefix();
    
    // With no root, the returned list stays empty.
    if (root != null)
    {
      if (root.getEditor().canRename())
      {
        // Rename the root if possible. This will also update return type for all 
        // roots in an expression list, like for example [fn:true(), <a/>]
        // The type of a root node is the return type of the expression (all
        // expressions have return type).
        List<CodeChange> localChanges = root.getEditor().rename(newName, false);
        if (localChanges != null && !localChanges.isEmpty())
          changes.addAll(localChanges);
        
        // Descendants are re-prefixed so that names below the root use the new prefix.
        renameChildrenPrefix(root, changes, xdbcCtxt, newPrefix);
      }
      else if (root.getNodeType() == INwNode.NodeType.EXPR_LIST)
      {
        // The root could not be renamed, so rename each expression
        // of the expression list instead.
        List<? extends INwNode> children = root.getChildren();
        // Each list member that can be renamed gets the new name, and every member's descendants
        // are re-prefixed whether or not it was renamed.
        for (int i = 0, n = children.size(); i < n; i++)
        {
          INwNode child = children.get(i);
          if (child.getEditor().canRename())
          {
            // The child is a root of an expression in the expression list
            List<CodeChange> localChanges = child.getEditor().rename(newName, false);
            changes.addAll(localChanges);
          }

          renameChildrenPrefix(child, changes, xdbcCtxt, newPrefix);
        }
           
      }
    }
      
    
    return changes;
  }

  /**
   * Recursively rewrites the prefixes of renameable descendant names and keeps their local parts.
   * With newPrefix ns1, a child typed p:item becomes ns1:item; with an empty newPrefix it becomes
   * item. Unprefixed names, names already using newPrefix, and FLWOR nodes are not renamed, but
   * their children are still visited.
   */
  private void renameChildrenPrefix(INwNode parent, 
    List<CodeChange> accumulate, oracle.xml.xquery.xdbc.Context ctx, String newPrefix)
  {
    if (parent.getChildren().size() > 0)
    {
      for (INwNode child : parent.getChildren())
      {
        // The continue keeps this child from being visited a second time by the recursion at the
        // end of the loop.
        if (parent.getNodeType() == INwNode.NodeType.FLWOR && parent.getNodeRep().equals(child))
        {
          // Strange case. A FLWOR node may be marked as a child of another flwor.
          // This happens for nested flowers.
          // Traverse this child as well just because it is marked as a child
          renameChildrenPrefix(child, accumulate, ctx, newPrefix);
          continue;
        }

        if (child != null && child.getEditor().canRename() && child.getNodeType() != INwNode.NodeType.FLWOR)
        {
          ITreeTypeNode treeTypeNode = child.getTreeType();
          if (treeTypeNode != null)
          {
            QName qname = treeTypeNode.getQName();
            if (qname != null)
            {
              // Both prefixes are compared after normalization against the same context.
              qname = QNameUtil.normalizePrefix(qname, ctx);
              String currPrefix = qname.getPrefix();
              if (!"".equals(currPrefix.trim()) &&
                  !currPrefix.equals(newPrefix))
              {
                // Only rename when the prefix actually differs, so that
                // the code is not modified when no change is needed.
                String newname = 
                  "".equals(newPrefix.trim())
                    ? qname.getLocalPart()
                    : newPrefix + ":" + qname.getLocalPart();
                accumulate.addAll(child.getEditor().rename(newname, false));
              }
            }
          }
        }
        renameChildrenPrefix(child, accumulate, ctx, newPrefix);
      }

    }
  }

  protected IXQueryFunction m_fn;
  protected Context ideContext;
}
