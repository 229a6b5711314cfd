/*
 * Collects a function name, an ordered list of parameters (each a name plus a sequence type) and a
 * result type. It turns them into an XQueryCallPoint through getCallPoint and checks them through
 * validateContent. The constructor runs initComponents, which builds the widgets and GroupLayouts,
 * and then createContent, which seeds the name, configures the table and wires the listeners;
 * setXQueryFunction may then preload an existing function. Parameter and result edits each open a
 * modal sub-dialog on a clone of the shared DialogNamespaceContext, and the clone is merged back
 * with updateFrom only when the dialog is confirmed; deleting a parameter unregisters its prefixes
 * from the shared context. A checkbox, visible only for optional functions, turns generation on
 * and off; when it is cleared, getCallPoint returns null.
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
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import oracle.xquery.mapper.jdev.ui.util.MnemonicUtils;

/**
 * This class is panel for editing information about creating question 
 * function in library module.
 */
public class LibFunctionEditorPanel extends JPanel implements UserInputValidator, UiContentPanel {

    /**
     * Shared with DialogUtils; every label, tooltip, column title and validation message below is
     * looked up here by key.
     */
    private static final ResourceBundle sBundle = DialogUtils.sBundle;
    
    /**
     * Can be null, as main passes; createContent then treats the panel as having no XQuery model.
     */
    private XQueryMapperContext mXqMapperCtxt;
    /**
     * Same object as srcTable, cast in createContent; it stays null until createContent runs,
     * which is why getCallPoint tests it before reading rows.
     */
    private SimpleTableScrollPain<INamedType> mSourceTablePanel;
    
    /**
     * Result type of the function; it is null until setXQueryFunction or a confirmed editTarget
     * sets it, and getCallPoint passes it on even when null.
     */
    private ISequenceTypeDeclaration mTargetStd;
    /**
     * Shared namespace context; sub-editors work on clones of it, and only confirmed edits are
     * merged back into it.
     */
    private DialogNamespaceContext mDlgNsCtxt;
    
    /**
     * Decides whether the generate checkbox is shown and whether validateContent may skip all
     * checks when that box is cleared.
     */
    private boolean mFunctionIsOptional;
    
    /**
     * Bundle of information about function
     * 
     * @param xqMapperCtxt   XQuery mapper context
     * @param nsCtxt         namespaces context
     * @param functionIsOptional define is needed this function to be generated
     */
    public LibFunctionEditorPanel(XQueryMapperContext xqMapperCtxt, 
               DialogNamespaceContext nsCtxt,
                               boolean functionIsOptional) {
        // Only enforced when assertions are enabled; editTarget, editNamedType and dismissContent
        // all dereference this context without a check.
        assert(nsCtxt != null);
        mXqMapperCtxt = xqMapperCtxt;
        mDlgNsCtxt = nsCtxt;
        mFunctionIsOptional = functionIsOptional;
        
        // Order matters: createContent adds listeners to, and casts, components that only exist
        // after initComponents has created them.
        initComponents();
        createContent();
    }
    
    /**
     * Set existing function for editing
     * 
     * @param xqFunc  xq function
     */
    public void setXQueryFunction(IXQueryFunction xqFunc){
        // Only the local part of the function's QName goes into the field, replacing the unique
        // default name chosen in createContent.
        QName funcQName = xqFunc.getFunctionDecl().getName();
        fldFuncName.setText(funcQName.getLocalPart());
        
        List<INamedType> params = xqFunc.getFunctionDecl().getParameters();
        // Each declared parameter is passed to insertBeforeRow with index -1, the same index the
        // add button uses for a new parameter, so rows follow the declaration order.
        for(INamedType param:params){
            // The row is built through the factory from the parameter's name and type rather than
            // by inserting the declaration's parameter object.
            INamedType nType = XQueryModelFactory.createNamedType(param.getName(), param.getType());
            mSourceTablePanel.getTableModel().insertBeforeRow(nType, -1);
        }
        
        // The result field shows the type through its plain toString, while table cells render
        // types with toString(mDlgNsCtxt, false).
        mTargetStd = xqFunc.getFunctionDecl().getType();
        fldTargetObject.setText(mTargetStd.toString());
    }
    
    /* ======================================================================
     * This method creates 'call point' description object on the base of info
     * specified in the panel. This object then could be used for creating
     * a library callable template either by matching the object against
     * library callable templates present in the application or by creating
     * a new library callable template and copying it to the appropriate
     * library module.
     * 
     * Note: caller bears responsibility for proper initialization of the panel
     *       prior to calling this method (its constructor was passed the 
     *       corresponding arguments)
     */
    public XQueryCallPoint getCallPoint() {
        /*
         * if function to be generated is optional and user doesn't set
         * a flag to generate it - do not return any call point to create
         * a template
         */
        if(!cbxGenerateFunction.isSelected()){
            // A cleared box yields null rather than an empty call point. The box starts selected
            // and is hidden for non-optional functions, so for those panels this branch is never
            // taken.
            return null;
        }
        
        // Collects the location of every source row and of the target so the call point can find
        // each object it refers to.
        SimpleLocationProvider locationProvider = new SimpleLocationProvider();

        List<INamedType> sources = new ArrayList<INamedType>();

        if (mSourceTablePanel != null) {
            // Rows are read in table order, so moving rows up or down changes the parameter order
            // of the call point.
            List<INamedType> rows = mSourceTablePanel.getTableModel().getRows();
            for (INamedType row : rows) {
                sources.add(row);
                locationProvider.putLocation(row); // a bit redundant, but does
                                                   // no harm
            }
        }

        // A null target is only left out of the location provider; it is still handed to the call
        // point as it is.
        if (mTargetStd != null) {
            locationProvider.putLocation(mTargetStd);
        }

        XQueryCallPoint result = new XQueryCallPoint(sources, mTargetStd, locationProvider);

        return result;
    }
    
    /**
     * Trimmed exactly as validateContent trims it, so the name that was validated is the name
     * returned.
     */
    public String getFunctionName(){
        return fldFuncName.getText().trim();
    }
    
    
    //=================== Default UI methods ===================
    
    public void createContent() {
    	
        // With no mapper context there is no model to check names against.
        IXQueryModel xqModel = mXqMapperCtxt != null ? mXqMapperCtxt.getXqModel() : null;
        
        // Function name initializing
        if( xqModel != null){
            // DialogUtils derives a name that is unique within the model's functions.
            String uniqueFuncName = DialogUtils.calculateUniqueFuncName(xqModel);
            fldFuncName.setText(uniqueFuncName);
        }else{
            // Fallback used when there is no model, as in the main test harness.
            fldFuncName.setText("func");
        }
        
        // Every toggle of the box enables or disables the editing controls through
        // setFuncGenerationFlag.
        cbxGenerateFunction.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                setFuncGenerationFlag(cbxGenerateFunction.isSelected());
            }
        });
        // A hidden box keeps its initial selected state, so generation stays on for non-optional
        // functions.
        cbxGenerateFunction.setVisible(mFunctionIsOptional);
        
        // srcTable is declared as a JScrollPane but created as a SimpleTableScrollPain in
        // initComponents; this cast fails if that construction changes.
        mSourceTablePanel = SimpleTableScrollPain.class.cast(srcTable);
        
        // Renders the two columns: column 0 shows "$" followed by the parameter QName formatted in
        // GENERAL kind against the dialog context, column 1 the type string; any other case yields
        // an empty cell.
        SimpleTableScrollPain.IRowValues<INamedType> rows = new SimpleTableScrollPain.IRowValues<INamedType>() {
            public String getRowValue( INamedType row, int columnIndex) {
                if (row instanceof INamedType) {
                    if (columnIndex == 0) { // name
                        return "$" + QNameUtil.qNameToString(row
                                .getName(), mDlgNsCtxt, IXqNamespaceContext.QNameKind.GENERAL);
                    } else {
                        ISequenceTypeDeclaration std = row.getType();
                        // A row whose type is null falls through to the empty string, leaving its
                        // definition cell blank.
                        if (std != null) { // type
                            return std.toString(mDlgNsCtxt, false);
                        }
                    }
                }
                return "";
            }

            // Cells are never edited in place; every change goes through the parameter sub-dialog
            // and modifyRow, so the setter does nothing.
            public void setRowValue( INamedType row, int columnIndex, Object value) {
                // never used
            }
        };

        List<INamedType> emptyRows = new ArrayList<INamedType>();
        
        ArrayList<String> columnNames = new ArrayList<String>();
        columnNames.add(sBundle.getString("column_title_parameter"));
        columnNames.add(sBundle.getString("column_title_definition"));

        // The table starts empty; setXQueryFunction or the add button fill it later.
        mSourceTablePanel.init(emptyRows, columnNames, rows);
        
        JTable table = mSourceTablePanel.getTable();
        // Single selection keeps a single selected index, which every button handler below relies
        // on.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        // Column 0 keeps a fixed 100 pixels, and AUTO_RESIZE_LAST_COLUMN gives all extra width to
        // the definition column.
        TableColumn col = table.getColumnModel().getColumn(0);
        col.setPreferredWidth(100);
        col.setResizable(false);

        col = table.getColumnModel().getColumn(1);
        col.setPreferredWidth(250);
        col.setResizable(true);

        // Every selection change recomputes which row buttons apply.
        mSourceTablePanel.getTable().getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        updateSourceButtons();
                    }
                });

        mSourceTablePanel.getTable().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // rowAtPoint returns -1 for a click below the last row, and editSrcTableRow
                // ignores -1.
                if (e.getClickCount() == 2) { // if double click
                    // edit the selected row.
                    Point clickPoint = e.getPoint();
                    int iRow = mSourceTablePanel.getTable().rowAtPoint(
                            clickPoint);
                    editSrcTableRow(iRow);
                }
            }
        });

        btnAddSource.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A null old value opens the editor for a new parameter; a null result means the
                // dialog was cancelled and nothing is added.
                INamedType source = editNamedType(null);
                if (source != null) {
                    // add a new source
                    int iRow = mSourceTablePanel.getTableModel().insertBeforeRow(source, -1);
                    // Selecting the new row fires the selection listener, which updates the button
                    // states.
                    mSourceTablePanel.getTable().getSelectionModel().setSelectionInterval(iRow, iRow);
                }
            }
        });

        btnDeleteSource.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // delete the selected row

                int iRow = mSourceTablePanel.getTable().getSelectedRow();
                if (iRow != -1) {
                    INamedType param = mSourceTablePanel.getTableModel().getRow(iRow);
                    // The row is fetched before removeRow so its namespaces can still be read and
                    // released from the shared context.
                    unregisterParamNamespaces(param);
                    mSourceTablePanel.getTableModel().removeRow(iRow);

                    // update the button states
                    if (mSourceTablePanel.getTableModel().getRowCount() <= 0) {
                        // Nothing is left to select, so delete is switched off directly.
                        btnDeleteSource.setEnabled(false);
                    } else {
                        // this should be encapsulated:
                        //    i.e. we should use this logic in the table model implmentation
                        if (iRow > mSourceTablePanel.getTableModel().getRowCount() - 1)
                            mSourceTablePanel.getTable().changeSelection(
                                                mSourceTablePanel.getTableModel().getRowCount() - 1, 0, false,
                                                false);
                        else
                            mSourceTablePanel.getTable().changeSelection(
                                                iRow, 0, false, false);
                    }
                }
            }
        });

        btnEditSource.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int iRow = mSourceTablePanel.getTable().getSelectedRow();
                editSrcTableRow(iRow);
            }
        });

        btnUpSource.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // move the selected row up
                int iRow = mSourceTablePanel.getTable().getSelectedRow();
                // Skips both the first row (0) and no selection (-1).
                if (iRow > 0) {
                    mSourceTablePanel.getTableModel().moveUp(iRow);
                    // update selection
                    iRow--;
                    mSourceTablePanel.getTable().getSelectionModel().setSelectionInterval(
                            iRow, iRow);
                }
            }
        });

        btnDownSource.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // move the selected row down
                int iRow = mSourceTablePanel.getTable().getSelectedRow();
                int rowCount = mSourceTablePanel.getTable().getRowCount();
                // In practice this only rejects -1, since a selected index is always below
                // rowCount; the last row is kept from moving because updateSourceButtons disables
                // this button there.
                if (iRow < rowCount && iRow != -1) {
                    mSourceTablePanel.getTableModel().moveDown(iRow);
                    // update selection
                    iRow++;
                    mSourceTablePanel.getTable().getSelectionModel().setSelectionInterval(
                            iRow, iRow);
                }
            }
        });

        // The target field is read-only, so a double click is the only way to edit the result type
        // from the field itself.
        fldTargetObject.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    editTarget();
                }
            }
        });

        btnEditTarget.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editTarget();
            }
        });
        
        // Runs after all components exist so the whole hierarchy gets its mnemonics.
        MnemonicUtils.processComponentHierarchy(this);
        
        // Validating first makes the preferred size reflect the finished layout, which then
        // becomes the minimum so the dialog cannot shrink below it.
        validate();
        setMinimumSize(getPreferredSize());
    }

    public void dismissContent() {
        // Releases the shared dialog namespace context that every sub-editor clone came from.
        mDlgNsCtxt.dismiss();
    }
    
    /**
     * @param genFuncFlag if true        enable all needed components
     *                    if false       disable all needed components
     */
    private void setFuncGenerationFlag(boolean genFuncFlag) {
        lblFunctionName.setEnabled(genFuncFlag);
        fldFuncName.setEnabled(genFuncFlag);
        btnAddSource.setEnabled(genFuncFlag);
        mSourceTablePanel.setEnabled(genFuncFlag);
        btnEditTarget.setEnabled(genFuncFlag);
        if(genFuncFlag){
            updateSourceButtons();
        }else{
            btnDeleteSource.setEnabled(false);
            btnEditSource.setEnabled(false);
            btnUpSource.setEnabled(false);
            btnDownSource.setEnabled(false);
        }
    }
    
    /**
     * Example with 3 rows: row 0 enables delete, edit and down but not up; row 2 enables up but
     * not down; no selection (-1) disables all four.
     */
    private void updateSourceButtons() {
        int row = mSourceTablePanel.getTable().getSelectedRow();
        int rowCount = mSourceTablePanel.getTable().getRowCount();
        btnDeleteSource.setEnabled(row != -1);
        btnEditSource.setEnabled(row != -1);
        btnUpSource.setEnabled(row > 0);
        btnDownSource.setEnabled(row != -1 && row < rowCount - 1);
    }
    
    /**
     * Edits the result type on a clone of the namespace context, so a cancelled dialog leaves the
     * shared context and mTargetStd untouched.
     */
    private void editTarget() {
        DialogNamespaceContext editorNsCtxt = mDlgNsCtxt.clone();
        SequenceTypeEditorPanel editorPanel = new SequenceTypeEditorPanel(mXqMapperCtxt,
                editorNsCtxt);
        String dlgTitle = sBundle.getString("dlg_title_result_type");
        SimplePanelWrapperDialog editDialog = new SimplePanelWrapperDialog(
                                                            Ide.getMainWindow(), 
                                                            editorPanel,
                                                            dlgTitle, null);
        // Passes the current type, which is null before any result has been set.
        editorPanel.setSequenceType(mTargetStd);
        // run the dialog and update the model.
        if (!WizardLauncher.runDialog(editDialog)) {
            return; // cancelling
        }

        // transfer in-line definitions & update physical expression
        mDlgNsCtxt.updateFrom(editorNsCtxt);

        // transfer result type declaration
        mTargetStd = editorPanel.getSequenceType();
        // update phisical definition
        fldTargetObject.setText(mTargetStd.toString());
    }

    /**
     * -1 arrives from the edit button with no selection or from a double click outside the rows.
     */
    private void editSrcTableRow(int iRow) {
        if (iRow == -1) {
            return;
        }
        INamedType oldSource = mSourceTablePanel.getTableModel().getRow(iRow);
        INamedType newSource = editNamedType(oldSource);
        if (newSource != null) {
            // The edited parameter replaces the old one at the same index, keeping its position.
            mSourceTablePanel.getTableModel().modifyRow(newSource, iRow);
        }
    }

    /**
     * Returns the edited parameter, or null on cancel. The names of all current rows, including
     * the one being edited, are handed to the editor as the set to restrict.
     */
    private INamedType editNamedType(INamedType oldValue) {
        // obtain names to restrict
        Set<QName> varNames = calculateVarNamesList();
        // Clone so the shared context changes only if the dialog is confirmed.
        DialogNamespaceContext editorNsCtxt = mDlgNsCtxt.clone(); 
        FuncParameterEditorPanel editorPanel = new FuncParameterEditorPanel(mXqMapperCtxt,
                editorNsCtxt, varNames);
        String dlgTitle = sBundle.getString("dlg_title_parameter");
        SimplePanelWrapperDialog editDialog = new SimplePanelWrapperDialog(
                                                            Ide.getMainWindow(), 
                                                            editorPanel,
                                                            dlgTitle, null);
        // null here means a new parameter is being created.
        editorPanel.setNamedType(oldValue);
        // run the dialog and update the model.
        if (!WizardLauncher.runDialog(editDialog)) {
            /*
             * no need to unregister namespaces from editorNsCtxt,
             * as its discarded at this point
             */
            return null; // cancelling
        }
        
        // transfer in-line definitions & update physical expression
        mDlgNsCtxt.updateFrom(editorNsCtxt);

        // transfer param declaration
        INamedType source = editorPanel.getNamedType();
        // Both callers treat a null return as no change.
        return source;
    }
    
    /**
     * In order to return actual parameter names we should go over table's rows
     * in here
     * 
     * @return non null variable
     */
    private Set<QName> calculateVarNamesList() {
        // Reads the live rows each time, so the set reflects adds, edits and deletes; an empty
        // table yields an empty set, never null, and duplicate names collapse.
        List<INamedType> sources = mSourceTablePanel.getTableModel().getRows();
        Set<QName> varNames = new HashSet<QName>();
        for (int i = 0; i < sources.size(); i++) {
            INamedType source = sources.get(i);
            varNames.add(source.getName());
        }
        return varNames;
    }

    private void unregisterParamNamespaces(INamedType param) {
        // A null row has nothing to release.
        if(param == null){
            return;
        }
        
        // The parameter's own name plus the typed and untyped element names its type declaration
        // refers to are released.
        QName paramName = param.getName();
        ISequenceTypeDeclaration std = param.getType();
        QName typedName = std.getEffectiveTypedObjName();
        QName untypedName = std.getEffectiveUntypedObjName();
        
        /*
         * unregister parameter names and used element qnames if any in 
         * dialog'a context 
         */
        mDlgNsCtxt.unregisterPrefix(paramName, IXqNamespaceContext.QNameKind.GENERAL);
        // Element names from the type use ELEM kind, while the parameter name above uses GENERAL
        // kind, the same kind the table uses to render it.
        mDlgNsCtxt.unregisterPrefix(typedName, IXqNamespaceContext.QNameKind.ELEM);
        mDlgNsCtxt.unregisterPrefix(untypedName, IXqNamespaceContext.QNameKind.ELEM);
    }

    /**
     * Check if an editor is open for the specified Mapper node.
     * 
     * @param mapperNode
     * @return if True -- an editor for the node is open
     */
    public static boolean isMapperEditorOpen(Node mapperNode) {
        // Scans every open editor and compares nodes by identity (==), not equals; it uses no
        // panel state, hence static.
        List allOpenEditors = EditorManager.getEditorManager().getAllEditors();
        for (int i = 0; i < allOpenEditors.size(); i++) {
            Editor editor = (Editor) allOpenEditors.get(i);
            Node node = editor.getContext().getNode();
            if (node == mapperNode) {
                return true;
            }
        }
        return false;
    }
    
    //================= UserInputValidator methods =================
    public List<Reason> validateContent() {
        // Collects warnings and errors instead of throwing; an empty list means the input passes.
        ArrayList<Reason> reasons = new ArrayList<Reason>();

        // An optional function the user chose not to generate skips all checks.
        if(mFunctionIsOptional && !cbxGenerateFunction.isSelected()){
            return reasons;
        }
        
        // check parameters list - warning if it's absent
        if (mSourceTablePanel.getTable().getRowCount() < 1) {
            reasons.add(new Reason(Severity.WARNING,
                    sBundle.getString("wrnTitle_NoFuncParams"),
                    sBundle.getString("wrnDescr_NoFuncParams"),
                    btnAddSource));
        }
        
        // Trimmed exactly as getFunctionName trims it.
        String localFuncName = fldFuncName.getText().trim();
        
        // check name of function - error if it's absent
        if (localFuncName.isEmpty()) {
            // The else-if below means at most one of these two name errors is reported.
            reasons.add(new Reason(Severity.ERROR,
                    sBundle.getString("errTitle_FuncNameNotSpecified"),
                    sBundle.getString("errDescr_FuncNameNotSpecified"),
                    fldFuncName));
        } else if (!CommonUtils.isSingleWord(localFuncName)) {
            reasons.add(new Reason(Severity.ERROR,
                    sBundle.getString("errTitle_FuncNameContainsSpace"),
                    sBundle.getString("errDescr_FuncNameContainsSpace"),
                    fldFuncName));
        }
        
        // check function with the same name and arity isn't listed 
        IXQueryModel xqModel = mXqMapperCtxt.getXqModel();
        // Compares local names only and takes arity from the table's row count. Example: an
        // existing function f with 2 parameters clashes with name f and 2 rows, but not with name
        // f and 3 rows.
        if(xqModel != null && !localFuncName.isEmpty()){
            List<IXQueryFunction> functions = xqModel.getFunctions();
            if(functions != null){
                int localFuncArity = mSourceTablePanel.getTable().getRowCount();
                String name;
                int arity;

                for (IXQueryFunction function : functions) {
                    QName funcName = function.getFunctionDecl().getName();
                    name = funcName.getLocalPart();
                    arity = function.getFunctionDecl().getParameters().size();

                    if (CommonUtils.nullEquals(localFuncName, name)
                                    && localFuncArity == arity) {
                        reasons.add(new Reason(
                                        Severity.ERROR,
                                        sBundle.getString("errTitle_NotUniqueFunc"),
                                        sBundle.getString("errDescr_NotUniqueFunc"),
                                        fldFuncName));
                        // One clash is enough, so the loop stops after the first error.
                        break;
                    }
                }
            }
        }

        return reasons;
    }
    
    
    /**
     * Creates the widgets and their GroupLayouts. Delete, up, down and edit start disabled because
     * no row is selected yet; icons are loaded as classpath resources.
     */
    private void initComponents() {

        pnlSources = new JPanel();
        srcTable = new SimpleTableScrollPain<INamedType>();
        btnAddSource = new JButton();
        btnDeleteSource = new JButton();
        btnUpSource = new JButton();
        btnDownSource = new JButton();
        btnEditSource = new JButton();
        pnlTarget = new JPanel();
        fldTargetObject = new JTextField();
        btnEditTarget = new JButton();
        fldFuncName = new JTextField();
        lblFunctionName = new JLabel();
        cbxGenerateFunction = new JCheckBox();

        // Titled box holding the parameter table and its buttons.
        pnlSources.setBorder(BorderFactory.createTitledBorder(sBundle.getString("lbl_sources")));

        btnAddSource.setIcon(new ImageIcon(getClass().getResource("/oracle/javatools/icons/add.png")));
        btnAddSource.setToolTipText(sBundle.getString("tt_add_source"));

        btnDeleteSource.setIcon(new ImageIcon(getClass().getResource("/oracle/javatools/icons/delete.png")));
        btnDeleteSource.setToolTipText(sBundle.getString("tt_delete_source"));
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
        // The table stretches from 412 pixels, and two button columns sit to its right: edit, add
        // and delete, then up and down.
        pnlSourcesLayout.setHorizontalGroup(
            pnlSourcesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, pnlSourcesLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(srcTable, GroupLayout.DEFAULT_SIZE, 412, Short.MAX_VALUE)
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
        // Vertically add and up share the top row, edit and down the next, and delete sits below
        // them.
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

        // Read-only: the field changes only through editTarget or setXQueryFunction.
        fldTargetObject.setEditable(false);
        // A monospaced font for the displayed type text.
        fldTargetObject.setFont(new Font("Monospaced", 0, 13));

        btnEditTarget.setIcon(new ImageIcon(getClass().getResource("/oracle/javatools/icons/edit.png")));
        btnEditTarget.setToolTipText(sBundle.getString("tt_select_target"));

        GroupLayout pnlTargetLayout = new GroupLayout(pnlTarget);
        pnlTarget.setLayout(pnlTargetLayout);
        pnlTargetLayout.setHorizontalGroup(
            pnlTargetLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlTargetLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(fldTargetObject, GroupLayout.DEFAULT_SIZE, 444, Short.MAX_VALUE)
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

        lblFunctionName.setLabelFor(fldFuncName);
        lblFunctionName.setText(sBundle.getString("lblFuncName"));

        // Selected by default, so generation is on until the user clears the box.
        cbxGenerateFunction.setSelected(true);
        cbxGenerateFunction.setText(sBundle.getString("cbxGenerateFunction"));
        cbxGenerateFunction.setToolTipText(sBundle.getString("ttGenerateFunction"));

        // Top to bottom: generate checkbox, name row, sources box, target box.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(pnlTarget, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addComponent(lblFunctionName, GroupLayout.PREFERRED_SIZE, 101, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(fldFuncName, GroupLayout.DEFAULT_SIZE, 398, Short.MAX_VALUE))
            .addComponent(pnlSources, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addComponent(cbxGenerateFunction, GroupLayout.PREFERRED_SIZE, 201, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(310, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(cbxGenerateFunction)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fldFuncName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblFunctionName))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlSources, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlTarget, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
    }

    
    //========================== test methods =================================
    
    @SuppressWarnings("serial")
    public static void main(String[] args) throws IOException {
        
        // Test harness that shows the panel in a frame with a null mapper context, a non-optional
        // function and three sample rows.
        final JFrame frame = new JFrame();
        frame.setLayout(new BorderLayout());
        
        JPanel auxPane = new JPanel();
        auxPane.setBorder(new EmptyBorder(5,5,5,5));
        auxPane.setLayout(new BorderLayout());
        
        // A static namespace context is wrapped in a dialog context, meeting the constructor's
        // non-null requirement.
        XqNamespaceContext stNsCtxt = new XqNamespaceContext(true);
        DialogNamespaceContext dynNsCtxt = new DialogNamespaceContext(stNsCtxt);
        
        final LibFunctionEditorPanel mainPanel = new LibFunctionEditorPanel(null, dynNsCtxt, false);
        auxPane.add(mainPanel, BorderLayout.CENTER);
        
        // sample sequence type
        ISequenceTypeDeclaration std = XQueryModelFactory.createSequenceTypeDeclaration(
                                            ISequenceTypeDeclaration.Form.SCHEMA_ELEMENT, null,
                                            new QName("schemaElement"), null,
                                            ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE);
        // Rows are added after construction, which populateTestTable needs because
        // mSourceTablePanel exists only after createContent.
        populateTestTable(std, mainPanel);
        
        JButton closeBtn = new JButton(I18NXQueryUtils.getResource("close"));
        closeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                frame.setVisible(false);
                // Ends the JVM, since the frame is the whole test application.
                System.exit(0);
            }
        });
        
        JPanel btnPanel = new JPanel();
        btnPanel.setBorder(new EmptyBorder(5,0,0,0));
        btnPanel.add(closeBtn);
        auxPane.add(btnPanel, BorderLayout.SOUTH);
        
        frame.add(auxPane, BorderLayout.CENTER);

        // Packing first sizes the frame to its content, and that size becomes its minimum.
        frame.pack();
        Dimension prefSize = frame.getPreferredSize();
        frame.setMinimumSize(prefSize);
        frame.setVisible(true);
    }
    
    /**
     * Appends three parameters named aaa, bbb and ccc that share the same type instance, writing
     * straight into the table model without touching the namespace context.
     */
    public static void populateTestTable(ISequenceTypeDeclaration std, LibFunctionEditorPanel fep){
        
        INamedType row = XQueryModelFactory.createNamedType(
                                        new QName("aaa"),
                                        std);
        // Static code may read the private field because it belongs to the same class.
        fep.mSourceTablePanel.getTableModel().insertBeforeRow(row, -1);

        row = XQueryModelFactory.createNamedType(
                                        new QName("bbb"),
                                        std);
        fep.mSourceTablePanel.getTableModel().insertBeforeRow(row, -1);
        
        row = XQueryModelFactory.createNamedType(
                                        new QName("ccc"),
                                        std);
        fep.mSourceTablePanel.getTableModel().insertBeforeRow(row, -1);
    }

    
    // Variables declaration
    private JButton btnAddSource;
    /**
     * The delete, down, edit and up buttons are enabled only through updateSourceButtons,
     * setFuncGenerationFlag and the delete handler.
     */
    private JButton btnDeleteSource;
    private JButton btnDownSource;
    private JButton btnEditSource;
    private JButton btnEditTarget;
    private JButton btnUpSource;
    /**
     * Hidden unless the function is optional; its state gates getCallPoint and validateContent.
     */
    private JCheckBox cbxGenerateFunction;
    /**
     * Source of the function name; getFunctionName and validateContent both read it trimmed.
     */
    private JTextField fldFuncName;
    /**
     * Shows the result type; read-only.
     */
    private JTextField fldTargetObject;
    private JLabel lblFunctionName;
    private JPanel pnlSources;
    private JPanel pnlTarget;
    /**
     * Declared as a JScrollPane but always holds the SimpleTableScrollPain that mSourceTablePanel
     * aliases.
     */
    private JScrollPane srcTable;
    // End of variables declaration
    
}
