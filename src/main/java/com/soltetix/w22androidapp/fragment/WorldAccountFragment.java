/*
 * Links an account to the user's UserIDHelo and unlinks it, through POST requests sent by
 * NetWorkAccessTools to the URL picked in connEnvironment. On view creation, an empty
 * LINKED_WGN_ACCOUNT preference triggers a server query for an existing link; otherwise the stored
 * name is shown with the unlink panel. Every response comes back to onRequestSuccess, where the
 * request code selects the handling: it updates the shared username field, the preference and the
 * two panels, then shows a result dialog. The nested DialogFragments reach this page through
 * getTargetFragment, reading username and calling linkAccount or unlinkAccount. A progress dialog
 * spans each request, from onRequestStart to onRequestFinish.
 */
package com.soltetix.w22androidapp.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.net.NetWorkAccessTools;
import com.soltetix.w22androidapp.utils.HttpUtil;
import com.soltetix.w22androidapp.utils.PhoneUtil;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.soltetix.w22androidapp.utils.UserInformationUtils;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐号绑定
 *
 */
public class WorldAccountFragment extends Fragment implements View.OnClickListener, NetWorkAccessTools.RequestTaskListener<JSONObject> {

    private TextView mTv_wgn_forgotPwd;

	private EditText mEt_username;
	private EditText mEt_pwd;
	private TextView tv_link;
	private TextView tv_unlink;
	/**
	 * The three request codes tell onRequestSuccess which request a response answers.
	 */
	private static final int REQUEST_CODE_LINK_ACCOUNT = 0;
	private static final int REQUEST_CODE_GET_ACCOUNT = 1;
	private static final int REQUEST_CODE_UNLINK_ACCOUNT = 2;
	/**
	 * Compared with the response's integer "result" field; a missing field leaves FAIL.
	 */
	private static final int SUCCESS = 1;
	private static final int FAIL = 0;
	private LinearLayout ll_link;
	private LinearLayout ll_unlink;
	private TextView tv_unlink_username;
	private ProgressDialog mPd;
	private String userIDHelo;
	/**
	 * Holds the linked account name: loaded from preferences, replaced by server responses, shown
	 * by the dialogs and signed in unlinkAccount.
	 */
	private String username;
	private String message;
	private String TAG = getClass().getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_worldaccount,
				container, false);
		initView(view);
		initListener();
		return view;
	}

	private void initListener() {
		tv_link.setOnClickListener(this);
		tv_unlink.setOnClickListener(this);
		
	}

	private void initView(View view) {
		ll_link = (LinearLayout) view.findViewById(R.id.wgn_ll_link);
		ll_unlink = (LinearLayout) view.findViewById(R.id.wgn_ll_unlink);
		mEt_username = (EditText) view.findViewById(R.id.wgn_et_username);
		mEt_pwd = (EditText) view.findViewById(R.id.wgn_et_pwd);
        mTv_wgn_forgotPwd = (TextView) view.findViewById(R.id.tv_wgn_forgot_pwd);
        forgotPwdLink();
		tv_link = (TextView) view.findViewById(R.id.tv_wgn_link);
		
		tv_unlink_username = (TextView) view.findViewById(R.id.tv_wgn_unlink_username);
		tv_unlink = (TextView) view.findViewById(R.id.tv_wgn_unlink);

		// Starts in the link state; it only switches once a stored name or a successful query
		// proves a link exists.
		ll_link.setVisibility(View.VISIBLE);
		ll_unlink.setVisibility(View.GONE);
		tv_link.setVisibility(View.VISIBLE);
		tv_unlink.setVisibility(View.GONE);
		username = PrefUtils.getString(getActivity(), "LINKED_WGN_ACCOUNT", "");
		// Empty here covers both never linked and cleared after a successful unlink; in both cases
		// the server is asked with REQUEST_CODE_GET_ACCOUNT.
		if(TextUtils.isEmpty(username)){
			//getHeloID
	    	userIDHelo = UserInformationUtils.getUserIDOrig(getActivity());
			// The keys in the array are given in the same order as the values that follow, one
			// value per key.
			Map<String, String> parameterMap = NetWorkAccessTools.getParameterMap(new String[]{"key_check", "deviceid", "action", "task", "UserIDHelo"}, HttpUtil.getOrigKeyCheck(getActivity()), PhoneUtil.getDeviceID(getActivity()), "joinhelo", "getHelo", userIDHelo);
			String url = connEnvironment();
	    	NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(url, parameterMap, null, REQUEST_CODE_GET_ACCOUNT, this );
		}else{
			ll_link.setVisibility(View.GONE);
			ll_unlink.setVisibility(View.VISIBLE);
			tv_link.setVisibility(View.GONE);
			tv_unlink.setVisibility(View.VISIBLE);
			tv_unlink_username.setText(username);
		}

	}

    private void forgotPwdLink() {
        String webLinkText = "<a href='https://account.example/lostpass.php'>"
                +getResources().getString(R.string.world_account_web_link_1)+"</a>";
        // Html.fromHtml turns the anchor into a clickable span. LinkMovementMethod is what lets a
        // tap on that span open the link.
        mTv_wgn_forgotPwd.setText(Html.fromHtml(webLinkText));
        mTv_wgn_forgotPwd.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_wgn_link:
				linkAccount();
				break;
			case R.id.tv_wgn_unlink:
				createUnlinkDialog();
				break;
		}

		
	}

	/**
	 * setTargetFragment lets the dialog reach this page through getTargetFragment.
	 */
	private void createUnlinkDialog(){
		UnlinkDialog unlinkDialog = new UnlinkDialog();
		unlinkDialog.setTargetFragment(this, 0);
		unlinkDialog.show(getActivity().getSupportFragmentManager(), "");
	}
	
	
	
	/**
	 * The username is trimmed, but the password is kept as typed. The password itself is never
	 * sent: the request carries the MD5 of username + key + password as sign. The reply arrives
	 * later in onRequestSuccess under REQUEST_CODE_LINK_ACCOUNT.
	 */
	private void linkAccount() {
		String strUsername = mEt_username.getText().toString().trim();
		String strPwd = mEt_pwd.getText().toString();
		String key = ":SIGN_SECRET_PLACEHOLDER:";
		String sign = NetWorkAccessTools.encodeByMD5(strUsername + key
				+ strPwd);
		String note = "jion HeloID with WGN Id";
		userIDHelo = UserInformationUtils.getUserIDOrig(getActivity());
		Map<String, String> parameterMap = NetWorkAccessTools.getParameterMap(new String[]{"key_check", "deviceid", "action", "task", "username", "UserIDHelo", "sign", "note"}, HttpUtil.getOrigKeyCheck(getActivity()), PhoneUtil.getDeviceID(getActivity()), "joinhelo", "setHelo", strUsername,userIDHelo,sign,note);
		String url = connEnvironment();
		NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(url, parameterMap, null, REQUEST_CODE_LINK_ACCOUNT, this );
	}
	
	/**
	 * Signs with the stored username field rather than any typed name, plus the password entered
	 * in an unlink dialog.
	 */
	private void unlinkAccount(String pwd) {
		String key = ":SIGN_SECRET_PLACEHOLDER:";
		String sign = NetWorkAccessTools.encodeByMD5(username + key
				+ pwd);
		String note = "jion HeloID with WGN Id";
		userIDHelo = UserInformationUtils.getUserIDOrig(getActivity());
		Map<String, String> parameterMap = NetWorkAccessTools.getParameterMap(new String[]{"key_check", "deviceid", "action", "task", "username", "UserIDHelo", "sign", "note"}, HttpUtil.getOrigKeyCheck(getActivity()), PhoneUtil.getDeviceID(getActivity()), "joinhelo", "unlinkHelo", username,userIDHelo,sign,note);
		String url = connEnvironment();
		NetWorkAccessTools.initNetWorkAccessTools(getActivity()).postRequest(url, parameterMap, null, REQUEST_CODE_UNLINK_ACCOUNT, this );
	}

	/**
	 * A new dialog is built for every request. Because it can't be cancelled, the user waits until
	 * onRequestFinish dismisses it.
	 */
	private void createProgressDialog(){
		mPd = new ProgressDialog(getActivity());
		mPd.setMessage(getString(R.string.text_text_dialog_registration));
		mPd.setCancelable(false);
	}
	
	@Override
	public void onRequestStart(int requestCode) {
		createProgressDialog();
		mPd.show();
	}

	@Override
	public void onRequestLoading(int requestCode, long current, long count) {

	}

	@Override
	public void onRequestSuccess(JSONObject obj, int requestCode) {
		// A response can arrive after the fragment has detached. In that case getActivity is null,
		// so stop before touching views, preferences or the fragment manager.
		if (getActivity() == null) {
			return;
		}
		Log.d(TAG, obj.toString());
		// Stays 0, which equals FAIL, if "result" is missing or not an integer.
		int result = 0;
		
		try {
			result = obj.getInt("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		switch (requestCode) {
			case REQUEST_CODE_LINK_ACCOUNT:
				// The name comes from the server's echoed "params" text and is set before the
				// result check, so it changes whether or not linking succeeded. It must be set
				// before LinkSuccessDialog is shown, because that dialog reads host.username.
				String params = obj.optString("params");
				username = getUsername(params);
				message = obj.optString("message");
				if(result == SUCCESS){
					LinkSuccessDialog wgnLinkSuccessDialog = new LinkSuccessDialog();
					wgnLinkSuccessDialog.setTargetFragment(this, 0);
					wgnLinkSuccessDialog.show(getActivity().getSupportFragmentManager(), "");
					Log.d(TAG, "setUsername=" + username);
					tv_unlink_username.setText(username);
					// Saving the name means the next initView shows the unlink panel without
					// querying the server.
					PrefUtils.setString(getActivity(), "LINKED_WGN_ACCOUNT", username);
					ll_link.setVisibility(View.GONE);
					ll_unlink.setVisibility(View.VISIBLE);
					tv_link.setVisibility(View.GONE);
					tv_unlink.setVisibility(View.VISIBLE);
					
				}else{
					LinkFailDialog failDialog = new LinkFailDialog(); 
					failDialog.setTargetFragment(this, 0);
					failDialog.show(getActivity().getSupportFragmentManager(), "");
				}
				break;
			case REQUEST_CODE_GET_ACCOUNT:

				if(result == SUCCESS){
					ll_link.setVisibility(View.GONE);
					ll_unlink.setVisibility(View.VISIBLE);
					tv_link.setVisibility(View.GONE);
					tv_unlink.setVisibility(View.VISIBLE);
					JSONObject jsonObject = obj.optJSONObject("data");
					// On a successful query, the linked name is read from the response's "data"
					// object.
					username = jsonObject.optString("username");
					PrefUtils.setString(getActivity(), "LINKED_WGN_ACCOUNT", username);
					Log.d(TAG, "setUsername=" + username);
					tv_unlink_username.setText(username);
				}else{
					ll_link.setVisibility(View.VISIBLE);
					ll_unlink.setVisibility(View.GONE);
				}
				break;
			case REQUEST_CODE_UNLINK_ACCOUNT:
				if (result == SUCCESS) {
					UnlinkSuccessDialog unlinkSuccessDialog = new UnlinkSuccessDialog();
					unlinkSuccessDialog.setTargetFragment(this, 0);
					unlinkSuccessDialog.show(getActivity().getSupportFragmentManager(), "");
					// Clearing the preference makes the next initView ask the server again.
					PrefUtils.setString(getActivity(), "LINKED_WGN_ACCOUNT", "");
					ll_link.setVisibility(View.VISIBLE);
					ll_unlink.setVisibility(View.GONE);
					tv_link.setVisibility(View.VISIBLE);
					tv_unlink.setVisibility(View.GONE);
				}else {
					UnlinkFailDialog unlinkFailDialog = new UnlinkFailDialog();
					unlinkFailDialog.setTargetFragment(this, 0);
					unlinkFailDialog.show(getActivity().getSupportFragmentManager(), "");
				}
				break;
		}


	}

	/**
	 * Worked example: "{username=abc, note=x}" loses its braces and splits on ", " into
	 * "username=abc" and "note=x". The first piece yields everything after its first "=", so
	 * "abc". If several pieces contain "username=", the last one wins; if none does, the result is
	 * "".
	 */
	private String getUsername(String params) {
		// The params text is the map's "{key=value, ...}": its braces are no part of a value.
		String[] split = params.replaceAll("^\\{|\\}$", "").split(", ");
		String username = "";
		for (String string : split) {
			if(string.contains("username=")){
				username = string.substring(string.indexOf("=")+1);
				Log.d(TAG, "username="+username);
			}
		}
		return username;
	}

	@Override
	public void onRequestFail(int requestCode) {
	}

	@Override
	public void onRequestFinish() {
		// The null check lets this run without a matching start, or twice, without failing.
		if(mPd != null){
			mPd.dismiss();
			mPd = null;
		}
	}
	
	// Public static: the support library shows no other kind of fragment; the page is its target.
	public static class LinkSuccessDialog extends DialogFragment{
		/**
		 * The page that showed this dialog, read from getTargetFragment; it supplies the account
		 * name.
		 */
		private WorldAccountFragment host;
		private Dialog dialog;
		private TextView tv_wgn_ok;
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			host = (WorldAccountFragment) getTargetFragment();
			dialog = new Dialog(getActivity());
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.dialog_wgn_link_success);
			initView();
			initListener();
			return dialog;
		}
		private void initView() {
			TextView tv_wgn_account = (TextView) dialog.findViewById(R.id.tv_wgn_account);
			tv_wgn_account.setText(host.username);
			tv_wgn_ok = (TextView) dialog.findViewById(R.id.tv_wgn_ok);
			
		}
		private void initListener() {
			tv_wgn_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog reference is dropped after dismissing; nothing else here uses it
					// afterwards.
					dialog.dismiss();
					dialog = null;
				}
			});
			
		}
		
	}
	
	// Public static: the support library shows no other kind of fragment; the page is its target.
	public static class LinkFailDialog extends DialogFragment implements View.OnClickListener{
		private WorldAccountFragment host;
		private Dialog dialog;
		private TextView tv_wgn_ok;
		private TextView tv_ignore;
		private TextView tv_tryAgain;
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Kept so that "try again" can resend linkAccount with whatever the page's fields hold
			// now.
			host = (WorldAccountFragment) getTargetFragment();
			dialog = new Dialog(getActivity());
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.dialog_wgn_link_fail);
			initView();
			initListener();
			return dialog;
		}
		private void initView() {
			tv_wgn_ok = (TextView) dialog.findViewById(R.id.tv_wgn_fail_ok);
			tv_ignore = (TextView) dialog.findViewById(R.id.tv_wgn_fail_ignore);
			tv_tryAgain = (TextView) dialog.findViewById(R.id.tv_wgn_fail_try_agin);
			
			
		}
		private void initListener() {
			tv_wgn_ok.setOnClickListener(this);
			tv_ignore.setOnClickListener(this);
			tv_tryAgain.setOnClickListener(this);
			
		}
		@Override
		public void onClick(View v) {
			// OK and Ignore both just close the dialog. Try again sends a new link request before
			// closing.
			switch (v.getId()) {
				case R.id.tv_wgn_fail_ok:
				case R.id.tv_wgn_fail_ignore:
					dialog.dismiss();
					break;
				case R.id.tv_wgn_fail_try_agin:
					host.linkAccount();
					dialog.dismiss();
					break;
			}
			// Runs for any click, including IDs the switch does not match.
			dialog = null;
		}
		
	}
	
	// Public static: the support library shows no other kind of fragment; the page is its target.
	public static class UnlinkDialog extends DialogFragment implements View.OnClickListener{
		private WorldAccountFragment host;
		private Dialog dialog;
		private TextView tv_username;
		private TextView tv_cancel;
		private TextView tv_confirm;
		private EditText et_pwd;
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Supplies both the name shown in the dialog and the unlinkAccount call on confirm.
			host = (WorldAccountFragment) getTargetFragment();
			dialog = new Dialog(getActivity());
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.dialog_wgn_unlink);
			initView();
			initListener();
			return dialog;
		}
		private void initView() {
			tv_username = (TextView) dialog.findViewById(R.id.tv_unlink_username);
			tv_cancel = (TextView) dialog.findViewById(R.id.tv_unlink_cancel);
			tv_confirm = (TextView) dialog.findViewById(R.id.tv_unlink_confirm);
			et_pwd = (EditText) dialog.findViewById(R.id.et_unlink_pwd_confirm);
			tv_username.setText(host.username);
		}
		private void initListener() {
			tv_cancel.setOnClickListener(this);
			tv_confirm.setOnClickListener(this);
			
		}
		@Override
		public void onClick(View v) {
			// Confirm sends the typed password, even an empty one, together with host.username.
			// Cancel only closes the dialog.
			switch (v.getId()) {
				case R.id.tv_unlink_confirm:
					String pwd = et_pwd.getText().toString();
					host.unlinkAccount(pwd);
					dialog.dismiss();
					break;
				case R.id.tv_unlink_cancel:
					dialog.dismiss();
					break;
			}
			dialog = null;
		}
		
	}
	
	// Public static: the support library shows no other kind of fragment; the page is its target.
	public static class UnlinkFailDialog extends DialogFragment implements View.OnClickListener{
		private WorldAccountFragment host;
		private Dialog dialog;
		private TextView tv_cancel;
		private TextView tv_confirm;
		private EditText et_pwd;
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Same confirm and cancel flow as UnlinkDialog, but with its own layout and password
			// field, so the user can retry after a failed unlink.
			host = (WorldAccountFragment) getTargetFragment();
			dialog = new Dialog(getActivity());
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.dialog_wgn_unlink_fail);
			initView();
			initListener();
			return dialog;
		}
		private void initView() {
			tv_cancel = (TextView) dialog.findViewById(R.id.tv_unlink_cancel);
			tv_confirm = (TextView) dialog.findViewById(R.id.tv_unlink_confirm);
			et_pwd = (EditText) dialog.findViewById(R.id.et_unlink_pwd_again);
		}
		private void initListener() {
			tv_cancel.setOnClickListener(this);
			tv_confirm.setOnClickListener(this);
			
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_unlink_confirm:
					String pwd = et_pwd.getText().toString();
					host.unlinkAccount(pwd);
					dialog.dismiss();
					break;
				case R.id.tv_unlink_cancel:
					dialog.dismiss();
					break;
			}
			dialog = null;
		}
		
	}
	
	// Public static: the support library shows no other kind of fragment; the page is its target.
	public static class UnlinkSuccessDialog extends DialogFragment{
		private WorldAccountFragment host;
		private Dialog dialog;
		private TextView tv_unlink_ok;
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Kept like the other dialogs, though this dialog only shows a fixed message and an OK
			// button.
			host = (WorldAccountFragment) getTargetFragment();
			dialog = new Dialog(getActivity());
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(R.layout.dialog_wgn_unlink_success);
			initView();
			initListener();
			return dialog;
		}
		private void initView() {
			tv_unlink_ok = (TextView) dialog.findViewById(R.id.tv_wgn_unlink_ok);
			
		}
		private void initListener() {
			tv_unlink_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					dialog = null;
				}
			});
			
		}
		
	}

	
	/**
	 * Chooses the endpoint again on every request. If either marker file exists in the root of
	 * external storage, the dev URL is used; otherwise the production URL.
	 */
	private String connEnvironment(){
		String url;
		String environment = Environment.getExternalStorageDirectory().getPath() + "/helo_dev.txt";
		String environment2 = Environment.getExternalStorageDirectory().getPath() + "/helo_stg.txt";
		File file1 = new File(environment);
        File file2 = new File(environment2);
        if(file1.exists() || file2.exists()){
        	Log.d("sqs","使用dev wgn");
        	url = "https://account.example/registrationhelodev.php";
        }else{
        	Log.d("sqs","使用produ wgn");
        	url = "https://account.example/registrationhelo.php";
        }
		return url;
	}
}
