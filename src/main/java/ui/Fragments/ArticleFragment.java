/*
 * Shows one stored article: its title, tags, a favourite checkbox and its HTML body in a WebView,
 * with search words highlighted when some are given. The caller sets idArticle, and optionally
 * searchedWords, before onCreateView, which reads the article from the local database and builds
 * the page. Taps on links in the body are looked up in the references table. A link to another
 * stored article pushes a new article screen, and a referenced article that is not stored is first
 * downloaded through the article request, whose callbacks land in this class. Any other link opens
 * in the in-app browser. The shared text size popover calls back into textSizeChanged, which
 * resizes the body in place or swaps in a fresh WebView built from the saved htmlBody and
 * webViewClient.
 */
package ui.Fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import background.FavouriteManager;
import background.SettingsManager;

import com.brinovik.brinovik.R;

import database.data.Article;
import database.data.Issue;
import database.datasources.ArticlesDataSource;
import database.datasources.IssuesDataSource;
import database.datasources.ReferencesDataSource;

import java.util.List;

import network.JSONRequestor_getArticle;
import network.utilities.NetworkUtilities;

import tools.Enumerators.AppType;
import tools.Enumerators.AppViewMode;
import tools.Enumerators.ArticlesSortType;
import tools.Helpers;

import ui.Activities.BaseActivity;
import ui.Activities.WebBrowserActivity;
import ui.CustomView.TagsView;
import ui.Dialogs.CustomProgressDialog;
import ui.Popovers.PopoverTextSize;

/**
 * Listens to three sources: the text size popover (registered in viewWillAppear), the favourite
 * checkbox, and the article download request (both wired in onCreateView).
 */
public class ArticleFragment extends BaseFragment implements PopoverTextSize.PopoverTextSizeListener, CompoundButton.OnCheckedChangeListener, JSONRequestor_getArticle.JSONListener_getArticle {
	// UIElements
    private ImageButton buttonTextSize;

	/**
	 * Root view kept so textSizeChanged can find the current WebView and its parent layout, even
	 * after the body view has been replaced.
	 */
	private View fragmentView;

    /**
     * Full HTML given to the WebView, stylesheet link included; kept so a replacement WebView can
     * load the same page without another database read.
     */
    private String htmlBody="";
    /**
     * Link handler kept so a replacement WebView routes link taps the same way as the first one.
     */
    private WebViewClient webViewClient;
	
	//Manager / Request
	private JSONRequestor_getArticle jsonRequestor_getArticle;
	
	/**
	 * Must be set before onCreateView; it selects the article shown, the references checked for
	 * tapped links and the favourite toggled by the checkbox.
	 */
	public int idArticle;
    /**
     * Words to highlight in the body; highlighting runs only when this is non-null and non-empty.
     */
    public List<String> searchedWords=null;

    /////////////
	// CREATE VIEW
	/////////////
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new requestor is made with each view and reports back through getArticleSucceed,
		// getArticleFailed and sessionExpired.
		jsonRequestor_getArticle = new JSONRequestor_getArticle();
		jsonRequestor_getArticle.setJSONGetArticleListener(this);
		
		View view = inflater.inflate(R.layout.fragment_article, container, false);

        fragmentView =  view;
		
		/////////////////////////
		// CONFIGURATE NAVIGATION BAR
		/////////////////////////
		
		// BACK BUTTON
		buttonBack = (Button) view.findViewById(R.id.button_back);

		// Navigation bar font is loaded from the app assets and applied to the back button.
		Typeface fontNavigationBar = Typeface.createFromAsset(BaseActivity.getInstance().getAssets(), "ApexNew-Book.ttf");
		buttonBack.setTypeface(fontNavigationBar);
		
		buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does nothing when the activity has no previous screen.
                if (BaseActivity.getInstance().canGoBack()) BaseActivity.getInstance().goBack();
            }
        });

        // button Text Size
        buttonTextSize = (ImageButton) view.findViewById(R.id.navigationbar_button_textsize);

        buttonTextSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pressed icon stays until textSizePopoverWillDismiss puts the normal one
                // back.
                buttonTextSize.setImageResource(R.drawable.button_textsize_pressed);

                // present popover
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                final Point pt = new Point();
                // The anchor is the button's horizontal centre moved 3 pixels left, at the
                // button's height; a button at screen x 600 and 80 wide gives x = 600 + 40 - 3 =
                // 637.
                pt.x = location[0] + (v.getWidth() / 2) - 3;
                pt.y = v.getHeight();
                PopoverTextSize.getInstance().showPopover(pt);
            }
        });

        /////////////////////////
        // CONFIGURATE ARTICLE
        /////////////////////////

        // get article
        ArticlesDataSource articleManager = new ArticlesDataSource();
        articleManager.open();
        // The article is used below with no null check, so idArticle must name an article that is
        // already stored.
        Article article = articleManager.getArticleWithId(idArticle);
        articleManager.close();

        Issue issue = null;

        // Only these two app types load the issue; for the others issue stays null and the tags
        // are set up without one.
        if ((SettingsManager.getInstance().getAppType()==AppType.AppTypeGM) || (SettingsManager.getInstance().getAppType()==AppType.AppTypeLNG)) {
            // get issue
            IssuesDataSource issueDatasource = new IssuesDataSource();
            issueDatasource.open();
            issue = issueDatasource.getIssueWithId(article.getIdIssue());
            issueDatasource.close();
        }

		// Title
		TextView titleView = (TextView) view.findViewById(R.id.TextView_Title);
		titleView.setText(article.getTitle());
		
		// Tags
        TagsView tagsView = (TagsView) view.findViewById(R.id.itemLinksView_Article);
		tagsView.setDisplayTags(ArticlesSortType.ArticleSortTypeNone, null);
		tagsView.setupTags(article, issue);
        tagsView.setTagEnabled(true);

		// CheckBox Favourite
		CheckBox checkBoxFavourite = (CheckBox) view.findViewById(R.id.CheckBox_Article_Favourite);
		checkBoxFavourite.setChecked(article.isFavourite());
		// The listener is attached after setChecked, so setting the initial state does not add or
		// remove a favourite.
		checkBoxFavourite.setOnCheckedChangeListener(this);
		
		// Body Text
		WebView webView = (WebView) view.findViewById(R.id.WebView_Text);

        if ((searchedWords!=null) && !searchedWords.isEmpty()) {
            // Highlighting runs on the raw article text, before the stylesheet link is put in
            // front of it.
            String result = Helpers.scanAndHighlightKeywords(article.getText(), searchedWords);

            // The relative href resolves against the base URL given to loadDataWithBaseURL, so
            // styleText.css is read from the app's assets folder.
            htmlBody = "<link rel=\"stylesheet\" type=\"text/css\" href=\"styleText.css\" />" + result;

            System.out.println("HTMLBODY = " + htmlBody);
        } else {
            htmlBody = "<link rel=\"stylesheet\" type=\"text/css\" href=\"styleText.css\" />" + article.getText();
        }
		
		webView.setBackgroundColor(Color.TRANSPARENT);
		// Font size comes from the shared settings value that the text size popover changes.
		webView.getSettings().setDefaultFontSize(SettingsManager.getInstance().getTextScaleFactor());

        webView.loadDataWithBaseURL("file:///android_asset/", htmlBody, "text/html", "utf-8", null);

        // The client is stored in webViewClient as it is installed, so textSizeChanged can give it
        // to a replacement WebView.
        webView.setWebViewClient(webViewClient = new WebViewClient() {
            @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            System.out.println("URL = " + url);

            // if reference is a local article, then opens this on local
            ReferencesDataSource referencesManager = new ReferencesDataSource();
            referencesManager.open();
            // Gives the id of a stored-article reference that this url stands for from the current
            // article, or null when the url is not such a reference.
            Integer idReference = referencesManager.isUrlAnArticle(idArticle, url);
            referencesManager.close();

            if (idReference == null) {
                // External links open only when isNetworkAvailableAlert returns true; otherwise
                // the tap is simply consumed.
                if (NetworkUtilities.isNetworkAvailableAlert()) {
                    // try loading extern
                    if (url.startsWith("/")) {
                        url = "http://www.newsdesk.example" + url;
                    } else if (url.startsWith("file:///publications/")) {
                        url = url.replace("file://", "http://www.newsdesk.example");
                    }

                    // The browser screen gets the address in the "url" extra and slides up while
                    // the current screen stays in place.
                    Intent intent = new Intent(BaseActivity.getInstance(), WebBrowserActivity.class);
                    intent.putExtra("url", url);
                    BaseActivity.getInstance().startActivity(intent);
                    BaseActivity.getInstance().overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                }
            } else {
                // try to open this local article
                ArticlesDataSource articlesManager = new ArticlesDataSource();
                articlesManager.open();
                Article article = articlesManager.getArticleWithId(idReference);
                articlesManager.close();

                // The reference is known but its article is not stored locally, so it is
                // downloaded and getArticleSucceed opens it afterwards.
                if (article == null) {
                    if (NetworkUtilities.isNetworkAvailableAlert()) {
                        // start loading

                        // show dialog
                        CustomProgressDialog.getInstance().showInfiniteProgressDialog();

                        // The progress dialog shown just before is closed by whichever of the
                        // three listener callbacks runs.
                        jsonRequestor_getArticle.httpPost(idReference, true);
                    }
                } else {
                    BaseActivity.getInstance().pushFragment(AppViewMode.AppViewModeArticle, idReference, null, true, true);
                }
            }

            // Returning true keeps the WebView from navigating by itself on every link, whatever
            // branch ran above.
            return true;
        }
        });

		return view;
	}

	/////////////////////////////////
	// JSONListener_getArticle
	/////////////////////////////////

	@Override
	public void getArticleSucceed(int idArticle) {
		// The dialog shown before the request is closed first in every outcome.
		CustomProgressDialog.getInstance().dismissInfiniteProgressDialog();
		
		ArticlesDataSource articlesManager = new ArticlesDataSource();
		articlesManager.open();
		// The parameter idArticle shadows the field, so this reads the article just downloaded,
		// not the one on screen.
		Article article = articlesManager.getArticleWithId(idArticle);
		articlesManager.close();
		
		// The new screen is pushed only if the download really stored the article.
		if (article != null) {
            BaseActivity.getInstance().pushFragment(AppViewMode.AppViewModeArticle, idArticle, null, true, true);
		}
	}

	@Override
	public void getArticleFailed() {
		CustomProgressDialog.getInstance().dismissInfiniteProgressDialog();
	}
	
	@Override
	public void sessionExpired() {
		CustomProgressDialog.getInstance().dismissInfiniteProgressDialog();
		
        // Session expiry handling is left to the activity once the dialog is closed.
        BaseActivity.getInstance().sessionExpired();
	}
	
	/////////////
	// OVERRIDE
	/////////////

    @Override
    public void viewWillAppear() {
        // configurate popover
        PopoverTextSize.getInstance().setListener(this);

        // back button
        if (buttonBack != null) {
            // Runs on each appearance, after the shared text size popover has been pointed back at
            // this screen; the back button shows only when there is a screen to return to.
            if (BaseActivity.getInstance().canGoBack()) buttonBack.setVisibility(View.VISIBLE);
            else buttonBack.setVisibility(View.GONE);
        }
    }

	///////////////////////
	// ON FAVOURITE EVENTS
	///////////////////////

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		// switch favourite state
		if (isChecked) {
			// add to favourite
			// cancel if impossible
			if (!FavouriteManager.getInstance().addToFavourite(idArticle)) {
				// When adding fails the box is unchecked with the listener detached, so the revert
				// does not call removeFromFavourite; the listener is attached again right after.
				view.setOnCheckedChangeListener(null);
				view.setChecked(false);
				view.setOnCheckedChangeListener(this);
			}
		} else {
			// remove from favourite
			FavouriteManager.getInstance().removeFromFavourite(idArticle);
		}
	}

	/////////////////////////////
	// PopoverTextSizeListener
	/////////////////////////////

    @Override
    public void textSizePopoverWillDismiss() {
        // Puts back the normal icon that the button's click handler swapped for the pressed one.
        buttonTextSize.setImageResource(R.drawable.button_textsize);
    }

    @Override
    public void textSizePopoverWillAppear() {
    }

    /**
     * Called by the popover after the shared text scale changes; the new scale is compared with
     * the WebView's current default font size.
     */
    @Override
    public void textSizeChanged() {
        WebView currentWebView =  (WebView) fragmentView.findViewById(R.id.WebView_Text);

        int currentFontSize = currentWebView.getSettings().getDefaultFontSize();
        int newFontSize = SettingsManager.getInstance().getTextScaleFactor();

        // Equal sizes leave the page alone; growing, say 16 to 18, is set in place, while
        // shrinking, say 18 to 16, goes to the rebuild branch.
        if (currentFontSize!=newFontSize) {
            if (currentFontSize<newFontSize) {
                currentWebView.getSettings().setDefaultFontSize(SettingsManager.getInstance().getTextScaleFactor());
            } else {
                // in some case (bigger to smaller) we can't update the font size
                // we must then destroy and recreate a new webview
                WebView newWebView = new WebView(fragmentView.getContext());
                // The new view takes the same id, so later lookups of WebView_Text in this method
                // find it.
                newWebView.setId(R.id.WebView_Text);
                // Copying the old layout params makes the new view fill the same slot.
                newWebView.setLayoutParams(currentWebView.getLayoutParams());
                newWebView.setBackgroundColor(Color.TRANSPARENT);
                newWebView.setClickable(false);
                newWebView.setLongClickable(false);
                newWebView.setFocusable(false);
                newWebView.setFocusableInTouchMode(false);
                newWebView.setEnabled(false);
                // Reusing the saved client keeps link taps going through the references lookup.
                newWebView.setWebViewClient(webViewClient);
                newWebView.loadDataWithBaseURL("file:///android_asset/", htmlBody, "text/html", "utf-8", null);
                newWebView.getSettings().setDefaultFontSize(SettingsManager.getInstance().getTextScaleFactor());

                // inject in parent layout
                LinearLayout layoutParent = (LinearLayout) fragmentView.findViewById(R.id.WebView_Layout_Parent);
                // The index is read before removal so the new view goes back in the same place
                // among its siblings.
                int indexOfOldWebView = layoutParent.indexOfChild(currentWebView);
                layoutParent.removeView(currentWebView);
                // The old WebView is destroyed only after it is detached from the layout.
                currentWebView.destroy();
                layoutParent.addView(newWebView, indexOfOldWebView);
            }
        }
    }
}
