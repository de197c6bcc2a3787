package com.galletro.auth;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import org.junit.jupiter.api.Test;

class OEDomainRegistryTest {

    @Test
    void getAccessCodeNeedsALoadedRegistryAndAKnownDomain() throws Exception {
        OEDomainRegistry registry = new OEDefaultRegistry();
        assertThrows(DomainRegistryException.class, () -> registry.getAccessCode("*"));
        registry.doLoadRegistry();
        assertThrows(DomainRegistryException.class, () -> registry.getAccessCode("sales"));
    }

    @Test
    void aixDefaultRegistryLoadsUnderItsOwnClassName() throws Exception {
        OEDomainRegistry registry = new OEDefaultRegistryAIX();
        registry.doLoadRegistry();
        assertArrayEquals(OEDomainRegistry.BLANKDOMAINACCESSCODE, registry.getAccessCode(""));
        assertArrayEquals(OEDomainRegistry.WILDCARDDOMAINACCESSCODE, registry.getAccessCode("*"));
    }

    @Test
    void validateKeystoreAliasRejectsAMixedCaseAlias() throws Exception {
        OEDomainRegistryUtil util = new OEDomainRegistryUtil();
        KeyStore ks = util.addKeystoreEntry(util.genDefaultKeyStore(), "sales", "code");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ks.store(out, "any".toCharArray());
        // JCEKS lowercases the aliases it is given, but keeps those it reads from a store (a null
        // password skips the integrity check that the edited store would fail)
        String store = out.toString(StandardCharsets.ISO_8859_1);

        OEDomainRegistry registry = new OEDefaultRegistry();
        registry.doLoadRegistry(new ByteArrayInputStream(store.getBytes(StandardCharsets.ISO_8859_1)), null);
        registry.validateKeystoreAlias();

        OEDomainRegistry mixed = new OEDefaultRegistry();
        mixed.doLoadRegistry(new ByteArrayInputStream(
                store.replace("\u0005sales", "\u0005Sales").getBytes(StandardCharsets.ISO_8859_1)), null);
        assertThrows(DomainRegistryException.class, mixed::validateKeystoreAlias);
    }
}
