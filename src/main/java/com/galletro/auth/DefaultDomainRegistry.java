/*
 * Implements DomainRegistry by handing sealing, seal validation and access-code lookup to a
 * DefaultDomainSecurityPolicy built over the given OEDomainRegistry. That registry must be loaded
 * first, or getAccessCode throws DomainRegistryException.
 */
package com.galletro.auth;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;

public class DefaultDomainRegistry implements DomainRegistry {
    private final SecurityPolicy securityPolicy;
	public DefaultDomainRegistry(
            OEDomainRegistry oeDomainRegistry
        ) {
        this.securityPolicy = new DefaultDomainSecurityPolicy(oeDomainRegistry);
    }

    public void validateSeal(ClientPrincipal clientPrincipal) throws ClientPrincipalException {
        this.securityPolicy.validateSeal(clientPrincipal);
    }	    

    public void seal(ClientPrincipal clientPrincipal) throws ClientPrincipalException {
        this.securityPolicy.seal(clientPrincipal);
    }	    

    public byte[] getAccessCode(String domainName) throws DomainRegistryException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableEntryException {
        return this.securityPolicy.getAccessCode(domainName);
    }

    /**
     * Reports every domain as enabled without consulting the registry.
     */
    public boolean isDomainEnabled(String domainName )  {
        return true;
    }

    /**
     * Returns null for any domain name, since no type is looked up.
     */
    public String getDomainType(String domainName) throws DomainRegistryException {
        return null;
    }

}
