package oracle.xquery.mapper.core.ui.common.mapper.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperLink;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;

/**
 * Delete link action.
 */
public class DeleteLinkAction extends AbstractAction {

  public DeleteLinkAction( final IMapperGraphicalView graphicalView ) {

    super( I18NXQueryUtils.getResource( "delete.link" ) );
    _graphicalView = graphicalView;
    // Defaults to the view's selection at construction time. The action stays disabled when
    // nothing is selected.
    setLinkToRemove(getDefaultLinkToRemove());
  }

  public FcMapperLink getDefaultLinkToRemove() {
     return _graphicalView.getSelectedLink();
  }
  
    /**
     * Sets the link to remove. The action is enabled only if the link is not null.
     * 
     * @param linkToRemove link to remove
     */
  public void setLinkToRemove( FcMapperLink linkToRemove ) {
      this._linkToRemove = linkToRemove;
      setEnabled( _linkToRemove != null );
  }

  public void actionPerformed( final ActionEvent e ) {

    // If the "link to remove" is also the hover or selected link, clear it.
    if (_linkToRemove == _graphicalView.getHoverLink()) {
      _graphicalView.setHoverLink( null );
    }
    if (_linkToRemove == _graphicalView.getSelectedLink()) {
      _graphicalView.setSelectedLink( null );
    }
    // There is no confirmation dialog, unlike the multi-link delete actions.
    deleteLink(_linkToRemove);
    _graphicalView.refresh();
  }

  /**
   * Removes the given link from the mapper model.
   * This method can be overridden by subclasses to alter the behavior of the delete action.
   * 
   * @param link link to delete
   */
  protected void deleteLink(FcMapperLink link) {
      _graphicalView.getMapperModel().removeLink(link);
  }

  private IMapperGraphicalView _graphicalView;
  protected FcMapperLink _linkToRemove;

}
