package com.galletro.auth;

import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;

/**
 * Covers sealing a client principal, checking its seal, and reading per-domain access codes,
 * enabled state and type.
 */
public interface DomainRegistry {
	/**
     * The <i>validateSeal()</i> method validates the seal of the supplied
     * client principal.
     * <p>
     * 
     * @param clientPrincipal client principal whose seal is validated.
     * @exception ClientPrincipalException if the seal could not be validated
     */
       public void validateSeal(
           ClientPrincipal clientPrincipal 
        ) throws ClientPrincipalException;
       
/**
     * The <i>seal()</i> method seals the supplied client principal.
     * <p> 
     *
     * @param clientPrincipal client principal to seal.
     * @throws ClientPrincipalException if the client principal could not be sealed
     */
	public void seal(
			ClientPrincipal clientPrincipal
		) throws ClientPrincipalException;
	
   /**
     * The <i>getAccessCode(String domainName)</i> method returns the access code for the domain. 
     * <p>
     * @exception com.galletro.auth.DomainRegistryException 
     */    
    public byte[] getAccessCode(
    	String domainName
    	) throws DomainRegistryException, NoSuchAlgorithmException, KeyStoreException, UnrecoverableEntryException;
    
   /**
     * The <i>isDomainEnabled(String domainName )</i> method indicates if the 
     * domain is enabled or disabled.
     * <p>
     * @exception DomainRegistryException
     */    
        public boolean isDomainEnabled(
        	String domainName
        	) throws DomainRegistryException;
    
    /**
     * Returns the type recorded for the named domain; DefaultDomainRegistry returns null for every
     * name.
     */
    public  String getDomainType(String domainName) throws DomainRegistryException;
}
