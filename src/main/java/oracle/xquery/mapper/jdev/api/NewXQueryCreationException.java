/*
 * Checked exception that wraps the cause of a failure to create a new XQuery.
 */
package oracle.xquery.mapper.jdev.api;

public class NewXQueryCreationException extends Exception {

	public NewXQueryCreationException(Throwable cause) {
		super(cause);
	}
	
}
