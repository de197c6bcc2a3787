/*
 * Encrypts and checks password values through the LibCS base class, mirroring the decoder.
 * libcsInitializeCB stores an authorization code, and libcsAuthorizeCB exchanges it for the
 * inherited accessCode. encode and verifyValue each start an access exchange, use accessCode and
 * release it. encode also hands the prefix to encodeValue, so a null prefix is refused before any
 * library call.
 */
package com.galletro.auth.codec;

final class OELibCSEncoder extends LibCS implements Encoder {
	private byte[] authCode;
	private String prefix;

	/**
	 * Constructor
	 * @param prefix the prefix of the password
	 */
	OELibCSEncoder(String prefix) {
		super();
		authCode = null;
		this.prefix = prefix;
	}
	
	OELibCSEncoder(Prefix prefix) {
		super();
		authCode = null;
		this.prefixObj = prefix;
		// Field initializers such as prefixObj = null run before this body, so the assignment
		// survives. A null Prefix throws NullPointerException on toString.
		this.prefix = this.prefixObj.toString();
	}

	@Override
	protected void libcsInitializeCB() throws EncryptionException {
		if (prefix == null) throw new EncryptionException("Decoder not initialized with a valid prefix");
		try {
			authCode = super.initialize(getClass());
		} catch (EncryptionException ee) {
			throw ee;
		} catch (Exception ex) {
			throw new EncryptionException(ex.getMessage(), ex);
		}
	}
	

	@Override
	protected void libcsAuthorizeCB() throws EncryptionException {
		if (prefix == null) throw new EncryptionException("Decoder not initialized with a valid prefix");
		try {
			// Depends on authCode from libcsInitializeCB. If that callback has not run, authCode
			// is still the null set by the constructor.
			accessCode = super.authorizeAccess(authCode);
		} catch (EncryptionException ee) {
			throw ee;
		} catch (Exception ex) {
			throw new EncryptionException(ex.getMessage(), ex);
		}
	}

	@Override
	public String encode(String clearTextValue) throws EncryptionException {
		String encodedValue = null;
		if (prefix != null) {
            try {

            	startAccessExchange();
            	encodedValue = super.encodeValue(accessCode, prefix,  clearTextValue);
            	super.release(accessCode);

            } catch (PrefixException pe) {
            	 throw new EncryptionException("Encode error", pe);
            } catch (EncryptionException ee) {
            	 // Listed so that an EncryptionException passes through unchanged, while a
            	 // PrefixException is wrapped as an encode error.
            	 throw ee;
			}
		} else {
			EncryptionException ee =
					new PrefixMissingException("Encoder not initialized with a valid prefix");
			throw new EncryptionException("Encoder constructor error", ee);
		}
		return encodedValue;
	}

	public boolean verifyValue(String clear, String encrypted) throws EncryptionException {
		boolean worked = false;
		try {
			startAccessExchange();
			// A null access code after the exchange is reported as an EncryptionException, which
			// the catch below rethrows unchanged.
			if (accessCode != null) {
				// The result of validateValue for the clear and encrypted pair is returned as is.
				worked = validateValue(accessCode, clear, encrypted);
			} else {
				throw new EncryptionException("Validate without an access code");
			}
			release(accessCode);
		} catch (EncryptionException ee) {
			throw ee;
		} catch (Exception ex) {
			throw new EncryptionException(ex.getMessage(), ex);
		}
		return worked;
	}
	private Prefix prefixObj = null;
}
