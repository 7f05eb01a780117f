/*
 * Registers, under the provider name "AndroidKeyStore", a KeyStore and an AES KeyGenerator that
 * share the static KEYS map. Generator must be initialised with a KeyGenParameterSpec; generating
 * a key stores random bytes under the spec's alias and replaces any earlier key of that alias.
 * Store answers lookup, listing, size and deletion from the same map. Loading and storing do
 * nothing and no certificates are kept, so the store holds only the secret keys made by Generator,
 * usable with the JDK's AES ciphers as plain SecretKeySpec keys.
 */
package com.galnefen.franchiseinsights;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import android.security.keystore.KeyGenParameterSpec;

/**
 * The device's "AndroidKeyStore" provider, which Robolectric lacks (the host's part, as a device
 * has it): AES keys made by its KeyGenerator and kept in memory under their alias, used with the
 * JDK's own ciphers.
 */
public class KeystoreProvider extends Provider {
    /**
     * Static, so a key made by any Generator is seen by every Store instance. ConcurrentHashMap
     * allows access from several threads.
     */
    static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    public KeystoreProvider() {
        super("AndroidKeyStore", "1.0", "AndroidKeyStore for tests");
        // Entries map "type.algorithm" to a class name, which the JCA loads and builds with its
        // public no-argument constructor.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
    }

    public static class Generator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            // Any other kind of parameter spec fails here with a ClassCastException.
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        protected void engineInit(SecureRandom random) {
            // Without a KeyGenParameterSpec there is no alias to store the key under, so this init
            // is refused.
            throw new UnsupportedOperationException("a KeyGenParameterSpec names the key");
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            // A key size alone carries no alias either, so it takes the same refusal.
            engineInit(random);
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // Bytes are the spec's size in bits divided by 8: 256 gives 32 and 128 gives 16. A
            // size of zero or less falls back to 32 bytes.
            byte[] bytes = new byte[spec.getKeySize() > 0 ? spec.getKeySize() / 8 : 32];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            // A key made again under the same alias overwrites the first.
            KEYS.put(spec.getKeystoreAlias(), key);
            return key;
        }
    }

    public static class Store extends KeyStoreSpi {
        /**
         * An unknown alias gives null; the password is ignored.
         */
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        /**
         * Nothing is read or written: the store's contents are only the KEYS map.
         */
        @Override public void engineLoad(InputStream stream, char[] password) { }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        /**
         * No certificates exist here, so every certificate query answers null or false.
         */
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Keys enter the map only through Generator, so setting entries directly is refused.
            throw new UnsupportedOperationException();
        }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }
    }
}
