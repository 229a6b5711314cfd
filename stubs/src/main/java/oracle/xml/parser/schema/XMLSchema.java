/* Stand-in for the XML parser's schema class (oracle.xml.parser.schema.XMLSchema), written from this project's calls; holds a JAXP schema. */
package oracle.xml.parser.schema;

import javax.xml.validation.Schema;

public class XMLSchema {

    private final Schema mSchema;

    XMLSchema(Schema schema) {
        mSchema = schema;
    }

    /** The JAXP schema validation hands on to. */
    public Schema getSchema() {
        return mSchema;
    }
}
