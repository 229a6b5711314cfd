/* Stand-in for the XQuery engine's oracle.xml.xquery.compiler.ParameterVariable, written from this project's calls. */
package oracle.xml.xquery.compiler;

public class ParameterVariable extends Variable {
}
