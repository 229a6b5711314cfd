/*
 * Holds the resource bundle shared by the dialog panels and builds a function name the model does
 * not use yet. Candidates "func1", "func2" and so on are tried in turn, and each is compared with
 * the local part of every declared function's QName. The first free one is returned.
 */
package oracle.xquery.mapper.core.ui.mapper.dialogs;

import java.util.List;
import java.util.ResourceBundle;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;

public class DialogUtils {
    
    public static final ResourceBundle sBundle =
        ResourceBundle.getBundle("oracle/xquery/mapper/core/ui/mapper/dialogs/Bundle");
    
    public static final String FUNC_NAME_TEMPLATE = "func";

    public static String calculateUniqueFuncName(IXQueryModel xqModel) {
        
        int counter = 1;

        // The loop ends because the model holds a finite number of functions. For example, with
        // func1 and func3 declared, func1 is rejected and func2 is returned. Namespaces are
        // ignored, since only local parts are compared.
        while (true) {
            String funcNameCandidate = FUNC_NAME_TEMPLATE + counter;
            if (!isFunctionExist(funcNameCandidate, xqModel)) {
                return funcNameCandidate;
            }
            counter ++;
        }
    }

    private static boolean isFunctionExist(String soughtFuncName, IXQueryModel xqModel) {
        List<IXQueryFunction> functions = xqModel.getFunctions();
        for (IXQueryFunction xqFunc : functions) {
            QName existingFuncName = xqFunc.getFunctionDecl().getName();
            if (CommonUtils.nullEquals(soughtFuncName, existingFuncName.getLocalPart())) {
                return true;
            }
        }
        return false;
    }
}
