/*
 * Adapts the generic depth-first finder to XQueryAST trees by giving it a children provider that
 * reads each node's own child list. It adds two one-level lookups that extend a TreePath by a
 * single child, chosen by token type or by position. Both expect the path's last component to be
 * an XQueryAST and return null when no child qualifies.
 */
package oracle.xquery.mapper.jdev.api.impl;

import java.util.List;

import javax.swing.tree.TreePath;

import oracle.xml.xquery.compiler.parser.XQueryAST;

public class AstFinderProcessor extends FinderProcessor<XQueryAST> {

    public AstFinderProcessor(XQueryAST astRoot) {
        super(astRoot, new ChildrenProvider<XQueryAST>() {
            @Override
            public List<XQueryAST> getChildren(Object parent) {
                assert parent instanceof XQueryAST;
                return  ((XQueryAST)parent).getChildren();
            }
        });
    }

    /**
     * Scans children in list order and returns the first whose token type matches, so later
     * matches with the same type are never reached.
     */
    public TreePath findChildByType(TreePath parentPath, int reqTokenType) {
        Object parentObj = parentPath.getLastPathComponent();
        assert parentObj instanceof XQueryAST;
        List<XQueryAST> children =  XQueryAST.class.cast(parentObj).getChildren();
        for (XQueryAST child : children) {
            int tokenType = child.getType();
            if (tokenType == reqTokenType) {
                TreePath result = parentPath.pathByAddingChild(child) ;
                return result;
            }
        }
        return null;
    }

    public TreePath findChildByIndex(TreePath parentPath, int index) {
        // Out-of-range indexes, negative or at least the child count, give null instead of an
        // exception.
        if (index < 0) return null;
        Object parentObj = parentPath.getLastPathComponent();
        assert parentObj instanceof XQueryAST;
        List<XQueryAST> children =  XQueryAST.class.cast(parentObj).getChildren();
        if (index >= children.size()) return null;
        XQueryAST child = children.get(index) ;
        TreePath result = parentPath.pathByAddingChild(child) ;
        return result;
    }
}
