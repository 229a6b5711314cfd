/*
 * Keeps a mapper's source and target tree roots, its links and its transformation containers; the
 * roots start as placeholder nodes labelled Source and Target. Public getters give read-only views
 * of the lists, while adding containers and replacing roots is left to subclasses. The XQuery
 * model and return node getters return null here.
 */
package oracle.xquery.mapper.core.ui.common.mapper.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.model.IXQueryModel;

/**
 * Object representing existing Mapper GUI model
 */

public class FcMapperModel {
    private TreeNode _srcRoot = new DefaultMutableTreeNode("Source");
    private TreeNode _targetRoot = new DefaultMutableTreeNode("Target");

    private List<FcMapperLink> _links = new ArrayList<FcMapperLink>();
    private List<FcTransformationsContainerNode> _transformNodes = new ArrayList<FcTransformationsContainerNode>();

    public IXQueryModel getXQueryModel() {
        return null;
    }

    public AbstractNwNode getReturnNode() {
        return null;
    }

    public void dispose() {}

    public List<FcTransformationsContainerNode> getTransformationContainers() {
        return Collections.unmodifiableList(_transformNodes);
    }

    protected void addTransformContainer(FcTransformationsContainerNode transform) {
        _transformNodes.add(transform);
    }

    public TreeNode getSourceRoot() {
        return _srcRoot;
    }

    protected void setSourceRoot(TreeNode root) {
        _srcRoot = root;
    }

    public TreeNode getTargetRoot() {
        return _targetRoot;
    }

    protected void setTargetRoot(TreeNode root) {
        _targetRoot = root;
    }

    // link operations
    public List<FcMapperLink> getLinks() {
        return Collections.unmodifiableList(_links);
    }

    /**
     * Linear scan calling equals on the arguments, so src and target must not be null whenever any
     * link exists.
     */
    public FcMapperLink getLink(FcAbstractNode src, FcAbstractNode target) {

        for (FcMapperLink link : _links) {
            if (src.equals(link.getSource()) && target.equals(link.getTarget()))
                return link;
        }

        return null;
    }

    /**
     * The contains test uses identity, because FcMapperLink does not override equals, so it only
     * blocks adding the same object twice.
     */
    protected void addLink(FcMapperLink link) {
        if (!_links.contains(link))
            _links.add(link);
    }

    /**
     * Reuses the stored link for this pair if there is one, so two calls with the same nodes
     * return the same object.
     */
    public FcMapperLink addLink(FcAbstractNode src, FcAbstractNode target) {
        FcMapperLink link = getLink(src, target);

        if (link != null)
            return link;

        link = new FcMapperLink(src, target);
        addLink(link);

        return link;
    }

    public FcMapperLink removeLink(FcMapperLink link) {
        _links.remove(link);

        return link;
    }

    /**
     * The copy is made from the argument, so the result lists every requested link, even ones that
     * were never in the model.
     */
    public Collection<FcMapperLink> removeLinks(Collection<FcMapperLink> links) {
        Collection<FcMapperLink> deletedLinks = new ArrayList<FcMapperLink>(links);
        _links.removeAll(links);
        return deletedLinks;
    }

    /**
     * Links are gathered first and removed afterwards, since removing from _links inside its
     * for-each loop would throw ConcurrentModificationException.
     */
    protected Collection<FcMapperLink> removeLinksOfNode(FcAbstractNode node) {
        ArrayList<FcMapperLink> linksToBeRemove = new ArrayList<FcMapperLink>();

        for (FcMapperLink link : _links) {
            if (node.equals(link.getSource()) || node.equals(link.getTarget())) {
                linksToBeRemove.add(link);
            }
        }

        _links.removeAll(linksToBeRemove);
        return linksToBeRemove;
    }

    /**
     * The snapshot is taken before clearing so the caller still gets the removed links.
     */
    protected Collection<FcMapperLink> removeAllLinks() {
        Collection<FcMapperLink> deletedLinks = new ArrayList<FcMapperLink>(_links);
        _links.clear();
        return deletedLinks;
    }
}
