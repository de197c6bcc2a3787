import com.galletro.auth.ClientPrincipal;
import com.galletro.auth.ClientPrincipalException;
import com.galletro.auth.DefaultDomainRegistry;
import com.galletro.auth.DomainRegistry;
import com.galletro.auth.OEDomainRegistry;
import com.galletro.auth.OEDomainRegistryUtil;
import com.galletro.auth.codec.Codec;
import com.galletro.auth.codec.CodecFactory;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Encodes a password through the codec of a prefix, then seals and validates a client principal
 * over a binary registry that OEDomainRegistryUtil wrote. Run it from the jar:
 *
 *   java -cp target/security-1.0.jar examples/LibraryExample.java REGISTRYFILE DOMAIN USER PREFIX PASSWORD
 */
public class LibraryExample {

    public static void main(String[] args) throws Exception {
        // Expects five arguments in this order. With fewer, args[n] throws
        // ArrayIndexOutOfBoundsException before anything is read.
        String registryFile = args[0], domain = args[1], user = args[2], prefix = args[3], password = args[4];

        Codec codec = CodecFactory.getCodec(prefix);
        String entry = codec.getEncoder().encode(password);
        System.out.println("entry:   " + entry);
        // Printed next to the entry, so a codec that does not round-trip shows at once against the
        // password typed.
        System.out.println("decoded: " + codec.getDecoder().decode(entry));

        // the tool writes registries with the class name of the vendor's default registry as password
        OEDomainRegistry registry = OEDomainRegistryUtil.createEmptyDomainRegistry();
        try (InputStream in = new FileInputStream(registryFile)) {
            registry.doLoadRegistry(in, registry.getClass().getName().toCharArray());
        }
        DomainRegistry domains = new DefaultDomainRegistry(registry);
        ClientPrincipal principal = new ClientPrincipal(user, domain);
        try {
            // An unknown domain or a failed digest comes out as ClientPrincipalException and is
            // caught below rather than ending the run.
            domains.seal(principal);
            domains.validateSeal(principal);
            System.out.println("sealed and validated " + user + " in domain '" + domain + "'");
        } catch (ClientPrincipalException e) {
            System.out.println("seal failed: " + e.getMessage());
        }
    }
}
