/*
 * Exception carrying the license MISSING_REQUIRED_FEATURES error code, with a message that is
 * either supplied directly or built from the set of features.
 */
package org.renvano.internal.license;

import java.util.Set;
import java.util.stream.Collectors;

import org.renvano.lang.RenvanoErrorGroups;
import org.renvano.shaded.org.apache.ignite.internal.lang.IgniteInternalException;
import org.renvano.shaded.org.apache.ignite.internal.lang.IgniteStringFormatter;
import org.renvano.shaded.org.apache.ignite.internal.util.CollectionUtils;

/**
 * Indicates that some features are used and not included into the currently active license.
 */
public class MissingRequiredFeaturesException extends IgniteInternalException {
    /**
     * Constructor.
     *
     * @param features Required features.
     */
    public MissingRequiredFeaturesException(Set<LicenseFeature> features) {
        super(RenvanoErrorGroups.License.MISSING_REQUIRED_FEATURES, message(features));
    }

    /**
     * Constructor.
     *
     * @param message Error message.
     */
    public MissingRequiredFeaturesException(String message) {
        super(RenvanoErrorGroups.License.MISSING_REQUIRED_FEATURES, message);
    }

    /**
     * Public, so callers can build the same text without throwing.
     */
    public static String message(Set<LicenseFeature> features) {
        return IgniteStringFormatter.format("License violation detected: {} not allowed by the license", toString(features));
    }

    private static String toString(Set<LicenseFeature> features) {
        // A single feature gives the singular form, "NAME is not allowed by the license".
        if (features.size() == 1) {
            return CollectionUtils.first(features).name() + " is";
        }

        // Names are sorted so the text does not depend on set iteration order: {B, A} gives "[A,
        // B] are". An empty set also reaches this line and gives "[] are".
        return features.stream().map(Enum::name).sorted().collect(Collectors.joining(", ", "[", "]")) + " are";
    }
}
