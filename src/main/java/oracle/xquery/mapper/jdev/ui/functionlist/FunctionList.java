/*
 * Gathers the functions of an XQuery node's model together with the functions of the modules its
 * prolog imports, and offers them as display items in which imported functions carry the import
 * prefix. getFunctionsList returns one cached instance per project, workspace, node and model, and
 * init then starts listening and queues the first scan. Node and model events reach the list
 * through weak listeners and call scheduleRefresh, which delays and merges refreshes on a shared
 * executor. A refresh re-reads the imports, swaps the imported module list under the list's own
 * lock and notifies FunctionListListeners. Disposal of the base model disposes the list, detaching
 * every listener and notifying subscribers.
 */
package oracle.xquery.mapper.jdev.ui.functionlist;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import oracle.ide.Context;
import oracle.ide.model.Node;
import oracle.ide.model.NodeEvent;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.NodeListener;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.impl.XQueryModel;
import oracle.xquery.mapper.core.model.prologElements.IModuleImport;
import oracle.xquery.mapper.core.model.prologElements.IPrologElement;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;

public class FunctionList {

    /**
     * Project and workspace come from the creating context and may be null. They take part in
     * equals and hashCode and are copied into the contexts used to parse imported modules.
     */
    private final Project project;
    private final Workspace workspace;
    /**
     * The module of the node the list was created for. It is never replaced, and disposal of its
     * model disposes the whole list.
     */
    private final Module baseModule;
    /**
     * Copy-on-write, so the fire methods can iterate without copying while listeners are added or
     * removed, even from inside a callback.
     */
    private final CopyOnWriteArrayList<FunctionListListener> listeners = new CopyOnWriteArrayList<FunctionListListener>();
    /**
     * The pending delayed refresh, or null. Each scheduleRefresh cancels the previous one, so a
     * burst of events collapses into a single refresh.
     */
    private volatile ScheduledFuture<?> refreshFuture;
    /**
     * A separate lock that keeps refresh scans one at a time without holding this object's lock
     * during the slow scan.
     */
    private final RefreshMutex refreshMutex = new RefreshMutex();
    /**
     * Imported modules from the last refresh, guarded by this object's lock. refreshImpl replaces
     * the whole contents at once.
     */
    private final List<ImportedModule> modules = new ArrayList<ImportedModule>();
    private boolean disposed;

    /**
     * Only builds state. Listeners are attached later by init, once getFunctionsList keeps the
     * instance, so a discarded duplicate never registers with the node or model. Checked
     * exceptions from parsing are wrapped in a RuntimeException.
     */
    private FunctionList(AbstractXQueryNode node, Context context) {
        project = context != null ? context.getProject() : null;
        workspace = context != null ? context.getWorkspace() : null;
        IXQueryModel xQueryModel;
        try {
            xQueryModel = node.getXQueryModel(context);
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new RuntimeException("Unexpected exception", ex);
        }
        baseModule = new Module(node, xQueryModel);
    }

    public void addFunctionListListener(FunctionListListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeFunctionListListener(FunctionListListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Compares project, workspace, node and model by reference. A reparsed model for the same node
     * therefore gives a distinct list. This equality is what CACHE look-ups use.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FunctionList that = (FunctionList) o;
        return project == that.project && workspace == that.workspace && baseModule.node == that.baseModule.node && baseModule.xQueryModel == that.baseModule.xQueryModel;
    }

    /**
     * Combines the same four fields as equals in the usual 31-based way. The node and model are
     * dereferenced, so both must be non-null.
     */
    public int hashCode() {
        int result = project != null ? project.hashCode() : 0;
        result = (31 * result) + (workspace != null ? workspace.hashCode() : 0);
        result = (31 * result) + baseModule.node.hashCode();
        result = (31 * result) + baseModule.xQueryModel.hashCode();
        return result;
    }

    /**
     * Called once from getFunctionsList after the instance enters the cache. It starts watching
     * the base node and model and queues the first scan of imports.
     */
    private void init() {
        baseModule.attachListener();
        scheduleRefresh();
    }

    public synchronized boolean isDisposed() {
        return disposed;
    }

    /**
     * May run only once; a second call throws IllegalStateException. It cancels any pending
     * refresh and detaches every module's listener, then notifies subscribers while still holding
     * this object's lock.
     */
    private synchronized void dispose() {
        if (disposed) {
            throw new IllegalStateException();
        }
        if (refreshFuture != null) {
            refreshFuture.cancel(false);
            refreshFuture = null;
        }
        for (Module module : modules) {
            module.detachListener();
        }
        baseModule.detachListener();
        disposed = true;

        // Notify listeners
        fireFunctionListDisposed();
    }

    /**
     * dispose and refreshImpl call this with this object's lock held, so listeners run under that
     * lock.
     */
    private void fireFunctionListDisposed()
    {
        for (FunctionListListener listener : listeners) {
            listener.functionListDisposed(this);
        }
    }

    private void fireFunctionListChanged()
    {
        for (FunctionListListener listener : listeners) {
            listener.functionListChanged(this);
        }
    }

    /**
     * Each call cancels the pending task without interrupting one already running, then schedules
     * a new one 200 ms out. For example, three model updates 50 ms apart give a single refresh 200
     * ms after the last one. Calls after disposal are ignored.
     */
    public synchronized void scheduleRefresh() {
        if (disposed) {
            return;
        }
        if (refreshFuture != null) {
            refreshFuture.cancel(false);
        }
        // RefreshTask holds the list only weakly, so a queued task does not keep an otherwise
        // unreachable list alive.
        refreshFuture = EXECUTOR.schedule(new RefreshTask(this), 200, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs directly or from RefreshTask. The pending future is cleared under this object's lock,
     * and the scan runs under refreshMutex only, so event handlers calling scheduleRefresh are not
     * blocked by a long scan.
     */
    public void refresh() {
        synchronized (this) {
            if (isDisposed()) {
                return;
            }
            if (refreshFuture != null) {
                refreshFuture.cancel(false);
                refreshFuture = null;
            }
        }
        // A direct call can coincide with an executor run; the mutex makes their scans run one
        // after the other.
        synchronized (refreshMutex) {
            refreshImpl();
        }
    }

    /**
     * Walks the base model's prolog for module imports that have a non-empty prefix and a location
     * list. Each location is resolved against the base file's folder and becomes a listened-to
     * module if it leads to an XQuery node. One import with two locations yields two modules with
     * the same prefix.
     */
    private void refreshImpl() {
        assert Thread.holdsLock(refreshMutex);
        if (isDisposed()) {
            return;
        }

        List<ImportedModule> newModules = new ArrayList<ImportedModule>();
        URL url = baseModule.getNode().getURL();
        URL parentURL = URLFileSystem.getParent(url);
        for (IPrologElement element : baseModule.getXQueryModel().getPrologElements()) {
            if (!(element instanceof IModuleImport)) {
                continue;
            }
            IModuleImport moduleImport = (IModuleImport) element;
            String prefix = moduleImport.getPrefix();
            List<String> locations = moduleImport.getLocations();
            if (prefix == null || prefix.isEmpty() || locations == null) {
                continue;
            }
            for (String location : locations) {
                URL locationURL = locationToURL(parentURL, location);
                ImportedModule module = createModule(locationURL, prefix);
                if (module != null) {
                    newModules.add(module);
                }
            }
        }

        // The swap happens under this object's lock, so getAllModules sees either the old or the
        // new set. If the list was disposed during the scan, the listeners just attached to the
        // new modules are removed instead of kept.
        synchronized (this) {
            if (isDisposed()) {
                for (Module module : newModules) {
                    module.detachListener();
                }
                return;
            }
            // The old modules' listeners must be detached before the modules are dropped, because
            // attachListener registered them with nodes and models.
            for (Module module : modules) {
                module.detachListener();
            }
            modules.clear();
            modules.addAll(newModules);
            fireFunctionListChanged();
        }
    }

    private synchronized List<Module> getImportedModules() {
        return new ArrayList<Module>(modules);
    }

    /**
     * Returns a copy with the base module first, so callers can iterate without the lock while a
     * refresh replaces modules.
     */
    public synchronized List<Module> getAllModules() {
        List<Module> result = new ArrayList<Module>();
        result.add(baseModule);
        result.addAll(modules);
        return result;
    }

    /**
     * Base-module functions keep their own names; ImportedModule re-prefixes the items of each
     * imported module.
     */
    public List<FunctionItem> getFunctions() {
        List<FunctionItem> result = new ArrayList<FunctionItem>();
        for (Module module : getAllModules()) {
            result.addAll(module.getFunctionItems());
        }
        return result;
    }

    /**
     * Returns null when the URL is null, when the node lookup throws, or when the node is not an
     * XQuery node. Otherwise it parses the model under the node's read lock and returns a module
     * whose listener is already attached, so a caller that drops the module must detach it.
     */
    private ImportedModule createModule(final URL url, final String prefix) {
        if (url == null) {
            return null;
        }

        // Find the node for the imported location
        Node node;
        try {
            node = NodeFactory.findOrCreate(url);
        } catch (Exception ex) {
            return null;
        }
        if (!(node instanceof AbstractXQueryNode)) {
            return null;
        }

        final AtomicReference<ImportedModule> resultRef = new AtomicReference<ImportedModule>();
        node.runUnderReadLock(new Runnable() {
            public void run() {
                // Ensure that the model is parsed.
                Context context = new Context(node);
                context.setWorkspace(workspace);
                context.setProject(project);
                IXQueryModel xQueryModel;
                try {
                    xQueryModel = ((AbstractXQueryNode) node).getXQueryModel(context);
                } catch (RuntimeException unexpectedEx) {
                    throw unexpectedEx;
                } catch (Exception ex) {
                    throw new RuntimeException("Unexpected exception");
                }
                if (xQueryModel == null) {
                    throw new IllegalStateException();
                }
                assert !((XQueryModel) xQueryModel).isDisposed();

                // The node registered for the URL has changed meanwhile; refresh again later
                if (node != NodeFactory.find(url)) {
                    scheduleRefresh();
                }

                // The module is built from the node just parsed even if the registry has changed;
                // the refresh scheduled above replaces it.
                ImportedModule module = new ImportedModule((AbstractXQueryNode) node, xQueryModel, prefix);
                module.attachListener();
                resultRef.set(module);
            }
        });
        return resultRef.get();
    }

    /**
     * An absolute location such as "file:/a/lib.xq" is used as is, and a relative one such as
     * "lib/m.xq" resolves against the importing file's folder. A null or malformed location gives
     * null, and createModule then skips the import.
     */
    private static URL locationToURL(URL parentURL, String location) {
        if (location == null) {
            return null;
        }
        try {
            URI uri = new URI(location);
            if (uri.isAbsolute()) {
                return URLFactory.newURL(location);
            }
            return URLFactory.newURL(parentURL, location);
        } catch (URISyntaxException exception) {
            return null;
        }
    }

    /**
     * Returns null when the context node is not an XQuery node, and needs a non-null context. A
     * candidate list is built and looked up in CACHE. If an equal list is cached and still
     * reachable, that list is returned and the candidate is dropped without init; otherwise the
     * candidate takes the entry and is initialised.
     */
    public static FunctionList getFunctionsList(final Context context) {
        final Node node = context.getNode();
        if (!(node instanceof AbstractXQueryNode)) {
            return null;
        }

        // Retrieve result while ensuring models are parsed
        final AtomicReference<FunctionList> resultRef = new AtomicReference<FunctionList>();
        node.runUnderReadLock(new Runnable() {
            public void run() {
                FunctionList newList = new FunctionList((AbstractXQueryNode) node, context);
                // CACHE is guarded by its own monitor, which makes the look-up and replacement one
                // step for concurrent callers.
                synchronized (CACHE) {
                    WeakReference<FunctionList> oldListRef = CACHE.get(newList);
                    FunctionList oldList = oldListRef == null ? null : oldListRef.get();
                    if (!newList.equals(oldList)) {
                        CACHE.remove(oldList);
                        CACHE.put(newList, new WeakReference<FunctionList>(newList));
                        newList.init();
                        resultRef.set(newList);
                    } else {
                        // Someone else has already created such an object
                        resultRef.set(oldList);
                    }
                }
            }
        });

        return resultRef.get();
    }

    /**
     * A module reached through an import declaration, keeping the prefix the importing file binds
     * to it.
     */
    private class ImportedModule extends Module {
        private final String prefix;

        private ImportedModule(AbstractXQueryNode node, IXQueryModel xQueryModel, String prefix) {
            super(node, xQueryModel);
            this.prefix = prefix;
        }

        public String getPrefix() {
            return prefix;
        }

        /**
         * Replaces each item from the base class with a copy showing the import prefix. With
         * prefix "lib", an item printed as "x:f" becomes "lib:f".
         */
        public List<FunctionItem> getFunctionItems() {
            List<FunctionItem> list = super.getFunctionItems();
            int i = list.size();
            while (--i >= 0) {
                list.set(i, list.get(i).setPrefix(prefix));
            }
            return list;
        }
    }

    /**
     * Pairs a node with the model it had when the module was built, plus one weak listener that
     * links that node's and model's events back to the owning list.
     */
    public class Module {
        private final AbstractXQueryNode node;
        private final IXQueryModel xQueryModel;
        private final WeakListener weakListener;

        private Module(AbstractXQueryNode node, IXQueryModel xQueryModel) {
            this.node = node;
            this.xQueryModel = xQueryModel;
            // The listener refers back weakly, so its registration with the node and model does
            // not keep this module or its list reachable.
            this.weakListener = new WeakListener(this);
        }

        public String getName() {
            return node.getShortLabel();
        }

        public URL getURL() {
            return node.getURL();
        }

        public AbstractXQueryNode getNode() {
            return node;
        }

        public IXQueryModel getXQueryModel() {
            return xQueryModel;
        }

        FunctionList getFunctionList() {
            return FunctionList.this;
        }

        public void attachListener() {
            weakListener.attach();
        }

        public void detachListener() {
            weakListener.detach();
        }

        public List<FunctionItem> getFunctionItems()
        {
            List<FunctionItem> result = new ArrayList<FunctionItem>();
            for (IXQueryFunction function : getFunctions()) {
                result.add(new FunctionItem(function));
            }
            return result;
        }

        /**
         * A null function list from the model becomes an empty list; otherwise whatever the model
         * returns is passed on.
         */
        public List<IXQueryFunction> getFunctions()
        {
            List<IXQueryFunction> functions = xQueryModel.getFunctions();
            return functions == null ? new ArrayList<IXQueryFunction>(0) : functions;
        }
    }

    /**
     * Registered on both a node and its model, and holds module, node and model weakly. Most
     * events only call get(), which unregisters the listener once the module has been collected.
     * Deletions, renames and model updates schedule a refresh, and model disposal either ends the
     * list or triggers a rescan.
     */
    private static final class WeakListener extends NodeListener implements IXQueryModel.ModelListener {
        private final WeakReference<Module> moduleRef;
        private final WeakReference<AbstractXQueryNode> nodeRef;
        private final WeakReference<IXQueryModel> xQueryModelRef;

        private WeakListener(Module module) {
            moduleRef = new WeakReference<Module>(module);
            nodeRef = new WeakReference<AbstractXQueryNode>(module.getNode());
            xQueryModelRef = new WeakReference<IXQueryModel>(module.getXQueryModel());
        }

        /**
         * Called while the module still holds the node and model strongly, so both references are
         * set.
         */
        public void attach() {
            nodeRef.get().addNodeListener(this);
            xQueryModelRef.get().addListener(this);
        }

        public void detach() {
            AbstractXQueryNode node = nodeRef.get();
            if (node != null) {
                node.removeNodeListener(this);
            }
            IXQueryModel xQueryModel = xQueryModelRef.get();
            if (xQueryModel != null) {
                xQueryModel.removeListener(this);
            }
        }

        /**
         * Returns null and unregisters from the node and model once the module has been garbage
         * collected.
         */
        private Module get() {
            Module module = moduleRef.get();
            if (module == null) {
                detach();
            }
            return module;
        }

        private void scheduleRefresh() {
            Module module = get();
            if (module != null) {
                module.getFunctionList().scheduleRefresh();
            }
        }

        public void nodeOpened(NodeEvent e) {
            get();
        }

        public void nodeDirtyStateChanged(NodeEvent e, boolean isNowDirty) {
            get();
        }

        public void nodeWillOpen(NodeEvent e) {
            get();
        }

        public void nodeWillClose(NodeEvent e) {
            get();
        }

        public void nodeClosed(NodeEvent e) {
            get();
        }

        public void nodeWillBeSaved(NodeEvent e) {
            get();
        }

        public void nodeSaved(NodeEvent e) {
            get();
        }

        public void nodeReverted(NodeEvent e) {
            get();
        }

        public void nodeDeleted(NodeEvent e) {
            scheduleRefresh();
        }

        public void nodeRenamed(NodeEvent e, URL oldURL, URL newURL) {
            scheduleRefresh();
        }

        public void functionAdded(IXQueryFunction fn) {
            get();
        }

        public void functionRemoved(IXQueryFunction fn) {
            get();
        }

        public void refreshNeeded() {
            get();
        }

        public void modelUpdate() {
            scheduleRefresh();
        }

        public void beginGroupChange() {
            get();
        }

        public void endGroupChange() {
            get();
        }

        /**
         * Detaches first, since the disposed model should no longer be listened to. Disposal of
         * the base model disposes the whole list; disposal of an imported model triggers a refresh
         * that resolves the import again.
         */
        public void modelDisposed() {
            detach();
            Module module = get();
            if (module != null) {
                FunctionList list = module.getFunctionList();
                // Identity with the owner's base module tells the two cases apart.
                if (module == list.baseModule) {
                    list.dispose();
                } else {
                    scheduleRefresh();
                }
            }
        }
    }

    /**
     * Is the weak reference itself, so a task waiting in the executor queue lets the list be
     * collected; run then does nothing.
     */
    private static final class RefreshTask extends WeakReference<FunctionList> implements Runnable {
        private RefreshTask(FunctionList list) {
            super(list);
        }

        public void run() {
            FunctionList list = get();
            if (list != null) {
                list.refresh();
            }
        }
    }

    /**
     * A dedicated lock object, separate from the list's own monitor.
     */
    private static final class RefreshMutex {
    }

    /**
     * Shared by all lists. Its threads are named with a recognisable prefix so refresh threads can
     * be identified.
     */
    private static final ScheduledExecutorService EXECUTOR = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
        private final ThreadFactory delegate = Executors.defaultThreadFactory();

        public Thread newThread(Runnable r) {
            Thread thread = delegate.newThread(r);
            thread.setName("File List Refresh [" + thread.getName() + "]");
            return thread;
        }
    }) {
        {
            setMaximumPoolSize(2);
        }
    };
    /**
     * Keys are held weakly, and each value is a weak reference back to its key, so an entry does
     * not keep its own list alive. Look-ups use equals, so any list for the same project,
     * workspace, node and model matches.
     */
    private static final Map<FunctionList, WeakReference<FunctionList>> CACHE = new WeakHashMap<FunctionList, WeakReference<FunctionList>>();
}
