/*
 * Works out where a new child belongs inside an XQuery constructor network node, and which
 * brace-handling scenario that insertion needs. calculateElementInsertionContext finds the nearest
 * existing previous and next element siblings using the schema's child order. It maps them onto
 * nodes directly under the target element or inside a brace list, and builds an InsertionContext
 * through constructInsertionContext. calculateBracesScenario then sorts that context into a
 * BracesScenario, based on which siblings exist and whether each is a bare direct element
 * constructor or sits inside braces. InsertionScenario bundles a context, its scenario and a text
 * template.
 */
package oracle.xquery.mapper.core.mapper.network.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.CompElementConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.DirAttributeConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.DirElementConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EditorUtility;
import oracle.xquery.mapper.core.mapper.network.nodes.EnclosedExpressionNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ExpressionListNode;
import oracle.xquery.mapper.core.mapper.type.IPlaceHolderTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;

/**
 * This class implements business logic of detection insertion context and
 * braces scenario.
 */
public class InsertScenarioProcessor {
    
    /**
     * Resolves the placeholder to its real type node and returns that node's position among its
     * parent's children.
     */
    private static int getPositionIndex(IPlaceHolderTreeTypeNode insertedObj) {
        IXQTreeTypeNode insertedType = insertedObj.getRealNode();
        ITreeTypeNode insertedOwner = insertedType.getParent();
        int positionIndex = insertedOwner.getIndex(insertedType);
        return positionIndex;
    }

    /**
     * Finds the schema position of elemType among the target type's children, then searches
     * outward for the closest schema siblings that already have a network node. The previous and
     * next neighbours found this way decide the parent node and the siblings recorded in the
     * returned context.
     */
    public static InsertionContext calculateElementInsertionContext(DirElementConstructorNode insertTgt, IXQTreeTypeNode elemType) {
        // ----- find sibling neighbours for selected elem.
        AbstractNwNode nextElemNwNode = null;
        AbstractNwNode prevElemNwNode = null;
        
        GetValueChildrenVisitor vis = new GetValueChildrenVisitor();
        // Value children of the target element are the candidates that schema siblings are matched
        // against in the neighbour search.
        List<AbstractNwNode> childElemList = vis.findValueChildrenOf(insertTgt, false, true, true);
        boolean addedIsDefinedInSchema = false;
        // The target type of the element's tree type gives the schema order of its allowed
        // children, which the neighbour search relies on.
        IXQTreeTypeNode ownerXdkType = insertTgt.getTreeType().getTargetType();        
        
        int schemaPositionIndex = -1;

        // A negative index means elemType is not a schema child of the owner; the neighbour search
        // is then skipped and both neighbours stay null.
        if (elemType != null && ownerXdkType != null) {
            schemaPositionIndex = ownerXdkType.getIndex(elemType);
            addedIsDefinedInSchema = schemaPositionIndex >= 0;
        }
        
        if (!childElemList.isEmpty() && addedIsDefinedInSchema) {

            // ownerXdkType is non-null here because addedIsDefinedInSchema can only be true after
            // it was checked, so the count is the real schema child count.
            int schemaChildrenCount = ownerXdkType == null ? 0 : ownerXdkType.getChildCount();

            // Example: schema children [a,b,c,d] with elemType c at index 2; this loop checks d
            // only, and the next loop checks b and then a, each stopping at the first sibling that
            // has a matching network child.
            for (int index = schemaPositionIndex + 1; index < schemaChildrenCount; ++index) {
                IXQTreeTypeNode nextSchemaSibling = (IXQTreeTypeNode) ownerXdkType.getChildAt(index);
                if (!(nextSchemaSibling instanceof DirAttributeConstructorNode)) {
                    // findChild gives null when this schema sibling has no node in the network, so
                    // the scan moves on to the next schema position.
                    nextElemNwNode = XQFunctionNetwork.findChild(childElemList, nextSchemaSibling);
                    if (nextElemNwNode != null) {
                        break;
                    }
                }
            }

            for (int index = schemaPositionIndex - 1; index >= 0 ; --index) {
                IXQTreeTypeNode prevSchemaSibling = (IXQTreeTypeNode) ownerXdkType.getChildAt(index);
                if (!(prevSchemaSibling instanceof DirAttributeConstructorNode)) {
                    prevElemNwNode = XQFunctionNetwork.findChild(childElemList, prevSchemaSibling);
                    if (prevElemNwNode != null) {
                        break;
                    }
                }
            }
        }

        // ----- split node 'before' and 'after'

        InsertionContext insCtxt = null;

        // Both neighbours exist, so the new element sits between them, possibly inside a brace
        // list that they share.
        if (nextElemNwNode != null && prevElemNwNode != null) {
            
            // Multiple braced scenario
            List<AbstractNwNode> prevPath = getParent2ChildPath(insertTgt, prevElemNwNode);
            // Each path starts at a direct child of insertTgt and ends at the neighbour; the
            // common root is the deepest node shared by the two path prefixes.
            List<AbstractNwNode> nextPath = getParent2ChildPath(insertTgt, nextElemNwNode);
            
            AbstractNwNode commonRoot = getCommonRoot(prevPath, nextPath);
            
            // A null root means the neighbours hang under different direct children. A root whose
            // grandparent is insertTgt is the list just inside a top-level brace pair, as in
            // X[{A,B}]; both cases use the neighbours as resolved one level below the target.
            if ((commonRoot == null) || (CommonUtils.nullEquals(insertTgt, commonRoot.getParent().getParent()))) {
                // No nested common root: use the direct neighbours inside the target element
                AbstractNwNode prevSiblingNode = getSiblingNeighbour(insertTgt, prevElemNwNode);
                AbstractNwNode nextSiblingNode = getSiblingNeighbour(insertTgt, nextElemNwNode);
                insCtxt = constructInsertionContext(insertTgt, prevSiblingNode, nextSiblingNode);
            } else {
                // 'prev' and 'next' nodes have common root: {A, {B{2}} , c}
                assert(commonRoot instanceof ExpressionListNode);
                // Deeper shared root, e.g. prevPath [E,L,E2,L2,P] and nextPath [E,L,E2,L2,N]: root
                // L2 is at index 3, so prevChild is P, nextChild is N, and L2 becomes the context
                // parent.
                ExpressionListNode exprListRoot = (ExpressionListNode) commonRoot;
                
                int commonRootIndex = prevPath.indexOf(commonRoot);
                AbstractNwNode prevChild = prevPath.get(commonRootIndex + 1);
                commonRootIndex = nextPath.indexOf(commonRoot);
                AbstractNwNode nextChild = nextPath.get(commonRootIndex+1);
            
                insCtxt = constructInsertionContext(exprListRoot, prevChild, nextChild);
            
            }
        } 
        else {
            // at least one of two neighbours is undefined
            AbstractNwNode prevSiblingNode = null;
            AbstractNwNode nextSiblingNode = null;

            // Both null when the element is not in the schema, when the child list is empty, or
            // when no schema sibling has a network node.
            if(prevElemNwNode == null && nextElemNwNode == null) {
                // both neighbours undefined
                // new node insertion into xml-element without relevant nested content 
                List<AbstractNwNode> allChildren = insertTgt.getChildren();
                
                // A schema-defined element with no present neighbours goes before the first
                // non-attribute-list child; otherwise it goes after the last one. Example:
                // children [attrs, T, {E}] gives next T in the first case and prev {E} in the
                // second.
                if (addedIsDefinedInSchema) {
                    // find the first sibling that is not an attribute list
                    for (int index = 0; index < allChildren.size(); index++) {
                        AbstractNwNode child = allChildren.get(index);
                        if (child.getNodeType() == INwNode.NodeType.ATTRIBUTE_LIST) {
                            continue;
                        }
                        nextSiblingNode = child;
                        break;
                    }
                } else {
                    // select the last sibling that is not an attribute list
                    for (int index = allChildren.size() - 1; index >= 0; index--) {
                        AbstractNwNode child = allChildren.get(index);
                        if (child.getNodeType() == INwNode.NodeType.ATTRIBUTE_LIST) {
                            continue;
                        }
                        prevSiblingNode = child;
                        break;
                    }
                }
            } 
            else if (prevElemNwNode != null) {
                // nextElemNwNode is undefined:
                // take the node following prevSiblingNode in its container
                
                assert(nextElemNwNode == null);
                // The resolved neighbour may be a brace-list item, so its container can be the
                // list rather than insertTgt; the following node is taken from that same
                // container.
                prevSiblingNode  = getSiblingNeighbour(insertTgt, prevElemNwNode);                
                
                if (prevSiblingNode != null) {
                    assert(nextSiblingNode == null);
                    AbstractNwNode container = prevSiblingNode.getParent();

                    int index = container.getChildren().indexOf(prevSiblingNode);
                    // When the previous sibling is the last child of its container, next stays
                    // null and the context becomes INSERT_LAST.
                    if (index < container.getChildren().size() - 1) {
                        nextSiblingNode = container.getChildren().get(index + 1);
                    }
                }
            } 
            else if (nextElemNwNode != null) {
                // prevElemNwNode is undefined:
                // take the node preceding nextSiblingNode in its container
                assert(prevElemNwNode == null);
                nextSiblingNode = getSiblingNeighbour(insertTgt, nextElemNwNode);                
                if (nextSiblingNode != null) {
                    assert(prevSiblingNode == null);
                    AbstractNwNode container = nextSiblingNode.getParent();

                    int index = container.getChildren().indexOf(nextSiblingNode);
                    // When the next sibling is the first child of its container, prev stays null
                    // and the context becomes INSERT_FIRST.
                    if (index > 0) {
                        prevSiblingNode = container.getChildren().get(index - 1);
                    }
                }
            } 
            else {
                // Unreachable, because the three conditions above cover every combination of the
                // two neighbours.
                assert(false);
            }
            
                 
            // The target element stays the parent here, even when a resolved sibling lives inside
            // a brace list.
            insCtxt = constructInsertionContext(insertTgt, prevSiblingNode, nextSiblingNode);
        }
        return insCtxt;
        
    }
    
    
    
    /**
     * Finds the nearest previous or following neighbour of current element 
     * @param schemaNeighbour - the previous or following sibling of current element,
     *                          obtained with schema information
     * @return: the nearest neighbour, which is included in current network
     */
    private static AbstractNwNode getSiblingNeighbour(AbstractNwNode parent, AbstractNwNode schemaNeighbour) {
        // Maps a schema-found neighbour to the node beside the insertion point. If the top node on
        // the path is a brace node, it returns the list item two levels down; otherwise it returns
        // the direct child. For E0{E1{E2}}, the path from E0 to E2 is [{}, list, E1, {}, list, E2]
        // and the result is E1.
        if(schemaNeighbour == null) {
            return null;
        }
        
        List<AbstractNwNode> neighbourPath = getParent2ChildPath(parent, schemaNeighbour);
        // Null covers a neighbour that is not under parent; an empty path means the neighbour is
        // parent itself.
        if(neighbourPath == null || neighbourPath.isEmpty()) {
            return null;
        }
        else if(neighbourPath.get(0) instanceof EnclosedExpressionNode) {
            // neighbour is enclosed in braces {} (e.g. E0{E1{E2}})
            assert(neighbourPath.size() > 2 && neighbourPath.get(1) instanceof ExpressionListNode);
            return neighbourPath.get(2);
        }
        else {
            return neighbourPath.get(0);
        }
    }    
    
    /**
     * Finds path from parent node to child = member of parent.children(,){1,}
     * Returns null, if parent is not reached from child.
     */
    private static List<AbstractNwNode> getParent2ChildPath(AbstractNwNode parent, AbstractNwNode child) {
        // Walks upward from child, collecting each node until parent is met (parent is not
        // included), then reverses the list. For P with chain C -> L -> E -> P the result is [E,
        // L, C].
        ArrayList<AbstractNwNode> result = new ArrayList<AbstractNwNode>();
        
        boolean achiveParent = false;
        while(child != null) {
            // equals rather than identity, so the walk stops at any node equal to parent; reaching
            // the top without a match returns null.
            if(child.equals(parent)) {
                achiveParent = true;
                break;
            }
            result.add(child);
            child = child.getParent();
        }
        
        if(achiveParent) {
            return CommonUtils.invertList(result);
        }
        else {
            return null;
        }
    }
    
    private static AbstractNwNode getCommonRoot(List<AbstractNwNode> path1, List<AbstractNwNode> path2) {
        // Compares the paths index by index and returns the last equal node before the first
        // mismatch. It returns null when the first nodes already differ or when either path is
        // missing. Example: [E,L,B1] and [E,L,B2] give L.
        if(path1 == null || path2 == null) {
            return null;
        }
        
        int counter = 0;
        AbstractNwNode commonRoot = null;
        
        do {
            AbstractNwNode pathItem1 = path1.get(counter);
            AbstractNwNode pathItem2 = path2.get(counter);
            if(!CommonUtils.nullEquals(pathItem1, pathItem2))
            {
                return commonRoot;
            }
            
            commonRoot = pathItem1;
            ++counter;
        }
        while(true);
    }
    
    /**
     * Helper method. Is used to create an instance of InsertionContext class
     * 
     * @param parentNode - parent for current element
     * @return context of possible insertion of current element
     */
    public static InsertionContext constructInsertionContext(AbstractNwNode parentNode, AbstractNwNode realSiblingBefore, AbstractNwNode realSiblingAfter) {
        // Position follows only from which siblings exist: none gives PARENT_IS_EMPTY, only an
        // after sibling gives INSERT_FIRST, only a before sibling gives INSERT_LAST, and both give
        // INSERT_IN_MIDDLE.
        InsertionPosition insPosition = null;
        if(realSiblingBefore == null && realSiblingAfter == null) {
            insPosition = InsertionPosition.PARENT_IS_EMPTY;
        }
        else if(realSiblingBefore == null) {
            insPosition = InsertionPosition.INSERT_FIRST;
        }
        else if(realSiblingAfter == null) {
            insPosition = InsertionPosition.INSERT_LAST;
        }
        else {
            insPosition = InsertionPosition.INSERT_IN_MIDDLE;
        }        
                
        EnclosedExpressionNode bracesBefore = null;
        // For each sibling, the nearest brace node between it and parentNode is recorded;
        // getInsertionIndex and the scenario rules read these.
        if(realSiblingBefore != null) {
            bracesBefore = getEnclosingBraces(parentNode,realSiblingBefore);
        }
             
        EnclosedExpressionNode bracesAfter = null;
        if(realSiblingAfter != null) {
            bracesAfter = getEnclosingBraces(parentNode, realSiblingAfter);
        }                
        
        return new InsertionContext(parentNode, insPosition, realSiblingBefore, realSiblingAfter, bracesBefore, bracesAfter);
    }    
    
    /**
     * Returns ordinary scenario of braces insertion
     * @param insertedIsXml means, that inserted expression is Xml subtree
     */
    public static BracesScenario calculateBracesScenario(InsertionContext insCtxt, boolean insertedIsXml) {
            
        // INSERTION_IMPOSSIBLE is compared by identity with the shared constant; a context without
        // a parent also yields no scenario.
        if(insCtxt == InsertionContext.INSERTION_IMPOSSIBLE || insCtxt.getParentNode() == null) {
            return null;
        }
        
        // When the parent is a list or a computed constructor, new braces are never needed, so
        // only the position in the list matters.
        if(!(insCtxt.getParentNode() instanceof DirElementConstructorNode)) {
            assert(insCtxt.getParentNode() instanceof ExpressionListNode || insCtxt.getParentNode() instanceof CompElementConstructorNode);
            
            // don't need to insert scenario key expressions {, }
            
            if(insCtxt.getRealSiblingBefore() == null) {
                if(insCtxt.getRealSiblingAfter() == null) {
                    // (L[] --> L[a])
                    return BracesScenario.INSERT_FIRST_TO_LIST;
                }
                else {
                    // (L[A] --> L[a,A])
                    return BracesScenario.INSERT_TO_LIST_START;
                }                
            }
            else {
                if(insCtxt.getRealSiblingAfter() == null) {
                    // (L[A] --> L[A,a])
                    return BracesScenario.INSERT_TO_LIST_END;
                }
                else {
                    // (L[A,A] --> L[A,a,A])
                    return BracesScenario.INSERT_TO_LIST_MIDDLE;
                }
            }
        }            

        // Past this point the parent is a direct element constructor, so the result depends on
        // whether each sibling is a bare element or braced content.
        boolean hasSiblBefore = (insCtxt.getRealSiblingBefore() != null);
        boolean hasSiblAfter = (insCtxt.getRealSiblingAfter() != null);
                
        // We check xml status of inserted elements, 
        // and local xml status of its possible siblings.
        // Note: an xml sibling enclosed in braces is treated as not xml.
        boolean hasXmlBefore = false;
        boolean hasXmlAfter = false; 

        if(hasSiblBefore) {
            hasXmlBefore = isXmlNode(insCtxt.getRealSiblingBefore()); // determine local status.
            if(hasXmlBefore && insCtxt.getEnclosingBracesBefore() != null) {
                hasXmlBefore = false;
            }
        }
        if(hasSiblAfter) {
            hasXmlAfter = isXmlNode(insCtxt.getRealSiblingAfter()); // determine local status.
            if(hasXmlAfter && insCtxt.getEnclosingBracesAfter() != null) {
                hasXmlAfter = false;
            }                    
        }
        
        // Worked case: parent X with children [X1, {A}] and an xml item inserted between them
        // gives hasXmlBefore true and hasXmlAfter false, so the result is INSERT_x_BEFORE_BRACES.
        if(!hasSiblBefore && !hasSiblAfter) {
            // Scenario: appending to empty braces
            if(insertedIsXml) {
                // X[] --> X[X]
                return BracesScenario.INSERT_FIRST_X;
            }
            else {
                // X[] --> X[{L}]
                return BracesScenario.INSERT_FIRST_L;
            }
        }
        else if(hasSiblBefore && hasSiblAfter) {
            //Scenario: appending to existing braces 
            if(insertedIsXml) {
                if(hasXmlBefore) {
                    if(hasXmlAfter) {
                        // X[XX] --> X[XxX]
                        return BracesScenario.INSERT_x_WITHOUT_BRACES;
                    }
                    else {
                        // X[X{A}] --> X[Xx{A}]
                        return BracesScenario.INSERT_x_BEFORE_BRACES;
                    }
                }
                else {
                    if(hasXmlAfter) {
                        // X[{A}X] --> X[{A}xX]
                        return BracesScenario.INSERT_x_AFTER_BRACES;
                    }
                    else {
                        // Both siblings in the same brace node means the xml item must split those
                        // braces; different brace nodes let it go between them.
                        if(isEnclosedInCommonBraces(insCtxt)) {
                            // X[{A,A}] --> X[{A}X{A}]
                            return BracesScenario.INSERT_X_INTO_SEPARATED_BRACES;
                        }
                        else {
                            // X[{A}{A}] --> X[{A}X{A}]
                            return BracesScenario.INSERT_X_BETWEEN_BRACES;
                        }
                    }
                }
            }
            else { // (L type)
                if(hasXmlBefore) {
                    if(hasXmlAfter) {
                        // X[XX] --> X[X{L}X]
                        return BracesScenario.INSERT_L_WITH_NEW_BRACES;
                    }
                    else {
                        // X[X{A}] --> X[X{L,A}]
                        return BracesScenario.APPEND_L_INTO_AFTER_BRACES;
                    }
                }
                else if(hasXmlAfter) {
                    // X[{A}X] --> X[{A,L}X]
                    return BracesScenario.APPEND_L_INTO_BEFORE_BRACES;
                }
                else {
                    // Here the new expression joins the existing brace content; the scenario only
                    // records whether the siblings already share one brace pair or two pairs must
                    // be merged.
                    if(isEnclosedInCommonBraces(insCtxt)) {
                        // X[{A,A}] --> X[{A,L,A}]
                        return BracesScenario.APPEND_L_INTO_BRACES;
                    }
                    else {
                        // X[{A}{A}] --> X[{A,L,A}]
                        return BracesScenario.APPEND_L_INTO_COMBINED_BRACES;

                    }
                }
            }
        }
        else {
            //Scenario: inserting to external area (before or after braces)
            if(insertedIsXml) {
                // Exactly one sibling exists in this branch, so one side's flags fully decide the
                // case.
                if(hasXmlBefore) {
                    // X[X] --> X[Xx]
                    return BracesScenario.INSERT_x_AFTER_X;
                }
                else if(hasXmlAfter) {
                    // X[X] --> X[xX]
                    return BracesScenario.INSERT_x_BEFORE_X;
                }
                else if(hasSiblBefore && !hasXmlBefore) {
                    // X[{A}] --> X[{A}X]
                    return BracesScenario.INSERT_X_AFTER_A;
                }
                else if(hasSiblAfter && !hasXmlAfter) {
                    // X[{A}] --> X[X{A}]
                    return BracesScenario.INSERT_X_BEFORE_A;
                }
            }
            else {
                if(hasSiblBefore) {
                    if(hasXmlBefore) {
                        // X[X] --> X[X{L}]
                        return BracesScenario.INSERT_L_AFTER_X;
                    }
                    else {
                        // X[{A}] --> X[{A,L}]
                        return BracesScenario.INSERT_L_AFTER_A;
                    }
                }
                else if(hasSiblAfter) {
                    if(hasXmlAfter) {
                        // X[X] --> X[{L}X]
                        return BracesScenario.INSERT_L_BEFORE_X;
                    }
                    else {
                        // X[{A}] --> X[{L,A}]
                        return BracesScenario.INSERT_L_BEFORE_A;
                    }
                }
            }

        }

        // Every flag combination handled above returns earlier, so this fallback is not reached by
        // the branches shown.
        return BracesScenario.UNKNOWN_SCENARIO;
                
    }
  
        
    /**
     * Relative position of a new child in its parent. This class produces the last four values;
     * INSERTION_IMPOSSIBLE backs the shared context constant, and getInsertionIndex maps both it
     * and OUT_OF_BOUNDS to -1.
     */
    public static enum InsertionPosition {
        OUT_OF_BOUNDS,
        INSERTION_IMPOSSIBLE,
        PARENT_IS_EMPTY,      // P is empty (1)
        INSERT_FIRST,         // S is parent of P and Fs is first child of S (2)
        INSERT_LAST,          // S is parent of P and Ls is last  child of S (3)
        INSERT_IN_MIDDLE     // (S is parent of P and Bs is left sibling of P and As is right sibling of P)
                              /*
                              (1) Ins: P[]   --> P[P]
                              (2) Ins: P[Fs] --> P[PFs]
                              (3) Ins: P[Ls] --> P[LsP]
                              */  
                              ;
    } 
    
    /**
     * Holds the result of insertion analysis: the parent node, the position, the sibling nodes on
     * each side and the brace nodes around them. Fields have no setters, so values are fixed when
     * the object is built.
     */
    public static class InsertionContext {
        
        private AbstractNwNode mParentNode;
        
        private InsertionPosition mInsPosition;
        private AbstractNwNode mRealSiblingBefore = null;
        private AbstractNwNode mRealSiblingAfter = null;
        
        private EnclosedExpressionNode mEnclosingBracesBefore = null;
        private EnclosedExpressionNode mEnclosingBracesAfter = null;
        
        /**
         * Shared marker instance with no parent or siblings; calculateBracesScenario recognises it
         * by identity.
         */
        public static InsertionContext INSERTION_IMPOSSIBLE = new InsertionContext(InsertionPosition.INSERTION_IMPOSSIBLE);
       
        public InsertionContext(InsertionPosition insPosition) {
            this(null, insPosition, null, null, null, null);
        }        
        
        public InsertionContext(AbstractNwNode parentNode,
                         InsertionPosition insPosition, 
                         AbstractNwNode realSiblingBefore,
                         AbstractNwNode realSiblingAfter,
                         EnclosedExpressionNode bracesBefore,
                         EnclosedExpressionNode bracesAfter)
        {
            mParentNode = parentNode;

            mInsPosition = insPosition;
            mRealSiblingBefore = realSiblingBefore;
            mRealSiblingAfter = realSiblingAfter;
            
            mEnclosingBracesBefore = bracesBefore;
            mEnclosingBracesAfter = bracesAfter;
        }
        
        public AbstractNwNode getParentNode() {
            return mParentNode;
        }
        
        public InsertionPosition getInsertionPosition() {
            return mInsPosition;
        }
        
        public AbstractNwNode getRealSiblingBefore() {
            return mRealSiblingBefore;
        }
        
        public AbstractNwNode getRealSiblingAfter() {
            return mRealSiblingAfter;
        }
        
        public EnclosedExpressionNode getEnclosingBracesBefore() {
            return mEnclosingBracesBefore;
        }
        
        public EnclosedExpressionNode getEnclosingBracesAfter() {
            return mEnclosingBracesAfter;
        }
        
        /**
         * Converts the context to a child index in the parent node. A braced sibling is replaced
         * by its brace node, so the new child goes outside the braces. Example: children [T, {A},
         * U] with before sibling A inside {A} returns indexOf({A})+1 = 2.
         */
        public int getInsertionIndex() {
            switch(mInsPosition) {
                case PARENT_IS_EMPTY:
                case INSERT_FIRST:
                    return 0;
                case INSERT_LAST:
                    // Appending at the end uses the current child count as the index.
                    return mParentNode.getChildren().size();
                case INSERT_IN_MIDDLE:
                    if(mRealSiblingBefore != null) {
                        if(mEnclosingBracesBefore != null) {
                            return mParentNode.getChildren().indexOf(mEnclosingBracesBefore) + 1;
                        }
                        else {
                            // indexOf gives -1 when the sibling is not a direct child, which makes
                            // this branch return 0.
                            return mParentNode.getChildren().indexOf(mRealSiblingBefore) + 1;
                        }
                    }
                    else if(mRealSiblingAfter != null){
                        if(mEnclosingBracesAfter != null) {
                            return mParentNode.getChildren().indexOf(mEnclosingBracesAfter);
                        }
                        else {
                            return mParentNode.getChildren().indexOf(mRealSiblingAfter);
                        }                    
                    }
                    // no siblings: falls through to -1
                case INSERTION_IMPOSSIBLE:
                case OUT_OF_BOUNDS:
                    return -1;
                    
                default:    
                    return -1;
            }    
        } 
    }  
    
    /**
     * Each constant stores a before-and-after signature that shows the change in bracket notation;
     * toString adds it for diagnostics.
     */
    public static enum BracesScenario {
        INSERT_FIRST_TO_LIST("L[] --> L[a]"),                                  //  (!braces position)

        INSERT_TO_LIST_END("L[A] --> L[A,a]"),                                 //  (!braces position)
        INSERT_TO_LIST_START("L[A] --> L[a,A]"),                               //  (!braces position)
        INSERT_TO_LIST_MIDDLE("L[A,A] --> L[A,a,A]"),                          //  (!braces position)

        INSERT_FIRST_X("X[] --> X[X]"),
        INSERT_FIRST_L("X[] --> X[{L}]"),

        INSERT_x_AFTER_X("X[X] --> X[Xx]"),
        INSERT_x_BEFORE_X("X[X] --> X[xX]"),
        INSERT_L_AFTER_X("X[X] --> X[X{L}]"),
        INSERT_L_BEFORE_X("X[X] --> X[{L}X]"),
        INSERT_X_AFTER_A("X[{A}] --> X[{A}X]"),
        INSERT_X_BEFORE_A("X[{A}] --> X[X{A}]"),
        INSERT_L_AFTER_A("X[{A}] --> X[{A,L}]"),
        INSERT_L_BEFORE_A("X[{A}] --> X[{L,A}]"),

        INSERT_L_WITH_NEW_BRACES("X[XX] --> X[X{L}X]"),                        //  (!braces position)
        APPEND_L_INTO_BEFORE_BRACES("X[{A}X] --> X[{A,L}X]"),                  //  (!braces position)
        APPEND_L_INTO_AFTER_BRACES("X[X{A}] --> X[X{L,A}]"),                   //  (!braces position)
        APPEND_L_INTO_BRACES("X[{A,A}] --> X[{A,L,A}]"),                       //  (!braces position)
        APPEND_L_INTO_COMBINED_BRACES("X[{A}{A}] --> X[{A,L,A}]"),             //  (!braces position)
        INSERT_x_WITHOUT_BRACES("X[XX] --> X[XxX]"),                           //  (!braces position)
        INSERT_x_AFTER_BRACES("X[{A}X] --> X[{A}xX]"),                         //  (!braces position)
        INSERT_x_BEFORE_BRACES("X[X{A}] --> X[Xx{A}]"),                        //  (!braces position)
        INSERT_X_INTO_SEPARATED_BRACES("X[{A,A}] --> X[{A}X{A}]"),             //  (!braces position)
        INSERT_X_BETWEEN_BRACES("X[{A}{A}] --> X[{A}X{A}]"),                   //  (!braces position)
        
        UNKNOWN_SCENARIO("Unknown");

        /**
         * Signature text shown by toString.
         */
        String mScenarioSignature;
        
        BracesScenario(String scnarioSignature) {
            mScenarioSignature = scnarioSignature;
        }

        @Override
        public String toString() {
            // Example result: "INSERT_FIRST_X Sig: X[] --> X[X]".
            return super.toString() + " Sig: " + mScenarioSignature;
        }
    }    

    /**
     * Only direct element constructors count as xml here; computed constructors and brace nodes do
     * not.
     */
    private static boolean isXmlNode(AbstractNwNode nwNode) {
        return (nwNode instanceof DirElementConstructorNode); 
    }
    
    /**
     * Walks up from child itself until reaching parentNode, matching by reference, and returns the
     * first brace node met. parentNode must be child or one of its ancestors for the walk to stop
     * there.
     */
    public static EnclosedExpressionNode getEnclosingBraces(AbstractNwNode parentNode, AbstractNwNode child) {
        INwNode parent = child;
        while(parent != parentNode) {
            if(parent instanceof EnclosedExpressionNode) {
                return (EnclosedExpressionNode) parent;
            }
            parent = parent.getParent();

        }
        return null;
    }
    
    private static boolean isEnclosedInCommonBraces(InsertionContext insCtxt) {
        // Compares the two recorded brace nodes using CommonUtils.nullEquals;
        // calculateBracesScenario reads the result to choose between splitting shared braces and
        // using or merging separate pairs.
        return CommonUtils.nullEquals(insCtxt.getEnclosingBracesBefore(), insCtxt.getEnclosingBracesAfter());
    }

    /**
     * Pairs an insertion context and its brace scenario with the text template to insert.
     */
    public static class InsertionScenario {
        private InsertionContext mInsCtxt;
        private BracesScenario mBracesScen;
        private String mInsUTemplate;
        
        public InsertionScenario(InsertionContext insCtxt, BracesScenario brScen, String insUTemplate) {
            mInsCtxt = insCtxt;
            mBracesScen = brScen;
            mInsUTemplate = insUTemplate;
        }
        
        public InsertionContext getInsContext() {
            return mInsCtxt;
        }
        
        public BracesScenario getBracesScenario() {
            return mBracesScen;
        }
        
        public String getInsTemlate() {
            return mInsUTemplate;
        }
        
        public String getIndentedInsTemplate(int indent) {
            // The template is trimmed before shifting, so leading and trailing whitespace is
            // dropped; a null template is not guarded.
            return EditorUtility.shiftText(mInsUTemplate.trim(), indent);
        }
    }
}
