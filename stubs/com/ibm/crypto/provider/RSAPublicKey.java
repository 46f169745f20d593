// Stand-in for com.ibm.crypto.provider.RSAPublicKey of IBM's Java runtime: an RSA public key
// in its X.509 encoding, read by the JDK's own RSA KeyFactory.
package com.ibm.crypto.provider;

import com.ibm.misc.BASE64Encoder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

public class RSAPublicKey implements PublicKey {

    private final PublicKey key;

    public RSAPublicKey(byte[] encoded) throws GeneralSecurityException {
        key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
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

    /** Stores the X.509 encoding of the key as Base64 text. */
    public void writeBASE64(String filename) throws IOException {
        Files.write(Paths.get(filename), new BASE64Encoder().encodeBuffer(getEncoded()).getBytes());
    }

    public String toString() {
        return key.toString();
    }
}
