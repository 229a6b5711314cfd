package oracle.xquery.mapper.core.common.xquery.util;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

import oracle.xml.chooser.XmlChooserElement;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeNode;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.NCNameUtil;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Tells what kind of schema object or schema type a name stands for. Built-in types are looked up
 * in the XML Schema built-ins; other types in the schema file they are declared in.
 */
public class SchemaTypeUtil {

    private static final String XS_NS = "http://www.w3.org/2001/XMLSchema";

    /**
     * Atomic types that XQuery adds to the XML Schema namespace.
     */
    private static final List<String> XQUERY_ATOMIC_TYPES =
        Arrays.asList("anyAtomicType", "untypedAtomic", "dayTimeDuration", "yearMonthDuration");

    /**
     * The kinds of global schema objects.
     */
    public enum SchemaObjKind {
        ELEMENT, ATTRIBUTE, TYPE, UNRESOLVED
    }

    /**
     * The kinds of schema types. A primitive type is an atomic type built into XML Schema or XQuery,
     * such as xs:string or xs:int.
     */
    public enum SchemaTypeKind {
        PRIMITIVE_TYPE, SIMPLE_ATOMIC, SIMPLE_NON_ATOMIC, COMPLEX_TYPE, UNRESOLVED
    }

    /**
     * A schema object kind with the kind of type spelt out. UNRESOLVED_TYPE is a type of unknown
     * kind.
     */
    public enum DetailedSchemaObjKind {
        ELEMENT, ATTRIBUTE, PRIMITIVE_TYPE, SIMPLE_ATOMIC, SIMPLE_NON_ATOMIC, COMPLEX_TYPE, UNRESOLVED_TYPE, UNRESOLVED;

        public static DetailedSchemaObjKind valueOf(SchemaTypeKind kind) {
            return (kind == null || kind == SchemaTypeKind.UNRESOLVED) ? UNRESOLVED_TYPE : valueOf(kind.name());
        }

        /**
         * A TYPE gives UNRESOLVED_TYPE, as its kind is not known here.
         */
        public static DetailedSchemaObjKind valueOf(SchemaObjKind kind) {
            if (kind == null) {
                return UNRESOLVED;
            }
            switch (kind) {
                case ELEMENT:
                    return ELEMENT;
                case ATTRIBUTE:
                    return ATTRIBUTE;
                case TYPE:
                    return UNRESOLVED_TYPE;
                default:
                    return UNRESOLVED;
            }
        }

        public SchemaObjKind getSchemaObjKind() {
            switch (this) {
                case ELEMENT:
                    return SchemaObjKind.ELEMENT;
                case ATTRIBUTE:
                    return SchemaObjKind.ATTRIBUTE;
                case UNRESOLVED:
                    return SchemaObjKind.UNRESOLVED;
                default:
                    return SchemaObjKind.TYPE;
            }
        }
    }

    private SchemaTypeUtil() {
    }

    /**
     * The kind of the type named typeName: a built-in type is resolved by name, any other type in
     * the schema at schemaLoc (with its includes and imports). UNRESOLVED when the type is not
     * found or the schema cannot be read.
     */
    public static SchemaTypeKind resolveSchemaTypeKind(QName typeName, URL schemaLoc) {
        if (typeName == null) {
            return SchemaTypeKind.UNRESOLVED;
        }
        if (isPrimitiveType(typeName)) {
            return SchemaTypeKind.PRIMITIVE_TYPE;
        }
        SchemaType type = XmlBeans.getBuiltinTypeSystem().findType(typeName);
        if (type == null && schemaLoc != null) {
            SchemaTypeSystem typeSystem = loadSchema(schemaLoc);
            type = (typeSystem == null) ? null : typeSystem.findType(typeName);
        }
        if (type == null) {
            return SchemaTypeKind.UNRESOLVED;
        }
        if (!type.isSimpleType()) {
            return SchemaTypeKind.COMPLEX_TYPE;
        }
        return (type.getSimpleVariety() == SchemaType.ATOMIC) ? SchemaTypeKind.SIMPLE_ATOMIC : SchemaTypeKind.SIMPLE_NON_ATOMIC;
    }

    /**
     * The kind of a schema object chosen in the XML chooser. The kind of a simple or complex type
     * is resolved in its schema; where that fails, a complex type stays COMPLEX_TYPE and a simple
     * one becomes UNRESOLVED_TYPE.
     */
    public static DetailedSchemaObjKind resolveSchemaObjKind(XmlChooserElement element) {
        if (element == null || element.getTarget() == null) {
            return DetailedSchemaObjKind.UNRESOLVED;
        }
        switch (element.getTarget()) {
            case SCHEMA_ELEMENT:
            case WSDL_SCHEMA_ELEMENT:
                return DetailedSchemaObjKind.ELEMENT;
            case SCHEMA_ATTRIBUTE:
            case WSDL_SCHEMA_ATTRIBUTE:
                return DetailedSchemaObjKind.ATTRIBUTE;
            case SCHEMA_PRIMITIVE_TYPE:
                return DetailedSchemaObjKind.PRIMITIVE_TYPE;
            case SCHEMA_COMPLEX_TYPE:
            case WSDL_SCHEMA_COMPLEX_TYPE:
                return DetailedSchemaObjKind.COMPLEX_TYPE;
            default:
                return DetailedSchemaObjKind.valueOf(resolveSchemaTypeKind(element.getEntity(), element.getURL()));
        }
    }

    /**
     * The type of that name known to the static context, else its global element declaration (the
     * callers pass element names too, e.g. of element(ns:e) return types), or null.
     */
    public static XQueryType qnameToXQueryType(QName name, Context ctx) {
        if (name == null || ctx == null) {
            return null;
        }
        XQueryType type = ctx.getTypeManager().findType(ctx.getTokenFactory().createQName(name));
        return type != null ? type : ctx.getTypeManager().findElement(ctx.getTokenFactory().createQName(name));
    }

    public static boolean isPrimitiveType(QName name) {
        if (name == null || !XS_NS.equals(name.getNamespaceURI())) {
            return false;
        }
        if (XQUERY_ATOMIC_TYPES.contains(name.getLocalPart())) {
            return true;
        }
        SchemaType type = XmlBeans.getBuiltinTypeSystem().findType(name);
        return type != null && type.isSimpleType() && type.getSimpleVariety() == SchemaType.ATOMIC;
    }

    /**
     * Anonymous types carry a generated name that is not an XML name (e.g. "#anon1"); a type
     * name proper is an NCName.
     */
    public static boolean isAnonType(QName name) {
        String local = name.getLocalPart();
        return local.length() > 0 && !NCNameUtil.isValidNCName(local);
    }

    /**
     * True for the content model of xs:anyType.
     */
    public static boolean isAnyType(XQueryTypeNode node) {
        return node != null && (node == XQueryTypeNode.ANYTYPE || node.effectiveTypeNode() == XQueryTypeNode.ANYTYPE ||
                                (node.name() != null && new QName(XS_NS, "anyType").equals(node.name().asQName())));
    }

    /**
     * The names of the built-in types of XML Schema and XQuery, with the prefix xs.
     */
    public static List<QName> getBuiltInTypes() {
        List<QName> result = new ArrayList<QName>();
        for (SchemaType type : XmlBeans.getBuiltinTypeSystem().globalTypes()) {
            result.add(new QName(XS_NS, type.getName().getLocalPart(), "xs"));
        }
        for (String local : XQUERY_ATOMIC_TYPES) {
            result.add(new QName(XS_NS, local, "xs"));
        }
        return result;
    }

    /**
     * Compiles the schema at the location, following its includes and imports; null on failure.
     */
    private static SchemaTypeSystem loadSchema(URL schemaLoc) {
        try {
            XmlOptions options = new XmlOptions();
            options.setLoadLineNumbers();
            options.setDocumentSourceName(schemaLoc.toString());
            options.setCompileDownloadUrls();
            options.setCompileNoUpaRule();
            options.setCompileNoPvrRule();
            options.setBaseURI(schemaLoc.toURI());
            XmlObject schema = XmlObject.Factory.parse(schemaLoc, options);
            return XmlBeans.compileXsd(new XmlObject[] { schema }, XmlBeans.getBuiltinTypeSystem(), options);
        } catch (Exception e) {
            Logger.getLogger(SchemaTypeUtil.class.getName()).log(Level.FINE, "Cannot load schema " + schemaLoc, e);
            return null;
        }
    }
}
