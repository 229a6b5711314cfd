/*
 * Tests SchemaTypeUtil.resolveSchemaTypeKind, which maps a type QName and an optional schema
 * location to a SchemaTypeKind, and the DetailedSchemaObjKind derived from those kinds. A small
 * schema written to a temporary file defines an atomic restriction, a list of it and a complex
 * type. Built-in XML Schema types resolve with or without a location, while types of the schema's
 * target namespace resolve only when its location is given.
 */
package oracle.xquery.mapper.core.common.xquery.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.xquery.util.SchemaTypeUtil.SchemaTypeKind;

import org.junit.Test;

public class SchemaTypeKindResolveTest {

    private static final String XS = "http://www.w3.org/2001/XMLSchema";
    private static final String NS = "urn:orders";

    /**
     * Code restricts xs:string and is atomic, Codes is a list of Code and so not atomic, Order is
     * complex, and order is an element, not a type.
     */
    private static final String SCHEMA =
        "<xs:schema xmlns:xs='" + XS + "' xmlns:o='" + NS + "' targetNamespace='" + NS + "'>\n" +
        "  <xs:simpleType name='Code'><xs:restriction base='xs:string'><xs:maxLength value='4'/></xs:restriction></xs:simpleType>\n" +
        "  <xs:simpleType name='Codes'><xs:list itemType='o:Code'/></xs:simpleType>\n" +
        "  <xs:complexType name='Order'><xs:sequence><xs:element name='code' type='o:Code'/></xs:sequence></xs:complexType>\n" +
        "  <xs:element name='order' type='o:Order'/>\n" +
        "</xs:schema>\n";

    @Test
    public void builtInSimpleAndComplexTypesResolveToTheirKind() throws Exception {
        // The temporary file is deleted when the JVM exits; its URL is the location passed below.
        File xsd = File.createTempFile("orders", ".xsd");
        xsd.deleteOnExit();
        Files.write(xsd.toPath(), SCHEMA.getBytes(StandardCharsets.UTF_8));
        URL loc = xsd.toURI().toURL();

        assertEquals(SchemaTypeKind.PRIMITIVE_TYPE, SchemaTypeUtil.resolveSchemaTypeKind(new QName(XS, "string"), null));
        // Giving a location does not change the kind of a built-in type.
        assertEquals(SchemaTypeKind.PRIMITIVE_TYPE, SchemaTypeUtil.resolveSchemaTypeKind(new QName(XS, "int"), loc));
        // NMTOKENS is a built-in list type, so it is simple but not atomic.
        assertEquals(SchemaTypeKind.SIMPLE_NON_ATOMIC, SchemaTypeUtil.resolveSchemaTypeKind(new QName(XS, "NMTOKENS"), null));
        assertEquals(SchemaTypeKind.COMPLEX_TYPE, SchemaTypeUtil.resolveSchemaTypeKind(new QName(XS, "anyType"), null));
        assertEquals(SchemaTypeKind.SIMPLE_ATOMIC, SchemaTypeUtil.resolveSchemaTypeKind(new QName(NS, "Code"), loc));
        assertEquals(SchemaTypeKind.SIMPLE_NON_ATOMIC, SchemaTypeUtil.resolveSchemaTypeKind(new QName(NS, "Codes"), loc));
        assertEquals(SchemaTypeKind.COMPLEX_TYPE, SchemaTypeUtil.resolveSchemaTypeKind(new QName(NS, "Order"), loc));
        // an element is not a type, and a type is only found in its schema
        assertEquals(SchemaTypeKind.UNRESOLVED, SchemaTypeUtil.resolveSchemaTypeKind(new QName(NS, "order"), loc));
        // Order, resolved when the location was given, stays unresolved without it.
        assertEquals(SchemaTypeKind.UNRESOLVED, SchemaTypeUtil.resolveSchemaTypeKind(new QName(NS, "Order"), null));
    }

    @Test
    public void detailedKindOfATypeFollowsItsTypeKind() {
        // valueOf maps each type kind to its detailed kind; UNRESOLVED becomes UNRESOLVED_TYPE.
        assertEquals(SchemaTypeUtil.DetailedSchemaObjKind.SIMPLE_ATOMIC,
                     SchemaTypeUtil.DetailedSchemaObjKind.valueOf(SchemaTypeKind.SIMPLE_ATOMIC));
        assertEquals(SchemaTypeUtil.DetailedSchemaObjKind.UNRESOLVED_TYPE,
                     SchemaTypeUtil.DetailedSchemaObjKind.valueOf(SchemaTypeKind.UNRESOLVED));
        // A complex type's broad object kind is TYPE.
        assertEquals(SchemaTypeUtil.SchemaObjKind.TYPE, SchemaTypeUtil.DetailedSchemaObjKind.COMPLEX_TYPE.getSchemaObjKind());
    }
}
