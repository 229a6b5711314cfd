/*
 * Callbacks from FunctionList, invoked while the list holds its own lock.
 */
package oracle.xquery.mapper.jdev.ui.functionlist;

public interface FunctionListListener {
    void functionListDisposed(FunctionList list);
    void functionListChanged(FunctionList list);
}
