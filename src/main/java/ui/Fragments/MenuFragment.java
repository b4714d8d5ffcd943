/*
 * Builds the side navigation menu and keeps its look in step with app state. onCreateView inflates
 * the layout, applies a custom font, and stores an AppViewMode in each clickable row's tag. The
 * shared onClick handler reads that tag back to choose between the login dialog and pushing a
 * fragment through BaseActivity. highlightMenu, refreshMenu and updateNotificationBubble all look
 * their widgets up in the inflated view held in the field, so they need onCreateView to have run
 * first. After the first layout pass, a posted task reports the menu width to the activity and
 * decides whether the logo fits on screen.
 */
package ui.Fragments;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import background.SettingsManager;

import com.brinovik.brinovik.R;

import network.utilities.NetworkUtilities;

import tools.Enumerators.AppType;
import tools.Enumerators.AppViewMode;
import tools.Session.SessionManager;

import ui.Activities.BaseActivity;

public class MenuFragment extends Fragment implements View.OnClickListener {
    /**
     * Root of the inflated menu layout, assigned in onCreateView. Every other method finds its
     * widgets through this view, and only updateNotificationBubble checks it for null.
     */
    private View view = null;
    
    /*
     ****************************************************************************************************************************************************
     * MENU                                                                                                                                            **
     ****************************************************************************************************************************************************
     */

    // When the view is created, set up click event to all buttons
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is assigned before any helper runs, because updateNotificationBubble,
        // refreshMenu and highlightMenu below all read it through the field rather than taking it
        // as a parameter.
        view = inflater.inflate( R.layout.fragment_menu, container, false );
        
        // Loads a font from the app's assets through the activity singleton. The same Typeface
        // object is applied to every text widget in the menu.
        Typeface font = Typeface.createFromAsset(BaseActivity.getInstance().getAssets(), "ApexNew-Book.ttf");
        
        LinearLayout layoutLatest = (LinearLayout) view.findViewById( R.id.menu_latest );
        layoutLatest.setOnClickListener( this );
        // The tag is the only link between a widget and its destination; onClick casts it straight
        // back to AppViewMode, so any clickable view given this fragment as its listener needs an
        // AppViewMode tag.
        layoutLatest.setTag( AppViewMode.AppViewModeLatest );

        TextView textViewLatest = (TextView) view.findViewById( R.id.menu_latest_text );
        textViewLatest.setTypeface(font);
        
        TextView textViewLatestNotification = (TextView) view.findViewById( R.id.menu_latest_notification_text );
        textViewLatestNotification.setTypeface(font);
        
        // The view field is already set at this point, so the badge gets its first value during
        // creation instead of being skipped by the null check.
        updateNotificationBubble();
        
        Button buttonMyFilters = (Button) view.findViewById( R.id.Button_MyFilters );
        buttonMyFilters.setOnClickListener( this );
        buttonMyFilters.setTag( AppViewMode.AppViewModeMyFilters );
        buttonMyFilters.setTypeface(font);
        // The row is fully wired and tagged but then hidden, so it cannot be tapped. highlightMenu
        // still restyles it for the MyFilters and FilteredList modes.
        buttonMyFilters.setVisibility(View.GONE);
        
        Button buttonLibrary = (Button) view.findViewById( R.id.Button_Library );
        // For the AppTypeGMT app type the Library button is hidden and gets no listener or tag.
        // For every other type it is wired like the other rows.
        if(SettingsManager.getInstance().getAppType() == AppType.AppTypeGMT) {
        	buttonLibrary.setVisibility(View.GONE);
        }
        else {
            buttonLibrary.setOnClickListener( this );
        	buttonLibrary.setTag( AppViewMode.AppViewModeLibrary );
            buttonLibrary.setTypeface(font);
        }
       
        Button buttonSearch = (Button) view.findViewById( R.id.Button_Search );
        buttonSearch.setOnClickListener( this );
        buttonSearch.setTag( AppViewMode.AppViewModeSearch );
        buttonSearch.setTypeface(font);
        
        Button buttonFavourite = (Button) view.findViewById( R.id.Button_Favourite );
        buttonFavourite.setOnClickListener( this );
        buttonFavourite.setTag( AppViewMode.AppViewModeFavourite );
        buttonFavourite.setTypeface(font);
        
        Button buttonHistory = (Button) view.findViewById( R.id.Button_History );
        buttonHistory.setOnClickListener( this );
        buttonHistory.setTag( AppViewMode.AppViewModeHistory );
        buttonHistory.setTypeface(font);
        
        Button buttonGlossary = (Button) view.findViewById( R.id.Button_Glossary );
        buttonGlossary.setOnClickListener( this );
        buttonGlossary.setTag( AppViewMode.AppViewModeGlossary );
        buttonGlossary.setTypeface(font);
        
        Button buttonAbout = (Button) view.findViewById( R.id.Button_AboutUs );
        buttonAbout.setOnClickListener( this );
        buttonAbout.setTag( AppViewMode.AppViewModeAbout );
        buttonAbout.setTypeface(font);

        Button buttonLogin = (Button) view.findViewById( R.id.Button_Login );
        buttonLogin.setOnClickListener( this );
        buttonLogin.setTag( AppViewMode.AppViewModeLogin );
        buttonLogin.setTypeface(font);
        
        Button buttonAccount = (Button) view.findViewById( R.id.Button_Account );
        buttonAccount.setOnClickListener( this );
        buttonAccount.setTag( AppViewMode.AppViewModeAccount );
        buttonAccount.setTypeface(font);

        // Visibility of the Login, Favourite and Account buttons depends on the stored login flag,
        // so it is set before the first highlight.
        refreshMenu();
        // The Latest row starts highlighted, so the menu opens with the Latest entry selected.
        highlightMenu( AppViewMode.AppViewModeLatest );

        // We need to invoke the following piece of code after the view has been created to get the real size of latest button
        view.post(new Runnable() {
            public void run() {
                int imageSpaceTotal = 0;
                
                LinearLayout menuLasest = (LinearLayout) view.findViewById( R.id.menu_latest );
                
                int width = menuLasest.getWidth();
                System.out.println( "Width = "+width );
                
                // The measured width of the Latest row becomes the width of the sliding menu, so
                // the menu is exactly as wide as its content.
                BaseActivity.getInstance().setSlidingMenuWidth(width);

                DisplayMetrics metrics = new DisplayMetrics();
                BaseActivity.getInstance().getWindowManager().getDefaultDisplay().getMetrics( metrics );
                int screenHeight = metrics.heightPixels;
                
                ImageView menuLogo = (ImageView) view.findViewById( R.id.menu_logo );
                RelativeLayout.LayoutParams menuLogoLayoutParams = (RelativeLayout.LayoutParams) menuLogo.getLayoutParams();
                imageSpaceTotal = menuLogo.getHeight()+menuLogoLayoutParams.bottomMargin;
                // The menu height is estimated as ten rows of the Latest row's height, not
                // measured from the actual buttons, some of which may be hidden.
                int layoutMenuHeightTotal = menuLasest.getHeight() * 10;
                
                // The logo is dropped when the screen is too short for both it and the rows. For
                // example, an 800 px screen, a 100 px logo with a 20 px bottom margin, and 72 px
                // rows give 800 - 120 - 720 = -40, so the logo is hidden.
                if( (screenHeight-imageSpaceTotal-layoutMenuHeightTotal) < 0 ) {
                    menuLogo.setVisibility( View.GONE );
                }
                else {
                    // Otherwise the logo is centred horizontally inside the menu width. A 300 px
                    // menu and a 200 px logo give a left margin of (300 - 200) / 2 = 50.
                    menuLogoLayoutParams.leftMargin = (width-menuLogo.getWidth()) / 2;
                    menuLogo.setLayoutParams( menuLogoLayoutParams );
                }
            }
        });
        return view;
    }

    /**
     * Shows the stored badge count on the Latest row. The work runs on the UI thread, so this can
     * be called from background threads, and it is skipped while no view exists yet.
     */
    public void updateNotificationBubble() {
        BaseActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
            	if( view != null ) {
            		int badge = SettingsManager.getInstance().getBadge();
                	
                    TextView textViewNotification = (TextView) view.findViewById( R.id.menu_latest_notification_text );
                    // The count text is written even when the badge is zero or negative; in that
                    // case the bubble below is collapsed so the text is not seen.
                    textViewNotification.setText( Integer.valueOf(badge).toString() );

                    RelativeLayout layoutNotification = (RelativeLayout) view.findViewById( R.id.menu_latest_notification_bubble );
                    // A badge of 0 or less hides the bubble by setting its height to 0 rather than
                    // changing its visibility. A positive badge restores the height from a
                    // dimension resource, so the row's layout params must be LinearLayout params.
                    if( badge <= 0 ) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutNotification.getLayoutParams();
                        params.height = 0;
                        layoutNotification.setLayoutParams( params );
                    }
                    else {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutNotification.getLayoutParams();
                        params.height = getResources().getDimensionPixelSize(R.dimen.MenuNotificationBubbleHeight);
                        layoutNotification.setLayoutParams( params );
                    }
            	}
            }
        });        
    }
    
    // Function to catch when the user click on any button from the menu
    @Override
    public void onClick(View v) {
        // Every view handled here must carry an AppViewMode tag set in onCreateView, otherwise
        // this cast fails.
        AppViewMode viewMode = (AppViewMode) v.getTag();
        
        // The highlight is applied before navigating. For Login, highlightMenu does nothing, so
        // the current highlight stays while the dialog is shown.
        highlightMenu( viewMode );
        if( viewMode == AppViewMode.AppViewModeLogin ) {
            // The login dialog opens only when a network check passes; that check may also show an
            // alert to the user when it fails.
            if( NetworkUtilities.isNetworkAvailableAlert() ) {
                SessionManager.getInstance().showLoginDialog();
            }
        }
        else {
            // All other modes go through the activity's fragment stack with no extra arguments,
            // unlike MyFiltersFragment, which passes a page type and name for a filtered list.
            BaseActivity.getInstance().pushFragment( viewMode, null, null, true, true );
        }
    }

	/**
	 * Simulates a tap on the Search button: it highlights Search and pushes the search fragment
	 * exactly as a user click would. It needs the view to exist.
	 */
	public void showSearchView() {
    	onClick( (Button) view.findViewById( R.id.Button_Search ) );
	}
	
    // Function to refresh the menu according to logged/not logged user
    public void refreshMenu() {
        Button buttonLogin = (Button) view.findViewById( R.id.Button_Login );
        Button buttonFavourite = (Button) view.findViewById( R.id.Button_Favourite );
        Button buttonAccount = (Button) view.findViewById( R.id.Button_Account );
        
        if( SettingsManager.getInstance().getLogged() ) {
            buttonLogin.setVisibility( View.GONE );
            buttonFavourite.setVisibility( View.VISIBLE );
            buttonAccount.setVisibility( View.VISIBLE );
        }
        else {
        	buttonLogin.setVisibility( View.VISIBLE );
            buttonFavourite.setVisibility( View.GONE );
            buttonAccount.setVisibility( View.GONE );
        }
    }

    // Function to update menu according to the mode selected    
    public void highlightMenu( AppViewMode viewMode ) {
        if( viewMode != AppViewMode.AppViewModeLogin ) {
            int textColorNormal = getResources().getColor( R.color.MenuTextNormal );
            int textColorHighlighted = getResources().getColor( R.color.MenuTextHighlighted );
            // These two values are resource ids, not resolved colours, because they are passed to
            // setBackgroundResource. The text colours above are resolved values, because
            // setTextColor needs the colour itself.
            int backgroundColorNormal = R.color.MenuBackgroundNormal;
            int backgroundColorHighlighted = R.color.MenuBackgroundHighlighted;
            
            LinearLayout layoutLatest = (LinearLayout) view.findViewById( R.id.menu_latest );
            TextView textViewLatest = (TextView) view.findViewById( R.id.menu_latest_text );
            ImageView imageViewLatest = (ImageView) view.findViewById( R.id.menu_latest_imageview );
            TextView textViewLatestNotification = (TextView) view.findViewById( R.id.menu_latest_notification_text );
            RelativeLayout layoutLatestNotification = (RelativeLayout) view.findViewById( R.id.menu_latest_notification_bubble );
    
            if( viewMode == AppViewMode.AppViewModeLatest ) {
                textViewLatest.setTextColor( textColorHighlighted );
                // The notification count uses the opposite colour pair from the row text, so it
                // stays readable on both the highlighted and the normal bubble drawable.
                textViewLatestNotification.setTextColor( textColorNormal );

                layoutLatestNotification.setBackgroundResource( R.drawable.menu_bubble_pressed );
                
                layoutLatest.setBackgroundResource( backgroundColorHighlighted );
                imageViewLatest.setImageResource( R.drawable.menu_icon_latest_pressed );
            }
            else {
                textViewLatest.setTextColor( textColorNormal );
                textViewLatestNotification.setTextColor( textColorHighlighted );

                layoutLatestNotification.setBackgroundResource( R.drawable.menu_bubble_normal );
                
                layoutLatest.setBackgroundResource( backgroundColorNormal );
                imageViewLatest.setImageResource( R.drawable.menu_icon_latest_normal );
            }
    
            Button buttonMyFilters = (Button) view.findViewById( R.id.Button_MyFilters );
            // The MyFilters entry is also highlighted while a filtered list is open, so that list
            // counts as part of the My Filters section.
            if( (viewMode == AppViewMode.AppViewModeMyFilters) || (viewMode == AppViewMode.AppViewModeFilteredList) ) {
                buttonMyFilters.setTextColor( textColorHighlighted );
                buttonMyFilters.setBackgroundResource( backgroundColorHighlighted );
                
                buttonMyFilters.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_myfilters_pressed, 0, 0, 0);
            }
            else {
                buttonMyFilters.setTextColor( textColorNormal );
                buttonMyFilters.setBackgroundResource( backgroundColorNormal );
    
                buttonMyFilters.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_myfilters_normal, 0, 0, 0);
            }
    
            Button buttonLibrary = (Button) view.findViewById( R.id.Button_Library );
            if( viewMode == AppViewMode.AppViewModeLibrary )  {
                buttonLibrary.setTextColor( textColorHighlighted );
                buttonLibrary.setBackgroundResource( backgroundColorHighlighted );
    
                buttonLibrary.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_library_pressed, 0, 0, 0);
            }
            else {
                buttonLibrary.setTextColor( textColorNormal );
                buttonLibrary.setBackgroundResource( backgroundColorNormal );
                
                buttonLibrary.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_library_normal, 0, 0, 0);
            }
            
            Button buttonSearch = (Button) view.findViewById( R.id.Button_Search );
            if( viewMode == AppViewMode.AppViewModeSearch ) {
                buttonSearch.setTextColor( textColorHighlighted );
                buttonSearch.setBackgroundResource( backgroundColorHighlighted );
    
                buttonSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_search_pressed, 0, 0, 0);
            }
            else {
                buttonSearch.setTextColor( textColorNormal );
                buttonSearch.setBackgroundResource( backgroundColorNormal );
                
                buttonSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_search_normal, 0, 0, 0);
            }
    
            Button buttonFavourite = (Button) view.findViewById( R.id.Button_Favourite );
            if( viewMode == AppViewMode.AppViewModeFavourite ) {
                buttonFavourite.setTextColor( textColorHighlighted );
                buttonFavourite.setBackgroundResource( backgroundColorHighlighted );
    
                buttonFavourite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_favourite_pressed, 0, 0, 0);
            }
            else {
                buttonFavourite.setTextColor( textColorNormal );
                buttonFavourite.setBackgroundResource( backgroundColorNormal );
                
                buttonFavourite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_favourite_normal, 0, 0, 0);
            }
    
            Button buttonHistory = (Button) view.findViewById( R.id.Button_History );
            if( viewMode == AppViewMode.AppViewModeHistory ) {
                buttonHistory.setTextColor( textColorHighlighted );
                buttonHistory.setBackgroundResource( backgroundColorHighlighted );
    
                buttonHistory.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_history_pressed, 0, 0, 0);
            }
            else {
                buttonHistory.setTextColor( textColorNormal );
                buttonHistory.setBackgroundResource( backgroundColorNormal );
                
                buttonHistory.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_history_normal, 0, 0, 0);
            }
    
            Button buttonGlossary = (Button) view.findViewById( R.id.Button_Glossary );
            if( viewMode == AppViewMode.AppViewModeGlossary ) {
                buttonGlossary.setTextColor( textColorHighlighted );
                buttonGlossary.setBackgroundResource( backgroundColorHighlighted );
    
                buttonGlossary.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_glossary_pressed, 0, 0, 0);
            }
            else {
                buttonGlossary.setTextColor( textColorNormal );
                buttonGlossary.setBackgroundResource( backgroundColorNormal );
                
                buttonGlossary.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_glossary_normal, 0, 0, 0);
            }
    
            Button buttonAbout = (Button) view.findViewById( R.id.Button_AboutUs );
            if( viewMode == AppViewMode.AppViewModeAbout ) {
                buttonAbout.setTextColor( textColorHighlighted );
                buttonAbout.setBackgroundResource( backgroundColorHighlighted );
    
                buttonAbout.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_about_pressed, 0, 0, 0);
            }
            else {
                buttonAbout.setTextColor( textColorNormal );
                buttonAbout.setBackgroundResource( backgroundColorNormal );
                
                buttonAbout.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_about_normal, 0, 0, 0);
            }
    
            // Always reset to the normal look, whatever the mode, because no mode selects Login.
            Button buttonLogin = (Button) view.findViewById( R.id.Button_Login );
            buttonLogin.setTextColor( textColorNormal );
            buttonLogin.setBackgroundResource( backgroundColorNormal );
            buttonLogin.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_login_normal, 0, 0, 0);
    
            Button buttonAccount = (Button) view.findViewById( R.id.Button_Account );
            if( viewMode == AppViewMode.AppViewModeAccount ) {
                buttonAccount.setTextColor( textColorHighlighted );
                buttonAccount.setBackgroundResource( backgroundColorHighlighted );
    
                buttonAccount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_account_pressed, 0, 0, 0);
            }
            else {
                buttonAccount.setTextColor( textColorNormal );
                buttonAccount.setBackgroundResource( backgroundColorNormal );
                
                buttonAccount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.menu_icon_account_normal, 0, 0, 0);
            }
        }
    }
}
