/*
 * Hosts a two-tab screen inside MainActivity whose child container shows either the followed-users
 * list or the followers list, chosen by a RadioGroup. The followed-users child is built once in
 * the constructor with this fragment as its WeCareStatusListener, so that child's callbacks enable
 * or grey out the add-user icon. On view creation a stored VIP flag decides between an upgrade
 * banner that links to a store page and, for members, an optional trial dialog driven by the
 * arguments. Tab switches and the SHOW_DIALOG argument open a spinner held in the static
 * MainActivity.m_pDialog, which this class never dismisses.
 */
package com.soltetix.w22androidapp.fragment.wecare;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.fragment.vip.FlagTrailVipDialog;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.TextViewUtil;
import com.braveto.helo.GlobalData;

public class WeCareFragment extends Fragment implements android.view.View.OnClickListener,WeCareStatusListener{
    /**
     * Read in onCreateView: 0 shows the upgrade banner, 1 hides it and may open the trial dialog,
     * and any other value leaves the banner as the layout defines it.
     */
    private int vip=0;
    /**
     * Read only in showFlagTrailVip, and the dialog needs it to equal 1.
     */
    private int flag_trail_vip=0;
    /**
     * One instance is reused for every visit to the following tab, so replace() re-attaches the
     * same object and the listener set in the constructor stays in place.
     */
    private WeCareFollowingFragment mWeCareFollowingFragment;
    private ImageView ivWecareAdd;
    private RadioGroup radioGroup;
    private TextView tv_wecare_vip;
    private ImageView iv_vip_point;
    private TextView tv_wecare_upgrade;
    private RelativeLayout rl_vip_wecare;
    public WeCareFragment() {
        // The listener is wired before any view exists, which is why both status callbacks check
        // ivWecareAdd for null.
        mWeCareFollowingFragment = new WeCareFollowingFragment();
        mWeCareFollowingFragment.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wecare, container, false);
        // setViews has to run first, because setDefaultListview and setListener use ivWecareAdd
        // and radioGroup, which are only found there.
        setViews(view);
        setDefaultListview();
        setListener();
        // The host must be MainActivity, or this cast throws. TOUCHMODE_NONE set here is undone by
        // TOUCHMODE_FULLSCREEN in onDestroy.
        MainActivity context = ((MainActivity) getActivity());
        // 禁止滑出侧边菜单
        context.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        //仅用于 判断是否已经广告
        vip = PrefUtils.getInt(getActivity(), "VIP_HELO_WORLD_ACCOUNT", 0);
        // Example: a stored 0 makes the upgrade text visible and clickable, while a stored 1 hides
        // the banner and then checks for the trial dialog.
        if (vip == 0){
            showVipView();
        } else if (vip ==1){
            hideVipView();
            showFlagTrailVip();
        }
        // With no arguments, or with SHOW_DIALOG absent or false, no spinner is shown.
        Bundle argsDialog = getArguments();
        if (argsDialog!=null) {
            boolean isShow = argsDialog.getBoolean("SHOW_DIALOG");
            if (isShow) {
                showDialog();
            }
        }
        return view;
    }
    /**
     * 显示等待进度条
     */
    private void showDialog() {
        setProgressWait();
    }
    /**
     * 显示广告提示
     */
    private void showFlagTrailVip() {
        // If there are no arguments or FLAG_TRAIL_VIP_KEY_FIRST is absent, first stays 0, so the
        // dialog appears only when that argument and the stored trial flag both equal 1.
        Bundle args1 = getArguments();
        int first = 0;
        if (args1!=null) {
            first= args1.getInt("FLAG_TRAIL_VIP_KEY_FIRST");
        }
        flag_trail_vip = PrefUtils.getInt(getActivity(), "VIP_HELO_WORLD_ACCOUNT_FLAGTRIAL", 0);
        if (flag_trail_vip == 1 && first == 1){
                // The dialog gets FLAG_PAGE = 1 and is shown with an empty tag on the activity's
                // fragment manager rather than the child manager.
                Bundle args = new Bundle();
                args.putInt("FLAG_PAGE",1);
                FlagTrailVipDialog mFlagTrailVipDialog = new FlagTrailVipDialog();
                mFlagTrailVipDialog.setArguments(args);
                mFlagTrailVipDialog.show(getActivity().getSupportFragmentManager(), "");
        }
    }

    /**
     * app 的广告提示
     */
    private void showVipView(){
        tv_wecare_vip.setVisibility(View.VISIBLE);
        iv_vip_point.setVisibility(View.VISIBLE);
        tv_wecare_upgrade.setVisibility(View.VISIBLE);
        //设置监听
        tv_wecare_upgrade.setOnClickListener(this);
        //背景半透明
        rl_vip_wecare.setBackgroundColor(Color.parseColor("#AFFFFFFF"));
    }

    /**
     * app 会员
     */
    private void hideVipView(){
        // The upgrade text keeps its click listener, but it is GONE here and so cannot receive
        // clicks.
        tv_wecare_vip.setVisibility(View.GONE);
        iv_vip_point.setVisibility(View.GONE);
        tv_wecare_upgrade.setVisibility(View.GONE);
        //背景透明
        rl_vip_wecare.setBackgroundColor(Color.parseColor("#00FFFFFF"));
    }

    private void setListener() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //关注页面
                if (checkedId == R.id.rb_wecare_following) {
                    // The following tab brings the VIP banner container back and swaps the same
                    // reused child into the container.
                    setProgressWait();
                    rl_vip_wecare.setVisibility(View.VISIBLE);
                    FragmentManager _fm = getChildFragmentManager();
                    FragmentTransaction _tr = _fm.beginTransaction();
                    _tr.replace(R.id.fl_wecare_following, mWeCareFollowingFragment);
                    _tr.commit();
                }
                //粉丝页面
                if (checkedId == R.id.rb_wecare_follower) {
                    // The follower tab hides the banner container and builds a new
                    // WeCareFollowerFragment on every visit, so no state carries over from an
                    // earlier visit.
                    setProgressWait();
                    rl_vip_wecare.setVisibility(View.GONE);
                    FragmentManager _fm = getChildFragmentManager();
                    FragmentTransaction _tr = _fm.beginTransaction();
                    _tr.replace(R.id.fl_wecare_following, new WeCareFollowerFragment());
                    _tr.commit();
                }
            }
        });

    }
    /**
     * 注册的过程条
     */
    private void setProgressWait() {
        // Each call overwrites the static reference with a new cancelable spinner, and any code
        // that later dismisses it uses that shared field.
        MainActivity.m_pDialog = new ProgressDialog(getActivity());
        MainActivity.m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        MainActivity.m_pDialog.setMessage(getResources().getString(R.string.text_text_dialog_registration));
        MainActivity.m_pDialog.setIndeterminate(false);
        MainActivity.m_pDialog.setCancelable(true);
        Log.d("sqs",  "开始创建进度条");
        MainActivity.m_pDialog.show();
    }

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
        // Restores full-screen sliding, pairing with the TOUCHMODE_NONE set in onCreateView.
        MainActivity context = ((MainActivity) getActivity());
        // 恢复全屏滑出侧边菜单
        context.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    private void setDefaultListview() {
        // add is used here because the container starts empty, and later tab changes use replace
        // on the same container id.
        FragmentManager _fm = getChildFragmentManager();
        FragmentTransaction _tr = _fm.beginTransaction();
        _tr.add(R.id.fl_wecare_following, mWeCareFollowingFragment);
        _tr.commit();
        ivWecareAdd.setVisibility(View.VISIBLE);
    }

    private void setViews(View view) {
        ivWecareAdd = (ImageView) view.findViewById(R.id.iv_wecare_add);
        radioGroup = (RadioGroup) view.findViewById(R.id.rg_wecare);
        ivWecareAdd.setOnClickListener(this);
        // The icon starts disabled, and only moreFriendsFollowing enables it, so the add-user case
        // in onClick cannot run until the following child reports more users.
        ivWecareAdd.setEnabled(false);

        tv_wecare_vip = (TextView) view.findViewById(R.id.tv_wecare_vip);
        // The banner text is built by TextViewUtil from three string resources.
        SpannableStringBuilder setSpanString = TextViewUtil.setSOS_SpanString(getActivity(), getString(R.string.sos_vip_message1), getString(R.string.sos_vip_message2), getString(R.string.wecare_vip_message1));
        tv_wecare_vip.setText(setSpanString);

        iv_vip_point = (ImageView) view.findViewById(R.id.iv_vip_point);
        tv_wecare_upgrade = (TextView) view.findViewById(R.id.tv_wecare_upgrade);
        rl_vip_wecare = (RelativeLayout) view.findViewById(R.id.rl_vip_wecare);
    }

    @Override
    public void onClick(View v) {
        // Only the add-icon case sets newContent, so only that case switches fragments, and title
        // is passed through as null.
        Fragment newContent = null;
        String title = null;
        boolean Ismenu = true;
        Uri uri = null;
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_wecare_upgrade://升级下载
                uri = Uri.parse("https://app-server.example/store");
                // ACTION_VIEW on the parsed URI lets the system pick an app to open the store
                // page, and this fragment stays where it is.
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.iv_wecare_add://添加关注用户
                newContent = new WeCareAddUserFragment();
                // These shared static flags are set before switchFragment runs, so they are
                // already in place when switchConent receives Ismenu false.
                GlobalData.isMain = false;
                Ismenu = false;
                MainActivity.isMysetting = false;
                MainActivity.isWeCareAddUser = true;
                break;
            default:
                break;
        }
        if (newContent != null)
            switchFragment(newContent, title, Ismenu);
    }
    /**
     * Switch fragment.
     *
     * @param fragment the fragment
     * @param title    the title
     * @param IsMenu   the is menu
     */
    private void switchFragment(Fragment fragment, String title,
                                Boolean IsMenu) {
        // Does nothing when the fragment is detached or when the host is not a MainActivity.
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof MainActivity) {
            MainActivity fca = (MainActivity) getActivity();
            fca.switchConent(fragment, IsMenu);
        }

    }

    @Override
    public void noMoreFriendsFollowing() {
        // The following child calls this when no more users can be added, and it swaps in the
        // wecare_add_touming drawable and disables the icon so the add case in onClick cannot
        // fire.
        Log.d("sqs", "wecare no more 回调响应...");
        //添加好友的 提示小点
        if (ivWecareAdd!=null){
            ivWecareAdd.setImageResource(R.drawable.wecare_add_touming);
            ivWecareAdd.setEnabled(false);
        }else{
            Log.d("sqs", "ivWecareAdd 为null");
        }
    }

    @Override
    public void moreFriendsFollowing() {
        // This reverses noMoreFriendsFollowing and is the only place that makes the add icon
        // clickable.
        Log.d("sqs", "wecare 、more 回调响应...");
        //添加好友的 提示小点
        if (ivWecareAdd!=null){
            ivWecareAdd.setImageResource(R.drawable.wecare_add);
            ivWecareAdd.setEnabled(true);
        } else{
            Log.d("sqs", "ivWecareAdd 为null");
        }
    }

}
