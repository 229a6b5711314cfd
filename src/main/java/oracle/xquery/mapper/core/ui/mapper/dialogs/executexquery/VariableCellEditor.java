/*
 * Cell editor for the value column: a panel with a text field and an ellipsis button. Simple
 * values can be typed straight into the field and are checked against the parameter's simple type
 * when editing stops. The button opens an EditSequencePanel dialog whose result replaces the cell
 * as a whole. The isEditOutside flag joins the two paths: it is set when a dialog result is
 * accepted and cleared by any text change, so getCellEditorValue does not overwrite a dialog
 * result with stale text.
 */
package oracle.xquery.mapper.core.ui.mapper.dialogs.executexquery;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;
import javax.xml.namespace.QName;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.javatools.dialogs.MessageDialog;
import oracle.xml.xquery.xdbc.Context;

public class VariableCellEditor extends AbstractCellEditor implements TableCellEditor,
                                                                     ActionListener,
                                                                     DocumentListener {
    public VariableCellEditor(List<RunParameter> parameters, Window parentWindow, Context xdbcContext) {
        // Create Panel
        panel = new JPanel();
        text = new JTextField();
        // Because of this listener, the setText in getTableCellEditorComponent also clears
        // isEditOutside, so each editing session starts with the flag reset.
        text.getDocument().addDocumentListener(this);

        // Create Button
        panel.setBackground(Color.white);
        editBt = new EditJButton();
        editBt.addActionListener(this);

        // Create ToolBar
        JToolBar tb = new JToolBar();
        tb.setBorder(BorderFactory.createEmptyBorder());
        // Add Button to ToolBar
        tb.add(editBt);
        // Add both to Panel using BorderLayout
        panel.setLayout(new BorderLayout());
        panel.add(text, BorderLayout.CENTER);
        panel.add(tb, BorderLayout.EAST);
        panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        parameterList = parameters;
        this.parentWindow = parentWindow;
        this.xdbcContext = xdbcContext;
    }

    // Implementation of CellEditor
    public Object getCellEditorValue() {
        // Typed text is applied only when the field is editable and no dialog result is pending.
        if (text.isEditable() && !isEditOutside) {
            String txtValue = text.getText().length() == 0? "": text.getText();
            // When the type has no typed object name, the text is not stored and the cell comes
            // back unchanged.
            QName typedName = cell.getParameter().getVariableType().getTypedObjName();
            if (typedName != null) {
                boolean isValid = XQueryRunUtils.validateSimpleTypeValue(txtValue, cell.getParameter());
                if (isValid) {
                    cell.setStringValue(txtValue);
                } else {
                    String typeName = typedName.getLocalPart();
                    String pattern = mBundle.getString("validationErrorMessage");
                    MessageFormat format = new MessageFormat(pattern);
                    Object[] args = new Object[]{txtValue, typeName};
                    String erMessage = format.format(args);
                    MessageDialog.error(parentWindow, erMessage, mBundle.getString("validationError"), null);
                }
            }
        }
        // Returns the same cell object, which is changed in place when the typed text was valid.
        return cell;
    }

    // Implementation of TableCellEditor
    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column) {
        // The row index goes straight into the parameter list, so view rows must match model
        // order; XQueryRunUtils decides whether the text may be typed.
        RunParameter param = parameterList.get(row);
        boolean canEdit = XQueryRunUtils.canEditValueInTable(param);    
        text.setEditable(canEdit);
        // The value must be a VariableTableCell; its toString output seeds the text field.
        cell = (VariableTableCell)value;
        text.setText(cell.toString());
        return panel;
    }

    // Implementation of ActionListener
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == editBt) {
            EditSequencePanel editorPanel = new EditSequencePanel(cell, parentWindow, xdbcContext);
            HelpSystem.getHelpSystem().registerTopic(editorPanel, HELP_ID);
            final JEWTDialog dialog =
                OnePageWizardDialogFactory.createJEWTDialog(editorPanel, editorPanel,
                                                            mBundle.getString("editVariable"));
            // The dialog keeps its preferred width but is at least 600 pixels tall.
            int width = dialog.getPreferredSize().width;
            dialog.setMinimumSize(new Dimension(width, 600));
            editorPanel.setDialog(dialog);
            WizardLauncher.runDialog(dialog );
            // Only OK replaces the cell; a cancelled dialog leaves it and the flag untouched.
            if (dialog.isOked()) {
                cell = editorPanel.getSequenceValues();
                isEditOutside = true;
            }
        }
        // Runs whether the dialog was confirmed or cancelled, and calls getCellEditorValue, which
        // skips the text path when isEditOutside is set.
        stopCellEditing();
    }

    // Implementation of DocumentListener
    public void insertUpdate(DocumentEvent e) {
        // Any text change makes the typed text, not a dialog result, the value to commit.
        isEditOutside = false;
    }
    
    public void removeUpdate(DocumentEvent e) {
        isEditOutside = false;
    }

    public void changedUpdate(DocumentEvent e) {
        isEditOutside = false;
    }

    /**
     * True only between an accepted dialog result and the next text change.
     */
    private boolean isEditOutside = false;
    private static String HELP_ID = "f1_xqry_edit_var";
    /**
     * The panel, text field, button and parameter list are protected so TypeCellEditor can reuse
     * them.
     */
    protected JPanel panel;
    protected JTextField text;
    protected JButton editBt;
    protected List<RunParameter> parameterList;
    private Window parentWindow;
    /**
     * Cell for the row being edited; it is set on each call to getTableCellEditorComponent.
     */
    private VariableTableCell cell;
    private Context xdbcContext;
    static final ResourceBundle mBundle =
        ResourceBundle.getBundle("oracle/xquery/mapper/core/ui/mapper/dialogs/executexquery/RunXQuery");
}
