/*
 * Runs the app once under Robolectric against a local PublicationServer, to look at rather than to
 * assert. It points SettingsManager at the server and sets the AppType metadata before building
 * BaseActivity, then alternates main-looper time with real sleeps so background work can finish.
 * With an email property it logs in through the dialog, opens the first article row and prints the
 * HTML that the article WebView last loaded. The shown texts are then printed and the decor view
 * is drawn into a PNG.
 */
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import background.SettingsManager;

import com.brinovik.brinovik.R;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import publicationserver.PublicationServer;
import tools.Session.SessionManager;
import ui.Activities.BaseActivity;
import ui.CustomView.CellArticle;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start: the replacement server on this machine, BaseActivity created as
 * the launcher would, the first Latest page awaited, then the visible screen printed and written
 * to target/app-start.png. Run with: mvn -q test -Dtest=AppStart [-Dapp.type=GM|LNGBR]
 * [-Dapp.email=... -Dapp.password=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        PublicationServer server = new PublicationServer(0);
        // Set before the activity is built, so its first requests already go to this server.
        SettingsManager.webService = server.getUrl();
        // Defaults to GMT when app.type is not given; it is written before the build so it is in
        // place when the activity starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("AppType", System.getProperty("app.type", "GMT"));
        Activity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // About 3 s: 60 rounds of 50 ms.
        idle(3000);
        String email = System.getProperty("app.email");
        if (email != null) {
            SessionManager.getInstance().showLoginDialog();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.TextField_login_email)).setText(email);
            ((EditText) dialog.findViewById(R.id.TextField_login_password)).setText(System.getProperty("app.password"));
            dialog.findViewById(R.id.Button_login_login).performClick();
            idle(3000);
            // shown returns only a view that is on screen, so a hidden layout that reuses the id
            // is passed over.
            ListView list = (ListView) shown(activity.getWindow().getDecorView(), R.id.listArticles);
            for (int i = 0; i < list.getChildCount(); i++) {
                // Only CellArticle rows count, so other kinds of rows are skipped; child indexes
                // count from the first visible row, hence the offset in the position.
                if (list.getChildAt(i) instanceof CellArticle) {
                    list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                    break;
                }
            }
            idle(1000);
            // Prints the raw HTML handed to loadDataWithBaseURL, not the rendered text.
            System.out.println(shadowOf((WebView) shown(activity.getWindow().getDecorView(), R.id.WebView_Text)).getLastLoadDataWithBaseURL().data);
        }
        View root = activity.getWindow().getDecorView();
        print(root);
        // The bitmap takes the laid-out size of the decor view; NATIVE graphics mode is what makes
        // draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }

    private static void idle(long millis) throws InterruptedException {
        // Each round moves the main looper's clock 50 ms and sleeps 50 ms of real time for the
        // server and background threads. A millis value that is not a multiple of 50 rounds up,
        // e.g. 1010 gives 21 rounds.
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /**
     * Depth-first; the first match in child order wins. It descends into hidden groups too and
     * checks isShown only on a view whose id matches.
     */
    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so returning here skips all of its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
