/*
 * Shows a refactor action's own component above a message area and keeps the OK button and the
 * status icon in step with the latest status. addControls asks the action for its content through
 * createComponent when it builds the layout. The action reports problems through setStatus, which
 * stores an FcStatus and calls enableDisable.
 */
package oracle.xquery.mapper.core.ui.mapper.refactor.actions;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import oracle.xquery.mapper.core.common.util.FcStatus;
import oracle.xquery.mapper.core.common.util.FcStrUtil;
import oracle.xquery.mapper.core.ui.common.FcPanel;
import oracle.xquery.mapper.core.ui.common.FcUICommonConstants;
import oracle.xquery.mapper.core.ui.common.dialogs.FcAbstractDialog;
import oracle.xquery.mapper.core.ui.common.util.FcUIHelper;

public class RefactorActionDialog extends FcAbstractDialog {

    private static final long serialVersionUID = 0L;

    /**
     * Read only by addControls to obtain the content component.
     */
    private AbstractRefactorAction _action;
    /**
     * Latest status; it stays null until setStatus is called, and while it is null OK stays
     * disabled.
     */
    private FcStatus _status;

    // UI:

    private JLabel _statusIcon;
    private JTextArea _text;

    public RefactorActionDialog(Window owner, String title, AbstractRefactorAction action) {
        super(owner, title, true);
        _action = action;
    }

    public void setStatus(FcStatus.Severity severity, String message) {
        _status = new FcStatus(severity, message);
        enableDisable();
    }

    @Override
    protected void enableDisable() {
        // The message area is built in addControls; until then a status is only stored and not
        // shown.
        if (_statusIcon == null) {
            return;
        }

        // OK is enabled only for a status whose severity ranks below error, so a missing status or
        // an error keeps it off.
        getOkButton().setEnabled(_status != null && _status.getSeverity().compareTo(FcStatus.Severity.error) < 0);

        FcStatus.Severity severity = _status == null ? FcStatus.Severity.error : _status.getSeverity();
        String message = _status == null ? null : _status.getMessage();

        String iconPath = FcUICommonConstants.IMG_BLANK;
        // A severity ranked below info, or a blank message, clears the text and keeps the blank
        // icon; a null status is treated as error, but its null message also clears the text.
        if (severity.compareTo(FcStatus.Severity.info) < 0 || FcStrUtil.isBlank(message)) {
            message = null;
        } else {
            switch (severity) {
            case ok:
                iconPath = FcUICommonConstants.IMG_BLANK;
                break;
            case info:
                iconPath = "info.png";
                break;
            case warning:
                iconPath = "warning.png";
                break;
            // Error, and any other severity not matched above, gets the error icon.
            default:
                iconPath = "error.png";
                break;
            }
        }

        _statusIcon.setIcon(FcUIHelper.getIcon(iconPath));
        _text.setText(message);
    }   

    protected void addControls(Container container) {
        container.setLayout(new BorderLayout());

        int margin = 8;
        ((JComponent) container).setBorder(new EmptyBorder(margin, margin, margin, margin));

        FcPanel contentPane = new FcPanel();
        container.add(contentPane, BorderLayout.CENTER);

        // When the action gives no component, an empty filler panel is added after the message
        // pane instead.
        JComponent comp = _action.createComponent();
        if (comp != null) {
            contentPane.add(comp, "0LHXVY");
        }

        FcPanel msgPane = new FcPanel();
        msgPane.setBorder(new EmptyBorder(margin, 0, margin, 0));
        contentPane.add(msgPane, "0HX");
        createMessageArea(msgPane);

        if (comp == null) {
            contentPane.add(new FcPanel(), "0HXVY");
        }
    }
    
    
    @Override
    protected Dimension getDefaultPreferredSize() {
        Dimension contentPrefSize = getContentPane().getPreferredSize();
        // Adds 10 pixels to the content width and never goes below the medium default. With
        // content 300 wide and a 400 default the width is 400; with content 500 wide it is 510.
        // The height follows the content.
        int prefWidth = Math.max(contentPrefSize.width + 8 + 2, DEFAULT_MEDIUM_SIZE.width);
        int prefHeight = contentPrefSize.height;

        return new Dimension(prefWidth, prefHeight);
    }
    
    private void createMessageArea(JComponent container) {
        _statusIcon = new JLabel(" ");
        container.add(_statusIcon, "0LT");
        _text = new JTextArea();
        _text.setWrapStyleWord(true);
        _text.setLineWrap(true);
        _text.setEditable(false);
        _text.setFocusable(false);
        // The matching background and font, with no border, make the read-only text area look like
        // a wrapped label next to the icon.
        _text.setBackground(container.getBackground());
        _text.setFont(_statusIcon.getFont());
        _text.setBorder(null);
        JScrollPane scrollPane = new JScrollPane(_text);
        scrollPane.setBorder(null);
        container.add(scrollPane, "1HXVY");
    }
   
    
    public void setMessage(String message) {
        // Changes the text only and leaves the stored status, the icon and the OK button as they
        // are; it must be called after addControls has created the text area.
        _text.setText(message);
    }
}
