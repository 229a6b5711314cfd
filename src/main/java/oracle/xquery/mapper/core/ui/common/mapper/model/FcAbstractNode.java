package oracle.xquery.mapper.core.ui.common.mapper.model;

/**
 * Object representing the node
 */

public abstract class FcAbstractNode {

    private Object _data;

    /**
     * Since this is an independent model, it could be associted with diff kind of graphs(like trees, nodes)
     * @return Associated data
     */
    public Object getData() {
        return _data;
    }

    public void setData(Object data) {
        _data = data;
    }

    /**
     * Null data gives an empty name; otherwise the name is the data's toString.
     */
    public String getName() {
        return _data == null ? "" : _data.toString();
    }

    /**
     * setData is overridable, so a subclass override runs before that subclass's own fields are
     * initialized.
     */
    public FcAbstractNode(Object data) {
        setData(data);
    }
}
