package com.galletro.auth;

/**
    The <code>ClientPrincipalException</code> defines the exception
    thrown by a ClientPrincipal instance for authentication
    and authorisation failures.
    <p>
    This class contains the SUCCESS error code along
    with all of the possible PAM library error codes as 
    defined by the <code>IClientPrincipalException</code> interface.
    <p>
    Each exception carries a PAM error code and the standard
    message for that code, or a user supplied message for the
    <i>PAM_AUTHTOK_USER_ERROR</i> code.
*/ 
public class ClientPrincipalException extends AuthException 
    implements IClientPrincipalException    
{
    
    /**
     * Keep this fixed so serialized instances stay readable; change it only if the serialized
     * fields change incompatibly.
     */
    private static final long serialVersionUID = -4073237095432142754L;
    
    /**
     * No constructor stores a value at or above PAM_LAST_ERR, because every constructor passes the
     * code through resolvePAMError.
     */
    private long m_lErrorNumber = 0;
    
    /**
     * The array is indexed directly by error code, so entry n must describe the constant with
     * value n. Entry 49 is empty because PAM_AUTHTOK_USER_ERROR takes its text from the caller.
     */
    final protected static String m_pamErrors[] = { 
    // 0-9
    "SUCCESS",
    "PAM library open failure",
    "Cannot find a required PAM library symbol",
    "General error detected in the PAM library",
    "System error detected in the PAM library",
    "Memory buffer error detected in the PAM library",
    "PAM conversation error detected",
    "Insufficient privileges to perform the requested PAM library operation",
    "Exceeded the maximum retry limit for user authentication",
    "The user failed account authentication",
    // 10-19
    "The user must supply a new account password",
    "The user did not supply enough account authentication information",
    "Cannot access the account authentication information",
    "The user account does not exist",
    "Cannot access the user's authentication information",
    "The user's authentication information has expired",
    "An error occured setting the user's authentication information",
    "The user's account has expired",
    "The user's account password has expired",
    "An error was detected in managing the user's session",
    // 20-29
    "An error was detected in setting the user's account password",
    "An error was detected in resetting the user's account password",
    "Cannot obtain a lock on the user's account",
    "The user's account password expiration was not set",
    "Cannot find the user's application data value",
    "Ignore module information",
    "A general error was detected in the PAM library",
    "The maximum operation retry count was exceeded, try again later",
    "An internal PAM library error occured due to missing information",
    "The user's application data item was missing",
    // 30-39
    "Cannot find the user's application data item",
    "Cannot find the user's ACL item",
    "The user's account information cannot be reset",
    "The user's account information item value was invalid",
    "The user's login token was corrupt",
    "Could not locate or read the PAM library's configuration file",
    "An error was detected in the PAM library's configuration file",
    "Cannot find the named PAM domain service",
    "PAM Handle specified was NULL",
    "PAM Registry specified was NULL",
    // 40-49
    "Domain name specified does not exist in the registry",
    "The PAM Registry is not correctly locked and cannot be accessed",
    "The PAM Registry is already locked and cannot be accessed",
    "Error recovering the domain access code",
    "Error setting the domain access code",
    "The PAM Registry domain is disabled",
    "The Domain authentication action is not allowed",
    "The Domain authentication type is not allowed",
    "Domain registry out of date",
    "", // user supplied message
    // 50-54
    "Domain access code cannot be blank on AIX",
    "This type of authentication system is not supported",
    "",
    "MessageDigest algorithm (MD5) is not supported",
    ""
    };

/*
Class: ClientPrincipalException : The <code>ClientPrincipalException</code> defines
          the exception thrown by a ClientPrincipal instance for authentication
          and authorisation failures.

ClientPrincipalException(lError: long) 
          Create a new ClientPrincipalException exception instance with
          a standardised error message as defined by the 
          <code>IClientPrincipalException</code> interface.

ClientPrincipalException(lError: long, message: String)
          Create a new ClientPrincipalException exception instance with
          a standardised error message and detail message as defined by 
          the <code>IClientPrincipalException</code> interface.
          
ClientPrincipalException(lError: long, message: String, Throwable root)
          Create a new ClientPrincipalException exception instance with
          a standardised error message and detail message as defined by 
          the <code>IClientPrincipalException</code> interface along 
          with the original root cause of the exception.   

ClientPrincipalException(lError: long, Throwable root)
          Create a new ClientPrincipalException exception instance with
          a standardised error message as defined by the 
          <code>IClientPrincipalException</code> interface along 
          with the original root cause of the exception.   
*/  

    // C O N S T R U C T O R
    
    /**
     * Create a <code>ClientPrincipalException</code> exception instance with a detailed
     * error message string of the specified error.
     * <p>
     * The pamErrorString() method provides the specific PAM error message
     * associated with this error code.
     * <p>
     * Error codes at or above <i>PAM_LAST_ERR</i> are recorded as
     * <i>PAM_AUTHTOK_USER_ERROR</i>.
     * <p>
     *
     * @param lError number of PAM error detected.
     */
    public ClientPrincipalException(long lError) { 
         // The message comes from a static helper because super() must run first. The helper sees
         // the raw code, so 57 gives "Unknown error code 57" while pamError() reports 49.
         super(resolvePAMMessage(lError, null));
         
         m_lErrorNumber = resolvePAMError(lError);
    }

    /**
     * Create a new <code>ClientPrincipalException</code> exception instance with the 
     * specified detail message for the specified error.
     * <p>
     * The pamErrorString() method provides the specific PAM error message
     * associated with this error code.
     * <p>
     * The detail message is only used for the <i>PAM_AUTHTOK_USER_ERROR</i>
     * error code. Error codes at or above <i>PAM_LAST_ERR</i> are recorded as
     * <i>PAM_AUTHTOK_USER_ERROR</i>.
     * <p>
     * @param lError number of PAM error detected.
     * @param message detail message string
     */
    public ClientPrincipalException(long lError, String message) {
        // With any code other than PAM_AUTHTOK_USER_ERROR, the message is dropped in favour of the
        // table text.
        super(resolvePAMMessage(lError, message));
        
        m_lErrorNumber = resolvePAMError(lError);
    }

    /**
     * Create a <code>ClientPrincipalException</code> exception instance with the 
     * specified detail message of the specified error message and root cause.
     * <p>
     * The pamErrorString() method provides the specific PAM error message
     * associated with this error code.
     * <p>
     * The detail message is only used for the <i>PAM_AUTHTOK_USER_ERROR</i>
     * error code. Error codes at or above <i>PAM_LAST_ERR</i> are recorded as
     * <i>PAM_AUTHTOK_USER_ERROR</i>.
     * <p>
     * @param lError number of PAM error detected.
     * @param message detail message string
     * @param rootCause lowest object that caused this exception 
     */
    public ClientPrincipalException(long lError, String message, Throwable rootCause) {
        // The same message rule applies; rootCause is passed to AuthException as the cause.
        super(resolvePAMMessage(lError, message), rootCause);
        
        m_lErrorNumber = resolvePAMError(lError);
    }
    
    /**
     * Create a new <code>ClientPrincipalException</code> exception instance with the 
     * specified root cause  for the specified error message.
     * <p>
     * The pamErrorString() method provides the specific PAM error message
     * associated with this error code.
     * <p>
     * Error codes at or above <i>PAM_LAST_ERR</i> are recorded as
     * <i>PAM_AUTHTOK_USER_ERROR</i>.
     * <p>
     * @param lError number of PAM error detected.
     * @param rootCause lowest object that caused this exception 
     */
    public ClientPrincipalException(long lError, Throwable rootCause) {
        super(resolvePAMMessage(lError, null), rootCause);
        
        m_lErrorNumber = resolvePAMError(lError);
    }

    /*
Method: pamError : The pamError() method provides the specific PAM error code.
          
pamErrorString(lError: long)  
          The pamErrorString() method provides the specific PAM error message
          associated with these error codes.

pamErrorString()
          The pamErrorString() method provides the specific PAM error message
          associated with the current error code.         
    */

    // M E T H O D S

    /**
     * Get the last PAM error number.
     * 
     * @return Number of PAM error detected.
     */
    public long pamError() {
        return m_lErrorNumber;
    }

    /**
     * Get a the specific PAM error message for the specified error code.
     * <p>
     * Error codes at or above <i>PAM_LAST_ERR</i> give an
     * "Unknown error code" message.
     * <p>
     * @param pamErrorCode number of PAM error to test.
     * @return PAM error detail message.
     */
    public String pamErrorString(long pamErrorCode) {
        return resolvePAMMessage(pamErrorCode, null);
    }

    /**
     * Get a the specific PAM error message for the currently recorded error code.
     * <p>
     * Error codes at or above <i>PAM_LAST_ERR</i> give an
     * "Unknown error code" message.
     * <p>
     * @return PAM error detail message.
     */
    public String pamErrorString() {
        // The user text is not kept here: for code 49 this returns "Unknown error code 49" even
        // when getMessage() holds the caller's message.
        return resolvePAMMessage(m_lErrorNumber, null);
    }

    // P R O T E C T E D

    /**
     * The <i>resolvePAMMessage()</i> method provides the specific PAM error message
     * associated with the specified error code.
     */
    protected static String resolvePAMMessage(long pamError, String message) { 
        // Out-of-range codes are checked first, so the table is read only below 51. Code 49 with a
        // null message falls back to the unknown-code text.
        String strNew = null;
        
        if (pamError >= PAM_LAST_ERR ) {
            strNew = "Unknown error code " + pamError;
        } 
        else if (pamError == PAM_AUTHTOK_USER_ERROR) {
            if (null != message) {
                strNew = message;
            }
            else {
                strNew = "Unknown error code " + pamError;
            }
        }
        else {
            strNew = m_pamErrors[(int)pamError]; 
        }
            
        return strNew;
    }

    /**
     * The <i>resolvePAMError()</i> method provides the specific PAM error code
     * associated with the specified error code.
     */
    protected static long resolvePAMError(long pamError) { 
        // Codes at or above 51 collapse to 49; all lower codes pass through unchanged.
        long lNew = pamError;
        
        if (pamError >= PAM_LAST_ERR) {
            lNew = PAM_AUTHTOK_USER_ERROR;
        }

        return lNew;
    }
}
