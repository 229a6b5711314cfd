/*
 * Reads the prefix and namespace from the first and second children of an AST node of type 315.
 */
package oracle.xquery.mapper.core.compiler;

import oracle.xml.xquery.compiler.parser.XQueryAST;

public class LibraryModuleDeclaration {

    private String prefix;
    private String namespace;

    public LibraryModuleDeclaration(XQueryAST node) {
        // 315: module declaration node
        if (node.getType() != 315) {
            // Any other node type leaves both fields null, and toString then prints null:null.
            return;
        }
        prefix = node.getChild(0).getText();
        namespace = node.getChild(1).getText();
    }

    public String getPrefix() {
        return prefix;
    }

    public String getNamespace() {
        return namespace;
    }

    @Override
    public String toString() {
        return "Library module decl: " + prefix + ":" + namespace;
    }
}
