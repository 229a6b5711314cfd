/*
 * Keeps a name field, an optional "use namespace" checkbox, an editable namespace-URI combo box
 * and a prefix field consistent with each other and with a shared DialogNamespaceContext.
 * Listeners on each widget route edits through enable-status updates, prefix filling and change
 * notifications to registered ChangeListeners, while mIgnoreFlag mutes those listeners whenever
 * the controller writes into the widgets itself. When the checkbox toggles or focus leaves the
 * URI/prefix pair, updateNsContext swaps this editor's NsDescriptor registration in the context
 * and records any conflict. Callers read results through calculateObjQName and
 * getValidationStatus, and call dismiss to detach from the context.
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.xml.namespace.QName;

import oracle.xml.util.XMLUtil;
import oracle.xquery.mapper.core.common.namespace.DialogNamespaceContext;
import oracle.xquery.mapper.core.common.namespace.IXqNamespaceContext;
import oracle.xquery.mapper.core.common.namespace.NsDescriptor;
import oracle.xquery.mapper.core.common.util.CommonUtils;

import org.w3c.dom.DOMException;

public class QNameUiEditorController {
    private DialogNamespaceContext mDlgNsCtxt;
    private ChangeListener mCtxtChangeListener;
    /**
     * When false, every widget is made non-editable or disabled regardless of name text or
     * checkbox state.
     */
    private boolean mGlobalEnable = true;
    /**
     * Set by setDefaultNsUri; while true the checkbox stays disabled, so the namespace cannot be
     * switched off.
     */
    private boolean mNsRequired = false;
    protected EventListenerList listenerList = new EventListenerList();

    private JTextField mObjNameFld;
    private JCheckBox mUseNsChBox;
    private JComboBox mNsUriComboBox;
    private JLabel mNsUriLabel;
    private JTextField mNsPrefixFld;
    private JLabel mNsPrefixLabel;

    private IXqNamespaceContext.QNameKind mSubjectKind;
    private NsDescriptor mNsInfo;
    /**
     * Last prefix the user typed that was not occupied; populatePrefixFld reuses it when the
     * context has no prefix for the chosen URI.
     */
    private String mManuallyInputPrefix;

    /**
     * Raised around programmatic widget writes so the document, action and focus listeners ignore
     * them; every writer resets it in a finally block.
     */
    private boolean mIgnoreFlag = false;
    /**
     * While true, updateNsContext returns at once, so widgets can be filled without touching the
     * context's registrations.
     */
    private boolean mInitStage = false;
    /**
     * Last prefix conflict found by validatePrefixField or updateNsContext, or null when there is
     * none; constructPrefixOccupiedReason turns it into a dialog message.
     */
    private IXqNamespaceContext.NsRegistrationException mNsRegException;

    public enum ValidationIssue {
        EMPTY_NAME, EMPTY_NS_URI, EMPTY_PREFIX,
        NAME_CONTAINS_SPACE, NS_URI_CONTAINS_SPACE, PREFIX_CONTAINS_SPACE,
        INVALID_NAME, INVALID_PREFIX, INVALID_NS_URI,
        PREFIX_OCCUPIED
    }

    /**
     * The checkbox may be null, in which case the namespace counts as switched on. The combo box
     * editor must be a JTextField, because init and getActualNsUri cast it.
     */
    public QNameUiEditorController(DialogNamespaceContext nsCtxt,
                                  JTextField objNameFld, JCheckBox useNsChBox, JComboBox nsUriComboBox,
                                  JLabel nsUriLabel, JTextField nsPrefixFld, JLabel nsPrefixLabel,
                                  IXqNamespaceContext.QNameKind subjectKind) {
        mDlgNsCtxt = nsCtxt;
        mObjNameFld = objNameFld;
        mUseNsChBox = useNsChBox;
        mNsUriComboBox = nsUriComboBox;
        mNsUriLabel = nsUriLabel;
        mNsPrefixFld = nsPrefixFld;
        mNsPrefixLabel = nsPrefixLabel;
        mSubjectKind = subjectKind;
        init();
    }

    public void setInitState(boolean flag) {
        mInitStage = flag;
    }

    /**
     * Fills the widgets under mIgnoreFlag so no listener reacts. An empty namespace URI unchecks
     * the box and clears the URI and prefix; otherwise the URI and the QName's own prefix are
     * shown. mNsInfo is set to the QName's descriptor so that the updateNsContext call below sees
     * it as current and does not register it again when calculateNsInfo yields an equal
     * descriptor.
     */
    public void setQName(QName qName) {
        if (qName == null)
            return;
        mIgnoreFlag = true;
        try {
            mObjNameFld.setText(qName.getLocalPart());
            String nsUri = qName.getNamespaceURI();
            if ("".equals(nsUri)) {
                if (mUseNsChBox != null) {
                    mUseNsChBox.setSelected(false);
                }
                mNsUriComboBox.setSelectedItem(null);
                populatePrefixFld(null);
                updateObjNamespaceEnableStatus();
                mNsInfo = null;
            } else {
                String prefix = qName.getPrefix();
                if (mUseNsChBox != null) {
                    mUseNsChBox.setSelected(true);
                }
                mNsUriComboBox.setSelectedItem(nsUri);
                populatePrefixFld(prefix);
                updateObjNamespaceEnableStatus();
                if (mNsPrefixFld.isEnabled())
                    mNsInfo = new NsDescriptor(nsUri, prefix);
            }
        } finally {
            mIgnoreFlag = false;
        }
        updateNsContext();
    }

    /**
     * Checks the box and selects the URI; when nsRequired is true the checkbox is also disabled.
     * processNsUriSelection then fills the prefix and notifies listeners.
     */
    public void setDefaultNsUri(String nsUri, boolean nsRequired) {
        if (mUseNsChBox != null) {
            mNsRequired = nsRequired;
            if (nsRequired)
                mUseNsChBox.setEnabled(false);
            mUseNsChBox.setSelected(true);
        }
        mNsUriComboBox.setSelectedItem(nsUri);
        processNsUriSelection();
    }

    /**
     * Context registration follows, since disabling can make calculateNsInfo return null and so
     * unregister the current namespace.
     */
    public void setGlobalEnable(boolean value) {
        mGlobalEnable = value;
        updateObjNamespaceEnableStatus();
        updateNsContext();
    }

    /**
     * Builds the QName from trimmed widget text and returns null for a blank name. Example: name
     * "order", box checked, URI "urn:a", enabled prefix "p" gives QName("urn:a","order","p"); with
     * an empty or disabled prefix it gives QName("urn:a","order").
     */
    public QName calculateObjQName() {
        String auxObjName = mObjNameFld.getText().trim();
        if (auxObjName.isEmpty()) // No object name
            return null;
        // No namespace
        if (mUseNsChBox != null && !mUseNsChBox.isSelected()) {
            return new QName(auxObjName);
        }
        // Namespace specified
        String auxObjNsUri = getActualNsUri();
        if (auxObjNsUri.isEmpty()) // No namespace, again
            return new QName(auxObjName);
        // Namespace alright
        String auxObjPrefix = mNsPrefixFld.getText().trim();
        if (mNsPrefixFld.isEnabled() && !auxObjPrefix.isEmpty()) {
            return new QName(auxObjNsUri, auxObjName, auxObjPrefix);
        } else {
            return new QName(auxObjNsUri, auxObjName);
        }
    }

    /**
     * Wires all listeners. The combo box is populated before its editor and action listeners are
     * attached, so the initial selection does not trigger URI processing.
     */
    private void init() {
        mObjNameFld.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                updateObjNamespaceEnableStatus();
                fireChangeNotify();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateObjNamespaceEnableStatus();
                fireChangeNotify();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateObjNamespaceEnableStatus();
                fireChangeNotify();
            }

        });
        // Toggling the checkbox commits to the context at once, unlike text edits, which wait for
        // focus to leave.
        if (mUseNsChBox != null) {
            mUseNsChBox.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    enableObjNamespace(mUseNsChBox.isSelected());
                    fireChangeNotify();
                    updateNsContext();
                }

            });
        }
        repopulateNsUriCBox();
        JTextField nsEditorField = (JTextField) mNsUriComboBox.getEditor().getEditorComponent();
        nsEditorField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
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
        // Editable so a URI outside the registered list can be typed; getActualNsUri reads this
        // editor text, not the selected item.
        mNsUriComboBox.setEditable(true);
        mNsUriComboBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (!mIgnoreFlag)
                    processNsUriSelection();
            }

        });
        // Registration is deferred until focus leaves the URI/prefix pair, so moving from the URI
        // editor to the prefix field does not commit a half-edited namespace. Temporary focus
        // loss, such as switching windows, is ignored.
        mNsUriComboBox.getEditor().getEditorComponent().addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) { }

            @Override
            public void focusLost(FocusEvent e) {
                if (    !mIgnoreFlag &&
                        !e.isTemporary() &&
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
        // Mirror of the URI editor rule: leaving the prefix field for the combo box or its editor
        // does not commit.
        mNsPrefixFld.addFocusListener(new FocusListener() {

            @Override
            public void focusGained(FocusEvent e) { }

            @Override
            public void focusLost(FocusEvent e) {
                if (    !mIgnoreFlag &&
                        !e.isTemporary()) {
                    Component cmbxEditor = mNsUriComboBox.getEditor().getEditorComponent(),
                              opposite = e.getOppositeComponent();
                    if (    cmbxEditor != opposite &&
                            mNsUriComboBox != opposite) {
                        updateNsContext();
                    }
                }
            }

        });

        updateObjNamespaceEnableStatus();

        // The listener is kept in a field so dismiss can remove the same instance.
        mDlgNsCtxt.addChangeListener(mCtxtChangeListener = new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                assert e instanceof DialogNamespaceContext.ContextChangeEvent;
                switch (DialogNamespaceContext.ContextChangeEvent.class.cast(e).getChangeKind()) {
                    // The model is replaced under mIgnoreFlag so the combo box's action events do
                    // not re-run prefix filling.
                    case REGISTERED_SET_CHANGED:
                        mIgnoreFlag = true;
                        try {
                            repopulateNsUriCBox();
                        } finally {
                            mIgnoreFlag = false;
                        }
                        break;
                    case FREE_PREFIX_CHANGED:
                        replaceFreePrefix();
                        break;
                }
            }

        });
    }

    /**
     * Must be called when the dialog closes; otherwise the context keeps notifying this
     * controller.
     */
    public void dismiss() {
        mDlgNsCtxt.removeChangeListener(mCtxtChangeListener);
    }

    /**
     * An occupied prefix gets the error border but neither replaces mManuallyInputPrefix nor
     * notifies listeners.
     */
    private void processManualNsPrefixInput() {
        if (mIgnoreFlag)
            return;
        validatePrefixField();
        if (!isPrefixOccupied()) {
            mManuallyInputPrefix = mNsPrefixFld.getText().trim();
            fireChangeNotify();
        }
    }

    /**
     * Builds the conflict exception from the URI the prefix is already bound to, the prefix itself
     * and the URI the user wants.
     */
    private void validatePrefixField() {
        if (isPrefixOccupied()) {
            mNsPrefixFld.setBorder(CommonUtils.errorBorder);
            // Prepare the NsRegistrationException instance
            String nsUri = getActualNsUri();
            String prefix = mNsPrefixFld.getText().trim();
            String regedNsUri = mDlgNsCtxt.getNamespaceURI(prefix, mSubjectKind);
            mNsRegException = new IXqNamespaceContext.NsRegistrationException(regedNsUri, prefix, nsUri);
        } else {
            mNsPrefixFld.setBorder(CommonUtils.normaBorder);
            mNsRegException = null;
        }
    }

    /**
     * Keeps the combo selection in step with typed text. The selection change is posted with
     * invokeLater because a Swing document cannot be modified from inside its own DocumentListener
     * callback. Example: typing "urn:b", which is item 2, while the selection index is -1 later
     * selects index 2; text that matches no item clears the selection and writes the typed text
     * back into the editor.
     */
    private void processManualNsUriInput() {
        if (mIgnoreFlag)
            return;
        updateNsPrefixEnableStatus();
        final String manualInput = getActualNsUri();
        if (!manualInput.isEmpty()) {
            final int itemIndex = DefaultComboBoxModel.class.cast(mNsUriComboBox.getModel()).getIndexOf(manualInput),
                      currentIndex = mNsUriComboBox.getSelectedIndex();
            // Equal indices mean the selection already matches the text; the combo box's action
            // listener covers that path.
            if (itemIndex == currentIndex) //Handled by processNsUriSelection()
                return;
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    mIgnoreFlag = true;
                    try {
                        if (itemIndex == -1) {
                            mNsUriComboBox.setSelectedIndex(-1);
                            JTextField tf = (JTextField) mNsUriComboBox.getEditor().getEditorComponent();
                            tf.setText(manualInput);
                        } else {
                            mNsUriComboBox.setSelectedIndex(itemIndex);
                            JTextField tf = (JTextField) mNsUriComboBox.getEditor().getEditorComponent();
                            int position = tf.getCaretPosition();
                            // Collapses any highlighted range left by selecting the item to the
                            // current caret, so continued typing does not replace it.
                            tf.select(position, position);
                        }
                        updateNsPrefixEnableStatus();
                        populatePrefixFld();
                        fireChangeNotify();
                    } finally {
                        mIgnoreFlag = false;
                    }
                }

            });
        }
    }

    /**
     * Item 0 is the empty string, meaning no namespace, followed by the context's registered URIs.
     * The previous selection is restored when it is non-null; otherwise index 0 is chosen.
     */
    private void repopulateNsUriCBox() {
        Object oldSelectedItem = mNsUriComboBox.getSelectedItem();
        Vector<String> nsUriItems = new Vector<String>();
        nsUriItems.add("");
        nsUriItems.addAll(mDlgNsCtxt.getRegisteredNsUri());
        ComboBoxModel nsUriCbModel = new DefaultComboBoxModel<String>(nsUriItems);
        mNsUriComboBox.setModel(nsUriCbModel);
        mIgnoreFlag = true;
        try {
            if (oldSelectedItem == null) {
                mNsUriComboBox.setSelectedIndex(0);
            } else {
                mNsUriComboBox.setSelectedItem(oldSelectedItem);
            }
        } finally {
            mIgnoreFlag = false;
        }
    }

    private void replaceFreePrefix() {
    }

    private void processNsUriSelection() {
        updateNsPrefixEnableStatus();
        populatePrefixFld();
        fireChangeNotify();
    }

    /**
     * Prefix precedence: the prefix the context has for the selected URI, then the user's last
     * typed prefix, then a free prefix from the context. With no item selected, the typed editor
     * text is used and the registered-prefix lookup is skipped. Example: selecting the empty item
     * skips the lookup, so the manual prefix or getFreePrefix("") is shown.
     */
    private void populatePrefixFld() {
        String newPrefix = null, selectedNsUri = null;
        if (mNsUriComboBox.getSelectedIndex() != -1) {
            selectedNsUri = (String) mNsUriComboBox.getSelectedItem();
            if (    selectedNsUri != null &&
                    !selectedNsUri.isEmpty()) {
                newPrefix = mDlgNsCtxt.getPrefix(selectedNsUri, mSubjectKind);
            }
        } else {
            selectedNsUri = getActualNsUri();
        }
        if (    newPrefix == null &&
                (selectedNsUri != null)) {
            if (    mManuallyInputPrefix != null &&
                    !mManuallyInputPrefix.isEmpty()) {
                newPrefix = mManuallyInputPrefix;
            } else {
                newPrefix = mDlgNsCtxt.getFreePrefix(selectedNsUri);
            }
        }
        populatePrefixFld(newPrefix);
        validatePrefixField();
    }

    /**
     * Written under mIgnoreFlag so processManualNsPrefixInput does not take it for user input;
     * null empties the field.
     */
    private void populatePrefixFld(String newPrefix) {
        mIgnoreFlag = true;
        try {
            mNsPrefixFld.setText(newPrefix);
        } finally {
            mIgnoreFlag = false;
        }
    }

    /**
     * The namespace controls are enabled only when global enable is on, the name is non-blank and
     * the checkbox is selected or absent.
     */
    private void updateObjNamespaceEnableStatus() {
        mObjNameFld.setEditable(mGlobalEnable);
        if (mGlobalEnable) {
            boolean notEmptyAuxObjName = !mObjNameFld.getText().trim().isEmpty();
            if (mUseNsChBox == null) { // No checkbox
                enableObjNamespace(notEmptyAuxObjName);
            } else {
                mUseNsChBox.setEnabled(notEmptyAuxObjName && !mNsRequired);
                enableObjNamespace(notEmptyAuxObjName && mUseNsChBox.isSelected());
            }
        } else {
            if (mUseNsChBox != null) {
                mUseNsChBox.setEnabled(false);
            }
            enableObjNamespace(false);
        }
    }

    private void enableObjNamespace(boolean flag) {
        mNsUriLabel.setEnabled(flag);
        mNsUriComboBox.setEnabled(flag);
        updateNsPrefixEnableStatus();
    }

    /**
     * A disabled prefix field makes calculateNsInfo return null and calculateObjQName omit the
     * prefix.
     */
    private void updateNsPrefixEnableStatus() {
        if (mGlobalEnable && mNsUriComboBox.isEnabled()) {
            boolean notEmptyNs = !getActualNsUri().isEmpty();
            mNsPrefixLabel.setEnabled(notEmptyNs);
            mNsPrefixFld.setEnabled(notEmptyNs);
        } else {
            mNsPrefixLabel.setEnabled(false);
            mNsPrefixFld.setEnabled(false);
        }
    }

    /**
     * The old descriptor is unregistered before the new one is registered, so this editor's own
     * previous binding cannot conflict with it. If registration fails, mNsInfo stays null, the
     * exception is kept and the prefix field gets the error border.
     */
    private void updateNsContext() {
        if (mInitStage)
            return;
        NsDescriptor oldNsInfo = mNsInfo,
                     newNsInfo = calculateNsInfo();
        if (!CommonUtils.nullEquals(oldNsInfo, newNsInfo)) {
            if (oldNsInfo != null) {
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
                }
            }
        }
    }

    /**
     * Returns a descriptor only when the namespace is on, the URI is non-empty and the prefix
     * field is enabled; the prefix may still be an empty string.
     */
    private NsDescriptor calculateNsInfo() {
        if (    mUseNsChBox == null ||
                mUseNsChBox.isSelected()) {
            String nsUri = getActualNsUri();
            if (!nsUri.isEmpty()) {
                String prefix = mNsPrefixFld.getText().trim();
                if (mNsPrefixFld.isEnabled()) {
                    return new NsDescriptor(nsUri, prefix);
                }
            }
        }
        return null;
    }

    /**
     * Trimmed editor text, so a typed but unselected URI counts as the current one.
     */
    private String getActualNsUri() {
        JTextField nsField = (JTextField) mNsUriComboBox.getEditor()
                                                        .getEditorComponent();
        String ns = nsField.getText().trim();
        return ns;
    }

    private void setActualNsUri(String value) {
        JTextField nsField = (JTextField) mNsUriComboBox.getEditor()
            .getEditorComponent();
        nsField.setText(value);
    }

    /**
     * A prefix is occupied when the context binds it to a non-empty URI that differs from the
     * current one. Example: "p" bound to "urn:a" is occupied while the editor shows "urn:b", and
     * free when it shows "urn:a". An empty string from the context means the prefix is unbound.
     */
    private boolean isPrefixOccupied() {
        String nsUri = getActualNsUri();
        String prefix = mNsPrefixFld.getText().trim();
        String regedNsUri = mDlgNsCtxt.getNamespaceURI(prefix, mSubjectKind);

        // take into account the implicit declaration of
        // fn:
        // prefix = http://www.w3.org/2005/xpath-functions
        if (IXqNamespaceContext.QNameKind.FUNC == mSubjectKind &&
            "http://www.w3.org/2005/xpath-functions".equals(regedNsUri)) {
            return false;
        }

        if (!"".equals(regedNsUri) && !CommonUtils.nullEquals(nsUri, regedNsUri)) {
            return true;
        }

        return false;
    }

    /**
     * Wraps the stored conflict as an ERROR reason that focuses the prefix field; returns null
     * when there is no conflict.
     */
    public UserInputValidator.Reason constructPrefixOccupiedReason() {
        if (mNsRegException != null) {
            return new UserInputValidator.Reason(UserInputValidator.Severity.ERROR,
                              mNsRegException.getErrorDlgTitle(),
                              mNsRegException.getErrorMsg(),
                              mNsPrefixFld);
        } else {
            return null;
        }
    }

    public synchronized void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    public synchronized void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    /**
     * EventListenerList stores entries as class/listener pairs, hence the step of two and the
     * listener at i + 1. Each call builds one event with this controller as its source.
     */
    private void fireChangeNotify() {
        ChangeEvent changeEvent = new ChangeEvent(this);
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying those
        // that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    /**
     * Collects every issue instead of stopping at the first. The name, the URI and the prefix each
     * add at most one issue, and the URI and prefix are checked only when the namespace is on.
     * Occupancy is checked in every case. Example: name "a b", namespace on, empty URI and prefix
     * gives NAME_CONTAINS_SPACE, EMPTY_NS_URI, EMPTY_PREFIX.
     */
    public List<ValidationIssue> getValidationStatus() {
        List<ValidationIssue> vIssues = new ArrayList<ValidationIssue>();
        // Name
        String objName = mObjNameFld.getText().trim();
        if (objName.isEmpty()) {
            vIssues.add(ValidationIssue.EMPTY_NAME);
        } else if (!CommonUtils.isSingleWord(objName)) {
            vIssues.add(ValidationIssue.NAME_CONTAINS_SPACE);
        } else {
            // XML name validation
            try {
                XMLUtil.validateName(objName);
            } catch (DOMException ex) {
                vIssues.add(ValidationIssue.INVALID_NAME);
            }
        }
        // Namespace
        if (mUseNsChBox == null || mUseNsChBox.isSelected()) {
            String nsUri = getActualNsUri();
            if (nsUri.isEmpty()) {
                vIssues.add(ValidationIssue.EMPTY_NS_URI);
            } else if (!CommonUtils.isSingleWord(nsUri)) {
                vIssues.add(ValidationIssue.NS_URI_CONTAINS_SPACE);
            } else {
                try {
                    // Parsing checks syntax only; java.net.URI also accepts relative references.
                    new URI(nsUri);
                } catch (URISyntaxException ex) {
                    vIssues.add(ValidationIssue.INVALID_NS_URI);
                }
            }
            String prefix = mNsPrefixFld.getText().trim();
            if (prefix.isEmpty()) {
                vIssues.add(ValidationIssue.EMPTY_PREFIX);
            } else if (!CommonUtils.isSingleWord(prefix)) {
                vIssues.add(ValidationIssue.PREFIX_CONTAINS_SPACE);
            } else {
                // XML name validation
                try {
                    XMLUtil.validateName(prefix);
                } catch (DOMException ex) {
                    vIssues.add(ValidationIssue.INVALID_PREFIX);
                }
            }
        }
        // Prefix occupancy
        if (isPrefixOccupied()) {
            vIssues.add(ValidationIssue.PREFIX_OCCUPIED);
        }
        return vIssues;
    }

}
