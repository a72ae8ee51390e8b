/*
 * Builds and drives the app's left slide-out menu, which has two collapsible groups of rows: the
 * main group and the measurement group. onCreateView inflates the layout, and findViews looks up
 * every row, registers this fragment as the click listener and expands both groups. onClick then
 * does one of four things: start LeftMenuChildActivity with a title extra, open a web page, toggle
 * a group, or build a replacement fragment and hand it to MainActivity through switchFragment.
 * Before switching, it sets static flags on GlobalData and MainActivity. Measurement rows only
 * switch when a Bluetooth connection is flagged and the device command returns 1.
 */
package com.soltetix.w22androidapp.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.LeftMenuChildActivity;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.db.DBManager;
import com.soltetix.w22androidapp.fragment.detail.DetailStepFragment;
import com.soltetix.w22androidapp.fragment.sos.FragmentGuardians;
import com.soltetix.w22androidapp.fragment.sos.Fragment_SOS_list;
import com.soltetix.w22androidapp.fragment.wecare.WeCareFragment;
import com.soltetix.w22androidapp.helper.ContentMainHelper;
import com.soltetix.w22androidapp.utils.AppManager;
import com.soltetix.w22androidapp.utils.MyHandler;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.UIToastUtil;
import com.braveto.helo.GlobalData;
import com.braveto.helo.MyApplication;
import com.braveto.helo.ble.WriteToDevice;

import java.util.Timer;
import java.util.TimerTask;

public class MyMainLeftFragment extends Fragment implements View.OnClickListener {

	/**
	 * Main-group rows, shown and hidden together by setMainMenuVisibilityOn/Off; findViews
	 * registers each one as a click target.
	 */
	private RelativeLayout reportView, personalInfoView, quitView,
			settingView, sosView, collectionView, documentView, wecareView;
	/**
	 * Measurement-group rows, toggled by setMeasureMenuVisibilityOn/Off; their click listeners are
	 * registered only inside setMeasureMenuVisibilityOn.
	 */
	private View allinlayout, bloodlayout, hrlayout, hrvlayout, breathlayout,
			ecglayout;
	private String title;
	private DBManager dbManager;
	private MyHandler handler;
	/**
	 * True while the main group is collapsed by an up_rl click; it starts false because findViews
	 * leaves the group expanded.
	 */
	private boolean isMenuOn = false;
	private boolean isMeasuring = false;
	/**
	 * True while the measurement group is collapsed by a down_rl click; it starts false for the
	 * same reason as isMenuOn.
	 */
	private boolean isDownMenuOn = false;
	/**
	 * tv_titleMeasureView is recoloured when the main group toggles; mLoginAccount shows the
	 * stored login account.
	 */
	private TextView tv_titleMeasureView, mLoginAccount;
	private TextView tv_dialog_message;
	TextView tv_dialog_countdown;
	/**
	 * Recoloured when the measurement group toggles.
	 */
	private TextView tv_menushow;
	/**
	 * Expand/collapse indicators: tv_trangle_up belongs to the measurement group and
	 * tv_trangle_down to the main group.
	 */
	private ImageView tv_trangle_up, tv_trangle_down;
	/**
	 * up_rl1 toggles the main group and down_rl1 the measurement group; guardianView opens the SOS
	 * list and guardianView2 opens the guardians screen.
	 */
	private RelativeLayout up_rl1, down_rl1, guardianView, guardianView2;
	private String moodStr = "";
	private String fatigueStr = "";
	Timer timer = null;
	TimerTask task = null;
	private String upString;
	private String datatypeStr = "";
	private String dataInfoStr = "";
	private int recLen = 41;
	/**
	 * Shown and hidden with the measurement group even though it is a separate field.
	 */
	private RelativeLayout layout_leftmenu_step_test;
	/**
	 * Shown and hidden with the main group.
	 */
	private RelativeLayout layout_leftmenu_help;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbManager = new DBManager(getActivity());
	}

	@Override
	public void onAttach(Activity antivity) {
		super.onAttach(antivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent view; the fragment manager attaches the returned view.
		View view = inflater.inflate(R.layout.layout_menucontent_left, null);
		// Must run before anything touches the row fields, because every visibility helper
		// dereferences them.
		findViews(view);
		return view;
	}

	/**
	 * Assigns every row field before the two visibility calls at the end, because both helpers
	 * would fail on an unassigned field. The six measurement rows get their listeners inside
	 * setMeasureMenuVisibilityOn instead of here.
	 */
	public void findViews(View view) {
		reportView = (RelativeLayout) view
				.findViewById(R.id.layout_leftmenu_report);
		collectionView = (RelativeLayout) view
				.findViewById(R.id.layout_leftmenu_collection);
		sosView = (RelativeLayout) view.findViewById(R.id.layout_leftmenu_plan);
		settingView = (RelativeLayout) view
				.findViewById(R.id.layout_leftmenu_setting);
		guardianView = (RelativeLayout) view
				.findViewById(R.id.layout_leftmenu_guardian);
		documentView = (RelativeLayout) view
				.findViewById(R.id.layout_leftmenu_document);
		wecareView = (RelativeLayout) view
				.findViewById(R.id.layout_leftmenu_wecare);

		tv_titleMeasureView = (TextView) view
				.findViewById(R.id.tv_leftmenu_titlemeasureclick);
		tv_menushow = (TextView) view
				.findViewById(R.id.tv_leftmenu_measureclick);
		mLoginAccount = (TextView) view
				.findViewById(R.id.tv_leftmenu_login_account);
		// Falls back to "-" when no account has been stored under USER_LOGIN_ACCOUNT.
		mLoginAccount.setText(PrefUtils.getString(getActivity(),
				"USER_LOGIN_ACCOUNT", "-"));

		documentView.setOnClickListener(this);
		wecareView.setOnClickListener(this);
		reportView.setOnClickListener(this);
		collectionView.setOnClickListener(this);
		sosView.setOnClickListener(this);
		settingView.setOnClickListener(this);
		guardianView.setOnClickListener(this);
		guardianView2 = (RelativeLayout) view
				.findViewById(R.id.layout_leftmenu_guardian2);
		guardianView2.setOnClickListener(this);
		bloodlayout = view.findViewById(R.id.layout_leftmenu_blood);
		breathlayout = view.findViewById(R.id.layout_leftmenu_breath);
		hrlayout = view.findViewById(R.id.layout_leftmenu_hr);
		ecglayout = view.findViewById(R.id.layout_leftmenu_ecg);
		hrvlayout = view.findViewById(R.id.layout_leftmenu_hrv);
		allinlayout = view.findViewById(R.id.layout_leftmenu_allin);
		up_rl1 = (RelativeLayout) view.findViewById(R.id.up_rl);
		up_rl1.setOnClickListener(this);
		down_rl1 = (RelativeLayout) view.findViewById(R.id.down_rl);
		down_rl1.setOnClickListener(this);
		tv_trangle_up = (ImageView) view.findViewById(R.id.group_indicator_up);
		tv_trangle_down = (ImageView) view
				.findViewById(R.id.group_indicator_dwon);

		personalInfoView = (RelativeLayout) view
				.findViewById(R.id.layout_leftmenu_personal_info);
		personalInfoView.setOnClickListener(this);

		quitView = (RelativeLayout) view.findViewById(R.id.layout_leftmenu_quit);
		quitView.setOnClickListener(this);

		layout_leftmenu_step_test = (RelativeLayout) view
				.findViewById(R.id.layout_leftmenu_step_test);
		layout_leftmenu_step_test.setOnClickListener(this);

		layout_leftmenu_help = (RelativeLayout) view
				.findViewById(R.id.layout_leftmenu_help);
		layout_leftmenu_help.setOnClickListener(this);

		// Both groups start expanded, which matches isMenuOn and isDownMenuOn starting false.
		setMeasureMenuVisibilityOn();
		setMainMenuVisibilityOn();

	}

	/**
	 * Expands the measurement group by enabling and showing the six measurement rows plus the step
	 * test. It also registers the click listeners, so a row only responds after this method has
	 * run at least once, and findViews ensures it has.
	 */
	private void setMeasureMenuVisibilityOn() {
		hrvlayout.setEnabled(true);
		hrvlayout.setVisibility(View.VISIBLE);
		bloodlayout.setEnabled(true);
		bloodlayout.setVisibility(View.VISIBLE);
		breathlayout.setEnabled(true);
		breathlayout.setVisibility(View.VISIBLE);
		hrlayout.setEnabled(true);
		hrlayout.setVisibility(View.VISIBLE);
		ecglayout.setVisibility(View.VISIBLE);
		ecglayout.setEnabled(true);
		allinlayout.setVisibility(View.VISIBLE);
		allinlayout.setEnabled(true);

		layout_leftmenu_step_test.setVisibility(View.VISIBLE);
		layout_leftmenu_step_test.setEnabled(true);
		layout_leftmenu_step_test.setOnClickListener(this);

		allinlayout.setOnClickListener(this);
		bloodlayout.setOnClickListener(this);
		breathlayout.setOnClickListener(this);
		hrlayout.setOnClickListener(this);
		ecglayout.setOnClickListener(this);
		hrvlayout.setOnClickListener(this);
		tv_trangle_up.setImageResource(R.drawable.indicator_expanded);
	}

	/**
	 * Hides and disables the same rows; the listeners stay registered, but a disabled view
	 * delivers no clicks.
	 */
	private void setMeasureMenuVisibilityOff() {
		hrvlayout.setEnabled(false);
		hrvlayout.setVisibility(View.GONE);
		bloodlayout.setEnabled(false);
		bloodlayout.setVisibility(View.GONE);
		breathlayout.setEnabled(false);
		breathlayout.setVisibility(View.GONE);
		hrlayout.setEnabled(false);
		hrlayout.setVisibility(View.GONE);
		ecglayout.setVisibility(View.GONE);
		ecglayout.setEnabled(false);
		allinlayout.setVisibility(View.GONE);
		allinlayout.setEnabled(false);
		tv_trangle_up.setImageResource(R.drawable.indicator_expanded_left);
		layout_leftmenu_step_test.setVisibility(View.GONE);
		layout_leftmenu_step_test.setEnabled(false);
	}

	/**
	 * Collapses the main group, including help and the second guardian row, and switches
	 * tv_trangle_down to the collapsed icon.
	 */
	private void setMainMenuVisibilityOff() {
		reportView.setEnabled(false);
		reportView.setVisibility(View.GONE);
		sosView.setEnabled(false);
		sosView.setVisibility(View.GONE);
		settingView.setEnabled(false);
		settingView.setVisibility(View.GONE);
		guardianView.setEnabled(false);
		guardianView.setVisibility(View.GONE);
		documentView.setEnabled(false);
		documentView.setVisibility(View.GONE);
		wecareView.setEnabled(false);
		wecareView.setVisibility(View.GONE);
		collectionView.setEnabled(false);
		collectionView.setVisibility(View.GONE);
		tv_trangle_down.setImageResource(R.drawable.indicator_expanded_left);
		personalInfoView.setEnabled(false);
		personalInfoView.setVisibility(View.GONE);
		quitView.setEnabled(false);
		quitView.setVisibility(View.GONE);
		guardianView2.setEnabled(false);
		guardianView2.setVisibility(View.GONE);

		layout_leftmenu_help.setVisibility(View.GONE);
		layout_leftmenu_help.setEnabled(false);
	}

	/**
	 * Expands the main group, but documentView and collectionView stay GONE and disabled here as
	 * well, so expanding never reveals those two rows.
	 */
	private void setMainMenuVisibilityOn() {
		reportView.setEnabled(true);
		reportView.setVisibility(View.VISIBLE);
		sosView.setEnabled(true);
		sosView.setVisibility(View.VISIBLE);
		settingView.setEnabled(true);
		settingView.setVisibility(View.VISIBLE);
		guardianView.setEnabled(true);
		guardianView.setVisibility(View.VISIBLE);
		guardianView2.setEnabled(true);
		guardianView2.setVisibility(View.VISIBLE);
		documentView.setEnabled(false);
		documentView.setVisibility(View.GONE);
		wecareView.setEnabled(true);
		wecareView.setVisibility(View.VISIBLE);
		collectionView.setEnabled(false);
		collectionView.setVisibility(View.GONE);
		tv_trangle_down.setImageResource(R.drawable.indicator_expanded);
		personalInfoView.setEnabled(true);
		personalInfoView.setVisibility(View.VISIBLE);
		quitView.setEnabled(true);
		quitView.setVisibility(View.VISIBLE);

		layout_leftmenu_help.setEnabled(true);
		layout_leftmenu_help.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only logs; this fragment does no refresh work on resume.
		Log.d("mainfragment", "onResume");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared both here and in onDestroy, so the flag is false after either teardown step,
		// even when no view was created.
		GlobalData.isMainFragment = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GlobalData.isMainFragment = false;
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public void onClick(View v) {
		// newFragment stays null for the branches that start an activity, open a URL, toggle a
		// group or quit; only a non-null fragment reaches switchFragment at the end. Every branch
		// that builds a fragment also sets Ismenu to false, so switchFragment is always called
		// with false from here.
		Fragment newFragment = null;
		Intent intent = new Intent(getActivity(), LeftMenuChildActivity.class);
		Bundle args = new Bundle();
		// Only the WeCare, Guardians and SOS-list fragments receive this shared args bundle.
		args.putInt("FLAG_TRAIL_VIP_KEY_FIRST", 1);
		args.putBoolean("SHOW_DIALOG", true);
		boolean Ismenu = true;
		switch (v.getId()) {
		// 跳到MyReport 界面
		case R.id.layout_leftmenu_report:
			// The report branch triggers the server upload with the application context before
			// opening the child activity.
			ContentMainHelper.sendLoadDataToServer(getActivity()
					.getApplicationContext());
			// The report, collection and plan branches differ only in the "title" extra passed to
			// LeftMenuChildActivity.
			intent.putExtra("title", getString(R.string.str_Myreport));
			startActivity(intent);
			break;
		case R.id.layout_leftmenu_collection:
			intent.putExtra("title", getString(R.string.str_Collectiontitle));
			startActivity(intent);
			break;
		case R.id.layout_leftmenu_plan:
			intent.putExtra("title", getString(R.string.str_Plantitle));
			startActivity(intent);
			break;
		case R.id.layout_leftmenu_wecare:
			newFragment = new WeCareFragment();
			newFragment.setArguments(args);
			GlobalData.isMain = false;
			Ismenu = false;
			// Sets the same isMysetting flag that the settings and personal-info branches set.
			MainActivity.isMysetting = true;
			break;
		case R.id.layout_leftmenu_guardian2:
			newFragment = new FragmentGuardians();
			newFragment.setArguments(args);
			GlobalData.isMain = false;
			Ismenu = false;
			// guardian2 opens FragmentGuardians and sets isGuradian, while the guardian row below
			// opens Fragment_SOS_list and sets isSOS.
			MainActivity.isGuradian = true;
			break;
		case R.id.layout_leftmenu_guardian:
			newFragment = new Fragment_SOS_list();
			newFragment.setArguments(args);
			GlobalData.isMain = false;
			Ismenu = false;
			MainActivity.isSOS = true;

			break;
		case R.id.layout_leftmenu_setting:
			// MySettingsFragment receives no arguments; this is the only branch that also sets
			// isMysetting1.
			newFragment = new MySettingsFragment();
			GlobalData.isMain = false;
			Ismenu = false;
			MainActivity.isMysetting = true;
			MainActivity.isMysetting1 = true;

			break;

		case R.id.layout_leftmenu_help:
			// Opens the tutorial page in whatever app handles ACTION_VIEW; startActivity throws
			// ActivityNotFoundException if none exists, and nothing catches it here.
			Uri uri = Uri
					.parse("https://help.example/tutorial.html");
			Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent1);
			break;
		// 点击MyMeasure按钮

		case R.id.down_rl:
			// Toggle trace: isDownMenuOn starts false, so the first click collapses the group,
			// sets the flag to true and applies the bottom colour; the second click expands the
			// group, resets the flag and applies the top colour.
			if (isDownMenuOn == true) {
				setMeasureMenuVisibilityOn();
				// The colour state list is read through the activity's base-context resources.
				ColorStateList csl = getActivity().getBaseContext()
						.getResources().getColorStateList(
								R.color.color_leftmenutitle_top);
				tv_menushow.setTextColor(csl);
				isDownMenuOn = false;
			} else if (isDownMenuOn == false) {
				setMeasureMenuVisibilityOff();
				isDownMenuOn = true;
				ColorStateList csl = getActivity().getBaseContext()
						.getResources().getColorStateList(
								R.color.color_leftmenutitle_bottom);
				tv_menushow.setTextColor(csl);
			}
			break;
		case R.id.tv_leftmenu_measureclick:
			// Runs the same toggle as down_rl when the click arrives with this id.
			if (isDownMenuOn == true) {
				setMeasureMenuVisibilityOn();
				ColorStateList csl = getActivity().getBaseContext()
						.getResources().getColorStateList(
								R.color.color_leftmenutitle_top);
				tv_menushow.setTextColor(csl);
				isDownMenuOn = false;
			} else if (isDownMenuOn == false) {
				setMeasureMenuVisibilityOff();
				isDownMenuOn = true;
				ColorStateList csl = getActivity().getBaseContext()
						.getResources().getColorStateList(
								R.color.color_leftmenutitle_bottom);
				tv_menushow.setTextColor(csl);
			}
			break;
		case R.id.layout_leftmenu_blood:

			// Every measurement branch follows the same pattern: check
			// GlobalData.status_Connected, send the device command, and switch only when its start
			// helper returns true. A failed command shows a failure toast; a missing connection
			// shows a connect notice.
			if (GlobalData.status_Connected) {
				boolean item = startMeasureBpInit();
				if (item) {
					newFragment = new FragmentBpMeasure();
					GlobalData.isMain = false;
					Ismenu = false;
					MainActivity.isBp = true;
					Bundle b3 = new Bundle();
					// The blood-pressure, heart-rate and all-in-one fragments receive
					// KEY=LEFT_FLAG; the ECG, breath, MF and step fragments receive no arguments.
					b3.putString("KEY", "LEFT_FLAG");
					newFragment.setArguments(b3);
				} else {
					UIToastUtil
							.setToast(
									getActivity(),
									getResources().getString(
											R.string.str_measurementfailed));
				}
			} else {
				UIToastUtil.setToast(getActivity(),
						getResources()
								.getString(R.string.str_notify_bleconnect));
			}
			break;
		case R.id.layout_leftmenu_ecg:
			if (GlobalData.status_Connected) {
				boolean item1 = startMeasureEcgInit();
				if (item1) {
					newFragment = new FragmentEcgMeasure();
					GlobalData.isMain = false;
					Ismenu = false;
					MainActivity.isEcg = true;

				} else {
					UIToastUtil.setToast(getActivity(), getActivity()
							.getResources()
							.getString(R.string.str_measurementfailed));
				}
			} else {
				UIToastUtil.setToast(getActivity(),
						getResources()
								.getString(R.string.str_notify_bleconnect));
			}
			break;
		case R.id.layout_leftmenu_hr: {
			if (GlobalData.status_Connected) {
				boolean item2 = startMeasureHrInit();
				if (item2) {
					newFragment = new FragmentHrMeasure();
					GlobalData.isMain = false;
					Ismenu = false;
					MainActivity.isHr = true;
					Bundle b2 = new Bundle();
					b2.putString("KEY", "LEFT_FLAG");
					newFragment.setArguments(b2);
				} else {
					UIToastUtil.setToast(getActivity(), getActivity()
							.getResources()
							.getString(R.string.str_measurementfailed));
				}
			} else {
				UIToastUtil.setToast(getActivity(),
						getResources()
								.getString(R.string.str_notify_bleconnect));
			}
			break;
		}
		case R.id.layout_leftmenu_breath: {
			if (GlobalData.status_Connected) {
				boolean item = startMeasureBrInit();
				if (item) {
					newFragment = new FragmentBrMeasure();
					GlobalData.isMain = false;
					Ismenu = false;
					MainActivity.isBr = true;
				} else {
					UIToastUtil
							.setToast(
									getActivity(),
									getResources().getString(
											R.string.str_measurementfailed));
				}
			} else {
				UIToastUtil.setToast(getActivity(),
						getResources()
								.getString(R.string.str_notify_bleconnect));
			}
			break;
		}
		case R.id.layout_leftmenu_hrv: {
			if (GlobalData.status_Connected) {
				boolean item3 = startMeasureMFInit();
				if (item3) {
					newFragment = new FragmentMFMeasure();
					GlobalData.isMain = false;
					Ismenu = false;
					MainActivity.isMF = true;
				} else {
					UIToastUtil.setToast(getActivity(), getActivity()
							.getResources()
							.getString(R.string.str_measurementfailed));
				}
			} else {
				UIToastUtil.setToast(getActivity(),
						getResources()
								.getString(R.string.str_notify_bleconnect));
			}
			break;
		}
		case R.id.layout_leftmenu_step_test: {
			if (GlobalData.status_Connected) {
				boolean item3 = startMeasureStep();
				// Logs the step command's outcome under the "sqs" tag.
				Log.d("sqs", item3 + "");
				if (item3) {
					newFragment = new DetailStepFragment();
					GlobalData.isMain = false;
					Ismenu = false;
					// The step test sets isBr, the same MainActivity flag the breath branch sets.
					MainActivity.isBr = true;
				} else {
					UIToastUtil.setToast(getActivity(), getActivity()
							.getResources()
							.getString(R.string.str_measurementfailed));
				}
			} else {
				UIToastUtil.setToast(getActivity(),
						getResources()
								.getString(R.string.str_notify_bleconnect));
			}
			break;
		}

		case R.id.layout_leftmenu_allin: {
			if (GlobalData.status_Connected) {
				// measurePW is the device command for the all-in-one measurement.
				boolean item9 = startMeasureALLInit();
				if (item9) {
					newFragment = new FragmentAllMeasure();
					GlobalData.isMain = false;
					Ismenu = false;
					MainActivity.isALLINONE = true;
					Bundle b1 = new Bundle();
					b1.putString("KEY", "LEFT_FLAG");
					newFragment.setArguments(b1);
				} else {
					UIToastUtil.setToast(getActivity(), getActivity()
							.getResources()
							.getString(R.string.str_measurementfailed));
				}
			} else {
				UIToastUtil.setToast(getActivity(),
						getResources()
								.getString(R.string.str_notify_bleconnect));
			}

			break;
		}
		case R.id.up_rl:
			// Same toggle scheme as down_rl, but driven by isMenuOn; it acts on the main group and
			// recolours tv_titleMeasureView.
			if (isMenuOn == true) {
				setMainMenuVisibilityOn();
				ColorStateList csl = getActivity().getBaseContext()
						.getResources().getColorStateList(
								R.color.color_leftmenutitle_top);
				tv_titleMeasureView.setTextColor(csl);
				isMenuOn = false;
			} else if (isMenuOn == false) {
				setMainMenuVisibilityOff();
				isMenuOn = true;
				ColorStateList csl = getActivity().getBaseContext()
						.getResources().getColorStateList(
								R.color.color_leftmenutitle_bottom);
				tv_titleMeasureView.setTextColor(csl);
			}
			break;
		case R.id.layout_leftmenu_personal_info:
			// ChangeUserInfoFragment also sets isMysetting and receives no arguments.
			newFragment = new ChangeUserInfoFragment();
			GlobalData.isMain = false;
			Ismenu = false;
			MainActivity.isMysetting = true;
			break;

		case R.id.layout_leftmenu_quit:
			// Only shows the confirmation dialog; no fragment switch follows.
			quit2Login();
			break;

		}

		// Skipped whenever the branch built no fragment, including measurement attempts that
		// failed.
		if (newFragment != null) {
			switchFragment(newFragment, title, Ismenu);
		}
	}

	// Fragment切换

	private void switchFragment(Fragment fragment, String title, Boolean IsMenu) {
		// A detached fragment has no activity, so it returns early; hosts other than MainActivity
		// ignore the request.
		if (getActivity() == null)
			return;
		if (getActivity() instanceof MainActivity) {
			MainActivity fca = (MainActivity) getActivity();
			fca.switchConent(fragment, IsMenu);
		}
	}

	// 心率开始测试初始化
	private boolean startMeasureHrInit() {
		// WriteToDevice.measureHr returns an int status, and only exactly 1 counts as started; any
		// other value yields false.
		boolean b = false;
		int flag = WriteToDevice.measureHr(getActivity());
		// 测量成功时
		if (flag == 1) {
			b = true;
		} else {
			b = false;
		}
		return b;

	}

	// 血压开始测试初始化
	private boolean startMeasureBpInit() {
		// Same rule as the heart-rate helper, applied to measureBp's status.
		boolean b = false;
		int flag = WriteToDevice.measureBp(getActivity());
		// 测量成功时
		if (flag == 1) {
			b = true;
		} else {
			b = false;
		}
		return b;
	}

	// Ecg开始测试初始化
	private boolean startMeasureEcgInit() {
		// Same rule applied to measureECG's status.
		boolean b = false;
		int flag = WriteToDevice.measureECG(getActivity());
		// 测量成功时
		if (flag == 1) {
			b = true;
		} else {
			b = false;
		}
		return b;

	}

	// Br呼吸开始测试初始化
	private boolean startMeasureBrInit() {
		// Same rule applied to measureBr's status.
		boolean b = false;
		int flag = WriteToDevice.measureBr(getActivity());
		// 测量成功时
		if (flag == 1) {
			b = true;
		} else {
			b = false;
		}
		return b;

	}

	// MF开始测试初始化
	private boolean startMeasureMFInit() {
		// Same rule applied to measureMF's status.
		boolean b = false;
		int flag = WriteToDevice.measureMF(getActivity());
		// 测量成功时
		if (flag == 1) {
			b = true;
		} else {
			b = false;
		}
		return b;

	}

	// all开始测试初始化
	private boolean startMeasureALLInit() {
		// Same rule applied to measurePW's status.
		boolean b = false;
		int flag = WriteToDevice.measurePW(getActivity());
		// 测量成功时
		if (flag == 1) {
			b = true;
		} else {
			b = false;
		}
		return b;

	}

	/**
	 * Sends getSteps rather than a measure command, and uses the same rule: a status of 1 means
	 * the step screen may open.
	 */
	private boolean startMeasureStep() {
		boolean b = false;
		int flag = WriteToDevice.getSteps(getActivity());
		// 测量成功时
		if (flag == 1) {
			b = true;
		} else {
			b = false;
		}
		return b;
	}

	/**
	 * Asks for confirmation before exiting. The positive button clears status_Connecting,
	 * dismisses the dialog, calls AppManager.AppExit with the application, and then asks
	 * ActivityManager to kill this package's background processes; killBackgroundProcesses takes
	 * effect only when the app holds the KILL_BACKGROUND_PROCESSES permission.
	 */
	private void quit2Login() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.quittext));
		builder.setMessage(getString(R.string.excited_hint));
		builder.setIcon(R.drawable.icon_left_main_quit3);
		builder.setPositiveButton(getString(R.string.excited_sure),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GlobalData.status_Connecting = false;
						dialog.dismiss();
						AppManager.getAppManager().AppExit(
								MyApplication.mApplication);
						ActivityManager am = (ActivityManager) getActivity()
								.getSystemService(Context.ACTIVITY_SERVICE);
						am.killBackgroundProcesses(getActivity()
								.getPackageName());
					}
				});
		// Cancelling only dismisses the dialog and leaves all flags and screens unchanged.
		builder.setNegativeButton(getString(R.string.excited_cancel),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

}
