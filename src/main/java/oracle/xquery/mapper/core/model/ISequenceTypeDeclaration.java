/*
 * Describes an XQuery sequence type as a serializable data transfer object. It holds a form, an
 * occurrence, the names of untyped or schema-typed objects, a schema location and the schema kinds
 * involved. The nested enums turn XDK values into this model: Occurrence maps the XDK quantifier
 * codes, and Form classifies an XQueryType. Both enums also give the text used to print the type.
 * The rest of the interface exposes the parts, prints them under either an XDK context or a
 * namespace context, checks them, and rewrites their QNames against a namespace context.
 */
package oracle.xquery.mapper.core.model;

import java.io.Serializable;
import java.net.URL;
import java.util.EnumSet;

import javax.xml.namespace.QName;

import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.namespace.IXqNamespaceContext;
import oracle.xquery.mapper.core.common.xquery.util.SchemaTypeUtil;

/**
 * Sequence Type Declaration: is used as a data transfer structure.<br>
 * Contains both, the type of the input graph element. and the definition of the
 * active wildcard
 */
public interface ISequenceTypeDeclaration extends Serializable {

    public enum Occurrence {
        EXACTLY_ONE, ZERO_OR_ONE, ONE_OR_MORE, ZERO_OR_MORE,;

        /**
         * EXACTLY_ONE has no suffix sign, so element() followed by "+" reads as one or more while
         * the same text with no sign means exactly one.
         */
        public String getSign() {
            switch (this) {
            case ZERO_OR_ONE:
                return "?";
            case ONE_OR_MORE:
                return "+";
            case ZERO_OR_MORE:
                return "*";
            default:
                return "";
            }
        }

        // maps the XDK quantifier codes 1..4; anything else counts as exactly one
        public static Occurrence fromXdkQuantifier(int quantifier) {
            switch (quantifier) {
            case 1:
                return EXACTLY_ONE;
            case 2:
                return ZERO_OR_ONE;
            case 3:
                return ONE_OR_MORE;
            case 4:
                return ZERO_OR_MORE;
            default:
                return EXACTLY_ONE;
            }
        }
    }

    
    public enum Form {
        EMPTY_SEQUENCE, UNTYPED_ELEMENT, UNTYPED_ATTRIBUTE, ITEM, NODE, TEXT, COMMENT, DOCUMENT_NODE, 
        PROC_INSTRUCTION, ATOMIC_TYPE, ATTRIBUTE_OF_SCHEMA_TYPE, ELEMENT_OF_SCHEMA_TYPE, 
        SCHEMA_ELEMENT, SCHEMA_ATTTRIBUTE, DOCUMENT_NODE_OF_ELEMENT, NON_SPECIFIED; 
        
        /**
         * Several forms share one keyword: both document-node forms, both element forms and both
         * attribute forms. ATOMIC_TYPE and NON_SPECIFIED have no case here and get the empty
         * string from the default branch.
         */
        public String getXqText() {
            switch (this) {
            case DOCUMENT_NODE:
            case DOCUMENT_NODE_OF_ELEMENT:
                return "document-node";
            case EMPTY_SEQUENCE: return "empty-sequence";
            case UNTYPED_ELEMENT:
            case ELEMENT_OF_SCHEMA_TYPE: 
                return "element";
            case UNTYPED_ATTRIBUTE:
            case ATTRIBUTE_OF_SCHEMA_TYPE:
                return "attribute";
            case ITEM: return "item";
            case NODE: return "node";
            case TEXT: return "text";
            case COMMENT: return "comment";
            case PROC_INSTRUCTION: return "processing-instruction";
            case SCHEMA_ELEMENT: return "schema-element";
            case SCHEMA_ATTTRIBUTE: return "schema-attribute";
            default: return "";
            }
        }
        
        
        /**
         * The order of the tests matters, because the first match wins: attribute, element, atomic
         * simple type, document, comment, then the rest. Attribute and element follow the same
         * steps. The wildcard constant, or an effective type of ANYSIMPLETYPE or ANYTYPE, gives
         * the untyped form. A non-null schema name gives the schema-attribute or schema-element
         * form, and a null one gives the form typed by a schema type. All constant checks compare
         * identity with ==.
         */
        public static Form fromXdkType(XQueryType xdkType)
        {
            if (xdkType.isAttribute()) {
                if (XQueryType.ANYATTRIBUTE == xdkType) {
                    return UNTYPED_ATTRIBUTE;
                } else {
                    XQueryType effType = xdkType.effectiveType();
                    if (XQueryType.ANYSIMPLETYPE == effType) {
                        return UNTYPED_ATTRIBUTE;
                    } else {
                        QNameToken schemaName = xdkType.schemaName();
                        if (schemaName == null) {
                            return ATTRIBUTE_OF_SCHEMA_TYPE;
                        } else {
                            return SCHEMA_ATTTRIBUTE;
                        }
                    }
                }
            } else if (xdkType.isElement()) {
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
            } else if (xdkType.isAtomicSimple()) {
                return ATOMIC_TYPE;
            } else if (xdkType.isDocument()) {
                XQueryType effType = xdkType.effectiveType();
                // Only a document whose effective type is exactly the "any element, text, comment
                // or PI, repeated" constant counts as a plain document-node. Any narrower content
                // is treated as a document node holding an element.
                if (effType == XQueryType.ANYELEMENT_TEXT_COMMENT_PI_STAR) {
                    return DOCUMENT_NODE;
                } else {
                    return DOCUMENT_NODE_OF_ELEMENT;
                }
            } else if (xdkType.isComment()) {
                return COMMENT;
            } else {
                // For an alternate type, only the prime types NODE and ITEM are recognised. Any
                // other prime type skips the text, processing-instruction and NONE checks and
                // reaches NON_SPECIFIED.
                if (xdkType.isAlternate()) {
                    XQueryType primeType = xdkType.primeType();
                    if (primeType == XQueryType.NODE) {
                        return NODE;
                    } else if (primeType == XQueryType.ITEM) {
                        return ITEM;
                    }
                } else {
                    if (xdkType.isText()) {
                        return TEXT;
                    } else if (xdkType.isProcessingInstruction()) {
                        return PROC_INSTRUCTION;
                    } else if (xdkType == XQueryType.NONE) {
                        return EMPTY_SEQUENCE;
                    }
                }
                
                // This is the fallback for every type the tests above do not match, including
                // unrecognised alternates.
                return NON_SPECIFIED;
            }
         }
      }  
    

    public QName getUntypedObjName();
    
    /**
     * get the effective qname of the untyped element or attribute.
     */
    public QName getEffectiveUntypedObjName();

    public QName getTypedObjName();

    /**
     * This is the effective counterpart of getTypedObjName, in the same way that
     * getEffectiveUntypedObjName pairs with getUntypedObjName.
     */
    public QName getEffectiveTypedObjName();

    public URL getTypedObjSchemaLocation();

    public void setTypedObjSchemaLocation(URL value);

    public SchemaTypeUtil.SchemaObjKind getTypedObjKind();

    public SchemaTypeUtil.SchemaTypeKind getSchemaTypeKind();

    public SchemaTypeUtil.DetailedSchemaObjKind getTypedObjDsok();

    public EnumSet<SchemaTypeUtil.SchemaObjKind> getAllowedObjKinds();

    public EnumSet<SchemaTypeUtil.DetailedSchemaObjKind> getAllowedDetailedObjKinds();

    /**
     * Only meaningful for document-node forms, where the content of the document node is described
     * separately by IDocumentContent.
     */
    public IDocumentContent getDocumentContentType();

    public Occurrence getOccurence();
    
    public Form getForm();

    public boolean isWildCard();

    public boolean isAtomic();

    public boolean isPrimitive();

    public void toString(StringBuilder sb, Context ctx);

    public String toString(Context ctx);

    public String toString(IXqNamespaceContext nsContext, boolean qualified);

    public boolean validate();

    public void normalizeQNames(IXqNamespaceContext nsContext);
}
