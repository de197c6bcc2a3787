package com.galletro.auth;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Base64;
import java.util.Enumeration;

/**
 * Subclasses supply the embedded Base64 keystore and its password. doLoadRegistry must run before
 * lookups or validation, which otherwise throw DomainRegistryException.
 */
public abstract class OEDomainRegistry {

	/*
	 * Domain access codes are kept as secret key entries in a keystore.
	 * The entry alias is the domain name, with '_' standing in for the
	 * blank domain name; the entry password is derived from the alias.
	 */

	public static final String DEFKEYSTORETYPE = "JCEKS";
	/* The blank domain name */
	public static final String BLANKDOMAINNAME = "";
	/*
	 * The blank access code alias to be used
	 * that will be stored in the keystore
	 */
	public static final String BLANKACCESSCODEALIAS = "_";
	/* The blank access code to be stored in the keystore */
	public static final byte[] DEFBLANKACCESSCODE = new byte[] { 0 };
	/* The blank access code returned to the user */
	public static final byte[] BLANKDOMAINACCESSCODE = new byte[] {};
	/* The wildcard domain name */
	public static final String WILDCARDDOMAINNAME = "*";
	/*
	 * The wildcard access code alias to be used
	 * that will be stored in the keystore
	 */
	public static final String WILDCARDACCESSCODEALIAS = "*";
	/* The wildcard access code to be stored in the keystore */
	public static final byte[] DEFWILDCARDACCESSCODE = new byte[] { 0 };
	/* The wildcard access code returned to the user */
	public static final byte[] WILDCARDDOMAINACCESSCODE = new byte[] {};

	public static final String BPMDOMAINNAME = "bpm";
	public static final byte[] BPMDOMAINACCESSCODE = "BPM_ACCESS_CODE_PLACEHOLDER".getBytes();

	protected boolean m_isEmbedded = false;
	protected boolean m_isLoaded = false;
	/**
	 * Built on the first getKeyStore call and reused after that.
	 */
	private KeyStore m_ks = null;
	private String m_keyStoreType = DEFKEYSTORETYPE;

	public OEDomainRegistry() {
		m_ks = null;
	}

    public String getKeyStoreType() {
        return m_keyStoreType;
    }
    
    /**
     * This takes effect only before the first getKeyStore call, because the keystore is built
     * once.
     */
    public void setKeyStoreType(String s) {
    	m_keyStoreType = s;
    }

	/** Is embedded registry */
	public boolean isEmbeddedRegistry() {
		return m_isEmbedded;
	}

	/** Is loaded */
	public boolean isRegistryLoaded() {
		return m_isLoaded;
	}

    /**
     *   Load registry using embedded data and password.
     * @throws NoSuchAlgorithmException - if there is no algorithm
     * @throws CertificateException - if there is a certificate
     * @throws IOException - if there is an io
     * @throws KeyStoreException - if there is a keystore exception
     */
	public void doLoadRegistry()
			throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException {
		// A null stream selects the embedded data, decoded from getEmbeddedRegistryData.
		doLoadRegistry(null, getEmbeddedRegistryPassword());
	}

	/**
	 * Load registry using passed in input stream an password for
	 * password protected store supplied by user.
	 * @param ins - the inputstream to use
	 * @param password - the password to use
	 * @throws NoSuchAlgorithmException - if no such algorithm
	 * @throws CertificateException - if certificate exception
	 * @throws IOException - if io
	 * @throws KeyStoreException - if keystore
	 */
	public void doLoadRegistry(InputStream ins, char[] password)
			throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException {

		InputStream inStream = ins;
		if (inStream == null) {
			// Malformed embedded text makes the Base64 decoder throw IllegalArgumentException.
			byte[] keyStoreBytes = Base64.getDecoder().decode(getEmbeddedRegistryData());
			inStream = new ByteArrayInputStream(keyStoreBytes);
			m_isEmbedded = true;
		}
		// A null keystore can only come from an overriding createKeyStore. Both flags are then
		// cleared, so lookups report the registry as not loaded.
		KeyStore ks = getKeyStore();
		if (ks != null) {
			// m_isLoaded is set only after load returns, so a failing load leaves it unchanged.
			ks.load(inStream, password);
			m_isLoaded = true;
		} else {
			m_isEmbedded = false;
			m_isLoaded = false;
		}
	}

	/**
     *   Get the embedded registry data.
     * @return the embedded registry data
     */
        protected abstract String getEmbeddedRegistryData();
        /**
     * Get the embedded registry password.
     * @return the embedded registry password
     */
        protected abstract char[] getEmbeddedRegistryPassword();

                    /*
     * Recover domain name access code from the registry using the derived entry password.
     * @param domainName the domain name to recover
     * @return the access code
     */
        public  byte[] getAccessCode(String domainName)
            throws DomainRegistryException, NoSuchAlgorithmException,
                KeyStoreException, UnrecoverableEntryException
        {
          // A null password makes the entry password be derived from the alias.
          return getAccessCode(domainName, null);
        }

        /**
     * Recover domain name access code from the registry using the passed in password.
     * @param domainName the domain name to recover
     * @param passwd the password to use
     * @return the access code
            */
           public byte[] getAccessCode(String domainName, char[] passwd)
            throws DomainRegistryException, NoSuchAlgorithmException,
                KeyStoreException, UnrecoverableEntryException
        {
        byte[] returnValue = null;
        String keyName = null;
        KeyStore.SecretKeyEntry acKeyEntry = null;
        Key acKey = null;
        KeyStore ks = null;

        if (!isRegistryLoaded())
        {
            throw new DomainRegistryException("Domain registry is not loaded");
        }

        ks = getKeyStore();
        if (ks == null)
        {
            throw new DomainRegistryException("Domain registry invalid");
        }

	if (domainName == null)
        {
          throw new DomainRegistryException("Null domain name");
        }

	// The blank name "" and a domain literally named "_" both map to alias "_"; only the blank
	// name gets the empty-code mapping below.
	keyName = calculateKeyStoreEntryName(domainName);

	if (keyName != null)
        {
	  if (passwd == null)
	  {
	    passwd = calculateKeyStoreEntryPwd(keyName);
	  }
	  KeyStore.ProtectionParameter kpp
	    = new KeyStore.PasswordProtection(passwd);

	  // Checking the alias first reports a missing domain by name. A wrong entry password surfaces
	  // from getEntry as UnrecoverableEntryException.
	  if (ks.containsAlias(keyName) == false)
	  {
	    throw new DomainRegistryException("Domain not found: "
		+ domainName);
	  }
	  acKeyEntry = (KeyStore.SecretKeyEntry)ks.getEntry(keyName, kpp);
	  if (acKeyEntry == null)
	  {
	    throw new DomainRegistryException("Domain not found: "
		+ domainName);
	  }

	  acKey = acKeyEntry.getSecretKey();

	  // A null format means the key has no encoded form, so getEncoded would give nothing usable.
	  if ((acKey == null) || (acKey.getFormat() == null))
	  {
	    throw new DomainRegistryException("KeyEntry contains invalid key");
	  }
          returnValue = acKey.getEncoded();
	}

	// The stored placeholder code of the blank and wildcard domains maps to an empty access code
	if (BLANKDOMAINNAME.equals(domainName)
          && (testAccessCode(returnValue, DEFBLANKACCESSCODE)))
        returnValue = BLANKDOMAINACCESSCODE;
	else if (WILDCARDDOMAINNAME.equals(domainName)
          && (testAccessCode(returnValue, DEFWILDCARDACCESSCODE)))
        returnValue = WILDCARDDOMAINACCESSCODE;
            return returnValue;
        }

        /*
     * Derive the password of a keystore entry from its alias.
     * @param key the alias to fetch the password for
     * @return the possible password
     */
        protected char[] calculateKeyStoreEntryPwd(String key)
        {
	  if (key == null)
	    return null;
	  // The password is the alias lowercased plus ";", e.g. alias "Sales" gives "sales;"; null
	  // gives null.
	  return (key.toLowerCase() + ";").toCharArray();
        }

        /**
     * The name of the KeyStore alias corresponds directly to the domain names,
     * except for the blank and wildcard domain names.
     * @param domainName the domain name to recover
     * @return the keystore alias
     */
        protected  String calculateKeyStoreEntryName(
                String domainName)
        {
	  // Only "" and "*" are remapped; other names pass through case intact, so "Sales" and "sales"
	  // are different aliases.
	  String keyName = domainName;
	  if (BLANKDOMAINNAME.equals(domainName))
	    keyName = BLANKACCESSCODEALIAS;
	  else if (WILDCARDDOMAINNAME.equals(domainName))
	    keyName = WILDCARDACCESSCODEALIAS;
          else keyName = domainName;

          return keyName;
        }
        
    /**
  * Get the stored key store.	
* @return the stored key store
* @throws KeyStoreException - if keystore exception
*/
      public KeyStore getKeyStore() throws KeyStoreException
    {
        if (m_ks == null) {
			m_ks = createKeyStore();
        }
        
          return m_ks;
    }
    
    /**
  * Create the key store.
* @return the key store
*  @throws KeyStoreException - if keystore exception
  */
    protected KeyStore createKeyStore() throws KeyStoreException
    {

        // KeyStore.getInstance throws KeyStoreException for an unknown type rather than returning
        // null.
        return KeyStore.getInstance(m_keyStoreType);
    }

        /**
     * Recovered access code equals the proper access code
     * @param srcAccessCode the source access code
     * @param targetAccessCode the target access code to compare against
     * @return true if the two access codes match
     */
        private static boolean testAccessCode(byte[] srcAccessCode,
                byte[] targetAccessCode)
        {
            int ofst;
            byte src;
            byte dst;
            int len;

            // Two nulls match; one null never matches.
            if ((srcAccessCode == null) || (targetAccessCode == null))
            {
                return (srcAccessCode == targetAccessCode);
            }

            len = srcAccessCode.length;
            // The lengths are compared first so the loop stays within both arrays; two empty
            // arrays match.
            if (len != targetAccessCode.length) return false;

            for (ofst = 0; ofst < len; ofst++)
            {
                src = srcAccessCode[ofst];
                dst = targetAccessCode[ofst];
                if (src != dst) return false;
            }
            return true;
        }

    /**
  * Validate keystore aliases - no Uppercase.
* @throws DomainRegistryException - if domain registry exception
* @throws KeyStoreException - if keystore exception
*/
    public  void validateKeystoreAlias() 
    throws KeyStoreException, DomainRegistryException {

		if (!isRegistryLoaded())
        {
            throw new DomainRegistryException("Domain registry is not loaded");
        }

    	KeyStore ks = getKeyStore();
        if (ks == null)
        {
            throw new DomainRegistryException("Domain registry invalid");
        }
    	
    	try {
		if (ks.size() > 0)
		{
			Enumeration<String> aliases = ks.aliases();

			while (aliases.hasMoreElements())
			{
				String alias = aliases.nextElement();
				
				// Skip empty aliases and the blank and wildcard aliases
				
				if ((alias != null) && (alias.length() != 0)
					&& (!BLANKACCESSCODEALIAS.equals(alias)) 
					&& (!WILDCARDACCESSCODEALIAS.equals(alias))) {
						// The first alias that changes under toLowerCase() fails the whole check.
						String aliasLC = alias.toLowerCase();
						if (!aliasLC.equals(alias)) {
							throw new DomainRegistryException("This keystore entry " + alias + " contains mixed case domain entries.");
						}
					}	
				}
			}
		} catch (KeyStoreException e) {
			throw e;
		}
	}
    
	 /**
  * Validate keystore domain access codes can be recovered.
* @throws DomainRegistryException - if domain registry exception
* @throws KeyStoreException - if keystore exception
*/
    public void validateKeystoreDomainAccessCodes() 
    throws KeyStoreException, DomainRegistryException {

		if (!isRegistryLoaded())
        {
            throw new DomainRegistryException("Domain registry is not loaded");
        }

    	KeyStore ks = getKeyStore();
        if (ks == null)
        {
            throw new DomainRegistryException("Domain registry invalid");
        }
    	
    	try {
		if (ks.size() > 0)
		{
			Enumeration<String> aliases = ks.aliases();

			while (aliases.hasMoreElements())
			{
				String alias = aliases.nextElement();
				
				// Skip empty aliases and the blank and wildcard aliases
				
				if ((alias != null) && (alias.length() != 0)
					&& (!BLANKACCESSCODEALIAS.equals(alias)) 
					&& (!WILDCARDACCESSCODEALIAS.equals(alias))) {
						// Each alias is read with its derived password, so an entry stored under
						// any other password fails here. The original exception is not kept as a
						// cause.
						try {
							// See if we can recover access codes - this may throw exceptions
							getAccessCode(alias);
						} catch(Exception e) {
							throw new DomainRegistryException("Keystore entry for " + alias + " could not be recovered.");
						}
					}	
				}
			}
		} catch (KeyStoreException e) {
			throw e;
		}
	}
	
}
