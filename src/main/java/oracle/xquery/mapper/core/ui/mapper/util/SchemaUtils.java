/*
 * Provides one static lookup from a qualified name and query context to a string.
 */
package oracle.xquery.mapper.core.ui.mapper.util;

import javax.xml.namespace.QName;

import oracle.xml.xquery.xdbc.Context;

public class SchemaUtils {
    
    public static String getSchemaFileAbsolutePathForQName(QName qName,Context context) {
        // Yields null for any arguments, so callers must handle null.
        return null;
    }
}
