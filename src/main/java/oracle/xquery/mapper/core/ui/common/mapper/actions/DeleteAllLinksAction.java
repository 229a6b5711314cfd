package oracle.xquery.mapper.core.ui.common.mapper.actions;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperLink;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;

/**
 * Delete all links action.
 */
public class DeleteAllLinksAction extends AbstractAction {

    public DeleteAllLinksAction(final IMapperGraphicalView graphicalView) {

        super(I18NXQueryUtils.getResource("delete.all.links"));
        _graphicalView = graphicalView;
        // The enabled state is computed once, here. It is not recomputed if the model's links
        // change later.
        setLinksToRemove(getDefaultLinksToRemove());
    }

    public Collection<FcMapperLink> getDefaultLinksToRemove() {
        return _graphicalView.getMapperModel().getLinks();
    }

    /**
     * Sets the links to remove. The action is enabled only if there is at least one link.
     * 
     * @param linksToRemove Collection of links to remove
     */
    public void setLinksToRemove(Collection<FcMapperLink> linksToRemove) {
        this._linksToRemove = linksToRemove;
        setEnabled((_linksToRemove != null && _linksToRemove.size() > 0));
    }

    /**
     * Set the prompt shown in the delete confirmation dialog.
     * 
     * @param _deletePrompt String
     */
    public void setDeletePrompt(String _deletePrompt) {
        this._deletePrompt = _deletePrompt;
    }

    public void actionPerformed(final ActionEvent e) {
        
        // The dialog title reuses the action's localized name.
        String actionName = (String) getValue(NAME);
        int result =
            JOptionPane.showConfirmDialog(_graphicalView.getContainer(), _deletePrompt, actionName,
                                          JOptionPane.YES_NO_OPTION);
        // Closing the dialog also counts as declining, since only YES_OPTION proceeds.
        if (result != JOptionPane.YES_OPTION)
            return;

        // Hover and selection are cleared before removal, so the view holds no reference to a
        // deleted link when it refreshes.
        if (_linksToRemove.contains(_graphicalView.getHoverLink()))
            _graphicalView.setHoverLink(null);
        if (_linksToRemove.contains(_graphicalView.getSelectedLink()))
            _graphicalView.setSelectedLink(null);
        deleteLinks(_linksToRemove);
        _graphicalView.refresh();

    }

    /**
     * Removes links present for delete.
     * This method can be overridden by subclasses to alter the behavior of the delete action.
     * 
     * @param links Collection of links to delete
     */
    protected void deleteLinks(Collection<FcMapperLink> links) {
        _graphicalView.getMapperModel().removeLinks(links);
    }

    private IMapperGraphicalView _graphicalView;
    protected Collection<FcMapperLink> _linksToRemove;
    private String _deletePrompt;
}
