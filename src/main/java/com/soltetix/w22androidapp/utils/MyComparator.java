/*
 * Sorts objects newest first by parsing each one's string form as a yyyy-MM-dd HH:mm:ss date.
 */
package com.soltetix.w22androidapp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class MyComparator implements Comparator<Object> {
        @Override
        public int compare(Object lhs, Object rhs) {
            // Concatenating with an empty string turns null into the text null, which fails to
            // parse and counts as time 0.
            return getmm(lhs+"")-getmm(rhs+"")<0?1:getmm(lhs+"")-getmm(rhs+"")==0?0:getmm(lhs+"")-getmm(rhs+"")>0?-1:0;
        }

    private long getmm(String string) {
        long mms = 0;
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date mDate=mSimpleDateFormat.parse(string);
            mms=mDate.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mms;
    }
}
