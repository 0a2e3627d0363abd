package org.renvano.internal.license;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.typesafe.config.Config;
import com.typesafe.config.ConfigRenderOptions;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.renvano.shaded.org.jetbrains.annotations.Nullable;

/**
 * License in JSON format, signed by the {@code signature} field.
 */
public class JsonLicense implements License {
    private static final String SIGNATURE = "signature";

    private final Config config;

    /**
     * Constructor.
     *
     * @param config License content.
     */
    public JsonLicense(Config config) {
        this.config = config;
    }

    /** {@inheritDoc} */
    @Override
    public <T> @Nullable T field(LicenseField<T> field) {
        return field.readFrom(config);
    }

    /**
     * {@inheritDoc}
     *
     * <p>The key is an X.509-encoded RSA public key; the {@code signature} field is Base64 of a SHA256withRSA signature
     * of the concise rendering of the license without that field.</p>
     */
    @Override
    public boolean verifySignature(byte[] publicKey) throws InvalidSignatureException {
        if (!config.hasPath(SIGNATURE)) {
            throw new InvalidSignatureException("License has no signature");
        }

        byte[] signature;

        try {
            signature = Base64.getDecoder().decode(config.getString(SIGNATURE));
        } catch (IllegalArgumentException e) {
            throw new InvalidSignatureException("License signature is not Base64", e);
        }

        PublicKey key;

        try {
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
        } catch (GeneralSecurityException e) {
            throw new InvalidSignatureException("Can't read the public key", e);
        }

        String content = config.withoutPath(SIGNATURE).root().render(ConfigRenderOptions.concise());

        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");

            verifier.initVerify(key);
            verifier.update(content.getBytes(UTF_8));

            return verifier.verify(signature);
        } catch (SignatureException e) {
            // A signature of the wrong form doesn't verify.
            return false;
        } catch (GeneralSecurityException e) {
            throw new InvalidSignatureException("Can't verify the license signature", e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public Config config() {
        return config;
    }
}
