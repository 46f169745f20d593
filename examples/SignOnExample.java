// Signs a user on as the sign-on server does and checks the credentials as a service does.
// Usage: java -cp target/classes examples/SignOnExample.java <folder>
import com.obmerex.ssic.base.Credentials;
import com.obmerex.ssic.base.SSICService;
import com.obmerex.ssic.base.SSICUser;
import com.obmerex.ssic.base.SSICUserInfo;
import com.obmerex.ssic.base.SecurityTool;

/**
 * Runs both sides of a sign-on in one process: it writes a key pair into the given folder, loads
 * it into a service, then issues tokens and checks them the way a receiver holding only their two
 * strings would.
 */
public class SignOnExample {

    public static void main(String[] args) throws Exception {
        // The folder argument is required; without it, args[0] throws before any key is written.
        String folder = args[0];
        SecurityTool.generateKeyPair("SSIC", "1234567890", folder);
        SSICService service = new SSICService("SSIC");
        service.initialize("1234567890", folder);

        Credentials issued = new Credentials(new SSICUser("alice"), "60000");
        issued.generate(service.getPublicKey(), service.getPrivateKey());
        // Rebuilt from the SSIAuth and SSISign strings alone, as a service receives them.
        Credentials received = new Credentials(issued.getSSIAuth(), issued.getSSISign());
        if (received.isvalidate(service.getPublicKey(), service.getPrivateKey())) {
            System.out.println("signed on: " + received.getSSICUser().getUserName());
        }

        Credentials details = new Credentials(new SSICUserInfo("bob", "Bob Smith", "M",
                "1970-01-01", "E042", "Accounts"), "60000");
        // The user-info token is signed with the private key alone and checked below with the
        // public key alone, unlike the user-name token, which uses both keys each time.
        details.generate(service.getPrivateKey());
        Credentials receivedDetails = new Credentials(details.getSSIAuth(), details.getSSISign());
        if (receivedDetails.isvalidate(service.getPublicKey())) {
            SSICUserInfo user = receivedDetails.getSSICUserInfo();
            System.out.println("signed on: " + user.getUsername() + ", " + user.getName() + ", "
                    + user.getDepartment());
        }

        // Pairs the user-info SSIAuth with the other token's SSISign, so the printed result shows
        // whether validation binds a signature to its own payload.
        Credentials forged = new Credentials(details.getSSIAuth(), issued.getSSISign());
        System.out.println("token with another token's SSISign accepted: "
                + forged.isvalidate(service.getPublicKey()));
    }
}
