/*
 * Shows a popup with buttons that step the text scale factor down or up and a slider for screen
 * brightness. Text size is read and written through SettingsManager one step per tap. Its minimum
 * and maximum checks decide which button is disabled and coloured. The slider writes the system
 * brightness setting and the activity window's brightness, and opening the popup switches the
 * brightness mode to manual. A shared instance and the isVisible flag allow one popup at a time,
 * and the listener is told when the popup appears, when the size changes and when it is dismissed.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import background.ApplicationContext;
import background.SettingsManager;

import com.brinovik.brinovik.R;

import ui.Activities.BaseActivity;

public class PopoverTextSize {

    /************************* Fields *************************/

    private static PopoverTextSize instance = null;
    /**
     * Receives appear, size-change and dismiss events; while null, every callback is skipped.
     */
    private PopoverTextSizeListener listener;
    /**
     * Set when a popup is shown and cleared by its dismiss listener; public, so other code can
     * read or reset it.
     */
    public boolean isVisible;

    /********************* Main Methods ***********************/

    public static PopoverTextSize getInstance() {
        // Created on the first call; every later call returns the same object.
        if (instance == null) {
            instance = new PopoverTextSize();
        }
        return instance;
    }

    public void showPopover(final Point p) { //p = position
        // A call made while the popup is visible is ignored.
        if (isVisible == false) {
            isVisible = true;

            // The listener hears about the popup before the popup is built or shown.
            if (listener != null) {
                listener.textSizePopoverWillAppear();
            }

            final LinearLayout viewGroup = (LinearLayout) BaseActivity.getInstance()
                    .findViewById(R.id.popup_textsize);
            LayoutInflater lif = (LayoutInflater) BaseActivity.getInstance()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = lif.inflate(R.layout.popover_textsize, viewGroup);
            final PopupWindow popup = new PopupWindow(BaseActivity.getInstance());
            popup.setContentView(layout);
            popup.setWidth(LayoutParams.WRAP_CONTENT);
            popup.setHeight(LayoutParams.WRAP_CONTENT);
            popup.setFocusable(true);

            // Calculating Arrow position
            DisplayMetrics metrics = new DisplayMetrics();
            BaseActivity.getInstance().getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);
            int w = metrics.widthPixels;

            ImageView popup_textsize_arrow = (ImageView) layout.findViewById(R.id.popup_textsize_arrow);
            android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) popup_textsize_arrow
                    .getLayoutParams();
            // Same arrow placement as the sort popup: a width of 1080 and p.x of 900 give a right
            // margin of 162 pixels.
            params.rightMargin = w - p.x - 18;
            popup_textsize_arrow.setLayoutParams(params);

            // Clearing isVisible lets the next showPopover build a new popup.
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isVisible = false;
                    if (listener != null) {
                        listener.textSizePopoverWillDismiss();
                    }
                }
            });

            popup.setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            // The popup is shown before its controls are set up; the changes below apply to the
            // live views.
            popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x, p.y);


            final SeekBar seekBarBrightness = (SeekBar) layout.findViewById(R.id.seekBar_Brightness);
            final Button textSize_smaller = (Button) layout.findViewById(R.id.button_TextSize_smaller);
            final Button textSize_bigger = (Button) layout.findViewById(R.id.button_TextSize_bigger);


            Typeface tf = Typeface.createFromAsset(BaseActivity.getInstance().getAssets(), "ApexNew-Medium.ttf");
            textSize_smaller.setTypeface(tf);
            textSize_bigger.setTypeface(tf);


            // The coloured background marks the disabled button at a limit. Between the limits
            // both buttons are grey and enabled.
            if (SettingsManager.getInstance().isScaleFactorMinimum()) {
                textSize_smaller.setBackgroundResource(R.drawable.button_left_colour);
                textSize_smaller.setEnabled(false);
                textSize_bigger.setBackgroundResource(R.drawable.button_right_grey);
                textSize_bigger.setEnabled(true);
            } else if (SettingsManager.getInstance().isScaleFactorMaximum()) {
                textSize_smaller.setBackgroundResource(R.drawable.button_left_grey);
                textSize_smaller.setEnabled(true);
                textSize_bigger.setBackgroundResource(R.drawable.button_right_colour);
                textSize_bigger.setEnabled(false);
            } else {
                textSize_smaller.setBackgroundResource(R.drawable.button_left_grey);
                textSize_smaller.setEnabled(true);
                textSize_bigger.setBackgroundResource(R.drawable.button_right_grey);
                textSize_bigger.setEnabled(true);
            }

            textSize_smaller.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The guard repeats the disabled-button check. The factor drops by one, then
                    // button states are recomputed, so reaching the minimum disables this button
                    // at once.
                    if (!SettingsManager.getInstance().isScaleFactorMinimum()) {
                        int scaleValue = SettingsManager.getInstance().getTextScaleFactor();
                        scaleValue--;
                        SettingsManager.getInstance().setTextScaleFactor(scaleValue);

                        // For example, if the factor was one above the minimum, this tap reaches
                        // it and the smaller button turns coloured and disabled.
                        if (SettingsManager.getInstance().isScaleFactorMinimum()) {
                            textSize_smaller.setBackgroundResource(R.drawable.button_left_colour);
                            textSize_smaller.setEnabled(false);
                            textSize_bigger.setBackgroundResource(R.drawable.button_right_grey);
                            textSize_bigger.setEnabled(true);
                        } else {
                            textSize_smaller.setBackgroundResource(R.drawable.button_left_grey);
                            textSize_smaller.setEnabled(true);
                            textSize_bigger.setBackgroundResource(R.drawable.button_right_grey);
                            textSize_bigger.setEnabled(true);
                        }
                        if (listener != null) {
                            listener.textSizeChanged();
                        }
                    }
                }
            });

            // Mirror of the smaller button: one step up per tap, and the bigger button is disabled
            // once the maximum is reached.
            textSize_bigger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!SettingsManager.getInstance().isScaleFactorMaximum()) {
                        int scaleValue = SettingsManager.getInstance().getTextScaleFactor();
                        scaleValue++;
                        SettingsManager.getInstance().setTextScaleFactor(scaleValue);

                        if (SettingsManager.getInstance().isScaleFactorMaximum()) {
                            textSize_smaller.setBackgroundResource(R.drawable.button_left_grey);
                            textSize_smaller.setEnabled(true);
                            textSize_bigger.setBackgroundResource(R.drawable.button_right_colour);
                            textSize_bigger.setEnabled(false);
                        } else {
                            textSize_smaller.setBackgroundResource(R.drawable.button_left_grey);
                            textSize_smaller.setEnabled(true);
                            textSize_bigger.setBackgroundResource(R.drawable.button_right_grey);
                            textSize_bigger.setEnabled(true);
                        }
                        if (listener != null) {
                            listener.textSizeChanged();
                        }
                    }
                }
            });


            // Stays 0 if the setting is missing, so the slider then starts at its lowest point.
            int previousScreenBrightness = 0;
            try {
                previousScreenBrightness = android.provider.Settings.System.getInt(ApplicationContext.getContext().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
            } catch (android.provider.Settings.SettingNotFoundException e) {

            }

            // Brightness mode is forced to manual on every showing, even if the slider is never
            // moved. Writing system settings needs the WRITE_SETTINGS permission.
            android.provider.Settings.System.putInt(ApplicationContext.getContext().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

            // 255 matches the top of the system brightness setting's range, so progress can be
            // stored directly.
            seekBarBrightness.setMax(255);
            // Set before the listener is attached below, so the starting value triggers no write.
            seekBarBrightness.setProgress(previousScreenBrightness);

            SeekBar.OnSeekBarChangeListener seekBar_brightnessListener = new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    if (progress < 1) { //Can't put brightness less than 1 (lowest possible)
                        progress = 1;
                    }
                    // Persists the new value in the system setting, which outlasts this app.
                    android.provider.Settings.System.putInt(BaseActivity.getInstance().getContentResolver(),
                            android.provider.Settings.System.SCREEN_BRIGHTNESS, progress);
                    WindowManager.LayoutParams lp = BaseActivity.getInstance().getWindow().getAttributes();
                    // The window takes a fraction from 0 to 1; progress 128 gives about 0.502,
                    // applied at once to this activity's window.
                    lp.screenBrightness = progress / (float) 255;
                    BaseActivity.getInstance().getWindow().setAttributes(lp);
                }

                // Touch start and stop need no work, since every progress change is applied as it
                // happens.
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            };
            // Attaching the listener last means only user moves or later setProgress calls change
            // brightness.
            seekBarBrightness.setOnSeekBarChangeListener(seekBar_brightnessListener);
        }
    }

    /*********************** Setters ************************/

    public void setListener(PopoverTextSizeListener listener) {
        // Replaces any earlier listener; callbacks read this field when they fire.
        this.listener = listener;
    }

    /********************** Interface ***********************/

    public interface PopoverTextSizeListener {
        /**
         * Called at the start of showPopover, before the window exists.
         */
        public void textSizePopoverWillAppear();

        /**
         * Called after each successful step of the scale factor, once SettingsManager already
         * holds the new value.
         */
        public void textSizeChanged();

        /**
         * Called from the dismiss listener after isVisible has been cleared.
         */
        public void textSizePopoverWillDismiss();
    }
}
