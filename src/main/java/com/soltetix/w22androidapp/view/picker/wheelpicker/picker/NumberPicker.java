package com.soltetix.w22androidapp.view.picker.wheelpicker.picker;

import android.app.Activity;

/**
 * An option picker over the whole numbers of a range; the picked option is the bare number.
 */
public class NumberPicker extends OptionPicker {

    public NumberPicker(Activity activity) {
        super(activity);
    }

    public void setRange(int startNumber, int endNumber) {
        options.clear();
        for (int i = startNumber; i <= endNumber; i++) {
            options.add(String.valueOf(i));
        }
    }

    public void setSelectedItem(int number) {
        int index = options.indexOf(String.valueOf(number));
        if (index >= 0) {
            selectedIndex = index;
        }
    }
}
