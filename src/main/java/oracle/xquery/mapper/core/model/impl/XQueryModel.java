package oracle.xquery.mapper.core.model.impl;

import java.io.CharArrayReader;
import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.ide.Context;
import oracle.ide.net.URLFileSystem;
import oracle.ide.util.Encodings;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.namespace.NsDescriptor;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.util.Diff;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.compiler.AnnotatedContext;
import oracle.xquery.mapper.core.compiler.CompilerException;
import oracle.xquery.mapper.core.compiler.CompilerSvc;
import oracle.xquery.mapper.core.compiler.ICompilerResult;
import oracle.xquery.mapper.core.compiler.TokenArchive;
import oracle.xquery.mapper.core.compiler.XQueryContextFactory;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.IXQueryModelEditor;
import oracle.xquery.mapper.core.model.elements.IXQueryBody;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.elements.impl.XQueryElementFactory;
import oracle.xquery.mapper.core.model.extension.IXQueryExtensionFacility;
import oracle.xquery.mapper.core.model.prologElements.IFunctionDecl;
import oracle.xquery.mapper.core.model.prologElements.IPrologElement;
import oracle.xquery.mapper.core.model.prologElements.ISchemaImport;
import oracle.xquery.mapper.core.model.prologElements.IVersionDecl;
import oracle.xquery.mapper.core.model.prologElements.impl.PrologElementFactory;
import oracle.xquery.mapper.core.source.ISourceEditModel;
import oracle.xquery.mapper.core.source.SourceModelChange;

/**
 * A class that knows how to parse XQuery and create a model from the output
 * of XQuery.
 * 
 */
public class XQueryModel implements IXQueryModel 
{
    protected XQueryModel(ISourceEditModel sourceEditModel, IXQueryExtensionFacility extensionFacility, Context ideCtx)
    {
        mSourceEditModel = sourceEditModel;
        mExtensionFacility = extensionFacility;
        
        // Register a weak reference as we may not get to remove the listener.
        sourceEditModel.addSourceModelListener(mWeakSourceModelListener);

        mIdeContext = ideCtx;

    }

    /**
     * Get the Prolog AST node in the model.
     */
    @Override
    public XQueryAST getPrologAstNode()
    {
        return mPrologAst;
    }

    /**
     * Get the source edit model.
     */
    @Override
    public ISourceEditModel getSource()
    {
        return mSourceEditModel;
    }

    /**
     * Get the CompilerContext from the last compile.
     */
    @Override
    public oracle.xml.xquery.xdbc.Context getContextAfterCompile()
    {
        return mLastCompilerContext;
    }

    /**
     * Get the prolog elements in the model.
     */
    @Override
    public synchronized List<IPrologElement> getPrologElements()
    {
        // The copy is taken under the lock, so callers can iterate it while a compile merges.
        return new ArrayList<IPrologElement>(mElements);
    }

    /**
     * Get a schemaImport node represented by passed namespaceUri.
     */
    @Override
    public ISchemaImport getSchemaImport(String nsUri)
    {
        // This works on a copy and returns the first schema import whose namespace matches.
        List<IPrologElement> prologElems = getPrologElements();

        for(IPrologElement prologElem : prologElems)
        {
            if(prologElem instanceof ISchemaImport)
            {
                ISchemaImport schemaImport = (ISchemaImport)prologElem;
                if(CommonUtils.nullEquals(schemaImport.getNamespaceURI(), nsUri))
                {
                    return schemaImport;
                }
            }
        }
        return null;
    }

    /**
     * Get the last compiler result.  can be null if model has not been compiled previously.
     */
    @Override
    public synchronized ICompilerResult getLastCompilerResult()
    {
        return mLastCompilerResult;
    }

    /**
     * Get the last "good" compiler result.  can be null if model has not been compiled previously.
    */
    @Override
    public synchronized  ICompilerResult getLastGoodCompilerResult()
    {
        return mLastGoodCompilerResult;
    }

    /**
     * Get the best last compile result.
     */
    @Override
    public synchronized ICompilerResult getLastBestCompilerResult()
    {
        return mLastBestCompilerResult;
    }


    /**
     * Is the model valid.  A model is in-valid if it has some parse problems.
     */
    @Override
    public boolean isValid()
    {
        // A model that was never compiled counts as valid. Otherwise any exception of level 40
        // makes it invalid.
        return getLastCompilerResult() == null || hasNoFatalExceptions(getLastCompilerResult());
    }
    
    /**
     * Returns true if model has fatal errors or false otherwise.
     */
    @Override
    public boolean hasFatalErrors()
    {
            // With no result or no exception list, there are no fatal errors.
            ICompilerResult compilerResult = getLastCompilerResult();
            if (compilerResult == null)
                return false;
            List<CompilerException> exceptions = compilerResult.getExceptions();
            if (exceptions == null)
                return false;
            for (CompilerException e : exceptions) 
            {
                    // 40 is the fatal level
                    if (e.getLevel() == CompilerException.LEVEL_FATAL_ERROR)
                            return true;
            }
            return false;
    }

    /**
     * merge the changes represented by the newly generated prolog elements
     * into the current prolog element objects.
     */
    private void merge(List<IPrologElement> newElements)
    {
        // The caller must hold the model lock; compileEvent does.
        assert Thread.holdsLock(this) : "don't hold lock";


        Diff<IPrologElement> diff = new Diff<IPrologElement>(mElements, newElements);
        Diff.Change<IPrologElement, IPrologElement> change = diff.diff();

        // Deleted elements are removed before new ones are added, so the equals-based removal from
        // mElements runs before any new element is in the list.
        for (IPrologElement element : change.getDeleted())
        {
            removeElement(element);
        }

        for (IPrologElement element : change.getInserted())
        {
            addElement(element, newElements);
        }

        // An updated element keeps its old object in mElements and re-parses it from the new node,
        // so references that listeners hold stay valid.
        Map<IPrologElement, IPrologElement> updated = change.getUpdated();
        for (IPrologElement element : updated.keySet())
        {
            updateElement(element, change.getUpdated().get(element), newElements);
        }


    }

    /**
     * Returns true if result has no fatal exceptions.
     * @param result  compile result
     * @return  true if result has no fatal exceptions.
     */
    private boolean hasNoFatalExceptions(ICompilerResult result)
    {
        List<CompilerException> exceptions = result.getExceptions();
        if (exceptions == null || exceptions.isEmpty())
        {
            return true;
        }
        else
        {
            for(CompilerException exception : exceptions)
            {
                if(exception.getLevel() == CompilerException.LEVEL_FATAL_ERROR)
                {
                    return false;
                }
            }
            return true;
        }
    }
    /**
     * Returns true if result has no warnings and exceptions.
     * @param result  compile result
    */
    private boolean hasNoExceptions(ICompilerResult result)
    {
        List<CompilerException> exceptions = result.getExceptions();
        if (exceptions == null || exceptions.isEmpty())
        {
            return true;
        }
        else
        {
            for(CompilerException exception : exceptions)
            {
                // Only levels exactly 40 and 20 keep a result from being best; any other level,
                // such as the 5 used for encoding entries, does not.
                if(exception.getLevel() == CompilerException.LEVEL_FATAL_ERROR || exception.getLevel() ==  CompilerException.LEVEL_ERROR)
                {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Create Prolog Elements given the prologNode returned from the parser.
     */
    private List<IPrologElement> generatePrologElements(XQueryAST prologNode)
    {
        List<IPrologElement> newElements = new ArrayList<IPrologElement>();


        // The node must be of type 338. Children are visited in source order, and types not listed
        // here produce no element.
        assert  prologNode != null && prologNode.getType() == 338;
        XQueryAST child = prologNode.getFirstChild();
        for (  ; child != null; child = child.getNextSibling())
        {
            int type = child.getType();

            switch (type)
            {
                case 279 :
            	case 318 :
                {
                    if( ASTUtil.isValidNode(child) )
                    {
                        IPrologElement element = PrologElementFactory.createNamespaceDecl(child);
                        newElements.add(element);
                    }

                    break;
                }
                // Function declarations are created without the ASTUtil.isValidNode filter used
                // for the other kinds, and they receive the last compiler context.
                case 303 :
                case 337 :
                case 376 :
                {
                    IPrologElement element = PrologElementFactory.createFunctionDecl(child, mLastCompilerContext);
                    newElements.add(element);

                    break;
                }
                case 316 :
                {
                    // skip invalid nodes
                    if( ASTUtil.isValidNode(child) )
                    {
                        IPrologElement element = PrologElementFactory.createModuleImport(child);
                        newElements.add(element);
                    }

                    break;
                }
                case 350 :
                {
                    if( ASTUtil.isValidNode(child) )
                    {
                        IPrologElement element = PrologElementFactory.createSchemaImport(child);
                        newElements.add(element);
                    }

                    break;
                }
                case 369 :
                {
                    if( ASTUtil.isValidNode(child) )
                    {
                        IPrologElement element = PrologElementFactory.createVariableDecl(child, mLastCompilerContext);
                        newElements.add(element);
                    }

                    break;
                }
                default:
                    break;
            }
        }

        return newElements;
    }


    /**
     * Returns an IXQueryModelEditor interface to update this model.
     */
    @Override
    public IXQueryModelEditor getEditor()
    {
        if (mEditor == null)
            mEditor = new XQueryModelEditor(this);
        return mEditor;
    }

    /**
     * Adds a modellistener to receive XQuery model update notifications.
     * This listener is typically not exposed to public.  Only added when
     * client wants to synchronously receive an edit and the listener needs to 
     * update some internal structure based on the edit. 
     * 
     * @param listener  model listener to add
     */
    @Override
    public void addFirstPriorityListener(ModelListener listener)
    {
        // addIfAbsent ignores a listener that is already registered. The copy-on-write lists let
        // the fire methods iterate a snapshot, so listeners may be added or removed during a
        // notification.
        mPrimaryListeners.addIfAbsent(listener);
    }

    /**
     * Removes a model listener
     * @param listener  model listener to remove.
     */
    @Override
    public void removeFirstPriorityListener(ModelListener listener)
    {
        mPrimaryListeners.remove(listener);
    }

    /**
     * Adds a general purpose modellistener to receive model update notification.
     * The call back methods get a chance to be called after "first-priority" listeners are notified.
     * 
     * @param listener  model listener to add
     */
    @Override
    public void addListener(ModelListener listener)
    {
        mSecondaryListeners.addIfAbsent(listener);
    }


    /**
     * Removes a general purpose modellistener.
     * @param listener  model listener to remove.
     */
    @Override
    public void removeListener(ModelListener listener)
    {
        mSecondaryListeners.remove(listener);
    }

    /**
     * Returns an extension facility used by XQueryModel
     * @return  an extension facility
     */
    @Override
    public IXQueryExtensionFacility getExtensionFacility()
    {
        return mExtensionFacility;
    }

    /**
     * A compile event that fires from when a compilation occurs.
     */
    @Override
    public synchronized final void compileEvent(ICompilerResult result)
    {

        // The list of functions can change in the merge method, so the change is
        // wrapped in begin/end group change events.
        fireBeginGroupChange();
        // The finally block pairs every beginGroupChange with an endGroupChange, even when
        // building the elements throws.
        try
        {


            // The compiler context must be stored before generatePrologElements runs, because
            // function and variable declarations are created with mLastCompilerContext.
            mLastCompilerContext = result.getCompilerContext();

            // mLastCompilerResult must point to the new result before the version decl is read,
            // because createWarningIfUnsupportedEncoding appends to this result's exception list.
            mLastCompilerResult = result;
            // The good and best results advance independently. Good needs no level-40 exception;
            // best needs no level-40 or level-20 one. Either may still refer to an older compile.
            if (hasNoFatalExceptions(result))
            {
                mLastGoodCompilerResult = result;
            }

            if(hasNoExceptions(result))
            {
                mLastBestCompilerResult = result;
            }

            XQueryAST root = result.getRootNode();

            IVersionDecl versionDecl = null;
            NsDescriptor targetNs = null;
            XQueryAST prologAst = null;
            List<IPrologElement> prologElements = null;
            m_queryBody = null;

            // When the compiler returns no tree, the version decl, target namespace and prolog are
            // cleared. Merging an empty list then removes every element and its function.
            if (root != null)
            {
                assert root.getType() == 115;
                XQueryAST child = root.getFirstChild();
                if (child != null && child.getType() == 371)
                {
                    // optional version decl
                    if( ASTUtil.isValidNode(child) )
                    {
                        versionDecl = PrologElementFactory.createVersionDecl(child);
                        
                        // create a warning in case the encoding is not recognized by the IDE;
                        // the child holds the encoding of the version decl and is used to
                        // calculate the encoding start offsets
                        XQueryAST encodingAst = child.getChild(1);
                        String encoding = versionDecl.getEncoding();
                        createWarningIfUnsupportedEncoding(encoding, encodingAst);
                    }
                    child = child.getNextSibling();
                }

                if( child != null )
                {
                    // In a type 314 tree the prolog is optional. The body check uses the prolog's
                    // next sibling, or the first child when there is no prolog.
                    int type = child.getType();

                    if (type == 314)
                    {
                        child = child.getFirstChild();
                        if (child != null && child.getType() == 338)
                        {
                            prologAst = child;
                            prologElements = generatePrologElements(child);
                            child = child.getNextSibling();
                        }
                        if (child != null && child.getType() == 341)
                        {
                            processQueryBody(child);
                        }
                    }
                    else if( type == 313 )
                    {
                        // In a type 313 tree the target namespace is set only when the first child
                        // is of type 315, which makes isLibraryModule true. No query body is
                        // processed on this path.
                        child = child.getFirstChild();

                        if (child != null && child.getType() == 315)
                        {
                            // module declaration: prefix and target namespace
                            XQueryAST fChild = child.getFirstChild();
                            // The declaration must have a first child carrying the prefix and a
                            // next sibling carrying the namespace URI.
                            String prefix = fChild.getText();
                            String nsUri = fChild.getNextSibling().getText();
                            // NsDescriptor takes the URI first, then the prefix.
                            targetNs = new NsDescriptor(nsUri, prefix);
                            child = child.getNextSibling();
                        }

                        if (child != null && child.getType() == 338)
                        {
                            prologAst = child;
                            prologElements = generatePrologElements(child);
                        }
                    }
                }
            }

            // These are assigned even when null, so values from a previous compile do not survive.
            mVersionDecl = versionDecl;
            mTargetNs = targetNs;
            mPrologAst = prologAst;
            if (prologElements != null)
            {
                merge(prologElements);
            }
            else
            {
                merge(Collections.<IPrologElement>emptyList());
            }

            // this fires after the model has actually updated the internal structures to
            // be consistent with compiler result.
        }
        finally
        {
            fireEndGroupChange();
        }

    }

 	/**
     * Check if jdeveloper knows the encoding specified in xquery version 
     * declaration prolog. Create an XQuery warning if unknown.
     * @param encoding version declaration encoding
     * @param encodingAst AST node that holds encoding value from xquery version
     */
    private void createWarningIfUnsupportedEncoding(String encoding, XQueryAST encodingAst)
    {
        // Nothing is reported when the version decl has no encoding or no encoding node.
        if(encoding != null && encodingAst != null)
        {
            if( !Encodings.isSupported(encoding))
            {
                //adding log message to compiler errors, so it is going shown in Warnings tab
                //parsing XQuery and collecting compiler errors is shared between compiler
                //and tools in UI, but compiler cannot understand what encodings are supported
                //by IDE
                XQuerySourceLocation loc = new XQuerySourceLocation();

                int line = encodingAst.getLine();
                // the position of encoding value is 2 chars to the right from start of the node
                int start = encodingAst.getCharPositionInLine() + 2;
                int end = start + encoding.length();

                loc.setLineColumn(line, start, line, end);
                String message = I18NXQueryUtils.getFormattedResource(
                        "0.encoding.is.not.supported.by.jdeveloper", encoding);
                // The entry has level 5. That is neither 20 nor 40, so it changes neither isValid
                // nor hasFatalErrors. Because it goes into the same result object, it also shows
                // wherever that object is the good or best result.
                CompilerException unsupEnc = new CompilerException(loc, message, CompilerException.LEVEL_WARN);
                mLastCompilerResult.getExceptions().add(unsupEnc);
            }
        }

    }


    /**
     * Perform a synchronous or aysnc compilation, in a thread safe way.
     * 
     * @param async      true implies to compile asynchronously.
     * @param reuseCtx   true implies to reuse same ctx.
     */
    @Override
    public void refresh(boolean async, boolean reuseCtx)
    {
        if (!async)
        {
        	// The synchronous path compiles at once on the caller thread; the asynchronous one
        	// waits COMPILE_DELAY, 500 ms.
        	refresh(0L);
        }
        else
        {
        	refresh(COMPILE_DELAY);
        }
    }

	/**
	 * Detect whether a model needs refresh.
	 */
    @Override
    public synchronized boolean needsRefresh()
	{
		// A compile in progress has not published its result yet, so COMPILING also counts as
		// needing a refresh.
		return state == State.COMPILING || state == State.NEEDS_REFRESH;
	}

    @Override
    public synchronized List<IXQueryFunction> getFunctions()
    {
        return new ArrayList<IXQueryFunction>(mXqueryFunctions);
    }

    /**
     * Perform a dispose to release model resources
     */
    @Override
    public synchronized void dispose()
    {
        // A second dispose throws XQueryModelDisposedException.
        checkNotDisposed();
        
        // A compile task that starts anyway finds the null state set below and stops in
        // checkNotDisposed.
        if( mScheduledCompileFuture != null )
        {
            mScheduledCompileFuture.cancel(false);
            mScheduledCompileFuture = null;
        }
        
        // Make sure the source does not keep this model's listener.
        getSource().removeSourceModelListener(mWeakSourceModelListener);

        // The listener is removed through getSource, which needs this field, so the removal must
        // come before the field is cleared.
        mSourceEditModel = null;
        
        mLastCompilerResult = null;
        mLastGoodCompilerResult = null;
        mLastBestCompilerResult = null;
        mLastCompilerContext = null;
        mElements.clear();
        mPrologAst = null;
        mTargetNs = null;
        mVersionDecl = null;
        // A null state is the disposed marker that isDisposed and checkNotDisposed test.
        state = null;
        mXqueryFunctions.clear();

        // Listeners receive modelDisposed before they are cleared.
        fireModelDisposed();

        mPrimaryListeners.clear();
        mSecondaryListeners.clear();

    }

    @Override
    public IXQueryBody getQueryBody()
    {
        return  m_queryBody;
    }

    @Override
    public NsDescriptor getTargetNamespace()
    {
        return mTargetNs;
    }

    @Override
    public boolean isLibraryModule()
    {
        return  mTargetNs != null;
    }

    @Override
    public IVersionDecl getVersionDecl()
    {
        return mVersionDecl;
    }

    @Override
    public boolean isAnnOn()
    {
	// This needs a previous compile, because it reads the context of the last compiler result.
	oracle.xml.xquery.xdbc.Context xdbcCtxt = getLastCompilerResult().getCompilerContext();

	return AnnotatedContext.isAnnOn(xdbcCtxt);
    }

	@Override
	public File getXqFile() 
	{
        return getSource().getXQuerySourceFile();
	}

	/**
	 * Returns URL of the current xq file.
	 * The URL of the IDE context node is preferred; otherwise the URL
	 * of the local xq file is returned, or null if there is none.
	 */
	@Override
	public URL getXqFileUrl() 
	{
     	// The IDE node URL is used whenever one is present.
     	if (mIdeContext != null && mIdeContext.getNode() != null &&
                mIdeContext.getNode().getURL() != null) {
			return mIdeContext.getNode().getURL();
		}
     	try
		{
    		File xqFile = getXqFile();
    		if (xqFile == null) return null;
    		// Otherwise the file path becomes a canonical URL; a malformed URL yields null.
    		URL fileURL = xqFile.toURI().toURL();
			return URLFileSystem.canonicalize(fileURL);
		}
		catch (MalformedURLException e)
		{
			return null;
		}
	}


    @Override
    public Context getIdeContext()
    {
        return mIdeContext;
    }

    //
    // internals
    //


    protected IXQueryExtensionFacility mExtensionFacility;
    private IXQueryModelEditor mEditor;
    private final CopyOnWriteArrayList<ModelListener> mPrimaryListeners = new CopyOnWriteArrayList<ModelListener>();
    private final CopyOnWriteArrayList<ModelListener> mSecondaryListeners = new CopyOnWriteArrayList<ModelListener>();

    private State state = State.NEEDS_REFRESH;
    private static enum State
    {
        /**
         * Model needs to be refreshed.  
         */
        NEEDS_REFRESH, 
        /**
         * Model is currently compiling.
         */
        COMPILING, 
        /**
         * Model is up to date
         */
        UP_TO_DATE, 
    }
    
    private final XQueryCompileMutex mCompileMutex = new XQueryCompileMutex();
    
    private final static class XQueryCompileMutex {}
    
    private ScheduledFuture<?> mScheduledCompileFuture = null;

    private final WeakSourceModelListener mWeakSourceModelListener = new WeakSourceModelListener(this);

    private final List<IXQueryFunction> mXqueryFunctions = new ArrayList<IXQueryFunction>();

    protected boolean mReuseCtx = false;
    
    private Context mIdeContext;

    /**
     * NULL of targetNS doesnot exist.
     */
    protected NsDescriptor mTargetNs = null;

    /**
     * NULL if version decl doesnot exist.
     */
    protected IVersionDecl mVersionDecl = null;

    protected XQueryAST mPrologAst;

    private oracle.xml.xquery.xdbc.Context mLastCompilerContext;

    private ICompilerResult mLastCompilerResult;

    private ICompilerResult mLastGoodCompilerResult;

    private ICompilerResult mLastBestCompilerResult;

    private final List<IPrologElement> mElements = new ArrayList<IPrologElement>();

    private static final ScheduledExecutorService COMPILATION_EXECUTOR;
    static
    {
        ThreadFactory threadFactory = new ThreadFactory()
        {
            private final ThreadFactory defaulThreadFactory = Executors.defaultThreadFactory();

            @Override
            public Thread newThread(Runnable r)
            {
                Thread thread = defaulThreadFactory.newThread(r);
                // The default thread name is kept inside the prefix so threads stay
                // distinguishable.
                thread.setName("XQuery model compilation [" + thread.getName() + "]");
                return thread;
            }
        };

        // The executor is static and created with one core thread, so scheduled compiles of all
        // models run one after another on it.
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, threadFactory);
        executor.setMaximumPoolSize(4);

        COMPILATION_EXECUTOR = executor;
    }

    /* the source edit model.   */
    private volatile ISourceEditModel mSourceEditModel;
    
    protected IXQueryBody m_queryBody;

    /**
     * we make this weak so that the source does not hold onto the model longer than necessary.
     */
    private static final class WeakSourceModelListener extends WeakReference<XQueryModel>
                                                implements ISourceEditModel.SourceModelListener
    {
        public WeakSourceModelListener(XQueryModel xQueryModel)
        {
            super(xQueryModel);
        }

        @Override
        public void sourceChanged(SourceModelChange change)
        {
            // The source holds this listener strongly but the model only weakly. Once the model is
            // collected, the next notification unregisters the listener.
            XQueryModel xQueryModel = get();

            if( xQueryModel == null )
            {
                // model has been collected, we don't need to get notifications anymore.
                ISourceEditModel sourceModel = change.getSource();
                sourceModel.removeSourceModelListener(this);
            }
            else
            {
                // EDIT changes compile at once on the notifying thread. Every other change type
                // waits 1000 ms, and each new schedule replaces the previous one.
                if( change.getChangeType() == SourceModelChange.ChangeType.EDIT )
                {
                    xQueryModel.refresh(0L);
                }
                else
                {
                    xQueryModel.refresh(1000L);
                }  
            }
        }
    }

    
    /**
     * Delay before starting compilation of the model: 0.5 seconds.
     */
    private static final long COMPILE_DELAY = 500l;

    
    public void refresh(long delay)
    {
        // markNeedsRefresh runs outside the try, so refreshing a disposed model throws
        // XQueryModelDisposedException to the caller.
        markNeedsRefresh();

        // A zero or negative delay compiles on the calling thread; any other value defers to the
        // executor.
        if( delay <= 0 )
        {
            try
            {
                compile();
            }
            catch(XQueryModelDisposedException e)
            {
                // ok, disposed models are not usually compiled
            }
            catch(Exception unexpectedEx)
            {
                Logger.getLogger(XQueryModel.class.getName()).log(Level.SEVERE, "Unexpected exception", unexpectedEx);
            }
        }
        else
        {
            scheduleCompile(delay);
        }
    }

    /**
     * Schedule a delayed compile of the model.
     * If a compile has already been scheduled, the compile will be scheduled with a delay anyway. If the model has
     * already been disposed nothing happens. If the model is already up to date, no compile is scheduled.
     * 
     * <p>This method makes sure that only one delayed compilation is scheduled (at a time scheduling a compilation
     *  cancels the previous compilation).</p>
     * @param delayMS the delay before the actual compilation starts (note that each new scheduled compilation will
     *  cancel any previously scheduled compilation)
     */
    public synchronized void scheduleCompile(long delayMS)
    {
        // cancel(false) drops a pending compile but does not interrupt one already running. A
        // running compile still finishes, and an overlapping new one waits on the compile mutex.
        if( mScheduledCompileFuture != null )
        {
            mScheduledCompileFuture.cancel(false);
            mScheduledCompileFuture = null;
        }

        // The cancel happens before the disposed and up-to-date checks, so each call clears the
        // previous schedule even when it schedules nothing.
        if( isDisposed() )
        {
            return;
        }

        if( state == State.UP_TO_DATE )
        {
            return;
        }

        // Negative delays are clamped to 0. XQueryModelDisposedException is expected when the
        // model is disposed before the task runs. Other throwables are logged, since the discarded
        // future would otherwise be their only holder.
        mScheduledCompileFuture = COMPILATION_EXECUTOR.schedule(new Runnable()
        {
        	/**
        	 * Compile as the callback of the scheduled future.
        	 */
            @Override
            public void run()
            {
            	try
	            {
	                compile();
	            }
                catch(XQueryModelDisposedException e)
	            {
	                // ok, disposed models are not usually compiled
	            }
                catch(Throwable unexpectedEx)
	            {
	                Logger.getLogger(XQueryModel.class.getName()).log(Level.SEVERE, "Unexpected exception", unexpectedEx);
	            }
            }
        }, Math.max(0, delayMS), TimeUnit.MILLISECONDS);
    }

    /**
     * Mark the model as needing a refresh.
     */
    public synchronized void markNeedsRefresh()
    {
        checkNotDisposed();

        // Setting NEEDS_REFRESH while a compile runs keeps that compile from marking the model up
        // to date when it finishes.
        state = State.NEEDS_REFRESH;

        fireRefreshNeeded();
    }
    
    

    /**
     * Compile the model.
     * <p>This method ensures that only one compilation is ran at a time.</p>
     * @throws Exception context creation, text fetching, or compilation exceptions
     */
    public void compile() throws Exception
    {
    	// Obtain a compile lock, synchronized to this object, to make sure only one compile is running.
        // Do not compile if the model has been marked up to date.
    	synchronized( this )
        {
            checkNotDisposed();

            if( state == State.UP_TO_DATE )
            {
                return;
            }
        }

        // The compile mutex, not this, keeps compilations apart. Synchronized getters stay
        // available during the long compileImpl, and this is held only briefly to test and set the
        // state, and again inside compileEvent.
        synchronized( mCompileMutex )
        {
        	// Ensure state is COMPILING throughout the compile. Until compile result is available,
        	// only the compile can reset the state to up-to-date.
        	synchronized( this )
        	{
        		// While this thread holds the mutex no other compile can be in COMPILING, so the
        		// state here is NEEDS_REFRESH or UP_TO_DATE.
        		assert state != State.COMPILING;   //compiling is a busy lock

                checkNotDisposed();

        		// A second check is needed because another compile may have finished while this
        		// thread waited on the mutex; without it the same text would be compiled twice.
        		if( state == State.UP_TO_DATE )
        		{
        			// took too much time to obtain the lock
        			return;
        		}

        		state = State.COMPILING;
        	}

        	// Perform compile.
            try
            {
                compileImpl();
            }
            finally
            {
            	// Finally: undo the compiling state.
                // mark the model as up to date
                // Also take care of exceptions thrown by compileImpl.

                synchronized( this )
                {
                    // If the model was disposed while compileImpl ran, this throws
                    // XQueryModelDisposedException from the finally block. That exception replaces
                    // any one thrown by compileImpl and skips fireModelUpdated.
                    checkNotDisposed();

                    // Only a compile that still finds COMPILING may mark the model up to date. If
                    // markNeedsRefresh ran during compileImpl, the state is NEEDS_REFRESH and
                    // stays so, and the edit made meanwhile is compiled by the next refresh.
                    if( state == State.COMPILING )
                    {
                        state = State.UP_TO_DATE;
                    }
                }
            }
        }
        
        // now fire the refresh events
        fireModelUpdated();
    }

    /**
     * Returns true if the model has been disposed.
     */
    public synchronized boolean isDisposed()
    {
        return state == null;
    }

    /**
     * Throw XQueryModelDisposedException if the model is already disposed.
     */
    protected void checkNotDisposed()
    {
        if( isDisposed() )
            throw new XQueryModelDisposedException();
    }

    // does the actual work of compile
    private void compileImpl() throws Exception
    {
        // compileImpl must run without the model lock, or every synchronized getter would block
        // for the whole compile. It must run with the mutex, so two compilations never interleave
        // their results.
        assert ! Thread.holdsLock(this) : "holding lock";    // Would freeze the UI.

        assert Thread.holdsLock(mCompileMutex) : "model compilations are not synchronized with each other";

        // These two objects can be null when the model is disposed.
        IXQueryExtensionFacility extFacility = getExtensionFacility();
        ISourceEditModel sourceEditModel = getSource();

        if(extFacility != null)
        {
            extFacility.preCompile();
        }

        oracle.xml.xquery.xdbc.Context ctx = null;
        if( extFacility != null )
        {
            // get the extension based context first
            ctx = extFacility.getCustomContext();
        }

        if( ctx == null )
        {
            ctx = XQueryContextFactory.createEditorXdbcContext(
                                                   sourceEditModel.getXQuerySourceFile(), mIdeContext);
        }

        TokenArchive tokens = new TokenArchive();

        // The text is read once. Both compiles build their readers from this snapshot, so the
        // annotated and the plain compile see the same text even if the source changes in between.
        String snapshot = sourceEditModel.getText();
        Reader reader = snapshot == null ? new CharArrayReader(new char[0]) : new StringReader(snapshot);

        ICompilerResult result = doCompile(reader, ctx, tokens, 
                        (sourceEditModel.getXQuerySourceFile() == null ?  "" :  sourceEditModel.getXQuerySourceFile().toURI().toString()), true); 

        // The second, annotation-free compile runs only when the first reported annotations on and
        // no exception of level 20 or higher. With no exceptions, maxErrorLevel stays 0 and the
        // second compile runs. It only contributes exceptions; tree, context and tokens come from
        // the first result.
        int maxErrorLevel = 0;
        for(CompilerException error : result.getExceptions())
        {
            if( maxErrorLevel < error.getLevel() )
                maxErrorLevel = error.getLevel();
        }
        //if annotations are on only then matches coming from ann files make sense
        //however if annotations are on but there are errors above WARNING level
        //then compilation result from annotated compile is invalid 
        //and need to recompile with annotations off
        if( tokens.isAnnotationsOn() && maxErrorLevel < CompilerException.LEVEL_ERROR)
        {
            // Create and compile refreshed input stream
            reader = snapshot == null ? new CharArrayReader(new char[0]) : new StringReader(snapshot);

            // The context is built afresh for the second compile rather than reused, in the same
            // order: the custom context first, then the editor context.
            ctx  = null;
            if( extFacility != null )
            {
                // get the extension based context first
                ctx = extFacility.getCustomContext();
            }

            if( ctx == null )
            {
                ctx = XQueryContextFactory.createEditorXdbcContext(
                                                       sourceEditModel.getXQuerySourceFile(), mIdeContext);
            }
        	
            ICompilerResult stableResult = doCompile(reader,
                                                     ctx,
                                                     null,
                                                     (sourceEditModel.getXQuerySourceFile() == null ?  "" :  sourceEditModel.getXQuerySourceFile().toURI().toString()),
                                                     false);

            // adding all errors coming from running compile with annotations off
            // to the compile result being produced with annotations on
            for( CompilerException ce : stableResult.getExceptions() )
            {
                // An exception is added only if the annotated result holds no equal one, so an
                // error both compiles report appears once.
                if( !result.getExceptions().contains(ce) )
                {
                    result.getExceptions().add(ce);
                }
            }
        }


        // compileEvent publishes the result under the model lock. postCompile then receives that
        // same object, including any encoding warning compileEvent appended to it.
        compileEvent(result);

        if( extFacility != null )
        {
            extFacility.postCompile(getLastCompilerResult());
        }
    }    

	/**
	 * Extensions may override this method to define extra builtin functions here.
	 */
	protected void addFunction(IXQueryFunction fn)
	{
		// The caller must hold the model lock; functionAdded listeners run inside it.
		assert Thread.holdsLock(this) : "don't hold lock";
	
		mXqueryFunctions.add(fn);
		
		fireFunctionAdded(fn);
	}

	
	/**
	 * Extensions may override this method to define extra builtin functions here.
	 */
	protected void removeFunction(IXQueryFunction fn)
	{
		assert Thread.holdsLock(this) : "don't hold lock";
	
		mXqueryFunctions.remove(fn);
		
		fireFunctionRemoved(fn);
	}

	/**
	 * An extension aware element parser.
	 * Derived elements or extension may override this method to parse elements.
	 * @param newElements   the list of newly created elements in the model. 
	 */
	protected void addElement(IPrologElement element, List<IPrologElement> newElements)
	{
		assert Thread.holdsLock(this) : "don't hold lock";
		
		mElements.add(element);
		
        // A function declaration also gets an IXQueryFunction wrapper, announced through
        // functionAdded while the model lock is held.
        if( element instanceof IFunctionDecl )
        {
            IFunctionDecl fnDecl = (IFunctionDecl) element;

            addFunction(XQueryElementFactory.createXQueryFunction(this, fnDecl));
        }
    }


	/**
	 * An extension aware element parser.
	 * Derived elements or extension may override this method to remove elements.
	 */
	protected void removeElement(IPrologElement element)
	{
		assert Thread.holdsLock(this) : "don't hold lock";

		mElements.remove(element);

        // Also remove the function attached to the prolog element.
		removeFunctionByElement(element);
    }

	protected void updateElement(IPrologElement oldElement, IPrologElement newElement, List<IPrologElement> newElements)
    {
        assert Thread.holdsLock(this) : "don't hold lock";

        XQueryAST node = newElement.getASTNode();

        // force a re-parse
        oldElement.update(node);

        // The function is looked up by declaration after the old element has re-parsed. If no
        // function matches, nothing else changes.
        if( oldElement instanceof IFunctionDecl )
        {
            IXQueryFunction fn = getFunction((IFunctionDecl) oldElement);
            if( fn != null )
            {
                fn.updateFunctionDecl((IFunctionDecl) newElement);
            }
        }
    }

	/**
	 * A helper method to remove the function from the model.
	 * @param element cant be null
	 */
	protected void removeFunctionByElement(IPrologElement element)
	{
		assert Thread.holdsLock(this) : "don't hold lock";
		
		if( element instanceof IFunctionDecl )
		{
			// Only the first function whose declaration equals the element is removed.
			Iterator<IXQueryFunction> itor = mXqueryFunctions.iterator();
		
			while( itor.hasNext() )
			{
				IXQueryFunction function = itor.next();
				
				IFunctionDecl decl = function.getFunctionDecl();
				if( decl.equals(element) )
				{
					itor.remove();
					fireFunctionRemoved(function);
					return;
				}
			}
		}
	}

	
    /**
     * Performs a compilation with the XQueryCompiler
     * @param compiledQueryName name of the compiled query (the source file URI as string, or empty)
     * @param useAnnotations true if the compilation is supposed to use annotations
     */ 
    protected ICompilerResult doCompile(Reader reader, oracle.xml.xquery.xdbc.Context ctx, TokenArchive tokens,
                                      String compiledQueryName, boolean useAnnotations)
    {
       // With an extension compiler configuration, the facility chooses between a full compile and
       // a sub-expression compile; the sub-expression call does not pass useAnnotations. Without a
       // configuration, compileXQuery is used.
       if( getExtensionFacility() != null && getExtensionFacility().getXQueryCompilerConfiguration()!=null)
       {
    	//handle compilation according to extension facility configuration
   		boolean asExpression = getExtensionFacility().useCompilationForExpressions();
   		if( !asExpression )
   		{
   			return  CompilerSvc.doCompile(reader, tokens, ctx, 
   						 				  getExtensionFacility(), useAnnotations);
   		}
   		else
   		{
   			return  CompilerSvc.compileSubExpression(
   					reader, tokens, ctx,
   				    8, 8,
   					true, 
   					false,
   	    			true 
   					);
   		}
       }
       else
       {
   		//run the compilation as if xquery expression editor is in play
  		return  CompilerSvc.compileXQuery(
   					reader, tokens, ctx,
   				    14, 2,
   					true, 
   	    			useAnnotations 
   					);
       }
    }

    /**
     * Helper to get the contents to pass to the compiler.
     */
    protected Reader getContentsReader() throws Exception
    {
        return getSource().getSourceReader();
    }



    //
    // Fire events
    //

    protected void fireBeginGroupChange()
    {
        // In every fire method, primary listeners are notified before secondary ones.
        for( ModelListener l : mPrimaryListeners )
        {
            l.beginGroupChange();
        }

        for( ModelListener l : mSecondaryListeners )
        {
            l.beginGroupChange();
        }

    }

    protected void fireEndGroupChange()
    {
        for (ModelListener listener : mPrimaryListeners)
        {
            listener.endGroupChange();
        }

        for (ModelListener listener : mSecondaryListeners)
        {
            listener.endGroupChange();
        }

    }
    
    protected void fireFunctionAdded(IXQueryFunction function)
    {
        for (ModelListener listener : mPrimaryListeners)
        {
            listener.functionAdded(function);
        }

        for (ModelListener listener : mSecondaryListeners)
        {
            listener.functionAdded(function);
        }

    }
    
    protected void fireFunctionRemoved(IXQueryFunction fn)
    {
        for (ModelListener listener : mPrimaryListeners)
        {
            listener.functionRemoved(fn);
        }

        for (ModelListener listener : mSecondaryListeners)
        {
            listener.functionRemoved(fn);
        }
    }
    
    protected void fireModelUpdated()
    {
        for( ModelListener listener : mPrimaryListeners )
        {
        	listener.modelUpdate();
        }

        for (ModelListener listener : mSecondaryListeners)
        {
            listener.modelUpdate();
        }
    }

    
    protected void fireModelDisposed()
    {
        for (ModelListener listener : mPrimaryListeners)
        {
            listener.modelDisposed();
        }

        for (ModelListener listener : mSecondaryListeners)
        {
            listener.modelDisposed();
        }
    }

    
    protected void fireRefreshNeeded()
    {
        for (ModelListener listener : mPrimaryListeners)
        {
            listener.refreshNeeded();
        }

        for (ModelListener listener : mSecondaryListeners)
        {
            listener.refreshNeeded();
        }
    }



    private void processQueryBody(XQueryAST queryBody)
    {
        m_queryBody = XQueryElementFactory.createXQueryBody(this, queryBody);
    }

    private IXQueryFunction getFunction(IFunctionDecl fnDecl)
    {
        assert Thread.holdsLock(this) : "don't hold lock";

        // This iterates a copy from getFunctions and compares declarations with equals; it returns
        // null when none matches.
        for (IXQueryFunction fn : getFunctions())
        {
            if (fn.getFunctionDecl().equals(fnDecl))
            {
                return fn;
            }
        }
        return null;
    }

    /*
     * debug methods.
     */

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for(IPrologElement prologElement : getPrologElements())
        {
            if( isFirst)
                isFirst = false;
            else
                sb.append("\n");

           prologElement.toString(sb, null);
        }

        // A blank line separates the prolog elements from the query body.
        sb.append("\n");
        sb.append("\n");
        IXQueryBody queryBody = getQueryBody();
        if( queryBody != null )
            sb.append(queryBody);
        return sb.toString();
    }


}
