/*
 * Checks sealing and validating a ClientPrincipal through DefaultDomainRegistry and
 * DefaultDomainSecurityPolicy, both built over an in-memory registry. registry() builds the
 * default store plus a "sales" entry with OEDomainRegistryUtil, stores it under
 * OEDefaultRegistry's class name and reloads it, so each test sets the sales access code. A seal
 * made against one code must fail validation against another. Failures are read back as PAM error
 * codes.
 */
package com.galletro.auth;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyStore;

import org.junit.jupiter.api.Test;

class SecurityPolicyTest {

    /** A registry holding the default entries and "sales" with the given code. */
    private static OEDomainRegistry registry(String salesCode) throws Exception {
        OEDomainRegistryUtil util = new OEDomainRegistryUtil();
        KeyStore ks = util.addKeystoreEntry(util.genDefaultKeyStore(), "sales", salesCode);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The same password is used to write and to reload, so the reload passes the store's
        // check.
        char[] password = OEDefaultRegistry.class.getName().toCharArray();
        ks.store(out, password);
        OEDomainRegistry registry = new OEDefaultRegistry();
        registry.doLoadRegistry(new ByteArrayInputStream(out.toByteArray()), password);
        return registry;
    }

    private static long pamError(SecurityPolicy policy, ClientPrincipal principal) {
        // pamError gives the code held in the exception, which the tests compare with the
        // IClientPrincipalException constants.
        return assertThrows(ClientPrincipalException.class, () -> policy.validateSeal(principal)).pamError();
    }

    @Test
    void sealsAndValidatesThroughDefaultDomainRegistry() throws Exception {
        OEDomainRegistry registry = registry("sales code");
        DomainRegistry domains = new DefaultDomainRegistry(registry);
        SecurityPolicy policy = new DefaultDomainSecurityPolicy(registry);
        ClientPrincipal principal = new ClientPrincipal("alice", "sales");
        domains.seal(principal);
        domains.validateSeal(principal);
        policy.validateSeal(principal);
        assertArrayEquals("sales code".getBytes(), domains.getAccessCode("sales"));
        // The policy and the registry wrapper read the same underlying registry, so they return
        // equal codes.
        assertArrayEquals(policy.getAccessCode("sales"), domains.getAccessCode("sales"));
    }

    @Test
    void aSealHoldsOnlyForTheSameAccessCode() throws Exception {
        SecurityPolicy policy = new DefaultDomainSecurityPolicy(registry("sales code"));
        ClientPrincipal principal = new ClientPrincipal("alice", "sales");
        policy.seal(principal);
        policy.validateSeal(principal);

        SecurityPolicy other = new DefaultDomainSecurityPolicy(registry("other code"));
        // ClientPrincipal digests the user, the domain and the access code, so "other code" yields
        // a different digest and PAM_INTEGRITY_ERR.
        assertEquals(IClientPrincipalException.PAM_INTEGRITY_ERR, pamError(other, principal));
        assertEquals(IClientPrincipalException.PAM_INTEGRITY_ERR,
                pamError(policy, new ClientPrincipal("alice", "sales")));
        ClientPrincipal unknown = new ClientPrincipal("alice", "hr");
        // An unknown domain fails at seal already, with PAM_NO_DOMAIN from the access code lookup.
        assertEquals(IClientPrincipalException.PAM_NO_DOMAIN,
                assertThrows(ClientPrincipalException.class, () -> policy.seal(unknown)).pamError());
    }

    @Test
    void codesAtOrAbovePamLastErrAreRecordedAsUserErrors() {
        // PAM_LAST_ERR and any larger code, such as 99, are recorded as PAM_AUTHTOK_USER_ERROR; a
        // code below it, like PAM_INTEGRITY_ERR, is kept as given.
        ClientPrincipalException last = new ClientPrincipalException(IClientPrincipalException.PAM_LAST_ERR, "mine");
        assertEquals(IClientPrincipalException.PAM_AUTHTOK_USER_ERROR, last.pamError());
        assertEquals(IClientPrincipalException.PAM_AUTHTOK_USER_ERROR, new ClientPrincipalException(99).pamError());
        assertEquals(IClientPrincipalException.PAM_INTEGRITY_ERR,
                new ClientPrincipalException(IClientPrincipalException.PAM_INTEGRITY_ERR).pamError());
    }
}
