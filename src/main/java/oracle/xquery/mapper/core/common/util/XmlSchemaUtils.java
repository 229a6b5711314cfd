package oracle.xquery.mapper.core.common.util;

import java.net.URL;
import java.util.Collection;

import oracle.xquery.mapper.jdev.api.LocationProvider;

/**
 * Finds which schema file declares a global schema object. Inside the IDE the lookup reads the
 * schema files as XmlSchemaUtils2 does.
 */
public class XmlSchemaUtils {

    private XmlSchemaUtils() {
    }

    public static URL findSchemaObjLocation(Collection<URL> urlLocations, LocationProvider.RemoteObject rObj) {
        return XmlSchemaUtils2.findSchemaObjLocation(urlLocations, rObj);
    }
}
