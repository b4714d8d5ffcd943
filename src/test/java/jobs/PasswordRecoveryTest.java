/*
 * Tests the password-recovery dialog opened from the login dialog's link. An empty address shakes
 * the field and sends nothing. A known address and an unknown one each get their own answer
 * dialog. An HTML reply from another server gives the connection-error dialog. recover holds the
 * shared tap sequence and waits for the answer dialog's title.
 */
package jobs;

import com.brinovik.brinovik.R;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class PasswordRecoveryTest extends AppTestBase {
    /** Opens recovery through the login dialog's link and sends the address; waits for the answer's dialog. */
    private void recover(String email, String title, int button) {
        tap(R.id.Button_Login);
        tap(R.id.TextView_login_passwordRecovery);
        type(R.id.TextField_password_recovery_email, email);
        tap(R.id.Button_password_recovery_commit);
        waitUntil(() -> texts().contains(title));
        tap(button);
    }

    @Test
    public void recoverySendsTheAddressAndShowsEachAnswer() throws IOException {
        start("GMT");
        // Keeps the last request sent before recovery, so the test can show later that an empty
        // submit adds none.
        String sent = server.getLastRequest();
        tap(R.id.Button_Login);
        tap(R.id.TextView_login_passwordRecovery);
        // The shake runs for 500 ms once started, so it is looked at before the looper runs.
        shown(R.id.Button_password_recovery_commit).performClick();
        // The check passes only if an animation is attached to the address field.
        assertNotNull("empty address shakes", shown(R.id.TextField_password_recovery_email).getAnimation());
        idle(100);
        assertEquals("nothing sent", sent, server.getLastRequest());
        tap(R.id.Button_password_recovery_cancel);

        recover("tom.reid@example.org", "Operation Succeeded", R.id.Button_dialog_generic_single);
        assertTrue(server.getLastRequest(), server.getLastRequest().contains("\"email\":\"tom.reid@example.org\""));
        // The unknown-address dialog has two buttons and is closed with the left one.
        recover("nobody@example.org", "Unrecognised Email", R.id.Button_dialog_generic_left);

        // Points the app at a server answering with the HTML page. It is stopped once the test is
        // done with it.
        HttpServer html = LoginTest.pointAt(LoginTest.HTML);
        recover("tom.reid@example.org", "Internet Connection Error", R.id.Button_dialog_generic_single);
        html.stop(0);
    }
}
