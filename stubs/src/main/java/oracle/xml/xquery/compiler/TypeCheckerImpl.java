/* Stand-in for the XQuery engine's type checker (oracle.xml.xquery.compiler), written from this project's calls. */
package oracle.xml.xquery.compiler;

import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.lib.ErrorReporter;
import net.sf.saxon.lib.ModuleURIResolver;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XQueryCompiler;
import net.sf.saxon.s9api.XmlProcessingError;

import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.compiler.parser.XQueryTokenTypes;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryExceptionListener;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.xqjimpl.OXQCConnection;

/**
 * The type checker. A module is compiled with Saxon-HE as the XQJ connection runs it (schema
 * imports as namespace declarations, a library module through a main module importing it); the
 * static type errors (XPTY codes) that Saxon-HE reports in the module go to the context's
 * exception listener and fail the check. Other expressions pass.
 */
public class TypeCheckerImpl extends TypeChecker {
    private static final Processor s_processor = new Processor(false);

    public static TypeChecker createInstance(boolean strict, boolean warnings) {
        return new TypeCheckerImpl();
    }

    public boolean typeCheck(Expression expr) throws XQueryException {
        if (expr == null || expr.getExpressionKind() != Expression.KIND_MODULE || expr.getSyntaxNode() == null) {
            return expr != null;
        }
        XQueryAST root = expr.getSyntaxNode();
        while (root.getParent() != null) {
            root = root.getParent();
        }
        final String query = OXQCConnection.withoutSchemaImports(root.getXQuery());
        final String uri = expr.getContext().getBaseURI() == null ? "" : expr.getContext().getBaseURI().serialize();
        final String systemId = uri.replace(" ", "%20");
        String libraryNamespace = null;
        for (XQueryAST module : root.getChildren()) {
            if (module.getType() == XQueryTokenTypes.LIBRARY_MODULE) {
                libraryNamespace = module.getChild(0).getChild(1).getText();
            }
        }
        final List<XmlProcessingError> errors = new ArrayList<XmlProcessingError>();
        XQueryCompiler compiler = s_processor.newXQueryCompiler();
        compiler.setErrorReporter(new ErrorReporter() {
            public void report(XmlProcessingError error) {
                errors.add(error);
            }
        });
        try {
            if (new URI(systemId).isAbsolute()) {
                compiler.setBaseURI(new URI(systemId));
            }
            if (libraryNamespace == null) {
                compiler.compile(query);
            } else {
                final String namespace = libraryNamespace;
                compiler.setModuleURIResolver(new ModuleURIResolver() {
                    public StreamSource[] resolve(String moduleURI, String baseURI, String[] locations) {
                        return !namespace.equals(moduleURI) ? null
                            : new StreamSource[] { new StreamSource(new StringReader(query), systemId) };
                    }
                });
                compiler.compile("import module namespace m = \"" + namespace.replace("\"", "\"\"") + "\";\n()");
            }
        } catch (SaxonApiException e) {
            // the errors were reported to the error reporter
        } catch (java.net.URISyntaxException e) {
            return true;
        }
        boolean passed = true;
        XQueryExceptionListener listener = expr.getContext().getExceptionListener();
        for (XmlProcessingError error : errors) {
            String where = error.getLocation().getSystemId();
            if (!error.isWarning() && error.getErrorCode() != null && error.getErrorCode().getLocalName().startsWith("XPTY")
                && (where == null || where.equals(systemId))) {
                // Saxon-HE gives only where the expression starts, counting the newline before a line in
                // its columns after the first line; with no end, the error mark spans the token there
                int line = error.getLocation().getLineNumber();
                int column = error.getLocation().getColumnNumber() - (line > 1 ? 1 : 0);
                passed = false;
                if (listener != null) {
                    listener.giveException(new XQueryException(new XQuerySourceLocation(uri, line, column, 0, 0),
                        error.getErrorCode().getLocalName() + ": " + error.getMessage()));
                }
            }
        }
        return passed;
    }
}
