/*
 * Shows up to four tags of one article and decides which of them are visible. The constructor
 * reads a visibility flag for each tag and linksEnabled from the XML attributes. setupTags
 * supplies the article and issue, setDisplayTags the list's grouping and page filter, and each
 * ends in refreshTags, which recomputes visibility from all stored state. onClick turns a tap into
 * navigation through the BaseActivity singleton: the issue tag pushes the Issue screen, any other
 * tag fills Search.
 */
package ui.CustomView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinovik.brinovik.R;

import database.data.Article;
import database.data.Issue;
import database.data.Page;

import java.util.Date;

import tools.Enumerators.AppViewMode;
import tools.Enumerators.ArticlesSortType;
import tools.Enumerators.PageType;

import ui.Activities.BaseActivity;

/**
 * Date, category, region and issue tags of an article. An enabled tag opens Search filled with
 * it, or the Issue screen. Every array below follows the styleable's order: date, category,
 * region, issue.
 */
public class TagsView extends LinearLayout implements View.OnClickListener {

    private static final int[] LINKS = {R.id.LinearLayout_links_date, R.id.LinearLayout_links_category, R.id.LinearLayout_links_region, R.id.LinearLayout_links_issue};
    private static final int[] ICONS = {R.id.imageview_tag_date, R.id.imageview_tag_category, R.id.imageview_tag_region, R.id.imageview_tag_issue};
    private static final int[] ENABLED = {R.drawable.tag_date_colour, R.drawable.tag_category_colour, R.drawable.tag_region_colour, R.drawable.tag_issue_colour};
    private static final int[] DISABLED = {R.drawable.tag_date_grey, R.drawable.tag_category_grey, R.drawable.tag_region_grey, R.drawable.tag_issue_grey};

    private final View[] links = new View[4];
    /**
     * A flag from the XML attributes; a tag is visible only when this flag and the rule in
     * refreshTags both allow it.
     */
    private final boolean[] visible = new boolean[4];
    private Article article;
    private Issue issue;
    /**
     * Starts at None, so until setDisplayTags is called no tag is hidden because of grouping.
     */
    private ArticlesSortType sortType = ArticlesSortType.ArticleSortTypeNone;
    private Page page;

    public TagsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_tags, this, true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagsView);
        for (int i = 0; i < links.length; i++) {
            links[i] = findViewById(LINKS[i]);
            links[i].setOnClickListener(this);
            // A missing attribute defaults to true, so every tag may show unless the layout turns
            // it off.
            visible[i] = a.getBoolean(i, true);
        }
        // Tags start grey and unclickable unless the layout sets linksEnabled.
        setTagEnabled(a.getBoolean(R.styleable.TagsView_linksEnabled, false));
        a.recycle();
        // Run before any article or issue is set, so only the date tag can be visible at this
        // point.
        refreshTags();
    }

    /**
     * A missing category or region, or a null issue, hides its tag.
     */
    public void setupTags(Article article, Issue issue) {
        this.article = article;
        this.issue = issue;
        ((TextView) findViewById(R.id.TextView_date)).setText(article.getDatePublishedString());
        ((TextView) findViewById(R.id.TextView_category)).setText(article.getCategory());
        ((TextView) findViewById(R.id.TextView_region)).setText(article.getRegion());
        ((TextView) findViewById(R.id.TextView_issue)).setText(issue != null ? issue.getTitle() : "");
        refreshTags();
    }

    /**
     * Hides the tag the list groups by, and the category or region the page filters by. page may
     * be null.
     */
    public void setDisplayTags(ArticlesSortType sortType, Page page) {
        this.sortType = sortType;
        this.page = page;
        refreshTags();
    }

    /**
     * A disabled tag shows grey and leaves its touches to the views behind it.
     */
    public void setTagEnabled(boolean enabled) {
        for (int i = 0; i < links.length; i++) {
            links[i].setClickable(enabled);
            ((ImageView) findViewById(ICONS[i])).setImageResource(enabled ? ENABLED[i] : DISABLED[i]);
        }
    }

    private void refreshTags() {
        // Without a page no filter type applies, so only the sort type can hide category or
        // region.
        PageType filter = (page != null) ? page.getPageType() : PageType.PageTypeNone;
        // Example: sortType Category on a region page, with an article that has both values and a
        // non-null issue, gives date shown, category hidden by the sort, region hidden by the
        // filter and issue shown.
        boolean[] shown = {
                sortType != ArticlesSortType.ArticlesSortTypeDate,
                article != null && article.hasCategory() && sortType != ArticlesSortType.ArticlesSortTypeCategory && filter != PageType.PageTypeCategory,
                article != null && article.hasRegion() && sortType != ArticlesSortType.ArticlesSortTypeRegion && filter != PageType.PageTypeRegion,
                issue != null && sortType != ArticlesSortType.ArticlesSortTypeIssue};
        for (int i = 0; i < links.length; i++) {
            links[i].setVisibility(visible[i] && shown[i] ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        BaseActivity activity = BaseActivity.getInstance();
        // A visible issue tag implies a non-null issue, because refreshTags hides that tag when
        // issue is null.
        if (v == links[3]) {
            activity.pushFragment(AppViewMode.AppViewModeIssue, issue.getIdIssue(), null, true, true);
            return;
        }
        // Search is shown first, so its view exists when it is filled.
        activity.menuFragment.showSearchView();
        // Only the tapped tag's value is passed and the other two are null. getDatePublished is
        // multiplied by 1000 for Date's milliseconds, so 86400 becomes 86,400,000.
        activity.searchFragment.populateWith(v == links[0] ? new Date(article.getDatePublished() * 1000) : null,
                v == links[1] ? article.getCategory() : null,
                v == links[2] ? article.getRegion() : null);
    }
}
