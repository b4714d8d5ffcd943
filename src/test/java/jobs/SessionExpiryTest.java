/*
 * Checks that a search sent with a token the server no longer knows logs the user out: after
 * login, the server is replaced by a fresh one and a search is made. The app must then show
 * "Session Expired", clear the logged flag, and after the dialog show the login button with the
 * Latest title.
 */
package jobs;

import android.widget.TextView;

import background.SettingsManager;

import com.brinovik.brinovik.R;

import org.junit.Test;

import publicationserver.PublicationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SessionExpiryTest extends AppTestBase {
    @Test
    public void aRefusedTokenLogsOutAndSaysSo() throws Exception {
        start("GMT");
        login("anna.kovacs@example.com", "Pipeline2026");
        // A restarted server has forgotten every token it handed out.
        server.stop();
        // A fresh PublicationServer starts with an empty token map, so the token kept by the app
        // gets the errorToken answer. Port 0 picks a new free port.
        server = new PublicationServer(0);
        // The new server listens on another port, so the app is pointed at its URL before the next
        // request.
        SettingsManager.webService = server.getUrl();

        tap(R.id.Button_Search);
        type(R.id.editText_search_keywords, "gas");
        tap(R.id.button_search_commit);
        waitUntil(() -> texts().contains("Session Expired"));
        // The last request being the search shows that the search answer itself caused the logout.
        assertTrue(server.getLastRequest(), server.getLastRequest().contains("search_for_articles"));
        assertFalse(SettingsManager.getInstance().getLogged());
        tap(R.id.Button_dialog_generic_single);
        assertNotNull(shown(R.id.Button_Login));
        assertEquals("Latest", ((TextView) shown(R.id.navigationbar_title)).getText().toString());
    }
}
