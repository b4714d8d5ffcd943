/*
 * Tests reading while logged out. A tapped cell opens its summary in place, records exactly one
 * history entry, and offers login and password-recovery buttons. A second test checks that history
 * is capped, so the oldest of 101 stored articles drops out. Stored articles are read back through
 * a new ArticlesDataSource that is opened before each query and closed after it.
 */
package jobs;

import android.webkit.WebView;
import android.widget.ListView;

import com.brinovik.brinovik.R;

import database.data.Article;
import database.datasources.ArticlesDataSource;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import ui.CustomView.CellArticle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: logged out, a tapped cell opens in place with its summary and the session buttons. */
public class ReadLoggedOutTest extends AppTestBase {
    @Test
    public void tappedCellShowsSummaryGoesToHistoryAndOffersLoginAndRecovery() {
        start("GMT");
        ListView list = shown(R.id.listArticles);
        assertNull(shown(R.id.WebView_Article_Text));
        // The cell is found by its tag, which holds the article id.
        CellArticle cell = (CellArticle) list.findViewWithTag(1011);
        list.performItemClick(cell, list.getPositionForView(cell), 0);
        // Leaves time for the cell to open and the summary to load.
        idle(500);

        WebView summary = shown(R.id.WebView_Article_Text);
        // The summary is checked through the HTML last loaded into the web view.
        assertTrue(shadowOf(summary).getLastLoadDataWithBaseURL().data.contains("Kestrel LNG will deliver 1.2 million tonnes a year"));
        ArticlesDataSource articles = new ArticlesDataSource();
        articles.open();
        List<Article> history = articles.getVisibleHistory();
        articles.close();
        assertEquals(1, history.size());
        assertEquals(1011, history.get(0).getIdArticle());

        tap(R.id.Button_ArticleLoggedOut_Login);
        assertNotNull(shown(R.id.TextField_login_password));
        tap(R.id.Button_login_cancel);
        tap(R.id.Button_ArticleLoggedOut_PasswordRecovery);
        assertNotNull(shown(R.id.TextField_password_recovery_email));
    }

    @Test
    public void historyKeepsTheHundredLatest() throws Exception {
        start("GMT");
        ArticlesDataSource articles = new ArticlesDataSource();
        articles.open();
        for (int id = 5000; id <= 5100; id++) {
            // Each of the 101 articles, 5000 through 5100, is stored and read in turn. The short
            // sleep gives each a distinct history time, so the oldest is well defined.
            articles.getArticleFromJSON(new JSONObject().put("id", id).put("date", 1).put("title", "T" + id).put("type", "GMT"), null, false, true);
            Thread.sleep(2);
        }
        // With a hundred kept, the first article read (5000) is pushed out, shown by a negative
        // history value, while 5001 stays.
        assertTrue(articles.getArticleWithId(5000).getHistory() < 0);
        assertTrue(articles.getArticleWithId(5001).getHistory() > 0);
        // Reading one already in history again pushes nothing out.
        articles.addToHistory(5001);
        // Re-reading 5001 refreshes its time without adding an entry, so 5002 is still kept.
        assertTrue(articles.getArticleWithId(5002).getHistory() > 0);
        List<Article> history = articles.getVisibleHistory();
        articles.close();
        // Only 50 of the hundred kept entries are visible. The newest come first: 5001, just
        // re-read, then 5100.
        assertEquals(50, history.size());
        assertEquals(5001, history.get(0).getIdArticle());
        assertEquals(5100, history.get(1).getIdArticle());
    }
}
