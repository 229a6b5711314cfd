/*
 * Wraps an XQuery function for display in the function list, optionally showing it under another
 * namespace prefix than its own string form has. Items are immutable, so setPrefix returns a new
 * item.
 */
package oracle.xquery.mapper.jdev.ui.functionlist;

import oracle.xquery.mapper.core.model.elements.IXQueryFunction;

public class FunctionItem {

    private final String prefix;
    private final IXQueryFunction function;

    public FunctionItem(IXQueryFunction function) {
        this.prefix = null;
        this.function = function;
    }

    public FunctionItem(String prefix, IXQueryFunction function) {
        this.prefix = prefix;
        this.function = function;
    }

    public IXQueryFunction getFunction() {
        return function;
    }

    public String getPrefix() {
        return prefix;
    }

    public FunctionItem setPrefix(String prefix) {
        return new FunctionItem(prefix, function);
    }

    public String toString() {
        String s = function.toString();
        if (prefix != null) {
            int i = s.indexOf(':');
            // Only the text up to the first colon is replaced: with prefix "m", "a:f" becomes
            // "m:f", and "f", which has no colon, also becomes "m:f".
            return i >= 0 ? (prefix + ':' + s.substring(i + 1)) : (prefix + ':' + s);
        }
        return s;
    }
}
