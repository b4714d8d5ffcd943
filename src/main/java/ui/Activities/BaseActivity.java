/*
 * Hosts the app's single screen: a full-screen content frame with a sliding side menu, into which
 * screen fragments are swapped by view mode. pushFragment and goBack share the current fragment,
 * its FragmentInformation and a bounded history list. pushFragment records the outgoing screen,
 * and goBack pops entries to restore one. getFragment maps a view mode and its two arguments to a
 * fragment: it reuses the fixed screens and the filtered-list fragments, and creates article and
 * issue screens on each call. It also listens for the latest-page and all-issues requests that
 * finish first-run initialisation, and replays queued offline favourite changes when the network
 * comes back.
 */
package ui.Activities;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import background.ApplicationContext;
import background.SettingsManager;

import com.brinovik.GcmRegistration;
import com.brinovik.brinovik.R;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import database.data.FavouriteOfflineInformation;
import database.data.Page;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import libraries.OpenUDID.OpenUDID_manager;

import network.JSONRequestor_favouriteOpertion;
import network.JSONRequestor_getAllIssuesInformation;
import network.JSONRequestor_getLatest;
import network.utilities.NetworkUtilities;

import tools.Enumerators.AppType;
import tools.Enumerators.AppViewMode;
import tools.Enumerators.PageType;
import tools.Session.SessionManager;

import ui.Dialogs.CustomDialog;
import ui.Fragments.AboutUsFragment;
import ui.Fragments.AccountFragment;
import ui.Fragments.ArticleFragment;
import ui.Fragments.BaseFragment;
import ui.Fragments.FavouriteFragment;
import ui.Fragments.GlossaryFragment;
import ui.Fragments.HistoryFragment;
import ui.Fragments.IssueFragment;
import ui.Fragments.LatestFragment;
import ui.Fragments.LibraryFragment;
import ui.Fragments.MenuFragment;
import ui.Fragments.MyFiltersFragment;
import ui.Fragments.SearchFragment;

/**
 * Receives the latest-page and all-issues request callbacks itself; onCreate sets it as the
 * delegate and listener of both requestors.
 */
public class BaseActivity extends SlidingFragmentActivity implements JSONRequestor_getLatest.JSONListener_getLatest, JSONRequestor_getAllIssuesInformation.JSONListener_getAllIssuesInformation {
    /**
     * View ids given to the two frames built in onCreate: the menu frame behind the content, and
     * the content frame that every screen fragment is added to.
     */
    public static final int ID_MENUFRAME = 1;
    public static final int ID_CONTENTFRAME = 2;
    /**
     * Set in onCreate and read by the callbacks and timers that post work to the UI thread; it
     * stays null until the first onCreate.
     */
    private static BaseActivity instance = null;
    public MenuFragment menuFragment = null;
    private LatestFragment latestFragment = null;
    private AboutUsFragment aboutUsFragment = null;
    private AccountFragment accountFragment = null;
    public SearchFragment searchFragment = null;
    private FavouriteFragment favouriteFragment = null;
    private HistoryFragment historyFragment = null;
    public GlossaryFragment glossaryFragment = null;
    private MyFiltersFragment myFiltersFragment = null;
    private LibraryFragment libraryFragment = null;
    /**
     * Filtered-list screens, one per page type and name; getFragment and addFilteredList reuse a
     * matching entry before creating a new one.
     */
    private ArrayList<LatestFragment> filteredListFragments = null;
    private BaseFragment currentFragment = null;
    /**
     * Screens to return to, oldest first; goBack pops from the end. It may be null after
     * resetFragmentHistory.
     */
    private List<FragmentInformation> fragmentHistory = null;
    /**
     * Guards reachabilityChanged against re-entry; every exit path of that method clears it again.
     */
    private boolean reachabilityChangedBusy = false;
    /**
     * Set in onActivityResult when returning from MyFiltersActivity and consumed in onPostResume.
     */
    private boolean needToUpdateMyFilters = false;
    //Informations for back
    private FragmentInformation currentFragmentInformation;
    /**
     * Created in onCreate. The all-issues requestor is created only for the GM and LNG app types,
     * so it stays null for GMT.
     */
    JSONRequestor_getLatest jsonRequestor_get_latest = null;
    JSONRequestor_getAllIssuesInformation jsonRequestor_getAllIssuesInformation = null;

    public static BaseActivity getInstance() {
        return instance;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this as the foreground activity held by the application context.
        ApplicationContext.getContext().setCurrentActivity(this);
        GcmRegistration.checkPlayServices();
    }

    @Override
    protected void onPause() {
        // Clears the registration only if it still points at this activity, so an activity that
        // has registered itself in the meantime is not unset.
        if (ApplicationContext.getContext().getCurrentActivity() != null && ApplicationContext.getContext().getCurrentActivity().equals(this)) {
            ApplicationContext.getContext().setCurrentActivity(null);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Same guarded clearing as in onPause.
        if (ApplicationContext.getContext().getCurrentActivity() != null && ApplicationContext.getContext().getCurrentActivity().equals(this)) {
            ApplicationContext.getContext().setCurrentActivity(null);
        }
        super.onDestroy();
    }

    protected void onPostResume() {
        super.onPostResume();
        // The refresh is deferred to here so it runs once the activity and its fragments have
        // resumed; the flag is reset either way.
        if (needToUpdateMyFilters) {
            myFiltersFragment.refreshData();
        }
        needToUpdateMyFilters = false;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result intent names the returning activity through a name extra. Only
        // MyFiltersActivity's class string triggers a refresh; other names and missing extras are
        // ignored.
        if (data != null) {
            String name = data.getStringExtra("name");
            if (name != null) {
                if (MyFiltersActivity.class.toString().equals(name)) {
                    needToUpdateMyFilters = true;
                }
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published first, so the callbacks and timers started below can reach this activity
        // through getInstance.
        instance = this;
        ApplicationInfo ai = null;
        try {
            ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // The manifest meta-data value AppType selects the variant: GM maps to AppTypeGM, LNGBR
        // maps to AppTypeLNG, and any other value maps to AppTypeGMT.
        String appType = ai.metaData.getString("AppType");
        if (appType.equals("GM"))
            SettingsManager.getInstance().setAppType(AppType.AppTypeGM);
        else if (appType.equals("LNGBR"))
            SettingsManager.getInstance().setAppType(AppType.AppTypeLNG);
        else
            SettingsManager.getInstance().setAppType(AppType.AppTypeGMT);
        // Window features must be requested before setContentView below, so these two lines keep
        // their place.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        OpenUDID_manager.sync(ApplicationContext.getContext());
        jsonRequestor_get_latest = new JSONRequestor_getLatest();
        jsonRequestor_get_latest.setDelegate(this);
        // Only GM and LNG load issue information, so only they get the second requestor.
        // getLatestPageSucceed relies on it existing for every non-GMT type.
        if (SettingsManager.getInstance().getAppType() == AppType.AppTypeGM || SettingsManager.getInstance().getAppType() == AppType.AppTypeLNG) {
            jsonRequestor_getAllIssuesInformation = new JSONRequestor_getAllIssuesInformation();
            jsonRequestor_getAllIssuesInformation.setListener(this);
        }

        // On first run, settings are initialised and reachabilityChanged is called, which starts
        // the initial latest-page request if a network is available.
        if (!SettingsManager.getInstance().getFirstInitialisationCompleted()) {
            SettingsManager.getInstance().initializeSettings();
            this.reachabilityChanged();
        }

        // The content frame holds every screen fragment; the menu frame sits behind it and holds
        // the menu fragment.
        FrameLayout view = new FrameLayout(this);
        view.setId(ID_CONTENTFRAME);

        setContentView(view);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(ID_MENUFRAME);
        setBehindContentView(frame);

        fragmentHistory = new ArrayList<FragmentInformation>();
        filteredListFragments = new ArrayList<LatestFragment>();
        menuFragment = new MenuFragment();
        aboutUsFragment = new AboutUsFragment();
        latestFragment = new LatestFragment();

        // The main latest list carries the same pageType and pageName arguments that filtered
        // lists use.
        Bundle arguments = new Bundle();
        arguments.putInt("pageType", PageType.PageTypeLatest.getValue());
        arguments.putString("pageName", "latest");
        latestFragment.setArguments(arguments);

        accountFragment = new AccountFragment();
        searchFragment = new SearchFragment();
        historyFragment = new HistoryFragment();
        favouriteFragment = new FavouriteFragment();
        glossaryFragment = new GlossaryFragment();
        myFiltersFragment = new MyFiltersFragment();
        getFragmentManager().beginTransaction().replace(ID_MENUFRAME, menuFragment, menuFragment.getClass().getName()).commit();

        // Each screen is pushed once without history, so it is added to the content frame and then
        // hidden by the next push. Latest goes last and is the one left visible. The library
        // screen is pushed only for GM and LNG.
        this.pushFragment(AppViewMode.AppViewModeSearch, null, null, false, false);
        this.pushFragment(AppViewMode.AppViewModeHistory, null, null, false, false);
        this.pushFragment(AppViewMode.AppViewModeFavourite, null, null, false, false);
        this.pushFragment(AppViewMode.AppViewModeAbout, null, null, false, false);
        this.pushFragment(AppViewMode.AppViewModeGlossary, null, null, false, false);
        this.pushFragment(AppViewMode.AppViewModeAccount, null, null, false, false);
        this.pushFragment(AppViewMode.AppViewModeMyFilters, null, null, false, false);
        if (SettingsManager.getInstance().getAppType() == AppType.AppTypeGM || SettingsManager.getInstance().getAppType() == AppType.AppTypeLNG) {
            libraryFragment = new LibraryFragment();
            this.pushFragment(AppViewMode.AppViewModeLibrary, null, null, false, false);
        }
        this.pushFragment(AppViewMode.AppViewModeLatest, null, null, false, false);

        // Configures the menu: the behind view does not scroll, a swipe anywhere on the content
        // opens it, there is no fade, and the shadow is 4 px wide.
        SlidingMenu sm = getSlidingMenu();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        sm.setBehindScrollScale(0.0f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        sm.setFadeEnabled(false);
        sm.setShadowWidth(4);
        sm.setSlidingEnabled(true);
        sm.setBehindScrollScale(0.0f);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        sm.setShadowDrawable(R.drawable.menu_shadow);
        // Push registration is delayed by three seconds on the main thread, and it only happens
        // when Play Services are available.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (GcmRegistration.checkPlayServices()) {
                    System.out.println("PushNotifitication - ICI");
                    GcmRegistration.registerForPushNotification();
                } else {
                    System.out.println("PushNotifitication - MERDA");
                }
            }
        }, 3000);

    }

    /**
     * The offset is the screen width minus the wanted menu width. On a 1080 px wide screen, a
     * width of 800 gives an offset of 280, which leaves the menu 800 px wide.
     */
    public void setSlidingMenuWidth(int width) {
        SlidingMenu sm = getSlidingMenu();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        sm.setBehindOffset(displayMetrics.widthPixels - width);
    }

    /**
     * A negative pageNumber is ignored. For GMT, the latest page alone completes first-run
     * initialisation; the other types go on to request all issues, and
     * getAllIssuesInformationSucceed completes it. The latest-list reset is posted with
     * runOnUiThread, so it runs on the main thread whatever thread delivers the callback.
     */
    public void getLatestPageSucceed(int pageNumber, boolean isPullToRefresh) {
        if (pageNumber >= 0) {
            if (SettingsManager.getInstance().getAppType() == AppType.AppTypeGMT) {
                SettingsManager.getInstance().setFirstInitialisationCompleted(true);
            } else {
                jsonRequestor_getAllIssuesInformation.httpPost();
            }
            BaseActivity.getInstance().runOnUiThread(new Runnable() {
                public void run() {
                    latestFragment.reset();
                }
            });
        }

    }

    public void getLatestPageFailed(boolean isPullToRefresh) {
        System.out.println("Get Latest Failed");
    }

    /**
     * Last step of first-run initialisation for GM and LNG; after it, onCreate and
     * reachabilityChanged skip the initial fetch.
     */
    public void getAllIssuesInformationSucceed() {
        SettingsManager.getInstance().setFirstInitialisationCompleted(true);
        System.out.println("getAllIssuesInformationSucceed");
    }

    public void getAllIssuesInformationFailed() {
        System.out.println("Get AllIssuesInformation Failed");
    }

    /**
     * Logs the user out before telling them the session has expired.
     */
    public void sessionExpired() {
        SessionManager.getInstance().doLogout();
        CustomDialog.getInstance().showSessionExpired();
    }

    /**
     * Called on first start-up and when connectivity changes. If first-run initialisation is
     * incomplete, it requests the latest page first. Then, for a logged-in user, it sends the
     * queued offline favourite changes in one request.
     */
    public void reachabilityChanged() {
        if (!reachabilityChangedBusy) {
            reachabilityChangedBusy = true;
            if (!NetworkUtilities.isNetworkAvailable()) {
                reachabilityChangedBusy = false;
                return;
            }
            if (!SettingsManager.getInstance().getFirstInitialisationCompleted()) {
                // The result comes back through getLatestPageSucceed or getLatestPageFailed.
                jsonRequestor_get_latest.httpPost(-1, 0, false);
            }
            if (!SettingsManager.getInstance().getLogged()) {
                reachabilityChangedBusy = false;
                return;
            }
            List<FavouriteOfflineInformation> list = SettingsManager.getInstance().getFavouriteOfflineQueue();
            if (list == null || list.isEmpty()) {
                reachabilityChangedBusy = false;
                return;
            }
            List<Integer> listToAdd = new ArrayList<Integer>();
            List<Integer> listToRemove = new ArrayList<Integer>();
            // Each queued entry goes to at most one list. An entry flagged for both add and remove
            // counts only as an add, and one flagged for neither is dropped.
            for (FavouriteOfflineInformation information : list) {
                if (information.addArticle) {
                    listToAdd.add(information.idArticle);
                } else {
                    if (information.removeArticle) {
                        listToRemove.add(information.idArticle);
                    }
                }
            }
            // No request is sent when no entry carried a flag.
            if (listToAdd.isEmpty() && listToRemove.isEmpty()) {
                reachabilityChangedBusy = false;
                return;
            }
            // Connectivity is checked again just before sending.
            if (!NetworkUtilities.isNetworkAvailable()) {
                reachabilityChangedBusy = false;
                return;
            }
            JSONRequestor_favouriteOpertion requestor_favourite = new JSONRequestor_favouriteOpertion();
            // The offline queue is emptied once the server has taken it; after a failure it waits
            // for the next reconnection.
            requestor_favourite.setListener(new JSONRequestor_favouriteOpertion.JSONListener_favouriteOperation() {
                public void favouriteOperationSucceeded() {
                    SettingsManager.getInstance().setFavouriteOfflineQueue(new ArrayList<FavouriteOfflineInformation>());
                }

                public void favouriteOperationFailed() {
                }

                public void sessionExpired() {
                }
            });
            requestor_favourite.httpPost(listToAdd, listToRemove);
            // The flag is cleared as soon as httpPost returns, not when the listener fires.
            reachabilityChangedBusy = false;
        }
    }

    public void resetFragmentHistory() {
        // A null history is accepted. canGoBack treats it as empty, and pushFragment recreates it
        // on the next recorded push. The shown screen then updates its back button.
        this.fragmentHistory = null;
        if (currentFragment != null) {
            currentFragment.viewWillAppear();
        }
    }

    /**
     * Shows the screen for a view mode with its two arguments; a call that matches the current
     * screen does nothing. With addToFragmentHistory, the outgoing screen is recorded first, and
     * needToHide adds the slide-left animation. If getFragment returns null, as it does for
     * Library under GMT, no screen is shown.
     */
    public void pushFragment(AppViewMode appViewMode, Object param1, Object param2, boolean needToHide, boolean addToFragmentHistory) {
        // Arguments are compared with ==, so a call counts as a repeat only when it passes the
        // same objects.
        if (this.currentFragmentInformation != null && currentFragmentInformation.fragmentType == appViewMode && this.currentFragmentInformation.arg1 == param1 && this.currentFragmentInformation.arg2 == param2) {
            return;
        }
        if (currentFragmentInformation != null && addToFragmentHistory) {
            if (fragmentHistory == null) {
                fragmentHistory = new ArrayList<FragmentInformation>();
            } else {
                if (!fragmentHistory.isEmpty()) {
                    // Once the list holds more than 75 entries, the oldest is dropped before
                    // adding, so history never exceeds 76 entries: at 76, one is removed and one
                    // is added.
                    if (fragmentHistory.size() > 75) {
                        fragmentHistory.remove(0);
                    }
                }
            }
            fragmentHistory.add(currentFragmentInformation);
        }
        // Fixed screens are reused, while article and issue screens are new for every call.
        BaseFragment fragmentToDisplay = getFragment(appViewMode, param1, param2);
        if (fragmentToDisplay != null) {
            currentFragmentInformation = new FragmentInformation(appViewMode, param1, param2);
            this.showContent();

            FragmentTransaction trans = getFragmentManager().beginTransaction();
            if (needToHide) {
                trans.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
            }
            if (currentFragment != null) {
                // Article and issue fragments are made fresh each time, so they are removed. The
                // reusable screens are only hidden, which keeps their state for the next show.
                if (currentFragment.getClass().equals(ArticleFragment.class) || currentFragment.getClass().equals(IssueFragment.class)) {
                    trans.remove(currentFragment);
                } else {
                    trans.hide(currentFragment);

                }
            }
            // viewWillAppear runs before the commit. executePendingTransactions then applies the
            // transaction at once, so currentFragment matches what is on screen.
            fragmentToDisplay.viewWillAppear();
            if (fragmentToDisplay.isAdded()) {
                trans.show(fragmentToDisplay);
            } else {
                trans.add(ID_CONTENTFRAME, fragmentToDisplay);
            }
            trans.commit();
            getFragmentManager().executePendingTransactions();
            this.currentFragment = fragmentToDisplay;
            // viewDidAppear follows after 500 ms on the UI thread. It reads currentFragment when
            // it runs, so it reaches whichever screen is current then; for every push made in
            // onCreate, that is Latest.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    BaseActivity.getInstance().runOnUiThread(new Runnable() {
                        public void run() {
                            currentFragment.viewDidAppear();
                        }
                    });
                }
            }, 500);
        }
    }

    public boolean canGoBack() {
        // True only when the history exists and holds at least one entry.
        return (fragmentHistory != null) && (!fragmentHistory.isEmpty() && fragmentHistory.size() > 0);
    }

    /**
     * Registers a filtered-list fragment for the page unless one with the same page type and name
     * already exists. The fragment is added to the fragment manager only when pushFragment first
     * shows it.
     */
    public void addFilteredList(Page page) {
        for (LatestFragment filteredListFragment : this.filteredListFragments) {
            Page filteredListPage = filteredListFragment.getPage();
            // A fragment that has not loaded its page yet is matched through the pageType and
            // pageName arguments it was created with.
            if (filteredListPage == null) {
                Bundle arguments = filteredListFragment.getArguments();
                PageType pageType = PageType.fromInt(arguments.getInt("pageType", -1));
                String pageName = arguments.getString("pageName", null);
                filteredListPage = new Page(pageType, pageName);
            }
            if (page.getPageType() == filteredListPage.getPageType() && page.getPageName().equals(filteredListPage.getPageName())) {
                return;
            }
        }
        LatestFragment newFragment = new LatestFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("pageType", page.getPageType().getValue());
        arguments.putString("pageName", page.getPageName());
        newFragment.setArguments(arguments);
        this.filteredListFragments.add(newFragment);
    }

    /**
     * Removes the newest fragment matching the page from both the fragment manager and the list.
     * It then purges every history entry pointing at that filtered list, so goBack cannot return
     * to it.
     */
    public void removeFilteredList(Page page) {
        if (this.filteredListFragments == null || this.filteredListFragments.isEmpty()) {
            return;
        }
        int size = this.filteredListFragments.size();
        if (size > 0) {
            // Walks from the end, so removing by index leaves the remaining indices valid.
            for (int i = size - 1; i >= 0; i--) {
                LatestFragment filteredListFragment = this.filteredListFragments.get(i);
                Page filteredListPage = filteredListFragment.getPage();
                if (filteredListPage == null) {
                    Bundle arguments = filteredListFragment.getArguments();
                    PageType pageType = PageType.fromInt(arguments.getInt("pageType", -1));
                    String pageName = arguments.getString("pageName", null);
                    filteredListPage = new Page(pageType, pageName);
                }
                if (page.getPageType() == filteredListPage.getPageType() && page.getPageName().equals(filteredListPage.getPageName())) {
                    FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
                    transaction.remove(filteredListFragment);
                    transaction.commit();
                    this.getFragmentManager().executePendingTransactions();
                    this.filteredListFragments.remove(i);
                    break;
                }
            }
            if (this.fragmentHistory == null) {
                return;
            }
            size = fragmentHistory.size();
            for (int i = size - 1; i >= 0; i--) {
                FragmentInformation historyEntry = this.fragmentHistory.get(i);
                if (historyEntry.fragmentType == AppViewMode.AppViewModeFilteredList) {
                    // Filtered-list history entries hold the page type's int value in arg1 and the
                    // page name in arg2, as getFragment expects.
                    if (((Integer) historyEntry.arg1) == page.getPageType().getValue() && ((String) historyEntry.arg2).equals(page.getPageName())) {
                        this.fragmentHistory.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Removes every filtered-list fragment from the fragment manager and empties the list. History
     * entries for them are kept, and getFragment recreates a fragment if one is revisited.
     */
    public void clearFilteredList() {
        if (this.filteredListFragments == null || this.filteredListFragments.isEmpty()) {
            return;
        }
        int size = this.filteredListFragments.size();
        if (size > 0) {
            for (int i = size - 1; i >= 0; i--) {
                LatestFragment filteredListFragment = this.filteredListFragments.get(i);
                FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
                transaction.remove(filteredListFragment);
                transaction.commit();
                this.getFragmentManager().executePendingTransactions();
                this.filteredListFragments.remove(i);
            }
        }
    }

    /**
     * Restores the newest history entry that differs from the current screen, without recording
     * the screen being left. With no history, the device home screen is started, which moves the
     * app to the background instead of finishing it.
     */
    public void goBack() {
        if (this.canGoBack()) {
            FragmentInformation fragmentInformation;
            // Skip history entries identical to the current screen; stop if history runs out
            do {
                // If skipping identical entries empties the history, nothing is shown and the
                // current screen stays.
                if (!this.canGoBack()) {
                    return;
                }
                fragmentInformation = this.fragmentHistory.get(this.fragmentHistory.size() - 1);
                this.fragmentHistory.remove(this.fragmentHistory.size() - 1);
            } while (fragmentInformation.fragmentType == currentFragmentInformation.fragmentType && fragmentInformation.arg1 == currentFragmentInformation.arg1 && fragmentInformation.arg2 == currentFragmentInformation.arg2);

            BaseFragment fragmentToDisplay = getFragment(fragmentInformation.fragmentType, fragmentInformation.arg1, fragmentInformation.arg2);
            if (fragmentToDisplay != null) {
                // Article and issue screens have no menu item, so the menu highlights the nearest
                // earlier history entry that is neither. If none remains, the highlight is left
                // unchanged.
                if (fragmentInformation.fragmentType == AppViewMode.AppViewModeArticle || fragmentInformation.fragmentType == AppViewMode.AppViewModeIssue) {
                    for (int i = fragmentHistory.size() - 1; i >= 0; i--) {
                        FragmentInformation historyEntry = this.fragmentHistory.get(i);
                        if (historyEntry.fragmentType != AppViewMode.AppViewModeArticle && historyEntry.fragmentType != AppViewMode.AppViewModeIssue) {
                            this.menuFragment.highlightMenu(historyEntry.fragmentType);
                            break;
                        }
                    }
                } else {
                    this.menuFragment.highlightMenu(fragmentInformation.fragmentType);
                }

                FragmentTransaction trans = getFragmentManager().beginTransaction();
                // Always slides right, the reverse of the animation pushFragment uses with
                // needToHide.
                trans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
                if (currentFragment != null) {
                    if (currentFragment.getClass().equals(ArticleFragment.class) || currentFragment.getClass().equals(IssueFragment.class)) {
                        trans.remove(currentFragment);
                    } else {
                        trans.hide(currentFragment);
                    }
                }
                fragmentToDisplay.viewWillAppear();
                if (fragmentToDisplay.isAdded()) {
                    trans.show(fragmentToDisplay);
                } else {
                    trans.add(ID_CONTENTFRAME, fragmentToDisplay);
                }
                trans.commit();
                getFragmentManager().executePendingTransactions();
                this.currentFragment = fragmentToDisplay;
                this.currentFragmentInformation = fragmentInformation;
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        BaseActivity.getInstance().runOnUiThread(new Runnable() {
                            public void run() {
                                currentFragment.viewDidAppear();
                            }
                        });
                    }
                }, 500);
            }
        } else {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            startActivity(homeIntent);
        }
    }

    /**
     * Back is handled on key release and always consumed, so it never reaches the default handling
     * that would finish the activity.
     */
    public boolean onKeyUp(final int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.goBack();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Maps a view mode and its arguments to a fragment. Library is null for the GMT type, and any
     * unlisted mode gives null; both callers treat null as nothing to show.
     */
    private BaseFragment getFragment(AppViewMode appViewMode, Object param1, Object param2) {
        if (appViewMode == AppViewMode.AppViewModeAbout) {
            return this.aboutUsFragment;
        } else if (appViewMode == AppViewMode.AppViewModeFavourite) {
            return this.favouriteFragment;
        } else if (appViewMode == AppViewMode.AppViewModeLibrary) {
            return this.libraryFragment;
        } else if (appViewMode == AppViewMode.AppViewModeHistory) {
            return this.historyFragment;
        } else if (appViewMode == AppViewMode.AppViewModeLatest) {
            return this.latestFragment;
        } else if (appViewMode == AppViewMode.AppViewModeSearch) {
            return this.searchFragment;
        } else if (appViewMode == AppViewMode.AppViewModeAccount) {
            return this.accountFragment;
        } else if (appViewMode == AppViewMode.AppViewModeGlossary) {
            return this.glossaryFragment;
        } else if (appViewMode == AppViewMode.AppViewModeMyFilters) {
            return this.myFiltersFragment;
        } else if (appViewMode == AppViewMode.AppViewModeArticle) {
            // Article arguments: param1 is the Integer article id and param2 the list of searched
            // words.
            ArticleFragment newFragment = new ArticleFragment();
            newFragment.idArticle = (Integer) param1;
            newFragment.searchedWords = (List<String>) param2;
            return newFragment;
        } else if (appViewMode == AppViewMode.AppViewModeIssue) {
            IssueFragment newFragment = new IssueFragment();
            newFragment.idIssue = (Integer) param1;
            return newFragment;
        } else if (appViewMode == AppViewMode.AppViewModeFilteredList) {
            // Filtered lists are matched by page type value and name. On a miss, a new fragment is
            // created and registered so later calls reuse it.
            for (LatestFragment fragment : this.filteredListFragments) {
                Page page = fragment.getPage();
                if (page == null) {
                    Bundle arguments = fragment.getArguments();
                    PageType pageType = PageType.fromInt(arguments.getInt("pageType", -1));
                    String pageName = arguments.getString("pageName", null);
                    page = new Page(pageType, pageName);
                }
                if (page.getPageType() == PageType.fromInt((Integer) param1) && page.getPageName().equals((String) param2)) {
                    return fragment;
                }
            }
            LatestFragment newFragment = new LatestFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("pageType", (Integer) param1);
            arguments.putString("pageName", (String) param2);
            newFragment.setArguments(arguments);
            this.filteredListFragments.add(newFragment);
            return newFragment;
        } else {
            return null;
        }
    }
}
