/*
 * Checks that both configuration validators reject a configuration whose own set of entries is
 * null or empty, each time by throwing IllegalArgumentException.
 */
package es.zensavia.transport;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Set;

import org.junit.jupiter.api.Test;

import es.zensavia.transport.g.k;

class ValidatorsTest {

    @Test
    void configValidatorRejectsMissingOrEmptyMailEntries() {
        final ConfigValidator validator = new ConfigValidator();
        assertThrows(IllegalArgumentException.class, () -> validator.a(new k(null, Set.of())));
        // An empty set must be refused just as a null one is, so a check for null alone would not
        // pass this test.
        assertThrows(IllegalArgumentException.class, () -> validator.a(new k(Set.of(), Set.of())));
    }

    @Test
    void paymentValidatorRejectsMissingOrEmptyPaymentEntries() {
        final c validator = new c();
        assertThrows(IllegalArgumentException.class, () -> validator.a(new k(Set.of(), null)));
        assertThrows(IllegalArgumentException.class, () -> validator.a(new k(Set.of(), Set.of())));
    }
}
