// Stand-in for com.ibm.crypto.provider.RSAPrivateCrtKey of IBM's Java runtime: an RSA private key
// in its PKCS#8 encoding, read by the JDK's own RSA KeyFactory.
package com.ibm.crypto.provider;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

public class RSAPrivateCrtKey implements PrivateKey {

    private final PrivateKey key;

    public RSAPrivateCrtKey(byte[] encoded) throws GeneralSecurityException {
        key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encoded));
    }

    public String getAlgorithm() {
        return key.getAlgorithm();
    }

    public String getFormat() {
        return key.getFormat();
    }

    public byte[] getEncoded() {
        return key.getEncoded();
    }

    /** The PKCS#8 encoding of the key. */
    public byte[] encode() {
        return getEncoded();
    }
}
