/* Stand-in for the XQuery engine's oracle.xml.xquery.update.compiler.template.validator.ValidationUtils, written from this project's calls. */
package oracle.xml.xquery.update.compiler.template.validator;

public class ValidationUtils {
}
