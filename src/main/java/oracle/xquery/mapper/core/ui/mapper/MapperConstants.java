/*
 * Holds resource paths for the mapper's icons, all derived from this class's own package, so the
 * paths follow the package if it is renamed. Images are grouped as node and variable icons, then
 * hover/off/on triples for append, overwrite and value mappings.
 */
package oracle.xquery.mapper.core.ui.mapper;

import java.text.MessageFormat;

public class MapperConstants {
    /**
     * Dots in the package name become slashes inside /{0}/res/, so
     * oracle.xquery.mapper.core.ui.mapper gives /oracle/xquery/mapper/core/ui/mapper/res/. The
     * leading slash makes the path absolute for Class.getResource.
     */
    public static final String RES_PATH = MessageFormat.format("/{0}/res/", MapperConstants.class.getPackage().getName().replace('.', '/'));
    public static final String IMAGE_PATH = RES_PATH + "images/";

    public static final String IMG_ATTRIBUTE = IMAGE_PATH + "attribute.png";
    public static final String IMG_ELEMENT = IMAGE_PATH + "element.png";
    public static final String IMG_INPUT_SRC_FUNCTION = IMAGE_PATH + "input_source_function.png";
    public static final String IMG_INPUT_SRC_PARAMETER = IMAGE_PATH + "input_source_parameter.png";
    public static final String IMG_VAR_BINDING = IMAGE_PATH + "varBinding.png";
    public static final String IMG_VAR_FOR = IMAGE_PATH + "varFor.png";
    public static final String IMG_VAR_GROUPBY = IMAGE_PATH + "varGroupby.png";
    public static final String IMG_VAR_INSCOPE = IMAGE_PATH + "varInscope.png";
    public static final String IMG_VAR_LET = IMAGE_PATH + "varLet.png";
    public static final String IMG_WHERE_ORDERBY = IMAGE_PATH + "whereOrderBy.png";
    
    /**
     * Each mapping kind has three GIF states, hover, off and on, named in the same order.
     */
    public static final String IMG_MAPPING_APPEND_HOVER = IMAGE_PATH + "mapping-append-hover-16.gif";
    public static final String IMG_MAPPING_APPEND_OFF = IMAGE_PATH + "mapping-append-off-16.gif";
    public static final String IMG_MAPPING_APPEND_ON = IMAGE_PATH + "mapping-append-on-16.gif";
    
    public static final String IMG_MAPPING_OVERWRITE_HOVER = IMAGE_PATH + "mapping-overwrite-hover-16.gif";
    public static final String IMG_MAPPING_OVERWRITE_OFF = IMAGE_PATH + "mapping-overwrite-off-16.gif";
    public static final String IMG_MAPPING_OVERWRITE_ON = IMAGE_PATH + "mapping-overwrite-on-16.gif";
    
    public static final String IMG_MAPPING_VALUE_HOVER = IMAGE_PATH + "mapping-value-hover-16.gif";
    public static final String IMG_MAPPING_VALUE_OFF = IMAGE_PATH + "mapping-value-off-16.gif";
    public static final String IMG_MAPPING_VALUE_ON = IMAGE_PATH + "mapping-value-on-16.gif";
}
