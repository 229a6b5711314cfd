package oracle.xquery.mapper.core.ui.mapper.refactor.model;

import javax.xml.namespace.QName;

/**
 * Name and arity together identify a function, so same-named functions with different parameter
 * counts are distinct references.
 */
public interface FunctionRef extends NodeRef, LocatorAddressable
{
    /**
     * Get the QName for this function, which consists of the namespace and name.
     * @return the QName for this function
     */
    public QName getName();
    
    /**
     * @return the arity, which is the number of function parameters
     */
    public int getArity();
}
