/*
 * Shows a modal dialog with a message and an indeterminate progress bar while a task runs on its
 * own thread, and hides the dialog once the task returns. The thread is started from populateView
 * during the first setVisible(true), just before the modal show blocks. Only Cancel is visible;
 * Cancel, Escape and the close box all call cancel, which records the cancellation, hides the
 * dialog and interrupts the task thread, so callers check isCanceled rather than the return code.
 */
package oracle.xquery.mapper.core.ui.common.dialogs;

import java.awt.Container;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import oracle.xquery.mapper.core.ui.common.FcPanel;

public class FcProgressDialog extends FcAbstractDialog {
    private JTextArea _msgArea;
   
    private JProgressBar _progressBar;
    private Runnable _runnable;
    private Thread _runThread;
    private String _msg;
    private boolean _canceled = false;

    public FcProgressDialog( Window owner, String title, String msg, Runnable runnableTask ) {
        super( owner, title, true );
        _msg = msg;
        _runnable = runnableTask;
    }

    protected void addControls( Container container ) {
        FcPanel content = new FcPanel();
        container.add( content, "0CHXVY" );
        
        setResizable( true );
        
        Insets insets = new Insets( 4, 10, 4, 10 );
        
        _msgArea = new JTextArea( _msg );
        _msgArea.setWrapStyleWord(true);
        _msgArea.setLineWrap( true );
        _msgArea.setEditable( false);
        // Matching the dialog background and removing the border makes the read-only wrapping text
        // area look like a label.
        _msgArea.setBackground( getBackground() );
        _msgArea.setBorder( null );
        _msgArea.setFont( Font.decode( "Dialog" ));
        
        content.add( _msgArea, "0LHXV", insets );
        
        _progressBar = new JProgressBar(); 
        _progressBar.setIndeterminate( true );
        content.add( _progressBar, "0CHX", insets );
        
        content.add( new FcPanel(), "0CHXVY" );
    }

    
    protected void createButtons( Container container ) {
        this.setCenterButtons( true );
        super.createButtons( container );
        getOkButton().setVisible( false );
    }    
    
    protected void populateView() {
        _runThread = new Thread( "CancelableProgressDialogThread" )  {
            public void run(){
                _runnable.run();
                // Hiding is posted to the event thread because Swing components must be changed
                // there, not from the worker.
                SwingUtilities.invokeLater( new Runnable() {
                    public void run() {
                        setVisible( false );
                    }
                });
            }
        };
        
        _runThread.start();
    }
    
    public void cancel() {
        _canceled = true;
        setVisible( false );
        // An interrupt only sets the thread's flag or breaks blocking calls, so the task stops
        // early only if it checks for interruption.
        _runThread.interrupt();
    }
    
    public boolean isCanceled() {
        return _canceled;
    }
    
    /**
     * On esc key or cancel 
     */
    public void onCancel() {
        cancel();
    }
}
