/*
 * Shows a modal list of every region and category as Pages and ticks those in the caller's list.
 * On Set it tells the delegate which pages were added to that list and which were removed. A
 * single shared instance holds the state of the last dialog, and a call made while that dialog is
 * still open on a live activity is ignored. The working selection lives in adapter.selectedPages,
 * starting as clones of the caller's pages. Row taps toggle membership there, and Set compares the
 * selection with the caller's list by page type and name. The dialog cannot be cancelled, and each
 * of its two buttons clears the open flag.
 */
package ui.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.brinovik.brinovik.R;

import database.data.Page;
import database.datasources.CategoriesDataSource;
import database.datasources.RegionsDataSource;

import java.util.ArrayList;
import java.util.List;

import libraries.ListViews.AmazingListView.adapters.CellFilterAdapter;
import libraries.ListViews.PullToRefresh_SectionsAndScrollListView.PullToRefresh_SectionsAndScrollListView;

import tools.Enumerators.PageType;
import tools.KeyboardManager;

import ui.Activities.BaseActivity;
import ui.CustomView.CellFilter;

public class DialogFilterPicker {


    /**
     * Created lazily by getInstance. Every dialog shares it, so the fields below always describe
     * the most recent dialog.
     */
    public static DialogFilterPicker instance = null;

    //declare listener that will be used by the dialog
    private DialogFilterPickerDelegate delegate = null;

    /**
     * Property used to determine if a dialog is already showing or not
     */
    private boolean isVisible = false;

    /**
     * The activity that holds the open dialog. Once it is destroyed, the dialog is gone with it.
     */
    private Activity dialogActivity = null;

    private PullToRefresh_SectionsAndScrollListView listArticles = null;
    private CellFilterAdapter adapter = null;
    /**
     * The caller's own list, stored without copying. Set compares the edited selection against it,
     * and it is never modified here.
     */
    private List<Page> originalPages = null;

    public static DialogFilterPicker getInstance() {
        if (instance == null) {
            instance = new DialogFilterPicker();
        }
        return instance;
    }

    /**
     * method to attach the delegate and show the filters, with the current ones ticked
     * @param originals
     * @param d
     */
    public void showDialog(final List<Page> originals, final DialogFilterPickerDelegate d) {

        // The && short-circuit means dialogActivity is read only after an earlier call has set it.
        // A blocked call keeps the previous delegate and originals.
        if (!isVisible || dialogActivity.isDestroyed()) {
            isVisible = true;
            delegate = d;
            originalPages = originals;

            // Bound to whichever BaseActivity is current at the call, and that activity is what
            // the gate above checks later.
            final Dialog dialog = new Dialog(BaseActivity.getInstance());
            dialogActivity = BaseActivity.getInstance();

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_filter_picker);

            // Back presses and outside touches cannot close the dialog, so Set or Cancel is what
            // resets isVisible.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            listArticles = (PullToRefresh_SectionsAndScrollListView) dialog.findViewById(R.id.listArticles);

            adapter = new CellFilterAdapter();
            // A fresh list on each show keeps ticks from an earlier dialog from carrying over.
            adapter.selectedPages = new ArrayList<Page>();

            // Clones keep toggles off the caller's objects. A CloneNotSupportedException ends the
            // loop, so pages after the failing one start unticked.
            try {
                for (Page p : originalPages) {
                    adapter.selectedPages.add(p.clone());
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            listArticles.setAdapter(adapter);
	        // Pull-to-refresh is switched off because this list is static.
	        listArticles.setCurrentState(PullToRefresh_SectionsAndScrollListView.State.DISABLED);


            /** Set on item click listener for the list */
            listArticles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {

                    // Taps on any row whose view is not exactly a CellFilter are ignored.
                    if(view.getClass().equals(CellFilter.class)) {
		                CellFilter cell = (CellFilter) view;
		                boolean ticked = false;
		                // Pages match by type plus name, not by identity, because the selection
		                // holds clones. For example, the clone of Region "North" matches the
		                // cell's separate Region "North" page.
		                for (Page p : adapter.selectedPages) {
			                if (cell.page.getPageType() == p.getPageType()
					                && cell.page.getPageName().equals(p.getPageName())) {
				                ticked = true;
				                // Removing while iterating is followed at once by break, so the
				                // loop never advances over the changed list.
				                adapter.selectedPages.remove(p);
				                break;
			                }
		                }
		                if (ticked) {
			                cell.showTick(false);
		                } else {
			                // The cell's own page object is added, not a clone.
			                adapter.selectedPages.add(cell.page);
			                cell.showTick(true);
		                }
                	}
                }
            });

            // Regions come first and categories second, each in alphabetical order. A name present
            // under both types yields two distinct pages, since matching also compares type.
            List<Page> pages = new ArrayList<Page>();
            for (String region : RegionsDataSource.getAllRegionsAlphaSort()) {
                Page page = new Page();
                page.setPageType(PageType.PageTypeRegion);
                page.setPageName(region);
                pages.add(page);
            }
            for (String category : CategoriesDataSource.getAllCategoriesAlphaSort()) {
                Page page = new Page();
                page.setPageType(PageType.PageTypeCategory);
                page.setPageName(category);
                pages.add(page);
            }

            adapter.insertDataInList(pages);

            TextView _textviewFilterTitle = (TextView) dialog.findViewById(R.id.TextView_filterpicker_title);
            _textviewFilterTitle.setText("Filters");

            Typeface font = Typeface.createFromAsset(BaseActivity.getInstance().getAssets(), "ApexNew-Medium.ttf");
            _textviewFilterTitle.setTypeface(font);

            Button dialogButtonSet = (Button) dialog.findViewById(R.id.FilterPickerDialog_Button_Set);
            dialogButtonSet.setTypeface(font);
            dialogButtonSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
	                // Removed holds each original page with no selected page of the same type and
	                // name.
	                List<Page> removed = new ArrayList<Page>();
	                for (Page pOriginal : originalPages) {
		                boolean found = false;
		                for (Page pNew : adapter.selectedPages) {
			                if (pOriginal.getPageType() == pNew.getPageType()
					                && pOriginal.getPageName().equals(pNew.getPageName())) {
				                found = true;
				                break;
			                }
		                }
		                if (!found) {
			                removed.add(pOriginal);
		                }
	                }

	                // Added holds each selected page with no original of the same type and name.
	                // For originals {Region A, Category B} and selection {Region A, Category C},
	                // this gives added [Category C] and removed [Category B].
	                List<Page> added = new ArrayList<Page>();
	                for (Page pNew : adapter.selectedPages) {
		                boolean found = false;
		                for (Page pOriginal : originalPages) {
			                if (pOriginal.getPageType() == pNew.getPageType()
					                && pOriginal.getPageName().equals(pNew.getPageName())) {
				                found = true;
				                break;
			                }
		                }
		                if (!found) {
			                added.add(pNew);
		                }
	                }

	                // The delegate is called even when both lists are empty, for example when Set
	                // is pressed with no change.
	                if (delegate != null) {
		                delegate.filtersChanged(added, removed);
	                }

                    dialog.dismiss();
                    KeyboardManager.dismissKeyboard();
                    isVisible = false;
                }
            });

            // Cancel reports nothing and drops the edited selection; the next showDialog rebuilds
            // it from the originals given then.
            Button dialogButtonCancel = (Button) dialog.findViewById(R.id.FilterPickerDialog_Button_Cancel);
            dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    KeyboardManager.dismissKeyboard();
                    isVisible = false;
                }
            });
            dialog.show();
        }
    }

    /**
     * DelegateImplementation interface that is used to communicate back to the calling Activity
     *
     */
    public interface DialogFilterPickerDelegate
    {
        /**
         * Both lists are new on every call. Added may hold cell pages or clones, and removed holds
         * the caller's own original objects.
         */
        public void filtersChanged(List<Page> added, List<Page> removed);
    }


}
