/*
 * Adds pull-to-refresh to the sectioned list. While the list sits at its top, a downward drag
 * opens the refresh header by half the finger's travel. Lifting the finger past the header's own
 * height switches to REFRESHING and calls the listener, and the header stays open until
 * finishRefreshing. The adapter's page and item callbacks add and remove the no-data and loading
 * views.
 */
package libraries.ListViews.PullToRefresh_SectionsAndScrollListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brinovik.brinovik.R;

import libraries.ListViews.AmazingListView.SectionsAndScrollListView;

/**
 * Sectioned list that refreshes when pulled down past its top. The refresh header is the first
 * header view, hidden by a negative top padding, and is removed while DISABLED. The no-data and
 * loading views are header or footer views only while the adapter reports them, so with items
 * and no pull header the list positions are the adapter's.
 */
public class PullToRefresh_SectionsAndScrollListView extends SectionsAndScrollListView {

    public enum State { DISABLED, PULLDOWN, RELEASE, REFRESHING }

    public interface OnRefreshListener {
        void onRefresh(PullToRefresh_SectionsAndScrollListView listView);
    }

    private OnRefreshListener refreshListener;
    /**
     * Starts as DISABLED so that the constructor's switch to PULLDOWN adds the refresh header.
     */
    private State currentState = State.DISABLED;
    private final View refreshView;
    /**
     * Measured once without limits; it is both the padding that hides the header and the pull past
     * which a release refreshes.
     */
    private final int refreshHeight;
    /** Finger height where the pull began, -1 while the list is not at its top. */
    private float startY = -1;
    /**
     * Set by the first positive pull of a touch, so the list gets its cancel only once per pull.
     */
    private boolean pulling = false;

    private View noDatasView;
    private View headerLoadingView;
    private View footerLoadingView;

    public PullToRefresh_SectionsAndScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshView = View.inflate(context, R.layout.layout_refreshlistview_header, null);
        refreshView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        refreshHeight = refreshView.getMeasuredHeight();
        setCurrentState(State.PULLDOWN);
    }

    public void setRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setCurrentState(State state) {
        // Leaving DISABLED adds the header back; moves between the other states keep the one
        // header in place.
        if (state == State.DISABLED) {
            removeHeaderView(refreshView);
        } else if (currentState == State.DISABLED) {
            addHeaderView(refreshView, null, false);
        }
        showPull(state == State.REFRESHING ? refreshHeight : 0);
        showState(state);
    }

    public void finishRefreshing() {
        // Only acts while refreshing, so a late call cannot close a pull in progress.
        if (currentState == State.REFRESHING) setCurrentState(State.PULLDOWN);
    }

    private void showPull(int height) {
        // Padding runs from -refreshHeight (hidden) to 0 (fully shown): for a 60-pixel header, a
        // pull of 20 gives -40, so 20 pixels show. Longer pulls give positive padding and stretch
        // the header.
        refreshView.setPadding(0, height - refreshHeight, 0, 0);
    }

    private void showState(State state) {
        currentState = state;
        View arrow = refreshView.findViewById(R.id.arrow);
        arrow.setVisibility(state == State.REFRESHING ? View.GONE : View.VISIBLE);
        arrow.setRotation(state == State.RELEASE ? 180 : 0);
        refreshView.findViewById(R.id.progress).setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
        ((TextView) refreshView.findViewById(R.id.comment)).setText(state == State.REFRESHING ? "Loading…"
                : getContext().getString(state == State.RELEASE ? R.string.refreshlistview_release : R.string.refreshlistview_pulldown));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing or disabled, touches go straight to the list.
        if (currentState == State.PULLDOWN || currentState == State.RELEASE) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE) {
                // Position 0 is the refresh header, so the list is at its top when that header is
                // the first child and not scrolled above the edge.
                boolean atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
                if (!atTop) {
                    startY = -1;
                } else if (startY < 0) {
                    startY = ev.getY();
                }
                // A 150-pixel drag since the list reached its top gives 75, which is past a
                // 60-pixel header, so the state shows RELEASE.
                int pull = startY < 0 ? 0 : (int) (ev.getY() - startY) / 2;
                if (pull > 0) {
                    if (!pulling) {
                        // The list stops tracking this touch, so no tap or long press follows.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                        pulling = true;
                    }
                    showPull(pull);
                    showState(pull > refreshHeight ? State.RELEASE : State.PULLDOWN);
                    return true;
                }
                // Dragging back to the start point closes the header and lets the move reach the
                // list again.
                if (pulling) {
                    pulling = false;
                    setCurrentState(State.PULLDOWN);
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                startY = -1;
                if (pulling) {
                    pulling = false;
                    // A cancelled touch never refreshes, even from RELEASE.
                    if (currentState == State.RELEASE && action == MotionEvent.ACTION_UP) {
                        setCurrentState(State.REFRESHING);
                        refreshListener.onRefresh(this);
                    } else {
                        setCurrentState(State.PULLDOWN);
                    }
                    return true;
                }
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setHeaderNoDatasView(View view) {
        noDatasView = view;
    }

    public void setHeaderLoadingView(View view) {
        headerLoadingView = view;
    }

    public void setFooterLoadingView(View view) {
        footerLoadingView = view;
    }

    private void showHeader(View view, boolean show) {
        if (view == null) return;
        // Removing first keeps a view from being listed twice and moves a shown view behind
        // headers added since.
        removeHeaderView(view);
        if (show) addHeaderView(view, null, false);
    }

    @Override
    public void noItems() {
        showHeader(noDatasView, true);
    }

    @Override
    public void haveItems() {
        showHeader(noDatasView, false);
    }

    @Override
    public void mayHavePreviousPages() {
        showHeader(headerLoadingView, true);
    }

    @Override
    public void noPreviousPages() {
        showHeader(headerLoadingView, false);
    }

    @Override
    public void mayHaveMorePages() {
        if (footerLoadingView == null) return;
        removeFooterView(footerLoadingView);
        addFooterView(footerLoadingView, null, false);
    }

    @Override
    public void noMorePages() {
        if (footerLoadingView != null) removeFooterView(footerLoadingView);
    }
}
