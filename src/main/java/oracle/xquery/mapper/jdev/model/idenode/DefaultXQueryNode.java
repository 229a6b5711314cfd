/*
 * Represents .xqy files as IDE nodes: it supplies their icon, recognizes URLs by suffix, and hands
 * out one extension facility per workspace and project pair. getXQueryExtensionFacility builds an
 * ExtFacilityContext key from the IDE context and looks it up under a read lock. On a miss with
 * create set, it takes the upgraded lock, checks again, makes a DefaultExtensionFacility and
 * records it in two weak maps. The per-node map holds facilities only weakly, and the static map
 * maps each facility back to its key, so an entry lasts as long as callers keep the facility
 * reachable.
 */
package oracle.xquery.mapper.jdev.model.idenode;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import oracle.ide.Context;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.ide.net.URLFileSystem;
import oracle.xquery.mapper.core.common.util.FcStrUtil;
import oracle.xquery.mapper.core.model.extension.IXQueryExtensionFacility;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;

public class DefaultXQueryNode extends AbstractXQueryNode {
    public static final String DEFAULT_EXTENSION = ".xqy";
    /**
     * Entries keep the leading dot; recognizeURL compares them directly with the URL suffix, while
     * DefaultLanguageSupportCustomizer strips the dot.
     */
    public static final String[] RECOGNIZED_EXTENSIONS = new String[]{
            DEFAULT_EXTENSION
    };

    /**
     * Weak on both key and value: an entry goes once its facility or key is unreachable, so the
     * node itself never keeps facilities alive.
     */
    private final Map<ExtFacilityContext, WeakReference<IXQueryExtensionFacility>> contextToExtFacilityMap = Collections.synchronizedMap(new WeakHashMap<ExtFacilityContext, WeakReference<IXQueryExtensionFacility>>());
    /**
     * Weakly keyed by facility; its strong value keeps the matching key of the per-node map
     * reachable for as long as the facility is.
     */
    private static final Map<IXQueryExtensionFacility, ExtFacilityContext> extFacilityToContextMap = Collections.synchronizedMap(new WeakHashMap<IXQueryExtensionFacility, ExtFacilityContext>());

    static {
        registerTextHistorian(DefaultXQueryNode.class);
    }

    /**
     * Default constructor.
     */
    public DefaultXQueryNode() { }

    /**
     * Creates a node for the given URL.
     */
    public DefaultXQueryNode(URL url) {
        super(url);
    }

    public Icon getIcon() {
      URL imageUrl =
        this.getClass().getResource("/oracle/xquery/mapper/jdev/ui/gallery/xquery_map_16x16.png");
      // The icon is loaded anew on each call.
      ImageIcon imageIcon = new ImageIcon(imageUrl);
      return imageIcon;
    }

    @Override
    public String[] getRecognizedExtensions() {
        return RECOGNIZED_EXTENSIONS;
    }

    @Override
    public boolean recognizeURL(URL url) {
        String suffix = URLFileSystem.getSuffix(url);

        if (!FcStrUtil.isBlank(suffix)) {
            for (String ext : getRecognizedExtensions()) {
                // Comparison is exact and case-sensitive; a blank suffix is never recognized.
                if (suffix.equals(ext)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected void cleanupWeakCaches() {
        // isEmpty on a WeakHashMap purges entries whose keys were collected, so the call itself
        // does the cleanup and the empty branches do nothing.
        if (extFacilityToContextMap.isEmpty()) {
            // Trigger a "vacuum" action on the weak maps
        }
        if (contextToExtFacilityMap.isEmpty()) {
            // Trigger a "vacuum" action on the weak map
        }

        super.cleanupWeakCaches();
    }

    @Override
    protected IXQueryExtensionFacility getXQueryExtensionFacility(boolean create,
                                                                  Context context) {
        cleanupWeakCaches();
        // A new key object on every call; lookups still match because equals and hashCode depend
        // only on the workspace and project.
        ExtFacilityContext extFacilityContext = new ExtFacilityContext(context);
        readLock();
        try {
            WeakReference<IXQueryExtensionFacility> extFacilityRef = contextToExtFacilityMap.get(extFacilityContext);
            IXQueryExtensionFacility extFacility =
                extFacilityRef == null ? null : extFacilityRef.get();
            if (extFacility != null || !create) {
                return extFacility;
            }
        } finally {
            readUnlock();
        }

        upgradeLock();
        try {
            // Re-read from weak map in case another thread set it first before we upgraded to a write lock
            WeakReference<IXQueryExtensionFacility> extFacilityRef = contextToExtFacilityMap.get(extFacilityContext);
            IXQueryExtensionFacility extFacility =
                extFacilityRef == null ? null : extFacilityRef.get();
            if (extFacility != null) {
                return extFacility;
            }

            // Create new extension facility if none exists for the given context
            extFacility = new DefaultExtensionFacility(extFacilityContext.getProject(), this, context);

            // Remove the weak map entry first, and then re-add the entry to the weak map
            extFacilityRef = new WeakReference<IXQueryExtensionFacility>(extFacility);
            // Removing first makes the stored key this very object, which extFacilityToContextMap
            // references; put alone would keep an older equal key that nothing holds, letting the
            // entry vanish while the facility lives.
            contextToExtFacilityMap.remove(extFacilityContext);
            contextToExtFacilityMap.put(extFacilityContext, extFacilityRef);

            // Entries are never removed explicitly from this map
            extFacilityToContextMap.put(extFacility, extFacilityContext);

            return extFacility;
        } finally {
            upgradeUnlock();
        }
    }

    /* Cache context - to determine when we need to recreate the extension facility */
    // Only the Workspace and the Project are considered.
    private static final class ExtFacilityContext {
        private final Workspace workspace;
        private final Project project;

        /**
         * A null context yields a key with both fields null, equal to every other such key.
         */
        public ExtFacilityContext(Context context) {
            this.workspace = context == null ? null : context.getWorkspace();
            this.project = context == null ? null : context.getProject();
        }

        public ExtFacilityContext(Workspace workspace, Project project) {
            this.workspace = workspace;
            this.project = project;
        }

        public Workspace getWorkspace() {
            return this.workspace;
        }

        public Project getProject() {
            return this.project;
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final ExtFacilityContext that = (ExtFacilityContext) o;

            // Workspace and Project are compared by identity
            return this.project == that.project && this.workspace == that.workspace;
        }

        /**
         * Combines as 31 * workspace hash + project hash, treating null as 0; identical fields
         * always give identical hashes, matching the identity comparison in equals.
         */
        public int hashCode() {
            int result = (workspace != null ? workspace.hashCode() : 0);
            result = 31 * result + (project != null ? project.hashCode() : 0);
            return result;
        }
    }
}
