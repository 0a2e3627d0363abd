/*
 * Checks that Disposable.dispose runs the action once and returns Disposable.EMPTY, and that
 * disposing null also yields EMPTY.
 */
package org.renvano.internal.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;

class DisposableTest {
    @Test
    void disposesOnceAndIsNullSafe() {
        AtomicInteger disposed = new AtomicInteger();
        Disposable d = disposed::incrementAndGet;

        d = Disposable.dispose(d);
        // The second call gets EMPTY from the first, so the counter stays at one.
        d = Disposable.dispose(d);

        assertEquals(1, disposed.get());
        assertSame(Disposable.EMPTY, d);
        assertSame(Disposable.EMPTY, Disposable.dispose(null));
    }
}
