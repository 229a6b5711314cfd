/*
 * Undoable command that draws a link from a source node to a target node in the mapper. canExecute
 * first checks that the view's model is an XQueryMapperModel and that a source tree view exists,
 * plus either a target tree view or a function-argument link. It then asks getLinkAction for the
 * concrete link command and records a localized reason when that command is absent or invalid.
 * execute gets the link action again, runs it against the network editor and returns its changes.
 * It keeps the command so undo can hand off to it.
 */
package oracle.xquery.mapper.core.ui.mapper.actions;

import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreePath;

import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ReferableNode;
import oracle.xquery.mapper.core.ui.common.commands.IUndoableCommand;
import oracle.xquery.mapper.core.ui.common.mapper.views.FcMapperTreeView;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;
import oracle.xquery.mapper.core.ui.mapper.model.XQueryMapperModel;

/**
 * Command which handles link creation.
 */
public class CreateLinkCommand extends BaseLinkCreationCommand implements IUndoableCommand {

  /**
   * Cleared at the start of each canExecute. It stays null when canExecute fails on the view,
   * model or tree-view checks, so a false result does not always come with a reason.
   */
  private transient String _lastCannotExecuteReason = null;
  /**
   * Holds whatever getLinkAction returned during the last execute; canUndo and undo depend only on
   * this being non-null.
   */
  private AbstractLinkCommand m_executedCommand = null;

  private IMapperGraphicalView m_mapperView;
  private FcMapperTreeView m_sourceTreeView;
  private FcMapperTreeView m_targetTreeView;

  /**
   * the constructor
   *
   * @param mapperView
   * @param ll 
   * @param sourceTreeView
   * @param srcNode
   * @param sourceTreePath
   * @param tgtTreeView
   * @param targetNode
   * @param targetTreePath
   * @param isFirstLink
   */
  public CreateLinkCommand(IMapperGraphicalView mapperView,
                                   LinkLayout ll,
                                   FcMapperTreeView sourceTreeView,
                                   ReferableNode srcNode,
                                   TreePath sourceTreePath,
                                   FcMapperTreeView tgtTreeView,
                                   AbstractNwNode targetNode,
                                   TreePath targetTreePath,
                                   boolean isFirstLink) {
    super(mapperView, ll, srcNode, sourceTreePath, targetNode, targetTreePath, isFirstLink);
    m_mapperView = mapperView;
    m_sourceTreeView = sourceTreeView;
    m_targetTreeView = tgtTreeView;
  }

  /**
   * @return INetworkEditor
   */
  protected INetworkEditor getNetworkEditor() {
    // The cast fails for any other model type; canExecute checks for XQueryMapperModel before
    // reaching here, but execute and undo do not.
    return ((XQueryMapperModel)m_mapperView.getMapperModel()).getNetworkEditor();
  }

  /**
   * @return String
   */
  public String getLastCannotExecuteReason() {
    return _lastCannotExecuteReason;
  }

  /**
   * @return boolean
   */
  public boolean canExecute() {
    // Reset first so a reason from an earlier call is not reported for this one.
    _lastCannotExecuteReason = null;
    if (m_mapperView != null && m_mapperView.getMapperModel() != null &&
            (m_mapperView.getMapperModel() instanceof XQueryMapperModel)) {
      if (m_sourceTreeView != null &&
        (m_targetTreeView != null || isFunctionArgumentLinkSituation(m_srcNode, m_sourceTreePath, m_targetNode, m_destinationTreePath))) {
        AbstractLinkCommand action = getLinkAction();
        // A null action means no mapping action fits this source/target pair.
        if (action == null) {
          _lastCannotExecuteReason = I18NXQueryUtils.getResource("no.mapping.actions.applicable.for.the.given.source.and.target.nodes");
          return false;
        }
        if (! action.canExecute(getNetworkEditor())) {
          _lastCannotExecuteReason = I18NXQueryUtils.getResource("the.mapping.action.is.not.valid");
          return false;
        }
        return true;
      }
    }
    return false;
  }

  /**
   * @return List -
   */
  public List<CodeChange> execute() {
    // getLinkAction is called again rather than reusing the action checked in canExecute.
    m_executedCommand = getLinkAction();
    if (m_executedCommand != null && m_executedCommand.canExecute(getNetworkEditor())) {
      m_executedCommand.execute(getNetworkEditor());
      return m_executedCommand.m_changes;
    }
    // Nothing ran, so an empty list is returned and no changes are committed.
    return Collections.emptyList();
  }

  
  /**
   * @see IUndoableCommand#canUndo()
   * @return boolean 
   */
  public boolean canUndo() {
    return m_executedCommand != null;
  }
  
  /**
   * @see IUndoableCommand#undo()
   */
  public void undo() {
    if( m_executedCommand != null ) {
      // Undo is handed to the executed link command, using the current network editor.
      m_executedCommand.undo(getNetworkEditor());
    }
  }
   
}
