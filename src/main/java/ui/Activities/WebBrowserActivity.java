/*
 * In-app browser that opens the "url" extra in a WebView, shows a progress spinner while pages
 * load and keeps the Back and Next buttons in step with the WebView history. onCreate normalises
 * the URL and installs a WebViewClient whose page callbacks drive the spinner and evaluateButtons.
 * It then loads the page and wires the toolbar buttons. Back, Next, Refresh and Open-in act only
 * when NetworkUtilities.isNetworkAvailableAlert returns true. Close and a back key with no history
 * left finish with a slide-down animation, and the lifecycle methods keep the shared
 * current-activity reference pointing at this screen while it is in front.
 */
package ui.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import background.ApplicationContext;

import com.brinovik.brinovik.R;

import network.utilities.NetworkUtilities;

public class WebBrowserActivity extends Activity
{
	
	/**** VARIABLES ****/
	View view = null;
	WebView webView = null;
	/**
	 * Normalised starting address; it is never updated as the user navigates.
	 */
	String url = null;
	/**
	 * Spinner shown between onPageStarted and onPageFinished.
	 */
	ProgressBar activityView = null;
	
	
	
	@Override
    protected void onResume()
    {
        super.onResume();
        ApplicationContext.getContext().setCurrentActivity(this);
    }
    
    
    
    
    @Override
    protected void onPause() 
    {
    	// Unlike the filters screen, the shared reference is cleared before super.onPause, and
    	// only if it still points at this instance.
    	if (ApplicationContext.getContext().getCurrentActivity()!=null && ApplicationContext.getContext().getCurrentActivity().equals(this))
    		ApplicationContext.getContext().setCurrentActivity(null);
    	
    	super.onPause();
    }

    
    
    
    
    @Override
    protected void onDestroy() 
    {
    	if (ApplicationContext.getContext().getCurrentActivity()!=null && ApplicationContext.getContext().getCurrentActivity().equals(this))
    		ApplicationContext.getContext().setCurrentActivity(null);
    	
    	super.onDestroy();
    }
    
    
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	
		/**** LOAD DEFAULTS ****/
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_web_browser); 
  		view = getWindow().getDecorView().findViewById(android.R.id.content);
  		
  		webView = (WebView) view.findViewById(R.id.Browser_WebView);
  		
  		
  		
  		// Defaults to empty so a missing extra still yields a string for the scheme check below.
  		url = "";
  		
		
		
		
		/**** GET ARGUMENTS ****/
  		Bundle extras = getIntent().getExtras(); 
        // Both a missing extras bundle and a missing "url" key leave url as the empty string.
        if (extras != null) 
        {
            url = extras.getString("url"); 
            if (url == null)
            	url = "";
        }
  		
  		
        if (!url.startsWith("http://") && !url.startsWith("https://"))
        	url = "http://" + url;
        
        
        
        
        
        /**** START ACTIVITY INDICATOR ****/
        activityView = (ProgressBar) view.findViewById(R.id.Browser_Activity);
        
        
        // Setting a WebViewClient makes link clicks load inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient() 
		{
		    @Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) 
		    {
		    	activityView.setVisibility(View.VISIBLE);
		    }
		    
		    
		    
		    
		    
		    @Override
		    public void onPageFinished(WebView view, String url)
		    {
		    	activityView.setVisibility(View.GONE);
		    	
		    	// History only settles once a page finishes, so the buttons are re-evaluated here.
		    	evaluateButtons();
		    }
		});

		
		
		
		// Loading starts before the buttons are wired; their listeners only read webView when
		// tapped.
		webView.loadUrl(url);

		
		
		
		/**** LOAD BUTTONS ****/
		Button buttonBack = (Button) view.findViewById(R.id.Browser_Button_Previous);
		// Starts disabled and is enabled by evaluateButtons once a page finishes and history
		// exists.
		buttonBack.setEnabled(false);
		buttonBack.setOnClickListener(new View.OnClickListener() 
		{
    	    public void onClick(View v) 
    	    {
    	    	if (NetworkUtilities.isNetworkAvailableAlert())
    	    	{
	    	    	if (webView.canGoBack())
	    	    		webView.goBack();
	    	    	// Re-evaluated immediately after navigating, and again when the new page
	    	    	// finishes.
	    	    	evaluateButtons();
    	    	}
    	    }
    	});
		
		
		
		
		
		Button buttonNext = (Button) view.findViewById(R.id.Browser_Button_Next);
		// Also disabled until evaluateButtons finds forward history.
		buttonNext.setEnabled(false);
		buttonNext.setOnClickListener(new View.OnClickListener() 
		{
    	    public void onClick(View v) 
    	    {
    	    	if (NetworkUtilities.isNetworkAvailableAlert())
    	    	{
	    	    	if (webView.canGoForward())
	    	    		webView.goForward();
	    	    	evaluateButtons();
    	    	}
    	    }
    	});
		
		
		
		
		
		Button buttonRefresh = (Button) view.findViewById(R.id.Browser_Button_Refresh);
		buttonRefresh.setOnClickListener(new View.OnClickListener() 
		{
    	    public void onClick(View v) 
    	    {
    	    	if (NetworkUtilities.isNetworkAvailableAlert())
    	    	{
	    	    	// Reload does not change history, so the buttons are not re-evaluated.
	    	    	webView.reload();
    	    	}
    	    }
    	});		
		
		
		
		
		
		
		Button buttonClose = (Button) view.findViewById(R.id.Browser_Button_Close);
		buttonClose.setOnClickListener(new View.OnClickListener() 
		{
    	    public void onClick(View v) 
    	    {
    	    	finish();
    	    	// Same slide-down exit as the back key path.
    	    	overridePendingTransition(R.anim.stay, R.anim.slide_out_down); 
    	    }
    	});
		
		
		
		
		
		
		Button buttonOpenIn = (Button) view.findViewById(R.id.Browser_Button_OpenIn);
		buttonOpenIn.setOnClickListener(new View.OnClickListener() 
		{
    	    public void onClick(View v) 
    	    {
    	    	if (NetworkUtilities.isNetworkAvailableAlert())
    	    	{
    	    		// Hands the original starting URL, not the page currently shown, to whatever
    	    		// app handles ACTION_VIEW.
    	    		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    	    		startActivity(browserIntent);
    	    	}
    	    }
    	});
	}
	
	
	
	
	
	
	
	
	
	/**
	 * Looks both buttons up again by id and enables each one only if the WebView can move in that
	 * direction.
	 */
	private void evaluateButtons()
	{
    	Button buttonBack = (Button) view.findViewById(R.id.Browser_Button_Previous);
    	buttonBack.setEnabled(webView.canGoBack());

    	Button buttonNext = (Button) view.findViewById(R.id.Browser_Button_Next);
    	buttonNext.setEnabled(webView.canGoForward());
	}
	
	
	
	
	
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean handled = true;
	    // Intercept the back button
	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	    {
	    	// Back first steps through WebView history and only closes the screen when none is
	    	// left; unlike the Back button it does not check the network first.
	    	if (webView.canGoBack())
	    	{
	    		webView.goBack();
	    		evaluateButtons();
	    	}
	    	else
	    	{
		    	finish();
		    	overridePendingTransition(R.anim.stay, R.anim.slide_out_down); 
	    	}
	    }
	    else
	       handled = super.onKeyUp(keyCode, event);
	    
	    
	    // True for back, since it is always handled here; otherwise whatever the default handler
	    // returned.
	    return handled;           
	}
}
