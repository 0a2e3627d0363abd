package org.renvano.shaded.org.apache.ignite.lang;

import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * Stand-in for the shaded public API's holder of a value that may be {@code null}; no registry serves it.
 */
public final class NullableValue<T> {
    private final @Nullable T value;

    private NullableValue(@Nullable T value) {
        this.value = value;
    }

    /** Wraps the value. */
    public static <T> NullableValue<T> of(@Nullable T value) {
        return new NullableValue<>(value);
    }

    /** Returns the wrapped value. */
    public @Nullable T get() {
        return value;
    }
}
