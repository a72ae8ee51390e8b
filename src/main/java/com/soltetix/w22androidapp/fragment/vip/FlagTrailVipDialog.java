/*
 * Builds a title-less popup whose two text lines are picked by an int argument, with an OK button
 * that opens a store page in the browser and a cancel button that closes it. onCreateDialog
 * creates the dialog and sets its layout, initView binds the text views and registers this
 * fragment as their click listener, and getData fills the texts. The dialog field is shared by all
 * three steps and by onClick.
 */
package com.soltetix.w22androidapp.fragment.vip;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;

public class FlagTrailVipDialog extends DialogFragment implements View.OnClickListener {
    private TextView tv_flag_trail_content1;
    private TextView tv_flag_trail_content3;
    private TextView tv_ok_flag_vip;
    private TextView tv_cancel_flag_vip;
    private Dialog dialog;
    /**
     * Callers put one of the three FLAG_PAGE values below into the arguments bundle under this key
     * before showing the dialog.
     */
    public static final String FLAG_PAGE_KEY="FLAG_PAGE";
    public static final int FLAG_PAGE_WECARE=1;
    public static final int FLAG_PAGE_SOS=2;
    public static final int FLAG_PAGE_GUARDIAN=3;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity());
        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_flag_trail_vip);
        // initView must run before getData, since getData writes into the views that initView
        // looks up.
        initView();
        getData();
        return dialog;
    }

    private void getData() {
        // Arguments must have been set. A missing key reads as 0, which matches no case, so both
        // texts keep whatever the layout gives them.
        int flag_page = getArguments().getInt(FLAG_PAGE_KEY);
        switch (flag_page){
            case FLAG_PAGE_WECARE:
                tv_flag_trail_content1.setText(getString(R.string.flag_trail_vip_content2_wecare));
                tv_flag_trail_content3.setText(getString(R.string.flag_trail_vip_content4_wecare));
                break;
            case FLAG_PAGE_SOS:
                tv_flag_trail_content1.setText(getString(R.string.flag_trail_vip_content2_sos));
                tv_flag_trail_content3.setText(getString(R.string.flag_trail_vip_content4_sos));
                break;
            case FLAG_PAGE_GUARDIAN:
                tv_flag_trail_content1.setText(getString(R.string.flag_trail_vip_content2_guardian));
                tv_flag_trail_content3.setText(getString(R.string.flag_trail_vip_content4_guardian));
                break;
        }
    }

    private void initView() {
        tv_flag_trail_content1 = (TextView) dialog.findViewById(R.id.tv_flag_trail_content1);
        tv_flag_trail_content3 = (TextView) dialog.findViewById(R.id.tv_flag_trail_content3);
        tv_ok_flag_vip = (TextView) dialog.findViewById(R.id.tv_ok_flag_vip);
        tv_ok_flag_vip.setOnClickListener(this);
        tv_cancel_flag_vip = (TextView) dialog.findViewById(R.id.tv_cancel_flag_vip);
        tv_cancel_flag_vip.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_ok_flag_vip:
                // open the VIP store page in the browser
                 Uri uri =  Uri.parse("https://my.shop.example/store");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The OK branch starts the browser but leaves the dialog open. Only cancel
                // dismisses it.
                startActivity(intent);
                break;
            case R.id.tv_cancel_flag_vip:
                if (dialog!=null){
                   dialog.dismiss();
                }
                break;
        }
    }
}
