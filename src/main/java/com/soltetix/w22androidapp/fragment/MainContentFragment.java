/*
 * Shows the main page: up to three days of measurement records as day groups in an expandable tree
 * list, plus the newest value of each measure type in two static arrays. Worker threads fill
 * listAlls, datedataFrourList or map from the local database or the server and post a message to
 * the handler built in initListener, which redraws on the main thread through showMainDataInit and
 * then showMainDataUI. Friend mode, set through GlobalData.isFriendMainPage and the pop-up friend
 * list, loads a friend's records through the same path under the friend's user id. Clicks open
 * detail screens or measuring fragments, and a receiver keeps the connection and location lines
 * current.
 */
package com.soltetix.w22androidapp.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.ChildMainClickDataActivity;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.adpter.IphoneTreeViewAdapter;
import com.soltetix.w22androidapp.constant.FollowingInfo;
import com.soltetix.w22androidapp.constant.MainDataList;
import com.soltetix.w22androidapp.constant.SleepMainNewestDomin;
import com.soltetix.w22androidapp.db.DBManager;
import com.soltetix.w22androidapp.db.Person;
import com.soltetix.w22androidapp.fragment.detail.DetailSleepFragment;
import com.soltetix.w22androidapp.fragment.wecare.WeCareAddUserFragment;
import com.soltetix.w22androidapp.helper.PopWindowHelper;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.service.LoadDataReceiver;
import com.soltetix.w22androidapp.utils.Constant;
import com.soltetix.w22androidapp.utils.JsonUtil;
import com.soltetix.w22androidapp.utils.MainDataListComparator;
import com.soltetix.w22androidapp.utils.MyComparator;
import com.soltetix.w22androidapp.utils.MyHandler;
import com.soltetix.w22androidapp.utils.MyUtil;
import com.soltetix.w22androidapp.utils.NetConnectUtil;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.TimeUtils;
import com.soltetix.w22androidapp.utils.UIToastUtil;
import com.soltetix.w22androidapp.view.IphoneTreeView;
import com.braveto.helo.GlobalData;
import com.braveto.helo.ble.BleServiceHelper;
import com.braveto.helo.ble.WriteToDevice;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for tree-list child clicks, button clicks, header tile taps (goToDetail),
 * friend pop-up callbacks (goToTimeLine, onClickFriendName, getFriendDataList) and refresh
 * requests (startRefreshData); most of its state lives in fields and statics shared between the
 * main thread and short-lived worker threads.
 */
public class MainContentFragment extends Fragment implements ExpandableListView.OnChildClickListener,
		View.OnClickListener, IphoneTreeViewAdapter.goToDetailListener, PopWindowHelper.getFriendDataListener,
		LoadDataReceiver.RefreshMainData {
	private final static String TAG = MainContentFragment.class.getSimpleName();
	/**
	 * Message id for the friend-list reply posted by getFriendNameData; the message obj is the raw
	 * response string, or null when the request gave nothing.
	 */
	private static final int MYFRIENDDATA = 10001;
	/**
	 * Static flag set true in onCreateView and onResume and false in onDestroy, mirrored into
	 * GlobalData.isMainFragment at the same points.
	 */
	public static boolean isMainFragment = false;
	/**
	 * Set false when queryData_NearDays starts and true after server data has been saved and
	 * converted in the FIND3DAYDATA_OK branch.
	 */
	public static boolean isFlage = false;
	/**
	 * Reset to "--/--" before each load; showMainDataInit overwrites it with the data value of the
	 * first row whose type is "Sleep".
	 */
	public static String mesureDate = "--/--";
	/**
	 * Sleep sessions found by dealWithSleep, keyed by the measure date of a session's last record;
	 * each value holds the turn-over count, deep total and light total under the Constant keys.
	 * Cleared at the start of every load.
	 */
	public static Map<String, Map<String, Long>> sleepDateAllmap = new HashMap<String, Map<String, Long>>();
	/**
	 * Newest values shown in the header, "--" meaning none: 0 and 1 are the first two '/' parts of
	 * blood pressure, 2 heart rate, 3 breath rate, 4 mood, 5 fatigue, 6 deep sleep, 7 total sleep
	 * as hh:mm, 8 steps and 9 steps times 0.762. Loads replace the whole array, so code holding
	 * the old reference keeps old values.
	 */
	public static String[] mainNewestArrayListString = new String[] { "--", "--", "--", "--", "--", "--", "--", "--",
			"--", "--" };
	/**
	 * Times for the header values in "dd/MM|HH:mm" form: 0 blood pressure, 1 heart rate, 2 breath
	 * rate, 3 mood, 4 fatigue, 5 sleep, and 6 and 7 both steps.
	 */
	public static String[] mainNewestArrayTime = new String[] { "00/00|00:00", "00/00|00:00", "00/00|00:00",
			"00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00", };
	/**
	 * Preference holding 1 once server data has been saved locally and 0 after the server returned
	 * nothing; initMainListData reads it to choose between the database and the server, and
	 * goToTimeLine reads it to decide whether to blank the header.
	 */
	private static final String GET_MAIN_DATA_KEY = "GET_MAIN_DATA_KEY";
	/**
	 * Rows of the current view, for the own user or a friend; several methods replace it with a
	 * new list object, so a worker thread and the handler may see different objects when loads
	 * overlap.
	 */
	private List<MainDataList> listAlls = null;
	private List<MainDataList> listTemp = null;
	private View view;
	private DBManager dbManager;
	/**
	 * Group headers, one date string per day; index g matches the first index of children,
	 * childrenDate, dataCount and dataType.
	 */
	private String[] days = new String[] {};
	/**
	 * Per group g and row c: children holds the row time (HH:mm), childrenDate the weekday label,
	 * dataCount the value and dataType the measure type that onChildClick uses to pick the detail
	 * screen.
	 */
	public String[][] children;
	public String[][] childrenDate;
	private String[][] dataCount;
	private String[][] dataType;
	private Activity mActivity;
	private LayoutInflater mInflater;
	/**
	 * Row lists for days[0]; the "two" and "three" sets below serve days[1] and days[2], and all
	 * of them are rebuilt on every showMainDataInit call with data.
	 */
	private ArrayList<String> childrenone;
	private ArrayList<String> childrendateone;
	private ArrayList<String> dataone;
	private ArrayList<String> typeone;
	private ArrayList<String> childrentwo;
	private ArrayList<String> childrendatetwo;
	private ArrayList<String> datatwo;
	private ArrayList<String> typetwo;
	private ArrayList<String> childrenthree;
	private ArrayList<String> childrendatethree;
	private ArrayList<String> datathree;
	private ArrayList<String> typethree;
	/**
	 * Server result written by the thread in getServerMainData and read by the FIND3DAYDATA_OK
	 * branch; its keys are "datedata", "lenth" and "data0" up to "data" followed by lenth minus
	 * one.
	 */
	private Map<String, Object> map = null;
	private PopWindowHelper mPopWindowHelper = null;
	/**
	 * Built in initListener on mActivity; every worker thread in this class hands its result to
	 * the main thread through it.
	 */
	private MyHandler handler;
	/**
	 * Message ids posted to handler: server data received, server returned nothing (31 + 16 = 47),
	 * and database load finished.
	 */
	private static final int FIND3DAYDATA_OK = 31;
	private static final int FIND3DAYDATA_NULL = FIND3DAYDATA_OK + 16;
	private static final int SHOW3DATY = 63;
	/**
	 * This is written on the main thread in onCreateView, onResume and onDestroy, and read by the
	 * database thread before it posts SHOW3DATY.
	 */
	private volatile boolean isALive;
	/**
	 * Read from the VIP_HELO_WORLD_ACCOUNT preference in vipStatus; 0 selects the stricter
	 * add-friend rule.
	 */
	private int vip = 0;
	public int number = 0;
	private Map<String, SleepMainNewestDomin> map2 = new HashMap<String, SleepMainNewestDomin>();
	/** : init views **/
	private TextView tv_show_status;
	private ImageView main_activity_second_title_icon_conn;
	private TextView main_activity_title_pop_name;
	private ImageView main_activity_title_add_friend;
	private ImageView mainButton_blood_iv;
	private ImageView mainButtom_hr_iv;
	private ImageView mainButton_measureAll_iv;
	private RelativeLayout main_fragment_top;
	private ImageView main_activity_title_icon;
	/**
	 * Day strings "yyyy-MM-dd" naming the groups, at most three when built by queryData_NearDays;
	 * otherwise taken from map or from a friend's list.
	 */
	private ArrayList<String> datedataFrourList;
	private IphoneTreeView iphoneTreeView;
	private ImageView main_activity_second_title_icon_location;
	private TextView main_activity_second_title_location_status;
	/** : friend Info */
	private List<FollowingInfo.FollowingFrendsInfo> frendsInfos;
	/**
	 * Measuring fragment last opened by onClick; in the add-friend case a local variable of the
	 * same name is used instead.
	 */
	private Fragment newContent;
	/** : sleep data */
	public float sleepDeepFloat, sleepLightFloat;
	/**
	 * Together with the two floats above, the wake-up count and sleepDataDate are sent as extras
	 * to the sleep detail screen; compareSleep2 sets the floats and count, and getFriendDataList
	 * resets all four.
	 */
	public int wakeUpTimeInt;
	public String sleepDataDate;

	/**
	 * Inflates the page, wires views, handler and receiver, draws any cached data and starts the
	 * own timeline load.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The flags are set first so the load started below, and any worker thread it spawns, sees
		// the fragment as live.
		isMainFragment = true;
		isALive = true;
		view = inflater.inflate(R.layout.fragment_leftmenu_maincontent, container, false); // 关联布局文件
		initView(view);
		// The receiver is registered on MainActivity.mActivity and removed in onDestroy through
		// mActivity, which is the same object assigned on the next line.
		MainActivity.mActivity.registerReceiver(Receiver, makeGattUpdateIntentFilter());
		mActivity = MainActivity.mActivity;
		dbManager = new DBManager(mActivity);
		// initListener must follow the mActivity assignment because the handler is built on it,
		// and must precede any load since every load posts to handler; dbManager must also exist
		// before the load reads the database.
		initListener(); // 初始化监听，用handler处理数据
		GlobalData.isMainFragment = true;

		// The GUARDIAN_FLAG_CANCEL argument only makes the host MainActivity call getSlidingMenu;
		// nothing is done with its result here.
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.getBoolean("GUARDIAN_FLAG_CANCEL")) {
				MainActivity context = (MainActivity) getActivity();
				context.getSlidingMenu();
			}
		}
		// Draws whatever GlobalData already holds from an earlier load, so the list shows previous
		// content while fresh data loads.
		initTreeView(view);

		// The flag is cleared on the line before the test, so the own-timeline branch runs here;
		// friend mode is entered later through getFriendDataList.
		GlobalData.isFriendMainPage = false;
		if (GlobalData.isFriendMainPage) {
			sleepDeepFloat = 0;
			sleepLightFloat = 0;
			sleepDataDate = null;
			wakeUpTimeInt = 0;
			main_activity_title_pop_name.setText(GlobalData.FRIEND_NAME);
			initFriendListData();
		} else {
			initMainListData();
		}

		return view;
	}

	/**
	 * Finds the views, sets the connection line from GlobalData flags checked in the order
	 * connected, scanning, connecting (with none set, the layout's defaults stay), and wires the
	 * click listeners.
	 */
	private void initView(View view) {
		tv_show_status = (TextView) view.findViewById(R.id.main_activity_second_title_helo_conn);
		main_activity_second_title_icon_conn = (ImageView) view.findViewById(R.id.main_activity_second_title_icon_conn);

		if (GlobalData.status_Connected) {
			main_activity_second_title_icon_conn.setImageResource(R.drawable.main_newest_connection_2);
			tv_show_status.setText(getString(R.string.ble_connect_status_connected));
		} else if (GlobalData.status_Scanning) {
			main_activity_second_title_icon_conn.setImageResource(R.drawable.main_newest_connection_1);
			tv_show_status.setText(getString(R.string.ble_connect_status_search));
		} else if (GlobalData.status_Connecting) {
			main_activity_second_title_icon_conn.setImageResource(R.drawable.main_newest_connection_1);
			tv_show_status.setText(getString(R.string.ble_connect_status_connecting));
		}

		mainButtom_hr_iv = (ImageView) view.findViewById(R.id.iv_mainactbottom_hrv);
		mainButton_blood_iv = (ImageView) view.findViewById(R.id.iv_mainactbottom_ecg);
		mainButton_measureAll_iv = (ImageView) view.findViewById(R.id.iv_mainactbottom_all);
		mainButtom_hr_iv.setOnClickListener(this);
		mainButton_blood_iv.setOnClickListener(this);
		mainButton_measureAll_iv.setOnClickListener(this);

		main_activity_title_pop_name = (TextView) view.findViewById(R.id.main_activity_title_pop_name);
		main_activity_title_pop_name.setOnClickListener(this);
		main_activity_title_add_friend = (ImageView) view.findViewById(R.id.main_activity_title_add_friend);
		main_activity_title_add_friend.setOnClickListener(this);
		// Add-friend starts disabled; vipStatus enables it once the friend-list reply arrives.
		main_activity_title_add_friend.setEnabled(false);

		main_activity_title_icon = (ImageView) view.findViewById(R.id.main_activity_title_icon);
		main_activity_second_title_icon_location = (ImageView) view
				.findViewById(R.id.main_activity_second_title_icon_location);
		main_activity_second_title_location_status = (TextView) view
				.findViewById(R.id.main_activity_second_title_location_status);

		// A new LoadDataReceiver gets this fragment as the target of its startRefreshData
		// callback.
		LoadDataReceiver mLoadDataReceiver = new LoadDataReceiver();
		mLoadDataReceiver.setOnRefreshMainDataListener(this);
	}

	/**
	 * Enables the add-friend button by account type: with vip 0 it is enabled only when
	 * wecarePeople is 0, otherwise while wecarePeople is below 20. Example: vip 0 with 1 person
	 * leaves it disabled; vip 1 with 19 people enables it, and 20 disables it.
	 */
	private void vipStatus(int wecarePeople) {
		vip = PrefUtils.getInt(getActivity(), "VIP_HELO_WORLD_ACCOUNT", 0);
		if (vip == 0) {
			main_activity_title_add_friend.setImageResource(R.drawable.icon_add_friend_main_newest_touming);
			main_activity_title_add_friend.setEnabled(false);
			if (0 == wecarePeople) {
				main_activity_title_add_friend.setImageResource(R.drawable.icon_add_friend_main_newest);
				main_activity_title_add_friend.setEnabled(true);
			}
		} else {
			if (wecarePeople >= 20) {
				main_activity_title_add_friend.setImageResource(R.drawable.icon_add_friend_main_newest_touming);
				// 20个拥护者不能再添加
				main_activity_title_add_friend.setEnabled(false);
			} else {
				main_activity_title_add_friend.setImageResource(R.drawable.icon_add_friend_main_newest);
				main_activity_title_add_friend.setEnabled(true);
			}
		}
	}

	/**
	 * Builds the main-thread handler that receives every worker-thread result: server data, empty
	 * server reply, finished database load and friend list.
	 */
	private void initListener() {
		handler = new MyHandler(mActivity) {

			@SuppressWarnings({ "unchecked", "unused" })
			@Override
			public void handleMessage(Message msg) {
				// A reply that arrives after this page was left is dropped: every step below needs
				// the activity.
				if (getActivity() == null) {
					return;
				}
				switch (msg.what) {
				case FIND3DAYDATA_NULL:
					// Clearing the key makes the next initMainListData ask the server again
					// instead of reading the database.
					PrefUtils.setInt(getActivity(), GET_MAIN_DATA_KEY, 0);
					break;

				case FIND3DAYDATA_OK:
					// Nothing on this path refills the sleep map, so it is emptied to drop
					// sessions from the previous load.
					sleepDateAllmap.clear();
					if (map != null && !map.equals(null)) {
						PrefUtils.setInt(getActivity(), GET_MAIN_DATA_KEY, 1);
						mesureDate = "--/--";
						listAlls = new ArrayList<MainDataList>();
						datedataFrourList = (ArrayList<String>) map.get("datedata");
						// New arrays are allocated rather than overwritten, so anything holding
						// the previous static arrays keeps their old values.
						mainNewestArrayListString = new String[10];
						mainNewestArrayTime = new String[8];

						for (int i = 0; i < mainNewestArrayListString.length; i++) {
							mainNewestArrayListString[i] = "--";
						}
						for (int i = 0; i < mainNewestArrayTime.length; i++) {
							mainNewestArrayTime[i] = "00/00|00:00";
						}

						// Merges the per-part lists: data0 becomes listAlls itself and data1
						// onward are appended to it. Example: lenth 3 gives data0 followed by
						// data1 and data2, and the list stored in map under data0 grows too.
						for (int i = 0; i < ((Integer) map.get("lenth")); i++) {
							if (i == 1 || i > 1) {
								listAlls.addAll((List<MainDataList>) map.get("data" + i));
							} else if (i == 0) {
								listAlls = (List<MainDataList>) map.get("data" + i);
							}
						}
						// Order matters: saveData2DB replaces this user's rows in the database,
						// convertSleepData strips raw sleep rows and sorts, queryMainNewestData
						// reads the saved rows back for the header, and only then is the list
						// drawn.
						saveData2DB();
						convertSleepData();
						isFlage = true;
						queryMainNewestData();
						showMainDataInit(listAlls, datedataFrourList);
						showMainDataUI();
					} else {
						// Reached only when map is null at the time this message is handled.
						Toast.makeText(getActivity(), getString(R.string.text_toast_loginnocnn), Toast.LENGTH_LONG).show();
					}
					break;
				case SHOW3DATY:
					// Publishing to GlobalData lets initTreeView in a later instance of this
					// fragment draw the same data at once.
					GlobalData.GlobalData_list = listAlls;
					GlobalData.GlobalData_datedata = datedataFrourList;
					showMainDataInit(GlobalData.GlobalData_list, GlobalData.GlobalData_datedata);
					showMainDataUI();
					break;
				case MYFRIENDDATA:
					// Friend-list reply: only statusCode 1 is processed, other codes are logged
					// and a null result is ignored. Active friends (appstatus "1") are kept in
					// frendsInfos, which the pop-up and setFriendName index by position.
					String result = (String) msg.obj;
					if (result != null) {
						try {
							JSONObject obj = new JSONObject(result);
							int status = obj.getInt("statusCode");
							if (status == 1) {
								FollowingInfo followingInfo = JsonUtil.parseOneDay(result, FollowingInfo.class);
								List<FollowingInfo.FollowingFrendsInfo> frendsInfosTemp = new ArrayList<FollowingInfo.FollowingFrendsInfo>();
								// frendsInfos is replaced before the empty check, so an empty
								// reply leaves it as an empty list and calls vipStatus(0).
								frendsInfos = new ArrayList<FollowingInfo.FollowingFrendsInfo>();
								frendsInfosTemp = followingInfo.getInfo();
								if (null == frendsInfosTemp || frendsInfosTemp.size() == 0) {
									vipStatus(0);
									return;
								}
								Log.v("sqs", "frendsInfosTemp长度frendsInfosTemp = " + frendsInfosTemp.size());
								int mSize = frendsInfosTemp.size();
								for (int i = 0; i < mSize; i++) {
									if ("1".equals(frendsInfosTemp.get(i).getAppstatus())) {
										frendsInfos.add(frendsInfosTemp.get(i));
									}
								}
								Log.v("sqs", "frendsInfos长度frendsInfos = " + frendsInfos.size());
								// vipStatus gets the active count, or the total when none are
								// active. Example: 5 friends with 2 active gives vipStatus(2); 3
								// friends with none active gives vipStatus(3).
								if (frendsInfos == null || frendsInfos.size() == 0) {
									vipStatus(frendsInfosTemp.size());
								} else {
									vipStatus(frendsInfos.size());
								}
							} else {
								Log.i("sqs", "wecare following------>status !=1, status: " + status);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				}
			}
		};
	}

	/**
	 * The friend list is fetched on every start so the add-friend button and the pop-up follow the
	 * server.
	 */
	@Override
	public void onStart() {
		super.onStart();
		getFriendNameData();
	}

	/**
	 * Shows a friend's data kept in GlobalData, only when a user id is stored and friend mode is
	 * on; the icon follows FRIEND_SEX, with "1" and "2" picking the two sexed icons and anything
	 * else the neutral one.
	 */
	private void initFriendListData() {

		String userAllInfo = PrefUtils.getString(mActivity, "User_All_Info", "");
		if (!"".equals(userAllInfo)) {
			Log.i(TAG, "userAllInfo = " + userAllInfo);
		}
		String userIdStr = PrefUtils.getString(mActivity, "User_Info_UserId", "");
		Log.i("ZAB", "userIdStr = " + userIdStr);
		if (!"".equals(userIdStr) && GlobalData.isFriendMainPage) {
			main_activity_title_pop_name.setText(GlobalData.FRIEND_NAME);
			if ("1".equals(GlobalData.FRIEND_SEX)) {
				main_activity_title_icon.setImageResource(R.drawable.icon_wecare_detail_top_man1);
			} else if ("2".equals(GlobalData.FRIEND_SEX)) {
				main_activity_title_icon.setImageResource(R.drawable.icon_wecare_detail_top_women1);
			} else {
				main_activity_title_icon.setImageResource(R.drawable.icon_wecare_detail_top_huiman1);
			}
			listAlls = (List<MainDataList>) GlobalData.GlobalData_list;
			datedataFrourList = (ArrayList<String>) GlobalData.GlobalData_datedata;
			queryMainNewestData();
			showMainDataInit(listAlls, datedataFrourList);
			showMainDataUI();
		}
	}

	/**
	 * Loads the own timeline. Without a stored user id nothing happens. Without a token it calls
	 * addUser.do, stores the returned token on statusCode 1 and fetches from the server. With a
	 * token it reads the database on a worker thread when GET_MAIN_DATA_KEY is non-zero and
	 * otherwise fetches from the server.
	 */
	private void initMainListData() {
		Log.i("sqs", "进入加载mytimeline的数据...");
		try {
			String userAllInfo = PrefUtils.getString(mActivity, "User_All_Info", "");
			if (!"".equals(userAllInfo)) {
				Log.i(TAG, "userAllInfo = " + userAllInfo);
			}
			String userIdStr = PrefUtils.getString(mActivity, "User_Info_UserId", "");
			Log.i("ZAB", "userIdStr = " + userIdStr);
			if (!"".equals(userIdStr)) {
				// Integer.parseInt throws NumberFormatException for a non-numeric id, which the
				// JSONException handler below does not catch.
				GlobalData.USER_ID = Integer.parseInt(userIdStr);
				int master_ID = Integer.parseInt(userIdStr);
				String token_userInfo = PrefUtils.getString(mActivity, "login_token_userInfo", "");
				String email = PrefUtils.getString(mActivity, "User_Info_Email", "");
				String userNameStr = PrefUtils.getString(mActivity, "User_Info_UserName", "");
				String userPassStr = PrefUtils.getString(mActivity, "User_Info_Pass", "");
				String sexStr = PrefUtils.getString(mActivity, "User_Info_Sex", "");
				String userTelStr = PrefUtils.getString(mActivity, "User_Info_Tel", "");
				if ("".equals(token_userInfo)) {
					Log.i("sqs", "token 不存在，去获取token");
					String userIdStr1 = PrefUtils.getString(mActivity, "User_Info_UserId_Helo", "");
					// This request runs on whichever thread called initMainListData, which from
					// onCreateView and goToTimeLine is the main thread.
					String result = HttpUrlRequest.getInstance().giveUserDataToServer(mActivity, email, userNameStr,
							userPassStr, userTelStr, userIdStr1, sexStr, "addUser.do");
					if (result != null) {
						Log.i("sqs", "获取token不为空");
						JSONObject jb = new JSONObject(result);
						int statusCode = jb.getInt("statusCode");
						if (1 == statusCode) {
							String token = jb.getString("token");
							PrefUtils.setString(mActivity, "login_token_userInfo", token);
							getServerMainData(master_ID);
						}
					} else {
						Log.i("sqs", "获取token为空");
					}
				} else {
					Log.i("sqs", "获取到token: 缓存的主页数据 初始化主界面缓存数据");
					int key = PrefUtils.getInt(getActivity(), GET_MAIN_DATA_KEY, 0);

					// 查询数据库表中是否有相应数据
					if (key != 0) {
						// 有数据执行
						mesureDate = "--/--";
						// Fresh, non-null lists are needed because queryData_NearDays calls clear
						// on listAlls and datedataFrourList.
						listAlls = new ArrayList<MainDataList>();
						datedataFrourList = new ArrayList<String>();
						mainNewestArrayListString = new String[10];
						mainNewestArrayTime = new String[8];

						for (int i = 0; i < mainNewestArrayListString.length; i++) {
							mainNewestArrayListString[i] = "--";
						}
						for (int i = 0; i < mainNewestArrayTime.length; i++) {
							mainNewestArrayTime[i] = "00/00|00:00";
						}

						// queryData_NearDays already calls queryMainNewestData near its start; the
						// second call re-reads the header values after the list is rebuilt. The
						// results are published to GlobalData from this thread before SHOW3DATY
						// draws them on the main thread.
						new Thread(new Runnable() {
							public void run() {
								queryData_NearDays();
								queryMainNewestData();
								GlobalData.GlobalData_list = listAlls;
								GlobalData.GlobalData_datedata = datedataFrourList;
								// The redraw is posted only until the fragment is destroyed.
								if (isALive) {
									handler.sendEmptyMessage(SHOW3DATY);
								}
							}
						}).start();
					} else {
						// 没数据执行
						getServerMainData(master_ID);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the header view, removes the group arrow, draws cached GlobalData and restores the
	 * group and row saved by the last onChildClick; mActivity must already be set.
	 */
	private void initTreeView(View view) {
		mInflater = LayoutInflater.from(mActivity);
		iphoneTreeView = (IphoneTreeView) view.findViewById(R.id.iphone_tree_view);
		View headerView = mActivity.getLayoutInflater().inflate(R.layout.mainexplist_head_view, iphoneTreeView, false);
		iphoneTreeView.setHeaderView(headerView);
		// 取消自带的箭头
		iphoneTreeView.setGroupIndicator(null);
		showMainDataInit(GlobalData.GlobalData_list, GlobalData.GlobalData_datedata);
		showMainDataUI();
		iphoneTreeView.expandGroup(GlobalData.groupPosition);
		iphoneTreeView.setGroupClickStatus(1);
		// onChildClick stores the row index as clicked, and one less is passed here as the
		// selected child.
		iphoneTreeView.setSelectedChild(GlobalData.groupPosition, GlobalData.childPosition - 1, true);
		iphoneTreeView.setOnChildClickListener(this);
	}

	/**
	 * Turns a flat record list and its day strings into the parallel per-group arrays the adapter
	 * reads. A record joins group g when its first ten characters equal those of days[g], for g
	 * from 0 to 2.
	 */
	private void showMainDataInit(List<MainDataList> list, ArrayList<String> datedata) {
		// With no data, one group is made, headed by the current time formatted as yyyy-MM-dd
		// HH:mm:ss, with zero rows.
		if (null == datedata || null == list || datedata.size() == 0 || list.size() == 0) {
			Log.i(TAG, "没有缓存的数据");

			days = new String[1];
			children = new String[1][0];
			dataCount = new String[1][0];
			dataType = new String[1][0];

			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			days[0] = df.format(new Date());

		} else {
			Log.i(TAG, "显示数据 ");
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getMeasuretype().equals("Sleep")) {
					mesureDate = list.get(i).getMeasureData();
					break;
				}
			}
			days = new String[datedata.size()];

			childrenone = new ArrayList<String>();
			childrentwo = new ArrayList<String>();
			childrenthree = new ArrayList<String>();
			childrendateone = new ArrayList<String>();
			childrendatetwo = new ArrayList<String>();
			childrendatethree = new ArrayList<String>();

			typeone = new ArrayList<String>();
			typetwo = new ArrayList<String>();
			typethree = new ArrayList<String>();

			dataone = new ArrayList<String>();
			datatwo = new ArrayList<String>();
			datathree = new ArrayList<String>();

			for (int i = 0; i < datedata.size(); i++) {
				days[i] = datedata.get(i);
			}

			Log.d("ZAB", "days:" + datedata.toString());
			for (int i = 0; i < list.size(); i++) {
				String type = null;
				String measureDate = list.get(i).getMeasuredate();

				// Records without a date are skipped; each dated record is compared against each
				// of the first three days independently.
				if (measureDate != null && !("").equals(measureDate)) {
					type = list.get(i).getMeasuretype();
					if (days.length > 0 && measureDate.substring(0, 10).equals(days[0].substring(0, 10))) {

						if (type.equals("Blood Pressure")) {
							Log.i(TAG, "list.get(i).getMeasureData()-->" + list.get(i).getMeasuretype());
							Log.v(TAG, "list.get(i).getMeasureData()-->" + list.get(i).getMeasuredate());
							// Blood pressure keeps only its first two '/' parts: "120/80/75" is
							// shown as "120/80". A value without '/' throws
							// ArrayIndexOutOfBoundsException.
							String[] split = list.get(i).getMeasureData().split("/");
							dataone.add(split[0] + "/" + split[1]);
						} else {
							dataone.add(list.get(i).getMeasureData());
						}
						// The label is the weekday from dayForWeek, the day of month and the time:
						// a record on day 05 at 08:30 gives the weekday followed by " 05 / 08:30".
						childrendateone.add(dayForWeek(list.get(i).getMeasuredate().substring(0, 10)) + " "
								+ list.get(i).getMeasuredate().substring(8, 10) + " / "
								+ list.get(i).getMeasuredate().substring(11, 16));
						// A Sleep row whose value is the text "null" adds no time to childrenone
						// but still adds its value, label and type, so those lists can be longer
						// than childrenone.
						if (list.get(i).getMeasuretype().equals("Sleep")) {
							if (!"null".equals(list.get(i).getMeasureData())) {
								childrenone.add(list.get(i).getMeasuredate().substring(11, 16));
							}
						} else {
							childrenone.add(list.get(i).getMeasuredate().substring(11, 16));
						}
						typeone.add(list.get(i).getMeasuretype());
					}
					if (days.length > 1 && measureDate.substring(0, 10).equals(days[1].substring(0, 10))) {
						if (list.get(i).getMeasuretype().equals("Blood Pressure")) {
							Log.d(TAG, "本地存有近两天测量数据 = " + list.get(i).getMeasureData());
							String[] split = list.get(i).getMeasureData().split("/");
							datatwo.add(split[0] + "/" + split[1]);
						} else {
							datatwo.add(list.get(i).getMeasureData());
						}
						childrendatetwo.add(dayForWeek(list.get(i).getMeasuredate().substring(0, 10)) + " "
								+ list.get(i).getMeasuredate().substring(8, 10) + " / "
								+ list.get(i).getMeasuredate().substring(11, 16));
						if (list.get(i).getMeasuretype().equals("Sleep")) {
							if (!"null".equals(list.get(i).getMeasureData())) {
								childrentwo.add(list.get(i).getMeasuredate().substring(11, 16));
							}
						} else {
							childrentwo.add(list.get(i).getMeasuredate().substring(11, 16));
						}

						typetwo.add(list.get(i).getMeasuretype());
					}
					if (days.length > 2 && list.get(i).getMeasuredate().substring(0, 10).equals(days[2].substring(0, 10))) {
						if (list.get(i).getMeasuretype().equals("Blood Pressure")) {
							String[] split = list.get(i).getMeasureData().split("/");
							datathree.add(split[0] + "/" + split[1]);
						} else {
							datathree.add(list.get(i).getMeasureData());
						}
						childrendatethree.add(dayForWeek(list.get(i).getMeasuredate().substring(0, 10)) + " "
								+ list.get(i).getMeasuredate().substring(8, 10) + " / "
								+ list.get(i).getMeasuredate().substring(11, 16));
						if (list.get(i).getMeasuretype().equals("Sleep")) {
							if (!"null".equals(list.get(i).getMeasureData())) {
								childrenthree.add(list.get(i).getMeasuredate().substring(11, 16));
							}
						} else {
							childrenthree.add(list.get(i).getMeasuredate().substring(11, 16));
						}
						typethree.add(list.get(i).getMeasuretype());
					}
				}
			}

			// Rows are copied out only for one, two or three days; a longer datedata leaves the
			// extra group slots null.
			children = new String[datedata.size()][];
			childrenDate = new String[datedata.size()][];

			dataType = new String[datedata.size()][];
			dataCount = new String[datedata.size()][];

			if (datedata.size() == 1) {
				children[0] = childrenone.toArray(new String[childrenone.size()]);
				childrenDate[0] = childrendateone.toArray(new String[childrendateone.size()]);
				dataType[0] = typeone.toArray(new String[typeone.size()]);
				dataCount[0] = dataone.toArray(new String[dataone.size()]);
			}
			if (datedata.size() == 2) {
				children[0] = childrenone.toArray(new String[childrenone.size()]);
				childrenDate[0] = childrendateone.toArray(new String[childrendateone.size()]);
				dataType[0] = typeone.toArray(new String[typeone.size()]);
				dataCount[0] = dataone.toArray(new String[dataone.size()]);
				children[1] = childrentwo.toArray(new String[childrentwo.size()]);
				childrenDate[1] = childrendatetwo.toArray(new String[childrendatetwo.size()]);
				dataType[1] = typetwo.toArray(new String[typetwo.size()]);
				dataCount[1] = datatwo.toArray(new String[datatwo.size()]);
			}
			if (datedata.size() == 3) {
				children[0] = childrenone.toArray(new String[childrenone.size()]);
				childrenDate[0] = childrendateone.toArray(new String[childrendateone.size()]);
				dataType[0] = typeone.toArray(new String[typeone.size()]);
				dataCount[0] = dataone.toArray(new String[dataone.size()]);

				children[1] = childrentwo.toArray(new String[childrentwo.size()]);
				childrenDate[1] = childrendatetwo.toArray(new String[childrendatetwo.size()]);
				dataType[1] = typetwo.toArray(new String[typetwo.size()]);
				dataCount[1] = datatwo.toArray(new String[datatwo.size()]);

				children[2] = childrenthree.toArray(new String[childrenthree.size()]);
				childrenDate[2] = childrendatethree.toArray(new String[childrendatethree.size()]);
				dataType[2] = typethree.toArray(new String[typethree.size()]);
				dataCount[2] = datathree.toArray(new String[datathree.size()]);
			}
			Log.i(TAG, "ok");
		}
	}

	/**
	 * A new adapter is built from the current arrays on every call, so showMainDataInit must run
	 * first; setAdapter is skipped when the tree view was not found.
	 */
	private void showMainDataUI() {
		IphoneTreeViewAdapter adapter = new IphoneTreeViewAdapter(mInflater, iphoneTreeView, days, children, dataType,
				dataCount, getActivity());
		adapter.setGoToDetailListener(this);
		if (null != iphoneTreeView) {
			iphoneTreeView.setAdapter(adapter);
		}
	}

	/**
	 * Fetches up to three days from find3DayData.do on a worker thread and stores the map in the
	 * field before posting FIND3DAYDATA_OK, or FIND3DAYDATA_NULL when the request returns null.
	 */
	private void getServerMainData(final int master_ID) {
		Log.d("sqs", "开始获取主页数据fromserver..." + GlobalData.USER_ID);
		new Thread(new Runnable() {
			public void run() {
				map = HttpUrlRequest.getInstance().queryUserMainDataUp(mActivity, master_ID + "",
						"find3DayData.do");
				if (map != null) {
					handler.sendEmptyMessage(FIND3DAYDATA_OK);
				} else {
					handler.sendEmptyMessage(FIND3DAYDATA_NULL);
				}
			}
		}).start();
		// This log runs as soon as the thread starts, so it normally shows the map from the
		// previous request.
		Log.d("sqs", "数据fromserver完成..." + map);
	}

	/**
	 * Opens ChildMainClickDataActivity for the tapped row, choosing extras by the row's dataType;
	 * a type not listed opens nothing. Always returns false.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Intent intent = new Intent(mActivity, ChildMainClickDataActivity.class);
		Log.d("ZAB", groupPosition + "groupPosition");
		// In friend mode the sleep figures come from GlobalData.mSleepDominList: group 0 and group
		// 1 both use entry 0, and group 2 uses entry 1.
		if (GlobalData.isFriendMainPage) {
			if (groupPosition == 0) {
				compareSleep2(0);
			} else {
				compareSleep2(groupPosition - 1);
			}
		}
		// Saved so initTreeView can reopen the same group and row later.
		GlobalData.groupPosition = groupPosition;
		GlobalData.childPosition = childPosition;
		if (dataType[groupPosition][childPosition].equals("Steps")) {
			intent.putExtra("title", "Steps");
			intent.putExtra("date", childrenDate[groupPosition][childPosition]);
			intent.putExtra("data", dataCount[groupPosition][childPosition]);
			intent.putExtra("dateday", days[groupPosition]);
			startActivity(intent);

		} else if (dataType[groupPosition][childPosition].equals("Blood Pressure")) {
			intent.putExtra("title", "Blood Pressure");
			intent.putExtra("date", childrenDate[groupPosition][childPosition]);
			intent.putExtra("data", dataCount[groupPosition][childPosition]);
			intent.putExtra("dateday", days[groupPosition]);
			startActivity(intent);
		} else if (dataType[groupPosition][childPosition].equals("ECG")) {
			intent.putExtra("title", "ECG");
			intent.putExtra("date", childrenDate[groupPosition][childPosition]);
			intent.putExtra("data", dataCount[groupPosition][childPosition]);
			intent.putExtra("dateday", days[groupPosition]);
			startActivity(intent);

		} else if (dataType[groupPosition][childPosition].equals("Mood")) {
			intent.putExtra("title", "Mood");
			intent.putExtra("date", childrenDate[groupPosition][childPosition]);
			intent.putExtra("data", dataCount[groupPosition][childPosition]);
			intent.putExtra("dateday", days[groupPosition]);
			startActivity(intent);
		} else if (dataType[groupPosition][childPosition].equals("Sleep")) {
			// Own sleep rows send the row's own value and date; friend sleep rows send the fields
			// set by compareSleep2 above instead.
			if (!GlobalData.isFriendMainPage) {
				intent.putExtra("title", "Sleep");
				intent.putExtra("date", childrenDate[groupPosition][childPosition]);
				intent.putExtra("data", dataCount[groupPosition][childPosition]);
				intent.putExtra("dateday", days[groupPosition]);
			} else {
				intent.putExtra("title", "Sleep");
				intent.putExtra("date", mainNewestArrayTime[5]);
				intent.putExtra("isFriendData", GlobalData.isFriendMainPage);
				intent.putExtra("sleepDeep", sleepDeepFloat);
				intent.putExtra("sleepLight", sleepLightFloat);
				intent.putExtra("wakeUpTime", wakeUpTimeInt);
				intent.putExtra("dateday", sleepDataDate);
			}
			startActivity(intent);
		} else if (dataType[groupPosition][childPosition].equals("Fatigue")) {
			intent.putExtra("title", "Fatigue");
			intent.putExtra("date", childrenDate[groupPosition][childPosition]);
			intent.putExtra("data", dataCount[groupPosition][childPosition]);
			intent.putExtra("dateday", days[groupPosition]);
			startActivity(intent);
		} else if (dataType[groupPosition][childPosition].equals("Heart Rate")) {
			intent.putExtra("title", "Heart Rate");
			intent.putExtra("date", childrenDate[groupPosition][childPosition]);
			intent.putExtra("data", dataCount[groupPosition][childPosition]);
			intent.putExtra("dateday", days[groupPosition]);
			startActivity(intent);
		} else if (dataType[groupPosition][childPosition].equals("Breath Rate")) {
			intent.putExtra("title", "Breath Rate");
			intent.putExtra("date", childrenDate[groupPosition][childPosition]);
			intent.putExtra("data", dataCount[groupPosition][childPosition]);
			intent.putExtra("dateday", days[groupPosition]);
			startActivity(intent);
		}

		return false;

	}

	/**
	 * Copies the date, value and type of listAlls rows whose type matches key into a new listTemp;
	 * a null or empty listAlls leaves listTemp as it was.
	 */
	private void getEverySingleData(String key) {
		if (listAlls == null || listAlls.size() == 0) {
			return;
		}
		listTemp = new ArrayList<MainDataList>();
		for (int i = 0; i < listAlls.size(); i++) {
			String measuretype = listAlls.get(i).getMeasuretype();
			if (key == measuretype) {
				MainDataList mMainDataList = new MainDataList();
				String measureData = listAlls.get(i).getMeasureData();
				String measuredate = listAlls.get(i).getMeasuredate();

				mMainDataList.setMeasuredate(measuredate);
				mMainDataList.setMeasureData(measureData);
				mMainDataList.setMeasuretype(key);
				listTemp.add(mMainDataList);
			}
		}
	}

	/**
	 * Returns the localized weekday name for a yyyy-MM-dd string. Calendar counts Sunday as 1, so
	 * Sunday maps to 7 and other days drop by one, giving Monday 1 up to Sunday 7. An unparsable
	 * string falls back to today, and the result is empty when the fragment is detached.
	 */
	public String dayForWeek(String pTime) {
		String weekdata = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

		Calendar cal = Calendar.getInstance();
		Date date;
		try {
			date = format.parse(pTime);
		} catch (ParseException e) {
			date = new Date(System.currentTimeMillis());
			e.printStackTrace();
		}
		cal.setTime(date);

		int dayOfWeek;

		if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
			dayOfWeek = 7;
		} else {
			dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
		}
		if (getActivity() != null) {
			switch (dayOfWeek) {
			case 1:
				weekdata = getActivity().getResources().getString(R.string.text_myreport_monday);
				break;
			case 2:
				weekdata = getActivity().getResources().getString(R.string.text_myreport_tuesday);
				break;
			case 3:
				weekdata = getActivity().getResources().getString(R.string.text_myreport_wendesday);
				break;
			case 4:
				weekdata = getActivity().getResources().getString(R.string.text_myreport_thursday);
				break;
			case 5:
				weekdata = getActivity().getResources().getString(R.string.text_myreport_friday);
				break;
			case 6:
				weekdata = getActivity().getResources().getString(R.string.text_myreport_saturday);
				break;
			case 7:
				weekdata = getActivity().getResources().getString(R.string.text_myreport_sunday);
				break;
			}
		}
		return weekdata;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Unregisters the receiver and clears the live flags, so a database thread still running no
	 * longer posts SHOW3DATY.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (Receiver != null) {
			mActivity.unregisterReceiver(Receiver);
		}
		GlobalData.isMainFragment = false;
		isALive = false;
		isMainFragment = false;
	}

	/**
	 * Returns the first ten characters of the first four non-empty entries, in list order; null
	 * and empty entries are skipped. Example: ["", a, b, c, d, e] gives the days of a, b, c and d.
	 */
	public ArrayList<String> getFourDaysList(List<String> datadateLists) {
		ArrayList<String> latelyfourList = new ArrayList<String>();
		for (int i = 0; i < datadateLists.size(); i++) {
			if (datadateLists.get(i) != null && !("").equals(datadateLists.get(i))) {
				if (latelyfourList.size() == 4) {
					return latelyfourList;
				}
				latelyfourList.add(datadateLists.get(i).substring(0, 10));
			}
		}
		return latelyfourList;
	}

	/**
	 * Builds end-of-day stamps for up to four days by appending " 23:59:59" to each day and
	 * converting with TimeUtils.String2Stamp; slots for missing days stay 0.
	 */
	private long[] sleepTimeTemp(ArrayList<String> latelyfourList) {
		long[] sleepTimeTemp = new long[4];
		for (int i = 0; i < latelyfourList.size(); i++) {
			Log.d("sqs", "重新写睡眠逻辑day:" + latelyfourList.get(i));
			if (i == 0) {
				sleepTimeTemp[0] = TimeUtils.String2Stamp(latelyfourList.get(i) + " 23:59:59");

			}
			if (i == 1) {
				sleepTimeTemp[1] = TimeUtils.String2Stamp(latelyfourList.get(i) + " 23:59:59");
			}
			if (i == 2) {
				sleepTimeTemp[2] = TimeUtils.String2Stamp(latelyfourList.get(i) + " 23:59:59");
			}
			if (i == 3) {
				sleepTimeTemp[3] = TimeUtils.String2Stamp(latelyfourList.get(i) + " 23:59:59");
			}
		}
		return sleepTimeTemp;
	}

	/**
	 * Rebuilds listAlls and datedataFrourList from the database rows of GlobalData.USER_ID for the
	 * most recent days in MyComparator order. Heart rate, blood pressure, breath rate, ECG,
	 * fatigue and mood rows are kept as they are, steps are reduced to one row per day, and light,
	 * deep and turn-over rows become Sleep session rows through dealWithSleep. Called only from
	 * the worker thread in initMainListData.
	 */
	private void queryData_NearDays() {
		isFlage = false;
		listAlls.clear();
		sleepDateAllmap.clear();
		List<MainDataList> dataListsAll = new ArrayList<MainDataList>();
		List<String> datadateLists = new ArrayList<String>();

		if (dbManager != null) {
			queryMainNewestData();
			List<Person> persons = dbManager.query(GlobalData.USER_ID + "");

			for (Person person : persons) {
				MainDataList dataCell = new MainDataList();

				dataCell.setMeasureData(person.measureData);
				dataCell.setMeasuredate(person.measuredate);
				dataCell.setMeasuretype(person.measuretype);
				dataListsAll.add(dataCell);
				datadateLists.add(person.measuredate);
			}

			// With no rows it returns with listAlls emptied and datedataFrourList unchanged.
			if (datadateLists.size() == 0) {
				return;
			}

			// Removes null and empty dates and, for each day, every entry that has a later entry
			// on the same day, so the last one in list order survives. Example: day D at 08:00 and
			// 09:00 plus day E leaves the D 09:00 entry and the E entry. The i-- keeps the index
			// on the element that slid into the removed slot.
			for (int i = 0; i < datadateLists.size(); i++) {
				if ("".equals(datadateLists.get(i)) || null == datadateLists.get(i)) {
					datadateLists.remove(i);
					i--;
				} else {
					for (int j = i + 1; j < datadateLists.size(); j++) {
						if ((null != datadateLists.get(j)) && !"".equals(datadateLists.get(j))) {
							if (datadateLists.get(i).substring(0, 10).equals(datadateLists.get(j).substring(0, 10))) {
								datadateLists.remove(i);
								i--;
								break;
							}
						}
					}
				}
			}

			Collections.sort(datadateLists, new MyComparator());
			for (int i = 0; i < datadateLists.size(); i++) {
				Log.e(TAG, "日期 原始==" + datadateLists.get(i).toString());
			}
			ArrayList<String> latelyfourList = getFourDaysList(datadateLists);
			for (int i = 0; i < latelyfourList.size(); i++) {
				Log.e(TAG, "日期 最近四天的日期 ：==" + latelyfourList.get(i).toString());
			}

			List<MainDataList> dataListStep = new ArrayList<MainDataList>();
			List<MainDataList> dataListStepone = new ArrayList<MainDataList>();
			List<MainDataList> dataListSteptwo = new ArrayList<MainDataList>();
			List<MainDataList> dataListStepthree = new ArrayList<MainDataList>();

			List<MainDataList> dataListSleep = new ArrayList<MainDataList>();
			List<MainDataList> dataListSleepone = new ArrayList<MainDataList>();
			List<MainDataList> dataListSleeptwo = new ArrayList<MainDataList>();
			List<MainDataList> dataListSleepthree = new ArrayList<MainDataList>();
			List<MainDataList> dataListSleepfour = new ArrayList<MainDataList>();
			List<MainDataList> allSleep = new ArrayList<MainDataList>();

			for (int i = 0; i < dataListsAll.size(); i++) {

				if (dataListsAll.get(i).measuredate != null && !("").equals(dataListsAll.get(i).measuredate)) {

					// Only records from the four chosen days go on; the getActivity check skips
					// them when the fragment is detached while this thread runs.
					if (((latelyfourList.size() > 0) && dataListsAll.get(i).measuredate.substring(0, 10).equals(latelyfourList.get(0)))
							|| ((latelyfourList.size() > 1) && dataListsAll.get(i).measuredate.substring(0, 10).equals(latelyfourList.get(1)))
							|| ((latelyfourList.size() > 2) && dataListsAll.get(i).measuredate.substring(0, 10).equals(latelyfourList.get(2)))
							|| ((latelyfourList.size() > 3) && dataListsAll.get(i).measuredate.substring(0, 10).equals(latelyfourList.get(3)))) {
						if (getActivity() == null) {
							continue;
						}

						if (dataListsAll.get(i).measuretype.equals("Heart Rate")) {
							listAlls.add(dataListsAll.get(i));
						}
						if (dataListsAll.get(i).measuretype.equals("Blood Pressure")) {
							listAlls.add(dataListsAll.get(i));
						}
						if (dataListsAll.get(i).measuretype.equals("Breath Rate")) {
							listAlls.add(dataListsAll.get(i));
						}
						if (dataListsAll.get(i).measuretype.equals("ECG")) {
							listAlls.add(dataListsAll.get(i));
						}
						if (dataListsAll.get(i).measuretype.equals("Fatigue")) {
							listAlls.add(dataListsAll.get(i));
						}
						if (dataListsAll.get(i).measuretype.equals("Mood")) {
							listAlls.add(dataListsAll.get(i));
						}
						if (dataListsAll.get(i).measuretype.equals("Steps")) {
							dataListStep.add(dataListsAll.get(i));
						}
						// Rows already typed Sleep are not taken from the database; sessions are
						// rebuilt from their light, deep and turn-over parts below.
						if (dataListsAll.get(i).measuretype.equals("Sleep")) {
						}
						if (dataListsAll.get(i).measuretype.equals("SLEEP LIGHT")) {
							dataListSleep.add(dataListsAll.get(i));
							allSleep.add(dataListsAll.get(i));
						}
						if (dataListsAll.get(i).measuretype.equals("SLEEP DEEP")) {
							dataListSleep.add(dataListsAll.get(i));
							allSleep.add(dataListsAll.get(i));
						}
						if (dataListsAll.get(i).measuretype.equals("TURN OVER")) {
							dataListSleep.add(dataListsAll.get(i));
							allSleep.add(dataListsAll.get(i));
						}
					}
				}
			}
			// Steps are grouped for the first three days only; after sorting with
			// MainDataListComparator the first row of each day is kept, so each of those days
			// contributes one steps row.
			for (int i = 0; i < dataListStep.size(); i++) {
				if ((latelyfourList.size() > 0)
						&& dataListStep.get(i).measuredate.substring(0, 10).equals(latelyfourList.get(0))) {
					dataListStepone.add(dataListStep.get(i));
				} else if ((latelyfourList.size() > 1)
						&& dataListStep.get(i).measuredate.substring(0, 10).equals(latelyfourList.get(1))) {
					dataListSteptwo.add(dataListStep.get(i));
				} else if ((latelyfourList.size() > 2)
						&& dataListStep.get(i).measuredate.substring(0, 10).equals(latelyfourList.get(2))) {
					dataListStepthree.add(dataListStep.get(i));
				}
			}
			if (dataListStepone.size() > 0) {
				if (dataListStepone.size() > 1) {
					Collections.sort(dataListStepone, new MainDataListComparator());
				}
				listAlls.add(dataListStepone.get(0));
			}
			if (dataListSteptwo.size() > 0) {
				if (dataListSteptwo.size() > 1) {
					Collections.sort(dataListSteptwo, new MainDataListComparator());
				}
				listAlls.add(dataListSteptwo.get(0));
			}
			if (dataListStepthree.size() > 0) {
				if (dataListStepthree.size() > 1) {
					Collections.sort(dataListStepthree, new MainDataListComparator());
				}
				listAlls.add(dataListStepthree.get(0));
			}

			Log.d("ZAB", "allSleep" + allSleep.toString());

			sleepTimeTemp(latelyfourList);
			// dealWithSleep appends at most one Sleep row per day for the first three days to
			// listAlls and fills sleepDateAllmap.
			dealWithSleep(allSleep, latelyfourList);
			dataListSleep.clear();
			dataListSleepone.clear();
			dataListSleeptwo.clear();
			dataListSleepthree.clear();
			dataListSleepfour.clear();
			allSleep.clear();
			if (listAlls.size() > 1) {
				Collections.sort(listAlls, new MainDataListComparator());
			}

			// Only the first three of the four days become groups, matching the three row sets in
			// showMainDataInit.
			ArrayList<String> datedataTemp = new ArrayList<String>();
			if (latelyfourList.size() >= 3) {
				datedataTemp.add(latelyfourList.get(0));
				datedataTemp.add(latelyfourList.get(1));
				datedataTemp.add(latelyfourList.get(2));
			} else if (latelyfourList.size() == 2) {
				datedataTemp.add(latelyfourList.get(0));
				datedataTemp.add(latelyfourList.get(1));
			} else if (latelyfourList.size() == 1) {
				datedataTemp.add(latelyfourList.get(0));
			}

			// The field must be non-null here; initMainListData assigns a new list before starting
			// this thread.
			datedataFrourList.clear();
			datedataFrourList = datedataTemp;
			Log.d("ZAB", datedataFrourList + "数据");
		}

	}

	/**
	 * Splits the sleep records into sessions and appends the first session found for each of the
	 * first three days to listAlls. A new session starts when a record's stamp is at least
	 * tenHoursTime past the previous record's, in list order. Each session becomes a Sleep row
	 * whose value is TimeUtils.secToTime of its summed values and whose date is its last record's
	 * date; its deep, light and turn-over totals go to sleepDateAllmap.
	 */
	private void dealWithSleep(List<MainDataList> allSleep, ArrayList<String> latelyfourList) {
		long sleepContentTemp, lastTime, deepSleep, lightSleep, wekup;
		long tenHoursTime = 36000L;
		ArrayList<MainDataList> listDivi = new ArrayList<MainDataList>();
		sleepContentTemp = lastTime = deepSleep = lightSleep = wekup = 0;
		String measureDate = null;
		if (allSleep.size() > 0) {
			for (int i = 0; i < allSleep.size(); i++) {
				MainDataList measureCell = allSleep.get(i);
				long startTimestamp = TimeUtils.String2Stamp(measureCell.getMeasuredate());
				String measuretype = measureCell.getMeasuretype();
				// lastTime is 0 for the first record, so that record never starts a split. Example
				// with stamps 1000, 2000 and 50000: the gap 48000 reaches 36000, so the first two
				// records form one session dated by the second, and the third forms another,
				// emitted because it is the last.
				if (lastTime != 0 && startTimestamp >= (lastTime + tenHoursTime)) {
					Map<String, Long> sleepdate = new HashMap<String, Long>();
					MainDataList mainDataList = new MainDataList();
					String sleepTimes = TimeUtils.secToTime(sleepContentTemp);
					mainDataList.setMeasureData(sleepTimes);
					mainDataList.setMeasuretype("Sleep");
					if (measureDate != null) {
						mainDataList.setMeasuredate(measureDate);
					}
					listDivi.add(mainDataList);

					sleepdate.put(Constant.WEKUP, wekup);
					sleepdate.put(Constant.DEEPSLEEP, deepSleep);
					sleepdate.put(Constant.LIGHTSLEEP, lightSleep);
					sleepDateAllmap.put(allSleep.get(i - 1).getMeasuredate(), sleepdate);
					sleepContentTemp = wekup = deepSleep = lightSleep = 0;
					// Only values shorter than ten characters count toward the session total,
					// while light and deep values are added to their own totals regardless of
					// length.
					if (measureCell.getMeasureData().length() < 10) {
						sleepContentTemp += Long.valueOf(measureCell.getMeasureData());
					}

					if (measuretype.equals("SLEEP LIGHT")) {
						lightSleep += Long.valueOf(measureCell.getMeasureData());
					} else if (measuretype.equals("SLEEP DEEP")) {
						deepSleep += Long.valueOf(measureCell.getMeasureData());
					} else if (measuretype.equals("TURN OVER")) {
						wekup += 1;
					}
					measureDate = measureCell.getMeasuredate();
					lastTime = startTimestamp;
					// A split on the last record must also close the one-record session it just
					// opened, because the loop ends after this iteration.
					if ((allSleep.size() - 1) == i) {
						sleepdate = new HashMap<String, Long>();
						mainDataList = new MainDataList();
						String sleepTimes1 = TimeUtils.secToTime(sleepContentTemp);
						mainDataList.setMeasureData(sleepTimes1);
						mainDataList.setMeasuretype("Sleep");
						if (measureDate != null) {
							mainDataList.setMeasuredate(measureDate);
						}
						listDivi.add(mainDataList);

						sleepdate.put(Constant.WEKUP, wekup);
						sleepdate.put(Constant.DEEPSLEEP, deepSleep);
						sleepdate.put(Constant.LIGHTSLEEP, lightSleep);
						sleepDateAllmap.put(measureCell.getMeasuredate(), sleepdate);
					}
				} else {
					if (measureCell.getMeasureData().length() < 10) {
						sleepContentTemp += Long.valueOf(measureCell.getMeasureData());
					}
					if (measuretype.equals("SLEEP LIGHT")) {
						lightSleep += Long.valueOf(measureCell.getMeasureData());
					} else if (measuretype.equals("SLEEP DEEP")) {
						deepSleep += Long.valueOf(measureCell.getMeasureData());
					} else if (measuretype.equals("TURN OVER")) {
						wekup += 1;
					}
					measureDate = measureCell.getMeasuredate();
					lastTime = startTimestamp;
					// The last record closes the running session; a list of one record is closed
					// on its only pass.
					if (allSleep.size() == 1 || (allSleep.size() - 1) == i) {
						Map<String, Long> sleepdate = new HashMap<String, Long>();
						MainDataList mainDataList = new MainDataList();
						String sleepTime = TimeUtils.secToTime(sleepContentTemp);
						mainDataList.setMeasureData(sleepTime);
						mainDataList.setMeasuretype("Sleep");
						if (measureDate != null) {
							mainDataList.setMeasuredate(measureDate);
						}
						listDivi.add(mainDataList);
						sleepdate.put(Constant.WEKUP, wekup);
						sleepdate.put(Constant.DEEPSLEEP, deepSleep);
						sleepdate.put(Constant.LIGHTSLEEP, lightSleep);
						sleepDateAllmap.put(measureCell.getMeasuredate(), sleepdate);
					}
				}
			}

			MainDataList SleepDayOne = null, SleepDayTwo = null, SleepDayThree = null;
			if (!listDivi.isEmpty()) {
				for (MainDataList mainCell : listDivi) {
					Log.d(TAG, "最终分割数据值");

					// For each chosen day the first matching session in listDivi order wins; later
					// sessions on the same day are dropped.
					if (latelyfourList.size() >= 3) {
						if (mainCell.getMeasuredate().substring(0, 10).equals(latelyfourList.get(0)) && SleepDayOne == null) {
							SleepDayOne = mainCell;
						}
						if (mainCell.getMeasuredate().substring(0, 10).equals(latelyfourList.get(1)) && SleepDayTwo == null) {
							SleepDayTwo = mainCell;
						}
						if (mainCell.getMeasuredate().substring(0, 10).equals(latelyfourList.get(2)) && SleepDayThree == null) {
							SleepDayThree = mainCell;
						}
					} else if (latelyfourList.size() == 2) {
						if (mainCell.getMeasuredate().substring(0, 10).equals(latelyfourList.get(0)) && SleepDayOne == null) {
							SleepDayOne = mainCell;
						}
						if (mainCell.getMeasuredate().substring(0, 10).equals(latelyfourList.get(1)) && SleepDayTwo == null) {
							SleepDayTwo = mainCell;
						}
					} else if ((latelyfourList.size() == 1)) {
						if (mainCell.getMeasuredate().substring(0, 10).equals(latelyfourList.get(0)) && SleepDayOne == null) {
							SleepDayOne = mainCell;
						}
					}
				}

				if (SleepDayOne != null) {
					listAlls.add(SleepDayOne);
				}
				if (SleepDayTwo != null) {
					listAlls.add(SleepDayTwo);
				}
				if (SleepDayThree != null) {
					listAlls.add(SleepDayThree);
				}
			}
		}
	}

	/**
	 * Splits sleep records into sessions with the same gap rule as dealWithSleep, but only for
	 * records whose stamp is at least sleepTimeTemp[2] minus sleepTimeTemp[1], and adds every
	 * session straight to listAlls. Types are recognised through string resources, so the fragment
	 * must be attached.
	 */
	private void addSleepToList(List<MainDataList> allSleep, long[] sleepTimeTemp) {
		long sleepContentTemp, lastTime, deepSleep, lightSleep, wekup;
		long tenHoursTime = 36000L;
		sleepContentTemp = lastTime = deepSleep = lightSleep = wekup = 0;
		int i;
		String measureDate = null;
		Log.d("ZAC", "sleepTimeTemp" + sleepTimeTemp[2]);

		if (allSleep.size() > 0) {
			for (i = 0; i < allSleep.size(); i++) {
				String measuredate = allSleep.get(i).getMeasuredate();
				long starttime = TimeUtils.String2Stamp(measuredate);

				if (starttime >= (sleepTimeTemp[2] - sleepTimeTemp[1])) {
					if (lastTime != 0 && starttime >= (lastTime + tenHoursTime)) {

						Map<String, Long> sleepdate = new HashMap<String, Long>();
						MainDataList mainDataList = new MainDataList();
						String sleepTimes = TimeUtils.secToTime(sleepContentTemp);
						mainDataList.setMeasureData(sleepTimes);
						mainDataList.setMeasuretype("Sleep");
						if (measureDate != null) {
							mainDataList.setMeasuredate(measureDate);
						}
						listAlls.add(mainDataList);

						sleepdate.put(Constant.WEKUP, wekup);
						sleepdate.put(Constant.DEEPSLEEP, deepSleep);
						sleepdate.put(Constant.LIGHTSLEEP, lightSleep);
						sleepDateAllmap.put(allSleep.get(i - 1).getMeasuredate(), sleepdate);
						sleepContentTemp = wekup = deepSleep = lightSleep = 0;

						if (allSleep.get(i).getMeasureData().length() < 10) {
							sleepContentTemp += Long.valueOf(allSleep.get(i).getMeasureData());
						}

						measureDate = measuredate;
						String measuretype = allSleep.get(i).measuretype;

						if (measuretype.equals(getString(R.string.str_Measuresleep_light))) {
							lightSleep += Long.valueOf(allSleep.get(i).getMeasureData());
						} else if (measuretype.equals(getString(R.string.str_Measuresleep_deep))) {
							deepSleep += Long.valueOf(allSleep.get(i).getMeasureData());
						} else if (measuretype.equals(getString(R.string.str_Measuresleep_turnover))) {
							wekup += 1;
						}
					} else {
						if (allSleep.get(i).getMeasureData().length() < 10) {
							sleepContentTemp += Long.valueOf(allSleep.get(i).getMeasureData());
						}
						String measuretype = allSleep.get(i).measuretype;
						if (measuretype.equals(getString(R.string.str_Measuresleep_light))) {
							lightSleep += Long.valueOf(allSleep.get(i).getMeasureData());
						} else if (measuretype.equals(getString(R.string.str_Measuresleep_deep))) {
							deepSleep += Long.valueOf(allSleep.get(i).getMeasureData());
						} else if (measuretype.equals(getString(R.string.str_Measuresleep_turnover))) {
							wekup += 1;
						}
						measureDate = measuredate;
					}
					lastTime = starttime;
				}
			}

			// After the loop i equals the list size, so the running session is closed whenever the
			// list was non-empty.
			if (i == allSleep.size() && i != 0) {
				Map<String, Long> sleepdate = new HashMap<String, Long>();
				MainDataList mainDataList = new MainDataList();
				String sleepTime = TimeUtils.secToTime(sleepContentTemp);
				mainDataList.setMeasureData(sleepTime);
				mainDataList.setMeasuretype("Sleep");
				if (measureDate != null) {
					mainDataList.setMeasuredate(measureDate);
				}
				sleepdate.put(Constant.WEKUP, wekup);
				sleepdate.put(Constant.DEEPSLEEP, deepSleep);
				sleepdate.put(Constant.LIGHTSLEEP, lightSleep);
				listAlls.add(mainDataList);
				sleepDateAllmap.put(mainDataList.getMeasuredate(), sleepdate);
			}
		}
	}

	/**
	 * Fills the friend's sleep header from entry num of GlobalData.mSleepDominList: time at index
	 * 5, deep minutes at 6, total as hh:mm at 7, and the sleep fields sent to the detail screen.
	 * Example: light 300 and deep 125 give 425 minutes, h 7 and m 5, shown as "07:05". A null list
	 * or num out of range changes nothing.
	 */
	private void compareSleep2(int num) {
		Log.d("ZAB", "compareSleep2----》num=" + num);
		if (GlobalData.mSleepDominList == null || num >= GlobalData.mSleepDominList.size()
				|| GlobalData.mSleepDominList.size() == 0) {
			return;
		}
		String sleepTime = GlobalData.mSleepDominList.get(num).getSleepTime();
		long sleepDeep = GlobalData.mSleepDominList.get(num).getSleepDeep();
		long sleepLight = GlobalData.mSleepDominList.get(num).getSleepLight();
		// sleepTime is read as yyyy-MM-dd HH:mm, so characters 8 to 10, 5 to 7 and 11 to 16 give
		// "dd/MM|HH:mm".
		mainNewestArrayTime[5] = sleepTime.substring(8, 10) + "/" + sleepTime.substring(5, 7) + "|"
				+ sleepTime.substring(11, 16);
		mainNewestArrayListString[6] = sleepDeep + "";

		long h = (sleepLight + sleepDeep) / 60;
		long m = (sleepLight + sleepDeep) % 60;
		String hStr;
		if (h < 10)
			hStr = "0" + h;
		else
			hStr = h + "";
		String mStr;
		if (m < 10)
			mStr = "0" + m;
		else
			mStr = m + "";
		String p = hStr + ":" + mStr;
		mainNewestArrayListString[7] = p;
		sleepDeepFloat = sleepDeep;
		sleepLightFloat = sleepLight;
		// The wake-up count is read from the same entry num.
		wakeUpTimeInt = (int) GlobalData.mSleepDominList.get(num).getWakeUpTime();
	}

	/**
	 * Fills the own sleep header. The first entry of each passed list gives a reference time; the
	 * later of the two anchors the night, and every light and deep record in the database for
	 * which DetailSleepFragment.compareTheTime2(record date, anchor) returns 1 is summed. Writes
	 * the anchor date to sleepDataDate, its time to index 5, the deep total to index 6 and the
	 * total as hh:mm to index 7. When both times are missing, only a log line is written.
	 */
	private void compareSleep(List<Person> sleepLight, List<Person> sleepDeep) {
		// These locals have the same names as the fields, so the values sent to the sleep detail
		// screen are not changed here.
		float sleepLightFloat, sleepDeepFloat;
		sleepLightFloat = sleepDeepFloat = 0;
		List<Person> personsSleepLight, personsSleepDeep;
		if (dbManager != null) {
			personsSleepLight = dbManager.queryFromType(GlobalData.USER_ID + "", "SLEEP LIGHT");
			personsSleepDeep = dbManager.queryFromType(GlobalData.USER_ID + "", "SLEEP DEEP");

			String sleepLightTime = null;
			if (sleepLight != null && sleepLight.size() != 0) {
				sleepLightTime = sleepLight.get(0).measuredate;
			}

			String sleepDeepTime = null;
			if (sleepDeep != null && sleepDeep.size() != 0) {
				sleepDeepTime = sleepDeep.get(0).measuredate;
			}
			long sleepLightLong = 0, sleepDeepLong = 0;
			if (sleepLightTime != null) {
				sleepLightLong = TimeUtils.String2Stamp(sleepLightTime);
			}
			if (sleepDeepTime != null) {
				sleepDeepLong = TimeUtils.String2Stamp(sleepDeepTime);
			}
			if (sleepDeepLong > sleepLightLong) {
				sleepDataDate = sleepDeepTime.split(" ")[0];
				Log.d("ZAB", sleepDataDate + ">>>>>>>>");
				mainNewestArrayTime[5] = sleepDeepTime.substring(8, 10) + "/" + sleepDeepTime.substring(5, 7) + "|"
						+ sleepDeepTime.substring(11, 16);

				for (int i = 0; i < personsSleepLight.size(); i++) {
					// Records with an empty value or date are skipped before their times are
					// compared.
					if ("".equals(personsSleepLight.get(i).measureData) || null == personsSleepLight.get(i).measureData) {
						continue;
					}
					if ("".equals(personsSleepLight.get(i).measuredate) || null == personsSleepLight.get(i).measuredate) {
						continue;
					}
					int isInWakeUpTime = DetailSleepFragment.compareTheTime2(personsSleepLight.get(i).measuredate,
							sleepDeepTime);
					if (isInWakeUpTime == 1) {
						String SleepLightStr = personsSleepLight.get(i).measureData;
						sleepLightFloat += Float.parseFloat(SleepLightStr);
					}
				}

				for (int i = 0; i < personsSleepDeep.size(); i++) {
					if ("".equals(personsSleepDeep.get(i).measureData) || null == personsSleepDeep.get(i).measureData) {
						continue;
					}
					if ("".equals(personsSleepDeep.get(i).measuredate) || null == personsSleepDeep.get(i).measuredate) {
						continue;
					}
					int isInWakeUpTime = DetailSleepFragment.compareTheTime2(personsSleepDeep.get(i).measuredate,
							sleepDeepTime);
					if (isInWakeUpTime == 1) {
						String SleepDeepStr = personsSleepDeep.get(i).measureData;
						sleepDeepFloat += Float.parseFloat(SleepDeepStr);
					}
				}

				mainNewestArrayListString[6] = sleepDeepFloat + "";
				// Example: light 300.0 and deep 125.5 give 425.5; cast to long, h is 7 and m is 5,
				// shown as "07:05".
				long h = (long) ((sleepLightFloat + sleepDeepFloat) / 60);
				long m = (long) ((sleepDeepFloat + sleepLightFloat) % 60);
				String hStr;
				if (h < 10)
					hStr = "0" + h;
				else
					hStr = h + "";
				String mStr;
				if (m < 10)
					mStr = "0" + m;
				else
					mStr = m + "";
				String p = hStr + ":" + mStr;
				mainNewestArrayListString[7] = p;
				return;
			} else if (sleepLightLong > sleepDeepLong) {
				sleepDataDate = sleepLightTime.split(" ")[0];
				mainNewestArrayTime[5] = sleepLightTime.substring(8, 10) + "/" + sleepLightTime.substring(5, 7) + "|"
						+ sleepLightTime.substring(11, 16);

				for (int i = 0; i < personsSleepLight.size(); i++) {
					if ("".equals(personsSleepLight.get(i).measureData) || null == personsSleepLight.get(i).measureData) {
						continue;
					}
					if ("".equals(personsSleepLight.get(i).measuredate) || null == personsSleepLight.get(i).measuredate) {
						continue;
					}
					int isInWakeUpTime = DetailSleepFragment.compareTheTime2(personsSleepLight.get(i).measuredate,
							sleepLightTime);
					if (isInWakeUpTime == 1) {
						String SleepLightStr = personsSleepLight.get(i).measureData;
						sleepLightFloat += Float.parseFloat(SleepLightStr);
					}
				}

				for (int i = 0; i < personsSleepDeep.size(); i++) {
					if ("".equals(personsSleepDeep.get(i).measureData) || null == personsSleepDeep.get(i).measureData) {
						continue;
					}
					if ("".equals(personsSleepDeep.get(i).measuredate) || null == personsSleepDeep.get(i).measuredate) {
						continue;
					}
					int isInWakeUpTime = DetailSleepFragment.compareTheTime2(personsSleepDeep.get(i).measuredate,
							sleepLightTime);
					if (isInWakeUpTime == 1) {
						String SleepDeepStr = personsSleepDeep.get(i).measureData;
						sleepDeepFloat += Float.parseFloat(SleepDeepStr);
					}
				}

				mainNewestArrayListString[6] = sleepDeepFloat + "";
				long h = (long) ((sleepLightFloat + sleepDeepFloat) / 60);
				long m = (long) ((sleepDeepFloat + sleepLightFloat) % 60);
				String hStr;
				if (h < 10)
					hStr = "0" + h;
				else
					hStr = h + "";
				String mStr;
				if (m < 10)
					mStr = "0" + m;
				else
					mStr = m + "";
				String p = hStr + ":" + mStr;
				mainNewestArrayListString[7] = p;
				return;
			} else if ((sleepDeepLong == sleepLightLong) && (sleepDeepLong != 0 && sleepLightLong != 0)) {
				sleepDataDate = sleepLightTime.split(" ")[0];
				mainNewestArrayTime[5] = sleepDeepTime.substring(8, 10) + "/" + sleepDeepTime.substring(5, 7) + "|"
						+ sleepDeepTime.substring(11, 16);

				for (int i = 0; i < personsSleepLight.size(); i++) {
					int isInWakeUpTime = DetailSleepFragment.compareTheTime2(personsSleepLight.get(i).measuredate,
							sleepDeepTime);
					if (isInWakeUpTime == 1) {
						String SleepLightStr = personsSleepLight.get(i).measureData;
						sleepLightFloat += Float.parseFloat(SleepLightStr);
					}
				}

				for (int i = 0; i < personsSleepDeep.size(); i++) {
					int isInWakeUpTime = DetailSleepFragment.compareTheTime2(personsSleepDeep.get(i).measuredate,
							sleepDeepTime);
					if (isInWakeUpTime == 1) {
						String SleepDeepStr = personsSleepDeep.get(i).measureData;
						sleepDeepFloat += Float.parseFloat(SleepDeepStr);
					}
				}

				mainNewestArrayListString[6] = sleepDeepFloat + "";
				long h = (long) ((sleepLightFloat + sleepDeepFloat) / 60);
				long m = (long) ((sleepDeepFloat + sleepLightFloat) % 60);
				String hStr;
				if (h < 10)
					hStr = "0" + h;
				else
					hStr = h + "";
				String mStr;
				if (m < 10)
					mStr = "0" + m;
				else
					mStr = m + "";
				String p = hStr + ":" + mStr;
				mainNewestArrayListString[7] = p;
				return;
			} else {
				Log.d("sqs", " 为000sleepDeepLong = " + sleepDeepLong + ", 为000sleepLightLong = " + sleepLightLong);
			}
		}

	}

	/**
	 * Reads records per measure type for GlobalData.USER_ID, passing 1 as the last query argument
	 * in friend mode and 0 otherwise, and writes the header arrays. Sleep comes from compareSleep
	 * for the own user and compareSleep2(0) for a friend.
	 */
	private void queryMainNewestData() {

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		df.format(new Date());
		if (dbManager != null) {
			List<Person> bloodPressure;
			List<Person> heartRate;
			List<Person> breathRate;
			List<Person> mood;
			List<Person> energy;
			List<Person> step;
			List<Person> sleepLight;// 睡眠
			List<Person> sleepDeep;// 睡眠

			if (GlobalData.isFriendMainPage) {
				bloodPressure = dbManager.queryFromOneType(GlobalData.USER_ID + "", "Blood Pressure", 1);
				heartRate = dbManager.queryFromOneType(GlobalData.USER_ID + "", "Heart Rate", 1);
				breathRate = dbManager.queryFromOneType(GlobalData.USER_ID + "", "Breath Rate", 1);
				mood = dbManager.queryFromOneType(GlobalData.USER_ID + "", "Mood", 1);
				energy = dbManager.queryFromOneType(GlobalData.USER_ID + "", "Fatigue", 1);
				step = dbManager.queryFromOneType(GlobalData.USER_ID + "", "Steps", 1);
				sleepLight = dbManager.queryFromOneType(GlobalData.USER_ID + "", "SLEEP LIGHT", 1);
				sleepDeep = dbManager.queryFromOneType(GlobalData.USER_ID + "", "SLEEP DEEP", 1);
			} else {
				bloodPressure = dbManager.queryFromOneType(GlobalData.USER_ID + "", "Blood Pressure", 0);
				heartRate = dbManager.queryFromOneType(GlobalData.USER_ID + "", "Heart Rate", 0);
				breathRate = dbManager.queryFromOneType(GlobalData.USER_ID + "", "Breath Rate", 0);
				mood = dbManager.queryFromOneType(GlobalData.USER_ID + "", "Mood", 0);
				energy = dbManager.queryFromOneType(GlobalData.USER_ID + "", "Fatigue", 0);
				step = dbManager.queryFromOneType(GlobalData.USER_ID + "", "Steps", 0);
				sleepLight = dbManager.queryFromOneType(GlobalData.USER_ID + "", "SLEEP LIGHT", 0);
				sleepDeep = dbManager.queryFromOneType(GlobalData.USER_ID + "", "SLEEP DEEP", 0);
			}

			Log.v("sqs", "此时USERID" + GlobalData.USER_ID);
			for (int i = 0; i < heartRate.size(); i++) {
				Log.v("sqs", "HR data = " + heartRate.get(i).measureData + ", HR time = " + heartRate.get(i).measuredate);
			}

			if (!GlobalData.isFriendMainPage) {
				compareSleep(sleepLight, sleepDeep);
			} else {
				compareSleep2(0);
			}

			// dateTemp is shared across types, so a record whose date is null takes the time
			// string set by the type before it, or "00/00|00:00" if none was set.
			String dateTemp = "00/00|00:00";

			// Blood pressure and heart rate take the last entry of their lists; breath rate, mood,
			// fatigue and steps take the first.
			if (bloodPressure != null && bloodPressure.size() != 0 && bloodPressure.get(bloodPressure.size() - 1).measureData != null) {
				mainNewestArrayListString[0] = bloodPressure.get(bloodPressure.size() - 1).measureData.split("/")[0];
				mainNewestArrayListString[1] = bloodPressure.get(bloodPressure.size() - 1).measureData.split("/")[1];
				String bpdate = bloodPressure.get(bloodPressure.size() - 1).measuredate;
				if (bpdate != null) {
					dateTemp = bpdate.substring(8, 10) + "/" + bpdate.substring(5, 7) + "|"
							+ bpdate.substring(11, 16);
				}
				mainNewestArrayTime[0] = dateTemp;
			}
			if (heartRate != null && heartRate.size() != 0 && heartRate.get(heartRate.size() - 1).measureData != null) {
				mainNewestArrayListString[2] = heartRate.get(heartRate.size() - 1).measureData;
				String hrdate = heartRate.get(heartRate.size() - 1).measuredate;
				if (hrdate != null) {
					dateTemp = hrdate.substring(8, 10) + "/" + hrdate.substring(5, 7) + "|"
							+ hrdate.substring(11, 16);
				}
				mainNewestArrayTime[1] = dateTemp;
			}
			if (breathRate != null && breathRate.size() != 0 && breathRate.get(0).measureData != null) {
				mainNewestArrayListString[3] = breathRate.get(0).measureData;
				String brdate = breathRate.get(0).measuredate;
				if (brdate != null) {
					dateTemp = brdate.substring(8, 10) + "/" + brdate.substring(5, 7) + "|"
							+ brdate.substring(11, 16);
				}

				mainNewestArrayTime[2] = dateTemp;
			}

			if (mood != null && mood.size() != 0 && mood.get(0).measureData != null) {
				mainNewestArrayListString[4] = mood.get(0).measureData;
				String mooddate = mood.get(0).measuredate;
				if (mooddate != null) {
					dateTemp = mooddate.substring(8, 10) + "/" + mooddate.substring(5, 7) + "|"
							+ mooddate.substring(11, 16);
				}
				mainNewestArrayTime[3] = dateTemp;
			}

			if (energy != null && energy.size() != 0 && energy.get(0).measureData != null) {
				mainNewestArrayListString[5] = energy.get(0).measureData;
				String energydate = energy.get(0).measuredate;
				if (energydate != null) {
					dateTemp = energydate.substring(8, 10) + "/" + energydate.substring(5, 7) + "|"
							+ energydate.substring(11, 16);
				}
				mainNewestArrayTime[4] = dateTemp;
			}

			if (step != null && step.size() != 0 && step.get(0).measureData != null) {
				mainNewestArrayListString[8] = step.get(0).measureData;
				// Example: 1000 steps give 762.0 at index 9. A non-numeric step value throws
				// NumberFormatException.
				float distance = (float) (Float.parseFloat(step.get(0).measureData) * 0.762);
				mainNewestArrayListString[9] = distance + "";
				String stepdate = step.get(0).measuredate;
				if (stepdate != null) {
					dateTemp = stepdate.substring(8, 10) + "/" + stepdate.substring(5, 7) + "|"
							+ stepdate.substring(11, 16);
				}
				mainNewestArrayTime[6] = dateTemp;
				mainNewestArrayTime[7] = dateTemp;
			}
		}
	}

	/**
	 * Returns up to three day strings from the database rows of GlobalData.USER_ID: keeps the last
	 * entry per day, sorts with MyComparator, then takes the first ten characters of the first
	 * three entries.
	 */
	private ArrayList<String> queryDate() {
		List<String> dataLists = new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
		};

		ArrayList<String> datadateList = new ArrayList<String>() {
			private static final long serialVersionUID = 1L;
		};

		if (dbManager != null) {
			List<Person> persons = dbManager.query(GlobalData.USER_ID + "");

			for (Person person : persons) {
				dataLists.add(person.measuredate);
			}

			Log.v(TAG, "sqlite datadate1:" + dataLists.toString());

			for (int i = 0; i < dataLists.size(); i++) {
				for (int j = i + 1; j < dataLists.size(); j++) {
					if (dataLists.get(i).substring(0, 10).equals(dataLists.get(j).substring(0, 10))) {
						dataLists.remove(i);
						i--;
						break;
					}
				}
			}

			Log.v(TAG, "sqlite datadate2:" + dataLists.toString());

			Collections.sort(dataLists, new MyComparator());

			for (int i = 0; i < dataLists.size(); i++) {
				if (datadateList.size() == 3) {
					Log.i(TAG, "时间 = " + datadateList.get(0) + " " + datadateList.get(1) + " " + datadateList.get(2));
					return datadateList;
				}
				datadateList.add(dataLists.get(i).substring(0, 10));
			}
			return datadateList;
		}
		return datadateList;
	}

	/**
	 * Dispatches the title and bottom buttons. The name opens the friend pop-up only when the
	 * network is available, the add-friend icon switches to WeCareAddUserFragment, and each
	 * measuring button works only while connected: it rebroadcasts the connected action, sends its
	 * command and opens its measuring fragment when the command returns 1.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_activity_title_pop_name:
			if (NetConnectUtil.isNetworkAvailable(getActivity())) {

				// The pop-up gets frendsInfos as it stands, which is still null if the friend-list
				// reply has not arrived.
				mPopWindowHelper = new PopWindowHelper(frendsInfos, getActivity());
				if (getActivity() != null) {
					mPopWindowHelper.createPopWindow(getActivity(), v);
				}
				mPopWindowHelper.setFriendDataListListener(this); // 点击好友列表跳回MainContentFragment
			} else {
				UIToastUtil.setToast(getActivity(), getString(R.string.net_work_error_));
			}

			break;
		case R.id.main_activity_title_add_friend:
			Fragment newContent = new WeCareAddUserFragment();
			GlobalData.isMain = false;
			MainActivity.isMysetting = true;
			switchFragment(newContent, null, false);

			break;
		case R.id.iv_mainactbottom_hrv:
			if (GlobalData.status_Connected) {
				BleServiceHelper.sendBroadcast(getActivity(), "com.braveto.helo.ACTION_GATTS_CONN_SUCCES", true);
				boolean ff = startMeasureHrInit();
				if (ff) {
					this.newContent = new FragmentHrMeasure();
					Bundle bundle = new Bundle();
					bundle.putString("KEY", "MAIN_FLAG_HR");
					this.newContent.setArguments(bundle);// 传递数据
					GlobalData.isMain = false;
					MainActivity.isHr = true;
					switchFragment(this.newContent, getResources().getString(R.string.measurehr), false);
				} else {
					if (mActivity != null) {
						UIToastUtil.setToast(mActivity, mActivity.getResources().getString(R.string.str_measurementfailed));
					}
				}
			} else {
				if (mActivity != null) {
					UIToastUtil.setToast(mActivity, mActivity.getResources().getString(R.string.ble_connect_status_ble_nolinkble));
				}
			}
			break;
		case R.id.iv_mainactbottom_ecg:
			if (GlobalData.status_Connected) {
				// 如果已经连接了，并且当前有左滑fragment 请发送ACTION_GATTS_CONN_SUCCES
				BleServiceHelper.sendBroadcast(getActivity(), "com.braveto.helo.ACTION_GATTS_CONN_SUCCES", true);
				boolean ff = startMeasureBpInit();
				if (ff) {
					this.newContent = new FragmentBpMeasure();
					Bundle bundle = new Bundle();
					bundle.putString("KEY", "MAIN_FLAG_BP");
					this.newContent.setArguments(bundle);// 传递数据
					GlobalData.isMain = false;
					MainActivity.isBp = true;
					switchFragment(this.newContent, getResources().getString(R.string.measureblood), false);
				} else {
					UIToastUtil.setToast(mActivity, mActivity.getResources().getString(R.string.str_measurementfailed));
				}
			} else {
				UIToastUtil.setToast(mActivity, mActivity.getResources().getString(R.string.ble_connect_status_ble_nolinkble));
			}
			break;
		case R.id.iv_mainactbottom_all:
			if (GlobalData.status_Connected) {
				// 如果已经连接了，并且当前有左滑fragment 请发送ACTION_GATTS_CONN_SUCCES
				BleServiceHelper.sendBroadcast(getActivity(), "com.braveto.helo.ACTION_GATTS_CONN_SUCCES", true);
				boolean ff = startMeasureAllInit();
				if (ff) {
					this.newContent = new FragmentAllMeasure();
					Bundle bundle = new Bundle();
					bundle.putString("KEY", "MAIN_FLAG_ALL");
					this.newContent.setArguments(bundle);// 传递数据
					GlobalData.isMain = false;
					MainActivity.isALLINONE = true;
					switchFragment(this.newContent, getResources().getString(R.string.measureblood), false);
				} else {
					UIToastUtil.setToast(mActivity, mActivity.getResources().getString(R.string.str_measurementfailed));
				}
			} else {
				UIToastUtil.setToast(mActivity, mActivity.getResources().getString(R.string.ble_connect_status_ble_nolinkble));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hands the fragment to MainActivity.switchConent; the title is not passed on, and nothing
	 * happens when the host is not a MainActivity.
	 */
	private void switchFragment(Fragment fragment, String title, Boolean IsMenu) {

		if (mActivity != null && (mActivity instanceof MainActivity)) {
			MainActivity mainActivity = (MainActivity) mActivity;
			mainActivity.switchConent(fragment, IsMenu);
		}
	}

	/**
	 * Registers four connection actions, three SOS actions and the location-provider change;
	 * onReceive updates text only for the connection actions but re-reads GPS state for every
	 * action.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.braveto.helo.ACTION_GATT_CONNING");
		intentFilter.addAction("com.braveto.helo.ACTION_GATTS_CONN_SUCCES");
		intentFilter.addAction("com.braveto.helo.ACTION_GATT_SEARCH");
		intentFilter.addAction("com.braveto.helo.ACTION_GATT_CLOSED");
		intentFilter.addAction("com.braveto.helo.BLE_SOS");
		intentFilter.addAction("com.braveto.helo.BLE_SOS_REQUEST_OK");
		intentFilter.addAction("com.braveto.helo.BLE_SOS_REQUEST_FAIL");
		intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
		return intentFilter;
	}

	/**
	 * Updates the connection line by action and then, for any action received, the location line
	 * from whether the GPS provider is enabled.
	 */
	private final BroadcastReceiver Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.braveto.helo.ACTION_GATTS_CONN_SUCCES".equals(action)) {
				tv_show_status.setText(getString(R.string.ble_connect_status_connected));
				main_activity_second_title_icon_conn.setImageResource(R.drawable.main_newest_connection_2);
			} else if ("com.braveto.helo.ACTION_GATT_SEARCH".equals(action)) {
				main_activity_second_title_icon_conn.setImageResource(R.drawable.main_newest_connection_1);
				// While searching, the text depends on whether a Target is stored in the
				// preferences.
				if (PrefUtils.getString(mActivity, "Target", "").equals("")) {
					tv_show_status.setText(getString(R.string.ble_connect_status_search));
				} else {
					tv_show_status.setText(getString(R.string.ble_connect_status_search_target));
				}
			} else if ("com.braveto.helo.ACTION_GATT_CONNING".equals(action)) {
				main_activity_second_title_icon_conn.setImageResource(R.drawable.main_newest_connection_1);
				tv_show_status.setText(getString(R.string.ble_connect_status_connecting));
			} else if ("com.braveto.helo.ACTION_GATT_CLOSED".equals(action)) {
				main_activity_second_title_icon_conn.setImageResource(R.drawable.main_newest_connection_1);
				tv_show_status.setText(getString(R.string.ble_connect_status_ble_off));
			}
			final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			boolean gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			onGpsStatusChanged(gpsEnabled);
		}

		// Location icon and text follow only the GPS provider's enabled state.
		private void onGpsStatusChanged(boolean enable) {
			if (enable) {
				main_activity_second_title_icon_location.setImageResource(R.drawable.main_newest_location_2);
				main_activity_second_title_location_status.setText(getString(R.string.main_activity_localization_success));
			} else {
				main_activity_second_title_icon_location.setImageResource(R.drawable.main_newest_location_1);
				main_activity_second_title_location_status.setText(getString(R.string.main_activity_localization));
			}
		}
	};

	/**
	 * Sets the same flags as onCreateView, so they hold again whenever the page returns to the
	 * foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isMainFragment = true;
		Log.i(getTag(), "Maincontentfragment   onresume");
		GlobalData.isMainFragment = true;
		isALive = true;
	}

	/**
	 * Sends the heart-rate command and reports success only when WriteToDevice returns 1.
	 */
	private boolean startMeasureHrInit() {
		int result = WriteToDevice.measureHr(mActivity);
		if (result == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Sends the blood-pressure command and reports success only when WriteToDevice returns 1.
	 */
	private boolean startMeasureBpInit() {
		int result = WriteToDevice.measureBp(mActivity);
		if (result == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Sends the combined measuring command and reports success only when WriteToDevice returns 1.
	 */
	private boolean startMeasureAllInit() {
		int result = WriteToDevice.measurePW(mActivity);
		if (result == 1) {
			return true;
		}
		return false;
	}

	// 去掉列表中多余的浅睡、深睡、翻身数据
	private void convertSleepData() {
		// Matches types against string resources and only for rows dated on the first three days;
		// the i-- after a removal keeps the loop on the element that moved into the removed slot.
		// listAlls is then sorted with MainDataListComparator.
		if (listAlls != null && listAlls.size() != 0 && datedataFrourList != null && datedataFrourList.size() != 0) {
			for (int i = 0; i < listAlls.size(); i++) {
				MainDataList data = listAlls.get(i);
				if (data.measuredate != null && !("").equals(data.measuredate)) {
					if ((datedataFrourList.size() > 0 && data.measuredate.substring(0, 10).equals(datedataFrourList.get(0)))
							|| (datedataFrourList.size() > 1 && data.measuredate.substring(0, 10).equals(datedataFrourList.get(1)))
							|| (datedataFrourList.size() > 2 && data.measuredate.substring(0, 10).equals(datedataFrourList.get(2)))) {
						Log.i(TAG, "measureData" + data.measureData);
						Log.v(TAG, "measuretype" + data.measuretype);
						Log.d(TAG, "measuredate" + data.measuredate);
						if (getActivity() != null
								&& data.measuretype.equals(getResources().getString(R.string.str_Measuresleep_light))) {
							listAlls.remove(i);
							i--;
						}
						if (getActivity() != null && data.measuretype.equals(getString(R.string.str_Measuresleep_deep))) {
							listAlls.remove(i);
							i--;
						}
						if (getActivity() != null && data.measuretype.equals(getString(R.string.str_Measuresleep_turnover))) {
							listAlls.remove(i);
							i--;
						}
					}
				}
			}
		}
		if (listAlls.size() > 1) {
			Collections.sort(listAlls, new MainDataListComparator());
		}
	}

	/**
	 * Replaces the stored rows of GlobalData.USER_ID with listAlls. The own list is reversed
	 * first; sleep values written as hours:minutes become minutes, such as "7:30" to "450",
	 * turn-over and other values are stored as they are, and each row carries the Target
	 * preference.
	 */
	private void saveData2DB() {
		if (!GlobalData.isFriendMainPage) {
			Collections.reverse(listAlls);
		}

		Iterator<MainDataList> iter = listAlls.iterator();
		// A new DBManager replaces the field, and deleteOldPerson is called for this user id
		// before the batch add at the end.
		dbManager = new DBManager(mActivity);
		dbManager.deleteOldPerson(GlobalData.USER_ID + "");

		ArrayList<Person> persons = new ArrayList<Person>();
		while (iter.hasNext()) {
			String TimeTemp = "";
			MainDataList data = iter.next();
			// A parse failure is printed and TimeTemp stays empty, so the original value is
			// stored.
			try {
				if (data.measuretype.equals("Sleep")) {
					if (data.measureData.contains(":")) {
						String[] sp = data.measureData.split(":");
						int hours = Integer.valueOf(sp[0]);
						int minute = Integer.valueOf(sp[1]);
						TimeTemp = (hours * 60 + minute) + "";
						Log.i(TAG, "Sleep 2TimeTemp");
					}
				}
				if (data.measuretype.equals("SLEEP LIGHT")) {
					if (data.measureData.contains(":")) {
						String[] sp = data.measureData.split(":");
						int hours = Integer.valueOf(sp[0]);
						int minute = Integer.valueOf(sp[1]);
						TimeTemp = (hours * 60 + minute) + "";
						Log.i(TAG, "SLEEP LIGHT 2");
					}
				}
				if (data.measuretype.equals("SLEEP DEEP")) {
					if (data.measureData.contains(":")) {
						String[] sp = data.measureData.split(":");
						int hours = Integer.valueOf(sp[0]);
						int minute = Integer.valueOf(sp[1]);
						TimeTemp = (hours * 60 + minute) + "";
						Log.i(TAG, "SLEEP DEEP 2");
					}
				}
				if (data.measuretype.equals("TURN OVER")) {
					Log.i(TAG, "TURN OVER 2");
					TimeTemp = data.measureData;
				}
				if (data.measuretype.equals("Steps")) {
					Log.i(TAG, "有Steps = " + data.measuredate + " shuju --> " + data.measureData);
				}
				if (data.measuretype.equals("Blood Pressure")) {
				}
				if (data.measuretype.equals("Heart Rate")) {
					Log.i("sqs", "Heart Rate" + " 时间" + data.measuredate + " shuju --> " + data.measureData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Person person = new Person(GlobalData.USER_ID, data.getMeasuredate(), data.getMeasuretype(), TimeTemp.equals("") ? data
					.getMeasureData() : TimeTemp, PrefUtils.getString(mActivity, "Target", ""));
			persons.add(person);
		}
		dbManager.add(persons);
	}

	/**
	 * Opens the detail screen for header tile index 1 to 8 from the newest arrays; tile 6 sends
	 * the sleep fields, tiles 7 and 8 both open Steps with isFriendData true, and any other index
	 * does nothing.
	 */
	@Override
	public void goToDetail(int index) {
		Intent intent = new Intent(mActivity, ChildMainClickDataActivity.class);

		switch (index) {
		case 1:
			intent.putExtra("title", "Blood Pressure");
			intent.putExtra("date", mainNewestArrayTime[0]);
			intent.putExtra("data", mainNewestArrayListString[0] + "/" + mainNewestArrayListString[1]);
			startActivity(intent);
			break;
		case 2:
			intent.putExtra("title", "Heart Rate");
			intent.putExtra("date", mainNewestArrayTime[1]);
			intent.putExtra("data", mainNewestArrayListString[2]);
			startActivity(intent);
			break;
		case 3:
			intent.putExtra("title", "Breath Rate");
			intent.putExtra("date", mainNewestArrayTime[2]);
			intent.putExtra("data", mainNewestArrayListString[3]);
			startActivity(intent);
			break;
		case 4:
			intent.putExtra("title", "Mood");
			intent.putExtra("date", mainNewestArrayTime[3]);
			intent.putExtra("data", mainNewestArrayListString[4]);
			startActivity(intent);
			break;
		case 5:
			intent.putExtra("title", "Fatigue");
			intent.putExtra("date", mainNewestArrayTime[4]);
			intent.putExtra("data", mainNewestArrayListString[5]);
			startActivity(intent);
			break;
		case 6:
			intent.putExtra("title", "Sleep");
			intent.putExtra("date", mainNewestArrayTime[5]);
			intent.putExtra("isFriendData", GlobalData.isFriendMainPage);
			intent.putExtra("sleepDeep", sleepDeepFloat);
			intent.putExtra("sleepLight", sleepLightFloat);
			intent.putExtra("wakeUpTime", wakeUpTimeInt);
			intent.putExtra("dateday", sleepDataDate);
			startActivity(intent);
			break;
		case 7:
			intent.putExtra("title", "Steps");
			intent.putExtra("date", mainNewestArrayTime[6]);
			intent.putExtra("data", mainNewestArrayListString[8]);
			intent.putExtra("isFriendData", true);
			startActivity(intent);
			break;
		case 8:
			intent.putExtra("title", "Steps");
			intent.putExtra("date", mainNewestArrayTime[7]);
			intent.putExtra("data", mainNewestArrayListString[8]);
			intent.putExtra("isFriendData", true);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns from a friend to the own timeline: clears friend mode, reloads, restores the title
	 * and icon and fetches friends again. When GET_MAIN_DATA_KEY is 0 the header arrays are reset
	 * and an empty list is drawn; the default 10 means a key never written skips this reset.
	 */
	@Override
	public void goToTimeLine() {
		GlobalData.isFriendMainPage = false;
		initMainListData();
		main_activity_title_pop_name.setText(getActivity().getResources().getString(R.string.main_activity_pop_name));
		main_activity_title_icon.setImageResource(R.drawable.wecare_detail_hours);
		getFriendNameData(); // 获取好友列表
		mesureDate = "--/--";
		if (PrefUtils.getInt(getActivity(), GET_MAIN_DATA_KEY, 10) == 0) {
			String[] arrs = new String[] { "--", "--", "--", "--", "--", "--", "--", "--", "--", "--" };
			String[] Times = new String[] { "00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00", "00/00|00:00",
					"00/00|00:00", "00/00|00:00", "00/00|00:00", };
			mainNewestArrayListString = arrs;
			mainNewestArrayTime = Times;
			showMainDataInit(null, null);
			showMainDataUI();
		}
	}

	/**
	 * Refreshes the header values from the database and draws an empty list.
	 */
	@Override
	public void onClickFriendName() {
		queryMainNewestData();
		showMainDataInit(null, null);
		showMainDataUI();
	}

	/**
	 * Switches to the friend picked at position in the pop-up. Resets the header arrays and sleep
	 * fields; with records it publishes them to GlobalData, sets GlobalData.USER_ID to the
	 * friend's id so saveData2DB and queryMainNewestData work on the friend's rows, and draws
	 * them; without records it shows the name and an empty list.
	 */
	@Override
	public void getFriendDataList(List<MainDataList> list, List<String> dateList, int position,
			List<SleepMainNewestDomin> sleepDominList) {
		GlobalData.isFriendMainPage = true;

		listAlls = new ArrayList<MainDataList>();
		datedataFrourList = new ArrayList<String>();
		mesureDate = "--/--";
		mainNewestArrayListString = new String[10];
		mainNewestArrayTime = new String[8];
		for (int i = 0; i < mainNewestArrayListString.length; i++) {
			mainNewestArrayListString[i] = "--";
		}
		for (int i = 0; i < mainNewestArrayTime.length; i++) {
			mainNewestArrayTime[i] = "00/00|00:00";
		}
		sleepDeepFloat = 0;
		sleepLightFloat = 0;
		sleepDataDate = null;
		wakeUpTimeInt = 0;

		if (null != list && list.size() != 0) {
			listAlls = list;
			datedataFrourList = (ArrayList<String>) dateList;
			GlobalData.GlobalData_list = listAlls; // 将好友的list与datedata保存到全局变量
			GlobalData.GlobalData_datedata = datedataFrourList;
			GlobalData.mSleepDominList = sleepDominList;
			// position indexes frendsInfos, so the pop-up must be built from the same list.
			long friendId = frendsInfos.get(position).getUserId();
			Log.d("sqs", "好友的用户id friendId = " + friendId);
			GlobalData.USER_ID = (int) friendId;
			saveData2DB();
			convertSleepData();
			queryMainNewestData();
			showMainDataInit(list, datedataFrourList); // 画出好友的list数据
			showMainDataUI();
			setFriendName(position);
		} else {
			Log.d("sqs", "好友账号上数据为空....");
			setFriendName(position);
			// On this path the sleep list is cleared in place, and GlobalData.USER_ID keeps its
			// previous value.
			GlobalData.mSleepDominList.clear();
			showMainDataInit(null, null); // 画出空的数据
			showMainDataUI();
		}
	}

	/**
	 * Requests the following list for the stored user id on a worker thread and posts the
	 * response, possibly null, as MYFRIENDDATA.
	 */
	private void getFriendNameData() {
		final String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("sqs", "开始主页获取好友信息: id = " + userId);
				String result = HttpUrlRequest.getInstance().ListFollowing(getActivity(), userId, "", "20",
						"friends/findfollowingbycondition.action");
				Log.i("sqs", "主页获取好友信息" + result);
				Message msg = new Message();
				msg.what = MYFRIENDDATA;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Ignored in friend mode, so a background refresh does not replace the friend's view, and once
	 * this fragment is no longer shown (the next one loads the records itself).
	 */
	@Override
	public void startRefreshData() {
		if (!GlobalData.isFriendMainPage && isAdded()) {
			initMainListData();
		}
	}

	/** : set top pop name */
	private void setFriendName(int position) {
		// Shows the friend's remark, else the name, else the no-name text, decoded with
		// MyUtil.unicodeToUtf8, picks the icon by sex as initFriendListData does, and saves name
		// and sex to GlobalData for that method.
		if (frendsInfos != null && frendsInfos.size() != 0) {
			if (frendsInfos.get(position).getRemarks() != null && !"".equals(frendsInfos.get(position).getRemarks())) {
				main_activity_title_pop_name.setText(MyUtil.unicodeToUtf8(frendsInfos.get(position).getRemarks()));
			} else if (frendsInfos.get(position).getName() != null && !"".equals(frendsInfos.get(position).getName())) {
				main_activity_title_pop_name.setText(MyUtil.unicodeToUtf8(frendsInfos.get(position).getName()));
			} else {
				main_activity_title_pop_name.setText(getActivity().getResources().getString(R.string.no_name));
			}

			if ("1".equals(frendsInfos.get(position).getSex())) {
				main_activity_title_icon.setImageResource(R.drawable.icon_wecare_detail_top_man1);
			} else if ("2".equals(frendsInfos.get(position).getSex())) {
				main_activity_title_icon.setImageResource(R.drawable.icon_wecare_detail_top_women1);
			} else {
				main_activity_title_icon.setImageResource(R.drawable.icon_wecare_detail_top_huiman1);
			}

			GlobalData.FRIEND_NAME = "" + main_activity_title_pop_name.getText();
			GlobalData.FRIEND_SEX = frendsInfos.get(position).getSex();
		}
	}
}
