/*
 * Shows the user's saved filter pages in a pull-to-refresh list and keeps that list, the
 * activity's filtered-list screens, the local page database and the server in step. refreshData
 * compares the filters last shown with the ones now in SettingsManager, removes or adds the
 * matching screens and stored pages, and pushes the set to the server when anything changed.
 * viewWillAppear runs that comparison each time the fragment comes forward. A pull-down fetches
 * filters from the server, and getMyFiltersSucceed re-runs refreshData when the fetch reports a
 * change. The edit button and the trailing "add" cell both open a separate activity to edit the
 * set.
 */
package ui.Fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import background.SettingsManager;

import com.brinovik.brinovik.R;

import database.data.Page;
import database.datasources.PagesDataSource;

import java.util.ArrayList;
import java.util.List;

import libraries.ListViews.AmazingListView.adapters.CellMyFiltersAdapter;
import libraries.ListViews.PullToRefresh_SectionsAndScrollListView.PullToRefresh_SectionsAndScrollListView;

import network.JSONRequestor_getMyFilters;
import network.JSONRequestor_setMyFilters;
import network.utilities.NetworkUtilities;

import tools.Enumerators.AppViewMode;
import tools.Enumerators.PageType;

import ui.Activities.BaseActivity;
import ui.Activities.MyFiltersActivity;
import ui.CustomView.CellMyFilters;
import ui.CustomView.CellMyFiltersAdd;
import ui.Dialogs.CustomDialog;

public class MyFiltersFragment extends BaseFragment implements JSONRequestor_getMyFilters.JSONListener_getMyFilters {

    /*
     ****************************************************************************************************************************************************
     * PRIVATE MEMBERS                                                                                                                                **
     ****************************************************************************************************************************************************
     */

    private View view;
    /**
     * Pull-to-refresh list built in onCreateView. viewWillAppear enables pulling only for
     * logged-in users, and every JSON callback ends its refresh animation.
     */
    private PullToRefresh_SectionsAndScrollListView listMyFilters;

    /**
     * Stays null until onCreateView runs. refreshData checks it and skips both the list update and
     * the server push while it is null.
     */
    private CellMyFiltersAdapter adapter = null;

    /*
     ****************************************************************************************************************************************************
     * SERVICES                                                                                                                                       **
     ****************************************************************************************************************************************************
     */

    private JSONRequestor_getMyFilters jsonRequestor_getMyFilters = null;
    /**
     * Sends the current filter set to the server. It has no listener here, so its result is not
     * handled by this fragment.
     */
    private JSONRequestor_setMyFilters jsonRequestor_setMyFilters = null;
    
    /*
     ****************************************************************************************************************************************************
     * BACKUPS                                                                                                                                        **
     ****************************************************************************************************************************************************
     */

    private List<Page> currentMyFilters = new ArrayList<Page>();
    
    /*
     ****************************************************************************************************************************************************
     * MYFILTERS LIFECYCLE                                                                                                                            **
     ****************************************************************************************************************************************************
     */
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialize networking services
        jsonRequestor_getMyFilters = new JSONRequestor_getMyFilters();
        // This fragment receives the fetch result through the JSON listener callbacks at the end
        // of the class.
        jsonRequestor_getMyFilters.setListener( this );
        jsonRequestor_setMyFilters = new JSONRequestor_setMyFilters();
        
        // Load the view
        view = inflater.inflate( R.layout.fragment_myfilters, container, false );
        
        // Set navigation bar title
        TextView navigationBarTitle = (TextView) view.findViewById( R.id.navigationbar_title );
        Typeface font = Typeface.createFromAsset(BaseActivity.getInstance().getAssets(), "ApexNew-Book.ttf");
        navigationBarTitle.setTypeface(font);
        
        // Back button
        buttonBack = (Button) view.findViewById( R.id.button_back );
        buttonBack.setTypeface(font);
        buttonBack.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back press is forwarded only when the activity reports there is somewhere to
                // go; viewWillAppear also hides this button in that case.
                if( BaseActivity.getInstance().canGoBack() ) {
                    BaseActivity.getInstance().goBack();
                }
            }
        });
        
        // Edit button
        ImageButton buttonEdit = (ImageButton) view.findViewById( R.id.navigationbar_button_edit );
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showEditActivity();
            }
        });
        
        // Init the list
        listMyFilters = (PullToRefresh_SectionsAndScrollListView) view.findViewById( R.id.listMyFilters );
        adapter = new CellMyFiltersAdapter();
        listMyFilters.setAdapter( adapter );
        listMyFilters.setRefreshListener( new PullToRefresh_SectionsAndScrollListView.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefresh_SectionsAndScrollListView listView) {
                if (NetworkUtilities.isNetworkAvailable()) {
                    // The request runs asynchronously; its callbacks end the refresh animation and
                    // may trigger refreshData.
                    jsonRequestor_getMyFilters.httpPost();
                }
                else {
                	// When offline, the alert and the end of the refresh wait 500 ms, so the pull
                	// indicator is visibly shown before it is dismissed.
                	new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            NetworkUtilities.isNetworkAvailableAlert();
                            listMyFilters.finishRefreshing();
                        }
                    }, 500);
                }
            }
        });
        listMyFilters.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Cells are told apart by their exact class, so a subclass of either cell type
            	// would match neither branch and the tap would be ignored.
            	if(	view.getClass() == CellMyFiltersAdd.class ) {
                    showEditActivity();
            	}
            	else if( view.getClass() == CellMyFilters.class ) {
	                CellMyFilters cell = (CellMyFilters) view;
	                Page page = cell.page;
	                	    
	                // Opens the filtered list for this page, passing the page type's value and the
	                // page name as the fragment arguments.
	                BaseActivity.getInstance().pushFragment( AppViewMode.AppViewModeFilteredList, page.getPageType().getValue(), page.getPageName(), true, true );
            	}
            }
        });
        
        return view;
    }
    
    /*
     ****************************************************************************************************************************************************
     * MYFILTERS MANAGEMENT                                                                                                                           **
     ****************************************************************************************************************************************************
     */
    
    public void refreshData() {
        boolean dataChanged = false;
        
        // Remove old myFilters that does not exist anymore from singleton and database
        List<Page> newMyFilters = SettingsManager.getInstance().getMyFilters();
        // A change in size alone marks the data as changed, even before the per-item comparison
        // runs.
        if( newMyFilters.size() != currentMyFilters.size()) {
            dataChanged = true;
        }
        
        for( Page currentMyFilter : currentMyFilters ) {
            boolean found = false;
            for( Page newMyFilter : newMyFilters ) {
                if( (currentMyFilter.getPageType() == newMyFilter.getPageType()) && (currentMyFilter.getPageName().equals( newMyFilter.getPageName() )) )  {
                    found = true;
                    break;
                }
            }
            if( found == false ) {
                // Current page is not in the new myfilters, it has been removed by user
                dataChanged = true;
                BaseActivity.getInstance().removeFilteredList( currentMyFilter );

                // Each removed filter opens and closes its own database connection to delete every
                // stored page with that type and name.
                PagesDataSource datasource = new PagesDataSource();
                datasource.open();
                datasource.removeAllPages( currentMyFilter.getPageType(), currentMyFilter.getPageName() );
                datasource.close();
            }
        }

        // Add new myFilter that was not existing in database
        for( Page newMyFilter : newMyFilters ) {
            boolean found = false;
            for( Page currentMyFilter : currentMyFilters ) {
                if( (currentMyFilter.getPageType() == newMyFilter.getPageType()) && (currentMyFilter.getPageName().equals( newMyFilter.getPageName() )) )  {
                    found = true;
                    break;
                }
            }
            if( found == false ) {
                // New page that wasn't in the current myfilters, it has been added by user
                dataChanged = true;
                BaseActivity.getInstance().addFilteredList( newMyFilter );
            }
        }
        
        // The new list becomes the baseline for the next comparison, so each addition or removal
        // is applied only once.
        currentMyFilters = newMyFilters;
        
        if( adapter != null ) {
        	// Replace items
        	BaseActivity.getInstance().runOnUiThread( new Runnable() {
        		public void run() {
        			List<Page> myFilters = SettingsManager.getInstance().getMyFilters();
        			// A PageTypeNone entry named "add" is appended as the last row; it backs the
        			// add cell that opens the edit activity when tapped.
        			myFilters.add( new Page( PageType.PageTypeNone, "add" ) );
        			adapter.replaceCurrentDataBy( myFilters );
        		}
        	});
        	
        	// Change happened, we need to apply those new data to the server
        	if( dataChanged == true ) {
        		jsonRequestor_setMyFilters.httpPost();
        	}
        }
    }
    
    @Override
    public void viewWillAppear() {
        refreshData();
        
        // Refresh, manage availability
        if( listMyFilters != null ) {
            // Pull-to-refresh is available only while logged in; logged-out users get a list that
            // cannot be pulled.
            if( SettingsManager.getInstance().getLogged() ) {
                listMyFilters.setCurrentState( PullToRefresh_SectionsAndScrollListView.State.PULLDOWN );
            }
            else {
                listMyFilters.setCurrentState( PullToRefresh_SectionsAndScrollListView.State.DISABLED );
            }
        }
        
        // Refresh back button
        if( buttonBack != null ) {
            // The back button is shown only when the activity can go back.
            if( BaseActivity.getInstance().canGoBack() ) {
                buttonBack.setVisibility( View.VISIBLE );
            }
            else {
                buttonBack.setVisibility( View.GONE );
            }
        }
    }

    /*
     ****************************************************************************************************************************************************
     * MYFILTERS ACTIONS                                                                                                                              **
     ****************************************************************************************************************************************************
     */

    private void showEditActivity() {
        Intent intent = new Intent( BaseActivity.getInstance(), MyFiltersActivity.class );
        // Starts the editor with request code 1 for its result.
        BaseActivity.getInstance().startActivityForResult( intent, 1 );
        BaseActivity.getInstance().overridePendingTransition( R.anim.slide_in_up, R.anim.stay );
    }
    
    /*
     ****************************************************************************************************************************************************
     * JSON LISTENER                                                                                                                                   **
     ****************************************************************************************************************************************************
     */

    @Override
    public void getMyFiltersSucceed(boolean changeHappened) {
        // The refresh animation ends on success whether or not anything changed. The list is
        // rebuilt only when the fetch reports a change.
        listMyFilters.finishRefreshing();
        if( changeHappened == true ) {
            refreshData();
        }
    }

    @Override
    public void getMyFiltersFailed() {
    	listMyFilters.finishRefreshing();
        // After a failed fetch the indicator is stopped before the generic error dialog, so the
        // list is not left waiting.
        CustomDialog.getInstance().showUnexpectedError();
    }
    
	@Override
	public void sessionExpired() {
        // The indicator is stopped before handing the expired session to the activity.
        listMyFilters.finishRefreshing();
		BaseActivity.getInstance().sessionExpired();
	}
}
