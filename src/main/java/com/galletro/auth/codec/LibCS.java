package com.galletro.auth.codec;

import java.io.File;
import java.security.MessageDigest;

/**
 * Base class for native libcs access. The subclass must run initialize and then authorize to get a
 * 32-byte access code before any encode, decode or verify call.
 */
abstract class LibCS {

    private static final int DEFAULT_LIBCS_LOGGING_LEVEL = 0;

    private static final int SHA256_HASH_SIZE = 32;
    /**
     * A SHA-256 digest is 32 bytes. Access codes of any other length are rejected before the
     * native call.
     */
    private static final int CHALLENGE_SIZE = SHA256_HASH_SIZE;
    private static final int AUTHCODE_SIZE = SHA256_HASH_SIZE;
    private static final int ACCESSCODE_SIZE = SHA256_HASH_SIZE;

    private static final int LIBCS_STATE_UNINITIALIZED = 0;
    private static final int LIBCS_STATE_INITIALIZED = 1;
    private static final int LIBCS_STATE_INITIALIZEFAILED = 2;

    private static final String ALREADY_INITIALIZED = "Libcs was previously initialized";
    private static final String FAILED_INITIALIZATION = "Libcs unusable from previous failed intialization";
    private static final String DEFAULT_LIBCS_LOGFILE_PATH = "libcs-dll.log";
    private static final String DEFAULT_LIBCS_LOGGING_LEVEL_S = "0";
    private static final String ACCESS_CODE_REQUIRED = "An access code is required";
    private static final String ACCESS_CODE_CORRUPT = "The access code is corrupt";
    private static final String NO_CHILD_CLASS = "No child class available for creating challenge";
    private static final String MAKE_CHALLENGE_FAILURE = "Error creatoing challenge";
    private static final String MISSING_CHILD_OBJECT = "Missing intialization child reference";

    private static final int CRYPT_S_SUCCESS = 0;

    // state variables

    private int libcsLoggingLevel = DEFAULT_LIBCS_LOGGING_LEVEL;
    private String libcsLogFilePath = null;
    /**
     * The state moves from UNINITIALIZED to INITIALIZED on success, or to INITIALIZEFAILED. Only
     * release takes it back to UNINITIALIZED, and only from INITIALIZED, so a failed instance
     * stays failed.
     */
    private int state = LIBCS_STATE_UNINITIALIZED;
    private Class childClass = null;
    private static String installDir = "";
    protected byte[] accessCode = null;

    static {
        // The native library is loaded at class load. If loading fails, the class cannot be used,
        // and every later access fails too.
        String libcsPath = null;
        String dbgPath;
        String binpathx = System.getProperty("binpathx");
        if (null != binpathx && binpathx.length() > 0) {
            dbgPath = binpathx + File.separator + "bin" + File.separator + "libcs.dll";
            File dbgFile = new File(dbgPath);
            if (dbgFile.isFile() && !dbgFile.isDirectory()) {
                libcsPath = dbgPath;
                installDir = binpathx;
            }
        }
        // When binpathx is not set or has no bin/libcs.dll file, the path is built from DLC
        // instead.
        if (null == libcsPath) {
            installDir = getDLC();
            libcsPath = installDir + File.separator + "bin" + File.separator + "libcs.dll";
        }
        // System.load needs an absolute path. Without DLC, "unknownDLC/bin/libcs.dll" is relative,
        // and the load throws UnsatisfiedLinkError.
        System.load(libcsPath);
    }

    private static String getDLC() {
        String dlc = System.getenv("DLC");
        // A DLC value that is blank or only whitespace counts as unset.
        if (dlc == null || dlc.trim().length() == 0) {
            dlc = "unknownDLC";
        }
        return dlc;
    }

    /**
     * Performs the start of the access exchange.
     *
     * @throws EncryptionException
     */

    public void startAccessExchange() throws EncryptionException {
        try {

            // Both subclass callbacks run only from the uninitialized state, initialize first and
            // then authorize. Once initialized, this call does nothing until release.
            if (state == LIBCS_STATE_UNINITIALIZED) {
                /**
                 * Do the "startup" routine for libcs.
                 */
                libcsInitializeCB();


                /**
                 * Do the authorize exchange via the virtualized methods.
                 */
                libcsAuthorizeCB();

            }
        } catch (EncryptionException ee) {
            throw ee;
        }
    }
    /**
     * Initialize the library for the exchange of the DLL authorization value.
     *
     * @param childObject
     * @throws EncryptionException
     */
    protected byte[] initialize(Class childObject) throws EncryptionException {

        // A failed start is never retried on this instance.
        if (state == LIBCS_STATE_INITIALIZEFAILED)
            throw new EncryptionInitException(FAILED_INITIALIZATION);

        long ctrlFlags = 0;

        // The field is set before the null check, so a null argument also clears any earlier
        // class.
        childClass = childObject;

        if (childClass == null)
            throw new EncryptionInitException(MISSING_CHILD_OBJECT);

        // A non-numeric psc.libcs.logging.level throws NumberFormatException before the try below,
        // and the state stays UNINITIALIZED.
        if (state == LIBCS_STATE_UNINITIALIZED) {

            /**
             * Process the logging level parameters.
             */
            libcsLoggingLevel =
                Integer.parseInt(System.getProperty("psc.libcs.logging.level",
                                                    DEFAULT_LIBCS_LOGGING_LEVEL_S));
            libcsLogFilePath =
                    System.getProperty("psc.libcs.logging.path", DEFAULT_LIBCS_LOGFILE_PATH);

            /**
             * Initialize the libcs code module.
             */

            try {
                // The control flags are always zero here.
                int retVal =
                    libcsInitialize(installDir, libcsLoggingLevel, libcsLogFilePath,
                                    ctrlFlags);
    
                // A non-zero return is turned into a message by libcs itself and then marked as
                // failed by the catch below.
                if (retVal != CRYPT_S_SUCCESS) {
                    String errMsg = convertLibcsErrorCode(retVal);
                    throw new EncryptionInitException("libcs: " + errMsg);
                }
                state = LIBCS_STATE_INITIALIZED;
            } catch (EncryptionException ee) { /* libcs initialization failed. */
                // Only EncryptionException marks the failure. A runtime exception from the native
                // call leaves the state unchanged.
                state = LIBCS_STATE_INITIALIZEFAILED;
                throw ee;
            }


        }

        byte[] authCode = null;

        /**
         * Have an exchange with the LIBCS DLL...
         */

        try {
            // This runs on every call, even when libcs was already initialized, so each call does
            // a fresh challenge exchange.
            authCode = libcsChallenge(makeLibcsChallenge(childClass));
        } catch (EncryptionException notsobadFailure) {
            throw notsobadFailure;
        }
        
        if (authCode == null)
            throw new EncryptionInitException("Libcs library challenge returned null");

        return authCode;

    }

    /**
     * Causes the libcs library to release the accessCode.
     *
     * @throws EncryptionException
     */
    public void release(byte[] accessCode) throws EncryptionException {

        // In any other state this does nothing.
        if (state == LIBCS_STATE_INITIALIZED) {
            /* Call libcs rundown routine */
            try {
                // The access code passed in is the one released, not the accessCode field.
                int retVal = libcsRelease(accessCode);
                if (retVal != CRYPT_S_SUCCESS)
                    throw new EncryptionException("libcs: " + convertLibcsErrorCode(retVal));
            } catch (EncryptionException ee) {
                throw ee;
            } catch (Exception rundownFailure) {
                throw new EncryptionException(rundownFailure.getMessage(),
                                              rundownFailure);
            }
            // These fields are reset only after a successful release. A non-zero return leaves the
            // state INITIALIZED.
            libcsLoggingLevel = DEFAULT_LIBCS_LOGGING_LEVEL;
            libcsLogFilePath = null;
            state = LIBCS_STATE_UNINITIALIZED;
            childClass = null;
        }

    }

    protected abstract void libcsInitializeCB() throws EncryptionException;

    protected abstract void libcsAuthorizeCB() throws EncryptionException;

    /**
     * This method performs the call to libcs to authorize the call access and have a local copy
     * of the DLL's access code returned.
     *
     * @param authCode
     * @return the value of the access code
     * @throws EncryptionException
     *             error on libcs library call
     */
    protected byte[] authorizeAccess(byte[] authCode) throws EncryptionException {

        return libcsAuthorize(authCode);

    }

    /**
     * Performs a password encryption request against libcs.
     *
     * @param accessCode
     *            value obtained from the libcs library
     * @param encodePrefix
     *            the OE prefix indicating the necessary encoding
     * @param clearTextValue
     *            value to be encoded
     * @return the encoded string
     * @throws PrefixException
     *             prefix was bad
     * @throws EncryptionException
     *             error on libcs library call or accessCode is null
     */
    protected String encodeValue(byte[] accessCode, String encodePrefix, String clearTextValue)
            throws EncryptionException, PrefixException {

        String returnValue = null;

        // The same null and 32-byte checks come before every native call that uses an access code.
        if (accessCode == null)
            throw new EncryptionAccessException(ACCESS_CODE_REQUIRED);
        if (accessCode.length != ACCESSCODE_SIZE)
            throw new EncryptionAccessException(ACCESS_CODE_CORRUPT);

        try {

            returnValue = libcsEncode(accessCode, encodePrefix, clearTextValue);

            return returnValue;

        } catch (PrefixException pbad) {
            throw pbad;
        } catch (EncryptionException ebad) {
            throw ebad;
        }

    }

    /**
     * Performs a password decryption request against libcs.
     *
     * @param accessCode
     *            value obtained from the libcs library
     * @param cipherTextValue
     *            value to be dencoded
     * @return the decoded string
     * @throws PrefixException
     *             prefix was bad
     * @throws EncryptionException
     *             error on libcs library call; accessCode is null
     */
    protected String decodeValue(byte[] accessCode, String cipherTextValue)
            throws EncryptionException, PrefixException {

        String returnValue = null;

        if (accessCode == null)
            throw new EncryptionAccessException(ACCESS_CODE_REQUIRED);
        if (accessCode.length != ACCESSCODE_SIZE)
            throw new EncryptionAccessException(ACCESS_CODE_CORRUPT);

        try {

            returnValue = libcsDecode(accessCode, cipherTextValue);

            return returnValue;

        } catch (PrefixException pbad) {
            throw pbad;
        } catch (EncryptionException ebad) {
            throw ebad;
        }

    }

    /**
     * Performs a password validation request against libcs.
     *
     * @param accessCode
     *            value obtained from the libcs library
     * @param clearTextValue
     *            value to be encoded
     * @param cipherTextValue
     *            value to be verified (validated)
     * @return correctly verified? true : false (if clear and encoded are the
     *         same, equals)
     * @throws PrefixException
     *             prefix was bad
     * @throws EncryptionException
     *             error on libcs library call; accessCode is null
     */
    protected boolean validateValue(byte[] accessCode, String clearTextValue,
                                    String cipherTextValue) throws EncryptionException, PrefixException {

        boolean returnValue = false;

        if (accessCode == null)
            throw new EncryptionAccessException(ACCESS_CODE_REQUIRED);
        if (accessCode.length != ACCESSCODE_SIZE)
            throw new EncryptionAccessException(ACCESS_CODE_CORRUPT);

        try {

            int retVal = libcsVerify(accessCode, clearTextValue, cipherTextValue);

            // Only CRYPT_S_SUCCESS counts as a match. Any other return code gives false instead of
            // an exception.
            if (retVal == CRYPT_S_SUCCESS)
                returnValue = true;

            return returnValue;

        } catch (PrefixException pbad) {
            throw pbad;
        } catch (EncryptionException ebad) {
            throw ebad;
        }

    }

    /**
     * Each byte becomes two lowercase hex digits, so {0x0f, (byte) 0xa0} gives "0fa0". An empty
     * array gives "".
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking turns the signed byte into the range 0 to 255 before formatting.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * This converts the error code from libcs into a somewhat readable message.
     *
     * @param libcsErrCode
     * @return the string
     */
    private String convertLibcsErrorCode(int libcsErrCode) {

        return libcsGetErrorString(libcsErrCode);
    }

    /**
     * Creates the libcs challenge. This hashes the class name of the lowest level object of the hierarchy that loaded
     * the library using the SHA-256 algorithm.
     *
     * @param childClass
     * @return the hash value based on the name of the child class
     * @throws EncryptionException
     *             missing class reference or hashing failure
     */
    private byte[] makeLibcsChallenge(Class childClass) throws EncryptionException {

        byte[] returnValue = null;

        if (childClass == null)
            throw new EncryptionInitException(NO_CHILD_CLASS);

        try {

            /**
             * Create a SHA-256 hash of the child or sub class name.
             */
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The challenge is the SHA-256 of the fully qualified class name. Renaming or moving
            // the subclass changes the challenge sent to libcs.
            returnValue = digest.digest(childClass.getName().getBytes("US-ASCII"));
        } catch (Exception ex) {
            throw new EncryptionInitException(MAKE_CHALLENGE_FAILURE, ex);
        }

        return returnValue;

    }

    /**
     * Native call to the library initializeAccess routine in libcs.dll.
     *
     * @param installPath
     *            -- full path to where the OE client installation is located
     * @param loggingLevel
     *            -- value of debugging output to be produced in the file
     *            identified by logFilePath
     * @param logFilePath
     *            -- full path and file name of the file to contain the logging
     *            output, by default, writes to libcs-dll.log
     * @param controlFlags
     *            -- 64 bit value that cause operational changes to the behavior
     *            of the library
     * @return error code from libcs
     * @throws EncryptionException
     */

    private native int libcsInitialize(String installPath, int loggingLevel,
                                        String logFilePath,  long controlFlags) throws EncryptionException;

    /**
     * Native call to the library's challenge routine in libcs.dll.
     *
     * @param challenge
     *            -- hash value of the object class to authorize and return the
     *            auth code
     * @return auth code value
     * @throws EncryptionException
     */

    private native byte[] libcsChallenge(byte[] challenge) throws EncryptionException;

    /**
     * Native call to the library authorize routine in libcs.dll.
     *
     * @param authCode
     *            -- authcode value and source of the access code for next step
     * @return access code value
     * @throws EncryptionException
     */
    private native byte[] libcsAuthorize(byte[] authCode) throws EncryptionException;

    /**
     * Native call to the encode/encrypt routine in libcs.dll. Uses an access code obtained from prior call to
     * authorize.
     *
     * @param accessCode
     *            -- value obtained from authorize call
     * @param encodePrefix
     *            -- prefix value indicating method(s) to apply
     * @param clearTextValue
     *            -- value to be encoded/encrypted
     * @return encoded value
     * @throws EncryptionException
     * @throws PrefixException
     *             prefix was not legal (only on OE prefix calls)
     */
    private native String libcsEncode(byte[] accessCode, String encodePrefix, String clearTextValue)
            throws EncryptionException, PrefixException;

    /**
     * Native call to the verify routine in libcs.dll. Uses an access code obtained from prior call to authorize.
     *
     * @param accessCode
     *            -- value obtained from authorize call
     * @param clearTextValue
     *            -- the source and target (after encoding) value to be verified
     * @param cipherTextValue
     *            -- the value that was originally encoded
     * @return success or failure of verify
     * @throws EncryptionException
     * @throws PrefixException
     *             prefix was not legal (only on OE prefix calls)
     */
    private native int libcsVerify(byte[] accessCode, String clearTextValue, String cipherTextValue)
            throws EncryptionException, PrefixException;

    /**
     * Native call to the decrypt/decode routine in libcs.dll. Uses an access code obtained from prior call to authorize.
     *
     * @param accessCode
     *            -- value obtained from authorize call
     * @param cipherTextValue
     *            -- the value that was originally encrypted/encoded
     * @return the target value (demangled value) that was originally encoded
     * @throws EncryptionException
     * @throws PrefixException
     *             prefix was not legal (only on OE prefix calls)
     */
    private native String libcsDecode(byte[] accessCode, String cipherTextValue)
            throws EncryptionException, PrefixException;

    /**
     * Native call to the release routine in libcs.dll.
     *
     * @param accessCode -- value obtained from authorize call
     * @return native error code
     */
    private native int libcsRelease(byte[] accessCode);

    /**
     * Native call to translation routine local to libcs.dll
     * <p>
     * Calls a library routine to translate an error code to a message string.
     *
     * @param errCode
     *            -- error code to be translated
     * @return string message translating the native code
     */
    private native String libcsGetErrorString(int errCode);

}
