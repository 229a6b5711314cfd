/*
 * Resolves library module imports for the IDE by reading the module's source, parsing it,
 * optionally checking its annotations, and compiling it into an OXQEntity. A request passes
 * through several filters in turn: the entity kind, the scheme and path of the system id, the
 * visited-URL set, the regular-file test, and opening the IDE node. It is then parsed, with a
 * TokenArchive recording tokens and a QueryProcessingMessageCollector gathering messages, and
 * finally compiled. Any failure along the way returns null instead of throwing. The visited set
 * can be shared with the caller and is also handed to the editor context factory.
 * setUseAnnotations only affects resolveEntity calls made after it.
 */
package oracle.xquery.mapper.core.compiler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.xquery.XQException;

import oracle.ide.Context;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLKey;
import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.OXQEntityLocator;
import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.OXQEntityResolverRequestOptions;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.compiler.parser.XQueryCompiler;
import oracle.xml.xquery.compiler.parser.XQueryCompilerBase;
import oracle.xml.xquery.compiler.parser.XQueryParserBase;

public class AstLibraryEntityResolver extends OXQEntityResolver {

    static Set<OXQEntityKind> ENTITY_KINDS =
                            Collections.unmodifiableSet(EnumSet.of(OXQEntityKind.MODULE));

    /**
     * When urlsSet is non-empty, the resolver keeps that same set and adds to it, so the caller
     * sees every URL visited here. A null or empty argument leaves the HashSet from the field
     * initializer, which runs before this body.
     */
    public AstLibraryEntityResolver(Context ideContext, Set<URLKey> urlsSet) {
        this.ideContext = ideContext;
        if (urlsSet != null && urlsSet.size() > 0) {
            urls = urlsSet;
        }
    }

    private Set<URLKey> urls = new HashSet<URLKey>();
    private Context ideContext;
    private boolean useAnnotations = true;

    @Override
    public OXQEntity resolveEntity(OXQEntityKind kind, OXQEntityLocator locator,
                                   OXQEntityResolverRequestOptions options)
        throws XQException, IOException {

        // Only MODULE requests are handled; schema, document and other kinds get null.
        if (!ENTITY_KINDS.contains(kind)) {
            return null;
        }

        URI systemId = locator.getSystemIdAsURI();
        if (systemId == null) {
            return null;
        }

        // Only the scheme and path are carried over, so the authority, query and fragment of the
        // system id are dropped. For example, file:/w/lib.xq becomes a URL with scheme file and
        // path /w/lib.xq.
        URL entityUrl = URLFactory.newURL(systemId.getScheme(), systemId.getPath());
        if (entityUrl == null) {
            return null;
        }

        // already visited, avoids resolving the same module twice
        if (urls.contains(URLKey.getInstance(entityUrl))) {
            return null;
        }

        // The URL is recorded before any check below, so a URL that later fails the file test,
        // parse or compile still counts as visited and gets null on every later request.
        urls.add(URLKey.getInstance(entityUrl));

        try {
            if (!URLFileSystem.isRegularFile(entityUrl)) {
                return null; // cannot resolve such URLs, let XQJ to do the job for us.
            }
            Node node = NodeFactory.findOrCreate(entityUrl);
            if (node == null) {
                return null;
            }

            if (!node.ensureOpen()) {
                return null;
            }

            InputStream stream = node.getInputStream();

            oracle.xml.xquery.xdbc.Context ctx =
                XQueryContextFactory.createEditorXdbcContext(locator.getSystemId(), ideContext,
                                                             urls);
            // The collector is attached before parsing so that parse-time messages land in its
            // list.
            QueryProcessingMessageCollector listener = new QueryProcessingMessageCollector();
            ctx.setExceptionListener(listener);

            final XQueryParserBase parser = XQueryParserBase.create(new OXQEntity(stream, "application/xquery"), ctx);
            final TokenArchive tokens = new TokenArchive();
            parser.setTokenListener(tokens);

            XQueryParserBase.Result parserResult = parser.parseQuery();
            XQueryAST root = parserResult.getAST();
            // Any collected message blocks the result here, warnings included, because the
            // collector stores each warning as a LEVEL_WARN entry in the same list.
            if (listener.getExceptions().size() > 0 || parserResult.getErrorCount() > 0) {
                // TODO: reporting
                // cannot continue
                return null;
            }

            int annotationErrorsCount = 0;

            // Annotations are walked only when the first annotation comment is a version
            // annotation and setUseAnnotations has not turned them off.
            if (tokens.isAnnotationsOn() && useAnnotations) {
                // Only an AnnotatedContext is told that annotations are on; the tree walk below
                // runs for any context type.
                if (ctx instanceof AnnotatedContext) {
                    ((AnnotatedContext)ctx).setIsAnnotationsOn(true);
                }
                List<XQueryAnnotation> annotations = tokens.getAnnotations();
                AnnotationUtils util = new AnnotationUtils(annotations, root, ctx);
                util.walkTree(root);
                // Annotation errors stop the module from being compiled, just as parser errors do.
                annotationErrorsCount = util.getErrorCount();
            }

            if (parserResult.getErrorCount() > 0 || annotationErrorsCount > 0) {
                // cannot continue
                return null;
            }

            // Compilation starts from the whole parser result, not just the AST.
            XQueryCompiler compiler = new XQueryCompiler(parserResult);
            XQueryCompilerBase.Result newCompilerResult = compiler.compileQuery();

            if (newCompilerResult.getErrorCount() > 0) {
                // TODO: reporting
                // cannot continue
                return null;
            }
            // everything is fine
            return new OXQEntity(newCompilerResult);


        } catch (InstantiationException e) {
            // Both exception types from the try body end in null like every other failure, while
            // IOException and XQException from the calls above are not caught and reach the
            // caller.
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    /**
     * Passing false skips annotation processing in resolveEntity.
     */
    public void setUseAnnotations(boolean useAnnotations) {
        // The default is true.
        this.useAnnotations = useAnnotations;
    }
}
