/*
 * Wraps a patch AST node as an annotated node, copying the patch node's children and parent and
 * pairing it with an optional original node and XQueryAnnotation. getKind reports the annotation's
 * kind and falls back to UNKNOWN when no annotation is set. The static toString renders a subtree
 * as indented text for inspection.
 */
package oracle.xquery.mapper.core.compiler;

import java.util.List;

import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xquery.mapper.core.common.util.CommonUtils;

/**
 * This class represents an XQuery annotation node in AST and wraps the original AST node.
 */
public class AnnotatedXQueryAST extends XQueryAST {

  private XQueryAnnotation m_annotation = null;
  private XQueryAST m_originalNode = null;

  /**
   * Children and parent are taken from patchNode, not originalNode. The shorter constructors pass
   * null for originalNode and for annotation.
   */
  public AnnotatedXQueryAST(XQueryAST patchNode, XQueryAST originalNode, XQueryAnnotation annotation) {
    super(patchNode);
    addChildren(patchNode.getChildren());
    setParent(patchNode.getParent());
    this.m_originalNode = originalNode;
    this.m_annotation = annotation;
  }

  public AnnotatedXQueryAST(XQueryAST patchNode, XQueryAnnotation annotation) {
    this(patchNode, null, annotation);
  }

  public AnnotatedXQueryAST(XQueryAST patchNode) {
    this(patchNode, null);
  }

  public XQueryAST getOriginalNode() {
    return m_originalNode;
  }

  public XQueryAnnotation getAnnotation() {
    return m_annotation;
  }

  public XQueryAnnotation.AnnKind getKind() {
    if (m_annotation != null) {
      return m_annotation.getKind();
    }
    return XQueryAnnotation.AnnKind.UNKNOWN;
  }
  
  /**
   * depth is raised before the children are visited, so the root's own text is never printed. From
   * depth 0, children get 4 spaces and grandchildren 8. A child whose text is blank is not
   * printed, but its descendants are still visited.
   */
  public static void toString(XQueryAST ast, int depth, StringBuilder result) {
      depth ++;
        List<XQueryAST> childList = ast.getChildren();

        for (XQueryAST child: childList) {
            if (!child.getText().trim().isEmpty()) {
                result.append(CommonUtils.spaces(depth * 4));
                result.append(child.getText());
                result.append("\n");
            }
            toString(child, depth, result);
        }
    }
}
