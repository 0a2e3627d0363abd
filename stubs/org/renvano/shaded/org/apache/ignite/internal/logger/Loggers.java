package org.renvano.shaded.org.apache.ignite.internal.logger;

/**
 * Stand-in for the shaded internal logger factory; no registry serves it.
 */
public final class Loggers {
    private Loggers() {
    }

    /** Returns a logger named after the class, handing on to {@link System#getLogger(String)}. */
    public static IgniteLogger forClass(Class<?> cls) {
        return new IgniteLogger(System.getLogger(cls.getName()));
    }
}
