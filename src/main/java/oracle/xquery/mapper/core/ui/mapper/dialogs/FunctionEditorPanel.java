/*
 * Builds a Swing panel for defining an XQuery function signature: a function QName, an ordered
 * list of parameters shown in a table, and a result sequence type. The constructor builds the
 * widgets first and then wires them in createContent. After that, an optional setXQueryFunction
 * call can preload an existing declaration. Each parameter or result edit opens a modal dialog
 * that works on a clone of the panel's dialog namespace context, which is merged back only on OK.
 * validateContent checks the name and flags a clash by name, namespace and arity. getCallPoint and
 * getGenOptions hand the result to the mapper, and property changes report parameter renames and
 * removals.
 */
package oracle.xquery.mapper.core.ui.mapper.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.xml.namespace.QName;

import oracle.ide.Ide;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Node;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.namespace.DialogNamespaceContext;
import oracle.xquery.mapper.core.common.namespace.IXqNamespaceContext;
import oracle.xquery.mapper.core.common.namespace.XqNamespaceContext;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.impl.XQueryModelFactory;
import oracle.xquery.mapper.core.ui.XQueryMapperContext;
import oracle.xquery.mapper.jdev.api.SimpleLocationProvider;
import oracle.xquery.mapper.jdev.api.XQueryCallPoint;
import oracle.xquery.mapper.jdev.api.XQueryMapperApi;
import oracle.xquery.mapper.jdev.ui.util.MnemonicUtils;

/**
 * Implements both the validator and content-panel contracts, so a wrapper dialog can build, check
 * and dismiss it. The parameter events are fired through JComponent's own property change support.
 */
public class FunctionEditorPanel extends javax.swing.JPanel implements UserInputValidator, UiContentPanel {

	// Resource bundle for this class
    private static final ResourceBundle sBundle = DialogUtils.sBundle;
    // Fired with a parameter's old local name, and for a rename its new one, so the Edit Signature
    // action can update or delete the parameter's references.
    public static final String PROP_PARAMETER_RENAMED = "parameter.renamed";
    /**
     * Fired after a row leaves the table, with the deleted parameter's local name as the old value
     * and null as the new value.
     */
    public static final String PROP_PARAMETER_REMOVED = "parameter.removed";
	/**
	 * May be null, as in main; createContent then suggests a fixed function name instead of one
	 * made unique against the model.
	 */
	private XQueryMapperContext mXqMapperCtxt;

    /**
     * When false the generate checkbox is hidden while still selected, so the user cannot turn
     * generation or validation off.
     */
    private boolean mFunctionIsOptional;
    /**
     * Typed view of the same object as srcTable; all row access goes through its table model,
     * whose row order is the parameter order.
     */
    private SimpleTableScrollPain<INamedType> mSourceTablePanel;
    /**
     * Result type; stays null until setXQueryFunction or an accepted result-type dialog sets it.
     */
    private ISequenceTypeDeclaration mTargetStd;
    /**
     * This panel's own namespace context; sub-dialogs merge their prefixes into it on OK, and
     * deleting a parameter unregisters the parameter's prefixes from it.
     */
    private DialogNamespaceContext mDlgNsCtxt;
    /**
     * Binds the name field, namespace combo and prefix field to one QName and reports their
     * validation issues; null until createContent runs.
     */
    private QNameUiEditorController mFuncNameEC;
    /**
     * Function being edited, or null for a new one; used only so the uniqueness check skips the
     * function's own declaration.
     */
    private IXQueryFunction mEditedFunc;

    /**
     * Creates new form FunctionEditorPanel
     */
    public FunctionEditorPanel(XQueryMapperContext xqMapperCtxt, XqNamespaceContext baseNsCtxt, boolean functionIsOptional) {
    	mXqMapperCtxt = xqMapperCtxt;
    	// Builds the panel's context from the base one; dismissContent releases it again.
    	mDlgNsCtxt = new DialogNamespaceContext(baseNsCtxt);
    	mFunctionIsOptional = functionIsOptional;
        // Must run before createContent, which attaches listeners and the name controller to the
        // widgets created here.
        initComponents();
        createContent();
    }


    /**
     * Preloads an existing declaration and must be called after construction, because it uses the
     * name controller and table built in createContent. The function's name replaces the prefilled
     * suggestion.
     */
    public void setXQueryFunction(IXQueryFunction xqFunc) {

    	mEditedFunc = xqFunc;
    	// Function name
    	QName funcQName = xqFunc.getFunctionDecl().getName();
    	mFuncNameEC.setQName(funcQName);

    	// Function parameters (sources)
        List<INamedType> params = xqFunc.getFunctionDecl().getParameters();
        for (INamedType param : params) {
        	// Each row is a new named-type object built from the parameter's name and type, added
        	// in declaration order.
        	INamedType nType = XQueryModelFactory.createNamedType(param.getName(), param.getType());
        	mSourceTablePanel.getTableModel().insertBeforeRow(nType, -1);
        }

        // Function type (target)
        mTargetStd = xqFunc.getFunctionDecl().getType();
        // The read-only target field changes only here and in editTarget.
        fldTargetObject.setText(mTargetStd.toString());
    }


    /**
     * Returns the signature for code generation, or null when the checkbox is cleared. Sources
     * follow table order, so a parameter's position equals its row index. For example, rows $a and
     * $b give sources [a, b]. Each source and the result type are also registered with the
     * location provider.
     */
    public XQueryCallPoint getCallPoint() {

    	// If the function shouldn't be generated, return null
        // (which guarantees that no references to this function will be generated)
        if (!cbxGenerateFunction.isSelected()) {
        	return null;
        }

        // Sources = function parameters
        SimpleLocationProvider locationProvider = new SimpleLocationProvider();
        List<INamedType> sources = new ArrayList<INamedType>();

        // The table panel is set in createContent, which the constructor always runs.
        if (mSourceTablePanel != null) {
        	List<INamedType> rows = mSourceTablePanel.getTableModel().getRows();

	        for (INamedType row : rows) {
	            sources.add(row);
	            locationProvider.putLocation(row); // put positions for the whole function signature
	        }
        }

        // Target: Function result type
        if (mTargetStd != null) {
        	locationProvider.putLocation(mTargetStd); // put position for the whole function signature
        }

        // A result type that was never chosen is passed through as null.
        XQueryCallPoint result = new XQueryCallPoint(sources, mTargetStd, locationProvider);
        return result;
    }


    /**
     * Builds generator options. FUNCTION_NAME is added only when the controller computes a QName,
     * so an unresolvable name simply leaves that key out. POPULATE_EMPTY_PREFIX is always set to
     * false.
     */
    public Map getGenOptions() {

    	Map genOptions = new HashMap();

    	QName funcQName = mFuncNameEC.calculateObjQName();
		if (funcQName != null) {
			genOptions.put(XQueryMapperApi.GenOptions.FUNCTION_NAME, funcQName);
		}

        // Don't let a function with an empty prefix get a populated prefix
		genOptions.put(XQueryMapperApi.GenOptions.POPULATE_EMPTY_PREFIX, false);

        return genOptions;
    }

    /**
     * Notified when the function name, its prefix or its namespace is edited.
     */
    public void addNameChangeListener(ChangeListener l) {
        // Delegates to the name controller, which exists once the constructor has run
        // createContent.
        mFuncNameEC.addChangeListener(l);
    }

	/**
	 * @see oracle.xquery.mapper.core.ui.mapper.dialogs.UiContentPanel#createContent()
	 */
    public void createContent() {

    	// Function name
        mFuncNameEC = new QNameUiEditorController(
                mDlgNsCtxt,
                fldFuncName,
                null,
                cbFuncNsUri,
                lblFuncNsUri,
                fldFuncPrefix,
                lblFuncPrefix,
                IXqNamespaceContext.QNameKind.FUNC);

        // The lookup is null-safe because the mapper context may be null, as it is in main.
        IXQueryModel xqModel = mXqMapperCtxt != null ? mXqMapperCtxt.getXqModel() : null;

        //Prefill function name
        if (xqModel != null) {
        	// Asks DialogUtils for a name not yet used in the model. The name is placed in the
        	// standard XQuery local-functions namespace under the prefix local, so a new function
        	// starts without a clash.
        	String uniqueFuncName = DialogUtils.calculateUniqueFuncName(xqModel);
        	QName suggestedFuncName = new QName("http://www.w3.org/2005/xquery-local-functions",
        			uniqueFuncName, "local");
        	mFuncNameEC.setQName(suggestedFuncName);
        } else {
        	// Without a model nothing can be checked, so the fixed local name func is suggested.
        	QName suggestedFuncName = new QName("http://www.w3.org/2005/xquery-local-functions",
        			"func", "local");
        	mFuncNameEC.setQName(suggestedFuncName);
        }


        // Checkbox
        cbxGenerateFunction.addActionListener(new ActionListener() {
			// This listener carries the checkbox's behaviour; the listener added in initComponents
			// calls an empty handler.
			public void actionPerformed(ActionEvent e) {
				// Enables or disables the whole editor to match the checkbox state.
				setFuncGenerationFlag(cbxGenerateFunction.isSelected());
			}
        });

        // cbxGenerateFunction is only needed when the function is optional
        cbxGenerateFunction.setVisible(mFunctionIsOptional);

        // Sources
        mSourceTablePanel = (SimpleTableScrollPain<INamedType>)SimpleTableScrollPain.class.cast(srcTable);

        // Renders each row: column 0 as a dollar sign before the name as written by QNameUtil, and
        // column 1 as the type without its wrapper. Any other case yields an empty string.
        SimpleTableScrollPain.IRowValues<INamedType> rows =
            new SimpleTableScrollPain.IRowValues<INamedType>() {
              public String getRowValue(INamedType row, int columnIndex) {
                // Also filters out null rows, which fall through to the empty string.
                if (row instanceof INamedType) {
                  if (columnIndex==0) {
                    // Uses the GENERAL kind for variable names, the same kind
                    // unregisterParamNamespaces drops when a row is deleted.
                    return "$" + QNameUtil.qNameToString(row.getName(), mDlgNsCtxt, IXqNamespaceContext.QNameKind.GENERAL); // Show QName
                  } else {
                    ISequenceTypeDeclaration std = row.getType();
                    if (std != null) {
                      return std.toString(mDlgNsCtxt, false); // false == Don't show any decoration (like "element(" )
                    }
                  }
                }
                return "";
              }

              // Does nothing, so any value written back through this hook is dropped; in this
              // class, rows change only through the table model calls in the button handlers.
              public void setRowValue(INamedType row, int columnIndex, Object value) {
              }
            };

        // Header order must match the column indexes used in getRowValue: parameter first,
        // definition second.
        ArrayList columnNames = new ArrayList();
        columnNames.add(sBundle.getString("column_title_parameter"));
        columnNames.add(sBundle.getString("column_title_definition"));

        // Starts empty; setXQueryFunction or the Add button fill it later.
        mSourceTablePanel.init(new ArrayList<INamedType>(), columnNames, rows);

        JTable table = mSourceTablePanel.getTable();
        // Single selection keeps getSelectedRow meaningful for the button handlers, each of which
        // acts on one row.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);
        // Width changes go to the definition column, since the parameter column is fixed below.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        TableColumn firstColumn = table.getColumnModel().getColumn(0);
        // The parameter column is fixed at 100 pixels, while the definition column starts at 250
        // and can be resized.
        firstColumn.setPreferredWidth(100);
        firstColumn.setResizable(false);

        TableColumn secondColumn = table.getColumnModel().getColumn(1);
        secondColumn.setPreferredWidth(250);
        secondColumn.setResizable(true);

        // Enable the Delete and Edit buttons for certain selections in the source table
        mSourceTablePanel.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
              // Recomputes the button states on every selection change, including the empty
              // selection left after the last row is deleted.
              updateSourceButtons();
            }
          });

        //Mouse double-click on a row in the Sources table (either on the first cell or the second cell)
        //calls the same dialog as the "Edit" button dialog.
        mSourceTablePanel.getTable().addMouseListener(new MouseAdapter() {
        	public void mouseClicked(MouseEvent e) {
        		// Only double clicks open the editor; single clicks just select the row.
        		if (e.getClickCount() == 2) {
        			Point clickPoint = e.getPoint();
        			// rowAtPoint gives -1 for a click below the last row, and editSrcTableRow
        			// ignores that value.
        			int iRow = mSourceTablePanel.getTable().rowAtPoint(clickPoint);
        			editSrcTableRow(iRow);
        		}
        	}
        });

        // Add source button
        btnAddSource.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// Null means the dialog was cancelled, so nothing is added.
            	INamedType source = editNamedType(null);
            	if (source != null) {
            		// Inserts at position -1, as setXQueryFunction does when loading parameters.
            		// The returned index is then selected, which also updates the buttons through
            		// the selection listener.
            		int iRow = mSourceTablePanel.getTableModel().insertBeforeRow(source, -1);
            		mSourceTablePanel.getTable().getSelectionModel().setSelectionInterval(iRow, iRow);
            	}
            }
        });

        btnDeleteSource.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		int iRow = mSourceTablePanel.getTable().getSelectedRow();
        		if (iRow == -1) { // this can happen when 'Delete' button is clicked, while no rows are selected
        			return;
        		}

        		INamedType param = mSourceTablePanel.getTableModel().getRow(iRow);
        		// Prefixes are unregistered while the row object is still at hand, before removal.
        		// The removal event then carries the old local name so the parameter's references
        		// can be updated.
        		unregisterParamNamespaces(param);
        		mSourceTablePanel.getTableModel().removeRow(iRow);
        		firePropertyChange(PROP_PARAMETER_REMOVED, param.getName().getLocalPart(), null);

        		if (mSourceTablePanel.getTableModel().getRowCount() <= 0) {
        			// Empty table: no rows are selected, and delete button should be disabled
        			btnDeleteSource.setEnabled(false);
        			return;
        		}

                // Example: with three rows, deleting row 2 leaves two rows, so 2 > 1 and row 1 is
                // selected. Deleting row 0 selects the former row 1, which is now at index 0.
                if (iRow > mSourceTablePanel.getTableModel().getRowCount() - 1) {
                	// Deleting past-last-row
                	mSourceTablePanel.getTable().changeSelection(mSourceTablePanel.getTableModel().getRowCount() - 1, 0, false, false);
                } else {
                	// Deleting intermediate row, and the row now at the same position becomes selected
                	mSourceTablePanel.getTable().changeSelection(iRow, 0, false, false);
                }
        	}
        });

        btnEditSource.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		// Gives -1 when nothing is selected; editSrcTableRow returns early for that value.
        		int iRow = mSourceTablePanel.getTable().getSelectedRow();
        		editSrcTableRow(iRow);
        	}
        });

        btnUpSource.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		int iRow = mSourceTablePanel.getTable().getSelectedRow();
        		// Row 0 and no selection (-1) are skipped. Otherwise the row moves up and the
        		// selection follows it; for example, row 2 becomes row 1 and stays selected.
        		if (iRow > 0) {
                	mSourceTablePanel.getTableModel().moveUp(iRow);
                	iRow--;
                    mSourceTablePanel.getTable().getSelectionModel().setSelectionInterval(iRow, iRow);
        		}
        	}
        });

        btnDownSource.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		int iRow = mSourceTablePanel.getTable().getSelectedRow();
        		int rowCount = mSourceTablePanel.getTable().getRowCount();
        		// Skips the case of no selection, and the selection follows the moved row; for
        		// example, row 0 becomes row 1. updateSourceButtons enables the Down button only
        		// above the last row.
        		if (iRow < rowCount && iRow != -1) {
            		mSourceTablePanel.getTableModel().moveDown(iRow);
                	iRow++;
                    mSourceTablePanel.getTable().getSelectionModel().setSelectionInterval(iRow, iRow);
        		}
        	}
        });

        // Result type
        fldTargetObject.addMouseListener(new MouseAdapter() {
        	public void mouseClicked(MouseEvent e) {
        		if (e.getClickCount() == 2) {
        			// Double-clicking the read-only result field acts like the Edit button.
        			editTarget();
        		}
        	}
        });
        btnEditTarget.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		editTarget();
        	}
        });

        // Runs after every widget is built, so the whole hierarchy is checked in one pass.
        MnemonicUtils.processComponentHierarchy(this); // Check any non-unique mnemonics

        validate();
        // Recomputed here because the call in initComponents ran before any layout or content
        // existed.
        setMinimumSize(getPreferredSize());
    }


	/**
	 * @see oracle.xquery.mapper.core.ui.mapper.dialogs.UiContentPanel#dismissContent()
	 */
	public void dismissContent() {
		// Releases the name controller first, then the namespace context it was built on.
		mFuncNameEC.dismiss();
		mDlgNsCtxt.dismiss();
	}


    /**
     * Turns the whole editor on or off to match the generate checkbox.
     */
    private void setFuncGenerationFlag(boolean genFuncFlag) {
		//Event fired by the "Generate Function" checkbox
		mFuncNameEC.setGlobalEnable(genFuncFlag);
		btnAddSource.setEnabled(genFuncFlag);
		mSourceTablePanel.setEnabled(genFuncFlag);
		btnEditTarget.setEnabled(genFuncFlag);
		if (genFuncFlag) {
			// Re-enabling does not switch every row button on; their state still depends on the
			// current selection.
			updateSourceButtons();
		} else {
			// Disabled explicitly, even with a row selected, because updateSourceButtons is
			// skipped on this branch.
			btnDeleteSource.setEnabled(false);
	        btnEditSource.setEnabled(false);
	        btnUpSource.setEnabled(false);
	        btnDownSource.setEnabled(false);
		}
    }

    private void updateSourceButtons() {

    	// Buttons are left enabled or disabled as follows:
        // "Delete" and "Edit" will be disabled when no rows are selected in the source table;
        // "Up" will be disabled when the top row is selected;
        // "Down" will be disabled when the last row is selected

    	int row = mSourceTablePanel.getTable().getSelectedRow(); // "row" = -1 when no rows are selected in source table
        int rowCount = mSourceTablePanel.getTable().getRowCount();

        btnDeleteSource.setEnabled(row != -1);
        btnEditSource.setEnabled(row != -1);
        btnUpSource.setEnabled(row > 0);  //Prevents the top row from going higher but still enables it when something else is selected.
        // Example: with three rows and row 2 selected, Delete, Edit and Up are enabled and Down is
        // disabled, because 2 is not below 2.
        btnDownSource.setEnabled(row != -1 && row < (rowCount - 1));
    }


    /**
     * Opens the result-type dialog on the current type. Prefixes added in a cancelled dialog never
     * reach this panel, since the dialog works on a clone. On OK the clone is merged back before
     * the new type is read and shown.
     */
    private void editTarget() {
    	DialogNamespaceContext editorNsCtxt = mDlgNsCtxt.clone(); //Disconnect clone namespace context from other dialogs
    	// Call [re]define target dialog (sequence type declaration editor)
    	SequenceTypeEditorPanel editorPanel = new SequenceTypeEditorPanel(this.mXqMapperCtxt, editorNsCtxt);

        String dlgTitle = sBundle.getString("dlg_title_result_type");
        SimplePanelWrapperDialog editDialog = new SimplePanelWrapperDialog(Ide.getMainWindow(), editorPanel, dlgTitle, null);

        editorPanel.setSequenceType(mTargetStd); // init value
        if (!WizardLauncher.runDialog(editDialog)) { // Cancel button
        	return;
        }

        // Otherwise, put the new updated target from the "result type" editor dialog:
        mDlgNsCtxt.updateFrom(editorNsCtxt);
        // Replaced only on OK; Cancel leaves the previous type and field text as they were.
        mTargetStd = editorPanel.getSequenceType();
        fldTargetObject.setText(mTargetStd.toString());
    }


    /**
     * When this method is called, some row in the source table needs to be edited
     * (the number of this row is passed as an argument).
     * The row becomes opened for editing when:
     * (1) the user double-clicks on this row (regardless of which cell of this row is clicked),
     * or (2) the row (regardless of which cell on this row is selected) is selected and then the user clicks "Edit" button.
     *
     * @param iRow - the row number in source table that needs to be edited
     */
    private void editSrcTableRow(int iRow) {

    	if (iRow == -1) { // No row is selected
    		return;
    	}

    	// Kept so its local name can be reported after modifyRow replaces the row.
    	INamedType oldSource = mSourceTablePanel.getTableModel().getRow(iRow);

    	// Now edit the old source with the help of a dialog and return a new source
    	// (the old or the one to replace it)

    	INamedType newSource = editNamedType(oldSource);
        if (newSource != null) {
        	// Replaces the row in place, so the parameter keeps its position in the signature.
        	mSourceTablePanel.getTableModel().modifyRow(newSource, iRow);
        	// Equal names fire nothing.
        	firePropertyChange(PROP_PARAMETER_RENAMED, oldSource.getName().getLocalPart(), newSource.getName().getLocalPart());
        }
    }


    /**
     * Opens the parameter editor dialog.
     *
     * @param oldValue - the initial parameter, or null for a new one
     * @return the edited parameter, or null if the dialog was cancelled
     */
    private INamedType editNamedType(INamedType oldValue) {

    	// Names already in the table are passed to the dialog; when editing, this set still holds
    	// the edited parameter's own name.
    	Set<QName> varNames = calculateVarNamesList();

    	// Call dialog for source definition
    	DialogNamespaceContext editorNsCtxt = mDlgNsCtxt.clone(); //Disconnect clone namespace context from other dialogs
    	FuncParameterEditorPanel editorPanel = new FuncParameterEditorPanel(this.mXqMapperCtxt, editorNsCtxt, varNames);

    	String dlgTitle = sBundle.getString("dlg_title_parameter");
    	SimplePanelWrapperDialog editDialog = new SimplePanelWrapperDialog(Ide.getMainWindow(), editorPanel, dlgTitle , null);
    	// Null starts an empty dialog for a new parameter.
    	editorPanel.setNamedType(oldValue); // init value
    	// On Cancel the cloned context is simply dropped, so no prefix it registered survives.
    	if (!WizardLauncher.runDialog(editDialog)) { // Cancel button
    		return null;
    	}

    	// Otherwise, put the new updated source from the "source definition" editor dialog:
        mDlgNsCtxt.updateFrom(editorNsCtxt);
        INamedType source = editorPanel.getNamedType();

    	return source;
    }


	/**
	 * @return the set of QNames of the variables currently in the source table, like {$a, $b1, $b2}
	 */
	private Set<QName> calculateVarNamesList() {
    	// Duplicate names collapse into one entry because the result is a set; an empty table
    	// yields an empty set.
    	List<INamedType> sources = mSourceTablePanel.getTableModel().getRows();
    	Set<QName> varNames = new HashSet<QName>();

		for (int i = 0; i < sources.size(); i++) {
			INamedType source = sources.get(i);

			varNames.add(source.getName()); // Just the variable name: "a" in $a
		}

		return varNames;
    }


    /**
     * Removes the prefixes a deleted parameter brought in: the variable name's prefix as GENERAL,
     * and the type's typed and untyped object names' prefixes as ELEM. A null parameter is
     * ignored.
     */
    private void unregisterParamNamespaces(INamedType param) {
    	if (param == null) {
    		return;
    	}

    	QName paramName = param.getName();

    	ISequenceTypeDeclaration std = param.getType();
    	QName typedName = std.getEffectiveTypedObjName();
    	QName untypedName = std.getEffectiveUntypedObjName();

    	// General prefix for variable name
    	mDlgNsCtxt.unregisterPrefix(paramName, IXqNamespaceContext.QNameKind.GENERAL);

    	// Element prefixes
    	mDlgNsCtxt.unregisterPrefix(typedName, IXqNamespaceContext.QNameKind.ELEM);
    	mDlgNsCtxt.unregisterPrefix(untypedName, IXqNamespaceContext.QNameKind.ELEM);
    }


    /**
     * Reports whether any open editor's context node is this exact node object. The comparison is
     * by identity, so an equal but distinct node gives false.
     */
    public static boolean isMapperEditorOpen(Node mapperNode) {
        List allOpenEditors = EditorManager.getEditorManager().getAllEditors();

        for (int i = 0; i < allOpenEditors.size(); ++i) {
            Editor editor = (Editor)allOpenEditors.get(i);
            Node node = editor.getContext().getNode();

            if (node == mapperNode) {
                return true;
            }
        }

        return false;
    }


	/**
	 * Builds errors and warnings in the order found: name issues first, then an empty parameter
	 * list, then a clash with another function.
	 */
	public List<Reason> validateContent() {

		ArrayList<Reason> reasons = new ArrayList<Reason>();

		// An optional function whose checkbox is cleared will not be generated, so nothing is
		// checked; a mandatory function is always checked.
		if (mFunctionIsOptional) {
			if (!cbxGenerateFunction.isSelected()) {
				return reasons; // no validation is necessary
			}
		}

		// Validate function name and namespace
		List<QNameUiEditorController.ValidationIssue> issues = mFuncNameEC.getValidationStatus();
		// Each controller issue becomes one reason that points at the field to focus; only a
		// missing prefix is a warning, and the other issues are errors.
		for (QNameUiEditorController.ValidationIssue issue: issues) {
			switch (issue) {
			case EMPTY_NAME:
				reasons.add(new Reason(
		        			Severity.ERROR,
		        			sBundle.getString("errTitle_FuncNameNotSpecified"),
		        			sBundle.getString("errDescr_FuncNameNotSpecified"),
		        			fldFuncName));
				break;
			case EMPTY_NS_URI:
				reasons.add(new Reason(
		        			Severity.ERROR,
		        			sBundle.getString("errTitle_FuncNsUriNotSpecified"),
		        			sBundle.getString("errDescr_FuncNsUriNotSpecified"),
		        			cbFuncNsUri));
				break;
			case EMPTY_PREFIX:
				reasons.add(new Reason(
		        			Severity.WARNING,
		        			sBundle.getString("wrnTitle_FuncNsPrefixNotSpecified"),
		        			sBundle.getString("wrnDescr_FuncNsPrefixNotSpecified"),
		        			fldFuncPrefix));
				break;
			case NAME_CONTAINS_SPACE:
				reasons.add(new Reason(
		        			Severity.ERROR,
		        			sBundle.getString("errTitle_FuncNameContainsSpace"),
		        			sBundle.getString("errDescr_FuncNameContainsSpace"),
		        			fldFuncName));
				break;
			case NS_URI_CONTAINS_SPACE:
				reasons.add(new Reason(
		        			Severity.ERROR,
		        			sBundle.getString("errTitle_FuncNsUriContainsSpace"),
		        			sBundle.getString("errDescr_FuncNsUriContainsSpace"),
		        			cbFuncNsUri));
				break;
			case PREFIX_CONTAINS_SPACE:
				reasons.add(new Reason(
	        			Severity.ERROR,
	        			sBundle.getString("errTitle_FuncPrefContainsSpace"),
	        			sBundle.getString("errDescr_FuncPrefContainsSpace"),
	        			fldFuncPrefix));
				break;
			case INVALID_NAME:
				reasons.add(new Reason(
	        			Severity.ERROR,
	        			sBundle.getString("errTitle_InvalidFuncName"),
	        			sBundle.getString("errDescr_InvalidFuncName"),
	        			fldFuncName));
				break;
			case INVALID_NS_URI:
				reasons.add(new Reason(
	        			Severity.ERROR,
	        			sBundle.getString("errTitle_InvalidFuncNsUri"),
	        			sBundle.getString("errDescr_InvalidFuncNsUri"),
	        			cbFuncNsUri));
				break;
			case INVALID_PREFIX:
				reasons.add(new Reason(
	        			Severity.ERROR,
	        			sBundle.getString("errTitle_InvalidFuncPrefix"),
	        			sBundle.getString("errDescr_InvalidFuncPrefix"),
	        			fldFuncPrefix));
				break;
			case PREFIX_OCCUPIED:
				// The controller builds this reason itself and may return null, in which case
				// nothing is added.
				Reason reason = mFuncNameEC.constructPrefixOccupiedReason();
				if (reason != null){reasons.add(reason);};
				break;
			}// switch (issue)
		}// for

		// Notify the user that the parameter list is empty
		if (mSourceTablePanel.getTable().getRowCount() < 1) {
			reasons.add(new Reason(
						UserInputValidator.Severity.WARNING,
						sBundle.getString("wrnTitle_NoFuncParams"),
						sBundle.getString("wrnDescr_NoFuncParams"),
						this.btnAddSource));
		}

		// Notify the user that this is a not unique function
		IXQueryModel xqModel = mXqMapperCtxt.getXqModel();
        if (xqModel != null) {
        	List<IXQueryFunction> functions = xqModel.getFunctions(); // all functions
        	if (functions != null) {
        		// Without a computable name there is nothing to compare against.
        		QName localFuncQName = mFuncNameEC.calculateObjQName();
        		if (localFuncQName != null) {
        			// Arity is the current row count rather than the declaration's, so adding or
        			// removing parameters changes the outcome.
        			int localFuncArity = mSourceTablePanel.getTable().getRowCount();
        			for (IXQueryFunction function : functions) {
        				// The edited function does not clash with itself.
        				if (mEditedFunc != null && function.getFunctionDecl().equals(mEditedFunc.getFunctionDecl()))
        					continue;
        				QName funcName = function.getFunctionDecl().getName();
        				String name = funcName.getLocalPart();
        				// Resolves the other function's prefix through this dialog's context, so
        				// the namespace URIs are compared rather than the prefixes.
        				String nsUri = mDlgNsCtxt.getNamespaceURI(funcName.getPrefix(), IXqNamespaceContext.QNameKind.FUNC);
        				int arity = function.getFunctionDecl().getParameters().size();

        				// Example: editing local:map with two rows clashes with another local:map
        				// that takes two parameters, but not with one that takes three.
        				if (CommonUtils.nullEquals(localFuncQName.getLocalPart(), name)
        						&& CommonUtils.nullEquals(localFuncQName.getNamespaceURI(), nsUri)
        						&& localFuncArity == arity) {

        					reasons.add(new Reason(
				        			Severity.ERROR,
				        			sBundle.getString("errTitle_NotUniqueFunc"),
				        			sBundle.getString("errDescr_NotUniqueFunc"),
				        			fldFuncName));
        					// Stops at the first clash, so at most one such error is reported.
        					break;
        				}
        			}
        		}
        	}
        }

		return reasons;
	}


/**
 * Initializes Swing components
 */
// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
private void initComponents() {

    // Creates every widget before createContent wires listeners and the name controller to them.
    cbxGenerateFunction = new JCheckBox();
    pnlFuncName = new JPanel();
    fldFuncName = new JTextField();
    lblFuncPrefix = new JLabel();
    fldFuncPrefix = new JTextField();
    lblFuncNsUri = new JLabel();
    cbFuncNsUri = new JComboBox<String>();
    pnlSources = new JPanel();
    // Stored in a field declared as a scroll pane but created as the table scroll pane that
    // createContent casts back.
    srcTable = new SimpleTableScrollPain<INamedType>();
    btnAddSource = new JButton();
    btnDeleteSource = new JButton();
    btnUpSource = new JButton();
    btnDownSource = new JButton();
    btnEditSource = new JButton();
    pnlTarget = new JPanel();
    fldTargetObject = new JTextField();
    btnEditTarget = new JButton();

    setMinimumSize(getPreferredSize());

    // Starts selected, so the function is generated unless the user clears the box.
    cbxGenerateFunction.setSelected(true);
    cbxGenerateFunction.setText(sBundle.getString("cbxGenerateFunction"));
    cbxGenerateFunction.setToolTipText(sBundle.getString("ttGenerateFunction"));
    // The handler called here is empty; the listener added in createContent does the enabling.
    cbxGenerateFunction.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            cbxGenerateFunctionActionPerformed(evt);
        }
    });

    pnlFuncName.setBorder(BorderFactory.createTitledBorder(sBundle.getString("bord_FuncName")));

    lblFuncPrefix.setLabelFor(fldFuncPrefix);
    lblFuncPrefix.setText(sBundle.getString("lblPrefix"));
    lblFuncPrefix.setToolTipText(sBundle.getString("ttFuncNamespace"));

    fldFuncPrefix.setToolTipText(sBundle.getString("ttFuncNamespace"));

    lblFuncNsUri.setText(sBundle.getString("lblNamespace"));
    lblFuncNsUri.setToolTipText(sBundle.getString("ttFuncNamespace"));

    // Editable, so a namespace URI that is not in the list can be typed in.
    cbFuncNsUri.setEditable(true);
    cbFuncNsUri.setToolTipText(sBundle.getString("ttFuncNamespace"));

    GroupLayout pnlFuncNameLayout = new GroupLayout(pnlFuncName);
    pnlFuncName.setLayout(pnlFuncNameLayout);
    pnlFuncNameLayout.setHorizontalGroup(
        pnlFuncNameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(pnlFuncNameLayout.createSequentialGroup()
            .addContainerGap()
            .addGroup(pnlFuncNameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(fldFuncName, GroupLayout.DEFAULT_SIZE, 504, Short.MAX_VALUE)
                .addGroup(GroupLayout.Alignment.TRAILING, pnlFuncNameLayout.createSequentialGroup()
                    .addComponent(lblFuncNsUri)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(cbFuncNsUri, 0, 441, Short.MAX_VALUE))
                .addGroup(pnlFuncNameLayout.createSequentialGroup()
                    .addComponent(lblFuncPrefix)
                    .addGap(18, 18, 18)
                    .addComponent(fldFuncPrefix, GroupLayout.DEFAULT_SIZE, 441, Short.MAX_VALUE)))
            .addContainerGap())
    );
    pnlFuncNameLayout.setVerticalGroup(
        pnlFuncNameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(pnlFuncNameLayout.createSequentialGroup()
            .addComponent(fldFuncName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(pnlFuncNameLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(cbFuncNsUri, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(lblFuncNsUri))
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(pnlFuncNameLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(fldFuncPrefix, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
                .addComponent(lblFuncPrefix))
            .addContainerGap())
    );

    pnlSources.setBorder(BorderFactory.createTitledBorder(sBundle.getString("lbl_sources")));

    // Icons are loaded as classpath resources.
    btnAddSource.setIcon(new ImageIcon(getClass().getResource("/oracle/javatools/icons/add.png")));
    btnAddSource.setToolTipText(sBundle.getString("tt_add_source"));

    btnDeleteSource.setIcon(new ImageIcon(getClass().getResource("/oracle/javatools/icons/delete.png")));
    btnDeleteSource.setToolTipText(sBundle.getString("tt_delete_source"));
    // The row buttons start disabled because nothing is selected yet; updateSourceButtons enables
    // them later.
    btnDeleteSource.setEnabled(false);
    btnDeleteSource.setHorizontalTextPosition(SwingConstants.CENTER);

    btnUpSource.setIcon(new ImageIcon(getClass().getResource("/oracle/javatools/icons/up.png")));
    btnUpSource.setToolTipText(sBundle.getString("tt_up_source"));
    btnUpSource.setEnabled(false);

    btnDownSource.setIcon(new ImageIcon(getClass().getResource("/oracle/javatools/icons/down.png")));
    btnDownSource.setToolTipText(sBundle.getString("tt_down_source"));
    btnDownSource.setEnabled(false);
    btnDownSource.setHorizontalTextPosition(SwingConstants.CENTER);

    btnEditSource.setIcon(new ImageIcon(getClass().getResource("/oracle/javatools/icons/edit.png")));
    btnEditSource.setToolTipText(sBundle.getString("tt_edit_source"));
    btnEditSource.setEnabled(false);
    btnEditSource.setHorizontalTextPosition(SwingConstants.CENTER);

    GroupLayout pnlSourcesLayout = new GroupLayout(pnlSources);
    pnlSources.setLayout(pnlSourcesLayout);
    pnlSourcesLayout.setHorizontalGroup(
        pnlSourcesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(GroupLayout.Alignment.TRAILING, pnlSourcesLayout.createSequentialGroup()
            .addContainerGap()
            .addComponent(srcTable, GroupLayout.DEFAULT_SIZE, 441, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(pnlSourcesLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(btnEditSource, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addComponent(btnAddSource, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addComponent(btnDeleteSource, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(pnlSourcesLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(btnUpSource, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
                .addComponent(btnDownSource, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
            .addContainerGap())
    );
    pnlSourcesLayout.setVerticalGroup(
        pnlSourcesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(pnlSourcesLayout.createSequentialGroup()
            .addGroup(pnlSourcesLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(srcTable, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 87, Short.MAX_VALUE)
                .addGroup(GroupLayout.Alignment.LEADING, pnlSourcesLayout.createSequentialGroup()
                    .addGroup(pnlSourcesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(btnUpSource, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                        .addComponent(btnAddSource, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(pnlSourcesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(btnEditSource, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                        .addComponent(btnDownSource, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(btnDeleteSource, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)))
            .addContainerGap())
    );

    pnlTarget.setBorder(BorderFactory.createTitledBorder(sBundle.getString("lbl_target")));

    // Read-only: the result type changes only through the edit dialog.
    fldTargetObject.setEditable(false);
    // Plain style (0) at 13 points.
    fldTargetObject.setFont(new Font("Monospaced", 0, 13));

    btnEditTarget.setIcon(new ImageIcon(getClass().getResource("/oracle/javatools/icons/edit.png")));
    btnEditTarget.setToolTipText(sBundle.getString("tt_select_target"));

    GroupLayout pnlTargetLayout = new GroupLayout(pnlTarget);
    pnlTarget.setLayout(pnlTargetLayout);
    pnlTargetLayout.setHorizontalGroup(
        pnlTargetLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(pnlTargetLayout.createSequentialGroup()
            .addContainerGap()
            .addComponent(fldTargetObject, GroupLayout.DEFAULT_SIZE, 473, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(btnEditTarget, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
            .addContainerGap())
    );
    pnlTargetLayout.setVerticalGroup(
        pnlTargetLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(pnlTargetLayout.createSequentialGroup()
            .addGroup(pnlTargetLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(fldTargetObject, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(btnEditTarget, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );

    // Stacks the checkbox, name panel, sources panel and target panel vertically. All of them
    // stretch horizontally, but only the sources panel grows in height.
    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addComponent(pnlSources, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addComponent(pnlTarget, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addGroup(layout.createSequentialGroup()
            .addComponent(cbxGenerateFunction)
            .addContainerGap())
        .addComponent(pnlFuncName, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    );
    layout.setVerticalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
            .addComponent(cbxGenerateFunction)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(pnlFuncName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(pnlSources, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(pnlTarget, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
    );
}// </editor-fold>//GEN-END:initComponents

/**
 * Kept empty; the checkbox's behaviour lives in the listener added in createContent.
 */
private void cbxGenerateFunctionActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cbxGenerateFunctionActionPerformed
	// EventHandling is implemented in createContent()
}//GEN-LAST:event_cbxGenerateFunctionActionPerformed


	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) throws IOException {

		// Standalone harness that shows the panel in a frame with a Close button and no mapper
		// context.
		JFrame frame = new JFrame();

		frame.setLayout(new BorderLayout());

		// Auxiliary panel containing the FunctionEditorPanel in its Center zone and the
		// Close button in its South zone
		JPanel auxPane = new JPanel();
		auxPane.setBorder(new EmptyBorder(5, 5, 5, 5)); // top, left, bottom, right
		auxPane.setLayout(new BorderLayout());

        // Namespace aware context needed for rendering sequence type's name and content
		XqNamespaceContext stNsCtxt = new XqNamespaceContext(true);

		// With a null mapper context and a mandatory function, the name falls back to local:func
		// and the checkbox is hidden.
		FunctionEditorPanel mainPanel = new FunctionEditorPanel(null, stNsCtxt, false);
		auxPane.add(mainPanel, BorderLayout.CENTER);

		// One schema-element type shared by the three sample rows.
		ISequenceTypeDeclaration std =
            XQueryModelFactory.createSequenceTypeDeclaration(ISequenceTypeDeclaration.Form.SCHEMA_ELEMENT, null, new QName("schemaElement"), null, ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE);
		populateTestTable(std, mainPanel);

		// Close button at the South zone of the auxPane panel
		JButton closeBtn = new JButton(I18NXQueryUtils.getResource("close"));
		closeBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame.setVisible(false);
				// Ends the JVM, which closes the harness.
				System.exit(0);
			}
		});
		JPanel btnPanel = new JPanel();
		btnPanel.setBorder(new EmptyBorder(5, 0, 0, 0)); // top, left, bottom, right
		btnPanel.add(closeBtn);

		auxPane.add(btnPanel, BorderLayout.SOUTH);

		// Add the auxPane panel in the frame:
		frame.add(auxPane, BorderLayout.CENTER);

		// Packs before reading the preferred size, which then becomes the frame's minimum.
		frame.pack();

		Dimension prefSize = frame.getPreferredSize();

		frame.setMinimumSize(prefSize);
		frame.setVisible(true);
	}


	/**
	 * Adds three sample parameters, $aaa, $bbb and $ccc, all of the given type. It reaches into
	 * the panel's private table field, which is allowed because this method is in the same class.
	 */
	public static void populateTestTable(ISequenceTypeDeclaration std, FunctionEditorPanel fep) {

		INamedType row = XQueryModelFactory.createNamedType(new QName("aaa"), std);
		fep.mSourceTablePanel.getTableModel().insertBeforeRow(row, -1);

		row = XQueryModelFactory.createNamedType(new QName("bbb"), std);
		fep.mSourceTablePanel.getTableModel().insertBeforeRow(row, -1);

		row = XQueryModelFactory.createNamedType(new QName("ccc"), std);
		fep.mSourceTablePanel.getTableModel().insertBeforeRow(row, -1);
	}


	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JButton btnAddSource;
	private JButton btnDeleteSource;
	private JButton btnDownSource;
	private JButton btnEditSource;
	private JButton btnEditTarget;
	private JButton btnUpSource;
	private JComboBox cbFuncNsUri;
	private JCheckBox cbxGenerateFunction;
	private JTextField fldFuncName;
	private JTextField fldFuncPrefix;
	private JTextField fldTargetObject;
	private JLabel lblFuncNsUri;
	private JLabel lblFuncPrefix;
	private JPanel pnlFuncName;
	private JPanel pnlSources;
	private JPanel pnlTarget;
	/**
	 * Holds the same object as mSourceTablePanel, here typed only as a scroll pane for the layout
	 * code.
	 */
	private JScrollPane srcTable;
	// End of variables declaration//GEN-END:variables

}// class
