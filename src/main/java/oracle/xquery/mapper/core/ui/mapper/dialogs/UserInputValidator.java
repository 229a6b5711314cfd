package oracle.xquery.mapper.core.ui.mapper.dialogs;

import java.util.List;

import javax.swing.JComponent;

/**
 * Validates the content of a dialog before it is closed. Each problem found is a Reason: an ERROR
 * keeps the dialog open and focuses its component, a WARNING asks for confirmation and runs its
 * yes action, an INFO is only shown.
 */
public interface UserInputValidator {

    /**
     * Severity of a reason, most severe first.
     */
    public enum Severity {
        ERROR,
        WARNING,
        INFO
    }

    /**
     * Returns the problems of the current input, in a mutable list; an empty list when the input
     * is acceptable.
     */
    public List<Reason> validateContent();

    /**
     * Something that has a validator for its content.
     */
    public interface Provider {
        public UserInputValidator getValidator();
    }

    /**
     * One problem of the input. Reasons sort by severity, the most severe first.
     */
    public static class Reason implements Comparable<Reason> {
        private final Severity mSeverity;
        private final String mTitle;
        private final String mDescription;
        private final JComponent mComponent;
        private final Runnable mYesAction;

        /**
         * @param focusComponent the component to focus so the user can mend the input, may be null
         */
        public Reason(Severity severity, String title, String description, JComponent focusComponent) {
            this(severity, title, description, focusComponent, null);
        }

        /**
         * @param yesAction run when the user confirms a warning, may be null
         */
        public Reason(Severity severity, String title, String description, Runnable yesAction) {
            this(severity, title, description, null, yesAction);
        }

        private Reason(Severity severity, String title, String description, JComponent focusComponent, Runnable yesAction) {
            mSeverity = severity;
            mTitle = title;
            mDescription = description;
            mComponent = focusComponent;
            mYesAction = yesAction;
        }

        public Severity getSeverity() {
            return mSeverity;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getDescription() {
            return mDescription;
        }

        public JComponent getComponent() {
            return mComponent;
        }

        public void executeYesAction() {
            if (mYesAction != null)
                mYesAction.run();
        }

        public int compareTo(Reason other) {
            return mSeverity.compareTo(other.mSeverity);
        }
    }
}
