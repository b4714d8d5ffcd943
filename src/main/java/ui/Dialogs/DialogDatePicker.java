package ui.Dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import background.ApplicationContext;
import background.SettingsManager;

import com.brinovik.brinovik.R;

import java.lang.reflect.Field;

import tools.KeyboardManager;

import ui.Activities.BaseActivity;

/**
 * Single shared date picker dialog. The chosen date goes to the listener only when Set is pressed.
 */
public class DialogDatePicker  {

    public static DialogDatePicker instance = null;

    //declare listener that will be used by the dialog
    private DatePickerDialog.OnDateSetListener listener = null;

    /**
     * Property used to determine if a dialog is already showing or not
     */
    private boolean isVisible = false;

    /**
     * The activity that holds the open dialog. Once it is destroyed, the dialog is gone with it.
     */
    private Activity dialogActivity = null;

    public static DialogDatePicker getInstance() {
        if (instance == null) {
            instance = new DialogDatePicker();
        }
        return instance;
    }

    /**
     * method to attach the listener to the calling Activity and set the current date to be displayed
     * @param day
     * @param month
     * @param year
     * @param title
     * @param pListener
     */
    public void showDialog(int day, int month, int year, String title, DatePickerDialog.OnDateSetListener pListener) {

        // Calls made while the dialog is open are ignored, including their listener. Both buttons
        // clear the flag, since the dialog cannot be cancelled any other way; a dialog whose
        // activity was destroyed no longer counts.
        if (!isVisible || dialogActivity.isDestroyed()) {
            isVisible = true;
            listener = pListener;

            final Dialog dialog = new Dialog(BaseActivity.getInstance());
            dialogActivity = BaseActivity.getInstance();

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_date_picker);

            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.DatePickerDialog_DatePicker);
            // Selectable range runs from the settings minimum up to the current time. Both bounds
            // are set before updateDate applies the initial date.
            datePicker.setMaxDate(System.currentTimeMillis());
            datePicker.setMinDate(SettingsManager.getInstance().getSearchMinDate());
            // Keeps the inner NumberPicker text fields from taking focus, so the date is chosen by
            // scrolling, not typing.
            datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
            // month is zero-based, as in DatePicker, so 0 is January.
            datePicker.updateDate(year, month, day);

            Typeface font = Typeface.createFromAsset(BaseActivity.getInstance().getAssets(), "ApexNew-Medium.ttf");

            TextView dialog_text_title = (TextView) dialog.findViewById(R.id.TextView_datepicker_title);
            dialog_text_title.setText(title);
            dialog_text_title.setTypeface(font);

            // Replace the selection divider of each NumberPicker inside the DatePicker via reflection
            LinearLayout firstLayoutCtrl = (LinearLayout) datePicker.getChildAt(0);
            // Relies on the spinner hierarchy: child 0 of child 0 holds only NumberPickers. Any
            // other structure makes these casts throw ClassCastException.
            LinearLayout secondLayoutCtrl = (LinearLayout) firstLayoutCtrl.getChildAt(0);
            for (int i=0; i<secondLayoutCtrl.getChildCount(); i++) {
                NumberPicker np = (NumberPicker) secondLayoutCtrl.getChildAt(i);

                // The private field is found by name. If it is absent, the default divider stays,
                // and exceptions are only logged.
                Field[] numberPickerFields = NumberPicker.class .getDeclaredFields();
                for (Field field : numberPickerFields) {
                    if (field.getName().equals("mSelectionDivider")) {
                        field.setAccessible(true);
                        try {
                            Drawable d = ApplicationContext.getContext().getResources().getDrawable(R.drawable.numberpicker_selection_divider);
                            field.set(np, d);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }

            Button dialogButtonClose = (Button) dialog.findViewById(R.id.DatePickerDialog_Button_cancel);
            dialogButtonClose.setTypeface(font);
            dialogButtonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    KeyboardManager.dismissKeyboard();
                    isVisible = false;
                }
            });

            Button dialogButtonSet = (Button) dialog.findViewById(R.id.DatePickerDialog_Button_set);
            dialogButtonSet.setTypeface(font);
            dialogButtonSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // instance is this same object, so this reads the listener stored by
                    // showDialog.
                    if (instance.listener != null) {
                        // The month is reported zero-based, matching the input to showDialog.
                        instance.listener.onDateSet(datePicker, datePicker.getYear(),
                                datePicker.getMonth(),
                                datePicker.getDayOfMonth());
                    }

                    dialog.dismiss();
                    KeyboardManager.dismissKeyboard();
                    isVisible = false;
                }
            });
            dialog.show();
        }
    }



}
