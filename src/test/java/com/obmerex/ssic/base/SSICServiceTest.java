/*
 * Checks that SSICService.initialize loads the keys written by SecurityTool.generateKeyPair. With
 * the password it yields both keys; without it, it yields only the public key and leaves the
 * private key null. A fresh temporary folder per test keeps the key files apart. An empty service
 * name must raise PKIException.
 */
package com.obmerex.ssic.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SSICServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void initializeLoadsTheServiceKeys() throws Exception {
        String path = folder.getRoot().getPath();
        SecurityTool.generateKeyPair("SSIC", "secret", path);

        SSICService withPassword = new SSICService("SSIC");
        assertTrue(withPassword.initialize("secret", path));
        assertNotNull(withPassword.getPublicKey());
        assertNotNull(withPassword.getPrivateKey());

        SSICService withoutPassword = new SSICService("SSIC");
        assertTrue(withoutPassword.initialize(path));
        assertNotNull(withoutPassword.getPublicKey());
        assertNull(withoutPassword.getPrivateKey());
    }

    @Test(expected = PKIException.class)
    public void emptyServiceNameIsRefused() throws Exception {
        new SSICService("").initialize(folder.getRoot().getPath());
    }
}
