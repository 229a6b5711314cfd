/*
 * Tests XQueryBpelUtil.getFromInfo, which parses a processXQuery10 call taken from a BPEL
 * from-expression into a ParserResult. The first argument becomes the XQuery file path, and each
 * later pair becomes a Parameter holding a quoted name and a value expression. A wrong prefix or
 * local name, an even argument count and a syntax error are each rejected by an exception whose
 * message comes from I18NXQueryUtils.
 */
package oracle.xquery.bpel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import oracle.xquery.I18NXQueryUtils;

import org.junit.Test;

public class XQueryBpelFromInfoTest {
    private static Map<String, String> prefixes() {
        Map<String, String> prefixMap = new HashMap<String, String>();
        // p is bound to the function's own namespace and q to another, so the same local name
        // under q must be told apart.
        prefixMap.put("p", XQueryBpelUtil.PROCESS_XQUERY_10_NAMESPACE);
        prefixMap.put("q", "urn:other");
        return prefixMap;
    }

    /**
     * Returns the message of the rejection; the trailing return null only satisfies the compiler,
     * since fail always throws.
     */
    private static String rejection(String xpath) {
        try {
            XQueryBpelUtil.getFromInfo(xpath, prefixes(), new XQueryBpelUtil.ParserResult());
        } catch (Exception e) {
            return e.getMessage();
        }
        fail("accepted: " + xpath);
        return null;
    }

    @Test
    public void callGivesTheFileAndTheNameValuePairs() throws Exception {
        XQueryBpelUtil.ParserResult result = new XQueryBpelUtil.ParserResult();
        // After the path come 'in', $order.payload, 'n' and 1 + 2: two name-value pairs, hence two
        // parameters.
        assertTrue(XQueryBpelUtil.getFromInfo("p:processXQuery10('file.xqy', 'in', $order.payload, 'n', 1 + 2)",
                                              prefixes(), result));
        assertEquals("file.xqy", result.pathToXQuery);
        assertEquals(2, result.params.size());

        // For 'in' with $order.payload, paramName holds the variable and paramPartName the part
        // after the dot, and isPureVariable is set since the value is only a variable.
        XQueryBpelUtil.Parameter in = result.params.get(0);
        assertEquals("in", in.paramValue);
        assertTrue(in.isXQVarString);
        assertEquals("order", in.paramName);
        assertEquals("payload", in.paramPartName);
        assertTrue(in.isPureVariable);

        XQueryBpelUtil.Parameter n = result.params.get(1);
        assertEquals("n", n.paramValue);
        // A value that is not a variable keeps its whole text in paramName, with an empty part
        // name.
        assertEquals("1 + 2", n.paramName);
        assertEquals("", n.paramPartName);
        assertFalse(n.isPureVariable);
    }

    @Test
    public void wrongFunctionOrEvenArgumentCountIsRejected() {
        // the prefix must stand for the function's namespace, and the local name must match
        assertEquals(I18NXQueryUtils.getFormattedResource("wrong.function.name.0", "q:processXQuery10"),
                     rejection("q:processXQuery10('file.xqy', 'in', $order.payload)"));
        assertEquals(I18NXQueryUtils.getFormattedResource("wrong.function.name.0", "p:processXQuery11"),
                     rejection("p:processXQuery11('file.xqy', 'in', $order.payload)"));
        // A path and one name make two arguments, an even count.
        assertEquals(I18NXQueryUtils.getResource("processxquery10.function.must.has.odd.number.of.parameters"),
                     rejection("p:processXQuery10('file.xqy', 'in')"));
        // A trailing comma with no closing parenthesis is a syntax error rather than a count
        // error.
        assertEquals(I18NXQueryUtils.getResource("syntax.error.in.the.from.expression"),
                     rejection("p:processXQuery10('file.xqy', 'in',"));
    }
}
