/*
 * Turns one wrapped XQuery AST node into the matching network node, choosing the node class by the
 * AST node's numeric type. A few types are wrappers that are skipped by recursing into their only
 * or first child. Function calls go through createFunctionNode, which picks a sourcing,
 * transforming or ObscuredFunctionCall variant from the parent's node type, the branch kind and
 * the function's local name. Whenever no specific node results, a DefaultNode is built instead, so
 * a null is never returned. The shared nodes list and the branch kind are handed to the node
 * constructors, and constructors such as the combination and quantified nodes call back into
 * createNode for their operands.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.List;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.util.Debug;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.XQueryMapperOperator;
import oracle.xquery.mapper.core.mapper.network.impl.CheckTransformingVisitor;
import oracle.xquery.mapper.core.model.util.Reference;

/**
 * NodeFactory creates network nodes base on ASTNode.
 */
public class NodeFactory
{
  /**
   * createNode does not add the returned node to nodes or to the parent itself; the callers shown
   * here append it to nodes and then attach it with addChild.
   */
  public static AbstractNwNode createNode(List<INwNode> nodes, XQueryASTWrapperNode astWrNode, AbstractNwNode parent, Reference.BranchKind branchKind)
  {
    Debug.where((short) 4);
    Debug.write((short) 4, "Creating node for type: " + astWrNode.getType() + ", token:" + astWrNode.getToken());

    AbstractNwNode newNode = null;
    switch (astWrNode.getType())
    {
    case 299:
      newNode = new FlworNode(nodes, astWrNode, parent);
      break;
    case 302:
      // Here the AST node is itself the call, so it is passed both as the node to wrap and as the
      // node to classify.
      newNode = createFunctionNode(nodes, parent, astWrNode, astWrNode, branchKind);
      break;
    case 370 :
      newNode = new VarRefNode(nodes, astWrNode, parent, branchKind);
      break;
    case 286 :
      newNode = new DirElementConstructorNode(nodes, astWrNode, parent, branchKind);
      break;
    case 268 :
      newNode = new CompElementConstructorNode(nodes, astWrNode, parent, branchKind);
      break;
    case 39:  // fallthrough
    case 54:
    case 93:
    case 173:
      newNode = new LiteralNode(nodes, astWrNode, parent);
      break;
    case 264 :
      newNode = new CompAttributeConstructorNode(nodes, astWrNode, parent, branchKind);
      break;
    // A wrapper with no children leaves newNode null and ends up as a DefaultNode; otherwise its
    // first child is built against the same parent, so the wrapper gets no network node of its
    // own.
    case 307:
      // ignore
      List<XQueryASTWrapperNode> children = astWrNode.getChildren();
      if (!children.isEmpty())
      {
        XQueryASTWrapperNode firstChild = children.get(0);
        newNode = createNode(nodes, firstChild, parent, branchKind);
      }      
      break;
    // Zero children gives an EmptyNode, and exactly one child is built in place of this node; with
    // two or more children newNode stays null and the fallback below makes a DefaultNode.
    case 330:
      List<XQueryASTWrapperNode> astChildren = astWrNode.getChildren();
      if (astChildren.isEmpty())
      {
        newNode = new EmptyNode(astWrNode, parent);
      }
      if(astChildren.size() == 1)
      {
        XQueryASTWrapperNode firstChild = astChildren.get(0);
        newNode = createNode(nodes, firstChild, parent, branchKind);
      }      
      break;
    case 365 :            
      newNode = new NodeSeqCombinationExpr.UnionExpr(nodes, astWrNode, parent, branchKind);
      break;
    case 94 :            
      newNode = new NodeSeqCombinationExpr.IntersectExpr(nodes, astWrNode, parent, branchKind);
      break;
    case 64 :            
      newNode = new NodeSeqCombinationExpr.ExceptExpr(nodes, astWrNode, parent, branchKind);
      break;
    // Assumes at least one child. A first child of type 298 is unwrapped one level, so the step
    // that decides this case is that child's own first child.
    case 343 :            
      children = astWrNode.getChildren();
      XQueryASTWrapperNode firstChild = children.get(0);
      if (firstChild.getType() == 298)
      {
        firstChild = firstChild.getChildren().get(0);
      }

      // The break leaves the switch at once; the RelativePathExprNode wraps the whole path AST but
      // is also handed the leading variable-reference step.
      if (firstChild.getType() == 370)
      {
        newNode = new RelativePathExprNode(nodes, astWrNode, parent, firstChild, branchKind);
        break;
      }

      // A path that starts with a function call is classified by that call but wraps the whole
      // path AST; any other first step leaves newNode null, which gives a DefaultNode.
      if(firstChild.getType() == 302)
      {
        newNode = createFunctionNode(nodes, parent, astWrNode, firstChild, branchKind);
      }
      break;
    case 97 :
      newNode = new SpecialConstructorNode(nodes, astWrNode, parent, branchKind, INwNode.NodeType.XPATH_ITEM);
      break;
    case 121 :
      newNode = new SpecialConstructorNode(nodes, astWrNode, parent, branchKind, INwNode.NodeType.XPATH_NODE);
      break;
    case 271 :
      newNode = new SpecialConstructorNode(nodes, astWrNode, parent, branchKind, INwNode.NodeType.COMP_TEXT_CONSTRUCTOR);
      break;
    case 265 :
      newNode = new SpecialConstructorNode(nodes, astWrNode, parent, branchKind, INwNode.NodeType.COMP_COMMENT_CONSTRUCTOR);
      break;
    case 270 :
      newNode = new SpecialConstructorNode(nodes, astWrNode, parent, branchKind, INwNode.NodeType.COMP_PI_CONSTRUCTOR);
      break;
    case 266 :
      newNode = new SpecialConstructorNode(nodes, astWrNode, parent, branchKind, INwNode.NodeType.COMP_DOC_CONSTRUCTOR);
      break;
    case 285 :
      newNode = new SpecialConstructorNode(nodes, astWrNode, parent, branchKind, INwNode.NodeType.DIR_COMMENT_CONSTRUCTOR);
      break;
    case 288 :
      newNode = new SpecialConstructorNode(nodes, astWrNode, parent, branchKind, INwNode.NodeType.DIR_PI_CONSTRUCTOR);
      break;
    case 296 :
      newNode = new ExpressionListNode(nodes, astWrNode, parent, branchKind);
      break;
    case 368 :
      newNode = new ValidateExprNode(nodes, astWrNode, parent, branchKind);
      break;
    case 293 :
      newNode = new EnclosedExpressionNode(nodes, astWrNode, parent, branchKind);
      break;
    case 282 :
      newNode = new AttributeListNode(nodes, astWrNode, parent, branchKind);
      break;
    case 304 :
      newNode = new IfThenElseNode(nodes, astWrNode, parent);
      break;
    case 339 :
      newNode = new QuantifiedExpressionNode(nodes, astWrNode, parent);
      break;
    default:
      newNode = new DefaultNode(nodes, astWrNode, parent, branchKind);
    }
    // Reached when a pass-through case had nothing to build, createFunctionNode found no operator,
    // or a path started with neither a variable reference nor a call.
    if (newNode == null)
      newNode = new DefaultNode(nodes, astWrNode, parent, branchKind);

    return newNode;
  }

  /*
   * e.g., func_call -> exprS -> varRef
   */
  private static AbstractNwNode createFunctionNode(List<INwNode> nodes, AbstractNwNode parent, XQueryASTWrapperNode astWrNode, XQueryASTWrapperNode functionCallNode, Reference.BranchKind branchKind)
  {
    // The operator is looked up on functionCallNode while the new node wraps astWrNode; the two
    // differ only when called from the path case above.
    XQueryMapperOperator op = AbstractFunctionCall.getMapperOperator(functionCallNode);
    // A null here makes createNode fall back to a DefaultNode.
    if (op == null)
      return null;

    // kinds 1 and 2 denote user defined functions
    boolean isUserDefined = op.getKind() == 1 ||
        op.getKind() == 2;
    // A call whose parent is a for/let clause counts as sourcing and is split only into
    // user-defined versus builtin, whatever the branch kind.
    boolean isSourcing = parent != null && parent.getNodeType() == INwNode.NodeType.FOR_LET_EXPR;
    if (isSourcing)
    {
      if (isUserDefined)
        return new SourcingUDFunctionCall(nodes, astWrNode, parent, branchKind);
      else
        return new SourcingBuiltinFunctionCall(nodes, astWrNode, parent, branchKind);
    }
    else
    {
      boolean isTransforming = branchKind == Reference.BranchKind.MAPPING;
      boolean isProcessing = isProcessingFunc(functionCallNode);
      // Both must hold: data($x) in a MAPPING branch is not processing, and any call outside a
      // MAPPING branch is not transforming, so either case lands in ObscuredFunctionCall.
      if (isTransforming && isProcessing)
      {
        if (isUserDefined)
          return new TransformingUDFFunctionCall(nodes, astWrNode, parent, branchKind);
        else
          return new TransformingBuiltinFunctionCall(nodes, astWrNode, parent, branchKind);
      }
      else
      {
        return new ObscuredFunctionCall(nodes, astWrNode, parent, branchKind);
      }                    
    }    
  }

  /**
   * Matches on the local name alone, so a function named data in any namespace counts as not
   * processing, and every other name counts as processing.
   */
  private static boolean isProcessingFunc(XQueryASTWrapperNode astNode)
  {
    QName fnName = AbstractFunctionCall.getQName(astNode);
    if ("data".equals(fnName.getLocalPart()))
      return false;
    else
      return true;    
  }

  /**
   * A MAPPING branch kind decides at once; any other kind, null included, is settled by a
   * CheckTransformingVisitor over the parent and the AST node.
   */
  private static boolean isTransformingFunc(INwNode parent, XQueryASTWrapperNode astWrNode, Reference.BranchKind branchKind)
  {
    if (branchKind != null && branchKind == Reference.BranchKind.MAPPING)
      return true;

    CheckTransformingVisitor ctv = new CheckTransformingVisitor();
    return ctv.isTransforming(parent, astWrNode);
  }  
}
