/*
 * Builds a panel that merges several selected for/let clauses into one new combined variable. A
 * text field holds the new variable's name. It starts with a name that is unique in the context of
 * the FLWOR return body. A two-column table lists each clause's bound variable and, for every row
 * but the last, the combinator that joins it to the next row. Each name edit, and each combinator
 * picked while a table cell is being edited, runs the data model's verify. Verify flags a bad
 * name, rebuilds the read-only preview, enables or disables the parent dialog's OK button and
 * recomputes the code changes that getCurrentCodeChangeList returns.
 */
package oracle.xquery.mapper.jdev.ui.property.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;
import javax.xml.namespace.QName;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.javatools.ui.table.GenericTable;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.xquery.util.ContextUtil;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EditorUtility;
import oracle.xquery.mapper.core.mapper.network.nodes.FlworNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ForLetClause;
import oracle.xquery.mapper.core.mapper.network.nodes.ForLetExpr;
import oracle.xquery.mapper.jdev.ui.property.model.ScopePropertyModel;

public class CombinationCreationPanel extends JPanel{

    /**
     * The data model must exist before initUI, because initUI reads its clauses and variables to
     * seed the name and build the table. selectedFLClauses must be non-empty, and its first
     * clause's parent must be a FlworNode, or initUI fails at the cast.
     */
    public CombinationCreationPanel(JEWTDialog parent, List<ForLetClause> selectedFLClauses, ScopePropertyModel propertyModel){
        m_parent = parent;
        m_model = propertyModel;
        m_dataModel = new CombinationCreationDataModel(selectedFLClauses);
        initUI();
    }

    /**
     * Returns the list built by the latest verify run, which each keystroke or combinator choice
     * replaces; it is null when the last check found the name empty or already defined.
     */
    public List<CodeChange> getCurrentCodeChangeList(){
      return m_currentCodeChanges;
    }

    private void initUI(){
        JPanel newVariablePanel = new JPanel();
        JLabel variableLabel = new JLabel();
        final JTextField variableNameField = new JTextField();
        JScrollPane combinationTablePane = new JScrollPane();
        final GenericTable combinationTable = new CustomGenericTable();
        JScrollPane combinationResultPane = new JScrollPane();
        m_combinationResultArea = new JTextArea();
        m_combinationResultArea.setEditable(false);
        JLabel combinationPreviewLabel = new JLabel();
        setLayout(new GridBagLayout());
        newVariablePanel.setLayout(new GridBagLayout());
        variableLabel.setText(I18NXQueryUtils.getResource("variable"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        newVariablePanel.add(variableLabel, gridBagConstraints);

        // The field's own border is saved before any verify call, so that verify can swap the red
        // error border back for it once the name is valid.
        m_normalTextBorder = variableNameField.getBorder();
        variableNameField.setPreferredSize(new Dimension(90, 20));
        // Seeds the name against the return-body context of the FLWOR that owns the first selected
        // clause, the same context isUniqueVariableName checks later.
        Context xdbcCtx = ((FlworNode)m_dataModel.m_selectedFLClauses.get(0).getParent()).getReturnBodyNode().getContext();
        variableNameField.setText(ContextUtil.getUniqueVarName(xdbcCtx,FLEditorComponent.BASE_COMBINATION_VAR_NAME));
        // The listener is attached only after the default text is set, so setText does not run
        // verify before the table model exists further down; createCombinationClause reads that
        // model.
        variableNameField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent evt) {
              m_dataModel.verify(variableNameField);
            }
            public void removeUpdate(DocumentEvent evt) {
              m_dataModel.verify(variableNameField);
            }
            public void changedUpdate(DocumentEvent evt) {
            }

        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets( 0, 8, 0, 0 );
        newVariablePanel.add(variableNameField, gridBagConstraints);

        // An empty filler label with weight 1 against the field's 0.5 takes most of the spare
        // width, so the name field gets only a third of any extra space in its row.
        JLabel dummy = new JLabel();
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1;
        newVariablePanel.add(dummy, gridBagConstraints);

        // One combo serves every editable combinator cell through m_comboEditor, so a new
        // selection is written back to whichever row is being edited at that moment.
        combinationTypesCombo.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e){
                if (e.getStateChange() == ItemEvent.SELECTED){
                    ItemSelectable itemSelectable = e.getItemSelectable();
                    if (itemSelectable instanceof JComboBox){
                        String selection = (String) e.getItem();
                        // The combo is only used as the editor for editable combinator cells. While
                        // the editor is being loaded with a cell's value, no editing row is set yet.
                        int editingRow = combinationTable.getEditingRow();
                        if (editingRow < 0)
                            return;
                        ((CombinationTableModel)combinationTable.getModel()).m_combinators.set(editingRow, selection);
                        m_dataModel.verify(variableNameField);
                    }
                }
            }
        });



        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(newVariablePanel, gridBagConstraints);
        combinationTable.setColumnHeaderSelectionEnabled(false);
        combinationTable.setShowToolTips(true);
        m_tableModel = new CombinationTableModel();
        combinationTable.setModel(m_tableModel);
        combinationTable.getColumnModel().getColumn(0).setHeaderValue(I18NXQueryUtils.getResource("bound.variable"));
        combinationTable.getColumnModel().getColumn(1).setHeaderValue(I18NXQueryUtils.getResource("combination.type"));

        combinationTablePane.setViewportView(combinationTable);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 0.8;
        gridBagConstraints.insets = new Insets(16, 0, 0, 0 );
        add(combinationTablePane, gridBagConstraints);

        m_combinationResultArea.setColumns(20);
        m_combinationResultArea.setRows(4);
        m_combinationResultArea.setForeground(Color.gray);
        combinationResultPane.setViewportView(m_combinationResultArea);
        // The preview area is added before its label but sits at gridy 3, so the label at gridy 2
        // still appears above it.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 0.4;
        add(combinationResultPane, gridBagConstraints);

        combinationPreviewLabel.setText(I18NXQueryUtils.getResource("combination.preview"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(16, 0, 0, 0 );
        add(combinationPreviewLabel, gridBagConstraints);
        // The seeded name did not fire the document listener, so this first check fills the
        // preview and sets the OK button and code changes for the default name.
        m_dataModel.verify(variableNameField);

    }


    /**
     * Builds the preview text, which verify also passes to EditorUtility.createCombination. With n
     * variables it reads n-1 combinators from column 1, turns the first COMBINATION_STRINGS entry
     * into a comma and passes other entries through unchanged. For example, three clauses left at
     * their defaults give the combinators [",", ","] plus three right-hand-side source strings.
     */
    private String createCombinationClause(JTextField variableNameField){
        // each row except the last holds the combinator joining it to the next variable
        List<String> combinators = new ArrayList<String>();
        for (int i=0; i< m_dataModel.m_variables.length - 1; ++i){
            String combination = (String)m_tableModel.getValueAt(i, 1);
            if (combination.equals(FLEditorComponent.COMBINATION_STRINGS[0]))
                combination = ",";
            combinators.add(combination);
        }

        // Collects the right-hand-side source of every for/let expression under each selected
        // clause, in clause order; a clause with several such children adds several entries, while
        // populateVariables keeps only its last variable.
        List<String> rhsSourceCode = new ArrayList<String>();
        for (ForLetClause flClause: m_dataModel.m_selectedFLClauses){
            List<? extends INwNode> children = flClause.getChildren();
            for (INwNode child: children){
                if (child.getNodeType() == INwNode.NodeType.FOR_LET_EXPR){
                    rhsSourceCode.add(((ForLetExpr)child).getRHSExprNode().getASTWrapperNode().getSourceCode());
                }
            }
        }
        return FLEditorComponent.createCombinationClause(variableNameField.getText(), rhsSourceCode.toArray(new String[rhsSourceCode.size()]), combinators.toArray(new String[combinators.size()]));

    }

    /**
     * The last row has no following variable, so its combinator cell shows an empty string and
     * cannot be edited.
     */
    private class CombinationTableModel extends AbstractTableModel{
        public CombinationTableModel(){
            // One default combinator is added per variable, one more than the rows that use them,
            // so a lookup by editing row stays in range.
            String[] m_variables = m_dataModel.m_variables;
            for (String var: m_variables)
                m_combinators.add(FLEditorComponent.COMBINATION_STRINGS[0]);
        }

        public int getRowCount(){
            return m_dataModel.m_variables.length;
        }

        public int getColumnCount(){
            return 2;
        }

        public Object getValueAt(int rowIndex, int columnIndex){
            if (columnIndex == 1){
                if (rowIndex < m_dataModel.m_variables.length - 1)
                  return m_combinators.get(rowIndex);
                else
                  return "";
            }
            else
              return m_dataModel.m_variables[rowIndex];
         }

        public boolean isCellEditable(int rowIndex, int colIndex){
            return colIndex == 1 && rowIndex < m_dataModel.m_variables.length - 1;

        }

        private List<String> m_combinators = new ArrayList<String>();
    }

    /**
     * Hands out the shared combo editor only for the cells isCellEditable allows; every other cell
     * falls back to the table's default editor.
     */
    private class CustomGenericTable<T> extends GenericTable{
        public TableCellEditor getCellEditor(int row, int column){
            if (column != 1 || row >= m_dataModel.m_variables.length - 1){
                return super.getCellEditor(row, column);
            }
            else
                return m_comboEditor;
        }
    }

    /**
     * Wraps the panel's single combo, so every combinator cell edits through it and through its
     * item listener.
     */
    private class ComboBoxEditor extends DefaultCellEditor{
        public ComboBoxEditor(){
            super(combinationTypesCombo);
        }
    }

    public class CombinationCreationDataModel{
        public CombinationCreationDataModel(List<ForLetClause> selectedClauses) {
            m_variables = new String[selectedClauses.size()];
            populateVariables(selectedClauses);
            m_selectedFLClauses = selectedClauses;
        }

        /**
         * A name counts as unique only if the return-body context lacks it and
         * EditorUtility.isVarDefined reports it undefined in the FLWOR; both checks use the parent
         * of the first selected clause.
         */
        private boolean isUniqueVariableName(QName varName){
            FlworNode flwor = (FlworNode)m_selectedFLClauses.get(0).getParent();
            Context ctx = flwor.getReturnBodyNode().getContext();
            boolean foundInContext = ContextUtil.hasVariable(ctx, varName);
            if (foundInContext)
                return false;
            else
                return !EditorUtility.isVarDefined(varName, flwor);

        }

        /**
         * Fills one slot per clause with "$" plus the local part of its for/let expression's
         * variable; the last such child wins, and a clause with none leaves its slot null.
         */
        private void populateVariables(List<ForLetClause> selectedClauses){
            for (int i=0; i < selectedClauses.size(); ++i ){
                 ForLetClause flClause= selectedClauses.get(i);
                 List<? extends INwNode> children = flClause.getChildren();
                 for (INwNode child: children){
                     if (child.getNodeType() == INwNode.NodeType.FOR_LET_EXPR){
                         m_variables[i] = "$" + ((ForLetExpr)child).getVariableName().getLocalPart();
                     }
                 }
            }

        }

        /**
         * An empty or whitespace-only name, or one already defined, gets a red border and a
         * tooltip that explains the problem; otherwise the saved border returns. The preview is
         * rebuilt even for an invalid name, but code changes are made only when the name passes,
         * and the OK button follows that same result.
         */
        private boolean verify(JTextField variableNameField){
           boolean valid = true;
           String variableName = variableNameField.getText();
           if (variableName == null || variableName.trim().equals("")){
                variableNameField.setBorder(BorderFactory.createLineBorder(Color.red));
                variableNameField.setToolTipText(I18NXQueryUtils.getResource("variable.name.cannot.be.empty"));
                valid = false;
            }
            else
                if (!isUniqueVariableName(new QName("", variableName))){
                    variableNameField.setBorder(BorderFactory.createLineBorder(Color.red));
                    variableNameField.setToolTipText(I18NXQueryUtils.getResource("variable.already.defined"));
                    valid = false;
                }
                else{
                    variableNameField.setBorder(m_normalTextBorder);
                    variableNameField.setToolTipText(null);
                }

           variableNameField.repaint();

           String combinationString = createCombinationClause(variableNameField);
           m_combinationResultArea.setText(combinationString);
           m_parent.setOKButtonEnabled(valid);
           // The changes target the FLWOR held by the property model, and a null list tells
           // getCurrentCodeChangeList callers there is nothing to apply.
           if (valid)
             m_currentCodeChanges = EditorUtility.createCombination((FlworNode)m_model.getFLOWRNode(), m_dataModel.m_selectedFLClauses, variableNameField.getText(), combinationString);
           else
             m_currentCodeChanges = null;
           return valid;
        }

        private String[] m_variables;
        private List<ForLetClause> m_selectedFLClauses;
    }

    /**
     * Must stay declared before m_comboEditor: field initializers run in textual order, and the
     * editor's constructor hands this combo to DefaultCellEditor.
     */
    private JComboBox combinationTypesCombo = new JComboBox(FLEditorComponent.COMBINATION_STRINGS);
    private ComboBoxEditor m_comboEditor = new ComboBoxEditor();
    private JTextArea m_combinationResultArea;
    /**
     * Holds the CombinationTableModel created in initUI and is null until then.
     */
    private TableModel m_tableModel;
    private Border m_normalTextBorder;
    private CombinationCreationDataModel m_dataModel;
    private JEWTDialog m_parent;
    private ScopePropertyModel m_model;
    private List<CodeChange> m_currentCodeChanges;
}
