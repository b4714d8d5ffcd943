package ui.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import background.ApplicationContext;

import com.brinovik.brinovik.R;

import ui.Activities.BaseActivity;

/**
 * Single shared instance that shows at most one generic dialog at a time.
 */
public class CustomDialog
{
    /********************************************************************************
                                        VARIABLES
    ********************************************************************************/
    /**
     * The Custom Dialog instance
     */
    public static CustomDialog instance = null;

    /**
     * Property used for the OnClick listener
     */
    private View.OnClickListener onCLickListener1 = null;

    /**
     * Property used for the OnClick listener
     */
    private View.OnClickListener onCLickListener2 = null;

    /**
     * Property used to determine if a dialog is already showing or not
     */
    private boolean oneAlreadyShowing = false;

    /**
     * The activity that holds the open dialog. Once it is destroyed, the dialog is gone with it.
     */
    private Activity dialogActivity = null;



    /********************************************************************************
                                    CUSTOM GETTERS
     ********************************************************************************/
    public static CustomDialog getInstance()
    {
        // Lazy creation without synchronisation. Callers create Dialogs, so they are expected to
        // run on the UI thread.
        if (instance == null)
        {
            instance = new CustomDialog();
        }
        return instance;
    }



    /********************************************************************************
                                      PUBLIC METHODS
     ********************************************************************************/

    /**
     * Displays a custom dialog with a choice of up to 2 buttons
     * @param title Title of the dialog
     * @param message Message of the dialog (effectively "message" presented to the user)
     * @param Button1Text Text of the first Button
     * @param Button1Listener Listener to set on the first Button
     * @param Button2Text Text of the second Button
     * @param Button2Listener Listener to set on the second Button
     * @param isErrorMessage True if it's an error message dialog, else false
     */
    public void showDialogGeneric(String title, String message, String Button1Text, View.OnClickListener Button1Listener, String Button2Text, View.OnClickListener Button2Listener, boolean isErrorMessage)
    {
        // While a dialog is open, further calls are dropped, not queued. The flag is cleared by the
        // button handlers below, and a dialog whose activity was destroyed no longer counts.
        if(!oneAlreadyShowing || dialogActivity.isDestroyed())
        {
            oneAlreadyShowing = true;

            // Attached to the current activity from ApplicationContext, unlike the other dialogs,
            // which use BaseActivity.getInstance().
            final Dialog dialog = new Dialog(ApplicationContext.getContext().getCurrentActivity());
            dialogActivity = ApplicationContext.getContext().getCurrentActivity();

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Android requires requestWindowFeature before setContentView, otherwise it throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog cannot be closed by back or an outside touch. Any other way of closing it,
            // but for the end of its activity, would leave oneAlreadyShowing true and block every
            // later dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_generic);

            Typeface font = Typeface.createFromAsset(BaseActivity.getInstance().getAssets(), "ApexNew-Medium.ttf");

            TextView dialog_text_title = (TextView) dialog.findViewById(R.id.TextView_dialog_generic_title);
            dialog_text_title.setTypeface(font);
            dialog_text_title.setText(title);

            TextView dialog_text_description = (TextView) dialog.findViewById(R.id.TextView_dialog_generic_text);
            dialog_text_description.setTypeface(font);
            dialog_text_description.setText(message);

            ImageView dialog_image_icon = (ImageView) dialog.findViewById(R.id.ImageView_dialog_generic_icon);
            if(isErrorMessage)
            {
                dialog_image_icon.setImageResource(R.drawable.dialog_icon_error);
            }
            else
            {
                dialog_image_icon.setImageResource(R.drawable.dialog_icon_information);
            }

            // Listeners are read from these fields at click time. They cannot be replaced while
            // this dialog is open, because the flag blocks new calls.
            onCLickListener1 = Button1Listener;
            onCLickListener2 = Button2Listener;
            // A null or empty second text gives a single button with Button1Text and
            // Button1Listener. Button2Listener is then never used.
            if(Button2Text == null || Button2Text.isEmpty())
            {
                dialog.findViewById(R.id.Buttons_dialog_generic_left_right).setVisibility(View.GONE);
                dialog.findViewById(R.id.Button_dialog_generic_single).setVisibility(View.VISIBLE);
                Button dialogButtonSingle = (Button) dialog.findViewById(R.id.Button_dialog_generic_single);
                dialogButtonSingle.setText(Button1Text);
                dialogButtonSingle.setTypeface(font);
                dialogButtonSingle.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Dismiss and clear the flag before calling the listener, so the listener
                        // can open another dialog.
                        dialog.dismiss();
                        oneAlreadyShowing = false;
                        if(onCLickListener1 != null)
                            onCLickListener1.onClick(v);
                    }
                });
            }
            else
            {
                dialog.findViewById(R.id.Buttons_dialog_generic_left_right).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.Button_dialog_generic_single).setVisibility(View.GONE);
                Button dialogButtonLeft = (Button) dialog.findViewById(R.id.Button_dialog_generic_left);
                dialogButtonLeft.setText(Button1Text);
                dialogButtonLeft.setTypeface(font);
                dialogButtonLeft.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                        oneAlreadyShowing = false;
                        if(onCLickListener1 != null)
                            onCLickListener1.onClick(v);
                    }
                });
                Button dialogButtonRight = (Button) dialog.findViewById(R.id.Button_dialog_generic_right);
                dialogButtonRight.setText(Button2Text);
                dialogButtonRight.setTypeface(font);
                dialogButtonRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                        oneAlreadyShowing = false;
                        if(onCLickListener2 != null)
                            onCLickListener2.onClick(v);
                    }
                });
            }

            dialog.show();
        }
    }

    /**
     * Displays a dialog to say the session has expired
     */
    public void showSessionExpired()
    {
        // A null listener means OK only closes the dialog.
        showDialogGeneric("Session Expired", "Please re-log in to continue.", "OK", null, null, null, true);
    }

    /**
     * Displays a dialog to tell user to check internet connectivity and try again
     */
    public void showUnexpectedError()
    {
        showDialogGeneric("Internet Connection Error", "Please try again.", "OK", null, null, null, true);
    }
}
