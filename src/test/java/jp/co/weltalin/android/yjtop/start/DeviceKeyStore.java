/*
 * Registers, under the provider name "AndroidKeyStore", a KeyStore engine and an AES KeyGenerator
 * engine that share one in-memory map of entries. Store and Generator are inner classes, so each
 * engine instance reads and writes the maps of the provider that created it. A key made by the
 * generator is saved under its spec's alias and can be read back at once through
 * KeyStore.getInstance("AndroidKeyStore"). Entries last as long as this provider object, so a
 * newly created provider starts empty. Before use, a KeyStore must be loaded and a KeyGenerator
 * must be initialised with a KeyGenParameterSpec.
 */
package jp.co.weltalin.android.yjtop.start;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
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

/**
 * Stand-in for the device's Android key store: the security provider {@code AndroidKeyStore} that the platform
 * registers. Its key store keeps what the app puts in it (certificates, keys) for as long as the process lives, and its
 * key generator makes the AES keys the app asks for with a {@link KeyGenParameterSpec} and keeps each under the spec's
 * alias, as a device does.
 */
final class DeviceKeyStore extends Provider {
    /**
     * Maps each alias to a Key or a Certificate; saving again under an alias replaces its entry.
     * ConcurrentHashMap rejects null keys and values, so a null alias or entry throws
     * NullPointerException.
     */
    private final Map<String, Object> entries = new ConcurrentHashMap<>();
    /**
     * The time each alias was last saved; replacing an entry resets it.
     */
    private final Map<String, Date> made = new ConcurrentHashMap<>();

    DeviceKeyStore() {
        super("AndroidKeyStore", "1.0", "The device's Android key store");
        // newInstance is overridden because the default builds the engine by reflection from a
        // no-argument constructor, which an inner class does not have.
        putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Store();
            }
        });
        // Only AES is registered, so asking this provider for a generator of any other algorithm
        // fails with NoSuchAlgorithmException.
        putService(new Service(this, "KeyGenerator", "AES", Generator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Generator();
            }
        });
    }

    private void keep(String alias, Object entry) {
        entries.put(alias, entry);
        made.put(alias, new Date());
    }

    /** The key store: its entries by alias; it loads from nothing (the device keeps it) and is never written out. */
    final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // The password is ignored; an alias that holds a certificate or nothing gives null.
            return entries.get(alias) instanceof Key ? (Key) entries.get(alias) : null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            // A certificate entry gives a chain of one. A key entry gives null, because
            // engineSetKeyEntry does not keep the chain.
            return engineGetCertificate(alias) == null ? null : new Certificate[] {engineGetCertificate(alias)};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return entries.get(alias) instanceof Certificate ? (Certificate) entries.get(alias) : null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // Null for an alias that was never saved or has been deleted.
            return made.get(alias);
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Only the key is saved; the password and chain are dropped.
            keep(alias, key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            // Keys in encoded byte form are refused.
            throw new UnsupportedOperationException("a protected key");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate certificate) {
            keep(alias, certificate);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            // Deleting an alias that is not there changes nothing.
            entries.remove(alias);
            made.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            // Enumerates the live key set; ConcurrentHashMap's iterator does not throw when
            // entries change during the enumeration.
            return Collections.enumeration(entries.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return entries.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return entries.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return entries.get(alias) instanceof Key;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return entries.get(alias) instanceof Certificate;
        }

        @Override
        public String engineGetCertificateAlias(Certificate certificate) {
            // A linear search that returns the first alias whose entry equals the certificate;
            // with duplicates, which alias is found depends on the map's unspecified order.
            for (Map.Entry<String, Object> entry : entries.entrySet()) if (entry.getValue().equals(certificate)) return entry.getKey();
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the device keeps its key store");
        }

        /**
         * Loading does nothing, so the required KeyStore.load(null) succeeds and keeps entries
         * saved earlier by any instance of this provider.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    /** The AES key generator: a key of the spec's size (128 bits unless it says) kept under the spec's alias. */
    final class Generator extends KeyGeneratorSpi {
        /**
         * Null until engineInit receives a KeyGenParameterSpec; engineGenerateKey needs it set
         * first.
         */
        private KeyGenParameterSpec spec;

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("Cannot initialize without a KeyGenParameterSpec parameter");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            // Any other parameter type, or null, is rejected; the message then names the class or
            // shows "null".
            if (!(params instanceof KeyGenParameterSpec)) throw new InvalidAlgorithmParameterException("Unsupported params class: " + params);
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            // Initialising with only a key size takes the same path as initialising without a
            // spec, and throws.
            engineInit(random);
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // getKeySize() is −1 when the spec sets no size, so 128 bits (16 bytes) is used; a
            // 256-bit spec gives 32 bytes.
            byte[] bits = new byte[(spec.getKeySize() < 0 ? 128 : spec.getKeySize()) / 8];
            // The key bytes come from a new SecureRandom, not from the one passed to init.
            new SecureRandom().nextBytes(bits);
            SecretKey key = new SecretKeySpec(bits, "AES");
            // The key is saved under the spec's alias, replacing any earlier entry and creation
            // date for that alias.
            keep(spec.getKeystoreAlias(), key);
            return key;
        }
    }
}
