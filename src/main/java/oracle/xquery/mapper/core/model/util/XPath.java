/*
 * Represents a simple location path as an ordered list of steps, each with a Child or Attribute
 * axis and a QName, and converts it between three forms: XQuery AST nodes, paths through a type
 * tree, and text. The two type-tree conversions mirror each other: create drops the root component
 * and passes over sequence nodes, while getTypeTreePath uses findChild to descend through
 * sequence, alternate and shuffle groups to each named child. Every Step built here uses
 * Test.Name.
 */
package oracle.xquery.mapper.core.model.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.common.xquery.util.ContextUtil;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;

public class XPath 
{
  public XPath createXPathExtendedWith(XPath newTail)
  {
    ArrayList<Step> newSteps = new ArrayList<Step>(steps_.size() + newTail.steps_.size());
    newSteps.addAll(steps_);
    newSteps.addAll(newTail.steps_);
    return new XPath(newSteps);
  }

  public String toString()
  {
    return toString(null);
  }

  /**
   * Returns the path string. If a context "ctx" is set then the prefix of the
   * namespace URI is normalized according to the namespace declarations set in
   * the context.
   */
  public String toString(Context ctx)
  {
    StringBuffer buffer = new StringBuffer();

    for (Step step : steps_) {
      // Child steps print '/' and attribute steps '/@', while any other axis prints no separator;
      // steps Child a:x then Attribute y give '/a:x/@y'.
      if (step.m_axis == Axis.Child) {
        buffer.append("/");
      }
      else if (step.m_axis == Axis.Attribute) {
        buffer.append("/@");
      }

      assert step.test_ == Test.Name;

      QName qName = step.m_qName;
      if (ctx != null) {
        qName = oracle.xquery.mapper.core.common.xquery.util.ContextUtil.resolvePrefixByUri(qName, ctx);
      }

      String prefix = qName.getPrefix();
      if (!prefix.equals("")) {
        buffer.append(prefix);
        buffer.append(":");
      }

      buffer.append(qName.getLocalPart());
    }

    return buffer.toString();
  }

  /**
   * Only an AST node of type 343 is accepted; anything else yields null. A type-298 child is
   * unwrapped to its first child and type-370 children are skipped. If any remaining child fails
   * to become a step, the whole result is null, and a node with no children gives an empty path.
   */
  public static XPath create(XQueryASTWrapperNode element)
  {
    if (element.getType() == 343) {
      // build XPath() object
      List<Step> steps = new ArrayList<Step>();
      for (XQueryASTWrapperNode child : element.getChildren()) {
        if (child.getType() == 298) {
          child = child.getChildren().get(0);
        }

        if (child.getType() == 370) {
          continue;
        }

        Step step = createStep(child);
        if (step == null) {
          return null;
        }
        else {
          steps.add(step);
        }
      }

      return new XPath(steps);
    }
    else {
      return null;
    }
  }

  public static XPath create(IXQTreeTypeNode type, TreePath treePath)
  {
    return create (type, treePath, null);
  }

  
  /**
   * Component 0 is the root and produces no step. A one-component path gives an empty XPath only
   * when that root equals type, and null otherwise. Beyond that, the type argument is overwritten
   * and plays no part. A component that is not an IXQTreeTypeNode gives null.
   */
  public static XPath create(IXQTreeTypeNode type, TreePath treePath, Context ctx)
  {
    if (treePath.getPathCount() == 0) {
      return null;
    }

    // If the path consists of a single element, make sure
    // the passed in node is the same as the single-element
    // path.
    if (treePath.getPathCount() == 1) {
      if (type.equals(treePath.getPathComponent(0))) {
        return new XPath(new ArrayList<Step>());
      }
      else {
        return null;
      }
    }

    XPath xPath = new XPath(new ArrayList<Step>());

    // note the 'skip root element' behaviour
    for (int i = 1; i < treePath.getPathCount(); i++) {
      Object component = treePath.getPathComponent(i);

      if (!(component instanceof IXQTreeTypeNode)) {
        return null;
      }

      type = (IXQTreeTypeNode)component;

      // Sequence nodes are passed over by advancing i, so the outer loop resumes after the
      // components consumed here. A sequence at the end of the path, or one followed by a foreign
      // component, makes the whole path unconvertible.
      while (type.isSequence()) {
        if (i == treePath.getPathCount() - 1 || !(treePath.getPathComponent(i + 1) instanceof IXQTreeTypeNode)) {
          return null;
        }
        
        type = (IXQTreeTypeNode)treePath.getPathComponent(++i);
      }

      // Nodes that are neither elements nor attributes, such as alternate groups, add no step but
      // do not abort the conversion.
      if (type.isElement()) {
        QName qName = type.getQName();
        qName = oracle.xquery.mapper.core.common.util.QNameUtil.normalizePrefix(qName, ctx);
        Step step = new Step(Axis.Child, Test.Name, qName);
        xPath.steps_.add(step);
      }

      if (type.isAttribute()) {
        QName qName = type.getQName();
        qName = oracle.xquery.mapper.core.common.util.QNameUtil.normalizePrefix(qName, ctx);
        Step step = new Step(Axis.Attribute, Test.Name, qName);
        xPath.steps_.add(step);
      }
    }

    return xPath;
  }

  /**
   * An empty XPath gives a one-node path. Otherwise the result is null as soon as any step finds
   * no matching child. The returned path includes any group nodes passed through on the way.
   */
  public TreePath getTypeTreePath(ITreeTypeNode type)
  {
    if (steps_.size() == 0) {
      return new TreePath(type);
    }

    TreePath treePath = new TreePath(type);

    for (Step step : steps_) {
      // A failed step leaves treePath null; breaking here keeps findChild from reading it and
      // makes null the result.
      if (treePath == null) {
        break;
      }

      treePath = findChild(treePath, step);
    }

    return treePath;
  }

  /**
   * Searches the last node's children depth-first in child order, and the first match wins.
   * Elements match only Child steps and attributes only Attribute steps. Both compare with QName
   * equality, which checks namespace URI and local part but not prefix.
   */
  private TreePath findChild(TreePath treePath, Step step)
  {
    ITreeTypeNode parent = (ITreeTypeNode)treePath.getLastPathComponent();
    for (ITreeTypeNode child : parent.getChildren()) {
      if (!(child instanceof IXQTreeTypeNode)) {
        continue;
      }

      IXQTreeTypeNode xqChild = (IXQTreeTypeNode)child;
      if (xqChild.isElement()) {
        if (!step.m_qName.equals(xqChild.getQName())) {
          continue;
        }

        if (step.m_axis != Axis.Child) {
          continue;
        }
        
        return treePath.pathByAddingChild(xqChild);
      }
      else if (xqChild.isAttribute()) {
        if (!step.m_qName.equals(xqChild.getQName())) {
          continue;
        }
        
        if (step.m_axis != Axis.Attribute) {
          continue;
        }
        
        return treePath.pathByAddingChild(xqChild);
      }
      else if (xqChild.isSequence() || xqChild.isAlternate() || xqChild.isShuffle()) {
        TreePath subPath = findChild(treePath.pathByAddingChild(xqChild), step);
        if (subPath != null) {
          return subPath;
        }
      }
    }

    return null;
  }

  /**
   * Returns null when the subtree has no type-239 or type-319 node, when the name test's first
   * child is not type 145, or when the name cannot be resolved against the context.
   */
  static private Step createStep(XQueryASTWrapperNode stepAstNode)
  {
    // 1st step - find FORWARD_STEP node
    XQueryASTWrapperNode forwardStep = findAstNodeByTypeRecursively(stepAstNode, 239);
    if (forwardStep == null) {
      return null;
    }

    Axis axis;
    if (isAttribute(forwardStep)) {
      axis = Axis.Attribute;
    }
    else {
      axis = Axis.Child;
    }

    // 2nd step - find NAME_TEST node
    XQueryASTWrapperNode nameTest = findAstNodeByTypeRecursively(stepAstNode, 319);
    // The name-test search starts from the whole step subtree, not from inside the forward-step
    // node.
    if (nameTest == null) {
      return null;
    }

    // 3rd step - take actual NAME
    XQueryASTWrapperNode child = nameTest.getChildren().get(0);
    if (child.getType() != 145) {
      return null;
    }

    String s = child.getToken().getText();

    // The greedy pattern splits at the last colon: 'ns:item' gives prefix 'ns' and local part
    // 'item', 'a:b:c' gives 'a:b' and 'c', and 'item' gives an empty prefix.
    String qNamePattern = "((.*):)?(.*)";
    String prefix = s.replaceAll(qNamePattern, "$2");
    String local = s.replaceAll(qNamePattern, "$3");
    // The namespace URI starts empty. The call below fills it in from the prefix using the name
    // test's context and its default element namespace, and a null result means no step.
    QName qName = new QName("", local, prefix);

    Context context = nameTest.getContext();
    qName = oracle.xquery.mapper.core.common.xquery.util.ContextUtil.resolveUriByPrefix(qName, context, context.getDefaultElementNamespace());
    if (qName == null) {
      return null;
    }

    return new Step(axis, Test.Name, qName);
  }

  /**
   * Pre-order search that returns the node itself when it matches, otherwise the first match among
   * its descendants in child order, or null.
   */
  static private XQueryASTWrapperNode findAstNodeByTypeRecursively(XQueryASTWrapperNode node, int soughtType)
  {
    if (node.getType() == soughtType) {
      return node;
    }

    for (XQueryASTWrapperNode child : node.getChildren()) {
      XQueryASTWrapperNode found = findAstNodeByTypeRecursively(child, soughtType);
      if (found != null) {
        return found;
      }
    }

    return null;
  }

  /**
   * True when the token text starts with '@', or when the node has more than one child and the
   * first child's trimmed token text is exactly '@'.
   */
  static private boolean isAttribute(XQueryASTWrapperNode element)
  {
    String code = element.getToken().getText();
    if (code.startsWith("@")) {
      return true;
    }

    if (element.getChildren().size() > 1 && element.getChildren().get(0).getToken().getText().trim().equals("@")) {
      return true;
    }

    return false;
  }

  private XPath(List<Step> steps)
  {
    steps_ = new ArrayList<Step>(steps);
  }

  /**
   * Steps run from the outermost name to the innermost. The create methods add steps to this list
   * directly while building a path.
   */
  List<Step> steps_;

  /**
   * Only Child and Attribute are produced in this class.
   */
  enum Axis
  {
    Child,
    Descendant,
    Attribute,
    Self,
    DescendantOrSelf,
    Following,
    Parent,
    Ancestor,
    PrecedingSibling,
    Preceding,
    AncestorOrSelf
  };

  enum Test
  {
    Kind,
    Name,
    Wildcard
  };

  static class Step
  {
    private Step(Axis axis, Test test, QName qName)
    {
      m_axis = axis;
      test_ = test;
      m_qName = qName;
    }

    /**
     * Debug text that shows only the local part of the name, so two steps that differ only in
     * namespace print the same.
     */
    public String toString() 
    { 
      StringBuilder sb = new StringBuilder();
      
      if (m_axis != null)
      {
        sb.append("Axis: ").append(m_axis.name());
      }
      if (test_ != null)
      {
        sb.append(" Test: ").append(test_.name());
      }
      if (m_qName != null)
      {
        sb.append(" Name: ").append(m_qName.getLocalPart());
      }
      return sb.toString(); 
    } 

    Axis m_axis;
    Test test_;
    QName m_qName;
  }
}
