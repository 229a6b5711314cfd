/*
 * Directed edge from a source node to a target node, with an optional data value that stays null
 * until setData is called; both ends can be swapped later through the setters.
 */
package oracle.xquery.mapper.core.ui.common.mapper.model;

/**
 * Object representing the link
 */

public class FcMapperLink {

    private FcAbstractNode _source;
    private FcAbstractNode _target;
    private Object _data;

    /**
     * Neither end is checked for null here, and no equals is defined, so two links with the same
     * ends are still different objects.
     */
    public FcMapperLink(FcAbstractNode src, FcAbstractNode target) {
        _source = src;
        _target = target;
    }

    /**
     * Associated data of the model
     */
    public Object getData() {
        return _data;
    }

    public void setData(Object data) {
        _data = data;
    }

    public FcAbstractNode getSource() {
        return _source;
    }

    public void setSource(FcAbstractNode src) {
        _source = src;
    }

    public FcAbstractNode getTarget() {
        return _target;
    }

    public void setTarget(FcAbstractNode target) {
        _target = target;
    }
}
