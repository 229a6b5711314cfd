/*
 * Renames a referable network node's variable through the parameter refactoring wizard base class.
 * handleInputChanged validates each edit of the name field: it rejects an unchanged name, an
 * invalid NCName or a duplicate, and records the trimmed name and new QName. createChange then
 * wraps the node editor's renameVariable changes, keeping the original namespace, into one
 * refactoring change. m_newName is set only by handleInputChanged, so createChange relies on at
 * least one input change having happened first.
 */
package oracle.xquery.mapper.core.ui.mapper.actions;

import java.text.MessageFormat;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.xml.namespace.QName;

import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.NCNameUtil;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.nodes.ReferableNode;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.ui.common.FcPanel;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;
import oracle.xquery.mapper.core.ui.mapper.refactor.actions.ParameterRefactorAction;
import oracle.xquery.mapper.core.ui.mapper.refactor.apply.RefactoringStatus;
import oracle.xquery.mapper.core.ui.mapper.refactor.change.RefactoringChange;
import oracle.xquery.mapper.core.ui.mapper.util.TreeNodeUtils;

public class NodeRenameAction extends ParameterRefactorAction {
    private static final long serialVersionUID = 0L;

    /**
     * With this refactor type the constructor turns off reference updating, so only the node's own
     * rename changes are produced.
     */
    public static final short NONE = -1;
    protected String m_newName = null;
    protected ReferableNode m_node = null;

    public NodeRenameAction(IMapperGraphicalView view, IXQueryFunction function, ReferableNode node,
            INetworkEditor ne, ICommandProcessor commandProcessor) {
        this(view, function, node, ne, NONE, commandProcessor);
    }

    protected NodeRenameAction(IMapperGraphicalView view, IXQueryFunction function, ReferableNode node,
            INetworkEditor ne, short refactorType, ICommandProcessor commandProcessor) {
        // The base class receives the current local name and the node's parameter QName as the
        // starting point of the refactoring.
        super(view, function, node.getVariableName().getLocalPart(), TreeNodeUtils.getParamQName(node), refactorType,
                commandProcessor);
        if (refactorType == NONE) {
            setUpdateReferences(false);
        }
        putValue(Action.NAME, I18NXQueryUtils.getResource("rename"));
        putValue(Action.SHORT_DESCRIPTION, I18NXQueryUtils.getResource("node.rename"));
        m_node = node;
        // The network editor goes into the inherited m_editor field; the actual rename changes
        // come from the node's own editor.
        m_editor = ne;
    }

    @Override
    public JComponent createComponent() {
        JPanel panel = new FcPanel();
        panel.add(new JLabel("New name:"), "0L");
        // The field is prefilled with the current local name, so the first edit is compared
        // against it.
        panel.add(createRenameTextField(m_node.getVariableName().getLocalPart()), "1LHX");
        if (refactorType_ != NONE) {
        }

        panel.add(new FcPanel(), "01LHXVY");
        return panel;
    }

    @Override
    protected String getWizardTitle() {
        return I18NXQueryUtils.getResource("rename");
    }

    @Override
    public boolean hasUserInput() {
        return true;
    }

    @Override
    public void createChange(List<RefactoringChange> changes) {

        // The namespace URI of the current variable name is kept, and only the local part changes
        // to the typed name.
        QName newQName = new QName(m_node.getVariableName().getNamespaceURI() != null ? m_node.getVariableName()
                .getNamespaceURI() : "", m_newName);
        m_newParamQName = newQName;

        String description = MessageFormat.format(I18NXQueryUtils.getResource("changing.param.from.0.to.1"), m_node
                .getVariableName().getLocalPart(), m_newName);

        List<CodeChange> modelChanges = getCodeChanges(newQName);
        // All code changes for the rename go into one refactoring change, labelled with the old
        // and new local names and added to the caller's list.
        changes.add(getChange(description, file_, modelChanges));

    }

    protected List<CodeChange> getCodeChanges(QName newQName) {
        return m_node.getEditor().renameVariable(newQName);
    }

    protected boolean isDuplicateName(QName qname) {
        // Treats a null result from renameVariable as the name already being in use, so each
        // validation performs a trial rename.
        return m_node.getEditor().renameVariable(qname) == null;
    }

    @Override
    protected void handleInputChanged(String changedText) {
        RefactoringStatus status = new RefactoringStatus();
        // Input is trimmed before any check, so " total " is validated and later applied as
        // "total".
        m_newName = changedText.trim();

        // an unchanged name is not allowed
        if (m_newName.equals(m_node.getVariableName().getLocalPart())) {
            // A fatal status with an empty message blocks applying an unchanged name without
            // showing a separate message.
            status.merge(RefactoringStatus.createFatalErrorStatus(""));
        }

        if (!NCNameUtil.isValidNCName(m_newName)) {
            status.merge(RefactoringStatus.createFatalErrorStatus(MessageFormat.format(I18NXQueryUtils
                    .getResource("invalid.name.0.is.not.a.valid.variable.name"), m_newName)));
        }

        // All three checks run and are merged, so one input can collect several fatal errors at
        // once.
        if (isDuplicateName(new QName(m_node.getVariableName().getNamespaceURI(), m_newName))) {
            status.merge(RefactoringStatus.createFatalErrorStatus(MessageFormat.format(I18NXQueryUtils
                    .getResource("duplicate.name.0.is.already.in.use"), m_newName)));
        }

        QName newQName = new QName(m_node.getVariableName().getNamespaceURI() != null ? m_node.getVariableName()
                .getNamespaceURI() : "", m_newName);
        // The QName is refreshed on every edit, so m_newParamQName always follows the latest text,
        // even invalid text.
        m_newParamQName = newQName;

        setMessage(status);
    }
}
