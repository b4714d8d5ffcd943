/*
 * Tests reading a full article while logged in, the tags under an article that open a pre-filled
 * search, the History screen's grouping by day, and the keyword highlighter. The static helpers
 * take the test as a parameter so other test classes in the package can reuse them. Web view
 * content is checked through the HTML last loaded into it. Links are passed straight to the page's
 * WebViewClient instead of being clicked.
 */
package jobs;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import background.SettingsManager;

import com.brinovik.brinovik.R;

import database.data.Article;
import database.helpers.DataBaseHelper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import tools.Helpers;

import ui.Activities.WebBrowserActivity;
import ui.CustomView.CellArticle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9, 10 and 12: reading an article, its tags, and the History screen. */
public class ReadingTest extends AppTestBase {
    /** Scrolls the shown list to the cell of this article. */
    static CellArticle cell(AppTestBase test, int idArticle) {
        ListView list = test.shown(R.id.listArticles);
        for (int i = 0; i < list.getCount(); i++) {
            // Items that are not an Article are skipped while searching by id.
            Object item = list.getItemAtPosition(i);
            if (item instanceof Article && ((Article) item).getIdArticle() == idArticle) {
                // Selecting the row scrolls it into view. A ListView only has child views for
                // visible rows, so the child index is offset by the first visible position; item
                // 12 with row 10 first visible is child 2.
                list.setSelection(i);
                test.idle(100);
                return (CellArticle) list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no cell for " + idArticle);
    }

    /** Taps the cell of this article, as a user does. */
    static CellArticle tapCell(AppTestBase test, int idArticle) {
        CellArticle cell = cell(test, idArticle);
        ListView list = test.shown(R.id.listArticles);
        list.performItemClick(cell, list.getPositionForView(cell), 0);
        test.idle(300);
        return cell;
    }

    /** Fails unless these texts are shown, in this order. */
    static void assertOrder(List<String> texts, String... expected) {
        for (int i = 1; i < expected.length; i++) {
            // Each neighbouring pair is compared, so a missing text (index -1) or a swapped pair
            // fails. indexOf takes the first occurrence, so a repeated text is judged by where it
            // first appears.
            assertTrue(texts.toString(), texts.indexOf(expected[i - 1]) >= 0 && texts.indexOf(expected[i - 1]) < texts.indexOf(expected[i]));
        }
    }

    /** The views of the popover shown last. */
    static View popover(AppTestBase test) {
        // The shadow lists views added as windows; the popover is taken as the last one added.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(test.activity.getWindowManager())).getViews();
        return views.get(views.size() - 1);
    }

    private String body() {
        return shadowOf((WebView) shown(R.id.WebView_Text)).getLastLoadDataWithBaseURL().data;
    }

    private void followLink(String url) {
        WebView webView = shown(R.id.WebView_Text);
        // Calling shouldOverrideUrlLoading directly runs the app's link handling without any page
        // loading.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        idle(100);
    }

    @Test
    public void articleShowsHighlightedTextResizesAndFollowsLinks() {
        start("GMT");
        login("anna.kovacs@example.com", "Pipeline2026");
        tap(R.id.Button_Search);
        type(R.id.editText_search_keywords, "Nordhaven interconnector");
        tap(R.id.button_search_commit);
        waitUntil(() -> texts().contains("Nordhaven storage sites reach 94% ahead of cold snap"));
        tapCell(this, 1012);
        List<String> texts = texts();
        assertTrue(texts.toString(), texts.contains("Nordhaven storage sites reach 94% ahead of cold snap") && texts.contains("Storage") && texts.contains("Europe"));
        assertFalse(((CheckBox) shown(R.id.CheckBox_Article_Favourite)).isChecked());
        // The search words come back in the body wrapped in the highlight span that the last test
        // in this class checks directly.
        assertTrue(body(), body().contains("<span style=\"background-color:#fdb924\">Nordhaven</span> Gas")
                && body().contains("Baltic <span style=\"background-color:#fdb924\">interconnector</span>"));

        // the text-size popover: bigger up to its limit, then smaller down to its own
        tap(R.id.navigationbar_button_textsize);
        View bigger = popover(this).findViewById(R.id.button_TextSize_bigger);
        View smaller = popover(this).findViewById(R.id.button_TextSize_smaller);
        // More taps are made than are needed to reach the limit. At 20 the bigger button is
        // disabled.
        for (int i = 0; i < 5; i++) {
            bigger.performClick();
        }
        assertEquals(20, ((WebView) shown(R.id.WebView_Text)).getSettings().getDefaultFontSize());
        assertFalse(bigger.isEnabled());
        // Going down, the limit is 12. There the smaller button is disabled and the bigger one is
        // enabled again.
        for (int i = 0; i < 8; i++) {
            smaller.performClick();
        }
        assertEquals(12, ((WebView) shown(R.id.WebView_Text)).getSettings().getDefaultFontSize());
        assertFalse(smaller.isEnabled());
        assertTrue(bigger.isEnabled());

        // a referenced article that is stored opens at once
        followLink("file:///publications/article/1009");
        assertTrue(texts().contains("Baltic interconnector returns to full capacity after repairs"));
        tap(R.id.button_back);
        // one that is not stored is fetched from the server first
        followLink("file:///publications/article/1001");
        waitUntil(() -> texts().contains("Central Asian pipeline tariffs revised under new agreement"));
        tap(R.id.button_back);
        // any other link opens the in-app browser
        followLink("file:///publications/events/winter-outlook");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), intent.getComponent().getClassName());
        // The in-app browser receives the link's path on an http base.
        assertTrue(intent.getStringExtra("url").matches("http://.*/publications/events/winter-outlook"));
    }

    private void tapTag(View tag) {
        // The tag must be visible and clickable before it is tapped. In the logged-out case this
        // shows the tapped cell has made its tags active.
        assertTrue(tag.isShown() && tag.isClickable());
        tag.performClick();
        idle(300);
    }

    @Test
    public void tagsOpenSearchFilledWithThemOrTheIssue() {
        start("GM");
        // logged out, the tapped cell expands and its tags become active
        CellArticle cell = tapCell(this, 2012);
        tapTag(cell.findViewById(R.id.LinearLayout_links_category));
        assertTrue(texts().toString(), texts().contains("Storage") && shown(R.id.button_search_commit) != null);
        // A category tag leaves the date field empty.
        assertEquals("", ((TextView) shown(R.id.editText_search_dateStart)).getText().toString());

        login("anna.kovacs@example.com", "Pipeline2026");
        waitUntil(() -> texts().contains("Europe's storage strategy faces its toughest test"));
        tapCell(this, 2012);
        String date = ((TextView) shown(R.id.TextView_date)).getText().toString();
        tapTag(shown(R.id.LinearLayout_links_date));
        // One leading zero is removed before comparing, so a field value starting with 0 matches a
        // date shown without it. The date tag fills both start and end with the article's date and
        // sets no category.
        assertEquals(date, ((TextView) shown(R.id.editText_search_dateStart)).getText().toString().replaceFirst("^0", ""));
        assertEquals(date, ((TextView) shown(R.id.editText_search_dateEnd)).getText().toString().replaceFirst("^0", ""));
        assertFalse(texts().contains("Storage"));
        tap(R.id.button_back);
        tapTag(shown(R.id.LinearLayout_links_issue));
        waitUntil(() -> texts().contains("Why Asian spot premiums are narrowing"));
        // The issue tag lists that issue's articles, so an article from another issue must be
        // absent.
        assertTrue(texts().toString(), texts().contains("December 2026") && !texts().contains("Turkey's hub ambitions meet pricing reality"));
    }

    @Test
    public void historyGroupsReadArticlesByDayNewestFirstAndFilters() {
        start("GMT");
        for (int id : new int[] {1010, 1011, 1012}) {
            tapCell(this, id);
        }
        // as if 1011 was read yesterday and 1010 three days ago
        long now = System.currentTimeMillis();
        long day = TimeUnit.DAYS.toMillis(1);
        // A second helper writes to the same database. Reading times are in milliseconds, so
        // subtracting one or three days moves those reads back.
        SQLiteDatabase database = new DataBaseHelper(activity).getWritableDatabase();
        database.execSQL("UPDATE Articles SET history = history - ? WHERE idArticle = 1011", new Object[] {day});
        database.execSQL("UPDATE Articles SET history = history - ? WHERE idArticle = 1010", new Object[] {3 * day});
        // The expected heading: the time three days ago is rounded down to a whole day count since
        // the epoch, then formatted as day, full month name and year.
        String threeDaysAgo = new SimpleDateFormat("d MMMM yyyy", Locale.UK).format(new Date(TimeUnit.DAYS.toMillis(TimeUnit.MILLISECONDS.toDays(now - 3 * day))));

        tap(R.id.Button_History);
        // Newest first, grouped under Today, Yesterday and then a dated heading, each followed by
        // its article.
        assertOrder(texts(), "Last Read Today", "Nordhaven storage sites reach 94% ahead of cold snap", "Last Read Yesterday",
                "Kestrel LNG signs 15-year supply deal with Pacific buyer", threeDaysAgo, "Regulator opens consultation on hydrogen blending limits");
        tap(R.id.navigationbar_button_search);
        // Hydrogen with a capital matches the lowercase title while Nordhaven is filtered out, so
        // the history filter ignores case.
        type(R.id.editText_search, "Hydrogen");
        idle(100);
        assertTrue(texts().contains("Regulator opens consultation on hydrogen blending limits"));
        assertFalse(texts().contains("Nordhaven storage sites reach 94% ahead of cold snap"));
    }

    @Test
    public void highlightingMergesOverlappingMatchesAndSkipsTags() {
        start("GMT");
        String on = "<span style=\"background-color:#fdb924\">";
        // matches that touch or overlap, in any order, make one highlight
        assertEquals(on + "Pipeline</span> works", Helpers.scanAndHighlightKeywords("Pipeline works", Arrays.asList("line", "pipe")));
        // In this text, inter spans 7 to 12, connect 12 to 19 and tor 18 to 21. The touching and
        // overlapping ranges merge into one span covering 7 to 21.
        assertEquals("Baltic " + on + "interconnector</span>", Helpers.scanAndHighlightKeywords("Baltic interconnector", Arrays.asList("inter", "tor", "connect")));
        // a match inside a tag is left alone
        assertEquals("<a href=\"/article/9\">" + on + "Article</span></a>", Helpers.scanAndHighlightKeywords("<a href=\"/article/9\">Article</a>", Arrays.asList("article")));
    }
}
