/*
 * An unchecked exception whose three constructors only forward a message, a cause, or both.
 */
package oracle.xquery.mapper.core.common.util;

public class FcException extends RuntimeException {
    public FcException(String msg) {
        super(msg);
    }

    public FcException(Throwable throwable) {
        super(throwable);
    }

    public FcException(String msg, Throwable throwable) {
        super(msg, throwable);
    }
}
