/*
 * Wraps an XDK XQueryTypeNode as a node of the mapper's type tree and derives its flags
 * (quantifier, element, attribute, group kind, names) once, in initNode. Children are built
 * lazily: getChildren runs a ChildVisitor over the effective type. That visitor walks the XDK type
 * graph, flattens or collapses group nodes, and leaves each element or attribute node it creates
 * with a pending visitor that runs on that node's first getChildren call. setTargetRecurse4Diff
 * walks this tree beside a target type tree, pairing children in order with look-ahead, inserting
 * placeholder nodes for unmatched target elements and pushing a type-difference flag up to the
 * tree root.
 */
package oracle.xquery.mapper.core.mapper.type.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryTypeAltNode;
import oracle.xml.xquery.types.XQueryTypeAttributeNode;
import oracle.xml.xquery.types.XQueryTypeComplexNode;
import oracle.xml.xquery.types.XQueryTypeElementNode;
import oracle.xml.xquery.types.XQueryTypeElementOrAttributeNode;
import oracle.xml.xquery.types.XQueryTypeNode;
import oracle.xml.xquery.types.XQueryTypeNonLeafNode;
import oracle.xml.xquery.types.XQueryTypePINode;
import oracle.xml.xquery.types.XQueryTypeSeqNode;
import oracle.xml.xquery.types.XQueryTypeShuffleNode;
import oracle.xml.xquery.types.XQueryTypeSimpleNode;
import oracle.xml.xquery.types.XQueryTypeStarNode;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.BuiltinTypes;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.util.Debug;
import oracle.xquery.mapper.core.common.xquery.util.SchemaTypeUtil;
import oracle.xquery.mapper.core.common.xquery.util.XQTreeTypeNodeVariableBindings;
import oracle.xquery.mapper.core.mapper.network.nodes.ISourcingNode;
import oracle.xquery.mapper.core.mapper.type.IPlaceHolderTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNodeFacade;
import oracle.xquery.mapper.core.mapper.type.TreeTypeFactory;
import oracle.xquery.mapper.core.mapper.type.util.TypeNodeUtil;
import oracle.xquery.mapper.core.mapper.type.util.TypeUtil;
import oracle.xquery.mapper.core.ui.mapper.util.TreeNodeUtils;

/**
 * Tree node for one XDK type node; structural flags come from initNode, while target, highlight,
 * difference and binding state is filled in later by the mapping and diff code.
 */
public class XQTreeTypeNode extends TreeTypeNode
                implements IXQTreeTypeNode {
    
    /**
     * Set through setVirtual, which also pushes the value onto the children built so far.
     */
    protected boolean m_isVirtual;
    /**
     * Reset at the start of setTargetRecurse4Diff; set by a null target, by an inserted
     * placeholder or by TypeNodeUtil.hasTypeDiff; then copied onto every ancestor up to the tree
     * root.
     */
    protected boolean m_hasTypeDifference;
    private boolean m_highlight;
    private boolean m_connectionHighlight;
    /**
     * One bindings entry per variable name; addBinding creates the entry on the first use of a
     * name.
     */
    private Map<QName, XQTreeTypeNodeVariableBindings> m_bindings;
    
    /**
     * Left by ChildVisitor.visit on element and attribute nodes within the tree size limit;
     * getChildren runs it once and clears it, so the subtree is built only when first asked for.
     */
    private ChildVisitor m_pendingVisitor;
    /**
     * Depth the pending visitor was scheduled at; getChildren adds one more when it runs the
     * visitor.
     */
    private int m_pendingDepth;
    
    protected XQTreeTypeNode() {
        m_bindings = new HashMap<QName, XQTreeTypeNodeVariableBindings>();
        m_pendingVisitor = null;
        m_pendingDepth = 0;
    }
    
    /**
     * The type node must not be null, because initNode calls methods on it right away.
     */
    public XQTreeTypeNode(XQueryTypeNode xqTypeNode) {
        this();
        m_xqNode = xqTypeNode;
        Debug.where((short) 1);
        Debug.calledFrom((short) 1);
        Debug.write((short) 1, m_xqNode);
        initNode();
    }
    
    /**
     * A node is a root when it has no parent, or when its parent is a facade of the ROOT kind; any
     * other parent makes it an inner node.
     */
    public boolean isTreeRoot() {
        IXQTreeTypeNode parent = getParent();
        if (parent == null) {
            return true;
        }
        if (parent instanceof XQTreeTypeNodeFacade) {
            return ((XQTreeTypeNodeFacade)parent).getExtKind() == IXQTreeTypeNodeFacade.ExtendedTreeNodeTypeKind.ROOT;
        }
        return false;
    }
    
    /**
     * Specifies whether this node is virtual.
     */
    public boolean isVirtual() {
        return m_isVirtual;
    }
    
    /**
     * Only children already in m_children are updated; this does not trigger the lazy build, so
     * children built later keep their own default.
     */
    public void setVirtual(boolean val) {
        m_isVirtual = val;
        
        // set all children to the same
        if (m_children != null) {
            for (ITreeTypeNode child : m_children) {
                ((IXQTreeTypeNode)child).setVirtual(val);
            }
        }
    }
    
    /** copy constructor */
    public XQTreeTypeNode(XQTreeTypeNode node) {
        this();
        m_xqNode = node.m_xqNode;
        initNode();
    }
    
    public QName getContentName() {
        return m_contentName;
    }
    
    public void setContentName(QName contentName) {
        m_contentName = contentName;
    }
    
    public XQueryTypeNode getType() {
        return m_xqNode;
    }
    
    public QName getTypeName() {
        return m_typeName;
    }
    
    public void setIsStar(boolean isStar) {
    	m_isStar = isStar;
    }
    
    public boolean isStar() {
        return m_isStar;
    }
    
    public void setIsPlus(boolean isPlus) {
    	m_isPlus = isPlus;
    }
    
    public boolean isPlus() {
        return m_isPlus;
    }
    
    public void setIsQuestion(boolean isQuestion) {
    	m_isQuestion = isQuestion;
    }
    
    public boolean isQuestion() {
        return m_isQuestion;
    }
    
    /**
     * Star and question mean zero occurrences are allowed; a plus node or an unquantified node
     * counts as required.
     */
    public boolean isRequired() {
        return !(isStar() || isQuestion());
    }
    
    /**
     * True for star (zero or more) and plus (one or more); a question node can occur at most once.
     */
    public boolean canBeMultiple() {
        return (isStar() || isPlus());
    }
    
    public boolean isComplexType() {
        return m_isComplexType;
    }
    
    public boolean isAtomicType() {
        return m_isAtomicType;
    }
    
    /**
     * True when initNode classified the stripped type as a complex type or an atomic simple type.
     */
    public boolean isSchemaType() {
        return (m_isComplexType || m_isAtomicType);
    }
    
    public boolean isElement() {
        return m_isElement;
    }
    
    public boolean isAttribute() {
        return m_isAttribute;
    }
    
    public boolean isAnyType() {
        return m_isAnyType;
    }
    
    public boolean isMixed() {
        return m_xqNode != null && m_xqNode.isMixed();
    }
    
    public boolean isEffectivelyComplex() {
        return m_xqNode != null && m_xqNode.effectiveTypeNode().kind() == 4;
    }
    
    public boolean isSequence() {
        return m_isSequence;
    }
    
    public boolean isAlternate() {
        return m_isAlternate;
    }
    
    public boolean isShuffle() {
        return m_isShuffle;
    }
    
    public IXQTreeTypeNode getParent() {
        return (IXQTreeTypeNode)super.getParent();
    }
    
    /**
     * Children are built once; after the first call m_children is non-null even when it stays
     * empty, so later calls return the same list. Built-in leaf types and nodes whose count is
     * above TypeUtil.getSchemaMaxTreeSize get no children unless a pending visitor was left for
     * them.
     */
    public List<ITreeTypeNode> getChildren() {

        if (m_children == null) {
            Debug.write((short) 1, "Building Children for: " + this);
            Debug.calledFrom((short) 1);
            Debug.write((short) 1, "parent is: " + getParent());
            // The isTreeRoot check runs first, so getParent is non-null by the time toString is
            // called on it; the stack is dumped only for nodes at the top of a tree.
            if (isTreeRoot() || getParent().toString().equals("sourceRoot")) {
                Debug.stack((short) 1);
            }
            m_children = new ArrayList<ITreeTypeNode>();
            XQueryTypeNode effectiveType = null;
            // When the wrapped node's kind matches this constant it is visited as is; otherwise
            // its effective type is visited.
            if (m_xqNode.kind() == 4) {
                effectiveType = m_xqNode;
            }
            else {
                effectiveType = m_xqNode.effectiveTypeNode();
            }
            // A pending visitor was created by the parent's ChildVisitor with this node as its
            // root, so running it attaches the children here; clearing it keeps it from running
            // twice.
            if (m_pendingVisitor != null) {
                effectiveType.visit(m_pendingVisitor, m_pendingDepth+1);
                m_pendingVisitor = null;
            }
            else if (!BuiltinTypes.isBuiltin(stripQuantifier(effectiveType).effectiveTypeNode()) &&
                m_count <= TypeUtil.getSchemaMaxTreeSize())
            {
                ChildVisitor v = new ChildVisitor(this);
                effectiveType.visit(v);
            }
        }
        return m_children;
    }
    
    /**
     * Returns a string representation of the type. Besides the node name, this falls back to
     * the type name, then the content name's local part, then the kind of a facade target,
     * before using the superclass representation.
     * @see oracle.xquery.mapper.core.mapper.type.impl.TreeTypeNode#toString()
     */
    public String toString() {
        if (m_name != null) {
            return m_name.getLocalPart();
        }
        if (m_typeName != null) {
            return m_typeName.getLocalPart();
        }
        if (m_contentName != null) {
            return m_contentName.getLocalPart();
        }
        if (m_targetTreeType instanceof IXQTreeTypeNodeFacade) {
            IXQTreeTypeNodeFacade.ExtendedTreeNodeTypeKind extKind = ((IXQTreeTypeNodeFacade)m_targetTreeType).getExtKind();
            return extKind.toString();
        }
        return super.toString();
    }
    
    /**
     * Appends, since -1 is outside the valid index range of the private overload.
     */
    public void addChild(ITreeTypeNode type){
        addChild(-1, type);
    }
    
    /**
     * Any index outside 0..size-1 appends. For example, n = 5 with 3 children adds the node at
     * index 3. A trimmed child marks the whole tree root as trimmed. The parent is set only when
     * the child has none, so callers re-parenting a node must call setParent themselves.
     */
    private void addChild(int n, ITreeTypeNode type) {
        if (type.isTrimmed()) {
            getRoot().m_isTrimmed = true;
        }
        if (type.getParent() == null) {
            type.setParent(this);
        }
        if (m_children == null) {
        	m_children = new ArrayList<ITreeTypeNode>();
        }
        
        boolean isAdded = false;
        if (n >= 0 && n < m_children.size()) {
        	m_children.add(n, type);
        	isAdded = true;
        }
        
        if (!isAdded) {
        	m_children.add(type);
        }
      }

   /**
    * Removes the first child equal to the given one, if present; the removed node's parent is left
    * as it was.
    */
   public void removeChild(XQTreeTypeNode child) {
       if (m_children == null || child == null) {
    	   return;
       }
       int idx = m_children.indexOf(child);
       if (idx >= 0) {
    	   m_children.remove(idx);
       }
   }
    
    /**
     * Keeps the position. For example, replacing b in [a, b, c] gives [a, new, c], and the new
     * child's parent is set to this node. Nothing happens when the old child is absent or any
     * argument is null.
     */
    public void replaceChild(XQTreeTypeNode oldChild, XQTreeTypeNode newChild) {
        if (m_children == null || oldChild == null || newChild == null) {
            return;
        }
        int idx = m_children.indexOf(oldChild);
        if (idx >= 0) {
            m_children.remove(idx);
            newChild.setParent(this);
            m_children.add(idx, newChild);
            if (isShowTargetType()) {
            }
        }
    }
    
 
    /**
	 * @return Returns the targetType.
	 */
	public IXQTreeTypeNode getTargetType() {
		return m_targetTreeType;
	}
	/**
	 * @param targetType The targetType to set.
	 */
	public void setTargetType(IXQTreeTypeNode targetType) {
		m_targetTreeType = targetType;
	}
	

    
    /**
	 * @return Returns the showStructureDifference.
	 */
	public boolean isShowStructureDifference() {
		return m_showStructureDifference;
	}
	/**
	 * @param showStructureDifference The showStructureDifference to set.
	 */
	public void setShowStructureDifference(boolean showStructureDifference) {
		this.m_showStructureDifference = showStructureDifference;
	}
	/**
	 * @return Returns the showTargetType.
	 */
	public boolean isShowTargetType() {
		return m_showTargetType;
	}
	/**
	 * @param showTargetType The showTargetType to set.
	 */
	public void setShowTargetType(boolean showTargetType) {
		this.m_showTargetType = showTargetType;
	}
	/**
	 * @return Returns the connectionHighlight.
	 */
	public boolean isConnectionHighlight() {
		return m_connectionHighlight;
	}
	
	/**
	 * @param highlight The connectionHighlight to set.
	 * @return true if changed.
	 */
	public boolean setConnectionHighlight(boolean highlight) {
		boolean changed = m_connectionHighlight != highlight;
		m_connectionHighlight = highlight;
		return changed;
	}
	/**
	 * @return Returns the highlight.
	 */
	public boolean isHighlight() {
		return m_highlight;
	}
	/**
	 * @param highlight The highlight to set.
	 * @return true if changed.
	 */
	public boolean setHighlight(boolean highlight) {
		boolean changed = m_highlight != highlight;
		m_highlight = highlight;
		return changed;
	}
	
	/**
	 * Two choice nodes, or two sequence nodes, match whatever their contents; elements and
	 * attributes match when their QNames are equal, with two nulls counting as equal. Any pair
	 * that isComparableNodeType rejects, such as two shuffle nodes, never matches.
	 */
	public boolean isSameNode(IXQTreeTypeNode t) {
		if (isComparableNodeType(t)) {
			
			if (isAlternate() && t.isAlternate()) {
				return true;
			}
			
			if (isSequence() && t.isSequence()) {
				return true;
			}
			
			if (isElement() || isAttribute()) {
				return CommonUtils.nullEquals( m_name, t.getQName() );
			}
			
		}
		return false;
	}
	
	public boolean isTrimmed() {
        return m_isTrimmed;
    }
	
	/**
	 * Decides whether two nodes may be compared at all: the same category (element, attribute,
	 * sequence or choice), or one of two root corner cases, an empty root type against an element
	 * or a root element against a complex type.
	 */
	private boolean isComparableNodeType(IXQTreeTypeNode t) {
		if (isElement() && t.isElement())
			return true;
		if (isAttribute() && t.isAttribute())
			return true;
		if (isSequence() && t.isSequence())
			return true;
		if (isAlternate() && t.isAlternate())
			return true;
		if (isSequence() && t.isSequence())
			return true;
		// handle the corner case of an empty root type compared with an element
		if (isTreeRoot() && t.isElement() 
				&& (toString().equals("()") || TreeNodeUtils.EmptytypeString.equals(toString())))
		    return true;
		// handle the corner case of a root element compared with a complex type
        if (isTreeRoot() && isElement() && t.isComplexType())
            return true;
		return false;
	} 
	
	// finds the first target child from childLocation on that matches retType, or -1
	private int lookAheadInSchemaType(IXQTreeTypeNode retType, IXQTreeTypeNode tgtParent, int childLocation, Context ctx) {
		int count = tgtParent.getChildCount();
		IXQTreeTypeNode tChild;
		
    	for (int i=childLocation; i<count; i++) {
    		// try to match retType from return tree
    		tChild = (IXQTreeTypeNode)tgtParent.getChildAt(i);
    		if (retType.isSameNode(tChild)) {
    			return i;
    		}

    		if (retType.isAlternate() && tChild.isElement()) {
    			if ( ((XQTreeTypeNode)retType).checkElementInCondition(tChild, false, false, ctx) )
    				return i;
    		} else if (retType.isSequence()) {
    			if ( ((XQTreeTypeNode)retType).checkElementInList(tChild, false, false, ctx) )
    				return i;
    		} 
    	} // end of for
    	return -1;
	}
	
	/**
	 * Mirrors lookAheadInSchemaType with the roles swapped: scans this node's children from
	 * childLocation for the first one that matches the single target child, returning its index or
	 * -1.
	 */
	private int lookAheadInReturnType(int childLocation, IXQTreeTypeNode tChild, Context ctx) {
		int count = this.getChildCount();
		IXQTreeTypeNode retType;
		for (int i=childLocation; i<count; i++) {
			retType = (IXQTreeTypeNode)this.getChildAt(i);
    		if (retType.isSameNode(tChild)) {
    			return i;
    		}

    		if (retType.isAlternate() && tChild.isElement()) {
    			if ( ((XQTreeTypeNode)retType).checkElementInCondition(tChild, false, false, ctx) )
    				return i;
    		} else if (retType.isSequence()) {
    			if ( ((XQTreeTypeNode)retType).checkElementInList(tChild, false, false, ctx) )
    				return i;
    		} 
		} // end of for
		return -1;
	}
	
    /**
     * Children are paired with target children by position, and only when both have the same
     * count; otherwise the children keep their old targets. A null target clears the target
     * throughout the subtree.
     */
    public void setTargetRecurse(IXQTreeTypeNode target) {
		IXQTreeTypeNode child;
		setTargetType(target);
		
		if (target == null) {
			for (int n = 0; n < this.getChildCount();n++) {
				child = (IXQTreeTypeNode)this.getChildAt(n);
				child.setTargetRecurse(null);
			}
		} else if (this.getChildCount() == target.getChildCount()) {
			IXQTreeTypeNode targetChild;
			for (int n = 0; n < this.getChildCount();n++) {
				child = (IXQTreeTypeNode)this.getChildAt(n);
				targetChild = (IXQTreeTypeNode)target.getChildAt(n);
				child.setTargetRecurse(targetChild);
			}
		}
	}
    

	/**
	 * Also turns off the structure-difference display on this node. The index advances only when
	 * no child is removed, so placeholders next to each other are all removed, and the kept
	 * children are cleaned recursively.
	 */
	public void removePlaceHolderNodes() {
		IXQTreeTypeNode tc;
		setShowStructureDifference(false);
		int i = 0;
		while (i < getChildCount()) {
			tc = (IXQTreeTypeNode)getChildAt(i);
			if (tc instanceof IPlaceHolderTreeTypeNode) {
				getChildren().remove(i);
			} else {
				tc.removePlaceHolderNodes();
				i++;
			}
		}
	}

	/**
	 * Returns the map's values view, in no set order.
	 */
	public Collection<XQTreeTypeNodeVariableBindings> getBindingsList() {
		return m_bindings.values();
	}

	/**
	 * Each variable name keeps a single bindings object, and each call adds one more bound node to
	 * it; the isRootSource flag is passed on with the node.
	 */
	public void addBinding(QName varName, ISourcingNode node, boolean isRootSource) {
	    XQTreeTypeNodeVariableBindings binding = null; 
		if (m_bindings.get(varName) == null) {
			binding = new XQTreeTypeNodeVariableBindings(varName);
			m_bindings.put (varName, binding);
		}
		m_bindings.get(varName).addBoundNode(node, isRootSource);
	}

	public boolean hasTypeDifference() {
		return m_hasTypeDifference;
	}


    public void setHasTypeDifference(boolean v) {
        this.m_hasTypeDifference = v;
    }
    

    /**
     * Compares this return-type subtree with a target type subtree and marks each node with its
     * target and difference flag. A null target marks the whole subtree as different, except for a
     * sequence node, which returns unmarked. For a comparable target, a pair of choices goes to
     * setTargetRecurse4Choice; otherwise children are paired in order with look-ahead both ways.
     * An item or node facade target accepts the whole subtree. Any difference found is copied to
     * every ancestor up to the tree root.
     */
    public void setTargetRecurse4Diff(IXQTreeTypeNode target, boolean showDiff, Context ctx)
    {
        int tgtChildIndex;
        IXQTreeTypeNode child, tChild;
        IXQTreeTypeNode targetChild;
        // Cleared first so a repeated diff run on the same tree starts clean; placeholder
        // insertion and the checks at the end set it again.
        m_hasTypeDifference = false;

        m_showStructureDifference = showDiff;
        m_showTargetType = true;
        setTargetType(target);
        if (target == null && !isSequence()) {
            for (int n = 0; n < getChildCount(); n++) {
                child = (IXQTreeTypeNode)getChildAt(n);
                child.setTargetRecurse4Diff(null, showDiff, ctx);
            }
        }
        else if (target != null && isComparableNodeType(target)) {
            if (isAlternate() && target.isAlternate())
            {
                setTargetRecurse4Choice(target, showDiff, ctx);

                // add treetype difference up to schema root
                if (this.m_hasTypeDifference && !this.isTreeRoot()) {
                        IXQTreeTypeNode root = this;
                        while (!root.isTreeRoot()) {
                            root = root.getParent();
                            root.setHasTypeDifference(true);
                        }
                        root.setHasTypeDifference(true);
                }
                return;
            }
            
            else {
                // start of general element and complex type comparison
                tgtChildIndex = 0;
                int numTgtTypeChildren = target.getChildCount();
                for (int n = 0; n < this.getChildCount(); n++) {
                    child = (IXQTreeTypeNode)this.getChildAt(n);
                    // compare only the ele and complex nodes
                    if (child.isAttribute()) {
                        continue;
                    }
                    // Once all target children are consumed, every remaining return child is
                    // marked with no target, which flags it as different.
                    if (tgtChildIndex >= numTgtTypeChildren) {
                        child.setTargetRecurse4Diff(null, showDiff, ctx);
                        continue;
                    }

                    // match sequential orders
                    int listCount = 0;
                    while (tgtChildIndex < numTgtTypeChildren) {
                        tChild = (IXQTreeTypeNode)target.getChildAt(tgtChildIndex);
                        // The index is advanced before any test, so tgtChildIndex always points
                        // one past tChild inside this loop; the look-aheads below start there.
                        tgtChildIndex++;
                        if (child.isSameNode(tChild)) {
                            child.setTargetRecurse4Diff(tChild, showDiff, ctx);
                            break; // report no diff
                        }

                        if (child.isAttribute() && !tChild.isAttribute()) {
                            // this might be a cardinality extra in return type node, do next check
                            tgtChildIndex--; // source child not matching with this target child, roll back for more tests
                            break; // get back to do element matching
                        }

                        if (child.isAlternate() && tChild.isElement()) // handle <p:choice> case
                        {
                            if (((XQTreeTypeNode)child).checkElementInCondition(tChild, showDiff, true, ctx))
                                break;
                        } else if (child.isAlternate() && tChild.isAttribute()) // handle <p:choice> case for attributes
                        {
                            if (((XQTreeTypeNode)child).checkAttributeInCondition(tChild, showDiff, true, ctx))
                                break; // child target hasn't been set yet by check function
                        } else if (child.isSequence()) {
                            // The sequence subtree is cleared only before its first match; later
                            // target children matched by the same sequence add to the marks
                            // already made.
                            if (listCount == 0)
                                child.setTargetRecurse4Diff(null, showDiff, ctx); // reset child tree before comparision

                            boolean ret = ((XQTreeTypeNode)child).checkElementInList(tChild, showDiff, true, ctx);
                            if (ret) {
                                listCount++;
                                child.setTargetType(child);
                                // Resumes the inner loop with the next target child, so one
                                // sequence child can absorb a run of consecutive target children.
                                continue; // keep matching further target children against the sequence
                            } else if (listCount != 0) {
                                listCount = 0;
                                tgtChildIndex--; // source child not matching with this target child, roll back for more tests
                                break; // get back to do element matching
                            }
                        }

                        // list look-ahead 1st branch: start of gap cardinality check on both directions

                        // lookahead for gap cardinality check on target type
                        int retTypeAhead = lookAheadInSchemaType(child, target, tgtChildIndex, ctx);
                        if (retTypeAhead != -1) {
                            if (showDiff) {
                                if (!tChild.isAttribute()) {
                                    // log schema extra element diff
                                    addSchemaPlaceHolder(n, tChild);
                                    // The placeholder is inserted at n, which pushes the current
                                    // child to n+1; incrementing n keeps n on that child.
                                    n++;
                                }

                                for (; tgtChildIndex < retTypeAhead; tgtChildIndex++) {
                                    tChild = (IXQTreeTypeNode)target.getChildAt(tgtChildIndex);
                                    if (!tChild.isAttribute()) {
                                        // log schema extra element diff
                                        addSchemaPlaceHolder(n, tChild);
                                        n++;
                                    }
                                }
                            }
                            // Resumes the inner loop at the updated target index. When showDiff is
                            // off the index was not moved, so the loop steps through the skipped
                            // target children one by one until it reaches the match.
                            continue;// reset back to the outloop of return type, so that come to the same child node again
                        }
                        // else fall thru, for further lower level cardenality check

                        // lookahead for gap cardinality check on return type
                        // list look-ahead 2nd branch: always be the last of smart list matching attempts
                        if (tChild.isSequence()) {
                            // The local target now points at the nested target sequence, so
                            // matching continues against its children; n-- offsets the for loop's
                            // increment, so the same return child is tried again.
                            target = tChild; // forward to next nested list type layer from target
                            tgtChildIndex = 0;
                            numTgtTypeChildren = tChild.getChildCount();
                            n--; // needed more traverse on return type node level; reset back to last level to see children
                            break; // from this trial branch, get back to continue do list matching
                        }

                        child.setTargetRecurse4Diff(null, showDiff, ctx);
                        // Looks for a later return child that matches this target child. For
                        // example, with return [x, y, a] and target [a], x and y are marked with
                        // no target, the child becomes a, the target index rolls back to a, and
                        // the next pass matches them.
                        int schematypeAhead = lookAheadInReturnType(n + 1, tChild, ctx);
                        if (schematypeAhead != -1) {
                            // make a duplicated node group for this child return type
                            for (; n < schematypeAhead; n++) {
                                child = (IXQTreeTypeNode)this.getChildAt(n);
                                child.setTargetRecurse4Diff(null, showDiff, ctx); // skip the dup return type nodes and report no diff
                            }
                            child = (IXQTreeTypeNode)this.getChildAt(n); // roll back a child node for leading N
                            tgtChildIndex--; // keep the source child not to be find non-matching the target child on next round
                            continue; // get back to continue do list matching
                        }
                        // else fall thru, for final simple diff

                        // case no further match
                        if (showDiff && !tChild.isAttribute()) {
                            // log schema extra element diff
                            addSchemaPlaceHolder(n, tChild);
                            n++;
                        }
                        break;
                    } // end of while for target elements
                } // end of for for return type elements

                // for remaining elements in target (more than source)
                while (showDiff && tgtChildIndex < numTgtTypeChildren) {
                    tChild = (IXQTreeTypeNode)target.getChildAt(tgtChildIndex);
                    if (!tChild.isAttribute()) {
                        addSchemaPlaceHolder(-1, tChild);
                    }
                    tgtChildIndex++;
                }
            }
        } 
        // item and node facade targets accept the whole subtree
        else if (target instanceof IXQTreeTypeNodeFacade) {
            // Every descendant's target is set to itself, while this node keeps the facade as its
            // target; other facade kinds leave the children untouched.
            switch (((IXQTreeTypeNodeFacade)target).getExtKind()) {
                case ITEM:
                case NODE:
                    for (ITreeTypeNode c : getChildren()) {
                        setTargetToItself((IXQTreeTypeNode)c);
                    }
                    break;
            }
        }
        else if (target == null && isSequence()) {
            return; // a source sequence node without a target is left unmarked
        }

        // Placeholders already set the flag, so TypeNodeUtil.hasTypeDiff is asked only when
        // nothing structural differed.
        if (target == null) {
            m_hasTypeDifference = true;
        } else if (!m_hasTypeDifference) {
            m_hasTypeDifference = TypeNodeUtil.hasTypeDiff(this, ctx);
        }

        // add treetype difference up to schema root
        if (m_hasTypeDifference && !this.isTreeRoot()) {
                // The walk ends at the first node isTreeRoot accepts, which includes a node with
                // no parent, so it stops at the top of the tree.
                IXQTreeTypeNode root = this;
                while (!root.isTreeRoot()) {
                    root = root.getParent();
                    root.setHasTypeDifference(true);
                }
                root.setHasTypeDifference(true);
        }
    }
    
    
    /**
     * Sets the target of a node tree to the node itself.
     */
    private static void setTargetToItself(IXQTreeTypeNode node) {
        // assigns target to itself so all nodes will be black
        node.setTargetType(node);
        for (ITreeTypeNode child : node.getChildren()) {
            setTargetToItself((IXQTreeTypeNode)child);
        }
    }
    
    /**
     * Treats the choice's first two children as the two branches and returns without marking
     * anything if either is missing. Both branches are cleared first; then each target child is
     * matched against either branch directly, or through a nested choice inside a branch. Target
     * children matching neither branch become placeholders appended after the loop, only when
     * showDiff is set.
     */
    private void setTargetRecurse4Choice(IXQTreeTypeNode t, boolean showDiff, Context ctx)
    {
        List<ITreeTypeNode> al = t.getChildren();
        IXQTreeTypeNode childIf = (IXQTreeTypeNode)getChildAt(0);
        IXQTreeTypeNode childElse = (IXQTreeTypeNode)getChildAt(1);

        if (childIf == null || childElse == null)
            return;
        childIf.setTargetRecurse4Diff(null, showDiff, ctx);
        childElse.setTargetRecurse4Diff(null, showDiff, ctx);

        ArrayList<Object> newList = new ArrayList<Object>();
        for (int i = 0; i < al.size(); i++) {
            IXQTreeTypeNode tc = (IXQTreeTypeNode)al.get(i);
            if (childIf.isSameNode(tc)) {
                childIf.setTargetRecurse4Diff(tc, showDiff, ctx);
            } else if (childElse.isSameNode(tc)) {
                childElse.setTargetRecurse4Diff(tc, showDiff, ctx);
            } else if (childIf.isAlternate() && tc.isElement()
                    && ((XQTreeTypeNode)childIf).checkElementInCondition(tc, showDiff, true, ctx)) {
                childIf.setTargetType(childIf);
                childIf.setShowStructureDifference(showDiff);
                childIf.setShowTargetType(true);
            } else if (childElse.isAlternate() && tc.isElement()
                    && ((XQTreeTypeNode)childElse).checkElementInCondition(tc, showDiff, true, ctx)) {
                childElse.setTargetType(childElse);
                childIf.setShowStructureDifference(showDiff);
                childIf.setShowTargetType(true);
            } else if (showDiff) {
                newList.add(tc); // add "new" diff nodes later
            }
        } // end of diff nodes reporting

        // add "new" diff nodes
        for (int i = 0; i < newList.size(); i++) {
            addSchemaPlaceHolder(-1, (IXQTreeTypeNode)newList.get(i));
        }
    }
    
    /**
     * Every branch is visited even after a match. With doSet, each matching element branch is
     * compared recursively with the target element, and each non-matching one is marked with no
     * target, so only the chosen branch shows as present. Nested choices are searched recursively
     * unless they are optional (question). On any match, this choice node takes itself as its
     * target.
     */
    protected boolean checkElementInCondition(IXQTreeTypeNode t, boolean showDiff, boolean doSet, Context ctx) {
        IXQTreeTypeNode  child;
        boolean ret = false;
        if (isAlternate()) {
            for (int i = 0; i < getChildCount(); i++) {
                child = (IXQTreeTypeNode)getChildAt(i);
                if (child.isAlternate() && !child.isQuestion()) {

                    if (((XQTreeTypeNode)child).checkElementInCondition(t, showDiff, doSet, ctx)) {
                        ret = true;
                    }
                } else if (child.isElement()) {
                    if (child.isSameNode(t)) {
                        ret = true;
                        if (doSet) {
                            child.setTargetRecurse4Diff(t, showDiff, ctx);
                        }
                    }
                    else if (doSet)
                        child.setTargetRecurse4Diff(null, showDiff, ctx);
                }
            }
            
            if (ret)
            {
                setTargetType(this);
                m_showStructureDifference = showDiff;
                m_showTargetType = true;
            }
        }
        return ret;
    }
    
    /**
     * Searches the choice's attribute branches and nested non-optional choices for an attribute
     * equal to t; unlike the element check, it sets a target only on this choice node, never on
     * the matching attribute.
     */
    protected boolean checkAttributeInCondition(IXQTreeTypeNode t, boolean showDiff, boolean doSet, Context ctx)
    {
        IXQTreeTypeNode  child;
        boolean ret = false;
        if (isAlternate()) {
            for (int i = 0; i < getChildCount(); i++) {
                child = (IXQTreeTypeNode)getChildAt(i);
                if( child.isAlternate() && !child.isQuestion() )
                {

                    if (((XQTreeTypeNode)child).checkAttributeInCondition(t, showDiff, doSet, ctx)) {
                        ret = true;
                    }
                }
                else if (child.isAttribute() && child.isSameNode(t)) {
                    ret = true;
                }
            }
            
            if ( ret ) {
                setTargetType(this);
                m_showStructureDifference = showDiff;
                m_showTargetType = true;
            }
        }
        return ret;
    }
    
    /**
     * Scans the sequence's children in order and stops at the first child that is not an element
     * and not a choice. With doSet, a non-matching element with no target yet is marked missing
     * and also ends the scan. For example, for sequence [a, b]: checking a marks a and marks b
     * missing; checking b next skips a, which now has a target, and matches b.
     */
    protected boolean checkElementInList(IXQTreeTypeNode t, boolean showDiff, boolean doSet, Context ctx) {
        IXQTreeTypeNode  child;
        boolean ret = false;
        if (isSequence()) {
            // we don't break from the loop on a match, in case there is a repeat portion
            for (int i = 0; i < getChildCount(); i++) {
                child = (IXQTreeTypeNode)getChildAt(i);
                if (child.isSameNode(t)) {
                    if (doSet) {
                        child.setTargetRecurse4Diff(t, showDiff, ctx);
                    }
                    ret = true;
                } else if (child.isAlternate()) {
                    if (((XQTreeTypeNode)child).checkElementInCondition(t, showDiff, doSet, ctx))
                        ret = true;
                } else if (!child.isElement())
                    break;
                else {
                    if (child.isSameNode(t)) {
                        ret = true;
                        if (doSet) {
                            child.setTargetRecurse4Diff(t, showDiff, ctx);
                        }
                    }
                    else if (doSet && child.getTargetType() == null) {
                        child.setTargetRecurse4Diff(null, showDiff, ctx); // do this to indicate deleted nodes
                        break; // break to prevent over mark deleted target nodes as missing in deep match
                    }
                }
            }
        }
        return ret;
    }
 
    /**
     * Marks this node as different, then inserts a placeholder copy of the target type at
     * positionIndex, or appends it when the index is negative, and fills the placeholder with
     * placeholder copies of the type's whole child structure.
     */
    public void addSchemaPlaceHolder(int positionIndex, IXQTreeTypeNode placeHolderType)
    {
        m_hasTypeDifference = true;
        IXQTreeTypeNode tNew;
        // create a placeHolder representing schema-target extra element
        tNew = TreeTypeFactory.createPlaceHolderTreeTypeNode(placeHolderType);
        tNew.setShowStructureDifference(true);
        tNew.setShowTargetType(true);
        if (positionIndex >= 0)
            addChild(positionIndex,(XQTreeTypeNode)tNew);
        else
            addChild((XQTreeTypeNode)tNew);
        
        ((XQTreeTypeNode)tNew).populatePlaceHolderChildren(placeHolderType);
    }
    
    /**
     * Recurses depth-first over the base type's children, so the placeholder subtree has the same
     * shape and order as the target subtree; every copy is set to show the target type and the
     * structure difference.
     */
    private void populatePlaceHolderChildren(IXQTreeTypeNode baseType)
    {
        IXQTreeTypeNode tc;
        IXQTreeTypeNode nt;
        for (int i = 0; i < baseType.getChildCount(); i++)
        {
            tc = (IXQTreeTypeNode) baseType.getChildAt(i);
            nt = TreeTypeFactory.createPlaceHolderTreeTypeNode(tc);
            nt.setShowStructureDifference(true);
            nt.setShowTargetType(true);
            addChild((XQTreeTypeNode)nt);
            ((XQTreeTypeNode)nt).populatePlaceHolderChildren(tc);
        }
            
    }
    
    /**
     * Reads m_children directly, so it returns -1 when the children have not been built yet;
     * attributes and any child that is not an IXQTreeTypeNode are skipped.
     */
    private int getIndexOfFirstElement() {
        if (m_children != null) {
        	int count = m_children.size();
        	for (int i = 0; i < count; i++) {
        		ITreeTypeNode node = m_children.get(i);
            	if (node instanceof IXQTreeTypeNode) {
            		IXQTreeTypeNode xqTreeTypeNode = (IXQTreeTypeNode) node;
            		if (xqTreeTypeNode.isElement() || xqTreeTypeNode.isAlternate() || xqTreeTypeNode.isSequence() || xqTreeTypeNode.isShuffle()) {
            			return i;
            		}
            	}	
            }
            return -1;
        }
        return -1;
    }
    
    /**
     * Returns the node with the quantifier stripped.  The node is returned unchanged if it is not 
     * quantified or its prime type represents a sequence, choice or all.
     */
    private XQueryTypeNode stripQuantifier(XQueryTypeNode node) {
        // A null node gives null, so callers have to check before using the result.
        if (node == null) {
            return null;
        }
        // A node whose quantifier value is 1 is returned unchanged without looking for a prime
        // type.
        if (node.quantifier() == 1) {
            return node;
        }
        XQueryTypeNode prime = null;
        if (node.starTypeNode() != null || node.plusTypeNode() != null || node.questionTypeNode() != null) {
            prime = node.primeTypeNode();
        }
        if (prime == null) {
            return node;
        }
        // don't return a choice, sequence, or shuffle as they are groups not terminals
        if (prime instanceof XQueryTypeSeqNode || prime instanceof XQueryTypeAltNode || prime instanceof XQueryTypeShuffleNode) {
            return node;
        }
        return prime;
    }
        
    /**
     * At most one of plus, star or question is set, checked in that order. Group nodes get the
     * fixed names Sequence, Choice or All, or the XML Schema anyType name for an alternate that
     * SchemaTypeUtil recognizes as anyType. Elements and attributes take the name from their name
     * test, or NO_NAME when there is none.
     */
    private void initNode() {
        XQueryTypeNode stripped = stripQuantifier(m_xqNode);
        if (m_xqNode.plusTypeNode() != null) {
            m_isPlus = true;
        }
        else if (m_xqNode instanceof XQueryTypeStarNode) {
            m_isStar = true;
        }
        else if (m_xqNode.questionTypeNode() != null) {
            m_isQuestion = true;
        }
        
        if (m_xqNode instanceof XQueryTypeSeqNode) {
            m_isSequence = true;
            setName(new QName("Sequence"));
        }
        else if (m_xqNode instanceof XQueryTypeAltNode) {
            m_isAlternate = true;
            if (SchemaTypeUtil.isAnyType(m_xqNode)) {
                m_isAnyType = true;
                setName(new QName("http://www.w3.org/2001/XMLSchema", TreeNodeUtils.AnytypeString, ""));
            } else {
                setName(new QName("Choice"));
            }
        }
        else if (m_xqNode instanceof XQueryTypeShuffleNode) {
            m_isShuffle = true;
            setName(new QName("All"));
        }
        
        if (stripped instanceof XQueryTypeElementNode) {
            m_isElement = true;
        }
        else if (stripped instanceof XQueryTypeAttributeNode) {
            m_isAttribute = true;
        }
        else if (stripped instanceof XQueryTypeComplexNode) {
            m_isComplexType = true;
        }
        else if (stripped.isAtomicSimple()) {
            m_isAtomicType = true;
        }
        
        if (isElement() || isAttribute()) {
            NameTest test = stripped.nameTest();
            if (test != null && test.asQName() != null) {
                setName(test.asQName().asQName());
            } else {
                setName(new QName("NO_NAME"));
            }
        }
        
        // set content name
        XQueryTypeNode content = stripped.effectiveTypeNode();
        content = stripQuantifier(content);
        QName name = null;
        if (content != null && content.name() != null) {
            name = content.name().asQName();
        }
        else if (BuiltinTypes.isBuiltin(content)) {
            String builtinName = BuiltinTypes.getName(content);
            name = new QName("", builtinName);
        }
        setContentName(name);
        
        // atomic simple types are named after their content
        if (stripped.isAtomicSimple() ) {
        	// Atomic simple types are shown as leaves named after their content type, so any group
        	// flags set above are cleared.
        	setName(m_contentName);
            m_isAlternate = false;
            m_isSequence = false;
            m_isShuffle = false;
        }

        
        QNameToken token = stripped.name();
        m_typeName = token != null ? token.asQName() : null;
    }
    
    /**
     * Two nulls count as equal in both comparisons. For example, an element item of type T nested
     * anywhere below another item of type T is recursive. Every ancestor is cast to
     * XQTreeTypeNode.
     */
    public boolean isRecursiveNode() {
        QName type = getContentName();
        QName elemName = getQName();
        XQTreeTypeNode parent = (XQTreeTypeNode)getParent();
        while (parent != null) {
            QName pType = parent.getContentName();
            QName pElemName = parent.getQName();
            if (CommonUtils.nullEquals(type, pType) && CommonUtils.nullEquals(elemName, pElemName)) {
                return true;
            }
            parent = (XQTreeTypeNode)parent.getParent();
        }
        return false;
    }
    
    /**
     * Counts the ancestors with the same content name and element name;
     * ChildVisitor.canAddChildren compares this count with TypeUtil.getSchemaRecursionDepth to
     * stop expanding recursive schemas.
     */
    public int getRecursionDepth() {
        int recursionCounter = 0;
        QName type = getContentName();
        QName elemName = getQName();
        XQTreeTypeNode parent = (XQTreeTypeNode)getParent();
        while (parent != null) {
            QName pType = parent.getContentName();
            QName pElemName = parent.getQName();
            if (CommonUtils.nullEquals(type, pType) && CommonUtils.nullEquals(elemName, pElemName)) {
                recursionCounter++;
            }
            parent = (XQTreeTypeNode)parent.getParent();
        }
        return recursionCounter;
    }
    
    /* member field vars */
    private XQueryTypeNode m_xqNode;
    /**
     * Name of the node's content type, taken from the effective type in initNode or from a
     * built-in leaf by ChildVisitor.
     */
    protected QName m_contentName;
    /**
     * Declared name of the stripped type node, or null when it has none.
     */
    private QName m_typeName;
    protected boolean m_isStar;
    protected boolean m_isPlus;
    protected boolean m_isQuestion;
    protected boolean m_isShuffle;
    protected boolean m_isSequence;
    protected boolean m_isAlternate;
    protected boolean m_isAnyType;
    protected boolean m_isAttribute;
    protected boolean m_isElement;
    protected boolean m_isSimpleTypeValue;
    protected boolean m_isComplexType;
    protected boolean m_isAtomicType;
    /**
     * Set together with the target by the diff code; placeholders always have it set.
     */
    protected boolean m_showTargetType;
    protected boolean m_showStructureDifference;
    /**
     * The node this one is paired with in the target tree: a target node, the node itself when it
     * absorbed a match (choices, sequences, facade subtrees), or null when no counterpart was
     * found.
     */
    protected IXQTreeTypeNode m_targetTreeType;
    
    /**
     * Builds tree children from an XDK type walk. state_ holds the current tree parent, the group
     * mode and the operand counter; entering a non-leaf node pushes a copy of that state, and
     * finishing operands pops it again. The visitor attaches nodes under the root it was built
     * with, either directly or under group nodes it creates.
     */
    private static final class ChildVisitor extends XQueryTypeNode.Visitor {
        public ChildVisitor(XQTreeTypeNode root) {
            Debug.write((short) 1, "Constructing child visitor for: " + root);
            // A new visitor starts in mode NONE with its root as the current parent, so the first
            // group it enters is never given its own node.
            state_.root_ = root;
            state_.parentXqNode_ = root;
        }
        
        public boolean create() {
            return true;
        }
        
        /**
         * Once a state is flagged stop_, one saved state is popped, and then more while the popped
         * state's counter is above 1, unwinding past groups whose operands are done; the method
         * then returns true.
         */
        public boolean stop() {
            Debug.where((short) 1);
            Debug.calledFrom((short) 1);
            if (state_.stop_) {
                if (!stateStack_.isEmpty()) {
                    state_ = stateStack_.pop();
                    
                    while (state_.nextChild_ > 1 && !stateStack_.isEmpty()) {
                    	state_ = stateStack_.pop();
                    }
                }
                return true;
            }
            return false;
        }
        
        /**
         * Checks against multiple conditions to see if we should traverse children on the type.
         * 
         * @param t
         * 			   The type node to check.
         * @return     Specifies whether or not we should traverse children.  If the count parameter on the node exceeds
         * 			   the schema max tree size, memory is low, or the recursion depth reaches the schema recursion depth,
         * 			   the condition is false, otherwise it is true.
         */
        boolean canAddChildren(XQTreeTypeNode t) {
            if (t == null) {
                return true;
            }
            // Hitting the size limit or low memory also marks the whole tree as trimmed, so
            // callers can tell the tree is incomplete.
            if (t.m_count > TypeUtil.getSchemaMaxTreeSize() || CommonUtils.memoryLow()) {
                t.getRoot().m_isTrimmed = true;
                return false;
            }
            
            QName type = t.getContentName();
            QName elemName = t.getQName();
            // A missing content or element name, a null namespace, or a built-in type skips the
            // recursion check and allows children.
            if (type == null || elemName == null || type.getNamespaceURI() == null || elemName.getNamespaceURI() == null ||
                BuiltinTypes.isBuiltin(t.m_xqNode))
            {
                // this isn't a context-dependent schema node, no need to do special recursion checks
                return true;
            }
            
            int recursionDepth = t.getRecursionDepth();
            if (recursionDepth >= TypeUtil.getSchemaRecursionDepth()) {
                return false;
            }
            
            return true;
        }
        
        
        /**
         * Handles one XDK node: creates a tree node for it, schedules lazy children for elements
         * and attributes, inlines complex content under the current parent, opens group nodes for
         * non-leaf nodes and attaches leaves. After each leaf it unwinds finished groups,
         * collapsing choice or star groups that hold at most one child. The XDK node is returned
         * unchanged.
         */
        public XQueryTypeNode visit (XQueryTypeNode xdkTypeNode, int depth) {
            Debug.write((short) 1, "visit: " + xdkTypeNode + ", " + depth);
            Debug.write((short) 1, "state: " + state_.toString());
            XQTreeTypeNode xqTypeNode = new XQTreeTypeNode(xdkTypeNode);
            
            // inherit count from parent - this will eventually contain the number of all recursive children from this node
            xqTypeNode.m_count = state_.parentXqNode_.m_count;
            
            if (xdkTypeNode instanceof XQueryTypeElementOrAttributeNode) {
                // count elements and attributes
                xqTypeNode.m_count++;
                
                // protect ourselves against massive schemas
                if (xqTypeNode.m_count > TypeUtil.getSchemaMaxTreeSize()) {
                    xqTypeNode.getRoot().m_isTrimmed = true;
                }
                else {
                    // Don't traverse children yet; they are built when the node's children are requested
                    ChildVisitor v = new ChildVisitor(xqTypeNode);
                    xqTypeNode.m_pendingVisitor = v;
                    // Stored as depth+1, and getChildren adds one more when it runs the visitor,
                    // so the lazy walk starts deeper than the scheduling node.
                    xqTypeNode.m_pendingDepth = depth + 1;
                }
            }

            // The complex type's content is visited with a separate visitor whose root is the
            // current parent, so its particles become children of the enclosing element rather
            // than of a complex-type node. When limits block this, the parent gets an empty child
            // list, which stops its getChildren from building later.
            if (xdkTypeNode instanceof XQueryTypeComplexNode ) {
            	if (canAddChildren(state_.parentXqNode_)) {
	                ChildVisitor v = new ChildVisitor(state_.parentXqNode_);
	                v.state_.mode_ = VSMode.COMPLEX;
	                xdkTypeNode.effectiveTypeNode().visit(v, depth+1);
                }
            	else {
            	    state_.parentXqNode_.m_children = new ArrayList<ITreeTypeNode>();
            	}
            }
            
            if (xdkTypeNode instanceof XQueryTypeNonLeafNode) {
                if (BuiltinTypes.isBuiltin(xdkTypeNode)) {
                    // builtins make no sense
                    state_.stop_ = true;
                }
                else {
                    // Any non-leaf that is not a sequence, choice or shuffle is treated as a star
                    // group.
                    VSMode newMode = (xdkTypeNode instanceof XQueryTypeSeqNode) ? VSMode.SEQUENCE :
                        (xdkTypeNode instanceof XQueryTypeAltNode) ? VSMode.ALTERNATE :
                            (xdkTypeNode instanceof XQueryTypeShuffleNode) ? VSMode.SHUFFLE : VSMode.STAR;
                    
                    // The current state's counter records that another operand has been entered
                    // before the state is saved; the copy made next becomes the state for the new
                    // group.
                    ++state_.nextChild_;
                    stateStack_.push(state_);
                    
                    state_ = new VisitorState(state_);
                    // A group node is added only when the group kind changes: not for the first
                    // group of a fresh visitor, not for a plus node, and not for a sequence
                    // directly inside complex content. For example, a choice nested in a choice is
                    // flattened into the outer one.
                    if (state_.mode_!= VSMode.NONE && state_.mode_ != newMode
                        && xdkTypeNode.plusTypeNode() == null 
                        && (state_.mode_ != VSMode.COMPLEX || newMode != VSMode.SEQUENCE))
                    {
                        // a mode change gets its own group node
                        state_.parentXqNode_.addChild(xqTypeNode);
                        state_.parentXqNode_ = xqTypeNode;
                    }
                    
                    state_.mode_ = newMode;
                    // A star group starts at 2, so the first leaf under it already triggers the
                    // unwinding below; other groups start at 1, so their first leaf only raises
                    // the counter to 2.
                    state_.nextChild_ = (xdkTypeNode instanceof XQueryTypeStarNode) ? 2 : 1;
                    if (xdkTypeNode.plusTypeNode() != null) {
                        // Stop looking deeper 
                        // note, still process star nodes.
                        XQueryTypeNode plusTypeNode = xdkTypeNode.plusTypeNode();
                        ChildVisitor v = new ChildVisitor(state_.parentXqNode_);
                        v.state_.mode_ = VSMode.SEQUENCE;
                        plusTypeNode.visit(v, depth + 1);
                        if (!BuiltinTypes.isBuiltin(xdkTypeNode) && 
                            !(xdkTypeNode instanceof XQueryTypeComplexNode)) {
                        	// plus must be set on a child
                    		if (state_.parentXqNode_.getChildCount() > 0) {
                    			XQTreeTypeNode child = (XQTreeTypeNode)state_.parentXqNode_.getChildAt(state_.parentXqNode_.getChildCount() - 1);
                    			child.m_isPlus = true;
                    		} else {
                    			state_.parentXqNode_.m_isPlus = true;
                    		}
                        }
                        state_.stop_ = true;
                    }
                }
            }
            else {
                // A built-in leaf under an element or attribute names that node's content: its own
                // declared name wins over an existing value, while its string form is used only
                // when no content name exists yet.
                if (BuiltinTypes.isBuiltin(xdkTypeNode) && 
                    (state_.parentXqNode_.m_isElement || state_.parentXqNode_.m_isAttribute)) 
                {
                    if (xdkTypeNode.name() != null && xdkTypeNode.name().asQName() != null ) {
                        state_.parentXqNode_.setContentName(xdkTypeNode.name().asQName());
                    }
                    else if (state_.parentXqNode_.m_contentName == null) {
                        state_.parentXqNode_.setContentName(new QName(xdkTypeNode.toString()));
                    }
                }
                
                // Built-in, complex, simple and processing-instruction leaves are never added;
                // element and attribute leaves are added, and their children come later through
                // their pending visitors.
                if (state_.nextChild_ <= 2 && !BuiltinTypes.isBuiltin(xdkTypeNode) && 
                    !(xdkTypeNode instanceof XQueryTypeComplexNode) &&
                    !(xdkTypeNode instanceof XQueryTypeSimpleNode) &&
                    !(xdkTypeNode instanceof XQueryTypePINode))
                {
                    state_.parentXqNode_.addChild(xqTypeNode);
                }
                
                // While the counter is above 2, saved states are popped one by one so that every
                // group whose last operand just finished is closed, and each group is checked for
                // collapse before its state is discarded.
                if (state_.nextChild_ >= 2) {
                    do {
                        if (stateStack_.isEmpty()) {
                            break;
                        }
                        
                        VisitorState parentState = stateStack_.pop();
                        
                        if (!parentState.parentXqNode_.equals(state_.parentXqNode_)) {
                        	
                        	if (state_.mode_ == VSMode.ALTERNATE || 
                        		(state_.mode_ == VSMode.STAR && state_.parentXqNode_ != state_.root_)) {
                        	
                        		// A choice or non-root star group with exactly one child is
                        		// replaced by that child, which becomes optional (question) for a
                        		// choice or star for a star group; an empty group is removed from
                        		// its parent.
                        		if (state_.parentXqNode_.getChildCount() == 1) {
                            		XQTreeTypeNode child = (XQTreeTypeNode)state_.parentXqNode_.getChildAt(0);
                            		XQTreeTypeNode parent = (XQTreeTypeNode)state_.parentXqNode_.getParent();
                            		if (parent != null) {
                                		parent.replaceChild(state_.parentXqNode_, child);
                                		if (state_.mode_ == VSMode.STAR) {
                                			child.m_isStar = true;
                                		} else {
                                			child.m_isQuestion = true;
                                		}
                            		}
                                }
                                else if (state_.parentXqNode_.getChildCount() == 0) {
                                    XQTreeTypeNode parent = (XQTreeTypeNode)state_.parentXqNode_.getParent();
                                    if (parent != null) {
                                        parent.removeChild(state_.parentXqNode_);
                                    }
                                }
                                
                            }
                        }
                        else if (state_.mode_ == VSMode.STAR && 
                            state_.parentXqNode_ == state_.root_ && 
                            state_.parentXqNode_.getChildCount() > 0)
                        {
                            // switch descendant properties over to the parent
                            XQTreeTypeNode child = (XQTreeTypeNode)state_.parentXqNode_.getChildAt(0);
                            // The root's first child is replaced by its own children in the same
                            // order, and the root takes that child's name, content name, element
                            // flag and star flag. For example, root [G] with G [p, q, r] becomes
                            // root [p, q, r]: r replaces G, then q and p are inserted at the
                            // front.
                            for (int i = child.getChildCount()-1; i>=0; i--) {
                                XQTreeTypeNode gchild = (XQTreeTypeNode)child.getChildAt(i);
                                if (i == child.getChildCount()-1) {
                                    state_.parentXqNode_.replaceChild(child, gchild);
                                }
                                else {
                                    // addChild sets a parent only when the node has none, so the
                                    // grandchild is re-parented explicitly first.
                                    gchild.setParent(state_.parentXqNode_);
                                    state_.parentXqNode_.addChild(0, gchild);
                                }
                            }
                            state_.parentXqNode_.m_isStar = true;
                            state_.parentXqNode_.setName(child.getQName());
                            state_.parentXqNode_.setContentName(child.getContentName());
                            state_.parentXqNode_.m_isElement = child.m_isElement;
                        }
                        
                        state_ = parentState;
                    } while (state_.nextChild_ > 2);
                }
                else {
                    // A leaf finishing a group's first operand only moves the counter to 2; the
                    // group closes after its next operand.
                    state_.nextChild_ = 2;
                }
            }
            
            return xdkTypeNode;
        }
        
        /**
         * Kind of group being visited: NONE for a fresh visitor, COMPLEX for the visitor that
         * inlines complex content, and the others for the XDK group node that was entered.
         */
        private static enum VSMode { NONE, SHUFFLE, ALTERNATE, SEQUENCE, STAR, COMPLEX };
        
        private static class VisitorState {
            private VSMode mode_ = VSMode.NONE;
            private XQTreeTypeNode parentXqNode_ = null;
            private int nextChild_ = 0;
            private XQTreeTypeNode root_ = null;
            private boolean stop_ = false;
            
            VisitorState() { }
            /**
             * Used when entering a non-leaf node, so the state pushed on the stack is not changed
             * by work done inside the group.
             */
            VisitorState(VisitorState state) { 
                mode_ = state.mode_; 
                stop_ = state.stop_; 
                parentXqNode_ = state.parentXqNode_; 
                nextChild_ = state.nextChild_; 
                root_ = state.root_; 
            }
            
            public String toString() {
            	return "Mode:" + mode_ + ", parent:" + parentXqNode_ + ", nextChild:" + nextChild_ + ", root:" + root_ + ", stop:" + stop_;
            }
        }
        
        /**
         * Saved states of the enclosing groups, innermost on top; state_ is the state of the group
         * being visited.
         */
        private Stack<VisitorState> stateStack_ = new Stack<VisitorState>();
        private VisitorState state_ = new VisitorState();
    }
}
