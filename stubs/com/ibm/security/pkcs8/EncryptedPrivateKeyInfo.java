// Stand-in for com.ibm.security.pkcs8.EncryptedPrivateKeyInfo of IBM's Java runtime: a PKCS#8 private key
// encrypted with a password by the JDK's PBEWithSHA1AndDESede, with a random salt.
package com.ibm.security.pkcs8;

import com.ibm.misc.BASE64Decoder;
import com.ibm.misc.BASE64Encoder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class EncryptedPrivateKeyInfo {

    private static final String ALGORITHM = "PBEWithSHA1AndDESede";

    private final javax.crypto.EncryptedPrivateKeyInfo info;

    public EncryptedPrivateKeyInfo(char[] password, PrivateKeyInfo keyInfo, String digest, String cipher)
            throws GeneralSecurityException, IOException {
        if (!digest.equals("SHA") || !cipher.equals("3KeyTripleDES")) {
            throw new NoSuchAlgorithmException(digest + " with " + cipher + " is not supported");
        }
        Cipher encrypter = Cipher.getInstance(ALGORITHM);
        encrypter.init(Cipher.ENCRYPT_MODE, key(password));
        info = new javax.crypto.EncryptedPrivateKeyInfo(encrypter.getParameters(),
                encrypter.doFinal(keyInfo.getEncoded()));
    }

    /** Reads the DER encoding from the file, or its Base64 text when base64 is true. */
    public EncryptedPrivateKeyInfo(String filename, boolean base64) throws IOException {
        byte[] encoded = Files.readAllBytes(Paths.get(filename));
        info = new javax.crypto.EncryptedPrivateKeyInfo(
                base64 ? new BASE64Decoder().decodeBuffer(new String(encoded)) : encoded);
    }

    /** Writes the DER encoding to the file, or its Base64 text when base64 is true. */
    public void write(String filename, boolean base64) throws IOException {
        byte[] encoded = info.getEncoded();
        Files.write(Paths.get(filename), base64 ? new BASE64Encoder().encodeBuffer(encoded).getBytes() : encoded);
    }

    /** The PKCS#8 encoding of the key; a wrong password fails with an exception. */
    public byte[] decrypt(char[] password) throws GeneralSecurityException {
        Cipher decrypter = Cipher.getInstance(ALGORITHM);
        decrypter.init(Cipher.DECRYPT_MODE, key(password), info.getAlgParameters());
        return info.getKeySpec(decrypter).getEncoded();
    }

    private static SecretKey key(char[] password) throws GeneralSecurityException {
        return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new PBEKeySpec(password));
    }
}
