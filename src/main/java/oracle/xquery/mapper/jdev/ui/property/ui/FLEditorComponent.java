/*
 * Shows the for/let clauses of a FLWOR node as a one-column table and lets the user move a clause
 * up or down, delete it, add a positional variable, or merge several clauses into one combination
 * clause. onInitialize and onUpdate cache the ScopePropertyModel and refill the table from the
 * node's FOR_LET_CLAUSE children. Each button handler reads the selected rows, turns them into
 * clause arguments or code changes, and passes them to that cached model. A selection listener
 * sets which buttons are enabled by running the same checks first, without committing anything
 * itself.
 */
package oracle.xquery.mapper.jdev.ui.property.ui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.ide.view.GUIPanel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.xml.namespace.QName;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.inspector.PropertyModel;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.ide.inspector.layout.CustomGUIComponent;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.ui.ComponentWithTitlebar;
import oracle.javatools.ui.ControlBar;
import oracle.javatools.ui.table.GenericTable;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.xquery.util.ContextUtil;
import oracle.xquery.mapper.core.mapper.network.INodeEditor;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EditorUtility;
import oracle.xquery.mapper.core.mapper.network.nodes.FlworNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ForLetClause;
import oracle.xquery.mapper.core.mapper.network.nodes.ForLetExpr;
import oracle.xquery.mapper.core.mapper.network.nodes.NodeSeqCombinationExpr;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.ForLetExprEditor;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.jdev.ui.property.model.ScopePropertyModel;

/*****************************************************************
 *
 *  DESCRIPTION:  Custom GUI Component for ForLet Editor.
 *                The UI Component represents the ForLet Clauses as a table
 *                User can move up,down, delete or combine
 *
 *
 *****************************************************************/

public class FLEditorComponent extends CustomGUIComponent {

	/**
	 * Builds the UI at once, so m_flClausesModel and m_guiPanel exist before onInitialize or
	 * onUpdate fill the table, since populateWithPropertyModel uses the table model without a null
	 * check.
	 */
	public FLEditorComponent() {
		super();   
		createUIStructure();
	}

	/**
	 * The constructor already sets m_guiPanel, so the rebuild here runs only if the panel is still
	 * null.
	 */
	public GUIPanel getGUIPanel() {
		if(m_guiPanel == null) {
			createUIStructure();
			}
		return m_guiPanel;             
	}

	/**
	 * Only a ScopePropertyModel is cached, and every handler casts m_cachedModel to that type.
	 * Other model types leave the table and the cache as they were.
	 */
	public void onInitialize (PropertyModel propertyModel) {
		if(propertyModel instanceof ScopePropertyModel) {
			m_cachedModel = propertyModel;
			populateWithPropertyModel((ScopePropertyModel)propertyModel);
		}
	}

	/**
	 * Edits reach the model straight from the button handlers through the cached model, so
	 * applying has nothing left to do.
	 */
	public void onApply(PropertyModel propertyModel) {
		//do nothing
	}

	public void onUpdate(PropertyModel propertyModel) {
		super.onUpdate(propertyModel);

		if(propertyModel instanceof ScopePropertyModel) {
			m_cachedModel = propertyModel;
			populateWithPropertyModel((ScopePropertyModel)propertyModel);
		}              

	}

	/**
	 * Rebuilds the row list from scratch. If the model's node is not a FlworNode, the table stays
	 * empty and m_flworNode keeps its previous value.
	 */
	private void populateWithPropertyModel(ScopePropertyModel model) {

		m_flClausesModel.flClauses.clear();

		INwNode node = model.getFLOWRNode();
		if(node instanceof FlworNode) {
			m_flworNode = (FlworNode)node;
			List<AbstractNwNode> children = m_flworNode.getChildren();
			// Keeps only the FOR_LET_CLAUSE children, in the node's child order, so row i of the
			// table is the i-th for/let clause of the FLWOR node.
			for(AbstractNwNode child : children) {
				if(child.getNodeType() == INwNode.NodeType.FOR_LET_CLAUSE) {
					m_flClausesModel.flClauses.add(child);
				}
			}
		}

        // trigger refresh on the table
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Runs on the event dispatch thread after the current event. A whole-table event
                // is used because rows may have been added, removed or reordered.
                m_flClausesModel.fireTableChanged(new TableModelEvent(m_flClausesModel));
            }
        });
    }

	private void createUIStructure() {
		m_controlBar.setAlignment(4);

		m_flClausesContainer.setLabel(new JLabel(I18NXQueryUtils.getResource("for.let.clauses")));
		m_flClausesContainer.setComponent(m_flClausesTable);
		m_flClausesContainer.setControlBar(m_controlBar);
		// Multiple intervals must be allowed, because combining needs two or more selected rows
		// and they need not be next to each other.
		m_flClausesTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		m_flClausesTable.setRolloverHighlightingEnabled(false);

		final JButton moveUpButton = new JButton();
		moveUpButton.setIcon(OracleIcons.getIcon("previous.png"));
		moveUpButton.setToolTipText(I18NXQueryUtils.getResource("move.up"));
		moveUpButton.setEnabled(false);
		moveUpButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {

				// The selection listener enables this button only for a single selected row above
				// row 0, so index-1 is a valid row. The earlier clause is passed first, and false
				// is passed where the listener passes true.
				int flClauseIndex = m_flClausesTable.getSelectedRow();            
				ForLetClause selectedFLClause = (ForLetClause)m_flClausesModel.flClauses.get(flClauseIndex);

				((ScopePropertyModel)m_cachedModel).moveFLClause((ForLetClause)m_flClausesModel.flClauses.get(flClauseIndex-1), selectedFLClause, false);
			}
		});

		final JButton moveDownButton = new JButton();
		moveDownButton.setIcon(OracleIcons.getIcon("next.png"));
		moveDownButton.setToolTipText(I18NXQueryUtils.getResource("move.down"));
		moveDownButton.setEnabled(false);
		moveDownButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {                              

				// Mirror of move-up. The listener enables it only when the selected row is not the
				// last, so index+1 exists.
				int flClauseIndex = m_flClausesTable.getSelectedRow();            
				ForLetClause selectedFLClause = (ForLetClause)m_flClausesModel.flClauses.get(flClauseIndex);

				((ScopePropertyModel)m_cachedModel).moveFLClause(selectedFLClause, (ForLetClause)m_flClausesModel.flClauses.get(flClauseIndex+1), false);
			}

		});

		final JButton combineButton = new JButton(OracleIcons.getIcon("uimodel.png"));
		combineButton.setToolTipText(I18NXQueryUtils.getResource("create.combination"));
		combineButton.setEnabled(false);

		combineButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {


				// Selected rows come back in ascending order, so the clauses reach the dialog
				// panel in table order.
				int[] selectedIndices = m_flClausesTable.getSelectedRows();
				List<ForLetClause> selectedFlClauses = new ArrayList<ForLetClause>();

				for(int index : selectedIndices) {
					selectedFlClauses.add((ForLetClause)m_flClausesModel.flClauses.get(index));
				}

				// The root panel is both the owner and the parent of the dialog. The numeric
				// argument is passed to the factory unchanged.
				final JEWTDialog dialog = OnePageWizardDialogFactory.createJEWTDialog ( m_rootPanel, m_rootPanel,
						I18NXQueryUtils.getResource("edit.combination.expression"), 7 );

				CombinationCreationPanel contentPanel = new CombinationCreationPanel(dialog, selectedFlClauses, (ScopePropertyModel)m_cachedModel);

				HelpSystem.getHelpSystem().registerTopic(contentPanel, COMBINATION_HELP_ID);
				dialog.setContent(contentPanel);
				dialog.setSize(400,300);
				dialog.setPreferredSize(400, 300);
				dialog.setCenterOver(m_rootPanel);

				// Code changes are read from the panel and sent to the model only when the dialog
				// is confirmed; cancelling discards them.
				if  ( WizardLauncher.runDialog (dialog) == true)
				{
					List<CodeChange> changes = contentPanel.getCurrentCodeChangeList();              
					((ScopePropertyModel)m_cachedModel).createCombination(changes);
				}

			}
		});

		final JButton deleteFLClauseButton = new JButton(OracleIcons.getIcon("delete.png"));
		deleteFLClauseButton.setToolTipText(I18NXQueryUtils.getResource("delete"));
		deleteFLClauseButton.setEnabled(false);

		deleteFLClauseButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				int flClauseIndex = m_flClausesTable.getSelectedRow();            
				ForLetClause selectedFLClause = (ForLetClause)m_flClausesModel.flClauses.get(flClauseIndex);

				// Removing the clause is expressed as code changes from its parent's editor. The
				// listener already required this same call to give a non-empty list before
				// enabling the button.
				List<CodeChange> changes = selectedFLClause.getParent().getEditor().cutChild(selectedFLClause);

				((ScopePropertyModel)m_cachedModel).commitChanges(changes);            

			}
		});

		//Add Position button
		final JButton addPositionButton = new JButton(OracleIcons.getIcon("index.png"));
		addPositionButton.setToolTipText(I18NXQueryUtils.getResource("add.position.variable"));
		addPositionButton.setEnabled(false);

		addPositionButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				int flClauseIndex = m_flClausesTable.getSelectedRow();            
				ForLetClause selectedFLClause = (ForLetClause)m_flClausesModel.flClauses.get(flClauseIndex);
				// Uses the editor of the clause's first child, which the listener required to be a
				// ForLetExpr with no positional variable.
				INodeEditor ne = selectedFLClause.getChildren().get(0).getEditor();
				List<CodeChange> changes = null;
				ScopePropertyModel spm = (ScopePropertyModel)m_cachedModel;

				if(ne instanceof ForLetExprEditor) {

					// The name starts from "position" and is made unique against the return body's
					// context. For example, it may get a suffix if a variable named position is
					// already in scope there.
					String posVarName = ContextUtil.getUniqueVarName(((FlworNode)spm.getFLOWRNode()).getReturnBodyNode().getContext(), BASE_POSITION_VAR_NAME);
					// Empty namespace and prefix, so the variable is written as a plain local
					// name.
					QName posQName = new QName("", posVarName, "");                    
					ForLetExprEditor flee = (ForLetExprEditor)ne;
					changes = flee.introducePositionVariable(posQName);                
				}                   

				spm.commitChanges(changes);


			}
		});

		// This add order is the left-to-right order of the buttons in the control bar.
		m_controlBar.add(addPositionButton);
		m_controlBar.add(combineButton);
		m_controlBar.add(moveUpButton);
		m_controlBar.add(moveDownButton);
		m_controlBar.add(deleteFLClauseButton);

		m_rootPanel.setLayout(new BorderLayout());   

		// The model is created before the selection listener is attached, because the listener
		// indexes into its clause list.
		m_flClausesModel = new ForLetTableModel();
		m_flClausesTable.setModel(m_flClausesModel);

		m_flClausesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events during a drag are skipped, so the costly checks below run
				// once per finished selection change.
				if(!e.getValueIsAdjusting()) {
					int selRows = m_flClausesTable.getSelectedRowCount();
					if(selRows == 1) {
						//handle single selection
						//handle up/down movement

						//get the selected index
						int flClauseIndex = m_flClausesTable.getSelectedRow();        
						//get the clause underneath
						ForLetClause selectedFLClause = (ForLetClause)m_flClausesModel.flClauses.get(flClauseIndex);

						// Row 0 cannot move up. For other rows, passing true asks the model
						// whether the swap with the previous clause is possible, and its boolean
						// answer sets the button state.
						if(flClauseIndex > 0 ) {
							if( ((ScopePropertyModel)m_cachedModel).moveFLClause((ForLetClause)m_flClausesModel.flClauses.get(flClauseIndex-1), selectedFLClause, true)) {
								moveUpButton.setEnabled(true);
							} else {
								moveUpButton.setEnabled(false);
							}                            
						} else {
							moveUpButton.setEnabled(false);
						}
						// The last row cannot move down. Otherwise the same check runs against the
						// next clause.
						if(flClauseIndex < m_flClausesModel.flClauses.size()-1) {                                                      
							if(((ScopePropertyModel)m_cachedModel).moveFLClause(selectedFLClause, (ForLetClause)m_flClausesModel.flClauses.get(flClauseIndex+1), true)) {
								moveDownButton.setEnabled(true);
							} else {
								moveDownButton.setEnabled(false);
							}
						} else {
							moveDownButton.setEnabled(false);
						}
                        
                        INwNode n = (INwNode)selectedFLClause.getChildren().get(0);
                        if(n instanceof ForLetExpr) {
                            ForLetExpr fle = (ForLetExpr)n;
                            // Enabled only when no positional variable exists yet and the
                            // expression's AST node has the type code 301.
                            addPositionButton.setEnabled(fle.getPositionalVar() == null && fle.getASTWrapperNode().getType() == 301);
                        } else {
                            addPositionButton.setEnabled(false);
                        }

						combineButton.setEnabled(false);

						//check if this could result in empty for/let list
						List<CodeChange> changes = selectedFLClause.getParent().getEditor().cutChild(selectedFLClause);
						deleteFLClauseButton.setEnabled(changes != null && !changes.isEmpty());

					} else if ( selRows >= 2) {
                        addPositionButton.setEnabled(false);
                        
						moveUpButton.setEnabled(false);
						moveDownButton.setEnabled(false);
						//check if new combination could be created
						//before invoking EditorUtility.createCombination

						ScopePropertyModel spm = (ScopePropertyModel)m_cachedModel;
						// The combination variable name is derived from "combination" and made
						// unique in the return body's context before any trial combination is
						// built.
						String combVarName = ContextUtil.getUniqueVarName(((FlworNode)spm.getFLOWRNode()).getReturnBodyNode().getContext(), BASE_COMBINATION_VAR_NAME);

						// Because of the short-circuit, the costlier trial build in
						// canCreateCombination runs only when the type checks pass.
						combineButton.setEnabled(selectionsAreValid() && canCreateCombination(combVarName));

					} else {
						moveUpButton.setEnabled(false);
						moveDownButton.setEnabled(false);
                        combineButton.setEnabled(false);
                        addPositionButton.setEnabled(false);
					}
				}
			}
		});

		m_rootPanel.add(m_flClausesContainer, BorderLayout.CENTER);           

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets(3,3,3,3);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets(3,3,3,3);

		m_guiPanel  = new GUIPanel(m_rootPanel, m_rootPanel);
	}

	/**
	 * Builds a trial "for" clause that joins the right-hand sides of all selected expressions with
	 * "union". It then asks EditorUtility whether that would produce code changes. Nothing is
	 * committed, and an empty or null result means the combine button stays disabled.
	 */
	private boolean canCreateCombination(String newVariableName) {
		int [] selectedRows = m_flClausesTable.getSelectedRows();

		List<String> rhsSourceCode = new ArrayList<String>();
		List<ForLetClause> selectedFLClauses = new ArrayList<ForLetClause>();

		for(int selectedRow : selectedRows) {
			AbstractNwNode flClause = m_flClausesModel.flClauses.get(selectedRow);
			selectedFLClauses.add((ForLetClause)flClause);
			for(INwNode child : flClause.getChildren()) {
				if(child.getNodeType() == INwNode.NodeType.FOR_LET_EXPR) {
					rhsSourceCode.add(((ForLetExpr)child).getRHSExprNode().getASTWrapperNode().getSourceCode());
				}
			}
		}
      
		List<String> combinators = new ArrayList<String> ();

		// There are n-1 combinators for n expressions. With no collected expressions the loop does
		// not run.
		for(int i=0 ; i<rhsSourceCode.size()-1; i++) {
			combinators.add(COMBINATION_STRINGS[1]);
		}
      
		String combinationString = createCombinationClause(newVariableName, 
											rhsSourceCode.toArray(new String[rhsSourceCode.size()]), 
											combinators.toArray(new String[combinators.size()]));
      
      
		// Called with the clauses in selection order together with the built clause text.
		List<CodeChange> changes = EditorUtility.createCombination ( (FlworNode)((ScopePropertyModel)m_cachedModel).getFLOWRNode(), 
																	selectedFLClauses,
																	newVariableName, 
																	combinationString);

      
		return changes != null && !changes.isEmpty();
	}
   
   
	/**
	 * Returns true only if no selected clause has more than one for/let expression, every
	 * expression in a clause has the same tree type, all clauses share one reference type, and
	 * that type is not an alternate. A union, intersect or except right-hand side counts only if
	 * all its operands have one common type.
	 */
	private boolean selectionsAreValid () {
      
		boolean validSelection = true;
      
		int[] selectedIndices = m_flClausesTable.getSelectedRows();
		List<ForLetClause> selectedflClauses = new ArrayList<ForLetClause>();
      
		for(int index : selectedIndices) {
			selectedflClauses.add((ForLetClause)m_flClausesModel.flClauses.get(index));
		}
      
		/* all of the following conditions must be satisfied:
		1.One and only for-clause for each of the FLClauses
		2.ForClause must have same treetype (From same type family)
		3.The common treetype must not be an alternate type.
	*/
   
		//First check whether there are no FLClauses which have more than one for/let exprs
		if(hasNoCompoundForLetExprs(selectedflClauses)) {
			//explore the type of each of the combinations
         
			//maintain a reference type ..
			IXQTreeTypeNode referenceType = null;
			IXQTreeTypeNode flClauseFirstFLExprType;
			IXQTreeTypeNode currType;            
         
			// Any failing check returns false at once, so later clauses are not examined.
			for (ForLetClause flClause : selectedflClauses)
			{
				flClauseFirstFLExprType = null;
            
				for(INwNode child : flClause.getChildren())
				{
					if(child.getNodeType() == INwNode.NodeType.FOR_LET_EXPR)
					{
						INwNode.NodeType nodeType = ((ForLetExpr)child).getRHSExprNode().getNodeType();
						if(nodeType == INwNode.NodeType.UNION ||
							nodeType == INwNode.NodeType.INTERSECT ||
							nodeType == INwNode.NodeType.EXCEPT )
						{
							currType =
								exploreCombinationType((NodeSeqCombinationExpr)((ForLetExpr)child).getRHSExprNode());
                     
							// A null type from exploreCombinationType means the operands of the
							// union, intersect or except differ, so no common type exists.
							if (currType == null) // the combined types differ
								return false;
						}
						else {
							currType = ((ForLetExpr)child).getRHSExprNode().getTreeType();
						}                        
                  
						if (flClauseFirstFLExprType == null) {  // this is the first one.
							flClauseFirstFLExprType = currType;
                  
						} else if (!flClauseFirstFLExprType.isSameNode(currType)) {
							return false;
						}                  
					}
               
					// compare against the reference type
					if (referenceType == null) // first assignment
					{
						// The reference comparison runs for each child, not once per clause. The
						// first clause examined fixes the type that every later clause must match.
						referenceType = flClauseFirstFLExprType;
					} else if (!referenceType.isSameNode(flClauseFirstFLExprType)) { // not the first one.. compare
						return false;
					}
				}
				// Checked after each clause, so an alternate reference type ends the check as soon
				// as it is set.
				if (referenceType != null && referenceType.isAlternate()) { // if it is a alternate type.. no good
					return false;
				}
			}
		} else {
			validSelection = false;
		}              
		return validSelection;
	}
   
	/**
	 * Returns false as soon as any clause has a second FOR_LET_EXPR child. An empty list, or
	 * clauses with zero or one such child, give true.
	 */
	private boolean hasNoCompoundForLetExprs(List<ForLetClause> selectedForLetClauses) {
		boolean isValid = true;
      
		for(ForLetClause flClause : selectedForLetClauses)
		{
			int count = 0;
			for(INwNode node:flClause.getChildren())
			{
				if(node.getNodeType() == INwNode.NodeType.FOR_LET_EXPR)
					count++;
				if(count>1) {
					isValid = false;
					return isValid;
				}
			}
		}

		return isValid;
   }
   
	/**
	 * Only the first two contributing nodes are used, and nested set operations are resolved
	 * first. For example, (A union B) except C with all three typed T gives T, but if C has a
	 * different type the result is null.
	 */
	private IXQTreeTypeNode exploreCombinationType(NodeSeqCombinationExpr combinationExpr)
	{
		IXQTreeTypeNode lhsType, rhsType;
      
		INwNode lhsNode = combinationExpr.getContributingNodes().get(0);
		INwNode rhsNode = combinationExpr.getContributingNodes().get(1);
      
      
		if(lhsNode.getNodeType() == INwNode.NodeType.UNION  ||
			lhsNode.getNodeType() == INwNode.NodeType.INTERSECT ||
			lhsNode.getNodeType() == INwNode.NodeType.EXCEPT )
		{
			lhsType = exploreCombinationType((NodeSeqCombinationExpr)lhsNode);                        
		}
		else
		{
			lhsType = (IXQTreeTypeNode)lhsNode.getTreeType();
		}
      
		if(rhsNode.getNodeType() == INwNode.NodeType.UNION  ||
			rhsNode.getNodeType() == INwNode.NodeType.INTERSECT ||
			rhsNode.getNodeType() == INwNode.NodeType.EXCEPT)            
		{
			rhsType = exploreCombinationType((NodeSeqCombinationExpr)rhsNode);
		}
		else
		{                  
			rhsType = (IXQTreeTypeNode)rhsNode.getTreeType();
		}
      
		// A null type on either side also gives null.
		if(lhsType != null && rhsType != null && lhsType.isSameNode(rhsType))
			return lhsType;
		else
			return null;

    }
   
	/**
	 * Helper method for constructing a combination clause.
	 * @param variableName
	 * @param variables
	 * @param combinators
	 * @return String representation of the combination clause.
	 */
	static String createCombinationClause(String variableName, String[] variables, String[] combinators){

		// Nests each join to the right. For name "c", variables ["$a","$b","$x"] and combinators
		// ["union","union"], the output is "for $c in ( $a union ( $b union $x ))". A single
		// variable gives "for $c in $a " with no brackets. combinators needs at least
		// variables.length-1 entries.
		StringBuilder builder = new StringBuilder("for ");
		builder.append("$").append(variableName);
		builder.append(" in");
      
		// Counts the brackets opened before each variable except the last, so that the loop below
		// closes exactly that many.
		int bracketCounter = 0;
		for(int i=0; i<variables.length;i++){

			if(i<variables.length-1){
				String combination = combinators[i];
				builder.append(" (");
				bracketCounter++;
            
			}
			builder.append(" ").append(variables[i]).append(" ");

			// No combinator follows the last variable.
			if(i!=variables.length-1){
				builder.append(combinators[i]);
			}

		}

		for(int i=0; i<bracketCounter; i++){
			builder.append(")");
		}
      
		return builder.toString();
	}
    


	//TableModel class for the m_flClausesTable
	private class ForLetTableModel extends AbstractTableModel {

		/**
		 * The row count follows the shared flClauses list that populateWithPropertyModel refills.
		 */
		public int getRowCount() {
			return flClauses.size();
		}

		public int getColumnCount() {
			return 1;
		}

		/**
		 * The single column shows each clause's source code taken from its AST wrapper node, so
		 * columnIndex is ignored.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			return flClauses.get(rowIndex).getASTWrapperNode().getSourceCode();
		}

		public boolean isCellEditable(int rowIndex, int colIndex) {
			return false;
		}

		/**
		 * Holds the rows in table order. Every handler maps selected row indices straight into
		 * this list and casts the entries to ForLetClause.
		 */
		private List<AbstractNwNode> flClauses = new ArrayList<AbstractNwNode>();

	}

    /**
     * Only index 1, "union", is used in this class, as the combinator for trial combinations.
     */
    static String[] COMBINATION_STRINGS = new String[] {"union all (.. , ..)", "union", "intersect", "except"};
	static String BASE_COMBINATION_VAR_NAME = "combination";
	static String BASE_POSITION_VAR_NAME = "position";

	/**
	 * Set only to a ScopePropertyModel by onInitialize and onUpdate. A button action before either
	 * call would find it null.
	 */
	protected PropertyModel m_cachedModel;
	protected static String m_tableTitle = I18NXQueryUtils.getExtensionXmlResource("f.l.clauses");

	private FlworNode m_flworNode;
	private ForLetTableModel m_flClausesModel;
	private ComponentWithTitlebar<GenericTable> m_flClausesContainer = new ComponentWithTitlebar<GenericTable>();
	private GenericTable m_flClausesTable = new GenericTable();
	private ControlBar m_controlBar = new ControlBar();
	private GUIPanel m_guiPanel;
	private JPanel m_rootPanel = new JPanel();
	/**
	 * Registered as the help topic of the combination dialog's content panel.
	 */
	private static final String COMBINATION_HELP_ID = "f1_xqry_ed_comb_expr"; 

}
