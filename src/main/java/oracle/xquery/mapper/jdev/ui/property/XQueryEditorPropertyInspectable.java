/*
 * Gives the property inspector a model for the current selection in the graphical XQuery editor
 * and adds commit and revert toolbar actions. For a single selection, getPropertyModel picks a
 * model by selection type. Mapping links, transform-subject links and expression tree nodes can
 * get a GeneralExpressionPropertyModel; scope links and FLWR selections get a ScopePropertyModel.
 * Conditions get a FilterPropertyModel and function chains get a FunctionChainPropertyModel. The
 * last model built and the object it was built for are cached in shared fields, and the toolbar
 * actions work on that cached model.
 */
package oracle.xquery.mapper.jdev.ui.property;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.Customizer;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.tree.TreePath;

import oracle.bali.inspector.PropertyModel;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controls.ToggleAction;
import oracle.ide.inspector.ComponentLevelActions;
import oracle.ide.inspector.LayoutInspectable;
import oracle.ide.model.Element;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.mapper.network.ILink;
import oracle.xquery.mapper.core.mapper.network.INetwork;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.impl.XQFunctionNetwork;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.FlworNode;
import oracle.xquery.mapper.core.mapper.network.nodes.IExpressionSnippetProvider;
import oracle.xquery.mapper.core.ui.common.mapper.model.SelectableFactory;
import oracle.xquery.mapper.core.ui.common.mapper.views.FcMapperTreeView;
import oracle.xquery.mapper.core.ui.mapper.model.XQueryMapperModel;
import oracle.xquery.mapper.core.ui.mapper.model.functionstree.FunctionsContainerModel;
import oracle.xquery.mapper.core.ui.mapper.selection.ISelectable;
import oracle.xquery.mapper.jdev.ui.property.model.FilterPropertyModel;
import oracle.xquery.mapper.jdev.ui.property.model.FunctionChainPropertyModel;
import oracle.xquery.mapper.jdev.ui.property.model.GeneralExpressionPropertyModel;
import oracle.xquery.mapper.jdev.ui.property.model.ScopePropertyModel;
import oracle.xquery.mapper.jdev.ui.property.model.XQueryEmptyPIModel;

public class XQueryEditorPropertyInspectable extends LayoutInspectable implements
  ComponentLevelActions
{
  /**
   * Key of the cached model: a TreePath for mapping and transform-subject links, a network node
   * for scope links, FLWR and tree-node selections, a FunctionsContainerModel for function chains,
   * and null after a condition selection.
   */
  private Object           m_selectionCache;
  /**
   * The last model handed out, which the toolbar actions also read. It is left unchanged when an
   * empty model is returned for no selection, several selections or an unsupported selection.
   */
  private PropertyModel    m_cachedModel;
  private Context          m_ctx;
  
  public XQueryEditorPropertyInspectable(Context context)
  {
    setContext(context);
  }

  public void setContext(Context context)
  {
    m_ctx = context;
  }
  
  @Override
  public Object getTarget()
  {
    return m_ctx.getElement();
  }

  @Override
  public PropertyModel getPropertyModel()
  {
    // Any other element, including null, skips this block and gets the empty model at the end of
    // the method.
    Element selection = m_ctx.getElement();
    if (selection != null && selection instanceof XQueryGraphicalEditorSelectionManager) {
      XQueryGraphicalEditorSelectionManager manager =
        (XQueryGraphicalEditorSelectionManager)selection;
      List<ISelectable> currSelections = manager.getCurrentSelections();
      FcMapperTreeView mapperTreeView = manager.getGraphicalView().getTargetTreeView(); 
      // Both several selections and no selection give an empty model without touching the cache.
      if (currSelections.size() > 1) {
          return new XQueryEmptyPIModel();
      }
      if (currSelections.isEmpty()) {
        return new XQueryEmptyPIModel();
      }
      ISelectable selectable = currSelections.get(0);
      INetworkEditor networkEditor = selectable.getNetworkEditor();
      
      if (selectable.getSelectionType() == ISelectable.Type.LINK_SRC_TGT) {
          ILink link = ((SelectableFactory.LinkSelection) selectable).getLink();
          if (link.getStyle() == ILink.Style.MAPPING) {
              TreePath path = link.getDestinationPort().getPath();
              // A destination path equal to the cached key reuses the cached model. The non-null
              // check means a null result from createModelFor is rebuilt on the next call rather
              // than served from the cache: a path with no expression node caches null, and
              // selecting it again calls createModelFor again.
              if (m_selectionCache != null && m_selectionCache.equals(path) &&
                  (m_cachedModel != null))
            {
              return m_cachedModel;
            }
            PropertyModel model =
              createModelFor(manager, mapperTreeView, path, networkEditor);
            m_selectionCache = path;
            m_cachedModel = model;
            return model;      
          } else if (link.getStyle() == ILink.Style.TRANSFORM_SUBJECT) {
              TreePath path = link.getDestinationPort().getPath();
              if (m_selectionCache != null && m_selectionCache.equals(path) &&
                  (m_cachedModel != null))
            {
              return m_cachedModel;
            }
            PropertyModel model =
              createModelFor(manager, mapperTreeView, path, networkEditor);
            m_selectionCache = path;
            m_cachedModel = model;
            return model;      
          } else if (link.getStyle() == ILink.Style.SCOPE) {
                if (m_selectionCache != null && m_selectionCache.equals(link.getDestinationPort().getNode()) &&
                   (m_cachedModel != null))
              {
                return m_cachedModel;
              }
              PropertyModel model =
                new ScopePropertyModel(manager, m_ctx, (AbstractNwNode)link.getDestinationPort().getNode(), networkEditor);
              m_selectionCache = link.getDestinationPort().getNode();
              m_cachedModel = model;
              return model;      
          }
      } else if (selectable.getSelectionType() == ISelectable.Type.CONDITION) {
            // Condition selections are never served from the cache: a new FilterPropertyModel is
            // built every time and the key is cleared, so the next cacheable selection also
            // rebuilds its model.
            SelectableFactory.ConditionNodeSelection sel = (SelectableFactory.ConditionNodeSelection)selectable;
            AbstractNwNode flwrNode = sel.getFLWRNode();
            // The cast below relies on the FLWR node being a FlworNode; with assertions off, a
            // node of another type fails with ClassCastException instead.
            assert (flwrNode instanceof FlworNode);
            PropertyModel model =
                    new FilterPropertyModel(manager, m_ctx, (FlworNode)flwrNode, 
                      sel.getConditionNode(), sel.isWhere(),
                      networkEditor);
            m_selectionCache = null;
            m_cachedModel = model;
            return model;      
    } else if (selectable.getSelectionType() == ISelectable.Type.FLWR) {
          SelectableFactory.FlowerNodeSelection sel = (SelectableFactory.FlowerNodeSelection)selectable;
          if (m_selectionCache != null && m_selectionCache.equals(sel.getFLWRNode()) &&
             (m_cachedModel != null))
          {
            return m_cachedModel;
          }
          PropertyModel model =
            new ScopePropertyModel(manager, m_ctx, sel.getFLWRNode(), networkEditor);
          m_selectionCache = sel.getFLWRNode();
          m_cachedModel = model;
          return model;      
      } else if (selectable.getSelectionType() == ISelectable.Type.TREENODE) {
          SelectableFactory.ReturnTreeNodeSelection sel = (SelectableFactory.ReturnTreeNodeSelection)selectable;
          AbstractNwNode node = sel.getSelectedNode();
          // Only expression nodes that are not FLWOR nodes get a model here; other tree nodes, and
          // a null node, reach the empty model while the cache keeps its previous entry.
          if (node != null && node instanceof IExpressionSnippetProvider && node.getNodeType() != INwNode.NodeType.FLWOR) {
              if (m_selectionCache != null && m_selectionCache.equals(node) &&
                  (m_cachedModel != null))
              {
                return m_cachedModel;
              }
              PropertyModel model =
                new GeneralExpressionPropertyModel(manager, m_ctx, node, networkEditor );
              m_selectionCache = node;
              m_cachedModel = model;
              return model;      
          }
      } else if (selectable.getSelectionType() == ISelectable.Type.FUNCTION_CHAIN) {
          SelectableFactory.FunctionChainSelection sel = (SelectableFactory.FunctionChainSelection)selectable;
          FunctionsContainerModel fccModel = sel.getFunctionsModel();
          if (m_selectionCache != null && m_selectionCache.equals(fccModel) &&
              (m_cachedModel != null))
            {
                return m_cachedModel;
            }
          PropertyModel model =
            new FunctionChainPropertyModel(manager, m_ctx, fccModel, networkEditor);
          m_selectionCache = fccModel;
          m_cachedModel = model;
          return model;      
      }
    }
    return new XQueryEmptyPIModel();     
  }

  @Override
  public Customizer getCustomizer()
  {
    return null;
  }

  @Override
  public Component[] getAdditionalTabPages()
  {
    return new Component[0];
  }
  
  /**
   * Walks up the parent chain, starting node included, and returns the first WHERE or ORDERBY
   * node. The loop stops at a node with no parent without checking it, so the root is never
   * returned: for an ORDERBY root with child A, a call on A returns null.
   */
  private static INwNode getToConditionNodeParent(INwNode referringNode) {

      INwNode conditionNode = referringNode;
      
      while (conditionNode != null && conditionNode.getParent() != null) {
          if (conditionNode.getNodeType() == INwNode.NodeType.WHERE ||
              conditionNode.getNodeType() == INwNode.NodeType.ORDERBY) {
              return conditionNode; 
          } else
              conditionNode = conditionNode.getParent();
      }
      return null;
  }
  
  /**
   * Same walk as getToConditionNodeParent but searches for a FLWOR node; a FLWOR node at the root
   * is likewise never returned.
   */
  private static INwNode uptoFlower(INwNode conditionNode) {

      INwNode flowrNode = conditionNode;
      
      while (flowrNode != null && flowrNode.getParent() != null) {
          if (flowrNode.getNodeType() == INwNode.NodeType.FLWOR) {
              return flowrNode; 
          } else
              flowrNode = flowrNode.getParent();
      }
      return null;
  }

  /**
   * Maps the path to the one the target tree view actually displays, then looks up the network
   * node for that path. Returns null when the displayed path is null, no node is found, the node
   * is not an IExpressionSnippetProvider, or its expression is null. The casts require the view's
   * mapper model to be an XQueryMapperModel whose network is an XQFunctionNetwork.
   */
  private PropertyModel createModelFor(XQueryGraphicalEditorSelectionManager manager, FcMapperTreeView mapperTreeView, 
    TreePath selectionPath, INetworkEditor editor)
  {
      selectionPath = mapperTreeView.getActualDisplayedPath(selectionPath);
      
      INetwork nw = ((XQueryMapperModel) mapperTreeView.getMapperModel()).getNetwork();
      XQFunctionNetwork xqNw = (XQFunctionNetwork)nw;
      if (selectionPath != null)
      {
        AbstractNwNode node = xqNw.findNodeForTreePath(selectionPath);
        if (node != null && node instanceof IExpressionSnippetProvider && ((IExpressionSnippetProvider)node).getExpression() != null) {
            return new GeneralExpressionPropertyModel(manager, m_ctx, node, editor);
        }
    }
    return null;
  }

  @Override
  public Action[] getToolbarActions()
  {
      // Commit copies the text the selection manager holds for the selection's store key into the
      // cached model. It does so only when the cached model is a GeneralExpressionPropertyModel,
      // exactly one item is selected, and the held text is non-null and differs from the model's
      // text.
      Action commit = new ToggleAction(I18NXQueryUtils.getResource("commit"), OracleIcons.getIcon("export.png")) {
          @Override
          public void actionPerformed(ActionEvent e) {
              if (m_cachedModel instanceof GeneralExpressionPropertyModel) {
                  GeneralExpressionPropertyModel pModel = (GeneralExpressionPropertyModel)m_cachedModel;
                  List<ISelectable> selectables = pModel.getSelectionManager().getCurrentSelections();
                  if (selectables.size() > 1) {
                      return;
                  }
                  if (selectables.isEmpty()) {
                      return;
                  }
                  ISelectable selectable = selectables.get(0);
                  String currentXQueryText = pModel.getSelectionManager().getXQuery(selectable.getStoreKey());
                  if (currentXQueryText != null && !currentXQueryText.equals(pModel.getXQueryText())) {
                      // When setExpression reports failure, an error dialog on the IDE main window
                      // shows the rejected text.
                      boolean success = pModel.setExpression(currentXQueryText, Collections.emptyMap());
                      if (!success) {
                          String message = I18NXQueryUtils.getFormattedResource("pi.cannot.accept.expr", currentXQueryText);
                          MessageDialog.error(Ide.getMainWindow(), message, 
                                  I18NXQueryUtils.getResource("error"), null);       
                      }
                  }
              }
          }
      };
      
      // Only commit is disabled for a read-only node; reset stays enabled.
      if (m_ctx.getNode().isReadOnly())
        commit.setEnabled(false);
      // Reset works in the other direction: it overwrites the held text for the selection with the
      // model's current text, then calls selectionChanged on the manager.
      Action reset = new ToggleAction(I18NXQueryUtils.getResource("revert.to.mapper.sources"), 
                                      OracleIcons.getIcon("undo.png")) {
               @Override
               public void actionPerformed(ActionEvent e) {
                   if (m_cachedModel instanceof GeneralExpressionPropertyModel) {
                          GeneralExpressionPropertyModel pModel = (GeneralExpressionPropertyModel)m_cachedModel;
                          List<ISelectable> selectables = pModel.getSelectionManager().getCurrentSelections();
                          if (selectables.size() > 1) {
                              return;
                          }
                          if (selectables.isEmpty()) {
                              return;
                          }
                          ISelectable selectable = selectables.get(0);
                          pModel.getSelectionManager().saveXQuery(selectable.getStoreKey(), pModel.getXQueryText());
                          pModel.getSelectionManager().selectionChanged();
                   }
               }
      };
      // New action objects are built on each call, and each one reads m_cachedModel when
      // triggered, so it acts on the model that is cached at click time, not when the action was
      // created.
      return new Action[] {commit, reset};
  }

  /* @return the additional actions to add */
  @Override
  public Action[] getDropdownActions() {
      return new Action[0];
  }
}
