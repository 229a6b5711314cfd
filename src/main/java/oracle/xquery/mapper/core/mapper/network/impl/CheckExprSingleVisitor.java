package oracle.xquery.mapper.core.mapper.network.impl;

import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.FlworNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ForLetExpr;
import oracle.xquery.mapper.core.mapper.network.nodes.IfThenElseNode;
import oracle.xquery.mapper.core.mapper.network.nodes.OrderByClause;
import oracle.xquery.mapper.core.mapper.network.nodes.QuantifiedExpressionNode;
import oracle.xquery.mapper.core.mapper.network.nodes.TypeSwitchNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ValidateExprNode;
import oracle.xquery.mapper.core.mapper.network.nodes.WhereClause;

/**
 * 
 * ExprSingle is defined in http://www.w3.org/TR/xpath20/#parse-note-ambiguity
 * 
 * Does the following component have is expr single?
 * 
 *  FunctionArgument
 *  ForExpr, let expr - as for the bound expression
 *  OrderByClause, order spec - as for expr
 *  WhereClause       - as for whole where clause
 *  IfThenElseExpr    - as for the then and else expressions
 *  Flwor expr        - as for the return expression 
 *  QuantifiedExpr    - as for the satisfies expression
 *  TypeSwitchExpr case clause and default clause - as for the return expression
 *  ValidateExpr
 *  
 * These components do not have is expr single
 *  LiteralNode
 *  VarRefNode
 *  AttributeListNode
 *  ExpressionListNode
 *  EnclosedExpressionNode
 * 
 */
public class CheckExprSingleVisitor extends NetworkVisitorAdapter {
    
    /**
     * mChecked is overwritten on each call. mIsExprSingle is cleared at the start of each call
     * and only set to true by the visit methods.
     */
    private INwNode mChecked = null;
    private boolean mIsExprSingle = false;

    /**
     * Precondition: checked must have a parent, or getParent().accept throws NullPointerException.
     * Only the direct parent is examined, and only the visit methods in this class can set the
     * result.
     */
    public boolean isExprSingle(INwNode checked) {
        mChecked = checked;
        mIsExprSingle = false;
        checked.getParent().accept(this);
        return mIsExprSingle;
    }
    
    /**
     * Any child of an argument node is an argument expression, so no identity check is needed.
     */
    public void visit(AbstractFunctionCall.ArgumentNode node) {
        mIsExprSingle = true;
    }

    public void visit(IfThenElseNode node) {
        // Identity comparison: the condition of the if does not qualify, only the then and else
        // nodes themselves.
        if (node.getThenNode() == mChecked || node.getElseNode() == mChecked) {
            mIsExprSingle = true;
        }
    }
    
    public void visit(FlworNode node) {
        // return expression of flwor expression
        if (node.getReturnBodyNode() == mChecked) {
            mIsExprSingle = true;
        }
    }

    /**
     * Only the bound right-hand expression qualifies, not the other parts of the for/let.
     */
    public void visit(ForLetExpr node) {
        // bound expression of for/let expression
        if (node.getRHSExprNode() == mChecked) {
            mIsExprSingle = true;
        }
    }
    
    /**
     * Every child of a where clause qualifies. The order by and validate visits below likewise
     * accept any child.
     */
    public void visit(WhereClause node) {
        mIsExprSingle = true;
    }
    
    public void visit(OrderByClause node) {
        // spec associated with an order by clause
        mIsExprSingle = true;
    }

    public void visit(QuantifiedExpressionNode node) {
        // verifying expression
        if (node.getSatisfiesExpression() == mChecked) {
            mIsExprSingle = true;
        }
    }

    public void visit(TypeSwitchNode.CaseClause node) {
        // return expression of the case clause
        if (node.getReturnNode() == mChecked) {
            mIsExprSingle = true;
        }
    }
    
    public void visit(TypeSwitchNode.DefaultClause node) {
        // return expression of the default clause
        if (node.getReturnNode() == mChecked) {
            mIsExprSingle = true;
        }
    }
    
    public void visit(ValidateExprNode node) {
        mIsExprSingle = true;
    }
}
