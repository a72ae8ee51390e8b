/*
 * Shows a five-star rating dialog and returns the chosen count to the target fragment. Tapping
 * star n fills stars 1 to n, clears the rest, updates the label and stores n. Confirm passes the
 * stored value under request code 10001 with RESULT_OK. Cancel sends RESULT_CANCELED without it,
 * and both close the dialog.
 */
package com.soltetix.w22androidapp.fragment.sos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetix.w22androidapp.R;

public class RateStarDialogFragment extends DialogFragment implements View.OnClickListener{
	
	private Dialog dialog;

	private TextView tv_rate_star_num;
	private TextView tv_rate_star_confirm;
	private TextView tv_rate_star_cancel;
	
	private ImageView iv_rate_star1;
	private ImageView iv_rate_star2;
	private ImageView iv_rate_star3;
	private ImageView iv_rate_star4;
	private ImageView iv_rate_star5;
	
	/**
	 * Holds 0 until a star is tapped, then 1 to 5.
	 */
	private int star_flag = 0;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Touches outside the dialog window do not close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.dialog_rate_star);
        // initView must follow setContentView, because its lookups search the dialog's content
        // view.
        initView();
		return dialog;
	}
	
    private void initView(){
		
		tv_rate_star_num = (TextView) dialog.findViewById(R.id.tv_rate_star_num);
		tv_rate_star_confirm = (TextView) dialog.findViewById(R.id.tv_rate_star_confirm);
		tv_rate_star_cancel = (TextView) dialog.findViewById(R.id.tv_rate_star_cancel);
		
		tv_rate_star_confirm.setOnClickListener(this);
		tv_rate_star_cancel.setOnClickListener(this);
		
		//star
		iv_rate_star1 = (ImageView) dialog.findViewById(R.id.iv_rate_star1);
		iv_rate_star2 = (ImageView) dialog.findViewById(R.id.iv_rate_star2);
		iv_rate_star3 = (ImageView) dialog.findViewById(R.id.iv_rate_star3);
		iv_rate_star4 = (ImageView) dialog.findViewById(R.id.iv_rate_star4);
		iv_rate_star5 = (ImageView) dialog.findViewById(R.id.iv_rate_star5);
		
		iv_rate_star1.setOnClickListener(this);
		iv_rate_star2.setOnClickListener(this);
		iv_rate_star3.setOnClickListener(this);
		iv_rate_star4.setOnClickListener(this);
		iv_rate_star5.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Each star case rewrites all five images. Example: tapping star 3 fills stars 1 to 3,
		// shows the other drawable on 4 and 5, sets the label to "3 " plus the stars text and
		// stores 3.
		case R.id.iv_rate_star1:
			iv_rate_star1.setImageResource(R.drawable.image_rate_start);
			iv_rate_star2.setImageResource(R.drawable.image_rate_start_touming);
			iv_rate_star3.setImageResource(R.drawable.image_rate_start_touming);
			iv_rate_star4.setImageResource(R.drawable.image_rate_start_touming);
			iv_rate_star5.setImageResource(R.drawable.image_rate_start_touming);
			tv_rate_star_num.setText("1 "+getResources().getString(R.string.rate_stars));
			star_flag = 1;
			break;
		case R.id.iv_rate_star2:
			iv_rate_star1.setImageResource(R.drawable.image_rate_start);
			iv_rate_star2.setImageResource(R.drawable.image_rate_start);
			iv_rate_star3.setImageResource(R.drawable.image_rate_start_touming);
			iv_rate_star4.setImageResource(R.drawable.image_rate_start_touming);
			iv_rate_star5.setImageResource(R.drawable.image_rate_start_touming);
			tv_rate_star_num.setText("2 "+getResources().getString(R.string.rate_stars));
			star_flag = 2;
			break;
		case R.id.iv_rate_star3:
			iv_rate_star1.setImageResource(R.drawable.image_rate_start);
			iv_rate_star2.setImageResource(R.drawable.image_rate_start);
			iv_rate_star3.setImageResource(R.drawable.image_rate_start);
			iv_rate_star4.setImageResource(R.drawable.image_rate_start_touming);
			iv_rate_star5.setImageResource(R.drawable.image_rate_start_touming);
			tv_rate_star_num.setText("3 "+getResources().getString(R.string.rate_stars));
			star_flag = 3;
			break;
		case R.id.iv_rate_star4:
			iv_rate_star1.setImageResource(R.drawable.image_rate_start);
			iv_rate_star2.setImageResource(R.drawable.image_rate_start);
			iv_rate_star3.setImageResource(R.drawable.image_rate_start);
			iv_rate_star4.setImageResource(R.drawable.image_rate_start);
			iv_rate_star5.setImageResource(R.drawable.image_rate_start_touming);
			tv_rate_star_num.setText("4 "+getResources().getString(R.string.rate_stars));
			star_flag = 4;
			break;
		case R.id.iv_rate_star5:
			iv_rate_star1.setImageResource(R.drawable.image_rate_start);
			iv_rate_star2.setImageResource(R.drawable.image_rate_start);
			iv_rate_star3.setImageResource(R.drawable.image_rate_start);
			iv_rate_star4.setImageResource(R.drawable.image_rate_start);
			iv_rate_star5.setImageResource(R.drawable.image_rate_start);
			tv_rate_star_num.setText("5 "+getResources().getString(R.string.rate_stars));
			star_flag = 5;
			break;
		case R.id.tv_rate_star_confirm:
			// If no star was tapped, the result carries 0.
			Intent intent = getActivity().getIntent();
			intent.putExtra("RATE_STAR_ONACTIVITY_RESULT", star_flag);
			// The result is handed directly to the target fragment, so setTargetFragment must have
			// been called before showing the dialog.
			getTargetFragment().onActivityResult(10001, Activity.RESULT_OK, intent);
			if(dialog != null){
				dialog.dismiss();
			}
			break;
		case R.id.tv_rate_star_cancel:
			Intent cintent = getActivity().getIntent();
			// The cancel result sends the host activity's intent without adding a rating extra.
			getTargetFragment().onActivityResult(10001, Activity.RESULT_CANCELED, cintent);
			if(dialog != null){
				dialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

}
