/*
 * Keeps the token and issue lists for a text buffer current by recompiling it on a background
 * executor that all instances share. Buffer edits reach the model through a listener that holds
 * the model only weakly. Each edit cancels any pending compile and schedules a new one one second
 * later, so a quick run of edits ends in a single compile. A compile reads the buffer under its
 * read lock, replaces both lists, marks the model up to date and notifies model listeners. A null
 * state means the model is disposed, and after that refresh and scheduleCompile do nothing.
 */
package oracle.xquery.spec2004.model;

import java.io.CharArrayReader;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.buffer.TextBufferListener;
import oracle.xquery.spec2004.XQuery2004Node;

import weblogic.xml.query.compiler.parser.XQueryToken;

/**
 * A high level model class containing an abstract representation of
 * an XQuery (spec 2004) file.
 */
public class XQ2004Model {
  /**
   * The weak listener lets the model be collected while the buffer is still alive, and the first
   * compile is queued with no delay because the state starts as NEEDS_REFRESH.
   */
  public XQ2004Model(TextBuffer textBuffer, XQuery2004Node xqueryNode) {
    this.textBuffer = textBuffer;
    textBuffer.addTextBufferListener(new WeakTextBufferListener(this));
    this.node = xqueryNode;
    // A copy-on-write list lets fireModelUpdated iterate on the compile thread while other threads
    // add or remove listeners.
    listeners = new CopyOnWriteArrayList<XQ2004ModelListener>();

    // start first compile right away, asynchronously on the compilation executor
    scheduleCompile(0);
  }

  /**
   * Stays null until the first compile finishes, and then holds the latest compile's list.
   */
  public List<XQ2004CompilationIssue> getXQueryIssues() {
    return issues;
  }

  public List<XQueryToken> getAllTokens() {
    return allTokens;
  }

  /**
   * Marks the model stale so that scheduleCompile will queue a compile, and a delay of 1000 makes
   * the compile run one second after the most recent call.
   */
  public synchronized void refresh(long delay) {
    if (state == null)
      return;
    state = State.NEEDS_REFRESH;
    scheduleCompile(delay);
  }

  /**
   * Runs on an executor thread and returns at once when no refresh has been requested since the
   * last compile.
   */
  private void compileXQuery() {
    if (state == State.UP_TO_DATE)
      return;
    textBuffer.readLock();
    state = State.COMPILING;
    try {
      int length = textBuffer.getLength();
      char[] chars = textBuffer.getChars(0, length);
      Reader reader = new CharArrayReader(chars);
      XQ2004Compilation.Result result = XQ2004Compilation.compileXQuery2004(reader);
      allTokens = result.getAllTokens();
      issues = result.getIssues();
    } finally {
      // A dispose that happens during a compile leaves the state null, so a disposed model is
      // never marked up to date again.
      synchronized (this) {
        if (state != null)
          state = State.UP_TO_DATE;
      }
      textBuffer.readUnlock();
      // Listeners are called on the compile thread after the read lock is released.
      fireModelUpdated();
    }
  }

  private void fireModelUpdated() {
    for (XQ2004ModelListener listener : listeners)
      listener.modelUpdate();
  }

  /**
   * Cancels a pending compile, clears the current issues and nulls the state so no later compile
   * is scheduled.
   */
  public synchronized void dispose() {
    unSchedule();
    if (issues != null)
      issues.clear();
    state = null;
  }

  private enum State {
    NEEDS_REFRESH,
    COMPILING,
    UP_TO_DATE
  }

  private void unSchedule() {
    if (scheduledCompileFuture != null) {
      // Passing false lets a compile that is already running finish instead of interrupting it.
      scheduledCompileFuture.cancel(false);
      scheduledCompileFuture = null;
    }
  }

  /**
   * Replaces any pending compile, and queues a new one only for a live, stale model; a negative
   * delay is clamped to zero, so a delay of -5 runs at once.
   */
  public synchronized void scheduleCompile(long delayMS) {
    unSchedule();
    if (state != null && state != State.UP_TO_DATE) {
      scheduledCompileFuture = COMPILATION_EXECUTOR.schedule(new Runnable() {
          @Override
          public void run() {
            compileXQuery();
          }
        }, Math.max(0, delayMS), TimeUnit.MILLISECONDS);
    }
  }

  public void addModelListener(XQ2004ModelListener listener) {
    listeners.add(listener);
  }

  public void removeModelListener(XQ2004ModelListener listener) {
    listeners.remove(listener);
  }

  public interface XQ2004ModelListener {
    void modelUpdate();
  }

  /** Listener responsible for triggering model updates when textbuffer changes */
  private static final class WeakTextBufferListener extends WeakReference<XQ2004Model> implements TextBufferListener {
    public WeakTextBufferListener(XQ2004Model xqModel) {
      super(xqModel);
    }

    /**
     * When the model has been garbage collected, the listener removes itself from the buffer;
     * otherwise it requests a refresh one second out.
     */
    private void processModel(TextBuffer buffer) {
      XQ2004Model xqModel = get();
      if (xqModel == null) {
        buffer.removeTextBufferListener(this);
      }
      else {
        xqModel.refresh(1000);
      }
    }

    @Override
    public void insertUpdate(TextBuffer textBuffer, int offset, int count, char[] insertedData) {
      processModel(textBuffer);
    }

    @Override
    public void removeUpdate(TextBuffer textBuffer, int offset, int count, char[] removedData) {
      processModel(textBuffer);
    }

    @Override
    public void attributeUpdate(TextBuffer textBuffer, int attribute) {
      processModel(textBuffer);
    }
  }

  private State state = State.NEEDS_REFRESH;
  private ScheduledFuture<?> scheduledCompileFuture;
  /**
   * One static executor serves every model, so compiles from all open models wait in the same
   * queue.
   */
  private static final ScheduledExecutorService COMPILATION_EXECUTOR;

  static {
    // Wraps the default thread factory to add a recognisable prefix to each thread name.
    ThreadFactory threadFactory = new ThreadFactory() {
        private final ThreadFactory defaultThreadFactory = Executors.defaultThreadFactory();

        @Override
        public Thread newThread(Runnable r) {
          Thread thread = defaultThreadFactory.newThread(r);
          thread.setName("XQuery2004 model compilation [" + thread.getName() + "]");
          return thread;
        }
      };
    ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, threadFactory);
    executor.setMaximumPoolSize(4);
    COMPILATION_EXECUTOR = executor;
  }

  private TextBuffer textBuffer;
  private XQuery2004Node node;
  private List<XQ2004CompilationIssue> issues;
  private List<XQueryToken> allTokens;
  private List<XQ2004ModelListener> listeners;
}
