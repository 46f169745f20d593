/*
 * Exercises SecurityTool on a key pair that makeKeys writes into a fresh temporary folder before
 * each test, so every test starts from the original password. Keys are read back by service name
 * and folder, then used to sign, verify, encrypt, decrypt and change the password, through both
 * the file-based and the key-object overloads. The last test runs main with standard output
 * captured and removes the key files it leaves behind.
 */
package com.obmerex.ssic.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Base64;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecurityToolTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String path;

    @Before
    public void makeKeys() throws Exception {
        path = folder.getRoot().getPath();
        assertTrue(SecurityTool.generateKeyPair("SSIC", "secret", path));
    }

    /**
     * Passes only when readPrivateKey throws PKIException; any other exception propagates, and a
     * successful read reaches fail.
     */
    private static void assertRefused(String serviceName, String passwd, String path) {
        try {
            SecurityTool.readPrivateKey(serviceName, passwd, path);
            fail("password " + passwd + " opened the key");
        } catch (PKIException expected) {
        }
    }

    @Test
    public void generatedKeysAreReadBackAndMatch() throws Exception {
        assertTrue(new File(path, "SSIC.pub").isFile());
        assertTrue(new File(path, "SSIC.pri").isFile());
        PublicKey pub = SecurityTool.readPublicKey("SSIC", path);
        PrivateKey priv = SecurityTool.readPrivateKey("SSIC", "secret", path);
        String sig = SecurityTool.sign(priv, "msg");
        assertTrue(SecurityTool.verify(pub, "msg", sig));
        // An RSA signature is as long as the modulus, so 2048 / 8 = 256 decoded bytes shows a
        // 2048-bit key. The MIME decoder tolerates line breaks in the text.
        assertEquals(2048 / 8, Base64.getMimeDecoder().decode(sig).length);
        assertRefused("SSIC", "wrong", path);
    }

    @Test
    public void updatedPasswordReplacesTheOldOne() throws Exception {
        assertTrue(SecurityTool.updatePrivateKeyPasswd("SSIC", "secret", "changed", path));
        SecurityTool.readPrivateKey("SSIC", "changed", path);
        assertRefused("SSIC", "secret", path);
    }

    @Test
    public void signAndVerifyByFilesAndByKeys() throws Exception {
        String sig = SecurityTool.sign("SSIC", "secret", path, "message");
        assertTrue(SecurityTool.verify("SSIC", path, "message", sig));
        assertFalse(SecurityTool.verify("SSIC", path, "other", sig));

        PublicKey pub = SecurityTool.readPublicKey("SSIC", path);
        sig = SecurityTool.sign(SecurityTool.readPrivateKey("SSIC", "secret", path), "message");
        assertTrue(SecurityTool.verify(pub, "message", sig));
        assertFalse(SecurityTool.verify(pub, "other", sig));
    }

    @Test
    public void encryptAndDecryptByFilesAndByKeys() throws Exception {
        String cipher = SecurityTool.encrypt("SSIC", path, "a secret sentence");
        assertEquals("a secret sentence", SecurityTool.decrypt("SSIC", "secret", path, cipher));

        cipher = SecurityTool.encrypt(SecurityTool.readPublicKey("SSIC", path), "another sentence");
        assertEquals("another sentence",
                SecurityTool.decrypt(SecurityTool.readPrivateKey("SSIC", "secret", path), cipher));
    }

    @Test
    public void digestIsBase64OfSha1() throws Exception {
        assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", SecurityTool.getMessageDigestBySHA1("abc"));
    }

    @Test
    public void mainRunsEveryJob() throws Exception {
        // The directory is created only if absent, and made records that, so the cleanup removes
        // it only when this test created it.
        File dir = new File("c:");
        boolean made = dir.mkdir();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The original stream is restored in finally even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            SecurityTool.main(new String[0]);
        } finally {
            System.setOut(out);
            new File(dir, "SSIC.pub").delete();
            new File(dir, "SSIC.pri").delete();
            if (made) {
                dir.delete();
            }
        }
        String text = printed.toString();
        // Matches whole lines, so each expected value must be printed on its own line after
        // another line.
        assertTrue(text, text.contains("\ntrue\n"));
        assertTrue(text, text.contains("\nthis is a test ,hahahahhahaahhaahha\n"));
    }
}
