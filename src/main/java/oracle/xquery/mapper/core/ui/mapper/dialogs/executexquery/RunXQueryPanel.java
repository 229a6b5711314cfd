/*
 * Builds the run dialog's content and owns the query connection behind it. The constructor opens a
 * connection and prepares the query first, because collecting the parameters asks the prepared
 * expression for its external variables. It then builds the table and options and restores the
 * settings kept for this query file. Every change to a checkbox, the target path or a table value
 * calls updateEnabling, which re-checks all cells to switch the Run button. The caller takes the
 * prepared expression, the vendor connection and a snapshot of the settings from getStmt, getXqCon
 * and getProperties, and can keep that snapshot with savePropsToStorage.
 */
package oracle.xquery.mapper.core.ui.mapper.dialogs.executexquery;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.xml.namespace.QName;
import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQPreparedExpression;
import javax.xml.xquery.XQStaticContext;

import oracle.ide.Context;
import oracle.ide.dialogs.DialogUtil;
import oracle.ide.net.URLChooser;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.dialogs.MessageDialog;
import oracle.xml.xquery.OXQConnection;
import oracle.xml.xquery.OXQDataSource;
import oracle.xml.xquery.OXQView;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.prologElements.IPrologElement;
import oracle.xquery.mapper.core.model.prologElements.IVariableDecl;
import oracle.xquery.mapper.core.ui.common.FcPanel;
import oracle.xquery.mapper.jdev.api.XQueryTypeFactory;

/**
 * Panel of the run dialog: a table of the query's external variables (its own, those of imported
 * library modules, and the context item) with their types and values, and where the result goes.
 * The Run button is enabled only while every value is acceptable.
 */
public class RunXQueryPanel extends JPanel {

    public RunXQueryPanel(JFrame parent, IXQueryModel xqModel, Context ideCtx, JButton runButton) throws Exception {
        super(new BorderLayout());
        this.parent = parent;
        this.xqModel = xqModel;
        this.ideCtx = ideCtx;
        this.runButton = runButton;
        try {
            prepareXQEngine();
            parameters = collectParameters();
        } catch (Exception e) {
            // If preparing or collecting fails after the connection was opened, no panel is
            // returned and so nothing else could close it; it is closed here before the exception
            // goes on.
            if (connection != null) {
                connection.close();
            }
            throw e;
        }
        // Components come after the parameters, because the table model is built from them, and
        // before restoring, because the restored values are put into these checkboxes and fields.
        initComponents();

        // Null when no settings file exists for this query or it cannot be read back.
        RunXQueryProperties stored = loadPropsFromStorage();
        if (stored != null) {
            showResultCb.setSelected(stored.isShowResultInJDev());
            saveResultCb.setSelected(stored.isSaveResultToFile());
            // A stored null target shows as an empty field, which getTargetUrl reads back as null.
            targetPathTf.setText(stored.getTargetPath() == null ? "" : URLFileSystem.getPlatformPathName(stored.getTargetPath()));
            autoSaveCb.setSelected(stored.isAutoSaveConfig());
            if (stored.getParameters() != null) {
                try {
                    tableModel.setCells(stored.getParameters());
                } catch (NoSuchXQueryParameterException e) {
                    // Stale settings are dropped, so no half-restored table is left.
                    setTableModel(new VariableTableModel(parameters));
                    MessageDialog.error(parent, e.getMessage(), mBundle.getString("error"), null);
                }
            }
        }
        // Listeners fire only on later changes, so the initial Run button state is computed here,
        // after any restored values are in place.
        updateEnabling();
    }

    /**
     * Opens a connection and prepares the query text of the model on it, with the query file as
     * base URI so imports and documents resolve beside it. A connection prepared before is closed.
     */
    public void prepareXQEngine() throws Exception {
        if (connection != null) {
            connection.close();
        }
        // Each call gets a new connection from a new data source; the previous one was closed just
        // above.
        connection = new OXQDataSource().getConnection();
        // The vendor view of the same connection, used by RunXQuery to create items, sequences and
        // atomic types.
        xqCon = OXQView.getConnection(connection);
        XQStaticContext staticContext = connection.getStaticContext();
        URL url = xqModel.getXqFileUrl();
        if (url != null) {
            // The base URI is set on the static context passed to prepareExpression, so it takes
            // effect for this expression.
            staticContext.setBaseURI(url.toString());
        }
        stmt = connection.prepareExpression(xqModel.getSource().getText(), staticContext);
    }

    public OXQConnection getXqCon() {
        return xqCon;
    }

    public XQPreparedExpression getStmt() {
        return stmt;
    }

    public RunXQueryProperties getProperties() {
        // A fresh snapshot of the current controls; an empty target field gives a null target
        // path.
        RunXQueryProperties props = new RunXQueryProperties();
        props.setShowResultInJDev(showResultCb.isSelected());
        props.setSaveResultToFile(saveResultCb.isSelected());
        props.setTargetPath(getTargetUrl());
        props.setAutoSaveConfig(autoSaveCb.isSelected());
        props.setParameters(tableModel.getCells());
        return props;
    }

    /**
     * Keeps the settings for this query file, for the next time the dialog opens.
     */
    public void savePropsToStorage(RunXQueryProperties props) {
        File file = getStorageFile();
        try {
            // Creates the .xquery-mapper/run folder under the user's home on first use.
            file.getParentFile().mkdirs();
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(props);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Settings that cannot be written are only not remembered.
            file.delete();
        }
    }

    /**
     * Returns null both when no file exists and on any failure, including a stored object of
     * another class, so the dialog then opens with its defaults.
     */
    private RunXQueryProperties loadPropsFromStorage() {
        File file = getStorageFile();
        if (!file.isFile())
            return null;
        try {
            FileInputStream fis = new FileInputStream(file);
            ObjectInputStream in;
            try {
                in = new ObjectInputStream(fis);
            } catch (java.io.IOException e) {
                // The object stream was never created, so it cannot close the file stream; it is
                // closed here before rethrowing.
                fis.close();
                throw e;
            }
            try {
                return (RunXQueryProperties)in.readObject();
            } finally {
                // Closing the object stream also closes the file stream beneath it.
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private File getStorageFile() {
        // The file name joins the query file's name with the hex hash of its full URL, as in
        // q.xq-<hash>.ser, so two queries with the same name in different folders keep separate
        // settings.
        String key = String.valueOf(xqModel.getXqFileUrl());
        return new File(System.getProperty("user.home"), ".xquery-mapper/run/" +
                        URLFileSystem.getFileName(xqModel.getXqFileUrl()) + "-" +
                        Integer.toHexString(key.hashCode()) + ".ser");
    }

    /**
     * Checks a value against its parameter: the number of items against the occurrence, no empty
     * item, and every file present. A context item may stay without a value.
     */
    public static boolean validateCell(VariableTableCell cell) {
        RunParameter param = cell.getParameter();
        ISequenceTypeDeclaration type = param.getVariableType();
        Object value = cell.getValue();
        // A parameter typed as the empty sequence accepts any value, including none.
        if (type.getForm() == ISequenceTypeDeclaration.Form.EMPTY_SEQUENCE)
            return true;
        // Without a value, only a context item or an optional occurrence passes; for example, a
        // ONE_OR_MORE variable left blank disables Run.
        if (value == null)
            return param.isContextItem() || type.getOccurence() == ISequenceTypeDeclaration.Occurrence.ZERO_OR_ONE ||
                type.getOccurence() == ISequenceTypeDeclaration.Occurrence.ZERO_OR_MORE;
        // A single string or URL counts as a one-item sequence, so the occurrence checks below see
        // one item.
        List<?> items = value instanceof List ? (List<?>)value : java.util.Collections.singletonList(value);
        switch (type.getOccurence()) {
        // For example, a list of two files for an EXACTLY_ONE variable fails here.
        case EXACTLY_ONE:
            if (items.size() != 1)
                return false;
            break;
        case ZERO_OR_ONE:
            if (items.size() > 1)
                return false;
            break;
        case ONE_OR_MORE:
            if (items.isEmpty())
                return false;
            break;
        // ZERO_OR_MORE sets no bound on the item count.
        default:
            break;
        }
        // Strings are not checked against the declared type here; only null items and files that
        // do not exist are rejected.
        for (Object item : items) {
            if (item == null)
                return false;
            if (item instanceof URL && !URLFileSystem.exists((URL)item))
                return false;
        }
        return true;
    }

    /**
     * The context item, the external variables of the query, then those of its library modules
     * that the query uses.
     */
    private List<RunParameter> collectParameters() throws Exception {
        List<RunParameter> result = new ArrayList<RunParameter>();
        // The query file's name is the source of its own parameters; RunParameter.equals compares
        // it, so stored values find their rows again.
        String source = URLFileSystem.getFileName(xqModel.getXqFileUrl());
        // Schema information is looked up only when the model holds a compiled context.
        boolean compiled = xqModel.getContextAfterCompile() != null;

        // The context item is offered first, as one untyped document.
        RunParameter contextItem =
            new RunParameter(XQueryTypeFactory.createUntypedDocumentType(ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE));
        contextItem.setSource(source);
        result.add(contextItem);

        List<QName> ownNames = new ArrayList<QName>();
        for (IPrologElement element : xqModel.getPrologElements()) {
            if (element instanceof IVariableDecl && ((IVariableDecl)element).isExternal()) {
                IVariableDecl decl = (IVariableDecl)element;
                RunParameter rp = new RunParameter(decl, decl.getVariableName());
                rp.setSource(source);
                if (compiled)
                    XQueryRunUtils.addSchemaToRunParameter(rp, xqModel);
                result.add(rp);
                ownNames.add(decl.getVariableName());
            }
        }

        List<QName> libNames = new ArrayList<QName>();
        // The prepared expression reports every external variable it sees, so any name not
        // declared in the query's own prolog is taken as coming from an imported library module.
        for (QName name : stmt.getAllExternalVariables()) {
            if (!ownNames.contains(name))
                libNames.add(name);
        }
        // The library lookup runs only when such names remain.
        if (!libNames.isEmpty()) {
            result.addAll(XQueryRunUtils.getRunParametersFromLibs(xqModel.getContextAfterCompile(), ideCtx,
                                                                  libNames.toArray(new QName[libNames.size()])));
        }
        return result;
    }

    private void initComponents() {
        table = new JTable();
        // Six pixels are added to the default row height.
        table.setRowHeight(table.getRowHeight() + 6);
        setTableModel(new VariableTableModel(parameters));
        add(new JScrollPane(table), BorderLayout.CENTER);

        FcPanel options = new FcPanel();
        // Showing the result and saving the settings start selected; saving to a file starts off.
        showResultCb = new JCheckBox(mBundle.getString("runXqPanel.showResult"), true);
        options.add(showResultCb, "02L");
        saveResultCb = new JCheckBox(mBundle.getString("runXqPanel.saveResult"));
        options.add(saveResultCb, "0L");
        targetPathTf = new JTextField();
        options.add(targetPathTf, "1LHX");
        browseBt = new JButton(mBundle.getString("runXqPanel.browse"));
        options.add(browseBt, "2L");
        autoSaveCb = new JCheckBox(mBundle.getString("runXqPanel.autoSave"), true);
        options.add(autoSaveCb, "02L");
        add(options, BorderLayout.SOUTH);

        // One listener serves both result checkboxes, since each may change whether a target path
        // is required.
        ActionListener update = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabling();
            }
        };
        showResultCb.addActionListener(update);
        saveResultCb.addActionListener(update);
        browseBt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseTargetPath();
            }
        });
        // Every insertion, removal or change in the target path re-checks, so Run follows the
        // field as the user types.
        targetPathTf.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            public void insertUpdate(javax.swing.event.DocumentEvent e) {
                updateEnabling();
            }

            public void removeUpdate(javax.swing.event.DocumentEvent e) {
                updateEnabling();
            }

            public void changedUpdate(javax.swing.event.DocumentEvent e) {
                updateEnabling();
            }
        });
    }

    /**
     * Used at start and again when stored values cannot be restored; the editors and renderer are
     * set after setModel because the model change can rebuild the columns, which would drop
     * editors set before.
     */
    private void setTableModel(VariableTableModel model) {
        tableModel = model;
        table.setModel(model);
        oracle.xml.xquery.xdbc.Context xdbcContext = xqModel.getContextAfterCompile();
        // Column 2 holds the type and column 3 the value.
        table.getColumnModel().getColumn(2).setCellEditor(new TypeCellEditor(parameters, parent, ideCtx, xdbcContext));
        table.getColumnModel().getColumn(3).setCellEditor(new VariableCellEditor(parameters, parent, xdbcContext));
        table.getColumnModel().getColumn(3).setCellRenderer(new VariableCellRenderer());
        // Any edit in the table re-checks every value.
        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                updateEnabling();
            }
        });
    }

    private void chooseTargetPath() {
        URLChooser chooser = DialogUtil.newURLChooser();
        chooser.setSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setSelectionScope(0);
        // The chooser starts from the path already typed, if any.
        if (targetPathTf.getText().length() > 0) {
            chooser.setFileNameURL(targetPathTf.getText());
        }
        if (chooser.showSaveDialog(parent, mBundle.getString("nameForResult")) == JFileChooser.APPROVE_OPTION) {
            // The chosen file is shown as a platform path, which getTargetUrl turns back into a
            // URL.
            targetPathTf.setText(URLFileSystem.getPlatformPathName(chooser.getSelectedURL()));
        }
    }

    private URL getTargetUrl() {
        // Surrounding blanks are ignored, so a path of only spaces counts as none.
        String path = targetPathTf.getText().trim();
        if (path.length() == 0)
            return null;
        try {
            // File.toURI makes a relative path absolute against the working directory.
            return new File(path).toURI().toURL();
        } catch (Exception e) {
            // A path that cannot become a URL counts as no target, which keeps Run disabled while
            // saving is selected.
            return null;
        }
    }

    /**
     * Run needs every value acceptable, and a target path when the result is saved.
     */
    private void updateEnabling() {
        targetPathTf.setEnabled(saveResultCb.isSelected());
        browseBt.setEnabled(saveResultCb.isSelected());
        // For example, with saving selected and the field empty, valid starts false and Run stays
        // disabled whatever the table holds.
        boolean valid = !saveResultCb.isSelected() || getTargetUrl() != null;
        for (VariableTableCell cell : tableModel.getCells()) {
            // The non-short-circuit &= calls validateCell on every cell, even after one has
            // failed.
            valid &= validateCell(cell);
        }
        runButton.setEnabled(valid);
    }

    private final JFrame parent;
    private final IXQueryModel xqModel;
    private final Context ideCtx;
    private final JButton runButton;
    private List<RunParameter> parameters;
    private XQConnection connection;
    private OXQConnection xqCon;
    private XQPreparedExpression stmt;
    private JTable table;
    private VariableTableModel tableModel;
    private JCheckBox showResultCb;
    private JCheckBox saveResultCb;
    private JTextField targetPathTf;
    private JButton browseBt;
    private JCheckBox autoSaveCb;

    /**
     * Package-visible so the other classes of the run dialog can share these messages.
     */
    static final ResourceBundle mBundle = ResourceBundle.getBundle("oracle/xquery/mapper/core/ui/mapper/dialogs/executexquery/RunXQuery");
}
