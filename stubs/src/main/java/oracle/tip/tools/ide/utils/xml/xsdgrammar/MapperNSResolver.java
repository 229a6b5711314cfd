/* Stand-in for the tool library's mapper namespace resolver (oracle.tip.tools.ide.utils.xml.xsdgrammar.MapperNSResolver), written from this project's implementation. */
package oracle.tip.tools.ide.utils.xml.xsdgrammar;

import oracle.tip.tools.ide.utils.xml.NamespaceConflictException;

/** Prefix/namespace bindings, grouped by function, source, target and stylesheet entries. */
public interface MapperNSResolver {

    String resolveNamespacePrefix(String nsPrefix);

    String resolveNamespaceURI(String nsURI);

    String addNSEntry(String nsPrefix, String nsURI);

    String addNSEntry(String nsPrefix, String nsURI, int groupId);

    void addFunctionNSEntries(String[][] prefuris);

    void addSourceNSEntries(String[][] prefuris);

    void addTargetNSEntries(String[][] prefuris);

    void addStylesheetNSEntries(String[][] prefuris);

    String[][] getFunctionsNSEntries();

    String[][] getSourceNSEntries();

    String[][] getTargetNSEntries();

    String[][] getStylesheetNSEntries();

    void addNSEntries(String[][] prefuris) throws NamespaceConflictException;

    String[][] getAllNSEntries();

    String removeNSEntry(String nsURI);

    void removeAllNSEntries();
}
