/*
 * Checks the validation of FuncParameterEditorPanel. Each panel is built with a fresh mapper
 * context, a dialog namespace context and an empty QName set, and is either left empty or given a
 * name with a string type. The reasons returned by validateContent are then searched for errors by
 * bundle title. A last case checks the ordering of validation reasons.
 */
package oracle.xquery.mapper.core.ui.mapper.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.namespace.DialogNamespaceContext;
import oracle.xquery.mapper.core.common.namespace.XqNamespaceContext;
import oracle.xquery.mapper.core.ui.XQueryMapperContext;
import oracle.xquery.mapper.jdev.api.XQueryTypeFactory;

import org.junit.Test;

/**
 * The parameter dialog refuses to close on an empty or invalid parameter name.
 */
public class FuncParameterNameValidationTest {

    private static FuncParameterEditorPanel newPanel() {
        return new FuncParameterEditorPanel(new XQueryMapperContext(),
                                            new DialogNamespaceContext(new XqNamespaceContext(true)),
                                            new HashSet<QName>());
    }

    private static FuncParameterEditorPanel panelWithName(String name) {
        FuncParameterEditorPanel panel = newPanel();
        // Every panel made here has a primitive string type, so in the cases that use it only the
        // name varies.
        panel.setNamedType(XQueryTypeFactory.createNamedType(new QName(name),
                                                             XQueryTypeFactory.createPrimitiveType("string", null)));
        return panel;
    }

    /**
     * Matches only ERROR reasons whose title equals the bundle text for titleKey.
     */
    private static boolean hasError(List<UserInputValidator.Reason> reasons, String titleKey) {
        for (UserInputValidator.Reason reason : reasons) {
            if (reason.getSeverity() == UserInputValidator.Severity.ERROR &&
                reason.getTitle().equals(DialogUtils.sBundle.getString(titleKey)))
                return true;
        }
        return false;
    }

    @Test
    public void emptyNameIsAnError() {
        // A fresh panel has neither name nor type, so both errors are expected at once.
        List<UserInputValidator.Reason> reasons = newPanel().validateContent();
        assertTrue(hasError(reasons, "errTitle_ParamNameNotSpecified"));
        assertTrue(hasError(reasons, "errTitle_ParamTypeNotSpecified"));
    }

    @Test
    public void invalidNameIsAnError() {
        // "1st" begins with a digit, and the panel refuses it as a parameter name.
        assertTrue(hasError(panelWithName("1st").validateContent(), "errTitle_InvalidParamName"));
    }

    @Test
    public void validNameIsAccepted() {
        List<UserInputValidator.Reason> reasons = panelWithName("amount").validateContent();
        assertFalse(hasError(reasons, "errTitle_ParamNameNotSpecified"));
        assertFalse(hasError(reasons, "errTitle_InvalidParamName"));
        assertFalse(hasError(reasons, "errTitle_ParamTypeNotSpecified"));
    }

    @Test
    public void errorsSortFirst() {
        List<UserInputValidator.Reason> reasons = new java.util.ArrayList<UserInputValidator.Reason>();
        // INFO is added first, so the sort, not the insertion order, must move the ERROR reason to
        // the front.
        reasons.add(new UserInputValidator.Reason(UserInputValidator.Severity.INFO, "i", "", (Runnable)null));
        reasons.add(new UserInputValidator.Reason(UserInputValidator.Severity.ERROR, "e", "", (Runnable)null));
        java.util.Collections.sort(reasons);
        assertTrue(reasons.get(0).getSeverity() == UserInputValidator.Severity.ERROR);
    }
}
