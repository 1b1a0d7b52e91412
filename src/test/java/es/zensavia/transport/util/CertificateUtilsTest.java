/*
 * Tests that CertificateUtils.pickAlias and filterAliases throw IllegalStateException when the
 * alias array does not pair with the certificate array, and pass over aliases whose certificate is
 * null.
 */
package es.zensavia.transport.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

class CertificateUtilsTest {

    @Test
    void refusesMissingAliasesAndMismatchedLengths() {
        X509Certificate[] one = new X509Certificate[1];
        // Each case fails to match the one certificate slot: null, zero aliases, or two aliases.
        for (String[] alias : new String[][] {null, {}, {"a", "b"}}) {
            assertThrows(IllegalStateException.class, () -> CertificateUtils.pickAlias(alias, one));
            assertThrows(IllegalStateException.class, () -> CertificateUtils.filterAliases(alias, one));
        }
    }

    @Test
    void skipsAliasesWithoutCertificate() {
        String[] alias = {"first", "second"};
        // Both slots stay null, so no alias qualifies: pickAlias is expected to return null and
        // filterAliases an empty array.
        X509Certificate[] certs = new X509Certificate[2];
        assertNull(CertificateUtils.pickAlias(alias, certs));
        assertArrayEquals(new String[0], CertificateUtils.filterAliases(alias, certs));
    }
}
