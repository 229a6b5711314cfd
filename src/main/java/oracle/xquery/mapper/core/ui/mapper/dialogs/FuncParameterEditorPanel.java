/*
 * Edits one function parameter, made of a name and a sequence type, in a dialog panel. The
 * constructor builds the Swing widgets, then wires the name widgets to a QNameUiEditorController.
 * It also makes the edit button, and a double-click on the read-only type field, open a nested
 * type-editor dialog. setNamedType loads an existing parameter, and getNamedType builds a new one
 * from the controller's QName and mTargetStd. validateContent turns controller issues, a missing
 * type and a clash with the other parameter names into error reasons, while the namespace context
 * mDlgNsCtxt is shared by the name controller and the type text.
 */
package oracle.xquery.mapper.core.ui.mapper.dialogs;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.xml.namespace.QName;

import oracle.ide.Ide;
import oracle.ide.dialogs.WizardLauncher;
import oracle.jdeveloper.wizard.common.HelpContextProvider;
import oracle.xquery.mapper.core.common.namespace.DialogNamespaceContext;
import oracle.xquery.mapper.core.common.namespace.IXqNamespaceContext;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.impl.XQueryModelFactory;
import oracle.xquery.mapper.core.ui.XQueryMapperContext;

public class FuncParameterEditorPanel extends javax.swing.JPanel 
    implements UserInputValidator, UiContentPanel, HelpContextProvider {

	/**
	 * Help topic id returned to the IDE by getHelpContext.
	 */
	private static final String PARAMETER_EDIT_HELP_TOPIC = "f1_xqry_edit_func_param";

    /**
     * Created in createContent from the name, namespace and prefix widgets, and null until then.
     * Every name read and name check goes through it.
     */
    private QNameUiEditorController mParamNameEC;
    
    /**
     * Namespace context supplied by the owner. The name controller works on it, the type text is
     * rendered through it, and an accepted type edit merges its namespace changes back into it.
     */
    private DialogNamespaceContext mDlgNsCtxt;
    private XQueryMapperContext mXqMapperContext;
    /**
     * The parameter type chosen so far. It stays null until setNamedType or an accepted type edit
     * sets it, and validateContent reports null as an error.
     */
    private ISequenceTypeDeclaration mTargetStd;
    /**
     * QNames already used by the function's parameters. It is consulted only when the entered name
     * differs from the initial name, and it must be non-null at that point.
     */
    private Set<QName> mRegisteredParamNames;
    /**
     * The parameter passed to setNamedType, kept so that validateContent lets an edited parameter
     * keep its own name. It is null when no parameter was loaded.
     */
    private INamedType mInitialValue;
    /**
     * The same bundle object as DialogUtils, so the dialog panels read one set of strings.
     */
    private static final ResourceBundle sBundle = DialogUtils.sBundle;

    /**
     * initComponents must run before createContent, because createContent hands the widget fields
     * to the name controller and adds listeners to them. In the other order those fields would
     * still be null.
     */
    public FuncParameterEditorPanel(XQueryMapperContext xqMapperContext, DialogNamespaceContext nsCtxt, Set<QName> registeredParamNames) {
        mXqMapperContext = xqMapperContext;
        mDlgNsCtxt = nsCtxt;
        mRegisteredParamNames = registeredParamNames;
        initComponents();
        createContent();
    }

	@Override
	public String getHelpContext() {
		return PARAMETER_EDIT_HELP_TOPIC;
	}

	/**
	 * Builds a new named type on each call from the controller's current QName and mTargetStd. It
	 * does not check that a type was chosen, so a null mTargetStd is caught only by
	 * validateContent.
	 */
	public INamedType getNamedType() {
        INamedType namedType = 
            XQueryModelFactory.createNamedType(mParamNameEC.calculateObjQName(), mTargetStd);
        return namedType;
    }

    /**
     * A null argument is ignored and leaves the panel unchanged. The controller is put in its init
     * state while the name is loaded, and the finally block takes it out again even if reading the
     * name or type throws.
     */
    public void setNamedType(INamedType initValue) {
        
        if (initValue == null) {
            return;
        }
        
        mParamNameEC.setInitState(true);
        
        try {
            
            mInitialValue = initValue;
            
            QName paramName = initValue.getName();
            mParamNameEC.setQName(paramName);
            
            mTargetStd = initValue.getType();
            // The type is shown as text resolved against mDlgNsCtxt, with false as the second
            // argument of toString.
            fldSeqType.setText(mTargetStd.toString(mDlgNsCtxt, false));
            
        } finally {
            mParamNameEC.setInitState(false);
        }
    }
    
    /**
     * Public for the UiContentPanel contract, but the constructor already calls it once. A second
     * call would build another controller and add each listener a second time.
     */
    public void createContent() {
        
        mParamNameEC =
            new QNameUiEditorController(mDlgNsCtxt, fldParamName, chbParamNamespace, 
                                        cbParamNsUri, lblParamNamespace, fldParamNsPrefix, 
                                        lblParamPrefix, IXqNamespaceContext.QNameKind.GENERAL);
        
        btnEditSeqType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editSType();
            }
        });
        
        // A double-click on the read-only type field opens the same editor as the edit button;
        // single clicks do nothing.
        fldSeqType.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    editSType();
                }
            }
        });
    }
    
    /**
     * Disposes only the name controller; the listeners added in createContent stay on the widgets.
     */
    public void dismissContent() {
        mParamNameEC.dismiss();
    }

    /**
     * Opens a type editor on a clone of the namespace context, seeded with the current type, which
     * may be null. If the dialog is cancelled, nothing in this panel changes. On acceptance,
     * namespace changes are merged into mDlgNsCtxt before the new type is rendered, so the text
     * can resolve namespaces the editor added.
     */
    private void editSType() {

        DialogNamespaceContext editorNsCtxt = mDlgNsCtxt.clone();
        SequenceTypeEditorPanel editorPanel = 
            new SequenceTypeEditorPanel(mXqMapperContext, editorNsCtxt);
        String dlgTitle = sBundle.getString("dlg_title_parameter_type");
        SimplePanelWrapperDialog editDialog = new SimplePanelWrapperDialog(Ide.getMainWindow(), 
                                                                           editorPanel, 
                                                                           dlgTitle, null);

        editorPanel.setSequenceType(mTargetStd);

        if (!WizardLauncher.runDialog(editDialog)) {
            return;
        }

        mDlgNsCtxt.updateFrom(editorNsCtxt);

        mTargetStd = editorPanel.getSequenceType();
        fldSeqType.setText(mTargetStd.toString(mDlgNsCtxt, false));
    }
    
    /**
     * Collects every problem instead of stopping at the first: one reason per controller issue,
     * then a missing type, then a name clash. Every reason added is an error, and each points at
     * the widget where the problem is fixed.
     */
    public List<UserInputValidator.Reason> validateContent() {
        ArrayList<UserInputValidator.Reason> reasons = new ArrayList<UserInputValidator.Reason>();
        
        List<QNameUiEditorController.ValidationIssue> issues = mParamNameEC.getValidationStatus();
        
        for (QNameUiEditorController.ValidationIssue issue : issues) {
            
            switch (issue) {
            case EMPTY_NAME: {
                reasons.add(new UserInputValidator.Reason(UserInputValidator.Severity.ERROR, 
                                                          sBundle.getString("errTitle_ParamNameNotSpecified"),
                                                          sBundle.getString("errDescr_ParamNameNotSpecified"),
                                                          fldParamName));
                break;
            }
            case EMPTY_NS_URI: {
                reasons.add(new UserInputValidator.Reason(UserInputValidator.Severity.ERROR, 
                                                          sBundle.getString("errTitle_ParamNsUriNotSpecified"),
                                                          sBundle.getString("errDescr_ParamNsUriNotSpecified"),
                                                          cbParamNsUri));
                break;
            }
            case EMPTY_PREFIX: {
                reasons.add(new UserInputValidator.Reason(UserInputValidator.Severity.ERROR, 
                                                          sBundle.getString("errTitle_ParamNsPrefixNotSpecified"),
                                                          sBundle.getString("errDescr_ParamNsPrefixNotSpecified"),
                                                          fldParamNsPrefix));
                break;
            }
            case NAME_CONTAINS_SPACE: {
                reasons.add(new UserInputValidator.Reason(UserInputValidator.Severity.ERROR, 
                                                          sBundle.getString("errTitle_ParamNameContainsSpace"),
                                                          sBundle.getString("errDescr_ParamNameContainsSpace"),
                                                          fldParamName));
                break;
            }
            case NS_URI_CONTAINS_SPACE: {
                reasons.add(new UserInputValidator.Reason(UserInputValidator.Severity.ERROR, 
                                                          sBundle.getString("errTitle_ParamNsUriContainsSpace"),
                                                          sBundle.getString("errDescr_ParamNsUriContainsSpace"),
                                                          cbParamNsUri));
                break;
            }
            case PREFIX_CONTAINS_SPACE: {
                reasons.add(new UserInputValidator.Reason(UserInputValidator.Severity.ERROR, 
                                                          sBundle.getString("errTitle_ParamPrefContainsSpace"),
                                                          sBundle.getString("errDescr_ParamPrefContainsSpace"),
                                                          fldParamNsPrefix));
                break;
            }
            case INVALID_NAME: {
                reasons.add(new UserInputValidator.Reason(UserInputValidator.Severity.ERROR, 
                                                          sBundle.getString("errTitle_InvalidParamName"),
                                                          sBundle.getString("errDescr_InvalidParamName"),
                                                          fldParamName));
                break;
            }
            case INVALID_NS_URI: {
                reasons.add(new UserInputValidator.Reason(UserInputValidator.Severity.ERROR, 
                                                          sBundle.getString("errTitle_InvalidParamNsUri"),
                                                          sBundle.getString("errDescr_InvalidParamNsUri"),
                                                          cbParamNsUri));
                break;
            }
            case INVALID_PREFIX: {
                reasons.add(new UserInputValidator.Reason(UserInputValidator.Severity.ERROR, 
                                                          sBundle.getString("errTitle_InvalidParamPrefix"),
                                                          sBundle.getString("errDescr_InvalidParamPrefix"),
                                                          fldParamNsPrefix));
                break;
            }
            // Unlike the other cases, the reason for an occupied prefix is built by the
            // controller, which may return null; in that case nothing is added.
            case PREFIX_OCCUPIED: {
                UserInputValidator.Reason reason = mParamNameEC.constructPrefixOccupiedReason();
                if (reason != null) {
                    reasons.add(reason);
                }
                break;
            }
            // Any other issue the controller reports adds no reason here.
            default: {
                // do nothing
            }
            }
        }
        
        // Reported against the type field, since the type can only be set through the editor
        // opened from it.
        if (mTargetStd == null) {
            reasons.add(new UserInputValidator.Reason(UserInputValidator.Severity.ERROR, 
                                                      sBundle.getString("errTitle_ParamTypeNotSpecified"),
                                                      sBundle.getString("errDescr_ParamTypeNotSpecified"),
                                                      fldSeqType));
        }
        
        // Example: editing parameter a and keeping the name a gives nameChanged false, so no clash
        // is reported even though a is registered. Renaming it to b when b is registered adds the
        // not-unique error on the name field.
        QName resultQName = mParamNameEC.calculateObjQName();
        QName prevQName = null;
        if (mInitialValue != null) {
            prevQName = mInitialValue.getName();
        }
        
        boolean nameChanged = !CommonUtils.nullEquals(resultQName, prevQName);
        
        if (nameChanged && mRegisteredParamNames.contains(resultQName)) {
            reasons.add(new UserInputValidator.Reason(UserInputValidator.Severity.ERROR, 
                                                      sBundle.getString("errTitle_NotUniqueParam"),
                                                      sBundle.getString("errDescr_NotUniqueParam"),
                                                      fldParamName));
        }
    
        return reasons;
    }
    
    /**
     * Builds the widgets, texts and GroupLayouts only; every listener is added later in
     * createContent.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        pnlParamName = new JPanel();
        fldParamName = new JTextField();
        chbParamNamespace = new JCheckBox();
        lblParamNamespace = new JLabel();
        cbParamNsUri = new JComboBox();
        lblParamPrefix = new JLabel();
        fldParamNsPrefix = new JTextField();
        pnlSeqType = new JPanel();
        fldSeqType = new JTextField();
        btnEditSeqType = new JButton();

        // The name group has the local-name field with the namespace checkbox beside it. Below
        // them are the namespace URI row and the prefix row, each with its label.
        pnlParamName.setBorder(BorderFactory.createTitledBorder(sBundle.getString("lblParamName")));

        chbParamNamespace.setText(sBundle.getString("cbxSetNamespace"));
        chbParamNamespace.setToolTipText(sBundle.getString("ttParamNamespace"));
        lblParamNamespace.setLabelFor(chbParamNamespace);
        lblParamNamespace.setText(sBundle.getString("lblNamespace"));
        lblParamNamespace.setToolTipText(sBundle.getString("ttParamNamespace"));

        // Editable, so a namespace URI can be typed as well as picked from the list.
        cbParamNsUri.setEditable(true);
        cbParamNsUri.setToolTipText(sBundle.getString("ttParamNamespace"));

        lblParamPrefix.setLabelFor(fldParamNsPrefix);
        lblParamPrefix.setText(sBundle.getString("lblPrefix"));
        lblParamPrefix.setToolTipText(sBundle.getString("ttParamNamespace"));

        fldParamNsPrefix.setToolTipText(sBundle.getString("ttParamNamespace"));

        GroupLayout pnlParamNameLayout = new GroupLayout(pnlParamName);
        pnlParamName.setLayout(pnlParamNameLayout);
        pnlParamNameLayout.setHorizontalGroup(
            pnlParamNameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlParamNameLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlParamNameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(pnlParamNameLayout.createSequentialGroup()
                        .addComponent(fldParamName, GroupLayout.DEFAULT_SIZE, 213, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(chbParamNamespace))
                    .addGroup(pnlParamNameLayout.createSequentialGroup()
                        .addGroup(pnlParamNameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(lblParamNamespace)
                            .addComponent(lblParamPrefix))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(pnlParamNameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(fldParamNsPrefix, GroupLayout.DEFAULT_SIZE, 304, Short.MAX_VALUE)
                            .addComponent(cbParamNsUri, 0, 304, Short.MAX_VALUE))))
                .addContainerGap())
        );
        pnlParamNameLayout.setVerticalGroup(
            pnlParamNameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlParamNameLayout.createSequentialGroup()
                .addGroup(pnlParamNameLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fldParamName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(chbParamNamespace))
                .addGap(18, 18, 18)
                .addGroup(pnlParamNameLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cbParamNsUri, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblParamNamespace))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(pnlParamNameLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fldParamNsPrefix, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblParamPrefix))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pnlSeqType.setBorder(BorderFactory.createTitledBorder(sBundle.getString("lblParameterType")));

        // Read-only, so the text changes only through editSType and setNamedType, which keeps it
        // in step with mTargetStd.
        fldSeqType.setEditable(false);
        fldSeqType.setFont(new Font("Monospaced", 0, 13)); // NOI18N

        btnEditSeqType.setIcon(new ImageIcon(getClass().getResource("/oracle/javatools/icons/edit.png"))); // NOI18N
        btnEditSeqType.setToolTipText(sBundle.getString("ttEditType"));

        GroupLayout pnlSeqTypeLayout = new GroupLayout(pnlSeqType);
        pnlSeqType.setLayout(pnlSeqTypeLayout);
        // The type field starts at 333 pixels and stretches, while the edit button stays 25 pixels
        // wide at the trailing edge.
        pnlSeqTypeLayout.setHorizontalGroup(
            pnlSeqTypeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, pnlSeqTypeLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(fldSeqType, GroupLayout.DEFAULT_SIZE, 333, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnEditSeqType, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        pnlSeqTypeLayout.setVerticalGroup(
            pnlSeqTypeLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlSeqTypeLayout.createSequentialGroup()
                .addGroup(pnlSeqTypeLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(fldSeqType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnEditSeqType, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(15, Short.MAX_VALUE))
        );

        // The outer layout stacks the name group above the type group. The name group keeps its
        // preferred height, and only the type group grows vertically.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(pnlParamName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(pnlSeqType, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(pnlParamName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlSeqType, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }
    
    private JButton btnEditSeqType;
    private JComboBox cbParamNsUri;
    private JCheckBox chbParamNamespace;
    private JTextField fldParamName;
    private JTextField fldParamNsPrefix;
    /**
     * Shows mTargetStd as text; a double-click on it opens the type editor.
     */
    private JTextField fldSeqType;
    private JLabel lblParamNamespace;
    private JLabel lblParamPrefix;
    private JPanel pnlParamName;
    private JPanel pnlSeqType;
}
