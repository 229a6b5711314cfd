package oracle.xquery.mapper.core.mapper.hierarchical.util;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.mapper.network.nodes.AbstractFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.ITransformingNode;
import oracle.xquery.mapper.core.mapper.network.nodes.TransformingFunctionCall;

/**
 * Static helper methods
 */
public class HierarchyHelper {

  /**
   * Returns true if this argument node should be hierarchy root 
   */
  public static boolean isDisplayableTransform(AbstractFunctionCall.ArgumentNode node) {
    // Only an argument whose parent is a TransformingFunctionCall can be a hierarchy root. Any
    // other parent, including null, gives false.
    if (node.getParent() instanceof TransformingFunctionCall) {
      // Delegates to the overload, so an argument is displayable exactly when its owning call is.
      return isDisplayableTransform((ITransformingNode) node.getParent());
    }
    return false;
  }

  /**
   * Returns true if a transforming node should be hierarchy root 
   */
  public static boolean isDisplayableTransform(ITransformingNode node) {
    // Nodes that are not TransformingFunctionCall instances are always displayable.
    if (node instanceof TransformingFunctionCall) {
      TransformingFunctionCall transform = (TransformingFunctionCall) node;
      QName fnName = AbstractFunctionCall.getQName(transform.getASTWrapperNode());
      // Only the local part is compared, so a call named data is excluded whatever its namespace.
      if ("data".equals(fnName.getLocalPart())) {
        return false;
      }
    }
    return true;
  }
  
}
