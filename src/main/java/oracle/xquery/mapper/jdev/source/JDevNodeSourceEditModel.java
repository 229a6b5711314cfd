package oracle.xquery.mapper.jdev.source;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

import oracle.ide.model.Node;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.buffer.TextBufferFactory;
import oracle.javatools.buffer.TextBufferListener;
import oracle.tip.tools.ide.utils.URIUtil;
import oracle.xquery.mapper.core.source.IIdentifiableSource;
import oracle.xquery.mapper.core.source.ISourceEditModel;
import oracle.xquery.mapper.core.source.SourceModelChange;

/**
 * Concrete implementation for a source model that serves as delegate object the
 * XQuery mapper graphical model. This source model implementation is based on
 * the JDeveloper UI text buffer. Therefore, the correctness of the mapper
 * graphical model depends on the correctness of the updates at this specific
 * source model. Specifically, if no edit session is running, the model is not
 * allowed to change its state. Otherwise these changes require that at least
 * the write lock is acquired, which is enforced by the model. UI components
 * accessing via the text buffer must obey that to avoid damaging the UI model.
 * <br>Creating an model based on a node must be performed with
 * appropriate parameters, e.g. the text buffer of the node.
 */
public class JDevNodeSourceEditModel implements ISourceEditModel<UndoableEdit>, IIdentifiableSource {
    /**
     * Null marks the model as disposed. It is volatile so that a disposal under the write lock is
     * seen by readers on other threads.
     */
    private volatile TextBuffer textBuffer;
    private final CopyOnWriteArrayList<SourceModelListener> listeners = new CopyOnWriteArrayList<SourceModelListener>();
    private volatile Node node;
    /**
     * This is the thread that owns the open edit session, or null if there is none. The session
     * checks compare it with the current thread, so another thread's session counts as "no
     * session" here.
     */
    private volatile Thread editSessionThread;
    private volatile UndoableEdit lastUndoableEdit;

    /**
     * Constructs a new instance of this model based on the specified node.
     *
     * @param node The node.
     * @param textBuffer The text buffer containing the source text model.
     * @throws IllegalArgumentException In case <em>node</em> or <em>textBuffer</em>
     * are <em>null</em>.
     * @throws IllegalStateException If the text buffer is not write locked by the caller.
     */
    public JDevNodeSourceEditModel(final Node node, final TextBuffer textBuffer) {
        if (node == null) {
            throw new IllegalArgumentException("node is null");
        }
        if (textBuffer == null) {
            throw new IllegalArgumentException("textBuffer is null");
        }
        // 2 is the write lock status
        if (textBuffer.getLockStatus() != 2) {
            throw new IllegalStateException("Create model under write lock!");
        }

        this.node = node;
        this.textBuffer = textBuffer;
        // The buffer only holds a weak listener, so registering here does not keep this model
        // reachable from the buffer.
        this.textBuffer.addTextBufferListener(this.textBufferListener);
    }

    /**
     * Disposes the model. This method must be called under write lock to obey
     * thread-safety.
     * <br>It is not allowed to call this method during an edit session.
     *
     * @throws IllegalStateException In case no write lock is set.
     * <br>In case an edit session has started but not finished (critical).
     */
    public void dispose() {
        if (getTextBuffer().getLockStatus() != 2) {
            throw new IllegalStateException("Expire source model under write lock on node close!");
        }
        // While any thread holds a session, the listener is detached and a buffer edit is open, so
        // disposing now would leave both dangling.
        if (this.editSessionThread != null) {
            throw new IllegalStateException("Must never happen");
        }
        // Detach the listener before nulling the buffer, because afterwards the reference needed
        // to remove it is gone.
        this.textBuffer.removeTextBufferListener(this.textBufferListener);
        this.textBuffer = null;
        this.listeners.clear();
        this.node = null;
    }

    private boolean isDisposed() {
        return (this.textBuffer == null);
    }

    private void checkIsNotDisposed() {
        if (isDisposed()) {
            throw new IllegalStateException("Model is disposed");
        }
    }

    /** {@inheritDoc} */
    public boolean hasEditSession() {
        return this.editSessionThread == Thread.currentThread();
    }

    private void checkIsInEditSession() {
        if (this.editSessionThread != Thread.currentThread()) {
            throw new IllegalStateException("Start edit session first!");
        }
    }

    private void checkIsNotInEditSession() {
        if (this.editSessionThread == Thread.currentThread()) {
            throw new IllegalStateException("Edit session is already started!");
        }
    }

    /**
     * The field is read once, and the disposal check runs after the read. A buffer is therefore
     * never returned as null.
     */
    private TextBuffer getTextBuffer() {
        final TextBuffer tb = this.textBuffer;
        checkIsNotDisposed();
        return tb;
    }

    /** {@inheritDoc} */
    public void addSourceModelListener(final SourceModelListener listener) {
        // The listener is added before the disposal check. If dispose() ran concurrently, the
        // clear below drops it, so no listener stays on a disposed model.
        this.listeners.add(listener);
        if (isDisposed()) {
            this.listeners.clear();
        }
    }

    /** {@inheritDoc} */
    public void removeSourceModelListener(final SourceModelListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Notifies all registered listeners about the specified source model
     * change.
     *
     * @param change The source model change.
     */
    protected void fireSourceChanged(final SourceModelChange change) {
        // The copy-on-write list iterates a snapshot, so listeners may add or remove themselves
        // during notification.
        for (final SourceModelListener sml : this.listeners) {
            try {
                sml.sourceChanged(change);
            } catch (RuntimeException e) { // migitate runtime exceptions thrown by listeners, e.g. mapper graphical model
                // but do not hide it from the administrator
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Unexpected runtime exception during listener notification", e);
            }
        }
    }

    /** {@inheritDoc} */
    public void startEditSession() throws Exception {
        checkIsNotInEditSession();
        final TextBuffer tb = getTextBuffer();
        tb.beginEdit();
        // While the session is open, single inserts and removes fire no ADD/REMOVE events.
        // Listeners get one EDIT event when the session ends.
        tb.removeTextBufferListener(this.textBufferListener);
        this.editSessionThread = Thread.currentThread();
    }

    /** {@inheritDoc} */
    public UndoableEdit endEditSession() throws Exception {
        checkIsInEditSession();
        final TextBuffer tb = getTextBuffer();
        tb.writeLock(); // must be locked on endEdit
        try {
            // Ownership is released before listeners are notified, so a listener sees
            // hasEditSession() as false.
            this.editSessionThread = null;
            final UndoableEdit undoableEdit = tb.endEdit();
            // The listener is re-attached before firing, so later buffer changes outside a session
            // produce events again.
            tb.addTextBufferListener(this.textBufferListener);
            this.lastUndoableEdit = undoableEdit;
            fireSourceChanged(new SourceModelChange(SourceModelChange.ChangeType.EDIT, this));
            return undoableEdit;
        } finally {
            tb.writeUnlock();
        }
    }

    /**
     * Returns the undoable edit of the last finished edit session.
     *
     * @return The last undoable edit, or <em>null</em>.
     */
    public UndoableEdit getLastUndoableEdit() {
        return this.lastUndoableEdit;
    }

    /** {@inheritDoc} */
    public String getText(final int offset, final int length) throws Exception {
        final TextBuffer tb = getTextBuffer();
        tb.readLock();
        try {
            // dispose() requires the write lock, so this check under the read lock stays valid
            // until the read is done.
            checkIsNotDisposed();
            return tb.getString(offset, length);
        } finally {
            tb.readUnlock();
        }
    }

    /** {@inheritDoc} */
    public String getText() throws Exception {
        final TextBuffer tb = getTextBuffer();
        tb.readLock();
        try {
            checkIsNotDisposed();
            return tb.getString(0, tb.getLength());
        } finally {
            tb.readUnlock();
        }
    }

    /** {@inheritDoc} */
    public UndoableEdit insert(final int offset, final String insertion) throws Exception {
        final TextBuffer tb = getTextBuffer();
        checkIsInEditSession();
        // Mutation needs both an own edit session and the write lock. startEditSession() does not
        // take the write lock, so the caller must hold it.
        if (tb.getLockStatus() == 2) {
            return tb.insert(offset, insertion.toCharArray());
        }
        throw new IllegalStateException("Write lock is not acquired");
    }

    /** {@inheritDoc} */
    public UndoableEdit remove(final int offset, final int length) throws Exception {
        final TextBuffer tb = getTextBuffer();
        checkIsInEditSession();
        if (tb.getLockStatus() == 2) {
            return tb.remove(offset, length);
        }
        throw new IllegalStateException("Write lock is not acquired");
    }

    /** {@inheritDoc} */
    public UndoableEdit replace(final int offset, final int length, final String replacement) throws Exception {
        final TextBuffer tb = getTextBuffer();
        checkIsInEditSession();
        if (tb.getLockStatus() == 2) {
            // Remove and insert are wrapped in one compound edit so that undoing reverts both. For
            // example, replace(5, 3, "ab") removes offsets 5..7 and then inserts "ab" at 5.
            final CompoundEdit compEdit = new CompoundEdit();
            compEdit.addEdit(tb.remove(offset, length));
            compEdit.addEdit(tb.insert(offset, replacement.toCharArray()));
            compEdit.end();
            return compEdit;
        }
        throw new IllegalStateException("Write lock is not acquired");
    }

    /** {@inheritDoc} */
    public Reader getSourceReader() throws IOException {
        return TextBufferFactory.createReader(getTextBuffer());
    }

    /** {@inheritDoc} */
    public File getXQuerySourceFile() {
        File file = null;
        try {
            // A node URL that cannot be turned into a file URI yields null instead of an
            // exception.
            file = new File(URIUtil.toURI(this.node.getURL()));
        } catch (IllegalArgumentException e) {
            file = null;
        }
        return file;
    }

    /** {@inheritDoc} */
    public String getSourceIdentifier() {
        return this.node.getURL().toString();
    }

    /**
     * Returns a reasonable textual representation of this model.
     * <br>The result can but must not be serialized.
     *
     * @return A reasonable textual representation of this model.
     */
    @Override
    public String toString() {
        if (isDisposed()) {
            // The node is read into a local because a concurrent dispose() may null the field.
            final Node n = this.node;
            return "Node: " + (n == null ? null : n.getURL()) + "; Content: DISPOSED! ";
        }
        return "Node: " + getSourceIdentifier() + "; Content: " + this.textBuffer.getString(0, this.textBuffer.getLength());
    }

    /**
     * Field initializers run before the constructor body, so the constructor registers a non-null
     * listener.
     */
    private final TextBufferListener textBufferListener = new WeakTextBufferListener(this);

    /**
     * Implementation of the text buffer listener that holds a weak reference
     * to the enclosing model to be notified.
     */
    private static final class WeakTextBufferListener extends WeakReference<JDevNodeSourceEditModel> implements TextBufferListener {
        private WeakTextBufferListener(final JDevNodeSourceEditModel sourceEditModel) {
            super(sourceEditModel);
        }

        /**
         * {@inheritDoc}
         * <br>Will fire an {@link SourceModelChange.ChangeType#ADD} change
         * type in case the model has not been garbage collected.
         */
        public void insertUpdate(final TextBuffer textBuffer, final int offset, final int length, final char[] data) {
            final JDevNodeSourceEditModel sourceEditModel = get();
            if (sourceEditModel == null) {
                textBuffer.removeTextBufferListener(this);
            } else {
                sourceEditModel.fireSourceChanged(new SourceModelChange(SourceModelChange.ChangeType.ADD, sourceEditModel));
            }
        }

        /**
         * {@inheritDoc}
         * <br>Will fire an {@link SourceModelChange.ChangeType#REMOVE} change
         * type is the model has not been garbage collected.
         */
        public void removeUpdate(final TextBuffer textBuffer, final int offset, final int length, final char[] data) {
            final JDevNodeSourceEditModel sourceEditModel = get();
            if (sourceEditModel == null) {
                textBuffer.removeTextBufferListener(this);
            } else {
                sourceEditModel.fireSourceChanged(new SourceModelChange(SourceModelChange.ChangeType.REMOVE, sourceEditModel));
            }
        }

        /** {@inheritDoc} */
        public void attributeUpdate(final TextBuffer textBuffer, final int attribute) {
            // Attribute changes fire nothing. The callback only serves to clean up after a
            // collected model.
            final JDevNodeSourceEditModel sourceEditModel = get();
            if (sourceEditModel == null) {
                textBuffer.removeTextBufferListener(this);
            }
        }
    }
}
