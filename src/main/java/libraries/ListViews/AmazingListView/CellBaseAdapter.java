package libraries.ListViews.AmazingListView;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brinovik.brinovik.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ui.CustomView.SectionView;

/**
 * BaseAdapter that can display list items from multiple sections, separated by a header, and can notify a listener about the availability of data and further pages.
 * @see SectionsAndScrollListView
 */
public abstract class CellBaseAdapter extends BaseAdapter implements	SectionIndexer, OnScrollListener {
	/** Stash all items through here */
	public List<Pair<String, List<? extends Object>>> all = new ArrayList<Pair<String,List<? extends Object>>>();

    protected boolean automaticNextPageLoading = false;
    protected boolean automaticPreviousPageLoading = false;
    protected boolean automaticNoItemsDisplay = false;

	/** The current paginated page index */
	public int pagePrevious = -1;
	public int pageCurrent = -1;
	public int pageNext = -1;

	public boolean hideHeader = false;

    public interface CellBaseAdapterListener{
    	void noMorePages();
    	void noPreviousPages();
    	void mayHaveMorePages();
    	void mayHavePreviousPages();
        void noItems();
        void haveItems();
    }
    /**
     * May be null; every notify method checks before calling it.
     */
    CellBaseAdapterListener listener;

    /**
     * Remove all items from the list and notify that no item is available
     */
    public void removeAllData(){
        all.clear();
        notifyNoItems();
    }

    /**
     * Delete current data and replace it by another data list
     *
     * @param data List of data to add
     * @param comparatorSection Compare the sections that contain each new data, ignored if null
     * @param comparatorRow Compare each piece of data, ignored if null
     */
    protected void replaceCurrentDataBy(List<? extends Object> data,
    									Comparator<Pair<String, List<? extends Object>>> comparatorSection,
    									Comparator<Object> comparatorRow){
    	all.clear();
        insertDataInList(data, comparatorSection, comparatorRow);

        // The listener hears about emptiness before the view refreshes.
        if(all.size() <= 0) notifyNoItems();
        else notifyHaveItems();

        notifyDataSetChanged();
    }

    /**
     * Request the next or previous page when the last or first item is reached
     *
     * @return	Always null, subclasses provide the actual row view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Binding the last row with next-page loading on advances the page indices and requests a
    	// page every time that row is bound, until notifyNoMorePages turns it off. From the start,
    	// pageNext -1 becomes 0 with current and previous at -1; next time it gives 1, 0, -1.
    	if(position == getCount()-1 && automaticNextPageLoading){
    		pageNext++;
			pageCurrent = Math.max(pageNext-1, -1);
			pagePrevious = Math.max(pageNext-2, -1);
        	onNextPageRequested(false);
    	} else if(position == 0 && automaticPreviousPageLoading){
    		// Only steps back while a page index of 0 or more remains: pagePrevious 2 becomes 1,
    		// with current 2 and next 3.
    		final int pagePreviousNew = pagePrevious - 1;
    		if(pagePreviousNew >= 0){
				pagePrevious = pagePreviousNew;
				pageCurrent = Math.max(pagePrevious+1, -1);
				pageNext = Math.max(pagePrevious+2, -1);
				onPreviousPageRequested();
    		}
    	}

		// Subclasses must return their own row view and call this to keep the paging side effects.
		return null;
	}

	/**
	 * Get the section type in which to add a given item
	 *
	 * @param item <?> Item in which to inspect for the section type
	 * @return String String that defines the section type
	 */
	public String getSectionIdentifier(Object item) {
		// The default puts every item into one section with an empty identifier.
		return "";
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which shift when data is inserted.
		return false;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Set a listener to this adapter to listen for no data events
	 *
	 * @param listener Listener that will be called in case of no data events, can be null to disable listener notification
	 */
    void setListener(CellBaseAdapterListener listener){
    	this.listener = listener;
    }

    /**
     * Get the header view for a given item position
     *
     * @param position	Position of the item in the list
     * @return			A constant that represents the header view state for this position
     */
	public int getPinnedHeaderState(int position) {
		if (position < 0 || getCount() == 0) {
			return PINNED_HEADER_GONE;
		}

		int section = getSectionForPosition(position);

		int nextSectionPosition = getPositionForSection(section + 1);
		// Pushed up only on the last row of a section followed by another one. For the last
		// section the clamped lookup returns its own start, so it stays visible.
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		} else {
			return PINNED_HEADER_VISIBLE;
		}
	}

	/**
	 * Let the list view reconfigure its header while scrolling
	 *
	 * @param view				List view being scrolled
	 * @param firstVisibleItem	Position of the first visible item
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// This indicates the need to recompute the header Views
		if (view instanceof SectionsAndScrollListView) {
			((SectionsAndScrollListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	/**
	 * Used if this adapter can dynamically load more pages of data through a paginated API
	 * Disable automatic next page loading and notify the listener
	 */
	public void notifyNoMorePages() {
		// Turning this off stops getView from requesting further pages.
		automaticNextPageLoading = false;
		if(listener != null) listener.noMorePages();
	}

	/**
	 * Used if this adapter can dynamically load more pages of data through a paginated API
	 * Disable automatic previous page loading and notify the listener
	 */
	public void notifyNoPreviousPages() {
		automaticPreviousPageLoading = false;
		if(listener != null) listener.noPreviousPages();
	}

	public void notifyMayHaveMorePages() {
		automaticNextPageLoading = true;
		if(listener != null) listener.mayHaveMorePages();
	}

	public void notifyMayHavePreviousPages() {
		automaticPreviousPageLoading = true;
		if(listener != null) listener.mayHavePreviousPages();
	}

	/**
	 * Notify a listener that the list has no items to show
	 */
	public void notifyNoItems(){
		automaticNoItemsDisplay = true;
		if(listener != null) listener.noItems();
	}

	/**
	 * Notify a listener that the list has items to show
	 */
	public void notifyHaveItems(){
		automaticNoItemsDisplay = true;
		if(listener != null) listener.haveItems();
	}

	/**
	 * Call when next page is requested
	 */
	protected void onNextPageRequested(boolean endReached) {}
	/**
	 * Call when the previous page is requested
	 */
	protected void onPreviousPageRequested() {}

	@Override
	public int getPositionForSection(int section) {
		if (section < 0) {
			section = 0;
		}
		// Out-of-range sections are clamped. With no sections the loop never runs and 0 is
		// returned.
		if (section >= all.size()) {
			section = all.size() - 1;
		}
		int c = 0;
		for (int i = 0; i < all.size(); i++) {
			if (section == i) {
				return c;
			}
			c = c + all.get(i).second.size();
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		int c = 0;

		for (int i = 0; i < all.size(); i++){
			if (position >= c && position < c + all.get(i).second.size()){
				return i;
			}
			c = c + all.get(i).second.size();
		}
		// Returns -1 for a negative position or one past the last row.
		return -1;
	}

	/**
	 * Inserts a list of data into a paginated list
	 *
	 * @param data List of (paginated) data
	 * @param comparatorSection Compare the sections that contain each new data
	 * @param comparatorRow Compare each piece of data
	 */
	protected void insertDataInList(List<? extends Object> data, Comparator<Pair<String, List<? extends Object>>> comparatorSection, Comparator<Object> comparatorRow){
		for(Object d : data){
			final String sectionType = getSectionIdentifier(d);
			boolean added = false;
			// Identifiers match ignoring case, and sections already holding an equal item are
			// skipped, so a duplicate opens a new section with the same identifier.
			for(int i=0; i<all.size(); i++){
				// Add to the first section with this identifier that does not hold the item yet
				if(all.get(i).first.equalsIgnoreCase(sectionType) && !all.get(i).second.contains(d)){
					((List<Object>)all.get(i).second).add(d);
					added = true;
					break;
				}
			}
			if(!added){
				List<Object> newData = new ArrayList<Object>();
				newData.add(d);
				all.add(new Pair<String, List<? extends Object>>(sectionType, newData));
			}
		}

		// Rows are sorted before sections, in every section and not only those that got new data,
		// so a section comparator sees sorted rows.
		if(comparatorRow != null){
			for(Pair<String, List<? extends Object>> item : all){
				Collections.sort((List<Object>)item.second, comparatorRow);
			}
		}
		if(comparatorSection != null){
			Collections.sort(all, comparatorSection);
		}
	}

	@Override
	public String[] getSections() {
		String[] res = new String[all.size()];

		for (int i=0; i< all.size(); i++) {
			res[i] = all.get(i).first;
		}

		return res;
	}

	@Override
	public int getCount() {
		int res = 0;
		int sections = all.size();
		for (int i=0; i<sections; i++) {
			res += all.get(i).second.size();
		}
		return res;
	}

	public int numberOfSections(){
		return all.size();
	}

	public int numberOfRowsInSection(int section){
		// Throws IndexOutOfBoundsException for a section outside 0 to numberOfSections()-1.
		return all.get(section).second.size();
	}

	/**
	 * With sections of 3 and 2 rows, position 4 gives 1; a position past the end gives position
	 * minus the total.
	 */
	public int getPositionInSection(int position){
		int rowsBefore = 0;
		int rows = 0;
		for(int i=0; i<all.size(); i++){
			rows += all.get(i).second.size();
			if(rows > position) break;
			rowsBefore += all.get(i).second.size();
		}
		return position - rowsBefore;
	}

	@Override
	public Object getItem(int position) {
		int c = 0;
		for (int i = 0; i < all.size(); i++) {
			if (position >= c && position < c + all.get(i).second.size()) {
				return all.get(i).second.get(position - c);
			}
			c = c + all.get(i).second.size();
		}
		// Reached for negative positions or positions at or past getCount().
		return null;
	}

	/**
	 * Configure a section header
	 *
	 * @param view Row view, expected to be a CellBase
	 * @param position Position of the row in the global list
	 * @param displaySectionHeader Whether the section header is shown
	 */
	protected void bindSectionHeader(View view,
			int position, boolean displaySectionHeader) {
		// Throws ClassCastException unless view is a CellBase.
		final SectionView sectionView = ((CellBase)view).getItemSectionView();

		if (displaySectionHeader) {
			sectionView.setSection(getSectionText(position), getSectionResource(position));
			sectionView.setVisibility(View.VISIBLE);
		} else {
			sectionView.setVisibility(View.GONE);
		}
	}

    /**
     * Configure how a pinned header view behaves
     *
     * @param header View to configure
     * @param position Position of the header in the global list
     * @param alpha Alpha value of this header view
     */
    public void configurePinnedHeader(final View header, final int position, final int alpha) {
        final TextView sectionTitle = (TextView) header.findViewById(R.id.section_textView);
        final ImageView imageViewIcon = (ImageView) header.findViewById(R.id.section_imageView);
        // The header's layout must contain section_textView and section_imageView.
        sectionTitle.setText(getSectionText(position));
        imageViewIcon.setImageResource(getSectionResource(position));
    }

    /**
     * Get the text associated with a section
     *
     * @param position Position of this section in the global list
     * @return String of the text to represent this section
     */
    public String getSectionText(int position){
        return "";
    }

    /**
     * Get the icon associated with a section
     *
     * @param position Position of this section in the global list
     * @return Resource ID to represent this section
     */
    public int getSectionResource(int position){
        return -1;
    }
}
