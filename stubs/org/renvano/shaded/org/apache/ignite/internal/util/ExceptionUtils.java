package org.renvano.shaded.org.apache.ignite.internal.util;

import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

/**
 * Stand-in for the shaded internal exception helpers; no registry serves it.
 */
public final class ExceptionUtils {
    private ExceptionUtils() {
    }

    /** Peels {@link CompletionException} and {@link ExecutionException} wrappers off the error. */
    public static Throwable unwrapCause(Throwable e) {
        while ((e instanceof CompletionException || e instanceof ExecutionException) && e.getCause() != null) {
            e = e.getCause();
        }

        return e;
    }

    /** Throws the error unchecked; declared to return one so that callers can write {@code throw sneakyThrow(e)}. */
    @SuppressWarnings("unchecked")
    public static <E extends Throwable> RuntimeException sneakyThrow(Throwable e) throws E {
        throw (E) e;
    }

    /**
     * Returns a new error of the cause's class with the cause's message and the cause as its cause, so that it carries the
     * current stack; the cause itself when that class has no public {@code (String, Throwable)} constructor.
     */
    public static Throwable copyExceptionWithCause(CompletionException e) {
        Throwable cause = e.getCause();

        try {
            return cause.getClass().getConstructor(String.class, Throwable.class).newInstance(cause.getMessage(), cause);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return cause;
        }
    }
}
