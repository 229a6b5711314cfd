package oracle.xquery.mapper.core.model.prologElements.impl;

import java.util.List;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.prologElements.IFunctionDecl;
import oracle.xquery.mapper.core.model.prologElements.IModuleImport;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.prologElements.ISchemaImport;
import oracle.xquery.mapper.core.model.prologElements.IVariableDecl;
import oracle.xquery.mapper.core.model.prologElements.IVersionDecl;

/**
 * The factory to create prolog elements.
 */
public final class PrologElementFactory {

    /**
     * Create FunctionDecl object for given function AST node.
     *
     * @param fnDeclNode function node.
     * @return function declaration object.
     */
    public static IFunctionDecl createFunctionDecl(XQueryAST fnDeclNode, Context xdbcContext) {
        // The context is passed on unchanged, and every call builds a new instance.
        return new FunctionDecl(fnDeclNode, xdbcContext);
    }

    /**
     * Create NamespaceDecl object for given namespace decl AST node.
     *
     * @param nsNode namespace AST node.
     * @return namespace declaration object.
     */
    public static INamespaceDecl createNamespaceDecl(XQueryAST nsNode) {
        // The node is not checked here. The NamespaceDecl constructor keeps default fields when
        // the node fails its validity check.
        return new NamespaceDecl(nsNode);
    }

    /**
     * Create NamespaceDecl object with given namespace prefix and namespace uri
     *
     * @param uri namespace uri
     * @param prefix namespace prefix
     * @return namespace declaration object.
     */
    public static INamespaceDecl createNamespaceDecl(String prefix, String uri) {
        // A null prefix or URI is stored as an empty string. The result has no AST node, so
        // getStart() and getEnd() throw IllegalStateException.
        return new NamespaceDecl(prefix, uri);
    }

    /**
     * Create SchemaImport object for given schema import node AST node.
     *
     * @param schemaImportNode schemaImportNode node.
     * @return schema import declaration object.
     */
    public static ISchemaImport createSchemaImport(XQueryAST schemaImportNode) {
        return new SchemaImport(schemaImportNode);
    }

    /**
     * Create SchemaImport object with given namespace prefix, uri, and location
     *
     * @param prefix namespace prefix
     * @param nsUri namespace uri
     * @param location schema location
     * @return schema import declaration object.
     */
    public static ISchemaImport createSchemaImport(String prefix,
                                                   String nsUri,
                                                   String location) {
        // Null prefix or URI is rejected only when assertions are enabled; otherwise it becomes an
        // empty string. The location is stored as given, even null.
        return new SchemaImport(prefix, nsUri, location);
    }

    /**
     * Create ModuleImport object for given module import node AST node.
     *
     * @param moduleImportNode module import node.
     * @return module import declaration object.
     */
    public static IModuleImport createModuleImport(XQueryAST moduleImportNode) {
        return new ModuleImport(moduleImportNode);
    }

    /**
     * Create ModuleImport object with given namespace prefix, uri, and location
     *
     * @param prefix namespace prefix
     * @param nsUri namespace uri
     * @param location module location
     * @return module import declaration object.
     */
    public static IModuleImport createModuleImport(String prefix,
                                                   String nsUri,
                                                   String location) {
        return new ModuleImport(prefix, nsUri, location);
    }

    /**
     * Create ModuleImport object with given namespace prefix, uri, and locations
     *
     * @param prefix namespace prefix
     * @param nsUri namespace uri
     * @param locations module locations
     * @return module import declaration object.
     */
    public static IModuleImport createModuleImport(String prefix,
                                                   String nsUri,
                                                   List<String> locations) {
        return new ModuleImport(prefix, nsUri, locations);
    }

    /**
     * Create SchemaImport object with given namespace prefix, uri, and locations
     *
     * @param prefix namespace prefix
     * @param nsUri namespace uri
     * @param locations schema locations
     * @return schema import declaration object.
     */
    public static ISchemaImport createSchemaImport(String prefix,
                                                   String nsUri,
                                                   List<String> locations) {
        // Locations are copied into the import's own list, so later changes to the argument list
        // do not reach it. A null list makes addAll throw NullPointerException.
        return new SchemaImport(prefix, nsUri, locations);
    }

    /**
     * Update SchemaImport object with given additional location.
     *
     * @param schemaImport schema import object
     * @param additionalLocation schema location
     * @return schema import declaration object.
     */
    public static ISchemaImport updateSchemaImport(ISchemaImport schemaImport,
                                                   String additionalLocation) {
        // Mutates the given import in place and returns the same object. For SchemaImport,
        // getLocations() is the live internal list, so equals, hashCode and toString all see the
        // new location.
        schemaImport.getLocations().add(additionalLocation);
        return schemaImport;
    }

    /**
     * The context resolves the prefix of a prefixed variable name, so it must be non-null for such
     * names.
     */
    public static IVariableDecl createVariableDecl(XQueryAST varDeclNode,
                                                   Context xdbcContext) {
        return new VariableDecl(varDeclNode, xdbcContext);
    }

    /**
     * No AST node and no initializing expression are kept. getStart() and getEnd() throw
     * IllegalStateException.
     */
    public static IVariableDecl createVariableDecl(QName name,
                                                   ISequenceTypeDeclaration type,
                                                   boolean isExternal) {
        return new VariableDecl(name, type, isExternal);
    }

    /**
     * Create VersionDecl object for given version declaration AST node.
     *
     * @param versionDeclNode version declaration AST node.
     * @return version declaration object.
     */
    public static IVersionDecl createVersionDecl(XQueryAST versionDeclNode) {
        return new VersionDecl(versionDeclNode);
    }

    /**
     * Create VersionDecl object with given xquery version, and with possible encoding.
     *
     * @param version xquery version
     * @param encoding xquery encoding
     *
     * @return version declaration object.
     */
    public static IVersionDecl createVersionDecl(float version, String encoding) {
        // A version of 0 is written as 1.0 by toString, but it still compares unequal to 1.0.
        return new VersionDecl(version, encoding);
    }
}
