/*
 * Holds the ordered palette pages for XQuery editing as a weakly held singleton, and rebuilds them
 * when setContext receives a context that differs from the current one. A rebuild collects pages
 * from custom page descriptors and page customizers registered through the XQueryPalettePageHook
 * extension, then appends a user-defined functions page. It then reconciles the result with the
 * previous pages and tells listeners which pages were added, removed or updated. The functions
 * page alone is rebuilt on the Swing event thread when the attached FunctionList reports a change
 * or disposal. That notice arrives through a listener that holds this object only weakly. Function
 * icons are also looked up by qualified name, with a default icon as fallback.
 */
package oracle.xquery.mapper.jdev.ui.palette;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import javax.ide.extension.ExtensionRegistry;
import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.xml.namespace.QName;

import oracle.ide.Context;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.palette2.DefaultPaletteGroup;
import oracle.ide.palette2.DefaultPalettePage;
import oracle.ide.palette2.PaletteItem;
import oracle.ide.palette2.PalettePage;
import oracle.ide.palette2.PalettePages;
import oracle.ide.palette2.PalettePagesListener;
import oracle.tip.tools.ide.common.xpath.function.FunctionClass;
import oracle.tip.tools.ide.common.xpath.function.FunctionClassManager;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMappingFunctionIconRegistry;
import oracle.xquery.mapper.jdev.ui.functionlist.FunctionList;
import oracle.xquery.mapper.jdev.ui.functionlist.FunctionListListener;
import oracle.xquery.mapper.jdev.ui.palette.customhook.XQueryPalettePageHook;
import oracle.xquery.mapper.jdev.ui.palette.model.PaletteTreeNode;
import oracle.xquery.mapper.jdev.ui.palette.model.XQueryPaletteTree;

public class XQueryPalettePages extends PalettePages implements IMappingFunctionIconRegistry {
    
    /**
     * The palette's provider identifier.
     */
    private static final String PROVIDER_ID = XQueryPalettePages.class.getName();

    /**
     * The DS type palette.
     */
    private static final String TYPE_DS = "ds";
    
    /**
     * The java type palette.
     */
    public  static final String TYPE_JAVA = "java";
    
    /**
     * The txt type palette.
     */
    private static final String TYPE_TXT = "txt";
    
    /**
     * The list of extensions for which palettes are shown
     */
    private static final String SHOW_FOR_TYPES = TYPE_DS + ";" + TYPE_JAVA + ";" + TYPE_TXT;
    
    /**
     * The list of technology scope for which palettes are shown
     */
    private static final String TECHNOLOGY_SCOPE = "DataServiceIntegratorTechnology;Java";
    
    /**
     * The XQuery Functions page id.
     */
    private static final String ID_XQUERY_FUNCTIONS_PAGE =
        "oracle.xquery.mapper.jdev.ui.palette.XQueryFunctions";
    
    /**
     * Default icon
     */
    private static final javax.swing.Icon DEFAULT_ICON =
        oracle.tip.tools.ide.common.utils.ImageLoader.getImageIconByFile("oracle/tip/tools/ide/common/resource/image/function20.png");
    
    /**
     * Replaced on every setContext call, even when the context is unchanged; getIcon reads it, so
     * setContext must have run at least once before getIcon is called.
     */
    private FunctionClassManager FUNCTION_CLASS_MANAGER;
    
    //
    // Singleton Management
    // 

    private static final Object INSTANCE_SYNC = new Object();

    /**
     * A weak reference lets the singleton be collected once nothing else refers to it; getInstance
     * then creates a fresh one, which starts with no pages, context or listeners.
     */
    private static WeakReference<XQueryPalettePages> instanceRef =
        new WeakReference<XQueryPalettePages>(null);

    public static XQueryPalettePages getInstance() {
        // Holding the lock around both the check and the creation means concurrent callers receive
        // the same instance while it is still alive.
        synchronized (INSTANCE_SYNC) {
            XQueryPalettePages palettePages = instanceRef.get();
            if (palettePages == null) {
                palettePages = new XQueryPalettePages();
                instanceRef = new WeakReference <XQueryPalettePages>(palettePages);
            }
            return palettePages;
        }
    }

    // The palette's model, ordered list of pages
    private final List<PalettePage> palettePages = new ArrayList<PalettePage>();

    // The list of the palette's registered listeners.
    // Keep in mind that you should never remove any entry from this list except
    // in the removePalettePagesListener() method.
    private final CopyOnWriteArrayList<PalettePagesListener> listeners =
        new CopyOnWriteArrayList<PalettePagesListener>();

    // The current context.
    private Context context;

    // The function list.
    private FunctionList functionList;

    // The function list listener
    private final WeakFunctionListListener functionListListener = new WeakFunctionListListener(this);

    /**
     * Looks the hook up in the extension registry on every call; callers use the result without a
     * null check, so the hook has to be registered.
     */
    private XQueryPalettePageHook getPaletteHook() {
        ExtensionRegistry extRegistry = ExtensionRegistry.getExtensionRegistry();
        return (XQueryPalettePageHook)extRegistry.getHook(XQueryPalettePageHook.ELEMENT_XQUERY_PALETTE_PAGE_HOOK);   
    }   
    
    /**
     * Returns the custom palette content for the current context.
     * 
     * @param context The context to consider when searching for palette content.
     * @return A list<XQueryPaletteTree>
     */
    private List<XQueryPaletteTree> getCustomPaletteTree(Context context) {
        // Retrieve all custom page definitions from the palette hook.
        List<XQueryPalettePageHook.CustomPageDescriptor> customPageDescriptors =
            getPaletteHook().getCustomPageDescriptors();
   
        // For each custom page, construct a XQueryPaletteTree.
        List<XQueryPaletteTree> paletteTrees = new ArrayList<XQueryPaletteTree>();
        // Produces one tree per descriptor, in the hook's order; setContext sorts the trees
        // afterwards.
        for (XQueryPalettePageHook.CustomPageDescriptor pageDescr : customPageDescriptors) {
            paletteTrees.add(XQueryPaletteTree.createXQueryPaletteTree(pageDescr.getId(),
                                                                       pageDescr.getResourcePath()));
        }
        return paletteTrees;    
    }

    /**
     * Null-tolerant equality: two nulls are equal, a single null is not, and otherwise
     * Context.equals decides.
     */
    private boolean eq(Context c1, Context c2) {
        if (c1 == c2)
            return true;
        if (c1 == null || c2 == null)
            return false;
        return c1.equals(c2);
    }

    public void setContext(Context context) {
        FUNCTION_CLASS_MANAGER= new FunctionClassManager(context);
        Context oldContext = this.context;
        // The field is updated even when the new context is equal, so later calls compare against
        // the most recent object; an equal context returns here without a rebuild or any
        // notification.
        Context newContext = this.context = context;
        if (eq(oldContext, newContext))
            return;

        final List<PalettePage> oldPages = new ArrayList<PalettePage>(this.palettePages);
        final List<PalettePage> newPages = new ArrayList<PalettePage>();

        List<XQueryPaletteTree> paletteTrees = getCustomPaletteTree(context);
        Collections.sort(paletteTrees);
        for (XQueryPaletteTree paletteTree : paletteTrees) {
            XQueryPalettePage page =
                new XQueryPalettePage(paletteTree.getId(), paletteTree.getLabel(),
                                         paletteTree.getTip(), paletteTree.getIcon(),
                                         TYPE_JAVA, SHOW_FOR_TYPES, TECHNOLOGY_SCOPE);
            newPages.add(page);
            // Each child of a tree becomes one group holding a single unnamed section; the child's
            // label serves as both the group id and the group name.
            for (PaletteTreeNode groupNode : paletteTree.getChildren()) {
                String groupId = groupNode.getLabel();
                String groupName = groupNode.getLabel();
                String groupTip  = groupNode.getTip();

                final XQueryPaletteGroup group = new XQueryPaletteGroup(groupName, groupTip, groupId, TYPE_JAVA);
                page.addGroup(group);

                final XQueryPaletteSection section = new XQueryPaletteSection(null, groupId);
                group.addSection(section);

                // Weight records each item's position inside its group (0, 1, 2 and so on), stored
                // as string data on the item.
                int itemWeight = 0;
                for (PaletteTreeNode pathItem : groupNode.getChildren()) {
                    String itemId = pathItem.getLabel();
                    String itemName = pathItem.getLabel();
                    String itemTip  = pathItem.getTip();
                    String itemIcon = pathItem.getIcon();
                    XQueryPaletteItem item = new XQueryPaletteItem(
                        itemId, PROVIDER_ID, itemName, itemTip,
                        oracle.tip.tools.ide.common.utils.ImageLoader.getImageIconByFile(itemIcon,
                              getClass().getClassLoader()), TYPE_JAVA, paletteTree.isXQFunctionPalette());
                    item.setData("weight", String.valueOf(itemWeight++));
                    section.addItem(item);
                }
            }
        }

        final List<IXQueryPalettePageCustomizer> pageCustomizers =
            getPaletteHook().getPageCustomizers();
        
        // Customizer pages follow the descriptor pages, in hook order; null or empty results are
        // skipped.
        for (IXQueryPalettePageCustomizer customizer : pageCustomizers) {
            List<PalettePage> pages = customizer.getCustomPalettePages(context);
            if ((null != pages) && !pages.isEmpty()) {
                newPages.addAll(customizer.getCustomPalettePages(context));                
            }
        }

        // The functions page is always the last page added before customizePages runs, so every
        // customizer sees the complete list and may change it.
        newPages.add(createFunctionsPage());

        for (IXQueryPalettePageCustomizer customizer : pageCustomizers) {
            customizer.customizePages(context, newPages);
        }

        final Set<PalettePage> addedPages = new HashSet<PalettePage>();
        final Set<PalettePage> updatedPages = new HashSet<PalettePage>();
        this.palettePages.clear();
        // New pages are matched to old ones with equals. When both pages of a match are
        // XQueryPalettePage, the old instance is kept with the new content merged in, so listeners
        // keep the object they already hold. That page counts as updated only if Merge.merge
        // reports a change. Any other match replaces the old page and always counts as updated,
        // and unmatched new pages count as added.
        for (PalettePage newPage : newPages) {
            int oldIndex = oldPages.indexOf(newPage);
            if (oldIndex >= 0) {
                // Removing each matched page from oldPages leaves only the pages missing from the
                // new list, and these become the removed set.
                PalettePage oldPage = oldPages.remove(oldIndex);
                if (oldPage instanceof XQueryPalettePage && newPage instanceof XQueryPalettePage) {
                    boolean changed = Merge.merge((XQueryPalettePage)oldPage, (XQueryPalettePage)newPage);
                    this.palettePages.add(oldPage);
                    if (changed) {
                        updatedPages.add(oldPage);
                    }
                } else {
                    this.palettePages.add(newPage);
                    updatedPages.add(newPage);
                }
            } else {
                this.palettePages.add(newPage);
                addedPages.add(newPage);
            }
        }

        final Set<PalettePage> removedPages = new HashSet<PalettePage>(oldPages);

        if (!removedPages.isEmpty()) {
            Logger.getLogger(XQueryPalettePages.class.getName()).fine("DEBUG POING REMOVED PAGES ARE NOT EMPTY");
        }

        // Every listener is notified once per rebuild, even when all three sets are empty. The
        // copy-on-write list hands out a snapshot, so listeners that are added or removed during
        // the loop do not disturb it.
        Iterator<PalettePagesListener> it = listeners.iterator();
        while (it.hasNext()) {
            PalettePagesListener listener = it.next();
            listener.palettePagesChanged(addedPages, removedPages, updatedPages);
        }
    }

    /**
     * Creates and returns a new XQueryPalettePage for the XQuery functions.
     * @return page
     */
    private XQueryPalettePage createFunctionsPage() {

        // Built fresh on each call, with a fixed id, a localized label, and empty tip and icon
        // values.
        XQueryPalettePage functionsPage =
            new XQueryPalettePage(ID_XQUERY_FUNCTIONS_PAGE,
                                  I18NXQueryUtils.getResource("user.define.functions"), "", "",
                                  TYPE_JAVA, SHOW_FOR_TYPES, TECHNOLOGY_SCOPE);
        
        // Keep the function list to deregister the listener later.
        final FunctionList oldFunctionList = this.functionList;
        // The function list is fetched again for the current context; a null context drops it.
        this.functionList = context == null ? null : FunctionList.getFunctionsList(context);
        final FunctionList newFunctionList = this.functionList;
        // Register and deregister at the function list.
        if (oldFunctionList != newFunctionList) {
            if (oldFunctionList != null) {
                oldFunctionList.removeFunctionListListener(this.functionListListener);
            }
            if (newFunctionList != null) {
                newFunctionList.addFunctionListListener(this.functionListListener);
            }

            // For a newly attached list that is already disposed, this queues the same
            // event-thread refresh that functionListDisposed schedules.
            if (newFunctionList != null && newFunctionList.isDisposed()) {
                SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            XQueryPalettePages.this.updateFunctionsPage();
                        }
                    });
            }
        }

        final List<IXQueryPalettePageCustomizer> pageCustomisers =
            getPaletteHook().getPageCustomizers();
        
        // User-defined function groups are gathered from every customizer, in hook order, and only
        // while a context is set; null group lists are skipped. XQueryPalettePageCustomizer, for
        // example, contributes one group.
        if ((null != this.context) && (null != pageCustomisers)) {
            List<DefaultPaletteGroup> allUDFItems = new ArrayList<DefaultPaletteGroup>();
            for (IXQueryPalettePageCustomizer customiser : pageCustomisers) {
                List<DefaultPaletteGroup> groups =
                    customiser.getUserDefinedFunctionPaletteItems(this.context);
                if (null != groups) {
                    allUDFItems.addAll(groups);   
                }
            }            
            for (DefaultPaletteGroup group : allUDFItems) {
                functionsPage.addGroup(group);                
            }
        }
        return functionsPage;
    }

    /**
     * Updates the palette after a function list change
     */
    private void updateFunctionsPage() {
        // createFunctionsPage also fetches the function list again and may move the listener. The
        // fresh page is merged into the existing page found by equals, so the page object that
        // listeners hold stays the same; if no page matches, nothing happens.
        final XQueryPalettePage newPage = createFunctionsPage();
        int index = palettePages.indexOf(newPage);
        if (index >= 0) {
            final XQueryPalettePage oldPage = (XQueryPalettePage)palettePages.get(index);
            Merge.merge(oldPage, newPage);

            // If not mapping, we have not much to do.           
            Editor editor = EditorManager.getEditorManager().getCurrentEditor();
            // The merge has already been applied at this point; only the broadcast is skipped when
            // no current editor has a node.
            if (null == editor || null == editor.getContext() || null == editor.getContext().getNode()) {
                return;
            }

            // Only the existing page is reported, as updated, even if Merge.merge found no change.
            final Set<PalettePage> updatedPages = Collections.singleton((PalettePage)oldPage);

            // Broadcast
            final Set<PalettePage> addedPages = Collections.emptySet();
            final Set<PalettePage> removedPages = Collections.emptySet();           
            for (PalettePagesListener listener : listeners) {
                listener.palettePagesChanged(addedPages, removedPages, updatedPages);
            }
        }
    }

    /**
     * Returns the third page when there are at least three and the first page otherwise. For
     * example, [A, B, C, D] gives C, [A, B] gives A, and an empty list gives null.
     */
    public PalettePage getPreferredPage() {
        if (palettePages != null && palettePages.size() > 0) {
            if (palettePages.size()>=3) {
                return palettePages.get(2);
            } else {
                return palettePages.get(0);
            }
        }
        return null;
    }

    public PaletteItem getItem(String providerId, String itemId) {
        // Empty or null ids, and ids of any other provider, find nothing.
        if (providerId == null || providerId.length() == 0 || itemId == null || itemId.length() == 0) {
            return null;
        }
        if (!PROVIDER_ID.equals(providerId)) {
            return null;
        }
        Iterator<PalettePage> pages = palettePages.iterator();
        while(pages.hasNext()) {
            PalettePage page = pages.next();
            // Pages are scanned in order and the first page holding itemId wins; each page is cast
            // to DefaultPalettePage, so every page in the list has to be of that type.
            PaletteItem item = ((DefaultPalettePage)page).getItem(itemId);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    public Collection<PalettePage> getPages() {
        // A read-only view of the live list: callers see later rebuilds but cannot change the
        // list.
        return Collections.<PalettePage>unmodifiableList(palettePages);
    }

    public void addPalettePagesListener(PalettePagesListener listener) {
        // Null listeners are ignored; adding the same listener twice makes it be notified twice,
        // because the list keeps duplicates.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removePalettePagesListener(PalettePagesListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * @see oracle.xquery.mapper.core.ui.common.mapper.views.IMappingFunctionIconRegistry
     */
    public Icon getIcon(QName functionName, int arity) {
        // Use the icon of a matching mapper function, if any
        
        List<FunctionClass> xqFuncs = FUNCTION_CLASS_MANAGER.getXQueryMapperFunctions();
        // Matches on local name and namespace through CommonUtils.nullEquals, and the first match
        // wins. Arity is not compared, so overloads share an icon, and names with no match get the
        // default function icon.
        for(FunctionClass func: xqFuncs){
            if(CommonUtils.nullEquals(functionName.getLocalPart(), func.getName()) 
                    && CommonUtils.nullEquals(functionName.getNamespaceURI(), func.getNamespace())){
                return func.getIcon();
            }
        }

        return DEFAULT_ICON;
    }
    
    /**
     * Weak adaptor for function list listener.
     */
    private static final class WeakFunctionListListener
        extends WeakReference<XQueryPalettePages>
        implements FunctionListListener {
        /**
         * Because the adaptor is itself the weak reference, the function list can keep it
         * registered without keeping the palette pages alive; after the pages are collected, the
         * next callback unregisters it.
         */
        private WeakFunctionListListener(XQueryPalettePages referent) {
            super(referent);
        }

        public void functionListDisposed(final FunctionList list) {
            // Work moves to the Swing event thread, and the referent is read only there, so it may
            // have been collected between the callback and the run.
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        XQueryPalettePages palettePages = get();
                        if (palettePages == null) {
                            list.removeFunctionListListener(WeakFunctionListListener.this);
                            return;
                        }
                        palettePages.updateFunctionsPage();
                    }
                });
        }

        /**
         * Handled the same way as disposal: either refresh the functions page or, if the pages are
         * gone, unregister from the list.
         */
        public void functionListChanged(final FunctionList list) {
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        XQueryPalettePages palettePages = get();
                        if (palettePages == null) {
                            list.removeFunctionListListener(WeakFunctionListListener.this);
                            return;
                        }
                        palettePages.updateFunctionsPage();
                    }
                });
        }
    }

}
