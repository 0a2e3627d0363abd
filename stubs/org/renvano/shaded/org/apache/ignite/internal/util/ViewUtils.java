package org.renvano.shaded.org.apache.ignite.internal.util;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

/**
 * Stand-in for the shaded internal table view helpers; no registry serves it.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Waits for the future and returns its value; a failure is thrown as its unwrapped cause, unchecked ones as they are. */
    public static <T> T sync(CompletableFuture<T> fut) {
        try {
            return fut.join();
        } catch (CompletionException e) {
            throw ExceptionUtils.sneakyThrow(ExceptionUtils.unwrapCause(e));
        }
    }

    /** Throws {@link NullPointerException} naming the collection when it is {@code null}, or the element when one is. */
    public static void checkCollectionForNulls(Collection<?> coll, String collectionName, String elementName) {
        if (coll == null) {
            throw new NullPointerException(collectionName);
        }

        for (Object e : coll) {
            if (e == null) {
                throw new NullPointerException(elementName);
            }
        }
    }

    /** Checks a key collection as {@link #checkCollectionForNulls} does, naming it {@code keys} and an element {@code key}. */
    public static void checkKeysForNulls(Collection<?> keys) {
        checkCollectionForNulls(keys, "keys", "key");
    }
}
