package oracle.xquery.mapper.core.ui.mapper.refactor.model;

/**
 * A unique identifier of a node within a project.
 * Reference classes exist decoupled from the actual node model structure.
 * 
 * 
 */
public interface NodeRef {
    /**
     * Each value must stay distinct, since getKind is used in place of instanceof to tell
     * reference kinds apart; these are numeric char codes, not printable characters.
     */
    public static final char PROJECT = 0;
    public static final char FILE = 1;
    public static final char FUNCTION = 11;
    public static final char FILE_GLOBAL_PREFIX = 20;
    public static final char APP_GLOBAL_NS_URI = 21;
    public static final char XML_DOCUMENT = 50;
    public static final char NAMESPACE_DECLARATION = 100;
    public static final char FUNCTION_CALL = 101;
    public static final char QNAME = 200;
    public static final char SCHEMA_LOCATION = 201;
    public static final char XML_SIMPLE_VALUE = 300;
    public static final char FILE_ROLE_NAME = 400;
    
    /**
     * Compute a character that quickly identifies this node reference.
     * This is more convenient than instanceof.
     * @return a character that uniquely identifies this node reference
     */
    public char getKind();
}
