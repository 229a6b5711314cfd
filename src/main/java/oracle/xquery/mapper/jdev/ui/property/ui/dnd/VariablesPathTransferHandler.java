/*
 * Turns the selection of a variables tree into a drag of a path expression. createTransferable
 * walks the selected TreePath from the root: a VariableRootNode gives the variable name, and each
 * element or attribute node met after it adds a step plus a flag saying whether that step is an
 * attribute. The result goes into a VariablesTransferData, offered both as the object itself under
 * the variables flavor and as its path string under the string flavor. Copy is the only drag
 * action offered.
 */
package oracle.xquery.mapper.jdev.ui.property.ui.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.jdev.ui.property.ui.TreeAndBoxGUIComponent;

/**
 * Drags the selected node of the variables tree as a path expression: a variable as "$v", a node
 * below it as "$v/child/@attr".
 */
public class VariablesPathTransferHandler extends TransferHandler {

    /**
     * A variable and the element and attribute steps from it down to the dragged node.
     */
    public static class VariablesTransferData {
        /**
         * mSteps and mAttributeSteps are parallel lists: getPath reads index i of both together,
         * so they must have the same length.
         */
        private final QName mVariableName;
        private final List<QName> mSteps;
        private final List<Boolean> mAttributeSteps;

        public VariablesTransferData(QName variableName, List<QName> steps, List<Boolean> attributeSteps) {
            mVariableName = variableName;
            mSteps = steps;
            mAttributeSteps = attributeSteps;
        }

        /**
         * The path expression, with prefixes looked up in ctx (which may be null).
         */
        public String getPath(Context ctx) {
            // With no steps the result is just "$" followed by the variable name.
            StringBuilder sb = new StringBuilder("$").append(QNameUtil.qNameToString(mVariableName, ctx));
            for (int i = 0; i < mSteps.size(); i++) {
                sb.append('/');
                if (mAttributeSteps.get(i))
                    sb.append('@');
                sb.append(QNameUtil.qNameToString(mSteps.get(i), ctx));
            }
            return sb.toString();
        }

        @Override
        public String toString() {
            // The string flavor uses this, so dropping into plain text gets the path with no
            // context passed for prefixes.
            return getPath(null);
        }
    }

    @Override
    public int getSourceActions(JComponent c) {
        return COPY;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        // The cast assumes the handler sits on a JTree; with no selection, returning null means no
        // drag starts.
        TreePath path = ((JTree)c).getSelectionPath();
        if (path == null)
            return null;
        QName variableName = null;
        List<QName> steps = new ArrayList<QName>();
        List<Boolean> attributeSteps = new ArrayList<Boolean>();
        // getPath() runs from the tree root down to the selected node, so steps are gathered
        // top-down in path order.
        for (Object component : path.getPath()) {
            if (component instanceof TreeAndBoxGUIComponent.VariableRootNode) {
                Object info = ((TreeAndBoxGUIComponent.VariableRootNode)component).getUserObject();
                // The user object of a variable root node is cast to VariableInfo, so any other
                // user object would throw here.
                variableName = ((TreeAndBoxGUIComponent.VariableRootNode.VariableInfo)info).getVariableName();
            } else if (component instanceof IXQTreeTypeNode && variableName != null) {
                // Sequences and choices are no steps of a path.
                IXQTreeTypeNode node = (IXQTreeTypeNode)component;
                // Nodes with a null QName are skipped as well, which keeps the two lists in step.
                if ((node.isElement() || node.isAttribute()) && node.getQName() != null) {
                    steps.add(node.getQName());
                    attributeSteps.add(node.isAttribute());
                }
            }
        }
        // A selection with no variable node on its path, such as the tree root above the
        // variables, gives no drag.
        if (variableName == null)
            return null;
        // The final local is captured by the anonymous Transferable, which fixes the data to the
        // selection at drag start.
        final VariablesTransferData data = new VariablesTransferData(variableName, steps, attributeSteps);
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                // The variables flavor is listed first and the string flavor second.
                return new DataFlavor[] { VariablesDataFlavor.getInstance(), DataFlavor.stringFlavor };
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return VariablesDataFlavor.getInstance().equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                if (VariablesDataFlavor.getInstance().equals(flavor))
                    return data;
                if (DataFlavor.stringFlavor.equals(flavor))
                    return data.toString();
                // Any flavor other than these two is refused.
                throw new UnsupportedFlavorException(flavor);
            }
        };
    }
}
