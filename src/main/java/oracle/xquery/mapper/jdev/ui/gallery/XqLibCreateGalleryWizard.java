/*
 * Creates a new XQuery library from a dialog and opens it in the graphical editor. invoke shows an
 * XqLibCreateDialogPanel inside a SimplePanelWrapperDialog with a header. Only after the user
 * confirms does it read the target URL, call point and generation options from that same panel.
 * These go to XQueryMapperApi.createNewXQuery, and the resulting node is put on the context, which
 * is then handed to the editor manager. The wizard is offered only when the context has a project.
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

/**
 * Gallery wizard that creates a new XQuery library and opens it in the graphical editor.
 */
public class XqLibCreateGalleryWizard extends Wizard {

    @Override
    public String getShortLabel() {
        return null;
    }

    @Override
    public String getLongLabel() {
        return null;
    }

    @Override
    public boolean isAvailable(Context context) {
        // Both checks matter because invoke later reads the project from the context and passes it
        // to createNewXQuery.
        return context != null && context.getProject() != null;
    }

    @Override
    public Icon getIcon() {
        return null;
    }
    public boolean invoke(Context context) {
        // Create XQueryDialogPanel
        XqLibCreateDialogPanel editorPnl = new XqLibCreateDialogPanel(context);

        // Insert the panel into a dialog
        SimplePanelWrapperDialog editorDlg =
            new SimplePanelWrapperDialog(Ide.getMainWindow(), editorPnl, null, null);

        // Add a header
        DialogHeader header = new DialogHeader();
        String headerText =
            XqLibCreateDialogPanel.sBundle.getString("LIB_XQUERY_CREATE_DIALOG_HEADER_DESC");
        header.setHeaderDescription(headerText);
        // The header image is looked up relative to this class's package, so the PNG must sit
        // beside the class on the classpath.
        URL imageUrl = getClass().getResource("xquery_lib_40x40.png");
        ImageIcon imageIcon = new ImageIcon(imageUrl);
        header.setHeaderImage(imageIcon.getImage());
        editorDlg.setDialogHeader(header);

        // Run the dialog
        if (!WizardLauncher.runDialog(editorDlg)) {
            // When runDialog reports that the dialog was not confirmed, nothing is created and the
            // wizard returns false.
            return false;
        }
        // Create new xQuery from user input
        Project project = context.getProject();
        URL xqueryUrl = editorPnl.getMapperURL();
        XQueryCallPoint callPoint = editorPnl.getCallPoint();
        Map genOptions = editorPnl.getGenOptions();
        try {
            Node xqueryNode = XQueryMapperApi.createNewXQuery(project, xqueryUrl, callPoint, genOptions);
            // The node is set on the context before the editor is opened because openEditorInFrame
            // receives this same context.
            context.setNode(xqueryNode);

            // Open the new xQuery in the xQueryGraphicalEditor
            EditorManager.getEditorManager().openEditorInFrame(XQueryGraphicalEditor.class, context);
            return true;
        } catch (IllegalAccessException ex) {
            // Each creation failure is logged at SEVERE and then falls through to return false, so
            // no editor is opened.
            Logger.getLogger(XqLibCreateGalleryWizard.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(XqLibCreateGalleryWizard.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NewXQueryCreationException ex) {
            Logger.getLogger(XqLibCreateGalleryWizard.class.getName()).log(Level.SEVERE, null, ex);
        }

        return false;
    }
}
