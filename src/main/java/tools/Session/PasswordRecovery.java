/*
 * Shows a modal dialog that asks for an email address, posts it to a password-recovery request,
 * and reports the outcome in a follow-up dialog. The shared instance owns one requestor that is
 * registered with this object as its listener, so the three callback methods at the end receive
 * the answer to the post made by the Commit button. A progress dialog is shown before the post,
 * and each callback dismisses it before showing its own message. The isVisible flag and the
 * remembered activity together keep a second recovery dialog from opening over one that is still
 * shown.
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

import background.EmailManager;
import background.SettingsManager;

import com.brinovik.brinovik.R;

import network.JSONRequestor_recoverPassword;

import tools.Enumerators.AppType;
import tools.KeyboardManager;

import ui.Activities.BaseActivity;
import ui.Dialogs.CustomDialog;
import ui.Dialogs.CustomProgressDialog;

public class PasswordRecovery implements JSONRequestor_recoverPassword.JSONListener_recoverPassword {
    /**
     * Filled on first use by getInstance; the public constructor can still build separate
     * instances, each with its own requestor and visibility flag.
     */
    public static PasswordRecovery instance = null;
    /**
     * Created once per instance and reused for every submitted address; results come back through
     * the listener methods of this class.
     */
    private JSONRequestor_recoverPassword jsonRequestor_recoverPassword = null;
    private boolean isVisible = false;

    /**
     * The activity that holds the open dialog. Once it is destroyed, the dialog is gone with it.
     */
    private Activity dialogActivity = null;

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static PasswordRecovery getInstance()
    {
        if (instance == null)
        {
            instance = new PasswordRecovery();
        }
        return instance;
    }

    public PasswordRecovery()
    {
        // Registering this object as the listener routes every result of the post to the three
        // callback methods below.
        jsonRequestor_recoverPassword = new JSONRequestor_recoverPassword();
        jsonRequestor_recoverPassword.setJSONRecoverPasswordListener(this);
    }

    /**
     * Does nothing while a dialog is already open. isVisible is cleared by Cancel or by a
     * submitted address, and a dialog whose activity was destroyed no longer counts.
     */
    public void showPasswordRecoveryDialog()
    {
        // dialogActivity is only read when isVisible is true, and isVisible is set together with
        // dialogActivity just below, so this check never dereferences null. A destroyed activity
        // takes the dialog with it without running Cancel or Commit, which would leave isVisible
        // stuck at true; this test lets a new dialog open anyway.
        if (!isVisible || dialogActivity.isDestroyed())
        {
            isVisible = true;
            // The dialog is built on the activity BaseActivity.getInstance returns right now, and
            // that same activity is stored for the destroyed check above.
            final Dialog dialog = new Dialog(BaseActivity.getInstance());
            dialogActivity = BaseActivity.getInstance();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Outside touches and the back key are both disabled, so the dialog closes only
            // through Cancel or Commit, the two paths that reset isVisible.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_password_recovery);

            // Text Changed Watcher
            TextWatcher inputTextWatcher = new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s)
                {
                    EditText editTextEmail = (EditText) dialog.findViewById(R.id.TextField_password_recovery_email);
                    // The watcher is attached only to the email field. It acts when the changed
                    // Editable's hash code equals that of the field's current text, then shows the
                    // clear button only while the field holds at least one character.
                    if (s.hashCode() == editTextEmail.getText().hashCode())
                    {
                        Button buttonDelete = (Button) dialog.findViewById(R.id.editText_passwordrecovery_delete);
                        if (editTextEmail.getText().length() == 0)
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

            // Title
            TextView titleView = (TextView) dialog.findViewById(R.id.TextView_passwordrecovery_title);
            titleView.setTypeface(font);

            // Email
            EditText editTextEmail = (EditText) dialog.findViewById(R.id.TextField_password_recovery_email);
            editTextEmail.addTextChangedListener(inputTextWatcher);
            editTextEmail.setTypeface(font);
            editTextEmail.setOnFocusChangeListener(new View.OnFocusChangeListener(){
                public void onFocusChange(View v, boolean hasFocus)
                {
                    if (hasFocus)
                    {
                        if(BaseActivity.getInstance().getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS){
                            // Do nothing here
                        }
                        // On focus, the dialog's window asks for the soft keyboard to stay
                        // visible, whatever the keyboard configuration check just above finds.
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });

            // Email Delete button
            Button buttonDeletePasswordRecovery = (Button) dialog.findViewById(R.id.editText_passwordrecovery_delete);
            // The email field starts empty, so its clear button starts hidden until the watcher
            // sees a first character.
            buttonDeletePasswordRecovery.setVisibility(View.GONE);
            buttonDeletePasswordRecovery.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view)
                {
                    EditText editTextEmail = (EditText) dialog.findViewById(R.id.TextField_password_recovery_email);
                    // Clearing the text fires the watcher, which hides this button again.
                    editTextEmail.setText("");
                    editTextEmail.requestFocus();
                }
            });

            // Cancel Button
            Button dialogButtonCancel = (Button) dialog.findViewById(R.id.Button_password_recovery_cancel);
            dialogButtonCancel.setTypeface(font);
            dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    KeyboardManager.dismissKeyboard();
                    // Reset after dismissal so the next call to showPasswordRecoveryDialog builds
                    // a fresh dialog.
                    isVisible = false;
                }
            });

            // Commit Button
            Button dialogButtonCommit = (Button) dialog.findViewById(R.id.Button_password_recovery_commit);
            dialogButtonCommit.setTypeface(font);
            dialogButtonCommit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Found through the clicked button's root view, which is the dialog window's
                    // content.
                    EditText emailEditText = (EditText) v.getRootView().findViewById(R.id.TextField_password_recovery_email);

                    String email = emailEditText.getText().toString();

                    // An empty address keeps the dialog open and plays the shake animation instead
                    // of posting anything.
                    if (email == null || email.isEmpty() )
                    {
                        emailEditText.startAnimation(AnimationUtils.loadAnimation(BaseActivity.getInstance(), R.anim.shake));
                    } else
                    {
                        dialog.dismiss();
                        KeyboardManager.dismissKeyboard();

                        // The progress dialog stays up until one of the three callbacks below
                        // dismisses it.
                        CustomProgressDialog.getInstance().showInfiniteProgressDialog();

                        jsonRequestor_recoverPassword.httpPost(email);
                        isVisible = false;
                    }
                }
            });

            dialog.show();
        }
    };

    /**
     * JSONRequestor_recoverPassword.JSONListener_recoverPassword callbacks
     */
    public void passwordRecoverySucceed()
    {
        // Dismissed first, so the result dialog is not covered by the progress dialog.
        CustomProgressDialog.getInstance().dismissInfiniteProgressDialog();

        CustomDialog.getInstance().showDialogGeneric("Operation Succeeded", "Please check your email to recover your new password.", "OK", null, null, null, false);
    }

    public void passwordRecoveryFailedBadEmail()
    {
        CustomProgressDialog.getInstance().dismissInfiniteProgressDialog();

        // Attached to the Support button of the failure dialog; it opens technical support from
        // the current activity.
        View.OnClickListener supportListener = new View.OnClickListener() {
            public void onClick(View view) { EmailManager.showTechnicalSupport(BaseActivity.getInstance()); }
        };

        // The app name in the message comes from the configured app type; any other app type
        // leaves it empty, giving a message with a double space where the name would be.
        String app = "";
        if (SettingsManager.getInstance().getAppType() == AppType.AppTypeGMT) { app = "Gas Matters Today"; }
        else if (SettingsManager.getInstance().getAppType() == AppType.AppTypeGM) { app = "Gas Matters"; }
        else if (SettingsManager.getInstance().getAppType() == AppType.AppTypeLNG) { app = "LNG Business Review"; }

        String text = "Email address is not associated to a " + app + " account. Please retry or contact support.";
        CustomDialog.getInstance().showDialogGeneric("Unrecognised Email", text, "OK", null, "Support", supportListener, true);
    }

    public void passwordRecoveryFailed()
    {
        CustomProgressDialog.getInstance().dismissInfiniteProgressDialog();
        CustomDialog.getInstance().showUnexpectedError();
    }
}
