package com.soltetix.w22androidapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The country, prefix and orientation spinner of the forms. It keeps Spinner's behaviour,
 * including the one report of position 0 after setAdapter that its callers swallow.
 */
public class MySpinner extends Spinner {

    public MySpinner(Context context) {
        super(context);
    }

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
