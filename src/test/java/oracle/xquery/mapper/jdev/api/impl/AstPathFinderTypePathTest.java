package oracle.xquery.mapper.jdev.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.compiler.CompilerSvc;

import org.junit.Test;

public class AstPathFinderTypePathTest {
    private static final String QUERY =
        "declare variable $a := 1;\n" +
        "declare function local:f($x) { $x + 1 };\n" +
        "declare function local:g($y) { local:f($y) };\n" +
        "local:g($a)\n";

    private static XQueryAST parse(String query) throws Exception {
        return CompilerSvc.lexAndParse(null, new Context(), new StringReader(query), false, false).getRootNode();
    }

    @Test
    public void findsTheFirstNodeAtTheEndOfATypePath() throws Exception {
        XQueryAST root = parse(QUERY);
        assertEquals("local:g($a)", AstPathFinder.findAstByTypePath(root, AstPathFinder.MAIN_BODY_PATH).getXQuery());
        assertEquals(338, AstPathFinder.findAstByTypePath(root, AstPathFinder.PROLOG_PATH).getType());

        // main module, prolog, function declaration, { }, expression, function call: the first
        // declaration's body holds no call, so the search goes on in the second one
        XQueryAST call = AstPathFinder.findAstByTypePath(root, new Integer[] {314, 338, 303, 293, 296, 302});
        assertEquals("local:f($y)", call.getXQuery());

        // the path starts below the root, and a step that matches nothing gives null
        assertNull(AstPathFinder.findAstByTypePath(root, new Integer[] {115, 314}));
        assertNull(AstPathFinder.findAstByTypePath(root, new Integer[] {314, 338, 303, 302}));
    }
}
