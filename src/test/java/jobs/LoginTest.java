/*
 * Covers login through the dialog behind the Login button. Empty fields shake and send nothing,
 * while a refused password and a server answering in HTML each end in their own generic dialog. A
 * good login stores the email, a salted password hash and a token, swaps the toolbar buttons and
 * brings the account's favourites. A second test recreates the activity to show that progress,
 * login and date picker dialogs open on the new activity, and that SessionManager keeps login
 * listeners only for fragments still attached. pointAt is shared with other tests that need a
 * server giving one fixed body.
 */
package jobs;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ContextWrapper;

import background.SettingsManager;

import com.brinovik.brinovik.R;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tools.Session.SessionManager;

import ui.Activities.BaseActivity;
import ui.Dialogs.CustomProgressDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {
    /**
     * A body that is not JSON; the app reports it as an Internet Connection Error, not as a
     * refused login.
     */
    static final String HTML = "<html><body>502 Bad Gateway</body></html>";

    /** Points the app at a server on this machine that answers every request with this body; returns it to stop. */
    static HttpServer pointAt(String body) throws IOException {
        // Port 0 lets the system pick a free port, read back from getAddress to build the URL.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Every path gets status 200 and this body; the length header is the UTF-8 byte count.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        other.start();
        // webService is a static field, so the change lasts until a test sets it back, as these
        // tests do with server.getUrl().
        SettingsManager.webService = "http://127.0.0.1:" + other.getAddress().getPort() + "/publication_services";
        return other;
    }

    /**
     * Opens the login dialog, fills both fields and confirms, without waiting for the answer.
     */
    private void submit(String email, String password) {
        tap(R.id.Button_Login);
        type(R.id.TextField_login_email, email);
        type(R.id.TextField_login_password, password);
        tap(R.id.Button_login_login);
    }

    /** Waits for the generic dialog with this title, then closes it with its single button. */
    private void dismiss(String title) {
        waitUntil(() -> texts().contains(title));
        tap(R.id.Button_dialog_generic_single);
    }

    @Test
    public void loginNeedsBothFieldsRefusesAndSucceeds() throws IOException {
        start("GMT");
        // The last request before the tap, compared later to show that nothing went out.
        String sent = server.getLastRequest();
        tap(R.id.Button_Login);
        type(R.id.TextField_login_email, "anna.kovacs@example.com");
        // The shake runs for 500 ms once started, so it is looked at before the looper runs.
        shown(R.id.Button_login_login).performClick();
        assertNotNull("email shakes", shown(R.id.TextField_login_email).getAnimation());
        assertNotNull("password shakes", shown(R.id.TextField_login_password).getAnimation());
        idle(100);
        assertEquals("nothing sent", sent, server.getLastRequest());
        tap(R.id.Button_login_cancel);

        submit("anna.kovacs@example.com", "wrong");
        dismiss("Login Failed");
        // A refused login leaves the app logged out.
        assertFalse(SettingsManager.getInstance().getLogged());

        HttpServer html = pointAt(HTML);
        submit("anna.kovacs@example.com", "Pipeline2026");
        dismiss("Internet Connection Error");
        // Stopping the server frees its port; the app is pointed back at the test server below.
        html.stop(0);
        assertFalse(SettingsManager.getInstance().getLogged());

        SettingsManager.webService = server.getUrl();
        login("anna.kovacs@example.com", "Pipeline2026");
        assertEquals("anna.kovacs@example.com", SettingsManager.getInstance().getEmail());
        // Only a salted hash of the password is stored.
        assertTrue(SettingsManager.getInstance().checkPassword("Pipeline2026") && !SettingsManager.getInstance().checkPassword("Pipeline2027"));
        // The stored value is printed if the check fails; it must not contain the plain password.
        assertFalse(SettingsManager.getInstance().getPassword(), SettingsManager.getInstance().getPassword().contains("Pipeline2026"));
        assertFalse(SettingsManager.getInstance().getToken().isEmpty());
        // Once logged in, Login and Library give way to Favourites and Account.
        assertNull(shown(R.id.Button_Login));
        assertNull(shown(R.id.Button_Library));
        assertNotNull(shown(R.id.Button_Favourite));
        assertNotNull(shown(R.id.Button_Account));
        // Requests after login carry the token.
        assertTrue(server.getLastRequest(), server.getLastRequest().contains("\"token\":\"" + SettingsManager.getInstance().getToken()));
        // The user's favourites come with the answer, those of this app type only.
        tap(R.id.Button_Favourite);
        assertTrue(texts().toString(), texts().contains("Baltic interconnector returns to full capacity after repairs"));
        assertFalse(texts().toString(), texts().contains("Why Asian spot premiums are narrowing"));
    }

    /** The screen turns: the activity is made anew, and the windows of its dialogs go with the old one. */
    private void turn() {
        activity.recreate();
        idle(300);
        // recreate makes a new activity, read back through BaseActivity.getInstance because the
        // old reference still points at the destroyed one.
        activity = BaseActivity.getInstance();
        // Closing them leaves texts() and taps to see only what the new activity opens.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void dialogsOpenAgainOnTheNewScreenAfterTheScreenTurns() throws Exception {
        start("GMT");
        submit("anna.kovacs@example.com", "wrong");
        waitUntil(() -> texts().contains("Login Failed"));
        turn();
        submit("anna.kovacs@example.com", "wrong");
        // The progress dialog is a private field, read by reflection; its context, unwrapped once,
        // must be the new activity.
        Field progress = CustomProgressDialog.class.getDeclaredField("dialog");
        progress.setAccessible(true);
        assertSame(activity, ((ContextWrapper) ((Dialog) progress.get(CustomProgressDialog.getInstance())).getContext()).getBaseContext());
        dismiss("Login Failed");

        tap(R.id.Button_Login);
        turn();
        // The login dialog opened before the turn can be opened again after it.
        tap(R.id.Button_Login);
        assertNotNull(shown(R.id.TextField_login_email));
        tap(R.id.Button_login_cancel);

        tap(R.id.Button_Search);
        tap(R.id.editText_search_dateStart);
        turn();
        tap(R.id.Button_Search);
        tap(R.id.editText_search_dateStart);
        assertNotNull(shown(R.id.DatePickerDialog_DatePicker));

        // The screens of the old activity no longer hear of logins.
        Field listeners = SessionManager.class.getDeclaredField("loggedListeners");
        // The private listener list is read by reflection; every entry is a Fragment, and each one
        // still registered must be attached to the new activity.
        listeners.setAccessible(true);
        for (Object listener : (List<Object>) listeners.get(SessionManager.getInstance())) {
            assertTrue(listener.toString(), ((Fragment) listener).isAdded());
        }
    }
}
