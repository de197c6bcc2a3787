/*
 * Exercises OEDomainRegistryUtil end to end. tool() starts it in a child JVM inside a temporary
 * directory and captures its merged output and exit status, fromCsv() writes a CSV there and
 * converts it, and load() opens the written bytes as a registry under OEDefaultRegistry's class
 * name. The tests cover the built-in registries, the default registry in three output forms, CSV
 * input with plain and prefix-encoded codes, binary and base64 round trips, duplicate domains and
 * bad options.
 */
package com.galletro.auth;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galletro.auth.codec.CodecFactory;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the tool as its users do: main exits the JVM and keeps its options in static fields,
 * so each run is a child JVM on the built classes.
 */
class OEDomainRegistryUtilTest {

    /**
     * JUnit makes a new empty directory for each test, and it is the child's working directory, so
     * relative file names in tool arguments resolve here.
     */
    @TempDir
    Path dir;

    private record Run(int exit, String out) {
    }

    /**
     * Builds the command from this JVM's java.home and class path, so the child runs the same
     * built classes. The binpathx property is passed on as is and becomes the text "null" when it
     * is unset.
     */
    private Run tool(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dbinpathx=" + System.getProperty("binpathx"),
                "-cp", System.getProperty("java.class.path"),
                OEDomainRegistryUtil.class.getName()));
        command.addAll(List.of(args));
        // Merging stderr into stdout puts messages the tool prints on either stream into out.
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, because waiting first could block if the
        // child fills the pipe.
        String out = new String(process.getInputStream().readAllBytes());
        return new Run(process.waitFor(), out);
    }

    /**
     * Opens tool output under OEDefaultRegistry's class name; the codes read back in each test
     * show the tool writes its stores under that password.
     */
    private static OEDomainRegistry load(byte[] store) throws Exception {
        OEDomainRegistry registry = new OEDefaultRegistry();
        registry.doLoadRegistry(new ByteArrayInputStream(store), OEDefaultRegistry.class.getName().toCharArray());
        return registry;
    }

    /** Writes the CSV, runs -n 1 -i 2 on it and loads the binary registry written. */
    private OEDomainRegistry fromCsv(String csv) throws Exception {
        Files.writeString(dir.resolve("domains.csv"), csv);
        // -i 2 reads CSV input; -r and -w name files relative to dir.
        Run run = tool("-n", "1", "-i", "2", "-r", "domains.csv", "-w", "domains.bin");
        // The tool's output is the failure message, so a nonzero status shows why it failed.
        assertEquals(0, run.exit(), run.out());
        return load(Files.readAllBytes(dir.resolve("domains.bin")));
    }

    private static String code(OEDomainRegistry registry, String domain) throws Exception {
        // new String uses the default charset, and the ASCII codes in these tests read back
        // unchanged.
        return new String(registry.getAccessCode(domain));
    }

    @Test
    void testsTheBuiltInRegistries() throws Exception {
        String out = tool("-t", "0").out();
        assertTrue(out.contains("Blank access code OK.") && out.contains("WildCard access code OK."), out);
        // -t 1 also reports the BPM code, besides the blank and wildcard ones checked for -t 0.
        out = tool("-t", "1").out();
        assertTrue(out.contains("BPM access code OK.") && out.contains("Blank access code OK.")
                && out.contains("WildCard access code OK."), out);
    }

    @Test
    void generatesTheDefaultRegistryInEachOutputForm() throws Exception {
        for (int form = 0; form < 3; form++) {
            assertEquals(0, tool("-n", "0", "-o", "" + form, "-w", "out" + form).exit());
        }
        StringBuilder joined = new StringBuilder();
        // Form 2 is Java source text with the base64 in quoted literals, as in the embedded o()
        // strings, so each quoted run is joined in order to rebuild it.
        Matcher literal = Pattern.compile("\"([^\"]*)\"").matcher(Files.readString(dir.resolve("out2")));
        while (literal.find()) {
            joined.append(literal.group(1));
        }
        // Form 0 is raw bytes, form 1 plain base64 and form 2 the joined literals; all three must
        // decode to the same store.
        List<byte[]> stores = List.of(Files.readAllBytes(dir.resolve("out0")),
                Base64.getDecoder().decode(Files.readString(dir.resolve("out1"))),
                Base64.getDecoder().decode(joined.toString()));
        for (byte[] store : stores) {
            OEDomainRegistry registry = load(store);
            // 2 entries: only the blank and wildcard domains.
            assertEquals(2, registry.getKeyStore().size());
            assertArrayEquals(OEDomainRegistry.BLANKDOMAINACCESSCODE, registry.getAccessCode(""));
            assertArrayEquals(OEDomainRegistry.WILDCARDDOMAINACCESSCODE, registry.getAccessCode("*"));
        }
    }

    @Test
    void generatesARegistryFromCsvAndReadsItBack() throws Exception {
        // The oec code goes in already encoded, so the tool must decode it back to "oec secret"
        // before storing it.
        String oec = CodecFactory.getCodec("oech1").getEncoder().encode("oec secret");
        // The lines are: "plain" with a space before its code, a blank line the reader skips, a
        // quoted domain name, a value under the nopr0 prefix, and a quoted code holding a comma.
        OEDomainRegistry registry = fromCsv("plain, plain secret\n\n\"oec\"," + oec + "\nnop,nopr0::nop secret\nsouth,\"plain, quoted\"\n");
        // The space after the comma is trimmed, and "south" keeps its inner comma once the quotes
        // are taken off.
        assertEquals("plain secret", code(registry, "plain"));
        assertEquals("plain, quoted", code(registry, "south"));
        assertEquals("oec secret", code(registry, "oec"));
        assertEquals("nop secret", code(registry, "nop"));

        // Binary to base64 (-i 0 -o 1), then base64 back to binary (-i 1).
        assertEquals(0, tool("-n", "1", "-i", "0", "-r", "domains.bin", "-o", "1", "-w", "domains.b64").exit());
        assertEquals(0, tool("-n", "1", "-i", "1", "-r", "domains.b64", "-w", "again.bin").exit());
        registry = load(Files.readAllBytes(dir.resolve("again.bin")));
        // 4 is just the CSV's rows, so a registry built from CSV holds no default entries.
        assertEquals(4, registry.getKeyStore().size());
        assertEquals("oec secret", code(registry, "oec"));
    }

    @Test
    void generatesARegistryFromLibcsCodes() throws Exception {
        // The ae1h3 and odeb0 codecs encode here, and the tool must decode both when it reads the
        // CSV.
        String ae1 = CodecFactory.getCodec("ae1h3").getEncoder().encode("ae1 secret");
        String ode = CodecFactory.getCodec("odeb0").getEncoder().encode("ode secret");
        OEDomainRegistry registry = fromCsv("ae1," + ae1 + "\node," + ode + "\n");
        assertEquals("ae1 secret", code(registry, "ae1"));
        assertEquals("ode secret", code(registry, "ode"));
    }

    @Test
    void generatesARegistryFromAnOepCode() throws Exception {
        String oep = CodecFactory.getCodec("oepb5").getEncoder().encode("oep secret");
        assertEquals("oep secret", code(fromCsv("oep," + oep + "\n"), "oep"));
    }

    @Test
    void aDuplicateDomainWritesNoRegistry() throws Exception {
        Files.writeString(dir.resolve("domains.csv"), "sales,one\nsales,two\n");
        Run run = tool("-n", "1", "-i", "2", "-r", "domains.csv", "-w", "domains.bin");
        // The repeated name is reported and no output file is written, not even a partial one.
        assertTrue(run.out().contains("duplicate domain name= sales"), run.out());
        assertFalse(Files.exists(dir.resolve("domains.bin")));
    }

    @Test
    void badOptionsExitWithStatusOne() throws Exception {
        // -t needs a number, and any other value ends with status 1.
        Run run = tool("-t", "x");
        assertEquals(1, run.exit());
        assertTrue(run.out().contains("-t parameter is not numeric"), run.out());
        // With no options at all the tool also exits 1 and names the required -n or -t.
        run = tool();
        assertEquals(1, run.exit());
        assertTrue(run.out().contains("Either -n or -t options must be specified"), run.out());
    }
}
