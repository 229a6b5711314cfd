/*
 * Helpers for completion insight: a trigger-character test, and the derivation of XPath-style
 * completion strings from a query type. getAllXPathCompletions turns the type into a tree node and
 * collects the path from the root to every descendant. It then renders each path as a string such
 * as /a/@b and drops any path that fails the filters or cannot be written as element and attribute
 * steps.
 */
package oracle.xquery.mapper.jdev.ui.source.plugins.insight.util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.TreeTypeFactory;
import oracle.xquery.mapper.jdev.ui.source.plugins.insight.XQueryCompletionInsight;

public class XQueryTextUtil {
  
  /**
   * Linear scan over the completion insight's trigger characters. Returns false if that array is
   * empty.
   */
  public static boolean characterMatchesTriggerChar(char c) {
    for (char ch : XQueryCompletionInsight.COMPLETION_TRIGGERS) {
      if (c == ch) {
        return true;
      }
    }
    return false;
  }
  
  public static List<String> getAllXPathCompletions(XQueryType type, Context ctx, int level, List<QName> filters) {
    IXQTreeTypeNode typeNode = TreeTypeFactory.createXQTypeNode(type);
    return typeToXPath(typeNode, ctx, level, filters);
  }
  
  private static List<String> typeToXPath(ITreeTypeNode type, Context context, int level, List<QName> filters) {
    List<TreePath> paths = new ArrayList<>();
    TreePath path = new TreePath(type);
    getAllSubPaths(path, paths);
    List<String> xPaths = new ArrayList<>();
    for (TreePath treePath : paths) {
      String xPath = typePathToXPath(treePath, context, level, filters);
      if (xPath != null) {
        xPaths.add(xPath);
      }
    }
    return xPaths;
  }

  /**
   * Depth-first, pre-order walk: each child's path is added before that child's descendants, and
   * the starting path itself is never added.
   */
  private static void getAllSubPaths(TreePath path, List<TreePath> list) {
    ITreeTypeNode type = (ITreeTypeNode)path.getLastPathComponent();
    for (ITreeTypeNode child : type.getChildren()) {
      TreePath subPath = path.pathByAddingChild(child);
      list.add(subPath);
      getAllSubPaths(subPath, list);
    }
  }
  
  private static String typePathToXPath(TreePath path, Context context, int level, List<QName> filters) {
    if (path.getPathCount() == 0) {
      return null;
    }
    if (path.getPathCount() == 1) {
      return ".";
    }
    StringBuilder buffer = new StringBuilder();
    // Filters must match the path below the root step by step, with filters.get(0) checked against
    // component 1 and so on. Checking stops at the end of the path or of the filter list,
    // whichever comes first, so an empty filter list accepts every path.
    for (int n = 1; n <= Math.min(path.getPathCount() - 1, filters.size()); n++) {
      ITreeTypeNode type = (ITreeTypeNode)path.getPathComponent(n);
      if (!type.getQName().equals(filters.get(n - 1))) {
        return null;
      }
    }
    // Steps before level are left out of the text. For the path root, order, id with level 1, the
    // order element gives /order and the id attribute adds /@id; each name is rendered by
    // QNameUtil against the context.
    for (int n = level; n < path.getPathCount(); n++) {
      ITreeTypeNode type = (ITreeTypeNode)path.getPathComponent(n);
      if (type instanceof IXQTreeTypeNode) {
        IXQTreeTypeNode xqType = (IXQTreeTypeNode)type;
        // A sequence node is not written out; instead n moves forward to the next IXQTreeTypeNode,
        // and the outer loop resumes after that node. A sequence at the very end gives null, and
        // if only non-IXQ nodes follow, the text built so far is returned.
        while (xqType.isSequence()) {
          if (n == path.getPathCount() - 1) {
            return null;
          }
          n += 1;
          ITreeTypeNode t = (ITreeTypeNode)path.getPathComponent(n);
          while (!(t instanceof IXQTreeTypeNode) && (n < path.getPathCount() - 1)) {
            n += 1;
            t = (ITreeTypeNode)path.getPathComponent(n);
          }
          if (t instanceof IXQTreeTypeNode) {
            xqType = (IXQTreeTypeNode)t;
          } else {
            return (buffer.toString());
          }
        }
        QName qName;
        if (xqType.isElement()) {
          buffer.append("/");
          qName = xqType.getQName();
        } else if (xqType.isAttribute()) {
          buffer.append("/@");
          qName = xqType.getQName();
        } else {
          return null;
        }
        if (qName == null) {
          return null;
        }
        buffer.append(QNameUtil.qNameToString(qName, context));
      }
    }
    String result = buffer.toString();
    if (result.trim().length() == 0) {
      return null;
    }
    return result;
  }
}
