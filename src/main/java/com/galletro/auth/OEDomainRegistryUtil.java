/*
 * Command-line tool that builds, converts and checks domain registries kept as JCEKS key stores,
 * in which each domain name maps to a secret-key entry whose key bytes are that domain's access
 * code. main parses the options into static fields, can run a self-test of a built-in registry,
 * and then either builds the default registry (blank and wildcard entries only) or loads one from
 * a binary, base64 or CSV input file and writes it out as binary, base64 text or a Java method
 * body. Every key store here is loaded and stored with the password from registryPassword. Each
 * entry's alias and password are derived from its domain name, so any reader must derive them the
 * same way. processArgs must set the static option fields before outputArgs and the switches in
 * main read them.
 */
package com.galletro.auth;

import com.galletro.auth.codec.Codec;
import com.galletro.auth.codec.CodecFactory;
import com.galletro.auth.util.CsvReader;
import com.galletro.auth.util.Getopt;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class OEDomainRegistryUtil {

    // Version of OEDomainRegistryUtil.
    private static final String VER = "OEDomainRegistryUtil v1.5.3 (01/30/2019)";

    // ----- legal options ---------------

    // OPT_TEST <testOpt>	-- Test default domain registry
    private static final char OPT_TEST = 't';

    // OPT_GEN <genOpt>			-- Generate domain registry to the output file (dru.out)
    private static final char OPT_GEN = 'n';

    // OPT_INFILENAME <infilename>	-- External applications input file name (dru.in)
    private static final char OPT_INFILENAME = 'r';

    // OPT_INFORMAT			-- External application input file format:  0 =>binary form
    //				1 =>base64 form
    //				2 =>CSV form
    private static final char OPT_INFORMAT = 'i';

    // OPT_OUTFILENAME <outfilename>	-- Domain registry output file name (dru.out)
    private static final char OPT_OUTFILENAME = 'w';

    // OPT_OUTFORMAT 			-- Domain registry output file format:  0 =>binary form
    //				1 =>base64 form
    //				2 =>Java form
    private static final char OPT_OUTFORMAT = 'o';

    // OPT_DEBUG 				-- Debug mode:  0 => non-debug mode
    //				    1 =>debug mode
    private static final char OPT_DEBUG = 'v';

    // OPT_HELP			--Print usage
    private static final char OPT_HELP = 'h';



    /**
     * Every letter followed by ':' is read with getOptArg in processArgs; h is the only option
     * that takes no argument.
     */
    private static final String VALID_OPTIONS = "n:i:r:o:w:t:v:h";

    // ----- legal options ---------------



    // ---------- option choices ----------------

    // GENOPT_DEFAULT_REG		-- generate default domain registry default domain name/
    //					   access code pairs are stored within the client source
    private static final int GENOPT_DEFAULT_REG = 0;

    // GENOPT_REGFROMINFILE			-- generate domain registry from external applications
    //					   domain name/access code file
    private static final int GENOPT_REGFROMINFILE = 1;

    /**
     * Upper bound used by processArgs to reject -n values; a value equal to NUM_GENOPT or above
     * ends the run.
     */
    private static final int NUM_GENOPT = 2;
    /**
     * With -1 the switch on s_genOpt in main matches no case, so nothing is generated unless -n is
     * given.
     */
    private static final int DEF_GENOPT = -1;	// no option selected
    // ---------- option choices ----------------



    // ---------- option choices ----------------

    // TESTOPT_OEDEFAULT_REG			-- test default domain registry: default domain
    //					   name/access code pairs are stored within
    //					   the client source
    private static final int TESTOPT_OEDEFAULT_REG = 0;

    // TESTOPT_BPMDEFAULT_REG			-- test BPM default domain registry
    private static final int TESTOPT_BPMDEFAULT_REG = 1;

    private static final int NUM_TESTOPT = 2;
    /**
     * With -1 the switch on s_testOpt in main matches no case; processArgs fails if neither this
     * nor the generate option has been set.
     */
    private static final int DEF_TESTOPT = -1;	// no option selected
    // ---------- option choices ----------------



    // ---------- option choices ----------------

    // INFORMAT_BINARY			-- external applications input file has binary form
    private static final int INFORMAT_BINARY = 0;

    // INFORMAT_BASE64			-- external applications input file has base64 form
    private static final int INFORMAT_BASE64 = 1;

    // INFORMAT_CSV			-- external applications input file has CSV form
    private static final int INFORMAT_CSV = 2;

    private static final int NUM_INFORMAT = 3;
    /**
     * Used when -i is absent; it is also the fallback branch in loadKeyStoreFromInputfile.
     */
    private static final int DEF_INFORMAT = INFORMAT_BINARY;

    /**
     * Input file read when -r is not given.
     */
    private static final String DEF_INPUTFILE="dru.in";
    // ---------- option choices ----------------



    // ---------- option choices ----------------

    // OUTFORMAT_BINARY			-- domain registry output file has binary form
    private static final int OUTFORMAT_BINARY = 0;

    // OUTFORMAT_BASE64			-- domain registry output file has base64 form
    private static final int OUTFORMAT_BASE64 = 1;

    // OUTFORMAT_JAVA			-- domain registry output file has java form
    private static final int OUTFORMAT_JAVA = 2;

    private static final int NUM_OUTFORMAT = 3;
    /**
     * Used when -o is absent; it is also the fallback branch in saveKeyStoreToOutputfile.
     */
    private static final int DEF_OUTFORMAT = OUTFORMAT_BINARY;

    /**
     * Output file written when -w is not given.
     */
    private static final String DEF_OUTPUTFILE="dru.out";
    // ---------- option choices ----------------



    // ---------- option choices ----------------

    // DEBUG_OFF			-- debug mode off
    private static final int DEBUG_OFF = 0;
    // DEBUG_ON				-- debug mode on
    private static final int DEBUG_ON = 1;

    private static final int NUM_DEBUG = 2;
    /**
     * Controls how much detail printError and outputArgs print.
     */
    private static final int DEF_DEBUG = DEBUG_OFF;
    // ---------- option choices ----------------



    // ---------- option defaults ----------------

    private static int s_testOpt = DEF_TESTOPT;
    /**
     * These statics are written only by processArgs and then read by main, outputArgs and
     * printError, so they hold one run's settings.
     */
    private static int s_genOpt = DEF_GENOPT;
    private static String s_inputFileName = DEF_INPUTFILE;
    private static int s_inputFileFormat = DEF_INFORMAT;
    private static String s_outputFileName = DEF_OUTPUTFILE;
    private static int s_outputFileFormat = DEF_OUTFORMAT;
    private static int s_debug = DEF_DEBUG;

    // ---------- option defaults ----------------



    private static final String KEYSTORETYPE = "JCEKS";
    /**
     * Algorithm name given to SecretKeySpec; SecretKeySpec does not check the key length, so
     * access codes of any non-zero length are accepted as key bytes.
     */
    private static final String DEFALGONAME = "AES";

    //  byte		used as non-null accesscode in place of zero-length accesscode
    private static final byte[] NULLACCESSCODE={0};

    //  KeyStore alias identifier for the empty string domain name
    private static final String BLANKACCESSCODEALIAS = "_";
    // access code and passwd for blank access code entry
    private static final byte[] DEFBLANKACCESSCODE = NULLACCESSCODE;
    /**
     * Equals calculateKeyStoreEntryPwd("_"), so a blank entry made by genDefaultKeyStore and one
     * made from a CSV line with an empty domain name get the same password.
     */
    private static final String BLANKACCESSCODEPWD = "_;";

    // KeyStore alias identifier for the "*" domain name
    private static final String WILDCARDACCESSCODEALIAS = "*";
    // access code and passwd for wildcard access code entry
    private static final byte[] DEFWILDCARDACCESSCODE = NULLACCESSCODE;
    /**
     * Equals calculateKeyStoreEntryPwd("*"), which keeps wildcard entries from either source under
     * the same password.
     */
    private static final String WILDCARDACCESSCODEPWD = "*;";

    public final String DEFAULT_REGISTRY_CLASS = "com.galletro.auth.OEDefaultRegistry";
    public final String DEFAULT_REGISTRY_CLASS_AIX = "com.galletro.auth.OEDefaultRegistryAIX";


    public static final String VND_IBM = "IBM Corporation";

    // ---------- names for options ----------------
    // names for test option choices
    private static final String[] descTestOptions = {
            "Test OE default domain registry",
            "Test BPM default domain registry",
    };
    // names for domain registration options
    private static final String[] descGenOptions = {
            "Generate default domain registry",
            "Generate domain registry from inputFile",
    };
    // names for input file format choices
    private static final String[] descInfileFormat = {
            "binary",
            "base64",
            "CSV",
    };
    // names for output file format choices
    private static final String[] descOutfileFormat = {
            "binary",
            "base64",
            "Java",
    };
    // ---------- names for options ----------------

    private static final String REGEX="(....[0-9])::(..*)";

    /**
     * Splits an access code of the form prefix::payload in decodeAccessCode; compiled once per
     * instance in the constructor.
     */
    private Pattern m_pattern = null;

    public OEDomainRegistryUtil() {
        m_pattern = Pattern.compile(REGEX);
    }

    // filters the SLF4J warning lines (e.g. multiple bindings) out of stderr
    private static void suppressSlf4jWarnings()
    {
        // The wrapper writes through to the current stderr; only println(String) is overridden, so
        // only lines printed that way are filtered.
        PrintStream filterOut = new PrintStream ( System.err )
        {
            @Override
            public void println(String l) {
                // Example: a line "SLF4J: Class path contains multiple bindings" is dropped, while
                // "Error loading dru.in" is printed.
                if (!l.startsWith("SLF4J")) {
                    super.println(l);
                }
            }
        };
        // Installed before anything else in main, so every later System.err.println in this class
        // goes through the filter.
        System.setErr(filterOut);
    }

    public static void main(String[] args)
    {
        // Runs first so that warnings printed while registry classes load are already filtered.
        suppressSlf4jWarnings();

        System.err.println(VER);

        // Must run before outputArgs and the switches below, which read the static fields it sets;
        // it may exit the process on bad or missing options.
        processArgs(args);
        outputArgs();
        OEDomainRegistryUtil oedru = new OEDomainRegistryUtil();

        KeyStore keyStore = null;

        // The test runs before generation, so a single invocation with both -t and -n does both.
        switch (s_testOpt)
        {
            case TESTOPT_OEDEFAULT_REG :
                oedru.testOEDefaultRegistry();
                break;
            case TESTOPT_BPMDEFAULT_REG :
                oedru.testBPMDefaultRegistry();
                break;
        }

        // Both branches save only a non-null key store; each builder reports its own error and
        // returns null on failure, so no output file is written then.
        switch (s_genOpt)
        {
            case GENOPT_DEFAULT_REG :
                keyStore = oedru.genDefaultKeyStore();
                if (keyStore != null)
                    oedru.saveKeyStoreToOutputfile(keyStore, s_outputFileName, s_outputFileFormat);
                break;
            case GENOPT_REGFROMINFILE :
                keyStore = oedru.loadKeyStoreFromInputfile(s_inputFileName, s_inputFileFormat);
                if (keyStore != null)
                    oedru.saveKeyStoreToOutputfile(keyStore, s_outputFileName, s_outputFileFormat);
                break;
        }
    }

    /**
     * Debug mode adds the exception message to the exception's toString text; a null exception
     * prints the message alone.
     */
    private static void printError(String msg, Throwable exp) {
        switch (s_debug) {
            case DEBUG_ON:
                System.err.println(msg + (exp != null ? " : " + exp + " : " + exp.getMessage() : ""));
                break;
            case DEBUG_OFF:
            default:
                System.err.println(msg + (exp != null ? " : " + exp : ""));
        }
    }

    // generates the default keystore.
    // The default domain names and access codes are stored/provided by the client
    public KeyStore genDefaultKeyStore() {
        // A null stream makes loadKeyStore start from an empty key store, so the result holds only
        // the blank and wildcard entries.
        return genDefaultKeyStore(null, registryPassword());
    }

    // generates the default keystore.
    // The default domain names and access codes are stored/provided by the client.
    private KeyStore genDefaultKeyStore(InputStream inStream, char[] passwd) {
        KeyStore ks = null;
        try {
            // Any failure in loading, building or storing falls to the catch below and gives null.
            ks = loadKeyStore(inStream, passwd);

            // Both entries use the one-byte NULLACCESSCODE as key material and the fixed aliases
            // and passwords declared above.
            KeyStore.Entry kse = genKeyEntry(DEFBLANKACCESSCODE);
            ks = storeKeyEntry(ks, BLANKACCESSCODEALIAS, kse, BLANKACCESSCODEPWD.toCharArray());

            kse = genKeyEntry(DEFWILDCARDACCESSCODE);
            ks = storeKeyEntry(ks, WILDCARDACCESSCODEALIAS, kse, WILDCARDACCESSCODEPWD.toCharArray());
        } catch (Exception exp) {
            printError("Error generating default keystore", exp);
            ks = null;
        }
        return ks;
    }

    // given an inputFile, load the keystore.
    // based on the specified inputFormat
    private KeyStore loadKeyStoreFromInputfile(String infid, int inputFormat) {
        // Formats follow the -i choices: 0 binary key store, 1 base64 text of a key store, 2 CSV
        // of domain names and access codes.
        KeyStore ks = null;
        switch (inputFormat) {
            case INFORMAT_BINARY:
                ks = loadKeyStoreFromBinaryFile(infid);
                break;
            case INFORMAT_BASE64:
                ks = loadKeyStoreFromBase64File(infid);
                break;
            case INFORMAT_CSV:
                ks = loadKeyStoreFromCSVFile(infid);
                break;
            // Not reached for values accepted by processArgs; any other value is treated as
            // binary.
            default:
                ks = loadKeyStoreFromBinaryFile(infid);
        }

        return ks;
    }


    // Loads the keystore from a binary file.
    private KeyStore loadKeyStoreFromBinaryFile(String binfid) {
        KeyStore ks = null;
        File infile = null;
        InputStream instream = null;

        try {
            infile = new File(binfid);
            instream = new BufferedInputStream(new FileInputStream(infile));
            // The file must have been stored with the same registry password, or KeyStore.load
            // fails and null is returned.
            ks = loadKeyStore(instream, registryPassword());
        } catch (Exception exp) {
            printError("Error loading " + binfid, exp);
            ks = null;
        } finally {
            try {
                // Closed in finally so the handle is released whether or not loading succeeded.
                if (instream != null) instream.close();
            } catch (Exception exp) {
                printError("Error closing " + binfid, exp);
            }
        }
        return ks;
    }

    // Loads the keystore from a CSV file.
    private KeyStore loadKeyStoreFromCSVFile(String csvfid) {
        KeyStore ks = null;
        try {
            // Throws on a missing file or duplicate domain name, which the catch below turns into
            // null.
            HashMap<String, String> domainMap = loadDomainMapFromInfile(csvfid);
            // Starts from an empty key store; only the CSV entries are added, so the blank and
            // wildcard entries exist only if the CSV lists "" and "*".
            ks = loadKeyStore(null, registryPassword());
            Iterator<Map.Entry<String, String>> it = domainMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> nvpair = it.next();

                // A single access code that fails to decode aborts the whole load, since the
                // exception reaches the catch below.
                ks = addKeystoreEntry(ks, nvpair.getKey(), nvpair.getValue());
            }
        } catch (Exception exp) {
            printError("Error loading " + csvfid, exp);
            ks = null;
        }

        return ks;
    }


    /*
    * Adds an entry to the keystore
    */
    public KeyStore addKeystoreEntry(KeyStore ks, String domainName,
            String accessCode) throws AuthException, KeyStoreException {
        // Alias and password are derived before decoding. Example: domain "Sales" gives alias
        // "Sales" and password "sales;", and domain "" gives alias "_" and password "_;".
        String key = calculateKeyStoreEntryName(domainName);
        char[] kpwd = calculateKeyStoreEntryPwd(key);
        try {
            // The plain access code replaces the argument, so genKeyEntry stores decoded bytes;
            // the domain and the undecoded code are printed before the error is rethrown.
            accessCode = decodeAccessCode(accessCode);
        } catch (AuthException aex) {
            printError("Decoding error: domain= " + domainName + " accesscode= " +
                    accessCode, aex);
            throw aex;
        }
        KeyStore.Entry kse = genKeyEntry(accessCode);
        ks = storeKeyEntry(ks, key, kse, kpwd);
        return ks;
    }

    private String decodeAccessCode(String accessCode) throws AuthException {
        String prefix = null;
        Matcher matcher = null;
        String dac = null;
        // A null code passes through; genKeyEntry later turns it into NULLACCESSCODE.
        if (accessCode == null) {
            return accessCode;
        }
        // The pattern needs exactly four characters and then a digit before "::" and at least one
        // character after it. Example: "abcd1::xyz" matches with prefix "abcd1", while "abc1::xyz"
        // does not and is stored unchanged.
        matcher = m_pattern.matcher(accessCode);
        if (matcher.matches()) {
            //for encoded strings like prefix::*****, match groups are :
            // 0= prefix::* (the complete match)
            // 1= prefix
            // 2= *****
            prefix = matcher.group(1);
            dac = matcher.group(2);
            try {
                // The five-character prefix selects the codec, and the decoder is handed the whole
                // string, prefix included, not only group 2.
                Codec codec = CodecFactory.getCodec(prefix);
                dac = codec.getDecoder().decode(accessCode);
            } catch (AuthException ae) {
                printError("error decoding using " + prefix, ae);
                // Each failure is logged with the prefix involved and rethrown unchanged, so
                // addKeystoreEntry and its callers still see it.
                throw ae;
            } catch (IllegalArgumentException iae) {
                printError("codec for " + prefix + " not found.", iae);
                throw iae;
            } catch (Throwable t) {
                printError("unexpected decoding error", t);
                throw t;
            }
        } else {
            // Codes without a codec prefix are taken as plain text.
            dac = accessCode;
        }
        return dac;
    }

    private char[] calculateKeyStoreEntryPwd(String key) {
        // Example: key "MyDomain" gives password "mydomain;"; a null key gives a null password.
        if (key == null) {
            return null;
        }
        // the kstore entry pwd is the key string in lower case followed by ';'
        return (key.toLowerCase() + ";").toCharArray();
    }

    protected String calculateKeyStoreEntryName(String domainName)
    {
        String keyName = domainName;
        // Only the exact strings "" and "*" are mapped; the "*" branch gives the same text back,
        // and every other name is used as its own alias.
        if ("".equals(domainName)) {
            keyName = BLANKACCESSCODEALIAS;
        } else if ("*".equals(domainName)) {
            keyName = WILDCARDACCESSCODEALIAS;
        } else {
            keyName = domainName;
        }

        return keyName;
    }

    // loads the keystore from a base64 encoded input file
    private KeyStore loadKeyStoreFromBase64File(String base64fid) {
        KeyStore ks = null;
        InputStream instream = null;
        String base64Str = null;
        byte[] base64data = null;

        try {
            // Any read problem inside loadBinaryFile is only printed, and the bytes it returns are
            // decoded as they stand.
            base64data = loadBinaryFile(base64fid);
            // Bytes become text in the platform default charset, which is enough since base64 uses
            // only ASCII characters.
            base64Str = new String(base64data);
            // The basic decoder rejects line breaks and other non-alphabet characters with
            // IllegalArgumentException; writeKStoTextfile writes the text without line breaks, so
            // its output can be read back here.
            base64data = Base64.getDecoder().decode(base64Str);
            instream = new ByteArrayInputStream(base64data);
            ks = loadKeyStore(instream, registryPassword());
        } catch (Exception exp) {
            printError("Error loading " + base64fid, exp);
            ks = null;
        }
        return ks;
    }

    // given an outputFile, save the keystore.
    // based on the outputFormat
    public void saveKeyStoreToOutputfile(KeyStore ks, String outfid, int outputFormat) {
        // Formats follow the -o choices: 0 binary key store, 1 base64 text, 2 Java method body
        // wrapping the base64 text.
        switch (outputFormat) {
            case OUTFORMAT_BINARY:
                saveKeyStoreToBinaryFile(ks, outfid);
                break;
            case OUTFORMAT_BASE64:
                saveKeyStoreToBase64File(ks, outfid);
                break;
            case OUTFORMAT_JAVA:
                saveKeyStoreToJavaFile(ks, outfid);
                break;
            default:
                saveKeyStoreToBinaryFile(ks, outfid);
        }
    }

    // saves the KeyStore into a binary file
    private void saveKeyStoreToBinaryFile(KeyStore ks, String binfid) {
        File outfile = null;
        OutputStream outstream = null;

        try {
            // The key store is serialised into memory first, so a failure in storeKeyStore happens
            // before the output file is opened and leaves any existing file untouched.
            ByteArrayOutputStream tmpOut = new ByteArrayOutputStream(65536);
            storeKeyStore(ks, tmpOut, registryPassword());
            outfile = new File(binfid);
            // Opening the stream creates or truncates the file; the whole buffer then goes out in
            // a single write.
            outstream = new FileOutputStream(outfile);
            outstream.write(tmpOut.toByteArray());
        } catch (Exception ex)  {
            printError("Error writing to " + binfid, ex);
            return;
        } finally  {
            try {
                if (outstream != null) {
                    outstream.close();
                }
            } catch (Exception exp) {
                printError("Error closing " + binfid, exp);
            }
        }
    }

    // saves the Keystore in a textFile using a Base 64 format option
    private void saveKeyStoreToBase64File(KeyStore ks, String base64fid) {
        String ksStr = null;

        try  {
            // The base64 text of the key store is written as it is, with no header and no line
            // breaks.
            ksStr = serializeKeyStore(ks, registryPassword());
            writeKStoTextfile(base64fid, ksStr);
        } catch (Exception ex) {
            printError("Error writing to " + base64fid, ex);
        }
    }

    // saves the Keystore in a textFile using a Java format option
    private void saveKeyStoreToJavaFile(KeyStore ks, String javafid) {
        String ksStr = null;

        try  {
            // Same base64 text as the base64 format, wrapped into Java source by
            // writeKStoJavafile.
            ksStr = serializeKeyStore(ks, registryPassword());
            writeKStoJavafile(javafid, ksStr);
        } catch  (Exception ex) {
            printError("Error writing to " + javafid, ex);
        }
    }

    // generate an empty keystore.
    public KeyStore createEmptyKeystore() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        return loadKeyStore(null, registryPassword());
    }

    private KeyStore loadKeyStore(InputStream inStream, char[] passwd) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        // JCEKS can hold secret-key entries, which every registry entry here is.
        KeyStore ks = KeyStore.getInstance(KEYSTORETYPE);
        // A null stream gives a new empty key store; a non-null stream must contain a JCEKS store
        // written with the same password.
        ks.load(inStream, passwd);

        return ks;
    }




    private KeyStore.Entry genKeyEntry(String accessCode) {
        // Text codes become key bytes in the platform default charset; null or empty codes become
        // the one-byte NULLACCESSCODE.
        byte[] dac = (accessCode == null || accessCode.length() == 0 ?
                NULLACCESSCODE : accessCode.getBytes());
        return genKeyEntry(dac);
    }
    // generates the keyEntry given an accessCode
    private KeyStore.Entry genKeyEntry(byte[] accessCode) {
        SecretKey sk = null;
        KeyStore.SecretKeyEntry ske = null;

        // SecretKeySpec rejects an empty key, so an empty or null code is swapped for the one-byte
        // placeholder; blank and empty codes therefore both end up as the same single byte.
        if (accessCode == null || accessCode.length == 0)
            accessCode = NULLACCESSCODE;

        sk = new SecretKeySpec(accessCode, DEFALGONAME);
        ske = new KeyStore.SecretKeyEntry(sk);

        return ske;

    }

    // stores a key entry, alias, and passwd into a keystore
    private KeyStore storeKeyEntry(KeyStore ks, String alias, KeyStore.Entry entry, char[] passwd) throws KeyStoreException {
        KeyStore.PasswordProtection pswdProt = new KeyStore.PasswordProtection(passwd);
        // setEntry replaces any earlier entry stored under the same alias.
        ks.setEntry(alias, entry, pswdProt);

        return ks;
    }

    // stores a keystore into an outputstream given a password
    private void storeKeyStore(KeyStore ks, OutputStream outStream, char[] passwd) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        ks.store(outStream, passwd);
    }

    // takes in a KeyStore and a passwd and returns a Base-64 encoded String given the key store
    private String serializeKeyStore(KeyStore ks, char[] passwd) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        storeKeyStore(ks, baos, passwd);

        byte[] bKs = baos.toByteArray();
        // Encoded with the basic base64 alphabet and no line breaks, which both text writers and
        // loadKeyStoreFromBase64File rely on.
        return Base64.getEncoder().encodeToString(bKs);
    }

    private void writeKStoTextfile(String fid, String ksTxt) {
        // A null or empty file name is reported and nothing is written.
        if (fid != null && fid.length() > 0) {
            FileWriter fw = null;
            BufferedWriter wrtr = null;

            try {
                fw = new FileWriter(fid);
                wrtr = new BufferedWriter(fw);
                wrtr.write(ksTxt);
            } catch (Exception exp) {
                printError("Error writing to " + fid, exp);
            } finally {
                try {
                    if (wrtr != null) wrtr.close();
                    if (fw != null) fw.close();
                } catch (Exception exp) {
                    printError("Error closing " + fid, exp);
                }
            }
        } else {
            System.err.println("Cannot write to " + fid);
        }
    }

    private void writeKStoJavafile(String fid, String ksTxt) {
        // Number of base64 characters put into each string literal of the generated source.
        int LIM = 40;   // default Line Length

        if (fid != null && fid.length() > 0) {
            FileWriter fw = null;
            BufferedWriter wrtr = null;

            try {
                fw = new FileWriter(fid);
                wrtr = new BufferedWriter(fw);
                // The output is a method body, not a whole class, meant to be pasted into a class;
                // the method returns the serialised registry.
                wrtr.write("    protected String o()");
                wrtr.newLine();
                wrtr.write("    {");
                wrtr.newLine();
                wrtr.write("        return ");
                wrtr.newLine();
                int len = ksTxt.length();

                // Example: 90 characters give literals at offsets 0, 40 and 80 holding 40, 40 and
                // 10 characters. Base64 text has no quotes or backslashes, so no escaping is
                // needed.
                for (int ofst = 0; ofst < len; ofst += LIM)
                {
                    int chunk = ((ofst + LIM) <= len) ? LIM : (len - ofst);
                    wrtr.write("            \"");
                    wrtr.write(ksTxt, ofst, chunk);
                    wrtr.write("\"");
                    // " +" follows every literal except the last, so the pieces join into one
                    // expression and the lone ';' line after the loop ends the return statement.
                    if ((ofst  + chunk) < len)
                        wrtr.write(" +");
                    wrtr.newLine();
                }
                wrtr.write("        ;");
                wrtr.newLine();
                wrtr.write("    }");
                wrtr.newLine();
            } catch (Exception exp) {
                printError("Error writing to " + fid, exp);
            } finally {
                try {
                    if (wrtr != null) wrtr.close();
                    if (fw != null) fw.close();
                } catch (Exception exp) {
                    printError("Error closing " + fid, exp);
                }
            }
        } else {
            printError("Error writing to " + fid, null);
        }
    }

    // tests the OE default domain registry
    private void testOEDefaultRegistry() {
        // Uses the registry class picked by the JVM vendor, the same choice registryPassword
        // relies on.
        OEDomainRegistry oedr = createEmptyDomainRegistry();

        try {
            oedr.doLoadRegistry();

            byte[] accessCode = oedr.getAccessCode("");
            // The access codes found for "" and "*" are compared with the constants declared in
            // OEDomainRegistry; only a message is printed, and nothing is returned.
            boolean ret = testAccessCode(accessCode, OEDomainRegistry.BLANKDOMAINACCESSCODE);
            if (ret) {
                System.err.println("Blank access code OK.");
            } else {
                System.err.println("Blank access code is BAD.");
            }

            accessCode = oedr.getAccessCode("*");
            ret = testAccessCode(accessCode, OEDomainRegistry.WILDCARDDOMAINACCESSCODE);
            if (ret) {
                System.err.println("WildCard access code OK.");
            } else {
                System.err.println("WildCard access code is BAD.");
            }
        } catch (Exception exp) {
            printError("Unhandled exception", exp);
        }
    }

    // tests the BPM default domain registry
    private void testBPMDefaultRegistry() {
        // Each check below has its own try, so a failed load or one bad lookup is reported and the
        // remaining checks still run.
        OEDomainRegistry bpmdr = new BPMDefaultRegistry();

        try {
            bpmdr.doLoadRegistry();
        } catch (Exception exp) {
            printError("unable to load domain registry", exp);
        }

        try {
            byte[] accessCode = bpmdr.getAccessCode("bpm");
            boolean ret = testAccessCode(accessCode, OEDomainRegistry.BPMDOMAINACCESSCODE);
            if (ret) {
                System.err.println("BPM access code OK.");
            } else {
                System.err.println("BPM access code is BAD.");
            }
        } catch (Exception exp) {
            printError("BPM access code is BAD.", exp);
        }

        try {
            byte[] accessCode = bpmdr.getAccessCode("");
            boolean ret = testAccessCode(accessCode, OEDomainRegistry.BLANKDOMAINACCESSCODE);
            if (ret) {
                System.err.println("Blank access code OK.");
            } else {
                System.err.println("Blank access code is BAD.");
            }
        } catch (Exception exp) {
            printError("Blank access code is BAD.", exp);
        }

        try {
            byte[] accessCode = bpmdr.getAccessCode("*");
            boolean ret = testAccessCode(accessCode, OEDomainRegistry.WILDCARDDOMAINACCESSCODE);
            if (ret) {
                System.err.println("WildCard access code OK.");
            } else {
                System.err.println("WildCard access code is BAD.");
            }
        } catch (Exception exp) {
            printError("WildCard access code is BAD.", exp);
        }
    }




    // processes and compares the access code
    // returns true if it's equal, false if it's not
    private boolean testAccessCode(byte[] srcAccessCode, byte[] targetAccessCode) {
        // Two nulls count as equal; one null against a non-null array counts as unequal.
        if (srcAccessCode == null || targetAccessCode == null)
            return (srcAccessCode == targetAccessCode); // either both null or not both null

        int len=srcAccessCode.length;
        // Compares length first so the byte loop below cannot index past either array.
        if (len != targetAccessCode.length) {
            System.err.println(targetAccessCode + " length mismatch: got= " + len + "expected= " + targetAccessCode.length);
            return false;
        }

        // Stops at the first differing byte and prints its index together with both values.
        for (int ofst=0;ofst < len; ofst++)
        {
            byte src=srcAccessCode[ofst];
            byte dst=targetAccessCode[ofst];

            if (src != dst)
            {
                System.err.println(targetAccessCode + " mismatch at " + ofst + "  got= " + src + "  expected= " + dst);
                return false;
            }
        }

        return true;
    }



    // loads the domain mapping files (domain, and respective access code.
    // returns a hashmap of this information
    private HashMap<String, String> loadDomainMapFromInfile(String fileName) throws IOException {
        // HashMap gives no order, so entries reach the key store in no set order; since aliases
        // differ, the order does not change the result.
        HashMap<String, String> map = new HashMap<String, String>();
        // Each CSV line becomes a DomainRegLine through DomainLineParser, taking the first column
        // as domain name and the second as access code.
        CsvReader<DomainRegLine> csvReader = new CsvReader<DomainRegLine>(new DomainLineParser());

        FileInputStream fileInputStream = null;
        List<DomainRegLine> domains = null;
        try {
            fileInputStream = new FileInputStream(fileName);
            domains = csvReader.load(fileInputStream);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                }
            }
        }
        // reject duplicate domain names
        for (DomainRegLine domainRegLine : domains) {
            // Domain names are compared exactly after trimming and quote stripping, so "Sales" and
            // "sales" are treated as different names here.
            if (map.containsKey(domainRegLine.name)) {
                throw new IOException("duplicate domain name= " + domainRegLine.name);
            }
            map.put(domainRegLine.name, domainRegLine.dac);
        }

        return map;
    }

    private static void fatalError(String msg)
    {
        System.err.println("ERROR : " + msg);
        // Exits with status 1, so callers of processArgs never continue past a failed option
        // check.
        System.exit(1);
    }

    private static void processArgs(String[] args)
    {
        // process command line args
        int opt;

        Getopt options = new Getopt(args);

        // Reads options until getOpt returns -1; later repeats of an option overwrite earlier
        // values.
        while ((opt = options.getOpt(VALID_OPTIONS)) != -1)
        {
            switch (opt)
            {
                case OPT_HELP:
                    usage("Help for OEDomainRegistryUtil");
                    break;

                case OPT_TEST:
                    try {
                        s_testOpt = Integer.parseInt(options.getOptArg());
                    } catch(NumberFormatException nfe) {
                        fatalError("-t parameter is not numeric");
                    }
                    // Only the upper bound is checked; a parse failure does not return because
                    // fatalError exits.
                    if( s_testOpt >= NUM_TESTOPT)
                        fatalError("-t parameter must be less than " + NUM_TESTOPT);
                    break;

                case OPT_GEN:
                    try {
                        s_genOpt = Integer.parseInt(options.getOptArg());
                    } catch(NumberFormatException nfe) {
                        fatalError("-n parameter is not numeric");
                    }
                    if( s_genOpt >= NUM_GENOPT)
                        fatalError("-n parameter must be less than " + NUM_GENOPT);

                    break;

                case OPT_INFILENAME:
                    s_inputFileName = options.getOptArg();
                    break;

                case OPT_INFORMAT:
                    try {
                        s_inputFileFormat = Integer.parseInt(options.getOptArg());
                    } catch(NumberFormatException nfe) {
                        fatalError("-i parameter is not numeric");
                    }
                    if (s_inputFileFormat >= NUM_INFORMAT)
                        fatalError("-i parameter must be less than " + NUM_INFORMAT);
                    break;

                case OPT_OUTFORMAT:
                    try {
                        s_outputFileFormat = Integer.parseInt(options.getOptArg());
                    } catch(NumberFormatException nfe) {
                        fatalError("-o parameter is not numeric");
                    }
                    if( s_outputFileFormat >= NUM_OUTFORMAT)
                        fatalError("-o parameter must be less than " + NUM_OUTFORMAT);
                    break;

                case OPT_OUTFILENAME:
                    s_outputFileName = options.getOptArg();
                    break;

                case OPT_DEBUG:
                    try {
                        s_debug = Integer.parseInt(options.getOptArg());
                    } catch(NumberFormatException nfe) {
                        fatalError("-v parameter is not numeric");
                    }
                    if(s_debug >= NUM_DEBUG)
                        fatalError("-v parameter must be less than " + NUM_DEBUG);
                    break;


                // Reached for any option letter not handled above, which ends the run.
                default:
                    fatalError("error processing option: " + options.getOptArg());
                    break;
                }
        }

        // At least one of -n and -t must be given, otherwise there is nothing to run.
        if ((s_genOpt == DEF_GENOPT) && (s_testOpt == DEF_TESTOPT))
            fatalError("Either -n or -t options must be specified.  Use -h option for help.");
    }

    private static void usage(String s)
    {
        System.out.println(s);
        System.out.println("\nUsage: java OEDomainRegistryUtil");
        System.out.println("               -n <genOpt>");
        System.out.println("               -r <infileName>");
        System.out.println("               -i <infileFormat>");
        System.out.println("               -w <outfileName>");
        System.out.println("               -o <outfileFormat>");
        System.out.println("               -t <testOpt>");
        System.out.println("               -v <debugOpt>");
        System.out.println("               -h\n");
        System.out.println("  where");
        System.out.println("        genOpt          = 0   generate default registry declaration");
        System.out.println("                        = 1   generate registry declaration from input file");
        System.out.println("        infileName      = input file name (def= " + DEF_INPUTFILE + ")");
        System.out.println("        infileFormat    = 0   binary (default)");
        System.out.println("                          1   base64 encoded text");
        System.out.println("                          2   CSV text");
        System.out.println("        outfileName     = output file name (def= " + DEF_OUTPUTFILE + ")");
        System.out.println("        outfileFormat   = 0   binary (default)");
        System.out.println("                          1   base64 encoded text");
        System.out.println("                          2   Java formatted text");
        System.out.println("        testOpt         = 0   test OE default domain registry");
        System.out.println("                        = 1   test BPM default domain registry");
        System.out.println("        debugOpt        = 0   off");
        System.out.println("                        = 1   on");
        System.out.println("        -h              = help\n");

        // Exits with status 0 right after printing, so -h stops option processing and nothing else
        // runs.
        System.exit(0);
    }


    private static void outputArgs()
    {
        // Option summary goes to stdout, while errors and test results go to stderr.
        switch(s_debug)
        {
            case DEBUG_ON :
                if (s_testOpt >= 0)
                    System.out.println("\nTest Option          : " + s_testOpt + optDesc(s_testOpt, descTestOptions));
                if (s_genOpt >= 0)
                    System.out.println("\nGenerate Option      : " + s_genOpt + optDesc(s_genOpt, descGenOptions));
                System.out.println(
                        "\ninput file name      : " + s_inputFileName + "\n" +
                        "input file format    : " + s_inputFileFormat + optDesc(s_inputFileFormat, descInfileFormat) + "\n" +
                        "output file name     : " + s_outputFileName + "\n" +
                        "output file format   : " + s_outputFileFormat + optDesc(s_outputFileFormat, descOutfileFormat) + "\n"
                );
                break;

            case DEBUG_OFF :
            default :
                // A negative value means the option was not chosen, so its line is left out.
                if(s_testOpt >= 0)
                    System.out.println("\n"+ optDesc(s_testOpt, descTestOptions));
                if (s_genOpt >= 0)
                    System.out.println("\n" + optDesc(s_genOpt, descGenOptions));
                System.out.println("\ninput file      : " + s_inputFileName + "  " +
                        optDesc(s_inputFileFormat, descInfileFormat) + "\n" +
                        "output file     : " + s_outputFileName + "  " +
                        optDesc(s_outputFileFormat, descOutfileFormat) + "\n"
                );
        }
    }

    private static String optDesc(int opt, String[] vals)
    {
        // Example: optDesc(1, descInfileFormat) gives "  [base64]", and an index out of range such
        // as -1 gives "  [none]".
        return "  [" + ((opt >= 0 && opt < vals.length) ? vals[opt] : "none") + "]";
    }


    // the keystore password is the class name of the vendor's default registry
    private static char[] registryPassword() {
        // The password is the fully qualified class name of the registry chosen by vendor, so a
        // store saved under one JVM vendor opens with the same password only where the same class
        // is chosen.
        OEDomainRegistry oedr = createEmptyDomainRegistry();
        return oedr.getClass().getName().toCharArray();
    }

    // loads the original file into a byte array
    private byte[] loadBinaryFile(String aInputFileName) {
        File file = new File(aInputFileName);
        // The buffer is sized from File.length(), which is 0 for a missing file; the array is
        // returned even after an error is printed, so callers can get empty or partly filled data.
        byte[] result = new byte[(int)file.length()];
        try {
            InputStream instream = null;
            try {
                int totalBytesRead = 0;
                instream = new BufferedInputStream(new FileInputStream(file));
                // A single read may return fewer bytes than asked for, so the loop keeps reading
                // into the remaining space.
                while (totalBytesRead < result.length) {
                    int bytesRemaining = result.length - totalBytesRead;
                    //entire contents of the file could be read by a single read.
                    int bytesRead = instream.read(result, totalBytesRead, bytesRemaining);
                    if (bytesRead > 0) {
                        totalBytesRead = totalBytesRead + bytesRead;
                    }
                }
            } finally {
                if (instream != null) {
                    instream.close();
                }
            }
        }
        catch (FileNotFoundException ex) {
            // Only a message is printed; no exception reaches the caller.
            System.err.println("loadBinaryFile : File not found.");
        }
        catch (IOException ex) {
            printError("loadBinaryFile error", ex);
        }
        return result;
    }


    //-----------------------------------------------------------------------
    //   Utility classes to handle reading of DRU file.
    //-----------------------------------------------------------------------
    private static final class DomainRegLine {
        /**
         * Domain name as written in the first CSV column, after trimming and quote stripping.
         */
        String name;
        String dac; // domain access code
    }

    /**
     * Turns one split CSV line into a DomainRegLine; columns past the second are ignored.
     */
    private static final class DomainLineParser extends CsvReader.CsvLineParser<DomainRegLine> {

        @Override
        protected DomainRegLine parseEntries(String[] lineParts, int lineNumber) throws IOException {
            DomainRegLine domainRegLine = new DomainRegLine();
            // Indexes 0 and 1 are read directly, so each line must have at least two columns.
            domainRegLine.name = stripQuotes(trim(lineParts[0]));
            domainRegLine.dac = stripQuotes(trim(lineParts[1]));
            return domainRegLine;
        }
    }



    //-----------------------------------------------------------------------
    //   methods of convenience
    //-----------------------------------------------------------------------



    // returns the current default domain registry for the vendor
    public OEDomainRegistry createDomainRegistry() throws NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException {
        // Same class choice as createEmptyDomainRegistry, then filled by doLoadRegistry before it
        // is returned.
        OEDomainRegistry domainRegistry = createEmptyDomainRegistry();
        domainRegistry.doLoadRegistry();
        return domainRegistry;
    }

    // returns the empty default domain registry for the vendor
    public static OEDomainRegistry createEmptyDomainRegistry() {
        OEDomainRegistry domainRegistry;
        // IBM JVMs use OEDefaultRegistryAIX; all other vendors use OEDefaultRegistry
        String vendor = System.getProperty("java.vendor");
        // contentEquals needs an exact, case-sensitive match of the java.vendor property with
        // VND_IBM; any other vendor string gives OEDefaultRegistry.
        if (vendor.contentEquals(VND_IBM)) {
            domainRegistry = new OEDefaultRegistryAIX();
        } else {
            domainRegistry = new OEDefaultRegistry();
        }
        return domainRegistry;
    }

    // deletes a domain registry entry
    public void deleteEntry(KeyStore keyStore, String domainName) throws KeyStoreException {
        // Uses the same alias mapping as addKeystoreEntry, so deleting domain "" removes the entry
        // stored under "_".
        String alias = calculateKeyStoreEntryName(domainName);
        keyStore.deleteEntry(alias);
    }


}
