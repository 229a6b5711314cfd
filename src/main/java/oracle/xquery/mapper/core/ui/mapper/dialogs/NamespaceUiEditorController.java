/*
 * Links a namespace URI combo box and a prefix text field to a DialogNamespaceContext so that the
 * namespace of a QName can be edited and registered. Choosing or typing a URI fills the prefix
 * field. A typed prefix is checked against the prefixes the context already binds to other URIs.
 * The URI and prefix are registered as one NsDescriptor in updateNsContext, which runs from
 * setNsDescr, setGlobalEnable and when focus leaves the pair of fields. mIgnoreFlag is raised
 * around the controller's own edits so its Swing listeners skip them, and ChangeListeners on this
 * controller hear about every accepted change.
 */
package oracle.xquery.mapper.core.ui.mapper.dialogs;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

import oracle.xml.util.XMLUtil;
import oracle.xquery.mapper.core.common.namespace.DialogNamespaceContext;
import oracle.xquery.mapper.core.common.namespace.IXqNamespaceContext;
import oracle.xquery.mapper.core.common.namespace.NsDescriptor;
import oracle.xquery.mapper.core.common.util.CommonUtils;

import org.w3c.dom.DOMException;

/**
 * A controller for a user interface component that can be used to edit a namespace associated with
 * a QName.
 */
public class NamespaceUiEditorController {

    /**
     * Context that descriptors are registered in and unregistered from; its REGISTERED_SET_CHANGED
     * events rebuild the combo list.
     */
    private DialogNamespaceContext mDlgNsCtxt;
    /**
     * Kept so that dismiss can detach the same listener instance from the context.
     */
    private ChangeListener mCtxtChangeListener;
    /**
     * When false, the URI and prefix fields and their labels are disabled, so calculateNsDescr
     * yields null.
     */
    private boolean mGlobalEnable = true;
    /**
     * Holds ChangeListener class/instance pairs that fireChangeNotify walks.
     */
    protected EventListenerList listenerList = new EventListenerList();
    private JComboBox mNsUriComboBox;
    private JLabel mNsUriLabel;
    private JTextField mNsPrefixFld;
    private JLabel mNsPrefixLabel;

    /**
     * Passed to every prefix lookup, registration and unregistration in the context.
     */
    private IXqNamespaceContext.QNameKind mSubjectKind;

    /* Information about existing namespace */
    private NsDescriptor mNsInfo;

    /**
     * Last typed prefix that was not occupied. populatePrefixFld prefers it over a free prefix
     * when the context knows no prefix for the URI.
     */
    private String mManuallyInputPrefix;
    /**
     * True while the controller changes the fields itself, so the document, action and focus
     * listeners ignore those changes; every setter resets it in a finally block.
     */
    private boolean mIgnoreFlag = false;

    /* Thrown when prefix is already taken */
    private IXqNamespaceContext.NsRegistrationException mNsRegException;

    /**
     * Calls init at once, so all components must be ready; the combo's editor component must be a
     * JTextField, because init casts it.
     */
    public NamespaceUiEditorController(DialogNamespaceContext nsCtxt,
                                       JComboBox nsUriComboBox,
                                       JLabel nsUriLabel,
                                       JTextField nsPrefixFld,
                                       JLabel nsPrefixLabel,
                                       IXqNamespaceContext.QNameKind subjectKind) {
        mDlgNsCtxt = nsCtxt;
        mNsUriComboBox = nsUriComboBox;
        mNsUriLabel = nsUriLabel;
        mNsPrefixFld = nsPrefixFld;
        mNsPrefixLabel = nsPrefixLabel;
        mSubjectKind = subjectKind;
        init();
    }

    /**
     * A null descriptor is ignored; an empty URI clears both fields and forgets the current
     * registration.
     */
    public void setNsDescr(NsDescriptor nsDescr) {
        if (nsDescr == null) {
            return;
        }

        String nsUri = nsDescr.getNsUri();

        if ("".equals(nsUri)) {
            mNsUriComboBox.setSelectedItem(null);
            populatePrefixFld(null);
            updateObjNamespaceEnableStatus();

            mNsInfo = null;
        } else {

            String prefix = nsDescr.getNsPrefix();
            // Selecting fires the combo's action listener, which fills a computed prefix; the next
            // line then overwrites it with the descriptor's own prefix.
            mNsUriComboBox.setSelectedItem(nsUri);
            populatePrefixFld(prefix);
            updateObjNamespaceEnableStatus();

            // The prefix field is enabled only when the URI text is non-empty and global enable is
            // on.
            if (mNsPrefixFld.isEnabled()) {
                // Recorded as the current registration, so updateNsContext unregisters it only if
                // the fields now compute a different descriptor.
                mNsInfo = new NsDescriptor(nsUri, prefix);
            }
        }

        updateNsContext();
    }

    /*
     * Set namespace selected by default.
     */
    public void setDefaultNsUri(String nsUri, boolean nsRequired) {
        mNsUriComboBox.setSelectedItem(nsUri);
        processNsUriSelection();
    }

    /**
     * Disabling makes calculateNsDescr return null, so updateNsContext unregisters the current
     * descriptor; re-enabling registers it again.
     */
    public void setGlobalEnable(boolean value) {
        mGlobalEnable = value;
        updateObjNamespaceEnableStatus();
        updateNsContext();
    }

    private void init() {

        // Runs before any listener is attached, so filling the model fires nothing of the
        // controller's own.
        repopulateNsUriCBox();

        // Cast relies on the combo's editor being a JTextField.
        JTextField nsEditorField =
            (JTextField) mNsUriComboBox.getEditor().getEditorComponent();

        // Update the visual component after user entered text manually.
        nsEditorField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                // Runs on every keystroke in the URI editor.
                processManualNsUriInput();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                processManualNsUriInput();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                processManualNsUriInput();
            }
        });

        // Editable so that URIs not yet registered can be typed.
        mNsUriComboBox.setEditable(true);
        mNsUriComboBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Skips selections made by repopulateNsUriCBox and the deferred update in
                // processManualNsUriInput.
                if (!mIgnoreFlag) {
                    processNsUriSelection();
                }
            }
        });

        mNsUriComboBox.getEditor()
                      .getEditorComponent()
                      .addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Moving focus into the prefix field does not commit, so URI and prefix are
                // registered together. Temporary focus loss, such as switching windows, is
                // ignored.
                if (!mIgnoreFlag && !e.isTemporary() &&
                    mNsPrefixFld != e.getOppositeComponent()) {
                    updateNsContext();
                }
            }
        });

        mNsPrefixFld.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                processManualNsPrefixInput();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                processManualNsPrefixInput();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                processManualNsPrefixInput();
            }
        });

        mNsPrefixFld.addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) {
            }

            @Override
            public void focusLost(FocusEvent e) {
                if (!mIgnoreFlag && !e.isTemporary()) {
                    Component cmbxEditor =
                        mNsUriComboBox.getEditor().getEditorComponent();

                    /*
                     * Moving focus between the prefix field and the
                     * namespace combo doesn't update the context.
                     */
                    Component opposite = e.getOppositeComponent();
                    if (cmbxEditor != opposite &&
                        mNsUriComboBox != opposite) {
                        updateNsContext();
                    }
                }
            }
        });

        /*
         * Initial enable status of the fields.
         */
        updateObjNamespaceEnableStatus();

        // Instance is stored so that dismiss can remove it.
        mDlgNsCtxt.addChangeListener(mCtxtChangeListener =
                                     new ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent e) {
                    assert e instanceof DialogNamespaceContext.ContextChangeEvent;

                    switch (DialogNamespaceContext.ContextChangeEvent.class.cast(e).getChangeKind()) {
                    case FREE_PREFIX_CHANGED:
                        replaceFreePrefix();
                        break;
                    case REGISTERED_SET_CHANGED:
                        // setModel inside repopulateNsUriCBox runs before that method raises its
                        // own flag, so this outer flag covers the selection events it fires.
                        mIgnoreFlag = true;
                        try {
                            repopulateNsUriCBox();
                        } finally {
                            mIgnoreFlag = false;
                        }
                        break;
                    default:
                        break;
                    }
                }
            });
    }

    /**
     * Only detaches from the context; a descriptor registered by this editor stays registered.
     */
    public void dismiss() {
        mDlgNsCtxt.removeChangeListener(mCtxtChangeListener);
    }

    /**
     * Namespace and prefix is added to NSContext together.
     * If prefix is already in use by some other namespace,
     * error should be shown and no propagation to UI should happen.
     */
    private void processManualNsPrefixInput() {
        if (mIgnoreFlag) {
            return;
        }

        // Occupied means the context binds the prefix to another non-empty URI, e.g. prefix p
        // bound to urn:b while urn:a is typed.
        if (isPrefixOccupied()) {
            mNsPrefixFld.setBorder(CommonUtils.errorBorder);

            String nsUri = getActualNsUri();
            String prefix = mNsPrefixFld.getText().trim();
            String regedNsUri =
                mDlgNsCtxt.getNamespaceURI(prefix, mSubjectKind);
            // Remembered for constructPrefixOccupiedReason. mManuallyInputPrefix keeps its old
            // value and listeners are not notified.
            mNsRegException =
                    new IXqNamespaceContext.NsRegistrationException(regedNsUri, prefix, nsUri);

        } else {
            mManuallyInputPrefix = mNsPrefixFld.getText().trim();
            mNsPrefixFld.setBorder(CommonUtils.normaBorder);
            mNsRegException = null;

            /*
             * Notify listeners about the new prefix.
             */
            fireChangeNotify();
        }
    }

    private void processManualNsUriInput() {
        if (mIgnoreFlag) {
            return;
        }

        // Runs before the empty check, so clearing the URI text also disables the prefix field.
        updateNsPrefixEnableStatus();
        final String manualInput = getActualNsUri();
        if (manualInput.isEmpty()) {
            return;
        }

        /* Search for the same namespace item */
        final int itemIndex =
            DefaultComboBoxModel.class.cast(mNsUriComboBox.getModel()).getIndexOf(manualInput);

        /* See if namespace is already selected */
        int currentIndex = mNsUriComboBox.getSelectedIndex();
        // Nothing to do when the text matches the selected item, or when it matches no item and
        // nothing is selected (both -1).
        if (itemIndex == currentIndex) {
            return;
        }

        // Deferred because a DocumentListener must not change the document whose notification it
        // is handling, and changing the combo selection rewrites that editor text.
        SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    mIgnoreFlag = true;
                    try {
                        if (itemIndex == -1) {
                            // Clear the selection and keep the typed text.
                            mNsUriComboBox.setSelectedIndex(-1);
                            JTextField tf =
                                (JTextField) mNsUriComboBox.getEditor().getEditorComponent();
                            // Writes the typed text back, since clearing the selection can replace
                            // the editor content.
                            tf.setText(manualInput);
                        } else {
                            mNsUriComboBox.setSelectedIndex(itemIndex);

                            /* Collapse the text selection to the caret */
                            JTextField tf =
                                (JTextField) mNsUriComboBox.getEditor().getEditorComponent();
                            int position = tf.getCaretPosition();
                            tf.select(position, position);

                        }

                        // Same steps as processNsUriSelection, but run with mIgnoreFlag raised.
                        updateNsPrefixEnableStatus();
                        populatePrefixFld();
                        fireChangeNotify();
                    } finally {
                        mIgnoreFlag = false;
                    }
                }
            });
    }

    /**
     * Refills the namespace URI combo box with the registered namespaces,
     * keeping the previous selection.
     **/
    private void repopulateNsUriCBox() {

        /* Populate namespace model with all registered namespaces */
        Object oldSelectedItem = mNsUriComboBox.getSelectedItem();

        Vector<String> nsUriItems = new Vector<String>();
        // Leading empty item means "no namespace" and is selected when there was no previous
        // selection.
        nsUriItems.add("");
        nsUriItems.addAll(mDlgNsCtxt.getRegisteredNsUri());
        ComboBoxModel nsUriCbModel =
            new DefaultComboBoxModel<String>(nsUriItems);
        mNsUriComboBox.setModel(nsUriCbModel);

        mIgnoreFlag = true;
        try {
            if (oldSelectedItem == null) {
                mNsUriComboBox.setSelectedIndex(0);
            } else {
                // An editable combo accepts an item that is missing from the new list, so a typed
                // URI survives the rebuild.
                mNsUriComboBox.setSelectedItem(oldSelectedItem);
            }
        } finally {
            mIgnoreFlag = false;
        }
    }

    private void replaceFreePrefix() {
    }

    /**
     * Process namespace selection. Sets prefix associated with selected namespace,
     * update enablement status of fields, fire event if someone is listening on this
     * controller.
     * */
    private void processNsUriSelection() {
        // Enable status must be updated first, because populatePrefixFld and listeners read the
        // fields.
        updateNsPrefixEnableStatus();
        populatePrefixFld();
        fireChangeNotify();
    }

    /**
     * Populate prefix field with prefix that is associated with namespace from combo box.
     * If none prefix is found, free prefix is populated. Method handles null and empty strings selection.
     */
    private void populatePrefixFld() {

        // The prefix comes first from the context's prefix for the selected URI, then from the
        // last typed prefix, then from the context's free prefix for the URI.
        String newPrefix = null;
        String selectedNsUri = null;

        /* If actual namespace from editable combo is right now selected, */
        if (mNsUriComboBox.getSelectedIndex() != -1) {

            // A selected index of -1 means the editor text matches no list item, so the else
            // branch reads the raw text instead.
            selectedNsUri = (String) mNsUriComboBox.getSelectedItem();

            if (selectedNsUri != null && !selectedNsUri.isEmpty()) {
                newPrefix = mDlgNsCtxt.getPrefix(selectedNsUri, mSubjectKind);
            }
        } else {
            /* if combo is generally in edit mode */
            selectedNsUri = getActualNsUri();
        }

        if (newPrefix == null) {
            if (mManuallyInputPrefix == null ||
                mManuallyInputPrefix.isEmpty()) {
                newPrefix = mDlgNsCtxt.getFreePrefix(selectedNsUri);
            } else {
                newPrefix = mManuallyInputPrefix;
            }
        }

        populatePrefixFld(newPrefix);
    }

    private void populatePrefixFld(String newPrefix) {
        // Raised so that setText is not treated as typed input by processManualNsPrefixInput.
        mIgnoreFlag = true;
        try {
            mNsPrefixFld.setText(newPrefix);
        } finally {
            mIgnoreFlag = false;
        }
    }

    private void updateObjNamespaceEnableStatus() {
        mNsUriLabel.setEnabled(mGlobalEnable);
        mNsUriComboBox.setEnabled(mGlobalEnable);
        updateNsPrefixEnableStatus();
    }

    private void updateNsPrefixEnableStatus() {
        // The combo's own enabled state is checked as well as the global flag.
        if (!mGlobalEnable || !mNsUriComboBox.isEnabled()) {
            mNsPrefixLabel.setEnabled(false);
            mNsPrefixFld.setEnabled(false);
        } else {
            // Enable prefix editing only if a namespace is entered
            boolean notEmptyNs = !getActualNsUri().isEmpty();
            mNsPrefixLabel.setEnabled(notEmptyNs);
            mNsPrefixFld.setEnabled(notEmptyNs);
        }
    }

    /*
     * Update namespace set associated with dialog.
     * If the namespace can't be registered, the exception is
     * remembered and the prefix field is marked as erroneous.
     */
    private void updateNsContext() {
        // Replaces the old registration only when the descriptors differ.
        NsDescriptor oldNsInfo = mNsInfo;
        NsDescriptor newNsInfo = calculateNsDescr();

        if (!CommonUtils.nullEquals(oldNsInfo, newNsInfo)) {
            if (oldNsInfo != null) {
                // The old descriptor is removed before the new one is registered. If registration
                // fails, mNsInfo stays null, so a later call tries again from scratch.
                oldNsInfo.unregisterIn(mDlgNsCtxt, mSubjectKind);
                mNsInfo = null;
            }

            if (newNsInfo != null) {
                try {
                    newNsInfo.registerIn(mDlgNsCtxt, mSubjectKind);
                    mNsInfo = newNsInfo;
                    mNsRegException = null;
                    mNsPrefixFld.setBorder(CommonUtils.normaBorder);
                } catch (IXqNamespaceContext.NsRegistrationException ex) {
                    mNsRegException = ex;
                    mNsPrefixFld.setBorder(CommonUtils.errorBorder);
                    return;
                }
            }
        }
    }

    /**
     * Create NSDESCRIPTOR with parameters from dialog's fields.
     * @return null if namespace shouldn't be considered for registration
     */
    public NsDescriptor calculateNsDescr() {

        // Returns null for an empty URI or a disabled prefix field. The prefix itself may be
        // empty.
        String auxObjNsUri = getActualNsUri();

        if (auxObjNsUri.isEmpty()) {
            return null;
        }

        String prefix = mNsPrefixFld.getText().trim();
        if (mNsPrefixFld.isEnabled()) {
            return new NsDescriptor(auxObjNsUri, prefix);
        }
        return null;

    }

    /**
     * Get namespace uri from the combo's editor text.
     */
    private String getActualNsUri() {

        final JTextField nsField =
            (JTextField) mNsUriComboBox.getEditor().getEditorComponent();
        // Trimmed, so text made only of whitespace counts as empty everywhere.
        final String ns = nsField.getText().trim();
        return ns;
    }

    /**
     * Set namespace uri value associated with combobox
     */
    private void setActualNsUri(String value) {
        JTextField nsField =
            (JTextField) mNsUriComboBox.getEditor().getEditorComponent();
        nsField.setText(value);
    }

    /**
     * Check whether the prefix is occupied already.
     * The question has sense if prefix is not equal to ""(no prefix exist, the namespace is unused.)
     */
    private boolean isPrefixOccupied() {

        String nsUri = getActualNsUri();
        String prefix = mNsPrefixFld.getText().trim();

        // A lookup result of "" means the prefix is free. A result equal to the typed URI is this
        // editor's own binding and is not a conflict.
        String regedNsUri =
            mDlgNsCtxt.getNamespaceURI(prefix, mSubjectKind);
        if (!"".equals(regedNsUri) &&
            !CommonUtils.nullEquals(nsUri, regedNsUri)) {
            return true;
        }

        return false;
    }

    /* Return information about found error */
    public UserInputValidator.Reason constructPrefixOccupiedReason() {
        // Non-null only when the last prefix check or registration failed.
        if (mNsRegException != null) {
            return new UserInputValidator.Reason(UserInputValidator.Severity.ERROR, mNsRegException.getErrorDlgTitle(),
                              mNsRegException.getErrorMsg(), mNsPrefixFld);
        }
        return null;
    }

    /**
     * Adds change listener.
     */
    public synchronized void addChangeListener(ChangeListener l) {
        // Synchronized, so adding and removing listeners does not race. fireChangeNotify reads the
        // list without this lock.
        listenerList.add(ChangeListener.class, l);
    }

    /**
     * Removes change listener.
     */
    public synchronized void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    /**
     * Fires notification.
     */
    private void fireChangeNotify() {
        ChangeEvent changeEvent = new ChangeEvent(this);
        Object[] listeners = listenerList.getListenerList();
        // EventListenerList stores class/listener pairs, so the loop steps by two from the end,
        // and the most recently added listener hears first.
        for (int i = (listeners.length - 2); i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                ((ChangeListener) listeners[i +
                                            1]).stateChanged(changeEvent);
            }
        }
    }

    /**
     * Inspect controller state, provide problem list to the client.
     * @return Returns list of encountered problems.
     */
    public List<QNameUiEditorController.ValidationIssue> getValidationStatus() {
        // The URI and prefix checks are independent, so both can report issues. An empty list
        // means the input is valid.
        List<QNameUiEditorController.ValidationIssue> vIssues = new ArrayList<QNameUiEditorController.ValidationIssue>();

        String nsUri = getActualNsUri();
        if (nsUri.isEmpty()) {
            vIssues.add(QNameUiEditorController.ValidationIssue.EMPTY_NS_URI);
        } else {
            // Checks stop at the first failure, e.g. "urn:a b" gives only NS_URI_CONTAINS_SPACE
            // and is never parsed as a java.net.URI.
            if (!CommonUtils.isSingleWord(nsUri)) {
                vIssues.add(QNameUiEditorController.ValidationIssue.NS_URI_CONTAINS_SPACE);
            } else {
                try {
                    new URI(nsUri);
                } catch (URISyntaxException ex) {
                    vIssues.add(QNameUiEditorController.ValidationIssue.INVALID_NS_URI);
                }
            }

        }

        String prefix = mNsPrefixFld.getText().trim();

        if (prefix.isEmpty()) {
            vIssues.add(QNameUiEditorController.ValidationIssue.EMPTY_PREFIX);
        } else {
            if (!CommonUtils.isSingleWord(prefix)) {
                vIssues.add(QNameUiEditorController.ValidationIssue.PREFIX_CONTAINS_SPACE);
            } else {
                try {
                    // XMLUtil.validateName signals an invalid XML name by throwing DOMException.
                    XMLUtil.validateName(prefix);
                } catch (DOMException ex) {
                    vIssues.add(QNameUiEditorController.ValidationIssue.INVALID_PREFIX);
                }
            }

        }

        // Checked even when other issues were found, using the current field text rather than the
        // stored exception.
        if (isPrefixOccupied()) {
            vIssues.add(QNameUiEditorController.ValidationIssue.PREFIX_OCCUPIED);
        }

        return vIssues;
    }
}
