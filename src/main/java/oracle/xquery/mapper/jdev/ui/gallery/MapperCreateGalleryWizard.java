/*
 * Gallery wizard that shows MapperCreateDialogPanel in a modal dialog with a header and, after the
 * dialog is accepted, creates the XQuery file and opens it in the graphical editor. It is offered
 * only when the context has a project. The URL, call point and generation options are read from
 * the panel only after the dialog returns successfully.
 */
package oracle.xquery.mapper.jdev.ui.gallery;

import java.net.URL;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import oracle.bali.ewt.dialog.DialogHeader;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Node;
import oracle.ide.model.Project;
import oracle.ide.wizard.Wizard;
import oracle.xquery.mapper.core.ui.mapper.dialogs.SimplePanelWrapperDialog;
import oracle.xquery.mapper.jdev.api.NewXQueryCreationException;
import oracle.xquery.mapper.jdev.api.XQueryCallPoint;
import oracle.xquery.mapper.jdev.api.XQueryMapperApi;
import oracle.xquery.mapper.jdev.ui.mapper.editor.XQueryGraphicalEditor;

public class MapperCreateGalleryWizard extends Wizard {

    public MapperCreateGalleryWizard() {
    }

    /** {@inheritDoc} */
    @Override
    public String getShortLabel() {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public String getLongLabel() {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isAvailable(Context context) {
        // Both a context and a project are required, because invoke passes the project to the
        // XQuery creation call.
        return context != null && context.getProject() != null;
    }

    /** {@inheritDoc} */
    @Override
    public Icon getIcon() {
        return null;
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean invoke(Context context) {
        // Create and setup the dialog
        MapperCreateDialogPanel editorPnl = new MapperCreateDialogPanel(context);
        // The panel builds its default directory and file name in its constructor, before the
        // dialog is shown.
        SimplePanelWrapperDialog editorDlg = new SimplePanelWrapperDialog(Ide.getMainWindow(), editorPnl, null, null);
        
        DialogHeader header = new DialogHeader();
        
        // Set header description text
        String headerText = MapperCreateDialogPanel.mBundle.getString("MAIN_XQUERY_CREATE_DIALOG_HEADER_DESC");
        header.setHeaderDescription(headerText);

        // Set header image
        URL imageUrl = getClass().getResource("xquery_map_40x40.png");
        ImageIcon imageIcon = new ImageIcon(imageUrl);
        header.setHeaderImage(imageIcon.getImage());
        
        editorDlg.setDialogHeader(header);
        
        // Launch the dialog
        if ( !WizardLauncher.runDialog(editorDlg) ) {
            return false;
        }
        
        // Create the specified xquery and 
        // open it in the graphical editor
        Project project = context.getProject();
        URL xqueryUrl = editorPnl.getMapperURL();
        XQueryCallPoint callPoint = editorPnl.getCallPoint();
        Map genOptions = editorPnl.getGenOptions();
        try {
            // Uses the panel's values as they were when the dialog closed, after its validation
            // passed.
            Node xqueryNode =
                XQueryMapperApi.createNewXQuery(project, xqueryUrl, callPoint, genOptions);

            // The new node goes into the context before the editor opens, because
            // openEditorInFrame opens an editor for that context.
            context.setNode(xqueryNode);
    
            EditorManager.getEditorManager()
                         .openEditorInFrame(XQueryGraphicalEditor.class, context);
            return true;
        } catch (IllegalAccessException ex) {
            Logger.getLogger(MapperCreateGalleryWizard.class.getName())
                  .log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(MapperCreateGalleryWizard.class.getName())
                  .log(Level.SEVERE, null, ex);
        } catch (NewXQueryCreationException ex) {
            Logger.getLogger(MapperCreateGalleryWizard.class.getName())
                  .log(Level.SEVERE, null, ex);
        }
        // Reached only after one of the three caught exceptions has been logged; nothing is opened
        // in that case.
        return false;
    }
}
