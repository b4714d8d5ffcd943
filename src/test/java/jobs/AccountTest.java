/*
 * Tests the Account screen after logging in through the menu. The first test checks the details
 * and the heading colour, a password change through its confirm dialog and server round trip, a
 * reset that opens the recovery form, and a logout that clears login, email, favourites and
 * history. The second test walks the refusals: empty fields, mismatched new passwords, a wrong
 * current password, the server's refusal, an unreachable server, and a server that no longer knows
 * the session. Each dialog is closed with its button before the next step.
 */
package jobs;

import android.graphics.Color;
import android.widget.TextView;

import background.SettingsManager;

import com.brinovik.brinovik.R;

import database.datasources.ArticlesDataSource;

import java.util.Arrays;

import org.junit.Test;

import publicationserver.PublicationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTestBase {
    @Test
    public void accountShowsDetailsChangesAndResetsPasswordAndLogsOut() {
        start("GMT");
        login("anna.kovacs@example.com", "Pipeline2026");
        tap(R.id.Button_Account);
        // texts() doubles as the message, so a failure lists every text on screen.
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList("akovacs", "anna.kovacs@example.com", "Anna", "Kovacs")));
        assertEquals(Color.parseColor("#f2c708"), ((TextView) shown(R.id.textView_account_GasMattersToday)).getCurrentTextColor());

        // The request is not sent yet: the confirm dialog appears first and only its right button
        // lets the change proceed.
        changePassword("Pipeline2026", "Compressor#2027", "Compressor#2027");
        assertTrue(texts().contains("Please, confirm the password change."));
        tap(R.id.Button_dialog_generic_right);
        waitUntil(() -> texts().contains("Password successfully changed."));
        // The last request body is matched as JSON text on its newpassword field.
        assertTrue(server.getLastRequest(), server.getLastRequest().contains("\"newpassword\":\"Compressor#2027\""));
        // Shows the stored password was updated on the device as well as sent.
        assertTrue(SettingsManager.getInstance().checkPassword("Compressor#2027"));
        tap(R.id.Button_dialog_generic_single);

        tap(R.id.button_account_resetPassword);
        assertTrue(texts().contains("Confirm the password reset. The link to set your new password will be sent to anna.kovacs@example.com"));
        tap(R.id.Button_dialog_generic_right);
        assertNotNull(shown(R.id.TextField_password_recovery_email));
        tap(R.id.Button_password_recovery_cancel);

        tap(R.id.button_account_logout);
        assertFalse(SettingsManager.getInstance().getLogged());
        assertEquals("", SettingsManager.getInstance().getEmail());
        // A fresh data source on the app's data shows that logout emptied favourites and history;
        // it is closed when done.
        ArticlesDataSource articles = new ArticlesDataSource();
        articles.open();
        assertTrue(articles.isFavouriteEmpty() && articles.isHistoryEmtpy());
        articles.close();
        // The menu offers Login and no longer Account, and the article list is still shown, judged
        // by one headline from the server's data.
        assertTrue(texts().toString(), texts().contains("Login") && !texts().contains("Account"));
        assertTrue(texts().contains("Nordhaven storage sites reach 94% ahead of cold snap"));
        assertNull(shown(R.id.button_account_logout));
    }

    @Test
    public void changePasswordChecksFieldsThenShowsTheServersRefusals() throws Exception {
        start("GMT");
        login("anna.kovacs@example.com", "Pipeline2026");
        tap(R.id.Button_Account);

        // every empty field shakes and no dialog opens
        assertTrue(shown(R.id.button_account_changePassword).performClick());
        assertNotNull(shown(R.id.editText_account_oldPassword).getAnimation());
        assertNotNull(shown(R.id.editText_account_NewPassword1).getAnimation());
        assertNotNull(shown(R.id.editText_account_newPassword2).getAnimation());
        // Finding the button again after idling proves that no dialog opened.
        idle(100);
        // shown() looks in an open dialog first
        assertNotNull(shown(R.id.button_account_changePassword));

        changePassword("Pipeline2026", "Compressor#2027", "Compressor#2028");
        // The mismatch is reported right after the tap, with no confirm step.
        assertTrue(texts().contains("New passwords don't match."));
        tap(R.id.Button_dialog_generic_single);

        changePassword("Pipeline2025", "Compressor#2027", "Compressor#2027");
        // A wrong current password is also refused straight away, before any confirm dialog.
        assertTrue(texts().contains("Incorrect current password."));
        tap(R.id.Button_dialog_generic_single);

        // This password passes the checks on the device, so it goes to the server, and its refusal
        // text is awaited.
        changePassword("Pipeline2026", "weakpassword", "weakpassword");
        tap(R.id.Button_dialog_generic_right);
        waitUntil(() -> texts().contains("The new password does not include enough variation to be secure."));
        tap(R.id.Button_dialog_generic_single);
        // After the refusal the current-password field is empty.
        assertEquals("", ((TextView) shown(R.id.editText_account_oldPassword)).getText().toString());

        // no answer from the server
        SettingsManager.webService = "http://127.0.0.1:1/";
        changePassword("Pipeline2026", "Compressor#2027", "Compressor#2027");
        tap(R.id.Button_dialog_generic_right);
        waitUntil(() -> texts().contains("Change Password Failed"));
        assertTrue(SettingsManager.getInstance().checkPassword("Pipeline2026"));
        tap(R.id.Button_dialog_generic_single);

        // a server that no longer knows the session logs the user out
        server.stop();
        server = new PublicationServer(0);
        SettingsManager.webService = server.getUrl();
        changePassword("Pipeline2026", "Compressor#2027", "Compressor#2027");
        tap(R.id.Button_dialog_generic_right);
        waitUntil(() -> texts().contains("Session Expired"));
        assertFalse(SettingsManager.getInstance().getLogged());
    }

    /**
     * Fills the three fields and taps the button; the caller handles whatever dialog follows.
     */
    private void changePassword(String current, String new1, String new2) {
        type(R.id.editText_account_oldPassword, current);
        type(R.id.editText_account_NewPassword1, new1);
        type(R.id.editText_account_newPassword2, new2);
        tap(R.id.button_account_changePassword);
    }
}
