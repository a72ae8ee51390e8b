/*
 * Lets the user look up another account by email or by country prefix plus phone number, show the
 * match, and send a care request to it. A search runs from onClick through searchUser, which
 * checks the input against the Email or Phone pattern, to serchFrendByPhoneOrEmail, which posts
 * the request; onRequestSuccess then fills the result panel and fetches the found user's id into
 * frendsid. Adding shows a dialog, runs adduser on a worker thread that stores the reply in
 * result, and posts UPDATEDATA or TOASTADDFAIL to handler, which reads result on the main thread.
 * Adding needs a successful search first, since frendsid and personInfoName come from it.
 */
package com.soltetix.w22androidapp.fragment.wecare;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.LoginActivity;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.constant.CountrySpinnerItem;
import com.soltetix.w22androidapp.net.HttpUrlRequest;
import com.soltetix.w22androidapp.net.NetWorkAccessTools;
import com.soltetix.w22androidapp.utils.HttpUtil;
import com.soltetix.w22androidapp.utils.PhoneUtil;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.UIToastUtil;
import com.soltetix.w22androidapp.utils.UserInformationUtils;
import com.braveto.helo.GlobalData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeCareAddUserFragment extends Fragment implements
		View.OnClickListener, NetWorkAccessTools.RequestTaskListener<JSONObject> {

	private static final String TAG = LoginActivity.class.getSimpleName();
	private EditText etFindUserbyphone;
	private TextView tvFindUser;
	private TextView tvUserPhoneOrNumber;
	private TextView tvUserName;
	private TextView tvOneUserFound;
	private TextView tvcountry;
	private ImageView ivAddUser;
	private ImageView ivGender;
	private LinearLayout llFoundUserInfo;
	private LinearLayout llWecareEmail;
	private LinearLayout llWecareCountry;
	private LinearLayout llWecarePhone;
	private EditText etFindUserByEmail;
	private RadioGroup rgEmailOrPhone;
	/**
	 * True while the email radio button is chosen; searchUser uses it to pick which field to read,
	 * and onRequestSuccess uses it to pick the text shown for the match.
	 */
	private boolean isEmailChecked = false;
	private LinearLayout llResult;
	private PopupWindow mPopupWindow;
	private List<CountrySpinnerItem> countrySpinnerItems;
	/**
	 * Written both by searchUser (from the prefix label) and by a country pick in the popup; sent
	 * as the "prefix" parameter of a phone search.
	 */
	private String prefix;
	private String phone;
	private String email;
	/**
	 * Accepts optional surrounding whitespace, a local part of word characters with single dots or
	 * hyphens, and a domain that ends in a dot plus letters; for example "a.b@x-y.com" matches but
	 * "a@b" does not, because no ".letters" ending follows.
	 */
	private static final String Email = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
	/**
	 * Digits only, checked with matches() so the whole string must fit: "0612" passes and "+49"
	 * fails; the empty string is excluded earlier by searchUser.
	 */
	private static final String Phone = "\\d*";
	/**
	 * The what-codes handled by handler below.
	 */
	private static final int TOASTNOTFOUND = 45412;
	private static final int UPDATEDATA = 45413;
	private static final int TOASTADDFAIL = 45414;
	private ProgressBar pb;
	/**
	 * Name from the last successful search; the literal string "null" is sent as an empty name by
	 * adduser.
	 */
	private String personInfoName;
	/**
	 * Id of the matched user, set by the second lookup in onRequestSuccess; stays null until one
	 * succeeds and is not cleared when the input changes.
	 */
	private String frendsid;
	private TextView tvFindUserPrefix;
	/**
	 * Display form of a chosen code, with a leading "00" replaced by "+", for example "0012"
	 * becomes "+12".
	 */
	private String prefixs;
	/**
	 * Raw reply of the add request, written on the worker thread and parsed by handler for
	 * UPDATEDATA.
	 */
	private String result;
	private ProgressDialog pDialog;
	private String gender;
	// The handler to receive messages and refresh UI
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, so the background add thread and the popup listener reach
			// the views only through messages.
			switch (msg.what) {
			// Shows the formatted prefix and closes the country popup after a country whose code
			// starts with "00" is picked.
			case TOASTNOTFOUND:
				tvFindUserPrefix.setText(prefixs);
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
				break;

			// Closes the wait dialog, then parses result: statusCode 1 resets the form and
			// switches to WeCareFragment, statusCode 2 shows a toast matched to the server
			// message, and any other code only closes the dialog.
			case UPDATEDATA:
				if(pDialog!=null){
					pDialog.dismiss();
					pDialog=null;
				}
				// A reply that is not valid JSON or has no statusCode is only logged, leaving the
				// form as it was.
				try {
					JSONObject jsonObject = new JSONObject(result);
					int statusCode = jsonObject.getInt("statusCode");
					if(statusCode==1){
						
						llFoundUserInfo.setVisibility(View.GONE);
						llResult.setVisibility(View.GONE);
						// clear edittext
						etFindUserByEmail.setText("");
						etFindUserbyphone.setText("");
						tvcountry.setText(R.string.select_your_country);
						tvFindUserPrefix.setText(R.string.prefix);
						if(getActivity()!=null){
							UIToastUtil.setLongToast(getActivity(), getResources().getString(R.string.wait));
						}
						Fragment newContent = new WeCareFragment(); 
						GlobalData.isMain=false;
						MainActivity.isWeCareAddUser=false;
						MainActivity.isMysetting=true;
						if (newContent != null) {
							String title = null;
							boolean Ismenu = false;
							switchFragment(newContent, title, Ismenu);
						}
					}
					// getActivity() is checked because the message can arrive after the fragment
					// has left its activity.
					if(statusCode==2 && getActivity()!=null){
						String msge = jsonObject.getString("msg");
						if("can't care yourself".equals(msge)){
							UIToastUtil.setLongToast(getActivity(), getResources().getString(R.string.wecare_error_one));
						}else if("you care this user".equals(msge)){
							UIToastUtil.setLongToast(getActivity(), getResources().getString(R.string.wecare_error_two));
						}else{
							UIToastUtil.setLongToast(getActivity(), getResources().getString(R.string.error_request));
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			
			// A null reply only closes the dialog; no message is shown to the user.
			case TOASTADDFAIL:
				if(pDialog!=null){
					pDialog.dismiss();
					pDialog=null;
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initData and setView must run before setListener, which attaches listeners to the views
		// found in setView and relies on countrySpinnerItems for the popup.
		View view = inflater.inflate(R.layout.fragment_wecare_addfrend,
				container, false);
		// Init List Data
		initData();
		// init the control
		setView(view);
		setListener();
		// Assumes the host is MainActivity and turns off sliding the menu open over this screen.
		MainActivity context = (MainActivity) this.getActivity();
		context.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

		return view;
	}

	/**
	 * Set the listener
	 */
	private void setListener() {

		tvFindUser.setOnClickListener(this);
		ivAddUser.setOnClickListener(this);
		tvcountry.setOnClickListener(this);
		rgEmailOrPhone
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Email mode hides the country row, keeps the phone row INVISIBLE so it
						// still holds its space, and resets the country and prefix labels; phone
						// mode clears the email field but no earlier phone text is cleared.
						if (checkedId == R.id.rb_wecare_chooseemail) {
							llWecareEmail.setVisibility(View.VISIBLE);
							llWecareCountry.setVisibility(View.GONE);
							llWecarePhone.setVisibility(View.INVISIBLE);
							isEmailChecked = true;
							tvcountry.setText(R.string.select_your_country);
							tvFindUserPrefix.setText(R.string.prefix);
						}
						if (checkedId == R.id.rb_wecare_choosephone) {
							llWecareEmail.setVisibility(View.GONE);
							llWecareCountry.setVisibility(View.VISIBLE);
							llWecarePhone.setVisibility(View.VISIBLE);
							isEmailChecked = false;
							etFindUserByEmail.setText("");
						}
					}
				});

	}

	/**
	 * Initialize the view
	 * 
	 * @param view
	 *            - the root view of the fragment
	 */
	private void setView(View view) {
		// Find the view by id
		etFindUserbyphone = (EditText) view
				.findViewById(R.id.et_wecare_adduserfragment_searchfrendsbyphone);
		etFindUserByEmail = (EditText) view
				.findViewById(R.id.et_wecare_adduserfragment_searchfrendsbyemail);
		tvFindUserPrefix = (TextView) view
				.findViewById(R.id.et_wecare_adduserfragment_prefix);

		tvFindUser = (TextView) view
				.findViewById(R.id.tv_wecare_adduserfragment_findfrends);
		tvUserPhoneOrNumber = (TextView) view
				.findViewById(R.id.tv_wecare_adduser_phoneoremail);
		tvUserName = (TextView) view.findViewById(R.id.tv_wecare_addfrends_name);
		tvOneUserFound = (TextView) view.findViewById(R.id.tv_one_userfound);
		tvcountry = (TextView) view
				.findViewById(R.id.et_wecare_adduserfragment_choosecountry);
		ivAddUser = (ImageView) view.findViewById(R.id.iv_wecare_adduser);
		ivGender = (ImageView) view.findViewById(R.id.iv_wecare_adduser_gender);
		llFoundUserInfo = (LinearLayout) view
				.findViewById(R.id.ll_wecare_finduser_info);
		llWecareCountry = (LinearLayout) view
				.findViewById(R.id.ll_wecare_choosecountry);
		llWecareEmail = (LinearLayout) view
				.findViewById(R.id.ll_wecare_addbyemail);
		llWecarePhone = (LinearLayout) view.findViewById(R.id.ll_wecare_phone);
		rgEmailOrPhone = (RadioGroup) view
				.findViewById(R.id.rg_wecare_emailorphone);
		llResult = (LinearLayout) view.findViewById(R.id.ll_result);
		// Both result panels start hidden and are made visible only by a successful search.
		llResult.setVisibility(View.GONE);
		llFoundUserInfo.setVisibility(View.GONE);

		pb = (ProgressBar) view.findViewById(R.id.pb_wecare_add);

		// Any edit to either field hides the shown match so it is not displayed against changed
		// input; frendsid keeps its old value.
		etFindUserbyphone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				llFoundUserInfo.setVisibility(View.GONE);
				llResult.setVisibility(View.GONE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		etFindUserByEmail.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				llFoundUserInfo.setVisibility(View.GONE);
				llResult.setVisibility(View.GONE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Init the list data
	 */
	private void initData() {
		countrySpinnerItems = new ArrayList<CountrySpinnerItem>();
		// try-with-resources closes the asset reader; only lines that split into exactly two
		// ";"-separated parts are kept, so "A;B" is added and "A;B;C" is skipped. On an
		// IOException the list keeps whatever lines were read before it.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				getActivity().getAssets().open("PrefissIntern.txt")))) {
			String temp;
			while ((temp = reader.readLine()) != null) {
				String[] tempArr = temp.split(";");
				if (tempArr.length == 2) {
					countrySpinnerItems.add(new CountrySpinnerItem(tempArr[0]
							.trim(), tempArr[1].trim()));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_wecare_adduserfragment_choosecountry:
			createPopWindow(v);
			break;
		case R.id.tv_wecare_adduserfragment_findfrends:
			searchUser();
			break;
		// Add person info
		case R.id.iv_wecare_adduser:
			// The dialog is shown before the worker thread starts and is dismissed by handler on
			// either outcome.
			setProgressWait();
			adduser();
			break;
		default:
			break;
		}
	}

	private void setProgressWait() {
		pDialog = new ProgressDialog(getActivity());
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage(getResources().getString(
				R.string.text_text_dialog_registration));
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(true);
		Log.d("sqs", "开始创建进度条");
		pDialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog still open when the fragment is destroyed so it does not outlive it.
		if(pDialog!=null){
			pDialog.dismiss();
			pDialog=null;
		}
	}
	private void adduser() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Reads frendsid once at thread start; the user's own id comes from preferences
				// with "" as the default.
				String frendsId = frendsid;
				String userId = PrefUtils.getString(getActivity(), "User_Info_UserId", "");
				UserInformationUtils.UserInfo userInfoFromSP = UserInformationUtils.getUserInfoFromSP(getActivity());
				String myName = userInfoFromSP.getName();
				// A "null" name from the search reply is sent as an empty name; otherwise the
				// found name is sent.
				if("null".equals(personInfoName)){
					result = HttpUrlRequest.getInstance()
							.AddFrends(getActivity(), "", frendsId, frendsId,
									"0", userId, myName,"friends/saveuserrequestinfo.action");
				}else{
					result = HttpUrlRequest.getInstance()
							.AddFrends(getActivity(), personInfoName, frendsId, frendsId,
									"0", userId, myName,"friends/saveuserrequestinfo.action");
				}
				Log.d("sqs", "wecare add response: "+result);
			
				// A null reply posts TOASTADDFAIL and any other reply posts UPDATEDATA, so exactly
				// one message is sent per attempt.
				if (result == null) {
					handler.sendEmptyMessage(TOASTADDFAIL);
				}
				if (result != null) {
					handler.sendEmptyMessage(UPDATEDATA);
				}
			}
		}).start();
	}

	private void switchFragment(Fragment newContent, String title,
			boolean ismenu) {
		// Does nothing if the fragment is detached or the host is not MainActivity.
		if (getActivity() == null) {
			return;
		}
		if (getActivity() instanceof MainActivity) {
			MainActivity fca = (MainActivity) getActivity();
			fca.switchConent(newContent, ismenu);
		}
	}

	private void searchUser() {
	
		// All three inputs are read on every search; empty input does nothing, and a non-matching
		// value sets an error on its field, for example phone "12a" shows the error while "0612"
		// starts a search.
		email = etFindUserByEmail.getText().toString();
		phone = etFindUserbyphone.getText().toString();
		prefix = tvFindUserPrefix.getText().toString();
		if (isEmailChecked) {
			if(!email.equals("")){
				if (email != null && email.matches(Email)) {
					serchFrendByPhoneOrEmail(email);
				}
				if (email != null && !email.matches(Email)) {
					etFindUserByEmail
							.setError(getString(R.string.error_incorrect_parameters));
				}
			}
		} else {
			if(!phone.equals("")){
			if (phone != null && phone.matches(Phone)) {
				serchFrendByPhoneOrEmail(phone);
			}
			if (phone != null && !phone.matches(Phone)) {
				etFindUserbyphone
						.setError(getString(R.string.error_incorrect_parameters));
			}
			}
		}

	}

	private void serchFrendByPhoneOrEmail(String phoneOrEmail) {
		// The progress bar is hidden again in onRequestFail or by onRequestSuccess when "success"
		// is 0 or 1.
		pb.setVisibility(View.VISIBLE);
		Map<String,String> params =null;
		// The branch is picked by matching the Email pattern again; a digits-only phone never
		// matches it, so it takes the prefix-and-number branch with five parameters.
		if (phoneOrEmail.matches(Email)){
			  params = NetWorkAccessTools.getParameterMap(new String[]{"key_check", "deviceid", "email", "action"}, HttpUtil.getOrigKeyCheck(getActivity()), PhoneUtil.getDeviceID(getActivity()), phoneOrEmail, "we-care");
		}else{
			 params = NetWorkAccessTools.getParameterMap(new String[]{"key_check", "deviceid", "prefix", "number", "action"}, HttpUtil.getOrigKeyCheck(getActivity()), PhoneUtil.getDeviceID(getActivity()), prefix, phoneOrEmail, "we-care");
		}
		
		// Request code 291 is passed to the listener methods; the reply arrives in
		// onRequestSuccess or onRequestFail of this fragment.
		NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest("https://service.example/registration.php",params,null,291,this);
	}

	@Override
	public void onRequestStart(int requestCode) {
	}

	@Override
	public void onRequestLoading(int requestCode, long current, long count) {
	}

	@Override
	public void onRequestSuccess(final JSONObject t, int requestCode) {
		Log.i("sqs", "ss"+t.toString());
		try {
			// "success" 0 means no match and 1 means a match; the match work is posted to the main
			// thread with runOnUiThread.
			int success = t.getInt("success");
			if (success == 0) {
				UIToastUtil.setLongToast(getActivity(),getResources().getString(R.string.notfounduser));
				pb.setVisibility(View.GONE);
			}
			if (success == 1) {
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							// Show the found user's information
							pb.setVisibility(View.GONE);
							llFoundUserInfo.setVisibility(View.VISIBLE);
							llResult.setVisibility(View.VISIBLE);
							// The count shown is always the text "1" followed by the found label.
							tvOneUserFound.setText("1"+ getString(R.string.string_wecare_addfrends_tvfound));
							personInfoName = t.getString("name");
							// A missing, empty or "null" name shows the no_name placeholder.
							if (personInfoName == null
									|| personInfoName.equals("")||"null".equals(personInfoName)) {
								tvUserName.setText(R.string.no_name);
							} else {
								tvUserName.setText(personInfoName);
							}
							if (isEmailChecked) {
								tvUserPhoneOrNumber.setText(email);
							} else {
								tvUserPhoneOrNumber
										.setText(phone);
							}
							// Look up the found user's id and gender
							String userIDHelo = t.getString("UserIDHelo");
							// A second request by UserIDHelo returns an "info" array; its first
							// entry supplies the id stored in frendsid and the sex code. Any
							// exception here is only logged, so frendsid may still hold a value
							// from an earlier search.
							String result = HttpUrlRequest.getInstance()
									.finduserinfobyclientuserid(getActivity(),
											userIDHelo,"friends/finduserinfobyclientuserid.action");
							JSONObject jsonObject = new JSONObject(result);
							JSONArray jsonArray = jsonObject
									.getJSONArray("info");
							JSONObject object = jsonArray.getJSONObject(0);
							frendsid = object.getString("id");
							gender = object.getString("sex");
							
							// Sex "1" shows the male icon, "2" the female icon, and any other
							// value the grey icon.
							if("1".equals(gender)){
								ivGender.setImageResource(R.drawable.wecare_men);
							}else if("2".equals(gender)){
								ivGender.setImageResource(R.drawable.wecare_female);
							}else{
								ivGender.setImageResource(R.drawable.wecare_men_hui);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				});
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestFail(int requestCode) {
		// Only hides the progress bar; no message tells the user the search failed.
		pb.setVisibility(View.GONE);
	}

	@Override
	public void onRequestFinish() {
		
	}

	
	/**
	 * @param v
	 * 
	 *                pop window and display country code
	 */
	@SuppressLint("InflateParams")
	private void createPopWindow(View v) {
		// Get the layout of popwindow
		View pop_view = getActivity().getLayoutInflater().inflate(
				R.layout.popwindow_test, null);
		// Get the window
		WindowManager windowManager = getActivity().getWindowManager();
		// ListView width
		int width = windowManager.getDefaultDisplay().getWidth() / 2;
		// ListView height
		int height = 600;
		// set the pop window size、backgrounds、touch
		mPopupWindow = new PopupWindow(pop_view, width, height, true);
		// The BitmapDrawable set a few lines below replaces this white background.
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.white));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAsDropDown(v);
		// Init ListView
		ListView popListView = (ListView) pop_view
				.findViewById(R.id.popwindow_listview);
		// The adapter shows each CountrySpinnerItem by its toString() in the spinner_item layout,
		// in file order.
		ArrayAdapter<CountrySpinnerItem> adapter = new ArrayAdapter<CountrySpinnerItem>(
				getActivity(), R.layout.spinner_item, countrySpinnerItems);
		popListView.setAdapter(adapter);

		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An item with code "-1" still sets the country label and prefix but changes
				// nothing else; a code starting with "00" updates the prefix label and closes the
				// popup through handler, and any other code leaves the popup open.
				if (position >= 0) {
					tvcountry.setText(countrySpinnerItems.get(position)
							.getName());
					prefix = countrySpinnerItems.get(position).getCode();
					if (!prefix.equals("-1")) {
						Log.i(TAG, "prefix = " + prefix);
						if (prefix.substring(0, 2).equals("00")) {
							prefixs = "+" +prefix.substring(2);
							handler.sendEmptyMessage(TOASTNOTFOUND);
						}
					}

				} else {
					Log.i(TAG, "position = " + (position + 1));
				}
				Log.d(TAG, "onItemSelected and the prefix is " + prefix);
			}
		});
	}

}
