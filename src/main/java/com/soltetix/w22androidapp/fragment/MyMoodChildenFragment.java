/*
 * Shows one mood reading picked in ChildMainClickDataActivity, using that activity's static
 * fields. onCreateView inflates the layout, and initUI binds the views and writes datadate into
 * the title. getData then turns the datacount code into a mood icon and label. The static fields
 * are read once, when the view is created.
 */
package com.soltetix.w22androidapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.ChildMainClickDataActivity;

public class MyMoodChildenFragment  extends Fragment {

    private ImageView iv_mood_pic;
    private TextView tv_title_date;
    private TextView tv_data_value;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_main_counts_mood, null);
        initUI(view);
        getData();
        return view;
    }

    private void initUI(View view) {
        iv_mood_pic = (ImageView) view.findViewById(R.id.mood_pic_iv);
        tv_title_date = (TextView) view.findViewById(R.id.tv_childenblood_itemtitledate);
        // Appending "" turns datadate into text, so a null datadate is shown as "null".
        tv_title_date.setText(ChildMainClickDataActivity.datadate + "");

        tv_data_value = (TextView) view.findViewById(R.id.mood_emotional_state_value);
    }

    private void getData() {
        // Views change only when dataday holds a non-empty value. A datacount other than "0" to
        // "3" leaves the layout's default icon and text in place.
        if (!"".equals(ChildMainClickDataActivity.dataday) && ChildMainClickDataActivity.dataday != null) {
            if ("0".equals(ChildMainClickDataActivity.datacount)) {
                iv_mood_pic.setImageResource(R.drawable.icon_mood_onepoint_upset);
                tv_data_value.setText("Depressed mood");
            } else if ("1".equals(ChildMainClickDataActivity.datacount)) {
                iv_mood_pic.setImageResource(R.drawable.icon_mood_onepoint_calm);
                tv_data_value.setText("Calm mood");
            } else if ("2".equals(ChildMainClickDataActivity.datacount)) {
                iv_mood_pic.setImageResource(R.drawable.icon_mood_onepoint_happy);
                tv_data_value.setText("Emotional excitement");
            } else if ("3".equals(ChildMainClickDataActivity.datacount)) {
                iv_mood_pic.setImageResource(R.drawable.icon_mood_onepoint_invali);
                tv_data_value.setText("Measure invalid");
            }
        }
    }
}
