/*
 * Tests Credentials round trips against one key pair, generated once for the whole class into a
 * class-level temporary folder. issue builds and signs a user-name token with both service keys,
 * and check rebuilds a token from its two strings and validates it with both keys, as a receiving
 * service would. The tests cover a user-name token read back directly and from its URL form, a
 * user-info token with six fields, tokens made with a negative interval, and mismatched or missing
 * fields.
 */
package com.obmerex.ssic.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CredentialsTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Shared by every test and set only in makeKeys, so each test relies on JUnit running that
     * method first.
     */
    private static SSICService service;

    @BeforeClass
    public static void makeKeys() throws Exception {
        SecurityTool.generateKeyPair("SSIC", "secret", folder.getRoot().getPath());
        service = new SSICService("SSIC");
        service.initialize("secret", folder.getRoot().getPath());
    }

    private static Credentials issue(String userName, String tsInterval) throws Exception {
        Credentials cred = new Credentials(new SSICUser(userName), tsInterval);
        cred.generate(service.getPublicKey(), service.getPrivateKey());
        return cred;
    }

    private static boolean check(String ssiAuth, String ssiSign) throws Exception {
        return new Credentials(ssiAuth, ssiSign).isvalidate(service.getPublicKey(), service.getPrivateKey());
    }

    @Test
    public void userNameTokenValidatesAndNamesTheUser() throws Exception {
        Credentials issued = issue("alice", "60000");
        Credentials received = new Credentials(issued.getSSIAuth(), issued.getSSISign());
        assertTrue(received.isvalidate(service.getPublicKey(), service.getPrivateKey()));
        assertEquals("alice", received.getSSICUser().getUserName());

        // The URL form is split on "&" and each part loses its name prefix. This assumes SSIAuth
        // comes first, SSISign second, and that neither value contains "&".
        String[] url = issued.getAuthStringURL().split("&");
        Credentials fromCookie = new Credentials(url[0].substring("SSIAuth=".length()),
                url[1].substring("SSISign=".length()), true);
        assertTrue(fromCookie.isvalidate(service.getPublicKey(), service.getPrivateKey(), "0"));
        assertEquals("alice", fromCookie.getSSICUser().getUserName());
    }

    @Test
    public void expiredTokenIsRefusedWhereTheTimeStampIsChecked() throws Exception {
        // A "-1000" interval gives a token that the two-argument check and the "0" mode refuse,
        // while the "1" mode accepts the same strings.
        Credentials expired = issue("alice", "-1000");
        assertFalse(check(expired.getSSIAuth(), expired.getSSISign()));
        assertFalse(new Credentials(expired.getSSIAuth(), expired.getSSISign())
                .isvalidate(service.getPublicKey(), service.getPrivateKey(), "0"));
        assertTrue(new Credentials(expired.getSSIAuth(), expired.getSSISign())
                .isvalidate(service.getPublicKey(), service.getPrivateKey(), "1"));

        Credentials details = new Credentials(new SSICUserInfo("bob", "Bob Smith", "M", "1970-01-01",
                "E042", "Accounts"), "-1000");
        details.generate(service.getPrivateKey());
        assertFalse(new Credentials(details.getSSIAuth(), details.getSSISign()).isvalidate(service.getPublicKey()));
    }

    @Test
    public void forgedOrMissingFieldsAreRefused() throws Exception {
        Credentials alice = issue("alice", "60000");
        Credentials bob = issue("bob", "60000");
        // Another user's SSISign, an empty SSIAuth and the literal text "null" as SSISign must
        // each return false; an exception would fail the test.
        assertFalse(check(alice.getSSIAuth(), bob.getSSISign()));
        assertFalse(check("", alice.getSSISign()));
        assertFalse(check(alice.getSSIAuth(), "null"));
    }

    @Test
    public void userInfoTokenGivesEveryFieldBack() throws Exception {
        Credentials issued = new Credentials(new SSICUserInfo("bob", "Bob Smith", "M", "1970-01-01",
                "E042", "Accounts"), "60000");
        // Signed with the private key only, so the receiver validates with the public key only,
        // unlike tokens from issue.
        issued.generate(service.getPrivateKey());
        Credentials received = new Credentials(issued.getSSIAuth(), issued.getSSISign());
        assertTrue(received.isvalidate(service.getPublicKey()));
        SSICUserInfo user = received.getSSICUserInfo();
        assertEquals("bob", user.getUsername());
        assertEquals("Bob Smith", user.getName());
        assertEquals("M", user.getGender());
        assertEquals("1970-01-01", user.getBirthday());
        assertEquals("E042", user.getEmpcardno());
        assertEquals("Accounts", user.getDepartment());
    }
}
