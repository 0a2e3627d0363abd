package org.renvano.shaded.org.apache.ignite.internal.util;

import java.util.concurrent.CompletableFuture;

/**
 * Stand-in for the shaded internal future helpers; no registry serves it.
 */
public final class CompletableFutures {
    private CompletableFutures() {
    }

    /** Returns a future completed with {@code true}. */
    public static CompletableFuture<Boolean> trueCompletedFuture() {
        return CompletableFuture.completedFuture(true);
    }
}
