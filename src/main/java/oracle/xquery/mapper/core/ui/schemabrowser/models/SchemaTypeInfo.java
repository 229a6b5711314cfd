/*
 * Wraps one schema item shown in the schema browser and derives from it a kind bitmask, name,
 * namespace, source location and display text. The item can be a built-in type given as a QName,
 * an XMLBeans global element, attribute or type, or a DOM schema Element. The constructor computes
 * the kind first because the chameleon check, the parse-object lookup and the local-type test all
 * read that bitmask. Prefix, namespace, source filename, display text and XML text are computed
 * lazily and cached on first use. Instances sort built-ins after all other items, then by name,
 * namespace and file, and can be tested against a filter bitmask.
 */
package oracle.xquery.mapper.core.ui.schemabrowser.models;

import java.io.File;
import java.net.URI;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.util.FcStrUtil;

import org.apache.xmlbeans.SchemaGlobalAttribute;
import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.impl.schema.SchemaGlobalAttributeImpl;
import org.apache.xmlbeans.impl.schema.SchemaGlobalElementImpl;
import org.apache.xmlbeans.impl.schema.SchemaTypeImpl;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;
import org.w3c.dom.Element;

/**
 * Data model for information about a single schema type which can be displayed
 * in the SchemaBrowser.
 *
 */
public class SchemaTypeInfo implements Comparable<SchemaTypeInfo> {
    /**
     * Only source names starting with this scheme are turned into files when deciding whether an
     * item is local.
     */
    private static final String FILE_PROTOCOL = "file:";

    /** built-in type (this is a QName) */
    public static final int TYPE_BUILT_IN        = 0x00000001;
    /** global element (this is a SchemaGlobalElement or an Element) */
    public static final int TYPE_ELEMENT         = 0x00000002;
    /** global simple element (this is a SchemaGlobalElement or an Element, and TYPE_ELEMENT is also set) */
    public static final int TYPE_SIMPLE_ELEMENT  = 0x00000004;
    /** global simpleType (this is a SchemaType or an Element) */
    public static final int TYPE_SIMPLE_TYPE     = 0x00000008;
    /** global complexType (this is a SchemaType or an Element) */
    public static final int TYPE_COMPLEX_TYPE    = 0x00000010;
    /** global attribute (this is a SchemaGlobalAttribute or an Element) */
    public static final int TYPE_ATTRIBUTE       = 0x00000020;
    

    /**
     * Parse subtree behind this item, filled while computing the source name and dropped by the
     * first xmlText call, after which only the cached string remains.
     */
    private XmlObject _xmlObject;
    /**
     * Bitmask of TYPE_* flags; it is 0 when the object matches none of the recognized kinds, and
     * then every isXxx test and matchesFilter return false.
     */
    private int       _type;
    private QName     _qname;
    private String    _name;
    private String    _sourceName;
    private boolean   _isChameleon;
    private String    _schemaTargetNamespace;
    private String    _prefix;
    private String    _namespace;
    private String    _sourceFilename;
    private String    _displayText;
    private String    _xmlText;
    private File      _schemaFile;
    private boolean   _isLocalType;

    /**
     * Constructor
     *
     * @param xsd the corresponding schema file
     * @param obj the underlying schema object such as a QName (for built-in types)
     * @param schemaDoc the corresponding parent SchemaDocument
     */
    public SchemaTypeInfo(File xsd, Object obj, SchemaDocument schemaDoc) {
        // The kind must be set first: determineChameleon and determineXmlObject (reached through
        // determineSourceName) branch on the isGlobal tests, which read _type.
        _type = determineType(obj);
        // _qname must be assigned before determineName, which reads it through getQName.
        _qname = determineQName(obj);
        _name = determineName(obj);
        _sourceName = determineSourceName(obj);
        _isChameleon = determineChameleon(obj);
        _schemaTargetNamespace = determineSchemaTargetNamespace(schemaDoc);

        // For built-ins, getSourceFilename shows the namespace instead of a file path.
        if (isBuiltInType()) {
            _schemaFile = null; // built-in types don't have any schema file
        } else {
            _schemaFile = xsd;
        }

        // Runs last because it compares _sourceName with _schemaFile, both set above.
        _isLocalType = determineIsLocalType();
    }

    /**
     * Checks are tried in order and the first match wins; a SchemaType is split into simple or
     * complex by isSimpleType, and a DOM Element by its local name. For example, a
     * SchemaGlobalElement of simple type yields 0x02 | 0x04 = 0x06.
     */
    private int determineType(Object obj) {
        int type = 0;

        if (obj instanceof QName) {
            type = TYPE_BUILT_IN;
            
        } else if (
            obj instanceof SchemaGlobalElement ||
            (obj instanceof Element && "element".equals(((Element) obj).getLocalName())))
        {
            type = TYPE_ELEMENT;
            if (obj instanceof SchemaGlobalElement && ((SchemaGlobalElement) obj).getType().isSimpleType()) {
                type |= TYPE_SIMPLE_ELEMENT;
            }
            
        } else if (
            (obj instanceof SchemaType && ((SchemaType) obj).isSimpleType()) ||
            (obj instanceof Element && "simpleType".equals(((Element)obj).getLocalName())))
        {
            type = TYPE_SIMPLE_TYPE;

        } else if (
            (obj instanceof SchemaType && !((SchemaType) obj).isSimpleType()) ||
            (obj instanceof Element && "complexType".equals(((Element)obj).getLocalName())))
        {
            type = TYPE_COMPLEX_TYPE;

        } else if (
            obj instanceof SchemaGlobalAttribute ||
            (obj instanceof Element && "attribute".equals(((Element) obj).getLocalName())))
        {
            type = TYPE_ATTRIBUTE;
        }

        return type;
    }

    private QName determineQName(Object obj) {
        QName qname = null;

        if (obj instanceof QName) {
            qname = (QName) obj;
        } else if (obj instanceof SchemaGlobalElement) {
            qname = ((SchemaGlobalElement) obj).getName();
        } else if (obj instanceof SchemaType) {
            qname = ((SchemaType) obj).getName();
        } else if (obj instanceof SchemaGlobalAttribute) {
            qname = ((SchemaGlobalAttribute) obj).getName();
        }

        return qname;
    }

    /**
     * Prefers the QName's local part, then the DOM Element's name attribute (empty when absent,
     * per DOM), and falls back to obj.toString() or "" when the result is blank, so compareTo gets
     * a usable name.
     */
    private String determineName(Object obj) {
        String name = null;

        QName qname = getQName();
        if (qname == null) {
            qname = determineQName(obj);
        }
        
        if (qname != null) {
            name = qname.getLocalPart();
        } else if (obj instanceof Element) {
            name = ((Element) obj).getAttribute("name");
        }

        if (FcStrUtil.isBlank(name)) {
            name = (obj == null ? "" : obj.toString());
        }
        
        return name;
    }

    /**
     * Caches the parse object in _xmlObject as a side effect, which xmlText later serializes;
     * returns that document's source name, or null when there is no parse object.
     */
    private String determineSourceName(Object obj) {

        if (_xmlObject == null) {
            _xmlObject = determineXmlObject(obj);
        }

        return _xmlObject == null ? null : _xmlObject.documentProperties().getSourceName();
    }

    /**
     * Only the XMLBeans Impl classes expose a chameleon namespace; QNames, DOM Elements and other
     * objects report false.
     */
    private boolean determineChameleon(Object obj) {

        if (isGlobalElement() && obj instanceof SchemaGlobalElementImpl) {
            return ((SchemaGlobalElementImpl) obj).getChameleonNamespace() != null;

        } else if (isGlobalAttribute() && obj instanceof SchemaGlobalAttributeImpl) {
            return ((SchemaGlobalAttributeImpl) obj).getChameleonNamespace() != null;

        } else if ((isGlobalSimpleType() || isGlobalComplexType()) && obj instanceof SchemaTypeImpl) {
            return ((SchemaTypeImpl) obj).getChameleonNamespace() != null;
        }

        return false;
    }

    /**
     * Returns null for built-ins, DOM Elements and objects whose class does not match their kind,
     * which leaves the source name null and the item non-local.
     */
    private XmlObject determineXmlObject(Object obj) {
        XmlObject xmlObj = null;

        if (isGlobalElement() && obj instanceof SchemaGlobalElementImpl) {
            xmlObj = ((SchemaGlobalElementImpl) obj).getParseObject();

        } else if (isGlobalAttribute() && obj instanceof SchemaGlobalAttributeImpl) {
            xmlObj = ((SchemaGlobalAttributeImpl) obj).getParseObject();

        } else if ((isGlobalSimpleType() || isGlobalComplexType()) && obj instanceof SchemaTypeImpl) {
            xmlObj = ((SchemaTypeImpl) obj).getParseObject();
        }
        else {
            xmlObj = null;
        }

        return xmlObj;
    }

    /**
     * Null when no document, or no schema element in it, is given.
     */
    private String determineSchemaTargetNamespace(SchemaDocument schemaDoc) {
        return schemaDoc != null && schemaDoc.getSchema() != null ? schemaDoc.getSchema().getTargetNamespace() : null;
    }

    /**
     * Local means the definition was parsed from the very file this item was created for. Example:
     * source name file:/p/a.xsd with schema file /p/a.xsd gives true, while a definition from any
     * other xsd gives false.
     */
    private boolean determineIsLocalType() {

        // see if definition comes from the project's xsd or from another xsd
        // (for example from the XMLSchema.xsd)
        if (_sourceName == null) return false;
        if (_schemaFile == null) return false;
        if (!_sourceName.startsWith(FILE_PROTOCOL)) return false;

        // File equality compares path names, so the same file written with a different path
        // spelling counts as not local.
        URI sourceURI = URI.create(_sourceName);
        File sourceFile = new File(sourceURI);
        return _schemaFile.equals(sourceFile);
    }

    /**
     * An item matches when one of its kind bits is also set in the filter. TYPE_SIMPLE_ELEMENT
     * alone in a filter matches nothing, because elements match only through TYPE_ELEMENT.
     * Example: filter 0x22 (elements and attributes) accepts a global element but rejects a
     * complexType (0x10).
     */
    public boolean matchesFilter(int filterTypeBits) {
        
        if (isBuiltInType()
            && (filterTypeBits & SchemaTypeInfo.TYPE_BUILT_IN) != 0)
            return true;
        
        if (isGlobalElement() && (filterTypeBits & SchemaTypeInfo.TYPE_ELEMENT) != 0)
            return true;
        
        if (isGlobalSimpleType() && (filterTypeBits & SchemaTypeInfo.TYPE_SIMPLE_TYPE) != 0)
            return true;
        
        if (isGlobalComplexType() && (filterTypeBits & SchemaTypeInfo.TYPE_COMPLEX_TYPE) != 0)
            return true;
        
        if (isGlobalAttribute() && (filterTypeBits & SchemaTypeInfo.TYPE_ATTRIBUTE) != 0)
            return true;
        
        return false;
    }

    public boolean isBuiltInType() {
        return (_type & TYPE_BUILT_IN) != 0;
    }

    public boolean isGlobalElement() {
        return (_type & TYPE_ELEMENT) != 0;
    }
    
    public boolean isGlobalSimpleElement() {
        return (_type & TYPE_SIMPLE_ELEMENT) != 0;
    }

    public boolean isGlobalSimpleType() {
        return (_type & TYPE_SIMPLE_TYPE) != 0;
    }

    public boolean isGlobalComplexType() {
        return (_type & TYPE_COMPLEX_TYPE) != 0;
    }

    public boolean isGlobalAttribute() {
        return (_type & TYPE_ATTRIBUTE) != 0;
    }

    public QName getQName() {
        return _qname;
    }

    public String getName() {
        return _name;
    }

    public String getSourceName() {
        return _sourceName;
    }

    public boolean isChameleon() {
        return _isChameleon;
    }

    public String getSchemaTargetNamespace() {
        return _schemaTargetNamespace;
    }

    public File getSchemaFile() {
        return _schemaFile;
    }

    /**
     * Cached on first call; a missing or blank prefix becomes "", so the cache is never left null
     * and the lookup runs once.
     */
    public String getPrefix() {
        if (_prefix == null) {
            String prefix = null;

            QName qname = getQName();
            if (qname != null) {
                prefix = qname.getPrefix();
            }
            if (FcStrUtil.isBlank(prefix)) {
                prefix = "";
            }
            _prefix = prefix;
        }

        return _prefix;
    }

    /**
     * Same caching as getPrefix; returns the namespace URI, or "" when absent, so compareTo can
     * use it without a null check.
     */
    public String getNamespace() {
        if (_namespace == null) {
            String namespace = null;

            QName qname = getQName();
            if (qname != null) {
                namespace = qname.getNamespaceURI();
            }
            if (FcStrUtil.isBlank(namespace)) {
                namespace = "";
            }
            _namespace = namespace;
        }

        return _namespace;
    }

    /**
     * For built-ins this is the namespace. Otherwise it is the absolute schema path with one
     * leading separator removed, so /work/a.xsd becomes work/a.xsd, or "" when there is no file.
     */
    public String getSourceFilename() {
        if (_sourceFilename == null) {

            // if _type represents a xs-built-in-item, the _sourceFileName represents
            // the namespace of the built-in type
            if (isBuiltInType()) {
                _sourceFilename = getNamespace();

            } else {
                String schemaFileName = _schemaFile==null ? "" : _schemaFile.getAbsolutePath();

                if (schemaFileName.startsWith(File.separator)) {
                    schemaFileName = schemaFileName.substring(1);
                }

                _sourceFilename = schemaFileName;
            }
        }

        return _sourceFilename;
    }

    /**
     * Builds prefix:name - namespace and leaves out empty parts; built-ins never show a prefix.
     * Example: prefix tns, name Order and namespace urn:a give "tns:Order - urn:a".
     */
    public String getDisplayText() {

        if (_displayText == null) {

            String prefix = isBuiltInType() ? null : getPrefix();
            String namespace = getNamespace();
            String name   = getName();

            _displayText =
                (FcStrUtil.isBlank(prefix)    ? "" : prefix + ":") +
                name +
                (FcStrUtil.isBlank(namespace) ? "" : " - " + namespace);
        }

        return _displayText;
    }

    /**
     * Serializes the parse subtree, including its outer element, once and caches the text; an item
     * without a parse object yields "". Because _xmlObject is cleared here, the subtree cannot be
     * serialized again after this call.
     */
    public String xmlText() {
        if (_xmlText == null) {
            _xmlText =
                _xmlObject == null ? "" : _xmlObject.xmlText(new XmlOptions().setSaveOuter());

            _xmlObject = null; // free parse subtree for garbage collection
        }

        return _xmlText;
    }

    public boolean isLocalType() {
        return _isLocalType;
    }

    // compares two SchemaTypeInfo objects
    // ordering is:
    // 1. global types
    // 2. built-in types
    // 3. local name (ignoring case)
    // 4. local name (case-sensitive)
    // 5. namespace (ignoring case)
    // 6. sourceFilename (ignoring case)

    @Override
    public int compareTo(SchemaTypeInfo o2) {
        // Built-ins weigh 1 and others 0, so non-built-in items sort first. Example: names "item"
        // and "Item" tie when case is ignored, and the case-sensitive step then puts "Item" first.
        // Namespace and source filename fall back to "", so the later steps get non-null strings.
        SchemaTypeInfo o1 = this;

        int typeWeight1 = (o1.isBuiltInType() ? 1 : 0);
        int typeWeight2 = (o2.isBuiltInType() ? 1 : 0);

        int result = typeWeight1 - typeWeight2;

        if (result == 0) {
            result = o1.getName().compareToIgnoreCase(o2.getName());
        }

        if (result == 0) {
            result = o1.getName().compareTo(o2.getName());
        }

        if (result == 0) {
            result = o1.getNamespace().compareToIgnoreCase(o2.getNamespace());
        }

        if (result == 0) {
            result = o1.getSourceFilename().compareToIgnoreCase(o2.getSourceFilename());
        }

        return result;
    }
}
