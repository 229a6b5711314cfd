/*
 * Runs a refactoring from a Swing action. actionPerformed flushes pending edits and resets per-run
 * state through init and the initialize hook. openWizard then may show a RefactorActionDialog,
 * builds the list of RefactoringChange objects and commits their code changes through the mapper
 * model's network editor. Subclasses supply the actual work by overriding hooks such as
 * initialize, processChange, createChange, appendLocalDependants, hasUserInput and getWizardTitle.
 * The update-references flag is shared state: init sets it to true, a reference checkbox may
 * change it, and openWizard and actionPerformed read it to decide whether dependant changes are
 * built and whether saveAll runs.
 */
package oracle.xquery.mapper.core.ui.mapper.refactor.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import oracle.tip.tools.ide.utils.LogUtil;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;
import oracle.xquery.mapper.core.ui.common.util.FcUIHelper;
import oracle.xquery.mapper.core.ui.mapper.model.XQueryMapperModel;
import oracle.xquery.mapper.core.ui.mapper.refactor.apply.CannotRefactorException;
import oracle.xquery.mapper.core.ui.mapper.refactor.apply.RefactoringResult;
import oracle.xquery.mapper.core.ui.mapper.refactor.apply.RefactoringStatus;
import oracle.xquery.mapper.core.ui.mapper.refactor.change.RefactoringChange;
import oracle.xquery.mapper.core.ui.mapper.refactor.model.NodeRef;

public abstract class AbstractRefactorAction extends AbstractAction implements RefactorAction {

    /**
     * Decides whether dependant changes are built and whether saveAll runs after success; init
     * sets it back to true at the start of every run.
     */
    private boolean fUpdateReferences = true;
    /**
     * Null until the first run; init replaces it with a new empty list each time.
     */
    protected List<File> changedFiles = null;
    /**
     * Passed on by the one-argument createDependantChanges; it stays null unless a subclass
     * assigns it.
     */
    Collection _dependants;

    // this value is used to signal that the code logic can refactor
    // multiple refactoring type during the same invocation of the
    // refactoring process
    private boolean m_supportsMultipleRefactor = false;

    protected List refactorings_ = null;

    // the IMapperGraphicalView instance
    protected IMapperGraphicalView _graphicalView;
    /**
     * Set only when openWizard shows a dialog, so setMessage does nothing for actions that take no
     * user input.
     */
    protected RefactorActionDialog _dialog;

    public AbstractRefactorAction(IMapperGraphicalView graphicalView) {
        super();
        _graphicalView = graphicalView;
    }

    public void dispose() {
    }

    /**
     * This method is invoked if some event occurs on the component that 
     * the refactoring action is associated with.
     * @param event
     */
    public void actionPerformed(ActionEvent event) {
        // 0 means the refactoring was applied; failures are only logged.
        int response = 1;
        // In this class the check flushes pending edits and then lets the refactoring go on.
        if (hasReferenceFilesSaved()) {
            try {
                // init must run before the wizard so each run starts with an empty changedFiles
                // list and reference updating switched on. getWizardTitle is evaluated here on
                // every run, so a subclass that does not override it throws; the error is logged
                // and nothing is committed.
                init();
                response = openWizard(getWizardTitle());
            } catch (Throwable e) {
                LogUtil.logStackTrace(AbstractRefactorAction.class.getName(), e);
            } finally {
                // The finally block sees response 1 when init or the title lookup failed, 2 when
                // openWizard caught an error, or the dialog's own code when the user cancelled;
                // only 0 runs the success steps.
                if (response == 0) {
                    refreshChangedFiles();
                    if (getUpdateReferences()) {
                        saveAll();
                    }
                    doPostSuccess();
                }
            }
        }
    }

    /**
     * Invoked after the refactoring was executed
     */
    protected void doPostSuccess() {
    }

    /**
     * Invoked to process the change
     */
    protected void processChange() throws Exception {
    }

    /**
     * Adds the changes of this action to the given list; does nothing by default.
     */
    public void createChange(List<RefactoringChange> rootChange) {
    }
    
    /**
     * Adds the changes of the dependants of this action.
     * 
     * @param parentCompChange
     * @throws CannotRefactorException
     */
    protected void createDependantChanges(List<RefactoringChange> parentCompChange) throws CannotRefactorException {

        createDependantChanges( parentCompChange, _dependants );
    }    
    
        /**
       * Adds one change per refactoring result collected by
       * appendLocalDependants.
       * 
       * @param parentCompChange
       * @throws CannotRefactorException
       */
      protected void createDependantChanges( List<RefactoringChange> parentCompChange, Collection dependants) throws CannotRefactorException {

          List<RefactoringResult> refactoringResults = new ArrayList<RefactoringResult>();
    
          // Subclasses supply the results through appendLocalDependants; by default the list stays
          // empty and no change is added.
          appendLocalDependants( refactoringResults);
          
          
          if (( refactoringResults != null) && ( refactoringResults.size() > 0)) {
              for (RefactoringResult refactoringResult : refactoringResults) {
                  // Each result becomes one change, labelled with the localized dependant-changes
                  // text and aimed at the file built from the result's document URI.
                  parentCompChange.add( new RefactoringChange( I18NXQueryUtils.getResource( "dependant.changes"), new File( refactoringResult.getDocumentURI()), refactoringResult.getCodeChanges()));
              }
          }
    
    
      }
    
      protected void appendLocalDependants(List<RefactoringResult> refactoringResult) {
    }    
    

    protected RefactoringChange getChange(String changeComment, File file, List<CodeChange> codeChanges) {
        return new RefactoringChange(changeComment, file, codeChanges);
    }

    protected void setMessage(RefactoringStatus status) {
        if (_dialog == null) {
            return;
        }
        // Passes the message that matches the status's own severity, together with that severity,
        // so the dialog can update its icon and its OK button.
        String message = status.getMessageMatchingSeverity(status.getSeverity());
        _dialog.setStatus(status.getSeverity(), message);
    }

    /**
     * setSelected fires no ActionEvent, so fUpdateReferences is set from defaultTrue here and
     * afterwards changes only when the user clicks the box.
     */
    @SuppressWarnings("serial")
    protected JCheckBox createReferenceButton(boolean defaultTrue) {
        JCheckBox referenceButton = new JCheckBox();
        AbstractAction action = new AbstractAction("Update references") {
            public void actionPerformed(ActionEvent e) {
                // Reads the box after the click has toggled it, so the flag matches what the user
                // sees.
                setUpdateReferences(referenceButton.isSelected());
            }
        };
        referenceButton.setAction(action);
        referenceButton.setSelected(defaultTrue);
        setUpdateReferences(defaultTrue);
        return referenceButton;
    }

    protected String getWizardTitle() {
        // actionPerformed calls this on every run, so concrete actions must override it.
        throw new UnsupportedOperationException();
    }

    protected boolean hasUserInput() {
        return false;
    }

    protected short getActionType() {
        throw new UnsupportedOperationException();
    }

    public NodeRef getRef() {
        return null;
    }

    public short getKind() {
        // -1 matches none of the kind constants 0 to 4 declared in RefactorAction.
        return -1;
    }

    protected boolean hasReferenceFilesSaved() {
        // Pending edits are flushed only when references will be updated; this implementation
        // returns true in both branches, so the refactoring proceeds either way.
        if (getUpdateReferences()) {
            flushPendingChanges();
            return true;
        }
        return true;
    }

    protected static boolean saveAll() {
        return true;
    }

    protected void flushPendingChanges() {
    }

    protected int openWizard(String dialogTitle) {
        try {
            int returnCode = 0;

            // With no user input, no dialog is shown and returnCode stays 0, so the change is
            // processed at once.
            if (hasUserInput()) {
                _dialog = new RefactorActionDialog(FcUIHelper.getFrameOrDialog(_graphicalView.getComponent()), getWizardTitle(), this);
                returnCode = _dialog.open();
            }

            // The order matters: processChange runs first, dependant changes are added before the
            // action's own changes, and all code changes are then committed together in one call
            // with the view's command processor.
            if (returnCode == 0) {
                processChange();
                List<RefactoringChange> rootChange = new ArrayList<RefactoringChange>();
                if (getUpdateReferences()) {
                    createDependantChanges(rootChange);
                }

                createChange(rootChange);
                
                List<CodeChange> codeChanges = new ArrayList<CodeChange>();
                for (RefactoringChange change : rootChange) {
                    codeChanges.addAll(change.getCodeChanges());
                }
                
                ((XQueryMapperModel)_graphicalView.getMapperModel()).getNetworkEditor().commitChanges( _graphicalView.getCommandProcessor(), codeChanges);
            }
            return returnCode;
        } catch (Exception ex) {
            LogUtil.logStackTrace(AbstractRefactorAction.class.getName(), ex);
            // Any exception from the dialog, the hooks, the model cast or the commit is logged and
            // reported as 2, which actionPerformed treats as not applied.
            return 2;
        }
    }

    public void setUpdateReferences(boolean update) {
        fUpdateReferences = update;
    }

    protected boolean supportsMultipleRefactor() {
        return m_supportsMultipleRefactor;
    }

    protected void setSupportsMultipleRefactor(boolean supportsMultipleRefactor) {
        m_supportsMultipleRefactor = supportsMultipleRefactor;
    }

    public boolean getUpdateReferences() {
        return fUpdateReferences;
    }

    private void init() throws CannotRefactorException {
        changedFiles = new ArrayList<File>();
        // Resets the flag so a choice made in an earlier run does not carry over; a reference
        // checkbox created later in the dialog may set it again.
        fUpdateReferences = true;
        initialize();
    }

    protected void initialize() throws CannotRefactorException {
    }

    /*
     * Create and return component of refactoring action.
     */
    public JComponent createComponent() {
        JPanel panel = new JPanel();
        return panel;
    }

    protected abstract Collection analyze();

    private void refreshChangedFiles() {
        if (changedFiles != null & changedFiles.size() > 0) {
            for (File file : changedFiles) {
            }
        }
    }

}
