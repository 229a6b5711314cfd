/*
 * Edits the value of one query variable as the rows of a one-column table. Atomic values are typed
 * straight into the cells, while element and document values are XML file URLs, either picked from
 * disk or generated from the variable's schema, then placed into the selected row. The constructor
 * loads the cell's current value into the table model, and setDialog must follow it, because
 * setDialog stores the dialog, builds every component and runs the first state check. Each table
 * selection, text-field edit and button or check-box action ends in checkButtonsEnable. That
 * method recomputes which controls are enabled, writes the rows back into the cell through
 * getSequenceValues, and enables the dialog's OK button only when RunXQueryPanel.validateCell
 * accepts that cell.
 */
package oracle.xquery.mapper.core.ui.mapper.dialogs.executexquery;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Reader;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.xml.addin.XMLSourceNode;
import oracle.ide.cmd.RevertNodeCommand;
import oracle.ide.dialogs.DialogUtil;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.NodeFactory;
import oracle.ide.net.URLChooser;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFilter;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.dialogs.MessageDialog;
import oracle.tip.tools.ide.widgets.JNumericField;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.ui.common.util.FcUIHelper;

/**
 * Panel to edit variable value.
 * It is user for edit value in sequence if variable value is sequence,
 * edit single value if variable value is atom.
 * For edit value for element or schema type user can select XML file 
 * from the file system or generate XML file.
 */
public class EditSequencePanel extends JPanel implements ActionListener, ListSelectionListener, DocumentListener {
    // Variable declaration code
    private JScrollPane  sequencePane;
    /**
     * Shows one sequence item per row; its selection drives the row buttons and tells
     * addToSequence which row to overwrite.
     */
    private JTable       sequenceTable;
    /**
     * Appends a blank row; it is disabled once ZERO_OR_ONE or EXACTLY_ONE variables have their
     * single row.
     */
    private JButton      addBt;
    /**
     * Removes the selected row, but it is kept off when that would drop below the one row that
     * ONE_OR_MORE or EXACTLY_ONE need.
     */
    private JButton      deleteBt;
    private JButton      upBt;
    private JButton      downBt;
    /**
     * Opens the chooser for an existing XML file, whose result lands in xmlFileNameTf1 and xmlUrl.
     */
    private JButton      openXmlBt;
    /**
     * In generate mode, this box or saveXmlToFile must be checked before addToSeqBt is enabled;
     * when checked, the generated node is opened in an editor.
     */
    private JCheckBox    openXmlInJdev;
    /**
     * When checked, generateXMl saves the node after reading the generated text, and a node that
     * is also opened in an editor is reloaded.
     */
    private JCheckBox    saveXmlToFile;
    /**
     * Only picks the target name for generation through selectNameForGenerated; nothing is written
     * when it is pressed.
     */
    private JButton      saveXmlBt;
    /**
     * Inserts the opened or freshly generated XML URL into the table, enabled only when the active
     * mode has everything it needs.
     */
    private JButton      addToSeqBt;
    
    private JToolBar     sequenceTb;
    private JToolBar     openXmlTb;
    private JToolBar     saveXmlTb;
    private JPanel       xmlPanel;
    private JPanel       openXmlPanel;
    private JPanel       generateXmlPanel;
    
    /**
     * Read-only display of the generation target, filled only by selectNameForGenerated; its text
     * length is part of the generate-mode enable test.
     */
    private JTextField   xmlFileNameTf;
    /**
     * Read-only display of the opened file, filled only by openTestXml after a successful choice
     * (and validation, for element forms).
     */
    private JTextField   xmlFileNameTf1;
    /**
     * Starts empty, and an empty width keeps addToSeqBt disabled in generate mode; its raw text is
     * handed to parameter.setWidth.
     */
    private JTextField   widthTf;
    /**
     * Starts at "3"; its raw text is handed to parameter.setDepth before generation.
     */
    private JTextField   depthTf;
    
    private JLabel       xmlFileNameLb;
    private JLabel       xmlFileNameLb1;
    private JLabel       widthLb;
    private JLabel       depthLb;
    
    /**
     * Fixed-size spacers placed between the label, field and button inside the two file toolbars.
     */
    private JPanel       spacePanel1;
    private JPanel       spacePanel2;
    private JPanel       spacePanel3;
    private JPanel       spacePanel4;
    
    /**
     * Together with generateXmlRb this selects which subpanel is enabled; before either is chosen,
     * both subpanels are disabled.
     */
    private JRadioButton openXmlRb;
    private JRadioButton generateXmlRb;
    
    private ButtonGroup  xmlRadio;
    // End of variable declaration code

    // resource bundle
    static final ResourceBundle mBundle = 
          ResourceBundle.getBundle("oracle/xquery/mapper/core/ui/mapper/dialogs/executexquery/RunXQuery");
    //model for table for edit sequence
    private DefaultTableModel model;
    //url for opened XML file
    private URL xmlUrl;
    //url for generated XML file
    private URL generatedUrl;
    //true when the last generation ended with an error
    private boolean generateFailed;
    //variable value
    private Object value;
    /**
     * Supplies the declared type, whose form and occurrence decide editability, button rules and
     * validation; it also receives width and depth before generation.
     */
    private RunParameter parameter;
    /**
     * Receives the table rows through getSequenceValues, which runs on every state check and every
     * model write, so this cell is rewritten throughout editing.
     */
    private VariableTableCell cell;
    //parent window
    private Window parentWindow;
    /**
     * Null until setDialog, yet both the model's setValueAt and checkButtonsEnable call it, so
     * neither may run before setDialog.
     */
    private JEWTDialog dialog;
    /**
     * Used only as an argument to XQueryRunUtils.generateXMl.
     */
    private Context xdbcContext; 
    
    public EditSequencePanel(VariableTableCell cell, Window parentWindow, Context xdbcContext) {
        super();
        // value is read once here and used only by setValuesToTable; from then on the table model
        // holds the edited items.
        this.value = cell.getValue();
        this.parentWindow = parentWindow;
        this.parameter = cell.getParameter();
        this.cell = cell;
        this.xdbcContext = xdbcContext;
        
        model = new DefaultTableModel() {
            // One header text from the bundle for column 0; any other column index gets an empty
            // name.
            public String getColumnName(int column) {
                if (column == 0) {
                    return mBundle.getString("EditVariablePanel.ColumnName");
                } else {
                    return "";
                }
            };

            // Only atomic-typed variables are editable in place; for element and document forms,
            // rows get their URLs from addToSequence, which writes through setValueAt directly.
            public boolean isCellEditable(int row, int column) {
                return parameter.getVariableType().getForm() == ISequenceTypeDeclaration.Form.ATOMIC_TYPE;
            }
            
            // Every write from the cell editor or from addToSequence passes here; after either
            // branch, even after a rejected value, the OK button is recomputed from
            // getSequenceValues, which also copies all rows into the cell.
            public void setValueAt(Object aValue, int row, int column) {
                if (isCellEditable(row,column)) {
                    // validation for atomic value
                    String value = aValue.toString();
                    // A rejected value is never stored, so the cell keeps its previous content and
                    // the user gets an error dialog instead.
                    boolean isValid = XQueryRunUtils.validateSimpleTypeValue(value, parameter);
                    if (isValid) {
                        super.setValueAt(aValue, row, column);
                    } else {
                        // The message pattern receives the rejected text as argument 0 and the
                        // local part of the type name as argument 1.
                        String type = parameter.getVariableType().getTypedObjName().getLocalPart();
                        String patern = mBundle.getString("validationErrorMessage");
                        MessageFormat format = new MessageFormat(patern);
                        Object[] args = new Object[]{ value, type };
                        String erMessage = format.format(args);
                        MessageDialog.error(parentWindow, erMessage, mBundle.getString("validationError"), null);
                    }
                } else {
                    // Non-editable forms store whatever is passed, here the URL from
                    // addToSequence, without type checking.
                    super.setValueAt(aValue, row, column);
                }
                // enable or disable OK button on dialog
                dialog.setOKButtonEnabled(RunXQueryPanel.validateCell(getSequenceValues()));
            }
        };
        // A single column, since each row holds exactly one item of the sequence.
        model.setColumnCount(1);
        // set value to model
        ISequenceTypeDeclaration.Occurrence occurrence = parameter.getVariableType().getOccurence();
        // Rows are loaded before the occurrence check so the row count below reflects the incoming
        // value.
        setValuesToTable();
        // EXACTLY_ONE and ONE_OR_MORE with no value still get one blank row; for example, a null
        // EXACTLY_ONE value yields one row holding null, so getSequenceValues has a row 0 to read
        // and the delete rule then keeps it.
        if ((occurrence == ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE || occurrence == ISequenceTypeDeclaration.Occurrence.ONE_OR_MORE) && 
             model.getRowCount() == 0 ) {
            model.setRowCount(1);
        } 
    }
    
    /**
     * Builds and lays out every widget; called only from setDialog, after the dialog field is set.
     */
    private void initComponents() {
        // Create components
        xmlRadio = new ButtonGroup();
        sequencePane = new JScrollPane();
        sequenceTable = new JTable(model);
        sequenceTb = new JToolBar();
        addBt = new JButton();
        deleteBt = new JButton();
        upBt = new JButton();
        downBt = new JButton();
        xmlPanel = new JPanel();
        openXmlPanel = new JPanel();
        openXmlTb = new JToolBar();
        xmlFileNameLb1 = new JLabel();
        spacePanel1 = new JPanel();
        // Keeps the preferred height but allows unlimited width, so within the toolbar the field
        // takes the spare horizontal room instead of staying at preferred width.
        xmlFileNameTf1 = new JTextField() {
            public Dimension getMaximumSize(){
                Dimension size = getPreferredSize();
                size.width = Short.MAX_VALUE;
                return size;
            }
        };
        // Not editable, so its document listener fires only when openTestXml writes a chosen file
        // name.
        xmlFileNameTf1.setEditable(false);
        spacePanel2 = new JPanel();
        openXmlBt = new JButton();
        generateXmlPanel = new JPanel();
        widthLb = new JLabel();
        widthTf = new JNumericField();
        depthLb = new JLabel();
        depthTf = new JNumericField();
        saveXmlToFile = new JCheckBox();
        openXmlInJdev = new JCheckBox();
        saveXmlTb = new JToolBar();
        xmlFileNameLb = new JLabel();
        spacePanel3 = new JPanel();
        // Same stretch-to-width override as the open-file field, for the generation target name.
        xmlFileNameTf = new JTextField() {
            public Dimension getMaximumSize(){
                Dimension size = getPreferredSize();
                size.width = Short.MAX_VALUE;
                return size;
            }
        };
        xmlFileNameTf.setAlignmentX(RIGHT_ALIGNMENT);
        // Not editable, so only selectNameForGenerated changes this text and triggers its document
        // listener.
        xmlFileNameTf.setEditable(false);
        spacePanel4 = new JPanel();
        saveXmlBt = new JButton();
        addToSeqBt = new JButton();
        openXmlRb = new JRadioButton();
        generateXmlRb = new JRadioButton();
        
        // add action listener
        addBt.addActionListener(this);
        // All buttons and both radios report to actionPerformed; the radios have no branch there
        // and only trigger its closing checkButtonsEnable.
        deleteBt.addActionListener(this);
        upBt.addActionListener(this);
        downBt.addActionListener(this);
        openXmlRb.addActionListener(this);
        generateXmlRb.addActionListener(this);
        addToSeqBt.addActionListener(this);
        
        // Create Table    
        sequenceTable.setToolTipText(mBundle.getString("EditVariablePanel.sequenceTable.toolTipText"));
        // Lets the table fill the scroll pane's height even with few or no rows.
        sequenceTable.setFillsViewportHeight(true);
        // Single selection matches how actionPerformed and addToSequence act on getSelectedRow
        // alone.
        sequenceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Commits an edit in progress when focus moves elsewhere, so a typed atomic value reaches
        // the model's setValueAt validation instead of staying in the editor.
        sequenceTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        sequenceTable.getColumnModel().getColumn(0).setCellRenderer(new SeqItemCellRenderer());
        // Gives the table a 100 by 100 minimum size inside the layout.
        sequenceTable.setMinimumSize(new Dimension(100, 100));
        
        // Listener and initial selection come after every component has been created above,
        // because selecting row 0 fires valueChanged, and checkButtonsEnable then touches buttons,
        // radios, subpanels and the dialog.
        ListSelectionModel selectionModel =  sequenceTable.getSelectionModel();
        selectionModel.addListSelectionListener(this);
        // With no rows nothing is selected, and checkButtonsEnable then turns delete, up and down
        // off.
        if (model.getRowCount() > 0) {
            selectionModel.setSelectionInterval(0,0);
        }
        sequencePane.setViewportView(sequenceTable);
        sequenceTable.getAccessibleContext().setAccessibleName(mBundle.getString("EditVariablePanel.sequenceTable.text"));
         
        // The row toolbar is fixed in place, with rollover button look and a thin empty border.
        sequenceTb.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        sequenceTb.setFloatable(false);
        sequenceTb.setRollover(true);
    
        addBt.setIcon(FcUIHelper.getIcon("add.png"));
        addBt.setToolTipText(mBundle.getString("EditVariablePanel.addBt.toolTipText"));
        sequenceTb.add(addBt);
        addBt.getAccessibleContext().setAccessibleName(mBundle.getString("EditVariablePanel.addBt.Text"));
        addBt.getAccessibleContext().setAccessibleDescription(mBundle.getString("EditVariablePanel.addBt.toolTipText"));
    
        deleteBt.setIcon(FcUIHelper.getIcon("delete.png"));
        deleteBt.setToolTipText(mBundle.getString("EditVariablePanel.deleteBt.toolTipText"));
        // Delete, up and down are not focusable, so clicking them leaves keyboard focus where it
        // was.
        deleteBt.setFocusable(false);
        deleteBt.setHorizontalTextPosition(SwingConstants.CENTER);
        deleteBt.setVerticalTextPosition(SwingConstants.BOTTOM);
        sequenceTb.add(deleteBt);
        deleteBt.getAccessibleContext().setAccessibleName(mBundle.getString("EditVariablePanel.deleteBt.text"));
    
        upBt.setIcon(FcUIHelper.getIcon("up.png"));
        upBt.setToolTipText(mBundle.getString("EditVariablePanel.upBt.toolTipText"));
        upBt.setFocusable(false);
        upBt.setHorizontalTextPosition(SwingConstants.CENTER);
        upBt.setVerticalTextPosition(SwingConstants.BOTTOM);
        sequenceTb.add(upBt);
        upBt.getAccessibleContext().setAccessibleName(mBundle.getString("EditVariablePanel.upBt.text"));

        downBt.setIcon(FcUIHelper.getIcon("down.png"));
        downBt.setToolTipText(mBundle.getString("EditVariablePanel.downBt.toolTipText"));
        downBt.setFocusable(false);
        downBt.setHorizontalTextPosition(SwingConstants.CENTER);
        downBt.setVerticalTextPosition(SwingConstants.BOTTOM);
        sequenceTb.add(downBt);
        downBt.getAccessibleContext().setAccessibleName(mBundle.getString("EditVariablePanel.downBt.text"));

        // create panel to load/generate XML file
        xmlPanel.setBorder(BorderFactory.createTitledBorder(mBundle.getString("xmlPanel.TitleBorder")));
        
        // open xml file sub panel
        openXmlPanel.setBorder(BorderFactory.createEtchedBorder());
        openXmlTb.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        openXmlTb.setFloatable(false);
        openXmlTb.setRollover(true);
        
        xmlFileNameLb1.setLabelFor(xmlFileNameTf1);
        xmlFileNameLb1.setText(mBundle.getString("EditVariablePanel.xmlFileNameLb1.text")); // NOI18N
        openXmlTb.add(xmlFileNameLb1);
    
        // Minimum, preferred and maximum are all 5 by 23 pixels, so the toolbar cannot stretch or
        // shrink this gap.
        spacePanel1.setPreferredSize(new java.awt.Dimension(5, 23));
        spacePanel1.setMaximumSize(new java.awt.Dimension(5, 23));
        spacePanel1.setMinimumSize(new java.awt.Dimension(5, 23));
    
        // The spacer's own layout is an empty 8-wide, 23-high gap.
        GroupLayout spacePanel1Layout = new GroupLayout(spacePanel1);
        spacePanel1.setLayout(spacePanel1Layout);
        spacePanel1Layout.setHorizontalGroup(
            spacePanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 8, Short.MAX_VALUE)
        );
        spacePanel1Layout.setVerticalGroup(
            spacePanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 23, Short.MAX_VALUE)
        );
    
        openXmlTb.add(spacePanel1);
    
        xmlFileNameTf1.setToolTipText(mBundle.getString("EditVariablePanel.xmlFileNameTf1.toolTipText")); // NOI18N
        // When openTestXml writes a name here, this listener runs checkButtonsEnable while xmlUrl
        // still holds the previous file; the closing check in actionPerformed is the one that sees
        // the new URL.
        xmlFileNameTf1.getDocument().addDocumentListener(this);
        openXmlTb.add(xmlFileNameTf1);
    
        spacePanel2.setPreferredSize(new java.awt.Dimension(5, 23));
        spacePanel2.setMaximumSize(new java.awt.Dimension(5, 23));
        spacePanel2.setMinimumSize(new java.awt.Dimension(5, 23));
        
        GroupLayout spacePanel2Layout = new GroupLayout(spacePanel2);
        spacePanel2.setLayout(spacePanel2Layout);
        spacePanel2Layout.setHorizontalGroup(
            spacePanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 8, Short.MAX_VALUE)
        );
        spacePanel2Layout.setVerticalGroup(
            spacePanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 23, Short.MAX_VALUE)
        );
    
        openXmlTb.add(spacePanel2);
    
        // Pressing it runs openTestXml through actionPerformed.
        openXmlBt.setIcon(FcUIHelper.getIcon("open.png"));
        openXmlBt.setToolTipText(mBundle.getString("xmlPanel.openXml.ToolTip")); // NOI18N
        openXmlBt.setFocusable(false);
        openXmlBt.addActionListener(this);
        openXmlBt.setHorizontalTextPosition(SwingConstants.CENTER);
        openXmlBt.setVerticalTextPosition(SwingConstants.BOTTOM);
        openXmlTb.add(openXmlBt);
        openXmlBt.getAccessibleContext().setAccessibleName(mBundle.getString("EditVariablePanel.openXmlBt.text"));
    
        // Open subpanel: the toolbar spans the available width and is held at 25 pixels high, with
        // standard container gaps around it.
        GroupLayout openXmlPanelLayout = new GroupLayout(openXmlPanel);
        openXmlPanel.setLayout(openXmlPanelLayout);
        openXmlPanelLayout.setHorizontalGroup(
            openXmlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(openXmlPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(openXmlTb, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        openXmlPanelLayout.setVerticalGroup(
            openXmlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(openXmlPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(openXmlTb, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    
        // end of create openXmlPanel

        // create generateXmlPanel
        generateXmlPanel.setBorder(BorderFactory.createEtchedBorder());
    
        // Ties the label to the width field for mnemonic and accessibility purposes.
        widthLb.setLabelFor(widthTf);
        widthLb.setText(mBundle.getString("xmlPanel.widthLb.text")); // NOI18N

        // Typing a width re-runs the state check, and an empty width keeps addToSeqBt disabled in
        // generate mode.
        widthTf.getDocument().addDocumentListener(this);
        widthTf.setToolTipText(mBundle.getString("xmlPanel.widthTf.ToolTip")); // NOI18N
    
        // The default depth is set before the listener is attached below, so it triggers no state
        // check.
        depthTf.setText("3");
        depthLb.setLabelFor(depthTf);
        depthLb.setText(mBundle.getString("xmlPanel.depthLb.text")); // NOI18N

        depthTf.getDocument().addDocumentListener(this);
        depthTf.setToolTipText(mBundle.getString("xmlPanel.depthTf.ToolTip")); // NOI18N
    
        saveXmlToFile.setText(mBundle.getString("xmlPanel.saveXmlToFile.text")); // NOI18N
        saveXmlToFile.setToolTipText(mBundle.getString("xmlPanel.saveXmlToFile.ToolTip")); // NOI18N
        // Check boxes reach actionPerformed only for its closing state check, because the
        // generate-mode enable rule depends on them.
        saveXmlToFile.addActionListener(this);
    
        openXmlInJdev.setText(mBundle.getString("xmlPanel.openXmlInJdev.text")); // NOI18N
        openXmlInJdev.setToolTipText(mBundle.getString("xmlPanel.openXmlInJdev.ToolTip")); // NOI18N
        openXmlInJdev.addActionListener(this);
    
        saveXmlTb.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        saveXmlTb.setFloatable(false);
        saveXmlTb.setRollover(true);
    
        xmlFileNameLb.setLabelFor(xmlFileNameTf);
        xmlFileNameLb.setText(mBundle.getString("xmlPanel.xmlFileName.text")); // NOI18N
        saveXmlTb.add(xmlFileNameLb);
    
        spacePanel3.setPreferredSize(new java.awt.Dimension(5, 23));
        spacePanel3.setMinimumSize(new java.awt.Dimension(5, 23));
        spacePanel3.setMaximumSize(new java.awt.Dimension(5, 23));
        
        GroupLayout spacePanel3Layout = new GroupLayout(spacePanel3);
        spacePanel3.setLayout(spacePanel3Layout);
        spacePanel3Layout.setHorizontalGroup(
            spacePanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 8, Short.MAX_VALUE)
        );
        spacePanel3Layout.setVerticalGroup(
            spacePanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 23, Short.MAX_VALUE)
        );
    
        saveXmlTb.add(spacePanel3);
    
        xmlFileNameTf.setToolTipText(mBundle.getString("xmlPanel.xmlFileName.ToolTip")); // NOI18N
        // Fires when selectNameForGenerated fills in the target; generatedUrl is assigned only
        // after this event, so the check that follows in actionPerformed is the one that sees it.
        xmlFileNameTf.getDocument().addDocumentListener(this);
        saveXmlTb.add(xmlFileNameTf);
    
        spacePanel4.setPreferredSize(new java.awt.Dimension(5, 23));
        spacePanel4.setMinimumSize(new java.awt.Dimension(5, 23));
        spacePanel4.setMaximumSize(new java.awt.Dimension(5, 23));
        
        GroupLayout spacePanel4Layout = new GroupLayout(spacePanel4);
        spacePanel4.setLayout(spacePanel4Layout);
        spacePanel4Layout.setHorizontalGroup(
            spacePanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 8, Short.MAX_VALUE)
        );
        spacePanel4Layout.setVerticalGroup(
            spacePanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 23, Short.MAX_VALUE)
        );
    
        saveXmlTb.add(spacePanel4);
    
        saveXmlBt.setIcon(FcUIHelper.getIcon("filesave.png"));
        // Pressing it runs selectNameForGenerated through actionPerformed.
        saveXmlBt.addActionListener(this);
        saveXmlBt.setToolTipText(mBundle.getString("xmlPanel.saveXmlInJdev.ToolTip")); // NOI18N
        saveXmlBt.setFocusable(false);
        saveXmlBt.setHorizontalTextPosition(SwingConstants.CENTER);
        saveXmlBt.setVerticalTextPosition(SwingConstants.BOTTOM);
        saveXmlTb.add(saveXmlBt);
    
        // Generate subpanel rows, top to bottom: width label and 72-pixel field on one baseline,
        // the save box, the open box, then the name toolbar held at 25 pixels high.
        GroupLayout generateXmlPanelLayout = new GroupLayout(generateXmlPanel);
        generateXmlPanel.setLayout(generateXmlPanelLayout);
        generateXmlPanelLayout.setHorizontalGroup(
            generateXmlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(generateXmlPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(generateXmlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(generateXmlPanelLayout.createSequentialGroup()
                        .addGroup(generateXmlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(saveXmlToFile)
                            .addComponent(openXmlInJdev)
                            .addGroup(generateXmlPanelLayout.createSequentialGroup()
                                .addComponent(widthLb)
                                .addGap(20, 20, 20)
                                .addComponent(widthTf, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)))
                        .addGap(0, 207, Short.MAX_VALUE))
                    .addComponent(saveXmlTb, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        generateXmlPanelLayout.setVerticalGroup(
            generateXmlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(generateXmlPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(generateXmlPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(widthTf, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(widthLb))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(saveXmlToFile)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(openXmlInJdev)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(saveXmlTb, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    
        depthTf.getAccessibleContext().setAccessibleName(mBundle.getString("xmlPanel.depthLb.text"));
        
        // end of create generateXmlPanel
    
        addToSeqBt.setText(mBundle.getString("xmlPanel.addToSeqBt.text")); // NOI18N
        // The button text and tooltip come from the bundle like every other label here.
        addToSeqBt.setToolTipText(mBundle.getString("xmlPanel.addToSeqBt.ToolTip")); // NOI18N
        
        // Both radios share one group, so choosing one clears the other; neither starts selected.
        xmlRadio.add(openXmlRb);
        openXmlRb.setText(mBundle.getString("xmlPanel.TitleBorderOpen")); // NOI18N
    
        xmlRadio.add(generateXmlRb);
        generateXmlRb.setText(mBundle.getString("xmlPanel.TitleBorderGenerate")); // NOI18N
    
        // create xmlPanel. This panel is only enable in case selected one item 
        GroupLayout xmlPanelLayout = new GroupLayout(xmlPanel);
        xmlPanel.setLayout(xmlPanelLayout);
        // The two subpanels are indented 21 pixels under the radios, and addToSeqBt sits at the
        // trailing edge.
        xmlPanelLayout.setHorizontalGroup(
            xmlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(xmlPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(xmlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, xmlPanelLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(addToSeqBt))
                    .addGroup(xmlPanelLayout.createSequentialGroup()
                        .addGroup(xmlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(generateXmlRb)
                            .addComponent(openXmlRb))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(xmlPanelLayout.createSequentialGroup()
                        .addGap(21, 21, 21)
                        .addGroup(xmlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(openXmlPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(generateXmlPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
        );
        // Vertical order: open radio, open subpanel, a 10-pixel gap, generate radio, generate
        // subpanel, then addToSeqBt.
        xmlPanelLayout.setVerticalGroup(
            xmlPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(xmlPanelLayout.createSequentialGroup()
                .addComponent(openXmlRb)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(openXmlPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10)
                .addComponent(generateXmlRb)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(generateXmlPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(addToSeqBt)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        
        // create the main layout of the panel
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The row toolbar sits right-aligned above the stretching table pane, and the XML panel
        // spans the full width below.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(0, 0, Short.MAX_VALUE)
                .addComponent(sequenceTb, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addComponent(xmlPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(sequencePane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 527, Short.MAX_VALUE)
        );
        // Toolbar 24 high, table preferred 130 high and growing, XML panel fixed at 339 high.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(sequenceTb, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(sequencePane, GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(xmlPanel, GroupLayout.PREFERRED_SIZE, 339, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        
    }
    
    /**
     * Set values to the table
     */
    private void setValuesToTable() {
        // A null value adds no rows; the constructor may still add one blank row afterwards.
        if (value == null) {
            return;
        }
        // A List becomes one row per element in list order, while any other object becomes a
        // single row.
        if (value instanceof java.util.List) {
            java.util.List list = (java.util.List) value;
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                Object val = iter.next();
                model.addRow(new Object[] { val });
            }
        } else {
            model.addRow(new Object[] { value });    
        } 
    }
    
    /**
     * @return final variable value
     */
    protected VariableTableCell getSequenceValues() {
        // Each entry of the data vector is a row Vector whose element 0 is the item, so item reads
        // are two-level gets.
        Vector dataVector = model.getDataVector();
        ISequenceTypeDeclaration.Occurrence occurrence = parameter.getVariableType().getOccurence();
        //means value have to be sequence
        if (occurrence != ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE) {
            // Every occurrence except EXACTLY_ONE writes a list, even ZERO_OR_ONE with one row;
            // the first row's class picks URL or String, and every row is then cast to it. For
            // example, two URL rows give a two-URL list, while a blank null first row matches
            // neither branch and leaves the cell unchanged.
            if (dataVector.size() > 0) {
                Object item = ((Vector) dataVector.get(0)).get(0);
                // it is xml
                if (item instanceof URL) {
                    List<URL> urls = new ArrayList<URL>();
                    Iterator iter = dataVector.iterator();
                    while (iter.hasNext()) {
                        Object obj =  iter.next();
                        Vector vector = (Vector) obj;
                        item = vector.get(0);
                        urls.add((URL) item);
                    }
                    cell.setUrlListValue(urls);
                } else if (item instanceof String) {
                    List<String> strings = new ArrayList<String>();
                    Iterator iter = dataVector.iterator();
                    while (iter.hasNext()) {
                        Object obj =  iter.next();
                        Vector vector = (Vector)obj;
                        item = vector.get(0);
                        strings.add((String)item);
                    }
                    cell.setStringListValue(strings);
                }
            } else {
                // means empty sequence
                java.util.List<String> emptySequence = Collections.emptyList();
                // No rows at all is written as an empty String list, the empty sequence.
                cell.setStringListValue(emptySequence);
            }
        } else {    
            // EXACTLY_ONE reads only row 0, and the constructor's blank row plus the delete rule
            // keep one row present; a null there matches neither type and leaves the cell
            // unchanged.
            Object obj = ((Vector) dataVector.get(0)).get(0);
            if (obj instanceof URL) {
                cell.setUrlValue((URL) obj);    
            } else if (obj instanceof String) {
                cell.setStringValue((String) obj);
            }
        }
        // Returns the same cell object it received, now updated; callers pass it straight to
        // RunXQueryPanel.validateCell.
        return cell;  
    }
    
    /**
     * Shows file selection dialog which user can 
     * select directory or file name for generated XML.
     */
    private void selectNameForGenerated() {
        // The chooser only selects a name; no file is created or written until generateXMl runs
        // from addToSequence.
        URLChooser chooser = DialogUtil.newURLChooser();
        chooser.setSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setSelectionScope(0);

        String fileNameString = xmlFileNameTf.getText();
        // Starts the chooser at the previously chosen name when the field already holds one.
        if (fileNameString.length() > 0) {
            chooser.setFileNameURL(fileNameString);
        }
        // Only a target name is chosen here; nothing is written until generation. generatedUrl and
        // the field change only when the dialog is approved.
        if (chooser.showSaveDialog(parentWindow, mBundle.getString("nameForResult")) == JFileChooser.APPROVE_OPTION) {
            // The field shows the platform path, while generatedUrl keeps the URL that generateXMl
            // writes to and addToSequence inserts.
            String fn = URLFileSystem.getPlatformPathName(chooser.getSelectedURL());
            xmlFileNameTf.setText(fn);
            generatedUrl = chooser.getSelectedURL();
        }
    }
    
    /**
     * Shows open file dialog. Open selected file and  
     * validate against element or complex type
     */
    private void openTestXml() {
        URLChooser chooser = DialogUtil.newURLChooser();
        chooser.setSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setSelectionScope(0);

        String fileNameString = xmlFileNameTf1.getText();
        if (fileNameString.length() > 0) {
            chooser.setFileNameURL(fileNameString);
        }
        // Lists only entries whose URL file part ends in lower-case ".xml".
        chooser.setURLFilter(new URLFilter() {
            public boolean accept(URL url) {
                return url.getFile().endsWith(".xml");
            }

            public String toString() {
                return mBundle.getString("xmlFiles");
            }
        });
        // Cancelling leaves both the field and xmlUrl as they were.
        if (chooser.showOpenDialog(parentWindow, mBundle.getString("testXmlFile")) == JFileChooser.APPROVE_OPTION) {
            String fn = URLFileSystem.getPlatformPathName(chooser.getSelectedURL());
            URL selectedUrl = chooser.getSelectedURL();
            ISequenceTypeDeclaration typeDecl = parameter.getVariableType();
            // if type element we must check than xml correct valid
            if (typeDecl.getForm() == ISequenceTypeDeclaration.Form.SCHEMA_ELEMENT  || 
                typeDecl.getForm() == ISequenceTypeDeclaration.Form.ELEMENT_OF_SCHEMA_TYPE ||
                typeDecl.getForm() == ISequenceTypeDeclaration.Form.DOCUMENT_NODE_OF_ELEMENT) {
                    try {
                        XQueryRunUtils.validateComplexTypeValue(selectedUrl, parameter);
                        xmlFileNameTf1.setText(fn);
                        xmlUrl = chooser.getSelectedURL();
                    } catch (Exception e) {
                        MessageDialog.error(parentWindow, e.getMessage(), mBundle.getString("validationError"), null);
                    }
            } else {
                // other types are taken without validation
                xmlFileNameTf1.setText(fn);
                // Any other form takes the chosen file as it is.
                xmlUrl = chooser.getSelectedURL();    
            }
        }
    }
    
    /**
     * Add url to sequence , that is ,add xml to sequence.
     */
    private void addToSequence() {
        // Open mode inserts the opened file's URL; generate mode replaces it with generatedUrl
        // below.
        URL url = xmlUrl;
        // it is generation
        if (generateXmlRb.isSelected()) {
            // Generation writes to generatedUrl, the name picked through selectNameForGenerated, before
            // that same URL is put into the table.
            generateXMl();  
            // A failed generation inserts nothing, since generateXMl has already reported the
            // error.
            if (generateFailed) {
                return;
            }
            url = generatedUrl;
        } 
        // The URL overwrites the selected row, or a new row is appended when nothing is selected;
        // for example, three rows with row 1 selected replaces row 1, and two rows with no
        // selection appends and fills row 2.
        int row = sequenceTable.getSelectedRow();
        // no row selected, just add row
        if (row == -1) {
            model.addRow(new Object[] {null});
            row = model.getRowCount() - 1;
        }
        // JTable maps the view index to the model and calls the model's setValueAt, which stores
        // the URL without type checking and refreshes the OK button.
        sequenceTable.setValueAt(url, row, 0);
    }
    
    /**
     * Generate XML file for current parameter
     */
    private void generateXMl() {
        XMLSourceNode xmlNode = null;
        // Reset first so addToSequence sees only the outcome of this run.
        generateFailed = false;
        try {
            // Width and depth are passed as the raw field text, and any rejection surfaces as an
            // exception caught below.
            parameter.setWidth(widthTf.getText());
            parameter.setDepth(depthTf.getText());
            Reader reader = XQueryRunUtils.generateXMl(parameter, xdbcContext);
            // The IDE node for generatedUrl is found or created, and the generated text is read
            // into its buffer.
            xmlNode = (XMLSourceNode) NodeFactory.findOrCreate(XMLSourceNode.class, generatedUrl);
            TextBuffer tb = xmlNode.acquireTextBuffer();
            // The inner finally releases the buffer even when saving or opening throws; it is
            // reached only after the buffer was acquired, so acquire and release stay paired.
            try {
                tb.read(reader);
                if (saveXmlToFile.isSelected()) {
                    xmlNode.save();
                }
                // The editor is opened after any save; when the file was also saved, the node is
                // then reloaded through RevertNodeCommand.
                if (openXmlInJdev.isSelected()) {
                    EditorManager.getEditorManager().openDefaultEditorInFrame(xmlNode.getURL());
                    if (saveXmlToFile.isSelected()) {
                        RevertNodeCommand.reload((xmlNode));   
                    }
                }                    
            } finally {
                xmlNode.releaseTextBuffer();
            }
        } catch (Exception e) {
            // Any failure in generation, buffer reading, saving or opening sets the flag and shows
            // the message, or an empty string when the exception carries none.
            generateFailed = true;
            MessageDialog.error(parentWindow, e.getMessage() == null ? "" : e.getMessage(), mBundle.getString("error"), null);
        }   
    }
    
    /**
     * Make enable or disable componetns according to 
     * type of  variable and current state of table and
     * currently selected row.
     */ 
    private void checkButtonsEnable() {
        // get variable type
        ISequenceTypeDeclaration type = parameter.getVariableType();
        // count of rows
        int rowCount = model.getRowCount();
        // Delete is off when ONE_OR_MORE or EXACTLY_ONE has exactly one row, and otherwise on
        // whenever a row exists; for example, ZERO_OR_ONE is on with one row and off with none.
        // Add is off only for ZERO_OR_ONE or EXACTLY_ONE at exactly one row.
        ISequenceTypeDeclaration.Occurrence occurrence = type.getOccurence();
        // if we want to have at least one row then we should not allow 
        // to delete last row
        deleteBt.setEnabled(((occurrence  == ISequenceTypeDeclaration.Occurrence.ONE_OR_MORE || 
                             occurrence == ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE ) && rowCount == 1) ? false : rowCount != 0);
        // if we need only one row we have to disable add button after 
        // adding first row        
        addBt.setEnabled((occurrence == ISequenceTypeDeclaration.Occurrence.ZERO_OR_ONE 
        || occurrence == ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE ) && rowCount == 1 ? false : true);
        
        // Up and down need at least two rows and are off at the first and last row respectively;
        // with three rows and row 2 selected, up is on and down off. A -1 selection passes these
        // tests but is overridden further down.
        int selectedRow = sequenceTable.getSelectedRow();
        // we have to disable upBt when  we selected first row
        upBt.setEnabled(rowCount > 1 && selectedRow != 0);
        // we have to disable downBt when we selected last row
        downBt.setEnabled(rowCount > 1 && selectedRow != model.getRowCount() - 1);
        // we have to hide xmlPanel for atomic type
        xmlPanel.setVisible(parameter.getVariableType().getForm() != ISequenceTypeDeclaration.Form.ATOMIC_TYPE);
        // according to our choice enable and disable openXmlPanel and generatedXmlPanel
        if (!openXmlRb.isSelected() && !generateXmlRb.isSelected()) {
            // With neither radio chosen, everything inside both subpanels is disabled, so no file
            // can be opened or named yet.
            setEnableJPanel(openXmlPanel, false); 
            setEnableJPanel(generateXmlPanel, false);
        } else {
            // The chosen mode's subpanel contents are enabled and the other's disabled.
            if (openXmlRb.isSelected()) {
                setEnableJPanel(openXmlPanel, true);
                setEnableJPanel(generateXmlPanel, false); 
            } else if (generateXmlRb.isSelected()) {
                setEnableJPanel(openXmlPanel, false);
                setEnableJPanel(generateXmlPanel, true);   
            }
        }
            
        // xmlUrl holds the opened file and generatedUrl the name chosen for generation.
        // Generate mode also needs a width and at least one of the save or open boxes,
        // since otherwise the generated text is neither saved nor opened.
        if (openXmlRb.isSelected() && xmlFileNameTf1.getText().length() > 0 && xmlUrl != null) {
            // enable add to seq button when we opened xml or generated it 
            addToSeqBt.setEnabled(true);    
        } else if (generateXmlRb.isSelected() && xmlFileNameTf.getText().length() > 0  && 
                   generatedUrl != null && widthTf.getText().length() > 0  && 
                   (saveXmlToFile.isSelected() || openXmlInJdev.isSelected())) {
            // enable add to seq button when we opened xml or generated it 
            addToSeqBt.setEnabled(true);    
        } else {
            //disable addToSeqBt in other case
            addToSeqBt.setEnabled(false);
        }
     
        // if no one row selected we disable all buttons
        if (selectedRow == -1) {
            // Without a selection the row buttons are forced off; xmlPanel.setEnabled sets only
            // that panel's own flag, not the state of its children.
            deleteBt.setEnabled(false);
            upBt.setEnabled(false);
            downBt.setEnabled(false);
            xmlPanel.setEnabled(false);     
        }
        
        // if we can't generate xml then we disable generateXmlRb
        ISequenceTypeDeclaration.Form form = parameter.getVariableType().getForm();
        // Generation needs one of the three element-based forms, an element resolvable from the
        // type, and a schema URL; otherwise the generate radio is disabled and the open radio is
        // selected in code.
        boolean canGenerateXml = (form == ISequenceTypeDeclaration.Form.SCHEMA_ELEMENT  || 
                                  form == ISequenceTypeDeclaration.Form.DOCUMENT_NODE_OF_ELEMENT  || 
                                  form == ISequenceTypeDeclaration.Form.ELEMENT_OF_SCHEMA_TYPE) &&
                                  XQueryRunUtils.getElementFromType(type) != null &&
                                  parameter.getSchemaUrl() != null;
        if (!canGenerateXml) {
            generateXmlRb.setEnabled(false);
            // setSelected raises no action event, so this does not re-enter actionPerformed.
            openXmlRb.setSelected(true);     
        }
        
        // check if variable has correct value enable OK button
        VariableTableCell currentCell = getSequenceValues();
        // Runs last so the cell reflects every row change that led here; the OK button follows the
        // validation result of the rows as they now stand.
        boolean isValid = RunXQueryPanel.validateCell(currentCell);
        dialog.setOKButtonEnabled(isValid);    
        
    }
    
    /**
     * This method is called when the table selection changed
     * @param e ListSelectionEvent
     */
    public void valueChanged(ListSelectionEvent e) { 
        // just fix current state
        checkButtonsEnable();
    }

    /**
     * Any edit to the file-name, width or depth fields re-evaluates the whole state.
     */
    public void insertUpdate(DocumentEvent e) {
        // just fix current state
        checkButtonsEnable();
    }

    /**
     * Deletions in those fields, such as clearing the width, can switch addToSeqBt off.
     */
    public void removeUpdate(DocumentEvent e) {
        // just fix current state
        checkButtonsEnable();
    }

    /**
     * Attribute changes take the same path as inserts and removals.
     */
    public void changedUpdate(DocumentEvent e) {
        // just fix current state
        checkButtonsEnable();
    }


    public void actionPerformed(ActionEvent e) {
        // Row actions use the selection captured before the model changes; the buttons that use it
        // are disabled while it is -1.
        int selectedRow = sequenceTable.getSelectedRow();
        if (e.getSource() == addBt) {
          // New rows start as null and hold no item until they are edited or filled by
          // addToSequence.
          model.addRow(new Object[] {null});
        } else if (e.getSource() == deleteBt) {
           model.removeRow(selectedRow);
        } else if (e.getSource() == upBt) {
           // moveRow(start, end, to) moves the single selected row; for example, selectedRow 2
           // goes to index 1 with up and to index 3 with down, and the end-row disabling keeps
           // that target in range.
           model.moveRow(selectedRow, selectedRow, selectedRow-1);
        } else if (e.getSource() == downBt) {
           model.moveRow(selectedRow, selectedRow, selectedRow+1);
        } else if (e.getSource() == addToSeqBt) {
            // Fills the selected or a new row with the opened or generated XML URL.
            addToSequence();
        } else if (e.getSource() == openXmlBt) {
            openTestXml();
        } else if (e.getSource() == saveXmlBt) {
            selectNameForGenerated();
        }
         
        // Runs after every action, including the radios and check boxes that match no branch
        // above.
        checkButtonsEnable();     
    }
    
    /**
     * set <code>enable</code> to all components of this container, recursively
     */
    private void setEnableJPanel(Container container, boolean enable) {
        // Descends through every nested container, so toolbar items and fields inside the
        // subpanels all change, while the container passed in is left as it was.
        Component[] components = container.getComponents();
        for (Component comp : components) {
            comp.setEnabled(enable);
            if (comp instanceof Container) {
                Container cont = (Container)comp;
                setEnableJPanel(cont, enable); 
            }    
        }          
    }
    
    /**
     * Sets the owning dialog and builds the panel components.
     * @param dialog dialog whose OK button is enabled according to the value
     */
    public void setDialog(JEWTDialog dialog) {
        // Must be called once after construction, storing the dialog before initComponents,
        // because the initial row selection already runs checkButtonsEnable, which calls the
        // dialog.
        this.dialog = dialog;
        initComponents();
        // disable or enable buttons depend of input-data type 
        checkButtonsEnable();
    }
}
