/*
 * Checkbox action that turns the display of target type differences on or off for the function
 * shown in the XQuery mapper view. updateStates derives the enabled and selected flags from the
 * view's mapper model; the constructor and actionPerformed both call it. getCheckBoxMenuItem
 * builds a menu item that uses the same selected rule. actionPerformed flips the view's flag,
 * pushes the function's return type through the network nodes, and reloads the target tree between
 * saving and restoring the view state. The view is cast to XQueryMapperView wherever the flag is
 * read or set.
 */
package oracle.xquery.mapper.core.ui.mapper.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.tree.DefaultTreeModel;

import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.mapper.network.impl.XQFunctionNetwork;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.util.TypeNodeUtil;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.ui.common.ICheckBoxAction;
import oracle.xquery.mapper.core.ui.common.mapper.views.FcMapperTreeView;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;
import oracle.xquery.mapper.core.ui.common.util.FcUIHelper;
import oracle.xquery.mapper.core.ui.mapper.model.XQueryMapperModel;
import oracle.xquery.mapper.core.ui.mapper.views.XQueryMapperView;

public class ToggleShowTypeDiffCheckboxAction extends AbstractAction
    implements ICheckBoxAction {
    private static final long serialVersionUID = 0L;

    private IMapperGraphicalView _graphicalView;

    public ToggleShowTypeDiffCheckboxAction(IMapperGraphicalView graphicalView) {
        super(I18NXQueryUtils.getResource("show.type.difference"),
              FcUIHelper.getIcon("compare.png"));
        _graphicalView = graphicalView;
        putValue(AbstractAction.SHORT_DESCRIPTION,
                 I18NXQueryUtils.getResource("show.hide.target.type.differences.for.the.current.function"));
        updateStates();
    }

    public void updateStates() {
        XQueryMapperModel model = getXQueryMapperModel();
        // Enabling needs an XQueryMapperModel with a function, a root node whose tree type is an
        // IXQTreeTypeNode, and NodePopupMenuBuilder's consent; any missing piece disables the
        // action.
        boolean enabled =
            model != null && model.getXQueryFunction() != null && model.getRootNode() != null &&
                (model.getRootNode().getTreeType() instanceof IXQTreeTypeNode) &&
                NodePopupMenuBuilder.shouldEnableShowTypeDiff(_graphicalView);

        setEnabled(enabled);
        IXQueryFunction xqFunc = (model == null) ? null : model.getXQueryFunction();
        // Selected is never true while the action is disabled, so the checkbox cannot show as
        // ticked when the toggle is unavailable.
        boolean selected = enabled && model != null && xqFunc != null &&
            ((XQueryMapperView)_graphicalView).isShowingTypeDiff();
        putValue(SELECTED_KEY, selected);
    }

    public JCheckBoxMenuItem getCheckBoxMenuItem() {
        JCheckBoxMenuItem ckbItem = new JCheckBoxMenuItem(this);
        XQueryMapperModel model = getXQueryMapperModel();
        IXQueryFunction xqFunc = (model == null) ? null : model.getXQueryFunction();
        boolean checked = isEnabled() && model != null && xqFunc != null &&
            ((XQueryMapperView)_graphicalView).isShowingTypeDiff();
        ckbItem.setSelected(checked);
        return ckbItem;
    }

    @Override public void actionPerformed(ActionEvent e) {
        // Relies on the conditions that enable the action: a null model, root or function here
        // would throw, and the view must be an XQueryMapperView.
        XQueryMapperModel model = getXQueryMapperModel();
        AbstractNwNode rootNode = model.getRootNode();
        IXQTreeTypeNode typeNode = rootNode.getTreeType();
        IXQueryFunction xqFunc = model.getXQueryFunction();
        String funcSignature = xqFunc.toString();
        // The new state is the inverse of the view's current flag, and it is passed to the view
        // together with the function's string form.
        boolean showDiff = !((XQueryMapperView)_graphicalView).isShowingTypeDiff();
        ((XQueryMapperView)_graphicalView).setShowTypeDiff(funcSignature, showDiff);
   
        // When hiding, placeholder nodes are removed and the target type is switched off before
        // the recursive update below, which then also receives false.
        if (!showDiff) {
          typeNode.removePlaceHolderNodes();
          typeNode.setShowTargetType(false);
        }
        // The function's return tree type is passed down from the root together with the new flag.
        IXQTreeTypeNode funcTargetType = TypeNodeUtil.getReturnXQTreeTypeForFunction(xqFunc, model.getXQueryModel());
        XQFunctionNetwork.setTargetRecursive4Diff(rootNode, funcTargetType, showDiff);
       
        // Runs after the flag change so that SELECTED_KEY matches the new view state.
        updateStates();
        ((XQueryMapperView)_graphicalView).saveViewStates(model, model);
        // Reloading the tree model rebuilds the target tree, which is why the view state saved
        // just before is restored after the refresh.
        FcMapperTreeView treeView = _graphicalView.getTargetTreeView();
        ((DefaultTreeModel)treeView.getTree().getModel()).reload();
        _graphicalView.refresh();
        ((XQueryMapperView)_graphicalView).restoreViewStates(model, model);
    }

    /**
     * Returns null when the view's model is another kind; updateStates and getCheckBoxMenuItem
     * then treat the action as disabled and unchecked.
     */
    private XQueryMapperModel getXQueryMapperModel() {
        if (_graphicalView.getMapperModel() instanceof XQueryMapperModel) {
            return (XQueryMapperModel)_graphicalView.getMapperModel();
        }
        return null;
    }
}
