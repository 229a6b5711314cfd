/*
 * Function-call node that NodeFactory uses for calls that are neither sourcing nor transforming.
 * It can also be created as a new data() call that wraps an existing expression. A call created
 * that way is marked ADDED, and that status switches its displayed signature to the data
 * function's name.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.List;

import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.mapper.network.impl.XQNetworkEditor;
import oracle.xquery.mapper.core.model.util.Reference;

public class ObscuredFunctionCall extends TransformingFunctionCall
{  
  public ObscuredFunctionCall(List<INwNode> nodes, XQueryASTWrapperNode node, AbstractNwNode parent, Reference.BranchKind branchKind)
  {
    super(nodes, node, parent, branchKind);
  }

  /**
   * Creates an artificial 'data' function
   * 
   * @param argumentExpr
   * @param rollbackActions
   */
  public ObscuredFunctionCall(AbstractNwNode argumentExpr, List<RollbackAction> rollbackActions)
  {
    // ADDED marks the node as new rather than parsed, which getFormattedFunctionSignature checks.
    // The argument is recorded both in the argument list and as a child, and the insertion is
    // logged in rollbackActions.
    mMutationStatus = MutationStatus.ADDED;
    AbstractFunctionCall.ArgumentNode argNode = new AbstractFunctionCall.ArgumentNode(argumentExpr, rollbackActions);
    getArgumentNodes().add(argNode);
    insertChild(argNode, -1, rollbackActions);
  }

  @Override
  public String getFormattedFunctionSignature()
  {
    if (mMutationStatus == MutationStatus.ADDED)
    {
      return QNameUtil.qNameToString(XQNetworkEditor.DATA_FUNC_QNAME, getContext());
    }
    return super.getFormattedFunctionSignature();
  }
  
   

  @Override
  public void accept(NetworkVisitor nwVisitor)
  {
    nwVisitor.visit(this);
  }  
}
