package org.renvano.internal.license;

import com.typesafe.config.Config;

import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * License interface.
 *
 * <p>Contains all fields that can be read from the license and other information about actual license file.</p>
 */
public interface License {
    /**
     * Reads data of the given field from the license.
     *
     * @param field License field.
     * @param <T> Field type.
     * @return Value of the field.
     */
    <T> @Nullable T field(LicenseField<T> field);

    /**
     * Verifies the signature of the license.
     *
     * @param publicKey Public key to verify the signature.
     * @return Verification status.
     * @throws InvalidSignatureException Throws in case of invalid signature.
     */
    boolean verifySignature(byte[] publicKey) throws InvalidSignatureException;

    /**
     * Checks if the license signed with detached signature.
     *
     * @return {@code True} if the license signed with detached signature.
     */
    default boolean hasDetachedSignature() {
        // By default a license reports no detached signature. Only implementations that override
        // this return true, so callers relying on it see false for every other license.
        return false;
    }

    /**
     * Makes a config object based on this license.
     * Useful for serialization to a file.
     *
     * @return Config.
     */
    Config config();
}
