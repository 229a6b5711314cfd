package oracle.xquery.mapper.core.compiler;

import oracle.xml.xquery.compiler.parser.XQueryAST;

public class CompilerUtils {

    /**
     * Returns a declaration only when the 313 node is the only child, or the second of exactly
     * two. Every other layout gives null.
     */
    protected static LibraryModuleDeclaration getLibraryModuleDeclaration(XQueryAST root) {
        if (root == null) {
            return null;
        }
        int rootChildrenCount = root.getChildCount();
        if (rootChildrenCount == 0) {
            return null;
        }

        // 313: library module node
        if (rootChildrenCount == 1) {
            XQueryAST child = root.getChild(0);
            if (child.getType() == 313) {
                return new LibraryModuleDeclaration(child.getFirstChild());
            }
        }

        if (rootChildrenCount == 2) {
            XQueryAST child = root.getChild(1);
            if (child.getType() == 313) {
                return new LibraryModuleDeclaration(child.getFirstChild());
            }
        }
        return null;
    }
}
