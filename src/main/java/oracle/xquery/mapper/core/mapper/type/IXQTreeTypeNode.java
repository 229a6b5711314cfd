package oracle.xquery.mapper.core.mapper.type;

import java.util.Collection;

import javax.xml.namespace.QName;

import oracle.xml.xquery.types.XQueryTypeNode;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.xquery.util.XQTreeTypeNodeVariableBindings;
import oracle.xquery.mapper.core.mapper.network.nodes.ISourcingNode;

/**
 * This is a data model representing the schema type as shown in the mapper tree
 * panes.
 *
 */
public interface IXQTreeTypeNode extends ITreeTypeNode {

    public final static String CHOICE_STRING = "Choice";
    public final static String ALL_STRING = "All";
    public final static String SEQUENCE_STRING = "Sequence";
    
    public IXQTreeTypeNode getParent();
    
    /**
     * Tests whether this node is the root node of a tree.
     * 
     * @return True if the node is root and false otherwise
     */
    public boolean isTreeRoot();
    
    /**
     * Tests whether this node is derived by type model construction indicating
     * a node sequence.
     * 
     * @return True if the node is a sequence node and false otherwise
     */
    public boolean isSequence();

    /**
     * Tests whether this node has an alternate (choice) node as it's model
     * equivalent.
     * 
     * @return True if the node has an a alternate as source and false otherwise
     */
    public boolean isAlternate();

    /**
     * Tests whether this node has an shuffle (xsd:all) node as it's model
     * equivalent.
     * 
     * @return True if the node has an a shuffle as source and false otherwise
     */
    public boolean isShuffle();
    
    /**
     * Indicates whether this IXQTreeTypeNode node is a complex type or simple
     * type indicating whether there should be children of this node.
     * 
     * @return True if the node is a complex type and false otherwise
     */
    public boolean isComplexType();

    public boolean isAtomicType();
    
    /**
     * Indicates whether this IXQTreeTypeNode node has a schema type.
     * 
     * @return True if the node has a schema type and false otherwise
     */
    public boolean isSchemaType();

    /**
     * Is this an element node which would map the element source.
     * 
     * @return True if this node has an element type
     * 
     */
    public boolean isElement();

    /**
     * Is an attribute which would map to the attribute source.
     * 
     * @return True if this node has an attribute type
     */
    public boolean isAttribute();

    /**
     * Is an any type which would allow source? Need to check when adding this
     * node
     * 
     * @return True if this node has an any type (xdt:untyped, etc.)
     */
    public boolean isAnyType();

    /**
     * This is a mixed type derived from xsd:anyType?
     * 
     * @return True if this node has a mixed type
     */
    public boolean isMixed();

    /**
     * This schema type is effectively complex if represents an element with
     * complex type. Can have child elements or attributes. Only complex types
     * and atomic types have children.
     * 
     * @return True if this node has a complex type
     */
    public boolean isEffectivelyComplex();

    /**
     * Is this an element or attribute of this type required to appear 0 or more
     * times in data. An attribute of element which is 0 or more does not require
     * an element or attribute to be added.
     * 
     * @return True if this node has a multiple occurrence
     */
    public boolean isStar();

    /**
     * Is this an element or attribute of this type required to appear 1 or more
     * times in data. An attribute or element which is 1 or more leads to an
     * element or attribute being appended upon connection as complex type.
     * 
     * @return True if this node has a multiple and required occurrence
     */
    public boolean isPlus();

    /**
     * Is this an element or attribute of this type optionally appear once in
     * data. An attribute or element which is ? only enables the empty
     * expression if optional.
     * 
     * @return True if the element or attribute occurrence is optional
     */
    public boolean isQuestion();

    /**
     * Is this an element or attribute of this type required to appear once in
     * data. An attribute or element which is 1 indicates an element or
     * attribute being appended upon connection of a complex type.
     * 
     * @return True if this node has a singleton required occurrence
     */
    public boolean isRequired();
    
    public boolean canBeMultiple();

    /**
     * Indicates whether this node is 'virtual'
     * Ex: for-We have "emps" in source and "emp" in the target.  Connecting emps to item() with a for results in
     *      the current (virtual) node "<document> item()" being added as well as as its child, "emps", and then these
     *      nodes are tuplestream connected.
     * @return
     */
    public boolean isVirtual();
    public void setVirtual(boolean value);

    /**
     * Returns the QName of the code content 
     */
    public QName getContentName();
    /**
     * Sets the QName of the code content 
     */
    public void setContentName(QName name);

    public XQueryTypeNode getType();
    
    /**
     * Returns the QName of the schema type <code>  element("PERSON",
     * xs:PersonType)</code> or if atomic <code>xs:string</code>. Returns null
     * if we can find out type.
     */
    public QName getTypeName();
        
    /**
     * Returns the target type associated with the AddOutputNode.
     * 
     * @return The target type.
     */
    public IXQTreeTypeNode getTargetType();

    /**
     * Sets the target type associated with the AddOutputNode.
     * 
     * @param targ
     *            targ The target type.
     */
    public void setTargetType(IXQTreeTypeNode targ);

    public void setTargetRecurse4Diff(IXQTreeTypeNode targ, boolean forCustCSaux, Context ctx);
    public void setTargetRecurse(IXQTreeTypeNode targ);
    
    public boolean isShowStructureDifference();
    public void setShowStructureDifference(boolean value);
    
    /**
     * True for strict Substitutability.
     * 
     */
    public boolean hasTypeDifference();
    public void setHasTypeDifference(boolean value);
    
    /**
     * Indicates whether the target type should be shown for this node.
     * 
     * @return True if the Target type should be shown. Otherwise, false.
     */
    public boolean isShowTargetType();
    public void setShowTargetType(boolean value);
    
    /**
     * Indicates whether the on mouse rollover, the associated input nodes
     * should be highlighted.
     * 
     * @return The value of True if the input nodes should be highlighted
     */
    public boolean isHighlight();
    
    /**
     * Sets whether to highlight this IXQTreeTypeNode and return true
     * highlighting is called before.
     * 
     * @param h
     *            True if highlight
     */
    public boolean setHighlight(boolean h);
    
    /**
     * Indicates whether the on mouse rollover, the connected input to this
     * destination will be highlighted.
     * 
     * @return The value of True if the connection should be highlighted
     */
    public boolean isConnectionHighlight();
    
    /**
     * Sets whether to highlight this Connection and return true
     * highlighting is called before.
     * 
     * @param value
     *            True if highlight sConnectionHighlight
     */
    public boolean setConnectionHighlight(boolean value);
    
    /**
     * Tests whether this node and the node parameter have source element name
     * and type matching.
     * 
     * @param node
     *            The IXQTreeTypeNode being added
     * @return True if the nodes are equivalent and false otherwise
     */
    public boolean isSameNode(IXQTreeTypeNode node);

    /**
     * Removes the placeholder nodes of a tree after a connection disconnection
     * 
     */
    public void removePlaceHolderNodes();
    
    /**
     * 
     * IF node is bounded variable accessor node -  contains
     * list of variable names bounded to the node in the type view,
     * either in nested contruct or in for clause.
     * 
    */
    public Collection<XQTreeTypeNodeVariableBindings> getBindingsList();
    
    public void addBinding(QName variableName, ISourcingNode source, boolean deep);
}
