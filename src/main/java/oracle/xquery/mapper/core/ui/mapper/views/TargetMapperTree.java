/*
 * Target-side mapper tree view that renders right to left with its own cell renderer and editor,
 * and shows a FLWOR marker view on the WEST side of its container. It paints translucent zones
 * over the tree: each zone is a pair of tree paths, one pair for hover and one for selection.
 * Setting either pair triggers a repaint, and paintContents draws the selected zone and then the
 * hovered one over the tree content. Drops are accepted for XQuery functions and for nodes dragged
 * from the source tree. For source-tree drags, canDrop checks the view's CreateLinkCommand and
 * handleDrop executes it through the command processor.
 */
package oracle.xquery.mapper.core.ui.mapper.views;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

import oracle.tip.tools.ide.utils.LogUtil;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.ui.common.mapper.FcMapperConstants;
import oracle.xquery.mapper.core.ui.common.mapper.dnd.FcMapperTransferHandler;
import oracle.xquery.mapper.core.ui.common.mapper.views.FcMapperTreeView;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;
import oracle.xquery.mapper.core.ui.mapper.actions.CreateLinkCommand;
import oracle.xquery.mapper.core.ui.mapper.dnd.XQueryDataFlavor;
import oracle.xquery.mapper.core.ui.mapper.dnd.XQueryTransferData;

public class TargetMapperTree extends FcMapperTreeView {

    private FlworMarkerView _flworMarkerView;
    private TreePath[]      _hoveredZonePaths;
    private TreePath[]      _selectedZonePaths;

    private CreateLinkCommand mLastCreateLinkCommand;

    public TargetMapperTree(IMapperGraphicalView graphicalView) {
        super(graphicalView, 2);
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        getTree().setCellRenderer(new TargetTreeCellRenderer(this));
        getTree().setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        getTree().setInvokesStopCellEditing(true);
        // hookListeners and getContainer use the marker view without a null check, so it must
        // exist before either runs.
        _flworMarkerView = new FlworMarkerView(getGraphicalView(), this);
        _flworMarkerView.initialize();
        getTree().setCellEditor(new TargetTreeNodeCellEditor(this));
        getTree().setEditable(true);
        getTree().setRootVisible(false);
    }

    @Override
    protected void hookListeners() {
        super.hookListeners();

        ChangeListener cl = new ChangeListener(){
            public void stateChanged(ChangeEvent e) {
                _flworMarkerView.refresh();
            }
        } ;

        // The marker view is refreshed on every viewport change, including scrolling.
        getScrollPane().getViewport().addChangeListener(cl);
    }

    public TreePath[] getHoveredZonePaths() {
        return _hoveredZonePaths;
    }

    /**
     * paintFlworZone reads the array as a pair: index 0 is the top row of the zone and index 1 the
     * bottom row. Passing null clears the zone.
     */
    public void setHoveredZonePaths(TreePath[] paths) {
        _hoveredZonePaths = paths;
        refresh();
    }

    public TreePath[] getSelectedZonePaths() {
        return _selectedZonePaths;
    }

    public void setSelectedZonePaths(TreePath[] paths) {
        _selectedZonePaths = paths;
        refresh();
    }

    public FlworMarkerView getFlworMarkerView() {
        return _flworMarkerView;
    }

    protected void paintContents(Graphics g) {
        super.paintContents(g);
        paintFlworZone(g);
    }

    private void paintFlworZone(Graphics g) {

        // The selected zone is painted first and the hovered zone on top of it, with a lighter
        // fill.
        paintFlworZone(g, false);
        paintFlworZone(g, true);
    }

    private void paintFlworZone(Graphics g, boolean isHoverPaths) {

        TreePath[] zonePaths = (isHoverPaths ? getHoveredZonePaths() : getSelectedZonePaths());

        // A non-null array must hold at least two paths. A path whose row is not shown, for
        // example under a collapsed parent, has null bounds, and the zone is skipped.
        if (zonePaths != null) {

            Rectangle rect0 = getTree().getPathBounds(zonePaths[0]);
            Rectangle rect1 = getTree().getPathBounds(zonePaths[1]);

            if (rect0 == null || rect1 == null) {
                return;
            }

            // The zone spans horizontally from x=2 to the full tree width, whatever the rows'
            // indentation.
            int x1 = 2;
            int x2 = getTree().getWidth();
            Graphics2D g2d = (Graphics2D)g;
            Composite savedComposite = g2d.getComposite();
            Stroke savedStroke = g2d.getStroke();

            try {
                g2d.setStroke(FcMapperConstants.STROKE_DOT);

                // Draw filled rectangle
                g.setColor(Color.gray);
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, isHoverPaths ? 0.1f : 0.2f));
                // Example: tree width 300, rect0.y 40, rect1.y 100 and height 20 give a fill at x
                // 3, y 41, width 294, height 78, one pixel inside the border drawn at x 2, y 40,
                // width 295, height 79.
                g.fillRect(x1 + 1, rect0.y + 1, x2 - x1 - 4, rect1.y + rect1.height - rect0.y - 2);

                // Draw rectangle border
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
                FcMapperConstants.LINK_HIGHLIGHT highlightType = (isHoverPaths ?
                                                                  FcMapperConstants.LINK_HIGHLIGHT.HOVER :
                                                                  FcMapperConstants.LINK_HIGHLIGHT.SELECTED);
                // The border color comes from LINK_COLORS indexed by the highlight type's ordinal,
                // so that array's order must follow the LINK_HIGHLIGHT constants.
                g.setColor(FcMapperConstants.LINK_COLORS[highlightType.ordinal()]);
                g.drawRect(x1, rect0.y, x2 - x1 - 3, rect1.y + rect1.height - rect0.y - 1);
            } finally {
                // Restoring the stroke and composite keeps later painting with the same Graphics
                // from being dotted or translucent.
                g2d.setStroke(savedStroke);
                g2d.setComposite(savedComposite);
            }
        }
    }

    public JComponent getContainer() {

        // The container is built once, on the first call: the scroll pane fills the center and the
        // marker view sits to its WEST.
        if (_container == null) {

            _container = new JPanel();
            _container.setLayout(new BorderLayout());
            _container.add(getScrollPane(), BorderLayout.CENTER);
            _container.add(_flworMarkerView.getComponent(), BorderLayout.WEST);
        }

        return _container;
    }

    @Override
    public boolean canDrop(DataFlavor[] dataFlavor, TransferHandler.TransferSupport ts) {

        // For a function drag, the reject reason is set first and cleared only if canDropFunction
        // allows the drop, so a refused drop keeps the message.
        if (getDnDHelper().getTransferHandler() instanceof FcMapperTransferHandler) {

            FcMapperTransferHandler transferHandler = (FcMapperTransferHandler)getDnDHelper().getTransferHandler();
            XQueryTransferData txData = transferHandler.getTransferData();

            if (txData != null && txData.isFunction()) {

                _dropRejectReason = I18NXQueryUtils.getResource("cannot.drop.xquery.function.here");

                boolean canDrop = XQueryMappingLineView.canDropFunction(ts, getGraphicalView(), txData);

                if (canDrop) {
                    _dropRejectReason = null;
                }
                return canDrop;
            }
        }

        // Otherwise, only drags whose path starts at the model's source root are candidates; an
        // identity check on the first path component tells source-tree drags apart.
        if (getDnDHelper().getDragSource() != null &&
            getDnDHelper().getDragSource().getPathComponent(0) ==
            getGraphicalView().getMapperModel().getSourceRoot()) { // Drop come from source view

            boolean result = super.canDrop(dataFlavor, ts);

            if (result) {

                CreateLinkCommand cmd = ((XQueryMapperView)getGraphicalView()).getCreateLinkCommand();

                if (cmd != null) {

                    // Same command as last time: reuse its outcome instead of re-evaluating canExecute
                    if (cmd.equals(mLastCreateLinkCommand)) {
                        // On this cached path, _dropRejectReason keeps whatever the earlier
                        // evaluation set.
                        return (mLastCreateLinkCommand.getLastCannotExecuteReason() == null);
                    }

                    // The command is remembered before canExecute runs, so the next equal command
                    // can skip the evaluation.
                    mLastCreateLinkCommand = cmd;
                    boolean canDrop = cmd.canExecute();

                    if (!canDrop) {
                        _dropRejectReason = cmd.getLastCannotExecuteReason();
                    }

                    return canDrop;
                }
            }

            // When the super check fails or there is no command, the method returns false without
            // setting a new reject reason.
            return false;
        }

        // Drags that are neither functions nor from the source tree are rejected with this
        // message.
        _dropRejectReason = I18NXQueryUtils.getResource("cannot.drop.source.node.here");

        return false;
    }

    public boolean handleDrop(Object dragSource, TransferHandler.TransferSupport ts) {

        if (getDnDHelper().getTransferHandler() instanceof FcMapperTransferHandler) {

            try {

                // Data is read from the transferable with XQueryDataFlavor. A read failure is
                // logged, and the drop falls through to the generic handling below instead of
                // failing.
                XQueryTransferData txData =
                    (XQueryTransferData)(ts.getTransferable() == null ? null : ts.getTransferable().getTransferData(XQueryDataFlavor.getInstance()));

                if (txData != null && txData.isFunction()) {

                    return XQueryMappingLineView.handleFunctionDrop(ts, getGraphicalView(), txData);
                }
            } catch (Exception e) {

                LogUtil.logStackTrace(TargetMapperTree.class.getName(), e);
            }
        }

        // Drop from sources ?
        boolean result = super.handleDrop(dragSource, ts);

        // The drop counts as handled only when the super drop succeeds and the view supplies a
        // link command, which is then run through the command processor.
        if (result) {

            CreateLinkCommand cmd = ((XQueryMapperView)getGraphicalView()).getCreateLinkCommand();

            if (cmd != null) {

                getGraphicalView().getCommandProcessor().execute(cmd);

                return true;
            }
        }

        return false;
    }

    @Override
    public int getDropAction() {

        // Return a specific drop action when source is the source tree
        TreePath dragSource = getGraphicalView().getDnDHelper().getDragSource();

        // Uses the same source-root identity test as canDrop; any other drag gets ACTION_NONE.
        if (dragSource != null &&
            dragSource.getPathComponent(0) == getGraphicalView().getMapperModel().getSourceRoot()) {

            return getMappingModeDropAction();
        }

        return DnDConstants.ACTION_NONE;
    }

    @Override
    public Icon getDragOverIcon() {

        // Return the mapping mode icon only when dragging from the source tree
        TreePath dragSource = getGraphicalView().getDnDHelper().getDragSource();

        // Returning null gives no drag-over icon for drags that do not come from the source tree.
        if (dragSource != null &&
            dragSource.getPathComponent(0) == getGraphicalView().getMapperModel().getSourceRoot()) {

            return getMappingModeIcon();
        }

        return null;
    }
}
