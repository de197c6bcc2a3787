package com.galletro.auth;

/**
 * The default domain registry on IBM JVMs: the blank ("_") and wildcard ("*") domains,
 * written under this class's name as the keystore password.
 */
public class OEDefaultRegistryAIX extends OEDefaultRegistry {

    @Override
    protected String o()
    {
        return 
            "zs7OzgAAAAIAAAACAAAAAwABKgAAAaJqzf4drO0A" +
            "BXNyADNjb20uc3VuLmNyeXB0by5wcm92aWRlci5T" +
            "ZWFsZWRPYmplY3RGb3JLZXlQcm90ZWN0b3LNV8pZ" +
            "5zC7UwIAAHhyABlqYXZheC5jcnlwdG8uU2VhbGVk" +
            "T2JqZWN0PjY9psO3VHACAARbAA1lbmNvZGVkUGFy" +
            "YW1zdAACW0JbABBlbmNyeXB0ZWRDb250ZW50cQB+" +
            "AAJMAAlwYXJhbXNBbGd0ABJMamF2YS9sYW5nL1N0" +
            "cmluZztMAAdzZWFsQWxncQB+AAN4cHVyAAJbQqzz" +
            "F/gGCFTgAgAAeHAAAAARMA8ECDNosYYuuxCTAgMD" +
            "DUB1cQB+AAUAAACAFKdTii0wAZ9Lpt+GraZar/Vu" +
            "xYJYfBCnffJjayys5G9H0sBoPoTUAWxe1aRDq7ST" +
            "MhG/zWT05wStWzcu830Ar/ZzsAqI4/hGD5RIVEmu" +
            "Iombb1x1yDHbSGP9MGBuwe11S9pBI3vGH1ZlH0O+" +
            "F35wo4pjCOoqkstvqtsUKvcqpe50ABZQQkVXaXRo" +
            "TUQ1QW5kVHJpcGxlREVTdAAWUEJFV2l0aE1ENUFu" +
            "ZFRyaXBsZURFUwAAAAMAAV8AAAGias39iqztAAVz" +
            "cgAzY29tLnN1bi5jcnlwdG8ucHJvdmlkZXIuU2Vh" +
            "bGVkT2JqZWN0Rm9yS2V5UHJvdGVjdG9yzVfKWecw" +
            "u1MCAAB4cgAZamF2YXguY3J5cHRvLlNlYWxlZE9i" +
            "amVjdD42PabDt1RwAgAEWwANZW5jb2RlZFBhcmFt" +
            "c3QAAltCWwAQZW5jcnlwdGVkQ29udGVudHEAfgAC" +
            "TAAJcGFyYW1zQWxndAASTGphdmEvbGFuZy9TdHJp" +
            "bmc7TAAHc2VhbEFsZ3EAfgADeHB1cgACW0Ks8xf4" +
            "BghU4AIAAHhwAAAAETAPBAjBSWNJ56EWNwIDAw1A" +
            "dXEAfgAFAAAAgHr+tVmT6WW/GFAtbkvKmgPRjcjT" +
            "diCcqb/K+Qz6qBzj92ELM6yCOQ5kGye/IRKRqxVv" +
            "6w0x+Vu9DukHgLLehpCbHfKFtLz3lA0/LSK0oTNg" +
            "INt+qQZz/9cguRxCOwM0nfqo6WpxVHpEO6hACSss" +
            "reI5fBd0CJI2GWq9lj0DcrXmdAAWUEJFV2l0aE1E" +
            "NUFuZFRyaXBsZURFU3QAFlBCRVdpdGhNRDVBbmRU" +
            "cmlwbGVERVMvliXEXGXd8E+qK2Zld4kikpEWiA=="
        ;
    }
}
