/*
 * Shows the login dialog, posts the entered credentials to a login request, and handles the login
 * result and logout for the whole app. The shared instance owns one login requestor registered
 * with this object as its listener, so loginSucceed, loginFailed and loginError receive the result
 * after the Login button posts. A successful login and doLogout both notify the registered
 * LoginListeners and reset the main activity to the latest view; logout first resets settings and
 * removes the user's stored pages and articles. The isVisible flag and the remembered activity
 * keep a second login dialog from opening over one that is still shown, and the recovery link
 * hands off to PasswordRecovery.
 */
package tools.Session;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import background.SettingsManager;

import com.brinovik.brinovik.R;

import database.datasources.ArticlesDataSource;
import database.datasources.PagesDataSource;

import java.util.ArrayList;
import java.util.List;

import network.JSONRequestor_login;

import tools.Enumerators.AppViewMode;
import tools.Enumerators.PageType;
import tools.KeyboardManager;

import ui.Activities.BaseActivity;
import ui.Dialogs.CustomDialog;
import ui.Dialogs.CustomProgressDialog;

public class SessionManager implements JSONRequestor_login.JSONListener_login {

    /**
     * Filled on first use by getInstance.
     */
    public static SessionManager instance = null;
    /**
     * Created once and reused for every login attempt; its results arrive in the callback methods
     * of this class.
     */
    private JSONRequestor_login jsonRequestor_login = null;

    /**
     * Logged callbacks
     */
    public interface LoginListener
    {
        /**
         * Called after each successful login and at the end of doLogout.
         */
        public void loginStateChanged();
    }
    /**
     * Held strongly until removed with removeLoggedListener.
     */
    private List<LoginListener> loggedListeners = new ArrayList<>();
    /**
     * Prevents a second login dialog from opening while one is shown. Cleared by Cancel, by the
     * recovery link and by a submitted login; a dialog whose activity was destroyed no longer
     * counts.
     */
    private boolean isVisible = false;

    /**
     * The activity that holds the open dialog. Once it is destroyed, the dialog is gone with it.
     */
    private Activity dialogActivity = null;

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static SessionManager getInstance()
    {
        if (instance == null)
        {
            instance = new SessionManager();
        }
        return instance;
    }

    public SessionManager()
    {
        jsonRequestor_login = new JSONRequestor_login();
        // Registering this object routes each login result to loginSucceed, loginFailed or
        // loginError.
        jsonRequestor_login.setListener(this);
    }

    public void showLoginDialog()
    {
        // dialogActivity is only read when isVisible is true, and both are set together just
        // below, so this check never sees null. A destroyed activity takes its dialog with it
        // without any button resetting isVisible; this test lets a new dialog open anyway.
        if (!isVisible || dialogActivity.isDestroyed())
        {
            isVisible = true;
            // The dialog is built on the current activity, which is also stored for the destroyed
            // check above.
            final Dialog dialog = new Dialog(BaseActivity.getInstance());
            dialogActivity = BaseActivity.getInstance();

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_login);
            dialog.setCanceledOnTouchOutside(false);
            // With outside touches and the back key disabled, the dialog closes only through
            // Cancel, the recovery link or a submitted login, each of which resets isVisible.
            dialog.setCancelable(false);

            // Text Changed Watcher
            TextWatcher inputTextWatcher = new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s)
                {
                    EditText editTextEmail = (EditText) dialog.findViewById(R.id.TextField_login_email);
                    EditText editTextPassword = (EditText) dialog.findViewById(R.id.TextField_login_password);
                    // One watcher serves both fields. The edited text is the same object as one
                    // field's text, which picks the clear button to update.
                    if (s == editTextEmail.getText())
                    {
                        Button buttonDelete = (Button) dialog.findViewById(R.id.editText_login_delete);
                        if (editTextEmail.getText().length() == 0)
                        {
                            buttonDelete.setVisibility(View.GONE);
                        } else
                        {
                            buttonDelete.setVisibility(View.VISIBLE);
                        }
                    } else if (s == editTextPassword.getText())
                    {
                        Button buttonDelete = (Button) dialog.findViewById(R.id.editText_password_delete);
                        if (editTextPassword.getText().length() == 0)
                        {
                            buttonDelete.setVisibility(View.GONE);
                        } else
                        {
                            buttonDelete.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            };

            Typeface font = Typeface.createFromAsset(BaseActivity.getInstance().getAssets(), "ApexNew-Medium.ttf");

            // Views
            TextView titleView = (TextView) dialog.findViewById(R.id.TextView_login_title);
            titleView.setTypeface(font);

            // Email
            String email = SettingsManager.getInstance().getEmail();
            // A missing stored email becomes "", so the checks below never see null.
            email = (email != null) ? email : "";
            EditText editTextEmail = (EditText) dialog.findViewById(R.id.TextField_login_email);
            // The text is set before the watcher is attached, so the watcher does not run for it;
            // the clear button's first state is therefore set by hand below.
            editTextEmail.setText(email);
            editTextEmail.setTypeface(font);
            editTextEmail.addTextChangedListener(inputTextWatcher);
            editTextEmail.setOnFocusChangeListener(new View.OnFocusChangeListener(){
                public void onFocusChange(View v, boolean hasFocus)
                {
                    if (hasFocus)
                    {
                        if(BaseActivity.getInstance().getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS){
                            // Do nothing here
                        }
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });

            // Email Delete button
            Button buttonDeleteLogin = (Button) dialog.findViewById(R.id.editText_login_delete);
            if (email.isEmpty() || email.equals(""))
            {
                buttonDeleteLogin.setVisibility(View.GONE);
            } else
            {
                buttonDeleteLogin.setVisibility(View.VISIBLE);
            }

            buttonDeleteLogin.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view)
                {
                    EditText editTextEmail = (EditText) dialog.findViewById(R.id.TextField_login_email);
                    // Clearing the text fires the watcher, which hides this button again.
                    editTextEmail.setText("");
                    editTextEmail.requestFocus();
                }
            });

            // Password
            EditText editTextPassword = (EditText) dialog.findViewById(R.id.TextField_login_password);
            editTextPassword.setTypeface(font);
            editTextPassword.addTextChangedListener(inputTextWatcher);

            // Password Delete button
            Button buttonDeletePassword = (Button) dialog.findViewById(R.id.editText_password_delete);
            // The password field starts empty, so its clear button stays hidden until the watcher
            // sees a first character.
            buttonDeletePassword.setVisibility(View.GONE);
            buttonDeletePassword.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view)
                {
                    EditText editTextPassword = (EditText) dialog.findViewById(R.id.TextField_login_password);
                    editTextPassword.setText("");
                    editTextPassword.requestFocus();
                }
            });

            // Recovery Password
            TextView viewPasswordRecovery = (TextView) dialog.findViewById(R.id.TextView_login_passwordRecovery);
            viewPasswordRecovery.setTypeface(font);
            viewPasswordRecovery.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    // The login dialog closes before the recovery dialog opens, and isVisible is
                    // cleared so login can be shown again later; the recovery dialog keeps its own
                    // flag.
                    dialog.dismiss();
                    PasswordRecovery.getInstance().showPasswordRecoveryDialog();
                    isVisible = false;
                }
            });

            // Cancel Button
            Button dialogButtonClose = (Button) dialog.findViewById(R.id.Button_login_cancel);
            dialogButtonClose.setTypeface(font);
            dialogButtonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    KeyboardManager.dismissKeyboard();
                    isVisible = false;
                }
            });

            // Login Button
            Button dialogButtonLogin = (Button) dialog.findViewById(R.id.Button_login_login);
            dialogButtonLogin.setTypeface(font);
            dialogButtonLogin.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    EditText emailEditText = (EditText) v.getRootView().findViewById(R.id.TextField_login_email);
                    EditText passwordEditText = (EditText) v.getRootView().findViewById(R.id.TextField_login_password);

                    String email = emailEditText.getText().toString();
                    String password = passwordEditText.getText().toString();

                    // Both fields shake when either one is empty, so the animation does not show
                    // which field is missing.
                    if (email == null || email.isEmpty() || password == null || password.isEmpty() )
                    {
                        emailEditText.startAnimation(AnimationUtils.loadAnimation(BaseActivity.getInstance(), R.anim.shake));
                        passwordEditText.startAnimation(AnimationUtils.loadAnimation(BaseActivity.getInstance(), R.anim.shake));
                    } else
                    {
                        dialog.dismiss();
                        KeyboardManager.dismissKeyboard();

                        // The progress dialog stays up until one of the three callbacks dismisses
                        // it.
                        CustomProgressDialog.getInstance().showInfiniteProgressDialog();

                        jsonRequestor_login.httpPost(email, password);
                        // Cleared once the post has started, so a new login dialog can open while
                        // the request is still running.
                        isVisible = false;
                    }
                }
            });

            dialog.show();
        }
    }

    /**
     * JSONRequestor_login.JSONListener_login callbacks
     */
    public void loginSucceed()
    {
        // Listeners are notified before the menu and view are rebuilt, the reverse of doLogout,
        // where they are told last.
        for (LoginListener l : loggedListeners)
        {
            l.loginStateChanged();
        }
        BaseActivity.getInstance().clearFilteredList();
        BaseActivity.getInstance().menuFragment.refreshMenu();
        BaseActivity.getInstance().menuFragment.highlightMenu(AppViewMode.AppViewModeLatest);
        // The latest view is pushed and the fragment history is then reset, so back navigation
        // does not lead to screens from before the login.
        BaseActivity.getInstance().pushFragment(AppViewMode.AppViewModeLatest, null, null, true, true);
        BaseActivity.getInstance().resetFragmentHistory();

        // The progress dialog is dismissed only after the interface has been reset.
        CustomProgressDialog.getInstance().dismissInfiniteProgressDialog();
    }

    public void loginFailed()
    {
        CustomProgressDialog.getInstance().dismissInfiniteProgressDialog();
        CustomDialog.getInstance().showDialogGeneric("Login Failed", "Unrecognised email address or password.", "OK", null, null, null, true);
    }

    public void loginError()
    {
        CustomProgressDialog.getInstance().dismissInfiniteProgressDialog();
        CustomDialog.getInstance().showUnexpectedError();
    }

    /**
     * Manage logout - (Reset SettingsManager and databases)
     */
    public void doLogout() {

        // The progress dialog covers the whole reset that follows and is dismissed at the end.
        CustomProgressDialog.getInstance().showInfiniteProgressDialog();

        // Reset all and clean everything for logged users
        SettingsManager.getInstance().initializeSettings();

        BaseActivity.getInstance().clearFilteredList();

        // Remove all search pages
        PagesDataSource pageDatasource = new PagesDataSource();
        // Each data source is opened before its calls and closed right after them.
        pageDatasource.open();
        pageDatasource.removeAllPages(PageType.PageTypeSearch, "search");
        pageDatasource.close();

        // Remove favourites and history, keep only the first latest pages,
        // remove lonely articles and convert logged articles to unlogged
        ArticlesDataSource articleManager = new ArticlesDataSource();
        articleManager.open();
        articleManager.removeAllFavourites();
        articleManager.clearHistory();
        articleManager.keepOnlyPages(PageType.PageTypeLatest, new int[]{0, 1, 2});
        articleManager.removeLonelyArticles();
        articleManager.convertLoggedToUnlogged();
        articleManager.close();

        // Refresh interface
        BaseActivity.getInstance().menuFragment.refreshMenu();
        BaseActivity.getInstance().menuFragment.highlightMenu(AppViewMode.AppViewModeLatest);
        BaseActivity.getInstance().pushFragment(AppViewMode.AppViewModeLatest, null, null, true, true);
        // As after login, history is reset after the push, so back navigation does not reach
        // screens from the logged-in session.
        BaseActivity.getInstance().resetFragmentHistory();

        // Notify all listeners
        for (LoginListener l : loggedListeners)
        {
            // Listeners are told only after settings, stored data and the interface have all been
            // reset.
            l.loginStateChanged();
        }

        CustomProgressDialog.getInstance().dismissInfiniteProgressDialog();
    }

    /**
     * Logged callbacks
     */
    public void addLoggedListener(LoginListener listener)
    {
        // Duplicates are not checked, so a listener added twice is called twice per change.
        loggedListeners.add(listener);
    }

    public void removeLoggedListener(LoginListener listener)
    {
        // List.remove drops only the first matching entry, so a listener added twice needs two
        // removals to stop all its calls.
        loggedListeners.remove(listener);
    }
}
