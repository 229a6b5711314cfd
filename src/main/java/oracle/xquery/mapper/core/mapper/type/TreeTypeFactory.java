package oracle.xquery.mapper.core.mapper.type;

import javax.xml.namespace.QName;

import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeNode;
import oracle.xquery.mapper.core.mapper.type.impl.CustomTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.impl.PlaceHolderTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.impl.XQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.impl.XQTreeTypeNodeFacade;

/**
 * Creates the nodes of the mapper's type trees.
 */
public class TreeTypeFactory {

    private TreeTypeFactory() {
    }

    /**
     * The tree node of an engine type; every engine type is the root of a type node tree. Null for
     * a null type.
     */
    public static IXQTreeTypeNode createXQTypeNode(XQueryType type) {
        return (type == null) ? null : new XQTreeTypeNode((XQueryTypeNode) type);
    }

    /**
     * A named node that stands for a group of its own kind (root, list, condition ...), with no
     * engine type behind it.
     */
    public static IXQTreeTypeNodeFacade createPseudoTreeTypeNodeForElement(QName name,
                                                                           IXQTreeTypeNodeFacade.ExtendedTreeNodeTypeKind kind) {
        return new XQTreeTypeNodeFacade(name, kind);
    }

    /**
     * An attribute made by a constructor; its content is named after the type of its value.
     */
    public static ICustomTreeTypeNode createCustomTreeTypeNodeForAttribute(QName name, IXQTreeTypeNode valueType) {
        return new CustomTreeTypeNode(name, false, true, false, false, false, false, false,
                                      (valueType == null) ? null : valueType.getContentName(), false);
    }

    /**
     * An element made by a constructor; its content is named after its content type, if known. The
     * caller adds the children.
     */
    public static ICustomTreeTypeNode createCustomTreeTypeNodeForElement(QName name, IXQTreeTypeNode contentType) {
        return new CustomTreeTypeNode(name, true, false, false, false, false, false, false,
                                      (contentType == null) ? null : contentType.getContentName(), false);
    }

    /**
     * A node of the target schema type that the mapped function does not produce yet.
     */
    public static IPlaceHolderTreeTypeNode createPlaceHolderTreeTypeNode(IXQTreeTypeNode node) {
        return new PlaceHolderTreeTypeNode(node);
    }
}
