package org.renvano.shaded.org.apache.ignite.internal.logger;

import java.lang.System.Logger.Level;

import org.renvano.shaded.org.apache.ignite.internal.lang.IgniteStringFormatter;
import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * Stand-in for the shaded internal logger; no registry serves it. Hands on to a {@link System.Logger}, with {@code {}}
 * placeholders filled by {@link IgniteStringFormatter}.
 */
public class IgniteLogger {
    private final System.Logger delegate;

    IgniteLogger(System.Logger delegate) {
        this.delegate = delegate;
    }

    /** Whether debug messages are logged. */
    public boolean isDebugEnabled() {
        return delegate.isLoggable(Level.DEBUG);
    }

    /** Logs a debug message with an error. */
    public void debug(String msg, @Nullable Throwable th, Object... params) {
        delegate.log(Level.DEBUG, () -> IgniteStringFormatter.format(msg, params), th);
    }

    /** Logs a warning. */
    public void warn(String msg, Object... params) {
        delegate.log(Level.WARNING, () -> IgniteStringFormatter.format(msg, params));
    }

    /** Logs an error. */
    public void error(String msg, Object... params) {
        delegate.log(Level.ERROR, () -> IgniteStringFormatter.format(msg, params));
    }
}
