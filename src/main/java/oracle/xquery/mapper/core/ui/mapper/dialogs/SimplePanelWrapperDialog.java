/*
 * Shows a content component in a resizable JEWT dialog and checks it before an OK close. A null
 * title or help topic falls back to what the content supplies through TitleProvider or
 * HelpContextProvider. On OK, a validator taken from the content directly or through
 * UserInputValidator.Provider reports reasons, which are shown in sorted order. An ERROR or a
 * declined WARNING keeps the dialog open. UiContentPanel content is told to dismiss once the
 * dialog actually closes.
 */
package oracle.xquery.mapper.core.ui.mapper.dialogs;

import java.awt.Dimension;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.ide.TitleProvider;
import oracle.ide.help.HelpSystem;
import oracle.javatools.dialogs.MessageDialog;
import oracle.jdeveloper.wizard.common.HelpContextProvider;

/**
 *  Dialog that wraps a component (general panel or textarea
 *  or whatsoever) as its content, validating the content
 *  before it is closed.
 */
public class SimplePanelWrapperDialog extends JEWTDialog {

    private JComponent mContent;

    public SimplePanelWrapperDialog(JFrame parent, JComponent content, String dlgTitle, String helpTopic) {
        super(parent, dlgTitle, 7); // button layout flags
        assert (content != null);
        mContent = content;
        setContent(content);
        setResizable(true);
        // The fallback title is used only when the caller passes null.
        if (dlgTitle == null && content instanceof TitleProvider) {
            dlgTitle = TitleProvider.class.cast(content).getTitle(null);
            setTitle(dlgTitle);
        }
        if (helpTopic == null && content instanceof HelpContextProvider) {
            helpTopic = HelpContextProvider.class.cast(content).getHelpContext();
        }
        // The help topic is registered against the content component, not the dialog.
        if (helpTopic != null) {
            HelpSystem.getHelpSystem().registerTopic(content, helpTopic);
        }
    }

    /**
     * Cancel skips validation. Reasons are sorted by their own ordering, then handled one by one.
     * An ERROR shows a message, focuses its component and returns without calling super, so the
     * dialog stays open. A confirmed WARNING runs its yes action and moves on, while a declined
     * one stays open like an ERROR. An INFO is only shown.
     */
    @Override
    protected void dismissDialog(boolean cancelled) {
        if (!cancelled){
            //Validate for reasons
            UserInputValidator validator = null;
            if (mContent instanceof UserInputValidator){
                validator = UserInputValidator.class.cast(mContent);
            } else if (mContent instanceof UserInputValidator.Provider){
                validator = UserInputValidator.Provider.class.cast(mContent).getValidator();
            }
            if (validator != null){
                List<UserInputValidator.Reason> reasons = validator.validateContent();
                if (reasons != null && !reasons.isEmpty()){
                    Collections.sort(reasons);
                    for (UserInputValidator.Reason reason : reasons){
                        switch (reason.getSeverity()) {
                        case ERROR:
                            MessageDialog.error(this, reason.getDescription(), reason.getTitle(), null);
                            JComponent comp = reason.getComponent();
                            if (comp != null)
                                comp.requestFocusInWindow();
                            return; //Need to stay open
                        case WARNING:
                            boolean isConfirmed = MessageDialog.confirm(this, reason.getDescription(), reason.getTitle(), null);
                            if (isConfirmed){
                                reason.executeYesAction();
                            } else {
                                comp = reason.getComponent();
                                if (comp != null)
                                    comp.requestFocusInWindow();
                                return; //Need to stay open
                            }
                            break;
                        case INFO:
                            MessageDialog.information(this, reason.getDescription(), reason.getTitle(), null);
                        }
                    }
                }
            }
        }
        // Runs for cancel as well as for OK, and only after validation has let the dialog close.
        if (mContent instanceof UiContentPanel)
            UiContentPanel.class.cast(mContent).dismissContent();
        super.dismissDialog(cancelled);
    }

    /**
     * Caps the initial size at 800 by 800 pixels.
     */
    public Dimension getMaximumInitialSize() {
        return new Dimension(800, 800);
    }

}
