package com.galletro.auth;

/**
    The <code>IClientPrincipalException</code> defines the exception
    codes for authentication and authorisation failures of a
    ClientPrincipal instance.
    <p>
    This interface contains the SUCCESS error code along
    with all of the possible PAM library error codes.
*/ 
public interface IClientPrincipalException {

    /**
     * The PAM error number is used to differentiate the type of error
     * messages provided. The error codes of the
     * <code>IClientPrincipalException</code> interface
     * are indicated by the <i>PAM_</i> prefix.
     * <p>
     * User-defined error messages are supported by the use of the 
     * <i>PAM_AUTHTOK_USER_ERROR</i> code and accompanying user error message string.
     * <p>
     */ 

    // PAM error codes
    
    public static final long PAM_SUCCESS			 = 0;
    /**
     * These values are also indexes into ClientPrincipalException.m_pamErrors, so each constant
     * and its message must share one number; renumbering one without the other shows the wrong
     * text.
     */
    public static final long PAM_OPEN_ERR			 = 1;
    public static final long PAM_SYMBOL_ERR			 = 2;
    public static final long PAM_SERVICE_ERR		 = 3;
    public static final long PAM_SYSTEM_ERR			 = 4;
    public static final long PAM_BUF_ERR			 = 5;
    public static final long PAM_CONV_ERR			 = 6;
    public static final long PAM_PERM_DENIED		 = 7; // insufficient privileges
    public static final long PAM_MAXTRIES			 = 8; // exceeded retry limit
    public static final long PAM_AUTH_ERR			 = 9; // user auth failure
    public static final long PAM_NEW_AUTHTOK_REQD	 = 10; // user must change pw
    public static final long PAM_CRED_INSUFFICIENT	 = 11;
    public static final long PAM_AUTHINFO_UNAVAIL	 = 12;
    public static final long PAM_USER_UNKNOWN		 = 13; // user not found
    public static final long PAM_CRED_UNAVAIL		 = 14;
    public static final long PAM_CRED_EXPIRED		 = 15;
    public static final long PAM_CRED_ERR			 = 16;
    public static final long PAM_ACCT_EXPIRED		 = 17; // user account expired
    public static final long PAM_AUTHTOK_EXPIRED	 = 18; // password expired
    public static final long PAM_SESSION_ERR		 = 19;
    public static final long PAM_AUTHTOK_ERR		 = 20;
    public static final long PAM_AUTHTOK_RECOVERY_ERR=21;
    public static final long PAM_AUTHTOK_LOCK_BUSY	 = 22;
    public static final long PAM_AUTHTOK_DISABLE_AGING=23;
    public static final long PAM_NO_MODULE_DATA		 = 24;  
    public static final long PAM_IGNORE				 = 25;
    public static final long PAM_ABORT				 = 26; 
    public static final long PAM_TRY_AGAIN			 = 27;
    public static final long PAM_MISSING_ARG		 = 28;
    public static final long PAM_NO_ITEM			 = 29;
    public static final long PAM_NO_DATA			 = 30;
    public static final long PAM_NO_ACL				 = 31;
    public static final long PAM_ALREADY_SET		 = 32;
    public static final long PAM_ITEM_VALUE_ERR		 = 33;
    public static final long PAM_INTEGRITY_ERR		 = 34;
    public static final long PAM_CONF_FILE_ERR		 = 35;
    public static final long PAM_CONF_REC_ERR		 = 36;
    public static final long PAM_NO_SERVICE			 = 37; // service not found
    public static final long PAM_HANDLE_NULL		 = 38;
    public static final long PAM_REGISTRY_NULL		 = 39;
    public static final long PAM_NO_DOMAIN			 = 40;
    public static final long PAM_REGISTRY_NOT_LOCKED = 41;
    public static final long PAM_REGISTRY_LOCKED	 = 42;
    public static final long PAM_GET_DOMAIN_KEY_ERR  = 43;
    public static final long PAM_SET_DOMAIN_KEY_ERR  = 44;
    public static final long PAM_SERVICE_DISABLED	 = 45;
    public static final long PAM_SERVICE_ACTION		 = 46;
    public static final long PAM_SERVICE_TYPE		 = 47;
    public static final long PAM_REGISTRY_STALE		 = 48;
 
    // This flag indicates that the error message is provided as part of the
    // extended user error (this is different from above).
         
    public static final long PAM_AUTHTOK_USER_ERROR	 = 49; // user defined - no code 
    
    /**
     * This code sits above the user-error code but below PAM_LAST_ERR, so it still resolves to its
     * own table message.
     */
    public static final long PAM_AIX_BLANK_DOMAIN_ERR =50; 
         
    /**
     * This is an exclusive upper bound: codes at or above 51 are treated as unknown and recorded
     * as PAM_AUTHTOK_USER_ERROR (49). Adding a code means raising this value and putting the
     * message at the matching table index.
     */
    public static final long PAM_LAST_ERR 			 = 51;
         
/*
Interface: IClientPrincipalException : The <code>IClientPrincipalException</code> 
defines of the exception codes thrown by a ClientPrincipal instance for authentication
          and authorisation failures.

static long PAM_{ERROR}
          define the exception details thrown by a ClientPrincipal 
*/  

    // M E T H O D S

    /**
     * Get the last PAM error number.
     * 
     * @return Number of PAM error detected.
     */
    public long pamError();

    /**
     * Get a the specific PAM error message for the specified error code.
     * <p>
     * @param pamErrorCode number of PAM error to test.
     * @return PAM error detail message.
     */
    public String pamErrorString(long pamErrorCode);

    /**
     * Get a the specific PAM error message for the currently recorded error code.
     * <p>
     * @return PAM error detail message.
     */
    public String pamErrorString();
}
