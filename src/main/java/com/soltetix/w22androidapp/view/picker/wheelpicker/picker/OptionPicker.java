/*
 * Single-wheel option dialog. NumberPicker fills the protected options list and selectedIndex.
 * show builds a fresh android.widget.NumberPicker whose values 0..n-1 index into options and
 * display them as text, with a label beside it. OK stores the wheel's index back into
 * selectedIndex, so a later show starts there, and reports that option. Cancel leaves everything
 * unchanged.
 */
package com.soltetix.w22androidapp.view.picker.wheelpicker.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltetix.w22androidapp.view.picker.common.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup with one wheel of options and a label beside it; OK hands the centred option to the
 * listener.
 */
public class OptionPicker {

    protected final Activity activity;
    /**
     * The list order is the wheel order: index i shows options.get(i).
     */
    protected final List<String> options = new ArrayList<String>();
    protected int selectedIndex = 0;
    /** Items shown on each side of the centre. */
    protected int offset = 1;
    protected String label = "";
    private OnOptionPickListener onOptionPickListener;
    private android.widget.NumberPicker wheel;

    public interface OnOptionPickListener {
        void onOptionPicked(String option);
    }

    protected OptionPicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * offset only sets the label's left padding in show (offset * 8 px); it does not change how
     * many items the wheel shows.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.onOptionPickListener = listener;
    }

    public void show() {
        wheel = new android.widget.NumberPicker(activity);
        wheel.setMinValue(0);
        // The maximum is at least 0, so an empty list does not give a maximum below the minimum.
        wheel.setMaxValue(Math.max(0, options.size() - 1));
        wheel.setDisplayedValues(options.toArray(new String[options.size()]));
        wheel.setValue(selectedIndex);
        // Wrapping is off, so scrolling past the last option does not roll over to the first.
        wheel.setWrapSelectorWheel(false);

        LinearLayout content = new LinearLayout(activity);
        content.setGravity(Gravity.CENTER);
        content.addView(wheel);
        TextView labelView = new TextView(activity);
        labelView.setText(label);
        // With the default offset of 1, the label sits 8 px to the right of the wheel.
        labelView.setPadding(offset * 8, 0, 0, 0);
        content.addView(labelView);

        new AlertDialog.Builder(activity)
                .setView(content)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedIndex = wheel.getValue();
                        // Logging happens only when AppConfig.DEBUG_ENABLE is set.
                        if (AppConfig.DEBUG_ENABLE) {
                            Log.d(AppConfig.DEBUG_TAG, "picked " + options.get(selectedIndex));
                        }
                        // The listener gets the option text, not its index, and is skipped when
                        // there are no options.
                        if (onOptionPickListener != null && !options.isEmpty()) {
                            onOptionPickListener.onOptionPicked(options.get(selectedIndex));
                        }
                    }
                })
                .show();
    }
}
