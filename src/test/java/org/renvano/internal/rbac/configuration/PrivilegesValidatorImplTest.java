/*
 * Tests PrivilegesValidatorImpl by feeding it a named list built from plain strings and collecting
 * each reported issue as key and message. The expected results show that an entry key must be the
 * action alone, or action, colon and selector when a selector is given. Unknown actions and
 * selectors on actions that take none are reported, and valid lists produce no issues.
 */
package org.renvano.internal.rbac.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.renvano.shaded.org.apache.ignite.configuration.NamedListView;
import org.renvano.shaded.org.apache.ignite.configuration.validation.ValidationContext;
import org.renvano.shaded.org.apache.ignite.configuration.validation.ValidationIssue;

class PrivilegesValidatorImplTest {
    /** Validates entries given as (key, action, on) triples; returns the issue messages. */
    private static List<String> issues(String... e) {
        // A linked map keeps the keys in input order, so issues come back in that order.
        Map<String, PrivilegeView> entries = new LinkedHashMap<>();

        for (int i = 0; i < e.length; i += 3) {
            String action = e[i + 1];
            String on = e[i + 2];

            entries.put(e[i], new PrivilegeView() {
                @Override
                public String action() {
                    return action;
                }

                @Override
                public String on() {
                    return on;
                }
            });
        }

        NamedListView<PrivilegeView> list = new NamedListView<>() {
            @Override
            public List<String> namedListKeys() {
                return new ArrayList<>(entries.keySet());
            }

            @Override
            public PrivilegeView get(String key) {
                return entries.get(key);
            }
        };

        List<String> issues = new ArrayList<>();

        // The validator gets no annotation, only a context that exposes the list under the key
        // privileges.
        PrivilegesValidatorImpl.INSTANCE.validate(null, new ValidationContext<NamedListView<? extends PrivilegeView>>() {
            @Override
            public String currentKey() {
                return "privileges";
            }

            @Override
            public NamedListView<? extends PrivilegeView> getNewValue() {
                return list;
            }

            @Override
            public void addIssue(ValidationIssue issue) {
                issues.add(issue.key() + ": " + issue.message());
            }
        });

        return issues;
    }

    @Test
    void validate() {
        // A null or blank selector counts as none, so keys without a colon are accepted there.
        assertEquals(List.of(), issues("READ_FROM_TABLE:T", "READ_FROM_TABLE", "T", "CREATE_TABLE", "CREATE_TABLE", null,
                "DROP_TABLE", "DROP_TABLE", " "));
        // Only one issue comes back: after the unknown action the second entry, with a mismatched
        // key and a selector on CREATE_TABLE, adds none.
        assertEquals(List.of("privileges: Invalid privilege action: FLY"), issues("FLY", "FLY", null, "X", "CREATE_TABLE", "T"));
        // A selector on CREATE_TABLE is reported, and the key error names the expected key as
        // action and selector joined by a colon.
        assertEquals(List.of("privileges: Action CREATE_TABLE doesn't take a selector",
                        "privileges: Invalid privilege entry key K. Name should be READ_FROM_TABLE:T"),
                issues("CREATE_TABLE:T", "CREATE_TABLE", "T", "K", "READ_FROM_TABLE", "T"));
    }
}
