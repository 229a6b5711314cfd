/*
 * Turns a target type tree into an XML Schema document built with XMLBeans. createSchema makes the
 * schema element and the one global element, then fillElement and addParticles recurse through
 * each other, element by element and group by group. getChildren resolves place holders and drops
 * child nodes of other kinds, and getSimpleTypeName maps leaf types to xs names. The targetName
 * given to createSchema decides the target namespace, while the one kept from the constructor
 * decides whether no-namespace local elements are marked unqualified. The network passed to the
 * constructor is not kept.
 */
package oracle.xquery.mapper.core.ui.mapper.util;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.mapper.network.impl.XQFunctionNetwork;
import oracle.xquery.mapper.core.mapper.type.IPlaceHolderTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;

import org.apache.xmlbeans.impl.xb.xsdschema.Attribute;
import org.apache.xmlbeans.impl.xb.xsdschema.ComplexType;
import org.apache.xmlbeans.impl.xb.xsdschema.Element;
import org.apache.xmlbeans.impl.xb.xsdschema.ExplicitGroup;
import org.apache.xmlbeans.impl.xb.xsdschema.ExtensionType;
import org.apache.xmlbeans.impl.xb.xsdschema.FormChoice;
import org.apache.xmlbeans.impl.xb.xsdschema.Group;
import org.apache.xmlbeans.impl.xb.xsdschema.LocalElement;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelElement;

/**
 * Writes an XML schema whose global element describes the structure of a target tree: elements
 * with their occurrences, attributes, sequences and choices, and the built-in types of the leaves.
 */
public class TargetSchemaProvider {
    /**
     * The XML Schema namespace; every type name written into the schema lies in it.
     */
    private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";

    /**
     * Read only by addParticles, to mark local elements that have no namespace.
     */
    private final QName m_targetName;

    /**
     * The network of the function whose target tree is written; the tree itself carries all the
     * schema needs.
     */
    public TargetSchemaProvider(QName targetName, XQFunctionNetwork network) {
        m_targetName = targetName;
    }

    /**
     * Returns a schema with one global element named targetName, whose content is that of
     * treeType. The target namespace is the name's namespace, and local elements are qualified.
     */
    public SchemaDocument createSchema(ITreeTypeNode treeType, QName targetName) throws Exception {
        SchemaDocument doc = SchemaDocument.Factory.newInstance();
        SchemaDocument.Schema schema = doc.addNewSchema();
        // A name without a namespace gives a schema without a target namespace, where local
        // elements keep the default unqualified form.
        if (targetName.getNamespaceURI().length() > 0) {
            schema.setTargetNamespace(targetName.getNamespaceURI());
            schema.setElementFormDefault(FormChoice.QUALIFIED);
        }
        TopLevelElement element = schema.addNewElement();
        element.setName(targetName.getLocalPart());
        // The tree must be an IXQTreeTypeNode, or this cast fails.
        fillElement(element, (IXQTreeTypeNode)treeType);
        return doc;
    }

    private void fillElement(Element element, IXQTreeTypeNode node) {
        // Attributes and content particles are split apart because XML Schema places attributes
        // after the content model.
        List<IXQTreeTypeNode> attributes = new ArrayList<IXQTreeTypeNode>();
        List<IXQTreeTypeNode> content = new ArrayList<IXQTreeTypeNode>();
        for (IXQTreeTypeNode child : getChildren(node)) {
            (child.isAttribute() ? attributes : content).add(child);
        }
        if (attributes.isEmpty() && content.isEmpty()) {
            // A childless node that is complex or any becomes xs:anyType; otherwise it takes its
            // simple type.
            element.setType(node.isEffectivelyComplex() || node.isAnyType() ? new QName(XSD_NS, "anyType") : getSimpleTypeName(node));
            return;
        }
        ComplexType complexType = element.addNewComplexType();
        if (node.isMixed())
            complexType.setMixed(true);
        // For example, an element whose only content is a choice of a or b gets the choice
        // directly, with the choice's own occurrence, instead of a sequence wrapping it.
        if (content.size() == 1 && content.get(0).isAlternate()) {
            // A single choice is the content model itself.
            ExplicitGroup choice = complexType.addNewChoice();
            setOccurrence(choice, content.get(0));
            addParticles(choice, getChildren(content.get(0)));
            addAttributes(complexType, attributes);
        } else if (content.size() == 1 && (content.get(0).isSequence() || content.get(0).isShuffle())) {
            ExplicitGroup sequence = complexType.addNewSequence();
            setOccurrence(sequence, content.get(0));
            addParticles(sequence, getChildren(content.get(0)));
            addAttributes(complexType, attributes);
        } else if (!content.isEmpty()) {
            addParticles(complexType.addNewSequence(), content);
            addAttributes(complexType, attributes);
        } else if (node.getTypeName() != null && !node.isEffectivelyComplex()) {
            // Text of a simple type with attributes.
            ExtensionType extension = complexType.addNewSimpleContent().addNewExtension();
            extension.setBase(getSimpleTypeName(node));
            for (IXQTreeTypeNode attribute : attributes) {
                fillAttribute(extension.addNewAttribute(), attribute);
            }
        } else {
            // Otherwise the element is complex with attributes only and empty content.
            addAttributes(complexType, attributes);
        }
    }

    private void addAttributes(ComplexType complexType, List<IXQTreeTypeNode> attributes) {
        for (IXQTreeTypeNode attribute : attributes) {
            fillAttribute(complexType.addNewAttribute(), attribute);
        }
    }

    private void fillAttribute(Attribute attribute, IXQTreeTypeNode node) {
        attribute.setName(node.getQName().getLocalPart());
        attribute.setType(getSimpleTypeName(node));
        if (node.isRequired())
            attribute.setUse(Attribute.Use.REQUIRED);
    }

    /**
     * Child nodes that are neither elements nor choice, sequence or shuffle groups are skipped.
     */
    private void addParticles(Group group, List<IXQTreeTypeNode> children) {
        for (IXQTreeTypeNode child : children) {
            if (child.isElement()) {
                LocalElement element = group.addNewElement();
                QName name = child.getQName();
                element.setName(name.getLocalPart());
                // For example, under a target in urn:x with qualified local elements, a child
                // named id with no namespace is marked unqualified, or it would be read as urn:x
                // id.
                if (name.getNamespaceURI().length() == 0 && m_targetName != null && m_targetName.getNamespaceURI().length() > 0)
                    element.setForm(FormChoice.UNQUALIFIED);
                setOccurrence(element, child);
                fillElement(element, child);
            } else if (child.isAlternate()) {
                ExplicitGroup choice = group.addNewChoice();
                setOccurrence(choice, child);
                addParticles(choice, getChildren(child));
            } else if (child.isSequence() || child.isShuffle()) {
                ExplicitGroup sequence = group.addNewSequence();
                setOccurrence(sequence, child);
                addParticles(sequence, getChildren(child));
            }
        }
    }

    /**
     * Star gives 0 to unbounded, question 0 to 1, plus 1 to unbounded; with none of these the
     * schema defaults of exactly one hold.
     */
    private static void setOccurrence(LocalElement particle, IXQTreeTypeNode node) {
        if (node.isStar() || node.isQuestion())
            particle.setMinOccurs(BigInteger.ZERO);
        if (node.isStar() || node.isPlus())
            particle.setMaxOccurs("unbounded");
    }

    /**
     * The same mapping for groups, needed because ExplicitGroup and LocalElement share no setter
     * type here.
     */
    private static void setOccurrence(ExplicitGroup particle, IXQTreeTypeNode node) {
        if (node.isStar() || node.isQuestion())
            particle.setMinOccurs(BigInteger.ZERO);
        if (node.isStar() || node.isPlus())
            particle.setMaxOccurs("unbounded");
    }

    /**
     * A built-in type keeps its name; any other type, which this schema cannot reach, becomes
     * xs:anySimpleType.
     */
    private static QName getSimpleTypeName(IXQTreeTypeNode node) {
        QName type = node.getTypeName();
        if (type != null && XSD_NS.equals(type.getNamespaceURI()))
            return new QName(XSD_NS, type.getLocalPart());
        // A node with no type name at all becomes xs:string.
        return new QName(XSD_NS, node.getTypeName() == null ? "string" : "anySimpleType");
    }

    /**
     * The children of node, with each place holder replaced by the node it stands for.
     */
    private static List<IXQTreeTypeNode> getChildren(IXQTreeTypeNode node) {
        List<IXQTreeTypeNode> children = new ArrayList<IXQTreeTypeNode>();
        // A node without children yields an empty list, so callers can loop without a null check.
        if (node.getChildren() == null)
            return children;
        for (ITreeTypeNode child : node.getChildren()) {
            if (child instanceof IPlaceHolderTreeTypeNode)
                child = ((IPlaceHolderTreeTypeNode)child).getRealNode();
            // Children of other node types are left out of the schema.
            if (child instanceof IXQTreeTypeNode)
                children.add((IXQTreeTypeNode)child);
        }
        return children;
    }
}
