package oracle.xquery.mapper.jdev.api;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.model.IDocumentContent;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.impl.XQueryModelFactory;

/**
 * The XQueryTypeFactory class contains factory methods for creating NamedType and SequenceTypeDeclaration objects.
 */
public class XQueryTypeFactory {
    /**
     * Creates a NamedType object.
     * @param name the name of the type
     * @param type the SequenceTypeDeclaration object, which names the type
     * @return NamedType object
     */
    public static INamedType createNamedType(final QName name, final ISequenceTypeDeclaration type) {
        return XQueryModelFactory.createNamedType(name, type);
    }

    /**
     * Creates a SequenceTypeDeclaration object for a primitive XML Schame type. Primitive types are from
     * the "http://www.w3.org/2001/XMLSchema" namespace.
     * @param primitiveTypeName name of the primitive type like "int", "string", "decimal", etc
     * @param occ occurrence of the primitive type. If no value is specified, the default occurrence will be ONE
     * @return a SequenceTypeDeclaration object representing the specified primitive type.
     */
    public static ISequenceTypeDeclaration createPrimitiveType(final String primitiveTypeName,
                                                               final ISequenceTypeDeclaration.Occurrence occ) {
        QName qName = new QName("http://www.w3.org/2001/XMLSchema", primitiveTypeName, "xs");
        // A null occurrence becomes EXACTLY_ONE, so the model factory never receives a null
        // occurrence. Every method below applies the same rule.
        ISequenceTypeDeclaration.Occurrence finalOcc = (occ == null) ? ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE : occ;
        // The model factory takes its arguments as form, node name, type name, document content,
        // occurrence. An atomic type has no node name and no document content, so both stay null.
        return XQueryModelFactory.createSequenceTypeDeclaration(ISequenceTypeDeclaration.Form.ATOMIC_TYPE,
                                                                null, qName, null, finalOcc);
    }

    /**
     * Creates a SequenceTypeDeclaration object for an atomic type.
     * @param typeQName fully qualified name of an atomic type
     * @param occ occurrence of the atomic type. If no value is specified, the default occurrence will be ONE
     * @return a SequenceTypeDeclaration object representing the specified atomic type.
     */
    public static ISequenceTypeDeclaration createAtomicType(final QName typeQName,
                                                            final ISequenceTypeDeclaration.Occurrence occ) {
        // Same as createPrimitiveType, but the caller supplies the full type name, so any
        // namespace is accepted.
        ISequenceTypeDeclaration.Occurrence finalOcc = (occ == null) ? ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE : occ;
        return XQueryModelFactory.createSequenceTypeDeclaration(ISequenceTypeDeclaration.Form.ATOMIC_TYPE,
                                                                null, typeQName, null, finalOcc);
    }

    /**
     * Creates a SequenceTypeDeclaration object for a schema element with the specified name.
     * @param elemQName qualified name of XML Schema-defined element
     * @param occ occurrence of the specified element. If no value is specified, the default occurrence will be ONE
     * @return a SequenceTypeDeclaration object representing the specified element.
     */
    public static ISequenceTypeDeclaration createSchemaElementType(final QName elemQName,
                                                                   final ISequenceTypeDeclaration.Occurrence occ) {
        ISequenceTypeDeclaration.Occurrence finalOcc = (occ == null) ? ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE : occ;
        // The element name goes in the type-name slot and the node-name slot stays null.
        return XQueryModelFactory.createSequenceTypeDeclaration(ISequenceTypeDeclaration.Form.SCHEMA_ELEMENT,
                                                                null, elemQName, null, finalOcc);
    }

    /**
     * Creates a SequenceTypeDeclaration object for a schema attribute with the specified name.
     * @param attrQName qualified name of XML Schema-defined attribute
     * @param occ occurrence of the specified attribute. If no value is specified, the default occurrence will be ONE
     * @return a SequenceTypeDeclaration object representing the specified attribute.
     */
    public static ISequenceTypeDeclaration createSchemaAttributeType(final QName attrQName,
                                                                     final ISequenceTypeDeclaration.Occurrence occ) {
        ISequenceTypeDeclaration.Occurrence finalOcc = (occ == null) ? ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE : occ;
        // Same layout as createSchemaElementType: the attribute name sits in the type-name slot.
        return XQueryModelFactory.createSequenceTypeDeclaration(ISequenceTypeDeclaration.Form.SCHEMA_ATTTRIBUTE,
                                                                null, attrQName, null, finalOcc);
    }

    /**
     * Creates a SequenceTypeDeclaration object for an attribute of this name and the specified type.
     * @param attrQName qualified name of the attribute
     * @param typeQName qualified name of a type
     * @param occ occurrence of the specified attribute. If no value is specified, the default occurrence will be ONE
     * @return a SequenceTypeDeclaration object representing the specified attribute.
     */
    public static ISequenceTypeDeclaration createAttributeOfSchemaType(final QName attrQName,
                                                                       final QName typeQName,
                                                                       final ISequenceTypeDeclaration.Occurrence occ) {
        ISequenceTypeDeclaration.Occurrence finalOcc = (occ == null) ? ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE : occ;
        // Both name slots are used here: the attribute name as node name and the type name as type
        // name. Swapping them would describe a different attribute.
        return XQueryModelFactory.createSequenceTypeDeclaration(ISequenceTypeDeclaration.Form.ATTRIBUTE_OF_SCHEMA_TYPE,
                                                                attrQName, typeQName, null, finalOcc);
    }

    /**
     * Creates a SequenceTypeDeclaration object for an element of this name and the specified type.
     * @param elemQName qualified name of the element
     * @param typeQName qualified name of a type
     * @param occ occurrence of the specified element. If no value is specified, the default occurrence will be ONE
     * @return a SequenceTypeDeclaration object representing the specified element.
     */
    public static ISequenceTypeDeclaration createElementOfSchemaType(final QName elemQName,
                                                                     final QName typeQName,
                                                                     final ISequenceTypeDeclaration.Occurrence occ) {
        ISequenceTypeDeclaration.Occurrence finalOcc = (occ == null) ? ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE : occ;
        // Element name as node name and type name as type name, matching
        // createAttributeOfSchemaType.
        return XQueryModelFactory.createSequenceTypeDeclaration(ISequenceTypeDeclaration.Form.ELEMENT_OF_SCHEMA_TYPE,
                                                                elemQName, typeQName, null, finalOcc);
    }

    /**
     * Creates a SequenceTypeDeclaration object for an untyped document.
     * @param occ occurrence of the document. If no value is specified, the default occurrence will be ONE
     * @return a SequenceTypeDeclaration object representing an untyped document.
     */
    public static ISequenceTypeDeclaration createUntypedDocumentType(final ISequenceTypeDeclaration.Occurrence occ) {
        ISequenceTypeDeclaration.Occurrence finalOcc = (occ == null) ? ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE : occ;
        // All name and content slots are null, so the document node carries no element constraint.
        return XQueryModelFactory.createSequenceTypeDeclaration(ISequenceTypeDeclaration.Form.DOCUMENT_NODE,
                                                                null, null, null, finalOcc);
    }

    /**
     * Creates a SequenceTypeDeclaration object for a document of this name and the specified type.
     * @param elemQName qualified name of the element
     * @param typeQName qualified name of a type
     * @param occ occurrence of the document. If no value is specified, the default occurrence will be ONE
     * @return a SequenceTypeDeclaration object representing the specified document.
     */
    public static ISequenceTypeDeclaration createDocumentNodeOfElementType(final QName elemQName,
                                                                           final QName typeQName,
                                                                           final ISequenceTypeDeclaration.Occurrence occ) {
        // The content is built first as its own model object, then attached through the
        // document-content slot. The outer declaration's node-name and type-name slots stay null.
        IDocumentContent cd =
            XQueryModelFactory.createDocumentContentTypeDeclaration(IDocumentContent.DcForm.ELEMENT_OF_SCHEMA_TYPE,
                                                                    elemQName, typeQName);
        ISequenceTypeDeclaration.Occurrence finalOcc = (occ == null) ? ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE : occ;
        return XQueryModelFactory.createSequenceTypeDeclaration(ISequenceTypeDeclaration.Form.DOCUMENT_NODE_OF_ELEMENT,
                                                                null, null, cd, finalOcc);
    }

    /**
     * Creates a SequenceTypeDeclaration object for a document node of a schema element.
     * @param elemQName qualified name of the element
     * @param occ occurrence of the document. If no value is specified, the default occurrence will be ONE
     * @return a SequenceTypeDeclaration object representing the specified document.
     */
    public static ISequenceTypeDeclaration createDocumentNodeOfSchemaElementType(final QName elemQName,
                                                                                 final ISequenceTypeDeclaration.Occurrence occ) {
        // For SCHEMA_ELEMENT content the element name goes in the type-name position and the
        // element slot is null, mirroring createSchemaElementType.
        IDocumentContent cd =
            XQueryModelFactory.createDocumentContentTypeDeclaration(IDocumentContent.DcForm.SCHEMA_ELEMENT, null,
                                                                    elemQName);
        ISequenceTypeDeclaration.Occurrence finalOcc = (occ == null) ? ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE : occ;
        // Both document-node variants share DOCUMENT_NODE_OF_ELEMENT; they differ only in the
        // DcForm of the content object.
        return XQueryModelFactory.createSequenceTypeDeclaration(ISequenceTypeDeclaration.Form.DOCUMENT_NODE_OF_ELEMENT,
                                                                null, null, cd, finalOcc);
    }

    /**
     * Creates a SequenceTypeDeclaration object for an empty sequence.
     * @return a SequenceTypeDeclaration object representing an empty sequence.
     */
    public static ISequenceTypeDeclaration createEmptySequenceType() {
        // This method takes no occurrence argument and always passes EXACTLY_ONE.
        return XQueryModelFactory.createSequenceTypeDeclaration(ISequenceTypeDeclaration.Form.EMPTY_SEQUENCE, null,
                                                                null, null, ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE);
    }

    /**
     * Creates a SequenceTypeDeclaration object for an untyped element with the specified name.
     * @param elemQName qualified name of the element
     * @param occ occurrence of the specified element. If no value is specified, the default occurrence will be ONE
     * @return a SequenceTypeDeclaration object representing the specified untyped element.
     */
    public static ISequenceTypeDeclaration createUntypedElementType(final QName elemQName,
                                                                    final ISequenceTypeDeclaration.Occurrence occ) {
        ISequenceTypeDeclaration.Occurrence finalOcc = (occ == null) ? ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE : occ;
        // Only the node name is set; without a type name the element is untyped.
        return XQueryModelFactory.createSequenceTypeDeclaration(ISequenceTypeDeclaration.Form.UNTYPED_ELEMENT,
                                                                elemQName, null, null, finalOcc);
    }

    /**
     * Creates a SequenceTypeDeclaration object for an untyped attribute with the specified name.
     * @param attrQName qualified name of the attribute
     * @param occ occurrence of the specified attribute. If no value is specified, the default occurrence will be ONE
     * @return a SequenceTypeDeclaration object representing the specified untyped attribute.
     */
    public static ISequenceTypeDeclaration createUntypedAttributeType(final QName attrQName,
                                                                      final ISequenceTypeDeclaration.Occurrence occ) {
        ISequenceTypeDeclaration.Occurrence finalOcc = (occ == null) ? ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE : occ;
        // Same layout as createUntypedElementType, with the attribute name as node name.
        return XQueryModelFactory.createSequenceTypeDeclaration(ISequenceTypeDeclaration.Form.UNTYPED_ATTRIBUTE,
                                                                attrQName, null, null, finalOcc);
    }

    /**
     * Creates a SequenceTypeDeclaration object for a node.
     * @param occ occurrence
     * @return a SequenceTypeDeclaration object representing a node.
     */
    public static ISequenceTypeDeclaration createNodeType(final ISequenceTypeDeclaration.Occurrence occ) {
        ISequenceTypeDeclaration.Occurrence finalOcc = (occ == null) ? ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE : occ;
        // Node, item, text and comment types carry no names at all; only the form and the
        // occurrence distinguish them.
        return XQueryModelFactory.createSequenceTypeDeclaration(ISequenceTypeDeclaration.Form.NODE, null, null,
                                                                null, finalOcc);
    }

    /**
     * Creates a SequenceTypeDeclaration object for an item.
     * @param occ occurrence
     * @return a SequenceTypeDeclaration object representing an item.
     */
    public static ISequenceTypeDeclaration createItemType(final ISequenceTypeDeclaration.Occurrence occ) {
        ISequenceTypeDeclaration.Occurrence finalOcc = (occ == null) ? ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE : occ;
        return XQueryModelFactory.createSequenceTypeDeclaration(ISequenceTypeDeclaration.Form.ITEM, null, null, null,
                                                                finalOcc);
    }

    /**
     * Creates a SequenceTypeDeclaration object for a text.
     * @param occ occurrence
     * @return a SequenceTypeDeclaration object representing a text.
     */
    public static ISequenceTypeDeclaration createTextType(final ISequenceTypeDeclaration.Occurrence occ) {
        ISequenceTypeDeclaration.Occurrence finalOcc = (occ == null) ? ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE : occ;
        return XQueryModelFactory.createSequenceTypeDeclaration(ISequenceTypeDeclaration.Form.TEXT, null, null, null,
                                                                finalOcc);
    }

    /**
     * Creates a SequenceTypeDeclaration object for a comment.
     * @param occ occurrence
     * @return a SequenceTypeDeclaration object representing a comment.
     */
    public static ISequenceTypeDeclaration createCommentType(final ISequenceTypeDeclaration.Occurrence occ) {
        ISequenceTypeDeclaration.Occurrence finalOcc = (occ == null) ? ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE : occ;
        return XQueryModelFactory.createSequenceTypeDeclaration(ISequenceTypeDeclaration.Form.COMMENT, null, null,
                                                                null, finalOcc);
    }

    /**
     * Creates a SequenceTypeDeclaration object for a processing instruction.
     * @param piName name of the PI; may be null or empty for an unnamed PI
     * @param occ occurrence
     * @return a SequenceTypeDeclaration object representing a processing instruction.
     */
    public static ISequenceTypeDeclaration createProcessingInstructionType(final String piName,
                                                                           final ISequenceTypeDeclaration.Occurrence occ) {
        QName piQName = null;
        // Null and "" both yield an unnamed PI. The check also keeps null out of the QName
        // constructor, which rejects a null local part.
        if (piName != null && !piName.isEmpty()) {
            // The PI name gets no namespace, because QName(String) uses the empty namespace URI.
            piQName = new QName(piName);
        }

        ISequenceTypeDeclaration.Occurrence finalOcc = (occ == null) ? ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE : occ;
        // When present, the PI name goes in the node-name slot, like element and attribute names.
        return XQueryModelFactory.createSequenceTypeDeclaration(ISequenceTypeDeclaration.Form.PROC_INSTRUCTION,
                                                                piQName, null, null, finalOcc);
    }
}
