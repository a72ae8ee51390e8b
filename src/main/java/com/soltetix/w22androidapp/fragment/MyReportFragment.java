/*
 * Shows a health report for one of seven metrics, chosen by tabs, inside one content frame, either
 * as a day, week or month chart or as a list. The current choice lives in three fields: isWho
 * (metric 1 to 7), isDate (1 day, 2 week, 3 month) and isList (list or chart). onClick reads them
 * to decide which child fragment to build, queues a replace on the child fragment manager and
 * commits once at the end. onCreateView must run first: initUI binds every view, registers this
 * fragment as the click listener and calls setDefualt, which sets the starting state to the Hr day
 * chart. Share grabs the frame's on-screen area through ScreenCapture and passes the resulting
 * path to the OnekeyShare dialog. Help opens another activity with isWho attached.
 */
package com.soltetix.w22androidapp.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.Hlep_MyReport_Activity;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Bp_List_MyReport_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Br_List_MyReport_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Day_BR_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Day_Bp_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Day_ECG_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Day_Hr_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Day_Hrv_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Day_Sleep_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Day_Step_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Ecg_List_MyReport_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.HrList_MyReport_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Hrv_List_MyReport_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Month_BR_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Month_Bp_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Month_ECG_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Month_HRV_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Month_Hr_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Month_Sleep_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Month_Step_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Sleep_List_MyReport_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Step_List_MyReport_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Week_BR_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Week_Bp_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Week_ECG_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Week_HRV_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Week_Hr_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Week_Sleep_Fragment;
import com.soltetix.w22androidapp.fragment.dayweekmonth.Week_Step_Fragment;
import com.soltetix.w22androidapp.utils.ScreenCapture;
import com.soltetix.w22androidapp.utils.UIToastUtil;

/**
 * @ClassName: MyReportFragment
 */
public class MyReportFragment  extends Fragment implements  View.OnClickListener{

    //目标
    private int isWho=0;
    //日周月
    private int isDate=0;
    //列表或曲线
    private boolean isList=false;
    /**
     * The frame whose id, R.id.framelayout_datacountcontent, is the container of every replace in
     * this class; sharePicture screenshots its on-screen bounds, so the image covers exactly the
     * child fragment now shown.
     */
    private volatile FrameLayout fl_share;
    /**
     * Chart-mode toolbar buttons: onClick makes these three visible when a chart is shown and
     * hides them when the list is shown.
     */
    private RelativeLayout rl_list ,rl_share,rl_help;
    /**
     * rl_qushi is the way back from list to chart, so it is visible only in list mode; rl_searcha
     * is set to GONE by every branch of onClick that changes toolbar visibility.
     */
    private RelativeLayout rl_qushi ,rl_searcha;

    /**
     * Seven metric tab labels; the selected one is colored color_blacklinecolor and the rest
     * color_gray_title. Tab to isWho: hr 1, ecg 2, blood 3, br 4, hrv 5, step 6, sleep 7.
     */
    private TextView tv_datacount_sleep;
    private TextView tv_datacount_hr;
    private TextView tv_datacount_ecg;
    private TextView tv_datacount_blood;
    private TextView tv_datacount_step;
    private TextView tv_datacount_br;
    private TextView tv_datacount_hrv;

    /**
     * Period labels matching isDate 1, 2 and 3; onClick colors the chosen one black and the other
     * two gray.
     */
    private TextView tv_report_day;
    private TextView tv_report_week;
    private TextView tv_report_month;

    /**
     * isWho 1 group: list, day, week and month fragments. Each of these fields is overwritten with
     * a new instance every time its view is chosen, and nothing in this class reads an older
     * instance again.
     */
    private HrList_MyReport_Fragment mHrList_MyReport_Fragment ;
    private Day_Hr_Fragment mDay_Hr_Fragment ;
    private Week_Hr_Fragment  mWeek_Hr_Fragment ;
    private Month_Hr_Fragment mMonth_Hr_Fragment ;

    /**
     * isWho 2 group, built the same way as the Hr group above.
     */
    private Ecg_List_MyReport_Fragment mEcg_List_MyReport_Fragment ;
    private Day_ECG_Fragment mDay_ECG_Fragment ;
    private Week_ECG_Fragment mWeek_ECG_Fragment ;
    private Month_ECG_Fragment mMonth_ECG_Fragment ;

    /**
     * isWho 3 group, chosen by the tv_datacount_blood tab.
     */
    private Bp_List_MyReport_Fragment mBp_List_MyReport_Fragment ;
    private Day_Bp_Fragment mDay_Bp_Fragment ;
    private Week_Bp_Fragment mWeek_Bp_Fragment ;
    private Month_Bp_Fragment mMonth_Bp_Fragment ;

    /**
     * isWho 4 group.
     */
    private Br_List_MyReport_Fragment mBr_List_MyReport_Fragment ;
    private Day_BR_Fragment mDay_BR_Fragment ;
    private Week_BR_Fragment mWeek_BR_Fragment ;
    private Month_BR_Fragment mMonth_BR_Fragment ;

    /**
     * isWho 5 group; the week and month classes are spelled HRV while the day and list classes use
     * Hrv.
     */
    private Hrv_List_MyReport_Fragment mHrv_List_MyReport_Fragment ;
    private Day_Hrv_Fragment mDay_Hrv_Fragment ;
    private Week_HRV_Fragment mWeek_HRV_Fragment ;
    private Month_HRV_Fragment mMonth_HRV_Fragment ;

    /**
     * isWho 6 group.
     */
    private Step_List_MyReport_Fragment mStep_List_MyReport_Fragment ;
    private Day_Step_Fragment mDay_Step_Fragment ;
    private Week_Step_Fragment mWeek_Step_Fragment ;
    private Month_Step_Fragment mMonth_Step_Fragment ;

    /**
     * isWho 7 group.
     */
    private Sleep_List_MyReport_Fragment mSleep_List_MyReport_Fragment ;
    private Day_Sleep_Fragment mDay_Sleep_Fragment ;
    private Week_Sleep_Fragment mWeek_Sleep_Fragment ;
    private Month_Sleep_Fragment mMonth_Sleep_Fragment ;


    /**
     * These lifecycle overrides only call through to Fragment; all view setup and the first child
     * fragment come from onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the fragment's view tree. Every binding, listener and the default child fragment are
     * set up here before the view is returned, so onClick can only be reached after the state
     * fields hold valid values.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to container itself;
        // passing true would hand back the container instead of the inflated layout.
        View contentView = inflater.inflate(R.layout.fragment_leftmenu_myreport, container, false);

        initUI(contentView);
        return contentView;
    }

    /**
     * Binds each widget by id from the inflated layout. Every clickable view gets this fragment as
     * its listener, so all user actions go through the single switch in onClick.
     */
    private void initUI(View leftMenuView) {
        tv_datacount_hr = (TextView) leftMenuView.findViewById(R.id.tv_datacount_tab_hr);
        tv_datacount_ecg = (TextView) leftMenuView.findViewById(R.id.tv_datacount_tab_ecg);
        tv_datacount_blood = (TextView) leftMenuView.findViewById(R.id.tv_datacount_tab_bp);
        tv_datacount_step = (TextView) leftMenuView.findViewById(R.id.tv_datacount_tab_step);
        tv_datacount_sleep = (TextView) leftMenuView.findViewById(R.id.tv_datacount_tab_sleep);
        tv_datacount_hrv = (TextView) leftMenuView.findViewById(R.id.tv_datacount_tab_hrv);
        tv_datacount_br = (TextView) leftMenuView.findViewById(R.id.tv_datacount_tab_br);


        // All seven metric tabs share one listener; onClick tells them apart by view id.
        tv_datacount_hr.setOnClickListener(this);
        tv_datacount_ecg.setOnClickListener(this);
        tv_datacount_blood.setOnClickListener(this);
        tv_datacount_step.setOnClickListener(this);
        tv_datacount_sleep.setOnClickListener(this);
        tv_datacount_hrv.setOnClickListener(this);
        tv_datacount_br.setOnClickListener(this);

        // The period labels are clickable too, and their colors are reset by both the period cases
        // and the metric tab cases in onClick.
        tv_report_day = (TextView) leftMenuView.findViewById(R.id.tv_day);
        tv_report_week = (TextView) leftMenuView.findViewById(R.id.tv_week);
        tv_report_month = (TextView) leftMenuView.findViewById(R.id.tv_month);
        tv_report_day.setOnClickListener(this);
        tv_report_week.setOnClickListener(this);
        tv_report_month.setOnClickListener(this);


        // Starting visibility of these buttons comes from the layout XML; after that only onClick
        // changes it.
        rl_list  = (RelativeLayout) leftMenuView.findViewById(R.id.rl_lista);
        rl_help  = (RelativeLayout) leftMenuView.findViewById(R.id.rl_helpa);
        rl_share  = (RelativeLayout) leftMenuView.findViewById(R.id.rl_sharea);
        rl_list.setOnClickListener(this);
        rl_share.setOnClickListener(this);
        rl_help.setOnClickListener(this);

        // Registered like the other buttons so that tapping rl_qushi in list mode rebuilds the
        // chart for the saved isWho and isDate.
        rl_qushi  = (RelativeLayout) leftMenuView.findViewById(R.id.rl_qushi);
        rl_searcha  = (RelativeLayout) leftMenuView.findViewById(R.id.rl_searcha);
        rl_qushi.setOnClickListener(this);
        rl_searcha.setOnClickListener(this);


        // Kept in a field so that sharePicture can measure the same frame that holds the child
        // fragment.
        fl_share  = (FrameLayout) leftMenuView.findViewById(R.id.framelayout_datacountcontent);

        // Must be the last step: setDefualt colors tv_datacount_hr and tv_report_day, which are
        // only bound above, and calling it earlier would throw a NullPointerException.
        setDefualt();
    }



    private void setDefualt(){
        // Selects the starting screen: the Hr metric on its day chart, with the matching labels
        // highlighted. isWho and isDate must be set here because every later handler switches on
        // them. While they are still 0, no case matches and a click commits an empty transaction.
        // This uses this fragment's child fragment manager, the same one onClick uses, so later
        // replaces act on the same content frame.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        mDay_Hr_Fragment=new Day_Hr_Fragment();
        // commit() schedules the transaction instead of running it at once, so the Day_Hr_Fragment
        // is attached after this method and onCreateView return.
        transaction.replace(R.id.framelayout_datacountcontent,mDay_Hr_Fragment).commit();
        tv_datacount_hr.setTextColor(getResources().getColor(R.color.color_blacklinecolor));
        tv_report_day.setTextColor(getResources().getColor(R.color.color_blacklinecolor));
        isWho=1;
        isDate=1;
    }


    /**
     * Handles every click in the fragment with one child transaction that is begun before the
     * switch and committed after it. Each branch queues at most one replace on the content frame,
     * so the frame always shows one child at a time. Branches that queue nothing (share, help, or
     * a state value with no matching case) still reach the final commit with an empty transaction.
     * Example: in list mode with isWho 3 and isDate 2, tapping rl_qushi reaches the case 3 / case
     * 2 pair and shows a new Week_Bp_Fragment.
     */
    @Override
    public void onClick(View v) {
        // The child manager, the same one setDefualt uses, so each replace swaps whatever the last
        // transaction put into the frame.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (v.getId()) {
            //日周月
            case R.id.tv_day:
                if(isList){
                    rl_qushi.setVisibility(View.GONE);
                    rl_searcha.setVisibility(View.GONE);
                    rl_list.setVisibility(View.VISIBLE);
                    rl_share.setVisibility(View.VISIBLE);
                    rl_help.setVisibility(View.VISIBLE);
                }
                // isWho picks the metric. A value outside 1 to 7 matches no case, so no replace is
                // queued and the frame keeps its content, although isDate and the label colors
                // below still change.
                switch (isWho) {
                    case 1:
                        mDay_Hr_Fragment = new Day_Hr_Fragment();
                        transaction.replace(R.id.framelayout_datacountcontent, mDay_Hr_Fragment);
                        break;
                    case 2:
                        mDay_ECG_Fragment = new Day_ECG_Fragment();
                        transaction.replace(R.id.framelayout_datacountcontent, mDay_ECG_Fragment);
                        break;
                    case 3:
                        mDay_Bp_Fragment = new Day_Bp_Fragment();
                        transaction.replace(R.id.framelayout_datacountcontent, mDay_Bp_Fragment);
                        break;
                    case 4:
                        mDay_BR_Fragment = new Day_BR_Fragment();
                        transaction.replace(R.id.framelayout_datacountcontent, mDay_BR_Fragment);
                        break;
                    case 5:
                        mDay_Hrv_Fragment = new Day_Hrv_Fragment();
                        transaction.replace(R.id.framelayout_datacountcontent, mDay_Hrv_Fragment);
                        break;
                    case 6:
                        mDay_Step_Fragment = new Day_Step_Fragment();
                        transaction.replace(R.id.framelayout_datacountcontent, mDay_Step_Fragment);
                        break;
                    case 7:
                        mDay_Sleep_Fragment = new Day_Sleep_Fragment();
                        transaction.replace(R.id.framelayout_datacountcontent, mDay_Sleep_Fragment);
                        break;
                }
                // Recorded so that returning from the list through rl_qushi rebuilds the same
                // period, and so the list branch leaves the chosen period unchanged.
                isDate=1;
                tv_report_day.setTextColor(getResources().getColor(R.color.color_blacklinecolor));
                tv_report_week.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_report_month.setTextColor(getResources().getColor(R.color.color_gray_title));
                break;
            // Week period: same flow as the day case, with the week fragment of each metric and
            // isDate set to 2.
            case R.id.tv_week:
                if(isList){
                    rl_qushi.setVisibility(View.GONE);
                    rl_searcha.setVisibility(View.GONE);
                    rl_list.setVisibility(View.VISIBLE);
                    rl_share.setVisibility(View.VISIBLE);
                    rl_help.setVisibility(View.VISIBLE);
                }
                // Same metric mapping as the day case: 1 Hr, 2 ECG, 3 Bp, 4 BR, 5 HRV, 6 Step, 7
                // Sleep.
                switch (isWho) {
                    case 1:
                        mWeek_Hr_Fragment = new Week_Hr_Fragment();
                        transaction.replace(R.id.framelayout_datacountcontent, mWeek_Hr_Fragment);
                        break;
                    case 2:
                        mWeek_ECG_Fragment = new Week_ECG_Fragment();
                        transaction.replace(R.id.framelayout_datacountcontent, mWeek_ECG_Fragment);
                        break;
                    case 3:
                        mWeek_Bp_Fragment = new Week_Bp_Fragment();
                        transaction.replace(R.id.framelayout_datacountcontent, mWeek_Bp_Fragment);
                        break;
                    case 4:
                        mWeek_BR_Fragment = new Week_BR_Fragment();
                        transaction.replace(R.id.framelayout_datacountcontent, mWeek_BR_Fragment);
                        break;
                    case 5:
                        mWeek_HRV_Fragment = new Week_HRV_Fragment();
                        transaction.replace(R.id.framelayout_datacountcontent, mWeek_HRV_Fragment);
                        break;
                    case 6:
                        mWeek_Step_Fragment = new Week_Step_Fragment();
                        transaction.replace(R.id.framelayout_datacountcontent, mWeek_Step_Fragment);
                        break;
                    case 7:
                        mWeek_Sleep_Fragment = new Week_Sleep_Fragment();
                        transaction.replace(R.id.framelayout_datacountcontent, mWeek_Sleep_Fragment);
                        break;

                }
                isDate=2;
                tv_report_day.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_report_week.setTextColor(getResources().getColor(R.color.color_blacklinecolor));
                tv_report_month.setTextColor(getResources().getColor(R.color.color_gray_title));
                break;
            // Month period: same flow again, with isDate set to 3; the visibility calls inside are
            // only in a different order than in the day and week cases.
            case R.id.tv_month:
                if(isList){
                    rl_qushi.setVisibility(View.GONE);
                    rl_searcha.setVisibility(View.GONE);
                    rl_share.setVisibility(View.VISIBLE);
                    rl_list.setVisibility(View.VISIBLE);
                    rl_help.setVisibility(View.VISIBLE);
                }
                switch (isWho) {
                    case 1:
                        mMonth_Hr_Fragment = new Month_Hr_Fragment();
                        transaction.replace(R.id.framelayout_datacountcontent, mMonth_Hr_Fragment);
                        break;
                    case 2:
                        mMonth_ECG_Fragment = new Month_ECG_Fragment();
                        transaction.replace(R.id.framelayout_datacountcontent, mMonth_ECG_Fragment);
                        break;
                    case 3:
                        mMonth_Bp_Fragment = new Month_Bp_Fragment();
                        transaction.replace(R.id.framelayout_datacountcontent, mMonth_Bp_Fragment);
                        break;
                    case 4:
                        mMonth_BR_Fragment = new Month_BR_Fragment();
                        transaction.replace(R.id.framelayout_datacountcontent, mMonth_BR_Fragment);
                        break;
                    case 5:
                        mMonth_HRV_Fragment = new Month_HRV_Fragment();
                        transaction.replace(R.id.framelayout_datacountcontent, mMonth_HRV_Fragment);
                        break;
                    case 6:
                        mMonth_Step_Fragment = new Month_Step_Fragment();
                     transaction.replace(R.id.framelayout_datacountcontent, mMonth_Step_Fragment);

                        break;
                    case 7:
                        mMonth_Sleep_Fragment = new Month_Sleep_Fragment();
                        transaction.replace(R.id.framelayout_datacountcontent, mMonth_Sleep_Fragment);
                        break;


                }
                isDate=3;
                tv_report_day.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_report_week.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_report_month.setTextColor(getResources().getColor(R.color.color_blacklinecolor));
                break;

            //列表
            case R.id.rl_lista:
                switch (isWho) {
                    case 1:
                        mHrList_MyReport_Fragment = new HrList_MyReport_Fragment();
                        transaction.replace(R.id.framelayout_datacountcontent, mHrList_MyReport_Fragment);
                        break;
                    case 2:
                        mEcg_List_MyReport_Fragment = new Ecg_List_MyReport_Fragment();
                        transaction.replace(R.id.framelayout_datacountcontent, mEcg_List_MyReport_Fragment);
                        break;
                    case 3:
                        mBp_List_MyReport_Fragment = new Bp_List_MyReport_Fragment();
                        transaction.replace(R.id.framelayout_datacountcontent, mBp_List_MyReport_Fragment);
                        break;
                    case 4:
                        mBr_List_MyReport_Fragment = new Br_List_MyReport_Fragment();
                        transaction.replace(R.id.framelayout_datacountcontent, mBr_List_MyReport_Fragment);
                        break;
                    case 5:
                        mHrv_List_MyReport_Fragment = new Hrv_List_MyReport_Fragment();
                        transaction.replace(R.id.framelayout_datacountcontent, mHrv_List_MyReport_Fragment);
                        break;
                    case 6:
                        mStep_List_MyReport_Fragment = new Step_List_MyReport_Fragment();
                        transaction.replace(R.id.framelayout_datacountcontent, mStep_List_MyReport_Fragment);
                        break;
                    case 7:
                        mSleep_List_MyReport_Fragment = new Sleep_List_MyReport_Fragment();
                        transaction.replace(R.id.framelayout_datacountcontent, mSleep_List_MyReport_Fragment);
                        break;

                }
                // Entering list mode: only rl_qushi stays visible, so the user can return to the
                // chart but cannot open list, share or help while the list is shown.
                isList=true;
                rl_qushi.setVisibility(View.VISIBLE);
                rl_searcha.setVisibility(View.GONE);
                rl_list.setVisibility(View.GONE);
                rl_share.setVisibility(View.GONE);
                rl_help.setVisibility(View.GONE);
                break;

            //曲线
            case R.id.rl_qushi:
                // Cleared before the rebuild so that later period and metric clicks skip their
                // list-mode toolbar reset.
                isList=false;
                rl_qushi.setVisibility(View.GONE);
                rl_searcha.setVisibility(View.GONE);
                rl_list.setVisibility(View.VISIBLE);
                rl_share.setVisibility(View.VISIBLE);
                rl_help.setVisibility(View.VISIBLE);

                switch (isWho) {
                    case 1:
                        switch (isDate) {
                            case 1:
                                mDay_Hr_Fragment = new Day_Hr_Fragment();
                                transaction.replace(R.id.framelayout_datacountcontent, mDay_Hr_Fragment);
                                break;
                            case 2:
                                mWeek_Hr_Fragment = new Week_Hr_Fragment();
                                transaction.replace(R.id.framelayout_datacountcontent, mWeek_Hr_Fragment);
                                break;
                            case 3:
                                mMonth_Hr_Fragment = new Month_Hr_Fragment();
                                transaction.replace(R.id.framelayout_datacountcontent, mMonth_Hr_Fragment);
                                break;

                        }
                        break;
                    case 2:
                        switch (isDate) {
                            case 1:
                                mDay_ECG_Fragment = new Day_ECG_Fragment();
                                transaction.replace(R.id.framelayout_datacountcontent, mDay_ECG_Fragment);
                                break;
                            case 2:
                                mWeek_ECG_Fragment = new Week_ECG_Fragment();
                                transaction.replace(R.id.framelayout_datacountcontent, mWeek_ECG_Fragment);
                                break;
                            case 3:
                                mMonth_ECG_Fragment = new Month_ECG_Fragment();
                                transaction.replace(R.id.framelayout_datacountcontent, mMonth_ECG_Fragment);
                                break;
                        }
                        break;
                    case 3:
                        switch (isDate) {
                            case 1:
                                mDay_Bp_Fragment = new Day_Bp_Fragment();
                                transaction.replace(R.id.framelayout_datacountcontent, mDay_Bp_Fragment);
                                break;
                            case 2:
                                mWeek_Bp_Fragment = new Week_Bp_Fragment();
                                transaction.replace(R.id.framelayout_datacountcontent, mWeek_Bp_Fragment);
                                break;
                            case 3:
                                mMonth_Bp_Fragment = new Month_Bp_Fragment();
                                transaction.replace(R.id.framelayout_datacountcontent, mMonth_Bp_Fragment);
                                break;
                        }
                        break;
                    case 4:
                        switch (isDate) {
                            case 1:
                                mDay_BR_Fragment = new Day_BR_Fragment();
                                transaction.replace(R.id.framelayout_datacountcontent, mDay_BR_Fragment);
                                break;
                            case 2:
                                mWeek_BR_Fragment = new Week_BR_Fragment();
                                transaction.replace(R.id.framelayout_datacountcontent, mWeek_BR_Fragment);
                                break;
                            case 3:
                                mMonth_BR_Fragment = new Month_BR_Fragment();
                                transaction.replace(R.id.framelayout_datacountcontent, mMonth_BR_Fragment);
                                break;
                        }
                        break;
                    case 5:
                        switch (isDate) {
                            case 1:
                                mDay_Hrv_Fragment = new Day_Hrv_Fragment();
                                transaction.replace(R.id.framelayout_datacountcontent, mDay_Hrv_Fragment);
                                break;
                            case 2:
                                mWeek_HRV_Fragment = new Week_HRV_Fragment();
                                transaction.replace(R.id.framelayout_datacountcontent, mWeek_HRV_Fragment);
                                break;
                            case 3:
                                mMonth_HRV_Fragment = new Month_HRV_Fragment();
                                transaction.replace(R.id.framelayout_datacountcontent, mMonth_HRV_Fragment);
                                break;
                        }
                        break;
                    case 6:
                        switch (isDate) {
                            case 1:
                                mDay_Step_Fragment = new Day_Step_Fragment();
                                transaction.replace(R.id.framelayout_datacountcontent, mDay_Step_Fragment);
                                break;
                            case 2:
                                mWeek_Step_Fragment = new Week_Step_Fragment();
                                transaction.replace(R.id.framelayout_datacountcontent, mWeek_Step_Fragment);
                                break;
                            case 3:
                                mMonth_Step_Fragment = new Month_Step_Fragment();
                                transaction.replace(R.id.framelayout_datacountcontent, mMonth_Step_Fragment);
                                break;
                        }
                        break;
                    case 7:
                        switch (isDate) {
                            case 1:
                                mDay_Sleep_Fragment = new Day_Sleep_Fragment();
                                transaction.replace(R.id.framelayout_datacountcontent, mDay_Sleep_Fragment);
                                break;
                            case 2:
                                mWeek_Sleep_Fragment = new Week_Sleep_Fragment();
                                transaction.replace(R.id.framelayout_datacountcontent, mWeek_Sleep_Fragment);
                                break;
                            case 3:
                                mMonth_Sleep_Fragment = new Month_Sleep_Fragment();
                                transaction.replace(R.id.framelayout_datacountcontent, mMonth_Sleep_Fragment);
                                break;
                        }
                        break;
                }
                break;

            //分享
            case R.id.rl_sharea:
                sharePicture(fl_share);
                break;
            //帮助
            case R.id.rl_helpa:
                // The "help_flag" extra carries the current isWho value, 1 to 7, into
                // Hlep_MyReport_Activity.
                Intent intent = new Intent(getActivity(),  Hlep_MyReport_Activity.class);
                intent.putExtra("help_flag",isWho);
                startActivity(intent);
                break;

            //目标
            case R.id.tv_datacount_tab_hr:
                mDay_Hr_Fragment=new Day_Hr_Fragment();
                transaction.replace(R.id.framelayout_datacountcontent,mDay_Hr_Fragment);

                tv_datacount_br.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_step.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_hrv.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_sleep.setTextColor(getResources().getColor(R.color.color_gray_title));

                tv_datacount_hr.setTextColor(getResources().getColor(R.color.color_blacklinecolor));
                tv_datacount_ecg.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_blood.setTextColor(getResources().getColor(R.color.color_gray_title));
                isWho=1;
                isDate=1;
                tv_report_day.setTextColor(getResources().getColor(R.color.color_blacklinecolor));
                tv_report_week.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_report_month.setTextColor(getResources().getColor(R.color.color_gray_title));
                // Same toolbar reset as in the period cases; it runs only when isList is true.
                if(isList){
                    rl_qushi.setVisibility(View.GONE);
                    rl_searcha.setVisibility(View.GONE);
                    rl_list.setVisibility(View.VISIBLE);
                    rl_share.setVisibility(View.VISIBLE);
                    rl_help.setVisibility(View.VISIBLE);
                }
                break;

            // ECG tab: same steps as the Hr tab with isWho 2 and Day_ECG_Fragment.
            case R.id.tv_datacount_tab_ecg:
                mDay_ECG_Fragment=new Day_ECG_Fragment();
                transaction.replace(R.id.framelayout_datacountcontent,mDay_ECG_Fragment);

                tv_datacount_br.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_hrv.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_step.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_sleep.setTextColor(getResources().getColor(R.color.color_gray_title));

                tv_datacount_ecg.setTextColor(getResources().getColor(R.color.color_blacklinecolor));
                tv_datacount_blood.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_hr.setTextColor(getResources().getColor(R.color.color_gray_title));
                isWho=2;
                isDate=1;
                tv_report_day.setTextColor(getResources().getColor(R.color.color_blacklinecolor));
                tv_report_week.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_report_month.setTextColor(getResources().getColor(R.color.color_gray_title));
                if(isList){
                    rl_qushi.setVisibility(View.GONE);
                    rl_searcha.setVisibility(View.GONE);
                    rl_list.setVisibility(View.VISIBLE);
                    rl_share.setVisibility(View.VISIBLE);
                    rl_help.setVisibility(View.VISIBLE);
                }
                break;

            // Bp tab, labelled by tv_datacount_blood: isWho 3 and Day_Bp_Fragment.
            case R.id.tv_datacount_tab_bp:
                mDay_Bp_Fragment=new Day_Bp_Fragment();
                transaction.replace(R.id.framelayout_datacountcontent,mDay_Bp_Fragment);
                tv_datacount_br.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_hrv.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_sleep.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_step.setTextColor(getResources().getColor(R.color.color_gray_title));

                tv_datacount_blood.setTextColor(getResources().getColor(R.color.color_blacklinecolor));
                tv_datacount_hr.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_ecg.setTextColor(getResources().getColor(R.color.color_gray_title));
                isWho=3;
                isDate=1;
                tv_report_day.setTextColor(getResources().getColor(R.color.color_blacklinecolor));
                tv_report_week.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_report_month.setTextColor(getResources().getColor(R.color.color_gray_title));
                if(isList){
                    rl_qushi.setVisibility(View.GONE);
                    rl_searcha.setVisibility(View.GONE);
                    rl_list.setVisibility(View.VISIBLE);
                    rl_share.setVisibility(View.VISIBLE);
                    rl_help.setVisibility(View.VISIBLE);
                }
                break;

            // BR tab: isWho 4 and Day_BR_Fragment.
            case R.id.tv_datacount_tab_br:
                mDay_BR_Fragment=new Day_BR_Fragment();
                transaction.replace(R.id.framelayout_datacountcontent,mDay_BR_Fragment);
                tv_datacount_br.setTextColor(getResources().getColor(R.color.color_blacklinecolor));
                tv_datacount_hrv.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_sleep.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_step.setTextColor(getResources().getColor(R.color.color_gray_title));

                tv_datacount_blood.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_hr.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_ecg.setTextColor(getResources().getColor(R.color.color_gray_title));
                isWho=4;
                isDate=1;
                tv_report_day.setTextColor(getResources().getColor(R.color.color_blacklinecolor));
                tv_report_week.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_report_month.setTextColor(getResources().getColor(R.color.color_gray_title));
                if(isList){
                    rl_qushi.setVisibility(View.GONE);
                    rl_searcha.setVisibility(View.GONE);
                    rl_list.setVisibility(View.VISIBLE);
                    rl_share.setVisibility(View.VISIBLE);
                    rl_help.setVisibility(View.VISIBLE);
                }
                break;
            // HRV tab: isWho 5 and Day_Hrv_Fragment.
            case R.id.tv_datacount_tab_hrv:
                mDay_Hrv_Fragment=new Day_Hrv_Fragment();
                transaction.replace(R.id.framelayout_datacountcontent,mDay_Hrv_Fragment);
                tv_datacount_hrv.setTextColor(getResources().getColor(R.color.color_blacklinecolor));
                tv_datacount_br.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_sleep.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_step.setTextColor(getResources().getColor(R.color.color_gray_title));

                tv_datacount_blood.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_hr.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_ecg.setTextColor(getResources().getColor(R.color.color_gray_title));
                isWho=5;
                isDate=1;
                tv_report_day.setTextColor(getResources().getColor(R.color.color_blacklinecolor));
                tv_report_week.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_report_month.setTextColor(getResources().getColor(R.color.color_gray_title));
                if(isList){
                    rl_qushi.setVisibility(View.GONE);
                    rl_searcha.setVisibility(View.GONE);
                    rl_list.setVisibility(View.VISIBLE);
                    rl_share.setVisibility(View.VISIBLE);
                    rl_help.setVisibility(View.VISIBLE);
                }
                break;
            // Step tab: isWho 6 and Day_Step_Fragment.
            case R.id.tv_datacount_tab_step:
                mDay_Step_Fragment=new Day_Step_Fragment();
                transaction.replace(R.id.framelayout_datacountcontent,mDay_Step_Fragment);
                tv_datacount_br.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_hrv.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_sleep.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_step.setTextColor(getResources().getColor(R.color.color_blacklinecolor));

                tv_datacount_blood.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_hr.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_ecg.setTextColor(getResources().getColor(R.color.color_gray_title));
                isWho=6;
                isDate=1;
                tv_report_day.setTextColor(getResources().getColor(R.color.color_blacklinecolor));
                tv_report_week.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_report_month.setTextColor(getResources().getColor(R.color.color_gray_title));
                if(isList){
                    rl_qushi.setVisibility(View.GONE);
                    rl_searcha.setVisibility(View.GONE);
                    rl_list.setVisibility(View.VISIBLE);
                    rl_share.setVisibility(View.VISIBLE);
                    rl_help.setVisibility(View.VISIBLE);
                }
                break;
            // Sleep tab: isWho 7 and Day_Sleep_Fragment.
            case R.id.tv_datacount_tab_sleep:
                mDay_Sleep_Fragment=new Day_Sleep_Fragment();
                transaction.replace(R.id.framelayout_datacountcontent,mDay_Sleep_Fragment);
                tv_datacount_br.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_hrv.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_sleep.setTextColor(getResources().getColor(R.color.color_blacklinecolor));
                tv_datacount_step.setTextColor(getResources().getColor(R.color.color_gray_title));

                tv_datacount_blood.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_hr.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_datacount_ecg.setTextColor(getResources().getColor(R.color.color_gray_title));
                isWho=7;
                isDate=1;
                tv_report_day.setTextColor(getResources().getColor(R.color.color_blacklinecolor));
                tv_report_week.setTextColor(getResources().getColor(R.color.color_gray_title));
                tv_report_month.setTextColor(getResources().getColor(R.color.color_gray_title));
                if(isList){
                    rl_qushi.setVisibility(View.GONE);
                    rl_searcha.setVisibility(View.GONE);
                    rl_list.setVisibility(View.VISIBLE);
                    rl_share.setVisibility(View.VISIBLE);
                    rl_help.setVisibility(View.VISIBLE);
                }
                break;

        }
        // One commit for every branch; FragmentTransaction.commit() throws an
        // IllegalStateException if it runs after the host activity has saved its state.
        transaction.commit();


    }
    /**
     * 分享报告
     *
     * @param rl
     */
    private void sharePicture(FrameLayout rl) {

        // getLocationOnScreen fills the array with the frame's top-left x and y in screen pixels.
        // Together with width and height they describe the rectangle passed to
        // ScreenCapture.getBitmap. For example, a frame at (0, 300) that is 1080 by 1200 gives the
        // call x 0, y 300, width 1080, height 1200.
        int[] location = new int[2];
        rl.getLocationOnScreen(location);
        // Debug logs with an empty tag that print the array length, the coordinates and the frame
        // size before the capture.
        Log.d("", "" + location.length);
        Log.d("", "x" + location[0]);
        Log.d("", "y" + location[1]);
        Log.d("", "getHeightx" + rl.getHeight());
        Log.d("", "getWidthy" + rl.getWidth());


        Log.d("","initData2screenshot");
        try {
            // A non-null result is used as a local image path for sharing; null shows the
            // toast_share_null message, and any exception from the capture or the share setup
            // shows toast_share_error as a long toast.
            String savePath = ScreenCapture.getBitmap(getActivity(), location[0],location[1],rl.getWidth(),rl.getHeight());
            if(savePath!=null){
                showShare(savePath);
            }else{
                UIToastUtil.setToast(getActivity(), getResources().getString(R.string.toast_share_null));
            }
        } catch (Exception e) {
            UIToastUtil.setLongToast(getActivity(), getResources().getString(R.string.toast_share_error));
        }

    }


    /**
     * Opens the share dialog for the image at path. ShareSDK is initialized with the current
     * activity on every call, before the OnekeyShare instance is built.
     */
    private void showShare(String path) {
        ShareSDK.initSDK(getActivity());
        // Only the image path and the site name, taken from R.string.app_name, carry content;
        // title, text, comment and site URL are set to empty strings.
        OnekeyShare oks = new OnekeyShare();
        // title标题
        oks.setTitle("");
        // text是分享文本
        oks.setText("");
        // 本地图片路径
        oks.setImagePath(path);
        // comment是对这条分享的评论
        oks.setComment("");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("");
        // 启动分享GUI
        oks.show(getActivity());
    }




    /**
     * The dialog opened by showProgress; closeProgress sets it back to null so that a repeated
     * close does nothing.
     */
    protected ProgressDialog pd;
    /**
     * 加载显示界面
     */
    private void showProgress() {
        // A new dialog is built on each call; it is indeterminate and cannot be cancelled by the
        // user, so it stays on screen until closeProgress dismisses it.
        pd = new ProgressDialog(getActivity());
        pd.setTitle(getString(R.string.loading));
        pd.setMessage(getString(R.string.text_text_dialog_registration));
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.show();
    }

    /**
     * 关闭显示界面
     */
    private void closeProgress() {
        // The null check lets closeProgress be called when no dialog is open or after it has
        // already been closed.
        if (pd != null) {
            pd.dismiss();
        	pd = null;
        }
    }

}
