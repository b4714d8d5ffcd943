package ui.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.brinovik.brinovik.R;

import ui.Activities.BaseActivity;

/**
 * Single shared progress dialog. The same Dialog object is reused for every show.
 */
public class CustomProgressDialog
{
    /********************************************************************************
        VARIABLES
     ********************************************************************************/
    /**
     * The Progress Dialog instance
     */
    public static CustomProgressDialog instance = null;

    /**
     * Property used for the dialog
     */
    private Dialog dialog = null;

    /**
     * The activity the dialog is bound to
     */
    private Activity dialogActivity = null;

    /**
     * Property used to determine if a dialog is already showing or not
     */
    private boolean oneAlreadyShowing = false;


    /********************************************************************************
        CUSTOM GETTERS
     ********************************************************************************/
    public static CustomProgressDialog getInstance()
    {
        if (instance == null)
        {
            instance = new CustomProgressDialog();
        }
        return instance;
    }

    /********************************************************************************
        PUBLIC METHODS
     ********************************************************************************/
    /**
     * Will show a progress dialog for an indefinite time (has to be dismissed manually)
     */
    public void showInfiniteProgressDialog()
    {
        // Repeated show calls while it is visible do nothing. One dismiss closes it no matter how
        // many shows were requested.
        if (!oneAlreadyShowing)
        {
            oneAlreadyShowing = true;
            // Created at the first show and bound to the BaseActivity instance current then. Later
            // shows reuse that Dialog until that activity is destroyed.
            if (dialog == null || dialogActivity.isDestroyed()) {
                dialogActivity = BaseActivity.getInstance();
                dialog = new Dialog(dialogActivity);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                // Must come before setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_progress);
            }
            dialog.show();
        }
    }

    /**
     * Dismisses the progress dialog
     */
    public void dismissInfiniteProgressDialog()
    {
        // Requires showInfiniteProgressDialog to have run at least once, because dialog is null
        // until then.
        dialog.dismiss();
        oneAlreadyShowing = false;
    }
}
