/* Stand-in for the XQuery engine's weblogic.xml.query.operators.UserDefinedFunction, written from this project's calls. */
package weblogic.xml.query.operators;

public class UserDefinedFunction extends Routine {
}
