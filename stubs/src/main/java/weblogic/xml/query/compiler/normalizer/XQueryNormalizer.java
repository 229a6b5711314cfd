/* Stand-in for the XQuery engine's weblogic.xml.query.compiler.normalizer.XQueryNormalizer, written from this project's calls. */
package weblogic.xml.query.compiler.normalizer;

public class XQueryNormalizer {
}
