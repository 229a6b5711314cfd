package oracle.xquery.mapper.jdev.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.Project;
import oracle.xquery.mapper.jdev.api.impl.NewXQueryFactory;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;
import oracle.xquery.mapper.jdev.model.idenode.DefaultXQueryNode;

/**
 * Public entry points for creating XQuery files and telling what kind of module a file holds.
 */
public final class XQueryMapperApi {

    /**
     * Keys of the options map that controls the generated source.
     */
    public enum GenOptions {
        /** QName of the generated function. */
        FUNCTION_NAME,
        /** Boolean: call the generated function from the query body. */
        SET_AS_MAIN_FUNCTION,
        /** Boolean: declare a prefix for namespaces that have none. */
        POPULATE_EMPTY_PREFIX,
        /** Boolean: generate a library module rather than a main module. */
        LIBRARY_MODULE,
        /** Boolean: write the "xquery version" declaration. */
        GEN_XQUERY_VERSION,
        /** Boolean: write type annotations. */
        USE_TYPE_ANNOTATIONS,
        /** NsDescriptor: target namespace of a library module. */
        TARGET_NAMESPACE,
        /** String: URI of the default function namespace. */
        DEFAULT_FUNC_NS_URI,
        /** String: URI of the default element namespace. */
        DEFAULT_ELEM_NS_URI
    }

    private XQueryMapperApi() {
    }

    /**
     * Creates the XQuery file at xqueryUrl with a function for callPoint, generated as genOptions
     * say, and saves it.
     * @param project the project the file belongs to
     * @return the node of the new file
     */
    public static Node createNewXQuery(Project project, URL xqueryUrl, XQueryCallPoint callPoint, Map genOptions)
        throws IllegalAccessException, InstantiationException, NewXQueryCreationException {
        AbstractXQueryNode node = (AbstractXQueryNode)NodeFactory.findOrCreate(DefaultXQueryNode.class, xqueryUrl);
        NewXQueryFactory.createMapperTemplate(xqueryUrl, node, callPoint, genOptions);
        try {
            node.save();
        } catch (Exception e) {
            throw new NewXQueryCreationException(e);
        }
        return node;
    }

    // A library module starts with "module namespace", after an optional version declaration.
    private static final Pattern LIBRARY_START =
        Pattern.compile("(xquery\\s+(version\\s*(\"[^\"]*\"|'[^']*'))?\\s*(encoding\\s*(\"[^\"]*\"|'[^']*'))?\\s*;\\s*)?module\\s+namespace\\b");

    /**
     * Tells from the prolog of the file at xqueryUrl whether it is a library or a main module;
     * UNDETERMINED when the file cannot be read.
     */
    public static XQueryModule.ModuleType getXQueryModuleType(URL xqueryUrl) {
        String start;
        try {
            start = readStart(xqueryUrl);
        } catch (IOException e) {
            return XQueryModule.ModuleType.UNDETERMINED;
        }
        Matcher m = LIBRARY_START.matcher(start);
        return m.lookingAt() ? XQueryModule.ModuleType.LIBRARY : XQueryModule.ModuleType.MAIN;
    }

    /**
     * The beginning of the file with comments "(: ... :)" (which may nest) and white space taken
     * out, so the first declarations can be matched.
     */
    private static String readStart(URL url) throws IOException {
        InputStream in = url.openStream();
        StringBuilder sb = new StringBuilder();
        try {
            Reader reader = new InputStreamReader(in, "UTF-8");
            int depth = 0;
            int prev = -1;
            int c;
            while ((c = reader.read()) != -1 && sb.length() < 1000) {
                if (prev == '(' && c == ':') {
                    depth++;
                    if (depth == 1)
                        sb.setLength(sb.length() - 1);
                    c = -1;
                } else if (depth > 0) {
                    if (prev == ':' && c == ')') {
                        depth--;
                        c = -1;
                        if (depth == 0)
                            sb.append(' ');
                    }
                } else if (c != '\uFEFF') {
                    sb.append((char)c);
                }
                prev = c;
            }
        } finally {
            in.close();
        }
        return sb.toString().trim();
    }
}
