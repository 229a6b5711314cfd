/* Stand-in for the XQuery engine's weblogic.xml.query.compiler.parser.XQueryToken, written from this project's calls. */
package weblogic.xml.query.compiler.parser;

public class XQueryToken {
}
