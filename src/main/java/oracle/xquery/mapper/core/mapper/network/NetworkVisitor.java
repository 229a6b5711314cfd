package oracle.xquery.mapper.core.mapper.network;

import oracle.xquery.mapper.core.mapper.network.nodes.AbstractFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.AttributeListNode;
import oracle.xquery.mapper.core.mapper.network.nodes.CompAttributeConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.CompElementConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.DefaultNode;
import oracle.xquery.mapper.core.mapper.network.nodes.DirAttributeConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.DirElementConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EmptyNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EnclosedExpressionNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ExpressionListNode;
import oracle.xquery.mapper.core.mapper.network.nodes.FlworNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ForLetClause;
import oracle.xquery.mapper.core.mapper.network.nodes.ForLetExpr;
import oracle.xquery.mapper.core.mapper.network.nodes.GroupBy2Node;
import oracle.xquery.mapper.core.mapper.network.nodes.GroupByAsVarNode;
import oracle.xquery.mapper.core.mapper.network.nodes.GroupByNode;
import oracle.xquery.mapper.core.mapper.network.nodes.IfThenElseNode;
import oracle.xquery.mapper.core.mapper.network.nodes.LiteralNode;
import oracle.xquery.mapper.core.mapper.network.nodes.NodeSeqCombinationExpr;
import oracle.xquery.mapper.core.mapper.network.nodes.ObscuredFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.OrderByClause;
import oracle.xquery.mapper.core.mapper.network.nodes.ParameterNode;
import oracle.xquery.mapper.core.mapper.network.nodes.QuantifiedExpressionNode;
import oracle.xquery.mapper.core.mapper.network.nodes.RelativePathExprNode;
import oracle.xquery.mapper.core.mapper.network.nodes.SourcingBuiltinFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.SourcingUDFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.SpecialConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.TransformingBuiltinFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.TransformingUDFFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.TypeSwitchNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ValidateExprNode;
import oracle.xquery.mapper.core.mapper.network.nodes.VarRefNode;
import oracle.xquery.mapper.core.mapper.network.nodes.WhereClause;

/**
 * Used for visiting all AbstractNodes and for performing activities appending a node type which
 * Java doesn't support. Document Object Model.
 * 
 * 
 */
public interface NetworkVisitor {

  /**
   * One overload per concrete node class. Adding a node class means adding an overload here and
   * updating every implementation.
   */
  void visit(LiteralNode literalNode);

  void visit(VarRefNode varNode);

  void visit(RelativePathExprNode pathNode);

  /**
   * Function calls are dispatched by their concrete subclass. AbstractFunctionCall and
   * TransformingFunctionCall have no overload of their own.
   */
  void visit(ObscuredFunctionCall functionCallNode);

  /**
   * FunctionCallNode nodes don't have a visitor because they are used as superclasses. UdfNode and
   * BuiltinFunctionCall are used as classes.
   * 
   * @param udfnode
   */
  void visit(TransformingUDFFunctionCall udfnode);

  /**
   * FunctionCallNode nodes don't have a visitor because they are used as superclasses. UdfNode and
   * BuiltinFunctionCall are used as classes.
   * 
   * @param udbi
   */
  void visit(SourcingBuiltinFunctionCall udbi);

  /**
   * FunctionCallNode nodes don't have a visitor because they are used as superclasses. UdfNode and
   * BuiltinFunctionCall are used as classes.
   * 
   * @param udbi
   */
  void visit(SourcingUDFunctionCall udbi);

  /**
   * FunctionCallNode nodes don't have a visitor because they are used as superclasses. UdfNode and
   * BuiltinFunctionCall are used as classes.
   * 
   * @param udbi
   */
  void visit(TransformingBuiltinFunctionCall udbi);

  /**
   * Arguments are visited separately from their owning function call.
   */
  void visit(AbstractFunctionCall.ArgumentNode argumentNode);

  void visit(CompAttributeConstructorNode compAttrConstrNode);

  void visit(CompElementConstructorNode compElemConstrNode);

  void visit(DirAttributeConstructorNode dirAttrConstrNode);

  void visit(DirElementConstructorNode dirElemConstrNode);

  void visit(AttributeListNode attributeListNode);

  void visit(FlworNode flworNode);

  void visit(ForLetClause forClause);

  void visit(ForLetExpr forLetExpr);

  void visit(WhereClause whereNode);

  void visit(OrderByClause orderByNode);

  void visit(GroupBy2Node groupBy2Node);
  
  void visit(GroupByAsVarNode groupByAsVarNode);

  void visit(GroupByNode groupByNode);

  /**
   * Nested node classes such as group variables, typeswitch clauses and set operators each get
   * their own overload.
   */
  void visit(GroupByNode.GroupVarNode groupVarNode);

  void visit(IfThenElseNode ifThenElse);

  void visit(TypeSwitchNode typeSwitchNode);

  void visit(TypeSwitchNode.CaseClause caseClause);

  void visit(TypeSwitchNode.DefaultClause defaultClause);

  /**
   * Union, intersect and except share NodeSeqCombinationExpr but still need separate overloads.
   */
  void visit(NodeSeqCombinationExpr.UnionExpr unionNode);

  void visit(NodeSeqCombinationExpr.IntersectExpr intersectNode);

  void visit(NodeSeqCombinationExpr.ExceptExpr exceptNode);

  void visit(EnclosedExpressionNode enclosedExpressionNode);

  void visit(ExpressionListNode expressionListNode);

  void visit(ParameterNode parameterNode);

  void visit(QuantifiedExpressionNode quantExprNode);

  void visit(EmptyNode emptyNode);

  void visit(DefaultNode defaultNode);

  void visit(ValidateExprNode valExprNode);

  /**
   * Any implementation must handle every overload, even if it ignores most of them.
   */
  void visit(SpecialConstructorNode specialConstructorNode);

}
