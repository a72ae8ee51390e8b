/*
 * Shows one followed friend's shared health records in a day-by-day grouped list inside the main
 * activity, and lets the user switch friend, rename the friend or stop following them. The friend
 * list and chosen index come in through the constructor. The header is filled from that entry,
 * then a worker thread fetches the friend's detail JSON and posts it to a main-thread Handler,
 * which parses it into the parallel arrays days, childrens, datatypes and dataCounts and hands
 * them to the tree adapter. friendsTableIdStr is the shared key for the current friend: the popup,
 * rename and delete all act on it, and replies for any other ID are dropped. topStr must be loaded
 * before initView, and the Handler must exist before the first fetch starts.
 */
package com.soltetix.w22androidapp.fragment.wecare;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.adpter.IphoneTreeViewAdapter;
import com.soltetix.w22androidapp.constant.FollowingInfo;
import com.soltetix.w22androidapp.constant.SleepMainNewestDomin;
import com.soltetix.w22androidapp.fragment.MainContentFragment;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.utils.MyUtil;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.UIToastUtil;
import com.soltetix.w22androidapp.view.IphoneTreeView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check is suppressed because of the two-argument constructor. When the framework
 * recreates the fragment it uses the empty constructor, which leaves position1 at -2 and the
 * friend list empty, so the header stays blank and no fetch is sent.
 */
@SuppressLint("ValidFragment")
public class WeCareMainFragment extends Fragment implements
		ExpandableListView.OnChildClickListener, View.OnClickListener {
	/**
	 * Static, so every instance shares it and other classes can set it. The reply handler expands
	 * group groupPosition and selects child childPosition - 1, so the defaults of 0 and 0 expand
	 * the first day and pass -1 as the child.
	 */
	public static int groupPosition = 0;
	public static int childPosition = 0;
	private IphoneTreeView mIphoneTreeView;
	/**
	 * Date label per day group. phraseJson replaces this array with one sized to the number of
	 * non-empty days.
	 */
	private String[] days = new String[3];
	/**
	 * These are parallel per-day arrays built by phraseJson: childrens holds the HH:mm time,
	 * datatypes the measureType and dataCounts the measureData of the same record. Index [d][k] in
	 * all three describes one record, so any reorder must move all three together.
	 */
	private String[][] childrens;
	private String[][] datatypes;
	private String[][] dataCounts;
	private TextView tv_top;
	private LayoutInflater mInflater;
	/**
	 * Labels shown in the friend popup, rebuilt each time it opens. PopViewAdapter appends the
	 * my-timeline row to this same list, so after each opening its last entry is that row.
	 */
	private List<String> dataList = new ArrayList<>();
	private RelativeLayout rl_up;
	/**
	 * Holds the friends passed to the constructor, kept by reference. position1 indexes into it,
	 * and doneName writes the new remark back into the matching entry.
	 */
	private List<FollowingInfo.FollowingFrendsInfo> frendsInfosList = new ArrayList<>();
	private ImageView iv_sex;
	private TextView tv_lastupdate;
	private TextView tv_top_down;
	private TextView tv_share_with_you_top;
	private ImageView iv_edit_name;
	private EditText et_edit_text;
	private ImageView iv_done_name;
	private ImageView iv_delete;
	/**
	 * ID of the friend being shown, as text. It stays null until defualtTop runs for a real
	 * position, and while it is null showLocalMainData sends no request.
	 */
	private String friendsTableIdStr;
	private Handler handler;
	/**
	 * A value of -2 means no friend was chosen, and defualtTop then returns at once. Any other
	 * value is an index into frendsInfosList.
	 */
	private int position1 = -2;
	/**
	 * Friend IDs appended in the same pass that fills dataList. The popup click reads this list at
	 * the row's position.
	 */
	private List<String> friendTableList = new ArrayList<>();
	/**
	 * Title template from we_care_new_top. Each use replaces its {0} marker with the friend's
	 * display name.
	 */
	private String topStr;
	private PopupWindow mPopupWindow;
	/**
	 * Seven share flags from the last parsed reply, in the order heart rate, ECG, blood pressure,
	 * breath rate, mood, steps, sleep quality. The text "1" means that type is shared.
	 */
	private String[] shareWithYouArray = new String[7];
	private View view;
	/**
	 * VIP flag read in onCreateView. A value of 0 limits the popup to its first and last rows.
	 */
	private int vip = 0;

	/**
	 * position must be -2 or a valid index of frendsInfosList, because defualtTop reads that entry
	 * directly.
	 */
	public WeCareMainFragment(List<FollowingInfo.FollowingFrendsInfo> frendsInfosList,
			int position) {
		this.position1 = position;
		this.frendsInfosList = frendsInfosList;
	}

	public WeCareMainFragment() {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read before any popup adapter exists, because isEnabled and getView use it to grey out
		// rows.
		vip = PrefUtils.getInt(getActivity(), "VIP_HELO_WORLD_ACCOUNT", 0);
		view = inflater.inflate(R.layout.wecare_main_fragment, container, false);
		// Must be loaded before initView, since defualtTop builds the title from it.
		topStr = getActivity().getResources().getString(
				R.string.we_care_new_top);
		// Order matters here. initView fills the header and sets friendsTableIdStr, initHandler
		// creates the Handler, and only then does initTreeView start the first fetch, whose worker
		// posts to that Handler.
		initView(view);
		initHandler();
		initTreeView(view);
		MainActivity mainActivity = (MainActivity) getActivity();
		// disable sliding menu touch on the content view
		mainActivity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		return view;
	}

	// connect network
	private String getDataFromServer(String friendsTableId) {
		// Blocking network call, so it is only called from the worker thread in showLocalMainData.
		// It returns the raw reply text; a null result makes the caller post nothing.
		Log.e("sqs", friendsTableId + "aa");
		String dataFromServer = HttpUrlRequest.getInstance()
				.getDataFromServerWecareDetail(getActivity(), friendsTableId,
						"friends/findfollowingdetailbycondition.action");
		return dataFromServer;
	}

	private void initHandler() {
		// Created on the main thread during onCreateView, so messages sent from the fetch thread
		// are handled on the UI thread, where views may be changed. Message 1 sets the title,
		// message 2 carries a fetch reply and message 3 returns to the main content.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// obj is the popup label that was picked, so the title shows that label even
					// though defualtTop already set a remark or name. The popup is then dismissed
					// and cleared.
					String tempStr = (String) msg.obj;
					if (tempStr != null) {
						tv_top.setText(topStr.replace("{0}", "" + tempStr));
						tv_top_down.setText("" + tempStr);
					}

					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
						mPopupWindow = null;
					}
					break;
				case 2:
					// A response for a friend that is no longer selected is dropped.
					if (!msg.getData().getString("friendsTableId").equals(friendsTableIdStr)) {
						break;
					}
					String resultStr = (String) msg.obj;
					// A result other than 200 leaves the tree as it was. The share line below is
					// still refreshed from whatever flags are currently held.
					int phraseReturnInt = phraseJson(resultStr);
					if (mIphoneTreeView != null && phraseReturnInt == 200
							&& childrens != null && datatypes != null && dataCounts != null) {
						// A new adapter is built over the freshly parsed arrays for each reply, so
						// earlier rows are replaced, not merged.
						mIphoneTreeView.setAdapter(new IphoneTreeViewAdapter(
								mInflater, mIphoneTreeView, days, childrens,
								datatypes, dataCounts, getActivity()));
						// A group is expanded only when at least one day was parsed. With zero
						// non-empty days the arrays are empty and nothing is expanded.
						if (childrens != null && childrens.length != 0) {
							Log.e("sqs", childrens.length + ":");
							mIphoneTreeView.expandGroup(groupPosition);
						}
						mIphoneTreeView.setGroupClickStatus(1);
						// Selects child childPosition - 1 of group groupPosition, both read from
						// the static fields.
						mIphoneTreeView.setSelectedChild(groupPosition,
								childPosition - 1, true);
					}
					shareWithYou();
					break;
				case 3:
					// getActivity() is null once the fragment is detached, so a late message 3
					// does nothing.
					if (getActivity() != null) {
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
							mPopupWindow = null;
						}
						MainActivity fca = (MainActivity) getActivity();
						MainActivity.isWeCareMain = false;
						fca.switchConent(new MainContentFragment(), true);
					}
					break;
				}
			}
		};
	}

	/**
	 * Finds the header views and wires the click listeners. rl_up opens the friend popup, and the
	 * edit, done and delete icons are all routed through onClick.
	 */
	private void initView(View view) {
		rl_up = (RelativeLayout) view
				.findViewById(R.id.rl_wecare_textTopToast);
		tv_top = (TextView) view.findViewById(R.id.tv_wecare_center_text);
		tv_top_down = (TextView) view.findViewById(R.id.wecare_main_up2_name);
		iv_sex = (ImageView) view.findViewById(R.id.iv_someone_wecare);
		tv_lastupdate = (TextView) view
				.findViewById(R.id.wecare_main_up2_last_update);
		tv_share_with_you_top = (TextView) view
				.findViewById(R.id.tv_share_with_you);
		// Runs only after tv_top, tv_top_down, iv_sex, tv_lastupdate and tv_share_with_you_top are
		// found, since it writes to each of them.
		defualtTop();// defualt show somebody
		rl_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createPopWindow(v);
			}
		});
		iv_edit_name = (ImageView) view.findViewById(R.id.iv_edit_name);
		iv_delete = (ImageView) view.findViewById(R.id.iv_battery_wecare);
		iv_edit_name.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
		et_edit_text = (EditText) view.findViewById(R.id.wecare_main_up2_et);
		iv_done_name = (ImageView) view.findViewById(R.id.iv_done_name);
		iv_done_name.setOnClickListener(this);
	}

	/**
	 * Fills the header for frendsInfosList[position1] and sets friendsTableIdStr, which the next
	 * fetch, rename and delete use. The share line set here comes from the list entry;
	 * shareWithYou later overwrites it from the fetched reply.
	 */
	private void defualtTop() {
		if (position1 == -2) {
			return;
		}
		String userRemarksFirst = frendsInfosList.get(position1).getRemarks();
		String userNameFirst = frendsInfosList.get(position1).getName();
		long friengdTableId = frendsInfosList.get(position1)
				.getFriendsTableId();
		String sex = frendsInfosList.get(position1).getSex();
		friendsTableIdStr = friengdTableId + "";
		// The display name falls back from remarks to name to the no_name string. Remarks and name
		// pass through unicodeToUtf8 first.
		if (userRemarksFirst != null && !"".equals(userRemarksFirst)) {
			userRemarksFirst = MyUtil.unicodeToUtf8(userRemarksFirst);
			tv_top.setText(topStr.replace("{0}", "" + userRemarksFirst));
			tv_top_down.setText("" + userRemarksFirst);
		} else if (userNameFirst != null && !"".equals(userNameFirst)) {
			userNameFirst = MyUtil.unicodeToUtf8(userNameFirst);
			tv_top.setText(topStr.replace("{0}", "" + userNameFirst));
			tv_top_down.setText("" + userNameFirst);
		} else {
			tv_top.setText(getResources().getString(R.string.no_name));
			tv_top_down.setText(getResources().getString(R.string.no_name));
		}
		// Sex "1" and "2" each pick their own icon. Any other value, null included, picks the grey
		// icon.
		if ("1".equals(sex)) {
			iv_sex.setImageResource(R.drawable.wecare_men);
		} else if ("2".equals(sex)) {
			iv_sex.setImageResource(R.drawable.wecare_female);
		} else {
			iv_sex.setImageResource(R.drawable.wecare_men_hui);
		}
		String testDataUpdateTimeStr = frendsInfosList.get(position1)
				.getTestDataUpdateTimeStr();
		if (getActivity() != null) {
			tv_lastupdate.setText(getResources().getString(R.string.last_update)
					+ testDataUpdateTimeStr);
		}
		// it's up to you ,ni de share shi ...
		List<String> share = new ArrayList<>();
		// Flags are read in the same fixed order as sevenType, so flag i names label i.
		String temp[] = { frendsInfosList.get(position1).getCareHeartRate(),
				frendsInfosList.get(position1).getCareEcg(),
				frendsInfosList.get(position1).getCareBloodPressure(),
				frendsInfosList.get(position1).getCareBreathRate(),
				frendsInfosList.get(position1).getCareMood(),
				frendsInfosList.get(position1).getCareSteps(),
				frendsInfosList.get(position1).getCareSleepQuality() };
		String sevenType[] = {
				getActivity().getResources().getString(R.string.text_myreport_list_item_hr),
				getActivity().getResources().getString(R.string.mainchilden_ecgtitle),
				getActivity().getResources().getString(R.string.text_myreport_list_item_bp),
				getActivity().getResources().getString(R.string.text_myreport_list_item_br),
				getActivity().getResources().getString(R.string.text_myreport_mf),
				getActivity().getResources().getString(R.string.text_share_steps_uint),
				getActivity().getResources().getString(R.string.string_wecare_sleep) };
		// Only flags equal to "1" count; null or "0" are logged and skipped. For example, flags
		// "1","0","1","0","0","0","0" give the heart-rate and blood-pressure labels.
		for (int i = 0; i < 7; i++) {
			if ("1".equals(temp[i])) {
				share.add(sevenType[i]);
			} else {
				Log.d("sqs", temp[i] + "temp[i]");
			}
		}
		// Labels are joined with commas and no trailing comma. Two labels A and B give "A,B", and
		// no labels give an empty suffix.
		String type = "";
		if (share != null) {
			for (int i = 0; i < share.size(); i++) {
				if (i == share.size() - 1) {
					type += share.get(i);
				} else {
					type += share.get(i) + ",";
				}
			}
		}
		tv_share_with_you_top.setText(getResources().getString(
				R.string.we_care_share_with_you)
				+ type);
	}

	/**
	 * Rebuilds the share line from shareWithYouArray, the flags from the last parsed reply. Slots
	 * still null because no reply has been parsed count as not shared. Nothing happens while the
	 * fragment is detached.
	 */
	private void shareWithYou() {
		if (getActivity() != null) {
			List<String> share = new ArrayList<>();
			String sevenType[] = {
					getActivity().getResources().getString(R.string.text_myreport_list_item_hr),
					getActivity().getResources().getString(R.string.mainchilden_ecgtitle),
					getActivity().getResources().getString(R.string.text_myreport_list_item_bp),
					getActivity().getResources().getString(R.string.text_myreport_list_item_br),
					getActivity().getResources().getString(R.string.text_myreport_mf),
					getActivity().getResources().getString(R.string.text_share_steps_uint),
					getActivity().getResources().getString(R.string.string_wecare_sleep) };
			for (int i = 0; i < 7; i++) {
				if ("1".equals(shareWithYouArray[i])) {
					share.add(sevenType[i]);
				} else {
					Log.d("sqs", shareWithYouArray[i] + "shareWithYouArray[i]");
				}
			}
			String type = "";
			if (share != null) {
				for (int i = 0; i < share.size(); i++) {
					if (i == share.size() - 1) {
						type += share.get(i);
					} else {
						type += share.get(i) + ",";
					}
				}
			}
			tv_share_with_you_top.setText(getResources().getString(
					R.string.we_care_share_with_you)
					+ type);
		}
	}

	/**
	 * Builds and shows the friend popup, then fills dataList and friendTableList from
	 * frendsInfosList and attaches the list adapter.
	 */
	private void createPopWindow(View v) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View pop_view = inflater.inflate(R.layout.popwindow_test, null);
		WindowManager windowManager = getActivity().getWindowManager();
		// Width is half the screen and height a fixed 600 pixels. The fourth constructor argument
		// makes the popup focusable.
		int width = windowManager.getDefaultDisplay().getWidth() / 2;
		mPopupWindow = new PopupWindow(pop_view, width, 600, true);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// This later call replaces the white background set above, so the empty BitmapDrawable is
		// the one in effect.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// xPos is half the screen minus half the popup, which works out to a quarter of the
		// screen. On a 1080-pixel screen the popup is 540 wide and is offset 270 from the anchor.
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2
				- mPopupWindow.getWidth() / 2;
		mPopupWindow.showAsDropDown(v, xPos, 0);
		if (frendsInfosList != null) {
			dataList.clear();
			for (int i = 0; i < frendsInfosList.size(); i++) {
				// Only friends whose appstatus is "1" are listed, so popup rows need not line up
				// with indexes in frendsInfosList.
				if ("1".equals(frendsInfosList.get(i).getAppstatus())) {
					FollowingInfo.FollowingFrendsInfo followingFrendsInfo = frendsInfosList
							.get(i);
					String userName = followingFrendsInfo.getName();
					String phoneNumber = followingFrendsInfo.getPhoneNumber();
					String email = followingFrendsInfo.getEmail();
					long userId = followingFrendsInfo.getUserId();
					Log.d("sqs", userName + ":userName" + phoneNumber
							+ ":phoneNumber" + email + ":email" + userId
							+ ":userId:");
					long friendsTableId = followingFrendsInfo
							.getFriendsTableId();
					String remarks = followingFrendsInfo.getRemarks();
					String listedTableIdStr = friendsTableId + "";
					if (listedTableIdStr != null) {
						friendTableList.add(listedTableIdStr);
						// The label falls back from remarks to name, phone number, email and
						// finally no_name. Remarks and name are converted with unicodeToUtf8.
						if (remarks != null && !"".equals(remarks)) {
							remarks = MyUtil.unicodeToUtf8(remarks);
							dataList.add(remarks);
							Log.d("sqs", remarks + "remark");
						} else if (userName != null && !"".equals(userName)) {
							userName = MyUtil.unicodeToUtf8(userName);
							Log.d("sqs", userName + "userName");
							dataList.add(userName);
						} else if (phoneNumber != null
								&& !"".equals(phoneNumber)) {
							dataList.add(phoneNumber);
						} else if (email != null && !"".equals(email)) {
							dataList.add(email);
						} else {
							dataList.add(getResources().getString(
									R.string.no_name)
									+ "");
						}
					}
				}
			}
		}
		ListView popListView = (ListView) pop_view
				.findViewById(R.id.popwindow_listview);
		// Must be created after dataList is filled, because the constructor appends the
		// my-timeline row to that same list.
		PopViewAdapter adapter = new PopViewAdapter(getActivity(), dataList);
		popListView.setAdapter(adapter);

		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last row returns to the user's own page. Any other row selects the friend ID
				// stored at the same index, fills the header for that friend (position1 is its index
				// in frendsInfosList, which also holds friends the popup leaves out), reloads data
				// for that friend and sets the title through message 1.
				if (position == dataList.size() - 1) {
					Log.d("sqs", "最后一个回我的页面");
					handler.sendEmptyMessage(3);
				}else{
					friendsTableIdStr = friendTableList.get(position);
					// Scans the whole list, so if two entries share an ID the last one wins.
					for (int i = 0; i < frendsInfosList.size(); i++) {
						if (friendsTableIdStr.equals(frendsInfosList.get(i).getFriendsTableId() + "")) {
							position1 = i;
						}
					}
					defualtTop();
					// The fetch captures the friendsTableIdStr set just above. A reply for the
					// previous friend that is still pending is therefore dropped by message 2.
					showLocalMainData();
					android.os.Message msg = new android.os.Message();
					msg.what = 1;
					msg.arg1 = position;
					msg.obj = dataList.get(position);
					handler.sendMessage(msg);
				}
			}
		});

	}

	/**
	 * Pins a header view on the tree, hides the default group indicator and starts the first
	 * fetch. The tree stays empty until message 2 brings a parsed reply.
	 */
	private void initTreeView(View view) {
		mInflater = LayoutInflater.from(getActivity());
		mIphoneTreeView = (IphoneTreeView) view
				.findViewById(R.id.iphone_tree_view1);
		mIphoneTreeView.setHeaderView(mInflater.inflate(
				R.layout.mainexplist_head_view, mIphoneTreeView, false));
		mIphoneTreeView.setGroupIndicator(null);
		showLocalMainData();
		mIphoneTreeView.setOnChildClickListener(this);
	}

	/**
	 * Returns false so the click is not consumed and the list's default child handling still runs.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		return false;
	}

	/**
	 * Fetches the current friend's detail off the main thread. The ID is copied into requestedId
	 * at call time and stored in the message bundle, so the reply can be checked against
	 * friendsTableIdStr when it arrives, even if the user has switched friend meanwhile. Nothing
	 * is posted when the ID or the reply is null.
	 */
	private void showLocalMainData() {
		flagHowManyDays = 0;
		final String requestedId = friendsTableIdStr;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (requestedId != null) {
					String dataFromServerString = getDataFromServer(requestedId);
					Log.d("sqs", ":dataFromServerString" + dataFromServerString);
					Log.d("sqs", friendsTableIdStr + "friendsTableIdStr");
					if (dataFromServerString != null) {
						android.os.Message message = new android.os.Message();
						message.what = 2;
						message.obj = dataFromServerString;
						message.getData().putString("friendsTableId", requestedId);
						handler.sendMessage(message);
					}
				}
			}
		}).start();
	}

	/**
	 * Handles the three header icons set up in initView: edit, done and delete. Any other view is
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_edit_name:
			editName(v);
			break;

		case R.id.iv_done_name:
			doneName(v);
			break;

		case R.id.iv_battery_wecare:
			deleteSomeOne();
			break;

		default:
			break;
		}
	}

	/**
	 * Swaps the name label for an EditText prefilled with the current name, and disables the
	 * header so the popup cannot open while editing. doneName reverses each of these steps.
	 */
	private void editName(View view) {
		CharSequence text = tv_top_down.getText();
		String textNameStr = "";
		if (text != null) {
			textNameStr = text + "";
		}
		et_edit_text.setVisibility(View.VISIBLE);
		iv_done_name.setVisibility(View.VISIBLE);
		tv_top_down.setVisibility(View.INVISIBLE);
		iv_edit_name.setVisibility(View.INVISIBLE);
		et_edit_text.setText(textNameStr);
		rl_up.setEnabled(false);
		rl_up.setClickable(false);
	}

	/**
	 * Empty text shows a toast and stays in edit mode. Otherwise the new remark is sent and the
	 * header leaves edit mode at once. The lower name always shows the typed text, but the title
	 * and the list entry's remarks change only when the server reply is non-null.
	 */
	private void doneName(View view) {
		String textStr = et_edit_text.getText().toString();
		if (!"".equals(textStr) && textStr != null) {
			// The user ID is read from preferences, with an empty string as the default.
			String userId = PrefUtils.getString(getActivity(),
					"User_Info_UserId", "");
			String remarkNickName2Server = remarkNickName2Server(userId,
					friendsTableIdStr, textStr);
			Log.d("%%remarkNickName2Server", remarkNickName2Server + ":");
			et_edit_text.setVisibility(View.INVISIBLE);
			iv_done_name.setVisibility(View.INVISIBLE);
			tv_top_down.setVisibility(View.VISIBLE);
			iv_edit_name.setVisibility(View.VISIBLE);
			tv_top_down.setText("" + textStr);
			rl_up.setEnabled(true);
			rl_up.setClickable(true);
			if (remarkNickName2Server != null) {
				frendsInfosList.get(position1).setRemarks(textStr);
				tv_top.setText(topStr.replace("{0}", "" + textStr));
			}
		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.wecare_main_toast_namenull),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the new remark for friendsTableId on behalf of userID and returns the raw reply text.
	 */
	private String remarkNickName2Server(String userID, String friendsTableId,
			String remarkStr) {
		String remarkNickName2ServerWecareDetail = HttpUrlRequest.getInstance()
				.remarkNickName2ServerWecareDetail(getActivity(), userID,
						friendsTableId, remarkStr, "",
						"friends/updatefriendrequestremarksbycondition.action");
		return remarkNickName2ServerWecareDetail;
	}

	// delete someone
	private void deleteSomeOne() {
		// Nothing is sent until the user confirms; cancel only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.we_care_new_delete_title1));
		builder.setMessage(getString(R.string.we_care_new_delete_title2));
		builder.setIcon(R.drawable.icon_left_main_quit);
		builder.setPositiveButton(getString(R.string.excited_sure),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String userId = PrefUtils.getString(getActivity(),
								"User_Info_UserId", "");
						String deleteSomeone2Server = deleteSomeone2Server(
								userId, friendsTableIdStr);
						Log.d("%%deleteSomeone2Server", deleteSomeone2Server
								+ "");
						// statusCode 1 means the friend was removed: the user is told, the content
						// area is replaced with WeCareFragment and the two MainActivity flags are
						// updated after the commit call. Any other code, or a reply that will not
						// parse, shows the failure toast.
						try {
							JSONObject jSonObject = new JSONObject(
									deleteSomeone2Server);
							int int1 = jSonObject.getInt("statusCode");
							if (int1 == 1) {
								UIToastUtil.setToast(getActivity(),
										getActivity()
												.getResources()
												.getString(
														R.string.we_care_new_delete_content_tips1));
								getActivity().getSupportFragmentManager()
										.beginTransaction()
										.replace(R.id.contentmain_framelayout, new WeCareFragment())
										.commit();
								MainActivity.isWeCareMain = false;
								MainActivity.isMysetting = true;
							} else {
								UIToastUtil.setToast(getActivity(),
										getActivity()
												.getResources()
												.getString(
														R.string.we_care_new_delete_content_tips2));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							UIToastUtil.setToast(getActivity(),
									getActivity()
											.getResources()
											.getString(
													R.string.we_care_new_delete_content_tips2));
						}
					}
				});
		builder.setNegativeButton(getString(R.string.excited_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Asks the server to remove the follow link for friendsTableId and returns the raw reply,
	 * which the confirm handler parses for statusCode.
	 */
	private String deleteSomeone2Server(String userID, String friendsTableId) {
		String deleteSomeone2Server = HttpUrlRequest
				.getInstance()
				.deleteSomeone2ServerWecareDetail(getActivity(), userID,
						friendsTableId,
						"friends/deletefollowinginfobycondition.action");
		return deleteSomeone2Server;
	}

	// json to fragment
	private int flagHowManyDays = 0;

	/**
	 * Parses the follow-detail response into days, childrens, datatypes and dataCounts, and the
	 * seven share flags. It returns 200 when statusCode is 1 and parsing succeeds, -100 for any
	 * other statusCode, and -200 on a JSON error or a timestamp without its time. flagHowManyDays
	 * is set to 0 on entry, because it is incremented rather than assigned.
	 */
	private int phraseJson(final String json) {
		int i = -200;
		flagHowManyDays = 0;
		try {
			JSONObject jsonObject = new JSONObject(json);
			int int1 = jsonObject.getInt("statusCode");
			if (int1 == 1) {
				JSONArray jsonArray = jsonObject.getJSONArray("info");
				// Only the first element of info is read.
				JSONObject jsonObject2 = jsonArray.getJSONObject(0);
				// getString throws when a key is absent, so a reply missing any of the seven flags
				// returns -200.
				String careBloodPressure = jsonObject2
						.getString("careBloodPressure");
				String careBreathRate = jsonObject2.getString("careBreathRate");
				String careEcg = jsonObject2.getString("careEcg");
				String careSteps = jsonObject2.getString("careSteps");
				String careHeartRate = jsonObject2.getString("careHeartRate");
				String careMood = jsonObject2.getString("careMood");
				String careSleepQuality = jsonObject2
						.getString("careSleepQuality");
				// it's up to you ,ni de share shi ...
				{
					if (careHeartRate != null) {
						shareWithYouArray[0] = careHeartRate;
					}
					if (careEcg != null) {
						shareWithYouArray[1] = careEcg;
					}
					if (careBloodPressure != null) {
						shareWithYouArray[2] = careBloodPressure;
					}
					if (careBreathRate != null) {
						shareWithYouArray[3] = careBreathRate;
					}
					if (careMood != null) {
						shareWithYouArray[4] = careMood;
					}
					if (careSteps != null) {
						shareWithYouArray[5] = careSteps;
					}
					if (careSleepQuality != null) {
						shareWithYouArray[6] = careSleepQuality;
					}
				}
				// how may days?
				JSONArray jsonArray2First = jsonObject2.optJSONArray("date1");
				JSONArray jsonArray2Second = jsonObject2.optJSONArray("date2");
				JSONArray jsonArray2Third = jsonObject2.optJSONArray("date3");
				Log.d("sqs", "jsonArray2First:" + jsonArray2First);
				Log.d("sqs", "jsonArray2Second:" + jsonArray2Second);
				Log.d("sqs", "jsonArray2Third:" + jsonArray2Third);
				if (jsonArray2First != null && jsonArray2First.length() != 0) {
					flagHowManyDays++;
				}
				if (jsonArray2Second != null && jsonArray2Second.length() != 0) {
					flagHowManyDays++;
				}
				if (jsonArray2Third != null && jsonArray2Third.length() != 0) {
					flagHowManyDays++;
				}
				Log.d("sqs", flagHowManyDays + ":flagHowManyDays多少天！");

				// The outer arrays are sized by the count of non-empty days, which fill the slots
				// in turn in the order date1, date2, date3. For example, if date1 and
				// date2 hold records and date3 is empty, all four arrays get length 2.
				days = new String[flagHowManyDays];
				childrens = new String[flagHowManyDays][];
				datatypes = new String[flagHowManyDays][];
				dataCounts = new String[flagHowManyDays][];
				// slot is the next free outer index and is advanced after each filled day.
				int slot = 0;
				if (jsonArray2First != null && jsonArray2First.length() != 0) {
					// This increment comes after the arrays were sized above, so it leaves their
					// lengths unchanged.
					flagHowManyDays++;
					childrens[0] = new String[jsonArray2First.length()];
					datatypes[0] = new String[jsonArray2First.length()];
					dataCounts[0] = new String[jsonArray2First.length()];
					List<String> dayOneStr = new ArrayList<>();
					int kept = 0;
					// Type and value are written at index kept before the filter runs. A rejected
					// record leaves kept unchanged, so the next kept record overwrites that slot.
					for (int i1 = 0; i1 < jsonArray2First.length(); i1++) {
						JSONObject jsonObject3 = jsonArray2First
								.getJSONObject(i1);
						String measureType = jsonObject3
								.getString("measureType");
						datatypes[0][kept] = measureType;
						String measureData = jsonObject3
								.getString("measureData");
						dataCounts[0][kept] = measureData;
						//remove somedata
						if(!sleepFilter(jsonObject3)){
							continue;
						}
						
						String measureDateTemp = jsonObject3.getString("measureDateUtcToLocalStr").replace("T", " ");
				
						// The timestamp is expected as "date time" (or "dateTtime", read the same) with
						// the time as HH:mm:ss.
						// Deleting characters 5 to 8 removes ":ss", so "08:30:15" becomes "08:30".
						// A time part shorter than 5 characters throws, and the reply is read as malformed.
						String[] split = measureDateTemp.split(" ");
						// drop the seconds from the time part
						if(split[1] != null ){
							StringBuilder sb = new StringBuilder(split[1]);
							sb.replace(5, 8, "");
							split[1]= sb.toString();
						}
						// Each kept record rewrites the day label with its own date, so the label
						// comes from the last kept record. If no record is kept, the label stays
						// null.
						days[0] = split[0];
						childrens[0][kept] = split[1];
						kept++;
						// Full timestamps are collected in kept order, so entry k matches index k
						// of the three arrays, which dataSequence relies on.
						dayOneStr.add(measureDateTemp);
					}
					// Trims the rows to the records actually kept. For example, three records with
					// one empty sleep record rejected leave kept at 2 and rows of length 2.
					childrens[0] = Arrays.copyOf(childrens[0], kept);
					datatypes[0] = Arrays.copyOf(datatypes[0], kept);
					dataCounts[0] = Arrays.copyOf(dataCounts[0], kept);
					//sort it
					if (dayOneStr.size() >= 2) {
						Log.d("sqs","wewcaredetail数据开始排序算法...");
						dataSequence(dayOneStr, 0);
						Log.d("sqs","wewcaredetail数据排序完成...");
					} else {
						Log.d("sqs", "集合长度不足2");
					}
					slot++;
				}
				// The second and third days repeat the first day's steps, writing to slot instead
				// of 0.
				if (jsonArray2Second != null && jsonArray2Second.length() != 0) {
					flagHowManyDays++;
					childrens[slot] = new String[jsonArray2Second.length()];
					datatypes[slot] = new String[jsonArray2Second.length()];
					dataCounts[slot] = new String[jsonArray2Second.length()];
					List<String> dayTwoStr = new ArrayList<>();
					int kept = 0;
					for (int i1 = 0; i1 < jsonArray2Second.length(); i1++) {
						JSONObject jsonObject3 = jsonArray2Second
								.getJSONObject(i1);
						String measureType = jsonObject3
								.getString("measureType");
						datatypes[slot][kept] = measureType;
						String measureData = jsonObject3
								.getString("measureData");
						dataCounts[slot][kept] = measureData;
						//remove somedata(sleep filter)
						if(!sleepFilter(jsonObject3)){
							continue;
						}
						String measureDateTemp = jsonObject3.getString("measureDateUtcToLocalStr").replace("T", " ");
						String[] split = measureDateTemp.split(" ");
						if(split[1] != null ){
							StringBuilder sb = new StringBuilder(split[1]);
							sb.replace(5, 8, "");
							split[1]=sb.toString();
						}
						days[slot] = split[0];
						childrens[slot][kept] = split[1];
						kept++;
						dayTwoStr.add(measureDateTemp);
					}
					childrens[slot] = Arrays.copyOf(childrens[slot], kept);
					datatypes[slot] = Arrays.copyOf(datatypes[slot], kept);
					dataCounts[slot] = Arrays.copyOf(dataCounts[slot], kept);
					if (dayTwoStr.size() >= 2) {
						Log.d("sqs","wewcaredetail数据开始排序算法...");
						dataSequence(dayTwoStr, slot);
						Log.d("sqs","wewcaredetail数据排序完成...");
					} else {
						Log.d("sqs", "集合长度不足2");
					}
					slot++;
				}
				// This is the last possible day, so it fills slot without advancing it; no outer
				// index follows.
				if (jsonArray2Third != null && jsonArray2Third.length() != 0) {
					flagHowManyDays++;
					childrens[slot] = new String[jsonArray2Third.length()];
					datatypes[slot] = new String[jsonArray2Third.length()];
					dataCounts[slot] = new String[jsonArray2Third.length()];
					List<String> dayThreeStr = new ArrayList<>();
					int kept = 0;
					for (int i1 = 0; i1 < jsonArray2Third.length(); i1++) {
						JSONObject jsonObject3 = jsonArray2Third
								.getJSONObject(i1);
						String measureType = jsonObject3
								.getString("measureType");
						datatypes[slot][kept] = measureType;
						String measureData = jsonObject3
								.getString("measureData");
						dataCounts[slot][kept] = measureData;
						//remove someData(sleep)
						if(!sleepFilter(jsonObject3)){
							continue;
						}
						Log.d("sqs", dataCounts[slot][kept] + "dataCounts[2][i]");
						String measureDateTemp = jsonObject3.getString("measureDateUtcToLocalStr").replace("T", " ");
						String[] split = measureDateTemp.split(" ");
						if(split[1] != null ){
							StringBuilder sb = new StringBuilder(split[1]);
							sb.replace(5, 8, "");
							split[1]=sb.toString();
						}
						days[slot] = split[0];
						childrens[slot][kept] = split[1];
						kept++;
						dayThreeStr.add(measureDateTemp);
					}
					childrens[slot] = Arrays.copyOf(childrens[slot], kept);
					datatypes[slot] = Arrays.copyOf(datatypes[slot], kept);
					dataCounts[slot] = Arrays.copyOf(dataCounts[slot], kept);
					if (dayThreeStr.size() >= 2) {
						Log.d("sqs","wewcaredetail数据开始排序算法...");
						dataSequence(dayThreeStr, slot);
						Log.d("sqs","wewcaredetail数据排序完成...");
					} else {
						Log.d("sqs", "集合长度不足2");
					}
				}
				// Reached only when every record has been read, so the arrays are complete.
				i = 200;
			} else {
				// no data
				i = -100;
			}

		} catch (JSONException | IndexOutOfBoundsException e) {
			// IndexOutOfBoundsException also covers a timestamp with no space and a time part
			// shorter than 5 characters. The fields may then hold partly built arrays, which
			// message 2 ignores because the result is not 200.
			e.printStackTrace();
			i = -200;
		}

		return i;
	}
	
	//remove someData(sleep filter)
	private boolean sleepFilter(JSONObject jsonObject3) {
		// Returns false only for a Sleep record whose lightSleepTime and deepSleepTime are both
		// empty or the text "null". Every other record, including each non-sleep one, is kept.
		// optString gives an empty string for a missing key, so a missing value counts as empty.
		if (jsonObject3.optString("measureType").equals("Sleep")) {
			SleepMainNewestDomin sleepMainNewestDomin = new SleepMainNewestDomin();
			String lightSleep = jsonObject3.optString("lightSleepTime");
			String deepSleep = jsonObject3.optString("deepSleepTime");
			long wakeupTimes = jsonObject3.optLong("wakeupTimes");
			String sleepDate = jsonObject3.optString("measureDateUtcToLocalStr");
			if(sleepDate.contains("T")){
				sleepDate = sleepDate.replace("T", " ");
			}
			// keep the record only if light or deep sleep has data
			boolean checkOk = false;
			if (lightSleep != null && !"".equals(lightSleep) && !"null".equals(lightSleep)) {
				checkOk = true;
			}

			if (deepSleep != null && !"".equals(deepSleep) && !"null".equals(deepSleep)) {
				checkOk = true;
			}
			if (!checkOk) {
				return false;
			}
		}
		return true;
	}

	// 选择排序从大到小，时间新的在前面
	private void dataSequence(List<String> dayOne, int subInt) {
		// The pattern needs seconds. A timestamp that fails to parse keeps the value 0 and so
		// sorts after every parsed one.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String[] dayOneArray = new String[dayOne.size()];
		long[] dayOneArrayLong = new long[dayOne.size()];
		for (int i = 0; i < dayOne.size(); i++) {
			dayOneArray[i] = dayOne.get(i);
			try {
				Date date = sdf.parse(dayOne.get(i));
				dayOneArrayLong[i] = date.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		try {
			// Each pass moves the largest remaining time to position i. The same swap is applied
			// to the timestamps and to row subInt of dataCounts, datatypes and childrens, which
			// keeps the records aligned. For example, times 08:00, 12:00, 10:00 become 12:00,
			// 08:00, 10:00 after the first pass and 12:00, 10:00, 08:00 after the second.
			for (int i = 0; i < dayOne.size(); i++) {
				int flag = i;
				for (int j = i + 1; j < dayOne.size(); j++) {
					if (dayOneArrayLong[flag] < dayOneArrayLong[j])
						flag = j;
				}
				long temp1 = dayOneArrayLong[i];
				dayOneArrayLong[i] = dayOneArrayLong[flag];
				dayOneArrayLong[flag] = temp1;

				String temp = dayOneArray[i];
				dayOneArray[i] = dayOneArray[flag];
				dayOneArray[flag] = temp;

				String temp2 = dataCounts[subInt][i];
				dataCounts[subInt][i] = dataCounts[subInt][flag];
				dataCounts[subInt][flag] = temp2;

				String temp3 = datatypes[subInt][i];
				datatypes[subInt][i] = datatypes[subInt][flag];
				datatypes[subInt][flag] = temp3;

				String temp4 = childrens[subInt][i];
				childrens[subInt][i] = childrens[subInt][flag];
				childrens[subInt][flag] = temp4;
			}
		} catch (Exception e) {
			// Any exception stops the sort, leaving the rows in whatever order it had reached.
			e.printStackTrace();
		}
	}

	/**
	 * Adapter for the friend popup over dataList. Its constructor appends the my-timeline row, so
	 * it must be created only after the friend labels are added.
	 */
	class PopViewAdapter extends BaseAdapter {
		private Context context;
		private List<String> name_list;

		public PopViewAdapter(Context context, List<String> list) {
			this.context = context;
			this.name_list = list;
			// last entry leads back to my own page
			name_list.add(getActivity().getString(R.string.we_care_detail_my_timeline));
		}

		public int getCount() {
			return name_list.size();
		}

		public Object getItem(int position) {
			return name_list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		//if no vip,the first and the last one can be clicked
		@Override
		public boolean isEnabled(int position) {
			// A disabled row cannot be picked, so the popup's item click never receives those
			// positions.
			if(vip == 0){
				if(position == 0 || position == name_list.size() - 1){
					return true;
				}else{
					return false;
				}
			}
			return true;
		}
		
		/**
		 * Reuses recycled rows through ViewHolder. The last row gets the hours icon, and without
		 * VIP the disabled rows get a translucent white overlay while the first and last rows are
		 * left clear.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			PopViewAdapter.ViewHolder holder;
			if (convertView == null) {
				holder = new PopViewAdapter.ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.listview_item_pop, null);
				convertView.setTag(holder);
				holder.groupItem = (TextView) convertView
						.findViewById(R.id.lv_item_name_tv);
				holder.sex_iv = (ImageView) convertView
						.findViewById(R.id.lv_item_sex_iv);
				holder.rl_pop_window_vip_show = (RelativeLayout) convertView.findViewById(R.id.rl_pop_window_vip_show);
			} else {
				holder = (PopViewAdapter.ViewHolder) convertView.getTag();
			}
			if (position == name_list.size() - 1) {
				holder.sex_iv.setImageResource(R.drawable.wecare_detail_hours);
			}
			holder.groupItem.setText(name_list.get(position));
			if(vip == 0){ 
				if(position == 0 || position == name_list.size() - 1){
					// #00FFFFFF is fully transparent; #AFFFFFFF is white at alpha 0xAF.
					holder.rl_pop_window_vip_show.setBackgroundColor(Color.parseColor("#00FFFFFF"));
				}else{
					holder.rl_pop_window_vip_show.setBackgroundColor(Color.parseColor("#AFFFFFFF"));
				}
			}
			return convertView;
		}

		/**
		 * Holds the row's views, found once when the row is inflated and stored as the row's tag.
		 */
		class ViewHolder {
			TextView groupItem;
			ImageView sex_iv;
			RelativeLayout rl_pop_window_vip_show;
		}
	}

}
