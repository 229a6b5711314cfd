package oracle.xquery.mapper.core.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Trace helpers. A message of a given level is printed only when the level is at most the one set
 * by the system property "oracle.xquery.mapper.debug" (unset or 0: nothing is printed).
 */
public class Debug {

    private static final int sLevel = Integer.getInteger("oracle.xquery.mapper.debug", 0);

    private Debug() {
    }

    private static boolean isEnabled(short level) {
        return level > 0 && level <= sLevel;
    }

    public static void write(short level, Object msg) {
        if (isEnabled(level)) {
            System.err.println(msg);
        }
    }

    /**
     * Prints the method that called where.
     */
    public static void where(short level) {
        if (isEnabled(level)) {
            System.err.println("at " + caller(0));
        }
    }

    /**
     * Prints the caller of the method that called calledFrom.
     */
    public static void calledFrom(short level) {
        if (isEnabled(level)) {
            System.err.println("called from " + caller(1));
        }
    }

    public static void stack(short level) {
        if (isEnabled(level)) {
            new Throwable("stack").printStackTrace();
        }
    }

    private static StackTraceElement caller(int depth) {
        // 0: getStackTrace, 1: caller, 2: the Debug method, 3: its caller
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        int idx = 3 + depth;
        return idx < trace.length ? trace[idx] : null;
    }

    /**
     * The name of the public static int constant of c holding value, or null.
     */
    public static String findIntegerConstantName(Class<?> c, int value) {
        for (Field field : c.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
                try {
                    if (field.getInt(null) == value) {
                        return field.getName();
                    }
                } catch (IllegalAccessException e) {
                    // not readable, skip it
                }
            }
        }
        return null;
    }
}
