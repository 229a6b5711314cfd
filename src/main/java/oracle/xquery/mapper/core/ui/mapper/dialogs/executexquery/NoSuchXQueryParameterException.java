/*
 * Checked exception with a user-facing message, thrown when restored parameter cells cannot be
 * applied.
 */
package oracle.xquery.mapper.core.ui.mapper.dialogs.executexquery;

public class NoSuchXQueryParameterException extends Exception {    
    NoSuchXQueryParameterException(String error) {
        super(error);
    }
}
