/*
 * Provides an embedded registry through two hooks of OEDomainRegistry: getEmbeddedRegistryData
 * hands back the text from o(), and getEmbeddedRegistryPassword derives the password from the
 * runtime class. BPMDefaultRegistry and OEDefaultRegistryAIX override only o(), so each supplies
 * its own text while the password follows its own class name. The tests load this registry with
 * doLoadRegistry() and expect an unknown domain such as "sales" to be refused.
 */
package com.galletro.auth;

/**
 * The default domain registry: the blank ("_") and wildcard ("*") domains, embedded as the
 * base64 JCEKS text that OEDomainRegistryUtil writes with -n 0 -o 2. The keystore password
 * is the registry's class name.
 */
public class OEDefaultRegistry extends OEDomainRegistry {

    /**
     * Routed through o() rather than holding the text here, so a subclass can swap the text alone
     * and keep this method.
     */
    @Override
    protected String getEmbeddedRegistryData() {
        return o();
    }

    @Override
    protected char[] getEmbeddedRegistryPassword() {
        // Uses the runtime class, not OEDefaultRegistry.class, so for a subclass instance the
        // password is that subclass's name. The test helpers pass
        // OEDefaultRegistry.class.getName() themselves to open stores written for this class.
        return getClass().getName().toCharArray();
    }

    protected String o()
    {
        // The pieces are joined in order into one base64 string, and the line breaks are not part
        // of it.
        return 
            "zs7OzgAAAAIAAAACAAAAAwABKgAAAaJqzfzPrO0A" +
            "BXNyADNjb20uc3VuLmNyeXB0by5wcm92aWRlci5T" +
            "ZWFsZWRPYmplY3RGb3JLZXlQcm90ZWN0b3LNV8pZ" +
            "5zC7UwIAAHhyABlqYXZheC5jcnlwdG8uU2VhbGVk" +
            "T2JqZWN0PjY9psO3VHACAARbAA1lbmNvZGVkUGFy" +
            "YW1zdAACW0JbABBlbmNyeXB0ZWRDb250ZW50cQB+" +
            "AAJMAAlwYXJhbXNBbGd0ABJMamF2YS9sYW5nL1N0" +
            "cmluZztMAAdzZWFsQWxncQB+AAN4cHVyAAJbQqzz" +
            "F/gGCFTgAgAAeHAAAAARMA8ECHF7bNVYZ8YUAgMD" +
            "DUB1cQB+AAUAAACAmR/DeWB6a6Bfm3GA/TDd6k+q" +
            "GsoyWekbZn8tiLfK0mEMJmQ9NYewJgt+76dDqcze" +
            "0ZUggXc0G2x3beOpRG4u8Dj5d7LzYdW/jx3Ek5pr" +
            "xGB42t2JAuK/Ls35pfBeM0rbqpoMqaaXFDOgvAu+" +
            "BysfIzcXfL0x4c23xK7FjlFYIdJ0ABZQQkVXaXRo" +
            "TUQ1QW5kVHJpcGxlREVTdAAWUEJFV2l0aE1ENUFu" +
            "ZFRyaXBsZURFUwAAAAMAAV8AAAGias38QKztAAVz" +
            "cgAzY29tLnN1bi5jcnlwdG8ucHJvdmlkZXIuU2Vh" +
            "bGVkT2JqZWN0Rm9yS2V5UHJvdGVjdG9yzVfKWecw" +
            "u1MCAAB4cgAZamF2YXguY3J5cHRvLlNlYWxlZE9i" +
            "amVjdD42PabDt1RwAgAEWwANZW5jb2RlZFBhcmFt" +
            "c3QAAltCWwAQZW5jcnlwdGVkQ29udGVudHEAfgAC" +
            "TAAJcGFyYW1zQWxndAASTGphdmEvbGFuZy9TdHJp" +
            "bmc7TAAHc2VhbEFsZ3EAfgADeHB1cgACW0Ks8xf4" +
            "BghU4AIAAHhwAAAAETAPBAj6SzweF1+lbgIDAw1A" +
            "dXEAfgAFAAAAgPbT6IjoB4Qps1VR4wgCFAbTNH8C" +
            "lui/8+IJlvHVnvK89NmzNcR3WLEJ9ZGWQU18Lqc0" +
            "w/f/EPHn8dNk1rSz0W0XrTyV9a8LBo/rqJOUvzDt" +
            "z1XxVxIbQTD33U/YhVA2Je+3eRQ+SvDK07iRdy8k" +
            "OzoT+dal6NL6iAw8yuUwkgRqdAAWUEJFV2l0aE1E" +
            "NUFuZFRyaXBsZURFU3QAFlBCRVdpdGhNRDVBbmRU" +
            "cmlwbGVERVNkdcl6/1p1PLoFtOKE1x6yNUamNA=="
        ;
    }
}
