package oracle.xquery.mapper.core.ui.common;

import java.text.MessageFormat;

/**
 * Classpath resource names of the images shared by the common UI layer.
 */
public class FcUICommonConstants {
    /**
     * Turns the package name into an absolute classpath resource path that ends in "/res/".
     */
    public static final String RES_PATH = MessageFormat.format("/{0}/res/", FcUICommonConstants.class.getPackage().getName().replace('.', '/'));
    public static final String IMAGE_PATH = RES_PATH + "images/";

    public static final String IMG_BLANK = IMAGE_PATH + "blank.png";
    public static final String IMG_OVERLAY_WARNING = IMAGE_PATH + "overlay_warning.png";
    public static final String IMG_OVERLAY_INVALID = IMAGE_PATH + "overlay_invalid.png";
    public static final String IMG_BUBBLE_BLUE = IMAGE_PATH + "bubble_blue.png";
    public static final String IMG_BUBBLE_GREEN = IMAGE_PATH + "bubble_green.png";
    public static final String IMG_BUBBLE_GREY = IMAGE_PATH + "bubble_grey.png";
    public static final String MAIN_FUNCTION = IMAGE_PATH + "main_function.png";
}
