/* Stand-in for the tool library's XPath function registry (oracle.tip.tools.ide.common.xpath.function.FunctionClassManager), written from this project's calls.
   The tool library's function definitions are not available, so it holds no functions. */
package oracle.tip.tools.ide.common.xpath.function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.ide.Context;

public class FunctionClassManager {

    private final HashMap<String, List<FunctionClass>> mPageMap = new HashMap<String, List<FunctionClass>>();

    public FunctionClassManager(Context context) {
    }

    /** The mapper functions by palette group name. */
    public HashMap<String, List<FunctionClass>> getXQueryMapperFunctionPageMap() {
        return mPageMap;
    }

    /** All mapper functions of all groups. */
    public List<FunctionClass> getXQueryMapperFunctions() {
        List<FunctionClass> all = new ArrayList<FunctionClass>();
        for (List<FunctionClass> group : mPageMap.values()) {
            all.addAll(group);
        }
        return all;
    }
}
