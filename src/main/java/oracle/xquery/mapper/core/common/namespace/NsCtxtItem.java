/*
 * Adds a reference count to a namespace declaration. A new item starts at 1, addRef and removeRef
 * move the count by one, and both string forms append it.
 */
package oracle.xquery.mapper.core.common.namespace;

/**
 * Element of namespace context to handle ref count.
 * 
 * 
 */
class NsCtxtItem extends NsDeclDescriptor {
    private int mRefCount;

    public NsCtxtItem(String nsUri, String nsPrefix, NsDeclForm form) {
        super(nsUri, nsPrefix, form);
        mRefCount = 1;
    }

    public int getRefCount() {
        return mRefCount;
    }
    
    public void addRef() {
        mRefCount++;
    }
    
    /**
     * No lower bound is enforced, so unbalanced calls can take the count to zero or below.
     */
    public void removeRef() {
        mRefCount--;
    }
    
    @Override
    public String toString() {
        return super.toString() + " : " + mRefCount;
    }
    
    /**
     * Default forms print their form name in place of the prefix. A standard xs binding held twice
     * prints "xs : 2".
     */
    public String toShortString() {
        String prefixText = null;
        switch (this.getNsDeclForm()) {
            case DEFAULT_ELEM_NAMESPACE:
                prefixText = "DEFAULT_ELEM_NAMESPACE";
                break;
            case DEFAULT_FUNC_NAMESPACE:
                prefixText = "DEFAULT_FUNC_NAMESPACE";
                break;
            case STANDARD_NAMESPACE:
                prefixText = this.getNsPrefix();
                break;
        }
        
        return prefixText + " : " + mRefCount;
    }
}
