/*
 * Orders MainDataList items newest first by parsing each measure date (yyyy-MM-dd HH:mm:ss) into
 * epoch milliseconds.
 */
package com.soltetix.w22androidapp.utils;

import com.soltetix.w22androidapp.constant.MainDataList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class MainDataListComparator implements Comparator<Object>{
    @Override
    public int compare(Object lhs, Object rhs) {
        int i = 0;
        // A left operand that is not a MainDataList compares as equal (0); when it is one, rhs is
        // cast as well.
        if(lhs instanceof MainDataList){
            i = compare((MainDataList)lhs, (MainDataList)rhs);
        }
        return i;
    }

    public int compare(MainDataList o1,MainDataList o2){
        // Gives 1 when o1 is older, 0 when equal and -1 when newer; o1 at 10:00 and o2 at 09:00
        // give a positive difference, so -1 puts o1 first.
        return getmm(o1.getMeasuredate())-getmm(o2.getMeasuredate())<0?1:getmm(o1.getMeasuredate())-
                getmm(o2.getMeasuredate())==0?0:getmm(o1.getMeasuredate())-getmm(o2.getMeasuredate())>0?-1:0;
    }



    private long getmm(String string) {
        // A null or unparsable date stays 0, so that item sorts after every date later than 1970.
        long mms=0;
        if(string!=null){
            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                Date mDate=mSimpleDateFormat.parse(string);
                mms=mDate.getTime();

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return mms;
    }
}
