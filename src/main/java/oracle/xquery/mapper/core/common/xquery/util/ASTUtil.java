package oracle.xquery.mapper.core.common.xquery.util;

import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xquery.mapper.core.compiler.ICompilerResult;

/**
 * Source offsets and lookups over the parser's AST. Offsets are character offsets into the query
 * source; an end offset is exclusive.
 */
public class ASTUtil {

    private ASTUtil() {
    }

    /**
     * The offset of the node's first token.
     */
    public static int getStart(XQueryAST ast) {
        return ast.getTokenAt(ast.getTokenStartIndex()).getStartIndex();
    }

    /**
     * The offset just after the node's source text.
     */
    public static int getEnd(XQueryAST ast) {
        return getStart(ast) + ast.getXQuery().length();
    }

    public static String getSourceCode(XQueryAST ast) {
        return ast.getXQuery();
    }

    public static String getSourceCode(XQueryASTWrapperNode node) {
        return getSourceCode(node.getToAST());
    }

    /**
     * The part of the node's source text from the start of token startTokIdx to the end of token
     * endTokIdx.
     */
    public static String getSourceCode(XQueryASTWrapperNode node, int startTokIdx, int endTokIdx) {
        int nodeStart = node.getStart();
        int start = node.getTokenAt(startTokIdx).getStartIndex() - nodeStart;
        int end = node.getTokenAt(endTokIdx).getStopIndex() + 1 - nodeStart;
        return node.getSourceCode().substring(start, end);
    }

    /**
     * A node is valid when it covers a range of tokens; nodes the parser made up while recovering
     * from an error do not.
     */
    public static boolean isValidNode(XQueryAST ast) {
        return ast != null && ast.getTokenStartIndex() >= 0 && ast.getTokenStopIndex() >= ast.getTokenStartIndex();
    }

    /**
     * The deepest node under root whose source range holds offset: start <= offset < end, or,
     * where no child starts at or before it, offset == end (a caret just after the node).
     */
    public static XQueryAST getNodeAtOffsetNode(XQueryAST root, int offset) {
        if (!isValidNode(root) || offset < getStart(root) || offset > getEnd(root)) {
            return null;
        }
        XQueryAST node = root;
        while (true) {
            XQueryAST found = null;
            for (int i = 0; i < node.getChildCount(); i++) {
                XQueryAST child = node.getChild(i);
                if (!isValidNode(child)) {
                    continue;
                }
                int start = getStart(child);
                int end = getEnd(child);
                if (start <= offset && offset < end) {
                    found = child;
                    break;
                }
                if (offset == end && found == null) {
                    found = child;
                }
            }
            if (found == null) {
                return node;
            }
            node = found;
        }
    }

    public static XQueryAST getNodeAtOffset(ICompilerResult result, int offset) {
        if (result == null || result.getRootNode() == null) {
            return null;
        }
        return getNodeAtOffsetNode(result.getRootNode(), offset);
    }

    /**
     * The first token of the given type among the node's tokens, or null.
     */
    public static XQueryToken findFirstToken(XQueryAST ast, int tokenType) {
        for (int i = ast.getTokenStartIndex(); i <= ast.getTokenStopIndex(); i++) {
            XQueryToken token = ast.getTokenAt(i);
            if (token != null && token.getType() == tokenType) {
                return token;
            }
        }
        return null;
    }

    /**
     * Walks a wrapper tree depth first. preProcess is called for each node with its depth (the
     * start node has depth 0) and returns whether to descend into the node's children.
     */
    public static class AstWrapperProcessor {

        public AstWrapperProcessor() {
        }

        public boolean preProcess(XQueryASTWrapperNode item, int depth) {
            return true;
        }

        public void processAst(XQueryASTWrapperNode node) {
            process(node, 0);
        }

        private void process(XQueryASTWrapperNode node, int depth) {
            if (preProcess(node, depth)) {
                for (XQueryASTWrapperNode child : node.getChildren()) {
                    process(child, depth + 1);
                }
            }
        }
    }
}
