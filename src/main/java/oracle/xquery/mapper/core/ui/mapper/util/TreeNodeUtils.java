/*
 * Static helpers for the mapper's schema trees of ITreeTypeNode: they cap how many nodes a branch
 * keeps, detect recursive types, and build the name and type labels shown for each node. They also
 * mark type differences against a node's target type, turn tree paths into "/name[[index]]"
 * strings and back, and map a path onto a similarly named tree. getTypeLabelWithTypeDiffInfo
 * builds on getTypeLabel, getNameLabel, getContentName and namespaceURIsDiffer. The only mutable
 * state is the pair of static auto-expand settings, which are shared by every caller in the
 * process.
 */
package oracle.xquery.mapper.core.ui.mapper.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

import oracle.tip.tools.ide.common.utils.ImageLoader;
import oracle.xml.xquery.tokens.ExtendedTokenFactory;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeManager;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.BuiltinTypes;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.common.xquery.util.SchemaTypeUtil;
import oracle.xquery.mapper.core.mapper.network.nodes.ReferableNode;
import oracle.xquery.mapper.core.mapper.type.IPlaceHolderTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNodeFacade;
import oracle.xquery.mapper.core.mapper.type.impl.XQTreeTypeNodeFacade;
import oracle.xquery.mapper.core.mapper.type.util.TypeNodeUtil;
import oracle.xquery.mapper.core.mapper.type.util.TypeUtil;

public class TreeNodeUtils {

    /**
     * Starting values of the static settings held in c_autoExpandTree and c_autoVisibleTreeLevel.
     */
    public static final boolean DEFAULT_AUTO_EXPAND_TREE = false;
    public static final int DEFAULT_AUTO_VISIBLE_TREE_LEVEL = 1;

    public static boolean isAutoExpandTree() {
        return c_autoExpandTree;
    }

    public static void setAutoExpandTree(boolean autoExpand) {
        c_autoExpandTree = autoExpand;
    }

    public static int getAutoVisibleTreeLevel() {
        return c_autoVisibleTreeLevel;
    }

    /**
     * Zero or negative levels fall back to the default, so 0 or -2 store 1 while 3 stores 3; the
     * stored level is always at least 1.
     */
    public static void setAutoVisibleTreeLevel(int level) {
        c_autoVisibleTreeLevel = 
                (level <= 0) ? DEFAULT_AUTO_VISIBLE_TREE_LEVEL : level;
    }


    /**
     * Counts the branch root as 1 before recursing, and returns the full count including nodes
     * that were cut off. For example, with a limit of 3, a root with four countable children gets
     * counts 2, 3, 4 and 5, so the last two children are removed and 5 is returned.
     */
    public static int trimBranch(ITreeTypeNode branchNode) {
        int[] count = new int[] {1};
        trimBranch(branchNode, count, TypeUtil.getSchemaMaxTreeSize());
        return count[0];
    }

    /**
     * Sequence, choice and all groups are not counted toward the size limit; any node outside the
     * IXQTreeTypeNode family is always counted.
     */
    private static boolean isCountableNode(ITreeTypeNode node) {
        if (!(node instanceof IXQTreeTypeNode)) {
            return true;
        } else {
            IXQTreeTypeNode xqNode = (IXQTreeTypeNode)node;
            return !((xqNode.isSequence() ||
                      xqNode.isAlternate() ||
                      xqNode.isShuffle()));
        }
    }

    /**
     * The counter is a one-element array so every recursive call adds to the same running total.
     * Removals are collected first and applied after the loop, because changing the child list
     * during the for-each would break the iteration.
     */
    private static void trimBranch(ITreeTypeNode node, int[] count, int maxSize) {
        ArrayList<ITreeTypeNode> childrenToRemove = new ArrayList<ITreeTypeNode>();
        List<ITreeTypeNode> children = node.getChildren();
        for (ITreeTypeNode child : children) {
            // The countable test is made on the parent, so each child of a non-group parent adds
            // one.
            if (isCountableNode(node)) {
                count[0]++;
            }
            if (count[0] > maxSize) {
                childrenToRemove.add(child);
            }
            // Children marked for removal are still descended into, so their subtrees keep raising
            // the count.
            trimBranch(child, count, maxSize);
        }
        children.removeAll(childrenToRemove);
    }

    /**
     * Looks for a non-builtin named type that repeats between an ancestor and its descendant
     * anywhere in the branch.
     */
    public static boolean hasRecursiveTypeNodeInBranch(ITreeTypeNode node) {
        HashSet<QName> existingTypes = new HashSet<QName>();
        return hasRecursiveTypeNodeInBranch(node, existingTypes);
    }

    /**
     * The set holds only the types on the path from the branch root down to this node. Sibling
     * subtrees therefore never see each other's types: two sibling elements of type T are not
     * recursion, but T inside T is.
     */
    private static boolean hasRecursiveTypeNodeInBranch(ITreeTypeNode node,
                                                        HashSet<QName> existingTypes) {
        HashSet<QName> newExistingTypes = existingTypes;
        // Only IXQTreeTypeNodes with a namespaced content name and a non-builtin effective type
        // take part; builtin types such as strings may repeat freely.
        if (node instanceof IXQTreeTypeNode) {
            IXQTreeTypeNode xqNode = (IXQTreeTypeNode)node;
            QName type = xqNode.getContentName();
            if (type != null && type.getNamespaceURI() != null) {
                if (xqNode.getType() != null && !BuiltinTypes.isBuiltin(xqNode.getType().effectiveTypeNode())) {
                    if (existingTypes.contains(type)) {
                        return true;
                    } else {
                        // Must create a new instance to contain this in the parent
                        newExistingTypes = new HashSet<QName>(existingTypes);
                        newExistingTypes.add(type);
                    }
                }
            }
        }
        for (ITreeTypeNode child : node.getChildren()) {
            if (hasRecursiveTypeNodeInBranch(child, newExistingTypes)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports whether this single node repeats the content type of any ancestor. Ancestors are
     * compared by content name alone, while the node itself must carry a non-builtin namespaced
     * type.
     */
    public static boolean isNodeTypeRecursive(ITreeTypeNode node) {
        if (!(node instanceof IXQTreeTypeNode)) {
            return false;
        } else {
            IXQTreeTypeNode xqNode = (IXQTreeTypeNode)node;
            QName type = xqNode.getContentName();
            if (type != null) {
                if (type.getNamespaceURI() != null &&
                    xqNode.getType() != null &&
                    !BuiltinTypes.isBuiltin(xqNode.getType().effectiveTypeNode())) {
                    // Climbs through getParent until the root, skipping ancestors that are not
                    // IXQTreeTypeNodes.
                    while ((node = node.getParent()) != null) {
                        if (node instanceof IXQTreeTypeNode) {
                            if (type.equals(((IXQTreeTypeNode)node).getContentName())) {
                                return true;
                            }
                        }
                    }
                    return false;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    public static String getNameLabel(IXQTreeTypeNode node) {
        return getNameLabel(node, null);
    }


    public static String getNameLabel(IXQTreeTypeNode node, Context context) {
        IXQTreeTypeNode tgtTreeType = node.getTargetType();
        // A node whose target is a facade gets an empty name label; a facade node itself shows
        // only its local name.
        if (tgtTreeType instanceof IXQTreeTypeNodeFacade) {
            return "";
        }
        if (node instanceof XQTreeTypeNodeFacade) {
            return node.getQName().getLocalPart();
        }

        if (node.isElement() || node.isAttribute()) {
            StringBuffer s = new StringBuffer();
            if (node.isAttribute()) {
                s.append("@");
            }
            // name of the element or attribute
            QName qName = node.getQName();
            if (qName != null) {
                // In structure-difference mode the name is written through QNameUtil with the
                // context, rather than as a bare local part.
                if (node.isShowStructureDifference()) {
                    s.append(QNameUtil.qNameToString(qName, context));
                } else {
                    s.append(qName.getLocalPart());
                }
            }

            s.append(TreeNodeUtils.getQuantifierString(node));
            return s.toString();
        } else if (node.isSequence() || node.isAlternate() || node.isShuffle()) {
            StringBuffer s = new StringBuffer();

            QName qName = node.getQName();
            if (qName != null && (qName.getNamespaceURI() != null)) {
                String nsPrefix = qName.getPrefix();
                // A blank prefix is dropped so that no lone ":" is written before the group word.
                if (nsPrefix != null && !nsPrefix.trim().equals("")) {
                    s.append(nsPrefix).append(":");
                }
            }

            if (node.isSequence()) {
                s.append(TreeNodeUtils.SequenceString);
            }
            if (node.isAlternate()) {
                // A choice that stands for anyType is labeled "anyType" instead of "choice".
                if (node.isAnyType()) {
                    s.append(TreeNodeUtils.AnytypeString);
                } else {
                    s.append(TreeNodeUtils.ChoiceString);
                }
            }
            if (node.isShuffle()) {
                s.append(TreeNodeUtils.AllString);
            }
            s.append(TreeNodeUtils.getQuantifierString(node));
            return s.toString();
        } else {
            // Simple Type
            QName typeName = node.getTypeName();
            if (typeName != null) {
                StringBuffer s = new StringBuffer();
                s.append(typeName.getLocalPart());
                s.append(TreeNodeUtils.getQuantifierString(node));
                return s.toString();
            } else if (BuiltinTypes.isBuiltin(node.getType())) {
                String name = BuiltinTypes.getName(node.getType());
                return name;
            } else {
                return "";
            }
        }
    }

    /**
     * Uses the target type's content name when a target exists, and the node's own otherwise. Then
     * tags tree roots as trimmed or as holding recursion, and other nodes as recursive. A root of
     * type Order with a recursive child would read "Order (has recursion)".
     */
    public static String getTypeLabel(IXQTreeTypeNode node) {
        StringBuffer s = new StringBuffer();
        QName contentName = null;
        if (node.getTargetType() != null) {
            contentName = getContentName(node.getTargetType(), null);
            if (contentName != null) {
                s.append(contentName.getLocalPart());
            }
        } else {
            contentName = getContentName(node, null);
            if (contentName != null) {
                s.append(contentName.getLocalPart());
            }
        }

        // tree root label
        if (node.isTreeRoot()) {
            if (node.isTrimmed()) {
                s.append(" (trimmed...)");
            }
            if (hasRecursiveTypeNodeInBranch(node)) {
                s.append(" (has recursion)");
            }
        } else {
            if (isNodeTypeRecursive(node)) {
                s.append(" (recursive)");
            }
        }

        return s.toString();
    }

    /**
     * Extends getTypeLabel with a "{...}" suffix describing how the node differs from its target
     * type, and sets hasDiff[0] to true when such a suffix is added. hasDiff must have at least
     * one slot, and it is never reset to false here. The context must not be null when both
     * content names are present, because its type manager is used without a check.
     */
    public static String getTypeLabelWithTypeDiffInfo(IXQTreeTypeNode node, Context context,
                                                      boolean[] hasDiff) {
        IXQTreeTypeNode tgtTypeNode = node.getTargetType();
        if (tgtTypeNode instanceof IXQTreeTypeNodeFacade) {
            return tgtTypeNode.getQName().getLocalPart();
        }


        String typeDiff = "";
        String text = getTypeLabel(node);
        // A root whose name label equals the empty-sequence word has the target's local name
        // appended to its type text.
        if (node.isTreeRoot() && EmptytypeString.equals(getNameLabel(node))) {
            if (tgtTypeNode != null && node.getQName() != null) {
                text += tgtTypeNode.getQName().getLocalPart();
            }
        }
        // The comparison is skipped only for facade nodes that are choices; it needs a target
        // type.
        if (tgtTypeNode != null && (!(node instanceof IXQTreeTypeNodeFacade) || !node.isAlternate())) {
            QName typeName = node.getQName();
            QName targetTypeName = tgtTypeNode.getQName();
            boolean isComplexTypeBasedNode = tgtTypeNode.isComplexType();

            QName typeContentName = getContentName(node, context);
            QName targetTypeContentName = getContentName(tgtTypeNode, context);

            // For roots whose names differ, the suffix shows the node's own name when the target
            // is atomic and the target's name otherwise. No suffix is made when either side is
            // anyType.
            if (node.isTreeRoot() && typeName != null && targetTypeName != null &&
                !typeName.getLocalPart().equals(targetTypeName.getLocalPart())) {

                if (!AnytypeString.equals(typeName.getLocalPart()) &&
                    !AnytypeString.equals(targetTypeName.getLocalPart())) {

                    if (tgtTypeNode.isAtomicType()) {
                        typeDiff = "(" + typeName.getLocalPart() + ")";
                    } else {
                        typeDiff = "(" + targetTypeName.getLocalPart() + ")";
                    }
                }
            } else if (node.isTreeRoot() && isComplexTypeBasedNode) {
                // complex-type roots get no content type comparison
            } else if (typeContentName != null && targetTypeContentName != null) {

                XQueryTypeManager manager = context.getTypeManager();
                ExtendedTokenFactory factory = context.getTokenFactory();
                XQueryType contentType = manager.findType(factory.createQName(typeContentName));
                XQueryType targetType =
                    manager.findType(factory.createQName(targetTypeContentName));
                boolean isSubType =
                    (contentType != null && targetType != null) && contentType.isSubtypeOf(targetType);

                // The difference is also suppressed for identical names, for an empty-sequence
                // node against an anyType target, and for an empty-sequence node against an
                // optional target.
                if (!isSubType &&
                    !typeContentName.equals(targetTypeContentName) &&
                    !(EmptytypeString.equals(typeContentName.getLocalPart()) &&
                      AnytypeString.equals(targetTypeContentName.getLocalPart())) &&
                    !(EmptytypeString.equals(typeContentName.getLocalPart()) &&
                      tgtTypeNode.isQuestion())) {
                    typeDiff = "(" + QNameUtil.qNameToString(typeContentName, context) + ")";
                }
            } else if (typeContentName != null && targetTypeContentName == null) {
                if (!EmptytypeString.equals(typeContentName.getLocalPart()) &&
                    !AnytypeString.equals(typeContentName.getLocalPart())) {
                    typeDiff = "(" + QNameUtil.qNameToString(typeContentName, context) + ")";
                }
            } else if (typeContentName == null && targetTypeContentName != null) {
                if (!(EmptytypeString.equals(targetTypeContentName.getLocalPart()) ||
                      AnytypeString.equals(targetTypeContentName.getLocalPart()))) {
                    if (!tgtTypeNode.isQuestion()) {
                        if (!node.isTreeRoot()) {
                            if (targetTypeContentName.getNamespaceURI() != null &&
                                targetTypeContentName.getNamespaceURI().startsWith("http://www.w3.org/")) {
                                String nmSp = targetTypeContentName.getNamespaceURI();
                                if (nmSp.endsWith("/XMLSchema") ||
                                    nmSp.endsWith("/xpath-datatypes")) {
                                    typeDiff = "(empty)";
                                }
                            }
                        }
                    }
                }
            }

            // A namespace mismatch is prefixed to any existing difference, giving for example
            // "<ns-differ>(int)". It is checked on the node names when both exist, and otherwise
            // on content names for non-complex targets.
            if (typeName != null && targetTypeName != null) {
                if (namespaceURIsDiffer(typeName, targetTypeName, context)) {
                    if (!EmptytypeString.equals(typeName.getLocalPart()) &&
                        !EmptytypeString.equals(targetTypeName.getLocalPart()) &&
                        !AnytypeString.equals(typeName.getLocalPart()) &&
                        !AnytypeString.equals(targetTypeName.getLocalPart())) {
                        typeDiff = "<ns-differ>" + typeDiff;
                    }
                }
            } else if (typeContentName != null && targetTypeContentName != null &&
                       !isComplexTypeBasedNode) {
                if (namespaceURIsDiffer(typeContentName, targetTypeContentName, context)) {
                    if (!EmptytypeString.equals(typeContentName.getLocalPart()) &&
                        !EmptytypeString.equals(targetTypeContentName.getLocalPart())) {
                        typeDiff = "<ns-differ>" + typeDiff;
                    }
                }
            }
        }
        if (!typeDiff.isEmpty()) {
            hasDiff[0] = true;
            text += " {" + typeDiff + "}";
        }

        return text;
    }

    /**
     * Copies only the namespace and local part of the variable name, dropping any prefix, and
     * returns null when the node or its variable name is missing.
     */
    public static QName getParamQName(ReferableNode node) {
        QName qname = null;
        if (node != null && node.getVariableName() != null) {
            qname =
                    new QName(node.getVariableName().getNamespaceURI(), node.getVariableName().getLocalPart());
        }
        return qname;
    }

    /**
     * The cardinality comes from the target type when one is set. Plus is tested before star and
     * star before question, so a node reporting several of them shows the first match.
     */
    public static String getQuantifierString(IXQTreeTypeNode type) {
        IXQTreeTypeNode realType =
            (type.getTargetType() != null ? type.getTargetType() : type);
        if (realType == null) {
            return "";
        }
        if (realType.isPlus()) {
            return " +";
        } else if (realType.isStar()) {
            return " *";
        } else if (realType.isQuestion()) {
            return " ?";
        } else {
            return "";
        }
    }

    /**
     * Picks the name used in type labels. Schema types use their type name, any-type nodes an
     * empty-named QName, and other nodes their content name. With a context, a non-anonymous name
     * outside the XMLSchema namespace is looked up, and for an atomic simple type the name of its
     * effective type is returned. Anonymous types yield a localized, escaped anonymous label only
     * when the node has no children, and null otherwise.
     */
    public static QName getContentName(IXQTreeTypeNode type, Context ctx) {
        QName name = null;
        if (type.isSchemaType()) {
            name = type.getTypeName();
        } else {
            if (TypeUtil.isAnyTypeNode(type.getType())) {
                name = new QName("", "");
            } else {
                name = type.getContentName();
            }
        }

        if (name != null) {
            if (!SchemaTypeUtil.isAnonType(name))
                if (ctx != null &&
                    ((!isBuiltinNamespace(name.getNamespaceURI())))) {
                    QNameToken qnameToken = ctx.getTokenFactory().createQName(name);
                    XQueryType xqType = ctx.getTypeManager().findType(qnameToken);
                    if (xqType != null && xqType.isAtomicSimple()) {
                        QNameToken token = xqType.effectiveType().name();
                        if (token != null) {
                            return token.asQName();
                        } else {
                            return name;
                        }
                    }
                    return name;
                } else {
                    return name;
                }
            else {
                if (type.getChildCount() == 0)
                    return new QName("&lt;" + (I18NXQueryUtils.getResource("anonymous")) + "&gt;");
            }
        }
        return null;
    }

    /**
     * Exact match on the XML Schema namespace only; uri must not be null or a NullPointerException
     * follows.
     */
    public static boolean isBuiltinNamespace(final String uri) {
        return uri.equals("http://www.w3.org/2001/XMLSchema");
    }

    /**
     * Two null names are equal and one null name differs. An empty or missing namespace is
     * resolved from the name's prefix through ctx, which must then be non-null. After resolution,
     * missing namespaces are compared the same way as missing names.
     */
    private static boolean namespaceURIsDiffer(QName q1, QName q2, Context ctx) {
        if (q1 == null && q2 == null)
            return false;
        if ((q1 == null && q2 != null) || (q1 != null && q2 == null))
            return true;

        String ns1 = q1.getNamespaceURI();
        String ns2 = q2.getNamespaceURI();

        if ((ns1 == null || ns1.equals("")) && q1.getPrefix() != null) {
            ns1 = ctx.getNamespace(q1.getPrefix());
        }
        if ((ns2 == null || ns2.equals("")) && q2.getPrefix() != null) {
            ns2 = ctx.getNamespace(q2.getPrefix());
        }

        if (ns1 == null && ns2 == null)
            return false;
        if ((ns1 == null && ns2 != null) || (ns1 != null && ns2 == null))
            return true;
        return !ns1.equals(ns2);
    }

    /**
     * Gathers the node and its ancestors leaf first, then rebuilds them root first, because
     * TreePath must start at the root. The node's own tree is walked, not any view's model.
     */
    public static TreePath getPathToRoot(ITreeTypeNode treeNode) {
        List<ITreeTypeNode> pathElements = new ArrayList<ITreeTypeNode>();
        pathElements.add(treeNode);
        ITreeTypeNode parent = treeNode.getParent();
        while (parent != null) {
            pathElements.add(parent);
            parent = parent.getParent();
        }
        TreePath path = new TreePath(pathElements.get(pathElements.size() - 1));
        for (int i = pathElements.size() - 2; i >= 0; i--) {
            path = path.pathByAddingChild(pathElements.get(i));
        }
        return path;
    }


    public static String getPathToRootAsString(TreePath path) {
        return getPathToRootAsString(path, true);
    }

    /**
     * Walks from the last component back to the first, prepending "/name[[index]]" each time, so a
     * root R with child A gives "/R[[0]]/A[[2]]". The topmost tree node always gets index 0. By
     * default the index counts only non-placeholder siblings before the child. Components must be
     * IXQTreeTypeNodes, since each is cast for its name.
     */
    public static String getPathToRootAsString(TreePath path, boolean countRealNodesOnly) {
        StringBuilder sb = new StringBuilder();
        Object[] pathComponents = path.getPath();
        for (int i = pathComponents.length - 1; i >= 0; i--) {
            // Stops at the first component that is not a tree type node and returns only the part
            // built below it.
            if (!(pathComponents[i] instanceof ITreeTypeNode)) {
                return sb.toString();
            }
            if (i == 0 || !(pathComponents[i - 1] instanceof ITreeTypeNode)) {
                sb.insert(0, "[[0]]");
            } else {
                ITreeTypeNode parent = (ITreeTypeNode)pathComponents[i - 1];
                ITreeTypeNode child = (ITreeTypeNode)pathComponents[i];
                int childIdx =
                    countRealNodesOnly ? getPrecedingRealChildrenCount(parent, child) : getChildIndex(parent,
                                                                                                      child);
                sb.insert(0, "[[" + childIdx + "]]");
            }
            IXQTreeTypeNode pathComponent = (IXQTreeTypeNode)pathComponents[i];
            String typeName = TypeNodeUtil.getNameForTreeNode(pathComponent, false);
            sb.insert(0, typeName);
            sb.insert(0, "/");
        }

        return sb.toString();
    }

    /**
     * Uses the parent's own index first. If the child is not found there, it falls back to the
     * position of the first child with an equal non-null QName, and it returns -1 when neither
     * matches.
     */
    private static int getChildIndex(ITreeTypeNode parent,
                                           ITreeTypeNode child) {
        int index = parent.getIndex(child);
        if (index < 0) {
            int i = 0;
            for(ITreeTypeNode testChild: parent.getChildren()) {
                QName testChildQName = testChild.getQName();
                if(testChildQName != null)
                {
                    if(testChildQName.equals(child.getQName())) {
                        return i;
                    }
                }
                i++;
            }
        }
        return index;
    }

    // TreePath <-> List conversion

    public static List<ITreeTypeNode> pathToList(TreePath tPath) {
        // Walks parent paths from the leaf upward, inserting at the front so the list ends up root
        // first. The components are added unchecked.
        ArrayList result = new ArrayList();
        while (tPath != null) {
            Object pathComp = tPath.getLastPathComponent();
            result.add(0, pathComp);
            tPath = tPath.getParentPath();
        }
        return result;
    }

    /**
     * An empty list gives null rather than an empty TreePath, which TreePath itself would reject.
     */
    public static TreePath listToPath(List<ITreeTypeNode> list) {
        if (!list.isEmpty()) {
            return new TreePath(list.toArray());
        } else {
            return null;
        }
    }

    /**
     * Replays a path from one tree onto the tree under tgtRoot by matching QNames level by level.
     * The first similar child at each level is taken, and null is returned as soon as the root or
     * any level has no match.
     */
    public static TreePath getSimilarPath(TreePath tPath, ITreeTypeNode tgtRoot) {
        List<ITreeTypeNode> pathList = pathToList(tPath);
        List<ITreeTypeNode> resultList = new ArrayList<ITreeTypeNode>();
        boolean isFirst = true;
        for (ITreeTypeNode pathComp : pathList) {
            if (isFirst) {
                isFirst = false;
                if (areSimilar(tgtRoot, pathComp)) {
                    resultList.add(tgtRoot);
                } else
                    return null;
            } else {
                ITreeTypeNode foundChild = findChild(tgtRoot, pathComp);
                if (foundChild != null) {
                    resultList.add(foundChild);
                    tgtRoot = foundChild;
                } else {
                    return null;
                }
            }
        }
        return listToPath(resultList);
    }

    private static ITreeTypeNode findChild(ITreeTypeNode tgtParent,
                                           ITreeTypeNode soughtChild) {
        List<ITreeTypeNode> children = tgtParent.getChildren();
        for (ITreeTypeNode child : children) {
            if (areSimilar(child, soughtChild))
                return child;
        }
        return null;
    }

    /**
     * Only QNames are compared; node kind, type and cardinality play no part.
     */
    public static boolean areSimilar(ITreeTypeNode node1, ITreeTypeNode node2) {
        QName name1 = node1.getQName();
        QName name2 = node2.getQName();

        if (!CommonUtils.nullEquals(name1, name2))
            return false;

        return true;
        }

    /**
     * Matches "[[digits]]", with group 2 holding the digits, as written by getPathToRootAsString.
     */
    private static String IndexPatternStr = "(\\[\\[)([0-9]*)(\\]\\])";
    private static Pattern IndexPattern = Pattern.compile(IndexPatternStr);

    /**
     * Resolves a "/name[[index]]" string against root. The first usable component picks, by name,
     * a node among root's flattened element and attribute nodes, ignoring its index. Each later
     * component takes the child at the given raw position and requires its name to match. The
     * result is null on any failed step.
     */
    public static TreePath getReferredTreeNodeFromString(IXQTreeTypeNode root,
                                                         String pathStr) {
        TreePath path = null;
        ITreeTypeNode foundTreeNode = null;

        String[] pathComponents = pathStr.split("\\/");
        for (String component : pathComponents) {
            int index = -1;
            // The "[[" must come after at least one character, so the empty piece before a leading
            // "/" and components without a name are skipped.
            if (component.indexOf("[[") > 0) {
                Matcher indexmatcher = IndexPattern.matcher(component);
                if (indexmatcher.find()) {
                    String indexString = indexmatcher.group(2);
                    try {
                        // A digit group that cannot be parsed, for example one too large for an
                        // int, leaves index at -1 and the component is skipped.
                        index = Integer.valueOf(indexString);
                    } catch (NumberFormatException e) {
                        //ignore
                    }
                }
                if (index > -1) {
                    String nodeName = component.split(IndexPatternStr)[0];
                    if (foundTreeNode == null) {
                        List<IXQTreeTypeNode> candidateRootNodes = getXmlNodes(root);
                        for (IXQTreeTypeNode candidateRoot : candidateRootNodes) {
                            String typeName =
                                TypeNodeUtil.getNameForTreeNode(candidateRoot, false);
                            if (nodeName.equals(typeName)) {
                                foundTreeNode = candidateRoot;
                                path = new TreePath(candidateRoot);
                                break;
                            }
                        }
                        if (foundTreeNode == null) {
                            //treepath null;
                            return null;
                        }
                    } else {
                        //Calculate the index of next child;
                        if (index >= foundTreeNode.getChildCount()) {
                            //treepath null;
                            return null;
                        }
                        ITreeTypeNode child =
                            (ITreeTypeNode)foundTreeNode.getChildAt(index);

                        String typeName =
                            TypeNodeUtil.getNameForTreeNode((IXQTreeTypeNode)child, false);
                        if (!nodeName.equals(typeName)) {
                            return null;
                        }
                        foundTreeNode = child;
                        path = path.pathByAddingChild(child);
                    }
                }
            }
        }
        return path;
        }

    /**
     * Counts the non-placeholder children from position 0 up to the child, excluding the child
     * itself. For children [placeholder, X, child] this gives 1. A child not found in the parent
     * gives 0.
     */
    private static int getPrecedingRealChildrenCount(ITreeTypeNode parent, ITreeTypeNode child) {
        int count = 0;
        for(int i = parent.getIndex(child); i >= 0; i--) {
            TreeNode node = parent.getChildAt(i);
            if(!(node instanceof IPlaceHolderTreeTypeNode) && !node.equals(child)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only elements and attributes get icons, chosen by cardinality; optional takes precedence for
     * both. Every other node returns null.
     */
    public static javax.swing.ImageIcon getTreeIconFor(IXQTreeTypeNode typeNode) {
        ImageIcon result = null;
        if (typeNode.isElement()) {
            if (typeNode.isQuestion())
                result = ImageLoader.getImageIcon("XML_OPT_ELEMENT_ICON");
            else {
                if (typeNode.isPlus())
                    result = ImageLoader.getImageIcon("XML_REPEATING_ELEMENT_ICON");
                else if (typeNode.isStar())
                    result = ImageLoader.getImageIcon("XML_OPT_REPEATING_ELEMENT_ICON");
                else
                    result = ImageLoader.getImageIcon("XML_ELEMENT_ICON");
            }
        } else if (typeNode.isAttribute()) {
            if (typeNode.isQuestion())
                result = ImageLoader.getImageIcon("XML_OPT_ATTRIBUTE_ICON");
            else
                result = ImageLoader.getImageIcon("XML_ATTRIBUTE_ICON");
        }
        return result;
    }
    

    /**
     * Flattens a subtree into its top-level element and attribute nodes. Sequence, choice and all
     * groups are looked through, root-kind facades are kept, and other nodes are dropped. Matched
     * elements are not descended into.
     */
    public static List<IXQTreeTypeNode> getXmlNodes(IXQTreeTypeNode root) {
        ArrayList<IXQTreeTypeNode> result = new ArrayList<IXQTreeTypeNode>();
        populateXmlNodes(root, result);
        return result;
    }
    
    private static void populateXmlNodes(IXQTreeTypeNode root, List<IXQTreeTypeNode> result) {
    
        if (root.isElement() || root.isAttribute()) {
            result.add(root);
        } else if (root.isSequence() || root.isAlternate() || root.isShuffle()) {
            processChildren(root, result);
        } else if((root instanceof IXQTreeTypeNodeFacade) && (((IXQTreeTypeNodeFacade)root).getExtKind() == IXQTreeTypeNodeFacade.ExtendedTreeNodeTypeKind.ROOT))
            result.add(root);
    }

    private static void processChildren(IXQTreeTypeNode root, List<IXQTreeTypeNode> result) {
        for(ITreeTypeNode child: root.getChildren()) {
            assert(child instanceof IXQTreeTypeNode);
            populateXmlNodes((IXQTreeTypeNode)child, result);
        }
    }

    // fields
    private static String ChoiceString = "choice";
    private static String AllString = "all";
    private static String SequenceString = "sequence";
    public static String AnytypeString = "anyType";
    public static String EmptytypeString = "empty-sequence";
    public static String AnyAtomicTypeString = "anyAtomicType";
    public static String AnySimpleTypeString = "anySimpleType" ;
    public static String AnyAttributeString = "anyAttribute";
    public static String AnyElementString = "anyElement";

    public static String AnyAttributeAlternate = "attribute * ";
    public static String AnyElementAlternate = "element * ";
    /**
     * Process-wide settings read and written through the static accessors above, starting at the
     * public defaults.
     */
    private static boolean c_autoExpandTree = DEFAULT_AUTO_EXPAND_TREE;
    private static int c_autoVisibleTreeLevel = DEFAULT_AUTO_VISIBLE_TREE_LEVEL;

}
