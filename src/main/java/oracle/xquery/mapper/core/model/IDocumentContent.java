/*
 * Describes what a document-node type may contain: an optional element that is untyped, an element
 * of a schema type, or a schema element. The nested DcForm enum classifies an XDK type into one of
 * these three forms and gives the keyword used when printing it. The other methods expose the
 * element's names, its schema object kind and a wildcard flag. They also print the content with a
 * prefix provider, check it, and rewrite its QNames against a namespace context.
 */
package oracle.xquery.mapper.core.model;

import javax.xml.namespace.QName;

import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xquery.mapper.core.common.namespace.IXqNamespaceContext;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.common.xquery.util.SchemaTypeUtil;

/**
 * Document Content: Specifies the content of a document node.<br>
 * This is a factor of an item of an IXQuerySequenceType
 * <tt>item_t("document-node"? (element)?)</tt> where the content is <tt>(element)?</tt>
 */
public interface IDocumentContent {

    public enum DcForm {
        
        UNTYPED_ELEMENT, ELEMENT_OF_SCHEMA_TYPE, SCHEMA_ELEMENT; 
        
        /**
         * UNTYPED_ELEMENT and ELEMENT_OF_SCHEMA_TYPE both print as "element", so the keyword alone
         * cannot tell these two forms apart. The default branch returning an empty string is not
         * reached by the three current constants.
         */
        public String getXqText() {
            switch (this) {
            case UNTYPED_ELEMENT:
            case ELEMENT_OF_SCHEMA_TYPE:
                return "element";
            case SCHEMA_ELEMENT:
                return "schema-element";
            default: return "";
            }
        }
        
        
        /**
         * Tests run from the most general case to the most specific. The ANYELEMENT constant, or
         * an element whose effective type is ANYTYPE, gives UNTYPED_ELEMENT. Otherwise a non-null
         * schema name gives SCHEMA_ELEMENT, and a null one gives ELEMENT_OF_SCHEMA_TYPE. Both
         * constant checks compare identity with ==, not equals.
         */
        public static DcForm fromXdkType(XQueryType xdkType)
        {
            if (xdkType.isElement()) {
                if ((XQueryType.ANYELEMENT == xdkType)) {
                    return UNTYPED_ELEMENT;
                } else {
                    XQueryType effType = xdkType.effectiveType();
                    if (XQueryType.ANYTYPE == effType) {
                        return UNTYPED_ELEMENT;
                    } else {
                        QNameToken schemaName = xdkType.schemaName();
                        if (schemaName == null) {
                            return ELEMENT_OF_SCHEMA_TYPE;
                        } else {
                            return SCHEMA_ELEMENT;
                        }
                    }
                }
            } else {
                // With assertions disabled, a non-element type falls through here and the caller
                // gets null, so callers must pass only element types.
                assert (false) : "Unsupported content inside of document-node()";
                return null;
            }
        }
        
    };
    
    public DcForm getForm();

    public QName getUntypedObjName();

    public QName getTypedObjName();

    public SchemaTypeUtil.SchemaObjKind getTypedObjKind();

    public boolean isWildCard();

    public String toString(QNameUtil.PrefixProvider prefixProv);

    public boolean validate();

    public void normalizeQNames(IXqNamespaceContext nsContext);
}
