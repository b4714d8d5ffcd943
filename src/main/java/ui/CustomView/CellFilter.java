/*
 * List cell for one filter page, showing the page name, a category or region icon, and an optional
 * tick. setup binds a page and its tick state, while showTick toggles the tick alone, for example
 * after a tap.
 */
package ui.CustomView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinovik.brinovik.R;

import database.data.Page;

import libraries.ListViews.AmazingListView.CellBase;

import tools.Enumerators.PageType;

public class CellFilter extends CellBase
{
	
	private ImageView imageView_Icon;
	private TextView TextView_FilterName;
	private LinearLayout Layout_Tick;
	/**
	 * Public so that code outside the cell can read the bound page.
	 */
	public Page page;
	
	public CellFilter(Context context) 
    {
        super(context);
        
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.cell_filter, this, true);
        
        if (!isInEditMode())
        {
	    	imageView_Icon = (ImageView) findViewById(R.id.ImageView_FilterIcon);
	    	TextView_FilterName = (TextView) findViewById(R.id.TextView_FilterName);
	        Layout_Tick = (LinearLayout) findViewById(R.id.cell_filter_tick);
        }
	}
	
	
	
	
	
	public void showTick(boolean displayTick)
	{
		// Hidden uses GONE, so the tick takes no space when absent.
		if (displayTick)
			Layout_Tick.setVisibility(View.VISIBLE);
		else
			Layout_Tick.setVisibility(View.GONE);
	}
	
	
	
	
	
	
	
	public void setup(Page page, boolean showTick)
	{
		this.page = page;
		
		TextView_FilterName.setText(page.getPageName());
		
		// Every type other than category gets the region icon.
		if (page.getPageType() == PageType.PageTypeCategory)
		{
			imageView_Icon.setImageResource(R.drawable.tag_category_grey);
		}
		else
		{
			imageView_Icon.setImageResource(R.drawable.tag_region_grey);
		}
		
		
		showTick(showTick);
	}
}
