/*
 * Drives ServerSideAuthenticator.execute with a mocked servlet request and response after setUp
 * gives it a server name, service name and service URL. Without credentials, execute returns false
 * and redirects to the sign-on server with the requested operation. Once a public key is set, a
 * mismatched SSIAuth and SSISign pair is sent to the error page. A matching pair returns true and
 * is stored as a request attribute.
 */
package com.obmerex.ssic.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.ArgumentCaptor;

public class ServerSideAuthenticatorTest {

    /**
     * The expected redirect prefix, built from the setUp values with the service URL
     * percent-encoded; each test appends the OP, OPMode and STYLE parameters it expects.
     */
    private static final String SERVER = "http://sso.example/servlet/com.obmerex.ssic.base.Uniformlogon"
            + "?SERVICENAME=SSIC&SERVICEURL=http%3A%2F%2Fapp.example%2Fhome%3Fa%3D1&VERSION=1.0";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ServerSideAuthenticator auth = new ServerSideAuthenticator();
    private HttpServletRequest request = mock(HttpServletRequest.class);
    private HttpServletResponse response = mock(HttpServletResponse.class);

    @Before
    public void setUp() {
        auth.setServerName("sso.example");
        auth.setServiceName("SSIC");
        auth.setServiceURL("http://app.example/home?a=1");
    }

    @Test
    public void signInRedirectsOrHandsTheCredentialsOn() throws Exception {
        auth.setOperation("signIn");
        // Runs before setSSIPublicKey, so the redirect for missing credentials does not depend on
        // the key.
        assertFalse(auth.execute(request, response, null, null));
        verify(response).sendRedirect(SERVER + "&OP=signIn&OPMode=1&STYLE=0");

        String path = folder.getRoot().getPath();
        SecurityTool.generateKeyPair("SSIC", "secret", path);
        SSICService service = new SSICService("SSIC");
        service.initialize("secret", path);
        Credentials issued = new Credentials(new SSICUser("alice"), "60000");
        issued.generate(service.getPublicKey(), service.getPrivateKey());
        Credentials other = new Credentials(new SSICUser("bob"), "60000");
        other.generate(service.getPublicKey(), service.getPrivateKey());
        auth.setSSIPublicKey(service.getPublicKey());

        // A fresh response mock per call limits each verify to that call; the first mock already
        // holds the sign-in redirect, which would break the never() check.
        HttpServletResponse forged = mock(HttpServletResponse.class);
        assertFalse(auth.execute(request, forged, issued.getSSIAuth(), other.getSSISign()));
        verify(forged).sendRedirect("/uniform_attestation/logonerror.jsp");

        HttpServletResponse signedIn = mock(HttpServletResponse.class);
        assertTrue(auth.execute(request, signedIn, issued.getSSIAuth(), issued.getSSISign()));
        verify(signedIn, never()).sendRedirect(anyString());
        ArgumentCaptor<Credentials> cred = ArgumentCaptor.forClass(Credentials.class);
        // The stored attribute is captured and validated with both keys, so the request carries
        // working credentials, not just an entry under that name.
        verify(request).setAttribute(eq("ssiCredentials"), cred.capture());
        assertTrue(cred.getValue().isvalidate(service.getPublicKey(), service.getPrivateKey()));
    }

    @Test
    public void signOutRedirects() throws Exception {
        auth.setOperation("signOut");
        assertFalse(auth.execute(request, response, null, null));
        verify(response).sendRedirect(SERVER + "&OP=signOut&OPMode=0&STYLE=0");
    }
}
