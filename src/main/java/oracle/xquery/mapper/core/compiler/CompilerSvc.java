package oracle.xquery.mapper.core.compiler;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.tip.tools.ide.utils.LogUtil;
import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.TreeNode;
import oracle.xml.xquery.compiler.TypeChecker;
import oracle.xml.xquery.compiler.TypeCheckerImpl;
import oracle.xml.xquery.compiler.normalizer.XQueryNormalizer;
import oracle.xml.xquery.compiler.parser.DeclarationDependencyChecker;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.compiler.parser.XQueryCompiler;
import oracle.xml.xquery.compiler.parser.XQueryCompilerBase;
import oracle.xml.xquery.compiler.parser.XQueryParser;
import oracle.xml.xquery.compiler.parser.XQueryParserBase;
import oracle.xml.xquery.compiler.parser.XQueryTokenListener;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryExceptionListener;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.exceptions.XQueryTypeWarning;
import oracle.xml.xquery.exceptions.XQueryWarningListener;
import oracle.xml.xquery.operators.LibraryModule;
import oracle.xml.xquery.operators.LibraryModuleLoader;
import oracle.xml.xquery.operators.ModuleBuilder;
import oracle.xml.xquery.operators.UserProlog;
import oracle.xml.xquery.resolvers.XQueryEntityLocator;
import oracle.xml.xquery.resolvers.XQueryEntityResolverRequestOptions;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.update.compiler.template.validator.ValidationUtils;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractFunctionCall;
import oracle.xquery.mapper.core.model.extension.IXQueryExtensionFacility;

/*
 * Compiler Service is responsible for performing the compilation of XQuery files along the compilation stages.
 * All the responsibilities of compilation are bundled together into a single utility class.
 *
 * NOTE ABOUT THE XQUERY CONTEXT:-
 *
 * The caller must pass a newly isolated XQueryContext to the compile methods.
 * This isolated XQueryContext must be an instance of oracle.xml.xquery.xdbc.Context.
 *
 * -----------------------------------------------------------
 *
 * All possible exceptions and messages are sent back using the message collector instances
 * attached to the XQueryContext's ExceptionListener and WarningListener properties.
 */
public final class CompilerSvc {

    /**
     * Entry point for all compilation items, the transformation of the specified XQuery file as a string
     * into the output set of tokens as well as parsed AST tree
     *
     * @param inReader         The XQuery Reader (associated with a .xq file presented as a stream of chars)
     *                         to be used as input to the compiler
     * @param tokens           The stream of tokens from the original XQuery
     * @param ctx              This should be a isolated XQueryContext bound to the specific XQuery file
     *                         that is being compiled
     * @param configStore      The store of user configured dynamic values that are retrieved by the compiler
     * @return the compiler result
     */
    @Deprecated
    public static ICompilerResult doCompile(Reader inReader,
            TokenArchive tokens,
            Context ctx,
            String myNamespace,
            IXQueryExtensionFacility configStore) {
        // Annotation processing is always enabled through this overload.
        return doCompile(inReader,
                tokens,
                ctx,
                configStore,
                true);
    }

    /**
     * Entry point for all compilation items, the transformation of the specified XQuery file as a string
     * into the output set of tokens as well as parsed AST tree
     *
     * @param inReader         The XQuery Reader (associated with a .xq file presented as a stream of chars)
     *                         to be used as input to the compiler
     * @param tokens           The stream of tokens from the original XQuery
     * @param ctx              This should be a isolated XQueryContext bound to the specific XQuery file
     *                         that is being compiled    
     * @param configStore      The store of user configured dynamic values that are retrieved by the compiler
     * @param useAnnotations   Whether annotation processing is used during compilation
     * @return the compiler result
     */
    public static ICompilerResult doCompile(Reader inReader, TokenArchive tokens, Context ctx, IXQueryExtensionFacility configStore, boolean useAnnotations) {
        // Dispatches on query handling, then on processing type. The assert runs only with -ea;
        // without it a null configStore fails on the next line with a NullPointerException.
        assert configStore != null && configStore.getXQueryCompilerConfiguration() != null;
        ICompilerConfiguration compilerConfig = configStore.getXQueryCompilerConfiguration();

        // An XQUERY handling whose processing type matches none of the three cases falls through
        // into CUSTOM, so a custom delegate also serves those types. With no delegate the method
        // returns null, which callers must handle.
        switch (compilerConfig.getQueryHandling()) {
        case XQUERY:
            switch (compilerConfig.getProcessingType()) {
            case PARSE_TOKENS:
                // Parsing only: the result carries the token archive and messages but never an
                // AST.
                ICompilerResult parserResult = parseTokens(inReader,
                        tokens,
                        ctx,
                        true);
                return parserResult;
            case LEX_PARSE:
                // The caller's archive is passed as the lexer listener. lexAndParse builds its own
                // archive, so the returned result holds that new archive, not this one.
                ICompilerResult lexResult = lexQuery(tokens,
                        ctx,
                        inReader,
                        false,
                        true);
                return lexResult;
            case COMPILE:
                // Full compilation. The configured flags must satisfy validateNormalizationFlag
                // and validateTypecheckFlag.
                ICompilerResult compileResult = compileXQuery(inReader,
                        tokens,
                        ctx,
                        compilerConfig.getNormalizationConfiguration(),
                        compilerConfig.getTypecheckConfiguration(),
                        true,
                        useAnnotations); // this is where all the standard compilation code resides
                return compileResult;
            }
        /*
         * deliberate code flow continuation here into the CUSTOM query type
         */
        case CUSTOM:
            if (configStore.getCustomCompileDelegate() != null) {
                ICompilerResult customCompileResult = configStore.getCustomCompileDelegate().performCustomCompile(inReader,
                        tokens,
                        ctx,
                        compilerConfig);
                return customCompileResult;
            }
        }

        return null;
    }


    /*
     * Compile the XQuery fragment represented by the input stream as having the body of an XQuery function declaration.
     */
    @Deprecated
    public static ICompilerResult compileSubExpression(Reader inReader,
            TokenArchive tokens,
            Context ctx,
            String myNamespace,
            int normalizeFlag,
            int typecheckFlag,
            boolean useNewMessageCollector,
            boolean isInMainModule,
            boolean isInFunctionBody) {
        return compileSubExpression(inReader,
                tokens,
                ctx,
                normalizeFlag,
                typecheckFlag,
                useNewMessageCollector,
                isInMainModule,
                isInFunctionBody);
    }

    /*
     * Compile the XQuery fragment represented by the input stream as having the body of an XQuery function declaration.
     */
    public static ICompilerResult compileSubExpression(Reader inReader,
            TokenArchive tokens,
            Context ctx,
            int normalizeFlag,
            int typecheckFlag,
            boolean useNewMessageCollector,
            boolean isInMainModule,
            boolean isInFunctionBody) {
        // Required: ctx is dereferenced below even when checkMessageCollection finds nothing. Only
        // bit 8 of each flag, the expression, is acted on here; bits 2 and 4 are ignored.
        assert ctx != null;

        /*
         * Validate the message collection status
         */
        QueryProcessingMessageCollector statusListener = checkMessageCollection(ctx);
        // True only when ctx already carried collectors on both listeners, in which case they are
        // put back in finally.
        boolean restoreState = false;

        // A non-null collector means ctx had no collector pair yet. Installing is then forced, and
        // the collector stays on ctx after this method returns.
        if (statusListener != null) {
            useNewMessageCollector = true;
        } else {
            // ctx already has collectors. This fresh one is used only if the caller asked for a
            // new collector, and the previous listeners are restored in finally.
            statusListener = new QueryProcessingMessageCollector();
            restoreState = true;
        }

        XQueryExceptionListener oldExceptionListener = null;
        XQueryWarningListener oldWarningListener = null;
        // Captured before any listener is replaced so that finally can restore them.
        if (restoreState) {
            oldExceptionListener = ctx.getExceptionListener();
            oldWarningListener = ctx.getWarningListener();
        }

        // assert a valid normalization flag passed in.
        validateNormalizationFlag(normalizeFlag);

        // assert a valid typecheck flag passed in.
        validateTypecheckFlag(typecheckFlag);

        // From here on, the collector read back from ctx receives the messages. With
        // useNewMessageCollector false, that is the collector ctx already had, not the local one.
        if (useNewMessageCollector) {
            ctx.setExceptionListener(statusListener);
            ctx.setWarningListener(statusListener);
        }

        final XQueryCompilerBase.Result compilerResult;

        /*
         * Always set the presence of error message collector before every compilation step
         */
        statusListener = ((QueryProcessingMessageCollector)ctx.getExceptionListener());

        /*
         * Final AST and compiler environment context will be built here and returned as a result of this compilation
         */
        XQueryAST root = null;
        Context compilerContext = null;

        CompilerException fatalEx = null;

        try {
            /*
             * Parsing phase
             */
            final XQueryParserBase parser = XQueryParserBase.create(new OXQEntity(inReader, "application/xquery"),
                    ctx);

            /*
             * Set other properties here
             */
            if (tokens != null) {
                // The base analyzer is registered before the archive becomes the parser's token
                // listener, so it sees every token. Its problems are merged after parsing by
                // addAnalyzerExceptions.
                BaseTokenAnalyzer analyzer = new BaseTokenAnalyzer();
                tokens.addTokenAnalyzer(analyzer);
                parser.setTokenListener(tokens);
            }

            boolean res;
            // If the parser is of another class, this throws a ClassCastException, which is caught
            // below and reported as a level 20 message.
            final XQueryParserBase.Result parserResult = XQueryParser.class.cast(parser).parseSubExpression();

            /*
             * Compilation phase
             */
            root = parserResult.getAST();

            // Compilation is skipped on any parse error, but root is still returned so callers get
            // the partial AST.
            if (root != null && parserResult.getErrorCount() <= 0) {
                final XQueryCompiler compiler = new XQueryCompiler(parserResult);
                compilerResult = compiler.compileSubExpressionEntryPoint(isInMainModule,
                        isInFunctionBody);

                res = true;

                // This expression comes from the AST root, whereas the semantic check below uses
                // the compiler result's expression.
                final Expression expr = root.getExpression();

                /*
                 * Post processing, build the remaining static type context, variable scope resolution,
                 * execution engines references as well as the view information
                 */
                if (compilerResult != null && (statusListener.getExceptions() == null || (statusListener.getExceptions() != null && statusListener.getExceptions().isEmpty()))) {
                    // Post-processing is reached only while the collector holds no messages, so
                    // any earlier message also skips the else branch. Bit 1 of normalizeFlag
                    // selects that bare normalization instead of the checked steps.
                    if ((normalizeFlag & 1) == 0) {

                        // Each step runs only while res is still true, so the first failure stops
                        // the rest. For example, normalizeFlag 8 with typecheckFlag 8 normalizes,
                        // semantically checks and then type checks the expression.
                        if ((normalizeFlag & 8) > 0 && res) {
                            res = expr != null && normalizeExpression(expr);
                        }
                        if (compilerResult.getExpression() != null && (normalizeFlag & 8) > 0 && res) {
                            res = ValidationUtils.semanticCheck(compilerResult.getExpression());
                        }

                        if ((typecheckFlag & 8) > 0 && res) {
                            res = expr != null && typeCheckExpression(expr,
                                    true);
                        }
                    } else {
                        // perform the normalization even though there were normalization errors
                        // in order to decorate the AST for the DI plug-ins to work
                        if (expr != null) {
                            // The result is ignored, so this branch never sets res to false.
                            new XQueryNormalizer().normalizeExpression(expr);
                        }
                    }
                }

                /*
                 * Build the initial context of the intermediate AST after running all the compilation phases.
                 * Note: If the AST is not fully produced, then set the compilation context to the
                 * input context.
                 */
                if (compilerResult != null && compilerResult.getExpression() != null && res) {
                    // Set only when every step that ran succeeded. Otherwise the result falls back
                    // to the input ctx.
                    compilerContext = compilerResult.getExpression()
                            .getContext();
                }
            }
        }
        catch (XQueryException e) {
            // Parser and compiler failures become one level 20 message that keeps the source
            // location.
            fatalEx = new CompilerException(e.getSourceLocation(),
                    e.getMessage(),
                    CompilerException.LEVEL_ERROR);
            statusListener.addException(fatalEx);
        }
        catch (Exception e) {
            // Other failures are logged with their stack trace and reported without a location.
            // The message may be null.
            logException(e);

            fatalEx = new CompilerException(null,
                    e.getMessage(),
                    CompilerException.LEVEL_ERROR);
            statusListener.addException(fatalEx);
        }
        finally {
            // Restored even after a failure. When ctx had no collectors, the installed one is
            // kept.
            if (restoreState) {
                ctx.setExceptionListener(oldExceptionListener);
                ctx.setWarningListener(oldWarningListener);
            }
        }

        // add problems from CustomAnalyzers
        addAnalyzerExceptions(tokens,
                root,
                statusListener);

        // The AST is returned even when compilation failed. The context is the compiled one only
        // on full success.
        return new CompilerResult(root,
                (compilerContext == null) ? ctx : compilerContext,
                tokens,
                statusListener.getExceptions(),
                null);
    }

    /**
     * Compile the XQuery represented by the reader.
     *
     * @param inReader        Reader of XQuery, usually a .xq file
     * @param tokens          The stream of tokens from the original XQuery
     * @param ctx             An isolated bound Context to the specific XQuery file
     * @param normalizeFlag   Flags to dictate the type of XQuery body normalization required
     * @param typecheckFlag   Flags to dictate the type of XQuery body type checking required
     * @return Processing result including XQuery AST
     */
    @Deprecated
    public static ICompilerResult compileXQuery(Reader inReader,
            TokenArchive tokens,
            Context ctx,
            String myNamespace,
            int normalizeFlag,
            int typecheckFlag,
            boolean useNewMessageCollector) {
        // Forwards with annotations enabled.
        return compileXQuery(inReader,
                tokens,
                ctx,
                normalizeFlag,
                typecheckFlag,
                useNewMessageCollector,
                true);
    }

    /**
     * Compile the XQuery represented by the reader.
     *
     * @param inReader        Reader of XQuery, usually a .xq file
     * @param tokens          The stream of tokens from the original XQuery
     * @param ctx             An isolated bound Context to the specific XQuery file, if this is of
     *                        AnnotatedContext type then set is annotations flag
     * @param normalizeFlag   Flags to dictate the type of XQuery body normalization required
     * @param typecheckFlag   Flags to dictate the type of XQuery body type checking required
     * @param useAnnotations  Whether annotation processing is used
     * @return Processing result including XQuery AST
     */
    public static ICompilerResult compileXQuery(Reader inReader,
            TokenArchive tokens,
            Context ctx,
            int normalizeFlag,
            int typecheckFlag,
            boolean useNewMessageCollector,
            boolean useAnnotations) {
        // Unlike the other entry points, a null archive is replaced, so the base analyzer and the
        // annotation lookup always have one. The caller reaches it only through the result.
        if (tokens == null) {
            tokens = new TokenArchive();
        }

        // Same collector handshake as compileSubExpression. Non-null means ctx had no collector
        // pair and one is forced in; null means the existing pair is saved and restored.
        QueryProcessingMessageCollector statusListener = checkMessageCollection(ctx);
        boolean restoreState = false;

        if (statusListener != null) {
            useNewMessageCollector = true;
        } else {
            statusListener = new QueryProcessingMessageCollector();
            restoreState = true;
        }

        XQueryExceptionListener oldExceptionListener = null;
        XQueryWarningListener oldWarningListener = null;
        if (restoreState) {
            oldExceptionListener = ctx.getExceptionListener();
            oldWarningListener = ctx.getWarningListener();
        }

        // assert a valid normalization flag passed in.
        validateNormalizationFlag(normalizeFlag);

        // assert a valid typecheck flag passed in.
        validateTypecheckFlag(typecheckFlag);

        if (useNewMessageCollector) {
            ctx.setExceptionListener(statusListener);
            ctx.setWarningListener(statusListener);
        }

        final XQueryCompilerBase.Result compilerResult;
        /*
         * Always set the presence of error message collector before every compilation step
         */
        statusListener = ((QueryProcessingMessageCollector)ctx.getExceptionListener());

        /*
         * Final AST and compiler environment context will be built here and returned as a result of this compilation
         */
        XQueryAST root = null;
        Context compilerContext = null;

        try {
            AstLibraryEntityResolver astResolver = null;
            // The resolver gets the annotation setting before parsing starts, so it holds for any
            // resolution done during this compile.
            if (ctx instanceof AnnotatedContext) {
                AnnotatedContext aCtx = (AnnotatedContext) ctx;
                astResolver = aCtx.getAstLibraryResolver();
                if (astResolver != null) {
                    astResolver.setUseAnnotations(useAnnotations);
                }
            }
            /*
             * Parsing phase
             */
            XQueryParserBase parser = XQueryParserBase.create(new OXQEntity(inReader, "application/xquery"),
                    ctx);

            /*
             * Set other properties here
             */
            BaseTokenAnalyzer analyzer = new BaseTokenAnalyzer();
            tokens.addTokenAnalyzer(analyzer);
            parser.setTokenListener(tokens);

            // Unlike compileSubExpression, the whole module is parsed here, prolog and body.
            final XQueryParserBase.Result parserResult = parser.parseQuery();

            /*
             * Compilation phase
             */
            root = parserResult.getAST();
            // root can be non-null even with parse errors. Annotation walking and annotation
            // messages still run in that case.
            if (root != null) {
                AnnotationUtils util = null;
                List<XQueryAnnotation> annotations = tokens.getAnnotations();

                // Annotations are walked only if the archive collected some during parsing and the
                // caller allows them.
                if (tokens.isAnnotationsOn() && useAnnotations) {
                    if (ctx instanceof AnnotatedContext) {
                        ((AnnotatedContext)ctx).setIsAnnotationsOn(true);
                    }
                    util = new AnnotationUtils(annotations,
                            root,
                            ctx);

                    util.walkTree(root);
                }
                
                // Annotation errors block compilation just as parser errors do.
                int annotationErrorsCount = 0;
                
                if(util != null){
                    annotationErrorsCount = util.getErrorCount();
                }
                
                // Determined before compiling so that the module imports can be pushed into ctx
                // afterwards.
                LibraryModuleDeclaration libDecl = CompilerUtils.getLibraryModuleDeclaration(root);
                boolean isLibrary = libDecl != null;
                if (parserResult.getErrorCount() <= 0 && annotationErrorsCount <= 0) {
                    XQueryCompiler compiler = new XQueryCompiler(parserResult);
                    compilerResult = compiler.compileQuery();
                    
                    // for a library module, import its module imports into the context
                    if (isLibrary) {
                        // Each imported library module is loaded into ctx, so this compile changes
                        // ctx beyond its listeners.
                        List<Pair<XQuerySourceLocation, LibraryModule>> imports = compilerResult.getModuleImports();
                        for (Pair<XQuerySourceLocation, LibraryModule> pair : imports) {
                            LibraryModule imported = pair.second();
                            LibraryModuleLoader.importModule(ctx, imported);
                        }
                    }

                    boolean res = true;
                    

                    if (compilerResult != null) {
                        DeclarationDependencyChecker variableDependencyChecker =
                            DeclarationDependencyChecker.createGlobalVariableDependencyChecker();
                        // A fresh type checker and builder are created per compilation. The
                        // builder and the expression type check share this checker.
                        TypeChecker typeChecker = TypeCheckerImpl.createInstance(true, true);

                        ModuleBuilder moduleBuilder = new ModuleBuilder(ctx.getFederationMode(),
                                typeChecker);

                        // The prolog gathers the compiled declarations that the module builder
                        // steps act on.
                        UserProlog prolog = new UserProlog(ctx);
                        prolog.add(compilerResult);
                        // The checks run only while the collector holds no messages; any message
                        // already collected skips all of them.
                        if (statusListener.getExceptions() == null
                                || statusListener.getExceptions().isEmpty()) {
                            // Bits 2, 4 and 8 select global variables, functions and the main
                            // expression. For example, 6 normalizes and checks globals and
                            // functions but leaves the expression alone, and 14 covers all three.
                            if ((normalizeFlag & 1) == 0) {
                                if ((normalizeFlag & 2) > 0) {
                                    res = moduleBuilder.normalizeGlobalVariables(prolog);
                                }
    
                                if ((normalizeFlag & 4) > 0 && res) {
                                    res = moduleBuilder.normalizeFunctions(prolog);
                                }
    
                                if (compilerResult.getExpression() != null 
                                        && (normalizeFlag & 8) > 0 
                                        && res) {
                                    res = normalizeExpression(compilerResult.getExpression());
                                }
    
                                // This step does not test res, so its result replaces any failure
                                // from the normalization steps above.
                                if ((normalizeFlag & 2) > 0) {
                                    res = moduleBuilder.semanticCheckGlobalVariables(prolog,
                                            variableDependencyChecker);
                                }
    
                                if ((normalizeFlag & 4) > 0 && res) {
                                    res = moduleBuilder.semanticCheckFunctions(prolog,
                                            variableDependencyChecker);
                                }
    
                                if (compilerResult.getExpression() != null 
                                        && (normalizeFlag & 8) > 0 
                                        && res) {
                                    res = ValidationUtils.semanticCheck(compilerResult.getExpression());
                                }
    
                                // The results of these two type checks are not kept and never
                                // clear res. Only the expression type check does.
                                if ((typecheckFlag & 2) > 0 && res) {
                                    moduleBuilder.typeCheckGlobalVariables(prolog);
                                }
    
                                if ((typecheckFlag & 4) > 0 && res) {
                                    moduleBuilder.typeCheckFunctions(prolog);
                                }
    
                                if (compilerResult.getExpression() != null 
                                        && (typecheckFlag & 8) > 0 
                                        && res) {
                                    res = typeChecker.typeCheck(compilerResult.getExpression());
                                }
                            } else {
                                // perform the normalization even though there were normalization errors
                                // in order to decorate the AST for the DI plug-ins to work
                                if (compilerResult.getExpression() != null) {
                                    new XQueryNormalizer().normalizeExpression(compilerResult.getExpression());
                                }
                            }
                        }
                    }
    
                    /*
                     * Build the initial context of the intermediate AST after running all the compilation phases.
                     * Note: If the AST is not fully produced, then set the compilation context to the
                     * input context.
                     */
                    if (compilerResult != null && compilerResult.getExpression() != null && res) {
                        // Set only on full success. Otherwise the result falls back to the input
                        // ctx.
                        compilerContext = compilerResult.getExpression()
                                .getContext();
                    }
                }
                
                // Annotation messages are added even when annotation errors prevented compilation.
                if (util != null && util.getAnnotationExceptions().size() > 0) {
                    for (CompilerException ce : util.getAnnotationExceptions()) {
                        statusListener.addException(ce);
                    }
                }
            }
        }
        catch (XQueryException e) {
            // Handed to the collector as is, unlike the other methods, which wrap failures at
            // level 20.
            statusListener.giveException(e);
        }
        catch (Throwable e) {
            // Catches Throwable, errors included. A null message falls back to the class name,
            // e.g. java.lang.StackOverflowError.
            String errorMessage = (e.getMessage() == null) ? e.getClass()
                    .getName() : e.getMessage();
            CompilerException fatalEx = new CompilerException(null,
                    errorMessage,
                    CompilerException.LEVEL_ERROR);
            statusListener.addException(fatalEx);
        }
        finally {
            // Restored even after a failure. When ctx had no collectors, the installed one is
            // kept.
            if (restoreState) {
                ctx.setExceptionListener(oldExceptionListener);
                ctx.setWarningListener(oldWarningListener);
            }
        }

        // add problems from CustomAnalyzers
        addAnalyzerExceptions(tokens,
                root,
                statusListener);

        // Type warnings are stripped only here, after the analyzer problems are added, so this
        // result never holds a message wrapping an XQueryTypeWarning.
        List<CompilerException> exceptions = statusListener.getExceptions();
        removeUnuseExceptions(exceptions);

        return new CompilerResult(root,
                (compilerContext == null) ? ctx : compilerContext,
                tokens,
                exceptions,
                null);
    }

    /**
     * Merges the problems of every analyzer on the archive. Level 3 problems are kept only when
     * checkPossibleStubWarning accepts them, and then at level 5; all other levels are added
     * unchanged. A null archive adds nothing.
     */
    private static void addAnalyzerExceptions(TokenArchive tokens, XQueryAST root, QueryProcessingMessageCollector statusListener) {
        if (tokens == null) {
            return;
        }

        // add exceptions from analyzers
        for (ITokensAnalyzer analyzer : tokens.getCurrentAnalyzers()) {
            if (analyzer.getProblems() != null && !analyzer.getProblems().isEmpty()) {
                for (CompilerException ce : analyzer.getProblems()) {
                    if (ce.getLevel() == CompilerException.LEVEL_POSSIBLE_STUB_WARNING) {
                        // A null result means the problem is dropped.
                        CompilerException checked = checkPossibleStubWarning(ce, root);
                        if (checked != null) {
                            statusListener.getExceptions().add(checked);
                        }
                    } else {
                        statusListener.getExceptions().add(ce);
                    }
                }
            }
        }
    }
    
    private static CompilerException checkPossibleStubWarning(
            CompilerException stubWarning, XQueryAST root) {
        
        // Returns a level 5 copy with the same location and message when the warning's token lies
        // under a call to the stub error function, otherwise null.
        XQuerySourceLocation location = stubWarning.getSourceLocation();
        
        // get function qname
        XQueryAST node = ASTUtil.getNodeAtOffsetNode(root, stubWarning.getToken().getStartIndex());
        // The node at the token's start offset must sit directly under a function call node.
        if (node != null && node.getParent() != null) {
            // 302 is the AST type of a function call
            if (node.getParent().getType() == 302) {
                XQueryAST funcCallNode = node.getParent();
                TreeNode treeNode = funcCallNode.getTreeNode();
                // Only first-order expressions carry the operator name compared below.
                if (treeNode instanceof FirstOrderExpression) {
                    QNameToken nameToken = ((FirstOrderExpression) treeNode).getOperatorName();
                    if (nameToken != null) {
                        QName operatorName = nameToken.asQName();
                        if (operatorName.equals(AbstractFunctionCall.STUB_ERROR_FUNC_QNAME)) {
                            String message = stubWarning.getMessage();
                            return new CompilerException(location, message, 
                                CompilerException.LEVEL_WARN);
                        }
                    }
                }
            }
        }
        
        return null;
    }

    /**
     * Edits the given list in place. Removal is deferred because removing during a for-each loop
     * throws ConcurrentModificationException for the standard java.util lists.
     */
    private static void removeUnuseExceptions(List<CompilerException> exceptions) {
        List<CompilerException> unuse = new ArrayList<CompilerException>();
        for (CompilerException exception : exceptions) {
            Object original = exception.getOriginalException();
            if (original instanceof XQueryTypeWarning) {
                unuse.add(exception);
            }
        }
        exceptions.removeAll(unuse);
    }

    /**
     * Compile the XQuery declarations - e.g. library module - just function declarations
     * and variable declarations
     *
     * @param inReader        Reader of XQuery, usually a .xq file
     * @param tokens          The stream of tokens from the original XQuery
     * @param ctx             An isolated bound Context to the specific XQuery file
     * @param normalizeFlag   Flags to dictate the type of XQuery body normalization required
     * @param typecheckFlag   Flags to dictate the type of XQuery body type checking required
     * @return Processing result including XQuery AST
     */
    @Deprecated
    public static ICompilerResult compileProlog(Reader inReader,
            TokenArchive tokens,
            Context ctx,
            String myNamespace,
            int normalizeFlag,
            int typecheckFlag,
            boolean useNewMessageCollector) {
        // Forwards to the non-deprecated overload.
        return compileProlog(inReader,
                tokens,
                ctx,
                normalizeFlag,
                typecheckFlag,
                useNewMessageCollector);
    }

    /**
     * Compile the XQuery declarations - e.g. library module - just function declarations
     * and variable declarations
     *
     * @param inReader        Reader of XQuery, usually a .xq file
     * @param tokens          The stream of tokens from the original XQuery
     * @param ctx             An isolated bound Context to the specific XQuery file
     * @param normalizeFlag   Flags to dictate the type of XQuery body normalization required
     * @param typecheckFlag   Flags to dictate the type of XQuery body type checking required
     * @return Processing result including XQuery AST
     */
    public static ICompilerResult compileProlog(Reader inReader, TokenArchive tokens, Context ctx, int normalizeFlag, int typecheckFlag, boolean useNewMessageCollector) {
        // Compiles a module's declarations. Bits 2 and 4 of the flags are honoured; the main
        // expression is not normalized or checked here.
        QueryProcessingMessageCollector statusListener = checkMessageCollection(ctx);

        boolean restoreState = false;

        if (statusListener != null) {
            useNewMessageCollector = true;
        } else {
            statusListener = new QueryProcessingMessageCollector();
            restoreState = true;
        }

        XQueryExceptionListener oldExceptionListener = null;
        XQueryWarningListener oldWarningListener = null;
        
        if (restoreState) {
            oldExceptionListener = ctx.getExceptionListener();
            oldWarningListener = ctx.getWarningListener();
        }

        // assert a valid normalization flag passed in.
        validateNormalizationFlag(normalizeFlag);

        // assert a valid typecheck flag passed in.
        validateTypecheckFlag(typecheckFlag);

        final XQueryCompilerBase.Result compilerResult;

        /*
         * Final AST and compiler environment context will be built here and returned as a result of this compilation
         */
        XQueryAST root = null;
        Context compilerContext = null;

        CompilerException fatalEx = null;

        try {
            /*
             * Parsing phase
             */
            final XQueryParserBase parser = XQueryParserBase.create(new OXQEntity(inReader, "application/xquery"),
                    ctx);

            /*
             * Set other properties here
             */
            if (tokens != null) {
                BaseTokenAnalyzer analyzer = new BaseTokenAnalyzer();
                tokens.addTokenAnalyzer(analyzer);
                parser.setTokenListener(tokens);
            }

            // Unlike the other methods, the collector is installed only after the parser exists.
            // Messages reported through ctx while the parser is created reach ctx's earlier
            // listeners.
            if (useNewMessageCollector) {
                ctx.setExceptionListener(statusListener);
                ctx.setWarningListener(statusListener);
            }

            /*
             * Always set the presence of error message collector before every compilation step
             */
            statusListener = ((QueryProcessingMessageCollector)ctx.getExceptionListener());

            final XQueryParserBase.Result parserResult = parser.parseQuery();

            /*
             * Compilation phase
             */
            root = parserResult.getAST();

            // Same gating as compileXQuery, without the annotation error count.
            if (root != null && parserResult.getErrorCount() <= 0) {
                XQueryCompiler compiler = new XQueryCompiler(parserResult);
                compilerResult = compiler.compileQuery();

                DeclarationDependencyChecker variableDependencyChecker = DeclarationDependencyChecker.createGlobalVariableDependencyChecker();
                TypeChecker typeChecker = TypeCheckerImpl.createInstance(true,
                        true);
                ModuleBuilder moduleBuilder = new ModuleBuilder(ctx.getFederationMode(),
                        typeChecker);

                UserProlog prolog = new UserProlog(ctx);
                prolog.add(compilerResult);

                boolean res = true;

                /*
                 * Post processing, build the remaining static type context, variable scope resolution,
                 * execution engines references as well as the view information
                 */
                if (compilerResult != null
                        && (statusListener.getExceptions() == null || (statusListener.getExceptions() != null && statusListener.getExceptions()
                                .isEmpty()))) {
                    if ((normalizeFlag & 1) == 0) {

                        if ((normalizeFlag & 2) > 0) {
                            res = moduleBuilder.normalizeGlobalVariables(prolog);
                        }

                        if ((normalizeFlag & 4) > 0 && res) {
                            res = moduleBuilder.normalizeFunctions(prolog);
                        }

                        // As in compileXQuery, this runs without testing res and replaces it.
                        if ((normalizeFlag & 2) > 0) {
                            res = moduleBuilder.semanticCheckGlobalVariables(prolog,
                                    variableDependencyChecker);
                        }

                        if ((normalizeFlag & 4) > 0 && res) {
                            res = moduleBuilder.semanticCheckFunctions(prolog,
                                    variableDependencyChecker);
                        }

                        // The type check results are discarded, so res, and with it
                        // compilerContext, depends only on normalization and the semantic checks.
                        if ((typecheckFlag & 2) > 0 && res) {
                            moduleBuilder.typeCheckGlobalVariables(prolog);
                        }

                        if ((typecheckFlag & 4) > 0 && res) {
                            moduleBuilder.typeCheckFunctions(prolog);
                        }
                    } else {
                        // perform the normalization even though there were normalization errors
                        // in order to decorate the AST for the DI plug-ins to work
                        if (compilerResult.getExpression() != null) {
                            new XQueryNormalizer().normalizeExpression(compilerResult.getExpression());
                        }
                    }
                }

                /*
                 * Build the initial context of the intermediate AST after running all the compilation phases.
                 * Note: If the AST is not fully produced, then set the compilation context to the
                 * input context.
                 */
                if (compilerResult != null && compilerResult.getExpression() != null && res) {
                    compilerContext = compilerResult.getExpression().getContext();
                }
            }
        } catch (XQueryException e) {
            // Parser and compiler failures become one level 20 message that keeps the source
            // location.
            fatalEx = new CompilerException(e.getSourceLocation(),
                    e.getMessage(),
                    CompilerException.LEVEL_ERROR);
            statusListener.addException(fatalEx);
        } catch (Exception e) {
            // Other failures are logged and reported without a location. The message may be null.
            logException(e);

            fatalEx = new CompilerException(null,
                    e.getMessage(),
                    CompilerException.LEVEL_ERROR);
            statusListener.addException(fatalEx);
        } finally {
            if (restoreState) {
                ctx.setExceptionListener(oldExceptionListener);
                ctx.setWarningListener(oldWarningListener);
            }
        }

        // add problems from CustomAnalyzers
        if (tokens != null) {
            // All analyzer problems are added without the level 3 filtering that
            // addAnalyzerExceptions applies.
            for (ITokensAnalyzer analyzer : tokens.getCurrentAnalyzers()) {
                if (analyzer.getProblems() != null && !analyzer.getProblems().isEmpty()) {
                    statusListener.getExceptions().addAll(analyzer.getProblems());
                }
            }
        }

        return new CompilerResult(root,
                (compilerContext == null) ? ctx : compilerContext,
                tokens,
                statusListener.getExceptions(),
                null);
    }

    /**
     * Logs the full stack trace under this class's name.
     */
    private static void logException(Exception e) {
        LogUtil.logStackTrace(CompilerSvc.class.getName(),
                e);
    }

    /**
     * Compile the XQuery represented by the reader.
     *
     * @param inReader            Reader of XQuery, usually a .xq file
     * @param ctx                 An isolated bound Context to the specific XQuery file
     * @param normalizationFlag   Flags to dictate the type of XQuery body normalization required
     * @param typecheckFlag       Flags to dictate the type of XQuery body type checking required
     * @return Processing result including XQuery AST
     */
    @Deprecated
    public static ICompilerResult compileXQuery(Reader inReader,
            Context ctx,
            String myNamespace,
            int normalizationFlag,
            int typecheckFlag,
            boolean useNewMessageCollector) {
        // A null archive makes compileXQuery create one. Annotations are enabled.
        return compileXQuery(inReader,
                null,
                ctx,
                normalizationFlag,
                typecheckFlag,
                useNewMessageCollector,
                true);
    }

    /**
     * Compile the XQuery represented by the reader.
     *
     * @param inReader            Reader of XQuery, usually a .xq file
     * @param ctx                 An isolated bound Context to the specific XQuery file
     * @param normalizationFlag   Flags to dictate the type of XQuery body normalization required
     * @param typecheckFlag       Flags to dictate the type of XQuery body type checking required
     * @return Processing result including XQuery AST
     */
    public static ICompilerResult compileXQuery(Reader inReader,
            Context ctx,
            int normalizationFlag,
            int typecheckFlag,
            boolean useNewMessageCollector) {
        return compileXQuery(inReader,
                null,
                ctx,
                normalizationFlag,
                typecheckFlag,
                useNewMessageCollector,
                true);
    }

    /**
     * Compile the XQuery fragment represented by the input stream as having the body of an XQuery function declaration.
     *
     * @param inReader            Reader of XQuery, usually a .xq file
     * @param ctx                 An isolated bound Context to the specific XQuery file
     * @param normalizationFlag   Flags to dictate the type of XQuery body normalization required
     * @param typecheckFlag       Flags to dictate the type of XQuery body type checking required
     * @return Processing result including XQuery AST
     */
    @Deprecated
    public static ICompilerResult compileSubExpression(Reader inReader,
            Context ctx,
            String myNamespace,
            int normalizationFlag,
            int typecheckFlag,
            boolean useNewMessageCollector,
            boolean isInMainModule,
            boolean isInFunctionBody) {
        // With no archive, tokens are not recorded and no analyzer problems are added.
        return compileSubExpression(inReader,
                null,
                ctx,
                normalizationFlag,
                typecheckFlag,
                useNewMessageCollector,
                isInMainModule,
                isInFunctionBody);
    }

    /**
     * Compile the XQuery fragment represented by the input stream as having the body of an XQuery function declaration.
     *
     * @param inReader            Reader of XQuery, usually a .xq file
     * @param ctx                 An isolated bound Context to the specific XQuery file
     * @param normalizationFlag   Flags to dictate the type of XQuery body normalization required
     * @param typecheckFlag       Flags to dictate the type of XQuery body type checking required
     * @return Processing result including XQuery AST
     */
    public static ICompilerResult compileSubExpression(Reader inReader,
            Context ctx,
            int normalizationFlag,
            int typecheckFlag,
            boolean useNewMessageCollector,
            boolean isInMainModule,
            boolean isInFunctionBody) {
        return compileSubExpression(inReader,
                null,
                ctx,
                normalizationFlag,
                typecheckFlag,
                useNewMessageCollector,
                isInMainModule,
                isInFunctionBody);
    }

    /**
     * Compile the XQuery declarations - e.g. library module - just function declarations
     * and variable declarations
     *
     * @param inReader            Reader of XQuery, usually a .xq file
     * @param ctx                 An isolated bound Context to the specific XQuery file
     * @param normalizationFlag   Flags to dictate the type of XQuery body normalization required
     * @param typecheckFlag       Flags to dictate the type of XQuery body type checking required
     * @return Processing result including XQuery AST
     */
    @Deprecated
    public static ICompilerResult compileProlog(Reader inReader,
            Context ctx,
            String myNamespace,
            int normalizationFlag,
            int typecheckFlag,
            boolean useNewMessageCollector) {
        // With no archive, tokens are not recorded and no analyzer problems are added.
        return compileProlog(inReader,
                null,
                ctx,
                normalizationFlag,
                typecheckFlag,
                useNewMessageCollector);
    }

    /**
     * Compile the XQuery declarations - e.g. library module - just function declarations
     * and variable declarations
     *
     * @param inReader            Reader of XQuery, usually a .xq file
     * @param ctx                 An isolated bound Context to the specific XQuery file
     * @param normalizationFlag   Flags to dictate the type of XQuery body normalization required
     * @param typecheckFlag       Flags to dictate the type of XQuery body type checking required
     * @return Processing result including XQuery AST
     */
    public static ICompilerResult compileProlog(Reader inReader,
            Context ctx,
            int normalizationFlag,
            int typecheckFlag,
            boolean useNewMessageCollector) {
        return compileProlog(inReader,
                null,
                ctx,
                normalizationFlag,
                typecheckFlag,
                useNewMessageCollector);
    }

    /**
     * Just parse the query and collect the tokens
     *
     * @param inReader   The XQuery Reader (associated with a .xq file presented as a stream of chars)
     *                   to be used as input to the compiler
     * @param tokens     The archive receiving the tokens
     * @param xdbcCtx    This should be a isolated XQueryContext bound to the specific XQuery file
     *                   that is being compiled
     * @return contains tokens and CompilerResult's compilationExceptions
     */
    @Deprecated
    public static ICompilerResult parseTokens(Reader inReader,
            TokenArchive tokens,
            Context xdbcCtx,
            String myNamespace,
            boolean useNewMessageCollector) {
        return parseTokens(inReader,
                tokens,
                xdbcCtx,
                useNewMessageCollector);
    }

    /**
     * Just parse the query and collect the tokens
     *
     * @param inReader   Reader of XQuery, usually a .xq file
     * @param tokens     The archive receiving the tokens
     * @param xdbcCtx    An isolated bound Context to the specific XQuery file
     * @return contains tokens and CompilerResult's compilationExceptions
     */
    public static ICompilerResult parseTokens(Reader inReader, TokenArchive tokens, Context xdbcCtx, boolean useNewMessageCollector) {
        // Define the status listener
        QueryProcessingMessageCollector statusListener = checkMessageCollection(xdbcCtx);
        // Same collector handshake as the compile methods.
        boolean restoreState = false;

        if (statusListener != null) {
            useNewMessageCollector = true;
        } else {
            statusListener = new QueryProcessingMessageCollector();
            restoreState = true;
        }

        XQueryExceptionListener oldExceptionListener = null;
        XQueryWarningListener oldWarningListener = null;
        if (restoreState) {
            oldExceptionListener = xdbcCtx.getExceptionListener();
            oldWarningListener = xdbcCtx.getWarningListener();
        }

        // Log interest in warnings and errors
        if (useNewMessageCollector) {
            xdbcCtx.setExceptionListener(statusListener);
            xdbcCtx.setWarningListener(statusListener);
        }

        // From here on the collector installed on ctx is used, which may be the one ctx already
        // had.
        statusListener = ((QueryProcessingMessageCollector)xdbcCtx.getExceptionListener());

        try {
            XQueryParserBase parser = XQueryParserBase.create(new OXQEntity(inReader, "application/xquery"),
                    xdbcCtx);
            // Have the base parser call the Token listener's tokenRead() call

            if (tokens != null) {
                BaseTokenAnalyzer analyzer = new BaseTokenAnalyzer();
                tokens.addTokenAnalyzer(analyzer);
                parser.setTokenListener(tokens);
            }
            // Log interest in warnings and errors as this point in time (for built-in schemas)

            if (useNewMessageCollector) {
                xdbcCtx.setExceptionListener(statusListener);
                xdbcCtx.setWarningListener(statusListener);
            }
            // The parse result is discarded. Only the tokens fed to the archive and the collected
            // messages are returned.
            parser.parseQuery();
        }
        catch (Exception e) {
            // Every failure, XQueryException included, becomes a level 20 message without a
            // location.
            CompilerException fatalEx = new CompilerException(null, e.getMessage(), CompilerException.LEVEL_ERROR);
            statusListener.addException(fatalEx);
        }
        finally {
            if (restoreState) {
                xdbcCtx.setExceptionListener(oldExceptionListener);
                xdbcCtx.setWarningListener(oldWarningListener);
            }
        }

        // add problems from CustomAnalyzers
        if (tokens != null) {
            for (ITokensAnalyzer analyzer : tokens.getCurrentAnalyzers()) {
                if (analyzer.getProblems() != null && !analyzer.getProblems().isEmpty()) {
                    statusListener.getExceptions().addAll(analyzer.getProblems());
                }
            }
        }

        // The AST is always null here.
        return new CompilerResult(null,
                xdbcCtx,
                tokens,
                statusListener.getExceptions(),
                null);
    }

    /**
     * Used just for lexing a xquery.
     *
     * @param listener   The XQuery token listener
     * @param ctx        This should be a isolated XQueryContext bound to the specific XQuery file
     * @param inReader   The XQuery Reader (associated with a .xq file presented as a stream of chars)
     *                   to be used as input to the compiler
     * @param isProlog    If true just lex the prolog, otherwise do entire query.
     */
    @Deprecated
    public static ICompilerResult lexQuery(XQueryTokenListener listener, Context ctx, Reader inReader, String myNamespace, boolean isProlog, boolean useNewMessageCollector) {
        // Forwards to lexAndParse.
        return lexAndParse(listener,
                ctx,
                inReader,
                isProlog,
                useNewMessageCollector);
    }

    /**
     * Used just for lexing a xquery.
     *
     * @param listener   The XQuery token listener
     * @param ctx        This should be a isolated XQueryContext bound to the specific XQuery file
     * @param inReader   The XQuery Reader (associated with a .xq file presented as a stream of chars)
     *                   to be used as input to the compiler
     * @param isProlog    If true just lex the prolog, otherwise do entire query.
     */
    public static ICompilerResult lexQuery(XQueryTokenListener listener, Context ctx, Reader inReader, boolean isProlog, boolean useNewMessageCollector) {
        // Forwards to lexAndParse.
        return lexAndParse(listener,
                ctx,
                inReader,
                isProlog,
                useNewMessageCollector);
    }

    /**
     * Used just for lexing a xquery.
     *
     * @param listener   The XQuery token listener
     * @param ctx        This should be a isolated XQueryContext bound to the specific XQuery file
     * @param reader     The XQuery Reader (associated with a .xq file presented as a stream of chars)
     *                   to be used as input to the compiler
     * @param isProlog    If true just lex the prolog, otherwise do entire query.
     */
    @Deprecated
    public static ICompilerResult lexAndParse(XQueryTokenListener listener, Context ctx, Reader reader, String myNamespace, boolean isProlog, boolean useNewMessageCollector) {
        return lexAndParse(listener,
                ctx,
                reader,
                isProlog,
                useNewMessageCollector);
    }

    /**
     * Used just for lexing a xquery.
     *
     * @param listener The XQuery token listener
     * @param ctx      This should be a isolated XQueryContext bound to the specific XQuery file
     * @param reader   The XQuery Reader (associated with a .xq file presented as a stream of chars)
     *                 to be used as input to the compiler
     * @param isProlog If true just lex the prolog, otherwise do entire query.
     */
    public static ICompilerResult lexAndParse(XQueryTokenListener listener,
                                              Context ctx, 
                                              Reader reader, 
                                              boolean isProlog,
                                              boolean useNewMessageCollector) {
        // Same collector handshake as the compile methods, except that this method always builds
        // its own archive further down.
        QueryProcessingMessageCollector statusListener = checkMessageCollection(ctx);
        boolean restoreState = false;
        
        if (statusListener != null) {
            useNewMessageCollector = true;
        } else {
            statusListener = new QueryProcessingMessageCollector();
            restoreState = true;
        }

        XQueryExceptionListener oldExceptionListener = null;
        XQueryWarningListener oldWarningListener = null;
        
        if (restoreState) {
            oldExceptionListener = ctx.getExceptionListener();
            oldWarningListener = ctx.getWarningListener();
        }

        if (useNewMessageCollector) {
            ctx.setExceptionListener(statusListener);
            ctx.setWarningListener(statusListener);
        }

        statusListener = ((QueryProcessingMessageCollector)ctx.getExceptionListener());

        /*
         * Final AST and compiler environment context will be built here and returned as a result of this compilation
         */
        XQueryAST root = null;

        // A fresh archive per call. The listener passed in receives lexer events through it, and
        // the archive is returned in the result.
        TokenArchive tokens = new TokenArchive();
        BaseTokenAnalyzer baseAnalyzer = new BaseTokenAnalyzer();
        tokens.addTokenAnalyzer(baseAnalyzer);

        try {
            XQueryParserBase parser = XQueryParserBase.create(new OXQEntity(reader, "application/xquery"),
                    ctx);
            tokens.setLexerListener(listener);
            parser.setTokenListener(tokens);

            // Override Context listeners
            ctx.setExceptionListener(statusListener);
            // Set again unconditionally, so warnings reach the same collector as exceptions even
            // when useNewMessageCollector was false. They are restored in finally only if
            // restoreState is set.
            ctx.setWarningListener(statusListener);

            // Parse the query
            XQueryParserBase.Result result = parser.parseQuery();

            // Add the AST
            root = result.getAST();
        }
        catch (XQueryException xqex) {
            // Failures here are reported at level 40, not the level 20 used by the compile
            // methods.
            final CompilerException fatalEx = new CompilerException(xqex.getSourceLocation(),
                    xqex.getMessage(),
                    CompilerException.LEVEL_FATAL_ERROR);

            statusListener.addException(fatalEx);
        }
        /*
         * IllegalArgumentException is deliberately ignored here
         */
        catch (IllegalArgumentException e) {}
        catch (Exception ex) {
            // IllegalArgumentException never reaches this handler. It is caught above, records no
            // message and leaves root null.
            logException(ex);
            final CompilerException fatalEx = new CompilerException(null,
                    ex.getMessage(),
                    CompilerException.LEVEL_FATAL_ERROR);
            statusListener.addException(fatalEx);
        }
        finally {
            /*
             * Restore the original listeners
             */
            if (restoreState) {
                ctx.setExceptionListener(oldExceptionListener);
                ctx.setWarningListener(oldWarningListener);
            }
        }

        // add problems from CustomAnalyzers
        for (ITokensAnalyzer analyzer : tokens.getCurrentAnalyzers()) {
            if (analyzer.getProblems() != null && !analyzer.getProblems().isEmpty()) {
                statusListener.getExceptions().addAll(analyzer.getProblems());
            }
        }

        // root may be null after a failure. The context is always the input ctx.
        return new CompilerResult(root,
                ctx,
                tokens,
                statusListener.getExceptions(),
                null);
    }

    /**
     * Create a compiler output result
     */
    public static ICompilerResult createCompilerResult(XQueryAST rootAST,
            Context ctx,
            TokenArchive tokens,
            List<CompilerException> compilationExceptions,
            Object eventResultTag) {
        // Thin factory over CompilerResult.
        return new CompilerResult(rootAST,
                ctx,
                tokens,
                compilationExceptions,
                eventResultTag);
    }

    /**
     * First attempts to resolve the schemaLocation value fom the schema import statement, relative to the
     * Module thus: {@link #resolveURI(String, Context)}
     * Then attempts to requires a schema from XQueryEntityResolver thus:
     * ctx.getEntityResolver().resolveEntity(OXQEntityKind.SCHEMA, new XQueryEntityLocator(schemaImportNamespace, schemaLocationFromImportStatement, null, null))
     * (see XQueryEntityResolver)
     * and then calls ctx.getSchemaManager().addSchema(schemaImportNamespace, Collections.singletonList(schemaLocationFromImportStatement));
     *
     * @param schemaImportNamespace
     * @param schemaLocationFromImportStatement
     * @param ctx
     * @throws Exception if no XSD found
     */
    public static void doSchemaImport(String schemaImportNamespace,
            String schemaLocationFromImportStatement,
            Context ctx) throws Exception {
        // A relative location is resolved against ctx's base URI. A null location is passed on
        // unresolved.
        if (schemaLocationFromImportStatement != null) {
            schemaLocationFromImportStatement = resolveURI(schemaLocationFromImportStatement,
                    ctx);
        }
        // The entity is resolved only to prove that the schema exists. Its content is not used,
        // and addSchema receives the location string.
        OXQEntity oxqEntity = ctx.getEntityResolver().resolveEntity(OXQEntityKind.SCHEMA,
                new XQueryEntityLocator(schemaImportNamespace, schemaLocationFromImportStatement, null, null),
                XQueryEntityResolverRequestOptions.DEFAULT);
        if (oxqEntity == null) {
            throw new Exception("Unable to create org.xml.sax.InputSource");
        }
        // With a null location, the list passed holds a single null element.
        ctx.getSchemaManager().addSchema(schemaImportNamespace, Collections.singletonList(schemaLocationFromImportStatement));
    }

    /**
     * Used to check for the existence of a schema, using the registered entity
     * resolver.
     *
     * @param schemaImportNamespace
     * @param schemaLocationFromImportStatement
     * @param ctx
     * @throws Exception if no XSD found
     */
    public static void checkSchemaImport(String schemaImportNamespace, String schemaLocationFromImportStatement,
            Context ctx) throws Exception {
        // Same resolution and lookup as doSchemaImport, without registering the schema in ctx.
        if (schemaLocationFromImportStatement != null) {
            schemaLocationFromImportStatement = resolveURI(schemaLocationFromImportStatement,
                    ctx);
        }
        OXQEntity oxqEntity = ctx.getEntityResolver().resolveEntity(OXQEntityKind.SCHEMA,
                new XQueryEntityLocator(schemaImportNamespace, schemaLocationFromImportStatement, null, null),
                XQueryEntityResolverRequestOptions.DEFAULT);
        if (oxqEntity == null) {
            throw new Exception("Unable to create org.xml.sax.InputSource");
        }
    }

    private static String resolveURI(String absoluteOrRelativeURI, Context ctx) {
        try {
            // Any XQueryException while parsing or resolving returns the input unchanged, so a
            // malformed or unresolvable location is passed on as written.
            AnyURI uri = new AnyURI(absoluteOrRelativeURI);
            uri = uri.resolveAgainstBaseURI(ctx);
            return uri.serialize();
        } catch (XQueryException xe) {
            return absoluteOrRelativeURI;
        }
    }

    /**
     * Private constructor - this class operates as a static util class.
     */
    private CompilerSvc() {
        // Not instantiable.
        super();
    }

    private static boolean normalizeExpression(Expression parsedExpression) throws XQueryException {
        boolean res;
        // A fresh normalizer per call. The boolean result is what gates the later steps.
        final XQueryNormalizer xqueryNormalizer = new XQueryNormalizer();
        res = xqueryNormalizer.normalizeExpression(parsedExpression); //Expression is normalized here
        return res;
    }

    private static boolean typeCheckExpression(
            Expression expr, boolean typeCheckingMode) throws XQueryException {
        boolean res;
        // The second argument is always true; callers choose only typeCheckingMode.
        TypeChecker xqueryTypeChecker = TypeCheckerImpl
                .createInstance(typeCheckingMode,
                        true);

        res = xqueryTypeChecker.typeCheck(expr);
        return res;
    }

    private static void validateNormalizationFlag(int normalizationFlag) {
        // 14 is bits 2, 4 and 8 together. The flag must be positive and either select at least one
        // of them or set bit 1, and bit 1 may not be combined with them: 1, 2, 6 and 14 pass,
        // while 0, 3 and 16 fail. Checked only when assertions are enabled.
        int allowedCombination = 14;
        assert normalizationFlag > 0 && ((normalizationFlag & allowedCombination) > 0 || (normalizationFlag & 1) > 0);

        if ((normalizationFlag & allowedCombination) > 0) {
            assert (normalizationFlag & 1) == 0;
        }
    }

    private static void validateTypecheckFlag(int typecheckFlag) {
        // Same rule for type-check flags. The compile methods test only bits 2, 4 and 8, so bit 1
        // alone requests no type check.
        int allowedCombination = 14;
        assert typecheckFlag > 0 && ((typecheckFlag & allowedCombination) > 0 || (typecheckFlag & 1) > 0);

        if ((typecheckFlag & allowedCombination) > 0) {
            assert (typecheckFlag & 1) == 0;
        }
    }

    private static QueryProcessingMessageCollector checkMessageCollection(Context ctx) {
        // A null ctx yields null.
        if (ctx == null) {
            return null;
        }

        // Null means ctx already has collectors on both listeners.
        if (ctx.getExceptionListener() != null &&
            ctx.getWarningListener() != null &&
            ctx.getExceptionListener() instanceof QueryProcessingMessageCollector &&
            ctx.getWarningListener() instanceof QueryProcessingMessageCollector) {
            return null;
        }

        // Any other combination, including a collector on only one listener, yields a fresh
        // collector that the caller installs on both.
        return new QueryProcessingMessageCollector();
    }
}
