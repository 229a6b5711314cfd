/*
 * Shows a block of text read-only in a scroll pane inside a modal dialog that a single button
 * closes. The text is copied into the text area when the contents are built on the first show, so
 * setContent only takes effect before that.
 */
package oracle.xquery.mapper.core.ui.common.dialogs;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import oracle.xquery.mapper.core.ui.common.FcPanel;

/**
 * <p>Title: FcTextAreaDialog</p>
 */
public class FcTextAreaDialog extends FcAbstractDialog {
    private JTextArea _textArea;
    private String _content;
    
    public FcTextAreaDialog( Window owner, String title, String content ) {
        super( owner, title, true );
        _content = content;
    }
    
    public void setContent( String text ) {
        _content = text;
    }
    
    protected void addControls( Container container ) {
        FcPanel content = new FcPanel();
        container.add( content, "0LHXVY" );
        
        _textArea = new JTextArea( _content );
        _textArea.setEditable( false );

        JScrollPane scrollPane = new JScrollPane( _textArea );
        content.add( scrollPane, "0HVXY" );
    }
    
    protected void createButtons( Container container ) {
        this.setCenterButtons( true );
        super.createButtons( container );
        // The OK button is relabelled Close, so closing through it returns OK_ID via onOK.
        getCancelButton().setVisible( false );
        getOkButton().setText( BTN_CLOSE );
    }
    
    protected Dimension getDefaultPreferredSize(){
        return DEFAULT_MEDIUM_SIZE;
    }

    protected void populateView() {
        getRootPane().setDefaultButton( getOkButton() );
        
        // request focus for the close button later on the event thread
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                getOkButton().requestFocus();
            }
        } );
    }
}
