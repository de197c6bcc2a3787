package com.galletro.auth;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A user of a domain. Sealing it binds the user id and the domain name to the
 * domain's access code, so that a holder of the same registry can validate it.
 */
public class ClientPrincipal {

    private final String userId;
    private final String domainName;
    /**
     * Null until seal() runs. validateSeal treats null as an integrity error.
     */
    private byte[] seal = null;

    public ClientPrincipal(String userId, String domainName) {
        this.userId = userId;
        this.domainName = domainName;
    }

    /**
     * Seals this principal with the access code of its domain.
     *
     * @param registry the registry holding the domain's access code
     * @throws ClientPrincipalException if the access code or the digest cannot be had
     */
    public void seal(OEDomainRegistry registry) throws ClientPrincipalException {
        // Replaces any earlier seal, so sealing again after an access code changes makes the
        // principal valid under the new code.
        seal = computeSeal(registry);
    }

    /**
     * Validates the seal of this principal against the access code of its domain.
     *
     * @param registry the registry holding the domain's access code
     * @throws ClientPrincipalException PAM_INTEGRITY_ERR if it was never sealed or the seal differs
     */
    public void validateSeal(OEDomainRegistry registry) throws ClientPrincipalException {
        // The seal is recomputed before the null check. An unsealed principal of an unknown domain
        // therefore reports PAM_NO_DOMAIN, not PAM_INTEGRITY_ERR.
        byte[] expected = computeSeal(registry);
        // MessageDigest.isEqual takes the same time wherever the arrays differ.
        if (seal == null || !MessageDigest.isEqual(seal, expected)) {
            throw new ClientPrincipalException(IClientPrincipalException.PAM_INTEGRITY_ERR);
        }
    }

    private byte[] computeSeal(OEDomainRegistry registry) throws ClientPrincipalException {
        byte[] accessCode;
        try {
            accessCode = registry.getAccessCode(domainName);
        } catch (DomainRegistryException e) {
            // DomainRegistryException must be caught before the general Exception. Any other
            // failure, runtime ones included, becomes PAM_GET_DOMAIN_KEY_ERR.
            throw new ClientPrincipalException(IClientPrincipalException.PAM_NO_DOMAIN, e);
        } catch (Exception e) {
            throw new ClientPrincipalException(IClientPrincipalException.PAM_GET_DOMAIN_KEY_ERR, e);
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(userId.getBytes(StandardCharsets.UTF_8));
            // Zero bytes separate the fields, so user "ab" in domain "c" and user "a" in domain
            // "bc" give different digests.
            md5.update((byte) 0);
            md5.update(domainName.getBytes(StandardCharsets.UTF_8));
            md5.update((byte) 0);
            md5.update(accessCode);
            return md5.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new ClientPrincipalException(IClientPrincipalException.PAM_SYSTEM_ERR, e);
        }
    }
}
