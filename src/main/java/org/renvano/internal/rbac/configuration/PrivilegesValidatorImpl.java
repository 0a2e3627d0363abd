/*
 * Validates each entry of a named list of privilege configurations. The action must name an Action
 * constant, the action plus any selector must build a Privilege, and the entry key must equal the
 * name generated from action and selector. Problems are recorded as issues on the context rather
 * than thrown. An invalid action stops the whole pass, so later entries are not checked.
 */
package org.renvano.internal.rbac.configuration;

import java.util.Objects;

import org.renvano.internal.rbac.privileges.Action;
import org.renvano.internal.rbac.privileges.Privilege;
import org.renvano.internal.rbac.privileges.exception.IllegalPrivilegeException;
import org.renvano.shaded.org.apache.ignite.configuration.NamedListView;
import org.renvano.shaded.org.apache.ignite.configuration.validation.ValidationContext;
import org.renvano.shaded.org.apache.ignite.configuration.validation.ValidationIssue;
import org.renvano.shaded.org.apache.ignite.configuration.validation.Validator;
import org.renvano.shaded.org.apache.ignite.internal.util.StringUtils;

/**
 * Validator, that checks {@link PrivilegeView} values.
 */
public class PrivilegesValidatorImpl implements Validator<PrivilegesValidator, NamedListView<? extends PrivilegeView>> {
    /** Instance. */
    public static final PrivilegesValidatorImpl INSTANCE = new PrivilegesValidatorImpl();

    @Override
    public void validate(
            PrivilegesValidator annotation,
            ValidationContext<NamedListView<? extends PrivilegeView>> ctx
    ) {
        NamedListView<? extends PrivilegeView> newValue = ctx.getNewValue();

        // Entries are checked in the list's key order, and one entry can add up to two issues: one
        // for the selector and one for the name.
        for (String key : newValue.namedListKeys()) {
            PrivilegeView privilegeView = newValue.get(key);

            // Returning here skips the remaining entries too; issues already added for earlier
            // entries stay on the context.
            if (!validateAction(ctx, privilegeView)) {
                // Other validations are useless.
                return;
            }

            validateSelector(ctx, privilegeView);

            validatePrivilegeName(ctx, key, privilegeView);
        }
    }

    private static boolean validateAction(
            ValidationContext<NamedListView<? extends PrivilegeView>> ctx,
            PrivilegeView privilegeView
    ) {
        String newAction = privilegeView.action();

        try {
            // valueOf is case-sensitive, so a lowercase action name is rejected.
            Action.valueOf(newAction);
        } catch (IllegalArgumentException e) {
            ctx.addIssue(new ValidationIssue(ctx.currentKey(), "Invalid privilege action: " + newAction));

            return false;
        }

        return true;
    }

    private static void validateSelector(
            ValidationContext<NamedListView<? extends PrivilegeView>> ctx,
            PrivilegeView newValue
    ) {
        try {
            // The action was already checked by validateAction, so valueOf here does not throw.
            Privilege.Builder builder = Privilege.builder()
                    .action(Action.valueOf(newValue.action()));

            // A null or blank selector is left unset, so the privilege is built with its action
            // alone.
            if (!StringUtils.nullOrBlank(newValue.on())) {
                builder.selector(newValue.on());
            }

            // The built privilege is discarded; only whether build throws matters.
            builder.build();
        } catch (IllegalPrivilegeException e) {
            ctx.addIssue(new ValidationIssue(ctx.currentKey(), e.getMessage()));
        }
    }

    private static void validatePrivilegeName(
            ValidationContext<NamedListView<? extends PrivilegeView>> ctx,
            String key,
            PrivilegeView newValue
    ) {
        String correctName = PrivilegeNameGenerator.privilegeName(newValue.action(), newValue.on());

        // Objects.equals also copes with a null generated name.
        if (!Objects.equals(correctName, key)) {
            ctx.addIssue(
                    new ValidationIssue(
                            ctx.currentKey(),
                            "Invalid privilege entry key " + key + ". Name should be " + correctName
                    )
            );
        }
    }
}
