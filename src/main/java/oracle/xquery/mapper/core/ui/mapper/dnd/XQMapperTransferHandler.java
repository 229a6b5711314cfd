/*
 * Drag-and-drop handling for the mapper's source tree, line view and target tree, built on
 * FcMapperTransferHandler. Drags whose path starts at the model's source root get a drag-over
 * label built from the dragged node's variable bindings, and they keep the base class's
 * drop-action logic. XQuery palette data dragged onto the line view is forced to a copy. Function
 * data dragged over the line view or target tree shows the function's own icon.
 */
package oracle.xquery.mapper.core.ui.mapper.dnd;

import java.awt.dnd.DnDConstants;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import oracle.tip.tools.ide.utils.LogUtil;
import oracle.xquery.mapper.core.ui.common.mapper.dnd.FcMapperTransferHandler;
import oracle.xquery.mapper.core.ui.common.mapper.dnd.IMapperDropTarget;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;
import oracle.xquery.mapper.core.ui.mapper.views.SourceMapperTree;

public class XQMapperTransferHandler extends FcMapperTransferHandler {
	private static final long serialVersionUID = 0;

	public XQMapperTransferHandler(IMapperGraphicalView graphicalView) {
		super(graphicalView);
	}

	@Override
	public int getSourceActions(JComponent srcComp) {
		// Drags may start as copy, move or link; the action applied at each target is adjusted
		// later in updateDropAction.
		return DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK;
	}

	@Override
	protected Icon createDragOverIcon(Icon expandIcon, String nodeLabel) {
		TreePath dragSource = getDragSource();

		// A drag counts as coming from the source tree when the first component of its path is the
		// model's source root. A label is derived here only when the caller passed none.
		if(dragSource != null && dragSource.getPathComponent(0) == getGraphicalView().getMapperModel().getSourceRoot() && nodeLabel == null){
			SourceMapperTree srcMapperTree = (SourceMapperTree) getGraphicalView().getSourceTreeView();
			
			// try to get the setting from srcMapperTree.getDraggedTypeNodeVariableBindings.
			// If the dragged node does not have bindings set, then use the default bindings for the drag source.
			if (srcMapperTree.getDraggedTypeNodeVariableBindings() != null) {
				nodeLabel = srcMapperTree.getDraggedTypeNodeVariableBindingsText();
			} else {
				nodeLabel = (srcMapperTree.getBindingVariableXPathAtPath(
						srcMapperTree.getDefaultTypeNodeVariableBindings(dragSource), dragSource));				
			}
		}
		
		// A dragged function over the line view or target tree shows the function's own icon
		Icon iconWrapper = expandIcon;
		if (_transferSupport != null 
				&& (_transferSupport.getComponent() == getGraphicalView().getMapperLineView().getComponent()
						|| _transferSupport.getComponent() == getGraphicalView().getTargetTreeView().getComponent())
				&& _transferSupport.isDataFlavorSupported(XQueryDataFlavor.getInstance())){
			// Any failure reading the transferable is logged, and the expand icon passed in is
			// kept.
			try {
				// Retrieve transferable data
				XQueryTransferData txData = 
					(_transferSupport.getTransferable() == null) ? null : (XQueryTransferData) _transferSupport.getTransferable().getTransferData(XQueryDataFlavor.getInstance());
				if (txData != null && txData.isFunction())
					iconWrapper = txData.getIcon();		 			
			} catch (Exception ex) {
				LogUtil.logStackTrace(XQMapperTransferHandler.class.getName(), ex);
			}
		}
		return super.createDragOverIcon(iconWrapper, nodeLabel);
	}

	@Override
	protected void updateDropAction(TransferHandler.TransferSupport support,
			IMapperDropTarget dropTarget) {

		// Dragging out of source tree 
		if(getDragSource() != null && getDragSource().getPathComponent(0) == getGraphicalView().getMapperModel().getSourceRoot()){
			// Source-tree drags keep the base class's drop-action choice entirely; the line-view
			// rule below does not apply to them.
			super.updateDropAction(support, dropTarget);
			return;
		} 
		
		// Dragging over line view
		if (support.getComponent() == getGraphicalView().getMapperLineView().getComponent()){
			// Any other drag over the line view that carries XQueryTransferData is dropped as a
			// copy. Over any other component the drop action is left unchanged.
			if (support.isDataFlavorSupported(XQueryDataFlavor.getInstance())) {
				support.setDropAction(DnDConstants.ACTION_COPY);
			}
		} 
	}	
}
