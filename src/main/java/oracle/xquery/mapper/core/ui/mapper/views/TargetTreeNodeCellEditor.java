/*
 * Tree cell editor for the target tree that delegates editing to a MapperTreeCellEditor and keeps
 * the editing container at least 60 pixels wide.
 */
package oracle.xquery.mapper.core.ui.mapper.views;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.tree.DefaultTreeCellEditor;

import oracle.xquery.mapper.core.ui.common.mapper.views.FcMapperTreeView;

public class TargetTreeNodeCellEditor extends DefaultTreeCellEditor {
    
    private FcMapperTreeView _treeView;
    
    public TargetTreeNodeCellEditor(TargetMapperTree treeView) {
        super(treeView.getTree(), null, new MapperTreeCellEditor(treeView));
        _treeView = treeView;
    }
    
    protected Container createContainer() {
        return new EditorContainer() {
            public void doLayout() {
                super.doLayout();
                // When this view is the graphical view's source tree, the container keeps its
                // default layout and is not shifted.
                if (_treeView == _treeView.getGraphicalView().getSourceTreeView()) {
                    return;
                }
                
                // Shift the editor left when the renderer is narrower than the minimum width
                Dimension rendererSize =
                    ((JComponent)_treeView.getTree().getCellRenderer()).getPreferredSize();
                
                // Example: a renderer 40 pixels wide gives diff 20, so the container moves 20
                // pixels left, matching the 20 pixels that getPreferredSize adds to reach 60.
                int diff = 60 - rendererSize.width;
                
                if (diff > 0) {
                    Point loc = getLocation();
                    setLocation(loc.x - diff, loc.y);
                }
            }
            
            public Dimension getPreferredSize() {
                Dimension renderSize = ((JComponent)_treeView.getTree().getCellRenderer()).getPreferredSize();
                // The height follows the renderer, and the width never drops below 60.
                return new Dimension(Math.max(60, renderSize.width), renderSize.height);
            }
        };
    }
}
