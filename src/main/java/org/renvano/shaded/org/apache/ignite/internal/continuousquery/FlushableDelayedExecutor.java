package org.renvano.shaded.org.apache.ignite.internal.continuousquery;

import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Executor that runs each task after a delay, unless a {@link #flush()} runs it earlier. A task runs once.
 */
public class FlushableDelayedExecutor implements Executor {
    private final Executor executor;

    private final Executor delayedExecutor;

    private final Set<Runnable> waiting = ConcurrentHashMap.newKeySet();

    /**
     * Constructor.
     *
     * @param delay Delay.
     * @param unit Unit of the delay.
     * @param executor Executor that runs the tasks.
     */
    public FlushableDelayedExecutor(long delay, TimeUnit unit, Executor executor) {
        this.executor = executor;
        this.delayedExecutor = CompletableFuture.delayedExecutor(delay, unit, executor);
    }

    /** {@inheritDoc} */
    @Override
    public void execute(Runnable task) {
        AtomicBoolean started = new AtomicBoolean();

        Runnable once = new Runnable() {
            @Override
            public void run() {
                if (started.compareAndSet(false, true)) {
                    waiting.remove(this);
                    task.run();
                }
            }
        };

        waiting.add(once);
        delayedExecutor.execute(once);
    }

    /**
     * Runs every task that is still waiting now, without waiting out its delay.
     */
    public void flush() {
        for (Runnable task : waiting) {
            executor.execute(task);
        }
    }
}
