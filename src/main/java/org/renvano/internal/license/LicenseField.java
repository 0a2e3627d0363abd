package org.renvano.internal.license;

import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * Field of a license.
 *
 * @param <T> Type of the field value.
 */
public interface LicenseField<T> {
    /**
     * Reads the value of this field.
     *
     * @param object License data to read from.
     * @return Value of the field, or {@code null} if it is absent.
     */
    @Nullable T readFrom(Object object);
}
