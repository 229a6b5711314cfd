/*
 * Edits one XQuery sequence type declaration in a Swing panel, either as a typed form built on a
 * chosen XML schema object (first tab) or as an untyped form picked by radio button (second tab),
 * plus an occurrence indicator and an optional auxiliary element or attribute name.
 * setSequenceType loads a declaration into the controls under the mInitStage flag. After that,
 * control listeners funnel into updateResultExpr, which rebuilds mStd from the controls through
 * reconstructSeqTypeDecl and shows its text, and most also call updateWarningAndNotes, which shows
 * the highest-priority warning. The schema object's namespace prefix is registered in the shared
 * DialogNamespaceContext and tracked in mTypedObjNsInfo, so the old binding is removed before a
 * new one is added; mIsProgEdit keeps programmatic prefix writes from counting as user input.
 * Without an IDE context, the browse button opens a local modal dialog that picks fixed objects
 * from a schema written to a temporary file.
 */
package oracle.xquery.mapper.core.ui.mapper.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.xml.namespace.QName;

import oracle.ide.Context;
import oracle.jdeveloper.wizard.common.HelpContextProvider;
import oracle.tip.tools.ide.utils.LogUtil;
import oracle.xml.chooser.XmlChooser;
import oracle.xml.chooser.XmlChooserElement;
import oracle.xml.chooser.XmlChooserManager;
import oracle.xml.chooser.XmlChooserTarget;
import oracle.xquery.mapper.core.common.namespace.DialogNamespaceContext;
import oracle.xquery.mapper.core.common.namespace.IXqNamespaceContext;
import oracle.xquery.mapper.core.common.namespace.NsDescriptor;
import oracle.xquery.mapper.core.common.namespace.XqNamespaceContext;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.xquery.util.SchemaTypeUtil;
import oracle.xquery.mapper.core.model.IDocumentContent;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.impl.XQueryModelFactory;
import oracle.xquery.mapper.core.ui.XQueryMapperContext;

/**
 * Swing panel that acts as dialog content, an input validator and a help provider. Its state lives
 * in the Swing controls plus a few fields (chosen schema object, its resolved kind, the registered
 * prefix binding, the last conflict), and mStd is always rebuilt from those rather than edited in
 * place. Create it with the mapper and namespace contexts, optionally call setSequenceType, let
 * the user edit, call validateContent and getSequenceType, and finally call dismissContent.
 */
@SuppressWarnings("serial")
public class SequenceTypeEditorPanel extends JPanel implements UserInputValidator, UiContentPanel, HelpContextProvider {

	/**
	 * Help topic id handed back by getHelpContext.
	 */
	private final static String SEQ_TYPE_EDIT_HELP_TOPIC = "f1_xqry_edit_seq_type";

	/**
	 * Pairs each model occurrence value with a localized label. Because toString returns the
	 * label, the constants themselves are the items of cbOccurance, so reconstructSeqTypeDecl can
	 * cast the selected item straight back to this type and read its occurrence.
	 */
	private enum OccuranceName {
		EXACTLY_ONE("strExactlyOne",//
				ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE), //
		ZERO_OR_ONE("strZeroOrOne", //
				ISequenceTypeDeclaration.Occurrence.ZERO_OR_ONE), //
		ONE_OR_MORE("strOneOrMore", //
				ISequenceTypeDeclaration.Occurrence.ONE_OR_MORE), //
		ZERO_OR_MORE("strZeroOrMore", //
				ISequenceTypeDeclaration.Occurrence.ZERO_OR_MORE);//

		String mDisplayName;

		ISequenceTypeDeclaration.Occurrence mOcc;

		/**
		 * The label is looked up once, when the enum class is first initialized; a bundle that
		 * lacks the key throws MissingResourceException at that point and the enum cannot be used.
		 */
		OccuranceName(String bundleKey, ISequenceTypeDeclaration.Occurrence occ) {
			mDisplayName = sBundle.getString(bundleKey);
			mOcc = occ;
		}

		@Override
		public String toString() {
			return mDisplayName;
		}

		public ISequenceTypeDeclaration.Occurrence getOccurrence() {
			return mOcc;
		}

		/**
		 * Translates the model's occurrence into the matching combo constant so populateControls
		 * can select it; any value the cases do not cover falls back to EXACTLY_ONE.
		 */
		public static OccuranceName valueOf(ISequenceTypeDeclaration.Occurrence stdOcc) {
			switch (stdOcc) {
			case EXACTLY_ONE:
				return EXACTLY_ONE;
			case ONE_OR_MORE:
				return ONE_OR_MORE;
			case ZERO_OR_MORE:
				return ZERO_OR_MORE;
			case ZERO_OR_ONE:
				return ZERO_OR_ONE;
			}
			return EXACTLY_ONE;
		}

		/**
		 * Returns whatever sign text the model occurrence supplies for this entry.
		 */
		public String getXqSign() {
			return mOcc.getSign();
		}
	}

	/**
	 * Untyped choices offered by the radio buttons on the second tab. Each constant's name is also
	 * the action command of its radio button, and both the radio listener and
	 * getCurrentUntypedForm parse it back with valueOf, so renaming a constant requires the
	 * matching setActionCommand call to follow.
	 */
	private enum UntypedSeqTypeForm {
		EMPTY_SEQUENCE, //
		ELEMENT, //
		ATTRIBUTE, //
		ITEM, //
		NODE, //
		TEXT, //
		COMMENT, //
		PROC_INSTRUCTION, //
		DOCUMENT_NODE;//
	}

	/**
	 * Typed forms that cbSeqTypeForm can offer. processSchemaObjSelection fills the combo with
	 * just the subset that fits the chosen schema object's kind, and getCurrentStdForm maps each
	 * constant to a model form (DOCUMENT_NODE becomes DOCUMENT_NODE_OF_ELEMENT).
	 */
	private enum TypedSeqTypeForm {
		ATOMIC_TYPE("strSimpleForm"), //
		DOCUMENT_NODE("strDocumentNodeForm"), //
		ATTRIBUTE_OF_SCHEMA_TYPE("strAttributeSchemaTypeForm"), //
		ELEMENT_OF_SCHEMA_TYPE("strElementSchemaTypeForm"), //
		SCHEMA_ELEMENT("strSchemaElementForm"), //
		SCHEMA_ATTRIBUTE("strSchemaAttributeForm");//

		String mDisplayName;

		/**
		 * Localized combo label, read from the shared bundle when the enum class is initialized.
		 */
		TypedSeqTypeForm(String bundleKey) {
			mDisplayName = sBundle.getString(bundleKey);
		}

		@Override
		public String toString() {
			return mDisplayName;
		}
	}

	/**
	 * Current declaration. reconstructSeqTypeDecl replaces it on every control change, and it
	 * becomes null when the typed tab has no form selected.
	 */
	private ISequenceTypeDeclaration mStd;

	/**
	 * Supplies the IDE context; when that context is null the browse button switches to the local
	 * chooser dialog.
	 */
	private XQueryMapperContext mXqMapperContext;

	/**
	 * Schema object picked in a chooser or rebuilt from a loaded declaration; null until then.
	 * Prefix, warning and validation logic all read its namespace URI.
	 */
	private XmlChooserElement mChosenSchemaObj;

	/**
	 * Kind resolved from mChosenSchemaObj. It decides which typed forms the combo offers, whether
	 * the document-node form enables the auxiliary name, and which document-content form
	 * reconstructSeqTypeDecl builds.
	 */
	private SchemaTypeUtil.DetailedSchemaObjKind mChosenSchemaObjKind = SchemaTypeUtil.DetailedSchemaObjKind.UNRESOLVED;

	/**
	 * Controller for the auxiliary name, namespace and prefix fields; created in createContent, so
	 * it does not exist while initComponents runs.
	 */
	private QNameUiEditorController mAuxObjNameEC;

	/**
	 * Namespace context shared with the surrounding dialog; prefix lookups, free-prefix requests
	 * and registrations all go through it, and dismissContent releases it.
	 */
	private DialogNamespaceContext mDlgNsCtxt;

	/**
	 * Namespace and prefix pair currently registered for the schema object.
	 * updateTypedObjNsContext compares it with a freshly computed pair so it can unregister the
	 * old binding before registering a new one.
	 */
	private NsDescriptor mTypedObjNsInfo;

	/**
	 * Last prefix conflict found, either while registering or while the user typed. When non-null,
	 * calculateWarning reports NS_PREFIX_CONFLICT first and validateContent adds an error built
	 * from it.
	 */
	private IXqNamespaceContext.NsRegistrationException mNsRegException;

	/**
	 * Set to true around programmatic writes to fldSchemaObjPrefix so that its document listener
	 * skips the conflict check and does not record the text as a manual prefix.
	 */
	private boolean mIsProgEdit = false;

	/**
	 * Last prefix the user typed that did not conflict. updateTypedObjNsPrefix reuses it when the
	 * namespace context has no prefix yet for a newly chosen object's namespace.
	 */
	private String mManualPrefix;

	private static final ResourceBundle sBundle = DialogUtils.sBundle;

	/**
	 * True only while setSequenceType runs. It makes updateTypedObjNsContext return early, so
	 * loading a declaration records mTypedObjNsInfo directly instead of registering or
	 * unregistering bindings.
	 */
	private boolean mInitStage;

	/**
	 * initComponents must run before createContent, because createContent attaches listeners to
	 * and reads the components that initComponents creates.
	 */
	public SequenceTypeEditorPanel(XQueryMapperContext xqMapperContext, DialogNamespaceContext dlgNsCtxt) {
		mXqMapperContext = xqMapperContext;
		mDlgNsCtxt = dlgNsCtxt;

		initComponents();
		createContent();
	}

	/**
	 * Loads a declaration into the controls. The try/finally makes sure mInitStage is cleared even
	 * if population throws. updateResultExpr runs last and replaces mStd with a declaration
	 * rebuilt from the populated controls, so what getSequenceType later returns always reflects
	 * the controls rather than the object passed in.
	 */
	public void setSequenceType(ISequenceTypeDeclaration std) {
		assert std.validate();

		if (std != null) {
			mInitStage = true;

			try {
				mStd = std;

				populateControls();
				updateResultExpr();
			} finally {
				mInitStage = false;
			}
		}
	}

	/**
	 * Returns the declaration from the most recent rebuild, not a fresh read of the controls; the
	 * rebuild happens on every control change, so the two normally agree.
	 */
	public ISequenceTypeDeclaration getSequenceType() {
		assert mStd.validate();
		return mStd;
	}

	@Override
	public String getHelpContext() {
		return SEQ_TYPE_EDIT_HELP_TOPIC;
	}

	/**
	 * Wires behaviour onto the components from initComponents. Every listener ends in
	 * updateResultExpr, directly or through updateToTypedForm, updateToUntypedForm or
	 * processManualNsPrefixInput. At the end it syncs the enable states with the initial tab, then
	 * disables the schema, auxiliary-name and occurrence controls until a schema object is chosen.
	 */
	@Override
	public void createContent() {
		// Preselecting a radio button guarantees the button group always has a selection, which
		// getCurrentUntypedForm relies on because it dereferences the group's selection.
		bgpAbstractKind.setSelected(rbtnElement.getModel(), true);

		btnSchemaObjBrowse.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Without an IDE context there is nothing to build the IDE chooser from, so the
				// local dialog is used instead.
				Context ideContext = mXqMapperContext.getIdeContext();

				if (ideContext == null) {
					showLocalChooserDlg();
					return;
				}

				// The current selection is passed as the chooser's initial element. Targets cover
				// schema attributes, elements, complex and simple types, the same four inside WSDL
				// documents, and primitive types.
				final XmlChooser myXmlChooser = XmlChooserManager.getManager().createXmlChooser(ideContext,//
						CommonUtils.getParentFrame(SequenceTypeEditorPanel.this), //
						mChosenSchemaObj, //
						new XmlChooserTarget[] { //
				XmlChooserTarget.SCHEMA_ATTRIBUTE, //
						XmlChooserTarget.SCHEMA_ELEMENT, //
						XmlChooserTarget.SCHEMA_COMPLEX_TYPE, //
						XmlChooserTarget.SCHEMA_SIMPLE_TYPE, //
						XmlChooserTarget.WSDL_SCHEMA_ATTRIBUTE, // WSDL
						XmlChooserTarget.WSDL_SCHEMA_ELEMENT, // WSDL
						XmlChooserTarget.WSDL_SCHEMA_COMPLEX_TYPE, // WSDL
						XmlChooserTarget.WSDL_SCHEMA_SIMPLE_TYPE, // WSDL
						XmlChooserTarget.SCHEMA_PRIMITIVE_TYPE //
						});

				// If no chooser is available, the event is only logged at fine level and the panel
				// state stays as it was.
				if (myXmlChooser == null) {
					Logger.getLogger(SequenceTypeEditorPanel.class.getName()).fine("chooser isn't found"); //$NON-NLS-1$
					return;
				}

				// A null result leaves the previous selection untouched.
				XmlChooserElement result = myXmlChooser.openDialog();
				if (result != null) {
					// Order matters here: processSchemaObjSelection sets mChosenSchemaObj, its
					// kind and the combo model, which the prefix step, the registration step and
					// the form update all read in turn.
					processSchemaObjSelection(result);

					updateTypedObjNsPrefix();
					updateTypedObjNsContext();
					updateToTypedForm(getCurrentTypedForm());
				}
			}
		});

		// A new typed form changes which auxiliary controls are enabled, so the form is
		// re-applied, which also rebuilds the result.
		cbSeqTypeForm.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateToTypedForm(getCurrentTypedForm());
			}
		});

		// Each keystroke in the prefix field re-checks for a conflict and rebuilds the result;
		// programmatic writes are filtered out by mIsProgEdit inside the handler.
		fldSchemaObjPrefix.getDocument().addDocumentListener(new DocumentListener() {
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

		// Registration waits until focus leaves the field for good. A temporary focus loss, such
		// as switching windows, does not register the half-typed prefix.
		fldSchemaObjPrefix.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				if (!e.isTemporary()) {
					updateTypedObjNsContext();
				}
			}
		});

		// One shared listener for all untyped radio buttons; the action command is an
		// UntypedSeqTypeForm constant name, so valueOf recovers the form.
		ActionListener radioListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String actionCommand = e.getActionCommand();
				UntypedSeqTypeForm stform = UntypedSeqTypeForm.valueOf(actionCommand);
				updateToUntypedForm(stform);
			}
		};

		// Each button gets the shared listener and the constant name that getCurrentUntypedForm
		// parses later.
		rbtnAttribute.addActionListener(radioListener);
		rbtnAttribute.setActionCommand(UntypedSeqTypeForm.ATTRIBUTE.name());

		rbtnComment.addActionListener(radioListener);
		rbtnComment.setActionCommand(UntypedSeqTypeForm.COMMENT.name());

		rbtnDocumentNode.addActionListener(radioListener);
		rbtnDocumentNode.setActionCommand(UntypedSeqTypeForm.DOCUMENT_NODE.name());

		rbtnElement.addActionListener(radioListener);
		rbtnElement.setActionCommand(UntypedSeqTypeForm.ELEMENT.name());

		rbtnEmptySequence.addActionListener(radioListener);
		rbtnEmptySequence.setActionCommand(UntypedSeqTypeForm.EMPTY_SEQUENCE.name());

		rbtnItem.addActionListener(radioListener);
		rbtnItem.setActionCommand(UntypedSeqTypeForm.ITEM.name());

		rbtnNode.addActionListener(radioListener);
		rbtnNode.setActionCommand(UntypedSeqTypeForm.NODE.name());

		rbtnProcInstruction.addActionListener(radioListener);
		rbtnProcInstruction.setActionCommand(UntypedSeqTypeForm.PROC_INSTRUCTION.name());

		rbtnText.addActionListener(radioListener);
		rbtnText.setActionCommand(UntypedSeqTypeForm.TEXT.name());

		// Edits to the processing-instruction name only rebuild the result; no warning depends on
		// this field.
		fldProcInstrParam.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				updateResultExpr();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				updateResultExpr();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				updateResultExpr();
			}
		});

		// The controller takes over name, namespace checkbox, namespace combo and prefix fields
		// for the auxiliary name, using the GENERAL name kind.
		mAuxObjNameEC = new QNameUiEditorController(mDlgNsCtxt,//
				fldAuxObjName, //
				chbAuxObjNamespace, //
				cbAuxObjNamespace, //
				lblAuxObjNamespace, //
				fldAuxObjPrefix, //
				lblAuxObjPrefix, //
				IXqNamespaceContext.QNameKind.GENERAL //
				);

		// Any edit the controller reports rebuilds the result.
		mAuxObjNameEC.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				updateResultExpr();
			}
		});

		// The model holds OccuranceName constants, which is why the selected item can be cast back
		// to that type.
		ComboBoxModel occuranceModel = new DefaultComboBoxModel(OccuranceName.values());
		cbOccurance.setModel(occuranceModel);

		cbOccurance.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateResultExpr();
			}
		});

		// Index 0 is the schema tab and index 1 the untyped tab, matching the order of addTab
		// calls in initComponents.
		tbpSchemaVsAbstracts.setToolTipTextAt(0, sBundle.getString("ttXmlSchemaTab"));
		tbpSchemaVsAbstracts.setToolTipTextAt(1, sBundle.getString("ttUntyped"));
		tbpSchemaVsAbstracts.setSelectedIndex(0);

		// Switching tabs re-applies the form of the newly visible tab, which rebuilds the result
		// and adds or removes the schema prefix registration.
		tbpSchemaVsAbstracts.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				updateTypedVsUntyped();
			}
		});
		// Runs once so the enable states match the initially selected tab before any user action.
		updateTypedVsUntyped();

		// These run after updateTypedVsUntyped and override it, so a fresh panel starts with the
		// schema-dependent controls disabled until processSchemaObjSelection enables them.
		enableSchemaObjRelatedControls(false);
		enableAuxObjectName(false, true);
		enableOccurance(false);
	}

	/**
	 * Releases the auxiliary-name controller and the dialog namespace context; the panel should
	 * not be edited after this.
	 */
	@Override
	public void dismissContent() {
		mAuxObjNameEC.dismiss();
		mDlgNsCtxt.dismiss();
	}

	/**
	 * The dialog is modal, so setVisible blocks until it is closed; the result is then read from
	 * its radio selection and applied in the same order as for the IDE chooser.
	 */
	private void showLocalChooserDlg() {
		final LocalChooserDlg mXmlChooserDialog = new LocalChooserDlg(CommonUtils.getParentFrame(SequenceTypeEditorPanel.this));
		mXmlChooserDialog.pack();
		mXmlChooserDialog.setVisible(true);

		XmlChooserElement result = mXmlChooserDialog.getResult();
		if (result != null) {
			processSchemaObjSelection(result);

			updateTypedObjNsPrefix();
			updateTypedObjNsContext();
			updateToTypedForm(getCurrentTypedForm());
		}
	}

	/**
	 * Fills the prefix field for a newly chosen object. For an object in no namespace, the field
	 * is cleared and locked only when no default element namespace is set or that default is also
	 * empty; otherwise it is left alone and calculateWarning reports the conflict. For a
	 * namespaced object, the context's existing prefix wins, then the last manual prefix, then a
	 * free prefix from the context. For example, a namespace U already bound to "tns" shows "tns";
	 * if U is unbound and the user earlier typed "a", it shows "a". Nothing is registered here;
	 * updateTypedObjNsContext does that next.
	 */
	private void updateTypedObjNsPrefix() {
		String nsUri = mChosenSchemaObj.getEntity().getNamespaceURI();
		if ("".equals(nsUri)) {
			String defaultNsUri = mDlgNsCtxt.getNamespaceURI("", IXqNamespaceContext.QNameKind.ELEM);
			if (defaultNsUri == null || defaultNsUri.equals(nsUri)) {
				mIsProgEdit = true;
				try {
					fldSchemaObjPrefix.setText("");
					fldSchemaObjPrefix.setEditable(false);
				} finally {
					mIsProgEdit = false;
				}
			}
		} else {
			String prefix = mDlgNsCtxt.getPrefix(nsUri, IXqNamespaceContext.QNameKind.ELEM);
			if (prefix == null) {
				if (mManualPrefix != null && !mManualPrefix.isEmpty()) {
					prefix = mManualPrefix;
				} else {
					prefix = mDlgNsCtxt.getFreePrefix(nsUri);
				}
			}

			mIsProgEdit = true;
			try {
				fldSchemaObjPrefix.setText(prefix);
				fldSchemaObjPrefix.setEditable(true);
			} finally {
				mIsProgEdit = false;
			}
		}
	}

	/**
	 * Maps the model form onto tab, radio or combo, occurrence and auxiliary name. Form,
	 * occurrence and auxiliary name are read into locals first, because selecting the occurrence
	 * or typed form fires listeners that call updateResultExpr, and that replaces mStd.
	 */
	private void populateControls() {
		final ISequenceTypeDeclaration.Form stdForm = mStd.getForm();
		final ISequenceTypeDeclaration.Occurrence stdOcc = mStd.getOccurence();
		final OccuranceName occ = OccuranceName.valueOf(stdOcc);
		QName untypedQName = mStd.getEffectiveUntypedObjName();

		// Untyped forms select the second tab and a radio button. Typed forms first call
		// populateTypedControlsSection, which rebuilds the combo model, and only then select the
		// combo item, since a selection made before the model swap would be lost.
		switch (stdForm) {
		case NODE:
		case ITEM:
		case TEXT:
		case COMMENT:
			tbpSchemaVsAbstracts.setSelectedComponent(pnlUntyped);

			switch (stdForm) {
			case NODE:
				rbtnNode.setSelected(true);
				break;
			case ITEM:
				rbtnItem.setSelected(true);
				break;
			case TEXT:
				rbtnText.setSelected(true);
				break;
			case COMMENT:
				rbtnComment.setSelected(true);
				break;
			}
			// Node, item, text and comment carry no name, so the auxiliary section stays disabled
			// under its generic title.
			enableAuxObjectName(false, false);
			cbOccurance.setSelectedItem(occ);
			break;

		case ATOMIC_TYPE:
			populateTypedControlsSection();
			cbSeqTypeForm.setSelectedItem(TypedSeqTypeForm.ATOMIC_TYPE);
			cbOccurance.setSelectedItem(occ);
			break;

		case UNTYPED_ATTRIBUTE:
		case UNTYPED_ELEMENT:
			tbpSchemaVsAbstracts.setSelectedComponent(pnlUntyped);
			if (stdForm == ISequenceTypeDeclaration.Form.UNTYPED_ATTRIBUTE)
				rbtnAttribute.setSelected(true);
			else
				rbtnElement.setSelected(true);
			cbOccurance.setSelectedItem(occ);
			// Untyped element and attribute forms carry their name in the auxiliary controls.
			mAuxObjNameEC.setQName(untypedQName);
			break;
		case ELEMENT_OF_SCHEMA_TYPE:
			populateTypedControlsSection();
			cbSeqTypeForm.setSelectedItem(TypedSeqTypeForm.ELEMENT_OF_SCHEMA_TYPE);
			cbOccurance.setSelectedItem(occ);
			mAuxObjNameEC.setQName(untypedQName);
			break;
		case ATTRIBUTE_OF_SCHEMA_TYPE:
			populateTypedControlsSection();
			cbSeqTypeForm.setSelectedItem(TypedSeqTypeForm.ATTRIBUTE_OF_SCHEMA_TYPE);
			cbOccurance.setSelectedItem(occ);
			mAuxObjNameEC.setQName(untypedQName);
			break;
		case SCHEMA_ELEMENT:
			populateTypedControlsSection();
			cbSeqTypeForm.setSelectedItem(TypedSeqTypeForm.SCHEMA_ELEMENT);
			cbOccurance.setSelectedItem(occ);
			break;
		case SCHEMA_ATTTRIBUTE:
			populateTypedControlsSection();
			cbSeqTypeForm.setSelectedItem(TypedSeqTypeForm.SCHEMA_ATTRIBUTE);
			cbOccurance.setSelectedItem(occ);
			break;

		case DOCUMENT_NODE:
			tbpSchemaVsAbstracts.setSelectedComponent(pnlUntyped);
			rbtnDocumentNode.setSelected(true);
			cbOccurance.setSelectedItem(occ);
			break;

		case DOCUMENT_NODE_OF_ELEMENT:
			populateTypedControlsSection();
			cbSeqTypeForm.setSelectedItem(TypedSeqTypeForm.DOCUMENT_NODE);

			// Document content that is a schema element needs no extra name, while
			// element-of-schema-type content has an element name that goes into the auxiliary
			// controls.
			IDocumentContent dc = mStd.getDocumentContentType();
			switch (dc.getForm()) {
			case SCHEMA_ELEMENT:
				break;
			case ELEMENT_OF_SCHEMA_TYPE:
				mAuxObjNameEC.setQName(untypedQName);
				break;
			}

			cbOccurance.setSelectedItem(occ);
			break;

		case EMPTY_SEQUENCE:
			tbpSchemaVsAbstracts.setSelectedComponent(pnlUntyped);
			rbtnEmptySequence.setSelected(true);
			// The empty sequence has no occurrence; the combo shows EXACTLY_ONE and
			// updateToUntypedForm disables it.
			cbOccurance.setSelectedItem(OccuranceName.EXACTLY_ONE);
			break;

		case PROC_INSTRUCTION:
			tbpSchemaVsAbstracts.setSelectedComponent(pnlUntyped);
			rbtnProcInstruction.setSelected(true);
			// The processing-instruction name is stored as the local part of a QName; without one,
			// the field keeps its current text.
			if (untypedQName != null) {
				fldProcInstrParam.setText(untypedQName.getLocalPart());
			}
			enableAuxObjectName(false, false);
			cbOccurance.setSelectedItem(occ);
			break;
		// No form at all shows the schema tab with nothing chosen and the default occurrence.
		case NON_SPECIFIED:
			tbpSchemaVsAbstracts.setSelectedComponent(pnlXmlSchema);
			cbOccurance.setSelectedItem(OccuranceName.EXACTLY_ONE);
			break;

		}

		// Programmatic radio selection fires no action events, so enable states and result are
		// refreshed here explicitly for whichever tab ended up selected.
		updateTypedVsUntyped();
	}

	/**
	 * Restores the schema side from mStd. It rebuilds the chooser element, copies the declared
	 * prefix into the field under mIsProgEdit, and resolves the kind and combo model. It then
	 * records mTypedObjNsInfo directly from the field, because during the init stage the
	 * updateTypedObjNsContext call at the end returns without registering anything.
	 */
	private void populateTypedControlsSection() {
		tbpSchemaVsAbstracts.setSelectedComponent(pnlXmlSchema);

		mChosenSchemaObj = constructXmlChooserElement(mStd);

		String prefix = null;
		// The prefix comes from the declared typed name, or for a document node from its content's
		// typed name; any other form leaves it null, and setting null text clears the field.
		switch (mStd.getForm()) {
		case ATOMIC_TYPE:
		case ELEMENT_OF_SCHEMA_TYPE:
		case ATTRIBUTE_OF_SCHEMA_TYPE:
		case SCHEMA_ELEMENT:
		case SCHEMA_ATTTRIBUTE:
			prefix = mStd.getTypedObjName().getPrefix();
			break;
		case DOCUMENT_NODE_OF_ELEMENT:
			prefix = mStd.getDocumentContentType().getTypedObjName().getPrefix();
			break;
		}

		mIsProgEdit = true;
		try {
			fldSchemaObjPrefix.setText(prefix);
		} finally {
			mIsProgEdit = false;
		}

		processSchemaObjSelection(mChosenSchemaObj);
		mTypedObjNsInfo = calculateTypedObjNsInfo();
		updateToTypedForm(getCurrentTypedForm());

		updateTypedObjNsContext();
	}

	/**
	 * Rebuilds a chooser element from a declaration's schema location and typed name. The chooser
	 * target only seeds the element; processSchemaObjSelection then resolves the actual kind
	 * through SchemaTypeUtil. Forms or document-content forms without a schema object give null.
	 */
	private XmlChooserElement constructXmlChooserElement(ISequenceTypeDeclaration std) {
		URL location = std.getTypedObjSchemaLocation();
		assert location != null : "A location URL is required from a Sequence Type Declaration";

		switch (std.getForm()) {
		case ATOMIC_TYPE:
			return new XmlChooserElement.Adapter(location, XmlChooserTarget.SCHEMA_COMPLEX_TYPE, std.getTypedObjName());
		case SCHEMA_ELEMENT:
			return new XmlChooserElement.Adapter(location, XmlChooserTarget.SCHEMA_ELEMENT, std.getTypedObjName());
		case SCHEMA_ATTTRIBUTE:
			return new XmlChooserElement.Adapter(location, XmlChooserTarget.SCHEMA_ATTRIBUTE, std.getTypedObjName());
		case ATTRIBUTE_OF_SCHEMA_TYPE:
		case ELEMENT_OF_SCHEMA_TYPE:
			return new XmlChooserElement.Adapter(location, XmlChooserTarget.SCHEMA_COMPLEX_TYPE, std.getTypedObjName());
		case DOCUMENT_NODE_OF_ELEMENT:

			IDocumentContent dc = std.getDocumentContentType();
			switch (dc.getForm()) {
			case ELEMENT_OF_SCHEMA_TYPE:
				return new XmlChooserElement.Adapter(location, XmlChooserTarget.SCHEMA_COMPLEX_TYPE, dc.getTypedObjName());
			case SCHEMA_ELEMENT:
				return new XmlChooserElement.Adapter(location, XmlChooserTarget.SCHEMA_ELEMENT, dc.getTypedObjName());
			}
			return null;
		}
		return null;
	}

	/**
	 * Rebuilds mStd from the controls. The factory arguments are form, object name, typed schema
	 * name, document content and occurrence, and every schema-based form also gets the chosen
	 * object's location attached. For example, on the untyped tab with Element selected, name
	 * "order", no namespace and one-or-more occurrence, the result is an UNTYPED_ELEMENT with name
	 * "order", no typed name and ONE_OR_MORE.
	 */
	private void reconstructSeqTypeDecl() {
		OccuranceName occName = OccuranceName.class.cast(cbOccurance.getSelectedItem());
		final ISequenceTypeDeclaration.Form stdForm = getCurrentStdForm();
		QName objTypeQName;
		QName objQName;
		IDocumentContent dc;

		switch (stdForm) {
		case NODE:
		case ITEM:
		case TEXT:
		case COMMENT:
		case DOCUMENT_NODE:
			// Forms without names only need the form and the occurrence.
			mStd = XQueryModelFactory.createSequenceTypeDeclaration(stdForm, null, null, null, occName.getOccurrence());
			break;
		case ATOMIC_TYPE:
			objTypeQName = calculateSchemaObjQName();
			mStd = XQueryModelFactory.createSequenceTypeDeclaration(stdForm, null, objTypeQName, null, occName.getOccurrence());
			mStd.setTypedObjSchemaLocation(mChosenSchemaObj.getURL());
			break;

		case UNTYPED_ATTRIBUTE:
		case UNTYPED_ELEMENT:
			objQName = calculateAuxObjQName();
			mStd = XQueryModelFactory.createSequenceTypeDeclaration(stdForm, objQName, null, null, occName.getOccurrence());

			break;

		case ELEMENT_OF_SCHEMA_TYPE:
		case ATTRIBUTE_OF_SCHEMA_TYPE:
			objTypeQName = calculateSchemaObjQName();
			objQName = calculateAuxObjQName();
			mStd = XQueryModelFactory.createSequenceTypeDeclaration(stdForm, objQName, objTypeQName, null, occName.getOccurrence());
			mStd.setTypedObjSchemaLocation(mChosenSchemaObj.getURL());
			break;

		case SCHEMA_ELEMENT:
		case SCHEMA_ATTTRIBUTE:
			objTypeQName = calculateSchemaObjQName();
			mStd = XQueryModelFactory.createSequenceTypeDeclaration(stdForm, null, objTypeQName, null, occName.getOccurrence());
			mStd.setTypedObjSchemaLocation(mChosenSchemaObj.getURL());
			break;

		case DOCUMENT_NODE_OF_ELEMENT:
			objTypeQName = calculateSchemaObjQName();
			objQName = calculateAuxObjQName();
			dc = null;
			// An element object gives schema-element content, which uses only the typed name; a
			// complex type gives element-of-schema-type content, which also needs the auxiliary
			// element name. Any other kind leaves the content null.
			switch (mChosenSchemaObjKind) {
			case ELEMENT:
				dc = XQueryModelFactory.createDocumentContentTypeDeclaration(IDocumentContent.DcForm.SCHEMA_ELEMENT, null, objTypeQName);
				break;
			case COMPLEX_TYPE:
				dc = XQueryModelFactory.createDocumentContentTypeDeclaration(IDocumentContent.DcForm.ELEMENT_OF_SCHEMA_TYPE, objQName,
						objTypeQName);
				break;
			}
			// A document node is always built with EXACTLY_ONE, whatever the occurrence combo
			// shows.
			mStd = XQueryModelFactory.createSequenceTypeDeclaration(stdForm, null, null, dc,
					ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE);
			mStd.setTypedObjSchemaLocation(mChosenSchemaObj.getURL());

			break;

		case EMPTY_SEQUENCE:
			mStd = XQueryModelFactory.createSequenceTypeDeclaration(stdForm, null, null, null,
					ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE);
			break;

		case PROC_INSTRUCTION:
			// The processing-instruction name is trimmed; an empty or blank name yields no QName,
			// while a name such as " style " becomes a QName with local part "style".
			String procInstrParam = fldProcInstrParam.getText().trim();
			QName procInstrParamQn = null;
			if (!procInstrParam.isEmpty()) {
				procInstrParamQn = new QName(procInstrParam);
			}
			mStd = XQueryModelFactory.createSequenceTypeDeclaration(stdForm, procInstrParamQn, null, null, occName.getOccurrence());
			break;

		// No form clears mStd and returns before the validation assertion; updateResultExpr then
		// blanks the result field.
		case NON_SPECIFIED:
			mStd = null;
			return;
		}

		assert mStd.validate() : "Invalid SequenceTypeDeclaration";
	}

	/**
	 * Enables or disables only the controls that depend on a resolved schema object; the object
	 * reference field and browse button are not touched and stay usable.
	 */
	private void enableSchemaObjRelatedControls(boolean flag) {
		lblSeqTypeForm.setEnabled(flag);
		cbSeqTypeForm.setEnabled(flag);
		lblSchemaLocation.setEnabled(flag);
		lblSchemaObjPrefix.setEnabled(flag);
		fldSchemaObjPrefix.setEnabled(flag);
	}

	/**
	 * Toggles the auxiliary-name section and retitles its border: a generic title when disabled,
	 * otherwise an element or attribute title. isElement matters only when flag is true. The cast
	 * relies on the titled border that initComponents sets on pnlAuxObjName.
	 */
	private void enableAuxObjectName(boolean flag, boolean isElement) {
		pnlAuxObjName.setEnabled(flag);
		fldAuxObjName.setEnabled(flag);
		mAuxObjNameEC.setGlobalEnable(flag);

		String borderTitle;
		if (!flag)
			borderTitle = sBundle.getString("lblAuxiliaryObjectName");
		else if (isElement)
			borderTitle = sBundle.getString("lblAuxiliaryElementName");
		else
			borderTitle = sBundle.getString("lblAuxiliaryAttributeName");

		Border border = pnlAuxObjName.getBorder();
		TitledBorder.class.cast(border).setTitle(borderTitle);
		pnlAuxObjName.repaint();
	}

	private void enableOccurance(boolean flag) {
		lblOccurance.setEnabled(flag);
		cbOccurance.setEnabled(flag);
	}

	/**
	 * Reads the editor's text instead of the selected item, so a namespace typed into the editable
	 * combo counts before it is committed.
	 */
	private String getAuxObjNamespace() {
		JTextField nsField = (JTextField) cbAuxObjNamespace.getEditor().getEditorComponent();
		return nsField.getText();
	}

	/**
	 * Returns null when the combo is empty, which happens before any object is chosen or when its
	 * kind is unresolved.
	 */
	private TypedSeqTypeForm getCurrentTypedForm() {
		Object item = cbSeqTypeForm.getSelectedItem();
		if (item == null)
			return null;

		return TypedSeqTypeForm.class.cast(item);
	}

	/**
	 * Parses the selected radio button's action command; this needs a selection, which
	 * createContent guarantees by preselecting Element.
	 */
	private UntypedSeqTypeForm getCurrentUntypedForm() {
		String actionCommand = bgpAbstractKind.getSelection().getActionCommand();
		return UntypedSeqTypeForm.valueOf(actionCommand);
	}

	/**
	 * Turns the visible tab and its selection into a model form. On the typed tab an empty combo
	 * yields NON_SPECIFIED; on the untyped tab every radio button maps to a concrete form.
	 */
	private ISequenceTypeDeclaration.Form getCurrentStdForm() {
		if (isTypedSelected()) {
			TypedSeqTypeForm tForm = getCurrentTypedForm();
			if (tForm != null) {
				switch (tForm) {
				case ATOMIC_TYPE:
					return ISequenceTypeDeclaration.Form.ATOMIC_TYPE;
				case ATTRIBUTE_OF_SCHEMA_TYPE:
					return ISequenceTypeDeclaration.Form.ATTRIBUTE_OF_SCHEMA_TYPE;
				case DOCUMENT_NODE:
					return ISequenceTypeDeclaration.Form.DOCUMENT_NODE_OF_ELEMENT;
				case ELEMENT_OF_SCHEMA_TYPE:
					return ISequenceTypeDeclaration.Form.ELEMENT_OF_SCHEMA_TYPE;
				case SCHEMA_ATTRIBUTE:
					return ISequenceTypeDeclaration.Form.SCHEMA_ATTTRIBUTE;
				case SCHEMA_ELEMENT:
					return ISequenceTypeDeclaration.Form.SCHEMA_ELEMENT;
				}
			}
		} else {
			switch (getCurrentUntypedForm()) {
			case ATTRIBUTE:
				return ISequenceTypeDeclaration.Form.UNTYPED_ATTRIBUTE;
			case COMMENT:
				return ISequenceTypeDeclaration.Form.COMMENT;
			case DOCUMENT_NODE:
				return ISequenceTypeDeclaration.Form.DOCUMENT_NODE;
			case ELEMENT:
				return ISequenceTypeDeclaration.Form.UNTYPED_ELEMENT;
			case EMPTY_SEQUENCE:
				return ISequenceTypeDeclaration.Form.EMPTY_SEQUENCE;
			case ITEM:
				return ISequenceTypeDeclaration.Form.ITEM;
			case NODE:
				return ISequenceTypeDeclaration.Form.NODE;
			case PROC_INSTRUCTION:
				return ISequenceTypeDeclaration.Form.PROC_INSTRUCTION;
			case TEXT:
				return ISequenceTypeDeclaration.Form.TEXT;
			}
		}
		return ISequenceTypeDeclaration.Form.NON_SPECIFIED;
	}

	/**
	 * Applies a schema object choice: it stores the object, shows its local name, resolves its
	 * kind, sets the location text and replaces the typed-form combo model with the forms that
	 * kind allows. A DefaultComboBoxModel built from a non-empty array preselects its first entry,
	 * so choosing an element starts on SCHEMA_ELEMENT and a complex type on
	 * ELEMENT_OF_SCHEMA_TYPE.
	 */
	private void processSchemaObjSelection(XmlChooserElement chosenSchemaObj) {
		mChosenSchemaObj = chosenSchemaObj;

		QName schemaObj = mChosenSchemaObj.getEntity();
		fldSchemaObjRef.setText(schemaObj.getLocalPart());

		mChosenSchemaObjKind = SchemaTypeUtil.resolveSchemaObjKind(chosenSchemaObj);

		// Only a fully UNRESOLVED kind disables the schema controls; UNRESOLVED_TYPE keeps them
		// enabled but gets an empty form list.
		enableSchemaObjRelatedControls(mChosenSchemaObjKind != SchemaTypeUtil.DetailedSchemaObjKind.UNRESOLVED);
		switch (mChosenSchemaObjKind) {
		case PRIMITIVE_TYPE:
			String builtIn = sBundle.getString("strBuiltIn");
			// Primitive types have no schema file, so a localized built-in label is shown in place
			// of a location.
			fldSchemaLocation.setText(builtIn);
			break;
		case UNRESOLVED:
		case UNRESOLVED_TYPE:
			fldSchemaLocation.setText("");
			break;
		default:
			// A known kind shows the object's URL, or an empty field when the URL is null.
			URL fileUrl = mChosenSchemaObj.getURL();
			String fileUrlText = fileUrl == null ? null : fileUrl.toString();
			fldSchemaLocation.setText(fileUrlText);
			break;
		}

		TypedSeqTypeForm[] allowedSTForm = null;
		switch (mChosenSchemaObjKind) {
		case COMPLEX_TYPE:
			allowedSTForm = new TypedSeqTypeForm[] { TypedSeqTypeForm.ELEMENT_OF_SCHEMA_TYPE, TypedSeqTypeForm.DOCUMENT_NODE };
			break;
		case ELEMENT:
			allowedSTForm = new TypedSeqTypeForm[] { TypedSeqTypeForm.SCHEMA_ELEMENT, TypedSeqTypeForm.DOCUMENT_NODE };
			break;
		case PRIMITIVE_TYPE:
		case SIMPLE_ATOMIC:
			allowedSTForm = new TypedSeqTypeForm[] { TypedSeqTypeForm.ATOMIC_TYPE, TypedSeqTypeForm.ATTRIBUTE_OF_SCHEMA_TYPE,
					TypedSeqTypeForm.ELEMENT_OF_SCHEMA_TYPE };
			break;
		case ATTRIBUTE:
			allowedSTForm = new TypedSeqTypeForm[] { TypedSeqTypeForm.SCHEMA_ATTRIBUTE };
			break;
		case SIMPLE_NON_ATOMIC:
			allowedSTForm = new TypedSeqTypeForm[] { TypedSeqTypeForm.ATTRIBUTE_OF_SCHEMA_TYPE, TypedSeqTypeForm.ELEMENT_OF_SCHEMA_TYPE };
			break;
		case UNRESOLVED:
		case UNRESOLVED_TYPE:
			// An unresolved kind gets an empty model, so getCurrentTypedForm returns null and the
			// form falls back to NON_SPECIFIED.
			allowedSTForm = new TypedSeqTypeForm[] {};
			break;
		}

		ComboBoxModel seqTypeKindModel = new DefaultComboBoxModel(allowedSTForm);
		cbSeqTypeForm.setModel(seqTypeKindModel);
	}

	/**
	 * Brings the context's binding in line with the prefix field. When the computed pair differs
	 * from the registered one, the old pair is unregistered and forgotten, then the new pair is
	 * registered. On success it is recorded and the error is cleared; on failure the exception is
	 * kept, the field gets the error border and mTypedObjNsInfo stays null, so nothing
	 * unregistered is ever unregistered. Example: with (U, "a") registered and "b" typed, leaving
	 * the field swaps the binding to (U, "b"). If the pairs are equal, nothing changes, including
	 * mNsRegException.
	 */
	private void updateTypedObjNsContext() {
		if (mInitStage)
			return;

		NsDescriptor oldNsInfo = mTypedObjNsInfo;
		NsDescriptor newNsInfo = calculateTypedObjNsInfo();

		if (!CommonUtils.nullEquals(oldNsInfo, newNsInfo)) {
			if (oldNsInfo != null) {
				oldNsInfo.unregisterIn(mDlgNsCtxt, IXqNamespaceContext.QNameKind.ELEM);
				mTypedObjNsInfo = null;
			}
			if (newNsInfo != null) {
				try {
					newNsInfo.registerIn(mDlgNsCtxt, IXqNamespaceContext.QNameKind.ELEM);
					mTypedObjNsInfo = newNsInfo;
					mNsRegException = null;
					fldSchemaObjPrefix.setBorder(CommonUtils.normaBorder);
				} catch (IXqNamespaceContext.NsRegistrationException ex) {
					mNsRegException = ex;
					fldSchemaObjPrefix.setBorder(CommonUtils.errorBorder);
				}
			}
		}
	}

	/**
	 * A binding is needed only on the typed tab, with an object chosen, in a non-empty namespace
	 * and with the prefix field enabled; in every other case null is returned, which makes
	 * updateTypedObjNsContext drop any existing binding. The prefix is trimmed and may be empty.
	 */
	private NsDescriptor calculateTypedObjNsInfo() {
		if (isTypedSelected() && mChosenSchemaObj != null) {
			String nsUri = mChosenSchemaObj.getEntity().getNamespaceURI();
			if (!nsUri.isEmpty()) {
				String prefix = fldSchemaObjPrefix.getText().trim();
				if (fldSchemaObjPrefix.isEnabled()) {
					return new NsDescriptor(nsUri, prefix);
				}
			}
		}
		return null;
	}

	/**
	 * Re-applies whichever form the visible tab currently holds.
	 */
	private void updateTypedVsUntyped() {
		if (isTypedSelected()) {
			updateToTypedForm(getCurrentTypedForm());
		} else {
			updateToUntypedForm(getCurrentUntypedForm());
		}
	}

	/**
	 * Occurrence is disabled only for the empty sequence, the processing-instruction field is
	 * enabled only for its own form, and only element and attribute enable the auxiliary name. The
	 * namespace update then finds no typed binding is needed on this tab, so switching away from
	 * the schema tab unregisters the schema object's prefix.
	 */
	private void updateToUntypedForm(UntypedSeqTypeForm form) {
		enableOccurance(form != UntypedSeqTypeForm.EMPTY_SEQUENCE);
		fldProcInstrParam.setEnabled(form == UntypedSeqTypeForm.PROC_INSTRUCTION);

		switch (form) {
		case ATTRIBUTE:
			enableAuxObjectName(true, false);
			break;
		case ELEMENT:
			enableAuxObjectName(true, true);
			break;
		default:
			enableAuxObjectName(false, false);
			break;
		}

		updateTypedObjNsContext();
		updateResultExpr();
		updateWarningAndNotes();
	}

	/**
	 * A null form (empty combo) disables both occurrence and the auxiliary name. A document node
	 * enables the auxiliary element name only for a complex-type object, because only that case
	 * builds element-of-schema-type content.
	 */
	private void updateToTypedForm(TypedSeqTypeForm form) {
		enableOccurance(form != null);
		if (form != null) {
			switch (form) {
			case DOCUMENT_NODE:
				boolean docOfType = mChosenSchemaObjKind == SchemaTypeUtil.DetailedSchemaObjKind.COMPLEX_TYPE;
				enableAuxObjectName(docOfType, true);
				break;
			case ELEMENT_OF_SCHEMA_TYPE:
				enableAuxObjectName(true, true);
				break;
			case ATTRIBUTE_OF_SCHEMA_TYPE:
				enableAuxObjectName(true, false);
				break;
			default:
				enableAuxObjectName(false, false);
				break;
			}
		} else {
			enableAuxObjectName(false, false);
		}

		updateTypedObjNsContext();
		updateResultExpr();
		updateWarningAndNotes();
	}

	/**
	 * Builds the auxiliary name, or null when it is blank. The checkbox being off, or an empty
	 * namespace, gives a no-namespace name. The prefix is used only when its field is enabled and
	 * non-empty. Example: name "item", namespace U and prefix "p" give item in U with prefix p;
	 * with the prefix field disabled, the same input gives item in U without a prefix.
	 */
	private QName calculateAuxObjQName() {
		String auxObjName = fldAuxObjName.getText().trim();
		if (auxObjName.isEmpty()) {
			return null;
		}

		if (!chbAuxObjNamespace.isSelected()) {
			return new QName(auxObjName);
		}

		final String auxObjNsUri = getAuxObjNamespace();
		if (auxObjNsUri.isEmpty()) {
			return new QName(auxObjName);
		}

		final String auxObjPrefix = fldAuxObjPrefix.getText().trim();
		if (fldAuxObjPrefix.isEnabled() && !auxObjPrefix.isEmpty()) {
			return new QName(auxObjNsUri, auxObjName, auxObjPrefix);
		} else {
			return new QName(auxObjNsUri, auxObjName);
		}
	}

	/**
	 * Takes the namespace and local name from the chosen object but the prefix from the field, so
	 * an object whose own prefix is "ns0" comes out with "tns" when the field says "tns"; an empty
	 * field gives no prefix.
	 */
	private QName calculateSchemaObjQName() {
		if (mChosenSchemaObj == null)
			return null;
		QName qName = mChosenSchemaObj.getEntity();
		final String prefix = fldSchemaObjPrefix.getText().trim();
		if (prefix.isEmpty())
			return new QName(qName.getNamespaceURI(), qName.getLocalPart());
		else
			return new QName(qName.getNamespaceURI(), qName.getLocalPart(), prefix);
	}

	/**
	 * The typed mode is simply the schema tab being visible.
	 */
	private boolean isTypedSelected() {
		Component tab = tbpSchemaVsAbstracts.getSelectedComponent();
		return tab == pnlXmlSchema;
	}

	/**
	 * Handles user edits of the schema prefix. A conflicting prefix gets the error border and a
	 * registration exception built from the URI it is bound to, the prefix and the object's URI; a
	 * free prefix is remembered as the manual prefix and clears the error. Registration itself
	 * waits for focus loss, so only the result and the warnings are refreshed here.
	 */
	private void processManualNsPrefixInput() {
		if (mIsProgEdit) {
			return;
		}

		if (isPrefixOccupied()) {
			fldSchemaObjPrefix.setBorder(CommonUtils.errorBorder);

			String nsUri = mChosenSchemaObj.getEntity().getNamespaceURI();
			String prefix = fldSchemaObjPrefix.getText().trim();
			String regedNsUri = mDlgNsCtxt.getNamespaceURI(prefix, IXqNamespaceContext.QNameKind.ELEM);

			mNsRegException = new IXqNamespaceContext.NsRegistrationException(regedNsUri, prefix, nsUri);
		} else {
			mManualPrefix = fldSchemaObjPrefix.getText().trim();
			fldSchemaObjPrefix.setBorder(CommonUtils.normaBorder);
			mNsRegException = null;
		}

		updateResultExpr();
		updateWarningAndNotes();
	}

	/**
	 * Asks the context which namespace the typed prefix maps to. An empty-string answer counts as
	 * free and the object's own namespace counts as no conflict; any other URI is a conflict.
	 * Example: with "xs" bound to V and the object in U, "xs" is occupied, while "tns" bound to U
	 * is not.
	 */
	private boolean isPrefixOccupied() {
		if (isTypedSelected() && mChosenSchemaObj != null) {
			String nsUri = mChosenSchemaObj.getEntity().getNamespaceURI();
			String prefix = fldSchemaObjPrefix.getText().trim();
			String regedNsUri = mDlgNsCtxt.getNamespaceURI(prefix, IXqNamespaceContext.QNameKind.ELEM);

			if (!"".equals(regedNsUri) && !CommonUtils.nullEquals(nsUri, regedNsUri)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rebuilds the declaration and mirrors it into the read-only result field; a null declaration
	 * blanks the field.
	 */
	private synchronized void updateResultExpr() {
		reconstructSeqTypeDecl();
		if (mStd == null) {
			fldResultXqExpr.setText(null);
		} else {
			fldResultXqExpr.setText(mStd.toString());
		}
	}

	/**
	 * Shows the text for the highest-priority warning from calculateWarning; a prefix conflict
	 * shows the stored exception's message, and READY clears the pane.
	 */
	private void updateWarningAndNotes() {
		DialogDataWarningKind kind = calculateWarning().mKind;

		switch (kind) {
		case NS_PREFIX_CONFLICT:
			String text = mNsRegException.getErrorMsg();
			txtWarningNotes.setText(text);
			break;

		case SCHEMA_OBJECT_REQUIRED:
			text = sBundle.getString("strSpecifySchemaObject");
			txtWarningNotes.setText(text);
			break;

		case UNRESOLVED_SCHEMA_OBJ_KIND:
			text = sBundle.getString("strCantResolveSeqTypeForm");
			txtWarningNotes.setText(text);
			break;

		case AMBIGUOUS_ST_FORM:
			text = sBundle.getString("strSpecifyTypedSeqTypeForm");
			txtWarningNotes.setText(text);
			break;

		case DEFAULT_ELEMENT_NAMESPACE_CONFLICT:
			text = sBundle.getString("strDefaultElementNamespaceConflict");
			txtWarningNotes.setText(text);
			break;

		case EMPTY_TARGET_NAMESPACE_SCHEMA:
			text = sBundle.getString("strEmptyTargetNamespaceScehmaWarning");
			txtWarningNotes.setText(text);
			break;

		case READY:
			txtWarningNotes.setText(null);
			break;
		}
	}

	/**
	 * Before any choice the tooltip is the generic selection hint; afterwards the bundle pattern
	 * receives kind, local name, namespace URI and location as its four arguments, in that order.
	 */
	private String createSchemaObjRefToolTipText() {
		if (mChosenSchemaObj == null) {
			return sBundle.getString("ttSchemaObjSelection");
		} else {
			return MessageFormat.format(sBundle.getString("ttSchemaObjDescr"), //
					mChosenSchemaObjKind, //
					mChosenSchemaObj.getEntity().getLocalPart(),//
					mChosenSchemaObj.getEntity().getNamespaceURI(),//
					mChosenSchemaObj.getURL());
		}
	}

	/**
	 * Picks one warning in fixed priority: prefix conflict, no object, empty namespace, unresolved
	 * kind, then no typed form. An object in no namespace yields
	 * DEFAULT_ELEMENT_NAMESPACE_CONFLICT when a non-empty default element namespace is set,
	 * otherwise the empty-target-namespace note, and in that branch its kind is never checked. The
	 * untyped tab always yields READY.
	 */
	private DialogDataWarning calculateWarning() {
		if (isTypedSelected()) {
			if (mNsRegException != null) {
				return new DialogDataWarning(DialogDataWarningKind.NS_PREFIX_CONFLICT);
			}

			if (mChosenSchemaObj == null) {
				return new DialogDataWarning(DialogDataWarningKind.SCHEMA_OBJECT_REQUIRED);
			}

			String nsUri = mChosenSchemaObj.getEntity().getNamespaceURI();
			if ("".equals(nsUri)) {
				String defaultNsUri = mDlgNsCtxt.getNamespaceURI("", IXqNamespaceContext.QNameKind.ELEM);
				if (defaultNsUri != null && !defaultNsUri.equals(nsUri)) {
					return new DialogDataWarning(DialogDataWarningKind.DEFAULT_ELEMENT_NAMESPACE_CONFLICT, nsUri, defaultNsUri);
				}
				return new DialogDataWarning(DialogDataWarningKind.EMPTY_TARGET_NAMESPACE_SCHEMA);
			} else if (mChosenSchemaObjKind == SchemaTypeUtil.DetailedSchemaObjKind.UNRESOLVED) {
				return new DialogDataWarning(DialogDataWarningKind.UNRESOLVED_SCHEMA_OBJ_KIND);
			} else if (getCurrentTypedForm() == null) {
				return new DialogDataWarning(DialogDataWarningKind.AMBIGUOUS_ST_FORM);
			}
		}
		return new DialogDataWarning(DialogDataWarningKind.READY);
	}

	/**
	 * Collects validation reasons. On the typed tab, an empty form list returns one error at once.
	 * Otherwise the selected form decides whether the auxiliary name is checked and with element
	 * or attribute wording (document node counts as element), the controller's issues become
	 * reasons, and typed-mode checks follow for a missing object, a prefix conflict and an empty
	 * prefix.
	 */
	@Override
	public List<Reason> validateContent() {
		ArrayList<Reason> reasons = new ArrayList<UserInputValidator.Reason>();

		boolean isAuxObjEnabled = false;
		boolean isElement = false;

		if (isTypedSelected()) {
			TypedSeqTypeForm tForm = getCurrentTypedForm();
			if (tForm == null) {
				reasons.add(new Reason(//
				Severity.ERROR, sBundle.getString("errTitle_UnresolvedSeqType"), //$NON-NLS-1$
						sBundle.getString("errDescr_UnresolvedSeqType"), //$NON-NLS-1$
						fldSchemaObjRef));
				return reasons;
			}

			switch (tForm) {
			case DOCUMENT_NODE:
			case ELEMENT_OF_SCHEMA_TYPE:
				isAuxObjEnabled = true;
				isElement = true;
				break;
			case ATTRIBUTE_OF_SCHEMA_TYPE:
				isAuxObjEnabled = true;
				isElement = false;
				break;
			}
		} else {
			UntypedSeqTypeForm uForm = getCurrentUntypedForm();
			switch (uForm) {
			case ELEMENT:
				isAuxObjEnabled = true;
				isElement = true;
				break;
			case ATTRIBUTE:
				isAuxObjEnabled = true;
				isElement = false;
				break;
			}
		}

		// Element wording. Every issue is an error except a missing prefix, which is only a
		// warning; an occupied prefix uses whatever reason the controller builds and skips it when
		// that is null.
		if (isAuxObjEnabled && isElement) {
			List<QNameUiEditorController.ValidationIssue> issues = mAuxObjNameEC.getValidationStatus();
			for (QNameUiEditorController.ValidationIssue issue : issues) {
				switch (issue) {
				case INVALID_NAME:
					reasons.add(new Reason(//
					Severity.ERROR, sBundle.getString("errTitle_InvalidElemName"), //$NON-NLS-1$
							sBundle.getString("errDescr_InvalidElemName"), //$NON-NLS-1$
							fldAuxObjName));
					break;
				case NAME_CONTAINS_SPACE:
					reasons.add(new Reason(//
					Severity.ERROR, sBundle.getString("errTitle_ElemNameContainsSpace"), //$NON-NLS-1$
							sBundle.getString("errDescr_ElemNameContainsSpace"), //$NON-NLS-1$
							fldAuxObjName));
					break;

				case EMPTY_NS_URI:
					reasons.add(new Reason(//
					Severity.ERROR, sBundle.getString("errTitle_ElemNsUriNotSpecified"), //$NON-NLS-1$
							sBundle.getString("errDescr_ElemNsUriNotSpecified"), //$NON-NLS-1$
							cbAuxObjNamespace));
					break;
				case INVALID_NS_URI:
					reasons.add(new Reason(//
					Severity.ERROR, sBundle.getString("errTitle_InvalidElemNsUri"), //$NON-NLS-1$
							sBundle.getString("errDescr_InvalidElemNsUri"), //$NON-NLS-1$
							cbAuxObjNamespace));
					break;
				case NS_URI_CONTAINS_SPACE:
					reasons.add(new Reason(//
					Severity.ERROR, sBundle.getString("errTitle_ElemNsUriContainsSpace"), //$NON-NLS-1$
							sBundle.getString("errDescr_ElemNsUriContainsSpace"), //$NON-NLS-1$
							cbAuxObjNamespace));
					break;

				case EMPTY_PREFIX:
					reasons.add(new Reason(//
					Severity.WARNING, sBundle.getString("wrnTitle_ElemNsPrefixNotSpecified"), //$NON-NLS-1$
							sBundle.getString("wrnDescr_ElemNsPrefixNotSpecified"), //$NON-NLS-1$
							fldAuxObjPrefix));
					break;
				case PREFIX_CONTAINS_SPACE:
					reasons.add(new Reason(//
					Severity.ERROR, sBundle.getString("errTitle_ElemPrefContainsSpace"), //$NON-NLS-1$
							sBundle.getString("errDescr_ElemPrefContainsSpace"), //$NON-NLS-1$
							fldAuxObjPrefix));
					break;
				case INVALID_PREFIX:
					reasons.add(new Reason(//
					Severity.ERROR, sBundle.getString("errTitle_InvalidElemPrefix"), //$NON-NLS-1$
							sBundle.getString("errDescr_InvalidElemPrefix"), //$NON-NLS-1$
							fldAuxObjPrefix));
					break;
				case PREFIX_OCCUPIED:
					Reason reason = mAuxObjNameEC.constructPrefixOccupiedReason();
					if (reason != null) {
						reasons.add(reason);
					}
					break;
				}
			}
		}

		// Same mapping as the element block, with attribute wording in every message.
		if (isAuxObjEnabled && !isElement) {
			List<QNameUiEditorController.ValidationIssue> issues = mAuxObjNameEC.getValidationStatus();
			for (QNameUiEditorController.ValidationIssue issue : issues) {
				switch (issue) {
				case INVALID_NAME:
					reasons.add(new Reason(//
					Severity.ERROR, sBundle.getString("errTitle_InvalidAttrName"), //$NON-NLS-1$
							sBundle.getString("errDescr_InvalidAttrName"), //$NON-NLS-1$
							fldAuxObjName));
					break;
				case NAME_CONTAINS_SPACE:
					reasons.add(new Reason(//
					Severity.ERROR, sBundle.getString("errTitle_AttrNameContainsSpace"), //$NON-NLS-1$
							sBundle.getString("errDescr_AttrNameContainsSpace"), //$NON-NLS-1$
							fldAuxObjName));
					break;

				case EMPTY_NS_URI:
					reasons.add(new Reason(//
					Severity.ERROR, sBundle.getString("errTitle_AttrNsUriNotSpecified"), //$NON-NLS-1$
							sBundle.getString("errDescr_AttrNsUriNotSpecified"), //$NON-NLS-1$
							cbAuxObjNamespace));
					break;
				case INVALID_NS_URI:
					reasons.add(new Reason(//
					Severity.ERROR, sBundle.getString("errTitle_InvalidAttrNsUri"), //$NON-NLS-1$
							sBundle.getString("errDescr_InvalidAttrNsUri"), //$NON-NLS-1$
							cbAuxObjNamespace));
					break;
				case NS_URI_CONTAINS_SPACE:
					reasons.add(new Reason(//
					Severity.ERROR, sBundle.getString("errTitle_AttrNsUriContainsSpace"), //$NON-NLS-1$
							sBundle.getString("errDescr_AttrNsUriContainsSpace"), //$NON-NLS-1$
							cbAuxObjNamespace));
					break;

				case EMPTY_PREFIX:
					reasons.add(new Reason(//
					Severity.WARNING, sBundle.getString("wrnTitle_AttrNsPrefixNotSpecified"), //$NON-NLS-1$
							sBundle.getString("wrnDescr_AttrNsPrefixNotSpecified"), //$NON-NLS-1$
							fldAuxObjPrefix));
					break;
				case PREFIX_CONTAINS_SPACE:
					reasons.add(new Reason(//
					Severity.ERROR, sBundle.getString("errTitle_AttrPrefContainsSpace"), //$NON-NLS-1$
							sBundle.getString("errDescr_AttrPrefContainsSpace"), //$NON-NLS-1$
							fldAuxObjPrefix));
					break;
				case INVALID_PREFIX:
					reasons.add(new Reason(//
					Severity.ERROR, sBundle.getString("errTitle_InvalidAttrPrefix"), //$NON-NLS-1$
							sBundle.getString("errDescr_InvalidAttrPrefix"), //$NON-NLS-1$
							fldAuxObjPrefix));
					break;
				case PREFIX_OCCUPIED:
					Reason reason = mAuxObjNameEC.constructPrefixOccupiedReason();
					if (reason != null) {
						reasons.add(reason);
					}
					break;

				}
			}
		}
		// Typed-mode checks: a missing object and a prefix conflict are errors, while an empty
		// prefix on a namespaced object is only a warning.
		if (isTypedSelected()) {

			if (mChosenSchemaObj == null) {
				reasons.add(new Reason(//
				Severity.ERROR, sBundle.getString("errTitle_SeqTypeNotSpecified"), //$NON-NLS-1$
						sBundle.getString("errDescr_SeqTypeNotSpecified"), //$NON-NLS-1$
						fldSchemaObjRef));
			}

			if (mNsRegException != null) {
				reasons.add(new Reason(//
				Severity.ERROR, mNsRegException.getErrorDlgTitle(), //
						mNsRegException.getErrorMsg(), //
						fldSchemaObjPrefix));
			}

			String nsUri = mChosenSchemaObj.getEntity().getNamespaceURI();
			if (!"".equals(nsUri)) {
				if (fldSchemaObjPrefix.getText().isEmpty()) {
					reasons.add(new Reason(//
					Severity.WARNING, sBundle.getString("wrnTitle_SchemaObjNsPrefixNotSpecified"), //$NON-NLS-1$
							sBundle.getString("wrnDescr_SchemaObjNsPrefixNotSpecified"), //$NON-NLS-1$
							fldSchemaObjPrefix));
				}
			}
		}

		return reasons;
	}

	/**
	 * Creates every Swing component and lays them out with GroupLayout. The schema tab is added
	 * before the untyped tab, which fixes the tab indexes used in createContent, and all nine
	 * untyped radio buttons join one button group so exactly one form is selected at a time.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		bgpAbstractKind = new javax.swing.ButtonGroup();
		tbpSchemaVsAbstracts = new javax.swing.JTabbedPane();
		pnlXmlSchema = new javax.swing.JPanel();
		lblSchemaObjRef = new javax.swing.JLabel();
		// The reference field is a subclass whose tooltip is computed on each hover from the
		// current selection.
		fldSchemaObjRef = new SchemaObjRefField();
		btnSchemaObjBrowse = new javax.swing.JButton();
		lblSeqTypeForm = new javax.swing.JLabel();
		cbSeqTypeForm = new javax.swing.JComboBox<TypedSeqTypeForm>();
		lblSchemaLocation = new javax.swing.JLabel();
		fldSchemaLocation = new javax.swing.JTextField();
		lblSchemaObjPrefix = new javax.swing.JLabel();
		fldSchemaObjPrefix = new javax.swing.JTextField();
		pnlUntyped = new javax.swing.JPanel();
		rbtnProcInstruction = new javax.swing.JRadioButton();
		fldProcInstrParam = new javax.swing.JTextField();
		jPanel1 = new javax.swing.JPanel();
		rbtnElement = new javax.swing.JRadioButton();
		rbtnAttribute = new javax.swing.JRadioButton();
		jPanel2 = new javax.swing.JPanel();
		rbtnItem = new javax.swing.JRadioButton();
		rbtnNode = new javax.swing.JRadioButton();
		rbtnText = new javax.swing.JRadioButton();
		rbtnComment = new javax.swing.JRadioButton();
		rbtnEmptySequence = new javax.swing.JRadioButton();
		rbtnDocumentNode = new javax.swing.JRadioButton();
		lblOccurance = new javax.swing.JLabel();
		cbOccurance = new javax.swing.JComboBox<OccuranceName>();
		separator1 = new javax.swing.JSeparator();
		lblResultXqExpr = new javax.swing.JLabel();
		fldResultXqExpr = new javax.swing.JTextField();
		lblWarningNotes = new javax.swing.JLabel();
		spWarningNotes = new javax.swing.JScrollPane();
		txtWarningNotes = new javax.swing.JTextPane();
		pnlAuxObjName = new javax.swing.JPanel();
		fldAuxObjName = new javax.swing.JTextField();
		chbAuxObjNamespace = new javax.swing.JCheckBox();
		lblAuxObjNamespace = new javax.swing.JLabel();
		cbAuxObjNamespace = new javax.swing.JComboBox();
		lblAuxObjPrefix = new javax.swing.JLabel();
		fldAuxObjPrefix = new javax.swing.JTextField();

		setName("Form"); // NOI18N

		tbpSchemaVsAbstracts.setName("tbpSchemaVsAbstracts"); // NOI18N

		pnlXmlSchema.setName("pnlXmlSchemaTab"); // NOI18N

		lblSchemaObjRef.setLabelFor(fldSchemaObjRef);
		lblSchemaObjRef.setText(sBundle.getString("lblSchemaObjectReference")); // NOI18N
		lblSchemaObjRef.setToolTipText(sBundle.getString("ttSchemaObjSelection")); // NOI18N
		lblSchemaObjRef.setName("lblSchemaObjRef"); // NOI18N

		// The reference field is read-only; objects are chosen only through the browse button.
		fldSchemaObjRef.setEditable(false);
		fldSchemaObjRef.setToolTipText(sBundle.getString("ttSchemaObjSelection")); // NOI18N
		fldSchemaObjRef.setName("fldSchemaObjRef"); // NOI18N

		btnSchemaObjBrowse.setIcon(new javax.swing.ImageIcon(getClass().getResource("/oracle/javatools/icons/tree.png"))); // NOI18N
		btnSchemaObjBrowse.setToolTipText(sBundle.getString("ttSchemaObjSelection")); // NOI18N
		btnSchemaObjBrowse.setName("btnSchemaObjBrowse"); // NOI18N

		lblSeqTypeForm.setLabelFor(cbSeqTypeForm);
		lblSeqTypeForm.setText(sBundle.getString("lblPsbSequenceTypeForm")); // NOI18N
		lblSeqTypeForm.setToolTipText(sBundle.getString("ttPossibleSeqTypeForm")); // NOI18N
		lblSeqTypeForm.setName("lblSeqTypeForm"); // NOI18N

		cbSeqTypeForm.setToolTipText(sBundle.getString("ttPossibleSeqTypeForm")); // NOI18N
		cbSeqTypeForm.setName("cbSeqTypeForm"); // NOI18N

		lblSchemaLocation.setLabelFor(fldSchemaLocation);
		lblSchemaLocation.setText(sBundle.getString("lblSchemaLocation")); // NOI18N
		lblSchemaLocation.setToolTipText(sBundle.getString("ttSchemaObjLocation")); // NOI18N
		lblSchemaLocation.setName("lblSchemaLocation"); // NOI18N

		fldSchemaLocation.setEditable(false);
		fldSchemaLocation.setToolTipText(sBundle.getString("ttSchemaObjLocation")); // NOI18N
		fldSchemaLocation.setName("fldSchemaLocation"); // NOI18N

		lblSchemaObjPrefix.setLabelFor(fldSchemaObjPrefix);
		lblSchemaObjPrefix.setText(sBundle.getString("lblPrefix")); // NOI18N
		lblSchemaObjPrefix.setToolTipText(sBundle.getString("ttSchemaObjPrefix")); // NOI18N
		lblSchemaObjPrefix.setName("lblSchemaObjPrefix"); // NOI18N

		fldSchemaObjPrefix.setToolTipText(sBundle.getString("ttSchemaObjPrefix")); // NOI18N
		fldSchemaObjPrefix.setName("fldSchemaObjPrefix"); // NOI18N

		javax.swing.GroupLayout pnlXmlSchemaLayout = new javax.swing.GroupLayout(pnlXmlSchema);
		pnlXmlSchema.setLayout(pnlXmlSchemaLayout);
		pnlXmlSchemaLayout.setHorizontalGroup(
				pnlXmlSchemaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pnlXmlSchemaLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(pnlXmlSchemaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
								.addComponent(cbSeqTypeForm, javax.swing.GroupLayout.Alignment.LEADING, 0, 386, Short.MAX_VALUE)
								.addGroup(pnlXmlSchemaLayout.createSequentialGroup()
										.addGroup(pnlXmlSchemaLayout
												.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
												.addComponent(lblSchemaObjRef)
												.addComponent(lblSchemaLocation)
												.addComponent(lblSeqTypeForm)
												.addComponent(fldSchemaLocation, javax.swing.GroupLayout.PREFERRED_SIZE, 280, javax.swing.GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED, 42, Short.MAX_VALUE)
										.addGroup(pnlXmlSchemaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
												.addComponent(lblSchemaObjPrefix)
												.addComponent(fldSchemaObjPrefix, javax.swing.GroupLayout.PREFERRED_SIZE, 64, javax.swing.GroupLayout.PREFERRED_SIZE)))
								.addGroup(pnlXmlSchemaLayout.createSequentialGroup()
										.addComponent(fldSchemaObjRef, javax.swing.GroupLayout.DEFAULT_SIZE, 353, Short.MAX_VALUE)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(btnSchemaObjBrowse)))
						.addContainerGap())
				);
		pnlXmlSchemaLayout.setVerticalGroup(
				pnlXmlSchemaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(pnlXmlSchemaLayout.createSequentialGroup()
						.addContainerGap()
						.addComponent(lblSchemaObjRef)
						.addGap(5, 5, 5)
						.addGroup(pnlXmlSchemaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
								.addComponent(fldSchemaObjRef, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(btnSchemaObjBrowse))
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(lblSeqTypeForm)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(cbSeqTypeForm, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
								.addGroup(pnlXmlSchemaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(lblSchemaLocation)
										.addComponent(lblSchemaObjPrefix, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(pnlXmlSchemaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
												.addComponent(fldSchemaLocation, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
												.addComponent(fldSchemaObjPrefix, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
												.addContainerGap(14, Short.MAX_VALUE))
				);

		tbpSchemaVsAbstracts.addTab(sBundle.getString("pnlXmlSchema"), pnlXmlSchema); // NOI18N

		pnlUntyped.setName("pnlUntyped"); // NOI18N

		// Joining the button group makes the radio buttons mutually exclusive.
		bgpAbstractKind.add(rbtnProcInstruction);
		rbtnProcInstruction.setText(sBundle.getString("strProcessingInstruction")); // NOI18N
		rbtnProcInstruction.setName("rbtnProcInstruction"); // NOI18N

		fldProcInstrParam.setToolTipText(sBundle.getString("ttProcInstruction")); // NOI18N
		// The processing-instruction field starts disabled; updateToUntypedForm enables it only
		// for that form.
		fldProcInstrParam.setEnabled(false);
		fldProcInstrParam.setName("fldProcInstrParam"); // NOI18N

		jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		jPanel1.setName("jPanel1"); // NOI18N

		bgpAbstractKind.add(rbtnElement);
		rbtnElement.setText(sBundle.getString("strElement")); // NOI18N
		rbtnElement.setName("rbtnElement"); // NOI18N

		bgpAbstractKind.add(rbtnAttribute);
		rbtnAttribute.setText(sBundle.getString("strAttribute")); // NOI18N
		rbtnAttribute.setName("rbtnAttribute"); // NOI18N

		javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
				jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(rbtnElement)
								.addComponent(rbtnAttribute))
								.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
		jPanel1Layout.setVerticalGroup(
				jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(rbtnElement)
						.addGap(18, 18, 18)
						.addComponent(rbtnAttribute)
						.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);

		jPanel2.setBorder(null);
		jPanel2.setName("jPanel2"); // NOI18N

		bgpAbstractKind.add(rbtnItem);
		rbtnItem.setText(sBundle.getString("strItem")); // NOI18N
		rbtnItem.setName("rbtnItem"); // NOI18N

		bgpAbstractKind.add(rbtnNode);
		rbtnNode.setText(sBundle.getString("strNode")); // NOI18N
		rbtnNode.setName("rbtnNode"); // NOI18N

		bgpAbstractKind.add(rbtnText);
		rbtnText.setText(sBundle.getString("strText")); // NOI18N
		rbtnText.setName("rbtnText"); // NOI18N

		bgpAbstractKind.add(rbtnComment);
		rbtnComment.setText(sBundle.getString("strComment")); // NOI18N
		rbtnComment.setName("rbtnComment"); // NOI18N

		bgpAbstractKind.add(rbtnEmptySequence);
		rbtnEmptySequence.setText(sBundle.getString("strEmptySequence")); // NOI18N
		rbtnEmptySequence.setName("rbtnEmptySequence"); // NOI18N

		bgpAbstractKind.add(rbtnDocumentNode);
		rbtnDocumentNode.setText(sBundle.getString("strDocumentNode")); // NOI18N
		rbtnDocumentNode.setName("rbtnDocumentNode"); // NOI18N

		javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(
				jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanel2Layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addGroup(jPanel2Layout.createSequentialGroup()
										.addComponent(rbtnItem)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(rbtnNode)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(rbtnText))
										.addGroup(jPanel2Layout.createSequentialGroup()
												.addComponent(rbtnComment)
												.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(rbtnEmptySequence))
												.addComponent(rbtnDocumentNode))
												.addContainerGap(33, Short.MAX_VALUE))
				);
		jPanel2Layout.setVerticalGroup(
				jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(jPanel2Layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(rbtnItem)
								.addComponent(rbtnNode)
								.addComponent(rbtnText))
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
								.addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
										.addComponent(rbtnEmptySequence)
										.addComponent(rbtnComment))
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(rbtnDocumentNode)
										.addContainerGap())
				);

		javax.swing.GroupLayout pnlUntypedLayout = new javax.swing.GroupLayout(pnlUntyped);
		pnlUntyped.setLayout(pnlUntypedLayout);
		pnlUntypedLayout.setHorizontalGroup(
				pnlUntypedLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(pnlUntypedLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(pnlUntypedLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addGroup(pnlUntypedLayout.createSequentialGroup()
										.addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
										.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pnlUntypedLayout.createSequentialGroup()
												.addGap(12, 12, 12)
												.addComponent(fldProcInstrParam, javax.swing.GroupLayout.DEFAULT_SIZE, 374, Short.MAX_VALUE))
												.addComponent(rbtnProcInstruction))
												.addContainerGap())
				);
		pnlUntypedLayout.setVerticalGroup(
				pnlUntypedLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(pnlUntypedLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(pnlUntypedLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(jPanel2, 0, 102, Short.MAX_VALUE))
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(rbtnProcInstruction)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(fldProcInstrParam, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addContainerGap(29, Short.MAX_VALUE))
				);

		tbpSchemaVsAbstracts.addTab(sBundle.getString("pnlUntyped"), pnlUntyped); // NOI18N

		lblOccurance.setLabelFor(cbOccurance);
		lblOccurance.setText(sBundle.getString("lblOccurance")); // NOI18N
		lblOccurance.setToolTipText(sBundle.getString("ttOccurance")); // NOI18N
		lblOccurance.setName("lblOccurance"); // NOI18N

		cbOccurance.setToolTipText(sBundle.getString("ttOccurance")); // NOI18N
		cbOccurance.setName("cbOccurance"); // NOI18N

		separator1.setName("separator1"); // NOI18N

		lblResultXqExpr.setLabelFor(fldResultXqExpr);
		lblResultXqExpr.setText(sBundle.getString("lblResultXQueryExpression")); // NOI18N
		lblResultXqExpr.setToolTipText(sBundle.getString("ttResultXqExpr")); // NOI18N
		lblResultXqExpr.setName("lblResultXqExpr"); // NOI18N

		fldResultXqExpr.setEditable(false);
		// The result expression uses a monospaced font in a read-only field.
		fldResultXqExpr.setFont(new java.awt.Font("Monospaced", 0, 13)); // NOI18N
		fldResultXqExpr.setToolTipText(sBundle.getString("ttResultXqExpr")); // NOI18N
		fldResultXqExpr.setName("fldResultXqExpr"); // NOI18N

		lblWarningNotes.setLabelFor(txtWarningNotes);
		lblWarningNotes.setText(sBundle.getString("lblWarningsNotes")); // NOI18N
		lblWarningNotes.setToolTipText(sBundle.getString("ttWarningsAndNotes")); // NOI18N
		lblWarningNotes.setName("lblWarningNotes"); // NOI18N

		spWarningNotes.setName("spWarningNotes"); // NOI18N

		txtWarningNotes.setEditable(false);
		txtWarningNotes.setToolTipText(sBundle.getString("ttWarningsAndNotes")); // NOI18N
		txtWarningNotes.setName("txtWarningNotes"); // NOI18N
		spWarningNotes.setViewportView(txtWarningNotes);

		// enableAuxObjectName casts this border to TitledBorder to retitle it, so replacing it
		// with another border type breaks that cast.
		pnlAuxObjName.setBorder(javax.swing.BorderFactory.createTitledBorder(sBundle.getString("lblAuxiliaryObjectName"))); // NOI18N
		pnlAuxObjName.setToolTipText(sBundle.getString("ttAuxObjectName")); // NOI18N
		pnlAuxObjName.setName("pnlAuxObjName"); // NOI18N

		fldAuxObjName.setToolTipText(sBundle.getString("ttAuxObjectName")); // NOI18N
		fldAuxObjName.setName("fldAuxObjName"); // NOI18N

		chbAuxObjNamespace.setText(sBundle.getString("cbxSetNamespace")); // NOI18N
		chbAuxObjNamespace.setToolTipText(sBundle.getString("ttAuxObjNamespace")); // NOI18N
		chbAuxObjNamespace.setName("chbAuxObjNamespace"); // NOI18N

		lblAuxObjNamespace.setLabelFor(chbAuxObjNamespace);
		lblAuxObjNamespace.setText(sBundle.getString("lblNamespace")); // NOI18N
		lblAuxObjNamespace.setToolTipText(sBundle.getString("ttAuxObjNamespace")); // NOI18N
		lblAuxObjNamespace.setName("lblAuxObjNamespace"); // NOI18N

		// The namespace combo is editable, and getAuxObjNamespace reads its editor text directly.
		cbAuxObjNamespace.setEditable(true);
		cbAuxObjNamespace.setToolTipText(sBundle.getString("ttAuxObjNamespace")); // NOI18N
		cbAuxObjNamespace.setName("cbAuxObjNamespace"); // NOI18N

		lblAuxObjPrefix.setLabelFor(fldAuxObjPrefix);
		lblAuxObjPrefix.setText(sBundle.getString("lblPrefix")); // NOI18N
		lblAuxObjPrefix.setToolTipText(sBundle.getString("ttAuxObjNamespace")); // NOI18N
		lblAuxObjPrefix.setName("lblAuxObjPrefix"); // NOI18N

		fldAuxObjPrefix.setToolTipText(sBundle.getString("ttAuxObjNamespace")); // NOI18N
		fldAuxObjPrefix.setName("fldAuxObjPrefix"); // NOI18N

		javax.swing.GroupLayout pnlAuxObjNameLayout = new javax.swing.GroupLayout(pnlAuxObjName);
		pnlAuxObjName.setLayout(pnlAuxObjNameLayout);
		pnlAuxObjNameLayout.setHorizontalGroup(
				pnlAuxObjNameLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(pnlAuxObjNameLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(pnlAuxObjNameLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pnlAuxObjNameLayout.createSequentialGroup()
										.addGroup(pnlAuxObjNameLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
												.addComponent(lblAuxObjNamespace)
												.addComponent(lblAuxObjPrefix))
												.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
												.addGroup(pnlAuxObjNameLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(cbAuxObjNamespace, 0, 322, Short.MAX_VALUE)
														.addComponent(fldAuxObjPrefix, javax.swing.GroupLayout.DEFAULT_SIZE, 322, Short.MAX_VALUE)))
														.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, pnlAuxObjNameLayout.createSequentialGroup()
																.addComponent(fldAuxObjName, javax.swing.GroupLayout.DEFAULT_SIZE, 231, Short.MAX_VALUE)
																.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																.addComponent(chbAuxObjNamespace)))
																.addContainerGap())
				);
		pnlAuxObjNameLayout.setVerticalGroup(
				pnlAuxObjNameLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(pnlAuxObjNameLayout.createSequentialGroup()
						.addGroup(pnlAuxObjNameLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(fldAuxObjName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addComponent(chbAuxObjNamespace))
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
								.addGroup(pnlAuxObjNameLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(lblAuxObjNamespace)
										.addComponent(cbAuxObjNamespace, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
										.addGroup(pnlAuxObjNameLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
												.addComponent(lblAuxObjPrefix)
												.addComponent(fldAuxObjPrefix, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
												.addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);

		// The outer layout stacks the tabs, the auxiliary-name panel, the occurrence row, a
		// separator, the result expression and the warnings pane.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addComponent(lblOccurance)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(cbOccurance, 0, 334, Short.MAX_VALUE))
						.addComponent(separator1, javax.swing.GroupLayout.DEFAULT_SIZE, 418, Short.MAX_VALUE)
						.addComponent(fldResultXqExpr, javax.swing.GroupLayout.DEFAULT_SIZE, 418, Short.MAX_VALUE)
						.addComponent(spWarningNotes, javax.swing.GroupLayout.DEFAULT_SIZE, 418, Short.MAX_VALUE)
						.addGroup(layout.createSequentialGroup()
								.addComponent(lblResultXqExpr)
								.addContainerGap(252, Short.MAX_VALUE))
								.addGroup(layout.createSequentialGroup()
										.addComponent(lblWarningNotes)
										.addContainerGap(298, Short.MAX_VALUE))
										.addComponent(pnlAuxObjName, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(tbpSchemaVsAbstracts, javax.swing.GroupLayout.DEFAULT_SIZE, 418, Short.MAX_VALUE)
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addComponent(tbpSchemaVsAbstracts, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(pnlAuxObjName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(lblOccurance)
								.addComponent(cbOccurance, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(separator1, javax.swing.GroupLayout.PREFERRED_SIZE, 3, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(lblResultXqExpr)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(fldResultXqExpr, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
								.addComponent(lblWarningNotes)
								.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(spWarningNotes, javax.swing.GroupLayout.DEFAULT_SIZE, 61, Short.MAX_VALUE))
				);
	}// </editor-fold>//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.ButtonGroup bgpAbstractKind;
	private javax.swing.JButton btnSchemaObjBrowse;
	private javax.swing.JComboBox cbAuxObjNamespace;
	/**
	 * Holds OccuranceName items.
	 */
	private javax.swing.JComboBox cbOccurance;
	private javax.swing.JComboBox<TypedSeqTypeForm> cbSeqTypeForm;
	private javax.swing.JCheckBox chbAuxObjNamespace;
	private javax.swing.JTextField fldAuxObjName;
	private javax.swing.JTextField fldAuxObjPrefix;
	private javax.swing.JTextField fldProcInstrParam;
	private javax.swing.JTextField fldResultXqExpr;
	private javax.swing.JTextField fldSchemaLocation;
	private javax.swing.JTextField fldSchemaObjPrefix;
	/**
	 * Declared as a plain text field but created as a SchemaObjRefField.
	 */
	private javax.swing.JTextField fldSchemaObjRef;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JLabel lblAuxObjNamespace;
	private javax.swing.JLabel lblAuxObjPrefix;
	private javax.swing.JLabel lblOccurance;
	private javax.swing.JLabel lblResultXqExpr;
	private javax.swing.JLabel lblSchemaLocation;
	private javax.swing.JLabel lblSchemaObjPrefix;
	private javax.swing.JLabel lblSchemaObjRef;
	private javax.swing.JLabel lblSeqTypeForm;
	private javax.swing.JLabel lblWarningNotes;
	private javax.swing.JPanel pnlAuxObjName;
	private javax.swing.JPanel pnlUntyped;
	private javax.swing.JPanel pnlXmlSchema;
	private javax.swing.JRadioButton rbtnAttribute;
	private javax.swing.JRadioButton rbtnComment;
	private javax.swing.JRadioButton rbtnDocumentNode;
	private javax.swing.JRadioButton rbtnElement;
	private javax.swing.JRadioButton rbtnEmptySequence;
	private javax.swing.JRadioButton rbtnItem;
	private javax.swing.JRadioButton rbtnNode;
	private javax.swing.JRadioButton rbtnProcInstruction;
	private javax.swing.JRadioButton rbtnText;
	private javax.swing.JSeparator separator1;
	private javax.swing.JScrollPane spWarningNotes;
	private javax.swing.JTabbedPane tbpSchemaVsAbstracts;
	private javax.swing.JTextPane txtWarningNotes;
	// End of variables declaration//GEN-END:variables

	private class SchemaObjRefField extends JTextField {
		/**
		 * Ignores the mouse position and builds the text from the current schema object on every
		 * hover.
		 */
		@Override
		public String getToolTipText(MouseEvent event) {
			return createSchemaObjRefToolTipText();
		}
	}

	/**
	 * Warning kinds that calculateWarning can return; READY means nothing needs to be shown.
	 */
	private static enum DialogDataWarningKind {
		SCHEMA_OBJECT_REQUIRED, //
		UNRESOLVED_SCHEMA_OBJ_KIND, //
		AMBIGUOUS_ST_FORM, //
		NS_PREFIX_CONFLICT, //
		EMPTY_TARGET_NAMESPACE_SCHEMA, //
		DEFAULT_ELEMENT_NAMESPACE_CONFLICT, //
		READY;//
	}

	/**
	 * A warning kind with optional parameters; only the default-namespace conflict passes any, and
	 * updateWarningAndNotes reads only the kind.
	 */
	private static class DialogDataWarning {
		DialogDataWarningKind mKind;

		String[] mParams;

		DialogDataWarning(DialogDataWarningKind kind, String... params) {
			mKind = kind;
			mParams = params;
		}
	}

	/**
	 * @param args the command line arguments
	 * @throws IOException
	 */
	public static void main(String args[]) throws IOException {

		// Runs the panel alone in a frame. The new mapper context has no IDE context, so browsing
		// opens the local chooser dialog.
		final JFrame frame = new JFrame();
		frame.setLayout(new BorderLayout());
		javax.swing.JPanel auxPane = new javax.swing.JPanel();
		auxPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		auxPane.setLayout(new BorderLayout());
		XQueryMapperContext ctxt = new XQueryMapperContext();

		XqNamespaceContext stNsCtxt = new XqNamespaceContext(true);
		final DialogNamespaceContext nsCtxt = new DialogNamespaceContext(stNsCtxt);

		final SequenceTypeEditorPanel mainPanel = new SequenceTypeEditorPanel(ctxt, nsCtxt);

		auxPane.add(mainPanel, BorderLayout.CENTER);

		final JButton closeBtn = new JButton("Close");
		closeBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				frame.setVisible(false);
				// Closing ends the whole process rather than just disposing the frame.
				System.exit(0);
			}
		});

		JPanel btnPanel = new JPanel();
		btnPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
		btnPanel.add(closeBtn);

		auxPane.add(btnPanel, BorderLayout.SOUTH);
		frame.add(auxPane, BorderLayout.CENTER);
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Written once when the class is initialized; it stays null if writing fails, and the local
	 * chooser then hands out elements with a null location.
	 */
	private static final URL tempFileUrl = prepareTempSchemaFile(); // used in the local chooser dialog

	/**
	 * Writes a schema to a temporary file and returns its URL. The schema declares atomic and list
	 * simple types, a complex type, and elements and attributes using them, so each kind the local
	 * chooser offers can be resolved against it.
	 */
	private static URL prepareTempSchemaFile() {
		final String testSchemaFileContent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n" + //
				"    \n" + //
				"<xsd:schema\n" + //
				"    xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" + //
				"    targetNamespace=\"http://xml.netbeans.org/examples/SequenceTypeEditorTest\"\n" + //
				"    xmlns:tns=\"http://xml.netbeans.org/examples/SequenceTypeEditorTest\"\n" + //
				"    elementFormDefault=\"qualified\">\n" + //
				"    \n" + //
				"    <xsd:simpleType name=\"AtomicSimpleType\">\n" + //
				"        <xsd:restriction base=\"xsd:string\">\n" + //
				"            <xsd:pattern value=\"\\d{3}-[A-Z]{2}\"/>\n" + //
				"        </xsd:restriction>\n" + //
				"    </xsd:simpleType>\n" + //
				"    \n" + //
				"    <xsd:simpleType name=\"AtomicIntegerType\">\n" + //
				"        <xsd:restriction base=\"xsd:integer\">\n" + //
				"            <xsd:minInclusive value=\"10000\"/>\n" + //
				"            <xsd:maxExclusive value=\"20000\"/>\n" + //
				"        </xsd:restriction>\n" + //
				"    </xsd:simpleType>\n" + //
				"    \n" + //
				"    <xsd:simpleType name=\"NonAtomicSimpleType\">\n" + //
				"         <xsd:list itemType=\"tns:AtomicIntegerType\"/>\n" + //
				"    </xsd:simpleType>\n" + //
				"    \n" + //
				"    <xsd:complexType name=\"TestComplexType\">\n" + //
				"        <xsd:sequence>\n" + //
				"            <xsd:element name=\"city\" type=\"xsd:string\"/>\n" + //
				"            <xsd:element ref=\"tns:TestPrimitiveTypeElement\"/>\n" + //
				"        </xsd:sequence>\n" + //
				"        <xsd:attribute name=\"orderDate\" type=\"xsd:date\"/>\n" + //
				"    </xsd:complexType>\n" + //
				"    \n" + //
				"    <xsd:element name=\"TestComplexElement\" type=\"tns:TestComplexType\"/>\n" + //
				"    \n" + //
				"    <xsd:element name=\"TestPrimitiveTypeElement\" type=\"xsd:string\"/>\n" + //
				"    \n" + //
				"    <xsd:element name=\"TestAtomicTypeElement\" type=\"tns:AtomicSimpleType\"/>\n" + //
				"    \n" + //
				"    <xsd:element name=\"TestNonAtomicTypeElement\" type=\"tns:NonAtomicSimpleType\"/>\n" + //
				"    \n" + //
				"    <xsd:attribute name=\"TestPrimitiveTypeAttribute\" type=\"xsd:string\"/>\n" + //
				"    \n" + //
				"    <xsd:attribute name=\"TestAtomicTypeAttribute\" type=\"tns:AtomicSimpleType\"/>\n" + //
				"    \n" + //
				"    <xsd:attribute name=\"TestNonAtomicTypeAttribute\" type=\"tns:NonAtomicSimpleType\"/>\n" + //
				"    \n" + //
				"</xsd:schema>";

		try {
			// The file lands in the default temporary directory, with a name prefix and a
			// time-based suffix so repeated runs do not collide.
			File tempFile = File.createTempFile("SequenceTypeEditorTest", Long.toString(System.nanoTime()));
			Writer fileWriter = new FileWriter(tempFile);
			fileWriter.write(testSchemaFileContent);
			fileWriter.close();

			// The file is deleted when the JVM exits normally.
			tempFile.deleteOnExit();
			return tempFile.toURL();
		} catch (IOException ex) {
			// On failure the stack trace is logged and null is returned, so class initialization
			// still succeeds.
			LogUtil.logStackTrace(SequenceTypeEditorPanel.class.getName(), ex);
			return null;
		}
	}

	/**
	 * Modal dialog offering one radio button per schema object kind, used when no IDE chooser
	 * exists. The caller reads getResult only after the dialog is hidden.
	 */
	private static class LocalChooserDlg extends JDialog {
		private ButtonGroup rBtnGroup;

		/**
		 * The modal flag makes setVisible in showLocalChooserDlg block until Close hides the
		 * dialog.
		 */
		public LocalChooserDlg(JFrame ownerFrame) {
			super(ownerFrame, "Chose Schema Object", true);
			createContent();
		}

		/**
		 * Maps the selected kind to a fixed object: named types and an element from the temporary
		 * schema's target namespace with prefix "ns0", or the built-in string type from the XML
		 * Schema namespace without a location. The attribute kind has no case, so choosing it
		 * returns null and the caller applies nothing.
		 */
		public XmlChooserElement getResult() {
			XmlChooserElement result = null;
			final String TEST_NS_URI = "http://xml.netbeans.org/examples/SequenceTypeEditorTest";
			QName schemaObjQName = null;

			switch (getSelectedKind()) {
			case COMPLEX_TYPE:
				schemaObjQName = new QName(TEST_NS_URI, "TestComplexType", "ns0");
				result = new XmlChooserElement.Adapter(tempFileUrl, XmlChooserTarget.SCHEMA_COMPLEX_TYPE, schemaObjQName);
				break;
			case ELEMENT:
				schemaObjQName = new QName(TEST_NS_URI, "TestComplexElement", "ns0");
				result = new XmlChooserElement.Adapter(tempFileUrl, XmlChooserTarget.SCHEMA_ELEMENT, schemaObjQName);
				break;
			case SIMPLE_ATOMIC:
				schemaObjQName = new QName(TEST_NS_URI, "AtomicSimpleType", "ns0");
				result = new XmlChooserElement.Adapter(tempFileUrl, XmlChooserTarget.SCHEMA_SIMPLE_TYPE, schemaObjQName);
				break;
			case SIMPLE_NON_ATOMIC:
				schemaObjQName = new QName(TEST_NS_URI, "NonAtomicSimpleType", "ns0");
				result = new XmlChooserElement.Adapter(tempFileUrl, XmlChooserTarget.SCHEMA_SIMPLE_TYPE, schemaObjQName);
				break;
			case PRIMITIVE_TYPE:
				schemaObjQName = new QName("http://www.w3.org/2001/XMLSchema", "string", "xs");
				result = new XmlChooserElement.Adapter(null, XmlChooserTarget.SCHEMA_PRIMITIVE_TYPE, schemaObjQName);
				break;
			}

			return result;
		}

		/**
		 * Radio action commands are DetailedSchemaObjKind constant names, so valueOf turns the
		 * selection back into a kind.
		 */
		private SchemaTypeUtil.DetailedSchemaObjKind getSelectedKind() {
			String actionCmd = rBtnGroup.getSelection().getActionCommand();
			return SchemaTypeUtil.DetailedSchemaObjKind.valueOf(actionCmd);
		}

		private void createContent() {
			rBtnGroup = new ButtonGroup();

			JPanel pnlButtonContainer = new JPanel();
			JRadioButton rbtnPrimitiveType = new JRadioButton("Primitive String");
			rbtnPrimitiveType.setActionCommand(SchemaTypeUtil.DetailedSchemaObjKind.PRIMITIVE_TYPE.name());
			rBtnGroup.add(rbtnPrimitiveType);
			pnlButtonContainer.add(rbtnPrimitiveType);
			// The primitive choice is preselected so the group always has a selection when
			// getResult runs.
			rbtnPrimitiveType.setSelected(true);

			JRadioButton rbtnSimpleAtomicType = new JRadioButton("Simple Atomic");
			rbtnSimpleAtomicType.setActionCommand(SchemaTypeUtil.DetailedSchemaObjKind.SIMPLE_ATOMIC.name());
			rBtnGroup.add(rbtnSimpleAtomicType);
			pnlButtonContainer.add(rbtnSimpleAtomicType);

			JRadioButton rbtnSimpleNonAtomicType = new JRadioButton("Simple Non Atomic");
			rbtnSimpleNonAtomicType.setActionCommand(SchemaTypeUtil.DetailedSchemaObjKind.SIMPLE_NON_ATOMIC.name());
			rBtnGroup.add(rbtnSimpleNonAtomicType);
			pnlButtonContainer.add(rbtnSimpleNonAtomicType);

			JRadioButton rbtnComplexType = new JRadioButton("Complex Type");
			rbtnComplexType.setActionCommand(SchemaTypeUtil.DetailedSchemaObjKind.COMPLEX_TYPE.name());
			rBtnGroup.add(rbtnComplexType);
			pnlButtonContainer.add(rbtnComplexType);

			JRadioButton rbtnSchemaElement = new JRadioButton("Schema Element");
			rbtnSchemaElement.setActionCommand(SchemaTypeUtil.DetailedSchemaObjKind.ELEMENT.name());
			rBtnGroup.add(rbtnSchemaElement);
			pnlButtonContainer.add(rbtnSchemaElement);

			JRadioButton rbtnSchemaAttribute = new JRadioButton("Schema Attribute");
			rbtnSchemaAttribute.setActionCommand(SchemaTypeUtil.DetailedSchemaObjKind.ATTRIBUTE.name());
			rBtnGroup.add(rbtnSchemaAttribute);
			pnlButtonContainer.add(rbtnSchemaAttribute);

			JPanel pnlBottomButton = new JPanel();
			pnlBottomButton.setBorder(new EmptyBorder(5, 0, 0, 0));

			JButton btnClose = new JButton("Close");
			btnClose.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Close only hides the dialog, which releases the blocked setVisible call; the
					// selection stays readable afterwards.
					LocalChooserDlg.this.setVisible(false);
				}
			});
			pnlBottomButton.add(btnClose);

			JPanel pnlMain = new JPanel();
			pnlMain.setLayout(new BorderLayout());
			pnlMain.setBorder(new EmptyBorder(5, 5, 5, 5));
			pnlMain.add(pnlButtonContainer, BorderLayout.CENTER);

			pnlMain.add(pnlBottomButton, BorderLayout.SOUTH);
			add(pnlMain);
		}
	}
}
