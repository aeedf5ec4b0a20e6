/*
 * Static null checks that throw NullPointerException with a trace trimmed to start at the caller,
 * plus a null-tolerant equality test. Each check builds the exception, trims it with
 * sanitizeStackTrace, then throws it.
 */
package app.geometry;

import java.util.Arrays;

public class Intrinsics {
    public Intrinsics(int value) {
    }

    public void lineTo(float x, float f2, float f3, PathBuilder path) {
        path.lineTo(x, 0.0f);
    }

    public static void checkNotNull(Object object) {
        if (object == null) {
            NullPointerException exception = new NullPointerException();
            sanitizeStackTrace(exception);
            throw exception;
        }
    }

    public static void checkNotNullParam(Object object, String paramName) {
        if (object == null) {
            // Index 0 is this method's own frame, so index 1 is the method that called
            // checkNotNullParam; its class and method name go into the message.
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            NullPointerException exception = new NullPointerException("Parameter specified as non-null is null: method " + caller.getClassName() + "." + caller.getMethodName() + ", parameter " + paramName);
            sanitizeStackTrace(exception);
            throw exception;
        }
    }

    // Cuts the trace so that it starts after the last frame of this class.
    public static <T extends Throwable> T sanitizeStackTrace(T throwable) {
        // The loop keeps the last matching index, so every leading frame of this class is dropped;
        // if none match, stIndex stays -1 and the full trace is kept.
        String thisClassName = Intrinsics.class.getName();
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        int stIndex = -1;
        for (int index = 0; index < stackTrace.length; index++) {
            if (thisClassName.equals(stackTrace[index].getClassName())) {
                stIndex = index;
            }
        }
        throwable.setStackTrace(Arrays.copyOfRange(stackTrace, stIndex + 1, stackTrace.length));
        return throwable;
    }

    public static boolean areEqual(Object objectA, Object objectB) {
        // Two nulls compare equal, and a null objectA equals only a null objectB; otherwise
        // objectA.equals(objectB) decides.
        return objectA == null ? objectB == null : objectA.equals(objectB);
    }

    public static void checkNotNullMessage(Object object, String name) {
        if (object == null) {
            NullPointerException exception = new NullPointerException(name + " must not be null");
            sanitizeStackTrace(exception);
            throw exception;
        }
    }
}
