/* Stand-in for the XQuery engine's weblogic.xml.query.operators.Routine, written from this project's calls. */
package weblogic.xml.query.operators;

public class Routine extends Operator {
}
