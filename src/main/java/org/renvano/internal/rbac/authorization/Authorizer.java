package org.renvano.internal.rbac.authorization;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Supplier;

import org.renvano.internal.rbac.privileges.Action;
import org.renvano.internal.rbac.privileges.Privilege;
import org.renvano.internal.security.context.SecurityContext;
import org.renvano.shaded.org.apache.ignite.internal.util.ExceptionUtils;
import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * Interface for classes that checks the security access depending on the security context and asked privileges.
 */
public interface Authorizer {
    /**
     * Authorize current thread security context to perform actions that required passed {@code action} privileges.
     *
     * @param action Specific action to perform operation, that required privileges for authorization.
     * @return Future that will be completed normally after successful authorization denoting the security context
     *     has all required access rights to perform given action. Future will be completed exceptionally on authorization
     *     failure or some error.
     */
    default CompletableFuture<Void> authorizeAsync(Action action) {
        // The action is turned into a single privilege and checked against the current thread's
        // security context.
        return authorizeAsync(Privilege.fromAction(action));
    }

    /**
     * Authorize given security context to perform actions that required passed {@code action} privileges.
     *
     * @param context Security context that will be checked to perform actions.
     * @param action Specific action to perform operation, that required privileges for authorization.
     * @return Future that will be completed normally after successful authorization denoting the security context
     *     has all required access rights to perform given action. Future will be completed exceptionally on authorization
     *     failure or some error.
     */
    CompletableFuture<Void> authorizeAsync(SecurityContext context, Privilege action);

    /**
     * Authorize current thread security context to perform actions that required passed {@code action} privileges.
     *
     * @param action Specific action to perform operation, that required privileges for authorization.
     * @return Future that will be completed normally after successful authorization denoting the security context
     *     has all required access rights to perform given action. Future will be completed exceptionally on authorization
     *     failure or some error.
     */
    CompletableFuture<Void> authorizeAsync(Privilege action);

    /**
     * Authorize given security context to perform actions that required passed {@code permissions} privileges.
     *
     * @param context Security context that will be checked to perform actions.
     * @param permissions Set of privileges that required to perform operation.
     * @return Future that will be completed normally after successful authorization denoting the security context
     *     has all required access rights to perform given action. Future will be completed exceptionally on authorization
     *     failure or some error.
     */
    CompletableFuture<Void> authorizeAsync(SecurityContext context, Set<Privilege> permissions);

    /**
     * Authorize current thread security context to perform actions that required passed {@code permissions} privileges.
     *
     * @param permissions Set of privileges that required to perform operation.
     * @return Future that will be completed normally after successful authorization denoting the security context
     *     has all required access rights to perform given action. Future will be completed exceptionally on authorization
     *     failure or some error.
     */
    CompletableFuture<Void> authorizeAsync(Set<Privilege> permissions);

    /** Enables/disables authorization by this authorizer. */
    void enable(boolean enabled);

    /** Logs refused action. */
    void logRefusal(@Nullable SecurityContext ctx, Map<String, Object> refusedPermission);

    /**
     * Authorize current thread security context to perform actions before completing passed future.
     * After successful authorization will return a new future created by the supplier.
     *
     * @param permissions Specific action(s) to perform operation, that required privilege(s) for authorization.
     * @param futureSupplier Supplier of the result future.
     * @return Future that will be completed normally after successful authorization.
     *     Future will be completed exceptionally on authorization failure or some error.
     */
    default <T> CompletableFuture<T> authorizeThenCompose(
            Privilege permissions,
            Supplier<CompletableFuture<T>> futureSupplier
    ) {
        // The supplier is called only after authorization completes normally. On refusal or error
        // the returned future fails with that exception and the supplier is never called. Because
        // thenCompose is not async, the supplier runs on the thread that completes authorization,
        // or on the caller's thread if it is already complete.
        return authorizeAsync(permissions).thenCompose(unused -> futureSupplier.get());
    }

    /**
     * Authorize given security context to perform actions before completing passed future.
     * After successful authorization will return a new future created by the supplier.
     *
     * @param context Security context that will be checked to perform actions.
     * @param permissions Specific action(s) to perform operation, that required privilege(s) for authorization.
     * @param futureSupplier Supplier of the result future.
     * @return Future that will be completed normally after successful authorization.
     *     Future will be completed exceptionally on authorization failure or some error.
     */
    default <T> CompletableFuture<T> authorizeThenCompose(
            SecurityContext context,
            Privilege permissions,
            Supplier<CompletableFuture<T>> futureSupplier
    ) {
        // Same ordering as above, but the given context is checked instead of the current
        // thread's.
        return authorizeAsync(context, permissions).thenCompose(unused -> futureSupplier.get());
    }

    /**
     * Authorize current thread security context to perform actions before completing passed future.
     * After successful authorization will return a new future created by the supplier.
     *
     * @param action Specific action to perform operation, that required privilege(s) for authorization.
     * @param futureSupplier Supplier of the result future.
     * @return Future that will be completed normally after successful authorization.
     *     Future will be completed exceptionally on authorization failure or some error.
     */
    default <T> CompletableFuture<T> authorizeThenCompose(
            Action action,
            Supplier<CompletableFuture<T>> futureSupplier
    ) {
        // Same ordering, with the action converted to its privilege first.
        return authorizeAsync(action).thenCompose(unused -> futureSupplier.get());
    }

    /**
     * Authorize current thread security context to perform actions before completing passed future.
     * After successful authorization will return a new future created by the supplier.
     *
     * @param permissions Set of privileges that required to perform operation.
     * @param futureSupplier Supplier of the result future.
     * @return Future that will be completed normally after successful authorization.
     *     Future will be completed exceptionally on authorization failure or some error.
     */
    default <T> CompletableFuture<T> authorizeThenCompose(
            Set<Privilege> permissions,
            Supplier<CompletableFuture<T>> futureSupplier
    ) {
        // Every privilege in the set must pass before the supplier is called.
        return authorizeAsync(permissions).thenCompose(unused -> futureSupplier.get());
    }

    /**
     * Authorize given security context to perform actions before completing passed future.
     * After successful authorization will return a new future created by the supplier.
     *
     * @param context Security context that will be checked to perform actions.
     * @param permissions Set of privileges that required to perform operation.
     * @param futureSupplier Supplier of the result future.
     * @return Future that will be completed normally after successful authorization.
     *     Future will be completed exceptionally on authorization failure or some error.
     */
    default <T> CompletableFuture<T> authorizeThenCompose(
            SecurityContext context,
            Set<Privilege> permissions,
            Supplier<CompletableFuture<T>> futureSupplier
    ) {
        // Every privilege in the set must pass for the given context before the supplier is
        // called.
        return authorizeAsync(context, permissions).thenCompose(unused -> futureSupplier.get());
    }

    /**
     * Authorize current thread security context to perform the given action.
     * Get value from supplier, if authorization was successful.
     *
     * @param action Specific action to perform operation, that required privilege(s) for authorization.
     * @param supplier Supplier to get result.
     * @return Value from supplier if authorization completes normally, otherwise throws.
     */
    default <T> T authorize(Action action, Supplier<T> supplier) {
        try {
            // join blocks the calling thread until authorization finishes. A failure arrives as a
            // CompletionException wrapping the real cause. A CancellationException is not caught
            // and passes through unchanged.
            authorizeAsync(action).join();
            // Reached only after authorization succeeds. A CompletionException thrown by the
            // supplier itself is caught below as well.
            return supplier.get();
        } catch (CompletionException e) {
            // The failure is rethrown through sneakyThrow rather than as the wrapper from join, so
            // checked exceptions can escape without being declared.
            throw ExceptionUtils.sneakyThrow(ExceptionUtils.copyExceptionWithCause(e));
        }
    }

    /**
     * Authorize current thread security context to perform the given action.
     * Runs the runnable, if authorization was successful.
     *
     * @param action Specific action to perform operation, that required privilege(s) for authorization.
     * @param runnable Runnable to execute.
     */
    default void authorize(Action action, Runnable runnable) {
        try {
            authorizeAsync(action).join();
            // Runs only after authorization succeeds. A CompletionException thrown by the runnable
            // is also caught below.
            runnable.run();
        } catch (CompletionException e) {
            throw ExceptionUtils.sneakyThrow(ExceptionUtils.copyExceptionWithCause(e));
        }
    }
}
