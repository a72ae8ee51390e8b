/*
 * Shows one day's mood reading taken from the hosting activity's intent. The date goes to the
 * title, a mood code sets the level drawn by MoodDetailDataView, and the same code is turned into
 * a display label. onCreateView binds the views before reading data, because getData writes into
 * them. The share button forwards the mood code and date to ShareActivity.
 */
package com.soltetix.w22androidapp.fragment.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.ShareActivity;
import com.soltetix.w22androidapp.view.MoodDetailDataView;

/**
 * 心情详情界面
 *
 */
public class DetailMoodFragment extends Fragment {

    private View view;
    private TextView tv_date;
    private TextView tv_up_data;
    private MoodDetailDataView mMoodDetailDataView;
    private String title;
    /**
     * Mood code from the "data" extra. It is compared with fixed English words for the chart and
     * with string resources for the label, and the share button reuses it.
     */
    private String datacount;
    private String datadate;
    private String dataday;
    private TextView ig_share;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.detail_mood_fragment, container, false);
        initView(view);

        // Must run after initView, since getData sets text on the views that initView binds.
        getData();
        return view;
    }

    /**
     *
     * @Title: initView
     * @Description: 实例化
     * @param view
     */
    private void initView(View view) {
        tv_date = (TextView) view.findViewById(R.id.tv_mood_day_detail_titledate);
        tv_up_data = (TextView) view.findViewById(R.id.tv_mood_day__detail_up_data);
        mMoodDetailDataView = (MoodDetailDataView) view.findViewById(R.id.dataview_mood_day_detail);
        ig_share = (TextView) view.findViewById(R.id.tv_mood_day_detail_share);
        ig_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        ShareActivity.class);
                intent.putExtra("flag", 5);
                intent.putExtra("data", datacount);
                intent.putExtra("date", datadate);
                // Started from the activity, so the result for request code 5 reaches the
                // activity's onActivityResult rather than this fragment's.
                getActivity().startActivityForResult(intent, 5);

            }
        });

    }

    /**
     *
     * @Title: getData
     * @Description: 获取向上界面传过来的数据
     */

    private void getData() {
        Intent intent = getActivity().getIntent();
        title = intent.getStringExtra("title");
        datacount = intent.getStringExtra("data");
        datadate = intent.getStringExtra("date");
        dataday = intent.getStringExtra("dateday");

        tv_date.setText(datadate);
        float dataValue = 0;

        String moodStr = datacount;
        // datadate must have at least 11 characters or substring throws; the slice is only logged.
        String substring = datadate.substring(9, 11);
        Log.i("substring---------", substring + "");

        // Maps the three known words to 25, 50 and 75, so "Calm" draws 50. Any other code,
        // including null, leaves the chart at 0.
        if ("Depression".equals(moodStr)) {
            dataValue = 25;
        } else if ("Calm".equals(moodStr)) {
            dataValue = 50;
        } else if ("Excitement".equals(moodStr)) {
            dataValue = 75;
        }
        mMoodDetailDataView.setData(dataValue);

        moodStr = dealWithMoodAndEnergy(datacount);
        tv_up_data.setText(moodStr);

    }

    /**
     * Replaces a resource mood code with its matching display string and returns any other input,
     * including null, unchanged. The checks are separate ifs, so a value replaced early is still
     * compared by the later checks.
     */
    private String dealWithMoodAndEnergy(String serverData) {
        if (getResources().getString(R.string.str_Depression).equals(serverData)) {
            serverData = getResources().getString(R.string.main_Depression);
        }
        if (getResources().getString(R.string.str_Calm).equals(serverData)) {
            serverData = getResources().getString(R.string.main_Calm);
        }
        if (getResources().getString(R.string.str_Normal).equals(serverData)) {
            serverData = getResources().getString(R.string.main_Normal);
        }
        if (getResources().getString(R.string.str_Excitement).equals(serverData)) {
            serverData = getResources().getString(R.string.main_Excitement);
        }
        if (getResources().getString(R.string.str_Tired).equals(serverData)) {
            serverData = getResources().getString(R.string.main_Tired);
        }

        if (getResources().getString(R.string.str_Verytired).equals(serverData)) {
            serverData = getResources().getString(R.string.main_Verytired);
        }
        return serverData;

    }


}
