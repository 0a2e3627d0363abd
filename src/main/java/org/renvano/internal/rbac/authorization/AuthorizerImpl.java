/*
 * Checks required privileges against those granted in a security context. It returns a completed
 * future when all are held, or a future failed with SecurityException for the first one that is
 * not. Overloads without a context take it from the current thread's SecurityContextHolder, and
 * single-privilege overloads wrap the privilege in a set. All of them end in the method that takes
 * a context and a set. Turning the enabled flag off makes every check succeed at once.
 */
package org.renvano.internal.rbac.authorization;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.renvano.internal.rbac.privileges.Privilege;
import org.renvano.internal.security.context.SecurityContext;
import org.renvano.internal.security.context.SecurityContextHolder;
import org.renvano.shaded.org.apache.ignite.internal.logger.IgniteLogger;
import org.renvano.shaded.org.apache.ignite.internal.logger.Loggers;
import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * Authorizer that checks the privileges granted in the security context. A granted privilege without a selector covers
 * every selector of its action.
 */
public class AuthorizerImpl implements Authorizer {
    private static final IgniteLogger LOG = Loggers.forClass(AuthorizerImpl.class);

    /**
     * Volatile so that a call to enable on one thread is seen by checks running on other threads.
     */
    private volatile boolean enabled = true;

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<Void> authorizeAsync(SecurityContext context, Privilege action) {
        return authorizeAsync(context, Set.of(action));
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<Void> authorizeAsync(Privilege action) {
        return authorizeAsync(SecurityContextHolder.get(), Set.of(action));
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<Void> authorizeAsync(@Nullable SecurityContext context, Set<Privilege> permissions) {
        // While disabled, even a null context passes.
        if (!enabled) {
            return CompletableFuture.completedFuture(null);
        }

        // An empty set always succeeds, even with a null context. Only the first missing privilege
        // in the set's iteration order is logged and reported.
        for (Privilege privilege : permissions) {
            if (context == null || !holds(context, privilege)) {
                // A null selector becomes empty so the message leaves out " on …". For example,
                // UPDATE_TABLE on ITEMS for user bob reads "User bob is not allowed to perform
                // UPDATE_TABLE on ITEMS".
                String on = privilege.selector() == null ? "" : privilege.selector();

                logRefusal(context, Map.of("action", privilege.action(), "on", on));

                String user = context == null ? null : context.userName();

                return CompletableFuture.failedFuture(new SecurityException(
                        "User " + user + " is not allowed to perform " + privilege.action() + (on.isEmpty() ? "" : " on " + on)));
            }
        }

        return CompletableFuture.completedFuture(null);
    }

    /** {@inheritDoc} */
    @Override
    public CompletableFuture<Void> authorizeAsync(Set<Privilege> permissions) {
        return authorizeAsync(SecurityContextHolder.get(), permissions);
    }

    /** {@inheritDoc} */
    @Override
    public void enable(boolean enabled) {
        this.enabled = enabled;
    }

    /** {@inheritDoc} */
    @Override
    public void logRefusal(@Nullable SecurityContext ctx, Map<String, Object> refusedPermission) {
        LOG.warn("Authorization refused [user={}, privilege={}]", ctx == null ? null : ctx.userName(), refusedPermission);
    }

    /**
     * The actions must match. A granted null selector covers any required selector, null included;
     * otherwise the selectors must be equal, so a grant on ITEMS doesn't satisfy a required
     * privilege without a selector.
     */
    private static boolean holds(SecurityContext context, Privilege required) {
        for (Privilege granted : context.privileges()) {
            if (granted.action() == required.action()
                    && (granted.selector() == null || granted.selector().equals(required.selector()))) {
                return true;
            }
        }

        return false;
    }
}
