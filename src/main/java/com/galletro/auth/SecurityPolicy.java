package com.galletro.auth;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;

/**
 * Implementations put a seal on a ClientPrincipal and later check it. Both seal and validateSeal
 * report failure only by throwing ClientPrincipalException. isDomainEnabled returns false for a
 * domain that is unknown or disabled.
 */
public interface SecurityPolicy {
    /**
     * Validates security credentials.
     * @param clientPrincipal
     * @throws ClientPrincipalException
     */
    void validateSeal(ClientPrincipal clientPrincipal) throws ClientPrincipalException;

    /**
     * Sets the security information in a client principal.
     * @param clientPrincipal
     * @throws ClientPrincipalException
     */
    void seal(ClientPrincipal clientPrincipal) throws ClientPrincipalException;

    /**
     * Returns the access code for the specified domain.
     *
     * @param domain
     * @return
     * @throws DomainRegistryException
     * @throws NoSuchAlgorithmException
     * @throws KeyStoreException
     * @throws UnrecoverableEntryException
     */
    byte[] getAccessCode(String domain) throws DomainRegistryException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableEntryException;

    /**
     * Indicates whether the specified domain exists and is enabled.
     * @param domain
     * @return
     * @throws DomainRegistryException
     */
    boolean isDomainEnabled(String domain) throws DomainRegistryException;
}
