// Stand-in for com.ibm.security.pkcs8.PrivateKeyInfo of IBM's Java runtime: a PKCS#8 private key encoding.
package com.ibm.security.pkcs8;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

public class PrivateKeyInfo {

    private final byte[] encoded;

    public PrivateKeyInfo(byte[] encoded) {
        this.encoded = encoded.clone();
    }

    byte[] getEncoded() {
        return encoded.clone();
    }

    /**
     * The name of the key's algorithm, read from its encoding:
     * SEQUENCE { INTEGER version, SEQUENCE { OBJECT IDENTIFIER algorithm, ... }, ... }.
     */
    public String getAlgorithm() throws GSSException, NoSuchAlgorithmException {
        int version = contentStart(0);
        int oid = contentStart(end(version));
        String algorithm = new Oid(Arrays.copyOfRange(encoded, oid, end(oid))).toString();
        for (Provider provider : Security.getProviders()) {
            Provider.Service factory = provider.getService("KeyFactory", algorithm);
            if (factory != null) {
                return factory.getAlgorithm();
            }
        }
        throw new NoSuchAlgorithmException("no KeyFactory for " + algorithm);
    }

    /** Where the content of the DER value at pos starts. */
    private int contentStart(int pos) {
        int length = encoded[pos + 1] & 0xff;
        return pos + 2 + (length > 0x80 ? length - 0x80 : 0);
    }

    /** Where the DER value at pos ends. */
    private int end(int pos) {
        int length = encoded[pos + 1] & 0xff;
        if (length > 0x80) {
            length = 0;
            for (int i = pos + 2; i < contentStart(pos); i++) {
                length = (length << 8) | (encoded[i] & 0xff);
            }
        }
        return contentStart(pos) + length;
    }
}
