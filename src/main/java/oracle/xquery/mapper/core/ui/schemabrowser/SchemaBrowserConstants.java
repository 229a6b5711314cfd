package oracle.xquery.mapper.core.ui.schemabrowser;

import java.text.MessageFormat;

/**
 * Global constants in the schema browser
 */
public class SchemaBrowserConstants {
  /**
   * The path of the resource directory that contains the resources like images.
   */
  public final static String RES_PATH =
    MessageFormat.format("/{0}/res/", SchemaBrowserConstants.class.getPackage().getName().replace('.', '/'));

  // images
  public final static String IMAGE_PATH = RES_PATH + "images/";
  /**
   * Absolute classpath resource paths built from this package name, so IMG_ATTRIBUTE is
   * /oracle/xquery/mapper/core/ui/schemabrowser/res/images/XSDAttribute.gif; the images must sit
   * under this package.
   */
  public static final String IMG_ATTRIBUTE = IMAGE_PATH + "XSDAttribute.gif";
  public static final String IMG_ELEMENT = IMAGE_PATH + "XSDElement.gif";
  public static final String IMG_GROUP = IMAGE_PATH + "XSDGroup.gif";
  public static final String IMG_BUILT_IN_TYPE = IMAGE_PATH + "XSDBuiltInType.gif";
  public static final String IMG_SIMPLE_TYPE = IMAGE_PATH + "XSDSimpleType.gif";
  public static final String IMG_COMPLEX_TYPE = IMAGE_PATH + "XSDComplexType.gif";

}
