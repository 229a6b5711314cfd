/*
 * Stores the XQuery mapper's tree display settings (schema recursion depth, maximum tree size,
 * auto-expand flag and auto-visible level) in a HashStructure held under DATA_KEY in the IDE
 * property storage. Each setter first hands the raw value to the static setter on TypeUtil or
 * TreeNodeUtils, then writes the value into the structure. Each getter reads the value back, with
 * a default taken from the same utility class. Callers get an adapter through getInstance, and
 * listeners attach to the underlying structure.
 */
package oracle.xquery.mapper.jdev.ui.preferences;

import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.PropertyStorage;
import oracle.javatools.data.StructureChangeListener;
import oracle.xquery.mapper.core.mapper.type.util.TypeUtil;
import oracle.xquery.mapper.core.ui.mapper.util.TreeNodeUtils;

public class XQueryEditorPreferences extends HashStructureAdapter
{
    private static final String DATA_KEY =
            "oracle.xquery.mapper.jdev.ui.preferences.XQueryEditorPreferences";
    public static final String PREF_XQ_SCHEMA_RECURSION_DEPTH   = "oracle.xquery.schema.recursion.depth";
    public static final String PREF_XQ_SCHEMA_MAX_TREE_SIZE     = "oracle.xquery.schema.max.tree.size";
    public static final String PREF_XQ_AUTO_EXPAND_TREE         = "oracle.xquery.auto.expand.tree";
    public static final String PREF_XQ_AUTO_VISIBLE_TREE_LEVEL  = "oracle.xquery.auto.visible.tree.level";

    /**
     * Builds a new adapter on every call, wrapping the structure that findOrCreate returns for
     * DATA_KEY, so the settings live in that structure and not in the adapter object.
     */
    public static XQueryEditorPreferences getInstance(PropertyStorage prefs)
    {
        return new XQueryEditorPreferences(
                   findOrCreate(prefs, DATA_KEY));
    }

    private XQueryEditorPreferences(HashStructure hash)
    {
        super(hash);
    }

    public int getSchemaRecursionDepth() {
        return _hash.getInt(PREF_XQ_SCHEMA_RECURSION_DEPTH, TypeUtil.DEFAULT_SCHEMA_RECURSION_DEPTH);
    }

    /**
     * TypeUtil receives the value unchanged, but the stored value replaces zero or a negative
     * number with the default: a call with -3 passes -3 to TypeUtil and stores
     * DEFAULT_SCHEMA_RECURSION_DEPTH.
     */
    public void setSchemaRecursionDepth(int recursionDepth) {
        TypeUtil.setSchemaRecursionDepth(recursionDepth);
        _hash.putInt(PREF_XQ_SCHEMA_RECURSION_DEPTH, recursionDepth <= 0 ? TypeUtil.DEFAULT_SCHEMA_RECURSION_DEPTH : recursionDepth);
    }

    public int getSchemaMaxTreeSize() {
        return _hash.getInt(PREF_XQ_SCHEMA_MAX_TREE_SIZE, TypeUtil.DEFAULT_SCHEMA_MAX_TREE_SIZE);
    }

    public void setSchemaMaxTreeSize(int maxTreeSize) {
        TypeUtil.setSchemaMaxTreeSize(maxTreeSize);
        _hash.putInt(PREF_XQ_SCHEMA_MAX_TREE_SIZE, maxTreeSize <= 0 ? TypeUtil.DEFAULT_SCHEMA_MAX_TREE_SIZE : maxTreeSize);
    }

    public boolean isAutoExpandTree() {
        return _hash.getBoolean(PREF_XQ_AUTO_EXPAND_TREE, false);
    }

    public void setAutoExpandTree(boolean autoExpand) {
        TreeNodeUtils.setAutoExpandTree(autoExpand);
        _hash.putBoolean(PREF_XQ_AUTO_EXPAND_TREE, autoExpand);
    }

    public int getAutoVisibleTreeLevel() {
        return _hash.getInt(PREF_XQ_AUTO_VISIBLE_TREE_LEVEL, TreeNodeUtils.DEFAULT_AUTO_VISIBLE_TREE_LEVEL);
    }

    public void setAutoVisibleTreeLevel(int visibleLevel) {
        TreeNodeUtils.setAutoVisibleTreeLevel(visibleLevel);
        _hash.putInt(PREF_XQ_AUTO_VISIBLE_TREE_LEVEL, visibleLevel <= 0 ? TreeNodeUtils.DEFAULT_AUTO_VISIBLE_TREE_LEVEL : visibleLevel);
    }

    /**
     * Registers on the wrapped structure rather than on this adapter, so the listener sees changes
     * made through any adapter over the same structure.
     */
    public void addStructureChangeListener(StructureChangeListener listener) {
        _hash.addStructureChangeListener(listener);
    }

    public void removeStructureChangeListener(StructureChangeListener listener) {
        _hash.removeStructureChangeListener(listener);
    }

}
