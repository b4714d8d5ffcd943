package jobs;

import android.view.View;
import android.widget.TextView;

import background.SettingsManager;

import com.brinovik.brinovik.R;

import database.data.Article;
import database.data.Page;
import database.datasources.PagesDataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import libraries.ListViews.AmazingListView.adapters.CellArticleAdapter;

import org.junit.Test;

import tools.Enumerators.PageType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 2: paging at the end of Latest and pull to refresh; then the adapter's three-page window. */
public class LatestPagingTest extends AppTestBase {
    @Test
    public void pullRefreshesPageZeroAndClearsTheBadgeAndTheEndLoadsTheNextPage() throws Exception {
        start("GMT");
        View list = shown(R.id.listArticles);
        SettingsManager.getInstance().setBadge(5);
        // The stored page 0 is dropped, so only a new fetch can fill the list again.
        PagesDataSource pages = new PagesDataSource();
        pages.open();
        pages.removePage(PageType.PageTypeLatest, "latest", 0);
        pages.close();

        drag(list, 50, 450);
        waitUntil(() -> SettingsManager.getInstance().getBadge() == 0);
        idle(200);
        assertEquals("0", ((TextView) shown(R.id.menu_latest_notification_text)).getText().toString());
        assertTrue(texts().toString(), texts().contains("Nordhaven storage sites reach 94% ahead of cold snap"));

        String last = "Central Asian pipeline tariffs revised under new agreement";
        for (int i = 0; i < 8 && !texts().contains(last); i++) {
            drag(list, 400, 20);
        }
        assertTrue(texts().toString(), texts().contains(last));
        assertNoMoreRequests();
    }

    @Test
    public void adapterKeepsThreePagesGoingForwardAndBack() {
        start("GMT");
        int[][] stored = {{1012, 1011}, {1010, 1009}, {1008, 1007}, {1006, 1005}};
        Page page = new Page(PageType.PageTypeCategory, "Paging");
        PagesDataSource pages = new PagesDataSource();
        pages.open();
        for (int number = 0; number < stored.length; number++) {
            for (int id : stored[number]) {
                pages.addPage(page.getPageType(), page.getPageName(), number, id);
            }
        }
        pages.close();

        final List<Integer> shifts = new ArrayList<Integer>();
        final CellArticleAdapter adapter = new CellArticleAdapter();
        adapter.setPage(page);
        adapter.setDelegate(new CellArticleAdapter.CellArticleAdaptaterDelegate() {
            public void scrollToPosition(int position, int offset) {
                shifts.add(position);
            }

            public void requestPage(int number) {
            }

            public int getOffsetTop() {
                return 0;
            }
        });
        adapter.pageNext = 0;
        adapter.onNextPageRequested(false);
        waitUntil(() -> shifts.size() == 1);
        // Reaching the last row loads the next page; the fourth page pushes out the first.
        for (int step = 2; step <= 4; step++) {
            adapter.getView(adapter.getCount() - 1, null, null);
            int loads = step;
            waitUntil(() -> shifts.size() == loads);
            if (step == 2) {
                // Each load sorts the rows again; articles of one day stay newest first.
                assertEquals(Arrays.asList(1012, 1011, 1010, 1009), ids(adapter));
            }
        }
        List<Integer> kept = ids(adapter);
        Collections.sort(kept);
        assertEquals(Arrays.asList(1005, 1006, 1007, 1008, 1009, 1010), kept);
        assertEquals(Arrays.asList(0, 0, 0, 2), shifts);

        // Reaching the first row brings the first page back and lets the last go.
        adapter.getView(0, null, null);
        waitUntil(() -> shifts.size() == 5);
        // The first page comes back in front (1012 and 1011 share a day, so either goes first).
        assertEquals(Arrays.asList(1010, 1009, 1008, 1007), ids(adapter).subList(2, 6));
        assertTrue(ids(adapter).containsAll(Arrays.asList(1012, 1011)));
        assertEquals(-2, (int) shifts.get(4));
        adapter.getView(0, null, null);
        idle(300);
        assertEquals(5, shifts.size());
    }

    private static List<Integer> ids(CellArticleAdapter adapter) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((Article) adapter.getItem(i)).getIdArticle());
        }
        return ids;
    }
}
