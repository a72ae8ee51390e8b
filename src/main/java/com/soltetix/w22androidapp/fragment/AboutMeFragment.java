/*
 * Shows the about screen, which has four link text views, the app's versionCode and the last saved
 * firmware version. While the fragment exists, the sliding menu's swipe gesture is turned off.
 * onCreateView disables it and onDestroy restores full-screen swiping, so these two calls work as
 * a pair. Creating the view also sets the static flags MainActivity.isAboutBraclet and
 * GlobalData.isMainFragment for other screens to read.
 */
package com.soltetix.w22androidapp.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.soltetix.w22androidapp.R;
import com.soltetix.w22androidapp.activity.MainActivity;
import com.soltetix.w22androidapp.utils.PrefUtils;
import com.braveto.helo.GlobalData;

/**
 * about me
 *
 */
public class AboutMeFragment extends Fragment {

	private TextView tvuse_policy;
	private TextView tvuser_license_agreement;
	private TextView tvprivacy_policy;
	private TextView tvierms_of_service;
	private TextView tvsoftversion;
	private TextView tvfirmversion;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_aboutme, null);
        MainActivity.isAboutBraclet = true;
        GlobalData.isMainFragment = false;
		 tvuse_policy=(TextView)view.findViewById(R.id.use_policy);
		 tvuser_license_agreement=(TextView)view.findViewById(R.id.user_license_agreement);
		 tvprivacy_policy=(TextView)view.findViewById(R.id.privacy_policy);
		 tvierms_of_service=(TextView)view.findViewById(R.id.ierms_of_service);
		 tvsoftversion=(TextView)view.findViewById(R.id.tvsoftversion);
		 tvfirmversion=(TextView)view.findViewById(R.id.tvfirmversion);
		 // LinkMovementMethod makes link spans in the text react to taps; without it the links are
		 // drawn but cannot be opened.
		 tvuse_policy.setMovementMethod(LinkMovementMethod.getInstance());
		 tvuser_license_agreement.setMovementMethod(LinkMovementMethod.getInstance());
		 tvprivacy_policy.setMovementMethod(LinkMovementMethod.getInstance());
		 tvierms_of_service.setMovementMethod(LinkMovementMethod.getInstance());
		showSoftVersion();
		shouFirmVersion();//显示硬件版本
		MainActivity context = (MainActivity) getActivity();
		// Needs the host to be a MainActivity; any other activity fails the cast.
		context.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        return view;
    }

	private void shouFirmVersion() {
		String strversion=PrefUtils.getString(getActivity(),"version_firmware","");
		// An empty string, the default when no firmware version has been saved, shows the
		// connect-device prompt instead of a number.
		if(strversion.equals("")){
			tvfirmversion.setText(getActivity().getResources().getString(R.string.str_notify_bleconnect));
		}else{
			// The saved value must be decimal digits; parsing through an int normalises it, so
			// "012" is shown as 12.
			int firmwareVersion = Integer.valueOf(strversion);
			tvfirmversion.setText(""+firmwareVersion);
		}
	}

	//显示软件版本
	private void showSoftVersion() {
		PackageInfo info = null;
		PackageManager manager=getActivity().getPackageManager();
		try {
			 // Flags 0 asks for no extra package details; versionCode is filled regardless.
			 info =manager.getPackageInfo(getActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tvsoftversion.setText(""+info.versionCode);
	}

	@Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
		// Undoes the TOUCHMODE_NONE set in onCreateView.
		MainActivity context = (MainActivity) getActivity();
		context.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    }
}
