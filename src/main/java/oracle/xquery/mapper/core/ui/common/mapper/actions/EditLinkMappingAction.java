/*
 * Swing action that shows an informational dialog with a localized message and title for the
 * selected link, then refreshes the graphical view.
 */
package oracle.xquery.mapper.core.ui.common.mapper.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;

/**
 * Edit link mapping action.
 */
public class EditLinkMappingAction extends AbstractAction {

    public EditLinkMappingAction( final IMapperGraphicalView graphicalView ) {

        super("Edit Mapping");
        _graphicalView = graphicalView;
        // Enabled state is computed once here from the current selection and is not updated if the
        // selection later changes.
        setEnabled(_graphicalView.getSelectedLink() != null);
    }
    
    public void actionPerformed( final ActionEvent e ) {
        // Replace the following with true mapping editor.
        JOptionPane.showMessageDialog(_graphicalView.getContainer(),
                I18NXQueryUtils.getResource( "mapping.expression" ),
                I18NXQueryUtils.getResource( "edit.mapping.expression" ),
                JOptionPane.INFORMATION_MESSAGE );
        _graphicalView.refresh();
    }
    
    private IMapperGraphicalView _graphicalView;
}
