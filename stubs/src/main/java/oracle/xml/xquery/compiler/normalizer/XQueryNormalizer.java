/* Stand-in for the XQuery engine's oracle.xml.xquery.compiler.normalizer.XQueryNormalizer, written from this project's calls. */
package oracle.xml.xquery.compiler.normalizer;

public class XQueryNormalizer {
}
