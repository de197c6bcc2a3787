/*
 * Binds one OEDomainRegistry to the SecurityPolicy operations: sealing and seal validation pass
 * that registry to the ClientPrincipal, and access-code lookup reads it directly.
 */
package com.galletro.auth;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;

public class DefaultDomainSecurityPolicy implements SecurityPolicy {
		private final OEDomainRegistry domainRegistry;

        public DefaultDomainSecurityPolicy(
                OEDomainRegistry oeDomainRegistry
            ) {
            this.domainRegistry = oeDomainRegistry;
        }

    	public void validateSeal(ClientPrincipal clientPrincipal) throws ClientPrincipalException {
            clientPrincipal.validateSeal(this.domainRegistry);
        }	    

    	public void seal(ClientPrincipal clientPrincipal) throws ClientPrincipalException {
            clientPrincipal.seal(this.domainRegistry);
        }	    

        /**
         * Uses the entry password derived from the alias; an unloaded registry, null name or
         * missing alias surfaces as DomainRegistryException.
         */
        public byte[] getAccessCode(String domainName) throws DomainRegistryException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableEntryException {
            return this.domainRegistry.getAccessCode(domainName);
        }

        /**
         * Always true, whatever the domain name or registry contents.
         */
        public boolean isDomainEnabled(String domainName) throws DomainRegistryException {
            return true;
        }
	}
