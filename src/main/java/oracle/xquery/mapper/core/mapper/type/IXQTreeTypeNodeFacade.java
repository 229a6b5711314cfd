package oracle.xquery.mapper.core.mapper.type;

public interface IXQTreeTypeNodeFacade extends IXQTreeTypeNode {

    public static enum ExtendedTreeNodeTypeKind {
        CONDITIONAL, LIST,
        TYPESWITCH,
        COMBINATION,
        
        ROOT, ITEM, NODE, TEXT, PROCESSING_INSTR, COMMENT, DOCUMENT,
        UNKNOWN
    }

    public ExtendedTreeNodeTypeKind getExtKind();
}
