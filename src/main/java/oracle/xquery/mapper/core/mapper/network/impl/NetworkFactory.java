/*
 * Static factory methods that give other packages access to the protected constructors of Link and
 * Network and create the package's port types. Sink ports are created as INPUT_PORT and source
 * ports as OUTPUT_PORT. The overloads that take a FunctionsContainerModel create
 * TransformationContainerPort instead of Port.
 */
package oracle.xquery.mapper.core.mapper.network.impl;

import javax.swing.tree.TreePath;

import oracle.ide.Context;
import oracle.xquery.mapper.core.mapper.network.ILink;
import oracle.xquery.mapper.core.mapper.network.INetwork;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.IPort;
import oracle.xquery.mapper.core.mapper.network.IXQFunctionNetwork;
import oracle.xquery.mapper.core.model.IExpression;
import oracle.xquery.mapper.core.model.elements.IXQueryFunctionDefinition;
import oracle.xquery.mapper.core.model.util.XPath;
import oracle.xquery.mapper.core.ui.mapper.model.functionstree.FunctionsContainerModel;

public class NetworkFactory {

    public static ILink createLink(ILink.Style style) {
        // The ports are left null, so both must be set before the link is compared, hashed or
        // printed.
        return new Link(style);
    }

    public static ILink createLink(IPort source, IPort destination, ILink.Style style) {
        return new Link(source, destination, style);
    }
    
    public static IPort createSinkPort(INwNode node, ILink link, TreePath path) {
        return new Port(node, link, path, IPort.Type.INPUT_PORT);
    }
    
    public static IPort createSinkPort(FunctionsContainerModel txContainer, INwNode node, ILink link, TreePath path) {
        return new TransformationContainerPort(txContainer, node, link, path, IPort.Type.INPUT_PORT);
    }

    /**
     * The only overload that takes an XPath rather than a TreePath.
     */
    public static IPort createSourcePort(INwNode node, ILink link, XPath path) {
        return new Port(node, link, path, IPort.Type.OUTPUT_PORT);
    }
    
    public static IPort createSourcePort(FunctionsContainerModel txContainer, INwNode node, ILink link, TreePath path) {
        return new TransformationContainerPort(txContainer, node, link, path, IPort.Type.OUTPUT_PORT);
    }
    
    public static IPort createSourcePort(INwNode node, ILink link, TreePath path) {
        return new Port(node, link, path, IPort.Type.OUTPUT_PORT);
    }

    public static INetwork createNetwork(IExpression expr, Context ideContext) {
        // Uses the constructor without variable names, so the default empty list applies and the
        // network gets no parameter nodes.
        return new Network(expr, ideContext);
    }

    public static IXQFunctionNetwork createXQFunctionNetwork(IXQueryFunctionDefinition fn,Context ideContext) {
      return new XQFunctionNetwork(fn, ideContext);
    }
}
