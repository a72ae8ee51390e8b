package com.soltetix.w22androidapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltetix.w22androidapp.R;

/**
 * Placeholder page hosted in LeftMenuChildActivity; the code holds no content or data source
 * for it.
 */
public class MyDocumentFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_leftmenu_document, container, false);
	}
}
