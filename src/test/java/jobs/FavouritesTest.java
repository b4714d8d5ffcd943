/*
 * Exercises favourites against the local test server. Ticking an article's checkbox stores the
 * flag and sends a favourite_operation request with idArticlesToAdd or idArticlesToRemove.
 * Favourites ticked on the server arrive with a pull to refresh, and the Favourites screen sorts
 * by category, region or reverse and filters by search text. Offline, ticks wait in
 * SettingsManager's queue and go out together once a connectivity broadcast reaches a working
 * server. A tick past the fiftieth favourite is refused with a dialog.
 */
package jobs;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;

import background.SettingsManager;

import com.brinovik.brinovik.R;
import com.sun.net.httpserver.HttpServer;

import database.datasources.ArticlesDataSource;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: favourites, their offline queue and their limit. */
public class FavouritesTest extends AppTestBase {
    /**
     * Titles as they appear in the list; rows are found, and their order checked, by these texts.
     */
    private static final String KESTREL = "Kestrel LNG signs 15-year supply deal with Pacific buyer";
    private static final String NORDHAVEN = "Nordhaven storage sites reach 94% ahead of cold snap";
    private static final String REGULATOR = "Regulator opens consultation on hydrogen blending limits";

    /**
     * The cell is found through ReadingTest's helper, then its favourite checkbox inside it.
     */
    private CheckBox box(int idArticle) {
        return (CheckBox) ReadingTest.cell(this, idArticle).findViewById(R.id.CheckBox_Article_Favourite);
    }

    /**
     * A real click runs the checkbox listener as a user tap would; the idle lets the database
     * write and any request start.
     */
    private void tick(int idArticle) {
        box(idArticle).performClick();
        idle(100);
    }

    /**
     * A data source opened and closed on each call reads the stored flag, so the check sees what
     * was written rather than the checkbox state.
     */
    private boolean favourite(int idArticle) {
        ArticlesDataSource articles = new ArticlesDataSource();
        articles.open();
        boolean favourite = articles.getArticleWithId(idArticle).isFavourite();
        articles.close();
        return favourite;
    }

    private void choose(View popover, int id) {
        popover.findViewById(id).performClick();
        idle(100);
    }

    @Test
    public void favouritesAreTickedListedFilteredSortedAndRefreshed() throws Exception {
        start("GMT");
        login("anna.kovacs@example.com", "Pipeline2026");
        // The account's favourites arrive with the login answer, so 1009 is already ticked before
        // any tap.
        assertTrue(box(1009).isChecked());
        tick(1012);
        // Each tick sends its own request with one id; waiting for it before the next tick keeps
        // the last-request check from matching a later request.
        waitUntil(() -> server.getLastRequest().contains("\"idArticlesToAdd\":[1012]"));
        tick(1011);
        waitUntil(() -> server.getLastRequest().contains("\"idArticlesToAdd\":[1011]"));
        tick(1009);
        waitUntil(() -> server.getLastRequest().contains("\"idArticlesToRemove\":[1009]"));
        assertTrue(favourite(1012) && favourite(1011) && !favourite(1009));

        // 1010 is ticked on another device; a pull brings it here
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl()).openConnection();
        // Posting the operation straight to the server with the session token marks 1010 on the
        // account behind the app's back, so only a later pull can show it.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject().put("request", "favourite_operation").put("token", SettingsManager.getInstance().getToken())
                    .put("idArticlesToAdd", new JSONArray().put(1010)).toString().getBytes(StandardCharsets.UTF_8));
        }
        // A 200 confirms the server took the change before the app is asked to pull.
        assertEquals(200, connection.getResponseCode());
        tap(R.id.Button_Favourite);
        assertTrue(texts().contains(NORDHAVEN) && !texts().contains(REGULATOR));
        View list = shown(R.id.listArticles);
        // Dragging down from near the top pulls to refresh; until that fetch returns, the
        // favourite added on the server is missing.
        drag(list, 10, 900);
        waitUntil(() -> texts().contains(REGULATOR));
        // In the default order the pulled favourite lists after the two ticked in the app.
        ReadingTest.assertOrder(texts(), NORDHAVEN, REGULATOR);
        ReadingTest.assertOrder(texts(), KESTREL, REGULATOR);

        tap(R.id.navigationbar_button_sort);
        View sort = ReadingTest.popover(this);
        // The popover stays open, so every choice is made on the same view.
        choose(sort, R.id.popover_sort_category);
        ReadingTest.assertOrder(texts(), KESTREL, REGULATOR, NORDHAVEN);
        // Reverse flips the current order; choosing it again restores category order before the
        // switch to region.
        choose(sort, R.id.popover_sort_reverse);
        ReadingTest.assertOrder(texts(), NORDHAVEN, REGULATOR, KESTREL);
        choose(sort, R.id.popover_sort_reverse);
        choose(sort, R.id.popover_sort_region);
        // Region order puts a header per region, East Asia then Europe, with each article under
        // its own.
        ReadingTest.assertOrder(texts(), "East Asia", KESTREL, "Europe", REGULATOR, NORDHAVEN);

        tap(R.id.navigationbar_button_search);
        // Filtering ignores case: typed "Hydrogen" matches the title's lowercase "hydrogen", and
        // the other two titles drop out.
        type(R.id.editText_search, "Hydrogen");
        idle(100);
        assertTrue(texts().contains(REGULATOR) && !texts().contains(NORDHAVEN) && !texts().contains(KESTREL));
    }

    @Test
    public void offlineChangesAreQueuedAndSentOnReconnectAddWinning() throws Exception {
        start("GMT");
        login("anna.kovacs@example.com", "Pipeline2026");
        // The live network info is kept so it can be restored after going offline by setting it to
        // null.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tick(1009);
        tick(1009); // a pending removal becomes an addition
        tick(1012);
        tick(1012); // a pending addition becomes a removal
        tick(1011);
        // Offline nothing is sent, yet the database already holds each article's final state.
        assertFalse(server.getLastRequest().contains("favourite_operation"));
        assertTrue(favourite(1009) && !favourite(1012) && favourite(1011));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // A sync that fails keeps the queue for the next reconnection.
        HttpServer failing = LoginTest.pointAt(LoginTest.HTML);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(500);
        failing.stop(0);
        // Three entries survive the failed send, one per article however often it was ticked: 1009
        // and 1011 to add, 1012 to remove.
        assertEquals(3, SettingsManager.getInstance().getFavouriteOfflineQueue().size());
        // Back on the working server, a second connectivity broadcast sends the whole queue in one
        // request.
        SettingsManager.webService = server.getUrl();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> server.getLastRequest().contains("favourite_operation"));
        assertTrue(server.getLastRequest(), server.getLastRequest().contains("\"idArticlesToAdd\":[1009,1011]")
                && server.getLastRequest().contains("\"idArticlesToRemove\":[1012]"));
        waitUntil(() -> SettingsManager.getInstance().getFavouriteOfflineQueue().isEmpty());
    }

    @Test
    public void atMostFiftyFavourites() throws Exception {
        start("GMT");
        login("anna.kovacs@example.com", "Pipeline2026");
        // 49 favourites stored, with those of the account
        ArticlesDataSource articles = new ArticlesDataSource();
        articles.open();
        // Starting from the account's count, new articles from id 5000 up fill the stored
        // favourites to 49; the true third argument stores each one as a favourite.
        for (int i = articles.getFavouriteArticles().size(); i < 49; i++) {
            articles.getArticleFromJSON(new JSONObject().put("id", 5000 + i).put("title", "Older " + i), null, true, false);
        }
        articles.close();
        // 1012 becomes the fiftieth favourite and is accepted; 1011 would be the fifty-first.
        tick(1012);
        assertTrue(texts().toString(), favourite(1012));
        waitUntil(() -> server.getLastRequest().contains("\"idArticlesToAdd\":[1012]"));
        tick(1011);
        assertTrue(texts().toString(), texts().contains("Maximum number of favourites reached.\nPlease deselect unrequired favourites before selecting additional ones."));
        // Once the dialog is closed, the refused tick is neither stored, shown checked nor sent.
        tap(R.id.Button_dialog_generic_single);
        assertFalse(favourite(1011) || box(1011).isChecked());
        assertFalse(server.getLastRequest().contains("\"idArticlesToAdd\":[1011]"));
    }
}
