/*
 * Shows a centred short or long toast through PopToast, doing nothing when the context is null.
 */
package com.soltetix.w22androidapp.utils;

import android.content.Context;

public class UIToastUtil {
    public static void setToast( Context context,String content){
        if(context!=null){
            PopToast.popShortToast(context,content);
        }
    }

    public static void setLongToast( Context context,String content){
        if(context!=null){
            PopToast.popLongToast(context,content);
        }
    }
}
