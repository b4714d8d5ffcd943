package jobs;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import background.SettingsManager;

import com.brinovik.brinovik.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import publicationserver.PublicationServer;
import ui.Activities.BaseActivity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user does: the replacement server on this machine, BaseActivity started as
 * the launcher starts it, and helpers to wait, find what is on screen, tap and type.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected PublicationServer server;
    protected BaseActivity activity;

    @Before
    public void startServer() throws Exception {
        // The app's singletons outlive a test in Robolectric's class loader; each test starts anew.
        for (String name : new String[] {"background.SettingsManager", "background.FavouriteManager", "tools.Session.SessionManager",
                "tools.Session.PasswordRecovery", "ui.Dialogs.CustomDialog", "ui.Dialogs.CustomProgressDialog", "ui.Dialogs.DialogDatePicker",
                "ui.Dialogs.DialogFilterPicker", "ui.Popovers.PopoverSort", "ui.Popovers.PopoverTextSize"}) {
            java.lang.reflect.Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        server = new PublicationServer(0);
        SettingsManager.webService = server.getUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts BaseActivity as the given app type (the manifest's AppType) and waits for Latest. */
    protected BaseActivity start(String appType) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("AppType", appType);
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        waitUntil(() -> SettingsManager.getInstance().getFirstInitialisationCompleted() && texts().size() > 12);
        return activity;
    }

    /** Runs the main looper and lets background threads work, for about the given time. */
    protected void idle(long millis) {
        for (long waited = 0; waited < millis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(20);
        }
        assertTrue("waited 10 s in vain", condition.getAsBoolean());
    }

    protected View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** The shown view with this id, in the open dialog if there is one, else on the screen. */
    protected <T extends View> T shown(int id) {
        return find(root(), id);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts shown, in the open dialog if there is one, else on the screen. */
    protected List<String> texts() {
        List<String> texts = new ArrayList<String>();
        collect(root(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    protected void tap(int id) {
        View view = shown(id);
        assertTrue("not shown: " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id), view != null && view.performClick());
        idle(100);
    }

    /** A finger drawn over the view from fromY to toY, as a pull down or a scroll. */
    protected void drag(View view, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, toY, 0));
        idle(300);
    }

    /** Taps the list's row that shows the text and gives that row back. */
    protected View tapRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<View>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                idle(100);
                return list.getChildAt(i);
            }
        }
        fail(text + " is not in the list");
        return null;
    }

    /**
     * A list past its end asks once for the empty page, then stops: a new server, started after
     * the push registration's delayed request, hears nothing.
     */
    protected void assertNoMoreRequests() throws Exception {
        idle(3000);
        server.stop();
        server = new PublicationServer(0);
        SettingsManager.webService = server.getUrl();
        idle(500);
        assertNull(server.getLastRequest());
    }

    protected void type(int id, String text) {
        ((EditText) shown(id)).setText(text);
    }

    /** Logs in through the menu's Login entry and its dialog. */
    protected void login(String email, String password) {
        tap(R.id.Button_Login);
        type(R.id.TextField_login_email, email);
        type(R.id.TextField_login_password, password);
        tap(R.id.Button_login_login);
        waitUntil(() -> SettingsManager.getInstance().getLogged() && texts().size() > 12);
    }
}
