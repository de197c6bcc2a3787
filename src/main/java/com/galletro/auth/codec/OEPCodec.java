/*
 * Encrypts and decrypts password values with AES in CBC mode, using a key derived by PBKDF2 from a
 * slice of the fixed hex keypad. The prefix's key ID picks both the slice (generatePBEKey) and the
 * iteration count (generatePBERounds). Each encode or decode builds a fresh PwdEncryptor from
 * those values and the fixed salt. encode returns the prefix-formatted uppercase hex ciphertext.
 * decode parses an entry and decrypts its value with the key ID of the prefix given to the
 * constructor. The codec serves as its own encoder and decoder.
 */
package com.galletro.auth.codec;

import java.nio.charset.StandardCharsets;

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
	/**
	 * generatePBEKey rejects this value as out of range because it is below 0.
	 */
	public final static int KEYPADIDNONE = -1;

	private final static String AESALGORITHM = "AES/CBC/PKCS5Padding";
	private final static String PBEALGORITHM = "PBKDF2WithHmacSHA1";
	private final static String PBEENCALGORITHM = "AES";
	/**
	 * Key ID 0 uses this count. Other IDs use keyID * PBEROUNDSMULTIPLIER, so ID 3 gets 21 rounds.
	 */
	private final static int PBEROUNDSBASE = 1971; // PBE iteration count for key ID 0
	private final static int PBEROUNDSMULTIPLIER = 7; //index multiplication factor
	private final static int PBEKEYSIZE = 128; // PBE key size in bits

	// Keypad array characteristics and constants
	private final int m_keyIDZeroOffset = 1578; // keyID 0 offset constant
	/**
	 * Key ID 0 takes the 33 characters starting at 1578. IDs 1 to 9 take keyID * 7 characters
	 * starting at keyID * 234; for example, ID 2 takes characters 468 to 481.
	 */
	private final int m_keyIDZeroLength = 33;	// keyID 0 index constant
	private final int m_keypadOffsetFactor = 234;	// offset multiplication factor
	private final int m_keypadLengthFactor = 7;	// index multiplication factor

	/**
	 * Number of leading characters that parseEncText drops.
	 */
	private final int m_encTextOffset = 7;

	/**
	 * Hex text that PwdEncryptor decodes to bytes and uses as the PBKDF2 salt for every key ID.
	 */
	private final String m_salt = "25acdb19514aae48ed35ef5bd628d4b3";

	private final String m_keypad = "2ea012df61f2ef8df958c82c35fb1d2c4fad6888330584d6c37120e1da1103b1faf368b5b657f50ae83fed8858704e085254a21d15e6dc568f44ca777e46cfc64d4916a72792bbddb703775ee41d2154a465ac312d2bb05365ffae2ec408181f75b2fb608bc84135dd364ae56f52c3b6cda329fba3b0f5189e2298c36d63422633213e4d4aa1891705dda2cdadd7c228ce35d9ac48a5589a2606aaffb126e2e8a6d34ec8367e7c8866e68e2031139069baf8e8832a6a71e6fec93fa7ac690c2bc2af3a211e798e1d1cecc18be04eb1660ff5a05bc85ab3b59e816008de871ebcf5c241399a4ca00a1cb68a07e8235cde1f2d4de62d301602b8539bafcc6b8dd25f018b7dcae50cd13470f516c7dfae0c9e9c8efbd81d29253abd50c1836b970660a7ee9079a5077a821b71040025291eb7c675d09611af00368b56ee3693f577a13b7390f80c7bc01ee6b6b1499340212aea49fee69fe375d21ec6c9db033d9d1c4a7864ffe5a75d2b2016879f60e2850cdacc6ab5661ed9fc9afae184bd35eb0dfb26632997971f4169c3c6d2f980d1eaa293df41da9f4b8538c7c675677c5b0fb504e0469010d80df6e6b8ad4eedffa190888f821cc682bc10acb29c9f630dd385ae0b1e3523c3078eed1792470f994bf10cd91e71654b4c0203f8f1c2580f9e6c0b7778c6534f3fab76f9f1165c61101832aee03aaf010d6065a0b48f4b21ac491684188986c4c4522e879566d947627a9a1cf551333c24fb989cc829cc690bc377c3513107ab5a0dff6ad593decdd169a9899049184a4e040b25354c3e984e1bed7cf37736d87f72309568b39dc35a9f092d072a3826e3911711822a3dd9bb0de5e889a6b1e987897a81ced9d904a6a6d6114c1d2b09c73d0c0dc9cd9e676e8e9befbe59a88546c21aa029e2d91c187a5f8510a80304ceca71a340cbef031caf9e295ab84f41ac7efeae58c1f47030df5c3e784aceae6f355f07b82b1d6d6ecd4d49515be6d2b46eb367f9b496ae7f1afc273f00f4e4311bf3c08e3f3dfdb342105afbb1d5da04a6012e2b9cdf6745f25501ffca3ce9621a321f932a7a5dafba5fddc28c0f678f5650c7291901c3bd33d995eab43795fae3898ce9ce20d36a98ae5e60fd2f9b20ffd4f0ade56403518bf83364216a5c5bcbdbcdbfecdff041c0033bbae913ce0506e2935b8316a6c754a3e43be9db7331343e35abad2f9a0ffe497170ea8fb3da9062380b7081b946246db118bf916557f00c123ee5f72ca6280f2b0e2d07f8016cc350c5e95ca4d0b387cd2ae84c718e54803b1d05cb5cb4b4f7f49bdcc5081823a7aa8a5f876855d58169e0ed620993b3486d78b2468f411dffd3091666a9243ead0f4f792e177adfcb24757019b4ea668efb069e512559176d0ec03b578d63e06185df6e793b4dd098a6137064481f5199bf54c03b99f0a0be7198b7045262a9ac61cb5a22813d4ddb02dfa4f1bde6fad24d85eee2f6a2e75a073150331c3ae5899f6d2c67c96f5d9135080f0a43cc315a69fc";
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

	/**
	 * Supplies the key ID for both encode and decode and formats encode's output. A null prefix
	 * surfaces as an EncryptionException from either method, because getKey is called inside their
	 * try blocks.
	 */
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
		// The codec is its own decoder, so the encoder and decoder share one prefix and key ID.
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
		PwdEncryptor encryptor = null;
		try {
			// A new encryptor, and so a new PBKDF2 derivation, is made on each call. Failures
			// while computing the keypad slice or the rounds, such as an out-of-range ID, become
			// an EncryptionException.
			encryptor = new PwdEncryptor(generatePBEKey(prefix.getKey()), m_salt, generatePBERounds(prefix.getKey()));
		} catch (Exception e) {
			throw new EncryptionException(e);
		}
		// Errors inside encryptValue, including null or empty clear text, already arrive as
		// EncryptionException subtypes and are not wrapped here.
		return prefix.formatValue(encryptor.encryptValue(inClrText));
	}

	/* (non-Javadoc)
	 * @see com.galletro.auth.codec.Decoder#decode(java.lang.String)
	 */
	@Override
	public String decode(String src) throws EncryptionException {
		// Entry.parse runs outside the try, so its exceptions are not wrapped. Only the value part
		// of the entry is decrypted.
		Entry entry = Entry.parse(src);
		String value = entry.getValue();
		PwdEncryptor encryptor;
		try {
			encryptor = new PwdEncryptor(generatePBEKey(prefix.getKey()), m_salt, generatePBERounds(prefix.getKey()));
			// decryptValue declares Exception, so every failure, including its own
			// EncryptionException subtypes, is wrapped again.
			return encryptor.decryptValue(value);
		} catch (Exception e) {
			throw new EncryptionException(e);
		}
		

	}
	
	  private String generatePBEKey(int keyID) throws Exception {
	        int offset = m_keyIDZeroOffset;
	        int length = m_keyIDZeroLength;

	        // Valid IDs are 0 to 9. Anything else, KEYPADIDNONE included, raises PrefixIDException
	        // before substring is reached.
	        if (keyID < 0 || keyID > KEYPADIDMAX) {
	            throw new PrefixIDException("Keypad ID out of range 0-" + KEYPADIDMAX + ": " + keyID); //$NON-NLS-1$ //$NON-NLS-2$
	        }

	        // ID 0 keeps the fixed offset and length. ID 9 gives offset 2106 and length 63, so
	        // substring(2106, 2169).
	        if (keyID > 0) {
	            offset = keyID * m_keypadOffsetFactor;
	            length = keyID * m_keypadLengthFactor;
	        }
	        return m_keypad.substring(offset, (offset + length));
	    }
	  
	    /**
	     * Returns the text after its first 7 characters when it is longer than 7. A 10-character
	     * input gives the last 3 characters, and a 7-character input is returned whole. A null
	     * input throws NullPointerException.
	     */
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

	        // ID 0 keeps the base count; only IDs above 0 are scaled, so ID 9 gives 63 rounds.
	        if (keyPadID > 0) {
	            returnValue = keyPadID * PBEROUNDSMULTIPLIER;
	        }
	        return returnValue;
	    }	  
	    
	    /**
	     * Holds one derived AES key and one Cipher. Construction never throws; a failure is
	     * recorded in classException, which encryptValue, decryptValue and initCipherKey rethrow
	     * on use.
	     */
	    private class PwdEncryptor {

	    	private SecretKey encKey = null;
	        private Cipher encCipher = null;
	        
	        private boolean isValid = false;
	        private EncryptionException classException = null;
	        // fixed value iv for the AES
	        private final byte[] nullIV = {0x00, 0x01, 0x02,
	                0x03, 0x04, 0x05, 0x06, 0x07, 0x08,
	                0x09, 0x08, 0x07, 0x06, 0x05,
	                0x04, 0x03};

	        PwdEncryptor(String pbePwd, String salt, int pbeRounds) {
	        	SecretKey secretKey = null;
	        	SecretKeyFactory factory = null;
	        	
	            try {
                    // The salt hex is decoded to bytes, and PBEKEYSIZE asks PBKDF2 for 128 bits,
                    // an AES-128 key.
                    PBEKeySpec keySpec = new PBEKeySpec(pbePwd.toCharArray(),
                            javax.xml.bind.DatatypeConverter.parseHexBinary(salt),
                            pbeRounds, PBEKEYSIZE);
                    
                    factory = SecretKeyFactory.getInstance(PBEALGORITHM);
                    
                    secretKey = factory.generateSecret(keySpec);
                    
                    // The derived bytes are rewrapped as an AES key, because the factory's key
                    // carries the PBKDF2 algorithm name rather than AES.
                    encKey = new SecretKeySpec(secretKey.getEncoded(), PBEENCALGORITHM);
                    
                    encCipher = Cipher.getInstance(AESALGORITHM);
                    
                    // Reached only when every step above succeeded, so a true isValid always comes
                    // with a null classException.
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
	            // The cipher is re-initialized on each call so the single Cipher can switch
	            // between encrypt and decrypt mode. Both directions must use the same 16-byte IV.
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

	            // Null and empty text are rejected before the cipher runs.
	            if (inClrText == null || inClrText.length() == 0) {
	                throw new EncryptionDataException("Cannot encrypt a blank password");
	            }

	            try {
	                initCipherKey(Cipher.ENCRYPT_MODE);
	                // PKCS5 padding rounds up to whole 16-byte blocks: 3 UTF-8 bytes give 16
	                // cipher bytes, and 16 bytes give 32. printHexBinary turns these into 32 or 64
	                // uppercase hex characters.
	                outBytes = encCipher.doFinal(inClrText.getBytes(StandardCharsets.UTF_8));
	                returnValue = javax.xml.bind.DatatypeConverter.printHexBinary(outBytes);
	                // overwrite the encrypted bytes
	                int l = outBytes.length;
	                // Fills the cipher bytes with '*' once the hex string exists; the returned
	                // string is unaffected.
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
	               // Odd-length or non-hex input fails here, and a wrong key or corrupted data
	               // fails at doFinal. Both cases are wrapped below as EncryptionCipherException.
	               inBytes = javax.xml.bind.DatatypeConverter.parseHexBinary(inHexBinText);
	               initCipherKey(Cipher.DECRYPT_MODE);
	               returnValue = new String(encCipher.doFinal(inBytes), StandardCharsets.UTF_8);
	           } catch (Exception de)  {
	               throw new EncryptionCipherException("Failure decrypting a password due to internal error", de);
	           }
	           return returnValue;
	       }


	}

}
