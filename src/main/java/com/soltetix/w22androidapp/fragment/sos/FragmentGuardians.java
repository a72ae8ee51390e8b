/*
 * Shows and saves the guardian alert settings: four pairs of spinners (dys, sys, hr, br) hold
 * lower and upper limits, and three checkboxes choose who is notified. On creation the views are
 * bound, then the VIP preference decides whether the settings are shown and, if so, values saved
 * earlier are loaded into the spinners. Spinner picks update the eight low_/high_ string fields.
 * The save click validates them, writes them to preferences and sends two requests: one with the
 * limits and one with the followers picked in a dialog. Request callbacks pass UI work to the
 * Handler, and the dialog's picks come back through onActivityResult into friendId.
 */
package com.soltetix.w22androidapp.fragment.sos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.constant.FollowerInfo;
import com.soltetix.w22androidapp.fragment.vip.FlagTrailVipDialog;
import com.soltetix.w22androidapp.net.NetWorkAccessTools;
import com.soltetix.w22androidapp.utils.HttpUtil;
import com.soltetix.w22androidapp.utils.JsonUtil;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.TextViewUtil;
import com.soltetix.w22androidapp.utils.UIToastUtil;
import com.soltetix.w22androidapp.utils.UserInformationUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, spinner-selection and request listener, so each callback switches on a
 * view id or request code to tell its sources apart.
 */
public class FragmentGuardians extends Fragment implements View.OnClickListener, NetWorkAccessTools.RequestTaskListener<JSONObject>, AdapterView.OnItemSelectedListener {
	/**
	 * Request code set as the target-fragment code on the follower dialog; onActivityResult
	 * matches it to read the dialog's picks.
	 */
	public static final int DIALOG_FRAGMENT = 1003;

	/**
	 * SAVE_THRESHOLD_TO_SERVER, SAVE_FOLLOWERID_TO_SERVER and WECARE_FOLLOWER_REQUEST tag the
	 * three network calls, so onRequestStart and onRequestSuccess can switch on them; the three
	 * values must stay distinct.
	 */
	private static final int SAVE_THRESHOLD_TO_SERVER = 1004;

	/**
	 * Handler message sent when the limits save is answered with statusCode 1; it only triggers a
	 * toast.
	 */
	private static final int SAVE_THRESHOLD_TO_SERVER_SUCCESS = 1005;

	private static final int SAVE_FOLLOWERID_TO_SERVER = 1006;

	private static final int WECARE_FOLLOWER_REQUEST = 1001;

	/**
	 * Handler message that opens the follower dialog once the friend list has been parsed into the
	 * display lists.
	 */
	private static final int WECAREFROMSERVER = 1002;

	/**
	 * Sent as the pageSize parameter of the follower list request.
	 */
	private static final int pageSize = 20;

	private LinearLayout ll_radio_button1;

	private LinearLayout ll_radio_button2; 

	private View view;

	/**
	 * Read from preferences in showVip. With 0 the settings stay hidden and the upgrade text opens
	 * a store page; any other value makes that text the save button.
	 */
	private int vip = 0;

	/**
	 * Trial flag from preferences; together with the FLAG_TRAIL_VIP_KEY_FIRST argument it decides
	 * whether the trial dialog opens.
	 */
	private int flag_trail_vip = 0;

	private LinearLayout ll_radio_button3;

	/**
	 * The three checkboxes are sent as isToMe, isToSOS and isToWeCare; checkData requires at least
	 * one of them to be checked.
	 */
	private CheckBox radio_button1;

	private CheckBox radio_button2;

	private CheckBox radio_button3;

	private FollowerInfo followerInfo;

	private Spinner spinner_dys_low;

	private Spinner spinner_sys_low;

	private Spinner spinner_hr_low;

	private Spinner spinner_br_low;

	private Spinner spinner_dys_higher;

	private Spinner spinner_sys_higher;

	private Spinner spinner_hr_higher;

	private Spinner spinner_br_higher;

	private TextView tv_sos_vip;

	private TextView tv_guardian_upgrade;

	private GuardianFollowerList mGuardianFollowerList;

	/**
	 * Friends from the last follower request, filtered to appstatus "1". It is handed to the
	 * dialog, and setFollowerJsonObj later walks it to flag each friend.
	 */
	private List<FollowerInfo.FrendsInfo> frendsinfos = new ArrayList<FollowerInfo.FrendsInfo>();

	/**
	 * Parallel to userIdList: the same index means the same friend, and the id is used as text
	 * when the name is null.
	 */
	private ArrayList<String> userNameList = new ArrayList<String>();

	private ArrayList<Integer> userIdList = new ArrayList<Integer>();

	/**
	 * Progress dialog for the follower fetch and the limits save; onRequestFinish dismisses it and
	 * sets it back to null.
	 */
	private ProgressDialog m_pDialog;

	/**
	 * Ids the dialog returned as checked. It stays null until the first RESULT_OK, and while it is
	 * null setFollowerJsonObj sends an empty array.
	 */
	private List<Integer> friendId;

	private RelativeLayout rl_guardian_middle_all;
	/**
	 * Selected limits, held as the strings from the matching arrays. initView, getSpToEditText,
	 * onItemSelected and checkData set them; checkData and setJsonObj read them.
	 */
	private String low_dys;
	private String low_sys;
	private String low_hr;
	private String low_br;
	private String high_dys;
	private String high_sys;
	private String high_hr;
	private String high_br;
	/**
	 * initView must run before showVip, because showVip uses the views it binds. The touch mode
	 * turned off here is set back to fullscreen in onDestroy.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_guradian_spinner, container, false);
		initView(view);
		showVip();

		// 本页面禁止侧滑菜单响应触摸
		MainActivity context = (MainActivity) getActivity();
		context.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		return view;
	}

	/**
	 * Opens the trial dialog with FLAG_PAGE 3 only when the trial preference is 1 and the
	 * FLAG_TRAIL_VIP_KEY_FIRST argument is 1. With no arguments, first stays 0 and nothing opens.
	 */
	private void showFlagTrailVip() {

		int first = 0;

		Bundle args1 = getArguments();
		if (args1 != null) {
			first = args1.getInt("FLAG_TRAIL_VIP_KEY_FIRST");
		}
		flag_trail_vip = PrefUtils.getInt(getActivity(), "VIP_HELO_WORLD_ACCOUNT_FLAGTRIAL", 0);

		if (flag_trail_vip == 1 && first == 1) {
			Bundle args = new Bundle();
			args.putInt("FLAG_PAGE", 3);
			FlagTrailVipDialog mFlagTrailVipDialog = new FlagTrailVipDialog();
			mFlagTrailVipDialog.setArguments(args);

			mFlagTrailVipDialog.show(getActivity().getSupportFragmentManager(), "");
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 恢复侧滑菜单的触摸模式
		MainActivity context = (MainActivity) getActivity();
		context.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

	}

	/**
	 * Bundle keys under which the follower name and id lists are passed to the dialog.
	 */
	public static final String followerUserNameList = "follower_user_name_list";

	public static final String followerUserIdList = "follower_user_id_list";

	/**
	 * With vip 0 the settings block and the three checkbox rows are made INVISIBLE, so they keep
	 * their space, and the upgrade message is shown. Otherwise they are made visible, stored
	 * values are loaded and the trial dialog may open. The vip field set here also decides what
	 * the upgrade click does.
	 */
	private void showVip() {
		vip = PrefUtils.getInt(getActivity(), "VIP_HELO_WORLD_ACCOUNT", 0);
		if (vip == 0) {
			rl_guardian_middle_all.setVisibility(View.INVISIBLE);

			ll_radio_button1.setVisibility(View.INVISIBLE);

			ll_radio_button2.setVisibility(View.INVISIBLE);

			ll_radio_button3.setVisibility(View.INVISIBLE);
			SpannableStringBuilder setSpanString = TextViewUtil.setSOS_SpanString(getActivity(), getString(R.string.guardian2_vip1),getString(R.string.guardian2_vip2),getString(R.string.guardian2_vip3));

			tv_sos_vip.setText(setSpanString);
			tv_guardian_upgrade.setText(R.string.sos_vip_upgrade);
		} else {
			rl_guardian_middle_all.setVisibility(View.VISIBLE);

			ll_radio_button1.setVisibility(View.VISIBLE);

			ll_radio_button2.setVisibility(View.VISIBLE);

			ll_radio_button3.setVisibility(View.VISIBLE);

			tv_sos_vip.setText(R.string.guardian_message2);
			tv_guardian_upgrade.setText(R.string.guardian2_upgrade);

			getSpToEditText();

			showFlagTrailVip();
		}
	}

	/**
	 * Binds views and listeners, then sets every low_/high_ field to element 0 of its array.
	 * onResume calls it as well, so on each resume the eight fields go back to element 0 until a
	 * selection callback or checkData sets them again.
	 */
	private void initView(View view) {

		rl_guardian_middle_all = (RelativeLayout) view.findViewById(R.id.rl_guardian_middle_all);
		ll_radio_button1 = (LinearLayout) view.findViewById(R.id.ll_radio_button1);
		ll_radio_button2 = (LinearLayout) view.findViewById(R.id.ll_radio_button2);
		ll_radio_button3 = (LinearLayout) view.findViewById(R.id.ll_radio_button3);
		tv_sos_vip = (TextView) view.findViewById(R.id.tv_sos_vip);
		tv_guardian_upgrade = (TextView) view.findViewById(R.id.tv_guardian_upgrade);
		tv_guardian_upgrade.setOnClickListener(this);

		radio_button1 = (CheckBox) view.findViewById(R.id.radio_button1);
		radio_button2 = (CheckBox) view.findViewById(R.id.radio_button2);
		radio_button3 = (CheckBox) view.findViewById(R.id.radio_button3);

		// Only the third checkbox row has a click handler: it fetches the followers and then opens
		// the picker dialog.
		ll_radio_button3.setOnClickListener(this);


		//初始化spinner
		spinner_dys_low = (Spinner) view.findViewById(R.id.spinner_dys_low);
		spinner_sys_low = (Spinner) view.findViewById(R.id.spinner_sys_low);
		spinner_hr_low = (Spinner) view.findViewById(R.id.spinner_hr_low);
		spinner_br_low = (Spinner) view.findViewById(R.id.spinner_br_low);
		spinner_dys_higher = (Spinner) view.findViewById(R.id.spinner_dys_higher);
		spinner_sys_higher = (Spinner) view.findViewById(R.id.spinner_sys_higher);
		spinner_hr_higher = (Spinner) view.findViewById(R.id.spinner_hr_higher);
		spinner_br_higher = (Spinner) view.findViewById(R.id.spinner_br_higher);

		spinner_dys_low.setOnItemSelectedListener(this);
		spinner_sys_low.setOnItemSelectedListener(this);
		spinner_hr_low.setOnItemSelectedListener(this);
		spinner_br_low.setOnItemSelectedListener(this);
		spinner_dys_higher.setOnItemSelectedListener(this);
		spinner_sys_higher.setOnItemSelectedListener(this);
		spinner_hr_higher.setOnItemSelectedListener(this);
		spinner_br_higher.setOnItemSelectedListener(this);

		// Element 0 of each array gives the fields a value before any spinner reports a selection.
		low_dys = getResources().getStringArray(R.array.dyslower)[0];
		low_sys = getResources().getStringArray(R.array.syslower)[0];
		low_hr = getResources().getStringArray(R.array.hrlower)[0];
		low_br = getResources().getStringArray(R.array.brlower)[0];
		high_dys = getResources().getStringArray(R.array.dyshigher)[0];
		high_sys = getResources().getStringArray(R.array.syshigher)[0];
		high_hr = getResources().getStringArray(R.array.hrhigher)[0];
		high_br = getResources().getStringArray(R.array.brhigher)[0];



	}
	// 校验选中的阈值：至少勾选一种通知方式，且每项下限小于上限
	private boolean checkData() {
		boolean flag = false;

		boolean notifyOnMe = radio_button1.isChecked();
		boolean myFollowerOnSos = radio_button2.isChecked();
		boolean MyFollowerOnWeCare = radio_button3.isChecked();

		int lowerValueInt1 = spinner_dys_low.getSelectedItemPosition();
		int lowerValueInt2 = spinner_sys_low.getSelectedItemPosition();
		int lowerValueInt3 = spinner_hr_low.getSelectedItemPosition();
		int lowerValueInt4 = spinner_br_low.getSelectedItemPosition();
		int higherValueInt1 = spinner_dys_higher.getSelectedItemPosition();
		int higherValueInt2 = spinner_sys_higher.getSelectedItemPosition();
		int higherValueInt3 = spinner_hr_higher.getSelectedItemPosition();
		int higherValueInt4 = spinner_br_higher.getSelectedItemPosition();

		// The fields are refreshed from the spinner positions here, so the values checked below
		// are exactly the ones setJsonObj sends next.
		low_dys = getResources().getStringArray(R.array.dyslower)[lowerValueInt1];
		low_sys = getResources().getStringArray(R.array.syslower)[lowerValueInt2];
		low_hr = getResources().getStringArray(R.array.hrlower)[lowerValueInt3];
		low_br = getResources().getStringArray(R.array.brlower)[lowerValueInt4];
		high_dys = getResources().getStringArray(R.array.dyshigher)[higherValueInt1];
		high_sys = getResources().getStringArray(R.array.syshigher)[higherValueInt2];
		high_hr = getResources().getStringArray(R.array.hrhigher)[higherValueInt3];
		high_br = getResources().getStringArray(R.array.brhigher)[higherValueInt4];





		// With no box checked, the toast is shown and false is returned before any limits are
		// compared.
		if (!(notifyOnMe || myFollowerOnSos || MyFollowerOnWeCare)) {
			UIToastUtil.setToast(this.getActivity(), getResources().getString(R.string.guardian_notify_range4));

		} else {
			Log.d("sqs", "low_dys" + low_dys);
			Log.d("sqs", "high_dys" + high_dys);
			Log.d("sqs", "low_sys" + low_sys);
			Log.d("sqs", "high_sys" + high_sys);
			Log.d("sqs", "low_hr" + low_hr);
			// Limits are compared as parsed integers, not as positions, and the test is strict.
			// For example, strings 60 and 90 pass, but 90 and 90 fail.
			if (Integer.valueOf(low_dys) < Integer.valueOf(high_dys) && Integer.valueOf(low_sys) < Integer.valueOf(high_sys) && Integer.valueOf(low_hr) < Integer.valueOf(high_hr)
					&& Integer.valueOf(low_br) < Integer.valueOf(high_br)) {
				flag = true;
			} else {
				UIToastUtil.setToast(this.getActivity(), getResources().getString(R.string.guardian_notify_range1));
			}

		}

		return flag;


	}


	/**
	 * The upgrade text doubles as the save button. For non-VIP users it opens a store page through
	 * ACTION_VIEW; for VIP users it saves once checkData passes.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 1.获取弹窗的数据
		case R.id.ll_radio_button3:
			getWeCareFollowerData();
			break;

		case R.id.tv_guardian_upgrade:
			if (vip == 0) {
				Uri uri = Uri.parse("https://shop.example/store");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else {
				// 1. 界面有错误, 则不保存
				boolean checkData = checkData();
				if (checkData) {
					// checkData must run first because it refreshes the fields that setJsonObj
					// reads. Preferences are written from the spinner positions directly.
					getEditTextContentSaveToSP();
					// 2.存储到网络
					saveThresholdToServer();
					// Sent right after the limits save without waiting for that reply; the two
					// requests do not depend on each other.
					saveFollowerChecked();

				}
			}


			break;
		}

	}

	/**
	 * 向服务器保存guardian的follower
	 */
	private void saveFollowerChecked() {
		JSONArray setFollowerJsonObj = setFollowerJsonObj();
		Map<String, String> parameterMap = NetWorkAccessTools.getParameterMap(new String[] { "userID", "data" }, UserInformationUtils.getUserIDLocal(getActivity()), String.valueOf(setFollowerJsonObj)); //注意给的参数顺序，不然出现数据传递的错误
		Log.d("sqs", "friendId构建json对象完全:" + setFollowerJsonObj);
		NetWorkAccessTools.initNetWorkAccessTools(getActivity()).getRequest(HttpUtil.getURLWithActionName("saveWeCareGuardian.do"), parameterMap, SAVE_FOLLOWERID_TO_SERVER, this);

	}

	/**
	 * 构建follower的json

	[
		{"friendId":1,"isGuardian":0},

		{"friendId":1,"isGuardian":1}

	]
	 */
	private JSONArray setFollowerJsonObj() {
		JSONArray jArray = new JSONArray();

		// When friendId is null because the dialog never returned RESULT_OK, the array stays
		// empty.
		if (friendId != null) {
			if (frendsinfos != null) {
				Log.d("sqs", "frendsinfos.size():remove之前" + frendsinfos.size());
				List<FollowerInfo.FrendsInfo> remove_frendsinfos = new ArrayList<FollowerInfo.FrendsInfo>();

				// This is the same list object as frendsinfos, so both log lines report the same
				// size.
				remove_frendsinfos = frendsinfos;
				// Worked example: friends with ids 3, 5 and 7 and friendId [5] give {3,0}, {5,1},
				// {7,0}. With friendId empty, all three get isGuardian 0.
				for (int j = 0; j < frendsinfos.size(); j++) {

					if (friendId.isEmpty()) {
						try {
							JSONObject json = new JSONObject();
							json.put("friendId", frendsinfos.get(j).getUserId());
							json.put("isGuardian", 0);

							jArray.put(json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					for (int i = 0; i < friendId.size(); i++) {
						// Each friend gets exactly one entry. If its id is found in friendId, it
						// gets isGuardian 1 and the inner loop breaks. If the last id is passed
						// with no match, it gets isGuardian 0. If friendId is empty, the inner
						// loop never runs and the entry with isGuardian 0 is added above.
						if (frendsinfos.get(j).getUserId() != friendId.get(i)) {
							if (i == friendId.size() - 1) {
								try {
									JSONObject json = new JSONObject();
									json.put("friendId", frendsinfos.get(j).getUserId());//friendId_unchecked
									json.put("isGuardian", 0);

									jArray.put(json);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						} else {
							try {
								JSONObject json = new JSONObject();
								json.put("friendId", friendId.get(i));
								json.put("isGuardian", 1);

								jArray.put(json);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							break;
						}
					}

				}

				Log.d("sqs", "frendsinfos.size():remove之后" + remove_frendsinfos.size());

			}
		} else {
			Log.d("sqs", "friendId构建json对象时为null");
		}
		return jArray;
	}

	// 上传到服务器上去
	private void saveThresholdToServer() {
		// Sends the JSON from setJsonObj as data to saveGuardian.do. onRequestStart shows the
		// progress dialog for it, and a reply with statusCode 1 leads to a success toast.
		JSONObject setJsonObj = setJsonObj();
		Map<String, String> parameterMap = NetWorkAccessTools.getParameterMap(new String[] { "userID", "data" }, UserInformationUtils.getUserIDLocal(getActivity()), String.valueOf(setJsonObj)); //注意给的参数顺序，不然出现数据传递的错误

		NetWorkAccessTools.initNetWorkAccessTools(getActivity()).getRequest(HttpUtil.getURLWithActionName("saveGuardian.do"), parameterMap, SAVE_THRESHOLD_TO_SERVER, this);

	}

	/**
	 * 构建json对象
	 */ 
	private JSONObject setJsonObj() {
		JSONObject json = new JSONObject();
		try {

			if (low_dys != null && !"".equals(low_dys)) {
				json.put("dyastolicLower", Integer.parseInt(low_dys));
			}
			if (high_dys != null && !"".equals(high_dys)) {
				json.put("dyastolicHighter", Integer.parseInt(high_dys));
			}
			if (low_sys != null && !"".equals(low_sys)) {
				json.put("systolicLower", Integer.parseInt(low_sys));
			}
			if (high_sys != null && !"".equals(high_sys)) {
				json.put("systolicHighter", Integer.parseInt(high_sys));
			}
			if (low_hr != null && !"".equals(low_hr)) {
				json.put("heartLower", Integer.parseInt(low_hr));
			}
			if (high_hr != null && !"".equals(high_hr)) {
				json.put("heartHighter", Integer.parseInt(high_hr));
			}
			if (low_br != null && !"".equals(low_br)) {
				json.put("breathLower", Integer.parseInt(low_br));
			}
			if (high_br != null && !"".equals(high_br)) {
				json.put("breathHighter", Integer.parseInt(high_br));
			}
			int isToMe = 0;
			if (radio_button1.isChecked()) {
				isToMe = 1;

			}

			json.put("isToMe", isToMe);
			int isToSOS = 0;

			if (radio_button2.isChecked()) {
				isToSOS = 1;
			}
			json.put("isToSOS", isToSOS);

			int isToWeCare = 0;

			if (radio_button3.isChecked()) {
				isToWeCare = 1;
			}

			json.put("isToWeCare", isToWeCare);

		}

		catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Requests the follower list with the local user id and pageSize 20. onRequestSuccess handles
	 * the reply under WECARE_FOLLOWER_REQUEST and opens the picker from there.
	 */
	private void getWeCareFollowerData() {
		Map<String, String> parameterMap = NetWorkAccessTools.getParameterMap(new String[] { "userId", "pageNumber", "pageSize" }, UserInformationUtils.getUserIDLocal(getActivity()), "", pageSize + "");

		NetWorkAccessTools.initNetWorkAccessTools(getActivity()).getRequest(HttpUtil.getURLWithActionName("friends/findfollowerbycondition.action"), parameterMap, WECARE_FOLLOWER_REQUEST, this);

	}
	/**
	 * Runs the UI work that request callbacks post. WECAREFROMSERVER builds the picker dialog from
	 * the lists filled just before, and the success code shows a toast.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case WECAREFROMSERVER:
				mGuardianFollowerList = new GuardianFollowerList();
				// Setting this fragment as target with DIALOG_FRAGMENT is what routes the dialog's
				// result to onActivityResult here.
				mGuardianFollowerList.setTargetFragment(FragmentGuardians.this, DIALOG_FRAGMENT);

				// 构建参数
				Bundle args = new Bundle();
				args.putStringArrayList(followerUserNameList, userNameList);
				args.putIntegerArrayList(followerUserIdList, userIdList);
				args.putSerializable("tests", (Serializable) frendsinfos);
				args.putBoolean("ischeck", radio_button3.isChecked());
				mGuardianFollowerList.setArguments(args);

				mGuardianFollowerList.show(getActivity().getSupportFragmentManager(), "");
				break;
			case SAVE_THRESHOLD_TO_SERVER_SUCCESS:
				UIToastUtil.setToast(getActivity(), getResources().getString(R.string.guardian_sos_success_));
				break;
			}

		}
	};

	/**
	 * Loads saved limits and checkbox states from preferences into the fields and views. An empty
	 * stored limit means it was never saved: the spinner moves to a fixed default index and that
	 * element is written back, so the next load finds it. A stored value is mapped back to its
	 * index by checkPosition.
	 */
	private void getSpToEditText() {
		String lower1 = PrefUtils.getString(getActivity(), "GUARDIAN_LOWERVALUE_DYASTOLIC", "");
		String lower2 = PrefUtils.getString(getActivity(), "GUARDIAN_LOWERVALUE_SYSTOLIC", "");
		String lower3 = PrefUtils.getString(getActivity(), "GUARDIAN_LOWERVALUE_HEARTRATE", "");
		String lower4 = PrefUtils.getString(getActivity(), "GUARDIAN_LOWERVALUE_BREATHRATE", "");

		String higher1 = PrefUtils.getString(getActivity(), "GUARDIAN_HIGHERVALUE_DYASTOLIC", "");
		String higher2 = PrefUtils.getString(getActivity(), "GUARDIAN_HIGHERVALUE_SYSTOLIC", "");
		String higher3 = PrefUtils.getString(getActivity(), "GUARDIAN_HIGHERVALUE_HEARTRATE", "");
		String higher4 = PrefUtils.getString(getActivity(), "GUARDIAN_HIGHERVALUE_BREATHRATE", "");

		low_dys = lower1;
		low_sys = lower2;
		low_hr = lower3;
		low_br = lower4;
		high_dys = higher1;
		high_sys = higher2;
		high_hr = higher3;
		high_br = higher4;

		// Checkbox preferences hold "0" or "1"; any other value leaves the box as it is.
		String isCheck1 = PrefUtils.getString(getActivity(), "GUARDIAN_NOTIFYONME", "0");
		if ("0".equals(isCheck1)) {
			radio_button1.setChecked(false);
		} else if ("1".equals(isCheck1)) {
			radio_button1.setChecked(true);
		}

		String isCheck2 = PrefUtils.getString(getActivity(), "GUARDIAN_SOS_FUNCTION", "0");

		if ("0".equals(isCheck2)) {
			radio_button2.setChecked(false);
		} else if ("1".equals(isCheck2)) {
			radio_button2.setChecked(true);
		}

		String isCheck3 = PrefUtils.getString(getActivity(), "GUARDIAN_TOMYFOLLOWERONWECARE", "0");

		if ("0".equals(isCheck3)) {
			radio_button3.setChecked(false);
		} else if ("1".equals(isCheck3)) {
			radio_button3.setChecked(true);
		}

		// 没有保存过的项使用默认位置并写入sp
		if ("".equals(lower1)) {
			spinner_dys_low.setSelection(5, true);
			PrefUtils.setString(getActivity(), "GUARDIAN_LOWERVALUE_DYASTOLIC", getResources().getStringArray(R.array.dyslower)[5]);
			// On a first load the notify-me box is also checked and stored as "1", so checkData's
			// one-box rule holds without any user action.
			radio_button1.setChecked(true);
			PrefUtils.setString(getActivity(), "GUARDIAN_NOTIFYONME", "1");
		}
		else {
			int checkPosition1 = checkPosition(R.array.dyslower, lower1);
			spinner_dys_low.setSelection(checkPosition1);
		}
		if ("".equals(lower2)) {
			spinner_sys_low.setSelection(2, true);
			PrefUtils.setString(getActivity(), "GUARDIAN_LOWERVALUE_SYSTOLIC", getResources().getStringArray(R.array.syslower)[2]);
		}
		else {
			spinner_sys_low.setSelection(checkPosition(R.array.syslower,lower2));
		}

		if ("".equals(lower3)) {
			spinner_hr_low.setSelection(0,true);
			PrefUtils.setString(getActivity(), "GUARDIAN_LOWERVALUE_HEARTRATE", getResources().getStringArray(R.array.hrlower)[0]);
		}
		else {
			spinner_hr_low.setSelection(checkPosition(R.array.hrlower,lower3));
		}

		if ("".equals(lower4)) {
			spinner_br_low.setSelection(1,true);
			PrefUtils.setString(getActivity(), "GUARDIAN_LOWERVALUE_BREATHRATE", getResources().getStringArray(R.array.brlower)[1]);
		}
		else {
			spinner_br_low.setSelection(checkPosition(R.array.brlower,lower4));
		}
		if ("".equals(higher1)) {
			spinner_dys_higher.setSelection(4, true);
			PrefUtils.setString(getActivity(), "GUARDIAN_HIGHERVALUE_DYASTOLIC", getResources().getStringArray(R.array.dyshigher)[4]);
		}
		else {
			spinner_dys_higher.setSelection(checkPosition(R.array.dyshigher,higher1));
		}
		if ("".equals(higher2)) {
			spinner_sys_higher.setSelection(8, true);
			PrefUtils.setString(getActivity(), "GUARDIAN_HIGHERVALUE_SYSTOLIC", getResources().getStringArray(R.array.syshigher)[8]);
		}
		else {
			spinner_sys_higher.setSelection(checkPosition(R.array.syshigher, higher2));
		}

		if ("".equals(higher3)) {
			spinner_hr_higher.setSelection(39, true);
			PrefUtils.setString(getActivity(), "GUARDIAN_HIGHERVALUE_HEARTRATE", getResources().getStringArray(R.array.hrhigher)[39]);
		}
		else {
			spinner_hr_higher.setSelection(checkPosition(R.array.hrhigher,higher3));
		}
		if ("".equals(higher4)) {
			spinner_br_higher.setSelection(2, true);
			PrefUtils.setString(getActivity(), "GUARDIAN_HIGHERVALUE_BREATHRATE", getResources().getStringArray(R.array.brhigher)[2]);
		}
		else {
			spinner_br_higher.setSelection(checkPosition(R.array.brhigher,higher4));
		}

	}

	/**
	 * Searches the array in order for the stored string. For example, {"a","b","c"} with "b"
	 * returns 1, and a value not in the array maps to position 0.
	 */
	private int checkPosition(int rId, String dataFromSp) {
		String[] temp = getResources().getStringArray(rId);

		for (int i = 0;i < temp.length;i++) {
			if (dataFromSp.equals(temp[i])) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * 获取spinner中选中的数据保存到sp;
	 */
	private void getEditTextContentSaveToSP() {
		int lowerValueInt1 = spinner_dys_low.getSelectedItemPosition();
		int lowerValueInt2 = spinner_sys_low.getSelectedItemPosition();
		int lowerValueInt3 = spinner_hr_low.getSelectedItemPosition();
		int lowerValueInt4 = spinner_br_low.getSelectedItemPosition();


		int higherValueInt1 = spinner_dys_higher.getSelectedItemPosition();
		int higherValueInt2 = spinner_sys_higher.getSelectedItemPosition();
		int higherValueInt3 = spinner_hr_higher.getSelectedItemPosition();
		int higherValueInt4 = spinner_br_higher.getSelectedItemPosition();
		Log.d("sqs","lowerValueInt2存sp"+lowerValueInt2);

		PrefUtils.setString(getActivity(), "GUARDIAN_LOWERVALUE_DYASTOLIC", getResources().getStringArray(R.array.dyslower)[lowerValueInt1]);
		PrefUtils.setString(getActivity(), "GUARDIAN_LOWERVALUE_SYSTOLIC", getResources().getStringArray(R.array.syslower)[lowerValueInt2]);
		PrefUtils.setString(getActivity(), "GUARDIAN_LOWERVALUE_HEARTRATE", getResources().getStringArray(R.array.hrlower)[lowerValueInt3]);
		PrefUtils.setString(getActivity(), "GUARDIAN_LOWERVALUE_BREATHRATE", getResources().getStringArray(R.array.brlower)[lowerValueInt4]);


		PrefUtils.setString(getActivity(), "GUARDIAN_HIGHERVALUE_DYASTOLIC", getResources().getStringArray(R.array.dyshigher)[higherValueInt1]);
		PrefUtils.setString(getActivity(), "GUARDIAN_HIGHERVALUE_SYSTOLIC", getResources().getStringArray(R.array.syshigher)[higherValueInt2]);
		PrefUtils.setString(getActivity(), "GUARDIAN_HIGHERVALUE_HEARTRATE", getResources().getStringArray(R.array.hrhigher)[higherValueInt3]);
		PrefUtils.setString(getActivity(), "GUARDIAN_HIGHERVALUE_BREATHRATE", getResources().getStringArray(R.array.brhigher)[higherValueInt4]);

		if (radio_button1.isChecked()) {
			PrefUtils.setString(getActivity(), "GUARDIAN_NOTIFYONME", "1");
		} else if (!radio_button1.isChecked()) {
			PrefUtils.setString(getActivity(), "GUARDIAN_NOTIFYONME", "0");
		}

		if (radio_button2.isChecked()) {
			PrefUtils.setString(getActivity(), "GUARDIAN_SOS_FUNCTION", "1");
		} else if (!radio_button2.isChecked()) {
			PrefUtils.setString(getActivity(), "GUARDIAN_SOS_FUNCTION", "0");
		}

		if (radio_button3.isChecked()) {
			PrefUtils.setString(getActivity(), "GUARDIAN_TOMYFOLLOWERONWECARE", "1");
		} else if (!radio_button3.isChecked()) {
			PrefUtils.setString(getActivity(), "GUARDIAN_TOMYFOLLOWERONWECARE", "0");
		}

	}

	/**
	 * The follower fetch and the limits save show a progress dialog; the follower-id save shows
	 * none.
	 */
	@Override
	public void onRequestStart(int requestCode) {
		switch (requestCode) {
		case WECARE_FOLLOWER_REQUEST:
			setProgressWait();
			Log.d("sqs", "开始请求wecarefollower数据");
			break;

		case SAVE_THRESHOLD_TO_SERVER:
			setProgressWait();
			Log.d("sqs", "开始请求保存外部阈值数据");

			break;


		case SAVE_FOLLOWERID_TO_SERVER:

			Log.d("sqs", "开始请求保存FOLLOWERID数据");
			break;

		}

	}

	@Override
	public void onRequestLoading(int requestCode, long current, long count) {

	}

	@Override
	public void onRequestSuccess(JSONObject t, int requestCode) {
		switch (requestCode) {
		case WECARE_FOLLOWER_REQUEST:
			// The reply is parsed again from its string to read statusCode. Only 1 goes on; other
			// codes and parse errors show nothing.
			if (t != null) {
				String jsonString = t.toString();
				Log.d("sqs", "WECARE_FOLLOWER_REQUEST:" + jsonString);
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					int statusCode = jsonObject.getInt("statusCode");
					if (statusCode == 1) {
						followerInfo = JsonUtil.parseOneDay(jsonString, FollowerInfo.class);

						//获取到frendsinfos，只保留appstatus为"1"的好友
						frendsinfos = followerInfo.getInfo();
						// Removing at i shifts the next entry into i, so i-- keeps it from being
						// skipped. For example, appstatus values "1","0","0","1" leave two
						// entries.
						for (int i = 0; i < frendsinfos.size(); i++) {
							if (!"1".equals(frendsinfos.get(i).getAppstatus())) {
								frendsinfos.remove(i);
								i--;
							}
						}
						if (frendsinfos != null) {
							// Both display lists are cleared first, so a repeat fetch does not
							// append duplicates.
							userNameList.clear();
							userIdList.clear();
							for (int i = 0; i < frendsinfos.size(); i++) {
								String userName = frendsinfos.get(i).getName();
								int userId = (int) frendsinfos.get(i).getUserId();
								//遍历出来适用于在dialog中展示的数据
								if (userName != null) {
									userNameList.add(userName);
								}
								else {
									userNameList.add(userId + "");
								}
								userIdList.add(userId);

							}
							// The dialog is opened through the handler instead of directly from
							// this callback.
							handler.sendEmptyMessage(WECAREFROMSERVER);
						}

					}
				}

				catch (JSONException e) {
					e.printStackTrace();
				}

			}
			break;

		case SAVE_THRESHOLD_TO_SERVER:
			// On statusCode 1 the handler shows a success toast; 0 and other codes do nothing.
			Log.d("sqs", "保存外部阈值数据成功！" + t.toString());
			try {
				JSONObject object = new JSONObject(t.toString());
				int statusCode = object.getInt("statusCode");
				switch (statusCode) {
				case 1:
					handler.sendEmptyMessage(SAVE_THRESHOLD_TO_SERVER_SUCCESS);
					break;
				case 0:

					break;

				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;

		case SAVE_FOLLOWERID_TO_SERVER:

			Log.d("sqs", "保存followerchecked数据成功！" + t.toString());

			break;

		}

	}

	@Override
	public void onRequestFail(int requestCode) {
		Log.d("sqs", "网络请求失败...onRequestFail:错误码 " + requestCode);

	}

	@Override
	public void onRequestFinish() {
		if (m_pDialog != null) {
			Log.d("sqs", "取消进度条");
			m_pDialog.dismiss();
			m_pDialog = null;
		}
	}



	/**
	 * Binds the views again on every resume; initView explains what this does to the limit fields.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initView(view);
	}

	/**
	 * Creates a new cancelable spinner dialog on each call and stores it in m_pDialog, where
	 * onRequestFinish dismisses it.
	 */
	private void setProgressWait() {

		m_pDialog = new ProgressDialog(getActivity());
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_pDialog.setMessage(getResources().getString(R.string.text_text_dialog_registration));
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCancelable(true);
		Log.d("sqs", "开始创建进度条");
		m_pDialog.show();
	}

	/**
	 * Handles the follower picker's result. On RESULT_OK, friendId is replaced by a new list, so
	 * earlier picks are dropped even when the result carries no id array.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case DIALOG_FRAGMENT:
			if (resultCode == getActivity().RESULT_OK) {

				friendId = new ArrayList<Integer>();
				Log.d("sqs", "RESULT_OK");

				// A missing CHECKEDFOLLOWER extra reads as 0 and unchecks the third box; any
				// nonzero value checks it.
				int longExtra = (int) data.getIntExtra("CHECKEDFOLLOWER", 0);
				if (radio_button3 != null) {
					if (longExtra != 0) {
						radio_button3.setChecked(true);
					} else if (longExtra == 0) {
						radio_button3.setChecked(false);
					}
				}
				else {
					Log.d("sqs", "RESULT_OK控件为null");
				}

				int[] intArrayExtra = data.getIntArrayExtra("CHECKED_FRIEND_ID");

				if (intArrayExtra != null) {
					for (int i = 0;i < intArrayExtra.length;i++) {
						friendId.add(intArrayExtra[i]);
					}
					Log.d("sqs", "friendId接收回传选中的list长度" + friendId.size());
				}
			}
			break;



		}

	}

	/**
	 * Keeps the field for the spinner that fired in step with its selection by looking up the same
	 * array element. For example, position 2 on spinner_hr_low sets low_hr to element 2 of
	 * hrlower.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.spinner_dys_low:
			low_dys = getResources().getStringArray(R.array.dyslower)[position];
			break;
		case R.id.spinner_sys_low:
			low_sys = getResources().getStringArray(R.array.syslower)[position];
			break;
		case R.id.spinner_hr_low:
			low_hr = getResources().getStringArray(R.array.hrlower)[position];
			break;
		case R.id.spinner_br_low:
			low_br = getResources().getStringArray(R.array.brlower)[position];
			break;

		case R.id.spinner_sys_higher:
			high_sys = getResources().getStringArray(R.array.syshigher)[position];
			break;
		case R.id.spinner_dys_higher:
			high_dys = getResources().getStringArray(R.array.dyshigher)[position];
			break;
		case R.id.spinner_hr_higher:
			high_hr = getResources().getStringArray(R.array.hrhigher)[position];
			break;
		case R.id.spinner_br_higher:
			high_br = getResources().getStringArray(R.array.brhigher)[position];
			break;

		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}


}
