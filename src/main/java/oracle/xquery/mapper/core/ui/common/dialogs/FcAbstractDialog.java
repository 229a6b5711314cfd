/*
 * Base for the mapper's dialogs: the first setVisible(true) builds the content pane and the button
 * row, sizes and centres the window, then runs the populate hooks, and later shows reuse what was
 * built. Subclasses supply the body through addControls and may override createButtons, the
 * default sizes and the populateModel, populateView and enableDisable hooks. Enter, the OK button,
 * Escape, Cancel and the close box all end in onOK or onCancel, which set the return code, call
 * onClosing and hide the dialog; open() shows it modally and returns that code.
 */
package oracle.xquery.mapper.core.ui.common.dialogs;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.ui.common.FcPanel;
import oracle.xquery.mapper.core.ui.common.layout.GridBagHelper;
import oracle.xquery.mapper.core.ui.common.util.FcUIHelper;

public abstract class FcAbstractDialog extends JDialog {

    protected static final String BTN_OK = "OK";
    protected static final String BTN_CLOSE = I18NXQueryUtils.getResource("close");
    protected static final String BTN_CANCEL = I18NXQueryUtils.getResource("cancel");

    public static final int OK_ID = 0; 
    public static final int CANCEL_ID = 1;
    public static final int ABORT_ID = 2;
    
    // define default widths wide medium  and small
    public static final Dimension DEFAULT_WIDE_MEDIUM_SIZE = new Dimension( 800, 480 );
    public static final Dimension DEFAULT_MEDIUM_SIZE = new Dimension( 450, 480 );
    public static final Dimension DEFAULT_SMALL_SIZE = new Dimension( 300, 200 );

    private JButton _okBtn;
    private JButton _cancelBtn;
    private boolean _isButtonCentered = false;
    /**
     * Starts as CANCEL_ID, so a dialog hidden any way other than through onOK reports a cancel.
     */
    private int _retCode = CANCEL_ID;
    /**
     * These flags make init and populate run only once each, and nothing here clears them on hide,
     * so showing the dialog again keeps the earlier widgets and values.
     */
    protected boolean _initialized = false;
    protected boolean _populated = false;

    protected FcAbstractDialog( Window owner, String title ) {
        this( owner, title, true );
    }
    
    /**
     * A dialog built non-modal can still be shown blocking through open(), which switches it to
     * application-modal.
     */
    protected FcAbstractDialog( Window owner, String title, boolean modal ) {
        super( owner, title, modal ? Dialog.ModalityType.APPLICATION_MODAL
                                   : Dialog.ModalityType.MODELESS );
    }
    

    public void setVisible (boolean visible) {
        // Building and filling happen before super.setVisible because, for a modal dialog, that
        // call blocks until the dialog is hidden again.
        if (visible) {
            init();
            populate();            
        }
        super.setVisible(visible);
    }

    protected void init() {
        if( _initialized ) return;
        
        createContents();
        hookListeners();
        
        // Centring on the owner comes after createContents has packed the dialog, so it uses the
        // final size.
        setLocationRelativeTo( getOwner() );
        
        _initialized = true;
        _retCode = CANCEL_ID;
    }

    protected void createContents() {
        final int margin = 8;
        FcPanel containerPane = new FcPanel();
        containerPane.setBorder( new EmptyBorder( margin, margin, margin, margin ) );
        
        FcPanel buttonPane = new FcPanel();
        buttonPane.setBorder(new EmptyBorder( 0, 
                                              margin,
                                              margin,
                                              margin ));

        getContentPane().add( containerPane, BorderLayout.CENTER );
        getContentPane().add( buttonPane, BorderLayout.SOUTH );
    
        // Buttons are created before the body, so a subclass's createButtons runs before
        // addControls, and setCenterButtons must be called by then to take effect.
        createButtons( buttonPane );
        addControls( containerPane );

        setInitialSize( getDefaultPreferredSize(), getDefaultMinimumSize() );
    }

    
    void populate() {
        if( _populated ) return;
        // The flag is set before the hooks run, so a hook that shows the dialog again does not
        // repeat them.
        _populated = true;
        
        populateModel();
        populateView();
        enableDisable();
    }
 
    
    /* (non-Javadoc)
     * @see javax.swing.JDialog#createRootPane()
     */
    protected JRootPane createRootPane() {
        // JDialog's constructor calls this, so Escape and Enter are bound for the whole window
        // before any contents exist; with WHEN_IN_FOCUSED_WINDOW they fire whichever child has
        // focus.
        JRootPane rootPane = super.createRootPane();
        
        ActionListener escListener = new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                onEscape();
            }
        };
        KeyStroke escStroke = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 );
        rootPane.registerKeyboardAction( escListener, 
                                         escStroke, 
                                         JComponent.WHEN_IN_FOCUSED_WINDOW );
        
        ActionListener enterListener = new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                onEnter();
            }
        };
        KeyStroke enterStroke = KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 );
        rootPane.registerKeyboardAction( enterListener, 
                                         enterStroke, 
                                         JComponent.WHEN_IN_FOCUSED_WINDOW );
       
        return rootPane;
    }
    
    
    public int open() {
        // Forcing application-modal makes setVisible block, so getReturnCode reflects the user's
        // choice when it is read.
        setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
        setVisible(true);
        
        return getReturnCode();
    }
  

    protected void onEscape() {
        onCancel();
    }

    protected void onCancel() {
        _retCode = CANCEL_ID;
        // onClosing runs after the return code is set and while the dialog is still visible, so
        // overrides can read getReturnCode.
        onClosing();
        setVisible(false);
    }
    
    protected void onEnter() {
        onOK();
    }

    protected void onOK() {
        // Enter is ignored while OK is missing, hidden or disabled, so a subclass that hides OK
        // leaves only Escape, Cancel and the close box to close the dialog.
        if( getOkButton() == null ||
            ! getOkButton().isVisible() || 
            ! getOkButton().isEnabled() ) return;
     
        _retCode = OK_ID;
        onClosing();
        setVisible(false);
    }
   
    protected void onClosing() {
    }
    
    public int getReturnCode() {
        return _retCode;
    }
    
    protected abstract void addControls( Container container );
    

    public void setCenterButtons( boolean isButtonsCentered ) {
        _isButtonCentered = isButtonsCentered;
    }
    
    protected void createButtons( Container container ) {
        // add glue to left
        container.add(new JPanel(), "0LHX"); 
        _okBtn = new JButton(BTN_OK);
        _okBtn.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent e) {
                onOK();            
            }
        });

        container.add(_okBtn, "1L");

        _cancelBtn = new JButton(BTN_CANCEL);
        _cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed( ActionEvent e) {
                onCancel();
            }
        });
        
          container.add(_cancelBtn, GridBagHelper.newConstraints("2L", 
                                                                  FcUIHelper.FIELD_SPACING_INSET));
        // Both buttons take the wider preferred width and Cancel's height; for example, OK at 60
        // and Cancel at 78 pixels wide makes both 78.
        final Dimension btnSize = 
            new Dimension(Math.max( _okBtn.getPreferredSize().width, 
                                    _cancelBtn.getPreferredSize().width), 
                           _cancelBtn.getPreferredSize().height );

        _okBtn.setPreferredSize( btnSize );
        _cancelBtn.setPreferredSize( btnSize );
        
        // add glue to right
        if (_isButtonCentered)
            container.add(new JPanel(), "3LHX"); 
    }
  
    protected Dimension getDefaultPreferredSize(){
        return DEFAULT_SMALL_SIZE;
    }
    
    protected Dimension getDefaultMinimumSize(){
        return DEFAULT_SMALL_SIZE;    
    }
   
    protected void setInitialSize( Dimension defaultPreferredSize, 
                                   Dimension defaultMinimumSize ) {
        Dimension size = getSize();
        // Defaults are applied only when no size has been set yet; a dialog sized before its first
        // show keeps that size and is not packed.
        if( size.height <= 0 || size.width <= 0 ) {
            if( defaultPreferredSize != null ) {
                setPreferredSize(defaultPreferredSize);
            }
            
            if( defaultMinimumSize != null ) {
                setMinimumSize(defaultMinimumSize);
            }
            
            // pack uses the preferred size just set, so a dialog that keeps the defaults opens at
            // 300 by 200 unless a subclass overrides getDefaultPreferredSize.
            pack();
        }
    }

    
    public JButton getOkButton() {
        return _okBtn;
    }
    
    public JButton getCancelButton() {
        return _cancelBtn;
    }
    
    protected void hookListeners() {
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                // Closing from the title bar counts as a cancel and goes through onCancel, which
                // subclasses may override.
                onCancel();
                super.windowClosing(we);
            }
        });
    }

    protected void populateModel() {}
    protected void populateView() {}
    protected void enableDisable() {}
}
