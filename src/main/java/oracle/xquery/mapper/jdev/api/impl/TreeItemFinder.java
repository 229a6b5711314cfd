package oracle.xquery.mapper.jdev.api.impl;

/**
 * Decides, item by item, what a FinderProcessor is looking for in a tree. The processor calls
 * goDown before it tests the children of an item and goUp after, so a finder can track the level.
 */
public interface TreeItemFinder<T> {

    /**
     * Tests treeItem. result may be reused for the answer; when null a new one is returned.
     */
    public FindResult process(T treeItem, FindResult result);

    /**
     * Called before the children of the current item are tested; false stops the descent.
     */
    public boolean goDown();

    /**
     * Called after the children of the current item were tested.
     */
    public void goUp();

    /**
     * Whether an item is the one sought, and whether its children are worth testing.
     */
    public static class FindResult {
        private boolean mFit;
        private boolean mDrillDeeper;

        public FindResult(boolean fit, boolean drillDeeper) {
            mFit = fit;
            mDrillDeeper = drillDeeper;
        }

        public boolean isFit() {
            return mFit;
        }

        public void setFit(boolean fit) {
            mFit = fit;
        }

        public boolean drillDeeper() {
            return mDrillDeeper;
        }

        public void setDrillDeeper(boolean drillDeeper) {
            mDrillDeeper = drillDeeper;
        }
    }

    /**
     * A finder that follows a path of steps, one step per level below the root. mStepIndex is the
     * step the items of the current level are tested against: -1 at the root, 0 for its children.
     */
    public abstract static class AbstractTreePathFinder<T, S> implements TreeItemFinder<T> {
        protected S[] mStepPath;
        protected int mStepIndex = -1;

        public boolean goDown() {
            mStepIndex++;
            return mStepIndex < mStepPath.length;
        }

        public void goUp() {
            mStepIndex--;
        }
    }
}
