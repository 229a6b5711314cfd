/* Stand-in for the host IDE's background tasks (oracle.ide.index.task.BackgroundTask), written from this project's calls. */
package oracle.ide.index.task;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * A task run on a daemon thread; {@link #get()} waits for its result.
 */
public class BackgroundTask<T> extends FutureTask<T> {
  public BackgroundTask(Callable<T> callable) {
    super(callable);
  }

  /** Starts the task on its own thread and returns it. */
  public BackgroundTask<T> start() {
    Thread thread = new Thread(this, "BackgroundTask");
    thread.setDaemon(true);
    thread.start();
    return this;
  }
}
