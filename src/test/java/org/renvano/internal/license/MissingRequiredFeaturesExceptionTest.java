/*
 * Checks the message and error code of MissingRequiredFeaturesException for one missing feature
 * and for two.
 */
package org.renvano.internal.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.renvano.internal.license.LicenseFeature.CONTINUOUS_QUERY;
import static org.renvano.internal.license.LicenseFeature.NEAR_CACHE;
import static org.renvano.internal.license.LicenseFeature.RBAC;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;
import org.renvano.lang.RenvanoErrorGroups;

class MissingRequiredFeaturesExceptionTest {
    @Test
    void message() {
        MissingRequiredFeaturesException e = new MissingRequiredFeaturesException(Set.of(NEAR_CACHE));

        assertEquals("License violation detected: NEAR_CACHE is not allowed by the license", e.getMessage());
        assertEquals(RenvanoErrorGroups.License.MISSING_REQUIRED_FEATURES, e.code());

        // Both insertion orders must give the same message, so the listed order does not depend on
        // the set's iteration order; one feature is named bare with "is", several in brackets with
        // "are".
        for (List<LicenseFeature> order : List.of(List.of(RBAC, CONTINUOUS_QUERY), List.of(CONTINUOUS_QUERY, RBAC))) {
            assertEquals("License violation detected: [CONTINUOUS_QUERY, RBAC] are not allowed by the license",
                    new MissingRequiredFeaturesException(new LinkedHashSet<>(order)).getMessage());
        }
    }
}
