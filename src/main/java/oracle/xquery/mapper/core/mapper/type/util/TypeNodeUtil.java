/*
 * Static helpers for IXQTreeTypeNode trees with no shared state. They decide whether a node's type
 * differs from its target type, compare nodes with namespaces resolved through an XQuery Context,
 * and derive names and ancestor paths. They also build a tree type for a function's declared
 * return type and attach schema attribute placeholders to constructed elements. hasTypeDiff builds
 * on getContentName and namespaceURIsDiffer, and the four-argument treeTypeNodesEqual builds on
 * getNamespaceURI. A QName with an empty namespace is resolved through the prefix lookup of the
 * Context passed in.
 */
package oracle.xquery.mapper.core.mapper.type.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.xquery.util.SchemaTypeUtil;
import oracle.xquery.mapper.core.mapper.network.impl.GetValueChildrenVisitor;
import oracle.xquery.mapper.core.mapper.network.impl.MergeAttrToSchemaVisitor;
import oracle.xquery.mapper.core.mapper.network.impl.ProcessElemConstuctorsVisitor;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNodeFacade;
import oracle.xquery.mapper.core.mapper.type.TreeTypeFactory;
import oracle.xquery.mapper.core.mapper.type.impl.XQTreeTypeNode;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.prologElements.IFunctionDecl;
import oracle.xquery.mapper.core.model.util.PrologUtil;
import oracle.xquery.mapper.core.ui.mapper.util.TreeNodeUtils;

/**
 * Utility class
 */
public class TypeNodeUtil {
    
    /**
     * Every branch below needs a target type, so a node without one never reports a difference.
     */
    public static boolean hasTypeDiff( IXQTreeTypeNode node, Context context ) {
    	boolean hasTypeDiff = false;
    	if(node.getTargetType() != null) {
    		// special handling for builtInTypeNode translation
    		// (we don't want diff icon in model tree, if builtInTypeNode is translated to normal tree type node) 
    		if ((node instanceof IXQTreeTypeNodeFacade) && node.isAlternate()) {
    			return hasTypeDiff;
    		}
    	    QName typeName = node.getQName();
    	    QName targetTypeName = node.getTargetType().getQName();
    	    // Content names come from getContentName, which gives null for anonymous types and may
    	    // swap an atomic simple type for its effective type. Differences in derivation alone
    	    // are therefore not flagged.
    	    QName typeContentName = getContentName(node, context);
    	    QName targetTypeContentName = getContentName(node.getTargetType(), context);
    	    // For a root node a local-name mismatch is a difference unless either side is the
    	    // any-type name. If it is the any-type name, the content checks below are skipped and
    	    // only the namespace check at the end can still flag a difference.
    	    if(node.isTreeRoot() && typeName != null && targetTypeName != null && !typeName.getLocalPart().equals(targetTypeName.getLocalPart())) {
    	    	if(!TreeNodeUtils.AnytypeString.equals(typeName.getLocalPart()) &&
    	    	   !TreeNodeUtils.AnytypeString.equals(targetTypeName.getLocalPart())) { // may be nothing to show in schema (for example test.attr1)
    	    		return true;
    	    	}
    	    } else if(typeContentName != null && targetTypeContentName != null) {
    	    	// When both content names exist, unequal names count as a difference. They do not
    	    	// count when the source is the empty type and the target is either the any type or
    	    	// optional (isQuestion).
    	    	if(!typeContentName.equals(targetTypeContentName)
    	    			&& !(TreeNodeUtils.EmptytypeString.equals(typeContentName.getLocalPart()) && TreeNodeUtils.AnytypeString.equals(targetTypeContentName.getLocalPart()))
    	    			&& !(TreeNodeUtils.EmptytypeString.equals(typeContentName.getLocalPart()) && node.getTargetType().isQuestion())) {
    	    		// node can not have type e:empty
    	    		return true;
    	    	}
    	    } else if(typeContentName != null && targetTypeContentName == null) {
    	    	// A source content name with no target content name counts unless it is the empty
    	    	// type or the any type.
    	    	if(!TreeNodeUtils.EmptytypeString.equals(typeContentName.getLocalPart()) && !TreeNodeUtils.AnytypeString.equals(typeContentName.getLocalPart()))
    	    		return true;
    	    } else if(typeContentName == null && targetTypeContentName != null) {
    	    	// A target content name alone counts only under all of these conditions. The name
    	    	// is neither the empty type nor the any type, the target is not optional, the node
    	    	// is not a root, and the namespace starts with the W3C prefix and ends in
    	    	// /XMLSchema or /xpath-datatypes, so only built-in schema or XPath datatypes.
    	    	if(!TreeNodeUtils.EmptytypeString.equals(targetTypeContentName.getLocalPart()) && 
    	    			!TreeNodeUtils.AnytypeString.equals(targetTypeContentName.getLocalPart()) &&
    	    			!node.getTargetType().isQuestion() && !node.isTreeRoot() && 
    	    			(targetTypeContentName.getNamespaceURI() != null &&
    	    					targetTypeContentName.getNamespaceURI().startsWith("http://www.w3.org/") && 
    	    					(targetTypeContentName.getNamespaceURI().endsWith("/XMLSchema") ||targetTypeContentName.getNamespaceURI().endsWith("/xpath-datatypes")))) {
    	    		return true;
    	    	}
    	    }
    	    // The namespace check runs after the name checks above. It compares the type QNames
    	    // when both exist, and otherwise the content names.
    	    if(typeName != null && targetTypeName != null) {
	    	    if (namespaceURIsDiffer(typeName, targetTypeName, context)) {
	    	    	// A namespace mismatch is ignored when any of the four local parts is the
	    	    	// empty or any-type name.
	    	    	if(!TreeNodeUtils.EmptytypeString.equals(typeName.getLocalPart()) && !TreeNodeUtils.EmptytypeString.equals(targetTypeName.getLocalPart()) &&
	    	    			!TreeNodeUtils.AnytypeString.equals(typeName.getLocalPart()) && !TreeNodeUtils.AnytypeString.equals(targetTypeName.getLocalPart())) {
	    	    		hasTypeDiff = true;
	    	    	}
	    	    }
    	    } else if(typeContentName != null && targetTypeContentName != null) {
    	    	if(namespaceURIsDiffer(typeContentName, targetTypeContentName, context)) {
	    	    	// For content names only the empty type is excluded here, so two any-type
	    	    	// names in different namespaces still count as a difference.
	    	    	if(!TreeNodeUtils.EmptytypeString.equals(typeContentName.getLocalPart()) && !TreeNodeUtils.EmptytypeString.equals(targetTypeContentName.getLocalPart())) {
	    	    		hasTypeDiff = true;
	    	    	}
    	    	}
    	    }
    	}
    	return hasTypeDiff;
    }

    /**
     * Returns null for a missing or anonymous content name, so callers treat those the same as
     * having no content name.
     */
    private static QName getContentName(IXQTreeTypeNode type, Context ctx) {
    	// Any-type nodes get a QName with empty namespace and local part in place of their own
    	// content name.
    	QName name = (TypeUtil.isAnyTypeNode(type.getType()))?new QName("",""):type.getContentName();
    	if(name == null || SchemaTypeUtil.isAnonType(name))
    		return null;
    	// With no context, or for a built-in namespace, the name is returned unchanged. Otherwise
    	// the type is looked up, and an atomic simple type is reported by the name of its
    	// effectiveType().
    	if(ctx != null && !TreeNodeUtils.isBuiltinNamespace(name.getNamespaceURI())) {
    		QNameToken qnameToken = ctx.getTokenFactory().createQName(name);
    		XQueryType xqType = ctx.getTypeManager().findType(qnameToken);
    		if(xqType != null && xqType.isAtomicSimple()) {
    			QNameToken token = xqType.effectiveType().name();
    			if(token != null)
    				return token.asQName();
    			else
    				return name;
    		} else
    			return name;
    	} else
    		return name;
    }


    /**
     * Returns <code>true</code> if namespaces of both QNames differ.
     * If one of the QNames doesn't contain namespace explicitly (it is <code>null</code>
     * / <code>string.length()==0</code>) and there's prefix present in namespace replacement will be made solely
     * for the purpose of comparison and then namespace will be compared with nullEquals (one <code>null</code> and one <code>""</code>
     * will be considered equal as well as replacement namespaces).
     * 
     * @param q1 <code>QName</code>
     * @param q2 <code>QName</code>
     * @param ctx <code>Context</code> for getting namespaces
     * @return result
     */
    private static boolean namespaceURIsDiffer(QName q1, QName q2, Context ctx) {
        // Two null names count as the same namespace, and exactly one null counts as different.
        if (q1 == null && q2 == null)
            return false;

        if (q1 == null && q2 != null || q1 != null && q2 == null)
            return true;

        String ns1 = q1.getNamespaceURI();
        String ns2 = q2.getNamespaceURI();
        // An empty namespace is replaced with the namespace the context maps the prefix to, so ctx
        // must be non-null whenever either namespace is empty. A javax.xml.namespace.QName prefix
        // is never null, so an unprefixed name leads to a lookup of the empty prefix.
        if ((ns1 == null || ns1.equals("")) && q1.getPrefix() != null)
            ns1 = ctx.getNamespace(q1.getPrefix());
        if ((ns2 == null || ns2.equals("")) && q2.getPrefix() != null)
            ns2 = ctx.getNamespace(q2.getPrefix());


        return !(CommonUtils.nullEquals(ns1, ns2));
    }

    /**
     * Check if tree type nodes are equal. See the criteria in <code>isSameNode(IXQTreeTypeNode s)</code> in <code>IXQType</code>
     *
     * @param left one of the tree type nodes to compare
     * @param right the other tree type node to compare
     * @return true if the tree type nodes are equal
     */
    public static boolean treeTypeNodesEqual(IXQTreeTypeNode left, IXQTreeTypeNode right) {
        //handle null
        if(right == null) {
            // A null right side is never equal. The left side must be non-null whenever the right
            // side is non-null, because it is dereferenced.
            return false;
        } else if(left == right) {
            // The identity check skips isSameNode for the same instance.
            return true;
        } else {
            return left.isSameNode(right);
        }
    }

    /**
     * Check if tree type nodes are equal. In addition to what <code>isSameNode</code> tests,
     * also the namespace uri's are compared.
     * See <code>isSameNode(IXQTreeTypeNode s)</code> for more info in <code>IXQType</code>
     */
    public static boolean treeTypeNodesEqual(IXQTreeTypeNode left, Context ctxLeft, IXQTreeTypeNode right, Context ctxRight) {
        //handle null
        if(right == null) {
            return false;
        } else if(left == right) {
            return true;
        } else if(!left.isSameNode(right)) {
            return false;
        } else {
            // Each side is resolved in its own context, because one prefix can map to different
            // namespaces in the two contexts.
            String leftNSURI = getNamespaceURI(left.getQName(), ctxLeft);
            String rightNSURI = getNamespaceURI(right.getQName(), ctxRight);
            return CommonUtils.nullEquals(leftNSURI, rightNSURI);
        }
    }

    /**
     * A null name gives null. The name's namespace is used when it is not blank. Otherwise a
     * non-blank prefix is looked up in ctx, so a name with namespace "  " and prefix "p" resolves
     * to whatever ctx maps "p" to.
     */
    private static String getNamespaceURI(QName name, Context ctx) {
        if (name == null)
            return null;

        if (name.getNamespaceURI() != null && name.getNamespaceURI().trim().length() >= 1) {
            return name.getNamespaceURI();
        } else if (name.getPrefix() != null && name.getPrefix().trim().length() > 0) {
            return ctx.getNamespace(name.getPrefix());
        } else {
            // With neither a namespace nor a prefix, the raw (blank) namespace is returned
            // unchanged.
            return name.getNamespaceURI();
        }
    }

    /**
     * Builds the path from the root down to the node's parent, leaving out the node itself. For
     * root R with child A and grandchild B, the ancestors of B are collected as [A, R], reversed
     * to [R, A], and returned as the path R, A. A root node gives null. The parent chain must end
     * at a node whose isTreeRoot is true.
     */
    public static TreePath getPrecedingTreePath(IXQTreeTypeNode treeNode) {
        List<IXQTreeTypeNode> parents = new ArrayList<IXQTreeTypeNode>();
        while (!treeNode.isTreeRoot()) {
            treeNode = treeNode.getParent();
            parents.add(treeNode);

        }
        if (!parents.isEmpty()) {					
            Collections.reverse(parents);
            TreePath properPath = new TreePath(parents.get(0));
            for (int i = 1; i < parents.size(); i++) {
                properPath = properPath.pathByAddingChild(parents.get(i));
            }
            return properPath;
        }
        return null;
    }

    /**
     * Uses the local part of the QName, then of the content name. Only when considerTargetType is
     * set does it try the target type, and it passes false there, so at most one target type is
     * followed.
     */
    public static String getNameForTreeNode(IXQTreeTypeNode treeNode, boolean considerTargetType) {
        QName result = treeNode.getQName();
        if (result != null) {
            return result.getLocalPart();
        }

        //else
        result = treeNode.getContentName();
        if (result != null) {
            return result.getLocalPart();
        }

        //else
        if (considerTargetType) {
            IXQTreeTypeNode tgtType = treeNode.getTargetType();
            if (tgtType != null) {
                return getNameForTreeNode(tgtType, false);
            }
        }

        return null;
    }

    /**
     * Uses the same fallbacks as getNameForTreeNode but returns the whole QName. It keeps
     * following target types until one has a name or the chain ends.
     */
    public static QName getQNameForTreeNode(IXQTreeTypeNode treeNode) {
        QName result = treeNode.getQName();
        if (result != null) {
            return result;
        }

        //else
        result = treeNode.getContentName();
        if (result != null) {
            return result;
        }

        //else
        IXQTreeTypeNode tgtType = treeNode.getTargetType();
        if (tgtType != null) {
            return getQNameForTreeNode(tgtType);
        }

        return null;
    }

    /**
     * Returns null for no function, no function declaration, no declared return type, or a form
     * not handled by the switch.
     */
    public static IXQTreeTypeNode getReturnXQTreeTypeForFunction(IXQueryFunction function, IXQueryModel ds) {
        if(function == null)
            return null;

        IFunctionDecl fnDecl = function.getFunctionDecl();
        if(fnDecl != null) {

            IXQTreeTypeNode schemaRootNode = null;
            ISequenceTypeDeclaration seqType = fnDecl.getType();
            if (seqType == null) {
                return null;
            }
            switch (seqType.getForm()) {
                case SCHEMA_ELEMENT:
                case SCHEMA_ATTTRIBUTE:
                case ELEMENT_OF_SCHEMA_TYPE:
                case ATTRIBUTE_OF_SCHEMA_TYPE:
                case UNTYPED_ELEMENT:
                case UNTYPED_ATTRIBUTE:
                case ATOMIC_TYPE:
                    // Schema, untyped and atomic forms are resolved by name. The name is completed
                    // through PrologUtil against the model and looked up in the compiled context,
                    // and the method returns null when either step fails.
                    QName fnReturnQName = seqType.getEffectiveTypedObjName();
                    if (fnReturnQName == null)
                        return null;
                    fnReturnQName = PrologUtil.getWholeQName(ds, fnReturnQName);
                    XQueryType xqType = SchemaTypeUtil.qnameToXQueryType(fnReturnQName, ds.getContextAfterCompile());
                    if (xqType == null)
                        return null;
                    schemaRootNode = TreeTypeFactory.createXQTypeNode(xqType);
                    // Occurrence sets the plus, star or question flag on the new node, and
                    // exactly-one leaves all three unset. The casts need the factory to return an
                    // XQTreeTypeNode.
                    switch (seqType.getOccurence()) {
                        case ONE_OR_MORE:
                            ((XQTreeTypeNode) schemaRootNode).setIsPlus(true);
                            break;
                        case ZERO_OR_MORE:
                            ((XQTreeTypeNode) schemaRootNode).setIsStar(true);
                            break;
                        case ZERO_OR_ONE:
                            ((XQTreeTypeNode) schemaRootNode).setIsQuestion(true);
                            break;
                        default:
                            break;
                    }
                    break;
                // Kind tests get a pseudo element node named after the test, such as item(), with
                // an extended kind that isSpecialTreeType recognises. Occurrence flags are not set
                // for these.
                case ITEM:
                    schemaRootNode = TreeTypeFactory.createPseudoTreeTypeNodeForElement(new QName("item()"), IXQTreeTypeNodeFacade.ExtendedTreeNodeTypeKind.ITEM);
                    break;
                case NODE:
                    schemaRootNode = TreeTypeFactory.createPseudoTreeTypeNodeForElement(new QName("node()"), IXQTreeTypeNodeFacade.ExtendedTreeNodeTypeKind.NODE);
                    break;
                case TEXT:
                    schemaRootNode = TreeTypeFactory.createPseudoTreeTypeNodeForElement(new QName("text()"), IXQTreeTypeNodeFacade.ExtendedTreeNodeTypeKind.TEXT);
                    break;
                case COMMENT:
                    schemaRootNode = TreeTypeFactory.createPseudoTreeTypeNodeForElement(new QName("comment()"), IXQTreeTypeNodeFacade.ExtendedTreeNodeTypeKind.COMMENT);
                    break;
                case PROC_INSTRUCTION:
                    schemaRootNode = TreeTypeFactory.createPseudoTreeTypeNodeForElement(new QName("processing-instruction()"), IXQTreeTypeNodeFacade.ExtendedTreeNodeTypeKind.PROCESSING_INSTR);
                    break;
                case DOCUMENT_NODE:
                    schemaRootNode = TreeTypeFactory.createPseudoTreeTypeNodeForElement(new QName("document()"), IXQTreeTypeNodeFacade.ExtendedTreeNodeTypeKind.DOCUMENT);
                    break;
            }
            return schemaRootNode;
        }
        return null;
    }

    /**
     * Facade targets are skipped entirely. For other targets each constructed element in the
     * network gets its attributes merged with its own schema attributes. targetSchemaType serves
     * only for the facade check.
     */
    public static void setAttributesSchemaType(AbstractNwNode rootNwNode, IXQTreeTypeNode targetSchemaType, boolean showDiff,Context ctx) {
        if (targetSchemaType instanceof IXQTreeTypeNodeFacade) {
            return;
        }

        //for constructed elements merge attributes with schema attributes
        ProcessElemConstuctorsVisitor elemVis = new ProcessElemConstuctorsVisitor() {


            @Override
            protected void processElemConstructor(AbstractNwNode node) {
                // Each element constructor gets a new merge visitor, so attributes left unused by
                // one element are never carried over to another.
                MergeAttrToSchemaVisitor attrVis = new MergeAttrToSchemaVisitor();
                attrVis.doMerge(node);
                List<IXQTreeTypeNode> notUsedSchemaAttrs = attrVis.getNotUsedSchemaAttrs();
                // With showDiff set, schema attributes with no matching constructed attribute are
                // added to the element's tree type as placeholders at index 0. This needs the
                // element's tree type to be an XQTreeTypeNode.
                if (showDiff) {
                    XQTreeTypeNode elemTreeType = (XQTreeTypeNode) node.getTreeType();
                    for (IXQTreeTypeNode attrSchemaType : notUsedSchemaAttrs) {
                        elemTreeType.addSchemaPlaceHolder(0, attrSchemaType);
                    }
                }
            }
        };
        // The traversal starts at rootNwNode, and processElemConstructor is called for each
        // element constructor the visitor reaches.
        rootNwNode.accept(elemVis);


    }

    /**
     * Matches the direct attribute children of targetSchemaType against the value children found
     * under rootNwNode and links each matched pair through setTargetType.
     */
    public static void setAttributesSchemaType_old(AbstractNwNode rootNwNode, IXQTreeTypeNode targetSchemaType, boolean showDiff,Context ctx) {
        //order of searches
        // search source for PV_ATTR
        GetValueChildrenVisitor vis = new GetValueChildrenVisitor();
        ArrayList<AbstractNwNode> actualXqAttributes = new ArrayList(vis.findValueChildrenOf(rootNwNode, true, true, false));

        //search schema for attrs
        ArrayList<IXQTreeTypeNode> schamaTypeAttrubutes = new ArrayList<IXQTreeTypeNode>();
        for (int n = 0; n < targetSchemaType.getChildCount(); ++n) {
            IXQTreeTypeNode child = (IXQTreeTypeNode) targetSchemaType.getChildAt(n);
            if (child.isAttribute()) {
                schamaTypeAttrubutes.add(child);
            }
        }

        //compare
        Iterator<IXQTreeTypeNode> schamaTypeAttrItr = schamaTypeAttrubutes.iterator();
        while (schamaTypeAttrItr.hasNext()) {
            IXQTreeTypeNode schemaTypeAttr = schamaTypeAttrItr.next();
            Iterator<AbstractNwNode> actualXqAttrItr = actualXqAttributes.iterator();
            while (actualXqAttrItr.hasNext()) {
                AbstractNwNode actualXqAttr = actualXqAttrItr.next();

                IXQTreeTypeNode actualAttrType = actualXqAttr.getTreeType();
                // The first network attribute that isSameNode accepts is taken. Both sides are
                // removed through their iterators, so each schema attribute and each network
                // attribute is matched at most once, and the outer loop can go on without a
                // concurrent modification error.
                if (actualAttrType.isSameNode(schemaTypeAttr)) {
                    actualAttrType.setTargetType(schemaTypeAttr);
                    actualXqAttrItr.remove();
                    schamaTypeAttrItr.remove();
                    //this schema attribute is used up, continue with
                    //the next schema attribute
                    break;
                }
            }
        }

        //add placeholders for schema attributes without a matching actual attribute
        if (showDiff) {
            // Schema attributes still left after matching had no partner, and they become
            // placeholders at index -1 on the root's tree type when showDiff is set.
            XQTreeTypeNode rootTreeType = (XQTreeTypeNode) rootNwNode.getTreeType();
            for (IXQTreeTypeNode schemaTypeAttr : schamaTypeAttrubutes) {
                rootTreeType.addSchemaPlaceHolder(-1, schemaTypeAttr);
            }

        }

        //collect value children for element construction
        vis = new GetValueChildrenVisitor();
        ArrayList<AbstractNwNode> sortedXqAttributes = new ArrayList(vis.findValueChildrenOf(rootNwNode, false, false, true));

    }

    /**
     * True only for facade nodes of the six pseudo kinds created in
     * getReturnXQTreeTypeForFunction. Any other node, facade or not, gives false.
     */
    public static boolean isSpecialTreeType(IXQTreeTypeNode treeNode) {
        if (treeNode instanceof IXQTreeTypeNodeFacade) {
            IXQTreeTypeNodeFacade.ExtendedTreeNodeTypeKind extKind = ((IXQTreeTypeNodeFacade)treeNode).getExtKind();
            switch (extKind) {
                case ITEM:
                case NODE:
                case TEXT:
                case COMMENT:
                case PROCESSING_INSTR:
                case DOCUMENT:
                    return true;
                default:
            }
        }
        return false;
    }

    /**
     * Covers the pseudo kinds that can hold children (item, node, document), which are three of
     * the six kinds in isSpecialTreeType.
     */
    public static boolean isSpecialComplexTreeType(IXQTreeTypeNode treeNode) {
        if (treeNode instanceof IXQTreeTypeNodeFacade) {
            IXQTreeTypeNodeFacade.ExtendedTreeNodeTypeKind extKind = ((IXQTreeTypeNodeFacade)treeNode).getExtKind();
            switch (extKind) {
                case ITEM:
                case NODE:
                case DOCUMENT:
                    return true;
                default:
            }
        }
        return false;
    }

    /**
     * Covers the other three special kinds (text, comment, processing instruction). These two
     * checks split the special kinds with no overlap.
     */
    public static boolean isSpecialSimpleTreeType(IXQTreeTypeNode treeNode) {
        if (treeNode instanceof IXQTreeTypeNodeFacade) {
            IXQTreeTypeNodeFacade.ExtendedTreeNodeTypeKind extKind = ((IXQTreeTypeNodeFacade)treeNode).getExtKind();
            switch (extKind) {
                case TEXT:
                case COMMENT:
                case PROCESSING_INSTR:
                    return true;
                default:
            }
        }
        return false;
    }

}
