/*
 * Cell editor for the type column of the parameter table. It reuses VariableCellEditor's
 * text-and-button panel, but the text is always read-only. The button is shown only on the
 * context-item row, and clicking it opens a sequence type editor seeded with the current type. On
 * OK the chosen type becomes the editor value, which VariableTableModel.setValueAt then applies to
 * the parameter.
 */
package oracle.xquery.mapper.core.ui.mapper.dialogs.executexquery;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.event.DocumentEvent;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.dialogs.WizardLauncher;
import oracle.xquery.mapper.core.common.namespace.DialogNamespaceContext;
import oracle.xquery.mapper.core.common.namespace.XqNamespaceContext;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.ui.XQueryMapperContext;
import oracle.xquery.mapper.core.ui.mapper.dialogs.SequenceTypeEditorPanel;
import oracle.xquery.mapper.core.ui.mapper.dialogs.SimplePanelWrapperDialog;

public class TypeCellEditor extends VariableCellEditor {
    public TypeCellEditor(List<RunParameter> parameters, Window parentWindow, Context ideContext,
                          oracle.xml.xquery.xdbc.Context xdbcContext) {
        super(parameters, parentWindow, xdbcContext);
        this.ideContext = ideContext;
    }
    @Override
    public Object getCellEditorValue() {
        return type;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                                 int row, int column) {
        // The table's row index is used directly on the parameter list, so view rows must match
        // model order.
        RunParameter param = parameterList.get(row);
        text.setEditable(false);
        editBt.setVisible(param.isContextItem());
        // The value must be a non-null ISequenceTypeDeclaration, or the cast or toString call
        // fails.
        type = (ISequenceTypeDeclaration) value;
        text.setText(type.toString());
        return panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == editBt) {
            // Each click builds fresh namespace and mapper contexts carrying only the IDE context.
            XqNamespaceContext stNsCtxt = new XqNamespaceContext(true);
            DialogNamespaceContext editorNsCtxt = new DialogNamespaceContext(stNsCtxt);
            XQueryMapperContext mapperContext = new XQueryMapperContext();
            mapperContext.setIdeContext(ideContext);
            SequenceTypeEditorPanel editorPanel = new SequenceTypeEditorPanel(mapperContext, editorNsCtxt);
            editorPanel.setSequenceType(type);

            SimplePanelWrapperDialog editDialog =
                new SimplePanelWrapperDialog(Ide.getMainWindow(),
                                             editorPanel,
                                             mBundle.getString("contextItemTypeSelect"),
                                             null );
             // When the dialog is cancelled, the method returns before stopCellEditing, so editing
             // stays active with the old type.
             if( !WizardLauncher.runDialog(editDialog) )
                 {
                return;
                } 

            type = editorPanel.getSequenceType();
        }
            // Reached after OK, or for an action from any other source; it commits whatever type
            // is held.
            stopCellEditing();
        }

    // Implementation of DocumentListener
    public void insertUpdate(DocumentEvent e) {
        isEditOutside = false;
    }
    
    public void removeUpdate(DocumentEvent e) {
        isEditOutside = false;
    }

    public void changedUpdate(DocumentEvent e) {
        isEditOutside = false;
    }
    
    static final ResourceBundle mBundle =
        ResourceBundle.getBundle("oracle/xquery/mapper/core/ui/mapper/dialogs/executexquery/RunXQuery");

    /**
     * Type being edited; it is replaced only when the type dialog is confirmed.
     */
    private ISequenceTypeDeclaration type;
    private boolean isEditOutside = false;
    private Context ideContext;
}
