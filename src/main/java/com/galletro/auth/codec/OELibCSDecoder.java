/*
 * Decrypts a prefixed password value through the LibCS base class. libcsInitializeCB stores an
 * authorization code, and libcsAuthorizeCB exchanges it for the inherited accessCode. decode
 * starts an access exchange, passes accessCode to decodeValue and releases it afterwards. Both
 * callbacks and decode refuse to run without a prefix.
 */
package com.galletro.auth.codec;

final class OELibCSDecoder extends LibCS implements Decoder {
	private final String PREFIX_DELIMITER = "::";
	private byte[] authCode;
	private String  prefix;


	/**
	 * Constructor
	 * @param prefix the prefix of the password
	 */
	OELibCSDecoder(String prefix) {
		super();
		authCode = null;
		this.prefix = prefix;
	}

	OELibCSDecoder(Prefix prefix) {
		super();
		authCode = null;
		// Field initializers, including prefixObj = null declared at the end of the class, run
		// before this body, so this assignment is kept. A null Prefix fails on toString with
		// NullPointerException.
		this.prefixObj = prefix;
		this.prefix = this.prefixObj.toString();
	}

	@Override
	protected void libcsInitializeCB() throws EncryptionException {
		if (this.prefix == null) throw new EncryptionException("Decoder not initialized with a valid prefix");
		try {
			// libcsAuthorizeCB exchanges the authorization code obtained here for accessCode, so
			// this callback has to run first.
			authCode = super.initialize(this.getClass());
		} catch (EncryptionException ee) {
			// Rethrown unchanged, so only failures that are not EncryptionException get wrapped
			// with their message and cause.
			throw ee;
		} catch (Exception ex) {
			throw new EncryptionException(ex.getMessage(), ex);
		}
	}

	@Override
	protected void libcsAuthorizeCB() throws EncryptionException {
		if (this.prefix == null) throw new EncryptionException("Decoder not initialized with a valid prefix");
		try {
			accessCode = super.authorizeAccess(authCode);
		} catch (EncryptionException ee) {
			throw ee;
		} catch (Exception ex) {
			throw new EncryptionException(ex.getMessage(), ex);
		}
	}

	@Override
	public String decode(String cipherTextValue) throws EncryptionException {
		String decodedValue = null;
		if  (this.prefix != null) {
            try {

            	startAccessExchange();
            	// accessCode is the inherited field that libcsAuthorizeCB sets. Unlike the
            	// encoder, the prefix is not passed to the library call.
            	decodedValue = super.decodeValue(accessCode, cipherTextValue);
            	super.release(accessCode);

            } catch (PrefixException pe) {
            	 throw new EncryptionException("Password Prefix error", pe);
            }
		} else {
			EncryptionException ee =
					new PrefixMissingException("Decoder not initialized with a valid prefix");
			throw new EncryptionException("Decode prefix error", ee);
		}
		return  decodedValue;
	}
	private Prefix prefixObj = null;
}
