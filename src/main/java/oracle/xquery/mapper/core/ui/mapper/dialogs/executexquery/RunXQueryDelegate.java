/*
 * Builds and shows the run dialog for an XQuery model: a RunXQueryPanel inside a one-page wizard
 * dialog, with a custom Run button added. Clicking Run reads the panel's properties and saves them
 * if auto-save is on. It prepares the engine again when flagged, then executes through a
 * cancelable XQueryProgressRunnable and closes the dialog on success. The needToReInitEngine field
 * is shared between showRunXqueryDialog and the listener: it is cleared when a new panel is built
 * and set after a cancel or failure, so the next click prepares the engine first. Errors at setup
 * or run time are shown in a message dialog instead of propagating.
 */
package oracle.xquery.mapper.core.ui.mapper.dialogs.executexquery;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.dialogs.MessageDialog;
import oracle.tip.tools.ide.common.utils.ImageLoader;
import oracle.xquery.mapper.core.model.IXQueryModel;

public class RunXQueryDelegate {    
    public static final String RUN_APP_ICON_NAME = "oracle/tip/tools/ide/common/resource/image/runapplication.png";
    /**
     * Help topic registered on the panel so help requests inside the dialog open the run page.
     */
    private static String HELP_ID = "f1_xqry_run_xqry";
    private IXQueryModel xqModel;
    private Context ideCtx;
        
    public RunXQueryDelegate(IXQueryModel xqModel, Context ctx) {
        this.xqModel = xqModel;
        this.ideCtx = ctx;
    }
    
    public void showRunXqueryDialog() {        
        try {
            Icon runAppIcon = ImageLoader.getImageIcon(RUN_APP_ICON_NAME);
            JButton runButton = new JButton(mBundle.getString("run"), runAppIcon);        
            
            final RunXQueryPanel runXQueryPanel = new RunXQueryPanel(Ide.getMainWindow(), xqModel, ideCtx, runButton);
            // Cleared for each new panel, so the first Run click goes straight to execution; a
            // cancel or failure sets it again.
            needToReInitEngine = false;
                        
            HelpSystem.getHelpSystem().registerTopic(runXQueryPanel, HELP_ID);

            String title = mBundle.getString("runXQuery");
            title += " ";
            title += URLFileSystem.getFileName(xqModel.getXqFileUrl());
            final JEWTDialog dialog = OnePageWizardDialogFactory.createJEWTDialog(runXQueryPanel, runXQueryPanel, title,
                   6);
            
            runButton.addActionListener(new ActionListener() {                                                    
                        @Override
                        public void actionPerformed(ActionEvent e) {                            
                            RunXQueryProperties props = runXQueryPanel.getProperties();
                            // Settings are stored before execution, so they persist even when the
                            // run fails or is cancelled.
                            if (props.isAutoSaveConfig()) {                                
                                runXQueryPanel.savePropsToStorage(props);
                            }             
                            
                            try {
                                // Only after an earlier cancel or failure is the engine prepared
                                // again before running.
                                if (needToReInitEngine) {                                    
                                    runXQueryPanel.prepareXQEngine();
                                }
                                
                                XQueryProgressRunnable progressRunnable = new XQueryProgressRunnable(props, 
                                                                                                     runXQueryPanel.getXqCon(), 
                                                                                                     runXQueryPanel.getStmt());
                                progressRunnable.setTitle(mBundle.getString("xqueryExecution"));
                                progressRunnable.setMessage(mBundle.getString("pleaseWait"));
                                progressRunnable.setCancelable(true);
                                progressRunnable.start(true);
                                
                                // A cancelled run leaves the engine flagged, so the next click
                                // prepares it before executing.
                                if (progressRunnable.isCanceled()) {                                   
                                    needToReInitEngine = true;
                                }
                                
                                // Only a successful run closes the dialog; otherwise it stays open
                                // so the user can adjust parameters and retry.
                                if (progressRunnable.isSuccessed()) {
                                    dialog.closeDialog(false);
                                }                           
                            } catch (Throwable t) {
                                // Any failure also forces engine preparation on the next attempt.
                                needToReInitEngine = true;
                                String message = null;
                                
                                // The message falls back from the cause's message to the
                                // throwable's own message to toString, so the error dialog never
                                // gets null; a wrapper whose cause says "x" shows "x".
                                Throwable cause = t.getCause();
                                if (cause != null) {
                                    message = t.getCause().getMessage();
                                }
                                if (message == null) {
                                    message = t.getMessage();
                                }
                                if (message == null) {
                                    message = t.toString();
                                }
                                
                                MessageDialog.error(Ide.getMainWindow(), message, mBundle.getString("error"), null);
                            }                                                        
                        }
                    });
            
            dialog.addCustomButton(runButton);
            
            Dimension prefSize = new Dimension();
            // The width is fixed, and the height is the packed preferred height plus 100, rounded
            // up; a preferred height of 450.0 gives 550.
            prefSize.width = 800;
            
            prefSize.height = (int)Math.ceil(dialog.getPreferredSize().getHeight() + 
                                100.0);            
            dialog.setPreferredSize(prefSize);
                                 
            WizardLauncher.runDialog(dialog);
            
        } catch (Throwable e) {
            MessageDialog.error(Ide.getMainWindow(), e.getMessage(), mBundle.getString("error"), null);            
        }        
        
    }
        
    /**
     * Read and written by the Run listener across clicks within one dialog session.
     */
    private boolean needToReInitEngine = true;
    
    static final ResourceBundle mBundle = ResourceBundle.getBundle("oracle/xquery/mapper/core/ui/mapper/dialogs/executexquery/RunXQuery");    
}
