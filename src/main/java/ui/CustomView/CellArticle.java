/*
 * List cell for one article, showing its title, tags, a favourite checkbox or login and
 * password-recovery buttons depending on login state, and an expandable HTML summary in a WebView.
 * setup binds an Article whenever the cell is reused, expandCell animates the summary open or
 * closed, and adjustWebviewFontSize brings the WebView font in line with the text scale in
 * SettingsManager. The cell is its own checkbox listener. The listener is detached around every
 * programmatic setChecked, so only user taps reach FavouriteManager.
 */
package ui.CustomView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import background.FavouriteManager;
import background.SettingsManager;

import com.brinovik.brinovik.R;

import database.data.Article;
import database.data.Issue;
import database.data.Page;

import libraries.ExpandItems.ExpandAnimation;
import libraries.ListViews.AmazingListView.CellBase;

import tools.Enumerators.ArticlesSortType;
import tools.Session.PasswordRecovery;
import tools.Session.SessionManager;

public class CellArticle extends CellBase implements CompoundButton.OnCheckedChangeListener
{
	private CheckBox favouriteView;
	private TextView titleView;
	private LinearLayout expandedView_Article;
	private View viewSeparator;
	private TagsView tagsView;
	
	private LinearLayout LinearLayout_Article_SessionButtons;
	
	/**
	 * Last text scale read from SettingsManager and applied to the summary WebView as its default
	 * font size.
	 */
	public int currentTextScaleFactor;
	/**
	 * Read by onCheckedChanged, so setup must set it before the checkbox listener can fire.
	 */
	public int idArticle;
	/**
	 * Kept so that a replacement WebView can reload the same HTML.
	 */
	private String webViewText = "";
	
	
	
	/**
	 * Views are only looked up and configured outside layout-editor preview; in edit mode every
	 * field stays null.
	 */
	@SuppressLint("NewApi")
	public CellArticle(Context context) 
    {
        super(context);
        
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.cell_article, this, true);
        
        if (!isInEditMode())
        {
	        favouriteView = (CheckBox)findViewById(R.id.CheckBox_Article_Favourite);
	        LinearLayout_Article_SessionButtons = (LinearLayout)findViewById(R.id.LinearLayout_Article_SessionButtons);
	        expandedView_Article = (LinearLayout)findViewById(R.id.expandedView_Article);
	        titleView = (TextView)findViewById(R.id.TextView_Article_Title);
	        tagsView = (TagsView) findViewById(R.id.itemLinksView_Article);
	        viewSeparator = findViewById(R.id.cell_seperator);
	        
	        
	        
	        
	        /**** SET LOGGED OUT BUTTONS ****/
	        Button buttonLogin = (Button) findViewById(R.id.Button_ArticleLoggedOut_Login);
	        buttonLogin.setOnClickListener(new View.OnClickListener() 
	    	{
	    	    public void onClick(View v) 
	    	    {
	    	    	SessionManager.getInstance().showLoginDialog();
	    	    }
	    	});
	        
	        
	        
	        
	        
	        
	        Button buttonPasswordRecovery = (Button) findViewById(R.id.Button_ArticleLoggedOut_PasswordRecovery);
	        buttonPasswordRecovery.setOnClickListener(new View.OnClickListener() 
	    	{
	    	    public void onClick(View v) 
	    	    {
	    	    	PasswordRecovery.getInstance().showPasswordRecoveryDialog();
	    	    }
	    	});
	        
	        
	        
	        
	        
	        
	        
	        
	        
	        // Depends on favouriteView and the session-button layout having been found above.
	        adjustLayoutToCurrentState();
	        
	        
	        
	        
	        
	        /**** APPLY BACKGROUND TRANSPARENT TO SUMMARY WEBVIEW ****/
	        WebView webView = (WebView)findViewById(R.id.WebView_Article_Text);
	        // Transparent and fully non-interactive, so touches on the summary fall through to the
	        // list row.
	        webView.setBackgroundColor(Color.TRANSPARENT);
	        webView.setClickable(false);
	        webView.setLongClickable(false);
	        webView.setFocusable(false);
	        webView.setFocusableInTouchMode(false);
	        webView.setEnabled(false);
	        
	        currentTextScaleFactor = SettingsManager.getInstance().getTextScaleFactor();
	        webView.getSettings().setDefaultFontSize(currentTextScaleFactor);
        }
	}
	
	
	
	public void adjustLayoutToCurrentState()
	{
		if (SettingsManager.getInstance().getLogged())
		{
			favouriteView.setVisibility(View.VISIBLE); 
			LinearLayout_Article_SessionButtons.setVisibility(View.GONE);
		}
		else
		{
			favouriteView.setVisibility(View.GONE);
			LinearLayout_Article_SessionButtons.setVisibility(View.VISIBLE);
		}
	}
	
	
	
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		if (isChecked)
		{
			// If adding fails the box is unticked with the listener removed, so the revert does
			// not trigger removeFromFavourite.
			if (!FavouriteManager.getInstance().addToFavourite(idArticle))
			{
				favouriteView.setOnCheckedChangeListener(null);
				favouriteView.setChecked(false);
				favouriteView.setOnCheckedChangeListener(this);
			}
		}
		else
			FavouriteManager.getInstance().removeFromFavourite(idArticle);
	}
	
	
	
	
	
	/**
	 * Rebinds every part of the cell for a new article; checkedOpen decides both whether the
	 * summary is shown and whether tags are enabled.
	 */
	public void setup(Article article, Issue issueFromPage, ArticlesSortType articlesSortType, boolean checkedOpen, boolean isDisplayedSeparator, Page pageFromPage)
	{
		/**** SET VALUES ****/
		this.idArticle = article.getIdArticle();
		
		
		
		/**** SHOW/HIDE SEPERATOR ****/
		if (isDisplayedSeparator)
			viewSeparator.setVisibility(View.VISIBLE);
		else
			viewSeparator.setVisibility(View.GONE);
		
		
		
		
		
		
		/**** SET CHECKBOX ****/
		favouriteView.setOnCheckedChangeListener(null);
		// The listener is removed just before this line, so restoring the stored state does not
		// call FavouriteManager.
		favouriteView.setChecked(article.isFavourite());
		favouriteView.setOnCheckedChangeListener(this);
		
		
		
		
		/**** SET TAGS ****/
		tagsView.setupTags(article, issueFromPage);
		// Which tags show depends on the current sort type and the page the list belongs to.
		tagsView.setDisplayTags(articlesSortType, pageFromPage);
		// Tags are active only while the cell is expanded, matching expandCell.
		tagsView.setTagEnabled(checkedOpen);
		
		
		/**** SET TITLE ****/
		titleView.setText(article.getTitle());
		
		
		/**** SET TEXT VIEW ****/
		webViewText = "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + "styleResume.css" + "\" />" +  article.getResume();
		
		
		
		WebView webView = (WebView)findViewById(R.id.WebView_Article_Text);
		// The asset base URL lets the relative stylesheet link in webViewText resolve to a file in
		// the app's assets.
		webView.loadDataWithBaseURL("file:///android_asset/", webViewText, "text/html", "utf-8", null);
		
		
		
		
		
		
		/**** SHOW/HIDE EXPANDED VIEW ****/
		if (checkedOpen)
		{
			// The font is synchronised before the summary becomes visible.
			adjustWebviewFontSize();
			expandedView_Article.setVisibility(View.VISIBLE);
		}
		else
			expandedView_Article.setVisibility(View.GONE);
	}

	
	
	

	public void expandCell(boolean beExpanded) 
	{
		if (beExpanded)
		{
			adjustWebviewFontSize();
		}
		
		
		// Collapsing runs the same animation class with false; the font is only adjusted when
		// expanding.
		expandedView_Article.startAnimation(new ExpandAnimation(expandedView_Article, beExpanded));

		tagsView.setTagEnabled(beExpanded);
	}
	
	
	
	
	
	
	
	
	/**
	 * Equal sizes do nothing. A smaller font grows in place, e.g. 14 to 18 only changes the
	 * setting. A larger one, e.g. 18 to 14, makes a new WebView at the new size that takes the old
	 * one's slot.
	 */
	public void adjustWebviewFontSize()
	{
		WebView currentWebView = (WebView)findViewById(R.id.WebView_Article_Text);
		
		int currentFontSize = currentWebView.getSettings().getDefaultFontSize();
		currentTextScaleFactor = SettingsManager.getInstance().getTextScaleFactor();
		
		if (currentFontSize != currentTextScaleFactor)
		{
			if (currentFontSize < currentTextScaleFactor)
			{
				// IF CURRENT FONT IS SMALLER -> CHANGE THE FONT
				currentWebView.getSettings().setDefaultFontSize(currentTextScaleFactor);
			}
			else
			{
				// IF CURRENT FONT IS BIGGER -> DESTROY THE CURRENT ONE AND CREATE A NEW ONE
				WebView newWebView = new WebView(getContext());
				// Same id as the old view, so later findViewById calls here and in setup find the
				// replacement.
				newWebView.setId(R.id.WebView_Article_Text);
				// Layout params are copied so the new view sizes itself like the old one inside
				// the parent layout.
				newWebView.setLayoutParams(currentWebView.getLayoutParams());
		        newWebView.setBackgroundColor(Color.TRANSPARENT);
		        newWebView.setClickable(false);
		        newWebView.setLongClickable(false);
		        newWebView.setFocusable(false);
		        newWebView.setFocusableInTouchMode(false);
		        newWebView.setEnabled(false);
		        newWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
				newWebView.loadDataWithBaseURL("file:///android_asset/", webViewText, "text/html", "utf-8", null);
				newWebView.getSettings().setDefaultFontSize(currentTextScaleFactor);
				
				LinearLayout layoutParent = (LinearLayout)findViewById(R.id.Article_WebView_Parent);
				// The position is read before removal so the new WebView is inserted at the same
				// index.
				int indexOfOldWebView = layoutParent.indexOfChild(currentWebView);
				layoutParent.removeView(currentWebView);
				// The old WebView is destroyed only after it has been detached from the layout.
				currentWebView.destroy();
				layoutParent.addView(newWebView, indexOfOldWebView);
				
			}
		}
	}
	
}
