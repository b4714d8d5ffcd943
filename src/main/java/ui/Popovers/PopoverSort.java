/*
 * Shows a popup for picking which field articles are sorted by and whether the order is reversed,
 * and reports each choice to a registered listener. The shared instance from getInstance keeps
 * sortType and sortOrder between showings, so reopening the popup shows the last choice. Each call
 * to showPopover while nothing is shown builds a new PopupWindow and wires its rows, checkbox and
 * tick marks to these fields. isVisible blocks a second popup until the window is dismissed. The
 * reverse checkbox means ascending for date and issue but descending for category and region, so
 * one checkbox state maps to opposite orders depending on the sort type.
 */
package ui.Popovers;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import background.SettingsManager;

import com.brinovik.brinovik.R;

import tools.Enumerators.AppType;
import tools.Enumerators.ArticlesSortOrder;
import tools.Enumerators.ArticlesSortType;

import ui.Activities.BaseActivity;

public class PopoverSort {

    /************************* Fields *************************/

    private static PopoverSort instance = null;
    /**
     * Receives sortChanged and sortPopoverWillDismiss; while null, every callback is skipped.
     */
    private PopoverSortListener listener;
    /**
     * Current sort field, kept across popups and replaced only by the row click handlers.
     */
    private ArticlesSortType sortType;
    /**
     * Current direction, rewritten by both the row handlers and the reverse checkbox.
     */
    private ArticlesSortOrder sortOrder;
    /**
     * Set when a popup is shown and cleared in its dismiss listener; public, so other code can
     * read or reset it.
     */
    public boolean isVisible;

    /********************* Main Methods ***********************/

    public PopoverSort(ArticlesSortType newSortType, ArticlesSortOrder newSortOrder) {
        // This public constructor makes an instance separate from the one getInstance shares.
        sortType = newSortType;
        sortOrder = newSortOrder;
    }

    /**
     * Later calls return the same object, so the chosen sort outlives each popup.
     */
    public static PopoverSort getInstance() {
        if (instance == null) {
            instance = new PopoverSort(ArticlesSortType.ArticlesSortTypeDate, ArticlesSortOrder.ArticlesSortOrderDESC); //Sort by date by default
        }
        return instance;
    }

    /**
     * p is used both as the popup's origin and to place the arrow image.
     */
    public void showPopover(final Point p) {
        // A call made while a popup is already showing does nothing.
        if (isVisible == false) {
            isVisible = true;

            // When viewGroup is found, inflate attaches the new views to it and returns viewGroup
            // rather than the inflated root.
            final LinearLayout viewGroup = (LinearLayout) BaseActivity.getInstance().findViewById(R.id.popup_sort);
            LayoutInflater lif = (LayoutInflater) BaseActivity.getInstance()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = lif.inflate(R.layout.popover_sort, viewGroup);
            // Asks for the status bar to be hidden while this view is visible.
            layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            final PopupWindow popup = new PopupWindow(BaseActivity.getInstance());
            popup.setContentView(layout);
            popup.setWidth(LayoutParams.WRAP_CONTENT);
            popup.setHeight(LayoutParams.WRAP_CONTENT);
            // A focusable popup receives key events such as back, which dismisses it.
            popup.setFocusable(true);

            // Calculating Arrow position
            DisplayMetrics metrics = new DisplayMetrics();
            BaseActivity.getInstance().getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);
            // Full display width in pixels, used to measure the arrow's distance from the right
            // edge.
            int w = metrics.widthPixels;

            ImageView popup_sort_arrow = (ImageView) layout.findViewById(R.id.popup_sort_arrow);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) popup_sort_arrow
                    .getLayoutParams();
            // For example, a width of 1080 and p.x of 900 give a right margin of 162; the 18 is in
            // raw pixels, not scaled by density.
            params.rightMargin = w - p.x - 18;
            popup_sort_arrow.setLayoutParams(params);

            // Clearing isVisible here is what allows the next showPopover call to build a popup
            // again.
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isVisible = false;
                    if (listener != null) {
                        listener.sortPopoverWillDismiss();
                    }
                }
            });
            // Giving PopupWindow a background, even a transparent one, lets it dismiss on touches
            // outside it on older Android releases.
            popup.setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));

            // Checked means the non-default direction for the current type: date DESC shows
            // unchecked, region DESC shows checked.
            final CheckBox checkboxReverseSort = (CheckBox) layout.findViewById(R.id.switch_sortOrder);
            if ((sortType == ArticlesSortType.ArticlesSortTypeDate) || (sortType == ArticlesSortType.ArticlesSortTypeIssue)) {
                if (sortOrder == ArticlesSortOrder.ArticlesSortOrderASC) {
                    checkboxReverseSort.setChecked(true);
                } else {
                    checkboxReverseSort.setChecked(false);
                }
            } else {
                if (sortOrder == ArticlesSortOrder.ArticlesSortOrderDESC) {
                    checkboxReverseSort.setChecked(true);
                } else {
                    checkboxReverseSort.setChecked(false);
                }
            }

            // This listener is attached after the initial setChecked calls above, so setting the
            // starting state fires no sortChanged.
            checkboxReverseSort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if ((sortType == ArticlesSortType.ArticlesSortTypeDate) || (sortType == ArticlesSortType.ArticlesSortTypeIssue)) {
                            sortOrder = ArticlesSortOrder.ArticlesSortOrderASC;
                        } else {
                            sortOrder = ArticlesSortOrder.ArticlesSortOrderDESC;
                        }
                    } else {
                        if ((sortType == ArticlesSortType.ArticlesSortTypeDate) || (sortType == ArticlesSortType.ArticlesSortTypeIssue)) {
                            sortOrder = ArticlesSortOrder.ArticlesSortOrderDESC;
                        } else {
                            sortOrder = ArticlesSortOrder.ArticlesSortOrderASC;
                        }
                    }
                    if (listener != null) {
                        // A null type tells the receiver that only the order changed and the
                        // current type still applies.
                        listener.sortChanged(null, sortOrder);
                    }
                }
            });

            final RelativeLayout popover_sort_date = (RelativeLayout) layout.findViewById(R.id.popover_sort_date);
            final RelativeLayout popover_sort_issue = (RelativeLayout) layout.findViewById(R.id.popover_sort_issue);
            final RelativeLayout popover_sort_category = (RelativeLayout) layout.findViewById(R.id.popover_sort_category);
            final RelativeLayout popover_sort_region = (RelativeLayout) layout.findViewById(R.id.popover_sort_region);
            // Tapping anywhere on the reverse row toggles the checkbox, which then runs the
            // checkbox listener.
            RelativeLayout popover_sort_reverse = (RelativeLayout) layout.findViewById(R.id.popover_sort_reverse);

            // TextViews
            Typeface tf = Typeface.createFromAsset(BaseActivity.getInstance().getAssets(), "ApexNew-Medium.ttf");

            TextView popover_sort_date_text = (TextView) layout.findViewById(R.id.popover_sort_date_text);
            TextView popover_sort_issue_text = (TextView) layout.findViewById(R.id.popover_sort_issue_text);
            TextView popover_sort_category_text = (TextView) layout.findViewById(R.id.popover_sort_category_text);
            TextView popover_sort_region_text = (TextView) layout.findViewById(R.id.popover_sort_region_text);
            TextView popover_sort_reverse_text = (TextView) layout.findViewById(R.id.popover_sort_reverse_text);

            popover_sort_date_text.setTypeface(tf);
            popover_sort_issue_text.setTypeface(tf);
            popover_sort_category_text.setTypeface(tf);
            popover_sort_region_text.setTypeface(tf);
            popover_sort_reverse_text.setTypeface(tf);

            // Ticks
            final ImageView popover_sort_date_tick = (ImageView) layout.findViewById(R.id.popover_sort_date_tick);
            final ImageView popover_sort_issue_tick = (ImageView) layout.findViewById(R.id.popover_sort_issue_tick);
            final ImageView popover_sort_category_tick = (ImageView) layout.findViewById(R.id.popover_sort_category_tick);
            final ImageView popover_sort_region_tick = (ImageView) layout.findViewById(R.id.popover_sort_region_tick);

            // Only one of the date and issue rows is ever shown. Outside GMT the default date sort
            // has no visible row, so no tick shows until another row is picked.
            if (SettingsManager.getInstance().getAppType() == AppType.AppTypeGMT) {
                popover_sort_issue.setVisibility(View.GONE); //Disable Issue row in GMT
            } else {
                popover_sort_date.setVisibility(View.GONE); //Disable Date row in other app types
            }

            //Buttons
            popover_sort_reverse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flipping the checkbox fires its change listener, so the order update and
                    // callback happen there.
                    checkboxReverseSort.setChecked(!checkboxReverseSort.isChecked());
                }
            });
            popover_sort_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected changes nothing and sends no
                    // callback.
                    if (sortType != ArticlesSortType.ArticlesSortTypeDate) {
                        sortType = ArticlesSortType.ArticlesSortTypeDate;
                        // The order follows the current checkbox state with the date mapping:
                        // checked gives ASC, unchecked gives DESC.
                        if (checkboxReverseSort.isChecked()) {
                            sortOrder = ArticlesSortOrder.ArticlesSortOrderASC;
                            System.out.println("button Date ASC");
                        } else {
                            sortOrder = ArticlesSortOrder.ArticlesSortOrderDESC;
                            System.out.println("button Date DESC");
                        }

                        if (listener != null) {
                            listener.sortChanged(sortType, sortOrder);
                        }
                        // Only the chosen row keeps its tick.
                        popover_sort_date_tick.setVisibility(View.VISIBLE);
                        popover_sort_issue_tick.setVisibility(View.GONE);
                        popover_sort_category_tick.setVisibility(View.GONE);
                        popover_sort_region_tick.setVisibility(View.GONE);
                    }
                }
            });
            popover_sort_issue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Issue uses the same checkbox mapping as date; a repeat tap on the selected
                    // row is ignored.
                    if (sortType != ArticlesSortType.ArticlesSortTypeIssue) {
                        sortType = ArticlesSortType.ArticlesSortTypeIssue;
                        if (checkboxReverseSort.isChecked()) {
                            sortOrder = ArticlesSortOrder.ArticlesSortOrderASC;
                            System.out.println("button Issue ASC");
                        } else {
                            sortOrder = ArticlesSortOrder.ArticlesSortOrderDESC;
                            System.out.println("button Issue DESC");
                        }

                        if (listener != null) {
                            listener.sortChanged(sortType, sortOrder);
                        }
                        popover_sort_date_tick.setVisibility(View.GONE);
                        popover_sort_issue_tick.setVisibility(View.VISIBLE);
                        popover_sort_category_tick.setVisibility(View.GONE);
                        popover_sort_region_tick.setVisibility(View.GONE);
                    }
                }
            });
            popover_sort_category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Category reverses the mapping: with the checkbox checked, a tap here sets
                    // DESC, where date would set ASC.
                    if (sortType != ArticlesSortType.ArticlesSortTypeCategory) {
                        sortType = ArticlesSortType.ArticlesSortTypeCategory;
                        if (checkboxReverseSort.isChecked()) {
                            sortOrder = ArticlesSortOrder.ArticlesSortOrderDESC;
                            System.out.println("button Category DESC");
                        } else {
                            sortOrder = ArticlesSortOrder.ArticlesSortOrderASC;
                            System.out.println("button Category ASC");
                        }

                        if (listener != null) {
                            listener.sortChanged(sortType, sortOrder);
                        }

                        popover_sort_date_tick.setVisibility(View.GONE);
                        popover_sort_issue_tick.setVisibility(View.GONE);
                        popover_sort_category_tick.setVisibility(View.VISIBLE);
                        popover_sort_region_tick.setVisibility(View.GONE);
                    }
                }
            });
            // Region uses the category mapping, checked meaning DESC; a repeat tap is ignored.
            popover_sort_region.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sortType != ArticlesSortType.ArticlesSortTypeRegion) {
                        sortType = ArticlesSortType.ArticlesSortTypeRegion;
                        if (checkboxReverseSort.isChecked()) {
                            sortOrder = ArticlesSortOrder.ArticlesSortOrderDESC;
                            System.out.println("button Region DESC");
                        } else {
                            sortOrder = ArticlesSortOrder.ArticlesSortOrderASC;
                            System.out.println("button Region ASC");
                        }

                        if (listener != null) {
                            listener.sortChanged(sortType, sortOrder);
                        }
                        popover_sort_date_tick.setVisibility(View.GONE);
                        popover_sort_issue_tick.setVisibility(View.GONE);
                        popover_sort_category_tick.setVisibility(View.GONE);
                        popover_sort_region_tick.setVisibility(View.VISIBLE);
                    }
                }
            });

            // The four checks mark at most one row, namely the one matching the stored sortType.
            if (sortType == ArticlesSortType.ArticlesSortTypeDate) {
                popover_sort_date_tick.setVisibility(View.VISIBLE);
            } else {
                popover_sort_date_tick.setVisibility(View.GONE);
            }
            if (sortType == ArticlesSortType.ArticlesSortTypeIssue) {
                popover_sort_issue_tick.setVisibility(View.VISIBLE);
            } else {
                popover_sort_issue_tick.setVisibility(View.GONE);
            }
            if (sortType == ArticlesSortType.ArticlesSortTypeCategory) {
                popover_sort_category_tick.setVisibility(View.VISIBLE);
            } else {
                popover_sort_category_tick.setVisibility(View.GONE);
            }
            if (sortType == ArticlesSortType.ArticlesSortTypeRegion) {
                popover_sort_region_tick.setVisibility(View.VISIBLE);
            } else {
                popover_sort_region_tick.setVisibility(View.GONE);
            }



            // With NO_GRAVITY, p.x and p.y are the popup's top-left offset in the window; the
            // popup is shown only after every row is wired.
            popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x, p.y);
        }
    }

    /*********************** Setters ************************/

    public void setListener(PopoverSortListener listener) {
        // Replaces any earlier listener. Callbacks read the field when they fire, so a change
        // applies even to a popup that is already open.
        this.listener = listener;
    }

    /********************** Interface ***********************/

    public interface PopoverSortListener {
        /**
         * sortType is null when only the order was toggled through the checkbox.
         */
        public void sortChanged(ArticlesSortType sortType, ArticlesSortOrder sortOrder);
        /**
         * Called from the dismiss listener after isVisible has been cleared.
         */
        public void sortPopoverWillDismiss();
    }
}
