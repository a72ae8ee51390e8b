/*
 * Shows a drop-down list of followed friends and, when one is picked, fetches and parses that
 * friend's recent shared measurements for a caller's listener. A caller first supplies the friend
 * list, through initPopWindowHelper on the shared instance or through the public constructor,
 * which builds one display name per friend. createPopWindow then shows those names plus one extra
 * last row; picking the extra row calls goToTimeLine. Picking a friend row calls onClickFriendName
 * and sends a request through NetWorkAccessTools with this object as the listener. onRequestStart
 * shows a spinner, onRequestSuccess parses the reply with phraseJson and passes the flattened
 * list, the days and the sleep entries to the listener, and onRequestFinish hides the spinner.
 */
package com.soltetix.w22androidapp.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.constant.FollowingInfo.FollowingFrendsInfo;
import com.soltetix.w22androidapp.constant.MainDataList;
import com.soltetix.w22androidapp.constant.SleepMainNewestDomin;
import com.soltetix.w22androidapp.net.NetWorkAccessTools;
import com.soltetix.w22androidapp.utils.HttpUtil;
import com.soltetix.w22androidapp.utils.MyUtil;
import com.soltetix.w22androidapp.utils.PrefUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance comes from getInstance, while the public constructor makes separate ones.
 * All state lives in instance fields, so every call on one instance reads and overwrites the same
 * lists and arrays.
 */
public class PopWindowHelper implements
		NetWorkAccessTools.RequestTaskListener<JSONObject> {

	/**
	 * After init this holds the caller's list itself, not a copy. Popup row positions index into
	 * it, so it must stay in step with listFriendName.
	 */
	private List<FollowingFrendsInfo> dataList = new ArrayList<>();// 接受数据
	/**
	 * Request code passed to getRequest and matched in each callback to tell this request apart.
	 */
	private final static int GET_FRIEND_DATA_FOR_MAIN_NEWEST = 1001;// 请求
	/**
	 * Flattened measurements of the last parsed reply, in day-slot order and newest first within a
	 * day. Each parse assigns a new list, so a list already handed to the listener is not changed
	 * later.
	 */
	private List<MainDataList> friendsDataList = new ArrayList<>();// dataList循环取出的数据
	private List<String> dateList = new ArrayList<>();// dataList循环取出的时间数据
	/**
	 * Date part per filled day slot. It starts as three null slots, and phraseJson resizes it to
	 * the number of non-empty days.
	 */
	private String[] days = new String[3];// data数据取出的时间
	/**
	 * Shared-with-you values of a reply, by slot: 0 heart rate, 1 ECG, 2 blood pressure, 3 breath
	 * rate, 4 mood, 5 steps, 6 sleep quality. The slots are kept across replies and each one is
	 * overwritten.
	 */
	private String[] shareWithYouArray = new String[7];
	/**
	 * First used as the count of non-empty date arrays, then reset to 0 and used as the next free
	 * day slot.
	 */
	private int flagHowManyDays = 0; // 记录有几天的数据,无数据则判断为0;

	/**
	 * One display name per entry of dataList, in the same order, filled by dealWithData.
	 */
	private List<String> listFriendName = new ArrayList<String>();

	/**
	 * Sleep entries of the last reply, in reply order; they are not sorted.
	 */
	private List<SleepMainNewestDomin> sleepDominList = new ArrayList<SleepMainNewestDomin>();
	/**
	 * Row clicked last, passed back to the listener with the parsed data. It is still -1 if
	 * getFriendData runs before any click.
	 */
	private int positionOfClick = -1;
	/**
	 * Parallel arrays indexed [day slot][entry] that hold the time part, the measured value and
	 * the measure type. One measurement shares the same indices in all three, and dataSequence
	 * swaps all three together.
	 */
	private String[][] childrens;
	private String[][] dataCounts;
	private String[][] datatypes;
	/**
	 * Non-zero lets every popup row be picked; with 0 only the first and the last rows are
	 * enabled. Only the public constructor reads it from preferences, so the shared instance keeps
	 * 0.
	 */
	private int vip = 0;
	/**
	 * Callbacks to the screen that owns the popup: getFriendDataList receives a parsed reply,
	 * goToTimeLine the extra last row, and onClickFriendName a friend row just before its request.
	 * The forter argument receives positionOfClick.
	 */
	public interface getFriendDataListener{
		void getFriendDataList(List<MainDataList> dataListTemp,List<String> date,int forter,List<SleepMainNewestDomin> sleep);
		void goToTimeLine();
		void onClickFriendName();
		
	}
	private getFriendDataListener friendDataListener;
	/**
	 * Used for resources, the network tools and the progress dialog. It is set by init or the
	 * constructor, so it must be set before getFriendData runs or a reply arrives.
	 */
	private Activity context;
	private ProgressDialog m_pDialog;
	
	/**
	 * Reached only through the holder, so the shared instance starts with an empty dataList and
	 * vip 0.
	 */
	private PopWindowHelper(){
		
	}
	/**
	 * The JVM loads the holder class on the first getInstance call, so the instance is created
	 * once, at that point.
	 */
	private static class PopWindowHelperHolder {
		private final static PopWindowHelper sPopWindowHelper = new PopWindowHelper();
	}
	public static PopWindowHelper getInstance(){
		return PopWindowHelperHolder.sPopWindowHelper;
	}
	/**
	 * Sets the friends for the shared instance and rebuilds the names. Call it again whenever the
	 * list changes, since rows index dataList by position.
	 */
	public void initPopWindowHelper(List<FollowingFrendsInfo> dataListTemp,Activity context){
		this.dataList = new ArrayList<FollowingFrendsInfo>();
		// This replaces the new list made on the line above, so the helper ends up holding
		// dataListTemp itself.
		this.dataList = dataListTemp;
		this.context = context;

		dealWithData();
	}
	/**
	 * Makes a separate helper that also reads vip from preferences, defaulting to 0, before
	 * building the names.
	 */
	public PopWindowHelper(List<FollowingFrendsInfo> dataListTemp,Activity context){
		vip = PrefUtils.getInt(context,"VIP_HELO_WORLD_ACCOUNT",0);
		this.dataList = new ArrayList<FollowingFrendsInfo>();
		this.dataList = dataListTemp;
		this.context = context;
		dealWithData();
	}
	/**
	 * Builds one display name per friend, in dataList order: the remarks, then the name, then the
	 * no_name string. The names of an earlier list are cleared first.
	 */
	private void dealWithData(){
		// The list is cleared even for empty or null input, so an empty friend list leaves only
		// the extra row in the popup.
		listFriendName.clear();
		if(dataList==null||dataList.size()==0){
			return;
		}
		for(int i=0;i<dataList.size();i++){
			// Non-empty remarks come first, then a non-empty name, then the no_name string. For
			// example, empty remarks and a set name give the name.
			if((dataList.get(i).getRemarks()!=null && !"".equals(dataList.get(i).getRemarks()))){
				listFriendName.add( MyUtil.unicodeToUtf8(dataList.get(i).getRemarks()));
			}else if((dataList.get(i).getName()!=null && !"".equals(dataList.get(i).getName()))){
				listFriendName.add(MyUtil.unicodeToUtf8(dataList.get(i).getName()));
            }else{
            	listFriendName.add(context.getResources().getString(R.string.no_name));
            }
		}
		
	}
	/**
	 * 绘制popwindow
	 */
	private PopupWindow mPopupWindow;
	/**
	 * Shows the names as a popup under v, half the screen wide and 400 pixels high.
	 */
	@SuppressWarnings("deprecation")
	public void createPopWindow(Activity context,View v) {
		// Any open popup is closed first, so at most one is shown at a time.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}

		final View pop_view = context.getLayoutInflater().inflate(R.layout.popwindow_test, null);

		WindowManager wm = context.getWindowManager();
		// For example, a 1080-pixel-wide display gives a width of 540.
		int width = wm.getDefaultDisplay().getWidth() / 2;
		mPopupWindow = new PopupWindow(pop_view, width, 400, true);
		mPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.white));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// This second call replaces the white background set above, so the popup keeps this empty
		// BitmapDrawable as its background.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		int popWidth = wm.getDefaultDisplay().getWidth() / 2 - mPopupWindow.getWidth() / 2;
		// Shown just under v, shifted 20 pixels right of v's left edge.
		mPopupWindow.showAsDropDown(v, 20, 0);

		ListView popListView = (ListView) pop_view.findViewById(R.id.popwindow_listview);
		// The adapter appends one extra name, so the list has one more row than dataList has
		// entries.
		PopViewAdapter adapter = new PopViewAdapter(context, listFriendName);
		popListView.setAdapter(adapter);
		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored before the request so onRequestSuccess can pass it back.
				positionOfClick = position;
				if(dataList!=null){
					// Rows 0 to dataList.size()-1 are friends, and the row at dataList.size() is
					// the extra one. For example, with two friends rows 0 and 1 fetch data and row
					// 2 calls goToTimeLine. With dataList null no callback runs, but the popup
					// still closes.
					if(position<dataList.size()){
						Log.i("sqs", "position ！= dataList.size()-1： "+position);
						friendDataListener.onClickFriendName();
						getFriendData(dataList.get(position).getFriendsTableId()+"");
						Log.d("ZAB", dataList.get(position).getFriendsTableId()+"FFFFF");
					}else{
						Log.i("sqs", "position = dataList.size()-1,前往主页的： "+position);
						friendDataListener.goToTimeLine();
					}
				}
				
				if(mPopupWindow!=null){
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				
			}});
		
		
	}

	/**
	 * Asks the server for three days of the friend with this table id. The reply comes back
	 * through the RequestTaskListener methods below with code GET_FRIEND_DATA_FOR_MAIN_NEWEST.
	 */
	public void getFriendData(String id){
		//id是指好友表的id
		Map<String, String> params =NetWorkAccessTools.getParameterMap(
				new String[]{"friendsTableId","showDays"},
				id,"3"
		);

		NetWorkAccessTools mWorkAccessTools=NetWorkAccessTools.initNetWorkAccessTools(context);
		mWorkAccessTools.getRequest(HttpUtil.getURLWithActionName("friends/findfollowingdetailbycondition.action"),params,GET_FRIEND_DATA_FOR_MAIN_NEWEST,this);

	}

	/**
	 * Makes a new cancelable spinner each time; onRequestFinish hides it.
	 */
	private void setProgressWait() {
		m_pDialog = new ProgressDialog(context);
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_pDialog.setMessage(context.getResources().getString(R.string.text_text_dialog_registration));
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCancelable(true);

		Log.d("sqs", "开始创建进度条");
		m_pDialog.show();
	}
	/**
	 * Must be called before any row is clicked or any reply arrives, since both call the listener
	 * without a null check.
	 */
	public void setFriendDataListListener(getFriendDataListener listener){
		friendDataListener = listener;
	}
	@Override
    public void onRequestStart(int head) {
        // Only this helper's own request code shows the spinner.
        switch (head) {
            case GET_FRIEND_DATA_FOR_MAIN_NEWEST: {
                setProgressWait();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onRequestLoading(int head, long count, long length) {

    }

	@Override
	public void onRequestSuccess(JSONObject t, int head) {
		switch (head) {
			case GET_FRIEND_DATA_FOR_MAIN_NEWEST: {

				String str = t.toString();
				// Long replies are logged in pieces of at most 4000 characters. For example, with
				// 9000 characters, i=0 logs 0-4000 and i=4000 logs 4000-8000. At i=8000, 12000 is
				// not below 9000, so the rest, 8000-9000, is logged.
				if (str.length() > 4000) {
					int i = 0;
					for (; i < str.length(); i = i + 4000) {
						if (i + 4000 < str.length()) {
							Log.i("sqs", "PopWindowHelper" + str.substring(i, i + (4000)));
						} else {
							Log.i("sqs", "PopWindowHelper" + str.substring(i, str.length()));
						}
					}
				} else
					Log.i("sqs", "PopWindowHelper" + str);

				// Only a parse that returns 200 (statusCode 1 and no JSON error) reaches the
				// listener; any other outcome calls nothing.
				if (phraseJson(t.toString()) == 200) {

					// dateList holds this reply's days alone.
					dateList = new ArrayList<>();
					for (int i = 0; i < days.length; i++) {

						dateList.add(days[i]);
					}
					// The order of dateList matches the day slots used in friendsDataList.
					friendDataListener.getFriendDataList(friendsDataList,dateList,positionOfClick,sleepDominList);
				}
				break;
			}
		}
	}

    @Override
    public void onRequestFail(int head) {
        // A failure is only logged, and the listener is not called.
        switch (head) {
            case GET_FRIEND_DATA_FOR_MAIN_NEWEST: {
                Log.d("sqs", "GET_FRIEND_DATA_FOR_MAIN_NEWEST Fail!");
                break;
            }

            default:
                break;
        }
    }
    @Override
    public void onRequestFinish() {
        // Runs for any request. The dialog is dismissed, but the field still holds it.
        if (m_pDialog != null) {
            m_pDialog.dismiss();
        }
    }

	/**
	 * Fills the fields from a reply and returns 200 when statusCode is 1 and parsing completes. It
	 * returns -100 for any other statusCode, with no field changed, and -200 when a required key
	 * or type is missing. Only the first element of info is read.
	 */
	private int phraseJson(String json) {
		int Status_code = -100;
		try {
			JSONObject jo = new JSONObject(json);
			int statusCode = jo.getInt("statusCode");
			if (statusCode == 1) {
				// Each reply replaces the last one: the day count and the lists start empty.
				flagHowManyDays = 0;
				friendsDataList = new ArrayList<>();
				sleepDominList = new ArrayList<SleepMainNewestDomin>();

				JSONArray ja = jo.getJSONArray("info");
				JSONObject jsonInfo = ja.getJSONObject(0);

				// getString throws for a missing key, so a reply lacking any of these seven ends
				// the parse with -200.
				String careBloodPressure = jsonInfo.getString("careBloodPressure");//分享给朋友的血压数据
				String careBreathRate = jsonInfo.getString("careBreathRate");
				String careEcg = jsonInfo.getString("careEcg");
				String careSteps = jsonInfo.getString("careSteps");
				String careHeartRate = jsonInfo.getString("careHeartRate");
				String careMood = jsonInfo.getString("careMood");
				String careSleepQuality = jsonInfo.getString("careSleepQuality");
				if(careHeartRate!=null){
					shareWithYouArray[0] = careHeartRate;
				}
				if(careEcg!=null){
					shareWithYouArray[1] = careEcg;
				}
				if(careBloodPressure!=null){
					shareWithYouArray[2] = careBloodPressure;
				}
				if(careBreathRate!=null){
					shareWithYouArray[3] = careBreathRate;
				}
				if(careMood!=null){
					shareWithYouArray[4] = careMood;
				}
				if(careSteps!=null){
					shareWithYouArray[5] = careSteps;
				}
				if(careSleepQuality!=null){
					shareWithYouArray[6] = careSleepQuality;
				}
				// 获取的非固定数据
				JSONArray date1 = jsonInfo.optJSONArray("date1");
				JSONArray date2 = jsonInfo.optJSONArray("date2");
				JSONArray date3 = jsonInfo.optJSONArray("date3");

				//得到flagHowManyDays--一共有几天数据
                if(date1!=null&&date1.length()!=0){
                	flagHowManyDays++;
                }
                if(date2!=null&&date2.length()!=0){
                	flagHowManyDays++;
                }
                if(date3!=null&&date3.length()!=0){
                	flagHowManyDays++;
                }
                Log.d("sqs",flagHowManyDays+":flagHowManyDays多少天！");
				// 得到所需要数组的长度
				days = new String[flagHowManyDays];
				// 二维数组第二个维度长度不固定
				childrens = new String[flagHowManyDays][];
				datatypes = new String[flagHowManyDays][];
				dataCounts = new String[flagHowManyDays][];
				// Counted again below: each non-empty day takes the next slot.
				flagHowManyDays = 0;
				if(date1!=null&&date1.length()!=0){
					// Takes the current free slot and moves the counter on.
					int day = flagHowManyDays++;
					// 得到第二个维度的长度
					childrens[day] = new String[date1.length()];
					datatypes[day] = new String[date1.length()];
					dataCounts[day] = new String[date1.length()];
					
					List<String> dayOneStr = new ArrayList<String>();
					
					for (int k = 0; k < date1.length(); k++) {
						JSONObject jsonObjs = date1.getJSONObject(k);
										
						datatypes[day][k] = jsonObjs.getString("measureType");
						dataCounts[day][k] = jsonObjs.getString("measureData");
						// The value needs a date and a time separated by a space or a 'T', since
						// arry[1] is read. 'yyyy-MM-ddTHH:mm:ss' becomes 'yyyy-MM-dd HH:mm:ss',
						// giving a date part and a time part.
						String measureDateTemp = jsonObjs.getString("measureDateUtcToLocalStr");
						Log.d("sqs", "sdaksad  measureDateUtcToLocalStr;l:measureDateTemp！"+measureDateTemp);
						if(measureDateTemp.contains("T")){
							measureDateTemp =  measureDateTemp.replace("T", " ");
						}
						String[] arry = measureDateTemp.split(" ");
	
						// Rewritten for each entry, so the day's date is the date part of its last
						// entry.
						days[day] = arry[0];
						childrens[day][k] = arry[1];
						// These full strings are what dataSequence parses to sort the day.
						dayOneStr.add(measureDateTemp);

						
						
						// A Sleep entry also goes to sleepDominList if it carries a light or deep
						// sleep time.
						if (jsonObjs.getString("measureType").equals("Sleep")) {
							
 							SleepMainNewestDomin mSleepMainNewestDomin = new SleepMainNewestDomin();

 							// optString gives an empty string for a missing key, and the literal
 							// "null" is treated as missing too.
 							String lightSleep = jsonObjs
									.optString("lightSleepTime");
 							String deepSleep = jsonObjs
									.optString("deepSleepTime");
 							// optLong gives 0 when wakeupTimes is absent.
 							long wakeUpTimes = jsonObjs
									 .optLong("wakeupTimes");
 							String justTime = jsonObjs
									 .getString("measureDateUtcToLocalStr");
 							
 							if(justTime.contains("T")){
 								justTime = justTime.replace("T", " ");
 							}
 							boolean isSleepData = false;
 							
							if (lightSleep != null && !"".equals(lightSleep) && !"null".equals(lightSleep)) {
								//判断是否是睡眠数据
								isSleepData = true;
								Log.d("sqs", "light Sleep from friend is = " + lightSleep);
								// Hours:minutes are turned into minutes; for example, '7:30' gives
								// 7*60+30 = 450.
								String[] strs = lightSleep.split(":");
								long sleepLight = Long.valueOf(strs[0]) * 60
										+ Long.valueOf(strs[1]);
								mSleepMainNewestDomin
										.setSleepLight(sleepLight);

							}
							if (deepSleep != null && !"".equals(deepSleep) && !"null".equals(deepSleep)) {
								//判断是否是睡眠数据
								isSleepData = true;
								String[] strs = deepSleep.split(":");
								long sleepDeep = Long.valueOf(strs[0]) * 60
										+ Long.valueOf(strs[1]);
								mSleepMainNewestDomin.setSleepDeep(sleepDeep);

							}

							// An entry with neither duration stays in the day's rows but is left
							// out of sleepDominList.
							if(isSleepData){
								mSleepMainNewestDomin.setWakeUpTime(wakeUpTimes);
								mSleepMainNewestDomin.setSleepTime(justTime);
								sleepDominList.add(mSleepMainNewestDomin);
							}
 						}
						
					}
					
					// 排序，调用时间戳排序方法
					if (dayOneStr.size() >= 2) {
						dataSequence(dayOneStr, day);
					} else {
						Log.d("sqs", "集合长度不足2");
					}

					// 放入集合
					for (int m = 0; m < dataCounts[day].length; m++) {
						MainDataList modelTemp = new MainDataList();
						modelTemp.measureData = dataCounts[day][m];
						modelTemp.measuredate = days[day] + " " + childrens[day][m];
						modelTemp.measuretype = datatypes[day][m];
						friendsDataList.add(modelTemp);
					}
				
				}
				// Same steps as for date1, using the next free slot.
				if(date2!=null&&date2.length()!=0){
					int day = flagHowManyDays++;
					childrens[day] = new String[date2.length()];
					datatypes[day] = new String[date2.length()];
					dataCounts[day] = new String[date2.length()];
					
					List<String> dayTwoStr = new ArrayList<String>();
					
					for (int k = 0; k < date2.length(); k++) {
						JSONObject jsonObjs = date2.getJSONObject(k);
										
						datatypes[day][k] = jsonObjs.optString("measureType");
						dataCounts[day][k] = jsonObjs.optString("measureData");
						String measureDateTemp = jsonObjs.getString("measureDateUtcToLocalStr");
						if(measureDateTemp.contains("T")){
							measureDateTemp =  measureDateTemp.replace("T", " ");
						}
						String[] arry = measureDateTemp.split(" ");
	
						days[day] = arry[0];
						childrens[day][k] = arry[1];
						dayTwoStr.add(measureDateTemp);
						
						if (jsonObjs.getString("measureType").equals("Sleep")) {
							
 							SleepMainNewestDomin mSleepMainNewestDomin = new SleepMainNewestDomin();

 							String lightSleep = jsonObjs
									.optString("lightSleepTime");
 							String deepSleep = jsonObjs
									.optString("deepSleepTime");
 							long wakeUpTimes = jsonObjs
									 .optLong("wakeupTimes");
 							String justTime = jsonObjs
									 .getString("measureDateUtcToLocalStr");
 							
 							if(justTime.contains("T")){
 								justTime = justTime.replace("T", " ");
 							}
 							boolean isSleepData = false;
 							
							if (lightSleep != null && !"".equals(lightSleep) && !"null".equals(lightSleep)) {
								//判断是否是睡眠数据
								isSleepData = true;
								String[] strs = lightSleep.split(":");
								long sleepLight = Long.valueOf(strs[0]) * 60
										+ Long.valueOf(strs[1]);
								mSleepMainNewestDomin
										.setSleepLight(sleepLight);

							}
							if (deepSleep != null && !"".equals(deepSleep) && !"null".equals(deepSleep)) {
								//判断是否是睡眠数据
								isSleepData = true;
								String[] strs = deepSleep.split(":");
								long sleepDeep = Long.valueOf(strs[0]) * 60
										+ Long.valueOf(strs[1]);
								mSleepMainNewestDomin.setSleepDeep(sleepDeep);

							}

							if(isSleepData){
								mSleepMainNewestDomin.setWakeUpTime(wakeUpTimes);
								mSleepMainNewestDomin.setSleepTime(justTime);
								sleepDominList.add(mSleepMainNewestDomin);
							}
 						}
						
					}
					if (dayTwoStr.size() >= 2) {
						dataSequence(dayTwoStr, day);
					}
					// 放入集合
					for (int m = 0; m < dataCounts[day].length; m++) {
						MainDataList modelTemp = new MainDataList();
						modelTemp.measureData = dataCounts[day][m];
						modelTemp.measuredate = days[day] + " " + childrens[day][m];
						modelTemp.measuretype = datatypes[day][m];
						friendsDataList.add(modelTemp);
					}
				}
				
				// Same steps as for date1, using the next free slot.
				if(date3!=null&&date3.length()!=0){
					int day = flagHowManyDays++;
					childrens[day] = new String[date3.length()];
					datatypes[day] = new String[date3.length()];
					dataCounts[day] = new String[date3.length()];
					
					List<String> dayThreeStr = new ArrayList<String>();
					
					for (int k = 0; k < date3.length(); k++) {
						JSONObject jsonObjs = date3.getJSONObject(k);
										
						datatypes[day][k] = jsonObjs.getString("measureType");
						dataCounts[day][k] = jsonObjs.getString("measureData");
						String measureDateTemp = jsonObjs.getString("measureDateUtcToLocalStr");
						if(measureDateTemp.contains("T")){
							measureDateTemp =  measureDateTemp.replace("T", " ");
						}
						String[] arry = measureDateTemp.split(" ");
	
						days[day] = arry[0];
						childrens[day][k] = arry[1];
						dayThreeStr.add(measureDateTemp);
						
						if (jsonObjs.getString("measureType").equals("Sleep")) {
							
 							SleepMainNewestDomin mSleepMainNewestDomin = new SleepMainNewestDomin();

 							String lightSleep = jsonObjs
									.optString("lightSleepTime");
 							String deepSleep = jsonObjs
									.optString("deepSleepTime");
 							long wakeUpTimes = jsonObjs
									 .optLong("wakeupTimes");
 							String justTime = jsonObjs
									 .getString("measureDateUtcToLocalStr");
 							
 							if(justTime.contains("T")){
 								justTime = justTime.replace("T", " ");
 							}
 							boolean isSleepData = false;
							if (lightSleep != null && !"".equals(lightSleep) && !"null".equals(lightSleep)) {
								//判断是否是睡眠数据
								isSleepData = true;
								String[] strs = lightSleep.split(":");
								long sleepLight = Long.valueOf(strs[0]) * 60
										+ Long.valueOf(strs[1]);
								mSleepMainNewestDomin
										.setSleepLight(sleepLight);
							}
							if (deepSleep != null && !"".equals(deepSleep) && !"null".equals(deepSleep)) {
								//判断是否是睡眠数据
								isSleepData = true;
								String[] strs = deepSleep.split(":");
								long sleepDeep = Long.valueOf(strs[0]) * 60
										+ Long.valueOf(strs[1]);
								mSleepMainNewestDomin.setSleepDeep(sleepDeep);

							}

							if(isSleepData){
								mSleepMainNewestDomin.setWakeUpTime(wakeUpTimes);
								mSleepMainNewestDomin.setSleepTime(justTime);
								sleepDominList.add(mSleepMainNewestDomin);
							}
 						}
						
					}
					if (dayThreeStr.size() >= 2) {
						dataSequence(dayThreeStr, day);
					}
					// 放入集合
					for (int m = 0; m < dataCounts[day].length; m++) {
						MainDataList modelTemp = new MainDataList();
						modelTemp.measureData = dataCounts[day][m];
						modelTemp.measuredate = days[day] + " " + childrens[day][m];
						modelTemp.measuretype = datatypes[day][m];
						friendsDataList.add(modelTemp);
					}
				}
			
				// Set only after all three days are parsed, so a JSONException above leaves -200.
				Status_code = 200;
			}

		} catch (JSONException e) {
			// The lists were already reset at this point, so they may hold part of this reply.
			Status_code = -200;
			e.printStackTrace();
			
		}
		return Status_code;
	}

	// 选择排序(按时间降序排列)
	private void dataSequence(List<String> dayOne, int flagDateLevel) {
		/**
		 * 转换成指定格式
		 */
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// dayOne must have one string per entry of the slot's row arrays, in the same order, as
		// phraseJson builds it. Each string and its parsed milliseconds share an index in these
		// two arrays.
		String[] arrDayOne = new String[dayOne.size()];
		long[] arrDayTwo = new long[dayOne.size()];

		for (int i = 0; i < dayOne.size(); i++) {
			arrDayOne[i] = dayOne.get(i);
			try {
				// A string that fails to parse keeps 0 milliseconds and so sorts after every real
				// time.
				arrDayTwo[i] = formatter.parse(dayOne.get(i)).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		// Selection sort, newest first: for each i, the largest millisecond value from i onward is
		// swapped into i. For example, 08:00, 21:00, 13:00 becomes 21, 8, 13 at i=0 and 21, 13, 8
		// at i=1.
		int flag = 0;
		try {
			for (int i = 0; i < dayOne.size(); i++) {
			    flag=i;
			    for (int j=i+1; j<dayOne.size(); j++) {
				   
			        if(arrDayTwo[flag]<arrDayTwo[j])
			        {
			            flag=j;
			        }
			    }
			    long temp1 = arrDayTwo[i];
			    arrDayTwo[i] = arrDayTwo[flag];
			    arrDayTwo[flag] = temp1;

		        String temp = arrDayOne[i];
		        arrDayOne[i] = arrDayOne[flag];
		        arrDayOne[flag] = temp;
		        
		        // The slot's three row arrays are swapped with the same indices, so the value,
		        // type and time of each measurement stay together.
		        String temp_value = dataCounts[flagDateLevel][i];
		        dataCounts[flagDateLevel][i] = dataCounts[flagDateLevel][flag];
		        dataCounts[flagDateLevel][flag] = temp_value;
		        
		        String temp_types = datatypes[flagDateLevel][i];
		        datatypes[flagDateLevel][i] = datatypes[flagDateLevel][flag];
		        datatypes[flagDateLevel][flag] = temp_types;
		        
		        String temp_childre = childrens[flagDateLevel][i];
		        childrens[flagDateLevel][i] = childrens[flagDateLevel][flag];
		        childrens[flagDateLevel][flag] = temp_childre;

			}
	
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Row i shows listFriendName[i] and reads dataList[i] for its icon; the extra row is last.
	 */
	class PopViewAdapter extends BaseAdapter {

		private List<String> name_list;
		private Context context;

		public PopViewAdapter(Context context, List<String> name_list) {
			this.context = context;
			// The extra entry is added to a copy, so the helper's listFriendName keeps only the
			// friends when the popup is opened again.
			this.name_list = new ArrayList<String>(name_list);
			this.name_list.add(context.getString(R.string.main_activity_pop_name));
		}

		@Override
		public int getCount() {
			return name_list.size();
		}

		@Override
		public Object getItem(int position) {
			return name_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
        public boolean isEnabled(int position) {
			// Without vip, only the first friend and the extra last row can be clicked. For
			// example, three friends give rows 0 to 3, with rows 1 and 2 disabled.
			if(vip==0&&position!=0&&position!=name_list.size()-1){
				return false;
			}
            return true;
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated once and keeps its ViewHolder as its tag, and recycled rows
			// reuse it.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_pop, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.groupItem = (TextView) convertView.findViewById(R.id.lv_item_name_tv);
				holder.sex_iv = (ImageView) convertView.findViewById(R.id.lv_item_sex_iv);
				holder.rl_pop_window_vip_show = (RelativeLayout) convertView.findViewById(R.id.rl_pop_window_vip_show);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The extra last row gets a fixed icon. Friend rows pick their icon from sex: '1', '2'
			// or any other value.
			if(position == name_list.size()-1){
				holder.sex_iv.setImageResource(R.drawable.wecare_detail_hours);
			}else{
				if(position != 0 ){
					if("1".equals(dataList.get(position).getSex())){
						holder.sex_iv.setImageResource(R.drawable.icon_wecare_detail_top_man1);
					}else if("2".equals(dataList.get(position).getSex())){
						holder.sex_iv.setImageResource(R.drawable.icon_wecare_detail_top_women1);
					}else{
						holder.sex_iv.setImageResource(R.drawable.icon_wecare_detail_top_huiman1);
					}
				}else{
					if(dataList!=null&&dataList.size()!=0){
						if("1".equals(dataList.get(position).getSex())){
							holder.sex_iv.setImageResource(R.drawable.icon_wecare_detail_top_man1);
						}else if("2".equals(dataList.get(position).getSex())){
							holder.sex_iv.setImageResource(R.drawable.icon_wecare_detail_top_women1);
						}else{
							holder.sex_iv.setImageResource(R.drawable.icon_wecare_detail_top_huiman1);
						}
					}
				}
			}
			holder.groupItem.setText(name_list.get(position));
			// With vip set, the background is not touched here.
			if(vip==0){
				if(position==0||position==name_list.size()-1){
					// Clickable rows get a transparent cover, and the others get a
					// semi-transparent white one, matching the rows that isEnabled turns off.
					holder.rl_pop_window_vip_show.setBackgroundColor(Color.parseColor("#00FFFFFF"));
				}else{
					// 非会员项覆盖半透明白色
					holder.rl_pop_window_vip_show
							.setBackgroundColor(Color.parseColor("#AFFFFFFF"));
				}
			}
			return convertView;
		}

		/**
		 * Holds a row's views, so findViewById runs only when the row is inflated.
		 */
		class ViewHolder {
			TextView groupItem;
			ImageView sex_iv;
			RelativeLayout rl_pop_window_vip_show;
		}
	}
}
