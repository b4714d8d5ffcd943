/*
 * Full-screen editor for the user's saved filters: it lists every region and then every category
 * as selectable pages, lets taps toggle pages in a working selection, and writes that selection
 * back to SettingsManager on save. onCreate builds the UI and fills both adapter lists with clones
 * of the stored filters. It then installs the click listener that edits the selection and only
 * then loads the pages into the list. Save stores the selection and returns RESULT_OK, while
 * Cancel and the back key close with no result. The lifecycle methods register and clear this
 * activity as the application's current activity.
 */
package ui.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import background.ApplicationContext;
import background.SettingsManager;

import com.brinovik.brinovik.R;

import database.data.Page;
import database.datasources.CategoriesDataSource;
import database.datasources.RegionsDataSource;

import java.util.ArrayList;
import java.util.List;

import libraries.ListViews.AmazingListView.adapters.CellMyFiltersEditAdapter;
import libraries.ListViews.PullToRefresh_SectionsAndScrollListView.PullToRefresh_SectionsAndScrollListView;

import tools.Enumerators.PageType;

import ui.CustomView.CellMyFiltersEdit;
import ui.CustomView.SectionView;
import ui.Fragments.MyFiltersFragment;

public class MyFiltersActivity extends Activity
{
	
	private PullToRefresh_SectionsAndScrollListView listMyFilters;
	private MyFiltersFragment myFiltersFragment;
	/**
	 * Owns the two selection lists that the item click listener edits and the save button
	 * persists, so it must be created before either listener can fire.
	 */
	private CellMyFiltersEditAdapter adapter;
	
	
	
	
	/**** VARIABLES ****/
	View view = null;
	
	public MyFiltersActivity()
	{
		super();
	}
	
	
	
	
	@Override
    protected void onResume()
    {
        super.onResume();
        // Records this instance as the foreground activity in the shared application context.
        ApplicationContext.getContext().setCurrentActivity(this);
    }
    
    
    
    
    @Override
    protected void onPause() 
    {
        super.onPause();
        // Clears the shared reference only if it still points here, so another activity that has
        // since registered itself is left in place.
        if (ApplicationContext.getContext().getCurrentActivity()!=null && ApplicationContext.getContext().getCurrentActivity().equals(this))
        	ApplicationContext.getContext().setCurrentActivity(null);
    }

    
    
    
    
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    	if (ApplicationContext.getContext().getCurrentActivity()!=null && ApplicationContext.getContext().getCurrentActivity().equals(this))
    		ApplicationContext.getContext().setCurrentActivity(null);
    }
    
    
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	
		/**** LOAD DEFAULTS ****/
		super.onCreate(savedInstanceState);
		
		// The no-title feature has to be requested before setContentView, or the window rejects
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_myfilters_edit); 
  		// Root of the inflated layout; every later lookup goes through it.
  		view = getWindow().getDecorView().findViewById(android.R.id.content);
  		
  		
  		
  		
  		
        /**** CHANGE FONTS AND ASSIGN BUTTON CLICK EVENTS ****/ 
    	Typeface font = Typeface.createFromAsset(BaseActivity.getInstance().getAssets(), "ApexNew-Book.ttf");  
    	TextView title = (TextView)view.findViewById(R.id.title_myfilters); 
  		TextView subtitle = (TextView)view.findViewById(R.id.subtitle_myfilters); 
  		
  		title.setTypeface(font);
  		subtitle.setTypeface(font);
  		
  		Button buttonSave = (Button)view.findViewById(R.id.button_save);
  		buttonSave.setTypeface(font);
  		buttonSave.setOnClickListener(new View.OnClickListener() 
		{
    	    public void onClick(View v) 
    	    {
    	    	// Saves the edited selection directly, without comparing it against the original
    	    	// snapshot.
    	    	SettingsManager.getInstance().setMyFilters(adapter.selectedPages);
    	    	
    	    	// Passing false makes dismiss attach a RESULT_OK intent before finishing.
    	    	dismiss(false);
    	    }
    	});
  		
  		
  		
  		
  		Button buttonCancel = (Button)view.findViewById(R.id.button_cancel);
  		buttonCancel.setTypeface(font);
  		buttonCancel.setOnClickListener(new View.OnClickListener() 
		{
    	    public void onClick(View v) 
    	    {
    	    	dismiss(true);
    	    }
    	});
		
		
		
		
		
		
  		
  		
        /**** LOAD LIST ****/ 
		listMyFilters = (PullToRefresh_SectionsAndScrollListView)view.findViewById(R.id.listMyFilters);
		adapter = new CellMyFiltersEditAdapter();
		// Two separate lists, so edits to the working selection leave the snapshot of what was
		// stored at open time untouched.
		adapter.selectedPages = new ArrayList<Page>();
		adapter.originalySelectedPages = new ArrayList<Page>();
		
		try
		{
			// Each stored page is cloned once per list, so neither list shares objects with
			// SettingsManager or with the other list; if a clone throws, both lists keep only the
			// pages copied before the failure.
			List<Page> originalPages = SettingsManager.getInstance().getMyFilters();
			for (Page p:originalPages)
			{
				adapter.originalySelectedPages.add(p.clone());
				adapter.selectedPages.add(p.clone());
			}
		} 
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		
		listMyFilters.setAdapter(adapter);
		

		
		SectionView sectionView = new SectionView(BaseActivity.getInstance());
		// The pinned section header is borrowed from a freshly inflated SectionView instead of
		// being inflated from this layout.
		listMyFilters.setPinnedHeaderView(sectionView.findViewById(R.id.ItemHeader_LinearLayout));
        // Pull-to-refresh is switched off because this list is static.
        listMyFilters.setCurrentState(PullToRefresh_SectionsAndScrollListView.State.DISABLED);
		
		
		listMyFilters.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Exact class match, so header rows and any other view type are ignored.
				if (view.getClass().equals(CellMyFiltersEdit.class))
				{
					CellMyFiltersEdit cell = ((CellMyFiltersEdit)view);
					
					
					
					boolean ticked = false;
					for (Page p:adapter.selectedPages)
					{
						// Pages are matched by type plus name rather than by reference, because
						// the selected entries are clones; a region and a category with the same
						// name stay distinct.
						if (cell.page.getPageType() == p.getPageType() && cell.page.getPageName().equals(p.getPageName()))
						{
							// REMOVE PAGE FROM SELECTED FILTERS
							ticked = true;
							// Removing inside the for-each is only safe because the loop breaks
							// immediately afterwards; iterating further would throw
							// ConcurrentModificationException.
							adapter.selectedPages.remove(p);
							
							break;
						}
					}
					
					// ticked means the page was found and removed, so the tick is cleared;
					// otherwise the cell's own page object is appended and highlighted.
					if (ticked)
						cell.highlightTick(false);
					else
					{
						// ADD PAGE TO SELECTED FILTERS
						adapter.selectedPages.add(cell.page);
						
						cell.highlightTick(true);
					}
				}
			}
		});
		
		
		
		
		
		/**** FILL LIST PAGES ****/
		List<Page> pages = new ArrayList<Page>();
		// Regions come first, then categories, each in the order returned by the sorted
		// data-source query.
		List<String> regions = RegionsDataSource.getAllRegionsAlphaSort();
		for (String region:regions)
		{
			Page page = new Page();
			page.setPageType(PageType.PageTypeRegion);
			page.setPageName(region);
			
			pages.add(page);
		}
		
		List<String> categories = CategoriesDataSource.getAllCategoriesAlphaSort();
		for (String category:categories)
		{
			Page page = new Page();
			page.setPageType(PageType.PageTypeCategory);
			page.setPageName(category);
			
			pages.add(page);
		}
		
		
		
		// Data is inserted only after the adapter, header and click listener are in place.
		adapter.insertDataInList(pages);
	}
	
	
	
	
	
	
	
	
	
	/**
	 * With beCanceled true no result is set, so the caller receives the default RESULT_CANCELED;
	 * with false it gets RESULT_OK plus a "name" extra holding this class's toString.
	 */
	private void dismiss(boolean beCanceled) 
	{
		if (!beCanceled)
		{
			Intent resultIntent = new Intent(MyFiltersActivity.this, MyFiltersActivity.class);
			resultIntent.putExtra("name", MyFiltersActivity.class.toString());
			setResult(Activity.RESULT_OK, resultIntent);
		}
		finish();
		// Called right after finish so the closing slide-down animation replaces the default
		// transition.
		overridePendingTransition(R.anim.stay, R.anim.slide_out_down); 
	}
	
	
	
	
	
	
	
	
	
	/**
	 * Back is always consumed and treated as Cancel, so leaving this way never saves; other keys
	 * go to the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean handled = true;
	    // Intercept the back button
	    if (keyCode == KeyEvent.KEYCODE_BACK) 
	    {
	    	dismiss(true);
	    }
	    else
	       handled = super.onKeyUp(keyCode, event);
	    
	    
	    return handled;           
	}
	
	
	
	
	
}
