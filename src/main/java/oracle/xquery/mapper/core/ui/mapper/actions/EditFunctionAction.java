/*
 * Edits the signature of an existing XQuery function through a refactoring dialog. createComponent
 * builds a FunctionEditorPanel for fn_ and listens to it. Renamed and removed parameters are
 * recorded in two collections, and each removal or name change re-validates the panel and shows
 * its first problem in the dialog. After OK, processChange re-runs initialize, which reads the
 * name, return type and parameters back from the panel. appendLocalDependants then rewrites
 * references to removed or renamed parameters inside the function body, and doPostSuccess
 * publishes the function under its new name.
 */
package oracle.xquery.mapper.core.ui.mapper.actions;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.namespace.QName;

import oracle.ide.Context;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.namespace.XqNamespaceContext;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.mapper.network.IXQFunctionNetwork;
import oracle.xquery.mapper.core.mapper.network.IXQNetworkEditor;
import oracle.xquery.mapper.core.mapper.network.impl.NetworkFactory;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EditorUtility;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.elements.IXQueryFunctionRef;
import oracle.xquery.mapper.core.model.elements.impl.XQueryElementFactory;
import oracle.xquery.mapper.core.ui.XQueryMapperContext;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;
import oracle.xquery.mapper.core.ui.mapper.dialogs.FunctionEditorPanel;
import oracle.xquery.mapper.core.ui.mapper.dialogs.UserInputValidator;
import oracle.xquery.mapper.core.ui.mapper.refactor.actions.XQFunctionRefactorAction;
import oracle.xquery.mapper.core.ui.mapper.refactor.apply.CannotRefactorException;
import oracle.xquery.mapper.core.ui.mapper.refactor.apply.RefactoringResult;
import oracle.xquery.mapper.core.ui.mapper.refactor.apply.RefactoringStatus;
import oracle.xquery.mapper.core.ui.mapper.refactor.change.RefactoringChange;
import oracle.xquery.mapper.core.ui.mapper.views.XQueryMapperView;
import oracle.xquery.mapper.jdev.api.XQueryCallPoint;
import oracle.xquery.mapper.jdev.api.XQueryMapperApi;

public class EditFunctionAction extends XQFunctionRefactorAction {
    private static final long serialVersionUID = 0L;
    /**
     * Property key under which doPostSuccess fires the reference to the edited function under its
     * new name and arity.
     */
    public static final String PROP_FUNCTION = "edit.function.ref";

    /**
     * CTOR.
     * 
     * @param graphicalView Mapper graphical view.
     */
    public EditFunctionAction(IMapperGraphicalView graphicalView) {
        super(graphicalView, EDIT_FUNCTION_SIGNATURE);
        putValue(NAME, I18NXQueryUtils.getResource("edit.signature"));
        putValue(SHORT_DESCRIPTION, I18NXQueryUtils.getResource("edit.function.signature"));

        // While this stays null, appendLocalDependants builds its own network from the function
        // definition instead of asking an editor for one.
        m_networkEditor = null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
    }

    /**
     * Intial the function editor.
     * 
     * @return Function editor.
     */
    @Override
    public JComponent createComponent() {
        XqNamespaceContext mStaticNsCtxt = new XqNamespaceContext(true);
        // As in Add function, the panel checks the name against the model's other functions, their
        // prefixes known from the model's declarations.
        mStaticNsCtxt.populateFromModel(fn_.getModel());
        XQueryMapperContext xqMapperCtxt = new XQueryMapperContext(_graphicalView.getMapperContext());
        xqMapperCtxt.setXqModel(fn_.getModel());
        // The panel is stored in m_editorPanel before any listener is added, because validatePanel
        // and initializeFunctionArguments both read that field.
        FunctionEditorPanel editorPanel = new FunctionEditorPanel(xqMapperCtxt, mStaticNsCtxt, false);
        editorPanel.setXQueryFunction(fn_);
        m_editorPanel = editorPanel;
        editorPanel.addPropertyChangeListener(FunctionEditorPanel.PROP_PARAMETER_RENAMED, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // The panel reports the parameter's old name as the old value and its new name as
                // the new value; the pair is kept so body references can be renamed later.
                addRenamedParameters((String) e.getOldValue(), (String) e.getNewValue());
            }
        });
        editorPanel.addPropertyChangeListener(FunctionEditorPanel.PROP_PARAMETER_REMOVED, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // The removal is recorded first, so validation below runs against a state that
                // already includes it.
                addRemovedParameters((String) e.getOldValue());
                validatePanel();
            }
        });
        editorPanel.addNameChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                validatePanel();
            }
        });
        // Validates once up front, so OK starts disabled if the unedited signature already has an
        // error.
        validatePanel();
        return editorPanel;
    }

    /**
     * Shows the panel's first error, else its first warning, in the dialog; an error disables OK.
     */
    private void validatePanel() {
        List<UserInputValidator.Reason> reasons = m_editorPanel.validateContent();
        // Sorting puts the most important reason first; for example, if the panel returns a
        // warning and an error, only the error is shown and OK is disabled.
        Collections.sort(reasons);
        UserInputValidator.Reason first = reasons.isEmpty() ? null : reasons.get(0);
        if (first != null && first.getSeverity() == UserInputValidator.Severity.ERROR) {
            setErrorMessage(first.getDescription());
        } else {
            // A null message builds an empty status, which clears any earlier error or warning and
            // re-enables OK.
            setWarningMessage(first == null ? null : first.getDescription());
        }
    }

    @Override
    public void createChange(List<RefactoringChange> rootChange) {
        // Local edits are added here only when references are not being updated; otherwise this
        // method adds nothing.
        if (!getUpdateReferences()) {
            List<CodeChange> codeChanges = getLocalFileChange();
            if (codeChanges != null && codeChanges.size() > 0) {
                rootChange.add(new RefactoringChange(I18NXQueryUtils.getResource("editing.function.signature"), file_, codeChanges));
            }
        }
    }

    /**
     * The OK button is disabled exactly when the message is non-empty and so adds an error; a null
     * or empty message re-enables it.
     */
    public void setErrorMessage(String message) {
        RefactoringStatus status = new RefactoringStatus();
        if(message != null && message.length() > 0) {
            status.merge(RefactoringStatus.createErrorStatus(message));
        }
        // The dialog shows the message and enables OK only below an error.
        super.setMessage(status);
    }

    public void setWarningMessage(String message) {
        RefactoringStatus status = new RefactoringStatus();
        // Unlike setErrorMessage, an empty but non-null text still produces a warning status.
        if(message != null) {
            status.merge(RefactoringStatus.createWarningStatus(message));
        }
        super.setMessage(status);
    }

    @Override
    protected void setMessage(RefactoringStatus status) {
        // Not used.
    }

    @Override
    protected void doPostSuccess() {
        QName oldName = fn_.getFunctionDecl().getName();
        
        String newNameLocal = getNewName();
        // Only the local part comes from the edit. The namespace URI and prefix are kept from the
        // old name, so renaming ns:foo to bar gives ns:bar.
        QName newName = new QName(oldName.getNamespaceURI(), newNameLocal, oldName.getPrefix());
        
        // The arity is the number of entries in the parameter list stored in functionArguments_,
        // so the reference matches the edited signature rather than the old one.
        IXQueryFunctionRef funcRef = XQueryElementFactory.createXQueryFunctionRef(newName, ((List<?>) functionArguments_.get("FunctionParameters")).size());
        // The old value is null, so the event carries only the new reference.
        firePropertyChange(PROP_FUNCTION, null, funcRef);
        
        ((XQueryMapperView) _graphicalView).setNextSelectedXQFunction(funcRef);
        super.doPostSuccess();
    }
    
    @Override
    protected void processChange() throws Exception {
        try {
            initialize();
        } catch (CannotRefactorException cre) {
            // The refactoring error becomes a fatal status in the dialog instead of an exception.
            // Any other exception still propagates to the caller.
            super.setMessage(RefactoringStatus.createFatalErrorStatus(cre.getMessage()));
        }
    }

    public void initialize() throws CannotRefactorException {
        super.initialize();
    }

    /**
     * Reads the signature back from the editor panel; processChange re-runs initialize after OK.
     */
    @Override
    protected void initializeFunctionArguments() {
        if (m_editorPanel == null) {
            // Before createComponent has run there is no panel, so the inherited argument fields
            // are left unchanged.
            return;
        }
        XQueryCallPoint callPoint = m_editorPanel.getCallPoint();
        QName name = (QName) m_editorPanel.getGenOptions().get(XQueryMapperApi.GenOptions.FUNCTION_NAME);
        // newName_ holds just the local part; doPostSuccess later rebuilds the full QName from it.
        newName_ = name.getLocalPart();
        functionArguments_ = new HashMap<String, Object>();
        functionArguments_.put(FUNCTION_NAME, name);
        functionArguments_.put(FUNCTION_RETURN_TYPE, callPoint.getTarget());
        functionArguments_.put(FUNCTION_PARAMETERS, callPoint.getSources());
        // The signature is always marked as changed, and the function is never set as the main
        // function.
        functionArguments_.put(FUNCTION_IS_SIGNATURE_CHANGED, Boolean.TRUE);
        functionArguments_.put(FUNCTION_IS_SET_AS_MAIN_FUNCTION, Boolean.FALSE);
    }

    @Override
    protected void appendLocalDependants(List<RefactoringResult> refactoringResults) {
        super.appendLocalDependants(refactoringResults);
        
        List<CodeChange> localFileChanges = new ArrayList<>();
        
        if (refactoringResults == null) {
            refactoringResults = new ArrayList<>();
        }

        IXQFunctionNetwork network = null;
        // A network is built only for a function with a definition that is not external, not a
        // procedure and not an XQSE function; for any other function no references are rewritten.
        if(m_networkEditor == null ) {
            Context ideContext = _graphicalView.getMapperContext().getIdeContext();
            if(!fn_.getFunctionDecl().isExternal() && !fn_.getFunctionDecl().isProcedure() && !fn_.getFunctionDecl().isXQSEFunction() && fn_.getFunctionDefinition() != null) {
                network = NetworkFactory.createXQFunctionNetwork(fn_.getFunctionDefinition(), ideContext);
            }
        } else {
            network = m_networkEditor.getNetwork();
        }

        if(network != null) {
            // Removed names are the original parameter names, because addRemovedParameters maps a
            // renamed parameter back to its old name. They match the references in the network,
            // which is built from the unedited definition.
            if(m_removedParameters != null && m_removedParameters.size() > 0){
                AbstractNwNode rootNode = network.getRoot();
                
                for(String removedParam : m_removedParameters) {
                	EditorUtility.deleteReferences(removedParam, rootNode, localFileChanges);
                }
            }
            
            if(m_renamedParameters != null && m_renamedParameters.size() > 0){
                AbstractNwNode rootNode = network.getRoot();

                for(String renamedParam : m_renamedParameters.keySet()) {
                    // Each reference under the old name is rewritten to the new one, and the
                    // resulting edits are collected in localFileChanges.
                    EditorUtility.updateReferences(renamedParam, m_renamedParameters.get(renamedParam), rootNode, localFileChanges);
                }                
            }
        }

        // One result for file_ is appended even when no change was collected, so the list always
        // holds an entry for the edited file.
        refactoringResults.add(new RefactoringResult(file_.toURI(), localFileChanges));
    }

    @Override
    public boolean hasUserInput() {
        return true;
    }

	private int[] calculateIndices(IXQueryFunction function, List<INamedType> userParam) {
		int indices[] = new int[userParam.size()];
		List<INamedType> funcParamList = function.getFunctionDecl().getParameters();
		for (int inx = 0; inx < userParam.size(); inx++ ) {
			INamedType userNamedType = userParam.get(inx);
			int index = -1;
			String name = userNamedType.getName().getLocalPart();
			String namespace = userNamedType.getName().getNamespaceURI();
			for(int count = 0; count < funcParamList.size(); count++) {
				QName funcQName = funcParamList.get(count).getName();
				if((name.equals(funcQName.getLocalPart()) && namespace.equals(funcQName.getNamespaceURI())) || name.equals(getRenamedParam(funcQName.getLocalPart()))) {
					index = count;
				}
			}
			indices[inx] = index;
		}
		return indices;
	}

	private String getRenamedParam( String oldName)
	{
	    if( m_renamedParameters != null && m_renamedParameters.containsKey(oldName)){
	        return m_renamedParameters.get(oldName);
	    }
	    return null;
	}
	
	/**
	 * Records old name to new name; a second rename reported with the same old name replaces the
	 * earlier new name.
	 */
	public void addRenamedParameters(String oldParam, String newParam){
	    
	    if(m_renamedParameters == null){
	        m_renamedParameters = new HashMap<>();
	    }
	    
	    m_renamedParameters.put(oldParam, newParam);
	}
	
	public void addRemovedParameters(String param){
	    if(m_removedParameters == null){
	        m_removedParameters = new ArrayList<>();
	    }
	    
     // If the parameter was renamed then we need the old name for removing it from the
     // reference network
	    if(m_renamedParameters != null && m_renamedParameters.containsValue(param)){
	        for(Map.Entry<String,String> paramEntry : m_renamedParameters.entrySet()){
	            if(paramEntry.getValue().equals(param)){
	                param = paramEntry.getKey();
	                m_renamedParameters.remove(paramEntry.getKey());
	                break;
	            }
	        }
	    }
	        
	    // Duplicates are not filtered, so removing the same name twice lists it twice.
	    m_removedParameters.add(param);
	}

	/**
	 * Created on the first removal; it holds names as they appear in the unedited function.
	 */
	private List<String> m_removedParameters = null;
	/**
	 * Maps each original parameter name to its current name; created on the first rename.
	 */
	private Map<String,String> m_renamedParameters = null;
	private IXQNetworkEditor m_networkEditor;
	private FunctionEditorPanel m_editorPanel;
}
