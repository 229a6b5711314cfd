package oracle.xquery.mapper.core.mapper.type;

public interface IPlaceHolderTreeTypeNode extends IXQTreeTypeNode {
    
    public IXQTreeTypeNode getRealNode();
}
