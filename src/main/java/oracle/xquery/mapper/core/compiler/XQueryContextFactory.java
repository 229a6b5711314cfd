package oracle.xquery.mapper.core.compiler;

import java.io.File;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQStaticContext;

import oracle.ide.Ide;
import oracle.ide.model.Node;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLKey;
import oracle.jdeveloper.rescat2.model.nodes.ResourceNodeFactory;
import oracle.xml.xquery.OXQCompositeResolverFactory;
import oracle.xml.xquery.OXQConnection;
import oracle.xml.xquery.OXQDataSource;
import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.OXQFileResolverFactory;
import oracle.xml.xquery.OXQView;
import oracle.xml.xquery.operators.LibraryModuleLoader;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xqjimpl.OXQCConnection;
import oracle.xml.xquery.xqjimpl.OXQCStaticContext;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;
import oracle.xquery.mapper.jdev.ui.palette.IXQueryContextCustomizer;
import oracle.xquery.mapper.jdev.ui.palette.customhook.XQueryPalettePageHook;

/**
 * Factory for creating (XQuery) Contexts for each model type
 */

public class XQueryContextFactory {
    
    public static Context createEditorXdbcContext(oracle.ide.Context ideCtx) throws XQException {

        // The cast picks the String overload out of the File, URL, String and AnyURI variants,
        // which a bare null would make ambiguous.
        return createEditorXdbcContext((String)null, ideCtx);
    }

    public static Context createEditorXdbcContext(File xqueryFile, oracle.ide.Context ideContext) throws XQException {

        URL xqueryFileUrl = null;
        if (xqueryFile !=null) {
            xqueryFileUrl = URLFactory.newFileURL(xqueryFile);
        }
        return createEditorXdbcContext(xqueryFileUrl, ideContext);
    }
    
    public static Context createEditorXdbcContext(URL xqueryFileUrl, oracle.ide.Context ideContext) throws XQException {

        String absoluteXQueryFilePath = null;
        if (xqueryFileUrl !=null) {
            //Handle SOA DT repository Resource Nodes
            if (!CommonUtils.isJUnitTestExec()) {//Avoid referencing IDE elements during JUnit Test Execution
                // Skipped under JUnit so that ResourceNodeFactory, an IDE element, is never
                // touched.
                String[] parsedUri = ResourceNodeFactory.getInstance().decodeURL(xqueryFileUrl);
                // Only a three-part decode tagged as a design-time repository resource is
                // rewritten to the "oramds" scheme, with parsedUri[1] as its path.
                if (parsedUri != null && parsedUri.length == 3 && parsedUri[0].equals("SOA_DesignTimeRepository")) {
                    // We have a Design Time Resource path now convert to URL Scheme "oramds"
                    xqueryFileUrl = URLFactory.newURL("oramds", '/'+parsedUri[1]);
                }
            }

            //Extract and use desired encoding that was set when reading the source, 
            //so that the expected encoding is used when dealing with Resources 
            //that have special characters like a Chinese character file name 
            //when this node's source encoding is different from the default IDE encoding
            String encoding = "UTF-8";
            // Falls back to UTF-8 unless the IDE node is an AbstractXQueryNode, whose save
            // encoding is then used.
            if (ideContext != null) {
                Node node = ideContext.getNode();
                if (node instanceof AbstractXQueryNode) {
                    AbstractXQueryNode xqNode = (AbstractXQueryNode) node;
                    encoding = xqNode.getSaveEncoding();
                }
            }
            // Encoding happens after the oramds rewrite, so the rewritten URL is encoded too.
            xqueryFileUrl = URLFactory.encodeURL(xqueryFileUrl, encoding);
            absoluteXQueryFilePath = xqueryFileUrl.toExternalForm();
        }
        return createEditorXdbcContext(absoluteXQueryFilePath, ideContext);
    }

    public static Context createEditorXdbcContext(String strBaseUri, oracle.ide.Context ideContext) throws XQException {
        return createEditorXdbcContext(strBaseUri, ideContext, Collections.<URLKey>emptySet());
    }
    
    public static Context createEditorXdbcContext(String strBaseUri, oracle.ide.Context ideContext, final Set<URLKey> urls) throws XQException {

        AnyURI baseUri = null;
        if (strBaseUri !=null) {
            baseUri = new AnyURI(strBaseUri);
        }
        return createEditorXdbcContext(baseUri, ideContext, urls);
    }
    
    public static Context createEditorXdbcContext(AnyURI baseUri, oracle.ide.Context ideContext) throws XQException {

        return createEditorXdbcContext(baseUri, ideContext, Collections.<URLKey>emptySet());
        
    }
    
    /**
     * Each call opens a new connection, so customizations never carry over between contexts.
     */
    public static Context createEditorXdbcContext(AnyURI baseUri, oracle.ide.Context ideContext, final Set<URLKey> urls) throws XQException {

        //Create the default connection
        OXQDataSource oxqDS = new OXQDataSource();
        XQConnection xqjConn = oxqDS.getConnection();
        //Customize the connection with information specific to the framweork from which we are opening this connection
        if( Ide.isRunning()){
            // Customizers run before the next overload reads the static context, so their changes
            // are in place when the XDBC context is built from it.
            final List<IXQueryContextCustomizer> customizers = XQueryPalettePageHook.getPaletteHook().getContextCustomizers();
            for (IXQueryContextCustomizer customizer : customizers) {
                customizer.customizeContext(xqjConn, ideContext);
            }
        }
        //After customizing the connection using IDE content, use it to return the desired context
        
        return createEditorXdbcContext(baseUri, ideContext, xqjConn, urls);

    }
    
    public static Context createEditorXdbcContext(XQConnection xqjConn)
        throws XQException {
        // With a null IDE context, no AstLibraryEntityResolver is registered, and only the file
        // resolver is left.
        return createEditorXdbcContext(null, null, xqjConn);
    }
    
    public static Context createEditorXdbcContext(AnyURI baseUri, oracle.ide.Context ideContext, XQConnection xqjConn) throws XQException {
        return createEditorXdbcContext(baseUri, ideContext, xqjConn, Collections.<URLKey>emptySet());
    }
    public static Context createEditorXdbcContext(AnyURI baseUri, oracle.ide.Context ideContext, XQConnection xqjConn, final Set<URLKey> urls) throws XQException {

        XQStaticContext xqjContext = xqjConn.getStaticContext();
        // The connection must be an OXQCConnection; any other XQConnection fails here with
        // ClassCastException.
        OXQCConnection oxqcConnection = (OXQCConnection)xqjConn;
        Context xdbcContext = oxqcConnection.createExpressionContextXDBC(null,
                                                                         (OXQCStaticContext)xqjContext);

        //associate various resolvers to this connection
        OXQConnection connection = OXQView.getConnection(xqjConn);

        // Stays null outside the IDE or without an IDE context, and that null is still passed to
        // setAstLibraryResolver.
        AstLibraryEntityResolver astLibraryResolver = null;
        // Create a composite factory.
        OXQCompositeResolverFactory compResFactory = 
                (OXQCompositeResolverFactory)connection.createEntityResolverFactory(OXQCompositeResolverFactory.class);

        // Add resolvers to the composite factory as needed. The factories are scanned in
        // the order in which they are added until one of them can resolve the entity.
        if (Ide.isRunning()) {
            // Order matters: the AST library resolver is asked first, then the JDev node resolver,
            // and the file resolver last as the fallback.
            if (ideContext != null) {
                astLibraryResolver = new AstLibraryEntityResolver(ideContext, urls);
                compResFactory.addResolver(astLibraryResolver);
            }
            compResFactory.addResolver(new JDevNodeEntityResolver());
        }

        OXQFileResolverFactory fileResFactory = 
            (OXQFileResolverFactory)connection.createEntityResolverFactory(OXQFileResolverFactory.class);
        // Create the file resolver and add it to the composite factory.
        OXQEntityResolver fileResolver = fileResFactory.createResolver();
        // Always added, so it is the only resolver when the IDE is not running.
        compResFactory.addResolver(fileResolver);

        // Create a composite resolver.
        OXQEntityResolver compResolver = compResFactory.createResolver();

        // Set the entity resolver to the context.
        xdbcContext.setEntityResolver(compResolver);
        
        // After setting the resolver you can use the method getModuleLoader on the operator manager
        LibraryModuleLoader loader = xdbcContext.getOperatorManager().getModuleLoader();
        //The AnnotatedContext is a subclass of Context and can be used like any other Context
        //Additional annotation metadata can be passed using this AnnotatedContext if/when needed
        AnnotatedContext annotatedContext = new AnnotatedContext(xdbcContext, loader);
        // Without a base URI the context keeps whatever base URI it already had.
        if (baseUri != null) {
            annotatedContext.setBaseURIEntity(baseUri);
        }
        annotatedContext.setAstLibraryResolver(astLibraryResolver);
        return annotatedContext;
    }

}
