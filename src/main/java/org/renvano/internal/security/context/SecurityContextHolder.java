package org.renvano.internal.security.context;

import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * Holds the security context of the current thread.
 */
public final class SecurityContextHolder {
    private static final ThreadLocal<SecurityContext> CONTEXT = new ThreadLocal<>();

    private SecurityContextHolder() {
    }

    /**
     * @return Security context of the current thread, or {@code null} if none.
     */
    public static @Nullable SecurityContext get() {
        return CONTEXT.get();
    }

    /**
     * Sets the security context of the current thread.
     *
     * @param context Security context, or {@code null} to clear it.
     */
    public static void set(@Nullable SecurityContext context) {
        if (context == null) {
            CONTEXT.remove();
        } else {
            CONTEXT.set(context);
        }
    }
}
