/* Stand-in for the tool library's logging helper (oracle.tip.tools.ide.utils.LogUtil), written from this project's calls; hands on to java.util.logging. */
package oracle.tip.tools.ide.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogUtil {

    /** Logs the throwable with its stack trace to the logger named after the caller's class. */
    public static void logStackTrace(String loggerName, Throwable t) {
        Logger.getLogger(loggerName).log(Level.WARNING, String.valueOf(t), t);
    }
}
