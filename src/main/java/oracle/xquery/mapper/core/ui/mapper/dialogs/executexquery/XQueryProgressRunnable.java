/*
 * Runs a prepared XQuery through RunXQuery.runXQuery as a progress-dialog task and records whether
 * it finished or was cancelled. doWork clears the success flag, runs the query and sets the flag
 * only if nothing is thrown, while doCancel cancels the statement before the base cancel and then
 * marks the task cancelled.
 */
package oracle.xquery.mapper.core.ui.mapper.dialogs.executexquery;

import javax.xml.xquery.XQPreparedExpression;

import oracle.ide.dialogs.ProgressRunnable;
import oracle.xml.xquery.OXQConnection;

/**
 * This class is to execute the XQuery in new thread, so user
 * can cancel the execution.
 *
 */
public class XQueryProgressRunnable extends ProgressRunnable {

  private XQPreparedExpression stmt;

  private OXQConnection xqCon;

  RunXQueryProperties properties;

  private boolean successed = false;

  private boolean canceled = false;

  public XQueryProgressRunnable(RunXQueryProperties properties,
                                OXQConnection xqCon,
                                XQPreparedExpression stmt) {
    this.properties = properties;
    this.xqCon = xqCon;
    this.stmt = stmt;
  }

  protected Object doWork() throws Exception {
    try {
      successed = false;
      RunXQuery.runXQuery(properties, stmt, xqCon);
    } catch (Exception e) {
      throw e;
    } catch (Throwable throwable) {
      throw new Exception(throwable);
    }

    // This is reached only when runXQuery throws nothing, so a failed run leaves successed false.
    successed = true;

    return 0;
  }

  protected int getProgressShowDelay() {
    return 1000;
  }

  @Override
  protected void doCancel() {
    // A failed statement cancel is ignored, so the base cancel still runs and canceled is still
    // set.
    try {
      stmt.cancel();
    } catch (Exception e) {
      //Ignore
    }
    super.doCancel();
    canceled = true;
  }

  public boolean isSuccessed() {
    return successed;
  }

  public boolean isCanceled() {
    return canceled;
  }
}
