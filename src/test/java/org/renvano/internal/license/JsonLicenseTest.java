/*
 * Tests JsonLicense over configs parsed from JSON text whose single quotes are turned into double
 * quotes. One test reads each typed field, including how duplicates, unknown names, malformed
 * values and absent keys come back. The other checks that verifySignature throws
 * InvalidSignatureException for a missing or undecodable signature or an unusable key, and returns
 * false for a well-formed signature that does not match.
 */
package org.renvano.internal.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.renvano.internal.license.JsonLicenseField.*;
import static org.renvano.internal.license.LicenseFeature.NEAR_CACHE;
import static org.renvano.internal.license.LicenseFeature.RBAC;

import com.typesafe.config.ConfigException;
import com.typesafe.config.ConfigFactory;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;
import java.time.LocalDate;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;

class JsonLicenseTest {
    private static JsonLicense license(String json) {
        // Every apostrophe is replaced, so test JSON cannot hold an apostrophe inside a value.
        return new JsonLicense(ConfigFactory.parseString(json.replace('\'', '"')));
    }

    @Test
    void readsFields() {
        JsonLicense l = license("{'id':'L-1','edition':'ENTERPRISE','releaseType':'GA','features':['RBAC','FOO','RBAC','NEAR_CACHE'],"
                + "'infos':{'owner':'Acme'},'limits':{'startDate':'2026-01-05','expireDate':'2026-1-5','maxCores':8,'maxNodes':3,"
                + "'maxComputers':2,'maxHeapSize':5000000001,'maxOffHeapSize':5000000002,'maxHostRamSize':5000000003,"
                + "'maxOnDiskDataSize':5000000004}}");

        assertEquals("L-1", l.field(ID));
        assertEquals(Edition.ENTERPRISE, l.field(EDITION));
        assertEquals("GA", l.field(RELEASE_TYPE));
        // The list has a duplicate and an unknown name, yet the expected set holds only the two
        // known features once each.
        assertEquals(Set.of(RBAC, NEAR_CACHE), l.field(FEATURES));
        assertEquals(LocalDate.of(2026, 1, 5), l.field(START_DATE));
        // The expire date lacks zero padding and reads as null, while the padded start date
        // parses.
        assertNull(l.field(EXPIRE_DATE));
        assertEquals(Map.of(MAX_CORES, 8, MAX_NODES, 3, MAX_HOSTS, 2), Map.of(MAX_CORES, l.field(MAX_CORES),
                MAX_NODES, l.field(MAX_NODES), MAX_HOSTS, l.field(MAX_HOSTS)));
        // These sizes exceed the int range, so the fields are compared as long values.
        assertEquals(Map.of(1L, 5000000001L, 2L, 5000000002L, 3L, 5000000003L, 4L, 5000000004L), Map.of(1L, l.field(MAX_HEAP_SIZE),
                2L, l.field(MAX_OFFHEAP_SIZE), 3L, l.field(MAX_RAM_SIZE), 4L, l.field(MAX_DISK_SIZE)));
        assertEquals(Map.of("owner", "Acme"), l.field(INFOS).unwrapped());
        assertEquals(8, l.field(LIMITS).toConfig().getInt("maxCores"));

        // Here a missing id gives null and an unknown feature gives an empty set, but an unknown
        // edition or a non-numeric limit makes field throw ConfigException.
        JsonLicense other = license("{'edition':'GOLD','features':['FOO'],'limits':{'maxNodes':'many'}}");

        assertNull(other.field(ID));
        assertEquals(Set.of(), other.field(FEATURES));
        assertThrows(ConfigException.class, () -> other.field(EDITION));
        assertThrows(ConfigException.class, () -> other.field(MAX_NODES));
    }

    @Test
    void signatureChecks() throws Exception {
        // A readable public key of an arbitrary modulus: no private key exists for it and no signature is made.
        byte[] key = KeyFactory.getInstance("RSA")
                .generatePublic(new RSAPublicKeySpec(BigInteger.TWO.pow(2048).subtract(BigInteger.ONE), BigInteger.valueOf(65537)))
                .getEncoded();

        assertThrows(InvalidSignatureException.class, () -> license("{'id':'L'}").verifySignature(key));
        assertThrows(InvalidSignatureException.class, () -> license("{'signature':'not base64!'}").verifySignature(key));
        // A two-byte array cannot be read as a public key and is also reported as
        // InvalidSignatureException.
        assertThrows(InvalidSignatureException.class, () -> license("{'signature':'AAAA'}").verifySignature(new byte[] {1, 2}));
        // A decodable signature that does not match the key yields false rather than an exception.
        assertFalse(license("{'signature':'AAAA'}").verifySignature(key));
    }
}
