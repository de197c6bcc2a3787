/*
 * Gives the IBM JVM variant of the default registry by overriding only o() of OEDefaultRegistry,
 * and inherits both the data hook and the password hook. Because the password is
 * getClass().getName(), this text opens under "com.galletro.auth.OEDefaultRegistryAIX", not under
 * the parent's name. OEDomainRegistryTest checks this by loading it and reading back the blank and
 * wildcard codes.
 */
package com.galletro.auth;

/**
 * The default domain registry on IBM JVMs: the blank ("_") and wildcard ("*") domains,
 * written under this class's name as the keystore password.
 */
public class OEDefaultRegistryAIX extends OEDefaultRegistry {

    /**
     * Overriding this alone is enough: the inherited password hook still resolves to this class's
     * name at run time.
     */
    @Override
    protected String o()
    {
        // The literals concatenate in order into one base64 string; where the lines are split has
        // no meaning.
        return 
            "zs7OzgAAAAIAAAACAAAAAwABKgAAAaJq4G2SrO0A" +
            "BXNyADNjb20uc3VuLmNyeXB0by5wcm92aWRlci5T" +
            "ZWFsZWRPYmplY3RGb3JLZXlQcm90ZWN0b3LNV8pZ" +
            "5zC7UwIAAHhyABlqYXZheC5jcnlwdG8uU2VhbGVk" +
            "T2JqZWN0PjY9psO3VHACAARbAA1lbmNvZGVkUGFy" +
            "YW1zdAACW0JbABBlbmNyeXB0ZWRDb250ZW50cQB+" +
            "AAJMAAlwYXJhbXNBbGd0ABJMamF2YS9sYW5nL1N0" +
            "cmluZztMAAdzZWFsQWxncQB+AAN4cHVyAAJbQqzz" +
            "F/gGCFTgAgAAeHAAAAARMA8ECGFMQ/Iqq3x9AgMD" +
            "DUB1cQB+AAUAAACASn+ZqJ3mbxq5jRzjdaJJEFuN" +
            "M67ffVYxlr3t8e9QXBAMrYzy50wzW+/ObV6WCajP" +
            "svGUQb90wPwBE5FDNrDXT4j3Wfz5XncKqY8mID1U" +
            "xkwd/HdldHeeh2hIc0Yd8dgP3dSB/s6uBTgrfve7" +
            "WzZvUd4k/fhi3BsFR6ckhDe78pR0ABZQQkVXaXRo" +
            "TUQ1QW5kVHJpcGxlREVTdAAWUEJFV2l0aE1ENUFu" +
            "ZFRyaXBsZURFUwAAAAMAAV8AAAGiauBs1KztAAVz" +
            "cgAzY29tLnN1bi5jcnlwdG8ucHJvdmlkZXIuU2Vh" +
            "bGVkT2JqZWN0Rm9yS2V5UHJvdGVjdG9yzVfKWecw" +
            "u1MCAAB4cgAZamF2YXguY3J5cHRvLlNlYWxlZE9i" +
            "amVjdD42PabDt1RwAgAEWwANZW5jb2RlZFBhcmFt" +
            "c3QAAltCWwAQZW5jcnlwdGVkQ29udGVudHEAfgAC" +
            "TAAJcGFyYW1zQWxndAASTGphdmEvbGFuZy9TdHJp" +
            "bmc7TAAHc2VhbEFsZ3EAfgADeHB1cgACW0Ks8xf4" +
            "BghU4AIAAHhwAAAAETAPBAjboeYebHam2AIDAw1A" +
            "dXEAfgAFAAAAgFI76mG8UOEodZFGtbonJNOtmiLn" +
            "kqMEJHto+9ddNB8rwKpdzssOd4F6T+q0G4PQTABZ" +
            "9/ohp3itWcmYkruged7cw/zOEYnCPdMhxXwTlwc1" +
            "UIBMMVnHoVhfsUKieiK2ANtMF+DSILZv3chw7sse" +
            "s8V8o5229iW/OqTGuU4CY9rpdAAWUEJFV2l0aE1E" +
            "NUFuZFRyaXBsZURFU3QAFlBCRVdpdGhNRDVBbmRU" +
            "cmlwbGVERVM1txgson7chqz1OVSAmOukrDSkOQ=="
        ;
    }
}
