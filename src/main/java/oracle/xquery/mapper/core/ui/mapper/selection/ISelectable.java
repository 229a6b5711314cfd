package oracle.xquery.mapper.core.ui.mapper.selection;

import oracle.xquery.mapper.core.mapper.network.INetworkEditor;

public interface ISelectable {


    /**
     * Grouping key; must not change while selected, or removal searches the wrong list.
     */
    public Type getSelectionType();


    public INetworkEditor getNetworkEditor();


    /**
     * Duplicate checks and removals rely on this.
     */
    public boolean equals(Object obj);


    /**
     * Returns an <code>ISelectionMetadata</code> object.
     * @return an <code>ISelectionMetadata</code> object
     */
    public ISelectionMetadata getSelectionMetadata();


    public String getStoreKey();


    /**
     * The six types of selection allowed in the network.
     */
    public enum Type {TREENODE, FUNCTION_CHAIN,
                      FUNCTION, FLWR,
                      LINK_SRC_TGT, CONDITION};



}
