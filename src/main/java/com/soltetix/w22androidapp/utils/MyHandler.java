/*
 * Handler that keeps the given Context only behind a weak reference, so the handler alone does not
 * keep it alive.
 */
package com.soltetix.w22androidapp.utils;

import android.content.Context;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class MyHandler extends Handler {
    WeakReference<Context> mWeakReference;
    public MyHandler(Context context) {
        mWeakReference = new WeakReference<Context>(context);
    }
}
