package jobs;

import background.SettingsManager;

import database.data.Article;
import database.data.Page;
import database.datasources.ArticlesDataSource;
import database.datasources.ReferencesDataSource;

import org.json.JSONObject;
import org.junit.Test;

import tools.Enumerators.AppType;
import tools.Enumerators.PageType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ArticleRulesTest extends AppTestBase {
    @Test
    public void pageFromJSONReadsRegionElseCategoryAndNeedsTypeAndName() throws Exception {
        Page region = Page.pageFromJSON(new JSONObject("{type:'REGION',name:'Europe'}"));
        assertEquals(PageType.PageTypeRegion, region.getPageType());
        assertEquals("Europe", region.getPageName());
        assertEquals(-1, region.getPageNumber());
        assertEquals(PageType.PageTypeCategory, Page.pageFromJSON(new JSONObject("{type:'Category',name:'LNG'}")).getPageType());
        assertEquals(PageType.PageTypeCategory, Page.pageFromJSON(new JSONObject("{type:'Country',name:'Peru'}")).getPageType());
        assertNull(Page.pageFromJSON(new JSONObject("{name:'Europe'}")));
        assertNull(Page.pageFromJSON(new JSONObject("{type:'Region'}")));
    }

    @Test
    public void getArticleFromJSONHidesFullIssuesAndMergesIntoStoredArticle() throws Exception {
        start("GMT");
        ArticlesDataSource articles = new ArticlesDataSource();
        articles.open();
        // Hidden: at least four words of the type's full-issue title, each counted once, in any case.
        assertEquals(1, store(articles, "{id:9001,type:'LNGBR',title:'LNG Business Review full issue'}").getHide());
        assertEquals(0, store(articles, "{id:9002,type:'LNGBR',title:'LNG LNG Business Review'}").getHide());
        assertEquals(1, store(articles, "{id:9003,type:'GM',title:'GAS MATTERS Digital Issues'}").getHide());
        assertEquals(0, store(articles, "{id:9004,type:'GM',title:'Gas Matters Review Issue'}").getHide());
        assertEquals(0, store(articles, "{id:9005,type:'GMT',title:'Gas Matters Full Digital Issue'}").getHide());
        store(articles, "{id:9003,title:'Gas storage'}");
        assertEquals(0, articles.getArticleWithId(9003).getHide());

        // A new article keeps references up to the first missing key, and the summary loses bold tags.
        articles.getArticleFromJSON(new JSONObject("{id:9010,date:1700000000,type:'GMT',title:'Baltic link',category:'Pipelines',"
                + "region:'Europe',resume:'<p><b>Short</b></p>',references:{'1':1001,'2':1002,'4':1003}}"), null, true, false);
        assertEquals("<p>Short</p>", articles.getArticleWithId(9010).getResume());
        ReferencesDataSource references = new ReferencesDataSource();
        references.open();
        assertEquals(2, references.getReferences(9010).size());

        // Merging keeps what the answer leaves out, never clears the favourite and replaces the references.
        // For GMT the text and the summary exclude each other.
        Article merged = store(articles, "{id:9010,text:'<p>Full</p>'}");
        assertEquals("Baltic link|Pipelines|Europe|GMT|1700000000|1|<p>Full</p>|", merged.getTitle() + "|" + merged.getCategory() + "|" + merged.getRegion()
                + "|" + merged.getType() + "|" + merged.getDatePublished() + "|" + merged.getFavourite() + "|" + merged.getText() + "|" + merged.getResume());
        assertEquals(0, references.getReferences(9010).size());
        merged = store(articles, "{id:9010,resume:'<p>Again</p>'}");
        assertEquals("|<p>Again</p>", merged.getText() + "|" + merged.getResume());
        // The other app types replace each only when it comes.
        SettingsManager.getInstance().setAppType(AppType.AppTypeLNG);
        merged = store(articles, "{id:9010,text:'<p>Both</p>'}");
        assertEquals("<p>Both</p>|<p>Again</p>", merged.getText() + "|" + merged.getResume());

        // Only Latest pages move the latest article id, and only upward.
        Page latest = new Page(PageType.PageTypeLatest, "latest", 0);
        articles.getArticleFromJSON(new JSONObject("{id:9010}"), new Page(PageType.PageTypeSearch, "search", 0), false, false);
        assertEquals(1012, SettingsManager.getInstance().getLatestArticleID());
        articles.getArticleFromJSON(new JSONObject("{id:9010}"), latest, false, false);
        articles.getArticleFromJSON(new JSONObject("{id:9002}"), latest, false, false);
        assertEquals(9010, SettingsManager.getInstance().getLatestArticleID());
        references.close();
        articles.close();
    }

    /** Stores the article as an answer gives it and reads back what was stored. */
    private Article store(ArticlesDataSource articles, String json) throws Exception {
        JSONObject article = new JSONObject(json);
        articles.getArticleFromJSON(article, null, false, false);
        return articles.getArticleWithId(article.getInt("id"));
    }
}
