package com.galletro.auth.codec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password codec using AES keys derived with PBKDF2 from a slice of a fixed
 * keypad; the slice and the iteration count are selected by the prefix key ID.
 */
class OEPCodec extends AbstractCodec implements Codec, Encoder, Decoder {

	public static final String ALGORITHM = "oep";
	/** Debug flag */
	public boolean Debug = false;
	/** Overall keypad array ID min value */
	public final static int KEYPADIDMIN = 0;
	/** Overall keypad array ID max value */
	public final static int KEYPADIDMAX = 9;
	public final static int KEYPADIDNONE = -1;

	private final static String AESALGORITHM = "AES/CBC/PKCS5Padding";
	private final static String PBEALGORITHM = "PBKDF2WithHmacSHA1";
	private final static String PBEENCALGORITHM = "AES";
	private final static int PBEROUNDSBASE = 1971; // PBE iteration count for key ID 0
	private final static int PBEROUNDSMULTIPLIER = 7; //index multiplication factor
	private final static int PBEKEYSIZE = 128; // PBE key size in bits

	// Keypad array characteristics and constants
	private final int m_keyIDZeroOffset = 1578; // keyID 0 offset constant
	private final int m_keyIDZeroLength = 33;	// keyID 0 index constant
	private final int m_keypadOffsetFactor = 234;	// offset multiplication factor
	private final int m_keypadLengthFactor = 7;	// index multiplication factor

	private final int m_encTextOffset = 7;

	private final String m_salt = "PBE_SALT_HEX_PLACEHOLDER";

	private final String m_keypad = "KEYPAD_HEX_PLACEHOLDER";
	/**
	 * Minimum prefix key ID
	 */
	static final int PREFIXKEYIDMIN = 0;
	/**
	 * Maximum prefix key ID
	 */
	static final int PREFIXKEYIDMAX = 9;
	/**
	 * Encoding list
	 */
	public static final char[] ENCODINGS = {'b'};
	
	/** Key generation ID range */
	public static final int[] KEYGENIDRANGE = {KEYPADIDMIN, KEYPADIDMAX};

	private Prefix prefix;

	/**
	 * Constructor
	 */
	OEPCodec(Prefix prefix) {
		super();
		this.prefix = prefix;
	}

	/* (non-Javadoc)
	 * @see com.galletro.auth.codec.Codec#getDecoder()
	 */
	@Override
	public Decoder getDecoder() {
		return this;
	}

	/* (non-Javadoc)
	 * @see com.galletro.auth.codec.Codec#getEncoder()
	 */
	@Override
	public Encoder getEncoder() {
		return this;
	}

	/* (non-Javadoc)
	 * @see com.galletro.auth.codec.Encoder#encode(java.lang.String)
	 */
	@Override
	public String encode(String inClrText) throws EncryptionException {
		PwdEncryptor obf = null;
		try {
			obf = new PwdEncryptor(generatePBEKey(prefix.getKey()), m_salt, generatePBERounds(prefix.getKey()));
		} catch (Exception e) {
			throw new EncryptionException(e);
		}
		return prefix.formatValue(obf.encryptValue(inClrText));
	}

	/* (non-Javadoc)
	 * @see com.galletro.auth.codec.Decoder#decode(java.lang.String)
	 */
	@Override
	public String decode(String src) throws EncryptionException {
		Entry entry = Entry.parse(src);
		String value = entry.getValue();
		PwdEncryptor obf;
		try {
			obf = new PwdEncryptor(generatePBEKey(prefix.getKey()), m_salt, generatePBERounds(prefix.getKey()));
			return obf.decryptValue(value);
		} catch (Exception e) {
			throw new EncryptionException(e);
		}
		

	}
	
	  private String generatePBEKey(int keyID) throws Exception {
	        int offset = m_keyIDZeroOffset;
	        int length = m_keyIDZeroLength;

	        if (keyID < 0 || keyID > KEYPADIDMAX) {
	            throw new PrefixIDException("Keypad ID out of range 0-" + KEYPADIDMAX + ": " + keyID); //$NON-NLS-1$ //$NON-NLS-2$
	        }

	        if (keyID > 0) {
	            offset = keyID * m_keypadOffsetFactor;
	            length = keyID * m_keypadLengthFactor;
	        }
	        return m_keypad.substring(offset, (offset + length));
	    }
	  
	    protected String parseEncText(String inHexBin) throws Exception {
	        String returnValue = null;

	        if (inHexBin.length() > m_encTextOffset ) {
	            returnValue = inHexBin.substring(m_encTextOffset);
	        } else {
	            returnValue = inHexBin;
	        }

	        return returnValue;
	    }
	    
	    private int generatePBERounds(int keyPadID) throws Exception {
	        int returnValue = PBEROUNDSBASE;

	        if (keyPadID > 0) {
	            returnValue = keyPadID * PBEROUNDSMULTIPLIER;
	        }
	        return returnValue;
	    }	  
	    
	    private class PwdEncryptor {

	    	private SecretKey encKey = null;
	        private Cipher encCipher = null;
	        
	        private boolean isValid = false;
	        private EncryptionException classException = null;
	        // fixed value iv for the AES
	        private final byte[] nullIV = {(byte)0x00, (byte)0x01, (byte)0x02,
	                (byte)0x03, (byte)0x04, (byte)0x05, (byte)0x06, (byte)0x07, (byte)0x08,
	                (byte)0x09, (byte)0x08, (byte)0x07, (byte)0x06, (byte)0x05,
	                (byte)0x04, (byte)0x03};

	        PwdEncryptor(String pbePwd, String salt, int pbeRounds) {
	        	SecretKey secretKey = null;
	        	SecretKeyFactory factory = null;
	        	
	            try {
                    PBEKeySpec keySpec = new PBEKeySpec(pbePwd.toCharArray(),
                            javax.xml.bind.DatatypeConverter.parseHexBinary(salt),
                            pbeRounds, PBEKEYSIZE);
                    
                    factory = SecretKeyFactory.getInstance(PBEALGORITHM);
                    
                    secretKey = factory.generateSecret(keySpec);
                    
                    encKey = new SecretKeySpec(secretKey.getEncoded(), PBEENCALGORITHM);
                    
                    encCipher = Cipher.getInstance(AESALGORITHM);
                    
                    isValid = true;
	            } catch (Exception e) {
	            	classException = new EncryptionInitException("PwdEncryptor constructor error", e);
	            }
	        }

	        public boolean isValidEncryptor() {
	            return isValid;
	        }

	        private void initCipherKey(int mode) throws EncryptionException{
	            if (null != classException) {
	                throw classException;
	            }
	            try {
	                // initialize the cipher with the IV and key
	                encCipher.init(mode, encKey, new IvParameterSpec(nullIV));
	            } catch (Exception e) {
	                throw new EncryptionInitException("Encryption key init failure due to an internal error", e);
	            }
	        }

	       public String encryptValue(String inClrText) throws EncryptionException {

	            byte[] outBytes;
	            String returnValue = null;

	            if (null != classException) {
	                throw classException;
	            }

	            if (!isValid) {
	                throw new EncryptionPrefixException("Cannot encrypt a password without a valid prefix encryption object");
	            }

	            if (inClrText == null || inClrText.length() == 0) {
	                throw new EncryptionDataException("Cannot encrypt a blank password");
	            }

	            try {
	                outBytes = new byte[0];
	                initCipherKey(Cipher.ENCRYPT_MODE);
	                outBytes = encCipher.doFinal(inClrText.getBytes());
	                returnValue = new String(javax.xml.bind.DatatypeConverter.printHexBinary(outBytes));
	                // overwrite the encrypted bytes
	                int l = outBytes.length;
	                for (int i = 0; i < l; outBytes[i++] = '*');
	                
	            } catch (Exception ee) {
	                throw new EncryptionCipherException("Failure encrypting a password due to internal error", ee);
	            }
	            return returnValue;
	        }

	       public String decryptValue(String inHexBinText) throws Exception {
	           byte[] inBytes;
	           String returnValue = null;

	           if (null != classException) { throw classException; }

	           if (!isValid) {
	               throw new EncryptionInitException("Cannot decrypt a password without a valid encryption object");
	           }

	           if (inHexBinText == null || inHexBinText.length() == 0) {
	               throw new EncryptionDataException("Cannot decrypt a blank password");
	           }

	           try {
	               inBytes = javax.xml.bind.DatatypeConverter.parseHexBinary(inHexBinText);
	               initCipherKey(Cipher.DECRYPT_MODE);
	               returnValue = new String(encCipher.doFinal(inBytes));
	           } catch (Exception de)  {
	               throw new EncryptionCipherException("Failure decrypting a password due to internal error", de);
	           }
	           return returnValue;
	       }


	}

}
