/* Stand-in for the host IDE's XML chooser target kinds (oracle.xml.chooser.XmlChooserTarget), written from this project's calls. */
package oracle.xml.chooser;

/** The kinds of schema objects a chooser offers: from xsd files, from WSDL inline schemas, or built in. */
public enum XmlChooserTarget {
    SCHEMA_ELEMENT,
    SCHEMA_ATTRIBUTE,
    SCHEMA_COMPLEX_TYPE,
    SCHEMA_SIMPLE_TYPE,
    SCHEMA_PRIMITIVE_TYPE,
    WSDL_SCHEMA_ELEMENT,
    WSDL_SCHEMA_ATTRIBUTE,
    WSDL_SCHEMA_COMPLEX_TYPE,
    WSDL_SCHEMA_SIMPLE_TYPE
}
