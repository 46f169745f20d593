// Stand-in for com.ibm.crypto.provider.IBMJCE of IBM's Java runtime: a provider named IBMJCE that
// hands each of its services on to the JDK provider serving it.
package com.ibm.crypto.provider;

import java.security.KeyPair;
import java.security.KeyPairGeneratorSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

public final class IBMJCE extends Provider {

    public IBMJCE() {
        super("IBMJCE", "1.0", "Stand-in for IBM's JCE provider, backed by the JDK's providers");
        handOn("MessageDigest", "SHA1", "SHA-1");
        handOn("Signature", "SHA1withRSA", "SHA1withRSA");
        handOn("Cipher", "RSA", "RSA");
        putService(new Service(this, "KeyPairGenerator", "RSA", RSAKeyPairGenerator.class.getName(), null, null) {
            public Object newInstance(Object param) throws NoSuchAlgorithmException {
                return new RSAKeyPairGenerator((KeyPairGeneratorSpi) jdk("KeyPairGenerator", "RSA"));
            }
        });
    }

    private void handOn(String type, String algorithm, String jdkAlgorithm) {
        putService(new Service(this, type, algorithm, getClass().getName(), null, null) {
            public Object newInstance(Object param) throws NoSuchAlgorithmException {
                return jdk(type, jdkAlgorithm);
            }
        });
    }

    /** A new implementation of the service from the first other provider that serves it. */
    private Object jdk(String type, String algorithm) throws NoSuchAlgorithmException {
        for (Provider provider : Security.getProviders()) {
            Service service = provider.getService(type, algorithm);
            if (provider != this && service != null) {
                return service.newInstance(null);
            }
        }
        throw new NoSuchAlgorithmException(type + " " + algorithm + " is not served");
    }

    /** Gives the JDK's RSA key pairs as the RSAPublicKey and RSAPrivateCrtKey of this package. */
    private static final class RSAKeyPairGenerator extends KeyPairGeneratorSpi {

        private final KeyPairGeneratorSpi jdk;

        RSAKeyPairGenerator(KeyPairGeneratorSpi jdk) {
            this.jdk = jdk;
        }

        public void initialize(int keysize, SecureRandom random) {
            jdk.initialize(keysize, random);
        }

        public KeyPair generateKeyPair() {
            KeyPair pair = jdk.generateKeyPair();
            try {
                return new KeyPair(new RSAPublicKey(pair.getPublic().getEncoded()),
                        new RSAPrivateCrtKey(pair.getPrivate().getEncoded()));
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }
    }
}
