/* Stand-in for the XQuery engine's weblogic.xml.query.update.compiler.XQSENormalizer, written from this project's calls. */
package weblogic.xml.query.update.compiler;

public class XQSENormalizer {
}
