package org.renvano.internal.lang;

import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * A functional interface that represents an object that should be disposed when no longer needed.
 */
@FunctionalInterface
public interface Disposable {

    /** Empty disposable that does nothing. */
    Disposable EMPTY = () -> {};

    /**
     * Disposes this object.
     */
    void dispose();

    /**
     * Disposes a given {@link Disposable} in a {@code null}-safe way.
     *
     * @param disposable Disposable.
     * @return Disposed object that is represented by an empty {@link Disposable} object.
     */
    static Disposable dispose(@Nullable Disposable disposable) {
        if (disposable != null) {
            disposable.dispose();
        }

        // Returning EMPTY lets a caller write "x = Disposable.dispose(x)": the old object is
        // disposed once, and a second call does nothing.
        return EMPTY;
    }
}
