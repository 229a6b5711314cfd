/*
 * Resolves the operator signature and kind for an XQuery AST wrapper node. The constructor first
 * looks the node up as a registered operator by qualified name and arity through the node's
 * context. If no operator is found and the underlying expression is a cast, it builds a
 * one-argument signature instead. In that fallback the kind stays 0, and when neither case applies
 * the signature also stays null.
 */
package oracle.xquery.mapper.core.mapper.network;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.CastExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.operators.OperatorManager;
import oracle.xml.xquery.operators.Signature;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractFunctionCall;

public class XQueryMapperOperator {
    private Signature signature;
    /**
     * Stays 0 whenever no operator is found, including for casts.
     */
    private int kind;

    public XQueryMapperOperator(XQueryASTWrapperNode mapperNode) {
        Operator operator = this.getOperator(mapperNode);
        if (operator != null) {
            this.signature = operator.getSignature();
            this.kind = operator.getKind();
        } else {
            // Reached when the node has no context, or the lookup found nothing or threw.
            Expression expr = (Expression)mapperNode.getToAST().getTreeNode();
            // 12 is the expression kind of a cast expression
            if (expr != null && expr.getExpressionKind() == 12) {
                CastExpression castExpr = (CastExpression)expr;
                XQueryType xqType = castExpr.returnType(false);
                List<XQueryType> inputTypes = new ArrayList<XQueryType>();
                inputTypes.add(XQueryType.ANYATOMICTYPE);
                // A cast takes one atomic argument, so the signature has a single anyAtomicType
                // input and the cast's return type as output.
                this.signature = new Signature(inputTypes, xqType);
            }
        }
    }

    private Operator getOperator(XQueryASTWrapperNode mapperNode) {
        XQueryASTWrapperNode operatorNode = mapperNode;
        // For a node of type 343 the name is read from its first child, or from that child's first
        // child when the child is of type 298.
        if (mapperNode.getType() == 343) {
            operatorNode = mapperNode.getChildren().get(0);
            if (operatorNode.getType() == 298) {
                operatorNode = operatorNode.getChildren().get(0);
            }
        }
        QName qName = AbstractFunctionCall.getQName(operatorNode);
        String uri = AbstractFunctionCall.getUri(operatorNode);
        Context context = operatorNode.getContext();
        // Without a context there is no operator manager to ask, so the constructor falls back to
        // the cast check.
        if (context == null) {
            return null;
        }
        // Only the local part of the parsed name is kept; the namespace comes from getUri.
        qName = new QName(uri, qName.getLocalPart());
        OperatorManager manager = context.getOperatorManager();
        TokenFactory factory = context.getTokenFactory();
        QNameToken qnameToken = factory.createQName(qName);
        Operator o = null;
        try {
            o = manager.getOperator(qnameToken, AbstractFunctionCall.getArity(operatorNode));
        } catch (Exception e) {}
        return o;
    }

    public Signature getSignature() {
        return this.signature;
    }

    public int getKind() {
        return this.kind;
    }
}
