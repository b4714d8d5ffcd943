/*
 * Shows a paged, sectioned list of articles for one Page, built from the fragment arguments
 * "pageType" and "pageName". The Latest type fetches through JSONRequestor_getLatest and also
 * listens for login changes. Category and region types fetch through
 * JSONRequestor_getFilteredList. The adapter drives paging through the delegate method
 * requestPage, and both requestors report back to getLatestPageSucceed, which either rebuilds the
 * list from page 0 in the local database after a pull-to-refresh or advances the adapter's paging.
 * The adapter's pagePrevious, pageCurrent and pageNext fields are the paging state shared between
 * reset, the callbacks and the adapter.
 */
package ui.Fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import background.SettingsManager;

import com.brinovik.brinovik.R;

import database.data.Article;
import database.data.Page;
import database.datasources.ArticlesDataSource;
import database.datasources.PagesDataSource;

import java.util.List;

import libraries.ListViews.AmazingListView.adapters.CellArticleAdapter;
import libraries.ListViews.PullToRefresh_SectionsAndScrollListView.PullToRefresh_SectionsAndScrollListView;

import network.JSONRequestor_getFilteredList;
import network.JSONRequestor_getLatest;
import network.utilities.NetworkUtilities;

import tools.Enumerators.AppType;
import tools.Enumerators.AppViewMode;
import tools.Enumerators.ArticlesSortOrder;
import tools.Enumerators.ArticlesSortType;
import tools.Enumerators.PageType;
import tools.Session.SessionManager;

import ui.Activities.BaseActivity;
import ui.CustomView.CellArticle;
import ui.CustomView.SectionView;

public class LatestFragment extends BaseFragment
        implements JSONRequestor_getLatest.JSONListener_getLatest,
        JSONRequestor_getFilteredList.JSONListener_getFilteredList,
        CellArticleAdapter.CellArticleAdaptaterDelegate,
        SessionManager.LoginListener
{
    private CellArticleAdapter adapter;
    /**
     * Built in onCreateView, so getPage returns null until the view has been created.
     */
    private Page page;
    private View view = null;
    private PullToRefresh_SectionsAndScrollListView listArticles;
    /**
     * Only one of the two requestors is created, chosen by page type; the other stays null, which
     * is why refresh and requestPage check the type before using one.
     */
    private JSONRequestor_getLatest jsonRequestor_get_page;
    private JSONRequestor_getFilteredList jsonRequestor_get_filteredList;

    /******* GETTERS *******/
    public Page getPage()
    {
        return page;
    }

    /******* BASE FRAGMENT LIFECYCLE *******/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Bundle bundle = getArguments();
        // A missing "pageType" key passes -1 to PageType.fromInt.
        PageType pageType = PageType.fromInt(bundle.getInt("pageType", -1));
        String pageName = bundle.getString("pageName", null);
        this.page = new Page(pageType, pageName);

        this.view = inflater.inflate(R.layout.fragment_latest, container, false);

        // Navigationbar
        TextView navigationBarTitle = (TextView)this.view.findViewById(R.id.navigationbar_title);
        Typeface font = Typeface.createFromAsset(BaseActivity.getInstance().getAssets(), "ApexNew-Book.ttf");
        navigationBarTitle.setTypeface(font);
        ImageView navigationBarIcon = (ImageView)this.view.findViewById(R.id.nagivationbar_imageview);

        // Set up the requestor, title and icon according to the page type
        if(this.page.getPageType() == PageType.PageTypeLatest)
        {
            // Only the Latest page registers for login changes, so loginStateChanged and its reset
            // apply to that page alone.
            SessionManager.getInstance().addLoggedListener(this);
            this.jsonRequestor_get_page = new JSONRequestor_getLatest();
            this.jsonRequestor_get_page.setDelegate(this);
            navigationBarTitle.setText("Latest");
            navigationBarIcon.setImageResource(R.drawable.actionbar_icon_latest);
        }
        else
        {
            this.jsonRequestor_get_filteredList = new JSONRequestor_getFilteredList();
            this.jsonRequestor_get_filteredList.setListener(this);
            navigationBarTitle.setText(this.page.getPageName());

            if(this.page.getPageType() == PageType.PageTypeCategory)
            {
                navigationBarIcon.setImageResource(R.drawable.actionbar_icon_category);
            }
            else
            {
                navigationBarIcon.setImageResource(R.drawable.actionbar_icon_region);
            }
        }

        // Back Button
        this.buttonBack = (Button)view.findViewById(R.id.button_back);
        this.buttonBack.setTypeface(font);
        if(this.page.getPageType() == PageType.PageTypeLatest)
        {
            // Hidden at creation only for Latest; viewWillAppear later sets visibility from
            // canGoBack for every page type.
            this.buttonBack.setVisibility(View.GONE);
        }
        this.buttonBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(BaseActivity.getInstance().canGoBack())
                {
                    BaseActivity.getInstance().goBack();
                }
            }
        });

        // ListView
        this.listArticles = (PullToRefresh_SectionsAndScrollListView)view.findViewById(R.id.listArticles);
        SectionView sectionView = new SectionView(BaseActivity.getInstance());
        this.listArticles.setPinnedHeaderView(sectionView.findViewById(R.id.ItemHeader_LinearLayout));
        // The empty-list view shows the spinner instead of the dot, so an empty list looks like a
        // load in progress while the first page is requested.
        View emptyView = View.inflate(this.view.getContext(), R.layout.view_emptylist, null);
        ((TextView)emptyView.findViewById(R.id.emptyView_dot)).setVisibility(View.GONE);
        ((ProgressBar)emptyView.findViewById(R.id.emptyView_spinner)).setVisibility(View.VISIBLE);
        this.listArticles.setHeaderNoDatasView(emptyView);
        // Separate loading rows are shown at the bottom and top while a next or previous page is
        // being fetched.
        this.listArticles.setFooterLoadingView(View.inflate(this.view.getContext(), R.layout.view_loading, null));
        this.listArticles.setHeaderLoadingView(View.inflate(this.view.getContext(), R.layout.view_loading, null));

        this.adapter = new CellArticleAdapter();
        // The section grouping depends on the app type (by date for AppTypeGMT, otherwise by
        // issue); the order is descending in both cases.
        if(SettingsManager.getInstance().getAppType() == AppType.AppTypeGMT)
        {
            this.adapter.setSortType(ArticlesSortType.ArticlesSortTypeDate);
        }
        else
        {
            this.adapter.setSortType(ArticlesSortType.ArticlesSortTypeIssue);
        }
        this.adapter.setSortOrder(ArticlesSortOrder.ArticlesSortOrderDESC);
        // Makes this fragment the adapter's delegate, so the adapter calls back into requestPage,
        // getOffsetTop and scrollToPosition.
        this.adapter.setDelegate(this);
        this.adapter.setPage(this.page);
        this.listArticles.setAdapter(this.adapter);
        this.listArticles.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if(view.getClass().equals(CellArticle.class))
                {
                    if (SettingsManager.getInstance().getLogged())
                    {
                        // open article directly
                        ArticlesDataSource articleManager = new ArticlesDataSource();
                        articleManager.open();
                        // The article is added to history before the article screen is pushed.
                        articleManager.addToHistory(((CellArticle) view).idArticle);
                        articleManager.close();
                        BaseActivity.getInstance().pushFragment(AppViewMode.AppViewModeArticle, ((CellArticle) view).idArticle, null, true, true);
                    }
                    else
                    {
                        // Same one-expanded-cell toggle as in the issue list, except that history
                        // is recorded only when a cell is expanded, not when it is collapsed.
                        if (adapter.getIdArticleExpanded() != -1 && adapter.getIdArticleExpanded() == ((CellArticle) view).idArticle)
                        {
                            adapter.setIdArticleExpanded(-1);
                            ((CellArticle) view).expandCell(false);
                        }
                        else
                        {
                            if (adapter.getIdArticleExpanded() != -1)
                            {
                                int idToCollapse = adapter.getIdArticleExpanded();
                                adapter.setIdArticleExpanded(-1);

                                CellArticle cellToCollapse = (CellArticle) listArticles.findViewWithTag(idToCollapse);
                                if (cellToCollapse != null)
                                {
                                    cellToCollapse.expandCell(false);
                                }
                            }

                            ArticlesDataSource articleManager = new ArticlesDataSource();
                            articleManager.open();
                            articleManager.addToHistory(((CellArticle) view).idArticle);
                            articleManager.close();

                            ((CellArticle) view).expandCell(true);
                            adapter.setIdArticleExpanded(((CellArticle) view).idArticle);

                        }
                    }
                }
            }
        });

        this.listArticles.setRefreshListener
        (new PullToRefresh_SectionsAndScrollListView.OnRefreshListener()
        {
            @Override
            public void onRefresh(PullToRefresh_SectionsAndScrollListView listView)
            {
                if(NetworkUtilities.isNetworkAvailable())
                {
                    if (page.getPageType() == PageType.PageTypeLatest)
                    {
                        // Before the first initialisation has completed, a pull on the Latest page
                        // ends at once without sending a request.
                        if (SettingsManager.getInstance().getFirstInitialisationCompleted())
                        {
                            // Refreshes from the stored latest article id at page 0; the true flag
                            // routes the reply to the refresh branch of the success callback.
                            jsonRequestor_get_page.httpPost(SettingsManager.getInstance().getLatestArticleID(), 0, true);
                        }
                        else
                        {
                            listArticles.finishRefreshing();
                        }
                    }
                    else if (page.getPageType() == PageType.PageTypeCategory || page.getPageType() == PageType.PageTypeRegion)
                    {
                        // Filtered refreshes always ask for page 0 of the same type and name.
                        jsonRequestor_get_filteredList.httpPost(new Page(page.getPageType(), page.getPageName(), 0), true);
                    }
                }
                else
                {
                    // With no network, the alert and the end of the refresh run 500 ms later on
                    // this thread's handler rather than inside the listener call.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            NetworkUtilities.isNetworkAvailableAlert();
                            listArticles.finishRefreshing();
                        }
                    }, 500);
                }
            }
        });

        // Marks the list as empty before reset clears the data and starts loading.
        this.adapter.notifyNoItems();

        reset();

        return view;
    }

    /**
     * Clears the expanded cell and all rows, then sets the paging state to nothing loaded with
     * page 0 as the next page. It marks both directions as having no pages and hands the next-page
     * request to the adapter.
     */
    public void reset()
    {
        this.adapter.setIdArticleExpanded(-1);
        this.adapter.removeAllData();
        this.adapter.pagePrevious = -1;
        this.adapter.pageCurrent = -1;
        this.adapter.pageNext = 0;
        this.adapter.notifyNoMorePages();
        this.adapter.notifyNoPreviousPages();
        this.adapter.onNextPageRequested(false);
    }

    /******* LOGGED LISTENER *******/
    @Override
    public void loginStateChanged()
    {
        reset();
    }

    /******* OVERRIDES *******/
    @Override
    public void viewWillAppear()
    {
        // Rebinds the visible cells, so state changed while away, such as the login state or
        // history, is reflected.
        if(this.adapter != null)
        {
            this.adapter.notifyDataSetChanged();
        }

        if(this.buttonBack != null)
        {
            if(BaseActivity.getInstance().canGoBack())
            {
                this.buttonBack.setVisibility(View.VISIBLE);
            }
            else
            {
                this.buttonBack.setVisibility(View.GONE);
            }
        }
    }

    /******* JSONRequestors CALLBACKS *******/
    @Override
    public void getLatestPageSucceed(int page, boolean isPullToRefresh)
    {
        // A pull-to-refresh rebuilds the list from page 0 as stored locally and resets paging so
        // that page 0 is the next page. A reply for a later page only moves the adapter forward or
        // back.
        if(isPullToRefresh)
        {
            // reset the badge count
            if(this.page.getPageType() == PageType.PageTypeLatest)
            {
                // The badge is cleared only for the Latest page, not for category or region lists.
                SettingsManager.getInstance().setBadge(0);
            }

            this.adapter.setIdArticleExpanded(-1);

            PagesDataSource datasource = new PagesDataSource();
            datasource.open();
            List<Article> articles = datasource.getArticleInPage(this.page.getPageType(), this.page.getPageName(), 0);
            datasource.close();

            this.adapter.removeAllData();
            // removeAllData is called first so that no older pages remain mixed with the fresh
            // page 0.
            this.adapter.replaceCurrentDataBy(articles);
            this.adapter.pagePrevious = -1;
            this.adapter.pageCurrent = -1;
            this.adapter.pageNext = 0;
            this.adapter.notifyMayHaveMorePages();
            this.adapter.notifyNoPreviousPages();

            this.listArticles.invalidate();
            this.listArticles.finishRefreshing();
        }
        else
        {
            // The returned page is matched against the pending requests, next first. Example:
            // pageNext 2 and a reply for page 2 call onNextPageRequested. A reply for page 5, when
            // pageNext is 2 and pagePrevious is 0, matches neither and is ignored.
            if (this.adapter.pageNext == page)
            {
                this.adapter.onNextPageRequested(false);
            } else if (this.adapter.pagePrevious == page)
            {
                this.adapter.onPreviousPageRequested();
            }
        }
    }

    @Override
    public void getLatestPageFailed(boolean isPullToRefresh)
    {
        // Failed page loads outside a pull leave the adapter unchanged; only a pull needs its
        // spinner stopped.
        if(isPullToRefresh)
        {
            this.listArticles.finishRefreshing();
        }
    }

    @Override
    public void getFilteredListSucceed(int page, boolean isPullToRefresh)
    {
        // Filtered-list replies share the same handling, so category and region pages page exactly
        // like Latest.
        getLatestPageSucceed(page, isPullToRefresh);
    }

    @Override
    public void getFilteredListFailed(boolean isPullToRefresh)
    {
        if(isPullToRefresh)
        {
            this.listArticles.finishRefreshing();
        }
    }

    @Override
    public void sessionExpired()
    {
        // Stops the pull spinner before the activity handles the expired session.
        this.listArticles.finishRefreshing();
        BaseActivity.getInstance().sessionExpired();
    }

    /******* CellArticleAdaptaterDelegate CALLBACKS *******/
    @Override
    public int getOffsetTop()
    {
        // Gives the top pixel of the first visible row, or 0 when the list has no children, so the
        // adapter can restore the scroll position after it inserts rows.
        View v = this.listArticles.getChildAt(0);
        return (v == null) ? 0 : v.getTop();
    }

    @Override
    public void scrollToPosition(int minus, int offsetTop)
    {
        // Moves the selection back by minus rows from the first visible one. Example: first
        // visible 10 and minus 3 select row 7 at offsetTop.
        int index = this.listArticles.getFirstVisiblePosition() - minus;
        this.listArticles.setSelectionFromTop(index, offsetTop);
        this.listArticles.invalidate();
    }

    @Override
    public void requestPage(int pageNumber)
    {
        // Latest pages are requested only after the first initialisation; before that, and for any
        // other page type, no request is sent. Paging requests pass -1 in place of the latest
        // article id used by the refresh.
        if(this.page.getPageType() == PageType.PageTypeLatest && SettingsManager.getInstance().getFirstInitialisationCompleted())
        {
            this.jsonRequestor_get_page.httpPost(-1, pageNumber, false);
        }
        else if(this.page.getPageType() == PageType.PageTypeCategory || this.page.getPageType() == PageType.PageTypeRegion)
        {
            this.jsonRequestor_get_filteredList.httpPost(new Page(this.page.getPageType(), this.page.getPageName(), pageNumber), false);
        }
    }
}
