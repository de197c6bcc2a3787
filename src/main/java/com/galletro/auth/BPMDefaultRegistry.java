/*
 * Supplies the embedded registry text for the BPM default registry by overriding only o().
 * OEDefaultRegistry.getEmbeddedRegistryData returns o(), so loading an instance of this class
 * reads this text instead of the parent's. The password comes from the inherited
 * getEmbeddedRegistryPassword, which calls getClass().getName() on the running object. Here that
 * makes it "com.galletro.auth.BPMDefaultRegistry", so renaming or moving the class changes the
 * password this text is opened with.
 */
package com.galletro.auth;

/**
 * The BPM default domain registry: the blank ("_"), wildcard ("*") and "bpm" domains,
 * written under this class's name as the keystore password.
 */
public class BPMDefaultRegistry extends OEDefaultRegistry {

    /**
     * Not called directly: it is reached through the inherited getEmbeddedRegistryData. The
     * returned value is one base64 string cut into fixed-width literals and joined with +, so the
     * pieces must stay whole and in their order.
     */
    @Override
    protected String o()
    {
        // The line breaks between literals add nothing to the value. Editing any piece changes the
        // store bytes that are read and checked against the class-name password.
        return 
            "zs7OzgAAAAIAAAADAAAAAwABKgAAAaJqzg09rO0A" +
            "BXNyADNjb20uc3VuLmNyeXB0by5wcm92aWRlci5T" +
            "ZWFsZWRPYmplY3RGb3JLZXlQcm90ZWN0b3LNV8pZ" +
            "5zC7UwIAAHhyABlqYXZheC5jcnlwdG8uU2VhbGVk" +
            "T2JqZWN0PjY9psO3VHACAARbAA1lbmNvZGVkUGFy" +
            "YW1zdAACW0JbABBlbmNyeXB0ZWRDb250ZW50cQB+" +
            "AAJMAAlwYXJhbXNBbGd0ABJMamF2YS9sYW5nL1N0" +
            "cmluZztMAAdzZWFsQWxncQB+AAN4cHVyAAJbQqzz" +
            "F/gGCFTgAgAAeHAAAAARMA8ECBs/QYAItx4RAgMD" +
            "DUB1cQB+AAUAAACAbuRhEggzPI311d80rNWPwpn8" +
            "zW1cQsBtSmIpw862X2UsU3iIY1hx7Tbns0dz1NDR" +
            "8mxyc74fIY3i/u//pqhazVM0RuS0ODBJnRADfJIB" +
            "R5dv+M5OOwKTvaulEjj4FrzwiC0455jvjaYPlRQv" +
            "1aFLVteYnJEIIwCQXS6BAFqVsMB0ABZQQkVXaXRo" +
            "TUQ1QW5kVHJpcGxlREVTdAAWUEJFV2l0aE1ENUFu" +
            "ZFRyaXBsZURFUwAAAAMAAV8AAAGias4Mv6ztAAVz" +
            "cgAzY29tLnN1bi5jcnlwdG8ucHJvdmlkZXIuU2Vh" +
            "bGVkT2JqZWN0Rm9yS2V5UHJvdGVjdG9yzVfKWecw" +
            "u1MCAAB4cgAZamF2YXguY3J5cHRvLlNlYWxlZE9i" +
            "amVjdD42PabDt1RwAgAEWwANZW5jb2RlZFBhcmFt" +
            "c3QAAltCWwAQZW5jcnlwdGVkQ29udGVudHEAfgAC" +
            "TAAJcGFyYW1zQWxndAASTGphdmEvbGFuZy9TdHJp" +
            "bmc7TAAHc2VhbEFsZ3EAfgADeHB1cgACW0Ks8xf4" +
            "BghU4AIAAHhwAAAAETAPBAhhle2M5W18mQIDAw1A" +
            "dXEAfgAFAAAAgENBFObuzl+xma8g/GNYgkav6mb1" +
            "iRNdLOTrbZZwYlHlpzTw4nLryQYMyUxosHRtCvfc" +
            "puoc4Qm7Yy7Q2HJrQ1AeRErz2DzYkiYXOZ3jXqJU" +
            "3ZhH90iyYFCH60NmMYp4wcx7H/kf6hK7xPJUnsJ5" +
            "GP8oEu3ChzdF1whLU3KpDks/dAAWUEJFV2l0aE1E" +
            "NUFuZFRyaXBsZURFU3QAFlBCRVdpdGhNRDVBbmRU" +
            "cmlwbGVERVMAAAADAANicG0AAAGias4Ne6ztAAVz" +
            "cgAzY29tLnN1bi5jcnlwdG8ucHJvdmlkZXIuU2Vh" +
            "bGVkT2JqZWN0Rm9yS2V5UHJvdGVjdG9yzVfKWecw" +
            "u1MCAAB4cgAZamF2YXguY3J5cHRvLlNlYWxlZE9i" +
            "amVjdD42PabDt1RwAgAEWwANZW5jb2RlZFBhcmFt" +
            "c3QAAltCWwAQZW5jcnlwdGVkQ29udGVudHEAfgAC" +
            "TAAJcGFyYW1zQWxndAASTGphdmEvbGFuZy9TdHJp" +
            "bmc7TAAHc2VhbEFsZ3EAfgADeHB1cgACW0Ks8xf4" +
            "BghU4AIAAHhwAAAAETAPBAgHeGmZBWOZBAIDAw1A" +
            "dXEAfgAFAAAAoJjUcMJP7+CZZ576lKSYRiyEuFxV" +
            "esYszKqy/SDahMahXtgJxZ7WP7Sa4SwG6Xq7xSXc" +
            "9/1Cm7s84T9NcxqMDFF8J+p0ATI7A76ZfWbF+8vW" +
            "Q9aFdL+oiRqtEVWRH31lPCoBsomQQOFxCusSKzVa" +
            "FZbLOvmqTo9VAXa9sQmsrxxjvgl/1w3KQEbq/5bd" +
            "/hOkCrW+ibXi0LXIuoNH4Gb5giZ0ABZQQkVXaXRo" +
            "TUQ1QW5kVHJpcGxlREVTdAAWUEJFV2l0aE1ENUFu" +
            "ZFRyaXBsZURFUyxYyrEnkI89wPMU8dSTyCpnOXcK"
        ;
    }
}
