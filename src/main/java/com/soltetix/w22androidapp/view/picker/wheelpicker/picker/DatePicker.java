/*
 * Shows a dialog holding a spinner-style android.widget.DatePicker, built anew on each show(). The
 * dialog is limited to 1 January of startYear through 31 December of endYear and opens at the
 * selected date. The setters only store values, so they must run before show to take effect. OK
 * copies the wheels' date back into the selected fields, so a later show reopens there, and
 * reports it to the listener. Cancel changes nothing.
 */
package com.soltetix.w22androidapp.view.picker.wheelpicker.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.soltetix.w22androidapp.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * A popup to pick a year, month and day within a range of years; OK hands the date to the
 * listener as zero-padded numbers, the month from 1 to 12.
 */
public class DatePicker {

    private final Activity activity;
    private int startYear = 1900;
    /**
     * endYear is the current year at the moment the object is constructed. selectedYear starts at
     * that year, with month 1, day 1.
     */
    private int endYear = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * selectedMonth runs from 1 to 12, while Calendar and the widget count months from 0.
     */
    private int selectedYear = endYear, selectedMonth = 1, selectedDay = 1;
    private OnYearMonthDayPickListener onDatePickListener;

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    public DatePicker(Activity activity) {
        this.activity = activity;
    }

    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    public void setSelectedItem(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.onDatePickListener = listener;
    }

    public void show() {
        final android.widget.DatePicker wheels = new android.widget.DatePicker(activity);
        wheels.setCalendarViewShown(false);
        Calendar calendar = Calendar.getInstance();
        calendar.set(startYear, Calendar.JANUARY, 1, 0, 0, 0);
        wheels.setMinDate(calendar.getTimeInMillis());
        calendar.set(endYear, Calendar.DECEMBER, 31, 23, 59, 59);
        wheels.setMaxDate(calendar.getTimeInMillis());
        // The stored 1-based month is converted to the widget's 0-based month.
        wheels.updateDate(selectedYear, selectedMonth - 1, selectedDay);

        new AlertDialog.Builder(activity)
                .setTitle(R.string.core_birthday)
                .setView(wheels)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedYear = wheels.getYear();
                        // The month goes back to 1-based. Locale.US with %02d keeps ASCII digits
                        // and zero padding, so month 3, day 7 arrive as "03" and "07"; the year is
                        // passed unpadded.
                        selectedMonth = wheels.getMonth() + 1;
                        selectedDay = wheels.getDayOfMonth();
                        if (onDatePickListener != null) {
                            onDatePickListener.onDatePicked(String.valueOf(selectedYear),
                                    String.format(Locale.US, "%02d", selectedMonth),
                                    String.format(Locale.US, "%02d", selectedDay));
                        }
                    }
                })
                .show();
    }
}
