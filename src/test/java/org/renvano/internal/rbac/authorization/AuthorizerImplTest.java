/*
 * Tests AuthorizerImpl through a subclass that records each refusal as user, action and selector
 * before calling the real logRefusal. The tests cover the context taken from SecurityContextHolder
 * and one passed in, privileges with and without a table selector, the direct, async and compose
 * forms, and switching authorization off.
 */
package org.renvano.internal.rbac.authorization;

import static java.util.concurrent.CompletableFuture.completedFuture;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.renvano.internal.rbac.privileges.Action.DROP_TABLE;
import static org.renvano.internal.rbac.privileges.Action.READ_FROM_TABLE;
import static org.renvano.internal.rbac.privileges.Action.UPDATE_TABLE;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletionException;
import java.util.function.Supplier;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.renvano.internal.rbac.privileges.Action;
import org.renvano.internal.rbac.privileges.Privilege;
import org.renvano.internal.security.context.SecurityContext;
import org.renvano.internal.security.context.SecurityContextHolder;

class AuthorizerImplTest {
    private final List<String> refusals = new ArrayList<>();

    /**
     * The recorded string shows a null context as the word null; a privilege with no selector ends
     * in a trailing space in the expected strings.
     */
    private final AuthorizerImpl authorizer = new AuthorizerImpl() {
        @Override
        public void logRefusal(SecurityContext ctx, Map<String, Object> refused) {
            refusals.add((ctx == null ? null : ctx.userName()) + " " + refused.get("action") + " " + refused.get("on"));
            super.logRefusal(ctx, refused);
        }
    };

    private static Privilege on(Action action, String table) {
        return Privilege.builder().action(action).selector(table).build();
    }

    /**
     * Clears the context a test set so it does not carry into the next test.
     */
    @AfterEach
    void reset() {
        SecurityContextHolder.set(null);
    }

    @Test
    void authorizeCurrentContext() {
        SecurityContextHolder.set(new SecurityContext("bob", Set.of(Privilege.fromAction(READ_FROM_TABLE))));
        List<String> calls = new ArrayList<>();
        Supplier<String> supplier = () -> {
            calls.add("called");
            return "ok";
        };

        assertEquals("ok", authorizer.authorize(READ_FROM_TABLE, supplier));
        // A request limited to table T is granted by a privilege for the whole action.
        assertEquals("ok", authorizer.authorizeThenCompose(on(READ_FROM_TABLE, "T"), () -> completedFuture(supplier.get())).join());

        SecurityException e = assertThrows(SecurityException.class, () -> authorizer.authorize(DROP_TABLE, supplier));
        assertTrue(e.getMessage().contains("bob") && e.getMessage().contains("DROP_TABLE"), e.getMessage());
        // In the compose form the refusal arrives as a failed future, which join wraps in
        // CompletionException, instead of a direct throw.
        CompletionException ce = assertThrows(CompletionException.class,
                () -> authorizer.authorizeThenCompose(DROP_TABLE, () -> completedFuture(supplier.get())).join());
        assertInstanceOf(SecurityException.class, ce.getCause());

        // The supplier ran only for the two granted calls, so refused calls never invoke it, and
        // each refusal is logged once.
        assertEquals(List.of("called", "called"), calls);
        assertEquals(List.of("bob DROP_TABLE ", "bob DROP_TABLE "), refusals);
    }

    @Test
    void selectorsNullContextAndDisabling() {
        SecurityContext amy = new SecurityContext("amy", Set.of(on(UPDATE_TABLE, "A")));

        authorizer.authorizeAsync(amy, on(UPDATE_TABLE, "A")).join();
        // A privilege for table A does not grant the same action on table B.
        assertThrows(CompletionException.class, () -> authorizer.authorizeAsync(amy, on(UPDATE_TABLE, "B")).join());
        // A privilege limited to a table does not grant the whole action.
        assertThrows(CompletionException.class, () -> authorizer.authorizeAsync(amy, Set.of(Privilege.fromAction(UPDATE_TABLE))).join());
        // With no context set the check fails, and the refusal logs a null user.
        assertThrows(SecurityException.class, () -> authorizer.authorize(READ_FROM_TABLE, () -> 1));
        assertEquals(List.of("amy UPDATE_TABLE B", "amy UPDATE_TABLE ", "null READ_FROM_TABLE "), refusals);

        // Once disabled, even an action the null context lacks is allowed.
        authorizer.enable(false);
        assertEquals(1, authorizer.authorize(DROP_TABLE, () -> 1));
    }
}
