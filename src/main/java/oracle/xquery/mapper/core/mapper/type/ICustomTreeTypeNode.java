package oracle.xquery.mapper.core.mapper.type;

public interface ICustomTreeTypeNode extends IXQTreeTypeNode { 
    
}
